/*
 * Runs a one-pass background task that asks the server for annotations with bad data and, for each
 * one that exists locally, has AppData compare its title and content with the server copy. The
 * pass waits until canContinue allows it and runs once between beginServicing and endServicing. It
 * then notifies anyone waiting on the done condition. Setting 1344 records that the pass has run,
 * so later runs stop early. AppData is held weakly, and the pass ends quietly if it has been
 * collected.
 */
package unnamed;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.logging.otLogger;

public final class AnnotationFixupThread extends ServiceTask {

    public AnnotationFixupThread(AppData manager) {
        // A weak reference, so this task does not keep the data manager alive on its own.
        this.dataManagerRef = new WeakHolder<AppData>(manager);
        this.setServiceSyncronizerPriority(2);
    }
    private WeakHolder<AppData> dataManagerRef;

    @Override
    public final boolean canContinue() {
        // Reports true once cancelled so the wait loop below ends and the body can see the
        // cancellation and stop.
        if (this.mCancelationToken.cancelled.get()) {
            return true;
        }
        return super.canContinue();
    }
    
    @Override
    public final void _doServiceLoop() {
        
        try {
            synchronized(this.mServiceLoopBeginCondition){
                while(this.canContinue() == false){
                    this.mServiceLoopBeginCondition.wait();
                }
            }
            
        } catch(InterruptedException e) {
            // Restores the interrupt flag and still wakes done-waiters, so callers blocked on the
            // done condition are not left hanging.
            Thread.currentThread().interrupt();
            synchronized(this.mServiceLoopDoneCondition){
                this.mServiceLoopDoneCondition.notifyAll();
            }
            return;
        }
        this.beginServicing();
        
        // The do/while(false) lets each break jump straight to endServicing and the done
        // notification.
        do {
            
            if (this.mCancelationToken.cancelled.get()) {
                break;
            }
            
            AppData manager = this.dataManagerRef.ref.get();
            if (manager == null) {
                break;
            }
            
            // Skip when the fixup has already been done
            if (SettingsManager.getInstance().getBoolOrDefault(1344, false)) {
                // Setting 1344 is already true, so a previous pass has run.
                break;
            }
            
            // Do the actual fix up work
            otLogger.Instance().LogInfo(String.format("Checking for invalid server-side annotation data"));
            
            // Compose URL 
            OTString urlString = OTString.fromString(ServiceUrls.badAnnotationDataUrl());
            
            // The server reply is used only if it is a JSON object; anything else, or no reply,
            // ends the pass without setting the flag.
            JsonObjectValue jsonRequest = ComparableObject.asType(AppData.createAccountOperation(urlString), JsonObjectValue.class);
            if (jsonRequest == null) {
                break;
            }
            
            // Run through all invalid annotations from server
            long updatedCount = 0;
            JsonArrayValue invalidAnnotations = jsonRequest.getArray("annotations");
            
            if (invalidAnnotations != null) {
                // The flag is set as soon as the server returns an annotations array, before any
                // entry is handled, so the pass is not repeated even if handling stops partway.
                SettingsManager.getInstance().setBool(1344, true, false);
            }
            
            for (int i = 0; invalidAnnotations != null && i < invalidAnnotations.array.length(); i++) {
                JsonObjectValue badAnnotation = invalidAnnotations.getObject(i);
                if (badAnnotation != null) {
                    long badAnnotationId = badAnnotation.getLong("annotation_id");
                    Annotation annotation = manager.getAnnotation(badAnnotationId);
                    if (annotation == null) {
                        // Annotations the server lists but this device does not have are skipped.
                        continue;
                    }
                    
                    // Check the local title, then the content, against the server data
                    boolean isDirty = !manager.resolveFieldConflict("title", badAnnotation, annotation)
                            || !manager.resolveFieldConflict("content", badAnnotation, annotation);
                    
                    // Because of the short-circuit, content is only checked when the title check
                    // returns true. An entry counts as dirty when either check returns false.
                    if (isDirty) {
                        otLogger.Instance().LogInfo(String.format("Discovered invalid server data. Marked local data dirty for syncing on next sync with server. %1$d", Long.valueOf(badAnnotationId)));
                        updatedCount++;
                    }
                    
                }
                
            }
            
            // Logged even when nothing changed, with a count of zero.
            otTelemetry.Instance().LogEvent("Annotations: Handle Bad Server Data", "updated_count", updatedCount);
        } while(false);
        
        this.endServicing();
        synchronized(this.mServiceLoopDoneCondition){
        	this.mServiceLoopDoneCondition.notifyAll();
        }
    }

	@Override
	public final String TaskName(){
		return "com.melvovio.biblestudy.annotations.annotationServerDataFixup";
	}
}
