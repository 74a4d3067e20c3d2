#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric (the app's host here), with the stand-in update and
# analytics server of stubs/server.py on this machine. Prints the texts on screen, the path of a
# screenshot and what reached the server.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
mkdir -p target
python3 stubs/server.py "$port" stubs/update.json > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dserver="http://127.0.0.1:$port"
echo "== requests that reached the stand-in server"
cat target/server.log
