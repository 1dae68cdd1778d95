package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.SystemClock;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.melvovio.bible.bridge.BibleAppModule;

import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.android.IoC;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.consent.TrustRegionHolder;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.NavUtils;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil;
import quabevio.melvovio.util.PlatformTaskExecutor;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

import unnamed.AppFolders;
import unnamed.ConsentDatabase;
import unnamed.ConsentGroup;
import unnamed.ConsentService;
import unnamed.DefaultValueMap;

/**
 * Runs the program's whole start from the launcher on Android's timing: the main looper's clock is
 * advanced, each service the start asks for is run (Robolectric starts none by itself) and
 * background work (the AsyncTask pools, threads running the program's code) is waited for, until
 * all is quiet. Robolectric runs no JavaScript: page(...)
 * plays the reader page's messages back to the app through the WebView's JavaScript interface.
 */
public final class AppStart {
    private AppStart() { }

    /** A fresh install: the launcher, the main activity it opens, and the start until quiet. */
    public static QuabeVioMainActivity freshInstall() {
        noNetwork();
        return launch();
    }

    /**
     * A returning user: the first run done (its flag set, every consent of the manifest answered)
     * and the test book (TestBooks) under each product id in the library folder, then the start
     * until quiet. The books are built under the program's own graph, the store's product record
     * answered with none.
     */
    public static QuabeVioMainActivity returningUser(long... productIds) throws IOException {
        noNetwork();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("COMPLETED_FIRST_RUN", true).commit();
        DefaultValueMap<String, Boolean> consents = new DefaultValueMap<>(String.class);
        for (ConsentGroup group : FirstRunConsentUtil.Companion.getConsentManifest().groups) {
            for (ConsentService service : group.services) {
                consents.put2(service.key, true);
            }
        }
        ConsentDatabase.getInstance().saveConsents(consents, TrustRegionHolder.Companion.getTrustRegion());

        IoC.Graph(new BibleAppModule(app) {
            @Override public IBuilderDefinitionFetcher BuilderDefinitionFetcher() { return (path, id) -> null; }
        });
        File dir = app.getDir("testbooks", 0);
        File common = new File(AppFolders.getCommonFolder().getPath());
        for (long id : productIds) {
            File book = TestBooks.build(TestBooks.epub(dir, id + ".epub",
                    opf -> opf.replace(String.valueOf(TestBooks.PRODUCT_ID), String.valueOf(id))), null);
            Files.copy(book.toPath(), new File(common, book.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        IoC.Graph(new BibleAppModule(app));
        return launch();
    }

    /**
     * Nothing may leave this machine: unless a test has pointed the JVM's proxy at a local server
     * already, every URL connection is sent to a closed local port.
     */
    private static void noNetwork() {
        if (ProxySelector.getDefault().getClass().getName().startsWith("sun.")) {
            ProxySelector.setDefault(new ProxySelector() {
                @Override public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
                }
                @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
            });
        }
    }

    /** A start from the launcher (a second one too: the next start of the program), until quiet. */
    public static QuabeVioMainActivity launch() {
        asked.clear();
        heard.clear();
        // Android creates the manifest's content providers when the process starts; Robolectric does not
        Application app = RuntimeEnvironment.getApplication();
        try {
            // a new process measures its screen again: UIUtils keeps the diagonal once a process
            java.lang.reflect.Field diagonal = quabevio.melvovio.util.UIUtils.class.getDeclaredField("screenDiag");
            diagonal.setAccessible(true);
            diagonal.setDouble(null, 0);
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        QuabeVioActivity launcher = Robolectric.buildActivity(QuabeVioActivity.class).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        QuabeVioMainActivity activity = Robolectric.buildActivity(QuabeVioMainActivity.class, main).setup().get();
        settle();
        return activity;
    }

    /** Signs in on the login screen (NavUtils.showLogin) as a user does, until the screen closes. */
    public static void logIn(QuabeVioMainActivity main, String email, String password) {
        NavUtils.showLogin(main);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        ((TextView) login.findViewById(R.id.username_edittext)).setText(email);
        ((TextView) login.findViewById(R.id.password_edittext)).setText(password);
        tap(login.findViewById(R.id.longin_button));
        if (!runUntil(login::isFinishing, 20)) throw new AssertionError("the login screen stayed open");
        settle();
    }

    /**
     * A finger's tap: a down and an up sent through the view's window (its root view) at the centre
     * of the view's place on the screen, then the program runs until quiet. The window hands the
     * tap to whatever lies there: a view covered by another does not get it.
     */
    public static void tap(View view) {
        tap(view, () -> false);
    }

    /**
     * The tap, then the program runs until the condition holds (or until quiet), the tapped window
     * drawing a frame each round as the screen does: what the tap sets moving (a drawer sliding in)
     * moves only as its window draws. Returns the condition.
     */
    public static boolean tap(View view, BooleanSupplier until) {
        return tap(view, 0.5f, 0.5f, until);
    }

    /**
     * The tap at a point of the view other than its centre, given as fractions of its width and
     * height from its top left: where a finger meets a bar beside the control in its middle.
     */
    public static boolean tap(View view, float across, float down, BooleanSupplier until) {
        return touch(view, across, down, 0, until);
    }

    /** A long press: the finger held on the view's centre past the long-press timeout, then lifted, then settle. */
    public static void press(View view) {
        touch(view, 0.5f, 0.5f, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, () -> false);
    }

    private static boolean touch(View view, float across, float down, long holdMillis, BooleanSupplier until) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            throw new AssertionError("no finger can reach " + view + ": not shown, no size or off the screen");
        }
        View root = view.getRootView();
        int[] at = new int[2], origin = new int[2];
        view.getLocationOnScreen(at);
        root.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + view.getWidth() * across, y = at[1] - origin[1] + view.getHeight() * down;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            if (action == MotionEvent.ACTION_DOWN && holdMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
            }
        }
        screen = root;
        try {
            return runUntil(until, 20);
        } finally {
            screen = null;
        }
    }

