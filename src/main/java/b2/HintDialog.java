package b2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A hint with an OK button, and a cancel button unless singleButton is set. Either button closes
 * it, and the activity that hosts it finishes when it closes.
 */
public class HintDialog extends DialogFragment {
    public String title;
    public String content;
    public String okText;
    public String cancelText;
    public boolean cancelable;
    public boolean singleButton;
    public Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(cancelable);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okText, null);
        if (!singleButton) {
            builder.setNegativeButton(cancelText, null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public interface Listener {
    }
}
