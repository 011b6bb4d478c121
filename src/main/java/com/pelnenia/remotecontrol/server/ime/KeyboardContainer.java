package com.pelnenia.remotecontrol.server.ime;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnenia.remotecontrol.server.R;

/**
 * The on-screen keyboard: rows of keys, moved over with the D-pad. Each row's tag is its key count.
 */
public class KeyboardContainer extends LinearLayout implements View.OnClickListener {

    public View focusedKey;
    public int rowIndex;
    public int columnIndex;
    public PinyinIME service;

    private final View deleteKey;
    private final View doneKey;

    public KeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String keys : getResources().getStringArray(R.array.ime_keyboard_rows)) {
            LinearLayout row = addRow(keys.length());
            for (int i = 0; i < keys.length(); i++) {
                addKey(row, keys.substring(i, i + 1));
            }
        }
        LinearLayout row = addRow(2);
        deleteKey = addKey(row, getResources().getString(R.string.ime_key_delete));
        doneKey = addKey(row, getResources().getString(R.string.ime_key_done));
    }

    private LinearLayout addRow(int keyCount) {
        LinearLayout row = new LinearLayout(getContext());
        row.setTag(keyCount);
        addView(row);
        return row;
    }

    private Button addKey(LinearLayout row, String text) {
        Button key = new Button(getContext());
        key.setText(text);
        key.setAllCaps(false);
        key.setTextColor(Color.BLACK);
        key.setBackgroundResource(R.drawable.keybord_check);
        key.setOnClickListener(this);
        row.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    public void setService(PinyinIME service) {
        this.service = service;
    }

    /** The row at the index; null out of range. */
    public LinearLayout getRow(int index) {
        return index < 0 || index >= getChildCount() ? null : (LinearLayout) getChildAt(index);
    }

    /** The key at the column, or the row's last key where the row is shorter; null for no row. */
    public static View getKey(int column, LinearLayout row) {
        return row == null ? null : row.getChildAt(Math.min(column, row.getChildCount() - 1));
    }

    /**
     * Marks the focused key, which PinyinIME sets back to black on keybord_check as focus leaves,
     * and takes its column, so that a move onto a shorter row leaves no column past its last key.
     */
    public void updateFocus() {
        if (focusedKey != null) {
            columnIndex = ((LinearLayout) focusedKey.getParent()).indexOfChild(focusedKey);
            ((Button) focusedKey).setTextColor(Color.WHITE);
            focusedKey.setBackgroundColor(getResources().getColor(R.color.keyboard_key_focused));
        }
    }

    @Override
    public void onClick(View key) {
        if (service == null) {
            return;
        }
        if (key == doneKey) {
            service.requestHideSelf(0);
            return;
        }
        InputConnection inputConnection = service.getCurrentInputConnection();
        if (inputConnection == null) {
            return;
        }
        if (key == deleteKey) {
            inputConnection.deleteSurroundingText(1, 0);
        } else {
            inputConnection.commitText(((Button) key).getText(), 1);
        }
    }
}
