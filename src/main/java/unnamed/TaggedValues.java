/*
 * Pairs an int id with a list of label strings; the one-argument constructor leaves labels null,
 * so getLabels can return null.
 */
package unnamed;

public final class TaggedValues extends ComparableObject
{
	public final int getId() { return this.id; }
	public final TypedArray2<String> getLabels() { return this.labels; }
	
	public TaggedValues(int id) {
		this(id, null);
	}

	public TaggedValues(int id, TypedArray2<String> labels) {
		this.id = id;
		this.labels = labels;
	}
	
	protected int id;
	protected TypedArray2<String> labels;
}
