/*
 * Holds named request parameters in an AttributeMap and renders them as an
 * application/x-www-form-urlencoded body. A body starts in one of three ways: empty; seeded with
 * device, build and settings values plus the stored account's user and pass; or parsed from an
 * a=b&c=d string with numeric values typed. Callers add parameters with putParam or putLongParam,
 * which take the value before the name. ToOTString joins the parameters, and getDescriptor turns
 * that text into UTF-8 bytes for sending. addFromString hashes the current values of the named
 * parameters into validationToken, so it must run after those parameters are set.
 */
package unnamed;

import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.text.otEncoding;

import org.apache.commons.lang3.StringUtils;

public final class FormUrlEncodedBody
        extends ComparableObject
        implements BodyDescriptor
{
    
    /**
     * Keys and values are ComparableObjects, and a PcList value renders as repeated name[] entries
     * in ToOTString.
     */
    protected AttributeMap params;
    
    /**
     * True only when the constructor added the default parameters.
     */
    protected boolean defaultsApplied;
    
    public FormUrlEncodedBody(boolean addDefaults)
    {
        this.params = new AttributeMap();
        this.defaultsApplied = false;
        // The second operand is constant, so defaults are added exactly when addDefaults is true.
        if ((addDefaults) && (0 == 0))
        {
            this.defaultsApplied = true;
            addDefaultParams();

            OTString email;
            email = MelvoVioAccountManager.getInstance().getEmail();

            OTString pword;
            pword = MelvoVioAccountManager.getInstance().getPassword();
            // Credentials are sent only when the stored email and password are both non-null and
            // non-empty; otherwise neither user nor pass is added.
            if (null != email)
                if (email.value.length() > 0)
                    if (null != pword)
                        if (pword.value.length() > 0)
                        {
                            this.putParam(email.value, "user");
                            this.putParam(pword.value, "pass");
                        }
        }
    }
    
    /// <summary>
    /// Builds the parameters from a query string of the form a=b&c=d.
    /// </summary>
    public FormUrlEncodedBody(MutableString s)
    {
        this.params = new AttributeMap();
        this.defaultsApplied = false;
        // Text without any '=' yields an empty parameter map.
        if (s.indexOfAnyFrom(0, "=") >= 0)
        {
            boolean decodeValues;
            // Both literal comparisons match, so this is true, and any value that is neither a
            // long nor a double goes through Base64Codec.parseRawValue.
            decodeValues = !(("&" != "&" && !StringUtils.equals("&", "&"))
                    || ("=" != "=" && !StringUtils.equals("=", "=")));
            String separator;
            separator = MutableString.buildCharClass("&");
            SortableList<OTString> sepList;
            sepList = new SortableList<OTString>();
            String[] array;
            // buildCharClass builds separator, so split receives a pattern for the '&' character;
            // empty pieces, such as those from '&&', are skipped in the loop below.
            array = s.getCachedString().split(separator); // split into the name=value parts
            int ix;
            ix = 0;
            while (ix < array.length)
            {
                if (!array[ix].isEmpty())
                {
                    sepList.add(new OTString(array[ix]));
                }
                ix++;
            }
            ix = 0;
            int partCount;
            partCount = sepList.size();
            while (ix < partCount)
            {
                OTString current;
                current = sepList.getAt(ix);
                // A piece needs at least three characters and an '=' after its first character, so
                // 'a=' and '=b' are ignored while 'a=b' passes.
                if ((current.value.length() > 2) && (current.indexOfAny(0, "=") > 0))
                {
                    PcList<OTString> pairList;
                    pairList = current.splitChars("=");
                    // Pieces that do not split into exactly a name and a value are dropped.
                    if (pairList.size() == 2)
                    {
                        OTString key;
                        key = pairList.getAt((long)(0));
                        OTString value;
                        value = pairList.getAt((long)(1));
						ComparableObject val;
                        val = value;
                        // Values are typed in the order long, double, then text; for 'id=42&x=ab',
                        // id is stored as LongValue 42 and x as the text from parseRawValue.
                        if (Base64Codec.isLongValue(value))
                        {
                            val = new LongValue(StringUtil.parseLeadingLong(value.value));
                        }
                        else
                            if (Base64Codec.isDoubleValue(value))
                            {
                                val = new DoubleValue(StringUtil.parseLeadingDouble(value.value));
                            }
                            else
                                if (decodeValues)
                                {
                                    val = Base64Codec.parseRawValue(value).ToOTString();
                                }
                        this.params.put(key, val);
                    }
                }
                ix = ix + 1;
            }
        }
    }
    
    /// <summary>
    /// The map of parameters for this form
    /// </summary>
    public final AttributeMap getParams()
    {
        return this.params;
    }
    
    /// <summary>
    /// Put a new parameter to this form.
    /// </summary>
    private void putValue(MutableString value, String key)
    {
        this.params.put(key,value);
    }
    
    /// <summary>
    /// Put a new parameter to this form.
    /// </summary>
    public final void putParam(String value, String str_NameKey)
    {   
        // The argument order is value first, then the parameter name.
        this.putValue(MutableString.of(value),str_NameKey);
    }

    public final void putLongParam(long value, String str_NameKey) {
        // The number is stored as a LongValue, which ToOTString renders through its own
        // ToOTString.
        this.params.put(str_NameKey, LongValue.create(value));
    }
    
    /// <summary>
    /// Sets the validation token from a ':'-separated list of parameter names.
    /// </summary>
    /// <param name="s">The parameter names, separated by ':'</param>
    public final void addFromString(String s)
    {

        // The names must already be in params, because the token is computed from their current
        // values; an empty string removes validationToken.
        buildValidationToken(new MutableString(s));
    }
    
    /// <summary>
    /// Sets the user credentials
    /// </summary>
    public final void setCredentials(MutableString username, MutableString password)
    {
        // Drops any user entry and stores the username under email, alongside pass.
        this.params.remove(MutableString.of("user"));
        this.putValue(username, "email");
        this.putValue(password, "pass");
    }

    /// <summary>
    /// Builds the validationToken parameter from the values of the named parameters.
    /// </summary>
    private void buildValidationToken(MutableString token)
    {
        if (token.buffer.length() == 0)
        {
            this.params.remove("validationToken");
            return;
        }

        // Find all param names, whose values should be used for hashing...
        PcList<OTString> tokenParts = token.splitByChar(':');
        // An input with no parts also clears any previous token instead of leaving a stale one.
        if (tokenParts.size() == 0)
        {
            this.params.remove("validationToken");
            return;
        }

        // collect all values for the token parts into something we can hash...
        MutableString eVal = new MutableString();
        int ix = 0;
        while (ix < tokenParts.size())
        {
            // The ':' is appended before each later part's value is looked up, so 'user:pass' with
            // both set gives u:p. A missing name in the middle leaves an empty slot, as in u::p,
            // while a missing first name adds no leading ':'.
            if (eVal.buffer.length() > 0)
                eVal.appendChar(':');

            OTString part = tokenParts.getAt(ix);
            // A customerId entry is filled from the account manager's customer id instead of from
            // params, so it need not be put beforehand.
            if (part.containsOption("customerId", true))
            {
                // Special Case: include the customer ID...
                OTString ts = OTString.fromLong(MelvoVioAccountManager.getInstance().getCustomerId(false));
                eVal.appendOtString(ts);
            }
            else
            {
                // Include the value for the requested field name...
                ComparableObject val = this.params.get(part);
                if (null != val)
                    eVal.appendOtString(val.ToOTString());
            }
            ix = ix + 1;
        }

        // Hash it and throw the result into the params dictionary...
        this.params.put("validationToken",eVal.sha256());
    }

    /// <summary>
    /// Builds the form string name=value&name=value; list values repeat their name with a "[]" suffix.
    /// </summary>
    @Override
    public final OTString ToOTString()
    {
        MutableString s;
        s = new MutableString();
        boolean first;
        // first tracks whether anything has been written yet, so '&' goes only between pairs, both
        // across keys and across list elements.
        first = true;
        PcList<ComparableObject> keys;
        keys = this.params.keys();
        int ix;
        ix = 0;
        int keyCount;
        keyCount = keys.size();
        while (ix < keyCount)
        {
            ComparableObject skey;
            skey = keys.getAt((long)(ix));
            MutableString key;
            // Each key and value text passes through Base64Codec.toMutable before being joined.
            key = Base64Codec.toMutable(skey.ToOTString());
            ComparableObject sval;
            sval = this.params.get(skey);
            PcList<ComparableObject> arVal;
			// A PcList value emits one key[]=item pair per element; for example, ids holding 1 and
			// 2 gives ids[]=1&ids[]=2, and an empty list emits nothing for that key.
			arVal=asType(sval, PcList.class);
            if (null!=arVal)
            {
                key.appendString("[]");
                int jx;
                jx = 0;
                int valueCount;
                valueCount = arVal.size();
                while (jx < valueCount)
                {
                    ComparableObject id;
                    id = arVal.getAt((long)(jx));
                    MutableString encodedValue;
                    encodedValue = Base64Codec.toMutable(id.ToOTString());
                    if (!first)
                    {
                        s.appendChar('&');
                    }
                    s.appendMutable(key);
                    s.appendChar('=');
                    s.appendMutable(encodedValue);
                    jx = jx + 1;
                    first = false;
                }
            }
            else
            {
                MutableString encodedValue;
                encodedValue = Base64Codec.toMutable(sval.ToOTString());
                if (!first)
                {
                    s.appendChar('&');
                }
                s.appendMutable(key);
                s.appendChar('=');
                s.appendMutable(encodedValue);
                first = false;
            }
            ++ix;
        }
        return s.ToOTString();
    }
    
    @Override
    public final ByteBlockData getDescriptor()
    {
        OTString str;
        str = this.ToOTString();
        ByteBlockData octets;
        String tempVar;
        // A null rendering is encoded as empty text, giving an empty byte block.
        tempVar = str == null ? "" : str.value;
        octets = otEncoding.Utf8().GetBytes(tempVar);
        return octets;
    }
    
    /// <summary>
    /// Adds the default parameters to the request
    /// </summary>
    public final void addDefaultParams ()
    {
        this.putParam(otDevice.getInstance().getPlatformId(), "platform");
        this.putParam(otDevice.getInstance().getModel(), "platudid");
        this.putParam(otDevice.getInstance().getOsVersion(), "OS");
        this.putParam(otDevice.getInstance().getLocale(), "language");
        this.putParam(new BuildInfo().version.value, "ReaderVersion");
        OTString sOEMName;
        sOEMName = otApplication.Instance().GetBuildIdentifier();

        if (null != sOEMName)
        {
            if (sOEMName.value.length() > 0) {
                this.putParam(sOEMName.value, "OEM");
            }
        }
        // When setting 125 exists, its string is sent as debug; setting 133 likewise supplies
        // demo.
        if (SettingsManager.getInstance().hasSetting(125))
        {
            OTString s,tHolder;
            tHolder = SettingsManager.getInstance().getString(125, (OTString) null);
            s = tHolder;
            this.putParam(s.value, "debug");
        }
        
        if (SettingsManager.getInstance().hasSetting(133))
        {
            OTString tHolder;
            tHolder = SettingsManager.getInstance().getString(133, (OTString) null);
            this.putParam(tHolder.value, "demo");
        }

        String s_modelInfo;
        s_modelInfo = otDevice.getInstance().getDeviceModel();
        // The device model is only sent when it is non-null and non-empty.
        if ((null !=s_modelInfo) && (s_modelInfo.length() > 0))
        {
            this.putParam(s_modelInfo, "model");
        }
    
        // supportsOtPub and supportsProductDRM are always sent as '1'; supportsAudio is added only
        // when Flags.enabled is set, and supportsSubscription only when Flags.verboseLogging is
        // set.
        this.putParam("1","supportsOtPub");
        this.putParam ("1","supportsProductDRM");
        if (Flags.enabled)
            this.putParam("1", "supportsAudio");
        if (Flags.verboseLogging)
            this.putParam("1", "supportsSubscription");
    }
    
    /// <summary>
    /// The MIME type of this body.  Will always be the content type for form-urlencoded requests
    /// </summary>
    @Override
    public final String getContentType()
    {
        return "application/x-www-form-urlencoded";
    }
}
