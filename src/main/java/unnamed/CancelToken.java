/*
 * A cancellation flag passed to Task.doTask; cancel and requestCancel both set its AtomicBoolean
 * to true.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelToken extends ComparableObject {
    public static CancelToken instance = new CancelToken();

    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public final void cancel() {
        cancelled.set(true);
    }

    public final void requestCancel() {
        cancel();
    }
}
