/*
 * Abstract base for related-content entities; it only passes the object id and database through to
 * DataObject.
 */
package unnamed;

public abstract class RelatedContentBase extends DataObject
{

public RelatedContentBase(long objectId, EntityDatabase mContext)
{
	        super(objectId, mContext);
        
}

}
