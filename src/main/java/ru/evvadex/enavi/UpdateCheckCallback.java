/*
 * Handles the asynchronous OkHttp reply to an update check by comparing the server's build number
 * with the installed one. If the body is JSON with a higher build, it posts an
 * UpdateDialogRunnable to the UI thread and passes the url field separately. Transport failures
 * and parse errors are only printed.
 */
package ru.evvadex.enavi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckCallback implements Callback {
    final int currentBuild;
    final MainActivity activity;

    UpdateCheckCallback(MainActivity activity, int currentBuild) {
        this.activity = activity;
        this.currentBuild = currentBuild;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            try {
                // Reading the body as a string consumes it; a malformed body throws JSONException
                // here, which the outer handler catches.
                JSONObject json = new JSONObject(response.body().string());
                try {
                    // Offer the update only when the server reports a newer build
                    if (this.currentBuild < json.getInt("build")) {
                        // A missing build or url key throws JSONException, so no dialog appears;
                        // for example, currentBuild 12 with build 13 posts the dialog.
                        this.activity.runOnUiThread(new UpdateDialogRunnable(this, json, json.getString("url")));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A response failing isSuccessful() is thrown as IOException, not logged.
            throw new IOException("Unexpected code " + response);
        }
    }
}
