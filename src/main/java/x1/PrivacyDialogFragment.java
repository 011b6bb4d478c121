/*
 * Builds the privacy alert with agree and refuse buttons. Agree stores true under
 * PRIVACY_SERVICES_SHOWED and then calls the listener's onAgree. Refuse stores nothing, so no
 * refusal is recorded, and calls onRefuse. Both callbacks are skipped while listener is null.
 */
package x1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelnenia.remotecontrol.server.R;

import util.PreferenceStore;

/**
 * The privacy notice: agreeing stores the consent that starts the services.
 */
public class PrivacyDialogFragment extends DialogFragment {
    /**
     * This is a plain field, set by whoever shows the dialog and not kept in the fragment's
     * arguments, so a fragment the system recreates starts with it null.
     */
    public PrivacyDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_content)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The consent is stored before onAgree runs, so the listener already sees
                        // it.
                        PreferenceStore.put(getActivity(), "PRIVACY_SERVICES_SHOWED", true);
                        if (listener != null) {
                            listener.onAgree();
                        }
                    }
                })
                .setNegativeButton(R.string.privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRefuse();
                        }
                    }
                })
                .create();
    }

    public interface PrivacyDialogListener {
        void onAgree();

        void onRefuse();
    }
}
