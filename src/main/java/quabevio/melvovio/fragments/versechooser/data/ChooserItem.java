/*
 * Holds one row of the verse chooser's expandable list: a type code, a title, an optional key, an
 * optional contents node, a page number and display flags. Rows of type 5 tie their visibility to
 * HideExpandStatePersistance. They read it once at construction and write it on each setVisible
 * call, both under mKey.
 */
package quabevio.melvovio.fragments.versechooser.data;

import quabevio.melvovio.fragments.versechooser.util.HideExpandStatePersistance;

import unnamed.ContentsEntry;

//represents each row in the expandable list
public class ChooserItem
{
    private String mTitle;
    private String mPageNumber;
    private int mType;

    /**
     * Set only by the key constructor. Type 5 rows use it as their persistence key, so two rows
     * built with the same key share one stored visibility.
     */
    private String mKey    = "";    // provided in case we need to know
    // not necessary for all types.
    // initialized to empty.

    private boolean isVisible  = true;
    private boolean hasDivider = true;
    private boolean hideExpand = false;
    private ContentsEntry mNode;

    public ChooserItem(int type, String title)
    {
        mTitle = title;
        mType = type;
    }

    // rows of type 5 restore their persisted visibility
    public ChooserItem(int type, String title, String key)
    {
        mTitle = title;
        mType = type;
        mKey = key;

        // The stored state reads as true when nothing was saved, so a key never seen before starts
        // visible.
        if(type == 5)
        {
            isVisible = HideExpandStatePersistance.getState(mKey);
        }
    }

    public ChooserItem(int type, String title, boolean hideExpand)
    {
        mTitle = title;
        mType = type;
        this.hideExpand = hideExpand;
    }

    public ChooserItem(ContentsEntry nodeData)
    {
        mNode = nodeData;
        // Rows built from a node alone always get type 2 and have no title.
        mType = 2;
    }

    /**
     * Unlike the one-argument node constructor, this one leaves mType at its default of 0.
     */
    public ChooserItem(ContentsEntry nodeData, String title)
    {
        mNode = nodeData;
        mTitle = title;
    }

    public ContentsEntry getNode()
    {
        return mNode;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public int getType()
    {
        return mType;
    }

    public static final int TYPE_ITEM = -1;

    public void setVisible(boolean b)
    {
        // persist the state for rows of type 5
        isVisible = b;
        if(mType == 5)
        {
            HideExpandStatePersistance.setState(mKey, isVisible);
        }
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void setHasDivider(boolean val)
    {
        hasDivider = val;
    }

    public boolean hasDivider()
    {
        return hasDivider;
    }

    public String getPageNumber()
    {
        return mPageNumber;
    }

    public void setPageNumber(String pageNumber)
    {
        mPageNumber = pageNumber;
    }

    public boolean isHideExpand()
    {
        return hideExpand;
    }
}
