/*
 * Base for text locations within a product: it keeps a product id and an optional anchor string,
 * and leaves finding the physical, word and verse parts to subclasses. Static helpers copy a
 * location by its concrete kind and rebuild one from a JSON object. ToJsonValue writes the
 * productId, physicalLocation, wordLocation, verseLocation and anchor keys that parseLocation
 * reads. getHash and getAnchorHash mix the anchor into the identity through Hash64.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

public abstract class Location extends ComparableObject implements IdentifiedLocation, HasVerseLocation, LocatableMarker, JsonConvertible
{
    /**
     * The kind checks run in order and a later match replaces an earlier copy, so an object that
     * is both a verse and a word location is copied as a word location. The anchor reference is
     * then carried over to the copy.
     */
    public static Location copyLocation(Location location)
    {
        otEPubLocation physicalSource = ComparableObject.asType(location, otEPubLocation.class);
        Location copy = null;
        
        if(physicalSource != null)
        {
            copy = otEPubLocation.copyOf(physicalSource);
        }
        
        otVerseLocation verseSource = ComparableObject.asType(location, otVerseLocation.class);
        
        if(verseSource != null){
            copy = otVerseLocation.copyOf(verseSource);
        }
        
        otEPubWordLocation word = ComparableObject.asType(location, otEPubWordLocation.class);
        
        if(word != null){
            copy = otEPubWordLocation.copyOf(word);
        }
        
        if(copy != null && location != null && location.anchor != null)
        {
            copy.anchor = location.anchor;
        }
        
        return copy;
    }
    
    public Location(long siteId)
    {
        this.id = siteId;
        this.anchor = null;
    }
    
    @Override
    public final long getProductId()
    {
        return this.id;
    }
    
    public void setId(long value)
    {
        this.id = value;
    }
    
    public final long getId()
    {
        return this.id;
    }
    
    /**
     * The product id, under the name VerseKey and the callers use for it.
     */
    public long getVerse()
    {
        return this.id;
    }
    
    /**
     * Identifies the location: GetHash, with the anchor mixed in when there is one.
     */
    public long getHash()
    {
        long hash = this.GetHash();
        return this.anchor == null ? hash : Hash64.hash(this.anchor, hash);
    }
    
    public final otVerseLocation asVerseLocation()
    {
        return ComparableObject.asType(this, otVerseLocation.class);
    }
    
    public final otEPubWordLocation asEPubWordLocation()
    {
        return ComparableObject.asType(this, otEPubWordLocation.class);
    }
    
    /**
     * The location a physical reference stands for; null stays null.
     */
    public static Location fromReference(ReferenceBase reference)
    {
        return reference;
    }
    
    public final otEPubLocation getPhysicalLocation()
    {
        // Attaches this location's word location to the physical source before returning it, so
        // the source is changed in place. Returns null when findPhysical gives nothing.
        ReferenceBase source = this.findPhysical();
        
        if(source != null)
        {
            otEPubWordLocation wordLocation = this.findWordLocation();
            
            if(wordLocation != null)
            {
                source.setWordLocation(wordLocation);
            }
        }
        
        return ComparableObject.asType(source, otEPubLocation.class);
    }
    
    public final OTString getAnchor()
    {
        return this.anchor;
    }
    
    public OTString getAnchorFragment()
    {
        // Without a '#', the whole anchor is returned; otherwise the second piece of the split is.
        // For example, ch1.xhtml#p5 gives p5 and a#b#c gives b.
        if(this.anchor == null || this.anchor.indexOfFrom(0, '#') < 0)
        {
            return this.anchor;
        }
        
        PcList<OTString> values = this.anchor.splitChar('#');
        if(values.size() <= 1)
        {
            return this.anchor;
        }
        
        return values.getAt(1);
    }
    
    public final void setAnchor(OTString value)
    {
        if(this.anchor != value)
        {
            this.anchor = null;
            this.anchor = value;
        }
    }
    
    public long getAnchorHash()
    {
        // Unlike getHash, this always hashes the anchor together with the product id, even when
        // the anchor is null.
        return Hash64.hash(this.anchor, this.id);
    }
    
    @Override
    public final otVerseLocation getVerseLocation()
    {
        return this.findVerseLocation();
    }
    
    public final otEPubWordLocation getWordLocation()
    {
        return this.findWordLocation();
    }
    
    public static Location parseLocation(JsonObjectValue valueMap)
    {
        if(valueMap == null)
        {
            return null;
        }
        
        JsonPrimitive siteIdValue = ComparableObject.asType(valueMap.getField("productId"), JsonPrimitive.class);
        JsonObjectValue physicalMap = valueMap.getObject("physicalLocation");
        JsonObjectValue wordMap = valueMap.getObject("wordLocation");
        JsonObjectValue verseMap = valueMap.getObject("verseLocation");
        
        // Returns null when physical or word data comes with neither a productId nor a verse map.
        // With only a verse map, the site id stays 0.
        if(siteIdValue == null && (physicalMap != null || wordMap != null) && verseMap == null)
        {
            return null;
        }
        
        Location derivedLocation = null;
        
        long siteId = 0;
        if(siteIdValue != null)
        {
            siteId = JsonConverter.asLong(siteIdValue.value);
        }
        
        // When a physical location is present, it becomes the base object, and the word and verse
        // parts are attached to it instead of replacing it. For example, word and verse maps
        // without a physical map give a word location that carries the verse.
        if(physicalMap != null)
        {
            derivedLocation = otEPubLocation.create(siteId, physicalMap.getLong("fileIndex"), physicalMap.getLong("fileOffset"));
        }
        
        if(wordMap != null)
        {
            otEPubWordLocation wordLocation = otEPubWordLocation.create(siteId, wordMap.getInt("blockId"), wordMap.getInt("wordId"));
            
            if(derivedLocation == null)
            {
                derivedLocation = wordLocation;
            }
            else
            {
                derivedLocation.setWordLocation(wordLocation);
            }
        }
        
        // Called even when verseMap is null; only a non-null result is used.
        otVerseLocation verseLocation = otVerseLocation.fromValueMap(verseMap, siteId);
        if(verseLocation != null)
        {
            if(derivedLocation == null)
            {
                derivedLocation = verseLocation;
            }
            else
            {
                derivedLocation.setVerseLocation(verseLocation);
            }
        }
        
        // The anchor is applied last, and only when some location was built.
        String anchor = valueMap.getString("anchor");
        if(anchor != null && derivedLocation != null)
        {
            derivedLocation.setAnchor(new OTString(anchor));
        }
        
        return derivedLocation;
    }
    
    @Override
    public JsonValue ToJsonValue()
    {
        JsonObjectValue dataMap = new JsonObjectValue();
        
        // Anchor priority: this location's own anchor, else the verse location's fragment, else
        // the word location's fragment. Each is taken only while the earlier ones are null.
        OTString anchor = this.anchor;
        
        otVerseLocation verseLocation = this.findVerseLocation();
        
        if(verseLocation != null)
        {
            dataMap.putValue("verseLocation", verseLocation.toValueMap());
            if(anchor == null)
            {
                anchor = verseLocation.getAnchorFragment();
            }
        }
        
        boolean hasBookmark = false;
        
        // A Bookmark writes its offsets, cast to int, under searchLocation and suppresses the
        // wordLocation block below.
        Bookmark searchLocation = ComparableObject.asType(this, Bookmark.class);
        if(searchLocation != null)
        {
            hasBookmark = true;
            JsonObjectValue searchMap = new JsonObjectValue();
            
            searchMap.putInt("blockId", (int)searchLocation.getStartOffset());
            searchMap.putBoolean("IsWordCountForVerse", searchLocation.hasEndOffset());
            searchMap.putInt("wordCountInVerse", (int)searchLocation.getEndOffset());
            searchMap.putInt("wordCountInBlock", (int)searchLocation.getResolvedOffset());
            
            dataMap.putObject("searchLocation", searchMap);
        }
        
        // productId, physicalLocation and wordLocation are written only for a positive id, so an
        // id of 0 yields at most verse, search and anchor data.
        if(this.id > 0)
        {
            dataMap.putLongAsString("productId", this.id);
            
            otEPubLocation physicalLocation = this.getPhysicalLocation();
            if(physicalLocation != null)
            {
                JsonObjectValue physicalMap = new JsonObjectValue();
                
                // fileIndex and fileOffset are written as strings, taken from getSectionIndex and
                // getOffset.
                physicalMap.putLongAsString("fileIndex", physicalLocation.getSectionIndex());
                physicalMap.putLongAsString("fileOffset", physicalLocation.getOffset());
                
                dataMap.putObject("physicalLocation", physicalMap);
            }
            
            if( !hasBookmark )
            {
                otEPubWordLocation wordLocation = this.findWordLocation();
                
                if( wordLocation != null )
                {
                    JsonObjectValue wordMap = new JsonObjectValue();
                    
                    // blockId is taken from the word location's getBook value.
                    wordMap.putInt("blockId", (int)wordLocation.getBook());
                    wordMap.putInt("wordId", (int)wordLocation.wordIndex);
                    
                    dataMap.putObject("wordLocation", wordMap);
                    
                    if(anchor == null)
                    {
                        anchor = wordLocation.getAnchorFragment();
                    }
                }
            }
        }
        
        if(anchor != null)
        {
            dataMap.putString("anchor", anchor.value);
        }
        
        return dataMap;
    }
    
    /**
     * Subclasses return their physical reference or null; getPhysicalLocation, and through it
     * ToJsonValue, depend on it.
     */
    public abstract ReferenceBase findPhysical();
    
    public abstract void setWordLocation(otEPubWordLocation wordLocation);
    
    public abstract void setVerseLocation(otVerseLocation verseLocation);
    
    public abstract boolean hasLocation();
    
    /**
     * Used by getWordLocation, getPhysicalLocation and ToJsonValue; null means there is no word
     * part.
     */
    public abstract otEPubWordLocation findWordLocation();
    
    /**
     * Backs getVerseLocation and ToJsonValue; null means there is no verse part.
     */
    public abstract otVerseLocation findVerseLocation();
    
    protected long id;
    /**
     * Public, and copied by reference in copyLocation; setAnchor replaces it only when the new
     * reference differs.
     */
    public OTString anchor;
}
