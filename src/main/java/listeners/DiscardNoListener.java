/*
 * Negative button of a discard dialog: dismisses it and changes nothing else.
 */
package listeners;

import android.content.DialogInterface;

/**
 * "No" of a discard question: closes the dialog and stays.
 */
public final class DiscardNoListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
