/*
 * Holds static state shared across activities, plus database, file, storage and toast helpers.
 * createSQLiteDatabase writes the schema parameters into static fields before constructing
 * DBHelper, which reads them in its constructor and in onCreate. Because of this, the last call's
 * schema is the one used.
 */
package com.solderix.android.aacopipe;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class G implements GlobalConstant{
	/**
	 * These are set only by createSQLiteDatabase, and each call overwrites them.
	 */
	private static String dbName;
	private static String dbTable;
	private static int dbVersion;
	private static String[] fieldNames;
	private static String[] fieldTypes;
	public static File data_dir = null;
	public static String data_dir_path = "";
	public static File mona_font_file = null;
	public static File sdcard = null;
	/**
	 * -1 means no row is selected. EntryActivity treats any value of 0 or more as the _id to edit.
	 */
	public static int selectedID = -1;
	public static int choicesIdx = 0;
	public static Intent it = null;
	public static Typeface tf = null;
	public static boolean fromSimeji = false;
	public static boolean runList = false;
	
	static public void closeDatabase(SQLiteDatabase db){
		if ((db != null) && db.isOpen()){
			db.close();
		}
	}
	
	static public SQLiteDatabase createSQLiteDatabase(
			Context context,
			String name,String table,int version,
			String[] fieldlist,String[] typelist){
		dbVersion = version;
		dbName = name;
		dbTable = table;
		fieldNames = fieldlist;
		fieldTypes = typelist;
		// getWritableDatabase runs onCreate when the file has no schema yet, and onUpgrade when
		// the stored version is lower than dbVersion.
		return new DBHelper(context).getWritableDatabase();
	}
	
	static public class DBHelper extends SQLiteOpenHelper{ 
	    public DBHelper(Context context){ 
	        super(context,dbName,null,dbVersion); 
	    } 
	 
	    public void onCreate(SQLiteDatabase db){ 
	    	// Pairs each name with the type at the same index, so typelist must be at least as
	    	// long as fieldlist. The first two pairs give "_id integer primary key
	    	// autoincrement,title text".
	    	String fieldSpec = fieldNames[0] + " " + fieldTypes[0];
	    	for(int i = 1;i < fieldNames.length;i++){
	    		fieldSpec = fieldSpec + "," + fieldNames[i] + " " + fieldTypes[i];
	    	}
	        db.execSQL("create table if not exists " + dbTable + 
	                    "(" + fieldSpec + ")"); 
	    	}
	 
	    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){ 
	        // An upgrade drops the table, so every saved row is lost when the version is raised.
	        db.execSQL("drop table if exists " + dbTable); 
	        onCreate(db); 
	    }
	} 
	
	public static void copy(String sourceFilename , String destFilename)
	    throws IOException {
	    // The destination is overwritten, and the opened channels are closed even when opening
	    // the destination or the transfer throws.
	    File srcFile = new File(sourceFilename);
	    File destFile = new File(destFilename);
	    FileChannel source = new FileInputStream(srcFile).getChannel();
	    FileChannel destination = null;
	    try {
	    	destination = new FileOutputStream(destFile).getChannel();
	    	source.transferTo(0, source.size(), destination);
	    } finally {
	    	source.close();
	    	if (destination != null) destination.close();
	    }
	}
	
	// 外部ストレージ直下に sd / external_sd ディレクトリがあればそちらを返す
	public static File getTrueExternalStorageDirectory(){
		File es = Environment.getExternalStorageDirectory();
		File esd = new File(es,"sd");
		File lesd = new File(es,"external_sd");
		// sd is checked before external_sd, so sd wins when both exist. If neither exists, the
		// storage root itself is returned.
		if ((esd.exists()) && esd.isDirectory()){
			es = esd;
		} else {
			if ((lesd.exists()) && lesd.isDirectory()){
				es = lesd;
			}
		}
		return es;
	}
	
	public static void toast(Context context,String message,int length){
		Toast.makeText(context,message,length).show();
	}
}
