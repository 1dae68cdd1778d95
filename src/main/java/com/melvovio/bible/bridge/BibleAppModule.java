/*
 * Builds the Android implementations of the core's service objects, with the context given at
 * construction backing the localizer, device info, font manager, application and app id provider.
 * Most factory methods create a new object on each call; NotificationCenter returns the shared
 * instance. DrmManager is wired from existing singletons read at call time rather than from the
 * other factory methods here.
 */
package com.melvovio.bible.bridge;

import android.content.Context;
import android.content.res.Resources;

import quabevio.melvovio.amazon.util.AmazonUtil;
import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.bridge.reader.AndroidWebTextViewManager;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;

import com.melvovio.bible.util.FileSystemUtil;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otEPubBuilder.builder.BuilderDefinitionFetcher;
import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.android.CoreObjectGraph;
import core.otFoundation.application.android.IAppIdProvider;
import core.otFoundation.application.android.otAndroidApplication;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.android.IDeviceInfo;
import core.otFoundation.device.otDevice;
import core.otFoundation.font.otFontManager;
import core.otFoundation.image.IImageFactory;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.android.AndroidPasswordManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.storage.IApplicationData;
import core.otFoundation.thread.ThreadDelegate;
import core.otFoundation.xml.sax2.ISaxReader;
import core.otFoundation.xml.sax2.java.otJavaSaxReader;
import core.otReader.localization.ILocalizer;
import core.otReader.readerSettings.otColorThemer;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.AndroidDevice;
import unnamed.AppStorage;
import unnamed.FolderEntry;
import unnamed.Lazy2;
import unnamed.ManifestLoader;
import unnamed.SystemFolder;

public class BibleAppModule implements CoreObjectGraph {
  private final Context _context;

  public BibleAppModule(Context context) {
    _context = context;
  }

  @Override
  public Context getContext() {
    return _context;
  }

  @Override
  public IBuilderDefinitionFetcher BuilderDefinitionFetcher() {
    return new BuilderDefinitionFetcher();
  }

  @Override
  public otLibrary Library() {
    return new otLibrary();
  }

  @Override
  public DRMManager DrmManager() {
    // Singletons are read when this runs, not created through this module's own factory methods.
    otDevice device = otDevice.getInstance();
    MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
    otApplication application = otApplication.GetInstance();
    otNotificationCenter notificationCenter = otNotificationCenter.Instance();
    otLibrary library = otLibrary.getInstance();

    ManifestLoader manifestLoader = new ManifestLoader(application, device);

    // The lazy value is the library instance already fetched above, not a later lookup.
    Lazy2<otLibrary> lazyLibrary = new Lazy2<>(() -> {
      return library;
    });

    return new DRMManager(manifestLoader, accountManager, notificationCenter, application, lazyLibrary);
  }

  @Override
  public MelvoVioAccountManager AccountManager() {
    return new MelvoVioAccountManager();
  }

  @Override
  public otNotificationCenter NotificationCenter() {
    return otNotificationCenter.Instance();
  }

  @Override
  public otDevice Device() {
    return new AndroidDevice();
  }

  @Override
  public otLogger Logger() {
    return new otLogger();
  }

  @Override
  public ThreadDelegate ThreadDelegate() {
    return new AndroidThreadDelegate();
  }

  @Override
  public otColorThemer ColorThemer() {
    return new AndroidColorThemer();
  }

  @Override
  public ILocalizer getLocalizer() {
    return new ILocalizer() {
      public String getStringResource(int stringId) {
        // Stays null when the id has no string resource; the exception is logged, not rethrown.
        String resourceString = null;
        try {
          resourceString = _context.getString(stringId);
        } catch(Resources.NotFoundException ex) {
          CrashlyticsDelegate.Companion.log("Could not find string resource: " + stringId);
          CrashlyticsDelegate.Companion.logException(ex);
        }

        return resourceString;
      }

      @Override
      public String getStringResource(String key) {
        String retString;

        final Resources resources = _context.getResources();
        // getIdentifier returns 0 when the app package has no string resource with this name.
        int resId = resources.getIdentifier(key, "string", _context.getPackageName());
        if (resId == 0) {
          CrashlyticsDelegate.Companion.log("Could not find string resource with name: " + key);
        }

        // A 0 id is still passed on; getString(0) throws NotFoundException, which the int overload
        // catches, so a missing key returns null and is logged twice.
        retString = getStringResource(resId);
        return retString;
      }
    };
  }

  @Override
  public otFontManager getFontManager() {
    return new AndroidFontManager(_context);
  }

  @Override
  public otWebTextView getWebTextView() {
    return new AndroidWebTextView();
  }

  @Override
  public otWebTextViewManager getWebTextViewManager() {
    return new AndroidWebTextViewManager();
  }

  @Override
  public ISaxReader getSaxReader() {
    return new otJavaSaxReader();
  }

  @Override
  public otApplication Application() {
    // The application gets a new app id provider from getAppIdProvider, so its build id follows
    // the Amazon check below.
    return new otAndroidApplication(_context, getAppIdProvider());
  }

  @Override
  public IDeviceInfo DeviceInfo() {
    return new AndroidDeviceDelegate(_context);
  }

  @Override
  public IApplicationData getApplicationData() {
    FileSystemUtil util = FileSystemUtil.getInstance();

    // All folders derive from FileSystemUtil's current root path, read on each call; with root
    // /data/x the temporary folder is /data/x/cache and the install folder is the "bundled" entry
    // under /data/x.
    return new AppStorage() {
      @Override
      public FolderEntry GetInstallFolder() {
        FolderEntry local = GetLocalFolder();
        return local.getFolder("bundled", 3);
      }

      @Override
      public FolderEntry GetLocalFolder() {
        return new SystemFolder(new File(util.getCurrentRootPath()));
      }

      @Override
      public FolderEntry GetTemporaryFolder() {
        return new SystemFolder(new File(util.getCurrentRootPath() + "/cache"));
      }
    };
  }

  @Override
  public IImageFactory ImageFactory() {
    return new AndroidOTImageFactory();
  }

  @Override
  public IAppIdProvider getAppIdProvider() {
    return new IAppIdProvider() {
      @Override
      public String getBuildID() {
        String packageName = _context.getPackageName();
        boolean isAmazon = AmazonUtil.getInstance().deviceAmazon();
        // Example: package com.example.app on an Amazon device gives "amz.com.example.app";
        // elsewhere the package name is returned unchanged.
        return isAmazon ? "amz." + packageName : packageName;
      }

      @Override
      public List<Long> getBundledProductIds() {
        // Bundled product ids come from the first-run utility, not from this module.
        return FirstRunUtil.Companion.getProducts();
      }
    };
  }

  @Override
  public otPasswordManager getPasswordManager() {
    return new AndroidPasswordManager();
  }

  @Override
  public Executor ThreadExecutor() {
    // Each call creates a separate cached pool, which reuses idle threads and creates new ones as
    // needed.
    return Executors.newCachedThreadPool();
  }
}
