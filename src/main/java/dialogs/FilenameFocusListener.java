/*
 * Selects the whole name field when it gains focus. It also turns on select-all-on-focus, so later
 * focus changes keep that behaviour.
 */
package dialogs;

import android.view.View;
import android.widget.EditText;

/**
 * Selects the whole name on focus, so typing replaces it.
 */
public final class FilenameFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ((EditText) view).setSelectAllOnFocus(true);
        }
        ((EditText) view).selectAll();
    }
}
