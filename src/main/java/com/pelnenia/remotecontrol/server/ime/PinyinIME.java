/*
 * Input method service that turns D-pad and Enter keys into focus moves and clicks on its own
 * on-screen keyboard, and accepts key and text broadcasts from the remote-control side. A receiver
 * registered in onCreate and removed in onDestroy either feeds remote keys through
 * onKeyDown/onKeyUp or sends them to the focused editor, and it replaces the text before the
 * cursor with pushed text. The inputActive flag, set while the window is shown, decides whether
 * keys drive the keyboard or fall through to the framework. Focus state (row, column, focused key)
 * lives in the KeyboardContainer inflated by onCreateInputView, and each start of an input view
 * notifies RemoteService.
 */
package com.pelnenia.remotecontrol.server.ime;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnenia.remotecontrol.server.R;
import com.pelnenia.remotecontrol.server.RemoteService;

/**
 * IME解决方案的核心类
 */
@SuppressLint({"InlinedApi", "HandlerLeak"})
public class PinyinIME extends InputMethodService {

    // True only between onWindowShown and onWindowHidden; while set, every key except BACK is
    // swallowed by onKeyDown and handled on key up as keyboard navigation.
    public boolean inputActive = false;

    // Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only during
    // the service's lifetime.
    public ImeEventReceiver eventReceiver = new ImeEventReceiver();

    // 键盘
    public KeyboardContainer keyboardContainer;

    // Built once on the first onStartInputView and reused for every later startService call.
    public Intent serviceIntent = null;

