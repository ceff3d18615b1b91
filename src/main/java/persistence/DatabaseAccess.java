package persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import database.AlarmDao;

/**
 * The channel database (radioChannel.db3) as the main screen uses it.
 */
public final class DatabaseAccess {

    private DatabaseAccess() {
    }

    /** The database opened for writing; the caller closes it. */
    public static SQLiteDatabase openWritableDatabase(Context context) {
        return AlarmDao.openDatabase(context);
    }

    /** Gives back the memory SQLite holds for its caches (when the system runs out of memory). */
    public static void trimCache(Context context) {
        SQLiteDatabase.releaseMemory();
    }
}
