/*
 * Pairs an AudioAnnotation with a visibility flag that starts false and can be switched on or off.
 */
package quabevio.melvovio.audio.data;

import unnamed.AudioAnnotation;

public class AudioBookmarkData {

    private AudioAnnotation mAnnotation;
    private boolean isVisible = false;

    public AudioBookmarkData(AudioAnnotation annotation) {
        mAnnotation = annotation;
    }

    public AudioAnnotation getAnnotation() {
        return mAnnotation;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
