package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.settings.MelvoVioAccountManager;

/*
 Tracks the folder of the signed-in customer's managed data and notifies
 listeners and sync handlers when the customer, and so the folder, changes.
 */


public final class ManagedDataStoreManager extends ComparableObject implements LoginListener {
    /**
     * Created on the first getInstance. Construction registers the instance with the account
     * manager.
     */
    static Lazy2<ManagedDataStoreManager> instanceHolder = new Lazy2<ManagedDataStoreManager>(() -> ManagedDataStoreManager.createInstance());
    protected Object lock = new Object();
    /**
     * Listeners are held weakly and turned into a strong list before each notification pass.
     */
    protected WeakList<Evaluable> listeners = new WeakList<Evaluable>(Evaluable.class);                
    /**
     * 0 means no customer yet. switchCustomer then renames the current folder instead of
     * requesting a restart.
     */
    protected long customerId = 0;            
    protected SortableList<ComparableObject> syncHandlers = null;
    
    public ManagedDataStoreManager() {
        MelvoVioAccountManager accountManager
            = MelvoVioAccountManager.getInstance();
        accountManager.addListener(this);
        final long loadedCustomerId
            = accountManager.getCustomerId(false);
        this.customerId = loadedCustomerId;
    }
    
    private static ManagedDataStoreManager createInstance() {
        return new ManagedDataStoreManager();
    }
    
    public static ManagedDataStoreManager getInstance() {
        return instanceHolder.get();
    }
    
    /**
     *  Add a "listener" to the data storage change information.
     */
    public final void addListener(Evaluable listener) {
        synchronized(this.lock)
        {
            this.listeners.addUnique(listener);
        }
    }
    
    /**
     *  Remove a "listener" to the data storage change information.
     */
    public final void removeListener(Evaluable listener) {
        synchronized(this.lock)
        {
            this.listeners.remove(listener);
        }
    }
    
    /**
     *  When the signed-in customer changes, switches over to that customer's folder.
     */
    @Override
    public final void MelvoVioLoginHasChanged(long previous, long current) {
        synchronized(this.lock)
        {
            // beginDatabaseChange always returns true, so any change of customer attempts a
            // switch.
            if (this.customerId != current)
            {
                if (this.beginDatabaseChange())
                {
                    this.switchCustomer(current);
                }
            }
        }
    }
    
    public final void addSyncHandler(ManagedDataSyncListener handler)
    {
        synchronized(this.lock)
        {
            if (this.syncHandlers == null)
            {
                this.syncHandlers
                    = new SortableList<ComparableObject>();
            }
            // Handlers that are not ComparableObject are ignored.
            ComparableObject handlerObject = ComparableObject.asType(handler, ComparableObject.class);
            if (handlerObject != null)
            {
                this.syncHandlers.addUnique(handlerObject);
            }
        }
    }
    
    public final void removeSyncHandler(ManagedDataSyncListener handler)
    {
        synchronized(this.lock)
        {
            if (this.syncHandlers != null)
            {
                ComparableObject handlerObject = ComparableObject.asType(handler, ComparableObject.class);
                if (handlerObject != null)
                {
                    this.syncHandlers.remove(handlerObject);
                }
            }
        }
    }
    
    /**
     *  Decides whether the given database may be accessed. Always allowed when nobody is signed in;
     *  otherwise the database has to belong to the current customer, or switching to its customer has to succeed.
     */
    public final boolean isAccessAllowed(DatabaseConnection dbConnectionObj)
    {
        // When nobody is signed in, the formatter is not checked.
        if (MelvoVioAccountManager.getInstance().isSignedIn() == false)
        {
            return true;
        }
        
        boolean stopOpen = false;
        OTString formatter = dbConnectionObj.getFormatter();
        synchronized(this.lock)
        {
            // a database without a formatter is not allowed
            boolean nilExpected = formatter == null;
            if (nilExpected == false)
            {
                // The formatter's leading number is taken as a customer id. A different id
                // triggers a switch, and access depends on that switch succeeding.
                long possibleCustomerId = StringUtil.parseLeadingLong(formatter.value);
                if (possibleCustomerId == this.customerId)
                {
                    stopOpen = false;
                }
                else if (this.beginDatabaseChange() && this.switchCustomer(possibleCustomerId))
                {
                    stopOpen = false;
                }
                else
                {
                    stopOpen = true;
                }
            }
            else
            {
                stopOpen = true;
            }
        }
        
        
        return !stopOpen;
    }
    
