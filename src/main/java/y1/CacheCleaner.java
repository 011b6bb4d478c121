/*
 * Collects the files under a folder into cacheFiles by recursive scan and reports each to the
 * listener with its size; cleanThread then deletes every collected file and reports progress. scan
 * must have returned before cleanThread starts, because the thread walks the same ArrayList. Being
 * a single Thread object, cleanThread can be started only once per instance. formatSize turns byte
 * counts into short labels.
 */
package y1;

import com.pelnenia.remotecontrol.server.ui.CleanCacheActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the files under a folder and, on cleanThread, deletes them.
 */
public final class CacheCleaner {
    public CleanCacheActivity.ScanListener listener;
    /** The files found, to delete. */
    public final List<File> cacheFiles = new ArrayList<>();
    /** The folders looked into. */
    public final List<File> scannedFiles = new ArrayList<>();

    public final Thread cleanThread = new Thread("cache-clean") {
        @Override
        public void run() {
            for (File file : cacheFiles) {
                file.delete();
            }
            if (listener != null) {
                listener.onScanProgress(3);
            }
        }
    };

    /** Walks the folder; stops when the scanning thread is interrupted. */
    public void scan(File dir, int depth) {
        // Null, plain files and unreadable paths give no listing, so such a path is neither
        // recorded nor walked.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        scannedFiles.add(dir);
        for (File file : files) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (file.isDirectory()) {
                scan(file, depth + 1);
            } else {
                cacheFiles.add(file);
                if (listener != null) {
                    listener.onFileCached(file, file.length());
                }
            }
        }
    }

    /** "0 B", "1.5 KB", "12.3 MB", "2.0 GB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Stops at GB: 2^41 bytes gives 2048.0 GB, and 1536 bytes gives 1.5 KB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
