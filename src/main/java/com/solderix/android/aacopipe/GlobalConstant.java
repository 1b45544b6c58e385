/*
 * Shared constants for the classes that implement this interface. They cover the database name,
 * table and version, the request code, and colors.
 */
package com.solderix.android.aacopipe;

import android.graphics.Color;

public interface GlobalConstant {
	String ACTION_INTERCEPT = "com.adamrocker.android.simeji.ACTION_INTERCEPT";
	String REPLACE_KEY = "replace_key";
	boolean TEST = false;
	int FP = -1;
	int WC = -2;
	String APPNAME = "aacopipe";
	String DBNAME = "aacopipe.db";
	String BACKUP = "aacopipe.backup";
	String DBDIR = "/data/data/com.solderix.android.aacopipe/databases";
	String TABLENAME = "aacopipe";
	int DBVERSION = 2;
	int REQUEST_CODE = 1021;
	String monaURL = "http://fonts.example/mona.otf";
	/**
	 * FNAME_LIST and FTYPE_LIST are parallel arrays. Code reads columns by index, so reordering
	 * either one shifts every column.
	 */
	String[] FNAME_LIST = {"_id","title","cate_id","cate_name","aatext","mon_date","ccount"};
	String[] FTYPE_LIST = {"integer primary key autoincrement","text","integer","text","text","integer","integer"}; 
	int TEXTCOLOR = Color.rgb(0,0,0);
	int BACKGROUNDCOLOR = Color.rgb(255,255,255);
	int BORDERCOLOR = Color.rgb(220,220,220);
}
