/*
 * Holds the parts of a row-id query and assembles them in buildSql, which ToOTString also returns.
 * Either customSql or a SELECT on tableName forms the head, and the where clause, order columns
 * and limit are then appended. getEffectiveCondition picks the arguments to bind: the where
 * clause's own arguments, or defaultCondition when it has none.
 */
package unnamed;

/**Builds a query that selects row ids from a table, with an optional where clause, ordering and limit.*/
public final class RowIdQuery extends ComparableObject {
    /**
     * Guards orderColumns in setOrderColumns, getOrderColumns and the ORDER BY part of buildSql.
     */
    private Object lock = new Object();/**< Lock for updating the order columns.*/
    protected String tableName;
    protected FetchPredicate whereClause;
    protected TypedList<String> orderColumns;
    /**
     * -1 means no LIMIT clause is added.
     */
    protected int limit;    
    /**
     * When set, it is used verbatim as the head of the statement instead of SELECT rowid FROM
     * tableName.
     */
    protected OTString customSql;
    protected boolean distinct;
    protected int offset;
    protected int pageIndex;
    /**
     * Fallback arguments used when the where clause has none.
     */
    protected ValueList defaultCondition;
    
    public RowIdQuery(String tableName){
        this.tableName = tableName;
        this.whereClause = null;
        this.orderColumns = new TypedList<String>(String.class);
        this.limit = -1;
        this.customSql = null;
        this.distinct = false;
        this.offset = 0;
        this.pageIndex = 0;
        this.defaultCondition = null;
        
    }
    
    /**
     * The where clause and default condition are copied with copy() and the order columns go into
     * a new list, while customSql is shared. Each copy gets its own lock.
     */
    public RowIdQuery(RowIdQuery rhs){
        this.limit = rhs.limit;
        this.distinct = rhs.distinct;
        this.offset = rhs.offset;
        this.pageIndex = rhs.pageIndex;
        this.tableName = rhs.tableName;
        this.customSql = rhs.customSql;
        
        FetchPredicate whereClause = rhs.whereClause;
        if(whereClause != null){
            this.whereClause = whereClause.copy();
        }
        
        TypedList<String> orderColumns = rhs.orderColumns;
        if(orderColumns != null){
            TypedArray2<String> arr = orderColumns.ToArray();
            this.orderColumns = new TypedList<String>(String.class, arr.items,arr.Length());
            
        }
        
        ValueList defaultCondition = rhs.defaultCondition;
        if(defaultCondition != null){
            this.defaultCondition = defaultCondition.copy();            
        }
    }
    
    /**
     * With a null table, buildSql returns null unless custom SQL is set later.
     */
    public RowIdQuery() {
        this((String)null);
    }
    
    public RowIdQuery(OTString table) {
        this(table == null ? null : table.value);
    }
    
    public final void setTableName(OTString tableName){
        this.tableName = tableName == null ? null : tableName.value;
    }
    
    public final void setTableName(String tableName){
        this.tableName = tableName;
    }
    
    public final String getTableName(){
        return tableName;
    }
    
    public final void setWhereClause(FetchPredicate whereClause){
        this.whereClause = null;
        this.whereClause = whereClause;
    }
    
    public final void setWhereClauseForColumn(String col, ValueList args){
        this.setWhereClauseForColumn(OTString.fromString(col), args); 
    }
    
    public final void setWhereClauseForColumn(OTString col, ValueList args){
        // Replaces any existing where clause with one built from the column and its arguments.
        this.whereClause = new FetchPredicate(col, args);
    }
    
    public final void setSourceAndDefault(String defaultSql, ValueList defaultCondition){
        this.setSourceAndDefault(OTString.fromString(defaultSql), defaultCondition);
    }
    
    public final void setSourceAndDefault(OTString defaultSql, ValueList defaultCondition){
        // Compared by reference; either way each field ends up holding the passed object.
        if(this.customSql != defaultSql){
            this.customSql = null;
            this.customSql = defaultSql;
        }
        
        if(this.defaultCondition != defaultCondition){
            this.defaultCondition = null;
            this.defaultCondition = defaultCondition;
        }
    }
    
