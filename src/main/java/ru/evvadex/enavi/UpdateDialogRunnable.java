/*
 * Builds and shows the update prompt on the UI thread from the server JSON. Confirming passes this
 * runnable to UpdateDownloadClickListener, which reads its url; cancel only dismisses the dialog.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateDialogRunnable implements Runnable {
    final JSONObject json;
    final String url;
    final UpdateCheckCallback callback;

    UpdateDialogRunnable(UpdateCheckCallback callback, JSONObject json, String url) {
        this.callback = callback;
        this.json = json;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.callback.activity);
            builder.setTitle(R.string.app_name);
            // Fills the update_message format with version, build and news, in that order; any
            // missing key throws JSONException, so no dialog is shown.
            builder.setMessage(String.format(this.callback.activity.getString(R.string.update_message), this.json.getString("version"), this.json.getInt("build"), this.json.getString("news")));
            builder.setPositiveButton(android.R.string.ok, new UpdateDownloadClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
