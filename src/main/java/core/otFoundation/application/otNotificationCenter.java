/*
 * Dispatches named notifications to the listeners registered for them, through one shared instance
 * that is created on first use. A map from notification name to a list of tokens, each wrapping a
 * listener, holds the registrations; mMutex guards every read and change of that map. Posting
 * looks up the list under the lock and then calls each token outside it, dropping any token whose
 * delivery reports the listener as released. The center registers itself for LowMemory, and on
 * that notification it prunes tokens whose listeners are no longer alive. Names are plain strings,
 * and some constants share a value, so they reach the same listeners.
 */
package core.otFoundation.application;

import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.DefaultValueMap;
import unnamed.Lazy2;
import unnamed.TypedList;

/// <summary> interface pattern for managing listeners </summary>
public class otNotificationCenter extends ComparableObject {

    // region Constructors, singleton
    public otNotificationCenter() {
        // Because the center registers itself during construction, a posted LowMemory runs the
        // cleanup in HandleNotification below.
        RegisterObjectForNotification(this, LowMemory);
    }
    /**
     * The Lazy2 wrapper builds the center on the first Instance() call rather than when the class
     * loads.
     */
    static Lazy2<otNotificationCenter> mInstance = new Lazy2<otNotificationCenter>(() -> new otNotificationCenter());
    static public otNotificationCenter Instance() {
        return mInstance.get();
    }
    //endregion

