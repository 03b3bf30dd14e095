package com.melvovio.app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The app's SQLite store. Every column is TEXT; rows come back as TCObjects with NULLs left out.
 * A statement that fails gives an empty list (or 0) instead of throwing.
 */
public class DB {

	/**
	 * One shared connection for every method, null until openDataBase runs.
	 */
	private static SQLiteDatabase db;

	/** Tables written only by the app; an import never touches them. */
	private static final Set<String> LOCAL = new HashSet<String>(Arrays.asList("favorites", "persprog", "notes", "personal"));

	/**
	 * "table:col,col,..." Every column is created as TEXT.
	 */
	private static final String[] TABLES = {
		"app:id,name,timestamp,apptypeid,address,info,telephone,website,email,channel,aboutbuttonkey,aboutbuttonurl",
		"apps:id,name,app_icon,info",
		"spotlightapps:id,name,app_icon,info",
		"appversion:appid,androidversion,androiddescription",
		"appearance:controlname",
		"launchers:id,appid,eventid,venueid,moduletypeid,displaytype,tag,title,url,groupid,module,icon,order_value",
		"ad:id,appid,eventid,venueid,name,image,time,website,order_value",
		"events:id,appid,parentid,venueid,name,datefrom,dateto,eventlogo,description,phonenr,email,website,ticketlink,lat,lon,order_value",
		"venues:id,appid,eventid,venueid,name,image1,image2,image3,image4,image5,lat,lon,address,telephone,fax,email,website,info,travelinfo,travel,order_value",
		"tags:tag,venueid,eventid,sessiongroupid",
		"schedules:eventid,venueid,date,key,caption",
		"news:id,appid,eventid,venueid,title,txt,datum,image,url,sourceid",
		"social:eventid,photostreamurl,facebookid,twitter",
		"metadata:id,appid,key,value,identifier,table_value,ttable",
		"sessions:id,eventid,sessiongroupid,name,description,starttime,endtime,location,date,imageurl,imagethumb,url,twitter,speaker,mapid,xpos,ypos,order_value",
		"sessiongroups:id,eventid,name,order_value,sort",
		"sessiongroups_sessions:id,sessiongroupid,name,starttime,endtime,location,imageurl",
		"speakers:id,eventid,name,company,imagethumb,imageurl,description,telephone,email",
		"speaker_session:speakerid,sessionid",
		"exhibitors:id,eventid,name,booth,description,imageurl,image,x1,y1,mapid,web,tel,email,address",
		"exhibitorcategories:id,eventid,name",
		"exhicats:exhibitorid,categoryid",
		"exhibitorbrands:id,eventid,name",
		"exhibrands:exhibitorid,brandid",
		"premium:tableId,tablename,eventid,ispremium,extraline",
		"image:id,tableName,tableId,url,description,thumb",
		"attendees:id,eventid,firstname,name,company,country,description,email,linkedin,phonenr,address,image,order_value",
		"sponsors:id,sponsorgroupid,mapid,name,image,description,website,x,y",
		"sponsorgroups:id,eventid,name,order_value",
		"map:id,appid,eventid,venueid,parentId,title,width,height,image1,image2,image3,image4,x,y",
		"groups:id,parentid,name,displaytype,prefix,price,unit,imageurl,imagethumb,order_value",
		"groupitems:groupid,itemid,itemtable,name",
		"catalog:id,type,cataloggroupid,name,description,imageurl,imagethumb,url,prefix,price,unit,order_value,x1,y1",
		"cataloggroups:id,name",
		"favorites:sessionid,eventid,exhibitorid,imageid",
		"persprog:sessionid,exhibitorid,attendeeid",
		"notes:id,text,exhibitorid,imageid",
		"personal:id,appid,eventid,email,table_value,tableid,extra,type,deleted,synced" };

	public static boolean isNull() {
		return db == null;
	}

	/** Opens the database in the app's data folder, unless it is open already. */
	public static synchronized void openDataBase() {
		String path = App.act.getDatabasePath("melvovio.db").getPath();
		// Reopening the same file does nothing. A different path closes the old handle first.
		if (db != null && db.isOpen() && db.getPath().equals(path))
			return;
		if (db != null)
			db.close();
		db = App.act.openOrCreateDatabase("melvovio.db", Context.MODE_PRIVATE, null);
	}

	public static void createTables() {
		for (String t : TABLES) {
			String[] p = t.split(":");
			// Quoting the whole list and replacing commas turns "a,b" into "a" TEXT, "b" TEXT.
			// Failures are only logged.
			exec("CREATE TABLE IF NOT EXISTS " + q(p[0]) + " (" + q(p[1]).replace(",", "\" TEXT, \"") + " TEXT)");
		}
	}

