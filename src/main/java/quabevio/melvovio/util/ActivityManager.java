/*
 * Keeps the current Activity in a process-wide instance that the most recent constructor call
 * replaces, and prepares networking when that constructor runs. It asks Google Play services to
 * update the security provider and, on API 16 to 20, makes HttpsURLConnection use a socket factory
 * that limits SSL sockets to TLSv1.2. Other code reaches the activity through Instance(), which
 * returns null until a constructor has run. It also offers checks on the activity's type and
 * package name, a cached debuggable-flag lookup, and a static navigation-bar reset.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import quabevio.melvovio.activities.QuabeVioMainActivity;

import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import unnamed.Log2;

public class ActivityManager {
    /**
     * Each constructor call overwrites this, so Instance() returns the instance built last.
     */
    private static ActivityManager mInstance;
    private static Thread mainThread;
    private Activity activity = null;

    /**
     * Boxed so that null means the flag has not been read yet. It is static, so the first value
     * read is shared by every instance.
     */
    private static Boolean isDebugBuild;

    /**
     * When true, the TLS factory logs the host and port of each socket it creates.
     */
    private static boolean log_socket = false;

    public ActivityManager(Activity activity) {
        this.activity = activity;
        mainThread = Thread.currentThread();

        mInstance = this;

        // Any failure from the provider install is only printed, so construction never fails
        // because of it.
        try {
            ProviderInstaller.installIfNeeded(this.activity);
        } catch (Throwable t) {   // Catch EVERYTHING
            t.printStackTrace();
        }

        // Applies only to API levels 16 through 20, with JELLY_BEAN included and LOLLIPOP
        // excluded. Newer levels keep the platform's default factory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            } catch (Throwable t) {   // Catch EVERYTHING
                t.printStackTrace();
            }
        }

    }

    /**
     * Returns the instance built last, or null if none has been built yet.
     */
    public static synchronized ActivityManager Instance() {
        return mInstance;
    }

    public Activity GetParent() {
        return this.activity;
    }

    /**
     * Throws ClassCastException if the activity is of another type; check
     * isQuabeVioMainActivity first.
     */
    public QuabeVioMainActivity GetAsQuabeVioMainActivity()
    {
        return ((QuabeVioMainActivity)this.activity);
    }

    /**
     * Case-sensitive substring test on the host activity's package name. It needs a non-null
     * activity, because GetParent() returns the field unchecked.
     */
    public boolean packageNameContains(String substring)
    {
        String packagename = this.GetParent().getPackageName();

        if(packagename.contains(substring))
        {
            return true;
        }

        return false;
    }

    /**
     * Null-safe, so call it before GetAsQuabeVioMainActivity to avoid the cast failing.
     */
    public boolean isQuabeVioMainActivity()
    {
        if(this.activity != null)
        {
            return this.activity instanceof QuabeVioMainActivity;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's own PackageInfo only once. If the lookup fails, the
     * result is cached as false, so later calls treat the app as a release build and never retry.
     */
    public boolean isDebugBuild() {
        if (this.isDebugBuild == null) {
            PackageManager pm = this.activity.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(this.activity.getPackageName(), 0);
                this.isDebugBuild = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                this.isDebugBuild = false;
            }
        }

        return this.isDebugBuild;
    }

    /**
     * Inner class, so creating it needs an enclosing ActivityManager; the constructor above
     * supplies one.
     */
    public class TLSSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory internalSSLSocketFactory;

        public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null key managers, trust managers and random source makes the context use
            // the platform defaults.
            context.init(null, null, null);
            internalSSLSocketFactory = context.getSocketFactory();


        }

        /**
         * Both cipher suite lists are passed through from the wrapped factory unchanged.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return internalSSLSocketFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return internalSSLSocketFactory.getSupportedCipherSuites();
        }

        /**
         * Each createSocket overload delegates to the wrapped factory and passes the result
         * through enableTLSOnSocket.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            if (log_socket) Log2.getInstance().printMessage(" --------------------------------------->> host = " + host + " port = " + port);
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            if (log_socket) Log2.getInstance().printMessage(" --------------------------------------->> host = " + host + " port = " + port);
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            if (log_socket) Log2.getInstance().printMessage(" --------------------------------------->> host = " + host + " port = " + port);
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            if (log_socket) Log2.getInstance().printMessage(" --------------------------------------->> host = " + host + " port = " + port);
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            if (log_socket) Log2.getInstance().printMessage(" --------------------------------------->> host = 16842792 port = " + port);
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Null and non-SSL sockets are returned untouched. An SSL socket gets TLSv1.2 as its only
         * enabled protocol, so its handshake needs a server that accepts TLSv1.2.
         */
        private Socket enableTLSOnSocket(Socket socket) {
            if(socket != null && (socket instanceof SSLSocket)) {
                if (log_socket) Log2.getInstance().printMessage(" ------------- >> enableTLSOnSocket " + socket);
                ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.2"});
            }
            return socket;
        }
    }

    /**
     * A null activity is ignored. Otherwise the navigation bar turns black and passing 0 clears
     * every system UI visibility flag on the decor view.
     */
    public static void normalizeNavigationButtonColor(Activity activity)
    {
        if(activity == null)
        {
            return;
        }

        activity.getWindow().setNavigationBarColor(Color.BLACK);
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }
}