    /**
     * Opens the main screen's drawer as a user does: a tap on the toolbar's menu button (its first),
     * the drawer sliding in, then until all is quiet (it lists its rows' items once open). Where the program has slid the toolbar away, a tap on window 1's title
     * bar beside the reference (whose own tap opens the verse chooser) brings it back first.
     */
    public static void openDrawer(QuabeVioMainActivity main) {
        View menu = ((ViewGroup) main.findViewById(R.id.primary_toolbar_portrait)).getChildAt(0);
        int[] at = new int[2];
        menu.getLocationOnScreen(at);
        if (at[1] < 0) {
            tap(main.findViewById(R.id.main_window_title_container), 0.1f, 0.5f, () -> {
                menu.getLocationOnScreen(at);
                return at[1] >= 0;
            });
        }
        tap(menu);
        if (!main.getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
            throw new AssertionError("the menu button did not open the drawer");
        }
    }

    /**
     * Closes it as a user does: a tap on the page beside it, which the drawer takes. The window
     * draws until all is quiet: the drawer tells its listeners it has closed a frame after it is gone.
     */
    public static void closeDrawer(QuabeVioMainActivity main) {
        DrawerLayout drawer = main.getDrawerLayout();
        tap(drawer, 0.95f, 0.5f, () -> false);
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            throw new AssertionError("a tap beside the drawer did not close it");
        }
    }

    /** The window that draws its frames while the program runs (the one last tapped), or null. */
    private static View screen;

    /** Runs the program on Android's timing until nothing is left to do now. */
    public static void settle() {
        runUntil(() -> false, 20);
    }

    /**
     * Runs the program on Android's timing (100 ms of the main looper's clock a round) until the
     * condition holds, or until it has been quiet for the given rounds; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, int quietRounds) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int round = 0; round < 600 && quiet < quietRounds; round++) {
            hear();
            if (condition.getAsBoolean()) {
                return true;
            }
            // the main looper's next 100 ms, task by task, so the condition sees each step; the
            // clock moves on alone, and what other threads post meanwhile runs next round, task by task too
            long end = SystemClock.uptimeMillis() + 100;
            while (!main.getNextScheduledTaskTime().isZero() && main.getNextScheduledTaskTime().toMillis() <= end) {
                main.runOneTask();
                hear();
                if (condition.getAsBoolean()) {
                    return true;
                }
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
            if (screen != null && screen.isAttachedToWindow() && screen.getWidth() > 0 && screen.getHeight() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            boolean busy = runStartedServices();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            busy |= working() | !main.isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
        return condition.getAsBoolean();
    }

    private static final List<ServiceController<?>> running = new ArrayList<>();

    /**
     * Runs each service the program started, and destroys each that stopped itself, as Android
     * would; true if there was one.
     */
    private static boolean runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean any = false;
        for (ServiceController<?> service : new ArrayList<>(running)) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                running.remove(service);
                service.destroy();
                any = true;
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            try {
                Class<? extends android.app.Service> cls =
                        Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class);
                // as Android does, a service that runs already gets the start, not a new instance
                ServiceController<?> service = running.stream().filter(s -> s.get().getClass() == cls).findFirst().orElse(null);
                if (service == null) {
                    running.add(service = Robolectric.buildService(cls, intent).create());
                }
                service.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            any = true;
        }
        return any;
    }

    /**
     * True while the program works off the main thread: a task waits in a background pool, a
     * thread other than this one runs the program's code, or the machine has a thread to run that
     * the program woke (a thread that waits, as a monitor loop or a task awaiting the page's
     * answer, is not working). Waits a moment when so.
     */
    private static boolean working() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        boolean busy = !((ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty()
                || !((ThreadPoolExecutor) quabevio.melvovio.util.images.AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty()
                || !((ThreadPoolExecutor) PlatformTaskExecutor.get()).getQueue().isEmpty()
                || woken(threads.keySet());
        for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
            if (busy || thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                busy |= frame.getClassName().matches("(quabevio|com\\.melvovio|core|unnamed)\\..*");
            }
        }
        if (busy) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return busy;
    }

    /**
     * True if the machine runs, or has ready to run, a Java thread other than this one (Linux's
     * state R of the thread, under the name the JVM gives it there: a live thread's first 15
     * characters, or its starter's until it first runs). A thread that the program has just woken
     * (a gate set for a task that waits, a task handed to an idle pool thread, a thread just
     * started) is so before Java reports it RUNNABLE or its stack shows the program's code; on a
     * busy machine it may wait a while for a processor. The JVM's compiler and collector threads
     * are not Java threads and do not count.
     */
    private static boolean woken(Set<Thread> threads) {
        File[] tasks = new File("/proc/self/task").listFiles();
        if (tasks == null) {
            return false;
        }
        Set<String> names = new HashSet<>();
        for (Thread thread : threads) {
            names.add(thread.getName().substring(0, Math.min(15, thread.getName().length())));
        }
        try {
            String self = new File("/proc/thread-self").getCanonicalFile().getName();
            for (File task : tasks) {
                if (task.getName().equals(self)) {
                    continue;
                }
                String stat;
                try {
                    stat = new String(Files.readAllBytes(new File(task, "stat").toPath()));
                } catch (IOException ended) {
                    continue;
                }
                int name = stat.lastIndexOf(')');
                if (stat.charAt(name + 2) == 'R' && names.contains(stat.substring(stat.indexOf('(') + 1, name))) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** The beginChangeLocation call that each window's page got last and has not answered yet. */
    private static final Map<Long, String> asked = new HashMap<>();
    /** The script that each window's page heard last. */
    private static final Map<Long, String> heard = new HashMap<>();

    /**
     * The page hears each script the app runs on it: it keeps a location change asked of it until
     * it answers (page(...) with the stage-two change), though other scripts follow.
     */
    private static void hear() {
        for (long window = 1; window <= 2; window++) {
            String script;
            try {
                script = lastScript(window);
            } catch (RuntimeException noWindow) {
                continue;
            }
            if (script != heard.get(window)) { // a script run anew, though it reads as the last did
                heard.put(window, script);
                if (script != null && script.contains("beginChangeLocation(")) {
                    asked.put(window, script);
                }
            }
        }
    }

    /** The location change asked of the window's page last, still unanswered, or null. */
    public static String asked(long windowId) {
        return asked.get(windowId);
    }

    /** The WebView of a reader window (1 is the main window). */
    public static AbstractTextEngineWebView webView(long windowId) {
        Object window = FragmentStackManager.Instance().getFragment((int) windowId);
        return ((WebTextEngineFragment) (window instanceof WebTextEngineFragment ? window
                : FragmentStackManager.Instance().getTextEngine2Fragment())).getWebView(); // window 2: in the split
    }

    /** The script the app ran on the window's page last. */
    public static String lastScript(long windowId) {
        return shadowOf(webView(windowId)).getLastEvaluatedJavascript();
    }

    /**
     * The page's part of opening a document: it tells the app it has loaded, answers the engine's
     * beginChangeLocation with the location asked for (stage two), and once the engine has handed
     * it content (addContent), sends what it sends then (pageShows). False if the engine handed no
     * content.
     */
    public static boolean pageOpens(long windowId) {
        page(windowId, "WEB_TEXT_VIEW_PAGE_LOADED", null);
        if (!runUntil(() -> asked(windowId) != null, 20)) {
            return false;
        }
        String call = asked(windowId);
        String location = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        page(windowId, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", location);
        if (!runUntil(() -> String.valueOf(lastScript(windowId)).contains("addContent("), 20)) {
            return false;
        }
        pageShows(windowId, location);
        settle();
        return true;
    }

    /**
     * What webTextView.addContent sends for the content the engine handed a fresh page last, once
     * it has gone to the location asked for: the block range, then the first and last verse or
     * block on screen (reportLocation, locationOf) as the window's location and, its place being
     * new, its title. The first is the one the page goes to (goTo); the test book's content from
     * there fits on a screen, so the last is the content's last.
     */
    public static void pageShows(long windowId, String location) {
        String call = lastScript(windowId);
        JsonArray args = JsonParser.parseString("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]").getAsJsonArray();
        page(windowId, "WEB_TEXT_VIEW_LOADED_CONTENT_RANGE", "{\"start\":" + args.get(0) + ",\"end\":" + args.get(1) + "}");
        String html = args.get(2).getAsString();
        Map<Long, List<int[]>> words = new HashMap<>();
        Matcher push = Pattern.compile("pushWords\\((\\d+), \\[(.*?)\\]\\);").matcher(html);
        while (push.find()) {
            List<int[]> list = words.computeIfAbsent(Long.valueOf(push.group(1)), b -> new ArrayList<>());
            for (Matcher w = Pattern.compile("\\[(\\d+),(\\d+)\\]").matcher(push.group(2)); w.find(); ) {
                list.add(new int[] {Integer.parseInt(w.group(1)), Integer.parseInt(w.group(2))});
            }
        }
        // the page goes to the asked word, else to the asked verse (its anchor), else stays at the top
        JsonObject asked = JsonParser.parseString(location).getAsJsonObject(), word = asked.getAsJsonObject("wordLocation");
        JsonObject goTo = asked.getAsJsonObject("verseLocation");
        String atVerse = goTo == null ? "" : goTo.get("book") + "." + goTo.get("chapter") + "." + goTo.get("verse");
        long atBlock = word == null ? -1 : word.get("blockId").getAsLong();
        int at = word == null ? -1 : words.get(atBlock).get(word.get("wordId").getAsInt())[0];
        // the verse and block elements in document order, each with its block, the characters of
        // the block's text before it and the data-verse around it; the page holds no <script>
        List<String> shown = new ArrayList<>();
        String first = null;
        ArrayDeque<String> around = new ArrayDeque<>();
        long block = 0;
        int chars = 0;
        Matcher node = Pattern.compile("<(/?)(\\w+)([^>]*?)(/?)>|[^<]+").matcher(html.replaceAll("(?s)<script.*?</script>", ""));
        while (node.find()) {
            if (node.group(2) == null) {
                chars += node.group().replaceAll("&#?\\w+;", "&").length();
            } else if (!node.group(1).isEmpty()) {
                around.pop();
            } else {
                Matcher id = Pattern.compile("data-block_id='(\\d+)'").matcher(node.group(3)), v = Pattern.compile("data-verse='([^']*)'").matcher(node.group(3));
                boolean marker = id.find(), ownVerse = v.find();
                String verse = ownVerse ? v.group(1) : around.isEmpty() ? "" : around.peek();
                if (marker) {
                    block = Long.parseLong(id.group(1));
                    chars = 0;
                }
                if (marker || ownVerse) {
                    List<int[]> list = words.getOrDefault(block, List.of());
                    int wordId = 0;
                    while (wordId < list.size() - 1 && list.get(wordId)[0] + list.get(wordId)[1] <= chars) wordId++;
                    String[] p = verse.split("-")[0].split("\\.");
                    shown.add("{\"productId\":" + asked.get("productId") + ",\"wordLocation\":{\"blockId\":" + block + ",\"wordId\":" + wordId + "}"
                            + (verse.isEmpty() ? "" : ",\"verseLocation\":{\"book\":" + p[0] + ",\"chapter\":" + p[1] + ",\"verse\":" + p[2] + "}") + "}");
                    if (word != null ? block == atBlock && chars <= at : first == null && ownVerse && (verse + "-").startsWith(atVerse + "-")) {
                        first = shown.get(shown.size() - 1);
                    }
                }
                if (node.group(4).isEmpty() && !node.group(2).matches("img|br|hr|input|meta|link|wbr")) around.push(verse);
            }
        }
        String range = "{\"start\":" + (first != null ? first : shown.get(0)) + ",\"end\":" + shown.get(shown.size() - 1) + "}";
        page(windowId, "WINDOW_LOCATION_UPDATE", range);
        page(windowId, "WINDOW_LOCATION_TITLE_UPDATE", range);
    }

    /**
     * Plays one message of the page back to the app, as the page's script sends it through the
     * JavaScript interface: {"mName": name, "mData": data} (data is JSON text, or null).
     */
    public static void page(long windowId, String name, String data) {
        if (name.equals("WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE")) {
            asked.remove(windowId);
        }
        AbstractTextEngineWebView.JavaScriptInterface js = (AbstractTextEngineWebView.JavaScriptInterface)
                shadowOf(webView(windowId)).getJavascriptInterface("JavaScriptInterface");
        js.output("{\"mName\":\"" + name + "\"" + (data == null ? "" : ",\"mData\":" + data) + "}");
    }
}
