/*
 * Event carrying the current track title and an optional AudioTextWrapper. The getters for verse
 * data and verse text return null when the wrapper is absent, and voidText passes on to the
 * wrapper only if one is present.
 */
package quabevio.melvovio.audio.events;

import android.text.Spanned;

import quabevio.melvovio.audio.util.AudioTextUtil;

public class AudioStatus {
    private final String trackTitle;

    // may be null when no verse data is available
    private AudioTextUtil.AudioTextWrapper wrapper;


    public AudioStatus(AudioTextUtil.AudioTextWrapper wrapper, String trackTitle) {
        this.wrapper = wrapper;
        this.trackTitle = trackTitle;
    }

    public AudioTextUtil.AudioTextWrapper getWrapper() {
        return wrapper;
    }

    public AudioTextUtil.AudioVerseData getAudioVerseData(){
        return wrapper != null ? wrapper.getData() : null;
    }

    public Spanned getVerseText(){
        return wrapper != null ? wrapper.getText() : null;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void voidText(){
        if (wrapper != null) {
            wrapper.voidText();
        }
    }
}
