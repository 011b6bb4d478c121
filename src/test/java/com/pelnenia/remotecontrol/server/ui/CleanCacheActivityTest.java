/*
 * Robolectric tests of the cache-clean screen, using a temporary folder as the storage root and a
 * loopback socket registered as a phone. connectPhone creates RemoteService, sends command 2145
 * from the phone, reads the reply, and waits until exactly one client is registered, so the
 * screen's packets reach that socket. runUntilClosed advances the main looper in half-second steps
 * until the screen finishes. received then drains every packet until half a second passes with
 * none.
 */
package com.pelnenia.remotecontrol.server.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.udp.UdpManager;

import com.pelnenia.remotecontrol.server.R;
import com.pelnenia.remotecontrol.server.RemoteService;
import com.pelnenia.remotecontrol.server.RemoteServiceTest;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import protocol.Packet;
import q1.StorageManager;
import y1.CacheCleaner;

@RunWith(RobolectricTestRunner.class)
public class CleanCacheActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    DatagramSocket phone;

    @Before
    public void connectPhone() throws Exception {
        // Pointing storage at the temporary folder keeps the scan to test files; tearDown resets
        // it to null.
        StorageManager.getInstance().setRootDir(storage.getRoot());
        Robolectric.buildService(RemoteService.class).create();
        phone = RemoteServiceTest.phone();
        RemoteServiceTest.send(phone, 2145, 0, null);
        RemoteServiceTest.receive(phone);
        RemoteServiceTest.await(() -> UdpManager.getInstance().clients.map.size() == 1);
    }

    @After
    public void tearDown() throws InterruptedException {
        phone.close();
        RemoteServiceTest.stop(UdpManager.getInstance());
        StorageManager.getInstance().setRootDir(null);
    }

    CleanCacheActivity runUntilClosed() throws InterruptedException {
        CleanCacheActivity activity = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
        // Each poll advances the main looper clock by 500 ms, so a few polls cover a stage's wait
        // without real delay.
        RemoteServiceTest.await(() -> {
            // the screen's stages wait seconds on the main looper's clock
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return activity.isFinishing();
        });
        return activity;
    }

    List<Packet> received() throws IOException {
        List<Packet> packets = new ArrayList<>();
        phone.setSoTimeout(500);
        try {
            // The loop ends only when a receive times out, which marks the end of what the screen
            // sent.
            while (true) {
                packets.add(RemoteServiceTest.receive(phone));
            }
        } catch (SocketTimeoutException end) {
            return packets;
        }
    }

    static String text(CleanCacheActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void filesAreReportedCountedAndDeleted() throws Exception {
        // 1000 bytes go in a subfolder and 3000 at the root, so the scan must descend into folders
        // to find both.
        File small = new File(storage.newFolder("plugin"), "a.bin");
        File large = storage.newFile("b.bin");
        Files.write(small.toPath(), new byte[1000]);
        Files.write(large.toPath(), new byte[3000]);

        CleanCacheActivity activity = runUntilClosed();
        List<Packet> packets = received();
        assertEquals(2134, packets.get(0).command);
        assertEquals(0, packets.get(0).value);
        List<String> pushed = new ArrayList<>();
        // The two file reports may arrive in either order, so they are collected and checked by
        // content.
        for (Packet packet : packets.subList(1, 3)) {
            assertEquals(2130, packet.command);
            pushed.add(packet.value + " " + new String(packet.payload, StandardCharsets.UTF_8));
        }
        assertTrue(pushed.contains("1000 " + small.getAbsolutePath()));
        assertTrue(pushed.contains("3000 " + large.getAbsolutePath()));
        assertEquals(2131, packets.get(3).command);
        // The total is 1000 + 3000 bytes.
        assertEquals(4000, packets.get(3).value);
        assertEquals(2132, packets.get(4).command);
        assertEquals(5, packets.size());

        assertEquals("2", text(activity, R.id.file_count));
        assertFalse(small.exists() || large.exists());
        // 4000 / 1024 is about 3.906, which shows with one decimal as 3.9 KB.
        assertEquals("Cleaned 3.9 KB of files and 0 B of cache", text(activity, R.id.cleaned));
    }

    @Test
    public void nothingToCleanSaysSoAndCloses() throws Exception {
        CleanCacheActivity activity = runUntilClosed();
        assertEquals(activity.getString(R.string.cache_clean_no_cache), text(activity, R.id.message_bt));
        List<Packet> packets = received();
        // When nothing is found, the last packet the phone gets is 2135.
        assertEquals(2135, packets.get(packets.size() - 1).command);
    }

    @Test
    public void leavingTheScreenCancelsTheScan() throws IOException {
        storage.newFile("a.bin");
        List<Runnable> held = new ArrayList<>();
        // Background tasks are queued instead of run, so the pause below happens before the scan
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<CleanCacheActivity> screen = Robolectric.buildActivity(CleanCacheActivity.class).setup();
        screen.pause();
        // Running the queued work only now shows that a scan started after pausing finds nothing.
        held.forEach(Runnable::run);
        assertTrue(screen.get().scanTask.isCancelled());
        assertTrue(screen.get().fileList.isEmpty());
    }

    @Test
    public void sizesAreFormattedInUnits() {
        assertEquals("0 B", CacheCleaner.formatSize(0));
        assertEquals("1023 B", CacheCleaner.formatSize(1023));
        // Values below 1024 stay in bytes. 1536 / 1024 is 1.5, 12900000 / 1048576 is about 12.30,
        // giving 12.3 MB, and 2L << 30 is exactly 2 GB.
        assertEquals("1.5 KB", CacheCleaner.formatSize(1536));
        assertEquals("12.3 MB", CacheCleaner.formatSize(12900000));
        assertEquals("2.0 GB", CacheCleaner.formatSize(2L << 30));
    }
}
