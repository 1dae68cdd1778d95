/*
 * Holds a key and value string pair, both starting empty, and renders it as key => "value". For
 * key abc and value 1, the text is abc => "1".
 */
package unnamed;

/**
 * @category String Utility
 * @category Entity
 */
public class MappingPair extends ComparableObject {
    public MappingPair() {}
    
    protected OTString key = new OTString("");
    protected OTString value = new OTString("");
    
    public final void setKey(OTString key) {
        // The field is only replaced when a different object is passed; passing the current object
        // changes nothing.
        if (this.key != key) {
            this.key = null;
            this.key = key;
        }
    }
    
    public final void setValue(OTString value) {
        if (this.value != value) {
            this.value = null;
            this.value = value;
        }
    }
        
    public final OTString toDisplayString(){
        MutableString result = new MutableString(this.key);
        result.appendString(" => \"");
        result.appendOtString(this.value);
        result.appendString("\"");
        return result.ToOTString();
    }
    
}
