package com.elbero.version5.Adata;

/**
 * One row of the chat users list: user name, unread count, last message, its time, and the raw
 * time in seconds.
 */
public class ChatInfoObject {
	private String mText1, mText2, mText3, mText4, mText5;

	/**
	 * Arguments go in the order of the class comment: name, unread count, last message, its time,
	 * raw seconds.
	 */
	public ChatInfoObject(String text1, String text2, String text3, String text4, String text5) {
		mText1 = text1;
		mText2 = text2;
		mText3 = text3;
		mText4 = text4;
		mText5 = text5;
	}

	public String getmText1() {
		return mText1;
	}

	public String getmText2() {
		return mText2;
	}

	public String getmText3() {
		return mText3;
	}

	public String getmText4() {
		return mText4;
	}

	public String getmText5() {
		return mText5;
	}
}
