/*
 * Exchanges UDP datagrams between a loopback socket named phone and the server on port 12315, with
 * RemoteService created fresh for each test. setUp takes the UdpManager singleton and opens the
 * phone socket. tearDown closes that socket and calls stop, which clears the singleton so the next
 * getInstance builds a new manager. await is also used by MainActivityTest. The tests cover
 * replies to known commands, the saved and live client lists, which commands reach the listener,
 * fan-out to clients and the limits of Packet.parse.
 */
package com.pelnenia.remotecontrol.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import app.udp.UdpManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import protocol.Packet;
import protocol.ScreenSize;
import server.ServerHolder;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    RemoteService service;
    UdpManager manager;
    DatagramSocket phone;

    @Before
    public void setUp() throws IOException {
        service = Robolectric.buildService(RemoteService.class).create().get();
        manager = UdpManager.getInstance();
        phone = phone();
    }

    @After
    public void tearDown() throws InterruptedException {
        phone.close();
        stop(manager);
    }

    /** UdpManager has no stop: end its thread's loop and free the port. */
    public static void stop(UdpManager manager) throws InterruptedException {
        // Clearing running first lets the loop end once close makes the blocked receive throw; the
        // join then waits up to five seconds.
        manager.serverThread.running = false;
        manager.socket.close();
        manager.serverThread.join(5000);
        // Without this, getInstance would keep returning the closed manager.
        UdpManager.instance = null;
    }

    public static DatagramSocket phone() throws IOException {
        // Port 0 takes any free port, and the timeout makes a missing reply fail after five
        // seconds instead of hanging.
        DatagramSocket socket = new DatagramSocket(0, LOCAL);
        socket.setSoTimeout(5000);
        return socket;
    }

    public static void send(DatagramSocket from, int command, int value, String payload) throws IOException {
        Packet packet = Packet.obtain();
        packet.command = command;
        packet.value = value;
        packet.setPayload(payload == null ? null : payload.getBytes(StandardCharsets.UTF_8));
        sendBytes(from, packet.toBytes());
    }

    static void sendBytes(DatagramSocket from, byte[] bytes) throws IOException {
        // Every datagram goes to the server's port on loopback.
        from.send(new DatagramPacket(bytes, bytes.length, LOCAL, 12315));
    }

    public static Packet receive(DatagramSocket socket) throws IOException {
        byte[] buffer = new byte[4096];
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        socket.receive(datagram);
        // The copy trims the buffer to the bytes received; a datagram over 4096 bytes would be cut
        // short.
        return Packet.parse(datagram.getAddress(), datagram.getPort(), Arrays.copyOf(buffer, datagram.getLength()));
    }

    /** Runs the main looper, where the server thread hands its packets, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up on the 201st check, after 200 pauses of 25 ms, which is about five seconds plus
        // idling.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static String text(ByteBuffer buffer) {
        // Each field is a 4-byte big-endian length followed by that many UTF-8 bytes, so
        // 0,0,0,2,'h','i' reads as hi.
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void infoRequestIsAnsweredWithPortVersionAndDeviceInfo() throws Exception {
        send(phone, 2073, 0, null);
        Packet reply = receive(phone);

        assertEquals(2080, reply.command);
        // The reply's value must be the local port of ServerHolder.server's socket, and extra must
        // equal a fixed constant.
        assertEquals(ServerHolder.server.socket.getLocalPort(), reply.value);
        assertEquals(0x5290000 | 1, reply.extra);
        ByteBuffer info = ByteBuffer.wrap(reply.payload);
        assertEquals(util.DeviceInfo.getDeviceName(service), text(info));
        // The second and third fields are read only to move past them.
        text(info);
        text(info);
        JSONObject json = new JSONObject(text(info));
        assertEquals(service.getPackageName(), json.getString("server"));
        assertEquals(1, json.getInt("protocol"));
        assertTrue(json.has("product") && json.has("tv_ssid"));
    }

    @Test
    public void connectRepliesWithTheTvNameToastsAndSavesTheClient() throws Exception {
        String tv = util.DeviceInfo.getDeviceName(service);
        send(phone, 2086, 1, "{\"name\":\"Phone\"}");
        Packet reply = receive(phone);
        assertEquals(2087, reply.command);
        assertEquals(tv, new String(reply.payload, StandardCharsets.UTF_8));
        await(() -> ("Phone connected to " + tv).equals(ShadowToast.getTextOfLatestToast()));

        // A saved client is its address text, the separator __,__ and its port.
        String saved = "127.0.0.1__,__" + phone.getLocalPort();
        await(() -> service.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE)
                .getStringSet("UDP_USER_CLIENT_PERSISTENT", Set.of()).contains(saved));
        stop(manager);
        UdpManager restarted = UdpManager.getInstance();
        // The fresh manager is expected to reload that client from preferences.
        restarted.start(service);
        manager = restarted;
        assertNotNull(restarted.clients.map.get(LOCAL));

        // A payload that is not JSON still gets a reply, and the toast then uses a fixed name
        // instead of the phone's.
        send(phone, 2086, 1, "not json");
        receive(phone);
        await(() -> ("Remote Control Server connected to " + tv).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pingIsAnsweredAndRegistersTheClient() throws Exception {
        send(phone, 2145, 0, null);
        assertEquals(2146, receive(phone).command);
        // The ping also registers the sender under its address.
        await(() -> manager.clients.map.get(LOCAL) != null);
    }

    @Test
    public void volumeCommandSetsTheMediaVolume() throws Exception {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        send(phone, 2083, 7, null);
        await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 7);
    }

    @Test
    public void listenerGetsKeysAndTextOnlyAndBadDatagramsAreDropped() throws Exception {
        List<Integer> heard = new ArrayList<>();
        // The listener is set before sending, so every datagram after it can land in the list.
        manager.listener = packet -> heard.add(packet.command);
        send(phone, 2081, 0, null);
        send(phone, 2137, 0, null);
        send(phone, 4242, 0, null);
        sendBytes(phone, new byte[3]);
        send(phone, 2088, 21, null);
        send(phone, 2089, 0, "text");
        // The ping goes last, and waiting for its reply gives the datagrams before it time to be
        // read.
        send(phone, 2145, 0, null);
        assertEquals(2146, receive(phone).command);
        await(() -> heard.size() >= 3);
        // One more idle runs anything still queued, so a fourth command reaching the listener
        // would show up.
        shadowOf(Looper.getMainLooper()).idle();
        // Of the seven datagrams, only 2081, 2088 and 2089 are expected; 2137, 4242, the 3-byte
        // datagram and the ping never reach the listener.
        assertEquals(List.of(2081, 2088, 2089), heard);
    }

    @Test
    public void sendsReachTheThreeNewestClients() throws Exception {
        DatagramSocket[] phones = {phone, phone(), phone(), phone()};
        for (int i = 0; i < phones.length; i++) {
            // Each client records loopback with its phone's port, so packets sent to that client
            // reach that socket.
            UdpManager.ClientInfo client = new UdpManager.ClientInfo(LOCAL, phones[i].getLocalPort());
            // distinct keys, so that each loopback socket counts as its own phone
            manager.clients.put(InetAddress.getByAddress(new byte[] {10, 0, 0, (byte) i}), client);
        }
        ScreenSize size = new ScreenSize();
        size.width = 1920;
        size.height = 1080;
        manager.sendCommand(2132);
        // The float 12.7 is expected to arrive as value 12, with its fraction dropped.
        manager.sendValueAndText(12.7f, "/a/b");
        manager.sendTextCommand(3, "hi");
        manager.sendScreenSize(size);

        // Phones 1 to 3, the three newest, each get the four packets in send order.
        for (int i = 1; i < phones.length; i++) {
            assertEquals(2132, receive(phones[i]).command);
            Packet valueAndText = receive(phones[i]);
            assertEquals(2130, valueAndText.command);
            assertEquals(12, valueAndText.value);
            assertEquals("/a/b", new String(valueAndText.payload, StandardCharsets.UTF_8));
            Packet textCommand = receive(phones[i]);
            assertEquals(2105, textCommand.command);
            assertEquals(3, textCommand.value);
            Packet screen = receive(phones[i]);
            assertEquals(2103, screen.command);
            // The screen payload is four big-endian ints: 1, 1920, 1080 and 0.
            assertArrayEquals(ByteBuffer.allocate(16).putInt(1).putInt(1920).putInt(1080).putInt(0).array(), screen.payload);
            phones[i].close();
        }
        // Phone 0, the eldest, is given 300 ms, and a timeout is the passing result.
        phone.setSoTimeout(300);
        try {
            receive(phone);
            throw new AssertionError("the eldest client still got a packet");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void parseRefusesShortBuffersAndPayloadsThatDoNotFit() {
        assertNull(Packet.parse(LOCAL, 1, new byte[15]));
        // A 20-byte buffer holding 5, or -1, at offset 12 is refused, matching payload lengths
        // that do not fit.
        assertNull(Packet.parse(LOCAL, 1, ByteBuffer.allocate(20).putInt(12, 5).array()));
        assertNull(Packet.parse(LOCAL, 1, ByteBuffer.allocate(20).putInt(12, -1).array()));

        Packet packet = Packet.obtain();
        packet.command = 2089;
        packet.setPayload("abc".getBytes(StandardCharsets.UTF_8));
        // Padding to 1024 bytes is accepted: the payload is read back exactly and the port comes
        // from the argument.
        byte[] buffer = Arrays.copyOf(packet.toBytes(), 1024);
        Packet parsed = Packet.parse(LOCAL, 7, buffer);
        assertEquals(2089, parsed.command);
        assertEquals(7, parsed.port);
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), parsed.payload);
    }
}
