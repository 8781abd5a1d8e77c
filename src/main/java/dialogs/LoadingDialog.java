/*
 * A dialog that the user cannot cancel. Back and touches outside are ignored, so it closes only
 * when a caller such as a player fragment calls dismiss. Binding exposes the message view so
 * callers can set its text.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.video.tomp3.R;

/**
 * A spinner with a message, shown while a screen prepares its player. The fragment that gets it
 * dismisses it once ready.
 */
public class LoadingDialog extends Dialog {
    public final Binding binding;

    public LoadingDialog(Activity activity) {
        super(activity);
        // Must be requested before setContentView, so the window has no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = new Binding(getLayoutInflater().inflate(R.layout.dialog_loading, null));
        setContentView(binding.root);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The views of dialog_loading.
     */
    public static final class Binding {
        public final View root;
        public final TextView messageView;

        Binding(View root) {
            this.root = root;
            // Looked up once here, so callers set the text through binding.messageView without
            // another lookup.
            this.messageView = root.findViewById(R.id.message_view);
        }
    }
}