    /** Lets every listener prepare for a change of the data folder and tells the sync handlers it will change. */
    private boolean beginDatabaseChange()
    {
        // This runs with the lock held. Listeners prepare first, then the sync handlers are told
        // the folder will change.
        IndexedIterable<Evaluable> listenersArray = this.listeners.toStrongList();
        int listenerCount = listenersArray.Length();
        for (int ii = 0; ii< listenerCount; ii++)
        {
            Evaluable listener
                = ComparableObject.asType(listenersArray.GetAt(ii), Evaluable.class);
            listener.evaluate();
        }
        this.notifySyncHandlersWillChange();
        return true;
    }
    private boolean switchCustomer(long newCustomerId)
    {
        FolderEntry newFolder = null;
        boolean doRestart = false;
        long previousCustomerId = this.customerId;
       

        if (this.customerId == 0)
        {// no customer before: the current folder is renamed for the new customer
            // The folder is fetched before customerId is updated, so the previous folder is
            // renamed. evaluate then receives the renamed folder of the new customer.
            FolderEntry oldFolder = this.getCustomerFolder();
            this.customerId = newCustomerId;
            oldFolder.renameTo(String.format("customer_%1$d", newCustomerId), false);
            newFolder = this.getCustomerFolder();
        }
        else
        {// switching from another customer requires a restart
            // The id is set first so that getCustomerFolder returns the new customer's folder.
            this.customerId = newCustomerId;
            newFolder = this.getCustomerFolder();
            doRestart = true;
        }
        
        boolean failed = false;
        IndexedIterable<Evaluable> listenersArray = this.listeners.toStrongList();
        int listenerCount
            = listenersArray.Length();
        // The loop stops at the first listener that fails. customerId is restored, success
        // notifications are skipped, and a restart is still requested.
        for (int ii = 0; failed == false && ii< listenerCount; ii++) {
            Evaluable listener = ComparableObject.asType(listenersArray.GetAt(ii), Evaluable.class);
            if(listener != null)
            {
                if (listener.evaluate(newFolder) == false)
                {
                    failed = true;
                }
            }
        }
        
        if (failed)
        {
            this.customerId = previousCustomerId;
        }
        
        if (failed == false)
        {
            this.notifySyncHandlersDidChange();
            otNotificationCenter.Instance().PostNotification(this, "ManagedDataStoreChangedSuccessfully");            
        }
        
        if(doRestart){
         otNotificationCenter.Instance().PostNotification(this, "RestartRequested");   
        }
        
        return failed == false;
        
    }
    
    private void notifySyncHandlersDidChange()
    {
        if (this.syncHandlers != null)
        {
            int syncHandlerCount = this.syncHandlers.size();
            for (int ii = 0; ii< syncHandlerCount; ii++)
            {
                ComparableObject curCO = this.syncHandlers.get(ii);
                ManagedDataSyncListener curHandler = ComparableObject.asType(curCO, ManagedDataSyncListener.class);
                if(curHandler != null)
                curHandler.SyncClientDatabaseHandleChanged();
            }
        }
    }
    
    private void notifySyncHandlersWillChange()
    {
        if (this.syncHandlers != null)
        {
            int syncHandlerCount = this.syncHandlers.size();
            for (int ii = 0; ii< syncHandlerCount; ii++)
            {
                ComparableObject curCO = this.syncHandlers.get(ii);
                ManagedDataSyncListener curHandler = ComparableObject.asType(curCO, ManagedDataSyncListener.class);
                if(curHandler != null)
                    curHandler.SyncClientDatabaseHandleWillChange();
            }
        }
    }
    
    public final FolderEntry getCustomerFolder()
    {
        FolderEntry customerFolder = null;
        
        // Without a settings manager, the local folder is used whatever the customer.
        if(SettingsManager.getInstance() == null)
        {// without a settings manager the local folder is used
            customerFolder = AppFolders.getAppData().GetLocalFolder();
        }
        else
        {
            // For customer 42 this is the folder "customer_42".
            customerFolder
                = AppFolders.getManagedDataFolder().getFolder(String.format("customer_%1$d", this.customerId), 3);
        }
        
        return customerFolder;
        
    }
}
