package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;

/**
 * Dedicated asynchronous worker for ManagedDataSet sync operations. Sets are
 * queued here and synced one at a time, or all together while a flush has
 * been requested.
 */
public final class SyncQueueThread extends ServiceTask {

	/**
	 * Sets that have work to be done. A set is only added when it is not
	 * already pending or active.
	 */
	protected SortableList<ManagedDataSet> pendingSets = new SortableList<ManagedDataSet>();
	
	/**
	 * A list of sets that are currently syncing.
	 */
	protected SortableList<ManagedDataSet> activeSets = new SortableList<ManagedDataSet>();
	
	/**
	 * Whether the flush operation (start all pending sync
	 * operations and wait for them) has been requested
	 * and not yet accomplished.
	 */
	protected boolean flushRequested = false;
	
	/**
	 * Sets held back while syncs are deferred; null when not deferring.
	 */
	protected SortableList<ManagedDataSet> deferredSets = null;
	
	public SyncQueueThread() {
		this.setServiceSyncronizerPriority(0);
	}
	
	/**
	 * Whether there are no pending sets.
	 * @return Whether the pending list is empty.
	 */
	public final boolean isIdle() {
		// A set that is currently syncing sits in activeSets, not pendingSets, so this reports
		// idle while the last set is still running.
		boolean result = false;
		synchronized(this.mLock){
			
			// there are no pending sets to sync.
			result = this.pendingSets.size() == 0;
		}

		return result;
	}
	
	/**
	 * Whether the thread has been requested to continue. This can only
	 * undermine canContinue in the super. For clarity; either super can
	 * plus the thread must have jobs to do, in order for this to be true.
	 * @return Whether the thread has been requested to continue. 
	 */
	@Override
	public final boolean canContinue() {
		boolean result = false;
		
		// Cancellation also counts as work, so a loop blocked in the wait below wakes up and can
		// leave.
		result = super.canContinue();
		synchronized(this.mLock){
			result = result && 
	    	((this.pendingSets.size() > 0 || this.mCancelationToken.cancelled.get()));
	    }
		
		return result;
	}
	
	@Override
	public final void _doServiceLoop() {
		boolean servicedEverything = false;
		while(this.mCancelationToken.cancelled.get() == false){
			// After a pass that started nothing, sleep until notified, or at most 60 seconds,
			// before checking again.
			if(servicedEverything != false){
				try{
					synchronized(this.mServiceLoopBeginCondition){
						// we get notified when there are sets to sync;
						// the timeout is just a safety.
						this.mServiceLoopBeginCondition.wait(60000 /* milliseconds*/);
					}
				}catch(InterruptedException e){}
			}
			
			try{
				synchronized(this.mServiceLoopBeginCondition){
                    // Looped so a wakeup with no pending sets and no cancellation goes back to
                    // waiting.
                    while(this.canContinue() == false){
                        this.mServiceLoopBeginCondition.wait();
                    }
                }						
			}catch(InterruptedException e){
				
			}
			this.beginServicing();
			
			do{
				
				if(this.mCancelationToken.cancelled.get()){
					break;
				}
				
				// Ending the pass here sets servicedEverything, so the next iteration waits first
				// instead of retrying at once.
				if(otDevice.getInstance().getScreenDensity() != 1){
					servicedEverything = true;
					break;
				}
				
				// a sync is already in progress; leave the queue alone for now.
				if(SyncManager.getInstance().isSyncInProgress()){
					break;
				}
				
				int activeSetsSize = 0;
				ManagedDataSet findThisSet = null;
				synchronized(this.mLock){
					
					// walk the queue from its end. While flushing, start every set
					// that is not already syncing; otherwise start one at a time.
					for(int i = this.pendingSets.size() - 1; i >= 0; --i){
						// Walking backwards means removing the set at index i only shifts entries
						// that were already visited.
						ManagedDataSet nextSet = this.pendingSets.getAt(i);
						if(nextSet != null && ((this.flushRequested && nextSet.SyncInProgress() == false) || nextSet.ShouldSyncNow())){
							
							// start up this set's background thread loop.

							if(nextSet.GetSyncServiceTask()!= null){
								nextSet.GetSyncServiceTask().setDeferred(this.flushRequested);
							}
							
							nextSet.SyncInBackgroundThread(true);
							
							// add it to our list of "currently syncing" records
							this.activeSets.add(nextSet);
							this.pendingSets.remove(nextSet);
							
							// Outside a flush at most one set starts per pass; the rest wait for
							// later passes.
							if(this.flushRequested == false){
								break;
							}
						}
					}
					
					activeSetsSize = this.activeSets.size();
					if(this.activeSets.size() > 0){
						findThisSet = this.activeSets.getAt(0);
					}
				}
				
				// have all ongoing syncs go to completion.
				while(findThisSet != null){
					// Called without mLock held, so sets can still be queued while this blocks on
					// a long sync.
					findThisSet.BlockWhileSyncInProgress(0);
					
					synchronized(this.mLock){
						// add the set to a list of recently sync'd items
						if(this.deferredSets != null){
							// While deferring, finished sets are held here and requeued by
							// endDeferral(false).
							this.deferredSets.add(findThisSet);
						}
						
						// remove it from our queue
						this.activeSets.remove(findThisSet);
						
						// notify anyone who cares that this particular item completed
						otNotificationCenter.Instance().PostNotification(this, "SyncQueueFinishedSyncForManagedDataSet", findThisSet);

						// iterate again if there is more stuff to do
						if(this.activeSets.size() > 0){
							findThisSet = this.activeSets.getAt(0);
						}else{
							findThisSet = null;
						}
					}
				}
				
				// this is needed to leave the flushRequested state,
				// just like in flushAndWait
				synchronized(this.mLock){
					// Sets queued during the flush keep it going until the pending list is empty.
					if(this.flushRequested && this.pendingSets.size() == 0){
						this.flushRequested = false;
					}
				}
				
				servicedEverything = activeSetsSize == 0;
				
			}while(false);

			this.endServicing();
			synchronized(this.mServiceLoopDoneCondition){
				this.mServiceLoopDoneCondition.notifyAll();
			}
		}
	}

