/*
 * Shows a modal dialog after a successful save, offering three choices, and reports which button
 * was pressed through a Message supplied by the caller. Each button handler passes its own view id
 * to closeAndSendResult, which puts that id in arg1, sends the Message to its Handler and closes
 * the dialog. Back and outside touches cannot cancel the dialog, so pressing a button is the only
 * way out.
 */
package com.weldavex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.video.tomp3.R;
import com.video.tomp3.view.indisplayview.StartHomeActivity;

public class AfterSaveActionDialog extends Dialog {
    private Message mResponse;

    public AfterSaveActionDialog(Context context, Message response) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.after_save_action);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Width is 80% of the screen width, e.g. 1080 px gives 864.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8d);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txtTitle = (TextView) findViewById(R.id.txt_display_title);
        txtTitle.setText(R.string.alert_title_success);
        Button btnDefault = (Button) findViewById(R.id.button_make_default);
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndSendResult(R.id.button_make_default);
            }
        });
        Button btnContact = (Button) findViewById(R.id.button_choose_contact);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndSendResult(R.id.button_choose_contact);
            }
        });
        Button btnNothing = (Button) findViewById(R.id.button_do_nothing);
        btnNothing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndSendResult(R.id.button_do_nothing);
            }
        });
        // Stored after the listeners are attached; this is safe because the listeners only read it
        // when a button is clicked, after the constructor has finished.
        this.mResponse = response;
    }

    /**
     * The receiver tells the choices apart by comparing arg1 with the three button ids. The
     * Message must have a target Handler, because sendToTarget delivers the Message to that
     * Handler.
     */
    private void closeAndSendResult(int rc) {
        this.mResponse.arg1 = rc;
        this.mResponse.sendToTarget();
        dismiss();
    }
}
