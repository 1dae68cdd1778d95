/*
 * Ordered list of value objects, which SqliteQueryResult binds by position as query parameters.
 * Lists are built through static factories or append methods that wrap longs as LongValue and
 * strings as OTString. getItem returns null rather than failing on an out-of-range index.
 */
package unnamed;

public final class ValueList extends ComparableObject{
    protected TypedList<ComparableObject> items;

    public ValueList(){
        items = new TypedList<ComparableObject>(ComparableObject.class);
    }

    /**
     * Constructors are private; fromLong, fromString and fromOTString each build a list with one
     * item.
     */
    private ValueList(
        long value
    ){
        this();
        appendLong(value);
    }

    private ValueList(
            String value
    ){
        this(OTString.fromString(value));
    }

    private ValueList(
            OTString value
    ){
        this();
        appendOTString(value);
    }

    public static ValueList fromLong(long value){
        return new ValueList(value);
    }

    public static ValueList fromString(String value){
        return new ValueList(value);
    }

    public static ValueList fromOTString(OTString value){
        return new ValueList(value);
    }

    /**
     * Shallow copy: the new list holds the same element objects in the same order.
     */
    public final ValueList copy(){
        ValueList result = new ValueList();
        int i = 0;
        while(i < items.Length()){
            result.items.Append(items.GetAt(i));
            i++;
        }
        return result;
    }

    public final ComparableObject getItem(
        int index
    ){
        ComparableObject obj;
        obj = null;
        if (items == null) {
            return null;
        }
        // Out-of-range indexes, including negative ones, return null rather than throwing.
        if ((index < 0)
                || (index >= items.Length())) {
            return obj;
        }
        obj = items.GetAt(index);
        return obj;
    }

    public final void appendLong(
        long value
    ){
        LongValue obj;
        obj = new LongValue(value);
        items.Append(obj);
        return;
    }

    public final void addLong(long value){
        appendLong(value);
    }

    /**
     * Wraps the string in a new OTString, while appendOTString adds the given object as is and
     * fromString goes through OTString.fromString.
     */
    public final void appendString(
        String value
    ){
        OTString obj;
        obj = new OTString(value);
        items.Append(obj);
        return;
    }


    public final void appendOTString(
        OTString value
    ){
        items.Append(value);
    }

    public final int size(){
        int result;
        result = 0;
        if (items != null) {
            result = items.Length();
        }
        return result;
    }

    public final void clear(){
        if (items != null) {
            items.Clear();
        }
        return;
    }
}
