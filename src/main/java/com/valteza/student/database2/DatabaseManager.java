/*
 * Wraps the app's SQLite database, taken from the application's shared DatabaseHelper, in one
 * process-wide instance. Its public methods open the writable database as needed, run one
 * statement or query, and close the database (and any cursor) in a finally block. The helper
 * object doubles as the lock, so calls from different threads run one at a time and the shared
 * database field is not replaced mid-call. Exceptions are caught and logged with the tag "Alex"
 * and a numbered error code rather than rethrown, so callers see only a default result such as
 * false, 0 or -1. Query results reach callers through CursorCallback while the cursor is still
 * open.
 */
package com.valteza.student.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valteza.student.MyApplication;
import com.valteza.student.database.DatabaseHelper;

import java.util.List;

public class DatabaseManager {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static DatabaseManager instance;

    /**
     * Shared helper from the application object; every database method synchronizes on it, and so
     * does closeDatabase.
     */
    private DatabaseHelper dbHelper;
    /**
     * Current handle, reopened by openDatabase when null or closed and closed again at the end of
     * each public call.
     */
    private SQLiteDatabase database;

    /**
     * Receives a query's cursor while the helper lock is held; the cursor is closed right after
     * handleCursor returns, so implementations must read what they need inside the call and not
     * keep the cursor.
     */
    public interface CursorCallback {
        public void handleCursor(Cursor cursor);
    }

    /**
     * The application context must be set up before the first getInstance call, because the helper
     * is fetched here once.
     */
    private DatabaseManager() {
        dbHelper = MyApplication.getAppContext().getDbHelper();
    }

