/*
 * Handles the dialog's cancel button. It dismisses the dialog without sending responseMessage, so
 * the caller gets no reply.
 */
package dialogs;

import android.view.View;

/**
 * Closes the save dialog without saving.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final SaveFileDialog dialog;

    public CancelClickListener(SaveFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
