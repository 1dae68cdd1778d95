/*
 * Runs sync passes for one database on a service thread: _doServiceLoop sleeps on the begin
 * condition until requestSync sets syncRequested, then calls SyncClient.performSync repeatedly,
 * and finally clears syncRequested and wakes waiters on the done condition. The SyncClient and its
 * ManagedDataSyncClient2 loader are built lazily from setting 1232, by either the loop or
 * getSyncClient. The listener, filter and status callback are stored under mLock by their setters
 * and are handed to the client only at the start of each pass, then detached at its end. Each pass
 * gets its own CancelToken, so cancelPending can stop the current performSync without ending the
 * loop.
 */
package unnamed;

public final class BackgroundSyncLoop extends ServiceTask {
   /**
    * Stays null until initializeSyncClient finds setting 1232 present and without option "0";
    * while it is null, getSyncClient returns null and the loop skips performSync.
    */
   private SyncClient syncClient;
   private ManagedDataSyncClient2 cacheLoader;
   private OTString databaseInfo;
   /**
    * Set by setPaused; each repeat clears it first, so only a pause set during a performSync call
    * ends the repeats after that call.
    */
   private boolean paused;
   private boolean deferred;
   private SyncThrottle syncListener;
   private CancelToken loopCancelSignal;
   private StatementResultListener syncFilter;
   /**
    * Written under the begin and done condition monitors; only the loop clears it, after a pass.
    */
   public boolean syncRequested;
   private RecordObserver statusCallback;

   public BackgroundSyncLoop(OTString databaseIdentifier) {
      this.databaseInfo = new OTString(databaseIdentifier);
      this.syncClient = null;
      this.cacheLoader = null;
      this.syncListener = null;
      this.loopCancelSignal = null;
      this.syncFilter = null;
      this.syncRequested = false;
      this.statusCallback = null;
      this.setServiceSyncronizerPriority(0);
   }

   /**
    * Builds the client only when setting 1232 is set and lacks option "0". If the setting starts
    * out missing or has "0", a ManagedDataSyncClient2 is registered as a sync handler and the
    * setting is read again before the test; if it still fails, syncClient stays null.
    */
   private void initializeSyncClient() {
      OTString setting = SettingsManager.getInstance().getString(1232, (OTString)null);
      if (setting == null || setting.containsOption("0", true)) {
         ManagedDataSyncClient2 syncHandler = new ManagedDataSyncClient2(this.databaseInfo);
         ManagedDataStoreManager.getInstance().addSyncHandler(syncHandler);
         setting = SettingsManager.getInstance().getString(1232, (OTString)null);
      }

      synchronized(this.mLock) {
         if (this.databaseInfo != null && setting != null && !setting.containsOption("0", true)) {
            this.syncClient = new SyncClient();
            String databaseIdentifier = this.databaseInfo.value;
            // Example: identifier "notes" gives the path "notes/notes.sqlite" inside the customer
            // folder.
            OTString databasePath = OTString.format("%1$s/%2$s.sqlite", databaseIdentifier, databaseIdentifier);
            FileEntry databaseFile = ManagedDataStoreManager.getInstance().getCustomerFolder().getFileEntry(databasePath.value, 3);
            this.syncClient.attachDatabase(databaseFile, 2);
            this.cacheLoader = new ManagedDataSyncClient2(this.databaseInfo);
         }

      }
   }

   @Override
   public final boolean canContinue() {
      boolean flag = super.canContinue();
      synchronized(this.mLock) {
         return flag && this.syncRequested || this.mCancelationToken.cancelled.get();
      }
   }

   @Override
   public final void _doServiceLoop() {
      if (this.syncClient == null) {
         this.initializeSyncClient();
      }

      // Each outer iteration is one requested pass, and the loop exits only once the cancellation
      // token is set.
      while(!this.mCancelationToken.cancelled.get()) {
         try {
            WaitCondition beginCondition = this.mServiceLoopBeginCondition;
            synchronized(beginCondition) {
               // canContinue is checked again after every wake-up, so a notify that arrives
               // without a request puts the thread back to sleep.
               while(!this.canContinue()) {
                  this.mServiceLoopBeginCondition.wait();
               }
            }
         } catch (InterruptedException ignored) {
         }

         this.beginServicing();
         if (this.syncClient != null && !this.mCancelationToken.cancelled.get()) {
            synchronized(this.mLock) {
               // A fresh token for each pass; cancelPending and cancelAndWait cancel it under
               // mLock, which affects only the current performSync and not the loop.
               this.loopCancelSignal = new CancelToken();
            }

            this.syncClient.throttle = this.syncListener;
            SyncClient client = this.syncClient;
            StatementResultListener filter = this.syncFilter;
            if (filter != null) {
               // The client's observers are guarded by its syncLock, and addUnique keeps the same
               // filter from being registered twice across passes.
               synchronized(client.syncLock) {
                  client.observers.addUnique(filter);
               }
            }

            this.syncClient.itemListener = this.statusCallback;

            // Keep syncing while more updates remain and no pause was requested.
            boolean doSyncAgain;
            do {
               // Each repeat starts with error code 0 and clears any pause, including the client's
               // isStopRequested.
               this.syncClient.lastErrorCode = 0;
               this.setPaused(false);
               // Repeats only while performSync returns true, nothing is cancelled,
               // remainingUpdates is above 0 and the loop is neither paused nor deferred; for
               // example, a call that leaves 0 remaining ends the pass even when it returns true.
               doSyncAgain = this.syncClient.performSync(this.cacheLoader, this.loopCancelSignal);
            } while(doSyncAgain && !this.mCancelationToken.cancelled.get() && this.syncClient.remainingUpdates > 0L && !this.paused && !this.deferred);

            // Detaches everything attached at the start of the pass, so values from the setters
            // take effect on the next pass.
            this.syncClient.throttle = null;
            synchronized(client.syncLock) {
               client.observers.remove(filter);
            }
            this.syncClient.itemListener = null;
            synchronized(this.mLock) {
               this.loopCancelSignal = null;
            }
         }

         this.endServicing();
         WaitCondition doneCondition = this.mServiceLoopDoneCondition;
         synchronized(doneCondition) {
            // Clearing syncRequested under the done monitor and notifying releases
            // waitForServicing callers and makes canContinue false, so the next iteration sleeps.
            this.syncRequested = false;
            this.mServiceLoopDoneCondition.notifyAll();
         }
      }

   }

