/*
 * Looks up documents or ids in the DRM manager's block entries, and refreshes the library's DRM
 * keys once each time setRegister arms the flag.
 */
package quabevio.melvovio.util;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;

import unnamed.LibraryDocument;
import unnamed.Log2;

public class DrmUtil
{
	private static boolean register;
	public static void setRegister()
	{
		register = true;
	}
	static boolean inCustomerManifest( LibraryDocument document )
	{
		return document != null && ( DRMManager.getInstance().getBlockEntry( document.GetObjectId() ) != null ); 
	}
	static boolean inCustomerManifest( long buyer_id )
	{
		// An id of 0 is treated as absent without asking the DRM manager.
		return buyer_id != 0 && DRMManager.getInstance().getBlockEntry( buyer_id ) != null;
	}
	public static boolean inManifest( LibraryDocument document )
	{
		return inCustomerManifest( document );
	}

	public static boolean inManifest( long buyer_id )
	{
		return inCustomerManifest( buyer_id );
	}
	public static void registerinstalledproducts()
	{
		if (register)
		{
			// The flag is cleared before the update, so each arming leads to a single
			// updateDrmKeys call.
			register = false;
			Log2.getInstance().printMessage( "otLibrary.Instance().RegisterInstalledDocuments() being called!" );
			otLibrary.getInstance().updateDrmKeys();
		}
	}
}