    /**
     * Null-safe and idempotent: a cursor that is already closed or was never created is left
     * alone.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }
    }

    private void closeDatabase() {
        // Takes the helper lock itself because it runs in finally blocks, after the caller's own
        // synchronized block has been left.
        synchronized (dbHelper) {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * Synchronized so that two threads racing on first use cannot create two managers with
     * separate handles.
     */
    public static synchronized DatabaseManager getInstance() {
        if (null == instance) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    private void openDatabase() {
        // Reuses an open handle and otherwise replaces it; call it only inside the helper lock,
        // since it reads and writes the shared field.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }
    /**
     * 清空表
     */
    public void clearTable(String table) {
        try {
            synchronized (dbHelper) {
                // The table name goes into the statement text as-is, e.g. "student" gives "delete
                // from student", so it must be a valid table name; the rows are removed but the
                // table is kept.
                String delete = "delete from " + table;
                openDatabase();
                database.execSQL(delete);
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_02"+e.toString());
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns true when the query yields at least one row; null or empty SQL, no rows, or any
     * error all give false. Returning from inside the try still runs finally, so the cursor and
     * database are closed either way.
     */
    public boolean hasRows(String sql, String[] args){
        Cursor cursor = null;
        try {
            if(sql!=null && sql.length()>0){
                synchronized (dbHelper) {
                    openDatabase();
                    cursor = database.rawQuery(sql, args);
                    if(cursor.moveToNext()){
                        return  true;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_07"+e.toString());
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return false;
    }

    /**
     * 统计一个表满足条件的记录数
     */
    public int countRows(String table, String where, String[] whereArgs) {
        Cursor cursor = null;
        try {
            synchronized (dbHelper) {
                if (table != null && table.length() > 0) {
                    openDatabase();
                    StringBuilder sql = new StringBuilder();
                    // The column is aliased "count" so it can be read by name below; with table
                    // "t" and where "age>?" the text becomes "select count(*) count from t where
                    // age>?", and whereArgs fill the ? marks in order.
                    sql.append("select count(*) count from " + table);
                    if (where != null && where.length() > 0) {
                        sql.append(" where ");
                        sql.append(where);
                    }
                    cursor = database.rawQuery(sql.toString(), whereArgs);
                    // count(*) yields exactly one row, so the loop returns on its first pass; 0
                    // comes back only for an empty table name or an error.
                    while (cursor.moveToNext()) {
                        return Integer.parseInt(cursor.getString(cursor.getColumnIndex("count")));
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_08"+e.toString());
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return 0;
    }

    /**
     * 查询的到游标
     */
    public void queryTable(String table, CursorCallback callback) {
        Cursor cursor = null;
        try {
            synchronized (dbHelper) { // 加个锁
                // Only the empty string is skipped; the query asks for every column and row with
                // no ordering.
                if (!"".equals(table)) {
                    openDatabase();
                    cursor = database.query(table, null, null, null, null, null, null);
                    if (callback != null && cursor != null) {
                        callback.handleCursor(cursor);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_06"+e.toString());
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
    }

    public void queryRaw(String sql, String[] selectionArgs,CursorCallback callback) {
        Cursor cursor = null;
        try {
            synchronized (dbHelper) { // 加个锁
                if (!"".equals(sql)) {
                    openDatabase();
                    cursor = database.rawQuery(sql, selectionArgs);
                    // Unlike queryTable, the cursor is not checked for null before it is passed
                    // on.
                    if (callback != null) {
                        callback.handleCursor(cursor);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_04"+e.toString());
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
    }
    public void deleteRows(String table,String where, String selectionArgs[]) {
        try {
            synchronized (dbHelper) { // 加个锁
                if (!"".equals(table)) {
                    openDatabase();
                    // A null where clause deletes every row; the number of deleted rows is
                    // discarded.
                    database.delete(table,where,selectionArgs);
                }
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_05"+e.toString());
        } finally {
            closeDatabase();
        }
    }

    /**
     * 批量插入
     */
    public int insertAll(List<ContentValues> values, String table) {
        // Null or empty input returns 0 before the database is opened.
        if (values == null || values.size() <= 0) {
            return 0;
        }
        try {
            synchronized (dbHelper) {
                int count = 0;
                openDatabase();
                // All inserts run in one transaction, so they are committed together at
                // endTransaction.
                database.beginTransaction(); // 手动设置开始事务
                for (int i = 0; i < values.size(); i++) {
                    ContentValues cv = values.get(i);
                    long result = database.insert(table, null, cv);
                    // insert returns the new row ID, or -1 when that row fails without aborting
                    // the others; e.g. three rows with one rejected give 2.
                    if (result > 0) {
                        count++;
                    }
                }
                // Without this mark, endTransaction in finally rolls every insert back; an
                // exception before this point therefore leaves nothing inserted, and the method
                // returns -1.
                database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
                return count;
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_01"+e.toString());
        } finally {
            database.endTransaction(); // 处理完成
            closeDatabase();
        }
        return -1;
    }

    public void insertRow(ContentValues value, String table) {
        try {
            synchronized (dbHelper) {
                openDatabase();
                // The row ID is discarded, so callers cannot tell whether the row was added.
                database.insert(table, null, value);
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_03"+e.toString());
        } finally {
            closeDatabase();
        }
    }
    /**
     * 条件更新
     */
    public int updateRows(String table, ContentValues updateValues, String where, String[] whereArgs) {
        try {
            synchronized (dbHelper) { // 加个锁
                // Checked before openDatabase; returning here still runs finally, which closes
                // only an already open handle.
                if (table == null || table.length() <= 0) {
                    return 0;
                }
                openDatabase();
                // The number of rows changed; a null where updates every row, and an error also
                // ends in 0, so 0 alone does not mean failure.
                int result = database.update(table, updateValues, where, whereArgs);
                return result;
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_09"+e.toString());
        } finally {
            closeDatabase();
        }
        return 0;
    }

    /**
     * 执行SQL语句
     */
    public void execute(String sql, String[] obj) {
        // Locks on the helper like the other methods.
        try {
            synchronized (dbHelper) {
                if (sql != null && sql.length() > 0) {
                    openDatabase();
                    // obj supplies the bind values for ? placeholders; execSQL returns nothing, so
                    // statements that yield rows belong in queryRaw.
                    database.execSQL(sql, obj);
                }
            }
        } catch (Exception e) {
            Log.i("Alex", "DataBase:error_10"+e.toString());
        } finally {
            closeDatabase();
        }
    }

}
