package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

import org.apache.commons.lang3.StringUtils;

/// <summary>
/// Task that downloads a file and moves it into a destination folder.
/// </summary>
public class FileDownloadTask extends ComparableObject implements Task {

    protected String url;
    protected FormUrlEncodedBody body;
    protected FolderEntry destination;
    protected String method;
    protected String fileName;


    /**
     * Always builds an HttpDownloader. A null method becomes GET without a body and POST with one;
     * an explicit method is kept as given.
     */
    public static FileDownloadTask create(String url, String method, FormUrlEncodedBody body, FolderEntry destination, String fileName) {
        FileDownloadTask instance = new HttpDownloader();
        instance.url = url;
        if (method == null) {
            method = (body == null) ? "GET" : "POST";
        }
        instance.method = method;
        instance.body = body;
        instance.destination = destination;
        instance.fileName = fileName;
        return instance;
    }



    /**
     * Performs the task
     *
     */
    /// <param name="ct">cancel token for this task.  All tasks must honor this and watch for it.</param>
    @Override
    public void doTask(CancelToken ct) {

        download(ct, null);
    }

    /**
     * The download logic
     *
     */
    /// <param name="ct">cancel token for this task.  All tasks must honor this and watch for it.</param>
    /// <param name="percentCompleteCallback">Receives the number of bytes read so far.  Can safely be null.</param>
    public final void download(CancelToken ct, ResultCallback2<Integer> percentCompleteCallback) {
        FileEntry tempFile = null;
        try {
            if (body != null) {
                // Checks whether the body is posted; the result is not used.
                String currentMethod = this.method;
                if (currentMethod != "POST") {
                    StringUtils.equals(currentMethod, "POST");
                }
            }

            tempFile = downloadToTempFile(ct, percentCompleteCallback);

            // A null temp file is only tolerated when the task was cancelled; otherwise it is
            // reported as a failure.
            if (tempFile == null) {
                if (ct.cancelled.get()) // cancelled, return NULL
                    return;
                throw new otException("Failed to download file.");
            }

            if (ct.cancelled.get()) // cancelled, drop the partial file
            tempFile.delete();

            else {
                // Only reached when not cancelled, so a partly read file is never moved into the
                // destination.
                tempFile.moveTo(this.destination, fileName, true);
            }

        } catch (otException ex) {

            // The temp file is removed before the exception is logged and rethrown, so callers
            // still see the failure and nothing is left behind.
            if (tempFile != null)
                tempFile.delete();

            otLogger.Instance().LogException("File download error.", ex);

            throw ex;

        }
    }

/**
 * Downloads the response of the request into a new temporary file.
 *
 * @param ct cancel token to check for cancel
 * @param percentCompleteCallback receives the number of bytes read so far, may be null
 * @return the temporary file
 */
    public FileEntry downloadToTempFile(CancelToken ct, ResultCallback2<Integer> percentCompleteCallback) {
        // always download to a temp file first
        FileEntry tempFile = AppFolders.getAppData().GetTemporaryFolder().getFileEntry(AppFolders.createHexId(), 2);
        // A temp file that cannot be created fails the download before any request is sent.
        if (tempFile == null)
            throw new otException("Count not create output file.");

        HttpSession sess = new HttpSession();
        HttpRequest req = new HttpRequest(StringUtils.equals(this.method, "GET") ? HttpMethod.GET : HttpMethod.POST, this.url);
        req.setBody(this.body);

        FileBase fileOutStream = FileBase.CreateInstance();
        boolean completed = false;
        try {
            HttpResponse response = sess.request(req);
            try {
                RandomAccessStream responseStream = response == null ? null : response.stream;
                try {
                    if (responseStream == null)
                        throw new otException("Network error.");

                    // A nonzero result from Open is treated as failure.
                    if (fileOutStream.Open(tempFile, 1) != 0)
                        throw new otException("Could not open output file.");

                    byte[] buffer = new byte[1024];
                    int amtRead = 0;
                    int step = 0;
                    int totalAmtRead = amtRead;

                    // Read until the stream ends or the task is cancelled
                    while (!ct.cancelled.get() && (amtRead = responseStream.Read(buffer, 0, buffer.length)) > 0)
                    {
                        // The running total is only kept when a callback is set. It is a byte
                        // count, not a percentage: after three full reads it is 3072.
                        if (percentCompleteCallback != null) {
                            totalAmtRead += amtRead;
                            percentCompleteCallback.accept(totalAmtRead);
                        }

                        fileOutStream.Write(buffer, amtRead);

                        // flush every 8 blocks
                        step++;
                        // With 1024-byte reads this flushes about every 8 KB, so on cancel at most
                        // the unflushed tail is pending.
                        if (step % 8 == 0) {
                            fileOutStream.Flush();
                        }
                    }
                } finally {
                    if (responseStream != null)
                        responseStream.Dispose();
                }
            } finally {
                if (response != null)
                    response.Dispose();
            }
            completed = true;
        } finally {
            // Disposal runs innermost first: response stream, then response, then output file, on
            // success and on failure alike.
            if (fileOutStream != null)
                fileOutStream.Dispose();
            if (!completed)
                tempFile.delete();
        }

        return tempFile;

    }

    @Override
    public String TaskName() {
        return "com.melvovio.biblestudy.fileDownloadTask";
    }

}
