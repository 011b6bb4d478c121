package q1;

import java.io.File;

/**
 * Holds the root folder of the app's storage, which ServerApp picks at start.
 */
public final class StorageManager {
    private static final StorageManager instance = new StorageManager();

    private File rootDir;

    public static StorageManager getInstance() {
        return instance;
    }

    public synchronized File getRootDir() {
        return rootDir;
    }

    public synchronized void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }
}
