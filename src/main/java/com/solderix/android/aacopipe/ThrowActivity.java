/*
 * Receives text shared to the app and stores it as a new entry. onCreate prepares the data
 * directory and may load a font file into G.tf. It then opens the database, reuses the entry
 * layout with different button labels, and prefills the text from an ACTION_SEND intent. One
 * button strips up to three leading lines. The other checks the size, always inserts a new row and
 * finishes. This class neither reads nor resets G.selectedID.
 */
package com.solderix.android.aacopipe;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;

/*
 * 共有用
 */
public class ThrowActivity extends Activity
              implements OnClickListener,GlobalConstant{
	private SQLiteDatabase db = null;
	
	private Button	 btnOK = null;
	private Button	 btnDeleteLines = null;
	private EditText title = null;
	private EditText aatext = null;
	private Cursor c = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
    	G.sdcard = G.getTrueExternalStorageDirectory();
    	G.data_dir_path = G.sdcard.getPath() + "/data/com.solderix.android.aacopipe";
    	G.data_dir = new File(G.data_dir_path);
    	if ( ! G.data_dir.exists()) {
    		G.data_dir.mkdirs();
    	}
        // The font is looked up first at a fixed path under the storage root, then in the data
        // directory. G.tf is set only when the file exists and is exactly 1972500 bytes long;
        // otherwise it keeps any earlier value.
        G.mona_font_file = new File(G.sdcard.getPath() +
                "/2chMate/font/mona.otf");
        if ( ! G.mona_font_file.exists()) {
        	G.mona_font_file = new File(G.data_dir + "/mona.otf");
        }
        if ((G.mona_font_file.exists()) && (G.mona_font_file.length() == 1972500)){
        	G.tf = Typeface.createFromFile(G.mona_font_file);
        }
        // This uses the same schema constants as EntryActivity, so both open the same table.
        db = G.createSQLiteDatabase(this,DBNAME,TABLENAME,DBVERSION,FNAME_LIST,FTYPE_LIST);
        btnOK = (Button)findViewById(R.id.button1);
        btnOK.setText("保存して終了");
        btnOK.setOnClickListener(this);
        ((TextView)findViewById(R.id.textView3)).setText("タイトル");
    	title = (EditText)findViewById(R.id.editText2);
        title.setSingleLine(true);
        btnDeleteLines = (Button)findViewById(R.id.button2);
        btnDeleteLines.setText("最初の３行を削除");
        btnDeleteLines.setOnClickListener(this);
    	aatext = (EditText)findViewById(R.id.editText3);
    	aatext.setHint("ＡＡを入力してください");
    	aatext.setTextSize(9);
        if (G.tf != null) aatext.setTypeface(G.tf);
        String aa = "";
        // Text is prefilled only for ACTION_SEND launches that carry text, and any other launch
        // starts empty.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())){
            CharSequence shared = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (shared != null) aa = shared.toString();
        }
        aatext.setText(aa);
        // Focus goes to the title because the text field usually arrives filled.
        title.requestFocus();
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
				iByte = aatext.getText().toString().getBytes("UTF8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Oversized text is rejected without finishing, as in EntryActivity.
			if (iByte > 10240) {
				G.toast(this,"10KBを超えるテキストは保存できません",Toast.LENGTH_LONG);
			} else {
	    		if(save()){
	    			G.toast(this,"保存しました",Toast.LENGTH_SHORT);
	    		} else {
	    			G.toast(this,"保存できませんでした",Toast.LENGTH_SHORT);
	    		}
	    		// The activity finishes after either toast and sets no result.
	    		finish();
			}
		}
		if (v == btnDeleteLines){
	    	// Each pass removes the first line and its newline, if there is one. "a\nb\nc\nd"
	    	// becomes "d". For "a\nb", the first pass gives "b", the second gives "", and the
	    	// third matches the empty string and leaves "".
	    	String sTemp = aatext.getText().toString().replaceFirst("^[^\n]*\n?","");
	    	sTemp = sTemp.replaceFirst("^[^\n]*\n?","");
	    	sTemp = sTemp.replaceFirst("^[^\n]*\n?","");
			aatext.setText(sTemp);
		}
	}
	
    @Override
    public void onDestroy(){
        // This closes the database opened in onCreate.
        G.closeDatabase(db);
        super.onDestroy();
    }
    
    /**
     * Always inserts a new row, with cate_id and ccount 0 and mon_date in epoch milliseconds.
     * Returns false when the insert fails.
     */
    private boolean save(){
    	boolean bResult = true;
		try{
    		String sCate = "";
    		String sTitle = title.getText().toString().trim();
    		// A blank or whitespace-only title becomes the fixed placeholder title.
    		if ((sTitle == null) || (sTitle.length() == 0) || (sTitle == "")){
    			sTitle = "タイトルなし";
    		}
    		ContentValues values = new ContentValues();
    		values.put(FNAME_LIST[1],sTitle);
    		values.put(FNAME_LIST[2],0);
    		values.put(FNAME_LIST[3],sCate);
    		values.put(FNAME_LIST[4],aatext.getText().toString());
    		values.put(FNAME_LIST[5],System.currentTimeMillis());
    		values.put(FNAME_LIST[6],0);
    		bResult = db.insert(TABLENAME,"",values) != -1;
    	}catch (Exception e){
    		Log.e("EntryActivity","error db insert:" + e.getMessage());
    		bResult = false;
    	}
		return bResult;
    }
}
