/*
 * Map from String keys to value objects: longs are wrapped as LongValue, text as OTString, and an
 * absent value is stored as the shared NULL_STRING marker rather than as Java null. Every put path
 * rejects a null key with otArgumentException before reaching put2. getLong converts whatever is
 * stored back to a long, and ToOTString renders one line per entry.
 */
package unnamed;

import core.otFoundation.exception.otArgumentException;

public final class ValueDictionary extends DefaultValueMap<String, ComparableObject>{

    /**
     * Stored in place of null values, so a key set to null stays present in the map.
     */
    static OTString NULL_STRING = new OTString("null");

    public ValueDictionary(){
        super(ComparableObject.class);
    }

    /**
     * Copies entries over a snapshot of the source keys; null values are stored again as
     * NULL_STRING.
     */
    public ValueDictionary(DefaultValueMap<String, ComparableObject> source){
        this();
        IndexedIterable<String> keys;
        int index;
        keys = source.snapshotKeys();
        index = 0;
        while (index < keys.Length()) {
            String key;
            ComparableObject value;
            key = keys.GetAt(index);
            value = source.get(key);
            if (value != null) {
                // A null key throws whether the value is null or not, here or inside putNull.
                if (key == null) {
                    throw new otArgumentException("key","key cannot be NULL");

                }
                put2(key,value);
            } else {
                putNull(key);
            }
            ++index;
        }
    }

    public static ValueDictionary ofText(String key,String value){
        ValueDictionary _result =  new ValueDictionary();
        _result.putText(key,value);
        return _result;
    }

    public static ValueDictionary ofLong(String key,long value){
        ValueDictionary _result = new ValueDictionary();
        _result.putLong(key,value);
        return _result;
    }

    public final void putText(String key,String value){
        OTString send;
        // Null text becomes the null marker through putString.
        if (value == null) {
            send = null;
        } else {
            send = OTString.fromString(value);
        }
        this.putString(key,send);
    }

    public final void putString(String key, OTString value){

        if (key == null) {
            throw new otArgumentException("key","key cannot be NULL");

        }
        if (value == null) {
            putNull(key);
        } else {
            put2(key,value);
        }
    }

    /**
     * Same behavior as putString.
     */
    public final void putManagedString(String key, OTString value){
        putString(key,value);
    }

    public final void putTextByOTKey(
            OTString key,
            String value
    ){
        String keyText;
        // A null OTString key becomes a null String, which putString rejects with otArgumentException.
        if (key == null) {
            keyText = null;
        } else {
            keyText = key.value;
        }
        putText(keyText,value);
    }

    /**
     * Unlike putTextByOTKey, the null check happens here, before key.value is read.
     */
    public final void putLongByOTKey(OTString key,long value) {
        if (key == null) {
            throw new otArgumentException("key","key cannot be NULL");
        }
        putLong(key.value,value);
    }

    public final void putLong(String key,long value){
        if (key == null) {
            throw new otArgumentException("key","key cannot be NULL");
        }
        put2(key,new LongValue(value));
    }

    public final void putNull(String key){
        if (key == null) {
            throw new otArgumentException("key","key cannot be NULL");
        }
        put2(key,NULL_STRING);
    }

    /**
     * Missing keys give 0; otherwise conversion tries LongValue, then OTString through
     * parseLeadingLong, then DoubleValue truncated toward zero, e.g. 3.9 gives 3, and any other
     * type gives 0.
     */
    public final long getLong(String key){
        long result = 0;
        ComparableObject obj;
        obj = get(key);
        if (obj == null) {
            return result;
        }
        long converted;
        {
            LongValue lngObj = ComparableObject.asType(obj, LongValue.class);
            if (lngObj != null) {
                converted = lngObj.getValue();
            } else {
                OTString sValue;
                sValue = ComparableObject.asType(obj, OTString.class);
                if (sValue != null) {
                    converted = StringUtil.parseLeadingLong(sValue.value);
                } else {
                    DoubleValue dblObj;
                    dblObj = ComparableObject.asType(obj, DoubleValue.class);
                    if (dblObj != null) {
                        converted = (long) dblObj.getValue();
                    } else {
                        converted = result;
                    }
                }
            }
            result = converted;
        }
        return result;

    }

    @Override
    public final OTString ToOTString(
    ){
        OTString result;
        MutableString builder;
        builder = new MutableString();
        // Each entry adds a line of the key, a colon and space, the value's text, and a newline.
        for (String key : this) {
            builder.appendFormat(
                    "%s: %s\n",
                    new Object[]{key, this.get(key).ToOTString().value}
            );
        }
        result = builder.ToOTString();
        return result;
    }
}
