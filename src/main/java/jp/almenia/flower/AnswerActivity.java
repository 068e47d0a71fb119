/*
 * Reads one row of test by the int extra id and shows it; onCreate opens a readable database
 * handle, copies code and a1 into the views and closes cursor and database before returning, so
 * nothing stays open while the screen waits. onClick then hands the caller a result code and
 * finishes.
 */
package jp.almenia.flower;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Answer screen: shows the picture and name of row id; result 1 if the user knew it, 2 if not,
 * 0 (Back) leaves the row alone.
 */
public class AnswerActivity extends Activity implements View.OnClickListener {
	private Button knownButton;
	private Button unknownButton;
	
	/////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.answer);
		
		ImageView image = findViewById(R.id.image_answer);
		TextView name = findViewById(R.id.text_name);
		knownButton = findViewById(R.id.button_known);
		unknownButton = findViewById(R.id.button_unknown);
		
		//イベントを設定
		knownButton.setOnClickListener(this);
		unknownButton.setOnClickListener(this);
		
		//問題を取得
		int id = getIntent().getIntExtra("id", 0);
		SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
		Cursor c = db.rawQuery("select code, a1 from test where _id = ?", new String[]{String.valueOf(id)});
		if(c.moveToFirst()){
			// The code column is used as the name of a drawable resource; getIdentifier gives 0
			// when no drawable has that name.
			int res = getResources().getIdentifier(c.getString(0), "drawable", this.getPackageName());
			image.setImageResource(res);
			name.setText(c.getString(1));
		}
		c.close();
		db.close();
	}
	
	@Override
	public void onClick(View view) {
		//知っていた場合は1、知らなかった場合は2を返す
		setResult(view == knownButton ? 1 : 2);
		finish();
	}
}
