/*
 * Creates flower.db with the table test on first open and fills it with one row per entry of
 * QUESTIONS. At version 1 onCreate runs only when no file exists yet, so edits to QUESTIONS do not
 * reach a database that is already there.
 */
package jp.almenia.flower;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Drill database: table test, one row a question; nexttime stays NULL until the first answer.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "flower.db";
	private static final int DB_VERSION = 1;
	
	//問題データ（コード、学年、名前）
	private static final Object[][] QUESTIONS = {
		{"sakura", 1, "さくら"},
		{"himawari", 1, "ひまわり"},
		{"asagao", 1, "あさがお"},
		{"ajisai", 2, "あじさい"},
		{"tsubaki", 2, "つばき"},
		{"kiku", 2, "きく"},
	};
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table test (_id integer primary key, code text, grade integer, a1 text,"
				+ " correct integer default 0, incorrect integer default 0, nexttime text)");
		for(Object[] q : QUESTIONS){
			// The three values bind in order to code, grade and a1, and the row ids come out 1 to
			// 6 in list order; correct and incorrect start at 0.
			db.execSQL("insert into test (code, grade, a1) values (?, ?, ?)", q);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
