/*
 * Represents HTTP request verbs as a fixed set of shared constants compared by their text.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public class HttpMethod
        extends ComparableObject
{
    
    public static HttpMethod DELETE = new HttpMethod("DELETE");
    
    public static HttpMethod GET = new HttpMethod("GET");
    
    public static HttpMethod HEAD = new HttpMethod("HEAD");
    
    public static HttpMethod OPTIONS = new HttpMethod("OPTIONS");
    
    public static HttpMethod POST = new HttpMethod("POST");
    
    public static HttpMethod PUT = new HttpMethod("PUT");
    
    public static HttpMethod TRACE = new HttpMethod("TRACE");
    
    public String value;
    
    /**
     * The constructor is private, so the seven constants are the only instances.
     */
    private HttpMethod(String value)
    {
        this.value = value;
    }
    
    /**
     * Identical instances match at once; otherwise two HttpMethods are equal when their value
     * strings are equal, and any non-HttpMethod is unequal.
     */
    @Override
    public boolean IsEqual(ComparableObject obj)
    {
        String str;
        if (this == obj)
            return true;
        HttpMethod other;
        other = asType(obj, HttpMethod.class);
        if (null == other)
            return false;
        str = this.value;
        String otherValue;
        otherValue = other.value;
        return str == otherValue || StringUtils.equals(str, otherValue);
    }
}
