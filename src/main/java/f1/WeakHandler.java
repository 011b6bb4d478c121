package f1;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so that it does not keep a closed screen alive.
 */
public class WeakHandler<T> extends Handler {
    public final WeakReference<T> reference;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(owner);
    }
}
