/*
 * Does two things in one activity. It writes an apk file into a package-installer session and
 * commits it, and it receives the installer's status, which comes back to this same activity. A
 * launch that carries EXTRA_STATUS is a status report; any other launch is an install request.
 * Both kinds of launch finish at once.
 */
package com.pelnenia.remotecontrol.server.controller.systemprocess;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands the apk at "targetapkpath" to the system's package installer, then finishes. The
 * installer reports back to this activity, which shows its confirmation when it asks for one.
 */
public class InstallPluginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(confirm);
            }
        } else {
            // The copy and the commit run on the main thread before finish, so a large apk holds
            // up this launch.
            install(new File(intent.getStringExtra("targetapkpath")));
        }
        // Finishing after either branch leaves no screen of this activity showing.
        finish();
    }

    private void install(File apk) {
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            PackageInstaller.Session session = installer.openSession(sessionId);
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("plugin.apk", 0, apk.length())) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Makes sure the written bytes are on disk before the session is committed.
                session.fsync(out);
            }
            // The request code is the session id, so each session gets its own PendingIntent and
            // one install's status launch does not reuse another's.
            PendingIntent status = PendingIntent.getActivity(this, sessionId,
                    new Intent(this, InstallPluginActivity.class), 0);
            session.commit(status.getIntentSender());
            session.close();
        } catch (Exception e) {
            // On any failure the error is only logged. No status launch follows, and the activity
            // still finishes.
            Log.w("InstallPluginActivity", "install failed", e);
        }
    }
}
