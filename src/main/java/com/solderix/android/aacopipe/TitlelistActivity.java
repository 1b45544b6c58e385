/*
 * Lists text entries from a bundled SQLite table, shows the selected entry's text, and copies it
 * to the clipboard. When G.fromSimeji is set, it also returns the text to the caller as a result.
 * onCreate prepares the external data folder, the font, the buttons and a first-run copy of the
 * bundled database; onResume opens the database and calls onClick(radio0), which queries through
 * refreshList. refreshList replaces the shared cursor c and routes list taps to getAA. getAA sets
 * G.selectedID and selectedTitle, which the paste, edit and delete paths read. The options menu
 * copies the database file to or from a backup file in the data folder, closing the cursor and
 * database around each copy.
 */
package com.solderix.android.aacopipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The activity serves as its own click and editor-action listener, so onClick and onEditorAction
 * tell sources apart by comparing the view against these fields.
 */
public class TitlelistActivity extends Activity implements View.OnClickListener, GlobalConstant, TextView.OnEditorActionListener {
	private static ListView         list = null;
	private SQLiteDatabase          db = null;
	/**
	 * Current result cursor; each refreshList closes it and replaces it. getAA reads its columns
	 * by index: 0 is the id, 1 the title and 4 the displayed text.
	 */
	private Cursor                  c = null;
	/**
	 * Filled by getAA and used as the title of the delete confirmation dialog.
	 */
	private static String           selectedTitle = "";

	private TextView				fldAA = null;
	private Button					btnPaste = null;
	private Button					btnCreate = null;
	private CursorAdapterForList	adapter = null;
	private ProgressDialog			progressDialog = null;
	private Button					radio0 = null;
	private Button					radio1 = null;
	private Button					radio2 = null;
    /**
     * Filter text for mode 2, set by the filter dialog's OK button or by Enter before
     * refreshList(2) runs.
     */
    private String                  sBrowse = "";
    private HorizontalScrollView    hsv = null;
    private EditText                editView = null;
    private AlertDialog.Builder     builder = null;
    /**
     * Holds the open filter dialog so an Enter key in its field can dismiss it.
     */
    private AlertDialog             ad = null; 

	// スレッドからフォントダウンロードプログレスダイアログを処理するためのランナブル
	private Runnable runnable = new Runnable() {
		// Writes the download into the data folder, pauses 100 ms, then sends message 0 so the
		// handler applies G.tf on the thread that created the handler.
		public void run() {
			downloadFile(monaURL, G.data_dir + "/mona.otf");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
		}
	};

