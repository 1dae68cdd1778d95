/*
 * Holds one boolean, created only through of(), and turns it into a JsonPrimitive to meet the
 * JsonConvertible contract.
 */
package unnamed;

public final class BooleanValue extends ComparableObject implements JsonConvertible {
    protected boolean value;

    private BooleanValue(boolean value) {
        this.value = value;
    }

    public static BooleanValue of(boolean value){
        return new BooleanValue(value);
    }

    public final boolean getValue(){ return this.value; }

    @Override
    public final JsonValue ToJsonValue() {
        return new JsonPrimitive(this.value);
    }
}
