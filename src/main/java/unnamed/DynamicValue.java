/*
 * Holds one column value tagged with a type code and converts it on request to long, double or
 * text. Each setter stores the new value and clears every other representation and its flag, so a
 * getter never returns a conversion left over from an earlier value. Getters convert lazily: a
 * number parsed from text is written back into longValue or doubleValue, and a formatted number
 * goes into textValue, with the matching flag set so later calls reuse it. copyFrom moves the
 * whole state at once, sharing the same blob and string references.
 */
package unnamed;

public class DynamicValue extends ComparableObject{
    protected double doubleValue;
    protected long longValue;
    protected ByteBuf blobValue;
    /**
     * True when textValue holds the text form of the current value, either set directly by setText
     * or produced by getText.
     */
    protected boolean textCached;
    protected String textValue;
    /**
     * True when longValue is valid for the current value; set by setLong or by a successful text
     * parse in getLong.
     */
    protected boolean intCached;
    protected boolean doubleCached;

    protected String columnName = "";
    // type code: 1 integer, 2 float, 3 text, 4 blob, 5 null
    protected int type = 0;
    public DynamicValue() {
    }

    public final void setColumnName(
            String columnName
    ){
        this.columnName = columnName;
    }

    public final void setLong(
            long value
    ){
        type = 1;
        longValue = value;
        intCached = true;
        blobValue = null;
        doubleValue = 0;
        doubleCached = false;
        textValue = null;
        textCached = false;
    }

    public final void setDouble(
            double value
    ) {
        type = 2;
        doubleValue = value;
        doubleCached = true;
        longValue = 0;
        intCached = false;
        blobValue = null;
        textValue = null;
        textCached = false;
        return;
    }

    public final void setText(
            String value
    ) {
        // Skips the update when textCached is set and value is the very reference already held; an
        // equal but distinct String still goes through and resets the state.
        if ((!textCached)
                || (value != textValue)) {
            type = 3;
            textValue = value;
            textCached = true;
            doubleValue = 0;
            doubleCached = false;
            longValue = 0;
            intCached = false;
            blobValue = null;
        }
        return;
    }

    public final void setBlob(
            ByteBuf value
    ) {
        // Same reference check as setText, but tied to type 4, so a blob is only skipped when it
        // is already the current value.
        if ((type != 4)
                || (value != blobValue)) {
            type = 4;
            blobValue = value;

            doubleValue = 0;
            doubleCached = false;
            longValue = 0;
            intCached = false;
            textValue = null;
            textCached = false;
        }
        return;
    }

    public final void setNull() {
        // Repeated calls on a value that is already null do nothing.
        if (type != 5) {
            type = 5;
            blobValue = null;
            doubleValue = 0;
            doubleCached = false;
            longValue = 0;
            intCached = false;
            textValue = null;
            textCached = false;
        }
        return;
    }

    public final void copyFrom(
            DynamicValue other
    ) {
        // Flags are copied together with the values they describe, so cached conversions stay
        // consistent; blobValue and textValue end up as references shared with other.
        columnName = other.columnName;
        type = other.type;
        textValue = other.textValue;
        textCached = other.textCached;
        doubleValue = other.doubleValue;
        doubleCached = other.doubleCached;
        longValue = other.longValue;
        intCached = other.intCached;
        blobValue = other.blobValue;
        return;
    }

    public final boolean isNull(){
        return type == 5;
    }

    public final String getColumnName(){
        return columnName;
    }

    public final long getLong() {
        // Stays -1 for type 0 and for text that cannot be converted.
        long result = -1;
        int n = type;
        if (n != 1) {
            if (n != 2) {
                if (n != 3) {
                    if (n != 5) {
                        return result;
                    }
                    // SQL null reads as 0.
                    return 0;
                }
                // Text is parsed once through toNumber and the result cached; if the text is null
                // or toNumber yields null, -1 is returned and nothing is cached, so the next call
                // tries again.
                if (!intCached) {
                    LongValue obj;
                    obj = null;
                    if (textValue != null) {
                        obj = OTString.fromString(textValue).toNumber();
                    }
                    if (obj != null) {
                        result = obj.getValue();
                        longValue = result;
                        intCached = true;
                    }
                } else {
                    result = longValue;
                }
            } else {
                // The cast truncates toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
                result = (long) doubleValue;
            }
        } else {
            result = longValue;
        }
        return result;
    }

    public final double getDouble() {
        double result = -1;
        int n = type;
        if (n != 1) {
            if (n != 2) {
                if (n != 3) {
                    if (n != 5) {
                        return result;
                    }
                    return 0;
                }
                if (!doubleCached) {
                    DoubleValue obj;
                    obj = null;
                    if (textValue != null) {
                        OTString sValue;
                        sValue = OTString.fromString(textValue);
                        // Empty text and text that Base64Codec.isDecimal rejects leave the result
                        // at -1 without caching; otherwise parseLeadingDouble reads the number and
                        // it is cached.
                        if ((sValue.value.length() != 0)
                                && (Base64Codec.isDecimal(sValue) == true)) {
                            obj = new DoubleValue(
                                    StringUtil.parseLeadingDouble(sValue.value)
                            );
                        }
                    }
                    if (obj != null) {
                        result = obj.getValue();
                        doubleValue = result;
                        doubleCached = true;
                    }
                } else {
                    result = doubleValue;
                }
            } else {
                result = doubleValue;
            }
        } else {
            // A long value widens to double.
            result = longValue;
        }
        return result;
    }

    public final String getText() {
        String result;
        // Once formatted, the text is reused until a setter clears textCached; type 5 leaves
        // textValue null, so null is returned and cached.
        if (!textCached) {
            textValue = null;
            int n = type;
            if (n != 1) {
                if (n != 2) {
                    // Blob and unset values format as the empty string.
                    if (n != 5) {
                        textValue = "";
                    }
                } else {
                    // %.16f always prints sixteen decimals in the default locale, e.g. 1.5 becomes
                    // "1.5000000000000000".
                    textValue = String.format("%1$.16f", doubleValue);
                }
            } else {
                // e.g. 42 becomes "42".
                textValue = String.format("%1$d", longValue);
            }
            textCached = true;
        }
        result = textValue;
        return result;
    }

    public final ByteBuf getBlob() {
        ByteBuf result;
        // The stored buffer itself is returned, not a copy; it is null unless the type is 4.
        result = blobValue;
        return result;
    }
}
