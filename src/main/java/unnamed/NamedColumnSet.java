/*
 * Pairs a label with a fixed list of column names, wrapping the varargs into a TypedArray2.
 */
package unnamed;

public class NamedColumnSet extends ComparableObject{
    public String label;
    public IndexedIterable<String> columnNames;
    
    public NamedColumnSet(String label, String... columnNames){
        this.columnNames = new TypedArray2<String>(String.class, columnNames);                
        this.label = label;
    }
}
