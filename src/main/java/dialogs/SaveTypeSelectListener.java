/*
 * Reacts to a change in the type spinner by asking the dialog to rename its suggestion. The dialog
 * keeps any name the user has edited.
 */
package dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * A new type in the spinner renames the suggestion, unless the user has edited the name.
 */
public final class SaveTypeSelectListener implements AdapterView.OnItemSelectedListener {
    public final SaveFileDialog dialog;

    public SaveTypeSelectListener(SaveFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.refreshFilename(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
