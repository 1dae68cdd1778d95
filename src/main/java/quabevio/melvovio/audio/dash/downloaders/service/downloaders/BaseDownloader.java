/*
 * Holds the state shared by download jobs: the product id, plus either a book number or a track id
 * with the track count. It also keeps the job's position, its byte size, an owner, timing, and a
 * cancel flag. Subclasses create and start the AsyncTask in download(). The status queries read
 * that task. The -1 defaults of book and track tell the two kinds of job apart. A job built with
 * only a product and an owner is neither a book job nor a track job.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.os.AsyncTask;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.util.DownloadUtil;

public abstract class BaseDownloader {
    protected long endTime;
    protected long startTime;

    /**
     * Stays -1 unless the book constructor sets it, and isBook() relies on that.
     */
    protected int book = -1;
    protected int index = -1;
    protected long size;
    protected long product;
    /**
     * Stays -1 unless the track constructor sets it, and isTrack() relies on that.
     */
    protected long track = -1;
    protected int tracks;

    protected Object owner;
    /**
     * Only a request: subclasses poll it between steps, so a running step completes before the
     * cancel takes effect.
     */
    protected boolean cancel;

    protected DownloadUtil downloadUtil;

    /**
     * Null until a subclass's download() assigns it, which is why the status checks test for null
     * first.
     */
    AsyncTask<Void, Void, Void> task;


    protected void download(){};

    public BaseDownloader(long product, int book, int index, long size, Object owner)
    {
        this.product = product;
        this.book = book;
        this.index = index;
        this.size = size;
        this.owner = owner;
    }

    public BaseDownloader(long product, int tracks, long track, int index, long size, Object owner)
    {
        this.product = product;
        this.tracks = tracks;
        this.track = track;
        this.index = index;
        this.size = size;
        this.owner = owner;
    }

    public BaseDownloader(long product, Object owner)
    {
        this.product = product;
        this.owner = owner;
    }

    public long getProduct()
    {
        return product;
    }

    public Object getOwner()
    {
        return owner;
    }

    /**
     * Both times start at 0. Before any download it returns 0, and after startTime is set but
     * before endTime is set it returns a negative number.
     */
    public long getExecutionTime()
    {
        return endTime - startTime;
    }

    /**
     * Returns false before download() has run.
     */
    public boolean executing() {
        if(task == null)
            return false;

        return (task.getStatus() == AsyncTask.Status.RUNNING);
    }

    public boolean isFinished() {
        if(task == null)
            return false;

        return (task.getStatus() == AsyncTask.Status.FINISHED);
    }

    public int getBook()
    {
        return book;
    }

    public int getIndex()
    {
        return index;
    }

    public long getTrack()
    {
        return track;
    }

    public int getTracks()
    {
        return tracks;
    }

    public long getSize()
    {
        return size;
    }

    public void Cancel()
    {
        this.cancel = true;
    }

    public boolean beingCanceled()
    {
        return cancel;
    }

    /**
     * The controller calls this when the same job is queued again while a cancel is pending, so
     * the running job carries on.
     */
    public void unCancel()
    {
        this.cancel = false;
    }

    public TaskInfo getTaskInfo()
    {
        return new TaskInfo(this);
    }

    /**
     * A job can be neither a book job nor a track job, so !isBook() does not imply isTrack().
     */
    public boolean isBook() {
        return (book != -1);
    }

    public boolean isTrack() {
        return (track != -1);
    }
}
