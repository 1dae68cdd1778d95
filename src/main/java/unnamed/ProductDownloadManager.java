package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;

/**
 * Provides a queue for downloading and installing products.
 */
public final class ProductDownloadManager extends DownloadQueue
{
	static ProductDownloadManager instance;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static ProductDownloadManager advanceQueue()
	{
		if (ProductDownloadManager.instance == null)
		{
			instance = new ProductDownloadManager();
		}

		return ProductDownloadManager.instance;
	}

	public static ProductDownloadManager getInstance()
	{
		return advanceQueue();
	}

	protected TaskScheduler taskQueue;
	protected SortableList<InstallDocumentTask> installQueue;
	/**
	 * Guards only the paused flag. The inherited lock guards the queues.
	 */
	protected Object pausedLock = new Object();

	public ProductDownloadManager()
	{
		this.installQueue = new SortableList<InstallDocumentTask>();
		this.taskQueue = new TaskScheduler();
		// Runs up to five document downloads at once. The manager receives their completion
		// through onTaskFinished.
		this.taskQueue.setMaxConcurrent(5);
		this.taskQueue.listener = this;
	}

	/**
	 * Linear scan of the install queue. Callers may already hold the lock.
	 */
	private boolean hasPendingInstall(long productId)
	{
		synchronized (this.lock)
		{
			boolean found = false;
			int i = 0;
			while (!found && i < this.installQueue.size())
			{
				found = this.installQueue.getAt(i).getProductId() == productId;
				i++;
			}

			return found;
		}
	}

	/**
	 * Enqueues a series of product records in the manager for download/install.
	 */
	@Override
	public final void enqueueDocuments(PcList<ProductRecord> records,
			boolean fetchRelated, boolean priority)
	{
		// Records of document type 2 go to the embedded task queue, which runs
		// up to five downloads at once; all other records go to the base queue.
		this.setPaused(false);
		SortableList<ProductRecord> nonDocuments = new SortableList<ProductRecord>();
		for (int i = 0; i < records.size(); i++)
		{
			ProductRecord definition = records.getAt(i);

			if (definition.documentType == 2)
			{
				DocumentDownloadTask task = new DocumentDownloadTask(definition,
						priority);

				taskQueue.enqueue(task);
			}
			else
			{
				nonDocuments.add(definition);
			}
		}

		// The base queue is always called, even when every record went to the task queue.
		super.enqueueDocuments(nonDocuments, fetchRelated, priority);
	}

	@Override
	public final void cancelDocument(ProductRecord definition)
	{
		// Unpauses the queue before delegating the cancel.
		this.setPaused(false);
		super.cancelDocument(definition);
	}

	public final void enqueueProduct(long productId, boolean fetchRelated,
			boolean priority)
	{
		this.enqueueProducts(
				new TypedArray2<Long>(Long.class, new Long[] { productId }),
				fetchRelated, priority);
	}

	/**
	 * Enqueues a batch of products for download by product ID. Products whose
	 * ID is not positive are skipped.
	 */
	public final void enqueueProducts(IndexedIterable<Long> products,
			boolean fetchRelated, boolean priority)
	{
		if (products == null)
		{
			return;
		}

		for (long productId : products)
		{
			// IDs of zero or below are skipped.
			if (productId > 0)
			{
				this.enqueueDefinition(new FetchDocumentDefinitionTask(
						productId, fetchRelated, "product_id", priority));
			}
		}
	}

	/**
	 * Called when a task finishes within the embedded task manager. We override
	 * this to do work with relevant tasks.
	 */
	@Override
	public final void onTaskFinished(Task task, int resultCode)
	{
		// The base class does its own bookkeeping before this class handles downloads and
		// installs.
		super.onTaskFinished(task, resultCode);

		DocumentDownloadTask download = ComparableObject.asType(task,
				DocumentDownloadTask.class);
		if (download != null)
		{
			// remove the document from the product IDs tracked by
			// LibraryUpdates.
			long documentId = download.getDocumentId();

			LibraryUpdates libUp = LibraryUpdates.getInstance();

			synchronized (libUp.lock)
			{
				libUp.productIds.remove(documentId);
			}

			// Only result code 5 starts an install and posts the finished notification.
			if (resultCode == 5)
			{
				ProductRecord definition = download.getDocument();
				synchronized (this.lock)
				{
					// Both steps happen under the lock, so another thread's removal in the finish
					// handler waits until the task is in the queue.
					InstallDocumentTask installTask = new InstallDocumentTask(
							definition);
					TaskRunner.StartNew(installTask, true, false, this);

					this.installQueue.add(installTask);
				}

				if (definition.primaryProductId > 0)
				{
					otNotificationCenter.Instance().PostNotification(this,
							"ProductDownloadFinished", definition);
				}
			}
		}

		InstallDocumentTask installTask = ComparableObject.asType(task,
				InstallDocumentTask.class);
		if (installTask != null)
		{
			boolean finished;
			synchronized (this.lock)
			{
				this.installQueue.remove(installTask);
				// True only when no definitions are pending and no installs remain, so the library
				// refresh runs once per batch.
				finished = this.pendingDefinitions.size() == 0
						&& this.installQueue.size() == 0;
			}

			otNotificationCenter.Instance().PostNotification(this,
					"ProductInstallComplete",
					LongValue.create(installTask.getProductId()));

			// start a new library update when everything finishes installing.
			if (finished)
			{
				LibraryUpdates.getInstance().requestRefresh();
			}
		}
	}

