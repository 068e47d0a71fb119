/*
 * Runs a spaced-repetition quiz over the rows of the SQLite table test, one picture at a time,
 * limited to one grade when the launching intent supplies one. nextQuestion first picks a due
 * review, and otherwise a random row that has never been scheduled, and stores that row's _id in
 * the shared field id. The answer button hands grade and id to AnswerActivity. Its result, 1 for
 * right and anything else for wrong, drives updateRecord, which rewrites the streak counters and
 * the next due time; the progress rate and the next question are then refreshed. When nothing is
 * left to ask, the button turns into a way back to the menu.
 */
package jp.almenia.flower;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class QuestionActivity extends Activity implements View.OnClickListener {
	private Button answerButton;
	private ImageView view_back;
	private TextView achive;
	private ProgressBar progressBar;
	private ImageView question;
	private TextView message;
	private TextView direction;
	private LinearLayout layout_banner;
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * _id of the question on screen. Only pastQuestion and firstQuestion set it, and onClick and
	 * updateRecord read it, so a question must be picked before an answer is recorded. It starts
	 * at 0.
	 */
	private int id = 0;
	/**
	 * Zero, when the intent carries no grade, means all grades. Every query adds a grade filter
	 * only when this value is positive.
	 */
	private int grade;
	
	/**
	 * Set once nextQuestion finds nothing to ask. From then on the answer button closes the screen
	 * instead of opening AnswerActivity.
	 */
	private boolean return_flg = false;
	
	/**
	 * Read once here, so getMessage does not follow a locale change made while the screen is open.
	 */
	private Locale locale;
	
	private AdView adView;
	
	/////////////////////////////////////////////////////////////////
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.question);
        
        answerButton = findViewById(R.id.button1);
        view_back = findViewById(R.id.imageBack2);
        message = findViewById(R.id.text_message);
        direction = findViewById(R.id.text_direction);
        question = findViewById(R.id.image_question);
        achive = findViewById(R.id.achieve);
        progressBar = findViewById(R.id.progress);
        layout_banner = this.findViewById(R.id.layout_banner);
        
        //イベントを設定
        answerButton.setOnClickListener(this);
        view_back.setOnClickListener(this);
        question.setOnClickListener(this);
        
        locale = Locale.getDefault();        
	    dbHelper = new DBHelper(this);
		// Opened once and kept for the activity's life; every query below reuses this handle.
		db = dbHelper.getWritableDatabase();
		
		//学年選択を取得
		Bundle extras = getIntent().getExtras(); 
		if(extras != null){
			grade = extras.getInt("grade");
		}
		//画面表示
		achievement();
		nextQuestion();
		
		//広告
		
		final TextView tv = new TextView(this) ;
		final TextView tv2 = new TextView(this) ;
		final LinearLayout.LayoutParams layoutParams =
		     new LinearLayout.LayoutParams(
		                                LinearLayout.LayoutParams.WRAP_CONTENT,
		                                LinearLayout.LayoutParams.WRAP_CONTENT);
		// The two empty TextViews on either side of the banner each take weight 1, so they share
		// the spare width equally and the ad sits centred between them.
		layoutParams.weight = 1; //広告の左右の余白
		// 広告ビューを作成
	    adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    adView.setAdSize(AdSize.SMART_BANNER);
	    layout_banner.addView(tv, layoutParams) ;
		layout_banner.addView(adView) ;
		layout_banner.addView(tv2, layoutParams) ;
		// 一般的なリクエストを行う
	    AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}	
	
	@Override
	protected void onResume() {
		if(adView != null){
			adView.resume();
		}
		super.onResume();
		
		// onResume also runs right after onCreate and again on return from another screen.
		// Recomputing here lets the rate follow due times that passed while the screen was hidden.
		if(db == null){
			return;
		}
		
		achievement();
	}
	
	@Override
	protected void onPause() {
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
		db.close();
	}
	
	@Override
	public void onClick(View view) {
		// A tap on the picture does nothing, and the back image closes the screen without touching
		// any row.
		if(view == question){
			//問題画像が押された場合
			return;
		}else if(view == view_back){
			//戻るボタンが押された場合
			finish();
			return;
		}
		
		//全ての問題が回答済みでボタンを押した場合
		if(return_flg){
			db.close();
			finish();
			return;
		}
		//回答ボタンが押された場合
		Intent intent = new Intent(this,AnswerActivity.class);
		intent.putExtra("grade", grade);
		intent.putExtra("id", id);
		// Request code 0 is the only one onActivityResult handles.
		startActivityForResult(intent,0);
		return;
	}

	
	//回答画面からの結果を受けとる ///////////////////
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 0:
			// Only result codes 1 and 2 change anything. Any other result, including a cancelled
			// return, leaves the record, the rate and the current question as they were.
			switch(resultCode){
			case 1:
			case 2:
				updateRecord(resultCode);
				achievement();
				nextQuestion();
				return;
			}
		}
	}
	
	//次の問題が無い場合はメニューボタンを返す
	private void nextQuestion(){
		//前回の問題を出題する
		String code = pastQuestion();
		//前回の問題が無ければ初めての問題を出題する
		if(code == null){
			// firstQuestion runs only when no review is due, so due reviews always come before new
			// material.
			code = firstQuestion();
		}	
		int res;
		if(code != null){
			//次の問題を出題する
			res = getResources().getIdentifier(code, "drawable", this.getPackageName());	
			question.setImageResource(res);
			question.invalidate();
		}else{
			//全ての問題が回答済みの場合
			nextQuestionTime();
			question.setImageResource(0);
			answerButton.setText(getMessage(3));
			res = getResources().getIdentifier("osusume", "drawable", this.getPackageName());	
			question.setImageResource(res);
			question.invalidate();
			return_flg = true;
		}		
	}
		
	
	// 前回の問題 /////////////////////
	private String pastQuestion(){
		String sql;
		String code;
		// nexttime is stored as zero-padded text in getDateStr's layout, so a plain string
		// comparison in SQL follows time order. Rows whose nexttime is NULL fail the comparison
		// and never appear here; firstQuestion covers them instead.
		sql = "where nexttime <= '"+getDateStr(Calendar.getInstance())+"'";
		//学年が指定されている場合
		if(grade > 0){
			sql = sql+" and grade = "+grade;
		}else{
			// With all grades open, the lowest grade is served first. When one grade is chosen,
			// the row order is left to SQLite.
			sql = sql+" order by grade"; 
		}
		sql = "select _id, code from test "+sql+" limit 1"; 
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() == 0){
			c.close();
			return null;
		}
		c.moveToFirst();
		// Setting id here ties the coming answer to this row.
		id = c.getInt(0);		
		code = c.getString(1);
		c.close();
		return code;
	}
	
	// 未正解の問題からランダムに出題 /////////
	private String firstQuestion(){
		String sql;
		String code;
		int count;
		sql = "where correct = 0 and nexttime is null";
		//学年が指定されている場合
		if(grade > 0){
			sql = sql+" and grade = "+grade;
		}else{
			sql = sql+" order by grade"; 
		}
		// A random pick among at most 20 never-answered candidates (a missed one waits for its
		// nexttime); with no grade chosen, these are the lowest grades.
		sql = "select _id, code from test "+sql+" limit 20";
		Cursor c = db.rawQuery(sql, null);
		count = c.getCount();
		if(count == 0){
			c.close();
			return null;
		}
		//対象の中からランダムにセット
		int random_int = new Random().nextInt(count);
		c.moveToFirst();
		for(int i = 0; i < random_int; ++i){
			c.moveToNext();
		}
		id = c.getInt(0);
		code = c.getString(1);
		c.close();
		return code;
	}
	
	//次に出題される日時を表示する
	private void nextQuestionTime(){
		String sql;
		sql = "select nexttime from test";
		//学年が指定されている場合
		if(grade > 0){
			sql = sql+" where grade = "+grade;
		}
		// Shows the earliest nexttime among the rows in scope, as the stored text.
		sql = sql+" order by nexttime limit 1";
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() == 0){
			c.close();
			return;
		}
		c.moveToFirst();
		String next = c.getString(0);
		c.close();
		direction.setText("次に出題されるのは "+next+" です。");
	}
	
	// 日付文字列を生成 /////////////////////
	private String getDateStr(Calendar cal){
		int year = cal.get(Calendar.YEAR);  
		int month = cal.get(Calendar.MONTH) + 1; // Javaの月は0始まり 
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int mini = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		// The fixed widths matter because every check against nexttime is a string comparison.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d",year,month,day,hour,mini,sec);
	}
	
	
	// 回答後 ////////////////////////
	private void updateRecord(int result){
		String sql;
		// Column a1 becomes the opening part of the feedback text.
		sql = "select correct, incorrect, a1 from test where _id = "+id;
		Cursor c = db.rawQuery(sql, null);
		
		c.moveToFirst();
		int correct = c.getInt(0);
		int incorrect = c.getInt(1);
		String message_str = c.getString(2);
		c.close();
		
		// Stays 0 on a wrong answer, which getNextTime reads as a question that was just missed.
		int new_correct = 0;
		ContentValues values = new ContentValues();
		if(result == 1){
			//正解だった場合は連続正解数を1増やす
			new_correct = correct + 1;
			values.put("correct", new_correct);
		}
		else{			
			//不正解だった場合は0を投入
			values.put("correct", 0);
			
			// incorrect only ever grows. Once a row has been missed, it follows the graded
			// schedule in getNextTime for good.
			incorrect += 1;
			values.put("incorrect", incorrect);
		}
		// Example: row correct=2, incorrect=1, answered right, gives new_correct=3, so next time is
		// 2 days from now.
		String next_time = getNextTime(new_correct,incorrect);
		values.put("nexttime", next_time);
		// Only the columns placed in values change. The old correct value was read above so that
		// setMessage can tell forgetting apart from learning for the first time.
		db.update("test", values, "_id = "+id,null);
		//メッセージを表示するための準備
		setMessage(message_str,incorrect,new_correct,correct);		
	}
	
	
	//メッセージの設定
	private void setMessage(String message_str,int incorrect,int new_correct,int correct){
		//文字列の接続
		String mes = message_str+" ";
		//回答の設定
		if(incorrect == 0){
			mes = mes + getMessage(5);
		}else if (new_correct == 0){
			//全て不正解で忘れてしまった場合と新しく学習した場合
			if(correct == 0){
				mes = mes + getMessage(6);
			}else{
				mes = mes + getMessage(7);
			}
			mes = mes + getMessage(9);
		}else{
			//正解した場合
			mes = mes + getMessage(8);
			// For streaks 1 to 9 the message code is new_correct + 9, and each names the wait
			// getNextTime picks for that streak. For example, streak 4 gives message 13, four
			// days.
			if(new_correct == 1){
				mes = mes + getMessage(10);
			}else if(new_correct ==2){
				mes = mes + getMessage(11);
			}else if(new_correct == 3){
				mes = mes + getMessage(12);
			}else if(new_correct == 4){
				mes = mes + getMessage(13);
			}else if(new_correct == 5){
				mes = mes + getMessage(14);
			}else if(new_correct == 6){
				mes = mes + getMessage(15);
			}else if(new_correct == 7){
				mes = mes + getMessage(16);
			}else if(new_correct == 8){
				mes = mes + getMessage(17);
			}else if(new_correct == 9){
				mes = mes + getMessage(18);
			}else{
				//連続正解の場合
				mes = mes + getMessage(19);
			}
		}
		//メッセージをセットする。
		message.setText(mes);
	}
	
	
	// 次は何時出題するか ///////////////
	private String getNextTime(int correct, int incorrect){
		Calendar cal = Calendar.getInstance();  
		//一度も間違えていない場合は3ヶ月後に出題する
		if(incorrect == 0){
			cal.add(Calendar.MONTH,3);
		}else{
			//直前に間違えた場合
			if(correct == 0){
				// Here correct is the new streak, so 0 means the answer was just wrong and the
				// question returns after ten minutes. Streaks of 10 and up fall to the last
				// branch, again three months.
				cal.add(Calendar.MINUTE,10);
			}else if(correct == 1){
				cal.add(Calendar.HOUR,1);
			}else if(correct == 2){
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}else if(correct == 3){
				cal.add(Calendar.DAY_OF_MONTH, 2);
			}else if(correct == 4){
				cal.add(Calendar.DAY_OF_MONTH, 4);
			}else if(correct == 5){
				cal.add(Calendar.DAY_OF_MONTH, 6);
			}else if(correct == 6){
				cal.add(Calendar.DAY_OF_MONTH, 8);
			}else if(correct == 7){
				cal.add(Calendar.DAY_OF_MONTH, 10);
			}else if(correct == 8){
				cal.add(Calendar.DAY_OF_MONTH, 15);
			}else if(correct == 9){
				cal.add(Calendar.DAY_OF_MONTH, 30);
			}else{
				cal.add(Calendar.MONTH,3);
			}
		}		
		// Returned in the same text layout as the query bounds, so later comparisons stay valid.
		return getDateStr(cal);
	}
	
	
	// 勉強の進捗を出してモチベーションを上げる ////////////////////
	private void achievement(){
		int count,achieved;
		double rate;
		String sql,now_date;
		Cursor c;
		//現在の時刻を取得
		now_date = getDateStr(Calendar.getInstance());
		
		sql = "select count(*) from test";
		//学年が指定されている場合
		if(grade > 0){
			sql = sql+" where grade = "+grade;
		}
		c = db.rawQuery(sql, null);
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		
		// A row counts as achieved while its due time lies in the future, meaning it was answered
		// and is waiting. Rows with a NULL nexttime are not counted.
		sql = "select count(*) from test where nexttime > '"+now_date+"'";
		//学年が指定されている場合
		if(grade > 0){
			sql = sql+" and grade = "+grade;
		}
		c = db.rawQuery(sql, null);
		c.moveToFirst();
		achieved = c.getInt(0);
		c.close();
		
		//達成率を出す
		rate = (double)(achieved)*100/count;
		String st = String.format("%.1f",rate);
		achive.setText(getMessage(4)+st+"%");//"達成率："
		
		//progressbarの進捗を出す
		progressBar.setProgress((int)rate);
	}
	
	

	//メッセージ取得  ////////////////////
	/**
	 *  1 : 左の数字まで取得
	 *  2 : 画像の人物の名前を聞く
	 *  3 : メニューへという文字
	 *  4 : 達成率 (ex.達成率)
	 *  5 : incorrect=0 間違えてない
	 *  6 : new_correct=0 correct=0 correctが0
	 *  7 : new_correct=0 correct!=0 correctが１以上
	 *  8 : new_correct!=0 new_correct=1 new_correct=9
	 *  9 : メッセージ結合文
	 *  10 : new_correct=1
	 *  11 : new_correct=2
	 *  12 : new_correct=3
	 *  13 : new_correct=4
	 *  14 : new_correct=5
	 *  15 : new_correct=6
	 *  16 : new_correct=7
	 *  17 : new_correct=8
	 *  18 : new_correct=9
	 *  19 : new_correct other
	 */
	private String getMessage(int code){
		// Each text takes its Japanese branch only when the captured locale equals Locale.JAPAN
		// exactly; every other locale gets English. Codes outside 1 to 19 return the empty string,
		// and so does code 1 outside that locale.
		String return_str = "";
		
		switch(code){
		case 1:
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = getAgreementMessage();
			}
			break;
		case 2:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "名前を答えなさい";
			}else{
				return_str = "What is her name?";
			
			}
			break;
		case 3:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "メニューに戻る";
			}else{
				return_str = "Back to Menu";
			}
			break;
		case 4:
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "達成率：";
			}else{
				return_str = "AQ : ";
			}
			break;
		case 5:						
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "知ってました、３ヶ月後にまた出題します。";
			}else{
				return_str = "You knew. I will make this question after three month.";
			}
			break;
		case 6:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "知らなかったんですね。今憶えてください。";
			}else{
				return_str = "You don't know. Learn it now.";
			}
			break;
		case 7:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "忘れてしまったのですね。しっかり憶えてください。";
			}else{
				return_str = "You forgot it. Learn it well.";
			}
			break;
		case 8:						
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "憶えていましたね。";
			}else{
				return_str = "You remembered it.";
			}
			break;
		case 9:						
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "数分後に出題します。";
			}else{
				return_str = "I will make this question after a few minutes.";
			}
			break;
		case 10:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "１時間後に出題します。";
			}else{
				return_str = "I will make this question after 1 hour.";
			}
			break;
		case 11:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "２４時間後に出題します。";
			}else{
				return_str = "I will make this question after 24 hour.";
			}
			break;
		case 12:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "２日後に出題します。";
			}else{
				return_str = "I will make this question after 2 days.";
			}
			break;
		case 13:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "４日後に出題します。";
			}else{
				return_str = "I will make this question after 4 days.";
			}
			break;
		case 14:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "６日後に出題します。";
			}else{
				return_str = "I will make this question after 6 days.";
			}
			break;
		case 15:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "８日後に出題します。";
			}else{
				return_str = "I will make this question after 8 days.";
			}
			break;
		case 16:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "１０日後に出題します。";
			}else{
				return_str = "I will make this question after 10 days.";
			}
			break;
		case 17:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "１５日後に出題します。";
			}else{
				return_str = "I will make this question after 15 days.";
			}
			break;
		case 18:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "１ヶ月後に出題します。";
			}else{
				return_str = "I will make this question after 1 month.";
			}
			break;
		case 19:			
			if(locale.equals(java.util.Locale.JAPAN)){
				return_str = "３ヶ月後に出題します。";
			}else{
				return_str = "I will make this question after 3 months.";
			}
			break;
		}
		return return_str;
	}
	
	
	//日本時のみの動的メッセージ  //////////////////////////////////////
	private String getAgreementMessage(){
		// Returns an empty string, so getMessage(1) is empty in every locale.
		return "";
	}
}