	// フォントダウンロード終了後にモナーフォントを適用する
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// G.tf stays null when no font file of the expected size was found, and then the
			// default typeface is kept.
			if (G.tf != null) {
                fldAA.setTypeface(G.tf);
			}
		}
	};

	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title);
        // ListViewを実行
        G.runList = true;
        // The intent action decides G.fromSimeji, which in turn picks the paste button label and
        // whether a paste returns a result and finishes.
        Intent it  = getIntent();
        String action = it.getAction();
        if (action != null && ACTION_INTERCEPT.equals(action)) {
        	// simejiから呼ばれてる
            G.fromSimeji = true;
        } else {
        	// アプリから呼ばれてる
        	G.fromSimeji = false;
        }

        G.sdcard         = G.getTrueExternalStorageDirectory();
        // The data folder on external storage holds the backup file and possibly the font.
        // fontCheck depends on G.sdcard and G.data_dir being set here first.
        G.data_dir_path	 = G.sdcard.getPath() + "/data/com.solderix.android.aacopipe";
        G.data_dir		 = new File(G.data_dir_path);

        // フォルダーが存在しなければ作成する
        if (!G.data_dir.exists()) {
        	G.data_dir.mkdirs();
        }

        fldAA = (TextView)findViewById(R.id.textView1);
        fldAA.setTextSize(9);
        // Must run before the check below, because fontCheck is what may set G.tf.
        fontCheck();
        hsv = (HorizontalScrollView)findViewById(R.id.horizontalscrollview1);

        if (G.tf != null) {
            fldAA.setTypeface(G.tf);
        }
        fldAA.setOnClickListener(this);
        btnPaste = (Button)findViewById(R.id.button1);
        if (G.fromSimeji) {
            btnPaste.setText("貼付け");
        } else {
        	btnPaste.setText("クリップボードにコピー");
        }
        btnPaste.setOnClickListener(this);
        btnCreate = (Button)findViewById(R.id.button2);
        btnCreate.setText("新規追加");
        btnCreate.setOnClickListener(this);

        // DBが無ければアセットからコピーする
        File        dbdir                   = getDatabasePath(DBNAME).getParentFile();
        if (!dbdir.exists()) {
            dbdir.mkdirs();
        }

        File        dbfile                  = getDatabasePath(DBNAME);
        // The bundled database is copied only on first run. A failed copy is logged and its
        // partial file removed.
        if (!dbfile.exists()) {
            try {
                copyFromAssets(DBNAME, dbfile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                dbfile.delete();
            }
        }

        // ラジオボタン作成
		radio0 = (Button) findViewById(R.id.button3);
		radio0.setText("最近使用");
		radio0.setOnClickListener(this);
		// Only the highlight is set here; the list itself is loaded when onResume calls
		// onClick(radio0).
		onRadio(radio0);

		radio1 = (Button) findViewById(R.id.button4);
		radio1.setText("よく使う");
		radio1.setOnClickListener(this);
		offRadio(radio1);

		radio2 = (Button) findViewById(R.id.button5);
		radio2.setText("絞り込み");
		radio2.setOnClickListener(this);
		offRadio(radio2);

    }

    @Override
    public void onResume() {
        super.onResume();
        //DB接続
        if (db == null || !db.isOpen()) {
            // The database is opened only if it is missing or was closed. Each list keeps its own
            // connection until its onDestroy closes it.
            db = G.createSQLiteDatabase(this, DBNAME, TABLENAME, DBVERSION, FNAME_LIST, FTYPE_LIST);
        }
    	// Reloads the recent-order list on every resume, so any change made by EntryActivity
    	// appears on return.
    	onClick(radio0);
    }

    // ボタン・AA表示欄をクリックしたときの処理
	public void onClick(View v) {
		// モナーをクリックしてる
		if (v == btnPaste || v == fldAA) {
			// 使用カウントを+1
			String	sql = "update aacopipe set ccount = ccount+1, mon_date = ? where _id = ?";
	        // Stores the current time in milliseconds and the selected id. The new timestamp moves
	        // the row to the top of mode 0, and the count affects mode 1 ordering.
	        String[] bindArgs  = new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(G.selectedID)};
			db.execSQL(sql, bindArgs);
			ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            // The clipboard is set in both cases, even when the text is also returned as a result.
            cm.setText(fldAA.getText());
			if (G.fromSimeji) {
				// 閉じて、simejiに貼付け
				replace(fldAA.getText().toString());
			} else {
				// クリップボードにコピーしました
	            G.toast(this, "クリップボードにコピーしました", Toast.LENGTH_SHORT);
			}
		}
		// +ボタンをクリックしてる
		if (v == btnCreate) {
			// 新規登録
			G.selectedID = -1;
	        // REQUEST_CODE is passed both as an extra and as the request code. onActivityResult
	        // reloads mode 0 only when the result is RESULT_OK.
	        Intent it  = new Intent(this, EntryActivity.class);
	        it.putExtra("aacopipe", REQUEST_CODE);
	        startActivityForResult(it, REQUEST_CODE);
		}
		// ラジオ1をクリックしてる
		if (v == radio0) {
			onRadio(radio0);
			offRadio(radio1);
			offRadio(radio2);
	        // リスト更新
	        refreshList(0);
		}
		// ラジオ2をクリックしてる
		if (v == radio1) {
			onRadio(radio1);
			offRadio(radio0);
			offRadio(radio2);
	        // リスト更新
	        refreshList(1);
		}
		// ラジオ3をクリックしてる
		if (v == radio2) {
			onRadio(radio2);
			offRadio(radio0);
			offRadio(radio1);
			// A new field is built each time the filter opens, so the OK handler and
			// onEditorAction read the field in the current dialog.
			editView = new EditText(this);
			editView.setSingleLine();
	        editView.setOnEditorActionListener(this);
	        // 絞り込み
    		builder = new AlertDialog.Builder(this);
    		builder.setIcon(android.R.drawable.ic_menu_search);
    		builder.setTitle("絞り込み");
    		builder.setView(editView);
    		builder.setPositiveButton("OK",     new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				sBrowse = editView.getText().toString();
    				refreshList(2);
    			}
    		});
    		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    			}
    		});
    		ad = builder.show();
    		// Posting the keyboard request defers it to a later pass of the message loop, after
    		// builder.show() has returned.
    		final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
        		public void run() {
        			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        			inputMethodManager.showSoftInput(editView, 0);
        		}
        	}, 1);
		}
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
        // DB切断
        G.closeDatabase(db);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any RESULT_OK switches the list to mode 0, whichever tab was highlighted, but it leaves
        // the highlight unchanged.
        if (resultCode == RESULT_OK) {
            // リスト更新
        	refreshList(0);
        }
    }

    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 絞り込み入力欄でキーが押された
        if (v == editView) {
        	// A null event (an IME action with no key event) is ignored; only an Enter key event
        	// applies the filter.
        	if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
        		// Enterキーが押された
				sBrowse = editView.getText().toString();
        		refreshList(2);
        		if (ad != null) {
        			ad.dismiss();
        			ad = null;
        		}
        	}
        }
        // Returning false leaves the event unconsumed, so default handling still runs.
        return false; // trueでキャッチ完了
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, "バックアップ");
        menu.add(0, 2, 0, "リストア");
        return ret;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean ret = false;

        switch (item.getItemId()) {
        // Backup: the cursor and database are closed, the database file is copied out, then the
        // database is reopened whether or not the copy succeeded.
        case 1:
            // The cursor and the database are closed before the database file is copied, and the
            // database is reopened after. onClick(radio0) at the end runs a fresh query so the list
            // reads the copied file.
            c.close();
            G.closeDatabase(db);
            try {
                G.copy(getDatabasePath(DBNAME).getPath(), G.data_dir_path + "/" + BACKUP);
                G.toast(this, "バックアップしました" + "\n" + G.data_dir_path + "/" + BACKUP, Toast.LENGTH_LONG);
            } catch (IOException e) {
                e.printStackTrace();
                G.toast(this, "バックアップに失敗しました", Toast.LENGTH_LONG);
            }
            db = G.createSQLiteDatabase(this, DBNAME, TABLENAME, DBVERSION, FNAME_LIST, FTYPE_LIST);
		    break;
		case 2:
		    // Restore requires the backup file to exist in the data folder; it copies that file
		    // over the database file.
		    File backup = new File(G.data_dir_path + "/" + BACKUP);
		    if (!backup.exists()) {
	            G.toast(this, "バックアップファイルがありません", Toast.LENGTH_LONG);
	            // This early return happens before anything is closed, so the database and cursor
	            // remain usable and no reload is needed.
	            return ret;
		    }
		    c.close();
		    G.closeDatabase(db);
            try {
                G.copy(G.data_dir_path + "/" + BACKUP, getDatabasePath(DBNAME).getPath());
                G.toast(this, "リストアしました", Toast.LENGTH_LONG);
				ret = true;
            } catch (IOException e) {
                e.printStackTrace();
                G.toast(this, "リストアに失敗しました", Toast.LENGTH_LONG);
            }
            db = G.createSQLiteDatabase(this, DBNAME, TABLENAME, DBVERSION, FNAME_LIST, FTYPE_LIST);
		    break;
		default:
		    break;
		}
        // Runs after every menu item, including the default branch, and replaces the closed cursor
        // with a fresh query. ret is true only after a successful restore.
        onClick(radio0);
        return ret;
    }

    @Override
	public boolean onSearchRequested() {
        // 絞込ボタン
        onClick(radio2);
        return false;
    }

	/**
	 * Hands the text back under REPLACE_KEY with RESULT_OK and closes the activity, so the caller
	 * receives it in its own onActivityResult.
	 */
	private void replace(String result) {
	       Intent data = new Intent();
	       data.putExtra(REPLACE_KEY, result);
	       // 成功を報告
	       setResult(RESULT_OK, data);

	       // アクティビティを終了
	       finish();
	}

	/**
	 * The choice index maps to the actions: 0 edits, 1 deletes, and 2 does nothing. Both actions
	 * rely on getAA having already set G.selectedID for the pressed row.
	 */
	private void longclick(int position) {
    	final CharSequence[] str_items = {"編集", "削除", "キャンセル"};
		new AlertDialog.Builder(this).setItems(str_items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
    			switch (which) {
    			case 0:
    				modify();
    				break;
    			case 1:
    				delete(0);
    				break;
    			}
			}}
		).show();
	}

	/**
	 * EntryActivity is started with the same request code as a new entry; because G.selectedID is
	 * left as set by getAA, the existing row is the target.
	 */
	private void modify() {
        //編集（EntryActivity起動）
        Intent it  = new Intent(this, EntryActivity.class);
        it.putExtra("aacopipe", REQUEST_CODE);
        startActivityForResult(it, REQUEST_CODE);
	}

	private void delete(int position) {
    	// 削除
    	new AlertDialog.Builder(this)
		.setMessage("削除しますか？")
		.setTitle(selectedTitle)
		.setPositiveButton("OK",     new DialogInterface.OnClickListener() {
			// Deletes the row whose id is G.selectedID, requeries the current cursor in place so
			// the list updates, and clears the shown text.
			public void onClick(DialogInterface dialog, int whichButton) {
    			String where       = "_id = ?";
    			String[] whereArgs = {String.valueOf(G.selectedID)};
    			db.delete(TABLENAME, where, whereArgs);
    			c.requery();
    			fldAA.setText("");
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}

	private void getAA(int position) {
        // Before reading, it checks that the cursor has rows and is open. With zero rows, only the
        // scroll reset below happens.
        c.moveToPosition(position);
        if (c.getCount() > 0 && !c.isClosed()) {
			selectedTitle = c.getString(1);
			fldAA.setText(c.getString(4));
			G.selectedID = c.getInt(0);
        }
		// Every selection starts with the text scrolled to its left edge.
		hsv.scrollTo(0, 0);	// スクロール位置を左スクロールに移動
	}

    /**
     * The asset stream is closed in the finally block even if the copy throws, and the exception
     * still reaches the caller.
     */
    private final void copyFromAssets(String filename, String toPathFileName) throws IOException {
        AssetManager as = getResources().getAssets();
        InputStream is = as.open(filename);
        try {
            copy2Apk(is, toPathFileName);
        } finally {
            is.close();
        }
    }

    private void copy2Apk(InputStream input, String file) throws IOException {
        // The file is opened in append mode; both callers only reach this when the target file
        // does not yet exist.
        FileOutputStream output = new FileOutputStream(file, true);

        int DEFAULT_BUFFER_SIZE = 1024 * 4;
        // バッファを作成してデータをコピー
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n = -1;
        try {
            // Copies in 4096-byte chunks until read returns -1 at end of stream, writing only the
            // n bytes actually read.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } finally {
            output.close();
        }
    }

	private void onRadio(Button b) {
		// White text on dark grey marks the active tab; offRadio applies the reverse colours to
		// the others.
		b.setTextColor(Color.rgb(255, 255, 255));
		b.setBackgroundColor(Color.rgb(43, 43, 43));
	}

	private void offRadio(Button b) {
		b.setTextColor(Color.rgb(43, 43, 43));
		b.setBackgroundColor(Color.rgb(210, 210, 210));
	}

	/**
	 * Modes: 0 sorts by newest mon_date; 1 sorts by ccount, then newest mon_date; 2 filters titles
	 * by sBrowse. Any other value behaves like mode 0.
	 */
	private void refreshList(int mode) {
		// The previous cursor is released before the new query replaces it.
		if (c != null) {
			stopManagingCursor(c);
			c.close();
		}
		switch (mode) {
		case 0:
	        c = db.query(TABLENAME, FNAME_LIST, null, null, null, null, "mon_date desc", null);
	        break;
		case 1:
	        c = db.query(TABLENAME, FNAME_LIST, null, null, null, null, "ccount desc, mon_date desc", null);
	        break;
		case 2:
			// The bound value is wrapped as '%' || ? || '%', so sBrowse "cat" matches any title
			// containing "cat". An empty sBrowse matches every title, and % or _ in the input act
			// as wildcards.
			String sql = "select * from aacopipe where title like '%' || ? || '%' order by mon_date desc";
			c = db.rawQuery(sql, new String[]{sBrowse});
	        break;
		default:
	        c = db.query(TABLENAME, FNAME_LIST, null, null, null, null, "mon_date desc", null);
			break;
		}
        // Registers the cursor with the activity lifecycle; the unregister at the top of the next
        // refresh keeps the activity from holding a closed cursor.
        startManagingCursor(c);
        // An empty result clears the shown text so no entry from the previous list remains
        // visible.
        if (c != null && c.getCount() == 0) {
            fldAA.setText("");
        }
        adapter = new CursorAdapterForList(
                this,
                R.layout.row_title,
                c,
                new String[] {"title"},
                new int[] {R.id.title});

        list = (ListView)findViewById(R.id.listView1);
        list.setScrollingCacheEnabled(false);
        list.setAdapter(adapter);
        // Listeners are set again on each refresh so they refer to the newly built adapter.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	getAA(position);
                adapter.notifyDataSetChanged();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				getAA(position);
				longclick(position);
                adapter.notifyDataSetChanged();
				return false;
			}
        });
        // Selects the first row automatically, so G.selectedID always refers to a row in the
        // current list when the list is not empty.
        if (c.getCount() > 0) {
        	getAA(0);
        }
        list.requestFocus();
	}

	/**************************/
	/* フォントチェック ここから */
	private void fontCheck() {
    	// モナーフォントフォルダーのモナーフォントファイルのチェック
    	G.mona_font_file = new File(G.sdcard.getPath() + "/2chMate/font/mona.otf");
    	if (!G.mona_font_file.exists()) {
        	// カレントフォルダーのモナーフォントファイルのチェック
        	G.mona_font_file = new File(G.data_dir + "/mona.otf");
        	if (G.mona_font_file.exists()) {
	        	// サイズのチェック
	        	if (G.mona_font_file.length() < 1972500L) {
		        	// 削除
	        		G.mona_font_file.delete();
	        	}
        	}
        	if (!G.mona_font_file.exists()) {
        		try {
					copyFromAssets("mona.otf", G.mona_font_file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
    	}
    	if (G.mona_font_file.exists()) {
        	// The typeface is created only when the file length is exactly 1972500 bytes; any
        	// other size leaves G.tf unchanged.
        	if (G.mona_font_file.length() == 1972500L) {
        		// モナーフォントをセット
        		G.tf = Typeface.createFromFile(G.mona_font_file);
        	}
    	}
	}

	/**
	 * Returns true once the whole response body is written to filename, and false on a URL or I/O
	 * error. Before returning true, it dismisses any showing progress dialog and sets G.tf if
	 * G.mona_font_file passes the same size check.
	 */
	private boolean downloadFile(String path, String filename) {
		URL					url;
		HttpURLConnection	urlConnection;
		InputStream			inputStream;
		FileOutputStream	fileOutput;

		try {
			url = new URL(path);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			fileOutput = new FileOutputStream(filename);
			inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[5000];
			int bufferLength = 0;
			// Reads into a 5000-byte buffer and writes each chunk, stopping when read returns a
			// value below 1.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			fileOutput.close();

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
        	if (G.mona_font_file.exists()) {
            	if (G.mona_font_file.length() == 1972500L) {
            		// モナーフォントをセット
            		G.tf = Typeface.createFromFile(G.mona_font_file);
            	}
        	}
			return true;
		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/* フォントチェック ここまで */
	/**************************/

}
