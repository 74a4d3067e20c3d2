/*
 * When the dialog's positive button is pressed, opens the stored update url with an ACTION_VIEW
 * intent, in whichever app handles that link.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateDownloadClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable dialogRunnable;

    UpdateDownloadClickListener(UpdateDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialogRunnable.callback.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.dialogRunnable.url)));
    }
}
