/*
 * Copies a legacy database's per-account data into the library's managed database. The legacy file
 * is attached under the alias "old", and one transaction copies documents and per-document
 * details, last-opened times and hidden flags, recent audio and text locations, and favorites; the
 * method then commits and detaches. Each step's result is ANDed into success, so a failed step
 * does not stop the steps after it. The method returns true only if every step reported success.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;

public final class AccountDataMigration extends ComparableObject
{
	public static boolean migrateLegacyData(otLibrary library, FileEntry dataFile)
	{
		//
		// INITIALIZATION
		//
			String deviceId = otDevice.getInstance().getModel();
			DataContext dataContext = library.GetManagedDataContext();
			SyncDatabase database = dataContext.database;
			SqliteDatabase dbConnector = database.getDatabase();
			
			boolean success = true;

		//
		// ATTACH
		//
			success &= dbConnector.attachDatabase(dataFile.getPath(), "old");

		dataContext.database.beginTransaction();
		
		//
		// DOCUMENTS
		//
			{
				String format = 
					
					"INSERT INTO %1$s (id, %2$s, %3$s)" +
					"                 SELECT id, %2$s, %3$s FROM %4$s.%1$s";
				
				// For example, this expands to "INSERT INTO <schema> (id, title,
				// abbreviated_title) SELECT id, title, abbreviated_title FROM old.<schema>",
				// keeping the legacy document ids.
				String sql = String.format(format, LibraryDocument.getSchemaName().value, "title", "abbreviated_title", "old");

				success &= database.deleteTableNamed(sql);
			}
			
		//
		// USER DOCUMENT DETAILS
		//
			{
				{
					String format = 
						
						"UPDATE %1$s SET %2$s = (SELECT %3$s FROM %4$s WHERE %5$s = %1$s.rowid)," +
						"                %6$s = (SELECT %7$s FROM %4$s WHERE %5$s = %1$s.rowid)," +
						"                %8$s = (SELECT %9$s FROM %4$s WHERE %5$s = %1$s.rowid)";
					
					// Each column gets a correlated subquery on user_document_details whose
					// product_id equals the document's rowid; a document with no matching details
					// row gets NULL in all three columns.
					String sql = String.format(format, LibraryDocument.getSchemaName().value,
						"user_categories", "user_categories",
						"user_document_details", "product_id",
						"document_type", "document_type",
						"display_in_library", "display_in_library");
					
					success &= database.deleteTableNamed(sql);
				}
			}
			
			{
				{
					String format =
						
						"UPDATE %1$s SET %2$s = (SELECT opened_timestamp FROM %3$s LEFT JOIN %4$s ON %3$s.%5$s = %4$s.rowid WHERE %4$s.product_id = %1$s.rowid AND %3$s.device_id = ?)";
					
					// Sets last_opened to the opened_timestamp of the recently_opened_attributes
					// row that joins to the document's details and carries this device's id.
					String sql = String.format(format, LibraryDocument.getSchemaName().value, "last_opened",
						"recently_opened_attributes", "user_document_details", "user_document_detail_id");
					
					ValueList args = ValueList.fromString(deviceId);
					
					success &= database.execute(sql, args);
				}
				
				{
					// Sets user_hidden to 1 only when an archived_attributes row exists for the
					// document on this device; other documents keep their current value.
					String format =

						"UPDATE %1$s SET %2$s = 1 WHERE EXISTS (SELECT %3$s.id FROM %3$s LEFT JOIN %4$s ON %3$s.%5$s = %4$s.rowid" +
						"                           WHERE %4$s.product_id = %1$s.rowid AND %3$s.device_id = ?)";
					
					String sql = String.format(format, LibraryDocument.getSchemaName().value, "user_hidden", "archived_attributes",
						"user_document_details", "user_document_detail_id");
					
					success &= database.execute(sql, ValueList.fromString(deviceId));
				}
			}
			
		//
		// RECENT LOCATIONS
		//
			{
				{
					// Selects legacy listening positions whose details row has a product id,
					// keeping rows for this device or with no device. The columns come back as
					// rowid, track, time_offset, device_id, product_id, in that order.
					String format =
						
						"SELECT %7$s.%5$s.rowid, %7$s.%5$s.%1$s, %7$s.%5$s.%2$s, %7$s.%5$s.%3$s, %4$s.product_id" +
						"                           FROM %7$s.%5$s LEFT JOIN %4$s ON %7$s.%5$s.%6$s = %4$s.rowid" +
						"                           WHERE %4$s.product_id IS NOT NULL AND (%7$s.%5$s.%3$s = ? OR %7$s.%5$s.%3$s IS NULL)";
					
					String sql = String.format(format, "track", "time_offset", "device_id", "user_document_details", "last_listened_locations",
							"user_document_detail_id", "old");
					
					ValueList args = ValueList.fromString(deviceId);
					
					IQueryResult queryResult = database.rawQueryNamed(sql, args);
					try
					{
						while (queryResult != null && queryResult.canStep())
						{
							// The legacy rowid is reused as the new object id, so each migrated
							// location keeps its identity.
							long objectId = queryResult.getLong(0);
							
							{
								ValueDictionary values = new ValueDictionary();
								values.putLong("track", queryResult.getLong(1));
								values.putLong("time_offset", queryResult.getLong(2));
								values.putString("device_id", queryResult.getOTString(3));
								values.putLong("product_id", queryResult.getLong(4));
								
								success &= dataContext.insertObject(objectId, RecentAudioLocation.getTableName(), values);
							}
						}
					}
					finally
					{
						if (queryResult != null)
							queryResult.Dispose();
					}
				}
				
				{
					// The columns come back in order: rowid, doc_id_version, absolute_record,
					// absolute_offset, book, chapter, verse, window_id, device_id, product_id. The
					// reads below depend on these indexes.
					String format =

						"SELECT %10$s.%8$s.rowid, %10$s.%8$s.%1$s, %10$s.%8$s.absolute_record," +
						"                           %10$s.%8$s.absolute_offset, %10$s.%8$s.%2$s, %10$s.%8$s.%3$s, %10$s.%8$s.%4$s," +
						"                           %10$s.%8$s.%5$s, %10$s.%8$s.%6$s, %7$s.product_id" +
						"                           FROM %10$s.%8$s LEFT JOIN %7$s ON %7$s.rowid = %10$s.%8$s.%9$s" +
						"                           WHERE %7$s.product_id IS NOT NULL AND (%10$s.%8$s.%6$s = ? OR %10$s.%8$s.%6$s IS NULL)";
					
					String sql = String.format(format, "doc_id_version", "book", "chapter", "verse", "window_id", "device_id", "user_document_details",
						"last_read_locations", "user_document_detail_id", "old");
					
					ValueList args = ValueList.fromString(deviceId);
					
					IQueryResult queryResult = database.rawQueryNamed(sql, args);
					try
					{
						while (queryResult != null && queryResult.canStep())
						{
							long objectId = queryResult.getLong(0);
							
							{
								ValueDictionary values = new ValueDictionary();
								values.putLong("doc_id_version", queryResult.getLong(1));
								// absolute_record (index 2) and absolute_offset (index 3) are
								// stored under the new names block_id and word_id.
								values.putLong("block_id", queryResult.getLong(2));
								values.putLong("word_id", queryResult.getLong(3));
								values.putLong("book", queryResult.getLong(4));
								values.putLong("chapter", queryResult.getLong(5));
								values.putLong("verse", queryResult.getLong(6));
								values.putLong("window_id", queryResult.getLong(7));
								values.putString("device_id", queryResult.getOTString(8));
								values.putLong("product_id", queryResult.getLong(9));
								
								success &= dataContext.insertObject(objectId, RecentTextLocation.getTableName(), values);
							}
						}
					}
					finally
					{
						if (queryResult != null)
							queryResult.Dispose();
					}
				}
			}
			
		//
		// FAVORITES
		//
			{
				// Map row ids of the old user document details to their product ids.
				DefaultValueMap<Long, Long> rowIdToProductIdMap = new DefaultValueMap<Long, Long>(Long.class);
				{
					String format =
						
						"SELECT rowid, product_id FROM user_document_details";
					
					String sql = String.format(format);
					
					IQueryResult queryResult = database.queryCursorNamed(sql);
					try
					{
						while (queryResult != null && queryResult.canStep())
						{
							// Fills a rowid-to-product_id lookup so the favorites loop needs no
							// query per row.
							rowIdToProductIdMap.put2(queryResult.getLong(0), queryResult.getLong(1));
						}
					}
					finally
					{
						if (queryResult != null)
							queryResult.Dispose();
					}
				}
				
				{
					String format =
							
						"SELECT user_document_detail_id FROM %1$s WHERE category_id = ?" +
						"                           ORDER BY user_document_detail_id_sort_index ASC";
					
					String sql = String.format(format, "category_user_document_details");

					// This constant is bound to the category_id placeholder, which selects the
					// category whose entries become favorites.
					ValueList args = ValueList.fromLong(2147483647L);
					
					int sortOrderIndex = 0;
					
					IQueryResult queryResult = database.rawQueryNamed(sql, args);
					try
					{
						while (queryResult != null && queryResult.canStep())
						{
							long userDocId = queryResult.getLong(0);
							
							long docId = 0;
							// A rowid missing from the map falls back to BundleProductResolver,
							// which gives the product id instead.
							if (rowIdToProductIdMap.containsKey(userDocId))
							{
								docId = rowIdToProductIdMap.get(userDocId);
							}
							else
							{
								docId = BundleProductResolver.resolveProductId(userDocId);
							}
							
							{
								// Hashing the product id with 0 gives a fixed object id, so the
								// same product always maps to the same favorite row.
								long objectId = Hash64.hash(docId, 0L);
								
								ValueDictionary values = new ValueDictionary();
								values.putLong("product_id", docId);
								// sortOrderIndex grows 0, 1, 2, … in the order of
								// user_document_detail_id_sort_index, so the favorites keep their
								// legacy order.
								values.putLong("sort_order", sortOrderIndex++);
								
								success &= dataContext.insertObject(objectId, FavoriteRecord.favoritesTableName(), values);
							}
						}
					}
					finally
					{
						if (queryResult != null)
							queryResult.Dispose();
					}
				}
			}
			
		//
		// COMMIT
		//
			success &= dataContext.database.endTransaction();
			
		//
		// DETACH
		//
			success &= dbConnector.detachDatabase("old");
			
		return success;
	}
}
