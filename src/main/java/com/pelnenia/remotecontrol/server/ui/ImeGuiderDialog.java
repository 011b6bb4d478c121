/*
 * Shows a dialog that guides the user to change the keyboard, with three buttons that each close
 * the host activity. Callers may set the text fields before it is shown; any left empty keep the
 * layout's own text. Button clicks are handled only once listener has been set.
 */
package com.pelnenia.remotecontrol.server.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelnenia.remotecontrol.server.R;

import util.PreferenceStore;

/**
 * 更改键盘引导
 */
public final class ImeGuiderDialog extends DialogFragment implements View.OnClickListener {
    public String contentText = "";
    public String titleText = "";
    public String okText = "";
    public String cancelText = "";
    public String notNotifyText = "";
    public GuiderListener listener;

    @Override
    public void onClick(View v) {
        // With no listener, every button click is ignored and the activity stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_ime_guider_cancel:
                getActivity().finish();
                break;
            case R.id.btn_ime_guider_not_notify:
                // This button stores false under imetips before closing.
                PreferenceStore.put(getActivity(), "imetips", false);
                getActivity().finish();
                break;
            case R.id.btn_ime_guider_ok:
                // 打开输入法设置
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                }
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature has to be removed before any content is added, so it is done here,
        // before onCreateView's view is attached. The transparent background lets the layout draw
        // its own frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_ime_guider, container);
        if (null != view) {
            Button okButton = (Button) view.findViewById(R.id.btn_ime_guider_ok);
            Button cancelButton = (Button) view.findViewById(R.id.btn_ime_guider_cancel);
            Button btnNotNotify = (Button) view.findViewById(R.id.btn_ime_guider_not_notify);

            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            btnNotNotify.setOnClickListener(this);

            // Each text replaces the layout's default only when it is not empty, so the initial
            // empty strings keep the layout text.
            if (!TextUtils.isEmpty(okText)) {
                okButton.setText(okText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            if (!TextUtils.isEmpty(notNotifyText)) {
                btnNotNotify.setText(notNotifyText);
            }
            if (!TextUtils.isEmpty(contentText)) {
                TextView tv = (TextView) view.findViewById(R.id.tv_ime);
                tv.setText(contentText);
            }

            if (!TextUtils.isEmpty(titleText)) {
                TextView tv = (TextView) view.findViewById(R.id.tv_title_ime_dialog);
                tv.setText(titleText);
            }
        }
        return view;
    }

    /**
     * Declares no methods; only whether it is set matters, through the null check in onClick.
     */
    public interface GuiderListener {

    }

}
