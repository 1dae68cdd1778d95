/*
 * Describes an entity category by its integer id (1 to 5), giving its text identifier, localized
 * singular and plural titles, and an icon. TypeForIdentifier keeps a static list of instances and
 * creates one the first time an id is requested, so repeated lookups share the same object until
 * ClearCache empties the list. The two static converters map between text ids and integer ids, and
 * the string constructor goes through one of them to the integer setup.
 */
package core.otRelatedContent.entity;

import core.otFoundation.image.otImage;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.Localizer;
import unnamed.MutableString;
import unnamed.SortableList;

public class RCEntityType extends ComparableObject
{
    protected MutableString mIdentifier;
    protected int mIntIdentifier;

    protected MutableString mTitle;
    protected MutableString mPluralTitle;
    protected otImage mIcon;

    /**
     * Cache searched and filled by TypeForIdentifier; it is created on first use, so ClearCache
     * does nothing before then.
     */
    public static SortableList<ComparableObject> types;

    public static void ClearCache()
    {
        if(types != null)
        {
            types.clear();
        }
    }

    /**
     * A linear search by integer id; on a miss it builds a new type and appends it, so any int,
     * even an unknown one, gets a cached entry.
     */
    public static RCEntityType TypeForIdentifier(int identifier)
    {
        if(types == null)
        {
            types = new SortableList<>();
        }

        int count = types.size();
        for(int i = 0; i < count; i++)
        {
            RCEntityType type = (RCEntityType)types.get(i);
            if(type.GetIntIdentifier() == identifier)
            {
                return(type);
            }
        }

        RCEntityType newType = new RCEntityType(identifier);
        types.add(newType);

        return(newType);
    }

    /**
     * Unrecognised text maps to 0, so the stored char identifier becomes "unknown" rather than the
     * text passed in.
     */
    public RCEntityType(String identifier)
    {
        int intIdentifier = EntityTypeIntIdFromCharId(identifier);
        InitFromIntId(intIdentifier);
    }

    public RCEntityType(int identifier)
    {
        InitFromIntId(identifier);
    }

    public void InitFromIntId(int identifier)
    {
        MutableString titleID = new MutableString(RCEntityType.EntityTypeCharIdFromIntId(identifier));
        mIdentifier = titleID;
        mIntIdentifier = identifier;

        MutableString imageName;

        mTitle = new MutableString();
        mPluralTitle = new MutableString();

        // Ids outside 1 to 5 leave both titles empty and the icon unset.
        switch(identifier)
        {
            case 1:
            {
                mTitle.setString(Localizer.localize("rg_person"));
                mPluralTitle.setString(Localizer.localize("rg_people"));
                imageName = new MutableString();
                imageName.appendString("people_icon.png");

                mIcon = otImage.GetNamedImage(imageName);
                break;
            }
            case 2:
            {
                mTitle.setString(Localizer.localize("rg_place"));
                mPluralTitle.setString(Localizer.localize("rg_places"));
                imageName = new MutableString();
                imageName.appendString("places_icon.png");

                mIcon = otImage.GetNamedImage(imageName);
                break;
            }
            // Things (3) and topics (5) load the same icon file.
            case 3:
            {
                mTitle.setString(Localizer.localize("rg_thing"));
                mPluralTitle.setString(Localizer.localize("rg_things"));
                imageName = new MutableString();
                imageName.appendString("topic_icon.png");

                mIcon = otImage.GetNamedImage(imageName);
                break;
            }
            case 4:
            {
                mTitle.setString(Localizer.localize("rg_event"));
                mPluralTitle.setString(Localizer.localize("rg_events"));

                mIcon = otImage.GetNamedImage(MutableString.of("time.png"));
                break;
            }
            case 5:
            {
                mTitle.setString(Localizer.localize("rg_topic"));
                mPluralTitle.setString(Localizer.localize("rg_topics"));
                imageName = new MutableString();
                imageName.appendString("topic_icon.png");

                mIcon = otImage.GetNamedImage(imageName);
                break;
            }
        }
    }

    public MutableString GetCharIdentifier()
    {
        return(mIdentifier);
    }

    public int GetIntIdentifier()
    {
        return(mIntIdentifier);
    }

    public MutableString GetTitle()
    {
        return(mTitle);
    }

    public MutableString GetPluralTitle()
    {
        return(mPluralTitle);
    }

    public otImage GetIcon()
    {
        return(mIcon);
    }

    /**
     * Inverse of EntityTypeIntIdFromCharId for ids 1 to 5; any other id, including 0, gives
     * "unknown".
     */
    public static String EntityTypeCharIdFromIntId(int typeId)
    {
        String result;
        switch(typeId)
        {
            case 1:
                result = "person";
                break;
            case 2:
                result = "place";
                break;
            case 3:
                result = "thing";
                break;
            case 4:
                result = "event";
                break;
            case 5:
                result = "topic";
                break;
            default:
                result = "unknown";
                break;
        }

        return(result);
    }

    public static int EntityTypeIntIdFromCharId(String typeId)
    {
        int result;

        // StringUtils.equals returns false for null, so a null or unrecognised id yields 0.
        if(typeId == "person" || StringUtils.equals("person", typeId))
        {
            result = 1;
        }
        else if(typeId == "place" || StringUtils.equals("place", typeId))
        {
            result = 2;
        }
        else if(typeId == "thing" || StringUtils.equals("thing", typeId))
        {
            result = 3;
        }
        else if(typeId == "topic" || StringUtils.equals("topic", typeId))
        {
            // Topic is tested before event, but the values still match the int-to-text table:
            // topic is 5 and event is 4.
            result = 5;
        }
        else if(typeId == "event" || StringUtils.equals("event", typeId))
        {
            result = 4;
        }
        else
        {
            result = 0;
        }

        return(result);
    }
}
