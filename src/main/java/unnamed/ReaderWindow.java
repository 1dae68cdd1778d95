/*
 * Product window that also reports and changes its reading location, exposes its document and runs
 * page scripts.
 */
package unnamed;

import core.otBook.util.otLocationRange;

public interface ReaderWindow extends ProductWindow {
	otLocationRange GetCurrentLocationRange();
	void ChangeLocation(Location loc);

    Location GetCurrentStartLocation();

    Location GetCurrentEndLocation();

    void RunJavascriptOnPage(OTString script);
    LibraryDocument GetDocument();
}
