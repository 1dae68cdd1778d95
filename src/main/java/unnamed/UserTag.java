package unnamed;

public class UserTag extends ManagedDataObject2
{
    


    public static TableDefinition tableDefinition = null;

    
	public UserTag(long existingObjId, AppData repoMgr)
    {
    	super(existingObjId, getTableDefinition().getFullName(), repoMgr != null ? repoMgr.GetManagedDataContext() : null);
    }

    @Override
	public OTString GetTableName()
    {
        return tableDefinition.getFullName();
    }

    public static OTString getTableName()
    {
        return getTableDefinition().getFullName();
    }

    public static TableDefinition getTableDefinition()
    {
        if (tableDefinition == null)
        {
        	tableDefinition = new TableDefinition("user_tags");
            
            ColumnDefinition temp14;
            temp14 = new ColumnDefinition();   
            temp14.name = "name";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
            
            temp14 = new ColumnDefinition();
            temp14.name = "user_sort_index";
            temp14.type = 2;
            temp14.nullable = true;
            temp14.setLongValue(99999);
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
            
            temp14 = new ColumnDefinition();
            temp14.name = "parent_id";
            temp14.type = 2;
            temp14.nullable = true;
            temp14.setLongValue( -1);
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
            
            temp14 = new ColumnDefinition();
            temp14.name = "entity_identifier";
            temp14.type = 1;
            temp14.nullable = true;
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
            
        }
        
        return tableDefinition;
    }
    
    
    
    
    /** The tag's name, as the UI reads it. */
    public final OTString getName() {
        return getName14();
    }

    public final OTString getName14()
    {
    	OTString str = this.getStringAtColumnNamed("name");
    	return str;
    }

    // Names longer than 255 characters are truncated
    public final void setName(OTString name)

    {
    	if(name.value.length() > 255)
		{
    		this.putStringAtColumnNamed("name", name.substring2(0, 255));
    		return;
		}
    	
        this.putStringAtColumnNamed("name", name);
    }
}
