/*
 * The shared base for save dialogs. A subclass or caller must assign all public fields before
 * refreshFilename or the listeners run, because they read the fields directly.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Asks for the name and the type (music or ringtone) of a cut before it is saved. The caller sets
 * the content (layout file_save), fills the fields and wires the listeners. Save sends
 * responseMessage with the entered name in obj and the chosen type index in arg1.
 */
public class SaveFileDialog extends Dialog {
    public ArrayList<String> typeList;
    public EditText filenameText;
    public String originalName;
    public Spinner typeSpinner;
    /**
     * The type whose name the suggested file name ends with.
     */
    public int selectedType;
    public Message responseMessage;

    public SaveFileDialog(Context context) {
        super(context);
    }

    /**
     * Suggests "name Type" for the type now chosen in the spinner, e.g. "song Ringtone". With
     * onlyIfNotEdited, a name the user has changed is kept.
     */
    public void refreshFilename(boolean onlyIfNotEdited) {
        if (onlyIfNotEdited) {
            String suggested = originalName + " " + typeList.get(selectedType);
            // The comparison uses the previous selectedType. Take originalName "song" with the
            // text "song " + typeList[1]. Switching to 0 matches, so the text becomes "song " +
            // typeList[0]. A name the user typed does not match and is left as it is.
            if (!suggested.contentEquals(filenameText.getText())) {
                return;
            }
        }
        selectedType = typeSpinner.getSelectedItemPosition();
        filenameText.setText(originalName + " " + typeList.get(selectedType));
    }
}
