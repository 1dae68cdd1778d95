/*
 * Declares the platform services the engine obtains from the graph installed in IoC, one accessor
 * per service: the Android context, device facts, storage, image factory, SAX reader, main-thread
 * poster, executor and the engine's own singletons such as library and logger.
 */
package core.otFoundation.application.android;

import android.content.Context;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otEPubBuilder.builder.IBuilderDefinitionFetcher;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.android.IDeviceInfo;
import core.otFoundation.device.otDevice;
import core.otFoundation.font.otFontManager;
import core.otFoundation.image.IImageFactory;
import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.settings.otPasswordManager;
import core.otFoundation.storage.IApplicationData;
import core.otFoundation.thread.ThreadDelegate;
import core.otFoundation.xml.sax2.ISaxReader;
import core.otReader.localization.ILocalizer;
import core.otReader.readerSettings.otColorThemer;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import java.util.concurrent.Executor;

/**
 * The factory of the engine's platform services, installed with IoC.Graph(graph).
 */
public interface CoreObjectGraph {

	Context getContext();

	IBuilderDefinitionFetcher BuilderDefinitionFetcher();

	otLibrary Library();

	DRMManager DrmManager();

	MelvoVioAccountManager AccountManager();

	otNotificationCenter NotificationCenter();

	otDevice Device();

	otLogger Logger();

	/**
	 * Its runInMainThread posts work to the application's main thread.
	 */
	ThreadDelegate ThreadDelegate();

	otColorThemer ColorThemer();

	ILocalizer getLocalizer();

	otFontManager getFontManager();

	otWebTextView getWebTextView();

	otWebTextViewManager getWebTextViewManager();

	/**
	 * otCoreSaxReader.StartParsing takes its platform reader from here on every parse, and falls
	 * back to otJavaSaxReader only when no graph is installed.
	 */
	ISaxReader getSaxReader();

	otApplication Application();

	IDeviceInfo DeviceInfo();

	IApplicationData getApplicationData();

	/**
	 * An implementation may return an AndroidOTImageFactory, which builds each image as an
	 * AndroidImage.
	 */
	IImageFactory ImageFactory();

	/**
	 * Supplies the build identifier and the ids of the bundled products.
	 */
	IAppIdProvider getAppIdProvider();

	otPasswordManager getPasswordManager();

	Executor ThreadExecutor();
}
