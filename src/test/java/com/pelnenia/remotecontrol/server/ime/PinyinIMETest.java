/*
 * Robolectric tests that drive the keyboard service three ways: by raw D-pad presses, by command
 * packets handed to RemoteService.onPacket, and by starting its input view, which must then reach
 * a phone over UDP. setUp gives every test a focused activity holding one EditText and creates the
 * keyboard subclass. It points the keyboard's input connection at that field, shows the input
 * view, and then creates RemoteService. tearDown stops the shared UDP manager so the next test
 * does not inherit its clients or socket.
 */
package com.pelnenia.remotecontrol.server.ime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.pelnenia.remotecontrol.server.RemoteService;
import com.pelnenia.remotecontrol.server.RemoteServiceTest;
import com.pelnenia.remotecontrol.server.ui.ImeGuiderDialogActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.udp.UdpManager;
import protocol.Packet;

@RunWith(RobolectricTestRunner.class)
public class PinyinIMETest {
    /** No app binds to the keyboard here, so it types into the test's field. */
    public static class FieldIME extends PinyinIME {
        InputConnection connection;

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private EditText field;
    private FieldIME ime;
    private RemoteService service;

    @Before
    public void setUp() {
        // key events reach a field only in a focused window
        Activity activity = Robolectric.buildActivity(Activity.class).setup()
                .windowFocusChanged(true).get();
        field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        ime = Robolectric.buildService(FieldIME.class).create().get();
        // Assigned before onCreateInputView and onWindowShown, so the keyboard already has its
        // target when its view appears.
        ime.connection = field.onCreateInputConnection(new EditorInfo());
        ime.onCreateInputView();
        ime.onWindowShown();
        service = Robolectric.buildService(RemoteService.class).create().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        RemoteServiceTest.stop(UdpManager.instance);
    }

    /**
     * Calls the keyboard's key handlers directly, without going through a window: a down and then
     * an up for each code, in the order given.
     */
    private void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            ime.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            ime.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    /**
     * Fills a pooled Packet with the text as UTF-8 payload bytes and hands it to the service. It
     * then idles the main looper, so anything the service posted there has run before the caller
     * asserts.
     */
    private void packet(int command, int value, int extra, String text) {
        Packet packet = Packet.obtain();
        packet.command = command;
        packet.value = value;
        packet.extra = extra;
        packet.setPayload(text.getBytes(StandardCharsets.UTF_8));
        service.onPacket(packet);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dpadMovesOverTheKeysAndClicksThem() {
        // up from "u" held on "7", centre, right held on "0", enter
        press(19, 19, 19, 23, 22, 22, 22, 22, 66);
        // Codes 19 to 23 are KeyEvent's DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT and DPAD_CENTER,
        // and 66 is ENTER. Here both centre and enter clicked the focused key.
        assertEquals("70", field.getText().toString());
        // down held on "done", left to "delete", centre
        press(20, 20, 20, 20, 20, 20, 21, 23);
        // The delete key removed the last character, so 70 became 7.
        assertEquals("7", field.getText().toString());
    }

    @Test
    public void phonePacketsDriveTheKeyboardOrTheField() {
        // While the keyboard window is shown, key packets move and click its focus, so right and
        // then centre typed i.
        packet(2088, KeyEvent.KEYCODE_DPAD_RIGHT, 0, "");
        packet(2088, KeyEvent.KEYCODE_DPAD_CENTER, 0, "");
        assertEquals("i", field.getText().toString());

        ime.onWindowHidden();
        // Once the window is hidden, the same command reaches the field instead. Extra 0 followed
        // by extra 1 yields a single a, so the pair acts as one press.
        packet(2088, KeyEvent.KEYCODE_A, 0, "");
        packet(2088, KeyEvent.KEYCODE_A, 1, "");
        assertEquals("ia", field.getText().toString());

        // with another default keyboard, text brings up the guide instead
        packet(2089, 0, 0, "hi");
        assertEquals(ImeGuiderDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.ime.PinyinIME");
        // With the caret after i, the assertion shows that i replaced by the sent text, the
        // newline placed after it, and the trailing a kept.
        field.setSelection(1);
        packet(2089, 0, 0, "hi");
        packet(2089, 0, 0, "\n");
        assertEquals("hi\na", field.getText().toString());
    }

    @Test
    public void inputViewStartTellsThePhones() throws Exception {
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        ime.onStartInputView(info, false);
        try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            phone.setSoTimeout(5000);
            Packet hello = Packet.obtain();
            hello.address = phone.getLocalAddress();
            hello.port = phone.getLocalPort();
            // Registering the socket's loopback address and port makes it a phone that the service
            // reports to.
            UdpManager.getInstance().registerClient(hello);
            // onStartInputView asked for RemoteService to be started, and this replays that intent
            // through onStartCommand. After that, the phone receives the status packet.
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            phone.receive(got);
            Packet status = Packet.parse(null, 0, got.getData());
            assertEquals(2106, status.command);
            assertEquals(1, status.value);
        }
    }
}
