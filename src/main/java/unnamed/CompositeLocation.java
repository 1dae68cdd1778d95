/*
 * Combines several identified locations into one object that answers audio and verse queries by
 * delegating to a source chosen from its arguments. The constructor walks the values in the order
 * passed and fills each empty slot from the current value. After that, getAudioLocation and
 * getVerseLocation forward to the chosen source, or return null when no value supplied one.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public final class CompositeLocation extends ComparableObject implements HasAudioLocation, IdentifiedLocation, HasVerseLocation, LocatableMarker
{
    private CompositeLocation(long id){
        this.id = id;
    }
    
    public CompositeLocation(long id, IdentifiedLocation... values)
    {
        this(id);
        
        this.verseSource = null;
        this.wordSource = null;
        this.audioSource = null;
        
        // Reads every value in the order passed.
        for(int i = 0; i < values.length; ++i){
            IdentifiedLocation value = values[i];
            
            // Each slot is set only while it is still null, so the first value that asType yields
            // for it wins. With (audioRecord, verseLocation), audio comes from the first value and
            // verse from the second. An empty array leaves every slot null.
            if(this.audioSource == null)
                this.audioSource = ComparableObject.asType(value, HasAudioLocation.class);
            
            if(this.verseSource == null)
                this.verseSource = ComparableObject.asType(value, HasVerseLocation.class);
            
            if(this.wordSource == null)
                this.wordSource = ComparableObject.asType(value, LocatableMarker.class);
        }
    }
    
    @Override
    public final long getProductId()
    {
        return this.id;
    }
    
    @Override
    public final AudioLocation getAudioLocation()
    {
        if( this.audioSource == null ) return null;
        
        return this.audioSource.getAudioLocation();
    }
    
    @Override
    public final otVerseLocation getVerseLocation()
    {
        if(this.verseSource == null) return null;
        
        return this.verseSource.getVerseLocation();
    }
    
    protected long id;
    protected HasAudioLocation audioSource;
    protected HasVerseLocation verseSource;
    protected LocatableMarker wordSource;
}
