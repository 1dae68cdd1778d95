/*
 * Fetches a document definition for a template product, passing template_id to the base task and
 * using the reading templates download URL.
 */
package unnamed;

public final class TemplateDownloadRequest extends FetchDocumentDefinitionTask
{
	public TemplateDownloadRequest(long productId, boolean enableAutoDownload, boolean ignoreExistingDocuments)
	{
		super(productId, enableAutoDownload, "template_id", ignoreExistingDocuments);
	}
	
	@Override
	public final String getPlatformInfo()
	{
		return ServiceUrls.downloadReadingTemplatesUrl();
	}

}
