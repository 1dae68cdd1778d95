package unnamed;

/**
 * Spine item held in memory. getId is its index, getPath its href and getSpineId the id of its spine.
 */
public final class SpinePage extends ComparableObject implements NodeRef
{
	private long index;
	NodeRef previous;
	NodeRef next;
	private String href;
	private String spineId;

	public SpinePage(long index, String href, String spineId)
	{
		this.index = index;
		this.previous = null;
		this.next = null;
		this.href = href;
		this.spineId = spineId;
	}

	@Override
	public final long getId()
	{
		return this.index;
	}

	@Override
	public final String getPath()
	{
		return this.href;
	}

	@Override
	public final String getSpineId()
	{
		return this.spineId;
	}

	@Override
	public final NodeRef getParent()
	{
		return this.next;
	}
}
