/*
 * Handles the OK button of the route editor's label dialog by passing the typed text to the
 * callback supplied by the caller.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.widget.EditText;

class LabelDialogClick implements DialogInterface.OnClickListener {

    private final RouteEditor routeEditor;
    private final RouteEditor.LabelCallback callback;
    private final EditText input;

    LabelDialogClick(RouteEditor routeEditor, RouteEditor.LabelCallback callback, EditText input) {
        this.routeEditor = routeEditor;
        this.callback = callback;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The text goes to the callback exactly as typed, even when the field is empty.
        callback.onLabelEntered(input.getText().toString());
    }

}
