package core.otEPubBuilder.builder;

import unnamed.DocumentStore;
import unnamed.ProductRecord;

public class BuilderDefinitionFetcher implements IBuilderDefinitionFetcher {

	/** 
	 * Get the document information for the specified product id.
	 * @param settingsPath The path to the settings.xml file for the builder.
	 * @param productId The product id for the app you want the information for.
	 */
	@Override
	public ProductRecord GetFromStore(String settingsPath, long productId){
		ProductRecord res = null;	

		/* Get the product information */
		res = DocumentStore.findStoreDocument(productId);
		if(res == null){
			throw new otEPubBuilderException(String.format
						 ("ERROR: Count not get any document information from the server! \"%s\"  - ProductId: %d",
							settingsPath,
							productId));
		}

		return res;
	}
}
