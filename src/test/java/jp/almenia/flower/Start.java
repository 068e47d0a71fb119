/*
 * Opens the app the way a home screen does and records what its first screen shows. launch finds
 * the activity through the package manager's launch intent, and DrillTest also uses it. start sets
 * that activity up, prints each listed view's entry name with its text and draws the window into a
 * bitmap. NATIVE graphics mode makes the canvas draw real pixels into that bitmap.
 */
package jp.almenia.flower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Opens the app under Robolectric as the launcher does, prints what the screen shows and writes a
 * picture of it to target/screen.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Activity activity = launch().setup().get();
		// button1 reads as a TextView too, since Button extends TextView.
		for(int id : new int[]{R.id.achieve, R.id.text_direction, R.id.text_message, R.id.button1}){
			System.out.println(activity.getResources().getResourceEntryName(id) + ": "
					+ ((TextView)activity.findViewById(id)).getText());
		}
		View view = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap's size, so the drawing
		// fills 480 by 800 whatever screen is emulated.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and FileOutputStream fails if
		// target does not exist there.
		try(FileOutputStream out = new FileOutputStream("target/screen.png")){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
	}

	/** The manifest's MAIN/LAUNCHER activity, built with the launcher's intent. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when no MAIN/LAUNCHER activity is declared, and the
		// next line then throws a NullPointerException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, intent);
	}
}
