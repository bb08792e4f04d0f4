/*
 * Keeps one SQLite database of device authentication records, one row per uuid holding a blob,
 * behind the AuthDataStorage start, stop and isStarted cycle. The Android open helper creates the
 * table on first open and recreates it when the version changes. start opens a writable handle
 * into a static field that every instance shares, and stop closes it again, so the handle exists
 * only between those two calls.
 */
package app.discovery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.whisperlink.platform.AuthDataStorage;
import com.amazon.whisperlink.util.DeviceLog;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;

public class DeviceAuthStorage extends SQLiteOpenHelper implements AuthDataStorage {
    private static final String TAG = "AuthDataStorageProviderImpl";
    private static final String DATABASE_NAME = "knownDeviceData.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CREATE = "CREATE TABLE deviceAuthRecords( uuid TEXT PRIMARY KEY,authdata BLOB )";
    private static final String DATABASE_DROP = "DROP TABLE IF EXISTS deviceAuthRecords";
    /**
     * Static, so all instances share one handle and one started flag; constructing a new instance
     * resets started to false even when another instance has the database open.
     */
    private static SQLiteDatabase database;
    private static boolean started;

    static {
        new TSerializer(new TCompactProtocol.Factory());
        new TDeserializer(new TCompactProtocol.Factory());
    }

    public DeviceAuthStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        started = false;
    }

    @Override
    synchronized public boolean isStarted() {
        return started;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored record before recreating it, so
        // upgrading loses all data.
        db.execSQL(DATABASE_DROP);
        onCreate(db);
    }

    @Override
    synchronized public void start() {
        try {
            // Closing first releases a handle left from an earlier start, so a repeated start
            // reopens the database.
            if (database != null) {
                this.close();
            }
            database = this.getWritableDatabase();
            // 10 * 1024 * 1024 = 10,485,760 bytes is the cap on the database file size.
            database.setMaximumSize(10 * 1024 * 1024);
            started = true;
        } catch (Exception e) {
            DeviceLog.error("AuthDataStorageProviderImpl", "Error occured attempting to open databse", e);
        }
    }

    @Override
    synchronized public void stop() {
        try{ this.close(); } catch (Exception e) {DeviceLog.error(TAG, "Unable to close database!", e);}
        database = null;
        started = false;
    }



}
