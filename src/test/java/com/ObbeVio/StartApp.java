/*
 * Runs the app's start under Robolectric. It builds AcLogo and polls through Host.waitFor until
 * the splash starts another activity. It then builds AcLogin from that same intent, so the login
 * screen gets whatever the splash put in it. The login window is laid out at a fixed 480x800, its
 * visible texts are printed by a recursive walk, and it is drawn into a bitmap of that size.
 */
package com.ObbeVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric (its host here) from the launcher, past the splash, to
 * the login screen; prints that screen's texts and writes its picture to target/login.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Activity logo = Robolectric.buildActivity(AcLogo.class).setup().get();
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it the moment
		// it is non-null. It uses a one-slot array because a lambda cannot assign a local.
		Host.waitFor(() -> (started[0] = shadowOf(logo).getNextStartedActivity()) != null);
		Intent next = started[0];
		System.out.println("splash done, next: " + next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(AcLogin.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		View root = login.getWindow().getDecorView();
		// EXACTLY specs force 480x800 whatever screen Robolectric reports, so the layout matches
		// the bitmap below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/login.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses instead, e.g. (Password); a field with
			// no hint prints (null).
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
