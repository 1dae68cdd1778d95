/*
 * Models one CSS rule: a selector plus a property map, rendered as a CSS text block. The
 * SetProperty overloads all end in the OTString pair, which either stores or removes the entry.
 * The font-size helpers turn an integer ratio into a percentage before storing it.
 */
package core.otFoundation.css;

import unnamed.DefaultValueMap;
import unnamed.ComparableObject;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.Base64Codec;

public class otCSSRule extends ComparableObject{
    protected DefaultValueMap<OTString, OTString> mProperties;
    protected String mSelector;

    public static final int FULL_TEXT_SIZE = 14;

    public otCSSRule(String selector)
    {
        mSelector = selector;
        mProperties = new DefaultValueMap<OTString, OTString>(OTString.class);
    }
    public otCSSRule(OTString selector)
    {
        this(selector.value);
    }

    public void SetProperty(String key, String value)
    {
        this.SetProperty(key, new OTString(value));
    }

    public void SetProperty(OTString key, String value)
    {
        this.SetProperty(key, new OTString(value));
    }

    public void SetProperty(String key, OTString value)
    {
        this.SetProperty(new OTString(key), value);
    }

    /**
     * A null, empty or blank value deletes the key instead of storing it, so clearing a property
     * needs no separate call.
     */
    public void SetProperty(OTString key, OTString value)
    {
        if (value == null || value.value.length() == 0 || Base64Codec.isBlank(value))
        {
            mProperties.remove(key);
        } else
        {
            mProperties.put2(key, value);
        }
    }

    //Specifically used for setting font size using an integer ratio
    public void SetFontSizeProperty(int value)
    {
        SetFontSizeProperty(value, FULL_TEXT_SIZE);
    }

    /**
     * The float cast prevents integer division. For example, value 7 with base 14 gives 7/14*100 =
     * 50, stored as "50.00%".
     */
    public void SetFontSizeProperty(int value, int base)
    {

        OTString percent = OTString.format("%1$.2f%%", (float)value / base * 100.0f);
        SetProperty(new OTString("font-size"), percent);
    }

    public int GetNumberOfProperties()
    {
        return mProperties.map.size();
    }

    public OTString GetSelector()
    {
        return OTString.fromString(mSelector);
    }

    @Override
    public OTString ToOTString()
    {
        // Output takes the form "selector {\n\tkey: value;\n}", with one tab-indented line per
        // property, for example "body {\n\tcolor: red;\n}".
        MutableString buffer = new MutableString();

        buffer.appendString(mSelector);
        buffer.appendString(" {\n");

        for(OTString key : mProperties)
        {
            // Null keys and values are skipped, so they never appear in the CSS text.
            if(key == null)
                continue;

            OTString value = mProperties.get(key);
            if(value == null)
                continue;

            buffer.appendString("\t");
            buffer.appendOtString(key);
            buffer.appendString(": ");
            buffer.appendOtString(value);
            buffer.appendString(";\n");
        }

        buffer.appendString("}");

        return buffer.ToOTString();
    }
}
