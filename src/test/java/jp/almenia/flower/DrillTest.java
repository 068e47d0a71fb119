/*
 * Drives QuestionActivity and AnswerActivity under Robolectric against the same flower.db they
 * open, choosing which question appears by editing grade, correct, incorrect and nexttime through
 * sql before a screen opens. open builds a question screen for a grade extra, with 0 spanning
 * every grade as these tests use it. answer walks one round trip through the answer screen and
 * feeds its result back. shown, name and text read what the views display. The assertions count on
 * each test starting from the six seeded rows.
 */
package jp.almenia.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DrillTest {
	/**
	 * Both use the yyyy-MM-dd HH:mm:ss form that assertRow parses: PAST makes a row due now and
	 * FUTURE keeps it out of the drill.
	 */
	private static final String PAST = "2000-01-01 00:00:00";
	private static final String FUTURE = "2999-01-01 00:00:00";
	private final SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

	@After
	public void resetLocale() {
		// The schedule test switches the default to JAPAN; putting US back keeps the English
		// messages for later tests.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void launcherOpensTheDrillOfAllGradesOrOfOne() throws Exception {
		// launch builds whatever activity the manifest marks as launcher, so this cast also checks
		// that it is QuestionActivity.
		QuestionActivity all = (QuestionActivity) Start.launch().setup().get();
		assertEquals("AQ : 0.0%", text(all, R.id.achieve));
		assertTrue(sql("select grade from test where code = ?", shown(all)) != null);

		// 1年の問題が出題時刻でも、2年を選べば2年の問題だけ
		sql("update test set correct = 1, incorrect = 1, nexttime = ? where grade = 1", FUTURE);
		sql("update test set nexttime = ? where _id = 1", PAST);
		QuestionActivity two = open(2).get();
		assertEquals("2", sql("select grade from test where code = ?", shown(two)));
		// The grade 1 rows now have correct 1, yet the rate stays 0.0%, so it counts only grade 2
		// rows here.
		assertEquals("AQ : 0.0%", text(two, R.id.achieve));
	}

	@Test
	public void answerScreenShowsTheRowAndReturnsKnewOrNot() {
		QuestionActivity q = open(2).get();
		q.findViewById(R.id.button1).performClick();
		// The question screen starts AnswerActivity for a result and passes the grade and the id
		// of the row whose code names the question picture.
		Intent intent = shadowOf(q).getNextStartedActivityForResult().intent;
		assertEquals(AnswerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("grade", 0));
		String id = String.valueOf(intent.getIntExtra("id", 0));
		assertEquals(shown(q), sql("select code from test where _id = ?", id));

		int[] buttons = {R.id.button_known, R.id.button_unknown};
		// Each pass builds a fresh answer screen from the same intent, so Known gives 1 and
		// Unknown gives 2 from the same starting views.
		for(int i = 0; i < 2; ++i){
			AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
			assertEquals(sql("select a1 from test where _id = ?", id), text(a, R.id.text_name));
			assertEquals(shown(q), name(a, R.id.image_answer));
			a.findViewById(buttons[i]).performClick();
			assertTrue(a.isFinishing());
			assertEquals(i + 1, shadowOf(a).getResultCode());
		}
	}

	@Test
	public void answersAreRecordedShownAndFollowedByTheNextQuestion() {
		QuestionActivity q = open(0).get();
		String first = shown(q);
		int id = answer(q, R.id.button_known);
		assertRow(id, 1, 0, Calendar.MONTH, 3);
		assertEquals(a1(id) + " You knew. I will make this question after three month.", text(q, R.id.text_message));
		// With six rows, one answer gives 1/6 = 16.7% and a second, wrong one gives 2/6 = 33.3%,
		// so the rate grows with every answered row whatever the answer.
		assertEquals("AQ : 16.7%", text(q, R.id.achieve));
		assertFalse(first.equals(shown(q)));

		id = answer(q, R.id.button_unknown);
		assertRow(id, 0, 1, Calendar.MINUTE, 10);
		assertEquals(a1(id) + " You don't know. Learn it now.I will make this question after a few minutes.",
				text(q, R.id.text_message));
		assertEquals("AQ : 33.3%", text(q, R.id.achieve));
	}

	@Test
	public void whenNothingIsLeftTheNextTimeIsToldAndTheButtonCloses() {
		// Only row 1 is left to ask, and once it is known nothing is due.
		sql("update test set correct = 1, incorrect = 1, nexttime = ? where _id > 1", FUTURE);
		ActivityController<QuestionActivity> controller = open(0);
		QuestionActivity q = controller.get();
		answer(q, R.id.button_known);
		// text_direction then names the nexttime row 1 just got, and the question picture falls
		// back to osusume.
		assertEquals("次に出題されるのは " + sql("select nexttime from test where _id = 1") + " です。",
				text(q, R.id.text_direction));
		assertEquals("Back to Menu", text(q, R.id.button1));
		assertEquals("osusume", shown(q));
		// In this state button1 finishes the screen instead of opening an answer screen.
		q.findViewById(R.id.button1).performClick();
		assertTrue(q.isFinishing());
		assertNull(shadowOf(q).getNextStartedActivityForResult());
		controller.pause().stop().destroy();

		// 間違えた問題は10分後まで出題しない
		sql("update test set correct = 0, incorrect = 0, nexttime = null where _id = 1");
		// Row 1 is reset to never answered, so the new screen asks it again.
		q = open(0).get();
		answer(q, R.id.button_unknown);
		assertEquals("osusume", shown(q));
	}

	@Test
	public void backPictureClosesAndQuestionPictureDoesNothing() {
		QuestionActivity q = open(0).get();
		String shown = shown(q);
		// A click on the question picture must neither start an activity nor change the picture,
		// while imageBack2 finishes the screen.
		q.findViewById(R.id.image_question).performClick();
		assertFalse(q.isFinishing());
		assertNull(shadowOf(q).getNextStartedActivity());
		assertEquals(shown, shown(q));
		q.findViewById(R.id.imageBack2).performClick();
		assertTrue(q.isFinishing());
	}

	@Test
	public void rateIsRecomputedOnReturn() {
		ActivityController<QuestionActivity> controller = open(1);
		controller.pause();
		sql("update test set correct = 1, nexttime = ? where _id = 1", FUTURE);
		controller.resume();
		// Grade 1 holds three rows, and the change made while paused shows as 1/3 = 33.3%, so the
		// rate is read again on resume and not only at creation.
		assertEquals("AQ : 33.3%", text(controller.get(), R.id.achieve));
	}

	@Test
	public void adBannerStandsBetweenTwoSpacers() {
		LinearLayout banner = open(0).get().findViewById(R.id.layout_banner);
		assertEquals(3, banner.getChildCount());
		// getClass equality lets only plain TextView spacers pass, while the middle child may be
		// any AdView.
		assertEquals(TextView.class, banner.getChildAt(0).getClass());
		assertTrue(banner.getChildAt(1) instanceof AdView);
		assertEquals(TextView.class, banner.getChildAt(2).getClass());
	}

	@Test
	public void scheduleAndMessageFollowTheStreakInEnglishAndJapanese() {
		// {correct, incorrect, ボタン, 回答後の correct, Calendar の単位, 量, 英語, 日本語}
		Object[][] cases = {
			{2, 1, R.id.button_known, 3, Calendar.DAY_OF_MONTH, 2,
				"You remembered it.I will make this question after 2 days.", "憶えていましたね。２日後に出題します。"},
			{9, 1, R.id.button_known, 10, Calendar.MONTH, 3,
				"You remembered it.I will make this question after 3 months.", "憶えていましたね。３ヶ月後に出題します。"},
			{4, 2, R.id.button_unknown, 0, Calendar.MINUTE, 10,
				"You forgot it. Learn it well.I will make this question after a few minutes.",
				"忘れてしまったのですね。しっかり憶えてください。数分後に出題します。"},
			{0, 0, R.id.button_unknown, 0, Calendar.MINUTE, 10,
				"You don't know. Learn it now.I will make this question after a few minutes.",
				"知らなかったんですね。今憶えてください。数分後に出題します。"},
		};
		for(Locale locale : new Locale[]{Locale.US, Locale.JAPAN}){
			Locale.setDefault(locale);
			for(Object[] c : cases){
				// Row 4 is made due while the others are still new, and a due row comes first, so
				// it is the question shown, as the check on its id confirms.
				sql("update test set correct = ?, incorrect = ?, nexttime = ? where _id = 4", c[0], c[1], PAST);
				QuestionActivity q = open(0).get();
				assertEquals(4, answer(q, (Integer) c[2]));
				// incorrect grows by one only on Unknown; for example the case 4, 2 with Unknown
				// must leave correct 0, incorrect 3 and nexttime ten minutes ahead.
				int incorrect = (Integer) c[1] + ((Integer) c[2] == R.id.button_unknown ? 1 : 0);
				assertRow(4, (Integer) c[3], incorrect, (Integer) c[4], (Integer) c[5]);
				// The message is the row's a1, a space, then the sentence for the locale;
				// Locale.US is compared by identity, which holds because the loop uses that
				// constant.
				assertEquals("あじさい " + c[locale == Locale.US ? 6 : 7], text(q, R.id.text_message));
			}
		}
		// The default is still JAPAN here, so the rate label takes its Japanese form.
		assertTrue(text(open(0).get(), R.id.achieve).startsWith("達成率："));
	}

	@Test
	public void dueRowComesBeforeNewOnesAndLowestGradeFirst() {
		// Row 6 (kiku) moves to grade 1 and, like row 5 (tsubaki, grade 2), becomes due; all
		// grades must pick kiku over tsubaki and over the new grade 1 rows, and grade 2 must pick
		// tsubaki.
		sql("update test set grade = 1, correct = 1, incorrect = 1, nexttime = ? where _id = 6", PAST);
		sql("update test set correct = 1, incorrect = 1, nexttime = ? where _id = 5", PAST);
		assertEquals("kiku", shown(open(0).get()));
		assertEquals("tsubaki", shown(open(2).get()));
	}

	@Test
	public void backOnTheAnswerScreenChangesNothing() {
		QuestionActivity q = open(0).get();
		String shown = shown(q);
		int id = answer(q, 0);
		// Back sets no result, so the question screen gets the default code 0 and the row keeps 0,
		// 0 and NULL, which ifnull prints as null.
		assertEquals("0 0 null", sql("select correct || ' ' || incorrect || ' ' || ifnull(nexttime, 'null') from test where _id = ?", id));
		assertEquals(shown, shown(q));
		assertEquals("", text(q, R.id.text_message));
	}

	private ActivityController<QuestionActivity> open(int grade) {
		// setup takes the screen through create, start, resume and visible, as a launched screen
		// would be.
		return Robolectric.buildActivity(QuestionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("grade", grade)).setup();
	}

	/** 回答画面を開き、ボタン（0 なら Back）で閉じて結果を問題画面へ返す。回答した行の _id を返す。 */
	private int answer(QuestionActivity q, int button) {
		q.findViewById(R.id.button1).performClick();
		// Taking the next started activity removes it from the queue, so each call reads the start
		// from its own button1 click.
		Intent intent = shadowOf(q).getNextStartedActivityForResult().intent;
		AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		if(button == 0){
			a.onBackPressed();
		}else{
			a.findViewById(button).performClick();
		}
		// receiveResult passes the answer screen's code to the question screen's onActivityResult,
		// as the system would once the answer screen finishes.
		shadowOf(q).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return intent.getIntExtra("id", 0);
	}

	/** 行の correct, incorrect と、nexttime が今から field を amount 進めた時刻であることを確かめる。 */
	private void assertRow(int id, int correct, int incorrect, int field, int amount) {
		assertEquals(correct + " " + incorrect, sql("select correct || ' ' || incorrect from test where _id = ?", id));
		String next = sql("select nexttime from test where _id = ?", id);
		Calendar expected = Calendar.getInstance();
		expected.add(field, amount);
		// expected is taken after the write, so a nexttime of write time plus amount, cut to whole
		// seconds, gives a diff from 0 up to just under 5000 ms; parsing uses the default time
		// zone, so nexttime is read as local time.
		long diff = expected.getTimeInMillis()
				- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(next, new ParsePosition(0)).getTime();
		assertTrue("nexttime " + next, diff >= 0 && diff < 5000);
	}

	private String a1(int id) {
		return sql("select a1 from test where _id = ?", id);
	}

	/** select なら最初の行の最初の列を返し、それ以外は実行する。 */
	private String sql(String sql, Object... args) {
		if(!sql.startsWith("select")){
			db.execSQL(sql, args);
			return null;
		}
		// rawQuery binds only strings, so numbers go in as decimal text, which SQLite converts
		// through the integer affinity of _id.
		String[] strings = new String[args.length];
		for(int i = 0; i < args.length; ++i){
			strings[i] = String.valueOf(args[i]);
		}
		try(Cursor c = db.rawQuery(sql, strings)){
			// No row gives null, as does a NULL value in the first column.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** 問題画像の drawable 名（= code）。 */
	private static String shown(QuestionActivity q) {
		return name(q, R.id.image_question);
	}

	private static String name(Activity a, int imageId) {
		Drawable d = ((ImageView) a.findViewById(imageId)).getDrawable();
		// The shadow keeps the resource id the drawable was made from, and its entry name is the
		// row's code; an empty ImageView gives null.
		return d == null ? null : a.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
