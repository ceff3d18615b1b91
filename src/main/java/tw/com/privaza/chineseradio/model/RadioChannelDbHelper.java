/*
 * Creates and migrates the SQLite file radioChannel.db3 at schema version 6, holding a
 * RadioChannel table of channels and a FavoriteChannel table keyed by channel id with a
 * last-update column. onCreate builds the full current schema directly, while onUpgrade applies
 * only the steps an older schema lacks, keyed on the old version number.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class RadioChannelDbHelper	extends SQLiteOpenHelper {
	
	public static final int DEFAULT_VERSION = 0;

	public RadioChannelDbHelper(Context context) 
	{
		super(context, "radioChannel.db3", null, 6);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ChannelID is declared unique on the column and again through channelIdUIdx; onUpgrade
		// recreates that same index name, so fresh and upgraded databases both end up with it.
		db.execSQL("create table RadioChannel(" +
				"_id INTEGER primary key AUTOINCREMENT," +
				"CountryCode nvarchar(10)," +
				"CategoryName nvarchar(60)," +
				"ChannelID nvarchar(30) unique," +
				"ChannelName nvarchar(255)," +
				"ChannelMMS nvarchar(255)," +
				"ChannelType nvarchar(1))");
		db.execSQL("create index categoryNameIdx on RadioChannel(CategoryName)");
		db.execSQL("create unique index channelIdUIdx on RadioChannel(ChannelID)");
		db.execSQL("create table FavoriteChannel(" +				
				"CountryCode nvarchar(10)," +
				"CategoryName nvarchar(60)," +
				"ChannelID nvarchar(30) primary key," +
				"ChannelName nvarchar(255)," +
				"ChannelMMS nvarchar(255)," +
				"ChannelType nvarchar(1),"  +
				"LST_Update datetime default '2015-04-01 23:56'" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for an upgrade from version 3 or below, whatever the new version. A failed alter,
		// for example when the column already exists, is ignored.
		if (oldVersion <= 3) {
			try {
	            db.execSQL("alter table FavoriteChannel add column LST_Update datetime default '2015-04-01 23:56'");
	        } catch (SQLiteException e) {
	        } 
		}
		
		if (oldVersion <= 5) {
			// Versions 4 and 5 also take this step, and "if not exists" leaves an existing index
			// untouched.
			db.execSQL("create unique index if not exists channelIdUIdx on RadioChannel(ChannelID)");
		}
	}

}