    // Moves focus on key up rather than key down, since onKeyDown only consumes the press. The
    // previous key's highlight is cleared first unless the key is DPAD_CENTER. LEFT and RIGHT
    // clamp the column within the current row; for example, with a row tag of 5 and column 4,
    // RIGHT gives 5, which is clamped back to 4. The new focused key is then looked up from the
    // column and row and highlighted.
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (inputActive && keyCode != KeyEvent.KEYCODE_BACK) {
            KeyboardContainer container = keyboardContainer;
            if (container != null) {
                // 恢复当前按键的默认样式
                if (container.focusedKey != null && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
                    ((Button) container.focusedKey).setTextColor(Color.BLACK);
                    container.focusedKey.setBackgroundResource(R.drawable.keybord_check);
                }
                LinearLayout row;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // At the top row, UP is consumed without changing focus.
                        if (container.rowIndex <= 0) {
                            return true;
                        }
                        container.rowIndex--;
                        row = container.getRow(container.rowIndex);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        container.rowIndex++;
                        // Clamp keeps rowIndex on the last child row; for example, with 3 rows and
                        // rowIndex 2, DOWN makes 3, which is reset to 2.
                        if (container.rowIndex > container.getChildCount() - 1) {
                            container.rowIndex = container.getChildCount() - 1;
                        }
                        row = container.getRow(container.rowIndex);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        row = container.getRow(container.rowIndex);
                        // A missing row ends handling without recomputing focus.
                        if (row == null) {
                            return true;
                        }
                        container.columnIndex--;
                        if (container.columnIndex <= 0) {
                            container.columnIndex = 0;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        row = container.getRow(container.rowIndex);
                        if (row == null) {
                            return true;
                        }
                        // 行的tag保存该行的按键数量
                        int keyCount = Integer.valueOf(row.getTag().toString());
                        container.columnIndex++;
                        if (container.columnIndex > keyCount - 1) {
                            container.columnIndex = keyCount - 1;
                        }
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // ENTER and CENTER click the focused key and return before focus is
                        // recomputed, so the highlight stays on that key.
                        if (container.focusedKey != null) {
                            container.focusedKey.performClick();
                            return true;
                        }
                        row = null;
                        break;
                    default:
                        row = null;
                        break;
                }
                // For unhandled keys, and for ENTER with no focused key, row is null here.
                container.focusedKey = KeyboardContainer.getKey(container.columnIndex, row);
                container.updateFocus();
            }
            // While active, every key except BACK returns true, so none reach the editor through
            // the default handling.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 当输入法窗口变为可见时调用
     */
    @Override
    public final void onWindowShown() {
        // Each time the window appears, focus is reset to a fixed start cell; the old focused key,
        // which survives hiding, has its highlight cleared first so only the new key stays lit.
        super.onWindowShown();
        inputActive = true;
        KeyboardContainer container = keyboardContainer;
        if (container != null) {
            // 初始焦点位置
            container.columnIndex = 6;
            container.rowIndex = 1;
            View focused = container.focusedKey;
            if (focused != null) {
                ((Button) focused).setTextColor(Color.BLACK);
                container.focusedKey.setBackgroundResource(R.drawable.keybord_check);
            }
            container.focusedKey = KeyboardContainer.getKey(container.columnIndex, container.getRow(container.rowIndex));
            container.updateFocus();
        }
    }

    /**
     * 当配置（方向、语言等）发生变化时
     * @see Configuration
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 当输入法完全创建时，在第一个onStartInput()之前调用
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yumm.ime.key_event");
        filter.addAction("com.yumm.ime.inputtext_event");
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below 13 a registered receiver is exported: only senders holding this app's
            // signature permission reach it.
            registerReceiver(eventReceiver, filter, getPackageName() + ".permission.IME_EVENT", null);
        }
    }

    /**
     * 第一次创建输入法或此输入法的上下文已显示出来时调用
     * 这会创建输入法的视图—必须返回一个视图
     * @return 当前键盘
     */
    @SuppressLint("InflateParams")
    @Override
    public final View onCreateInputView() {
        // keyboardContainer stays null until this runs, which is why the key and window handlers
        // check it.
        keyboardContainer = (KeyboardContainer) getLayoutInflater().inflate(R.layout.ime_keyboard_container, null);
        keyboardContainer.setService(this);
        return keyboardContainer;
    }

    /**
     * 完全销毁输入法的地方
     */
    @Override
    public final void onDestroy() {
        // 注销接收器
        unregisterReceiver(eventReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean onEvaluateFullscreenMode() {
        // Never switches to fullscreen extract mode, so the editor stays visible behind the
        // keyboard.
        return false;
    }

    /**
     * 当候选词显示被解除时调用
     */
    @Override
    public final void onFinishCandidatesView(boolean finishingInput) {
        super.onFinishCandidatesView(finishingInput);
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While active, key downs other than BACK are consumed so only onKeyUp acts; BACK keeps
        // the default handling.
        if (inputActive && keyCode != KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 输入视图启动时调用，并通知远程服务当前处于输入状态
     * @param info 输入框信息
     * @param restarting 是否是重新启动，为true时，之前已启动，但输入连接已被破坏
     */
    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Fields with TYPE_NULL take no text, so the keyboard hides itself; RemoteService is still
        // notified below.
        if (info.inputType == InputType.TYPE_NULL) {
            requestHideSelf(0);
        }
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, RemoteService.class);
            serviceIntent.putExtra("extraaction", 5);
            serviceIntent.putExtra("inputStatus", true);
        }
        // Called on every input view start, including restarts.
        startService(serviceIntent);
    }

    @Override
    public final void onWindowHidden() {
        super.onWindowHidden();
        // Clearing the flag lets hardware and remote keys pass to the default handling again.
        inputActive = false;
    }

    /**
     * 远程接收器
     */
    private class ImeEventReceiver extends BroadcastReceiver {
        /**
         * Any exception raised while handling a broadcast is caught and printed, so it does not
         * escape onReceive.
         */
        @SuppressLint("InlinedApi")
        @Override
        public final void onReceive(Context context, Intent data) {
            try {
                InputConnection inputConnection = getCurrentInputConnection();
                if (data == null || data.getAction() == null)
                    return;
                if (data.getAction().equals("com.yumm.ime.key_event")) {
                    // Missing extras default to 0; in the editor branch an action of 0 means key
                    // down and any other value means key up.
                    int keycode = data.getIntExtra("keycode", 0);
                    int action = data.getIntExtra("action", 0);
                    // 键盘输入
                    if (inputActive && keycode != KeyEvent.KEYCODE_BACK) {
                        // 非返回键交给自身键盘处理
                        KeyEvent keyDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keycode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
                        KeyEvent keyUp = new KeyEvent(0, 0, KeyEvent.ACTION_UP, keycode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
                        // A synthetic down/up pair goes through this service's own handlers, so
                        // one broadcast moves focus or clicks the on-screen keyboard once; the
                        // action extra is ignored here.
                        onKeyDown(keycode, keyDown);
                        onKeyUp(keycode, keyUp);
                    } else {
                        // 其他输入使用输入连接输入
                        inputConnection.sendKeyEvent(action == 0 ? new KeyEvent(KeyEvent.ACTION_DOWN, keycode) : new KeyEvent(KeyEvent.ACTION_UP, keycode));
                    }
                } else if (data.getAction().equals("com.yumm.ime.inputtext_event")) {
                    String inputText = data.getStringExtra("inputtext");
                    if (inputText != null) {
                        int len;
                        // A lone newline is sent as a key character instead of replacing the text.
                        if (inputText.equals("\n")) {
                            sendKeyChar('\n');
                            return;
                        }
                        // If no extracted text is available the length stays Integer.MAX_VALUE,
                        // and deleteSurroundingText then removes everything before the cursor.
                        len = Integer.MAX_VALUE;
                        // 清除输入框光标前的所有文本，并提交输入框的文本
                        InputConnection input = getCurrentInputConnection();
                        if (input != null) {
                            input.beginBatchEdit();
                            ExtractedText text = input.getExtractedText(new ExtractedTextRequest(), 0);
                            if (text != null) {
                                // selectionStart is the cursor offset; for example, it is 7 for a
                                // cursor after 7 characters, so exactly those 7 are deleted below.
                                len = text.selectionStart;
                                input.endBatchEdit();
                            } else {
                                input.endBatchEdit();
                            }
                        }
                        // The connection is fetched again before each step, and each step is
                        // skipped if it is null.
                        input = getCurrentInputConnection();
                        if (input != null) {
                            input.beginBatchEdit();
                            input.deleteSurroundingText(len, 0);
                            input.endBatchEdit();
                        }
                        input = getCurrentInputConnection();
                        if (input != null) {
                            input.beginBatchEdit();
                            // A newCursorPosition of 1 leaves the cursor after the inserted text.
                            input.commitText(inputText, 1);
                            input.endBatchEdit();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
