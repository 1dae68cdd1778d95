/*
 * Supplies a base object graph for the core: each accessor either throws NotImplementedException,
 * hands back a shared singleton, or builds a fresh object on every call, and nothing here is
 * cached. A concrete subclass must override any throwing accessor that its callers use. DrmManager
 * is the one accessor that wires several services together. It takes them from the process-wide
 * singletons rather than from this graph's own accessors, so overriding Device, AccountManager or
 * Library does not change what the DRM manager receives.
 */
package core.otFoundation.application.android;

import android.content.Context;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otEPubBuilder.builder.BuilderDefinitionFetcher;
import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.android.IDeviceInfo;
import core.otFoundation.device.otDevice;
import core.otFoundation.font.otFontManager;
import core.otFoundation.image.IImageFactory;
import core.otFoundation.image.otImage;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.storage.IApplicationData;
import core.otFoundation.xml.sax2.ISaxReader;
import core.otReader.localization.ILocalizer;
import core.otReader.readerSettings.otColorThemer;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import org.apache.commons.lang3.NotImplementedException;

import unnamed.AndroidDevice;
import unnamed.Lazy2;
import unnamed.ManifestLoader;

public abstract class AppModuleBase implements CoreObjectGraph {

    @Override
    public ILocalizer getLocalizer() {
        // The base behaviour for this and the other context-bound services below is to fail at
        // once with NotImplementedException, not to return null.
        throw new NotImplementedException("");
    }

    @Override
    public otApplication Application() {
        throw new NotImplementedException("CoreModule");
    }

    public ISaxReader SaxReader() {
        throw new NotImplementedException("");
    }

    @Override
    public otFontManager getFontManager() {
        throw new NotImplementedException("");
    }

    @Override
    public otWebTextView getWebTextView() {
        throw new NotImplementedException("");
    }

    @Override
    public otWebTextViewManager getWebTextViewManager() {
        throw new NotImplementedException("");
    }

    @Override
    public IApplicationData getApplicationData() {
        throw new NotImplementedException("");
    }

    @Override
    public IAppIdProvider getAppIdProvider() {
        throw new NotImplementedException("");
    }

    @Override
    public otPasswordManager getPasswordManager() {
        throw new NotImplementedException("");
    }

    @Override
    public Context getContext() {
        throw new NotImplementedException("");
    }

    @Override
    public IDeviceInfo DeviceInfo() {
        // A new anonymous instance is built on every call, and it reports both network and Wi-Fi
        // as off to any code that checks isNetworkEnabled or isWifiEnabled.
        return new IDeviceInfo() {
            @Override
            public String getPlatformId() {
                return "";
            }

            @Override
            public String getDeviceId() {
                return "";
            }

            @Override
            public String getInstallId() {
                return "";
            }

            @Override
            public String getAltInstallId() {
                return "";
            }

            @Override
            public boolean isNetworkEnabled() {
                return false;
            }

            @Override
            public boolean isWifiEnabled() {
                return false;
            }

            public boolean isTablet() {
                return false;
            }

            public boolean isMediumDensityorHigher() {
                return false;
            }
        };
    }


    @Override
    public IImageFactory ImageFactory() {
        return new IImageFactory() {
            @Override
            public otImage Create(int width, int height, otImage otImage) {
                return null;
            }

            @Override
            public otImage Create(String imagePath) {
                return null;
            }

            @Override
            public otImage Create(byte[] data, int length) {
                return null;
            }
        };
    }

    @Override
    public otColorThemer ColorThemer() {
        // ColorThemer, BuilderDefinitionFetcher, Library, AccountManager, Device and Logger each
        // construct a new object per call, so two calls never share state through this graph.
        return new otColorThemer();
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
        // Dependencies come from singletons, not from this graph's Device, AccountManager or
        // Library accessors, and the library singleton is fetched here once, before the DRM
        // manager exists.
        otDevice device = otDevice.getInstance();
        MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        otLibrary library = otLibrary.getInstance();
        otApplication application = otApplication.GetInstance();
        // The manifest loader is built from the application and device, so both must be fetched
        // before this line.
        ManifestLoader manifestLoader = new ManifestLoader(application, device);
        // The supplier given to Lazy2 returns the library captured above instead of calling
        // getInstance again, so any read of it yields the instance fetched in this method.
        return new DRMManager(
                manifestLoader,
                accountManager,
                notificationCenter,
                application,
                new Lazy2<otLibrary>(() -> library));
    }

    @Override
    public MelvoVioAccountManager AccountManager() {
        return new MelvoVioAccountManager();
    }

    @Override
    public otNotificationCenter NotificationCenter() {
        // Unlike the other factory accessors, this returns the shared notification center, which
        // is the same object DrmManager passes to the DRM manager.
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

}
