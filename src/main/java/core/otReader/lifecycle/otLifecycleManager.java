/*
 * Relays process-wide lifecycle events to registered StateListener objects. Constructing an
 * instance registers it as an observer of the given Lifecycle, which by default is the
 * ProcessLifecycleOwner's. onStop then calls onEvent with CancelToken.instance on each listener,
 * and onResume calls reset on each. Listeners join through addListener, one lock guards every
 * access to the list, and callbacks run on a snapshot of it.
 */
package core.otReader.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import unnamed.ComparableObject;
import unnamed.CancelToken;
import unnamed.IndexedIterable;
import unnamed.Lazy2;
import unnamed.WeakList;
import unnamed.StateListener;
import unnamed.TaggedObject;

/**
 * Manages application lifecycle events.
 */
public class otLifecycleManager extends ComparableObject implements DefaultLifecycleObserver, TaggedObject {

    /**
     * Shared instance returned by getInstance. It is produced by create(), which uses the public
     * constructor and so observes the process lifecycle.
     */
    static Lazy2<otLifecycleManager> instance = new Lazy2<>(() -> create());

    private otLifecycleManager(Lifecycle lifecycle) {
        // Registration happens in the constructor, so every instance built through either
        // constructor, not only the shared one, receives callbacks.
        lifecycle.addObserver(this);
    }

    private static otLifecycleManager create() {
        return new otLifecycleManager();
    }

    public static otLifecycleManager getInstance() {
        return instance.get();
    }

    // Guards access to the listener list
    private Object lock = new Object();

    private WeakList<StateListener> lifecycleListeners = new WeakList<>(StateListener.class);

    public otLifecycleManager() {
        this(ProcessLifecycleOwner.get().getLifecycle());
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        CancelToken token = CancelToken.instance;

        // Take a snapshot of the listeners so they can be signalled outside the lock
        IndexedIterable<StateListener> listeners;
        synchronized (lock) {
            listeners = lifecycleListeners.toStrongList();
        }

        for (StateListener listener : listeners) {
            listener.onEvent(token);
        }
    }

    public final void addListener(StateListener listener) {
        synchronized (lock) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Take a snapshot of the listeners so they can be signalled outside the lock
        IndexedIterable<StateListener> listeners;
        synchronized (lock) {
            listeners = lifecycleListeners.toStrongList();
        }

        for (StateListener listener : listeners) {
            listener.reset();
        }
    }
}
