package testsupport;

import android.content.Context;

import core.otFoundation.application.android.AppModuleBase;
import core.otFoundation.application.android.IoC;
import core.otFoundation.font.otFontManager;
import core.otFoundation.settings.android.AndroidPasswordManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.storage.IApplicationData;
import core.otFoundation.thread.ThreadDelegate;
import core.otFoundation.xml.sax2.ISaxReader;
import core.otFoundation.xml.sax2.java.otJavaSaxReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;

import unnamed.AppStorage;
import unnamed.FolderEntry;
import unnamed.TextFont;

/**
 * The engine's object graph for tests: the engine's own AppModuleBase with the platform services
 * it leaves open, its folders under one temporary root per test JVM (the engine keeps folders in
 * process-wide statics). Work for the main thread runs at once.
 */
public class TestGraph extends AppModuleBase {

    private static File root;

    /** Installs the graph once per JVM (or sandbox) and returns the folders' root. */
    public static synchronized File install() {
        if (root == null) {
            try {
                root = Files.createTempDirectory("engine-test").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            IoC.Graph(new TestGraph());
        }
        return root;
    }

    private final IApplicationData appData = new AppStorage() {
        @Override public FolderEntry GetInstallFolder() { return CreateFolderAtPath(new File(root, "install").getPath(), 3); }
        @Override public FolderEntry GetLocalFolder() { return CreateFolderAtPath(new File(root, "local").getPath(), 3); }
        @Override public FolderEntry GetTemporaryFolder() { return CreateFolderAtPath(new File(root, "tmp").getPath(), 3); }
    };

    @Override public IApplicationData getApplicationData() { return appData; }
    @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    @Override public otPasswordManager getPasswordManager() { return new AndroidPasswordManager(); }
    @Override public otFontManager getFontManager() {
        return new otFontManager() {
            @Override public TextFont GetDefaultFont() { return new TextFont(); }
        };
    }
    @Override public ISaxReader getSaxReader() { return new otJavaSaxReader(); }
    @Override public ThreadDelegate ThreadDelegate() { return Runnable::run; }
    @Override public Executor ThreadExecutor() { return Runnable::run; }
}
