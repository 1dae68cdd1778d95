/*
 * Stores one resume position per product and device model in the recent_audio_locations table, and
 * converts it to and from AudioLocation. Each row's record id is Hash64 of the device model and
 * product id, so find, getAudioLocation and saveLocation reach the same row without a query.
 * saveLocation rewrites track and time offset on an existing row or inserts a full row. Both
 * saveLocation and find hold a shared static lock around the existence check.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;

public final class RecentAudioLocation extends ManagedDataObject2
{
    private static TableDefinition createTableDefinition()
    {
        TableDefinition definition = new TableDefinition("recent_audio_locations");
        
        definition.createColumn("track", 2, 0);
        definition.createColumn("time_offset", 2, 0);
        definition.createColumn("device_id", 1, 0);
        definition.createColumn("product_id", 2, 0);
        
        return definition;
    }
    
    /**
     * Every table-name lookup below goes through this holder's get().
     */
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<TableDefinition>(() -> createTableDefinition());
    
    public final void setTimeOffset(long timeOffset)
    {
        this.putInt64AtColumnNamed("time_offset", timeOffset);
    }
    
    private RecentAudioLocation(long recordId, otLibrary library)
    {
        super(recordId, getTableDefinition().getFullName(), library != null ? library.GetManagedDataContext() : null);
    }
    
    public static OTString getTableName()
    {
        return getTableDefinition().getFullName();
    }
    
    public static TableDefinition getTableDefinition()
    {
        return tableDefinition.get();
    }
    
    public static RecentAudioLocation findByLocation(long id)
    {
        return RecentAudioLocation.find(otLibrary.getInstance(), id);
    }
    
    public static RecentAudioLocation find(otLibrary library, long id)
    {
        // A product id of 0 or a missing library yields null without touching the data context.
        if( library != null && id != 0)
        {
            DataContext ctx = library.GetManagedDataContext();
            if(ctx == null) return null;
            // Holding the lock keeps this existence check ordered with the check-then-insert in
            // saveLocation.
            synchronized(lock){
                long recordId = RecentAudioLocation.getRecordId(id);
                if( !ctx.hasObject(recordId, getTableDefinition().getFullName(), false) )
                    return null;
                else
                {
                    return new RecentAudioLocation(recordId, library);
                }
            }
        }
        
        return null;
    }
    
    // The AudioLocation with id set
    public static AudioLocation getAudioLocation(long id)
    {
        // Builds an AudioLocationRecord from the row's current track and time_offset values; later
        // changes to the row do not update it.
        RecentAudioLocation location = RecentAudioLocation.find(otLibrary.getInstance(), id);
        if( location == null )
            return null;
        else{
            return new AudioLocationRecord(id, location.getInt64AtColumnNamed("track"), location.getInt64AtColumnNamed("time_offset"));
        }
    }
    
    public static boolean saveLocation(AudioLocation location)
    {
        return RecentAudioLocation.saveLocation(otLibrary.getInstance(), location);
    }
    
    private static boolean saveLocation(otLibrary library, AudioLocation location)
    {
        if( library == null || location == null ) return false;
        
        long id = location.getProductId();
        
        // Id 0 is refused, in line with find, which never looks up id 0.
        if(id == 0) return false;
        
        DataContext ctx = library.GetManagedDataContext();
        if(ctx == null) return false;
        
        synchronized(lock){
            long recordId = RecentAudioLocation.getRecordId(id);
            
            
            
            // An existing row keeps its device_id and product_id; only track and time_offset are
            // rewritten before Save.
            if( ctx.hasObject(recordId, getTableDefinition().getFullName(), false) ){
                RecentAudioLocation savedObj = new RecentAudioLocation(recordId, library);
                savedObj.putInt64AtColumnNamed("track", location.getTrack());
                savedObj.putInt64AtColumnNamed("time_offset", location.getTimeOffset());
                
                return savedObj.Save();
            }
            else{
                // A new row also records the device model and the product id that recordId was
                // hashed from.
                ValueDictionary dictionary = new ValueDictionary();
                
                dictionary.putLong("track", location.getTrack());
                dictionary.putLong("time_offset", location.getTimeOffset());
                dictionary.putText("device_id", otDevice.getInstance().getModel());
                dictionary.putLong("product_id", id);
                
                return ctx.insertObject(recordId, getTableDefinition().getFullName(), dictionary);
            }
        }
    }
    
    private static long getRecordId(long id)
    {
        // Keys the row by device model as well as product id, so each model keeps its own position
        // for a product.
        return Hash64.hash(otDevice.getInstance().getModel(), id);
    }
    
    /**
     * Shared by find and saveLocation.
     */
    static Object lock = new Object();
    
    @Override
    public final OTString GetTableName()
    {
        return getTableDefinition().getFullName();
    }
}
