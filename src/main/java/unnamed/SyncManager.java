/*
 * Tracks sync across all registered ManagedDataSet listeners and turns per-set events into
 * manager-wide notifications. The single instance from getInstance owns a SyncQueueThread and a
 * SyncServerStatusThread and registers for four notifications in its constructor.
 * HandleNotification counts started and finished syncs, posting SyncManagerStartedNewSync once per
 * run and SyncManagerFinishedSync when the count and the queue drain. Server status updates and
 * settings changes queue data sets for syncing, while startSyncing, beginSyncing and stopSyncing
 * pause or resume the status thread and defer the queue. Shared fields are guarded by stateLock;
 * the listener list is copied under it and mostly iterated outside it.
 */
package unnamed;

import java.util.Iterator;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

import org.apache.commons.lang3.StringUtils;

public final class SyncManager extends ComparableObject {
   public static SyncManager instance = null;
   public static Object instanceLock = new Object();
   public Object stateLock = new Object();
   public SyncQueueThread syncQueue;
   public SyncServerStatusThread dataSetUpdater;
   /**
    * Weakly held listeners; callers copy them with toStrongList under stateLock before iterating
    * and use only the ManagedDataSet entries.
    */
   public WeakList<Listener> syncClients;
   /**
    * Raised on each ManagedDataSyncClientStartedNewSync and lowered on each finished notification
    * while a run is in progress; reaching zero with an empty queue ends the run.
    */
   private int activeSyncCount = 0;
   private int pendingAtStart = 0;
   private boolean syncInProgress = false;
   private boolean wasSyncEnabled = false;
   private double percentDone;
   /**
    * Latest progress value for each reporter, keyed by the sender passed to updateProgress;
    * cleared when a run starts or when forceNextSync finds nothing syncing.
    */
   private DefaultValueMap<ComparableObject, IntValue> progressByItem = new DefaultValueMap<>(IntValue.class);
   private boolean isActive;
   private boolean syncStarted;
   /**
    * Loaded from setting 1300, and written back there when a server status update needs no sync.
    */
   private long lastSyncTime;

   public SyncManager() {
      this.dataSetUpdater = new SyncServerStatusThread();
      this.syncQueue = new SyncQueueThread();
      this.syncClients = new WeakList<>(Listener.class);
      this.syncStarted = false;
      this.lastSyncTime = SettingsManager.getInstance().getLong(1300, 0L);
      this.isActive = false;
      otNotificationCenter.Instance().Register(this, "SyncQueueFinishedSyncForManagedDataSet", "ManagedDataSyncClientStartedNewSync", "SyncServerStatusUpdate", "SettingsChangeEvent");
   }

   @Override
   protected final void finalize() {
      // Stops both threads, waiting up to 1000 for each.
      this.dataSetUpdater.RequestCancelAndWait(1000);
      this.syncQueue.RequestCancelAndWait(1000);
   }

   public final void forceNextSync(boolean aLazy) {
      IndexedIterable<Listener> iterableOfListenerSnapshot;
      synchronized(this.stateLock) {
         this.syncStarted = true;
         // Progress and counters are reset only when no data set is syncing, so a call made during
         // a run keeps its progress; isSyncInProgress takes stateLock again, which Java's
         // reentrant monitors allow.
         if (!this.isSyncInProgress()) {
            this.progressByItem.map.clear();
            this.activeSyncCount = 0;
            this.pendingAtStart = 0;
         }

         iterableOfListenerSnapshot = this.syncClients.toStrongList();
      }

      int length = iterableOfListenerSnapshot.Length();

      for(int k = 0; k < length; ++k) {
         // Listeners that are not a ManagedDataSet are skipped; each data set is forced and
         // queued, with stateLock held only around the queue call.
         ManagedDataSet dataSet = ComparableObject.asType(iterableOfListenerSnapshot.GetAt(k), ManagedDataSet.class);
         if (dataSet != null) {
            dataSet.ForceNextSync();
            synchronized(this.stateLock) {
               this.syncQueue.addPendingSet(dataSet);
            }
         }
      }
   }

