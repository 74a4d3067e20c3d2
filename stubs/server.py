#!/usr/bin/env python3
"""Stand-in for the app maker's update server and the analytics servers, on this machine only.

GET /update.json serves the update description from the file given on the command line; GET
/startup (the analytics startup) and POST /report (analytics reports) answer 200 with {}. Every
request that arrives is printed, with its body, to standard output.
Usage: server.py PORT UPDATE_JSON
"""
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        length = int(self.headers.get("Content-Length") or 0)
        received = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        print(self.command, self.path, received, flush=True)
        path = self.path.split("?")[0]
        if path == "/update.json" and self.command == "GET":
            with open(sys.argv[2], "rb") as f:
                body = f.read()
        elif path not in ("/startup", "/report"):
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.answer(b"{}")

    def do_POST(self):
        self.answer(b"{}")

    def log_message(self, *args):
        pass


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
