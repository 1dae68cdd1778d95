/*
 * Keeps a document id and an integer license state. refreshState rechecks a document in state 1
 * against its DRMManager block entry: sharable restrictions move it to 3, other restrictions to 2,
 * and no restrictions with status 2 moves it to 6. Each move posts a notification, but only after
 * requestReopen has stored a name and source; before that postNotification does nothing.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otFoundation.application.otNotificationCenter;

/**
 * Tracks the license state of a document and posts a notification
 * when that state is refreshed.
 */
public final class DRMInteraction extends ComparableObject {

    /**
     * The license state of the document.
     */
    protected int licenseState;

    /**
     * Identifier of the affected book
     */
    protected long documentId;

    protected boolean dirty;
    protected String notificationName;
    protected ComparableObject source;

    public DRMInteraction(long documentId, int licenseState) {
        super();
        this.documentId = documentId;
        this.licenseState = licenseState;
    }

    private void setNotification(String notificationName, ComparableObject source) {
        this.notificationName = notificationName;
        this.source = source;
    }

    /**
     * The holder becomes the source for every later post, and calling again replaces it.
     */
    public final void requestReopen(ReaderHolder holder) {
        setNotification("ReopenDocument", holder);
    }

    public final void markDirty() {
        dirty = true;
    }

    /**
     * Returns with no change for ids of zero or less, for states other than 1, for blocked
     * documents, or when no entry exists.
     */
    public final void refreshState() {
        if (this.documentId <= 0)
            return;

        if (licenseState == 1) {
            if (DRMManager.getInstance().isBlocked(documentId))
                return;

            ManifestEntry state = DRMManager.getInstance().getBlockEntry(documentId);
            if (state == null)
                return;

            if (state.restrictions != null) {
                if (state.restrictions.sharable) {
                    licenseState = 3;
                    postNotification();
                } else {
                    licenseState = 2;
                    postNotification();
                }
            } else {
                // Any status other than 2 leaves the state at 1 and posts nothing.
                if (state.status == 2) {
                    licenseState = 6;
                    postNotification();
                }
            }
        }
    }

    public final long getDocumentId() {
        return documentId;
    }

    public final void postNotification() {
        if (notificationName != null)
            otNotificationCenter.Instance().PostNotification(this, notificationName, source);
    }
}
