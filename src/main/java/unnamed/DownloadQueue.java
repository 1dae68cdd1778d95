/*
 * Coordinates document downloads for the application. Definition fetches run on a TaskScheduler
 * capped at 10 concurrent, and when one finishes onTaskFinished turns its records into document
 * downloads through enqueueDocuments. Document tasks sit in pendingTasks: entries up to
 * currentIndex have been handed to a runner, and activeTasks maps each running task to its
 * TaskRunner, bounded by parallelLimit. When a runner finishes, onTaskFinished drops it and
 * advanceQueue starts the next waiting task or, once nothing waits and no definition is
 * outstanding, resets the list and posts DocumentsDoneDownloading. The shared lists and map are
 * read and changed under lock.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

public class DownloadQueue extends ComparableObject implements TaskListener {
  protected Object lock = new Object();
  /**
   * Read once at construction; a value of zero or less lets startTask start every task.
   */
  protected int parallelLimit = otApplication.Instance().GetParallelDownloadLimit();
  /**
   * The next task to start sits at currentIndex + 1; -1 means none in the current list has
   * started.
   */
  protected int currentIndex = -1;
  /**
   * Its size is what the parallel limit is checked against.
   */
  protected DefaultValueMap<DocumentDownloadTask, TaskRunner> activeTasks = new DefaultValueMap<DocumentDownloadTask,
          TaskRunner>(TaskRunner.class);
  protected SortableList<DocumentDownloadTask> pendingTasks = new SortableList<>();
  /**
   * advanceQueue will not declare the queue done while any of these remain.
   */
  protected SortableList<FetchDocumentDefinitionTask> pendingDefinitions = new SortableList<>();
  protected TaskScheduler definitionQueue;
  /**
   * When true, advanceQueue starts no further waiting tasks; enqueueDocuments still starts new
   * tasks through startTask.
   */
  protected boolean paused = false;
  protected boolean running;

  public DownloadQueue() {
    running = false;
    this.definitionQueue = new TaskScheduler();
    this.definitionQueue.setMaxConcurrent(10);
    // Definition fetches report back to onTaskFinished through this listener.
    this.definitionQueue.listener = this;
  }

  public final boolean hasDefinition(long productId) {
    synchronized (this.lock) {
      boolean found = false;
      int i = 0;
      while (!found && i < this.pendingDefinitions.size()) {
        FetchDocumentDefinitionTask def = this.pendingDefinitions.getAt(i);
        found = def.productId == productId;
        i++;
      }

      return found;
    }
  }

  public boolean hasPendingDocument(long documentId) {
    synchronized (this.lock) {
      boolean found = false;
      // Only entries after currentIndex are searched, so a document whose task has already started
      // is not reported.
      int i = this.currentIndex + 1;

      while (!found && i < this.pendingTasks.size()) {
        DocumentDownloadTask task = this.pendingTasks.getAt(i);
        found = task.getDocumentId() == documentId;
        i++;
      }

      return found;
    }
  }

  public boolean hasActiveDocument(long documentId) {
    synchronized (this.lock) {
      boolean found = false;
      for (DocumentDownloadTask activeTask : activeTasks) {
        if (activeTask != null && !found) {
          found = activeTask.getDocumentId() == documentId;
        }
      }

      return found;
    }
  }

  public final int countTasks() {
    synchronized (this.lock) {
      int i = this.activeTasks.map.size();
      int pending = this.pendingTasks.size();

      if (pending > 0) {
        // Running tasks plus those still waiting; for example 2 active, 5 listed and currentIndex
        // 2 give 2 + 5 - 3 = 4.
        i = i + pending - (this.currentIndex + 1);
      } else {
        i = i + pending;
      }

      // Outstanding definition fetches count here, unlike in countPending.
      i += this.pendingDefinitions.size();
      return i;
    }
  }

  public final PcList<ProductRecord> getDownloadingItems() {
    synchronized (this.lock) {
      SortableList<ProductRecord> records = new SortableList<>();
      for (DocumentDownloadTask downloadTask : activeTasks) {
        if (downloadTask != null) {
          records.add(downloadTask.getDocument());
        }
      }

      // Running documents come first, then those still waiting in queue order.
      int i = this.currentIndex;
      while (++i < this.pendingTasks.size()) {
        DocumentDownloadTask pending = this.pendingTasks.getAt(i);
        records.add(pending.getDocument());
      }

      return records;
    }
  }

  public final ProductRecord findDocument(long documentId) {
    synchronized (this.lock) {
      ProductRecord result = null;
      for (DocumentDownloadTask activeTask : activeTasks) {
        if (activeTask != null && activeTask.getDocumentId() == documentId) {
          result = activeTask.getDocument();
        }
      }

      int i = this.currentIndex;
      // Waiting tasks are searched only when no running task matched.
      while (++i < this.pendingTasks.size() && result == null) {
        DocumentDownloadTask task = this.pendingTasks.getAt(i);
        if (task.getDocumentId() == documentId) {
          result = task.getDocument();
        }
      }

      return result;
    }
  }

  public final int countPending() {
    synchronized (this.lock) {
      int i = 0;
      i += this.activeTasks.map.size();
      int pending = this.pendingTasks.size();

      if (pending > 0) {
        i = i + pending - (this.currentIndex + 1);
      } else {
        i += pending;
      }

      return i;
    }
  }

  public final void enqueueDefinition(FetchDocumentDefinitionTask task) {
    synchronized (this.lock) {
      // Duplicates are judged by containsEqual; a duplicate is logged and not fetched again.
      if (!this.pendingDefinitions.containsEqual(task)) {
        this.definitionQueue.enqueue(task);
        this.pendingDefinitions.add(task);
        otNotificationCenter.Instance().PostNotification(this, "DocumentDefinitionDownloadStarted", LongValue.create(task.productId));
      } else {
        otLogger.Instance().LogWarning(String.format("Skipping duplicate doc def fetch for %d", task.productId));
      }

    }
  }

  private boolean startTask(DocumentDownloadTask task) {
    // A non-positive limit means downloads are not limited
    if (this.parallelLimit > 0 && this.activeTasks.map.size() >= this.parallelLimit) {
      return false;
    } else {
      // The runner reports to this queue, so completion arrives in onTaskFinished.
      TaskRunner runner = TaskRunner.StartNew(task, true, false, this);
      this.activeTasks.put(task, runner);
      otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadStarted", LongValue.create(task.getDocument().primaryProductId));
      return true;
    }
  }

  private boolean advanceQueue() {
    boolean lastRun = false;
    synchronized (this.lock) {
      if (this.currentIndex < this.pendingTasks.size() - 1) {
        // currentIndex advances only when the task actually started.
        if (!this.paused && this.startTask(this.pendingTasks.getAt(this.currentIndex + 1))) {
          ++this.currentIndex;
        }
      } else {
        lastRun = this.pendingDefinitions.size() == 0;
      }
    }
    if (lastRun) {
      this.pendingTasks.clear();
      this.currentIndex = -1;
      otNotificationCenter.Instance().PostNotification(this, "DocumentsDoneDownloading");
    }

    // Returns false only after the queue was reset as finished.
    return !lastRun;
  }

  public void enqueueDocuments(PcList<ProductRecord> fetches, boolean filesRequired, boolean prioritizeDocument) {
    if (fetches.size() != 0) {
      for (int i = 0; i < fetches.size(); ++i) {
        ProductRecord product = fetches.getAt(i);

        // Decide whether the document's files may be fetched
        boolean valid = product.violationPolicy == 0 || product.violationPolicy == 4;

        if (!valid) {
          // With any other policy, the document still qualifies when status is neither 0 nor -1.
          // It also qualifies when status is -1 and it has a license that has expired.
          valid = product.status != 0
              && (product.status != -1 || (product.license != null && product.license.isEmpty()));
        }

        // For example a record with policy 2 and status 0 fails both checks, gets files state 4
        // and is not queued.
        if (!valid) {
          product.setFilesState(4);
        } else {
          synchronized (this.lock) {
            boolean Found = false;
            // A record is already queued when a running or waiting task has the same id and
            // revision (templateId).
            for (DocumentDownloadTask activeTask : activeTasks) {
              if (!Found) {
                if (activeTask != null) {
                  Found = activeTask.getDocumentId() == product.primaryProductId && activeTask.getDocumentRevision() == product.templateId;
                }
              }
            }

            if (!Found) {
              for (int k = this.currentIndex + 1; k < this.pendingTasks.size(); ++k) {
                DocumentDownloadTask task = this.pendingTasks.getAt(k);
                if (task.getDocumentId() == product.primaryProductId && task.getDocumentRevision() == product.templateId) {
                  Found = true;
                  // A waiting duplicate asked for priority moves to just after currentIndex, the
                  // head of the waiting part.
                  if (prioritizeDocument) {
                    this.pendingTasks.removeAt(k);
                    this.pendingTasks.insertAt(task, this.currentIndex + 1);
                    task.markQueued(true);
                  }
                  break;
                }
              }
            }

            if (!Found) {
              if (product.files != null) {
                SortableList<DownloadableFile> enqueued = new SortableList<>();
                int filesSize = product.files.size();

                for (int k = 0; k < filesSize; ++k) {
                  DownloadableFile item = product.files.getAt(k);
                  // With filesRequired set, files whose isMissing is false get state 0 and keep
                  // their order; every other file gets state 1, and cover images among them go to
                  // the front.
                  boolean missing = filesRequired && !item.isMissing();
                  if (missing) {
                    item.setState(0);
                    enqueued.add(item);
                  } else {
                    item.setState(1);
                    // Cover images go to the front of the list
                    if (item.getType().isEqual("coverImage", true) || item.getType().isEqual("coverImage", true)) {
                      if (item != null) {
                        enqueued.insertAt(item, 0);
                      }
                    } else {
                      enqueued.add(item);
                    }
                  }
                }

                // The reordered list replaces the record's files before the task is built, so
                // downloads follow that order.
                product.files = null;
                product.files = enqueued;
                // The cover is loaded now, taking the search-result cover when the record has
                // none.
                if (product.meta != null) {
                  product.meta.getImage();
                } else {
                  product.meta = CoverImage.getCoverForSearchResult(product);
                  if (product.meta != null) {
                    product.meta.getImage();
                  }
                }
              }

              DocumentDownloadTask task = new DocumentDownloadTask(product, prioritizeDocument);
              if (prioritizeDocument) {
                this.pendingTasks.insertAt(task, this.currentIndex + 1);
              } else {
                this.pendingTasks.add(task);
              }

              // Started at once when a slot is free; otherwise it waits and DocumentDownloadQueued
              // is posted.
              if (!this.startTask(task)) {
                otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadQueued", LongValue.create(product.primaryProductId));
              } else {
                ++this.currentIndex;
              }
            }
          }
        }
      }

      // Posted once per non-empty call, even if every record was skipped.
      otNotificationCenter.Instance().PostNotification(this, "DownloadFilesCountChanged", null);
    }
  }

  public void cancelDocument(ProductRecord document) {
    synchronized (this.lock) {
      boolean Removed = false;
      for (DocumentDownloadTask activeTask : activeTasks) {
        // Records match by identity; the running task is cancelled through its runner and removed
        // from activeTasks, so its later finish does not advance the queue again.
        if (activeTask != null && document == activeTask.getDocument()) {
          this.activeTasks.get(activeTask).RequestCancel();
          this.activeTasks.remove(activeTask);
          Removed = true;
          break;
        }
      }

      // Walks the waiting part from the end so removals do not shift entries still to visit,
      // removing every entry for the record.
      for (int k = this.pendingTasks.size() - 1; k > this.currentIndex; k--) {
        DocumentDownloadTask task = this.pendingTasks.getAt(k);
        if (task != null && document == task.getDocument()) {
          this.pendingTasks.removeAt(k);
          Removed = true;
        }
      }

      if (Removed) {
        // The freed slot is filled by the next waiting task.
        this.advanceQueue();
      }
    }

    // These notifications are posted even when nothing matched.
    otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadCancelled", LongValue.create(document.primaryProductId));
    OTString reason = OTString.fromString("document_removal");
    otNotificationCenter.Instance().PostNotification((ComparableObject) null, "DownloadFilesCountChanged", reason);
  }

  @Override
  public void onTaskFinished(Task task, int runnerResult) {
    FetchDocumentDefinitionTask fetchTask = asType(task, FetchDocumentDefinitionTask.class);
    if (fetchTask != null) {
      synchronized (this.lock) {
        // Removed first so countTasks and the done check in advanceQueue stop counting it.
        this.pendingDefinitions.remove(fetchTask);
      }

      SortableList<ProductRecord> records = new SortableList<>();
      DefaultValueMap coreData = fetchTask.documentsByProductId;
      for (Long id : (DefaultValueMap<Long, ?>) coreData) {
        records.add((ProductRecord) coreData.getByLong(id.longValue()));
      }

      records.size();
      int sz = records.size();

      boolean hadDocument = false;

      for (int i = 0; i < sz; ++i) {
        ProductRecord record = records.getAt(i);
        // Records with a positive id that are not reading-plan-only are unhidden in the library
        // when cached; if none qualifies, the fetch is reported failed.
        if (record != null && record.primaryProductId > 0L && !record.hasOnlyReadingPlans()) {
          LibraryDocument doc = otLibrary.getInstance().getDocumentCached(record.primaryProductId);
          hadDocument = true;
          if (doc != null) {
            doc.applyUserHidden(false);
          }
        }
      }

      if (!hadDocument) {
        otNotificationCenter.Instance().PostNotification(this, "DocumentDefinitionDownloadFailed", LongValue.create(fetchTask.productId));
      }

      // The fetch's isPrimary becomes filesRequired and includeAll becomes the priority flag.
      this.enqueueDocuments(records, fetchTask.isPrimary, fetchTask.includeAll);
    } else {
      DocumentDownloadTask docTask = asType(task, DocumentDownloadTask.class);
      if (docTask != null) {
        synchronized (this.lock) {
          // Only a task still active advances the queue; a cancelled task was removed already and
          // does not start a second one.
          if (this.activeTasks.containsKey(docTask)) {
            this.activeTasks.remove(docTask);
            this.advanceQueue();
          }
        }

        ProductRecord doc = docTask.getDocument();
        long id = doc.primaryProductId;
        // Reading-plan-only records with no product id are reported by templateId instead.
        if (id == 0L && doc.hasOnlyReadingPlans()) {
          id = doc.templateId;
        }

        otNotificationCenter.Instance().PostNotification(this, "DocumentDownloadFinished", LongValue.create(id));
        otNotificationCenter.Instance().PostNotification(this, "DownloadFilesCountChanged", null);
      }
    }
  }
}
