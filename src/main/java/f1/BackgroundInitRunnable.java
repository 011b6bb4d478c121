package f1;

import com.pelnenia.remotecontrol.server.ServerApp;

import util.AppFileUtils;

/**
 * Start-up work off the main thread: makes the folders that the app keeps under its storage root.
 */
public final class BackgroundInitRunnable implements Runnable {
    public final ServerApp app;

    public BackgroundInitRunnable(ServerApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        AppFileUtils.getAppDir(app, "plugin", "");
    }
}