	@Override
	public final String TaskName(){
		return "com.melvovio.biblestudy.syncManager.syncQueue";
	}
	
	/**
	 * Requests a flush of all pending syncs, wakes the service loop and
	 * waits for it to finish a pass.
	 * @param andWait Not used.
	 * @param maxWaitMs How long to wait for the service loop before
	 * returning anyway.
	 * @return Whether there were pending sets when the flush was requested.
	 */
	public final boolean flushAndWait(boolean andWait, int maxWaitMs){
		boolean result = false;
		
		// we aren't running if we don't have an active thread.
		if(this.IsRunning() == false){
			return result;
		}
		
		// a flush is already in progress.
		if(this.flushRequested == true){
			return result;
		}
		
		synchronized(this.mLock){
			this.flushRequested = true;
			// flushRequested is already true, so this only creates the deferred list if absent.
			// Current pending sets stay for the flush, while sets added afterwards are held until
			// endDeferral.
			this.deferSyncs(false);
			result = this.pendingSets.size() > 0;
			
			// mark the syncs that are already running as deferred too.
			for(int i = 0; i < this.activeSets.size(); i++){
				ManagedDataSet nextSet = this.activeSets.getAt(i);
				if((nextSet != null) && (nextSet.GetSyncServiceTask() != null)){
					nextSet.GetSyncServiceTask().setDeferred(true);
				}
			}
		}
		
		// wake up...
		synchronized(this.mServiceLoopBeginCondition){
			this.mServiceLoopBeginCondition.notifyAll();
		}
		
		// wait for the current batch of syncs to finish.
		try{
			synchronized(this.mServiceLoopDoneCondition){
				// Waits only if work is pending; a maxWaitMs of 0 waits with no timeout, as
				// Object.wait defines.
				boolean waited = ((this.pendingSets.size() == 0 || this.mCancelationToken.cancelled.get()));
				if(!waited){
					this.mServiceLoopDoneCondition.wait(maxWaitMs);
				}
			}
		}catch(InterruptedException e){}
		synchronized(this.mLock){
			if(this.pendingSets.size() == 0){
				this.flushRequested = false;
			}
		}
		
		return result;
	}
	
    /**
     * Puts the given ManagedDataSet into the pending state list. 
     * @param nextSet The set to queue.
     */
    public final void addPendingSet(ManagedDataSet nextSet) {
    	if(nextSet == null){
    		return;
    	}
    	
    	boolean notify = false;
    	synchronized(this.mLock){
    		
    		boolean doPending = false;
    		
    		// Don't queue the set twice. Check current lists
    		boolean foundProbable = (this.activeSets.containsIdentity(nextSet) || this.pendingSets.containsIdentity(nextSet));
    		if(foundProbable){
	    		// If already in list and it still wants to sync now, re-fire the runloop
	        	doPending = nextSet.ShouldSyncNow();
    		}else{
	        	if(this.deferredSets != null){
	        		
	        		// while deferring, the set goes to the deferred list
	        		this.deferredSets.addUnique(nextSet);
	        	}else{
	        		this.pendingSets.addUnique(nextSet);
	        		// Sets held for a deferral do not wake the loop; endDeferral wakes it when it
	        		// releases them.
	        		doPending = true;
	        	}
    		}
    		
    		notify = doPending;
    	}

        if (notify) {
        	
        	// wake up the service loop for this one.
        	synchronized(this.mServiceLoopBeginCondition){
        		this.mServiceLoopBeginCondition.notifyAll();
        	}
        }
    }
    