    /// <summary> little helper so we don't get typos and we have one listing for everything </summary>
    static public final String AnnotationContextManagerChangedDatabaseHandle = "AnnotationContextManagerChangedDatabaseHandle";
    static public final String AnnotationDataChanged = "AnnotationDataChanged";
    static public final String AppInitializationCompleteEvent = "AppInitializationCompleteEvent";
    static public final String AudioSyncBackgroundDownloadFinished = "AudioSyncBackgroundDownloadFinished";
    static public final String AudioSyncBackgroundDownloadFailed = "AudioSyncBackgroundDownloadFailed";
    static public final String AudioSyncBackgroundDownloadBuffering = "AudioSyncBackgroundDownloadBuffering";
    static public final String AudioSyncStopped = "AudioSyncStopped";
    static public final String AutoScrollDown = "AutoScrollDown";
    static public final String QuabeVioMainWindowContentChanged = "QuabeVioMainWindowContentChanged";
    static public final String BookRibbonWasCreated = "BookRibbonWasCreated";
    static public final String BookRibbonWasDeleted = "BookRibbonWasDeleted";
    static public final String ChangeLocationEvent = "ChangeLocationEvent";
    static public final String CloseDownloadScreen = "CloseDownloadScreen";
    static public final String DatasourceCloseEvent = "DatasourceCloseEvent";
    static public final String DailyReadingAssignmentStatusChanged = "DailyReadingAssignmentStatusChanged";
    /**
     * This has the same string as Error, so posting DocBuilderError also reaches every listener
     * registered for Error, such as the application.
     */
    static public final String DocBuilderError = "Error";
    static public final String DocBuilderFinished = "DocBuilderFinished";
    static public final String DocBuilderInfo = "DocBuilderInfo";
    static public final String DocBuilderWarning = "DocBuilderWarning";
    static public final String DocBuilderLogMessage = "DocBuilderLogMessage";
    static public final String DocBuilderStatusMessage = "DocBuilderStatusMessage";
    static public final String DocBuilderUpdateParseProgress = "DocBuilderUpdateParseProgress";
    static public final String DocumentDownloadStarted = "DocumentDownloadStarted";
    static public final String DocumentDownloadCancelled = "DocumentDownloadCancelled";
    static public final String DocumentDownloadFinished = "DocumentDownloadFinished";
    static public final String DocumentDownloadQueued = "DocumentDownloadQueued";
    static public final String DocumentDefinitionDownloadFailed = "DocumentDefinitionDownloadFailed";
    static public final String DocumentDefinitionDownloadStarted = "DocumentDefinitionDownloadStarted";
    static public final String DocumentInfoFetchedTaskDone = "DocumentInfoFetchedTaskDone";
    static public final String DocumentInfoUpdated = "DocumentInfoUpdated";
    static public final String DocumentOpenedEvent = "DocumentOpenedEvent";
    static public final String DocumentsDoneDownloading = "DocumentsDoneDownloading";
    static public final String DownloadDocument = "DownloadDocument";
    static public final String DownloadFilesCountChanged = "DownloadFilesCountChanged";
    /**
     * Error is one of the names the application registers for in its constructor.
     */
    static public final String Error = "Error";
    static public final String Error_With_Rescan_Library_Option = "Error_With_Rescan_Library_Option";
    static public final String ExpandToolbarButtonEvent = "ExpandToolbarButtonEvent";
    static public final String FileDownloadStarted = "FileDownloadStarted";
    static public final String FileDownloadFailed = "FileDownloadFailed";
    static public final String FileDownloadComplete = "FileDownloadComplete";
    static public final String FlickScrollDown = "FlickScrollDown";
    static public final String FlickScrollUp = "FlickScrollUp";
    static public final String FingerScrollingTimerEvent = "FingerScrollingTimerEvent";
    static public final String FileDownloadProgress = "FileDownloadProgress";
    static public final String HideBusyIndicator = "HideBusyIndicator";
    static public final String HTTPAuthenticationFailed = "HTTPAuthenticationFailed";
    static public final String HistoryEventsChanged = "HistoryEventsChanged";
    static public final String HyperlinkDeleteEvent = "HyperlinkDeleteEvent";
    static public final String iPhoneUpdateTitleBar = "iPhoneUpdateTitleBar";
    static public final String LastReadLocationUpdatedOnAnotherDevice = "LastReadLocationUpdatedOnAnotherDevice";
    static public final String LibraryChangedEvent = "LibraryChangedEvent";
    static public final String LibraryReloadDocumentAfterDownload = "LibraryReloadDocumentAfterDownload";
    static public final String LibraryScanComplete = "LibraryScanComplete";
    static public final String LoadStorePage = "LoadStorePage";
    /**
     * ReLoadStorePage shares LoadStorePage's string, so the two names reach the same listeners.
     */
    static public final String ReLoadStorePage =  LoadStorePage; // same event
    static public final String LoginSuccess = "LoginSuccess";
    /**
     * The center itself listens for this name and reacts by pruning dead listeners.
     */
    static public final String LowMemory = "LowMemory";
    static public final String ManagedDataCreatedByNewerVersion = "ManagedDataCreatedByNewerVersion";
    static public final String ManagedDataSyncClientFinishedSync = "ManagedDataSyncClientFinishedSync";
    static public final String ManagedDataSyncClientStartedNewSync = "ManagedDataSyncClientStartedNewSync";
    static public final String ManagedDataStoreChangedSuccessfully = "ManagedDataStoreChangedSuccessfully";
    static public final String ManagedDataSyncClientStartedNewSyncItemCount = "ManagedDataSyncClientStartedNewSyncItemCount";
    static public final String ManagedDataUpdatedOnOtherThread = "ManagedDataUpdatedOnOtherThread";
    static public final String NavigationControllerContentUpdateData = "NavigationControllerContentUpdateData";
    static public final String PCReaderDiagnostics = "PCReaderDiagnostics";
    static public final String PlayBackComplete = "PlayBackComplete";
    static public final String ProductDownloadFinished = "ProductDownloadFinished";
    static public final String ProductInstallComplete = "ProductInstallComplete";
    static public final String PromptUserForPossibleLastReadLocationChange = "PromptUserForPossibleLastReadLocationChange";
    static public final String PromptUserToTurnOnAutomaticDownloads = "PromptUserToTurnOnAutomaticDownloads";
    static public final String RefreshRenderedAnnotation = "RefreshRenderedAnnotation";
    static public final String RelatedContentConfigurationChangedEvent = "RelatedContentConfigurationChangedEvent";
    static public final String ReopenDocument = "ReopenDocument";
    static public final String RepaintTitleBarEvent = "RepaintTitleBarEvent";
    static public final String ResourceGuideContentChanged = "ResourceGuideContentChanged";
    static public final String RestartRequested = "RestartRequested";
    static public final String RunCommandFile_NextCommand = "RunCommandFile_NextCommand";
    static public final String RunCommandFile_NextTest01Command = "RunCommandFile_NextTest01Command";
    static public final String RunCommandFile_NextTest01SubCommand = "RunCommandFile_NextTest01SubCommand";
    static public final String RunUpdateAnnotationsWithUI = "RunUpdateAnnotationsWithUI";
    static public final String ScrollTestEvent = "ScrollTestEvent";
    static public final String SearchProgressUpdate = "SearchProgressUpdate";
    static public final String SearchRangesChanged = "SearchRangesChanged";
    static public final String SearchTermChanged = "SearchTermChanged";
    static public final String SettingsChangeEvent = "SettingsChangeEvent";
    static public final String ShowBusyIndicator = "ShowBusyIndicator";
    static public final String ShowUpdateList = "ShowUpdateList";
    static public final String SimpleToolbarBackButtonEvent = "SimpleToolbarBackButtonEvent";
    static public final String StoreThreadFinishedEvent = "StoreThreadFinishedEvent";
    static public final String SyncDidFinishOnOtherThread = "SyncDidFinishOnOtherThread";
    static public final String SyncManagerFinishedSync = "SyncManagerFinishedSync";
    static public final String SyncManagerStartedNewSync = "SyncManagerStartedNewSync";
    static public final String SyncManagerPercentDone = "SyncManagerPercentDone";
    static public final String SyncQueueFinishedSyncForManagedDataSet = "SyncQueueFinishedSyncForManagedDataSet";
    static public final String SyncServerStatusUpdate = "SyncServerStatusUpdate";
    static public final String ShowSingleStrongsNumber = "ShowSingleStrongsNumber";
    static public final String TableDataChangedEvent = "TableDataChangedEvent";
    /**
     * Unlike the other names, this one ends in an underscore.
     */
    static public final String TextEngineSyncPrefix = "TextEngineSync_";
    static public final String TextEngineFinishedScrolling = "TextEngineFinishedScrolling";
    static public final String TextEngineFinishedOpening = "TextEngineFinishedOpening";
    static public final String TextEngineLocationChangeEvent = "TextEngineLocationChangeEvent";
    static public final String TextEngineSyncGroupChangedEvent = "TextEngineSyncGroupChangedEvent";
    static public final String TextEngineWillToJumpToNewLocationEvent = "TextEngineWillToJumpToNewLocationEvent";
    static public final String TextEngineRecordOffsetLocationChangeEvent = "TextEngineRecordOffsetLocationChangeEvent";
    static public final String TextEngineChangedLocationAbsolute = "TextEngineChangedLocationAbsolute";
    static public final String ThemeChanged = "ThemeChanged";
    static public final String ToggleFullScreenEvent = "ToggleFullScreenEvent";
    static public final String UpdateMainscreenTitle = "UpdateMainscreenTitle";
    static public final String UpdateRelatedContentEvent = "UpdateRelatedContentEvent";
    static public final String UserNoteHyperlink = "UserNoteHyperlink";
    static public final String VerseChooserTitleUpdateEvent = "VerseChooserTitleUpdateEvent";
    static public final String VerseNumberHyperlink = "VerseNumberHyperlink";
    static public final String ViewIsScrolling = "ViewIsScrolling";
    static public final String WebStoreHomeButton = "WebStoreHomeButton";
    static public final String WorkspaceWillClose = "WorkspaceWillClose";
    static public final String DRMManifestUpdated = "DRMManifestUpdated";
    static public final String DRMBlockedAccess = "DRMBlockedAccess";
    static public final String DRMBlockedDownload = "DRMBlockedDownload";
    static public final String DRMPromptOnAccess = "DRMPromptOnAccess";
    static public final String DisplayOneTimeCopyrightPopup = "DisplayOneTimeCopyrightPopup";

