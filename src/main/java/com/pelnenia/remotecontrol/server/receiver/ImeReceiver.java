/*
 * Watches for input-method changes and opens a hint activity the first time this app's input
 * method becomes the default. The stored imedialog flag keeps it a one-time prompt across all
 * later broadcasts.
 */
package com.pelnenia.remotecontrol.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelnenia.remotecontrol.server.ui.ImeHintDialogActivity;

import util.PreferenceStore;

/**
 * 默认输入法切换为本应用时弹出提示框
 *
 * 弹出框只弹出一次
 */
public class ImeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intentf) {
        /**
         * 输入法的更改
         */
        if (null == intentf) {
            return;
        }
        if (intentf.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
            boolean hasIme = false;
            String curIme = "";
            // Reading the secure setting can throw; if it does, curIme stays empty and no hint is
            // shown.
            try {
                curIme = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
            } catch (Exception e) {
            }
            try {
                // Matching is by substring, so any default input method id that contains this
                // package name counts as this app's.
                if (!TextUtils.isEmpty(curIme) && curIme.contains(context.getPackageName())) {
                    hasIme = true;
                } else {
                    hasIme = false;
                }
            } catch (Exception e) {
                hasIme = false;
            }
            if (hasIme) {
                boolean ret = PreferenceStore.getBoolean(context, "imedialog", false);
                if (!ret) {
                    // The flag is written before the activity starts, so a quick second broadcast
                    // finds it set and does not open another hint.
                    PreferenceStore.put(context, "imedialog", true);
                    Intent intent = new Intent(context, ImeHintDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }
}
