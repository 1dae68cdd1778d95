/*
 * Polls the sync server for status. Each pass builds a status URL carrying the recorded
 * per-collection update counts and sends it with the account's basic-auth credentials. It then
 * parses the XML reply into a SyncServerStatus and posts it as a notification. recordUpdateCount
 * stores a count and wakes the loop; without one, a pass still runs after the query timeout, which
 * the server reply can change. The lock guards updateCounts, updatesPending and queryTimeoutMs
 * between callers and the loop thread.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

/**
 * Thread that queries the sync server status in the background and posts
 * the result as a "SyncServerStatusUpdate" notification.
 */
public final class SyncServerStatusThread extends ServiceTask {
	/**
	 * Guards updateCounts, updatesPending and queryTimeoutMs, kept apart from the service
	 * condition monitors.
	 */
	protected Object lock = new Object();
	
	public SyncServerStatusThread(){
		this.mPaused = false;
		// 4800 ms between passes; the reply handling falls back to the same 80 * 60 when the
		// server sends 0.
		this.queryTimeoutMs = 4800;
		this.updateCounts = new DefaultValueMap<String,Long>(Long.class);
		this.setServiceSyncronizerPriority(1);
		this.updatesPending = false;
		this.requester = new HttpSession();
	}
	
	protected DefaultValueMap<String,Long> updateCounts;
	public final void recordUpdateCount(OTString collectionName, long updateCount){
		
		synchronized(this.lock){
			// Recording a count marks updates pending so canContinue lets the next pass start
			// without waiting out the timeout.
			this.updateCounts.put2(collectionName.value, Long.valueOf(updateCount));
			this.updatesPending = true;
		}
		
		synchronized(this.mServiceLoopBeginCondition){
			this.mServiceLoopBeginCondition.notifyAll();
		}
	}
	public final void clearUpdateCount(OTString collectionName){
		synchronized(this.lock){
			// A removed collection is left out of later status URLs.
			this.updateCounts.remove(collectionName.value);
		}
	}
	
	/**
	 * How long to wait between status queries, in milliseconds.
	 */
	protected int queryTimeoutMs;
	
	/**
	 * Whether the updateCounts array has been touched since any requests
	 * have been done.
	 */
	protected boolean updatesPending;
	
	/**
	 * Session used for the status requests.
	 */
	protected HttpSession requester;
	
	@Override
	public final boolean canContinue(){
		boolean result = false;
		
		result = super.canContinue();
		synchronized(this.lock){
			// True only when the base allows it, updates are pending or the task is cancelled, and
			// the thread is not paused.
			result = result && 
	    	(	(this.updatesPending == true || this.mCancelationToken.cancelled.get()) &&
				(this.mPaused == false));
		}
		
		return result;
	}

