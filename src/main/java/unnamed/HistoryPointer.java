package unnamed;

/**
 * A window's position in its history. target_event holds the current event id, 0 meaning none, and
 * pointer_type holds a type code. The table definition is shared and built lazily.
 */
public final class HistoryPointer extends ManagedDataObject2
{
  public static TableDefinition table;
  
  public HistoryPointer(long objectId, HistoryManager manager)
  {
    // Calling createTableDefinition here ensures table is set before GetTableName reads it.
    super(objectId, createTableDefinition().getFullName(), manager.GetManagedDataContext());
  }
  
  @Override
  public final OTString GetTableName()
  {
    return table.getFullName();
  }
  
  public static OTString getSqlTableName()
  {
    return createTableDefinition().getFullName();
  }
  
  public static TableDefinition createTableDefinition()
  {
    if (table == null)
    {
      table = new TableDefinition("history_pointers", false);
      
      ColumnDefinition targetColumn = new ColumnDefinition();
      targetColumn.name = "target_event";
      targetColumn.type = 2;
      targetColumn.nullable = false;
      targetColumn.setLongValue(0);
      targetColumn.unique = false;
      table.addColumn(targetColumn);
      
      ColumnDefinition typeColumn = new ColumnDefinition();
      typeColumn.name = "pointer_type";
      typeColumn.type = 2;
      typeColumn.nullable = false;
      typeColumn.setLongValue(0);
      typeColumn.unique = false;
      table.addColumn(typeColumn);
    }
    
    return table;
  }
  
  public final HistoryEvent getTargetEvent()
  {
    long targetEventId = getInt64AtColumnNamed("target_event");
    
    // Ids of 0 or below mean there is no target.
    return targetEventId > 0 ? HistoryManager.getInstance().getEventById(targetEventId) : null;
  }
  
  /**
   * Moves the pointer off events of productId and relinks its chain around them. The target goes
   * to the nearest earlier event of another product, or failing that the nearest later one. A
   * pointer whose chain holds only events of productId is deleted here and nothing is relinked.
   */
  public final void removeFromProduct(long productId)
  {
    if (getTargetEvent() == null)
    {
      return;
    }
    
    // Walks to the newest event of the chain; relinking starts from there.
    HistoryEvent cursor = getTargetEvent();
    
    if (cursor != null)
    {
      while (true)
      {
        HistoryEvent next = cursor.getNextEvent();
        
        if (next == null)
        {
          break;
        }
  
        cursor = next;
      }
    }
    
    boolean didChangeSomething = false;
    
    mManagedDataContext.database.beginTransaction();
    
    HistoryEvent ev = getTargetEvent();
    
    if (ev.getInt64AtColumnNamed("productId") == productId)
    {
      HistoryEvent probe = ev;
      
      while (true)
      {
        probe = probe.getPreviousEvent();
        
        if (probe == null || probe.getInt64AtColumnNamed("productId") != productId)
        {
          break;
        }
      }
      
      if (probe == null)
      {
        while (true)
        {
          ev = ev.getNextEvent();
          
          if (ev == null || ev.getInt64AtColumnNamed("productId") != productId)
          {
            break;
          }
        }
        
        if (ev != null)
        {
          probe = ev;
        }
      }
      
      if (probe != null)
      {
        this.putInt64AtColumnNamed("target_event", probe.GetObjectId());
        this.Save();
        
        didChangeSomething = true;
      }
    }
    else
    {
      // The target is another product's event: the pointer stays and its chain is relinked.
      didChangeSomething = true;
    }
    
    mManagedDataContext.database.endTransaction();
    
    if (!didChangeSomething)
    {
      mManagedDataContext.handleDelete(this);
      
      return;
    }
    
    // fix chains so that they don't pass through events of the removed product.
    // step 1:
    // skip the product's events at the head of the chain.
    mManagedDataContext.database.beginTransaction();
    
    while (cursor != null && cursor.getInt64AtColumnNamed("productId") == productId)
    {
      cursor = cursor.getPreviousEvent();
    }
    
    // step 2:
    // link each remaining event past any run of the product's events
    // to the next earlier event of another product.
    while (cursor != null)
    {
      // Walks back over other products' events until the next event of productId.
      while (true)
      {
        ev = cursor.getPreviousEvent();
        
        if (ev == null || ev.getInt64AtColumnNamed("productId") == productId)
        {
          break;
        }
        
        cursor = ev;
      }
      
      if (ev == null)
      {
        break;
      }
      else
      {
        while (true)
        {
          // get previous event
          ev = ev.getPreviousEvent();
          
          // stop at the end of the chain or at an event of another product.
          if (ev == null || ev.getInt64AtColumnNamed("productId") != productId)
          {
            break;
          }
        }
        
        // A run of the product's events that reaches the start ends the chain at cursor.
        if (ev == null)
        {
          cursor.putInt64AtColumnNamed("parentid", 0);
          cursor.Save();
          
          break;
        }
        else
        {
          // Example with arrows pointing to the parent, A <- P1 <- P2 <- B: B's parentid becomes
          // A's id, and the walk continues from A.
          cursor.putInt64AtColumnNamed("parentid", ev.GetObjectId());
          cursor.Save();
          cursor = ev;
        }
      }
    }
    
    mManagedDataContext.database.endTransaction();
  }
}
