/*
 * Runs the app under Robolectric, signed in only when the user system property is set, lets the
 * main looper run for about three seconds, then prints the visible text of the window's view tree,
 * one line per view that shows something.
 */
package com.elbero.version5.Adata;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README): runs the app in Robolectric against the server stand-in, signs in
 * when -Duser and -Dpassword are given, and prints what the screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("user");
		MainActivity main = user == null ? startApp() : signIn(user, System.getProperty("password", ""), false);
		// Sixty rounds of idling the main looper, each followed by a 50 ms sleep, give other
		// threads about three seconds to post their work before the screen is printed.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("=== What the screen shows ===");
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and edit fields are TextViews too, so they print their text, or their hint in
		// parentheses when the text is empty.
		if (view instanceof Spinner)
			System.out.println("[" + ((Spinner) view).getSelectedItem() + " v]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		else if (view instanceof TextView && ((TextView) view).getHint() != null)
			System.out.println("(" + ((TextView) view).getHint() + ")");
		// A Spinner is itself a ViewGroup, but its children are skipped so that only its
		// selected-item line appears.
		if (view instanceof ViewGroup && !(view instanceof Spinner))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
