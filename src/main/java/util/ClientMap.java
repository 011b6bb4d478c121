package util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connected clients, at most MAX_CLIENTS of them: a new one pushes out the eldest.
 */
public final class ClientMap<K, V> {
    public static final int MAX_CLIENTS = 3;

    public final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > MAX_CLIENTS;
        }
    };

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    /** Iterates over a copy of the values, so that clients may come and go meanwhile. */
    public synchronized Iterator<V> iterator() {
        return new ArrayList<>(map.values()).iterator();
    }
}
