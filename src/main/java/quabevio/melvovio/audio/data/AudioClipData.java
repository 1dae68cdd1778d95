/*
 * Holds a clip of a track as a track id, a track length and float start and end times, each
 * settable except the length.
 */
package quabevio.melvovio.audio.data;

public class AudioClipData {
    int mTrackId;
    float mTrackLength;
    float mStartTime;
    float mEndTime;

    public AudioClipData(int trackId, float trackLength, float startTime, float endTime) {
        mTrackId = trackId;
        mTrackLength = trackLength;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * The copy takes the track id, start and end from the source; mTrackLength keeps its default
     * of 0.
     */
    public AudioClipData(AudioClipData from) {
        this.mTrackId = from.getTrackId();
        this.mStartTime = from.getStartTime();
        this.mEndTime = from.getEndTime();
    }

    public int getTrackId() {
        return mTrackId;
    }

    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    public void setEndTime(float endTime) {
        mEndTime = endTime;
    }
}