    /**
     * Prevent any pending sync operations from starting. 
     */
    public final void deferSyncs(boolean withForce) {
        synchronized (this.mLock) {

        	// A second call while already deferring does nothing, whatever withForce is.
        	if (this.deferredSets == null) {
        		this.deferredSets = new SortableList<ManagedDataSet>();
        		
	        	// During a flush the pending list is left to the flush and active syncs are not
	        	// stopped.
	        	if(this.flushRequested == false) {

	        		// move the entire pending set over. The deferred set is
	        		// released again by endDeferral.
	        		this.deferredSets.addAll(this.pendingSets);
					this.pendingSets.clear();

					// stop the other sync entries where possible
					for(int i = this.activeSets.size() - 1; i >= 0; --i){
						ManagedDataSet nextSet = this.activeSets.getAt(i);
						if(nextSet != null){
							// Stopped sets stay in activeSets; the service loop removes them once
							// they finish.
							nextSet.StopCurrentSyncInProgress(false);
						}
					}
					
					// optionally wait for the active syncs to finish.
	                if(withForce){
						// This wait runs with mLock held, so queuing and the service loop's
						// bookkeeping stay blocked until every active set finishes.
						for(int i = this.activeSets.size() - 1; i >= 0; --i){
							ManagedDataSet nextSet = this.activeSets.getAt(i);
							if(nextSet != null){
								nextSet.BlockWhileSyncInProgress(0);
							}
						}
	                }
				}
        	}
        }
    }

    /**
     * Ends a deferral started by deferSyncs. Deferred sets go back to the
     * pending list, unless withForce is set, in which case the pending list
     * is cleared.
     */
	public final void endDeferral(boolean withForce) {
		boolean shouldWake = false;
        synchronized (this.mLock) {
        	if(this.deferredSets != null){
				if(withForce) {
					// Forced: deferred sets are dropped and whatever is pending is discarded too.
					this.pendingSets.clear();
				} else {
					for (int i = 0, l = this.deferredSets.size(); i < l; ++i) {
						if(this.deferredSets.getAt(i) != null){
			        		this.pendingSets.add(this.deferredSets.getAt(i));
			        		shouldWake = true;
						}
			        }
				}
				this.deferredSets = null;
        	}
        }

        if(shouldWake) {
        	
        	// wake up the service loop for the released sets.
        	synchronized(this.mServiceLoopBeginCondition){
        		this.mServiceLoopBeginCondition.notifyAll();
        	}
        }
	}

	public final int countSetsToSync(boolean includeActive) {
		int result = 0;
	    synchronized (this.mLock) {
	        result = includeActive ? this.activeSets.size() : 0;
	        for (int i = 0, len = this.pendingSets.size();i < len; ++i) {
	        	if (this.pendingSets.getAt(i) != null && this.pendingSets.getAt(i).ShouldSyncNow()) {
	        		result++;
	        	}
	        }
	    }
	    return result;
	}

	public final int countQueuedReadyToSync(boolean includeActive) {
		int result = 0;
	    synchronized (this.mLock) {
	        // Starts from the full pending count and subtracts null or not-ready entries: 5
	        // pending with 2 not ready gives 3.
	        result = this.pendingSets.size();
	        for (int i = 0, len = this.pendingSets.size();i < len; ++i) {
	        	if (this.pendingSets.getAt(i) == null || this.pendingSets.getAt(i).ShouldSyncNow() == false) {
	        		result--;
	        	}
	        }
	    }
	    return result;

	}

	public final void stopAllSyncs(boolean withForce) {
	    synchronized (this.mLock) { 

	    	// stop all active syncs.
	    	int length = this.activeSets.size();
	    	for(int i = 0; i < length; ++i){
	    		ManagedDataSet nextSet = this.activeSets.getAt(i);
	    		if(nextSet != null){
	    			// The lists are emptied right after the stop request, without waiting for the
	    			// syncs to end.
	    			nextSet.StopCurrentSyncInProgress(withForce);
	    		}
	    	}
	    	
	    	// we also need to remove any pending sets and clear them out.
	        this.activeSets.clear();
	        this.pendingSets.clear();
            if (this.deferredSets != null) {
            	this.deferredSets.clear();
            }
	        
	    }
	}
}
