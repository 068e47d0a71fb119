// Stand-in for Google's ads SDK class of this name, which no registry here serves: an empty
// request. Only the members QuestionActivity calls.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
