package com.sqlite;

import java.util.HashMap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's account store. Four tables:
 * TABLE_NAME_ACCOUNT (accounts of the older SDK version: type, account, pwd),
 * TABLE_NAME_LEMON_ACCOUNT (every account logged in on this device: type, nick, account, pwd, user_id),
 * TABLE_NAME_LEMON_ACCOUNTTWICE (the account of the last login, same columns),
 * TABLE_NAME_UNIONCONFIG (server config values: segment, channel, number1).
 * The isMissing* methods answer true when NO such row exists.
 */
public class TalsaRenDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "talsaren_sdk.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_NAME_ACCOUNT = "TABLE_NAME_ACCOUNT";
	private static final String TABLE_NAME_LEMON_ACCOUNT = "TABLE_NAME_LEMON_ACCOUNT";
	private static final String TABLE_NAME_LEMON_ACCOUNTTWICE = "TABLE_NAME_LEMON_ACCOUNTTWICE";
	private static final String TABLE_NAME_UNIONCONFIG = "TABLE_NAME_UNIONCONFIG";

	private static TalsaRenDBHelper instance;

	private TalsaRenDBHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
	}

	/** The one helper of the application. */
	public static synchronized TalsaRenDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TalsaRenDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql(TABLE_NAME_ACCOUNT));
		db.execSQL(createSql(TABLE_NAME_LEMON_ACCOUNT));
		db.execSQL(createSql(TABLE_NAME_LEMON_ACCOUNTTWICE));
		db.execSQL(createSql(TABLE_NAME_UNIONCONFIG));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String createSql(String table) {
		if (TABLE_NAME_ACCOUNT.equals(table)) {
			return "CREATE TABLE IF NOT EXISTS " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, account TEXT, pwd TEXT)";
		} else if (TABLE_NAME_UNIONCONFIG.equals(table)) {
			return "CREATE TABLE IF NOT EXISTS " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, segment TEXT, channel TEXT, number1 TEXT)";
		}
		return "CREATE TABLE IF NOT EXISTS " + table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, nick TEXT, account TEXT, pwd TEXT, user_id TEXT)";
	}

	/** Whether the table exists; a known table that is missing is created. */
	public boolean tableIsExist(String tableName) {
		if (tableIsExistNotCreateTable(tableName)) {
			return true;
		}
		if (tableName.equals(TABLE_NAME_ACCOUNT) || tableName.equals(TABLE_NAME_LEMON_ACCOUNT)
				|| tableName.equals(TABLE_NAME_LEMON_ACCOUNTTWICE) || tableName.equals(TABLE_NAME_UNIONCONFIG)) {
			getWritableDatabase().execSQL(createSql(tableName));
		}
		return false;
	}

	/** Whether the table exists, without creating it. */
	public boolean tableIsExistNotCreateTable(String tableName) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	private boolean noRow(String table, String where, String... args) {
		Cursor c = getReadableDatabase().query(table, new String[] { "_id" }, where, args, null, null, null);
		try {
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	private static ContentValues accountValues(String type, String nick, String account, String pwd, String user_id) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("nick", nick);
		cv.put("account", account);
		cv.put("pwd", pwd);
		cv.put("user_id", user_id);
		return cv;
	}

	// ---- TABLE_NAME_ACCOUNT (older version) ----

	public Cursor select_account_Cursor() {
		return getReadableDatabase().query(TABLE_NAME_ACCOUNT, null, null, null, null, null, "_id");
	}

	// ---- TABLE_NAME_LEMON_ACCOUNT ----

	/** True when no account row has this user id. */
	public boolean isMissingLemonColumn(String user_id) {
		return noRow(TABLE_NAME_LEMON_ACCOUNT, "user_id = ?", String.valueOf(user_id));
	}

	/** True when no account row has this account name. */
	public boolean isMissingLemonColumnName(String name) {
		return noRow(TABLE_NAME_LEMON_ACCOUNT, "account = ?", String.valueOf(name));
	}

	/** True when no guest account row exists (type, or account name for guests stored as lemon). */
	public boolean isMissingLemonColumnTypeGuest(String type) {
		return noRow(TABLE_NAME_LEMON_ACCOUNT, "type = ? OR account = ?", String.valueOf(type), String.valueOf(type));
	}

	public long insert_lemonaccount_pwd(String type, String nick, String account, String pwd, String user_id) {
		return getWritableDatabase().insert(TABLE_NAME_LEMON_ACCOUNT, null,
				accountValues(type, nick, account, pwd, user_id));
	}

	/** Updates the row with this user id, or else the row with this account name. */
	public int updateLemonData(String type, String nick, String account, String pwd, String user_id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = accountValues(type, nick, account, pwd, user_id);
		int n = db.update(TABLE_NAME_LEMON_ACCOUNT, cv, "user_id = ?", new String[] { String.valueOf(user_id) });
		if (n == 0) {
			n = db.update(TABLE_NAME_LEMON_ACCOUNT, cv, "account = ?", new String[] { String.valueOf(account) });
		}
		return n;
	}

	/** Replaces the guest account row with this account. */
	public int updateLemonDataGuest(String type, String nick, String account, String pwd, String user_id) {
		return getWritableDatabase().update(TABLE_NAME_LEMON_ACCOUNT,
				accountValues(type, nick, account, pwd, user_id), "type = ? OR account = ?",
				new String[] { "guest", "guest" });
	}

	public Cursor select_lemonaccount() {
		return getReadableDatabase().query(TABLE_NAME_LEMON_ACCOUNT, null, null, null, null, null, "_id");
	}

	public Cursor select_lemonaccount_Cursor() {
		return select_lemonaccount();
	}

	public int delete_lemonaccount() {
		return getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNT, null, null);
	}

	// ---- TABLE_NAME_LEMON_ACCOUNTTWICE (the last login) ----

	public long insert_lemonaccount_pwdTwice(String type, String nick, String account, String pwd, String user_id) {
		return getWritableDatabase().insert(TABLE_NAME_LEMON_ACCOUNTTWICE, null,
				accountValues(type, nick, account, pwd, user_id));
	}

	public int updateLemonDataTwice(String type, String nick, String account, String pwd, String user_id) {
		return getWritableDatabase().update(TABLE_NAME_LEMON_ACCOUNTTWICE,
				accountValues(type, nick, account, pwd, user_id), null, null);
	}

	public Cursor select_lemonaccountTwice() {
		return getReadableDatabase().query(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null, null, null, null, "_id");
	}

	public Cursor select_lemonaccountTwice_Cursor() {
		return select_lemonaccountTwice();
	}

	/** The last login's account: keys type, nick, name (the account) and pwd; empty when none. */
	public HashMap<String, String> select_lemonaccountTwiceNick() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = select_lemonaccountTwice();
		try {
			if (c.moveToLast()) {
				map.put("type", c.getString(c.getColumnIndex("type")));
				map.put("nick", c.getString(c.getColumnIndex("nick")));
				map.put("name", c.getString(c.getColumnIndex("account")));
				map.put("pwd", c.getString(c.getColumnIndex("pwd")));
			}
		} finally {
			c.close();
		}
		return map;
	}

	public int delete_lemonaccountTwice() {
		return getWritableDatabase().delete(TABLE_NAME_LEMON_ACCOUNTTWICE, null, null);
	}

	// ---- TABLE_NAME_UNIONCONFIG ----

	/** True when no config row has this segment and channel. */
	public boolean isMissingColumn(String segment, String channel) {
		return noRow(TABLE_NAME_UNIONCONFIG, "segment = ? AND channel = ?", String.valueOf(segment),
				String.valueOf(channel));
	}

	public long insert_unionConfig(String segment, String channel, String number1) {
		ContentValues cv = new ContentValues();
		cv.put("segment", segment);
		cv.put("channel", channel);
		cv.put("number1", number1);
		return getWritableDatabase().insert(TABLE_NAME_UNIONCONFIG, null, cv);
	}

	public int update_unionConfig(String segment, String channel, String number1) {
		ContentValues cv = new ContentValues();
		cv.put("number1", number1);
		return getWritableDatabase().update(TABLE_NAME_UNIONCONFIG, cv, "segment = ? AND channel = ?",
				new String[] { String.valueOf(segment), String.valueOf(channel) });
	}

	/** The config row for segment and channel (keys segment, channel, number1); empty when none or no DB yet. */
	public static HashMap<String, String> select_defaultunionConfig_allvalue(String segment, String channel) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (instance == null) {
			return map;
		}
		Cursor c = instance.getReadableDatabase().query(TABLE_NAME_UNIONCONFIG, null,
				"segment = ? AND channel = ?", new String[] { String.valueOf(segment), String.valueOf(channel) },
				null, null, "_id");
		try {
			if (c.moveToLast()) {
				map.put("segment", c.getString(c.getColumnIndex("segment")));
				map.put("channel", c.getString(c.getColumnIndex("channel")));
				map.put("number1", c.getString(c.getColumnIndex("number1")));
			}
		} finally {
			c.close();
		}
		return map;
	}
}
