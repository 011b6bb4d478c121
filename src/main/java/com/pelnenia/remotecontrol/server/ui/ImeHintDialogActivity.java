/*
 * Hosts a single-button, cancelable hint dialog about the input method; ImeReceiver opens it when
 * this app's keyboard becomes the default.
 */
package com.pelnenia.remotecontrol.server.ui;

import android.app.Activity;
import android.os.Bundle;

import b2.HintDialog;

import com.pelnenia.remotecontrol.server.R;

public class ImeHintDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HintDialog dialog = new HintDialog();
        dialog.content = getString(R.string.ime_hint_hisense);
        dialog.cancelable = true;
        dialog.singleButton = true;
        dialog.okText = getString(R.string.ime_hint_know);
        dialog.cancelText = "";
        dialog.title = getString(R.string.reboot_reminder);
        dialog.listener = new HintDialog.Listener() {
        };
        // The dialog is attached to this activity's fragment manager under the tag imehintdialog.
        dialog.show(getFragmentManager(), "imehintdialog");
    }
}