	@Override
    public final void _doServiceLoop() {

		while(this.mCancelationToken.cancelled.get() == false){
			
			// block until data is available, but no longer than the query timeout
			try{
				synchronized(this.mServiceLoopBeginCondition){
			    	// An if rather than a loop: the wait ends after queryTimeoutMs even with
			    	// nothing pending, so the server is polled periodically. With the default,
			    	// this is every 4800 ms.
			    	if(this.canContinue() == false){
			    		this.mServiceLoopBeginCondition.wait(this.queryTimeoutMs);
		            }
				}
			}catch(InterruptedException e){}
			this.beginServicing();
			
			do{
	
				if(this.mCancelationToken.cancelled.get() || this.mPaused){
					break;
				}
				
				if(!SyncManager.getInstance().isSyncAllowed()){
					synchronized(this.lock){
						// Clearing the flag stops canContinue from reporting true again at once.
						// The counts stay for the next pass where sync is allowed.
						this.updatesPending = false;
					}
					break;
				}
	
				SyncServerStatus resultObj = new SyncServerStatus();
				
				MutableString givenStatus = new MutableString(ServiceUrls.syncStatusUrl());
				
				int k = 0;
				synchronized(this.lock){
					for(String key : this.updateCounts){
						if(key != null){
							long value = this.updateCounts.get(key).longValue();
							
							// Entries of -1 are left out. For example, counts notes=5, tags=-1,
							// marks=2 add "&update_count=notes:5,marks:2", in map iteration order.
							if(value != -1){
								
								// the first entry starts with "&update_count=",
								// the following ones are separated by commas.
								if(k == 0){
									
									givenStatus.appendString("&update_count=");
								}else{
									givenStatus.appendString(",");
								}
								
								givenStatus.appendString(key);
								givenStatus.appendString(":");
								givenStatus.appendLong(value);
								
								k++;
							}
						}
					}
					// Cleared under the same lock that read the counts, so a count recorded after
					// this point sets the flag again and triggers another pass.
					this.updatesPending = false;			
				}
				
		        givenStatus.appendString("&do_not_lock=true&sync_client_protocol_version=");
		        givenStatus.appendInt(4);
		        
				HttpRequest statusRequest = new HttpRequest(givenStatus.buffer.toString());
		        
		        OTString e = MelvoVioAccountManager.getInstance().getEmail();
		        OTString p = MelvoVioAccountManager.getInstance().getPassword();
		        // The account email and password are sent as HTTP basic auth.
		        statusRequest.setBasicAuth(e.value, p.value);
		        
				HttpResponse response = this.requester.request(statusRequest);
				
				try{
					// With no response or stream, nothing is parsed but the notification below is
					// still posted with default values.
					RandomAccessStream stream = (response == null) ? null : (response.stream);
			
					try{
						
						if(stream != null){
							// simple xml parser 	
							otDomTree docTree = otDomParser.CreateDOMFromStream(stream);
							otXmlElement root = (docTree != null) ? (docTree.GetRootElement()) : (null);
							boolean rootExists = root != null;
							if(rootExists != false){
								// Only a root element named customer is read; its direct children
								// carry the values.
								if(root.IsTagNamed("customer")){
									IndexedIterable<otXmlNode> children = root.GetChildren();
									for(int i = 0, childrenLen = children.Length(); i < childrenLen; ++i){
										otXmlElement nextElement = ComparableObject.asType(children.GetAt(i), otXmlElement.class);
										if(nextElement != null){
						                    OTString nextKey = OTString.fromString(nextElement.GetName());
											
											// if it ends with a "sequence" modifier, it is a timestamp value. Everything
											// before the sequence number indicates a dataset name.
											boolean isTimestamp = nextKey.endsWithWithCase("-sequence-number", true);
											if(isTimestamp != false){
												// The text before the suffix, with '-' changed to
												// '_', names the data set. For example,
												// user-notes-sequence-number becomes user_notes.
												MutableString thisDescriptor = nextKey.substring2(0, nextKey.indexOfFrom(0, "-sequence-number")).getEncoding();
												thisDescriptor.replaceChar('-', '_');
												
												OTString seqStr = OTString.fromString(nextElement.GetText());
							                    long seqNum = StringUtil.parseLeadingLong(seqStr.value);
												
												resultObj.setTimestamp(thisDescriptor.ToOTString(), seqNum);
												
											}else if(nextKey.containsOption("system-status", true)){
												
												OTString statusStr = OTString.fromString(nextElement.GetText());
												if(statusStr.containsOption("online", true)){
													// Status text that matches neither keyword leaves
													// the default status in place.
													resultObj.setStatus(12289);
												}else if(statusStr.containsOption("offline", true)){
													resultObj.setStatus(12298);
												}
												
											}else if(nextKey.containsOption("min-sync-version", true)){
												OTString clientVersion = OTString.fromString(nextElement.GetText());
												resultObj.setMinVersion(clientVersion.toLong());
												
											}else if(nextKey.containsOption("sync-client-push-update-wait", true)){
												OTString millisecondTextureStr = OTString.fromString(nextElement.GetText());
												// The element's value times 1000 is stored as the
												// client version.
												resultObj.setClientVersion(millisecondTextureStr.toLong() * 1000);
												
											}else if(nextKey.containsOption("sync-client-query-timeout", true)){
												OTString millisecondTextureStr = OTString.fromString(nextElement.GetText());
												int l = millisecondTextureStr.toLong() * 1000;
												
												synchronized(this.lock){
													// A server value of 0 falls back to 80 * 60 = 4800
													// ms. Otherwise the value is scaled by 1000, so 6
													// gives 6000 ms.
													if(l == 0){
														this.queryTimeoutMs = 80 * 60;
													}else{
														this.queryTimeoutMs = l;
													}
												}
											}else if(nextKey.endsWithWithCase("-update-count", true)){
												// like above, the name before the suffix is the collection
												MutableString thisCollectionName = nextKey.substring2(0, nextKey.indexOfFrom(0, "-update-count")).getEncoding();
												thisCollectionName.replaceChar('-', '_');
												
												OTString seqStr = OTString.fromString(nextElement.GetText());
							                    long seqNum = StringUtil.parseLeadingLong(seqStr.value);
												
												resultObj.setCounter(thisCollectionName.ToOTString(), seqNum);
											}
											
										
										}
									}
								}
							}
						}
					}
					finally{
						if(stream!= null){
							// The stream and then the response are disposed in finally blocks, so
							// both are released even if parsing throws.
							stream.Dispose();
						}
					}
				}finally{
					if(response != null){
						response.Dispose();
					}
				}
				// Posted with no sender on every pass that gets this far, whether or not the reply
				// parsed.
				otNotificationCenter.Instance().PostNotification(null, "SyncServerStatusUpdate", resultObj);
			}while(false);
			
			this.endServicing();
			synchronized(this.mServiceLoopDoneCondition){
				// Wakes anyone waiting for a pass to finish, including passes that broke out
				// early.
				this.mServiceLoopDoneCondition.notifyAll();
			}
		}
	}

	public final void pause(){
		synchronized(this.mServiceLoopBeginCondition){
			// Set while holding the begin condition's monitor, which notifyAll requires. Waking
			// the loop lets it see the pause, skip the request, and fall back to timed waits.
			this.mPaused = true;
			
			// canContinue is based on this value
			this.mServiceLoopBeginCondition.notifyAll();
		}
	}
	
	public final void resume(){
		synchronized(this.mServiceLoopBeginCondition){
			this.mPaused = false;
			// Wakes the loop so it can run a pass at once if updates are pending.
			this.mServiceLoopBeginCondition.notifyAll();
		}
	}

	@Override
	public final String TaskName(){
		return "com.melvovio.biblestudy.syncManager.statusThread";
	}

}
