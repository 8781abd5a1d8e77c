/*
 * Handles the dialog's save button: it fills the dialog's responseMessage, sends it to the handler
 * that owns it, and then dismisses the dialog.
 */
package dialogs;

import android.os.Message;
import android.view.View;

/**
 * Sends the entered name (obj) and the chosen type index (arg1) back, then closes the dialog.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final SaveFileDialog dialog;

    public SaveClickListener(SaveFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Message response = dialog.responseMessage;
        // The name is sent as the field's current text, as returned by getText, not as a copied
        // String.
        response.obj = dialog.filenameText.getText();
        // The spinner position follows typeList's order, 0 for music and 1 for ringtone.
        response.arg1 = dialog.typeSpinner.getSelectedItemPosition();
        response.sendToTarget();
        dialog.dismiss();
    }
}