	public static List<TCObject> getListFromDb(String table) {
		return query("SELECT * FROM " + table);
	}

	public static List<TCObject> getListFromDb(String table, String column, String value) {
		// Only value is bound as an argument. table, column and orderBy go into the SQL text as
		// given.
		return query("SELECT * FROM " + table + " WHERE " + cond(column, value), args(value));
	}

	public static List<TCObject> getListFromDb(String table, String column, String value, String orderBy) {
		return query("SELECT * FROM " + table + " WHERE " + cond(column, value) + " ORDER BY " + orderBy, args(value));
	}

	public static List<TCObject> getQueryFromDb(String sql, String... args) {
		return query(sql, args);
	}

	public static TCObject getObject(String table, String column, String value) {
		return first(query("SELECT * FROM " + table + " WHERE " + cond(column, value) + " LIMIT 1", args(value)));
	}

	public static TCObject getFirstObject(String table) {
		return first(query("SELECT * FROM " + table + " LIMIT 1"));
	}

	public static TCObject getFirstObject(String table, String column, String value) {
		return getObject(table, column, value);
	}

	public static int getSize(String table) {
		return count("SELECT count(*) FROM " + table);
	}

	public static int getSize(String table, String column, String value) {
		return count("SELECT count(*) FROM " + table + " WHERE " + cond(column, value), args(value));
	}

	/** The number in the first column of the first row, e.g. of a count(*) query. */
	public static int getSizeForQuery(String sql) {
		return count(sql);
	}

	public static void remove(String table, String column, String value) {
		try {
			// Errors are logged and dropped, so the caller cannot tell whether a row was removed.
			db.delete(table, cond(column, value), args(value));
		} catch (Exception e) {
			Log.w("DB", e.toString());
		}
	}

	public static void write(String table, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		write(table, cv);
	}

	public static void write(String table, ContentValues cv) {
		try {
			db.insert(table, null, cv);
		} catch (Exception e) {
			Log.w("DB", e.toString());
		}
	}

	/** where is a condition without the word WHERE. */
	public static void update(String table, ContentValues cv, String where) {
		try {
			db.update(table, cv, where, null);
		} catch (Exception e) {
			Log.w("DB", e.toString());
		}
	}

