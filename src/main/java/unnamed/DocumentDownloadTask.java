/*
 * Downloads every file of one product record into a private temporary folder, one file at a time,
 * and then moves the results into each file's store. The constructor builds one FileDownloadTask
 * per file, in the order of the record's file list, so doTask pairs them by index. During each
 * download this object is the progress listener, so onProgress updates whichever file doTask last
 * made current and posts it through the notification center. The temporary folder is closed and
 * cleared when doTask ends, so each instance runs once.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

public class DocumentDownloadTask extends ComparableObject implements ProgressListener, Task {
  protected Object lock = new Object();
  /**
   * Each task gets its own subfolder named by a fresh hex id, so document tasks do not share
   * temporary files.
   */
  protected FolderEntry tempFolder = AppFolders.getAppData().GetTemporaryFolder().getFolder(AppFolders.createHexId(), 2);
  protected ProductRecord document;
  protected boolean queued;
  protected FileDownloadTask currentDownload;
  protected DownloadableFile currentFile;
  /**
   * Null when the record has no files or any file lacks a location; otherwise entry k downloads
   * file k of the record.
   */
  protected SortableList<FileDownloadTask> downloads;

  @Override
  public final void onProgress(Object info) {
    // The info is a byte count and must be an Integer; it becomes the current file's downloaded
    // bytes.
    int progress = (Integer) info;
    DownloadableFile file = this.currentFile;
    if (file != null) {
      file.setDownloadedBytes((long) progress);
      otNotificationCenter.Instance().PostNotification(this, "FileDownloadProgress", file);
    }

  }

  public DocumentDownloadTask(ProductRecord currentDocument, boolean queued) {
    this.document = currentDocument;
    this.queued = queued;
    this.currentDownload = null;
    this.downloads = this.buildDownloads();
  }

  public final ProductRecord getDocument() {
    return this.document;
  }

  public final long getDocumentId() {
    return this.document.primaryProductId;
  }

  public final long getDocumentRevision() {
    return this.document.templateId;
  }

  public final void markQueued(boolean queued) {
    this.queued = queued;
  }

  /**
   * Falls back to POST when a file's HTTP method is null or empty. A single file without a
   * location logs a fatal message and makes the whole list null, so doTask then downloads nothing.
   */
  private SortableList<FileDownloadTask> buildDownloads() {
    SortableList<FileDownloadTask> downloads = new SortableList<>();

    if (this.document.files == null) {
      return null;
    }

    PcList<DownloadableFile> files = this.document.files;
    int sz = files.size();
    for (int i = 0; i < sz; ++i) {
      DownloadableFile file = files.getAt(i);
      if (file.getLocation() == null) {
        OTString filename = file.getFilename();
        OTString message = OTString.format("File '%1$s' has no URL", filename == null ? "(no name)" : filename.value);
        otLogger.Instance().LogFatal(String.format("File downloads: %s", message.value));
        return null;
      }

      OTString method = file.getHttpMethod();
      String methodValue = ((method == null) || (method.value.length() <= 0)) ? "POST" : file.getHttpMethod().value;

      // Each download writes into tempFolder under the file's name, which is where doTask later
      // looks it up.
      FileDownloadTask task = FileDownloadTask.create(file.getLocation().ToOTString().value, methodValue, file.getProgress(), this.tempFolder,
              file.getFilename().value);
      downloads.add(task);
    }

    return downloads;
  }

  @Override
  public void doTask(CancelToken token) {
    PcList<DownloadableFile> files = this.document.files;
    if (files != null && files.size() != 0) {
      // A null download list means a file lacked a URL; only the temporary folder is released.
      if (this.downloads == null) {
        this.tempFolder.close();
        this.tempFolder = null;
        return;
      }

      if (this.downloads.size() == 0) {
        return;
      }

      this.document.setFilesState(1);

      int downloadsSz = this.downloads.size();

      int k = 0;
      while (k < downloadsSz && !token.cancelled.get()) {
        DownloadableFile file = files.getAt(k);
        // Only one manifest download may run at a time
        if (file.isManifest()) {
          if (ProductDownloadManager.getInstance().isPaused()) {
            // If another manifest download already holds the pause, this task stops without
            // starting its remaining files.
            break;
          }

          ProductDownloadManager.getInstance().setPaused(true);
        }

        file.setDownloadedBytes(0L);
        file.setState(2);
        long startTime = otDevice.getInstance().getCurrentTimeMillis();
        // The start time is written under the file's own lock.
        synchronized (file.lock) {
          file.startTime = startTime;
        }
        String filename = file.getLocation().ToOTString().value;

        otNotificationCenter.Instance().PostNotification(this, "FileDownloadStarted", file);
        FileDownloadTask task = this.downloads.getAt(k);
        this.currentDownload = task;
        // currentFile must be set before download so progress callbacks land on this file.
        this.currentFile = file;

        try {
          task.download(token, this);
        } catch (otException e) {
          otLogger.Instance().LogException("File download error.", e);
          // On failure the temporary folder is released and cleared before rethrowing, so this
          // task cannot be reused.
          this.tempFolder.close();
          this.tempFolder = null;
          throw e;
        }

        // Manifests are moved into the store at once so the DRM manager is given the store right
        // after that file arrives.
        if (file.isManifest()) {
          String tempName = file.getFilename().value;
          FileEntry tempFile = this.tempFolder.createFile(tempName);
          if (tempFile != null) {
            tempFile.moveTo(file.getStore(), tempName, true);
          }

          DRMManager.getInstance().onCustomerDownloaded(file.getStore());
        }

        if (file.isCoverImage()) {
          String tempName = file.getFilename().value;
          FileEntry tempFile = this.tempFolder.createFile(tempName);
          if (tempFile != null) {
            tempFile.moveTo(file.getStore(), tempName, true);
          }

          // When the default cover differs from the record's current meta, the record takes it and
          // the library is told this product id changed.
          CoverImage coverImage = CoverImage.getDefaultCover(this.document.primaryProductId);
          if (coverImage != null) {
            CoverImage lastImage = this.document.meta;
            if (lastImage != coverImage) {
              this.document.meta = null;
              this.document.meta = coverImage;
              otLibrary.getInstance().notifyChangedIds(24, new long[]{this.document.primaryProductId});
            }
          }
        }

        if (token.cancelled.get()) {
          // A file whose run was cancelled gets state 5 and a failure notice instead of state 3.
          file.setState(5);
          otNotificationCenter.Instance().PostNotification(this, "FileDownloadFailed", file);
        } else {
          file.setState(3);
          otNotificationCenter.Instance().PostNotification(this, "FileDownloadComplete", file);
        }

        ++k;
      }

      // Move the downloaded files from the temporary folder into their stores
      if (!token.cancelled.get()) {
        for (k = 0; k < downloadsSz; ++k) {
          DownloadableFile file = files.getAt(k);
          String filename = file.getFilename().value;
          FileEntry tempFile = this.tempFolder.createFile(filename);
          if (tempFile != null) {
            tempFile.moveTo(file.getStore(), filename, true);
            // Except for cover images, a positive modified time is saved in a sidecar named after
            // the file plus ".mod", so "notes.dat" gets "notes.dat.mod".
            if (!file.isCoverImage() && file.getModified() > 0L) {
              new MutableString().appendLong(file.getModified());
              MutableString modifiedString = new MutableString();
              modifiedString.setOtString(file.getFilename());
              modifiedString.appendString(".mod");
              Book.writeLongToFile(file.getStore(), modifiedString.buffer.toString(), file.getModified());
            }
          }
        }

      }

      // Reached after both cancelled and completed runs, so the folder is released in either case.
      this.tempFolder.close();
      this.tempFolder = null;
    }
  }

  @Override
  public String TaskName() {
    return "com.melvovio.biblestudy.documentDownloadTask";
  }
}
