package testsupport;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.android.AppModuleBase;
import core.otReader.readerSettings.otColorThemer;
import core.otFoundation.application.android.IAppIdProvider;
import core.otFoundation.application.android.otAndroidApplication;
import core.otFoundation.application.otApplication;
import core.otFoundation.font.otFontManager;
import core.otFoundation.settings.android.AndroidPasswordManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.application.android.IoC;
import core.otFoundation.storage.IApplicationData;
import core.otFoundation.thread.ThreadDelegate;
import core.otFoundation.xml.sax2.ISaxReader;
import core.otFoundation.xml.sax2.java.otJavaSaxReader;
import core.otReader.localization.ILocalizer;
import core.otReader.webTextView.otWebTextViewManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import unnamed.AppStorage;
import unnamed.FolderEntry;
import unnamed.RgbColor;
import unnamed.SettingsManager;
import unnamed.SystemFolder;
import unnamed.TextFont;

/**
 * The engine's object graph for tests: AppModuleBase plus what it leaves open, over Robolectric's
 * application context and one temp folder per test process (under target/test-data). Work runs on the calling thread, and
 * the builder gets no store record (nothing may reach a server).
 */
public class TestAppModule extends AppModuleBase {
    private static File root;

    /** Installs this graph (unless it is installed already); returns the process's temp folder. */
    public static synchronized File install() {
        if (root == null) {
            try {
                // under target/, which the build cleans
                root = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "test-data").toAbsolutePath()), "tbook").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!(IoC.Graph() instanceof TestAppModule)) {
            // Nothing may leave this machine: every URL connection is sent to a closed local port.
            ProxySelector.setDefault(new ProxySelector() {
                @Override public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
                }
                @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
            });
            IoC.Graph(new TestAppModule());
        }
        return root;
    }

    @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    @Override public ILocalizer getLocalizer() {
        return key -> {
            Context c = getContext();
            int id = c.getResources().getIdentifier(key, "string", c.getPackageName());
            return id == 0 ? null : c.getString(id);
        };
    }
    @Override public otPasswordManager getPasswordManager() { return new AndroidPasswordManager(); }
    @Override public otApplication Application() { return new otAndroidApplication(getContext(), getAppIdProvider()); }
    @Override public IAppIdProvider getAppIdProvider() {
        return new IAppIdProvider() {
            @Override public String getBuildID() { return getContext().getPackageName(); }
            @Override public List<Long> getBundledProductIds() { return Collections.emptyList(); }
        };
    }
    @Override public otFontManager getFontManager() {
        return new otFontManager() {
            @Override public TextFont GetDefaultFont() { return new TextFont(); }
            @Override public TextFont GetDefaultHebrewFont() { return new TextFont(); }
            @Override public TextFont GetDefaultGreekFont() { return new TextFont(); }
        };
    }
    /** No reader windows are open in tests: the engine's window registry with fixed window ids. */
    @Override public otWebTextViewManager getWebTextViewManager() {
        return new otWebTextViewManager() {
            @Override public int GetMainWindowId() { return 1; }
            @Override public int GetSplitWindowId() { return 2; }
            @Override public int GetIdForWindow(long windowId) { return 0; }
        };
    }
    /**
     * The default colour theme. The app's themes are Android styles read through QuabeVioApplication
     * (AndroidColorThemer); here a colour is the stored setting, else the engine's default, else grey.
     */
    @Override public otColorThemer ColorThemer() {
        return new otColorThemer() {
            @Override public boolean IsUsingDefaultColorTheme() { return true; }
            @Override public RgbColor GetColorForId(int id) {
                RgbColor color = SettingsManager.getInstance().getColorOrDefault(id, GetDefaultColorForId(id));
                return color != null ? color : new RgbColor(128, 128, 128);
            }
        };
    }
    @Override public ISaxReader getSaxReader() { return new otJavaSaxReader(); }
    @Override public ThreadDelegate ThreadDelegate() { return Runnable::run; }
    @Override public Executor ThreadExecutor() { return Runnable::run; }
    @Override public IBuilderDefinitionFetcher BuilderDefinitionFetcher() { return (path, id) -> null; }

    @Override public IApplicationData getApplicationData() {
        return new AppStorage() {
            @Override public FolderEntry GetInstallFolder() { return GetLocalFolder().getFolder("bundled", 3); }
            @Override public FolderEntry GetLocalFolder() { return new SystemFolder(root); }
            @Override public FolderEntry GetTemporaryFolder() { return GetLocalFolder().getFolder("cache", 3); }
        };
    }
}
