/*
 * Carries one track's download details: the track, track counts, size and optional sum, book and
 * index. It also holds a percent that DownloadUtil.onProgress updates before sending the object in
 * a DashDownloadMonitorEvent. isCanceled asks the owning BaseDownloader for cancellation state.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.util;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.BaseDownloader;

import unnamed.AudioTrack;

public class PassThroughData {

    private BaseDownloader downloader;
    private AudioTrack iAudioTrack;
    private long track;
    private long tracks;
    private long size;
    private float percent;
    /**
     * Stays -1 when the five-argument constructor is used; sum and index then stay 0.
     */
    private int book = -1;
    private long sum;
    private int index;

    public PassThroughData(BaseDownloader downloader, AudioTrack iAudioTrack, long track, long tracks, long size) {
        this.iAudioTrack = iAudioTrack;
        this.track = track;
        this.tracks = tracks;
        this.size = size;
        this.downloader = downloader;
    }

    public PassThroughData(BaseDownloader downloader, AudioTrack iAudioTrack, long track, long tracks, long size, long sum, int book, int index) {
        this.iAudioTrack = iAudioTrack;
        this.track = track;
        this.tracks = tracks;
        this.size = size;
        this.sum = sum;
        this.book = book;
        this.index=index;
        this.downloader=downloader;
    }

    /**
     * Written by DownloadUtil.onProgress on 0 to 100 scale values just before each progress event
     * is posted.
     */
    public void setPercent(float percent) {
        this.percent = percent;

    }

    public long getTrack() {
        return track;
    }

    public long getTracks() {
        return tracks;
    }

    public long getSize() {
        return size;
    }

    public float getPercent() {
        return percent;
    }

    public AudioTrack getiAudioTrack() {
        return iAudioTrack;
    }

    public void setiAudioTrack(AudioTrack iAudioTrack) {
        this.iAudioTrack = iAudioTrack;
    }

    public int getBook() {
        return this.book;
    }

    public long getSum() {
        return this.sum;
    }

    /**
     * Reads cancellation live from the downloader given at construction; no flag is stored here.
     */
    public boolean isCanceled()
    {
        return downloader.beingCanceled();
    }

    public int getIndex() {
        return index;
    }
}
