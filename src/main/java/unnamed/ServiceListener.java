/*
 * Acts as a connection filter that accepts every connection. When the connection is also a
 * HitListener, it first asks the content service to report up to 32 hits to it. A null service
 * passed to create falls back to the migrator's shared instance; the constructor rejects null.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public final class ServiceListener extends ComparableObject implements ConnectionFilter
{
    private ContentService service;
    
    public static ConnectionFilter create(ContentService service)
    {
        if (service == null)
        {
            service = BookContextMigrator.getInstance();
        }
        
        return new ServiceListener(service);
    }
    
    private ServiceListener(ContentService service)
    {
        if (service == null)
            throw new otArgumentNullException("service");
        
        this.service = service;
    }
    
    public final boolean accepts(EntityDatabase conn)
    {
        final int SEARCH_HIT_LIMIT = 32;
        HitListener listener = ComparableObject.asType(conn, HitListener.class);
        
        if (listener != null)
        {
            service.notifyHits(listener, SEARCH_HIT_LIMIT);
        }
        
        return true;
    }
    
    public final int getCount() { return 2; }
}