   public final boolean isSyncInProgress() {
      IndexedIterable<Listener> iterableOfListenerSnapshot;
      synchronized(this.stateLock) {
         iterableOfListenerSnapshot = this.syncClients.toStrongList();
      }

      int length = iterableOfListenerSnapshot.Length();

      for(int k = 0; k < length; ++k) {
         ManagedDataSet dataSet = ComparableObject.asType(iterableOfListenerSnapshot.GetAt(k), ManagedDataSet.class);
         // Returns at the first data set that reports a sync in progress.
         if (dataSet != null && dataSet.SyncInProgress()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Allowed only when setting 1301 (default true) is on and the user is signed in. On a network without
    * Wi-Fi, setting 1299 (default true) is also required.
    */
   public static boolean isSyncAllowed() {
      boolean waitForWifi = SettingsManager.getInstance().getBoolOrDefault(1301, true);
      boolean pcSyncEnabled = SettingsManager.getInstance().getBoolOrDefault(1299, true);
      boolean isNetworkWithoutWifi = otDevice.getInstance().isNetworkWithoutWifi();
      boolean isSignedIn = MelvoVioAccountManager.getInstance().isSignedIn();
      return waitForWifi && isSignedIn && (!isNetworkWithoutWifi || pcSyncEnabled);
   }

   public final double getPercentDone() {
      synchronized(this.stateLock) {
         return this.percentDone;
      }
   }

   public final int getMinClientPriority() {
      IndexedIterable<Listener> iterableOfListenerSnapshot;
      synchronized(this.stateLock) {
         iterableOfListenerSnapshot = this.syncClients.toStrongList();
      }

      if (iterableOfListenerSnapshot.Length() == 0) {
         return 0;
      } else {
         // Starts at 5 and keeps the smallest status, and a listener without a data set or sync
         // client counts as 0. Example: statuses 3 and 4 give 3, and no result above 5 is ever
         // returned.
         int lowestStatus = 5;

         for(final Listener someClient : iterableOfListenerSnapshot) {
            ManagedDataSet dataSet = ComparableObject.asType(someClient, ManagedDataSet.class);
            SyncClient syncClient = dataSet == null ? null : dataSet.GetSyncClient();
            int clientStatus = syncClient == null ? 0 : syncClient.getLastSyncStatus();
            if (clientStatus < lowestStatus) {
               lowestStatus = clientStatus;
            }
         }

         return lowestStatus;
      }
   }

   public final long getLastSyncTimestamp(boolean aSuccessfulSync, boolean aOnce) {
      IndexedIterable<Listener> iterableOfListenerSnapshot;
      synchronized(this.stateLock) {
         iterableOfListenerSnapshot = this.syncClients.toStrongList();
      }

      long latestTimestamp = -1L;
      int length = iterableOfListenerSnapshot != null ? iterableOfListenerSnapshot.Length() : 0;

      for(int i = 0; i < length; ++i) {
         ManagedDataSet dataSet = ComparableObject.asType(iterableOfListenerSnapshot.GetAt(i), ManagedDataSet.class);
         if (dataSet != null) {
            // Any data set whose status code is 0 makes the whole result -1 at once; otherwise the
            // latest context timestamp wins. Example: two sets with nonzero codes and timestamps
            // 100 and 250 give 250, and with no contexts the result stays -1.
            if (dataSet.GetLastSyncStatusCode(true) != 0) {
               DataContext managedContext = dataSet.GetManagedDataContext();
               if (managedContext != null) {
                  long clientTimestamp = managedContext.getLastSyncTimestamp();
                  if (clientTimestamp > latestTimestamp) {
                     latestTimestamp = clientTimestamp;
                  }
               }
               continue;
            }

            return -1L;
         }
      }

      return latestTimestamp;
   }

   private long getStoredLastSyncTime() {
      synchronized(this.stateLock) {
         return this.lastSyncTime;
      }
   }

   public final void refreshSyncQueue(boolean preserveState) {
      SyncQueueThread queue;
      synchronized(this.stateLock) {
         queue = this.syncQueue;
      }

      if (queue != null) {
         // Stops all syncs on the current queue with stopAllSyncs(false); a null queue is ignored.
         queue.stopAllSyncs(false);
      }
   }

   public static SyncManager getInstance() {
      synchronized(instanceLock) {
         if (instance == null) {
            instance = new SyncManager();
         }

         return instance;
      }
   }

   public final void updateProgress(IntValue progressItem, ComparableObject whoFrom) {
      IntValue percentValue = new IntValue(0);
      synchronized(this.stateLock) {
         // The whole percentage is recomputed from every reporter rather than added to the
         // previous value.
         this.percentDone = 0.0D;
         this.progressByItem.put2(whoFrom, progressItem);
         // The divisor counts the reporters seen so far plus the sets still queued and ready, so
         // queued work lowers the percentage. Example: reporters at 50 and 100 with one queued set
         // give (50 + 100) / 3 = 50.
         double totalItems = (double)this.progressByItem.map.size() + this.syncQueue.countQueuedReadyToSync(true);
         this.progressByItem.put2(whoFrom, progressItem);
         Iterator<ComparableObject> iterator = progressByItem.iterator();
         while (iterator.hasNext()) {
            ComparableObject askWho = iterator.next();
            IntValue progress = this.progressByItem.get(askWho);
            if (progress != null) {
               this.percentDone += (double)progress.value / totalItems;
            }
         }

         // Capped at 100; the notification carries the value cut to an int and is posted after
         // stateLock is released.
         if (this.percentDone > 100.0D) {
            this.percentDone = 100.0D;
         }

         percentValue.setValue((int)this.percentDone);
      }

      otNotificationCenter.Instance().PostNotification(this, "SyncManagerPercentDone", percentValue);
   }

   public final PcList<ManagedDataSet> getManagedDataSets() {
      SortableList<ManagedDataSet> dataSets = new SortableList<>();
      IndexedIterable<Listener> iterableOfListenerSnapshot;
      synchronized(this.stateLock) {
         iterableOfListenerSnapshot = this.syncClients.toStrongList();
      }

      int length = iterableOfListenerSnapshot.Length();

      for(int i = 0; i < length; ++i) {
         ManagedDataSet currentDataSet = ComparableObject.asType(iterableOfListenerSnapshot.GetAt(i), ManagedDataSet.class);
         if (currentDataSet != null) {
            dataSets.add(currentDataSet);
         }
      }

      return dataSets;
   }

   @Override
   public final void HandleNotification(ComparableObject sender, String messageName, ComparableObject notificationData) {
      // Message names are compared by reference first, then with StringUtils.equals. A
      // finished-sync message from any sender other than this goes to the final branch; every
      // other message is tested below.
      if (sender == this || messageName != "SyncQueueFinishedSyncForManagedDataSet" && !StringUtils.equals(messageName, "SyncQueueFinishedSyncForManagedDataSet")) {
         // A sync start is counted only when it comes from a SyncClient other than this manager.
         if (sender != null && sender != this && (messageName == "ManagedDataSyncClientStartedNewSync" || StringUtils.equals(messageName, "ManagedDataSyncClientStartedNewSync"))) {
            SyncClient syncClient = ComparableObject.asType(sender, SyncClient.class);
            if (syncClient != null) {
               boolean hadToPostStart = false;
               synchronized(this.stateLock) {
                  // The first start of a run resets progress, records how many sets are waiting
                  // and posts the start notification once, outside stateLock; later starts only
                  // raise the count.
                  if (!this.syncInProgress) {
                     this.syncInProgress = true;
                     this.pendingAtStart = this.syncQueue.countSetsToSync(true);
                     this.percentDone = 0.0D;
                     this.progressByItem.map.clear();
                     hadToPostStart = true;
                  }

                  ++this.activeSyncCount;
               }

               if (hadToPostStart) {
                  otNotificationCenter.Instance().PostNotification(this, "SyncManagerStartedNewSync");
               }
            }

            return;
         }

         if (messageName != "SyncServerStatusUpdate" && !StringUtils.equals(messageName, "SyncServerStatusUpdate")) {
            if ((messageName == "SettingsChangeEvent" || StringUtils.equals(messageName, "SettingsChangeEvent")) && notificationData != null) {
               LongValue whatNumber = ComparableObject.asType(notificationData, LongValue.class);
               // Only settings 1301 and 1299 are acted on, because isSyncAllowed reads them.
               if (whatNumber != null && (whatNumber.getValue() == 1301L || whatNumber.getValue() == 1299L)) {
                  SyncManager tempManager = SyncManager.getInstance();
                  boolean currentPermission = isSyncAllowed();
                  // Data sets are queued only when sync changes from not allowed to allowed, and
                  // wasSyncEnabled keeps the latest result for the next event; this branch uses
                  // the shared instance's fields, not this object's.
                  if (currentPermission && !tempManager.wasSyncEnabled) {
                     synchronized(tempManager.stateLock) {
                        IndexedIterable<Listener> iterableOfListenerSnapshot = tempManager.syncClients.toStrongList();

                        for(int i = 0; i < iterableOfListenerSnapshot.Length(); ++i) {
                           ManagedDataSet dataSet = ComparableObject.asType(iterableOfListenerSnapshot.GetAt(i), ManagedDataSet.class);
                           if (dataSet != null) {
                              dataSet.QueueForSyncIfNeeded();
                           }
                        }
                     }
                  }

                  tempManager.wasSyncEnabled = currentPermission;
               }
            }

         } else {
            SyncServerStatus whatStatus = ComparableObject.asType(notificationData, SyncServerStatus.class);
            // Only a status of 12289 is acted on; each data set first has its background sync
            // priority overridden from the reported client version.
            if (whatStatus != null && whatStatus.getStatus() == 12289) {
               boolean needOnTheFly = false;
               IndexedIterable<Listener> iterableOfListenerSnapshot;
               synchronized(this.stateLock) {
                  iterableOfListenerSnapshot = this.syncClients.toStrongList();
               }

               int length = iterableOfListenerSnapshot.Length();

               for(int i = 0; i < length; ++i) {
                  ManagedDataSet dataSet = ComparableObject.asType(iterableOfListenerSnapshot.GetAt(i), ManagedDataSet.class);
                  if (dataSet != null) {
                     dataSet.OverrideDefaultBackgroundSyncPriority(whatStatus.getClientVersion());
                     if (whatStatus.hasUpdate(dataSet.GetManagedDataSetName()) && !dataSet.SyncInProgress()) {
                        SyncClient syncClient = dataSet.GetSyncClient();
                        // Sync now unless the last sync succeeded within the last 300 units.
                        if (syncClient == null || !syncClient.isLastSyncSuccessful() || !(syncClient.getLastSyncTimestamp() > otDevice.getInstance().getCurrentTime() - 300L)) {
                           dataSet.ForceNextSync();
                           synchronized(this.stateLock) {
                              this.syncQueue.addPendingSet(dataSet);
                              needOnTheFly = true;
                           }
                        }
                     }
                  }
               }

               // When no set had to be queued, the current time is kept as the last sync time,
               // both in memory and in setting 1300.
               if (!needOnTheFly) {
                  long currentTime = otDevice.getInstance().getCurrentTime();
                  synchronized(this.stateLock) {
                     this.lastSyncTime = currentTime;
                  }

                  SettingsManager.getInstance().setLong(1300, currentTime, false);
               }
            }

         }
      } else {
         // The finished data set arrives in notificationData, and its client's sequence number is
         // recorded for each registered set with the same name.
         ManagedDataSet finishedDataSet = ComparableObject.asType(notificationData, ManagedDataSet.class);
         if (finishedDataSet != null) {
            SyncClient syncClient = finishedDataSet.GetSyncClient();
            if (syncClient != null) {
               boolean needFinishSync = false;
               synchronized(this.stateLock) {
                  IndexedIterable<Listener> iterableOfListenerSnapshot = this.syncClients.toStrongList();
                  int length = iterableOfListenerSnapshot.Length();

                  for(int i = 0; i < length; ++i) {
                     ManagedDataSet dataSet = ComparableObject.asType(iterableOfListenerSnapshot.GetAt(i), ManagedDataSet.class);
                     if (dataSet != null && dataSet.GetManagedDataSetName().equalsOther(syncClient.managedDataSetName)) {
                        this.dataSetUpdater.recordUpdateCount(syncClient.managedDataSetName, syncClient.lastSequenceNumber);
                     }
                  }

                  // Because of short-circuiting, activeSyncCount is lowered only while a run is in
                  // progress, and percentDone -1 marks that no run is active. Example: two starts
                  // give a count of 2, so the run ends at the second finish if the queue holds no
                  // sets.
                  if (this.syncInProgress && --this.activeSyncCount == 0 && this.syncQueue.countSetsToSync(true) == 0) {
                     this.percentDone = -1.0D;
                     this.syncStarted = false;
                     this.syncInProgress = false;
                     needFinishSync = true;
                  }
               }

               if (needFinishSync) {
                  // Posted outside stateLock.
                  otNotificationCenter.Instance().PostNotification(this, "SyncManagerFinishedSync");
               }
            }
         }

      }
   }

   public final void startSyncing(boolean resumeDeferred, int holdBackScreenDensity) {
      synchronized(this.stateLock) {
         // If the manager is already active, nothing changes; otherwise any syncs started earlier
         // are stopped first.
         if (this.isActive) {
            return;
         }

         if (this.syncStarted) {
            this.refreshSyncQueue(false);
         }
      }

      // On screen density 1 the queue is flushed with a wait of up to 500; on any other density,
      // syncs are deferred with false instead.
      if (otDevice.getInstance().getScreenDensity() == 1) {
         this.syncQueue.flushAndWait(true, 500);
      } else {
         this.syncQueue.deferSyncs(false);
      }

      synchronized(this.stateLock) {
         // The status thread stays paused while the manager is active, and stopSyncing resumes it.
         this.dataSetUpdater.pause();
         this.isActive = true;
      }
   }

   public final void beginSyncing() {
      synchronized(this.stateLock) {
         // Works like startSyncing, but always defers the queue with true and does everything in
         // one stateLock section.
         if (!this.isActive) {
            if (this.syncStarted) {
               this.refreshSyncQueue(false);
            }

            this.syncQueue.deferSyncs(true);
            this.dataSetUpdater.pause();
            this.isActive = true;
         }

      }
   }

   public final void stopSyncing(boolean aFlaggedOnly) {
      synchronized(this.stateLock) {
         // Only undoes an earlier start: it ends the queue's deferral, passing aFlaggedOnly, and
         // resumes the status thread.
         if (this.isActive) {
            this.syncQueue.endDeferral(aFlaggedOnly);
            this.dataSetUpdater.resume();
            this.isActive = false;
         }

      }
   }
}
