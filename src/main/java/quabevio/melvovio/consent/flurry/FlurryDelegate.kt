/*
 * Ties Flurry calls to the user's stored consent. update copies the consent state for the flurry
 * service into answer. The logging, user-id and session-start methods call FlurryAgent only when
 * answer is 2, and the event methods also mirror to DebugFlurryLogEvent. As a TrustChangeListener,
 * the companion refreshes answer on each consent change, then either builds the agent and starts a
 * session or ends one it opened. Until update runs, answer stays 0, so init still builds the agent
 * while every event call is dropped.
 */
package quabevio.melvovio.consent.flurry

import android.content.Context
import android.content.Intent
import android.util.Log
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import core.otFoundation.application.otApplication
import unnamed.ConsentDatabase
import unnamed.ObjectSet
import unnamed.TrustChangeEvent
import unnamed.TrustChangeListener

class FlurryDelegate {
    companion object : TrustChangeListener {
        /**
         * Records whether this delegate started a session, so onEndSession only ends one it began.
         */
        private var sessionStarted = false
        // Consent answer for the Flurry service; events are only sent when it is 2
        private var answer = 0

        fun update() {
            // Must run before init or any logging, since all of them branch on answer.
            answer = ConsentDatabase.getInstance().getConsentState(FLURRY)
        }

        fun logEvent(eventName: String) {
            if (answer == 2) {
                FlurryAgent.logEvent(eventName)
                DebugFlurryLogEvent.logEvent(eventName)
            }
        }

        fun logEvent(eventName: String, value: Boolean) {
            if (answer == 2) {
                FlurryAgent.logEvent(eventName, value)
                DebugFlurryLogEvent.logEvent(eventName, value)
            }
        }

        fun logEvent(eventName: String, attributes: Map<String, String>) {
            if (answer == 2) {
                FlurryAgent.logEvent(eventName, attributes)
                DebugFlurryLogEvent.logEvent(eventName, attributes)
            }
        }

        fun logEvent(
            eventName: String,
            attributes: Map<String, String>,
            value: Boolean
        ) {
            if (answer == 2) {
                FlurryAgent.logEvent(eventName, attributes, value)
                DebugFlurryLogEvent.logEvent(eventName, attributes, value)
            }
        }

        fun logPayment(
            requestCode: Int, intent: Intent,
            attributes: MutableMap<String, String>
        ) {
            if (answer == 2) {
                FlurryAgent.logPayment(requestCode, intent, attributes)
                DebugFlurryLogEvent.logPayment(requestCode, intent, attributes)
            }
        }

        fun endTimedEvent(eventName: String) {
            if (answer == 2) {
                FlurryAgent.endTimedEvent(eventName)
                DebugFlurryLogEvent.endTimedEvent(eventName)
            }
        }

        /**
         * Unlike the event methods, the user id is not mirrored to the debug log.
         */
        fun setUserId(hashedId: String) {
            if (answer == 2) {
                FlurryAgent.setUserId(hashedId)
            }
        }

        fun onStartSession(context: Context) {
            if (answer == 2) {
                FlurryAgent.onStartSession(context)
                sessionStarted = true
            }
        }

        fun onEndSession(context: Context) {
            // Checks sessionStarted rather than answer, so a session begun before consent was
            // withdrawn still gets ended.
            if (sessionStarted) {
                FlurryAgent.onEndSession(context)
                sessionStarted = false
            }
        }

        fun init(context: Context) {
            // Builds the agent for answer 0 or 2, but not for 1 or any other value. It enables
            // data sale opt-out, crash capture, background sessions, verbose logging and all
            // performance metrics.
            when (answer) {
                0, 2 -> {
                    FlurryAgent.Builder()
                        .withDataSaleOptOut(true)
                        .withCaptureUncaughtExceptions(true)
                        .withIncludeBackgroundSessionsInMetrics(true)
                        .withLogLevel(Log.VERBOSE)
                        .withPerformanceMetrics(FlurryPerformance.ALL)
                        .build(context, context.getString(R.string.flurry_key))
                    // The version name is set only when the build id, its version and the
                    // converted string are all non-null.
                    otApplication.Instance().GetBuildId()?.version?.toString2()?.let {
                        FlurryAgent.setVersionName(it)
                    }
                }
            }
        }

        override fun OnTrustChanged(
            trustChangeEvent: TrustChangeEvent?,
            changedServices: ObjectSet<String>
        ) {
            //(1) update
            update()
            // answer must be refreshed before this branch, and init runs before onStartSession so
            // the agent exists when the session opens. Values other than 0, 1 and 2 change
            // nothing.
            when (answer) {
                2 -> {
                    //(2) init
                    init(QuabeVioApplication.getInstance())
                    //(3) onStartSession
                    onStartSession(QuabeVioApplication.getInstance())
                }
                0, 1 -> {
                    onEndSession(QuabeVioApplication.getInstance())
                }
            }

        }
    }
}