	/** Puts a scanned item in the conference bag, unsynced, with column = value (e.g. the event). */
	public static void addConfBag(String column, String value, String scannedId) {
		ContentValues cv = new ContentValues();
		cv.put("id", UUID.randomUUID().toString());
		cv.put("appid", App.id);
		cv.put(column, value);
		cv.put("email", App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE).getString("email", ""));
		cv.put("tableid", scannedId);
		cv.put("type", "confbag");
		cv.put("deleted", "0");
		cv.put("synced", "0");
		write("personal", cv);
	}

	/** Replaces every table the answer names with the answer's rows. */
	public static void jsonToDB(String json) {
		jsonToDB(json, null);
	}

	/**
	 * For each table in the answer {"table":[{col:val,..},..],..} (or {"table":{"0":{..},..}}), deletes
	 * the stored rows matching where ("col == val OR ...", terms on columns the table lacks are
	 * dropped) and stored rows equal to an incoming one, then inserts the answer's rows. Columns the
	 * table lacks are added. The import is all or nothing.
	 */
	public static void jsonToDB(String json, String where) {
		try {
			JSONObject o = new JSONObject(json);
			// Any exception before setTransactionSuccessful rolls back every table. It is then
			// only logged, so the caller sees no error.
			db.beginTransaction();
			try {
				for (Iterator<?> it = o.keys(); it.hasNext();) {
					String table = (String) it.next();
					List<Map<String, String>> rows = rows(o.get(table));
					// Values that are neither array nor object, and local tables, are skipped.
					if (rows == null || LOCAL.contains(table))
						continue;
					Set<String> cols = columns(table, rows);
					// Empty only when there are no rows and no such table, so nothing is created
					// or deleted.
					if (cols.isEmpty())
						continue;
					// A null where ("1") clears the whole table. A scope of null, where no term
					// fits, keeps all stored rows except exact duplicates.
					String scope = where == null ? "1" : scope(where, cols);
					if (scope != null)
						db.execSQL("DELETE FROM " + q(table) + " WHERE " + scope);
					for (Map<String, String> row : rows)
						db.execSQL("DELETE FROM " + q(table) + " WHERE " + list(row.keySet(), " IS ?", " AND "), row.values().toArray());
					for (Map<String, String> row : rows)
						db.execSQL("INSERT INTO " + q(table) + " (" + list(row.keySet(), "", ",") + ") VALUES ("
								+ list(row.keySet(), "", ",").replaceAll("\"[^\"]*\"", "?") + ")", row.values().toArray());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Log.w("DB", "jsonToDB: " + e);
		}
	}

	/** The rows of a table value (an array, or an object keyed "0","1",...), or null if it is none. */
	private static List<Map<String, String>> rows(Object v) throws Exception {
		List<Object> items = new ArrayList<Object>();
		if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				items.add(((JSONArray) v).get(i));
		} else if (v instanceof JSONObject) {
			for (Iterator<?> it = ((JSONObject) v).keys(); it.hasNext();)
				items.add(((JSONObject) v).get((String) it.next()));
		} else
			return null;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Object item : items) {
			if (!(item instanceof JSONObject))
				continue;
			JSONObject r = (JSONObject) item;
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (Iterator<?> it = r.keys(); it.hasNext();) {
				String k = (String) it.next();
				// JSON nulls are left out so the column stays NULL. Other values are stored as
				// text: 5 becomes "5".
				if (!r.isNull(k))
					row.put(k, r.get(k).toString());
			}
			// Items that are not objects, and objects with only nulls, add no row.
			if (!row.isEmpty())
				rows.add(row);
		}
		return rows;
	}

	/** The table's column names in lower case, after creating the table or adding missing columns. */
	private static Set<String> columns(String table, List<Map<String, String>> rows) {
		Set<String> cols = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + q(table) + ")", null);
		while (c.moveToNext())
			cols.add(c.getString(1).toLowerCase());
		c.close();
		for (Map<String, String> row : rows)
			for (String k : row.keySet())
				if (cols.add(k.toLowerCase()))
					db.execSQL(cols.size() == 1 ? "CREATE TABLE " + q(table) + " (" + q(k) + " TEXT)"
							: "ALTER TABLE " + q(table) + " ADD COLUMN " + q(k) + " TEXT");
		return cols;
	}

	/** The OR-terms of where ("col == value") whose column the table has, or null if none. */
	private static String scope(String where, Set<String> cols) {
		String s = null;
		// "eventid == '5' OR venueid == '3'" on a table with only eventid keeps "eventid == '5'".
		for (String term : where.split("(?i)\\s+OR\\s+")) {
			// Limit 2 splits at the first operator only. A term without a value is dropped.
			String[] p = term.trim().split("\\s*[=!<>]+\\s*", 2);
			if (p.length == 2 && p[1].length() > 0 && cols.contains(p[0].toLowerCase()))
				s = (s == null ? "" : s + " OR ") + term.trim();
		}
		return s;
	}

	private static List<TCObject> query(String sql, String... args) {
		List<TCObject> list = new ArrayList<TCObject>();
		Cursor c = null;
		try {
			// Stepping the cursor also runs statements that return no rows (INSERTs).
			c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				TCObject o = new TCObject();
				// Columns in order, so with duplicate names (SELECT * over a JOIN) the later wins.
				for (int i = 0; i < c.getColumnCount(); i++)
					if (!c.isNull(i))
						o.vars.put(c.getColumnName(i), c.getString(i));
				list.add(o);
			}
		} catch (Exception e) {
			Log.w("DB", sql + ": " + e);
			// A failure returns an empty list, never part of the rows.
			return new ArrayList<TCObject>();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	private static int count(String sql, String... args) {
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			// No row gives 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			Log.w("DB", sql + ": " + e);
			return 0;
		} finally {
			if (c != null)
				c.close();
		}
	}

	private static void exec(String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.w("DB", sql + ": " + e);
		}
	}

	private static TCObject first(List<TCObject> list) {
		// An empty TCObject instead of null, so callers can call get without checking.
		return list.isEmpty() ? new TCObject() : list.get(0);
	}

	/** column may already hold a condition ("key == 'x' AND identifier"); the value goes to its last column. */
	private static String cond(String column, String value) {
		// A null value gives "col IS NULL" and binds no argument.
		return column + (value == null ? " IS NULL" : " = ?");
	}

	private static String[] args(String value) {
		// No array for null, matching the missing placeholder in cond.
		return value == null ? null : new String[] { value };
	}

	private static String q(String name) {
		// Quoting lets keyword column names such as "key" work.
		return "\"" + name + "\"";
	}

	/** Each name quoted, followed by suffix, joined with sep. */
	private static String list(Iterable<String> names, String suffix, String sep) {
		String s = "";
		for (String n : names)
			s += (s.length() > 0 ? sep : "") + q(n) + suffix;
		return s;
	}
}
