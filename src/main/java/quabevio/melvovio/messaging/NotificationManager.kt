/*
 * Keeps a process-wide cache of inbox messages and registers this device with the messaging
 * service before fetching them. getMessages is the entry point: when the delegate reports
 * messaging enabled, it creates and registers a device if none is current and then calls request,
 * which serves the cache or fetches fresh messages. Separately, when the update state is false, it
 * registers silently or just updates the device. createDevice collects history on an IO thread and
 * builds the registration on the main thread. source and SendAsync post to the config page and
 * pass its "source" value back on the main thread.
 */
package quabevio.melvovio.messaging

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import quabevio.melvovio.TimesRanTracker
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister
import quabevio.melvovio.fragments.library.util.CoreListCreator
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil

import core.otFoundation.application.otApplication
import core.otFoundation.device.otDevice
import core.otFoundation.exception.otArgumentNullException
import core.otFoundation.settings.MelvoVioAccountManager

import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import unnamed.Action1
import unnamed.AndroidDevice
import unnamed.DeviceRegistration
import unnamed.HistoryManager
import unnamed.HttpMethod
import unnamed.HttpRequest
import unnamed.HttpResponse
import unnamed.HttpSession
import unnamed.MessageItem
import unnamed.MessageService
import unnamed.ServiceUrls
import unnamed.SettingsManager

class NotificationManager private constructor() {
    // The request that looks for the source is to config.php web page

    companion object {
        /**
         * Null until the first fetch fills it; later calls without forceReload return this list.
         */
        private var messages : List<MessageItem>? =  null

        /**
         * Clearing the cache makes the next request fetch from the service even without
         * forceReload.
         */
        fun reset()
        {
            messages = null
        }

        /**
         * The callback runs only when the delegate state is true; otherwise the call may still
         * update the device but never answers the caller. Both blocks can run in one call.
         */
        fun getMessages(context: Context, forceReload:Boolean = false, callback: Action1<List<MessageItem>>) {
            if (quabevio.melvovio.consent.firebase.MessagingDelegate.getState()) {

                // A device must be registered before fetching, so the fetch is chained into
                // registerDevice's completion.
                if(MessageService.getInstance().getCurrentDevice() == null) {
                    createDevice(context) { device ->

                        MessageService.getInstance().registerDevice(device) {
                            request(forceReload, callback)
                        }
                    }
                } else {
                    request(forceReload, callback)
                }
            }

            // This block is independent of the first one, so it runs whether or not messages were
            // requested.
            if(!quabevio.melvovio.consent.firebase.MessagingDelegate.getUpdateState()) {

                if(MessageService.getInstance().getCurrentDevice() == null) {
                    createDevice(context) { device ->
                        MessageService.getInstance().registerDeviceSilently(device)
                        quabevio.melvovio.consent.firebase.MessagingDelegate.updateDevice()
                    }
                }
                else {
                    quabevio.melvovio.consent.firebase.MessagingDelegate.updateDevice()
                }
            }
        }

        /**
         * The cache is used only when it is non-null and forceReload is false. After a fetch, the
         * result is converted to a list, cached, and that list is passed to the callback.
         */
        private  fun request(forceReload:Boolean, callback: Action1<List<MessageItem>>) {

            if (!forceReload && messages != null) {
                callback(messages!!)
            } else {
                MessageService.getInstance().fetchMessages { result ->
                    messages = result.toList()
                    callback(messages!!)
                }
            }
        }

        /**
         * If the response is not JSON or lacks "source", the exception is printed and the callback
         * is never invoked.
         */
        fun source(callback: Action1<String>) {
            SendAsync(HttpMethod.POST, Action1<HttpResponse> { response ->
                try {
                    val source = JSONObject(response.readString()).getString("source")
                    // The HTTP callback is not assumed to run on the main thread, so the result is
                    // posted to the main looper for the caller.
                    Handler(Looper.getMainLooper()).post { callback.invoke(source) }
                }
                catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            })
        }

        fun SendAsync(method: HttpMethod, callback: Action1<HttpResponse>?) {

            // A null callback is rejected before any request is built.
            if (callback == null)
                throw otArgumentNullException("callback")

            var s = ServiceUrls.messagesUrl() + "/config.php"
            val request = HttpRequest(method, s)

            HttpSession().requestAsync(request, callback)
        }

        /**
         * The callback runs on the main thread after the history lookup finishes on an IO thread.
         */
        fun createDevice(context: Context, callback: (deviceRegistration: DeviceRegistration) -> Any) {
            GlobalScope.launch(Dispatchers.IO) {
                // Done on IO before switching to Main, so this lookup stays off the main thread.
                val preferredBibles = HistoryManager.getInstance().getTopProductIds()

                launch(Dispatchers.Main)
                {
                    val firstRunProducts = CoreListCreator.createCoreListLong(
                        FirstRunUtil.getProducts()
                    )

                    var deviceReg: DeviceRegistration =
                        DeviceRegistration(AndroidDevice.getInstance().getDisplayName())

                    val buildId = otApplication.Instance().GetBuildId().version.toString2()
                    // When push is disabled the token is sent as an empty string, and push-enabled
                    // below is false.
                    val token: String = if (quabevio.melvovio.consent.firebase.MessagingDelegate.getState()) FirebaseTokenPersister.token else ""

                    deviceReg.setCustomerId(MelvoVioAccountManager.getInstance().getCustomerId(false))
                    deviceReg.setBundleId(context.packageName)
                    // the build id without its last two characters
                    deviceReg.setAppVersion(buildId.substring(0, buildId.length - 2))
                    deviceReg.setDevice(otDevice.getInstance().getDeviceModel())
                    deviceReg.setOsName("android")
                    deviceReg.setOsVersion(Build.VERSION.RELEASE)
                    deviceReg.setTimezone(TimeZone.getDefault().id)
                    // Built from language and country, for example "en" and "US" give "en_US".
                    deviceReg.setLocale(Locale.getDefault().language + "_" + Locale.getDefault().country)
                    deviceReg.setAppUseCount(TimesRanTracker.get())
                    deviceReg.setTotalTimeSeconds(otApplication.Instance().GetTotalTimeInApp())
                    deviceReg.setPreferredBibles(preferredBibles)
                    deviceReg.setFirstRunSelected(firstRunProducts.ToArray())
                    deviceReg.setPlatformId(AndroidDevice.getInstance().getPlatformId())
                    deviceReg.setFirebaseToken(token)
                    deviceReg.setPushEnabled(quabevio.melvovio.consent.firebase.MessagingDelegate.getState())
                    deviceReg.setVotdEnabled(SettingsManager.getInstance().getBoolean(1352, false))


                    callback(deviceReg)
                }
            }
        }

    }
}
