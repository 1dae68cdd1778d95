package unnamed;

/**
 * @category String Utility
 * @category Entity
 */
public class MappingPair extends Entity {
    public MappingPair() {}
    
    protected ManagedString key = new ManagedString("");
    protected ManagedString value = new ManagedString("");
    
    public final void setKey(ManagedString key) {
        // Reference comparison: assigning the same object again changes nothing.
        if (this.key != key) {
            this.key = null;
            this.key = key;
        }
    }
    
    public final void setValue(ManagedString value) {
        if (this.value != value) {
            this.value = null;
            this.value = value;
        }
    }
        
    public final ManagedString toDisplayString(){
        // Renders as key => "value", so key a with value b gives a => "b".
        MutableString result = new MutableString(this.key);
        result.appendString(" => \"");
        result.appendOtString(this.value);
        result.appendString("\"");
        return result.ToOTString();
    }
    
}