    /**
     * Every access to mTokenDictionary and to the token lists inside it is made while holding this
     * lock.
     */
    protected Object mMutex = new Object();

    /// <summary> listener tokens per notification name; the map used for dispatching </summary>

    /*visible*/ protected DefaultValueMap<String, TypedList<otNotificationToken>> mTokenDictionary = new DefaultValueMap<>(TypedList.class);

    /// <summary> register and un-register for notifications for cleanup if needed </summary>
    /// <param name="vargs"> an array of notifications </param>
    public void Register(ComparableObject listener, String... vargs) {
        // Each name is registered on its own, so registering the same name twice adds two tokens.
        for (String notification : vargs) {
            RegisterObjectForNotification(listener, notification);
        }
    }

    /// <summary> register for a notification, return the token, note thats runtime only! </summary>
    /// <param name="notification"> the notification we want to get from the notification center </param>
    public otNotificationToken RegisterObjectForNotification(ComparableObject listener, String notification) {
        // Registration, lookup and removal all share the one lock, so a list is never changed
        // while another thread reads it under the lock.
        synchronized(mMutex) {
            otNotificationToken result = null;
            TypedList<otNotificationToken> token = mTokenDictionary.get(notification);
            // Lists are created on demand and stored, so later posts and removals find the same
            // list object.
            if (token == null) {
                token = new TypedList<otNotificationToken>(otNotificationToken.class);
                mTokenDictionary.put2(notification, token);
            }
            // A null listener is logged, and its slot holds null; both posting and the low-memory
            // pass skip null entries.
            if (listener != null) {
                result = new otNotificationToken(listener);
            } else {
                otLogger.Instance().LogFatal(String.format("otNotification had null when %1$s was being handled",  notification));
            }
            // Duplicate listeners are not checked for, so a listener registered twice for one name
            // is called twice per post.
            token.Append(result);
            return result;
        }
    }

    /// <summary> register and un-register for notifications for clean up if needed </summary>
    /// <param name="vargs"> an array of String objects </param>
    public void Unregister(ComparableObject listener, String... vargs)
    {
        // Each name is removed on its own, and a name with no matching token is simply passed
        // over.
        for (String notification : vargs) {
            UnregisterObjectForNotification(listener, notification);
        }
    }

