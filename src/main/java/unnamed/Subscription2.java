/*
 * Wraps one row of the "subscriptions" table, whose schema is built on first use, and exposes its
 * columns through typed getters. Status, platform and billing period are stored as int64 and
 * narrowed to int. The two dates become DateValue objects. It also serves as a product list:
 * queryDocumentRows selects the visible documents mapped to this subscription, and both Contains
 * and getDocuments step through that query and dispose it. findByBillingId instead scans every
 * subscription the library returns.
 */
package unnamed;

import core.otBook.library.otLibrary;

public class Subscription2 extends ManagedDataObject2
    implements ProductListSource, Subscription3
{
    public static Lazy2<TableDefinition> schema = new Lazy2<>(Subscription2::createSchema);
    private otLibrary library;

    public static TableDefinition getSchema()
    {
    	TableDefinition result = schema.get();
    	return result;
    }

    public static OTString getTableKey()
    {
        return getSchema().getFullName();
    }

    private static TableDefinition createSchema()
    {
    	TableDefinition td = new TableDefinition("subscriptions", false);
    	td.createColumn("name", 1, 0);
    	td.createColumn("subscription_id", 2, 0);
    	td.createColumn("billing_id", 2, 0);
    	td.createColumn("platform", 2, 0);
    	td.createColumn("status", 2, 0);
    	td.createColumn("will_renew", 2, 0);
    	td.createColumn("expire_date", 2, 0);
    	td.createColumn("purchase_date", 2, 0);
    	td.createColumn("billing_period", 2, 0);
    	return td;
    }

    /**
     * otlib must not be null, because its data context is read right away and it is kept for the
     * document lookups.
     */
    public Subscription2(long l, otLibrary otlib)
    {
        super(l, getSchema().getFullName(), otlib.GetManagedDataContext());
        library = otlib;
    }

    @Override
    public String GetName()
    {
        // Returns null when the name column is null rather than an empty string.
        String s = null;
        OTString otstr = getStringAtColumnNamed("name");
        if (otstr == null)
        	s = null;
        else
        	s = otstr.value;
        return s;
    }

    @Override
    public long GetSubscriptionId()
    {
        return getInt64AtColumnNamed("subscription_id");
    }

    @Override
    public long GetBillingId()
    {
        return getInt64AtColumnNamed("billing_id");
    }

    @Override
    public int GetStatus()
    {
        return (int)getInt64AtColumnNamed("status");
    }

    @Override
    public int GetPlatform()
    {
        return (int)getInt64AtColumnNamed("platform");
    }

    @Override
    public boolean IsWillRenew()
    {
        long l = getInt64AtColumnNamed("will_renew");
        return l != 0l;
    }

    @Override
    public DateValue GetExpires()
    {
        long l = getInt64AtColumnNamed("expire_date");
        // The stored int64 is passed with the mode argument 1 and is not adjusted here, and
        // GetPurchased does the same.
        DateValue dv = new DateValue(l, 1);
        return dv;
    }

    @Override
    public DateValue GetPurchased()
    {
        long l = getInt64AtColumnNamed("purchase_date");
        DateValue dv = new DateValue(l, 1);
        return dv;
    }

    @Override
    public int GetBillPeriod()
    {
        return (int)getInt64AtColumnNamed("billing_period");
    }

    /**
     * Compares against every library subscription, so the result can hold several entries or none.
     */
    public static IndexedIterable<Subscription3> findByBillingId(long l)
    {
        otLibrary otlib = otLibrary.getInstance();
        TypedList<Subscription3> res = new TypedList<Subscription3>(Subscription3.class);
        IndexedIterable<Subscription3> ienumer = otlib.getSubscriptions();
        java.util.Iterator<Subscription3> itr = ienumer.iterator();
        Subscription3 subscr = null;
        while (itr.hasNext())
        {
        	subscr = itr.next();
        	if (subscr.GetBillingId() != l)
        		continue;
        	res.Append(subscr);
        }
        return res;
    }

    @Override
    public long GetUniqueId()
    {
        return GetObjectId();
    }

    @Override
    public boolean Contains(long l)
    {
        // Stays true only when a row's id equals l; running out of rows or having no query gives
        // false.
        boolean res = true;
        IQueryResult ir = queryDocumentRows();
        if (ir == null)
        {
        	res = false;
        }
        else
        {
        	try
        	{
		        boolean canStep = false;
		        while (true)
		        {
		        	canStep = ir.canStep();
		        	if (canStep == false)
		        	{
		        		res = false;
		        		break;
		        	}
		        	long rowId = ir.getLong(0);
		        	if (l != rowId)
		        		continue;
			        break;
		        }
        	}
        	finally
        	{
        		if (ir != null)
        			ir.Dispose();
        	}
        }
        return res;
    }

    @Override
    public boolean IsValid()
    {
        // Only statuses 1, 3 and 4 count as valid, the same set getBestSubscription in
        // DocumentAccess keeps.
        boolean res = true;
        int status = GetStatus();
        switch(status)
        {
            default:
            	res = false;
            	break;
            case 1:
            case 3:
            case 4:
            	break;
        }
    	return res;
    }

    @Override
    public final PcList<LibraryDocument> getDocuments()
    {
        // Keeps the query's title order with no extra sort, and skips ids the library cannot load.
        SortableList<LibraryDocument> result = new SortableList<>();
        IQueryResult ir = queryDocumentRows();
        try
        {
            while (ir != null && ir.canStep())
            {
                long rowId = ir.getLong(0);
                LibraryDocument libDoc = library.getDocumentCached(rowId);
                if (libDoc != null)
                {
                    result.add(libDoc);
                }
            }
        }
        finally
        {
        	if (ir != null)
        		ir.Dispose();
        }
        return result;
    }

    @Override
    public IndexedIterable<Long> GetDocumentProductIds()
    {
        TypedList<Long> tl = new TypedList<Long>(Long.class);
        // Unlike getDocuments, this list is taken straight from the association table, without the
        // hidden or display filters.
        PcList<LongValue> oids = library.GetAssociatedObjectIds(this, LibraryDocument.getSchemaName(), 0);
        if (oids != null)
        {
        	java.util.Iterator<LongValue> itr = oids.iterator();
        	while (itr.hasNext())
        	{
        		LongValue lv = itr.next();
        		tl.Append(lv.getValue());
        	}
        }
        return tl;
    }

    private IQueryResult queryDocumentRows()
    {
        TableNames tn = library.GetMappingTableStringsForTables(getSchema().getFullName(), LibraryDocument.getSchemaName());
        // Joins the mapping table's left-table column to document rowids. It keeps documents that
        // are not user-hidden, are shown in the library and have store or local file info. It
        // matches the right-table column to this row's id and orders by title, ignoring case.
        String formatStr = 
        "        SELECT %1$s.rowid" + 
        "         FROM %2$s" + 
        "             LEFT JOIN %1$s ON %2$s.%3$s = %1$s.rowid" + 
        "         WHERE %1$s.%5$s = 0" + 
        "             AND %1$s.%6$s = 1" + 
        "             AND (%1$s.%7$s = 1 OR %1$s.%8$s = 1)" + 
        "             AND %9$s = ?" + 
        "         ORDER BY %1$s.%4$s COLLATE NOCASE";
        String query = String.format(formatStr, LibraryDocument.getSchemaName().value, tn.getMappingTable(), tn.getLeftTable(), "title", "user_hidden", "display_in_library", "store_info_set", 
        		"local_file_info_set", tn.getRightTable());
		DataContext dc = library.GetManagedDataContext();
        IQueryResult result = null;
        SyncDatabase db = null;
        if (dc == null)
        	db = null;
        else
        	db = dc.database;
        // With no data context or database the query is null, which Contains treats as false and
        // getDocuments as empty.
        if (db != null)
		{
			ValueList vl = ValueList.fromLong(GetObjectId());
			result = db.rawQueryNamed(query, vl);
		}
        return result;
    }

    @Override
    public final OTString getTitle()
    {
        String s = GetName();
        return OTString.fromString(s);
    }

    @Override
    public OTString GetTableName()
    {
        return getSchema().getFullName();
    }
}
