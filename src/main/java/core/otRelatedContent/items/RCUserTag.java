package core.otRelatedContent.items;

import unnamed.UserTag;

/**
 * This class is used to represent user-generated tags as entities.
 *
 * Since tags are already matched to the text, it does not look for actual entity
 * matches.
 */
public class RCUserTag extends RCLookupItem {

	/**
	 * Constructs the entity using the given tag.
	 *
	 * @param idea The tag to make the entity from.
	 */
	public RCUserTag(UserTag idea) {
		// A null tag passes a null name here and gets id 0 below.
		super(idea == null || idea.getStoredName() == null ? null : idea.getStoredName().value);

		this.mTagId = idea == null ? 0 : idea.GetObjectId();
		// Tags are already matched to the text, so entity matches are not sought.
		this.mTryEntityMatches = false;
	}


	/** The identifier of this tag.  */
	public long GetTagId() { return mTagId; }
	private long mTagId;
}
