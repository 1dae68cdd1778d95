/*
 * Stores HTTP headers by name, ignoring letter case.
 */
package unnamed;

public final class HeaderCollection
        extends ComparableObject
{
    
    public DefaultValueMap<String, String> headers;
    
    public HeaderCollection()
    {
        // CASE_INSENSITIVE_ORDER makes 'content-type' and 'Content-Type' one key.
        this.headers = new DefaultValueMap<String, String>(String.class, String.CASE_INSENSITIVE_ORDER);
    }
    
    public final DefaultValueMap<String, String> getHeaders()
    {
        return this.headers;
    }
    
    /**
     * A null value removes the header rather than storing null.
     */
    public final void setHeader(String name, String value)
    {
        if (null == value)
            this.headers.remove(name);
        else
            this.headers.put(name, value);
    }
}
