package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otLogger;

/**
 * Installs the files of a downloaded product into the library.
 */
public class InstallDocumentTask extends ComparableObject implements Task
{
	/**
	 * Source of the product ID and the list of files to install.
	 */
	protected ProductRecord request;

	public InstallDocumentTask(ProductRecord request)
	{
		this.request = request;
	}

	public final long getProductId()
	{
		return this.request.primaryProductId;
	}

	@Override
	public void doTask(CancelToken cancelToken)
	{
		PcList<DownloadableFile> files = request.files;

		for (int n = 0; n < files.size(); n++)
		{
			DownloadableFile file = files.getAt(n);
			OTString filename = file.getFilename().ToOTString();

			// if the file isn't a supported file type, don't process it.
			if (filename.indexOfWithCase(0, ".pdb", false) <= 0
					&& filename.indexOfWithCase(0, ".otpub", false) <= 0
					&& filename.indexOfWithCase(0, ".hcAudio", false) <= 0)
			{
				// A match at index 0 counts as no match, so a name that is only the extension is
				// skipped. The extension may appear anywhere in the name, so a name like
				// "a.pdb.tmp" passes.
				continue;
			}

			// get the storage area where the file has been deposited
			FileEntry entry = file.getStore().findFile(filename.value);

			if (entry == null)
			{
				otLogger.Instance().LogWarning(
						"Attempted to install a document that somehow doesn't exist.",
						"otInstallDocumentTask");
			}
			else
			{
				// The library indexes the file from its storage entry.
				otLibrary.getInstance().FileFound(entry, 0);
			}
		}
	}

	@Override
	public String TaskName()
	{
		return "com.melvovio.biblestudy.installDocumentTask";
	}
}
