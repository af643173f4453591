package com.elbero.version5.Adata;

/**
 * One row of the information screens: a value and its label.
 */
public class LogInfoObject {
	/**
	 * Both texts are kept as given, and null is allowed.
	 */
	private String mText1;
	private String mText2;

	public LogInfoObject(String text1, String text2) {
		mText1 = text1;
		mText2 = text2;
	}

	/**
	 * The adapter shows this in the first text view of the row.
	 */
	public String getmText1() {
		return mText1;
	}

	public String getmText2() {
		return mText2;
	}
}
