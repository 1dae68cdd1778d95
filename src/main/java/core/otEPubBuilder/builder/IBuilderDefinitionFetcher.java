/*
 * Contract for looking up a product record by id and settings path.
 */
package core.otEPubBuilder.builder;

import unnamed.ProductRecord;

public interface IBuilderDefinitionFetcher {
	public ProductRecord GetFromStore(String settingsPath, long productId);
}
