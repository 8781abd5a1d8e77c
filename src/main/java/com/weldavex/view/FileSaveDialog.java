/*
 * Builds the save-file dialog on top of SaveFileDialog's shared fields. It sets up the window and
 * inflates file_save, then fills the type list and the name field. The spinner starts on ringtone,
 * and the initial suggestion is written before the listeners are attached. The save and cancel
 * buttons use the shared listeners, which read the fields assigned here. Save sends the response
 * message supplied by the caller.
 */
package com.weldavex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.video.tomp3.R;

import java.util.ArrayList;

import dialogs.CancelClickListener;
import dialogs.FilenameFocusListener;
import dialogs.SaveClickListener;
import dialogs.SaveFileDialog;
import dialogs.SaveTypeSelectListener;

/**
 * The save dialog of the older ring editor: the same dialog, set up here the way the current
 * editor's onSaves sets it up. It replies with the title in obj and the file kind (0 music,
 * 1 ringtone) in arg1.
 */
public class FileSaveDialog extends SaveFileDialog {

    public FileSaveDialog(Context context, Resources resources, String defaultName, Message response) {
        super(context);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_save);
        // Transparent, so only the layout's own background shows; 85% of the screen width.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is 85% of the screen width; a 1080 px wide screen gives 918 px.
        getWindow().setLayout((int) (resources.getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.txt_display_title)).setText(R.string.file_save_title);

        // Index 0 is music and index 1 is ringtone, the kinds the reply carries.
        typeList = new ArrayList<>();
        typeList.add(resources.getString(R.string.type_music));
        typeList.add(resources.getString(R.string.type_ringtone));

        filenameText = findViewById(R.id.filename);
        // Focus and a full selection on the name make typing replace the suggested name outright.
        filenameText.requestFocus();
        filenameText.selectAll();
        filenameText.setOnFocusChangeListener(new FilenameFocusListener());
        originalName = defaultName;

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item_custom, typeList);
        typeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(typeAdapter);
        // The dialog starts on ringtone.
        typeSpinner.setSelection(1);
        // Set together with the spinner position, so refreshFilename's edited-name check starts
        // from the same type.
        selectedType = 1;
        // false writes the suggestion unconditionally: originalName, a space, then typeList's
        // ringtone entry.
        refreshFilename(false);
        // Attached after the initial selection. If the spinner reports that selection later, the
        // text still equals the suggestion, so refreshFilename writes the same name again.
        typeSpinner.setOnItemSelectedListener(new SaveTypeSelectListener(this));

        ((Button) findViewById(R.id.save)).setOnClickListener(new SaveClickListener(this));
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new CancelClickListener(this));

        // SaveClickListener reads this field when Save is tapped, so it must be set before the
        // dialog is shown.
        responseMessage = response;
    }
}
