/*
 * Stores favourite radio channels in the FavoriteChannel SQLite table and reads them back as
 * FavoriteChannel objects, always ranked newest first by the LST_Update text column. Methods that
 * take a Context open their own database through RadioChannelDbHelper and close it before
 * returning. Methods that take a SQLiteDatabase leave opening, closing and transactions to the
 * caller, so several edits can share one connection. Every read goes through FAVORITE_COLUMNS, so
 * its order fixes the cursor indexes that favoriteFromColumns and fillFavoriteFromCursor read.
 * Errors are caught inside each method, and the method returns a fallback value instead of
 * throwing.
 */
package app.favorites

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import tw.com.privaza.chineseradio.controller.FavoriteChannel
import tw.com.privaza.chineseradio.controller.RadioChannel
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper
import java.util.Calendar
import java.util.Locale

/**
 * Shared low-level access to the FavoriteChannel table.
 */
object FavoriteChannelStore {
    /**
     * The index of each name is the cursor column the row mappers read: 0 is CountryCode and 6 is
     * LST_Update. Reordering this array without changing those mappers would put values into the
     * wrong fields.
     */
    private val FAVORITE_COLUMNS = arrayOf(
        "CountryCode",
        "CategoryName",
        "ChannelID",
        "ChannelName",
        "ChannelMMS",
        "ChannelType",
        "LST_Update"
    )

    /**
     * Each call builds a new helper, and the caller must close the returned database.
     */
    fun openReadableDatabase(context: Context): SQLiteDatabase {
        return RadioChannelDbHelper(context).getReadableDatabase()
    }

    /**
     * Collects every favourite, most recently updated first, but leaves ChannelMMS blank by
     * mapping with includeMms false. If an error occurs partway through, the rows read so far are
     * still returned.
     */
    @JvmStatic
    fun loadAllFavorites(context: Context): ArrayList<FavoriteChannel> {
        val channels = ArrayList<FavoriteChannel>()
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = openReadableDatabase(context)
            cursor = db.query(
                "FavoriteChannel",
                FAVORITE_COLUMNS,
                null,
                null,
                null,
                null,
                "LST_Update DESC"
            )
            while (cursor.moveToNext()) {
                channels.add(favoriteFromColumns(cursor, false))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            db?.close()
        }
        return channels
    }

