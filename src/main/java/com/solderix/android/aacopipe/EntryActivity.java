/*
 * Lets the user create a new text entry or edit an existing one in the SQLite table. onCreate sets
 * up the storage directory and opens the database. When G.selectedID is 0 or more, it loads that
 * row's title and text into the two editors. The save button checks the text size, then save()
 * inserts or updates the row, and the activity either returns a result to its caller or opens
 * TitlelistActivity. The database opened in onCreate is closed in onDestroy.
 */
package com.solderix.android.aacopipe;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class EntryActivity extends Activity
              implements OnClickListener,GlobalConstant{
	private SQLiteDatabase db = null;
	
	private Button	 btnOK = null;
	private Button	 btnPaste = null;
	private EditText title = null;
	private EditText aatext = null;
	private Cursor c = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        // A launch whose "aacopipe" extra is not REQUEST_CODE (1021) clears the selection and mode
        // flags, so the screen opens empty for a new entry. A launch that carries that code keeps
        // the caller's G.selectedID and edits that row.
        if ((this.getIntent().getIntExtra("aacopipe",0) != REQUEST_CODE)){
        	G.selectedID = -1;
        	G.runList =false;
        	G.fromSimeji = false;
        }
    	G.sdcard = G.getTrueExternalStorageDirectory();
    	G.data_dir_path = G.sdcard.getPath() + "/data/com.solderix.android.aacopipe";
    	G.data_dir = new File(G.data_dir_path);
    	// mkdirs also creates any missing parent directories under the storage root.
    	if ( ! G.data_dir.exists()) {
    		G.data_dir.mkdirs();
    	}
        // This stores the schema in G before opening, and creates the table the first time the
        // database file is opened.
        db = G.createSQLiteDatabase(this,DBNAME,TABLENAME,DBVERSION,FNAME_LIST,FTYPE_LIST);
        btnOK = (Button)findViewById(R.id.button1);
        btnOK.setText("保存");
        btnOK.setOnClickListener(this);
        ((TextView)findViewById(R.id.textView3)).setText("タイトル");
    	title = (EditText)findViewById(R.id.editText2);
        title.setSingleLine(true);
        btnPaste = (Button)findViewById(R.id.button2);
        btnPaste.setText("クリップボードから貼付け");
        btnPaste.setOnClickListener(this);
    	aatext = (EditText)findViewById(R.id.editText3);
    	aatext.setHint("ＡＡを入力してください");
    	aatext.setTextSize(9);
        if (G.tf != null) aatext.setTypeface(G.tf);
    	// The query projects FNAME_LIST, so column indexes 1 and 4 are title and aatext.
    	if (G.selectedID >= 0){
    		String sWhere = FNAME_LIST[0] + " = ?";
    		String[] sWhereArgs = { String.valueOf(G.selectedID)};
    		c = db.query(TABLENAME,FNAME_LIST,sWhere,sWhereArgs,null,null,null);
    		startManagingCursor(c);
    		c.moveToNext();
    		title.setText(c.getString(1));
    		aatext.setText(c.getString(4));
    		stopManagingCursor(c);
    		c.close();  
    		aatext.requestFocus();
    	}
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
	@Override
	public void onClick(View v){
		if (v == btnOK){
			int iByte = 0;
			try {
				// The limit counts UTF-8 bytes, not characters: 4000 Japanese characters at 3
				// bytes each give 12000 bytes and are rejected. If encoding throws, iByte stays 0
				// and the text is saved.
				iByte = aatext.getText().toString().getBytes("UTF8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// When the text is rejected, finish is not called, so the user can shorten it and try
			// again.
			if (iByte > 10240) {
				G.toast(this,"10KBを超えるテキストは保存できません",Toast.LENGTH_LONG);
			} else {
	    		if(save()){
	    			G.toast(this,"保存しました",Toast.LENGTH_SHORT);
	    			// When runList is set, the caller is waiting for a result, so RESULT_OK with
	    			// an empty intent is set before finish.
	    			if (G.runList) {
	    				Intent it = new Intent();
	    				this.setResult(Activity.RESULT_OK,it);
	    			} else {
	    				this.startActivity(new Intent(this,TitlelistActivity.class));
	    			}
	    		} else {
	    			G.toast(this,"保存できませんでした",Toast.LENGTH_SHORT);
	    		}
	    		// finish runs after a failed save as well, so the unsaved text is dropped once the
	    		// toast is shown.
	    		finish();
			}
		}
		if (v == btnPaste){
			ClipboardManager cm =
					(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// This replaces the whole text field with the clipboard text rather than inserting at
			// the cursor.
			aatext.setText(cm.getText());
		}
	}
	
    @Override
    public void onDestroy(){
        G.closeDatabase(db);
        super.onDestroy();
    }
    
    /**
     * Returns false when the insert fails, the update matches no row, or an exception is thrown.
     */
    private boolean save(){
    	boolean bResult = true;
		try{
    		String sCate = "";
    		String sTitle = title.getText().toString().trim();
    		// A blank or whitespace-only title is stored as a fixed placeholder title.
    		if ((sTitle == null) || (sTitle.length() == 0) || (sTitle == "")){
    			sTitle = "タイトルなし";
    		}
    		// A negative id means a new entry. _id is left to autoincrement, cate_id and ccount
    		// start at 0, and mon_date is epoch milliseconds.
    		if (G.selectedID < 0){
	    		ContentValues values = new ContentValues();
	    		values.put(FNAME_LIST[1],sTitle);
	    		values.put(FNAME_LIST[2],0);
	    		values.put(FNAME_LIST[3],sCate);
	    		values.put(FNAME_LIST[4],aatext.getText().toString());
	    		values.put(FNAME_LIST[5],System.currentTimeMillis());
	    		values.put(FNAME_LIST[6],0);
	    		bResult = db.insert(TABLENAME,"",values) != -1;
    		} else {
	    		// The update rewrites title, cate_name, aatext and mon_date, but leaves cate_id
	    		// and ccount as they were.
	    		String sWhere = FNAME_LIST[0] + " = ?";
	    		String[] sWhereArgu = {String.valueOf(G.selectedID)};
	    		ContentValues values = new ContentValues();
	    		values.put("title",sTitle);
	    		values.put("cate_name",sCate);
	    		values.put("aatext",aatext.getText().toString());
	    		values.put("mon_date",System.currentTimeMillis());
	    		bResult = db.update(TABLENAME,values,sWhere,sWhereArgu) > 0;
    		}
    	}catch (Exception e){
    		Log.e("EntryActivity","error db insert:" + e.getMessage());
    		bResult = false;
    	}
		return bResult;
    }
}
