package ru.evvadex.enavi;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the update dialog when the response's build exceeds currentBuild.
 */
class UpdateCheckCallback implements a.h {
    final int currentBuild;
    final MainActivity activity;

    UpdateCheckCallback(MainActivity activity, int currentBuild) {
        this.activity = activity;
        this.currentBuild = currentBuild;
    }

    @Override
    public void a(a.g call, IOException e) {
        e.printStackTrace();
    }

    @Override
    public void a(a.g call, a.al response) throws IOException {
        if (response.c()) {
            try {
                // Read or parse failures are logged and no dialog appears.
                JSONObject json = new JSONObject(response.f().e());
                try {
                    // Offer the update only when the server reports a newer build
                    if (this.currentBuild < json.getInt("build")) {
                        String string = json.getString("url");
                        // Dialogs must be shown on the UI thread, so their creation is posted
                        // there.
                        this.activity.runOnUiThread(new UpdateDialogRunnable(this, json, string));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } else {
            // A response failing c() is thrown as IOException, not logged.
            throw new IOException("Unexpected code " + response);
        }
    }
}
