/*
 * Starts the HTTP server and the UDP manager when created, and turns UDP packets from phones into
 * keyboard broadcasts. It also tells phones when the keyboard shows or hides, when it is started
 * with extraaction 5. The HTTP server is kept in ServerHolder, so a later onCreate makes no second
 * one while one is held. This service receives packets because onCreate registers it as the
 * UdpManager's listener.
 */
package com.pelnenia.remotecontrol.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.udp.UdpManager;

import com.pelnenia.remotecontrol.server.ui.ImeGuiderDialogActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import protocol.Packet;

import server.HttpServer;
import server.ServerHolder;

import status.ServerStatus;

import util.PreferenceStore;

/**
 * Runs the servers that phones talk to, and hands the keys and text they send to the keyboard.
 */
public class RemoteService extends Service implements UdpManager.Listener {
    /** Tells the phones whether the keyboard is shown (value 1) or not (0). */
    public static final int COMMAND_INPUT_STATUS = 2106;

    public ServerStatus serverStatus = new ServerStatus();

    @Override
    public void onCreate() {
        super.onCreate();
        // If start fails, the holder stays null, so the next onCreate tries again.
        if (ServerHolder.server == null) {
            HttpServer server = new HttpServer();
            try {
                server.start();
                ServerHolder.server = server;
            } catch (IOException e) {
                Log.w("RemoteService", "HttpServer start failed", e);
            }
        }
        UdpManager udpManager = UdpManager.getInstance();
        // The listener is set before start, so no packet that arrives after the start goes
        // unhandled.
        udpManager.listener = this;
        udpManager.start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY below means the system may restart the service with a null intent, so the
        // intent is checked for null first.
        if (intent != null && intent.getIntExtra("extraaction", 0) == 5) {
            Packet packet = Packet.obtain();
            packet.command = COMMAND_INPUT_STATUS;
            // For example, inputStatus true sends value 1 and false sends 0. An absent extra
            // counts as false.
            packet.value = intent.getBooleanExtra("inputStatus", false) ? 1 : 0;
            UdpManager.getInstance().sendToClients(packet);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onPacket(Packet packet) {
        if (packet.command == 2088) {
            Intent intent = new Intent("com.yumm.ime.key_event");
            // Setting the package limits the broadcast to receivers in this app.
            intent.setPackage(getPackageName());
            intent.putExtra("keycode", packet.value);
            intent.putExtra("action", packet.extra);
            sendBroadcast(intent);
        } else if (packet.command == 2089) {
            String ime = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            // Text is delivered only while the default input method's id contains this app's
            // package name. Otherwise the guide opens, unless "imetips" is false. It is true when
            // unset.
            if (!TextUtils.isEmpty(ime) && ime.contains(getPackageName())) {
                Intent intent = new Intent("com.yumm.ime.inputtext_event");
                intent.setPackage(getPackageName());
                // Only the first payloadLength bytes are decoded, as UTF-8.
                intent.putExtra("inputtext", new String(packet.payload, 0, packet.payloadLength, StandardCharsets.UTF_8));
                sendBroadcast(intent);
            } else if (PreferenceStore.getBoolean(this, "imetips", true)) {
                Intent intent = new Intent(this, ImeGuiderDialogActivity.class);
                // A service has no task of its own, so the activity needs FLAG_ACTIVITY_NEW_TASK
                // to start.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