    /**
     * 
     * @return the current {@link WhereClause}
     */
    public final FetchPredicate getWhereClause(){
        return whereClause;
    }
    
    /**Sets the limit to the number of rows that can be returned.
     * 
     * @param limit
     */
    public final void setLimit(int limit){
        this.limit = limit;
    }
    
    public final int getLimit(){
        return this.limit;
    }
    
    /**Sets the offset into row results
     * 
     * @param offset the new offset to set.
     */
    public final void setOffset(int offset){
        this.offset = offset;
    }
    
    public final int getOffset(){
        return this.offset;
    }
    
    /**Sets the page index,
     * 
     * @param pageIndex page to return with respect to the page size.
     */
    public final void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }
    
    public final int getPageIndex(){
        return this.pageIndex;
    }
    
    
    /**
     * Replaces the whole list rather than appending to it.
     */
    public final void setOrderColumns(String... columns){        
        synchronized(lock){
            this.orderColumns.Clear();
            for(int i=0,size=columns.length;i < size; ++i){
                this.orderColumns.Append(columns[i]);
            }
        }
    }
    
    public final void setOrderColumns(TypedArray2<String> columns){
        synchronized(lock){
            this.orderColumns.Clear();
            for(String c : columns){
                this.orderColumns.Append(c);
            }
        }
    }
    
    public final TypedArray2<String> getOrderColumns(){
        synchronized(lock){
            return this.orderColumns.ToArray();
        }
    }
    
    @Override
    public final OTString ToOTString() {
        return this.buildSql();
    }
    
    public final ValueList getEffectiveCondition(){
        // Example: a where clause with args [5] gives [5], while a clause with empty args, or no
        // clause at all, gives defaultCondition, which may be null.
        if(this.whereClause != null
                && this.whereClause.getArgs() != null
                && this.whereClause.getArgs().size() > 0){
            return this.whereClause.getArgs();
        }
        
        return this.defaultCondition;
    }
    
    /**Returns the query as a SQL statement.*/
    public final OTString buildSql(){
        MutableString querySql = null;
        
        // Custom SQL takes precedence over tableName and distinct.
        if(this.customSql != null){
            querySql = new MutableString(this.customSql);
        }
        else if(this.tableName != null) {
        	querySql = new MutableString(2048);                    
                    
            if(this.distinct){
                querySql.appendString("SELECT DISTINCT rowid FROM ");
            }
            else {
               	querySql.appendString("SELECT rowid FROM ");                
            }
            
            querySql.appendString(this.tableName);                    
        }
                    
        if(querySql != null)
        {
        	// WHERE X
        	if(this.whereClause != null){
                querySql.appendString(" WHERE ");                
                querySql.appendOtString(this.whereClause.getSql());
            }
        	      	
        	synchronized(this.lock){
        		// ORDER BY COL
        		if(this.orderColumns.Length() > 0)
        		{
	                querySql.appendString(" ORDER BY ");
	                
	                int appendedCount = 0;
	                for(String additionalCol : this.orderColumns){
	                    if(additionalCol != null)
	                    {
	                    	// Null entries are skipped without leaving empty commas, so ["name",
	                    	// null, "date"] yields " ORDER BY name, date".
	                    	int orderByCount = appendedCount++;
	                        if(orderByCount > 0)
	                        {
	                            // ORDER BY X,Y
	                        	querySql.appendString(", ");
	                        }
	                        
	                        querySql.appendString(additionalCol);
	                    }
	                }
        		} 
            }
            
            // Example: table "items" with order column ["name"] and limit 10 gives "SELECT rowid
            // FROM items ORDER BY name LIMIT 10"; a limit of 0 still appends LIMIT 0.
            if(this.limit != -1)
            {            	
                querySql.appendString(" LIMIT ");
                querySql.appendInt(this.limit);
            }
        }
        
        // Null when neither custom SQL nor a table name is set.
        return querySql != null ? querySql.ToOTString() : null;
        
    }
    
}
