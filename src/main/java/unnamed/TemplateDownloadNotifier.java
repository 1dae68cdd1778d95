/*
 * Queues template download requests on one shared queue and reacts when its tasks finish. A
 * finished file download whose first file is a template is installed and removed from the template
 * checker's pending ids. A missing file for a known template, or a definition fetch with no
 * plan-only product, posts a download-failed notification carrying the id.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

public final class TemplateDownloadNotifier extends DownloadQueue
{
	static TemplateDownloadNotifier instance;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static TemplateDownloadNotifier advanceQueue()
	{
		if(TemplateDownloadNotifier.instance == null)
		{
			TemplateDownloadNotifier.instance = new TemplateDownloadNotifier();
		}

		return TemplateDownloadNotifier.instance;
	}

	public final void requestDownload(long templateProductId)
	{
		// Ids below 1 are ignored.
		if (templateProductId < 1)
		{
			return;
		}
		
		// Queued with automatic download off and existing documents ignored.
		enqueueDefinition(new TemplateDownloadRequest(templateProductId, false, true));
	}
	
	@Override
	public final void onTaskFinished(Task task, int result)
	{
		// The base class handles the finished task before the template-specific handling below.
		super.onTaskFinished(task, result);
		DocumentDownloadTask downloadTask = ComparableObject.asType(task, DocumentDownloadTask.class);
		if(downloadTask != null)
		{
			ProductRecord document = downloadTask.getDocument();
			PcList<DownloadableFile> downloadFiles = (document == null) ? null : document.files;
			// Only the document's first file is considered.
			DownloadableFile downloadFile = (downloadFiles == null || downloadFiles.size() == 0) ? null : downloadFiles.getAt(0L);
			FileEntry templateDownloadFile = (downloadFile == null) ? null : downloadFile.getStore().findFile(downloadFile.getFilename().value);
			boolean templateFileInstalled = templateDownloadFile != null && DailyReadingManager.getInstance().isTemplateFileName(downloadFile.getFilename());
			if(templateFileInstalled)
			{
				// Install the downloaded template file and drop it from the pending templates.
				DailyReadingManager manager = DailyReadingManager.getInstance();
				manager.installTemplateFile(templateDownloadFile);
				
				DailyReadingTemplateChecker checker = DailyReadingTemplateChecker.getInstance();
				long templateId = document.templateId;
				// pendingIds is shared with the checker, so the removal happens under the
				// checker's own lock.
				synchronized(checker.lock)
				{
					checker.pendingIds.remove(templateId);
				}
			}
			else if(templateDownloadFile == null && document != null && document.templateId > 0)
			{
				otNotificationCenter.Instance().PostNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION", LongValue.create(document.templateId));
			}
		}
	
		FetchDocumentDefinitionTask initialRequest = ComparableObject.asType(task, FetchDocumentDefinitionTask.class);
		if(initialRequest != null)
		{
			DefaultValueMap<Long, ProductRecord> productDownloads = initialRequest.documentsByProductId;
			boolean isPlanOnlyDownload = false;
			if(productDownloads != null)
			{
				for(Long productId : productDownloads)
				{
					ProductRecord downloadEntry = productDownloads.get(productId);
					if(downloadEntry.hasOnlyReadingPlans())
					{
						isPlanOnlyDownload = true;
						break;
					}
				}
			}
			// Failure is reported when no product is plan-only, including when the map is null or
			// empty.
			if(!isPlanOnlyDownload)
			{
				otNotificationCenter.Instance().PostNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION", LongValue.create(initialRequest.productId));
			}
		}
	}

}