    /**
     * Returns the first row whose ChannelID matches, or null when none matches or the query fails.
     */
    @JvmStatic
    fun findFavorite(context: Context, channelId: String): FavoriteChannel? {
        var favoriteChannel: FavoriteChannel? = null
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = openReadableDatabase(context)
            cursor = db.rawQuery(
                "${favoriteSelectSql()} where ChannelID=?",
                arrayOf(channelId)
            )
            if (cursor.moveToFirst()) {
                favoriteChannel = favoriteFromColumns(cursor, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            db?.close()
        }
        return favoriteChannel
    }

    /**
     * Does the same lookup as findFavorite but on the caller's open database. It closes only its
     * cursor, so the caller still owns the connection.
     */
    @JvmStatic
    fun findFavoriteWith(db: SQLiteDatabase, channelId: String): FavoriteChannel? {
        var favoriteChannel: FavoriteChannel? = null
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(
                "${favoriteSelectSql()} where ChannelID=?",
                arrayOf(channelId)
            )
            if (cursor.moveToFirst()) {
                favoriteChannel = favoriteFromColumns(cursor, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return favoriteChannel
    }

    /** Returns the 1-based position of the channel, or -1 when it is not a favorite. */
    @JvmStatic
    fun indexOfFavorite(context: Context, channelId: String): Int {
        // Counts rows from 1 while walking the newest-first order. With stored IDs B, A, C in that
        // order, A gives 2; an ID that is absent leaves the result at -1.
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        var result = -1
        try {
            db = openReadableDatabase(context)
            cursor = db.rawQuery(
                "select ChannelID from FavoriteChannel "
                    + " Order by LST_Update desc",
                null
            )
            var position = 0
            while (cursor.moveToNext()) {
                position++
                if (channelId == cursor.getString(0)) {
                    result = position
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            db?.close()
        }
        return result
    }

    /**
     * count(*) always yields one row, so reading column 0 needs no empty check. A failure returns
     * 0.
     */
    @JvmStatic
    fun countFavorites(context: Context): Int {
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        var result = 0
        try {
            db = openReadableDatabase(context)
            cursor = db.rawQuery("select count(*) from FavoriteChannel", null)
            cursor.moveToFirst()
            result = cursor.getInt(0)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            db?.close()
        }
        return result
    }

    /**
     * position is 1-based: position 1 becomes OFFSET 0 (the newest row) and position 3 becomes
     * OFFSET 2. The finally block still closes the cursor and database when either early return of
     * null runs.
     */
    fun findFavoriteAtPosition(context: Context, position: Int): FavoriteChannel? {
        val sql = "${favoriteSelectSql()} Order by LST_Update desc Limit 1 OFFSET ${position - 1}"
        val favoriteChannel = FavoriteChannel()
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = openReadableDatabase(context)
            cursor = db.rawQuery(sql, null)
            if (!cursor.moveToFirst()) {
                return null
            }
            fillFavoriteFromCursor(favoriteChannel, cursor, true)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            db?.close()
        }
        return favoriteChannel
    }

    /**
     * Opens a writable connection and inserts one row whose LST_Update is the current time, so the
     * new channel ranks first. setTransactionSuccessful is reached only if nothing above it threw.
     * endTransaction in finally then commits in that case and rolls back otherwise.
     */
    @JvmStatic
    fun insertFavorite(context: Context, channel: RadioChannel) {
        var dbHelper: RadioChannelDbHelper? = null
        var db: SQLiteDatabase? = null
        try {
            dbHelper = RadioChannelDbHelper(context)
            db = dbHelper.writableDatabase
            db.beginTransaction()
            val contentValues = ContentValues()
            contentValues.put("CountryCode", channel.getCountryCode())
            contentValues.put("CategoryName", channel.getCategoryName())
            contentValues.put("ChannelID", channel.getChannelID())
            contentValues.put("ChannelName", channel.getChannelName())
            contentValues.put("ChannelMMS", channel.getChannelMMS())
            contentValues.put("ChannelType", channel.getChannelType())
            // The timestamp is year-month-day, then hours:minutes:seconds with milliseconds, each
            // in a fixed-width field; the DESC ordering of this text is what every read uses as
            // recency.
            contentValues.put(
                "LST_Update",
                String.format(Locale.getDefault(), "%tF %<tT.%<tL", Calendar.getInstance())
            )
            db.insert("FavoriteChannel", "", contentValues)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // Failures are ignored.
        } finally {
            db?.endTransaction()
            db?.close()
        }
    }

    /**
     * Inserts the same row values as insertFavorite, but on the caller's database with no
     * transaction of its own. Any exception is discarded, so the caller cannot tell whether the
     * row was written.
     */
    @JvmStatic
    fun insertFavoriteQuietly(db: SQLiteDatabase, channel: RadioChannel) {
        try {
            val contentValues = ContentValues()
            contentValues.put("CountryCode", channel.getCountryCode())
            contentValues.put("CategoryName", channel.getCategoryName())
            contentValues.put("ChannelID", channel.getChannelID())
            contentValues.put("ChannelName", channel.getChannelName())
            contentValues.put("ChannelMMS", channel.getChannelMMS())
            contentValues.put("ChannelType", channel.getChannelType())
            contentValues.put(
                "LST_Update",
                String.format(Locale.getDefault(), "%tF %<tT.%<tL", Calendar.getInstance())
            )
            db.insert("FavoriteChannel", "", contentValues)
        } catch (e: Exception) {
        }
    }

    /**
     * Reuses the caller's ContentValues across calls, so it is cleared first to stop keys from an
     * earlier row leaking in. With CONFLICT_IGNORE, a row that breaks a table constraint is
     * skipped instead of raising an error.
     */
    @JvmStatic
    fun insertFavoriteWithConflict(
        db: SQLiteDatabase,
        contentValues: ContentValues,
        favoriteChannel: FavoriteChannel,
        sequence: Int
    ) {
        try {
            contentValues.clear()
            contentValues.put("CountryCode", favoriteChannel.getCountryCode())
            contentValues.put("CategoryName", favoriteChannel.getCategoryName())
            contentValues.put("ChannelID", favoriteChannel.getChannelID())
            contentValues.put("ChannelName", favoriteChannel.getChannelName())
            contentValues.put("ChannelMMS", favoriteChannel.getChannelMMS())
            contentValues.put("ChannelType", favoriteChannel.getChannelType())
            // The sequence replaces the milliseconds, zero-padded to their three digits, so within
            // one second a higher sequence sorts first under LST_Update DESC (".010" above ".009").
            contentValues.put(
                "LST_Update",
                String.format(Locale.getDefault(), "%tF %<tT.%03d", Calendar.getInstance(), sequence)
            )
            db.insertWithOnConflict(
                "FavoriteChannel",
                "",
                contentValues,
                SQLiteDatabase.CONFLICT_IGNORE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rewrites the descriptive columns of the row matched by ChannelID. LST_Update is left
     * unchanged, so the channel keeps its place in the ranking. The result is the number of rows
     * changed (0 when the ID is absent), or -1 if an exception was caught.
     */
    @JvmStatic
    fun updateFavorite(db: SQLiteDatabase, contentValues: ContentValues, favoriteChannel: FavoriteChannel): Long {
        return try {
            // ChannelID is not put back into the values because it only selects the row through
            // the where clause.
            contentValues.clear()
            contentValues.put("CountryCode", favoriteChannel.getCountryCode())
            contentValues.put("CategoryName", favoriteChannel.getCategoryName())
            contentValues.put("ChannelName", favoriteChannel.getChannelName())
            contentValues.put("ChannelMMS", favoriteChannel.getChannelMMS())
            contentValues.put("ChannelType", favoriteChannel.getChannelType())
            db.update(
                "FavoriteChannel",
                contentValues,
                "ChannelID=?",
                arrayOf(favoriteChannel.getChannelID())
            ).toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        }
    }

    /**
     * Sets LST_Update to now, which moves the channel to position 1 in every newest-first read.
     * Failures are silently dropped.
     */
    fun touchFavoriteTimestamp(db: SQLiteDatabase, channelId: String) {
        try {
            val contentValues = ContentValues()
            contentValues.put(
                "LST_Update",
                String.format("%tF %<tT.%<tL", Calendar.getInstance())
            )
            db.update(
                "FavoriteChannel",
                contentValues,
                "ChannelID=?",
                arrayOf(channelId)
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes every row with this ChannelID using its own writable connection, which it closes
     * even if the delete fails.
     */
    @JvmStatic
    fun removeFavorite(context: Context, channelId: String) {
        var dbHelper: RadioChannelDbHelper? = null
        var db: SQLiteDatabase? = null
        try {
            dbHelper = RadioChannelDbHelper(context)
            db = dbHelper.writableDatabase
            ContentValues().put("ChannelID", channelId)
            // The ID is passed as a bound argument, so its text is never spliced into the SQL.
            db.delete(
                "FavoriteChannel",
                "ChannelID=?",
                arrayOf(channelId)
            )
        } catch (e: Exception) {
            // Failures are ignored.
        } finally {
            db?.close()
        }
    }

    /**
     * Deletes on the caller's database and discards any exception.
     */
    @JvmStatic
    fun removeFavoriteQuietly(db: SQLiteDatabase, channelId: String) {
        try {
            ContentValues().put("ChannelID", channelId)
            db.delete(
                "FavoriteChannel",
                "ChannelID=?",
                arrayOf(channelId)
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Performs the same delete on the caller's database as removeFavoriteQuietly, but prints the
     * stack trace of any failure.
     */
    @JvmStatic
    fun removeFavoriteLogged(db: SQLiteDatabase, channelId: String) {
        try {
            db.delete(
                "FavoriteChannel",
                "ChannelID=?",
                arrayOf(channelId)
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Unlike indexOfFavorite, counts from 0 and counts only the rows before the match. With B, A,
     * C stored newest first, A gives 1. An absent ID gives the total row count (3 here), and an
     * error gives the number of rows scanned so far.
     */
    @JvmStatic
    fun indexOfChannel(context: Context, channelId: String): Int {
        var db: SQLiteDatabase? = null
        var channelIds: Cursor? = null
        var position = 0
        try {
            db = openReadableDatabase(context)
            channelIds = db.rawQuery(
                "select ChannelID from FavoriteChannel "
                    + "Order By LST_Update DESC",
                null
            )
            while (channelIds.moveToNext()) {
                if (channelIds.getString(0) == channelId) {
                    break
                }
                position++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (channelIds != null && !channelIds.isClosed) {
                channelIds.close()
            }
            db?.close()
        }
        return position
    }

    /**
     * Returns the same newest-first list as loadAllFavorites, but with ChannelMMS filled in from
     * the table.
     */
    @JvmStatic
    fun loadFavoritesSorted(context: Context): ArrayList<FavoriteChannel> {
        val favorites = ArrayList<FavoriteChannel>()
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = openReadableDatabase(context)
            cursor = db.query(
                "FavoriteChannel",
                FAVORITE_COLUMNS,
                null,
                null,
                null,
                null,
                "LST_Update DESC"
            )
            while (cursor.moveToNext()) {
                favorites.add(favoriteFromColumns(cursor, true))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            db?.close()
        }
        return favorites
    }

    /**
     * Appends to the caller's list without clearing it, so IDs already in the list stay ahead of
     * the newest-first IDs added here.
     */
    @JvmStatic
    fun loadChannelIds(context: Context, list: ArrayList<String>) {
        val sql = String.format(
            "select ChannelID from %s Order By LST_Update DESC",
            "FavoriteChannel"
        )
        var db: SQLiteDatabase? = null
        var c: Cursor? = null
        try {
            db = openReadableDatabase(context)
            c = db.rawQuery(sql, null)
            while (c.moveToNext()) {
                list.add(c.getString(0))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (c != null && !c.isClosed) {
                c.close()
            }
            db?.close()
        }
    }

    /**
     * Joins FAVORITE_COLUMNS in array order, so a cursor from this select has the same column
     * indexes as one from the column-array queries.
     */
    private fun favoriteSelectSql(): String {
        return "select ${FAVORITE_COLUMNS.joinToString(",")} from FavoriteChannel"
    }

    /**
     * Builds a new FavoriteChannel from one cursor row by fixed column index. When includeMms is
     * false, ChannelMMS is blanked, but ChannelType and LST_Update are still read from columns 5
     * and 6.
     */
    private fun favoriteFromColumns(cursor: Cursor, includeMms: Boolean): FavoriteChannel {
        val channel = FavoriteChannel()
        channel.setCountryCode(cursor.getString(0))
        channel.setCategoryName(cursor.getString(1))
        channel.setChannelID(cursor.getString(2))
        channel.setChannelName(cursor.getString(3))
        if (includeMms) {
            channel.setChannelMMS(cursor.getString(4))
            channel.setChannelType(cursor.getString(5))
            channel.setLST_Update(cursor.getString(6))
        } else {
            channel.setChannelMMS("")
            channel.setChannelType(cursor.getString(5))
            channel.setLST_Update(cursor.getString(6))
        }
        return channel
    }

    /**
     * Writes the same fields with the same includeMms rule as favoriteFromColumns, but into an
     * object the caller already created.
     */
    private fun fillFavoriteFromCursor(
        channel: FavoriteChannel,
        cursor: Cursor,
        includeMms: Boolean
    ) {
        channel.setCountryCode(cursor.getString(0))
        channel.setCategoryName(cursor.getString(1))
        channel.setChannelID(cursor.getString(2))
        channel.setChannelName(cursor.getString(3))
        if (includeMms) {
            channel.setChannelMMS(cursor.getString(4))
            channel.setChannelType(cursor.getString(5))
            channel.setLST_Update(cursor.getString(6))
        } else {
            channel.setChannelMMS("")
            channel.setChannelType(cursor.getString(5))
            channel.setLST_Update(cursor.getString(6))
        }
    }
}
