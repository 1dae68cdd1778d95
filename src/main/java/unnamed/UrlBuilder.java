/*
 * Splits a URL string into scheme, host, directory path, a last segment held in query, and decoded
 * query parameters, and reassembles them. parse clears the old parts and fills them in, and
 * ToOTString rebuilds the text from them. IsEqual compares two builders by that rebuilt text. The
 * no-argument constructor starts from an http scheme and a fixed host, while the string
 * constructors start blank and parse. getParam reads a parameter back as text when it holds a
 * number or text.
 */
package unnamed;

public class UrlBuilder
        extends ComparableObject
{
    
    protected MutableString scheme;
    
    protected MutableString host;
    
    protected MutableString path;
    
    protected MutableString query;
    
    protected AttributeMap queryParams;
    
    private UrlBuilder(boolean useDefaults)
    {
        // Only the no-argument constructor passes true; the parsing constructors start with an
        // empty scheme and host, so parts not in the text stay absent.
        if (useDefaults)
        {
            this.scheme = new MutableString("http");
            this.host = new MutableString("www.reader-host.example");
        }
        else
        {
            this.scheme = new MutableString();
            this.host = new MutableString();
        }
        this.path = new MutableString();
        this.query = new MutableString();
        this.queryParams = new AttributeMap();
    }
    
    public UrlBuilder()
    {
        this(true);
    }
    
    public UrlBuilder(OTString str)
    {
        this(false);
        parse(str);
    }
    
    public UrlBuilder(String str)
    {
        this(str == null ? null : OTString.fromString(str));
    }
    
    /**
     * parse calls this so that each parse fully replaces the previous URL.
     */
    private void clear()
    {
        this.scheme.clear();
        this.host.clear();
        this.path.clear();
        this.query.clear();
        this.queryParams.clear();
    }
    
    public final MutableString getQuery()
    {
        return this.query;
    }
    
    /**
     * Returns null for a missing key, or for a value that is neither a LongValue nor a
     * TextSequence.
     */
    public final OTString getParam(String key)
    {
        if (this.queryParams.containsKey(key))
        {
            ComparableObject val;
            val = this.queryParams.get(key);
            LongValue number;
            number = asType(val, LongValue.class);
            if (null != number)
                return number.ToOTString();
            TextSequence str;
            str = asType(val, TextSequence.class);
            if (null != str)
                return str.ToOTString();
        }
        return null;
    }
    
    @Override
    public boolean IsEqual(ComparableObject obj)
    {
        UrlBuilder other;
        other = asType(obj, UrlBuilder.class);
        if (null == other)
            return false;
        // Because rendered text is compared, builders parsed from different strings are equal when
        // they render identically.
        return this.ToOTString().equalsOther(other.ToOTString());
    }
    
    public final void parse(OTString text)
    {
        this.clear();
        MutableString s;
        s = new MutableString(text);
        int ix;
        ix = s.indexOfFrom(0, "://");
        if (ix >= 0)
        {
            this.scheme.setTruncatedMutable(s, ix);
            ix = ix + 3;
            s.setSubstring(ix, s.buffer.length()-ix);
        }
        ix = s.indexOfCharFrom(0, '/');
        if (ix >= 0)    // [host]/[path]/[file]
        {
            if (ix > 0)
            {
                this.host.setTruncatedMutable(s, ix);
                s.setSubstring(ix, s.buffer.length()-ix);
            }
            int lastSlash;
            lastSlash = s.lastIndexOfChar('/');
            // The slash must be past index 1, so a remainder like '/file', whose only slash is at
            // index 0, sets no path.
            if (lastSlash > 1)    // /[path]/[file]
            {
                this.path.setTruncatedMutable(s, lastSlash);
                lastSlash = lastSlash + 1;
                s.setSubstring(lastSlash, s.buffer.length()-lastSlash);
            }
        }
        ix = s.indexOfCharFrom(0,'?');
        if (ix >= 0)
        {
            this.query.setTruncatedMutable(s, ix);
            if (this.query.buffer.length() > 0)
            {
                // A last segment containing do_download gets '.php' appended; for example,
                // do_download becomes do_download.php.
                if (this.query.contains("do_download"))
                {
                    this.query.appendString(".php");
                }
            }
            ix = ix + 1;
            s.setSubstring(ix, s.buffer.length()-ix);
            if (s.buffer.length() > 0)
            {
                MutableString decoded;
                // Base64Codec.parseQueryString decodes the parameter text before it is split on
                // '&'.
                decoded = Base64Codec.parseQueryString(s);
                PcList<OTString> nameValues;
                nameValues = decoded.splitByChar('&');
                if (nameValues.size() > 0)
                {
                    int ixx;
                    ixx = 0;
                    int count;
                    count = nameValues.size();
                    while (ixx < count)
                    {
                        OTString param;
                        param = nameValues.getAt((long)(ixx));
                        if (param.indexOfFrom(0, '=') >= 0)
                        {
                            PcList<OTString> pair;
                            pair = param.splitChar('=');
                            if (pair.size() == 2)
                            {
                                OTString name;
                                name = pair.getAt((long)(0));
                                OTString value;
                                value = pair.getAt((long)(1));
                                // Pairs with an empty name or value, or that do not split into
                                // exactly two parts, are not stored.
                                if ((name.value.length() > 0) && (value.value.length() > 0))
                                {
                                    this.queryParams.put(name, value);
                                }
                            }
                        }
                        ixx++;
                    }
                }
            }
        }
        else
        {
            this.query.setMutable(s);
        }
    }
    
    @Override
    public OTString ToOTString()
    {
        MutableString str;
        str = new MutableString(512);
        if (this.scheme.buffer.length() > 0)
        {
            str.appendMutable(this.scheme);
            str.appendString("://");
        }
        if (this.host.buffer.length() > 0)
        {
            str.appendMutable(this.host);
            if (this.path.buffer.length() > 0)
            {
                // A separating '/' is added only when the path does not already start with one;
                // parse keeps the leading slash, so the traced URL renders 'h.com/a/b'.
                if (this.path.charAt(0) != '/')
                {
                    str.appendChar('/');
                }
            }
        }
        if (this.path.buffer.length() > 0)
        {
            str.appendMutable(this.path);
            // The path always gets a trailing '/', which is why the check below finds no need for
            // another '/' before the segment.
            str.appendChar('/');
        }
        if (this.query.buffer.length() > 0)
        {
            if ((str.buffer.length() > 0) && (str.charAt(str.buffer.length() - 1) != '/'))
            {
                str.appendChar('/');
            }
            str.appendMutable(this.query);
        }
        if (this.queryParams.size() > 0)
        {
            boolean isFirst = true;
            PcList<ComparableObject> sortedKeys;
            // Parameters come out in the order keys() returns them, and entries whose text is
            // empty are left out. The first parameter written is prefixed with '?', and the rest
            // with '&'.
            sortedKeys = this.queryParams.keys();
            int ix;
            ix = 0;
            int count;
            count = sortedKeys.size();
            while (ix<count)
            {
                MutableString paramName;
                paramName = Base64Codec.toMutableCopy(asType(sortedKeys.getAt((long)(ix)), TextSequence.class));
                MutableString paramValue;
                paramValue = Base64Codec.toMutableCopy(getParam(paramName.buffer.toString()));
                if (paramValue.buffer.length() > 0)
                {
                    if (isFirst)
                    {
                        str.appendChar('?');
                        isFirst = false;
                    }
                    else
                    {
                        str.appendChar('&');
                    }
                    str.appendMutable(paramName);
                    str.appendChar('=');
                    str.appendMutable(paramValue);
                }
                ++ix;
            }
        }
        return str.ToOTString();
    }
}