	/**
	 * Returns the download status code of a product.
	 */
	public final int getProductStatus(long productId)
	{
		otLibrary library = otLibrary.getInstance();
		LibraryDocument document = library.getDocumentCached(productId);

		boolean hasContent = document == null ? false : document.hasContent();

		boolean inLibrary = document == null
				? false
				: LibraryUpdates.getInstance()
						.containsProduct(document.GetObjectId());

		boolean downloadQueued;
		boolean downloadDocumentQueued;
		boolean downloadDocumentActive;
		boolean installQueued;
		// The four queue checks are read under one lock so that they describe the same moment.
		synchronized (this.lock)
		{
			downloadQueued = this.hasDefinition(productId);
			downloadDocumentQueued = this.hasPendingDocument(productId);
			downloadDocumentActive = this.hasActiveDocument(productId);
			installQueued = this.hasPendingInstall(productId);
		}

		if (!hasContent && downloadDocumentQueued && !downloadDocumentActive)
		{
			return 10;
		}

		if (hasContent && downloadDocumentQueued && !downloadDocumentActive)
		{
			return 11;
		}

		if (!hasContent && downloadQueued && !downloadDocumentQueued
				&& !downloadDocumentActive)
		{
			return 4;
		}

		if (hasContent && downloadQueued && !downloadDocumentQueued
				&& !downloadDocumentActive)
		{
			return 5;
		}

		if (hasContent && downloadDocumentActive)
		{
			return 6;
		}

		if (downloadDocumentActive)
		{
			return 7;
		}

		if (installQueued)
		{
			return 12;
		}

		if (inLibrary)
		{
			return 9;
		}

		if (hasContent)
		{
			return 8;
		}

		return 1;
	}

	/**
	 * Indicates whether the given document is queued for auto-download, based
	 * on whatever user preferences are active.
	 */
	public static boolean canAutoDownload(LibraryDocument document)
	{
		if (document == null)
		{
			return false;
		}

		// documents of type 2 without content are always auto-downloaded.
		if (((int) document.getInt64AtColumnNamed("document_type")) == 2
				&& !document.hasContent())
		{
			return true;
		}

		boolean canAutoDownload = SettingsManager.getInstance().getBoolOrDefault(
				1279, false);

		/*
		 * Unless the second setting is on, auto-download applies only when the
		 * device is not on a network without Wi-Fi.
		 */
		if (canAutoDownload
				&& !SettingsManager.getInstance().getBoolOrDefault(1286,
						false))
		{
			canAutoDownload = !otDevice.getInstance().isNetworkWithoutWifi();
		}

		// Also requires the document's can_auto_download column to be nonzero and the document to
		// have no content.
		return canAutoDownload
				&& document.getInt64AtColumnNamed("can_auto_download") != 0
				&& !document.hasContent();
	}

	public final boolean isPaused()
	{
		synchronized (this.pausedLock)
		{
			return this.running;
		}
	}

	public final void setPaused(boolean paused)
	{
		synchronized (this.pausedLock)
		{
			this.running = paused;
		}
	}

	@Override
	public final boolean hasPendingDocument(long documentId)
	{
		// Checks the embedded task queue first, then the base queue.
		IndexedIterable<Task> tasks = this.taskQueue.getPending();

		for (int i = 0; i < tasks.Length(); i++)
		{
			DocumentDownloadTask task = ComparableObject.asType(tasks.GetAt(i),
					DocumentDownloadTask.class);
			if (task != null && task.getDocumentId() == documentId)
			{
				return true;
			}
		}

		return super.hasPendingDocument(documentId);
	}

	@Override
	public final boolean hasActiveDocument(long documentId)
	{
		IndexedIterable<Task> tasks = this.taskQueue.getRunning();
		for (int i = 0; i < tasks.Length(); i++)
		{
			DocumentDownloadTask task = ComparableObject.asType(tasks.GetAt(i),
					DocumentDownloadTask.class);
			if (task != null && task.getDocumentId() == documentId)
			{
				return true;
			}
		}

		return super.hasActiveDocument(documentId);
	}
}
