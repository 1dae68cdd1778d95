package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import quabevio.melvovio.QuabeVioApplication;

/** Starts the program as Android does: the manifest's Application, then the launcher, then the main activity. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void noNetwork() {
        // Nothing may leave this machine: every URL connection is sent to a closed local port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
    }

    @Test
    public void launcherOpensTheMainActivity() throws InterruptedException {
        // The start's background tasks (AsyncTask) must finish without a fault too.
        List<Throwable> backgroundFaults = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> backgroundFaults.add(e));
        assertTrue(RuntimeEnvironment.getApplication() instanceof QuabeVioApplication);

        QuabeVioActivity launcher = Robolectric.buildActivity(QuabeVioActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(QuabeVioMainActivity.class.getName(), next.getComponent().getClassName());

        QuabeVioMainActivity main = Robolectric.buildActivity(QuabeVioMainActivity.class, next).setup().get();
        assertTrue(!main.isFinishing());
        // its main layout (nux_main, a MainDrawerLayout) is what it shows
        android.view.ViewGroup content = main.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof quabevio.melvovio.views.MainDrawerLayout);

        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), backgroundFaults);
    }
}
