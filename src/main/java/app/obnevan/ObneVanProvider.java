/*
 * Persists lists of Service objects in SQLite, keyed by a hash string, as a ServiceHashStore.
 * openDatabase must run before the store methods. Of those, a encodes a list with ServiceListCodec
 * and inserts it, c tests whether a key exists, e decodes a stored list, and b empties the table
 * once it grows past a row limit. onUpgrade doubles as a purge that drops and recreates the table,
 * and both insertEntry and b call it. Without an open database, most calls log and answer with -1,
 * 0, false or an empty list.
 */
package app.obnevan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.whisperlink.platform.ServiceHashStore;
import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.ServiceListCodec;
import com.amazon.whisperlink.util.StringUtil;

import app.discovery.rpc.Service;

import java.util.Collections;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Class to store service map, mapping key to list of service in database.
 * 
 */
public class ObneVanProvider extends SQLiteOpenHelper implements
        ServiceHashStore {

    static final String DATABASE_NAME = "obnevan.db";
    static final int DATABASE_VERSION = 1;

    static final String HASH_SERVICES_TABLE_NAME = "obnevan";
    static final String HASH_SERVICES_HASH = "hash";
    static final String HASH_SERVICES_SERVICE = "services";
    private static final String TAG = "AndroidObneVanProvider";
    private static final String[] PROJECTION = new String[] {
            HASH_SERVICES_HASH,
            HASH_SERVICES_SERVICE
    };
    /**
     * Null until openDatabase succeeds, and null again after closeDatabase; every store method
     * reads it.
     */
    private SQLiteDatabase database;

    public ObneVanProvider(Context context) {
        super(
                context,
                DATABASE_NAME,
                null,
                DATABASE_VERSION
                );
    }

    /**
     * Returns the new row id, -1 for invalid arguments or an unexpected SQLite error, and -2 when
     * the hash already exists, because CONFLICT_FAIL raises SQLiteConstraintException on the
     * primary key.
     */
    private long insertEntry(SQLiteDatabase db,
            String hash, byte[] services)
    {
        long serviceID = -1;
        if (db == null || StringUtil.isEmpty(hash)
                || services == null) {
            DeviceLog
                    .error(TAG,
                            "Fail to add one entry, invalid arguments");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(HASH_SERVICES_HASH, hash);
        values.put(HASH_SERVICES_SERVICE, services);
        try {
            serviceID = db.insertWithOnConflict(HASH_SERVICES_TABLE_NAME, null,
                    values, SQLiteDatabase.CONFLICT_FAIL);
        } catch (SQLiteFullException sf) {
            DeviceLog.error(TAG,
                    "Database is full, drop all the tables and recreate again");
            // At the size cap, the whole table is dropped and recreated and the insert is retried
            // once; an exception from the retry is not covered by the sibling catch clauses and
            // reaches the caller.
            onUpgrade(db, 1, 1);
            serviceID = db.insertWithOnConflict(HASH_SERVICES_TABLE_NAME, null,
                    values, SQLiteDatabase.CONFLICT_FAIL);
        } catch (SQLiteConstraintException sc) {
            DeviceLog.info(TAG, "Insertion conflict hit, ignore. hash="
                    + hash);
            serviceID = -2;
        } catch (Exception e) {
            DeviceLog.error(TAG,
                    "Unknown SQLite database exception",
                    e);
        }
        return serviceID;
    }

    /**
     * Serialization errors give -1 before the database is touched; otherwise the result is
     * insertEntry's.
     */
    @Override
    public long a(
            String hash, List<Service> services)
    {
        byte[] servicesByte;
        try {
            servicesByte = ServiceListCodec
                    .encode(services);
        } catch (TException se) {
            DeviceLog.error(TAG,
                    "Failed to serialize services",
                    se);
            return -1;
        }
        return insertEntry(database, hash, servicesByte);

    }

    /**
     * Purges all rows, not only the oldest, once the count exceeds size: with size 100, 101 rows
     * empty the table while 100 rows leave it. Any exception skips setTransactionSuccessful, so
     * endTransaction rolls back.
     */
    @Override
    public void b(int size) {
        if (database == null) {
            DeviceLog.error(TAG,
                    "Need to start the hash services provider first");
            return;
        }
        // If more than value, removing all old entries
        database.beginTransaction();
        Cursor cursor = null;
        try {
            // Only the hash column is read, and the cursor serves for its row count alone.
            cursor = database.query(HASH_SERVICES_TABLE_NAME,
                    new String[] {
                            HASH_SERVICES_HASH
                    },
                    null, null, null, null, null);
            DeviceLog.debug(TAG, "count of database="
                    + cursor.getCount());
            if (cursor != null
                    && cursor.getCount() > size)
            {
                onUpgrade(database, 1, 1);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DeviceLog.error(TAG,
                    "Fail to commit transaction to count and purge database",
                    e);
        } finally {
            database.endTransaction();
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * True only when a row for hash exists and StringUtil.isEmpty is false for its stored hash text. Any query
     * error, including a null database, yields false.
     */
    @Override
    public boolean c(String hash) {
        Cursor cursor = null;
        try {
            cursor = database.query(HASH_SERVICES_TABLE_NAME,
                    new String[] {
                            HASH_SERVICES_HASH
                    },
                    HASH_SERVICES_HASH + "=?",
                    new String[] {
                            hash
                    },
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(0);
                return (!StringUtil.isEmpty(data));
            }
        } catch (Exception e) {
            DeviceLog.error(TAG,
                    "Fail to query database",
                    e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns the decoded list, or an empty immutable list when the row is missing, the blob is
     * null or empty, decoding fails, or the query throws. A blob that fails to decode is deleted,
     * so the next lookup for that hash misses instead of failing again.
     */
    @Override
    public List<Service> e(String hash) {
        Cursor cursor = null;
        try {
            cursor = database.query(HASH_SERVICES_TABLE_NAME,
                    PROJECTION, HASH_SERVICES_HASH + "=?",
                    new String[] {
                            hash
                    },
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // Index 1 is the services blob, following PROJECTION's order.
                byte[] str = cursor.getBlob(1);
                if (str != null && str.length != 0) {
                    try {
                        return ServiceListCodec
                                .decode(str);
                    } catch (TException te) {
                        // In case the services are not parseable, remove
                        // the entry.
                        DeviceLog.error(TAG,
                                "Failed to de-serialize services hash data",
                                te);
                        deleteHash(hash);
                    }
                }
            }
        } catch (Exception e) {
            DeviceLog.error(TAG,
                    "Fail to query database",
                    e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return Collections.emptyList();
    }

    /**
     * Returns the number of rows deleted: at most 1, since hash is the primary key, and 0 when no
     * database is open.
     */
    public int deleteHash(String hash) {
        if (database == null) {
            DeviceLog
                    .error(TAG,
                            "Failed to delete the hash, database is null.");
            return 0;
        }
        DeviceLog.info(TAG, "Deleting entry with hash " + hash);
        return database.delete(HASH_SERVICES_TABLE_NAME,
                HASH_SERVICES_HASH + "=?",
                new String[] {
                        hash
                });

    }

    /**
     * Any open database is closed before reopening; the first getWritableDatabase runs onCreate.
     * Failures are only logged.
     */
    public void openDatabase() {
        try {
            if (database != null)
                this.close();
            this.database = this
                    .getWritableDatabase();
        } catch (Exception e) {
            DeviceLog.error(TAG, "Failed to get the database", e);
        }
    }

    public void closeDatabase() {
        this.close();
        database = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String qry = "CREATE TABLE " + HASH_SERVICES_TABLE_NAME + " ("
                + HASH_SERVICES_HASH + " TEXT PRIMARY KEY,"
                + HASH_SERVICES_SERVICE + " BLOB )";
        db.execSQL(qry);
        // setMaximumSize takes bytes, rounded to the page size; going past it raises the
        // SQLiteFullException that insertEntry handles. onUpgrade also calls onCreate, so the cap
        // is set again after each purge.
        db.setMaximumSize(1000000); // cap the database size at 1M
    }

    /**
     * Ignores both version numbers and discards all data; insertEntry and b pass 1, 1 to use it as
     * a purge.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HASH_SERVICES_TABLE_NAME);
        onCreate(db);
    }
}
