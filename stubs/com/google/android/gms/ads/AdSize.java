// Stand-in for Google's ads SDK class of this name, which no registry here serves: a banner size
// in dp. Only the members QuestionActivity calls.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Fixed at 320 by 50 here, while the SDK's smart banner spans the full screen width with a
	 * height chosen from the screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
