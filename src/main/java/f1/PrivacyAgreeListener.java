/*
 * Starts the app's services once the user agrees to the privacy terms; refusing starts nothing.
 */
package f1;

import com.pelnenia.remotecontrol.server.MainActivity;

import x1.PrivacyDialogFragment;

public final class PrivacyAgreeListener implements PrivacyDialogFragment.PrivacyDialogListener {
    public final MainActivity activity;

    public PrivacyAgreeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        MainActivity.launchServices(activity);
    }

    @Override
    public void onRefuse() {
    }
}