   public final void setPaused(boolean aMark) {
      synchronized(this.mLock) {
         this.paused = aMark;
         if (this.syncClient != null) {
            // The flag is also written to the client's isStopRequested, but only once the client
            // exists.
            this.syncClient.isStopRequested = aMark;
         }

      }
   }

   /**
    * While deferred (the sync queue is flushing), a pass runs performSync once instead of repeating
    * while updates remain, so the flush is not held up; the remaining updates wait for a later pass.
    */
   public final void setDeferred(boolean aDeferred) {
      synchronized(this.mLock) {
         this.deferred = aDeferred;
      }
   }

   public final void waitForServicing(int aMaxWait) {
      // A positive limit waits only once, so it can return on timeout or on any notify; zero or a
      // negative value waits until syncRequested is false. In both cases an interrupt ends the
      // wait silently.
      if (aMaxWait > 0) {
         try {
            synchronized(this.mServiceLoopDoneCondition) {
               if (this.syncRequested) {
                  this.mServiceLoopDoneCondition.wait(aMaxWait);
               }
            }
         } catch (InterruptedException ignored) {
         }
      } else {
         try {
            synchronized(this.mServiceLoopDoneCondition) {
               while(this.syncRequested) {
                  this.mServiceLoopDoneCondition.wait();
               }
            }
         } catch (InterruptedException ignored) {
         }
      }

   }

   public final void requestSync(boolean aForce) {
      // Cancels any running pass and blocks without limit until that pass clears syncRequested, so
      // the end of the old pass cannot clear the new request.
      this.cancelAndWait(0);
      synchronized(this.mServiceLoopBeginCondition) {
         this.syncRequested = true;
         this.mServiceLoopBeginCondition.notifyAll();
      }
   }

   /**
    * Stops only the current pass; the loop keeps running and waits for the next request.
    */
   public final void cancelPending() {
      synchronized(this.mLock) {
         if (this.loopCancelSignal != null) {
            this.loopCancelSignal.cancel();
         }

      }
   }

   private void cancelAndWait(int aMaxWait) {
      synchronized(this.mLock) {
         if (this.loopCancelSignal != null) {
            this.loopCancelSignal.cancel();
         }
      }

      this.waitForServicing(aMaxWait);
   }

   @Override
   public final void RequestCancel() {
      super.RequestCancel();
      this.cancelPending();
   }

   @Override
   public final void RequestCancelAndWait(int aTimeout) {
      super.RequestCancel();
      this.cancelAndWait(aTimeout);
   }

   /**
    * May return null when setting 1232 keeps the client from being built.
    */
   public final SyncClient getSyncClient() {
      if (this.syncClient == null) {
         this.initializeSyncClient();
      }

      synchronized(this.mLock) {
         return this.syncClient;
      }
   }

   /**
    * Becomes the client's throttle at the start of the next pass, not during a pass that is
    * already running.
    */
   public final void setSyncListener(SyncThrottle aListener) {
      synchronized(this.mLock) {
         this.syncListener = aListener;
      }
   }

   /**
    * Removes the old filter from the client at once, taking mLock before the client's syncLock;
    * the new filter is added only when the next pass starts.
    */
   public final void setSyncFilter(StatementResultListener aFilter) {
      synchronized(this.mLock) {
         if (this.syncFilter != null && this.syncClient != null) {
            synchronized(this.syncClient.syncLock) {
               this.syncClient.observers.remove(this.syncFilter);
            }
         }

         this.syncFilter = aFilter;
      }
   }

   /**
    * Becomes the client's itemListener at the start of the next pass.
    */
   public final void setStatusCallback(RecordObserver aListener) {
      synchronized(this.mLock) {
         this.statusCallback = aListener;
      }
   }

   @Override
   public final String TaskName() {
      MutableString taskName = new MutableString("com.example.biblestudy.backgroundSync");
      synchronized(this.mLock) {
         if (this.databaseInfo != null && this.databaseInfo.value.length() > 0) {
            taskName.appendFormat(".%1$s", this.databaseInfo.value);
         }

         return taskName.buffer.toString();
      }
   }
}
