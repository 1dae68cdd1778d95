package core.otData.sql;

import unnamed.AppFolders;
import unnamed.FolderEntry;

public class Sqlite3 {

	static {
		try {
			System.loadLibrary("core-lib");
		} catch (UnsatisfiedLinkError e) {
			// A load failure is rethrown only on the Dalvik VM; elsewhere it is ignored and
			// execution continues to the native calls below.
			if ("Dalvik".equals (System.getProperty ("java.vm.name"))) {
				throw e;
			}
		}

	    final FolderEntry sqliteTempRoot = AppFolders
	    		.getAppData().GetLocalFolder().getFolder("sql", 3);
		// Receives the database handle written by sqlite3_open_v2; it stays 0 if the open fails
		// before writing it.
		long[] dbp = new long[1];
		try {
			sqlite3_open_v2(":memory:", dbp, 2);
			sqlite3_exec(dbp[0], String.format("PRAGMA data_store_directory='%s';PRAGMA temp_store_directory='%s'",
					sqliteTempRoot.getFolder("ds", 3).getPath(),
					sqliteTempRoot.getFolder("ts", 3).getPath() ));
		} finally {
			// Closing in finally releases the temporary database even when the exec call throws.
			sqlite3_close_v2(dbp[0]);
		}
	}
	
	public static native int				sqlite3_backup_finish(long p);
	public static native long				sqlite3_backup_init(long pDest, String zDestName, long pSource,
			String zSourceName);
	public static native int				sqlite3_backup_step(long p, int nPage);
	public static native int				sqlite3_bind_blob(long pStmt, int i, byte[] val, int n,
			long dynamicNonSqlite3Trient);
	public static native int				sqlite3_bind_double(long pStmt, int i, double val);
	public static native int				sqlite3_bind_int64(long pStmt, int i, long val);
	public static native int				sqlite3_bind_null(long pStmt, int i);
	public static native int				sqlite3_bind_parameter_count(long pStmt);
	public static native int				sqlite3_bind_text16(long pStmt, int i, String zData);
	public static native int				sqlite3_busy_timeout(long pDb, int millisec);
	public static native int				sqlite3_close_v2(long pDb);
	public static native byte[]				sqlite3_column_blob(long pStmt, int iCol);
	public static native int				sqlite3_column_bytes(long pStmt, int i);
	public static native int				sqlite3_column_count(long pStmt);
	public static native double				sqlite3_column_double(long pStmt, int iCol);
	public static native long				sqlite3_column_int64(long pStmt, int iCol);
	public static native String				sqlite3_column_name16(long pStmt, int N);
	public static native String				sqlite3_column_text16(long pStmt, int iCol);
	public static native int				sqlite3_column_type(long pStmt, int iCol);
	public static native long				sqlite3_column_value(long pStmt, int iCol);
	public static native String				sqlite3_errmsg(long pDb);
	public static native String				sqlite3_errmsg16(long pDb);
	public static native String				sqlite3_errstr(int resultCode);
	public static native int				sqlite3_exec(long pDb, String zSql);
	public static native int				sqlite3_finalize(long pStmt);
	public static native long				sqlite3_last_insert_rowid(long pDb);
	public static native int				sqlite3_open_v2(String filename, long[] pDb, int flags);
	/**
	 * ppStmt and pzTail are out-parameters filled through their first element, like the database
	 * handle array above.
	 */
	public static native int				sqlite3_prepare16_v2(long pDb, String sql, long[] ppStmt, String[] pzTail);
	public static native int				sqlite3_reset(long pStmt);
	public static native String				sqlite3_sql(long pStmt);
	public static native int				sqlite3_step(long pStmt);
	public static native int				sqlite3_total_changes(long pDb);
	public static native byte[]				sqlite3_value_blob(long pValp);
	public static native int				sqlite3_value_bytes(long pValp);
	public static native double				sqlite3_value_double(long pValp);
	/**
	 * A value handle returned by sqlite3_value_dup must later be released with sqlite3_value_free.
	 */
	public static native long				sqlite3_value_dup(long pValp);
	public static native void				sqlite3_value_free(long pValp);
	public static native long				sqlite3_value_int64(long pValp);
	public static native String				sqlite3_value_text(long pValp);
	public static native int				sqlite3_value_type(long pValp);

}
