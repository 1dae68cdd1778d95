package core.otFoundation.application.android;

import java.util.List;

/**
 * Supplies the application's build identifier and the ids of the products bundled with it.
 */
public interface IAppIdProvider {

	String getBuildID();

	List<Long> getBundledProductIds();
}