    /// <summary> select the Notifier and un-register using the String for it </summary>
    /// <param name="notification"> the notification we want to un-register from.</param>
    public void UnregisterObjectForNotification(ComparableObject listener, String notification)
    {
        // A null listener is only logged; no list is touched.
        if (listener == null) {
            otLogger.Instance().LogWarning(String.format("Unregistering null listener for %1$s", notification));
        }
        else {
            synchronized(mMutex) {
                TypedList<otNotificationToken> token = mTokenDictionary.get(notification);
                if (token != null) {
                    // Tokens are matched through IsEqual against a new token that wraps the same
                    // listener, not by reference.
                    otNotificationToken tokenT = new otNotificationToken(listener);
                    // toRemove tracks the loop's position so that RemoveAt can remove the matching
                    // entry.
                    int toRemove = 0;
                    for(otNotificationToken entry : token) {
                        if (entry != null && entry.IsEqual(tokenT)) {
                            // Only the first match is removed, so a listener registered twice
                            // needs two unregistrations. Returning at once stops the loop from
                            // continuing over the changed list.
                            token.RemoveAt(toRemove);
                            return;
                        }
                        toRemove++;
                    }
                }
            }
        }
    }

    public boolean NotificationHasListeners(String notification) {
        synchronized(mMutex) {
            TypedList<otNotificationToken> token = mTokenDictionary.get(notification);
            // Null entries count as listeners, so a name registered only with a null listener
            // still reports true.
            if (token == null || token.Length() <= 0) {
                // no token listeners
                return false;
            }
            // token listeners
        }
        return true;
    }

    /// <summary> post a notification without data </summary>
    /// <param name="notification"> the notification we want notify </param>
    /// <param name="sender"> the object doing the notification </param>
    public void PostNotification(ComparableObject sender, String notification)
    {
        // Delivers the notification with null data.
        PostNotification(sender, notification, null);
    }

    /// <summary> post to a notification by an String </summary>
    /// <param name="sender"> the object doing the notification </param>
    /// <param name="notification"> the notification we want notify </param>
    /// <param name="args"> the notification data </param>
    public void PostNotification(ComparableObject sender, String notification, ComparableObject args)
    {
        TypedList<otNotificationToken> token;
        int limit = 0;
        // The lock is held only for the lookup and the length; no listener is called while it is
        // held.
        synchronized(mMutex) {
            token = mTokenDictionary.get(notification);
            if (token != null) {
                limit = token.Length();
            }
        }

        // limit is fixed at the start, so tokens appended while a post is in progress are not
        // called in that round.
        if (token != null && limit != 0) {
            for (int i = 0; i < limit; i++) {
                otNotificationToken t = null;
                // Each entry is read again under the lock because the list may have shrunk since
                // limit was taken.
                synchronized(mMutex) {
                    // if the list is modified by the main thread, protect here
                    if (i < token.Length()) {
                        t = token.GetAt(i);
                    }
                }

                // Listeners run outside the lock. A false result means the token's listener is
                // released, and that token is removed.
                if (t != null && t.PostNotification(sender, notification, args) == false) {
                    // subscriber was released, remove
                    synchronized(mMutex) {
                        // Entries are only appended at the end, and removals shift entries left,
                        // so t can only sit at index i or below. The search therefore scans down
                        // from i; for example, if t was at 3 and entry 1 was removed, t is found
                        // at 2.
                        for (int j = Math.min(i, token.Length() - 1); j >= 0; j--) {
                            if (token.GetAt(j) == t) {
                                token.RemoveAt(j);
                                // Stepping i back makes the next pass visit the entry that shifted
                                // into the freed slot, so no listener is skipped.
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notification, ComparableObject args) {
        // The reference check is a quick path; StringUtils.equals also matches an equal string
        // built elsewhere, and it is null-safe.
        if (notification == LowMemory  || StringUtils.equals(notification , LowMemory)) {
            synchronized(mMutex) {
                // The pass covers every notification name in the map, with the lock held for all
                // of it.
                for (String key : mTokenDictionary) {
                    TypedList<otNotificationToken> token = mTokenDictionary.get(key);
                    // With lists [A, dead, B], index 2 keeps B, index 1 removes the dead token,
                    // and index 0 keeps A.
                    for (int i = token.Length() - 1; i >= 0; i--) {   // step the array backwards so removals don't shift entries still to be visited
                        long idx = i;
                        // Only tokens that report not alive are removed; null entries are left in
                        // place.
                        if (token.GetAt(idx) != null && !token.GetAt(idx).IsAlive()) {
                            token.RemoveAt(idx);
                        }
                    }
                }
            }
        }
    }
}
