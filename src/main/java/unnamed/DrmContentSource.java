/*
 * Reads a named resource from a library item's config source and wraps it in a CryptoReadStream
 * keyed by that item's DRM block rights. The public constructor binds to the otLibrary singleton
 * as the HistoryLookup. getContent returns null when either the config source or the named
 * property is missing, and builds a new decrypting stream on each call.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;

public final class DrmContentSource extends ContentSource
{
	private HistoryLookup resourceProvider;

	private long resourceId;

	private String resourceName;

	public DrmContentSource(long resourceId, String resourceName) {
		this(resourceId, resourceName, otLibrary.getInstance());
	}

	private DrmContentSource(long resourceId, String resourceName, HistoryLookup resourceProvider) {
		// A null provider is rejected here so getContent can dereference it without a check;
		// resourceName is not validated.
		if (resourceProvider == null)
		{
			otArgumentNullException exception = new otArgumentNullException("resourceProvider");

			throw exception;
		}


		this.resourceProvider = resourceProvider;
		this.resourceId = resourceId;
		this.resourceName = resourceName;
	}

	@Override
	public final RandomAccessStream getContent() {
		DRMManager drmManager;

		RandomAccessStream returnValue;
		ConfigSource configSource;
		ByteBuf resourceRights;
		RandomAccessStream drmStream;
		RandomAccessStream upstream;

		upstream = null;

		configSource = this.resourceProvider.getConfigSource(this.resourceId);


		if (configSource != null)
		{
			// The resource name selects the property inside the item's config source; a missing
			// property yields null rather than an exception.
			upstream = configSource.getProperty(this.resourceName);

			if (upstream != null)
			{
				drmManager = DRMManager.getInstance();
				// Rights are fetched from the DRMManager singleton on every call, using the same
				// id that located the config source.
				resourceRights = drmManager.getBlockRights(this.resourceId);
				drmStream = new CryptoReadStream(upstream, resourceRights);

				returnValue = drmStream;

				return returnValue;
			}

			returnValue = null;

			return returnValue;
		}

		returnValue = null;

		return returnValue;
	}
}
