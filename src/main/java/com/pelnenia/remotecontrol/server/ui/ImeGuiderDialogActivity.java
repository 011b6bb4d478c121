package com.pelnenia.remotecontrol.server.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the guide to choose this app's keyboard, which RemoteService starts when a phone sends
 * text while another keyboard is the default.
 */
public class ImeGuiderDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImeGuiderDialog dialog = new ImeGuiderDialog();
        // The guide's buttons work only with a listener set.
        dialog.listener = new ImeGuiderDialog.GuiderListener() {
        };
        dialog.show(getFragmentManager(), "imeguiderdialog");
    }
}
