/*
 * The host's part of starting the app (stand-in for an Android device's launcher): Robolectric
 * launches MainActivity as Android would, runs its main looper for a while, prints the texts that
 * the screen and each open dialog show and writes screenshots to target/start-*.png. It pairs the
 * stand-in device (StandInDevice) as the one chosen before, so the app connects and hand-shakes;
 * the environment variable GDT_SHARE names a folder that becomes the device's GDT share.
 * Run: mvn -q test-compile exec:exec@start
 */
package com.garretro.host;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretro.binocontrol.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StandInDevice device = new StandInDevice("00:11:22:33:44:55", "Vision tester");
		device.chosenBefore(RuntimeEnvironment.getApplication());
		if (System.getenv("GDT_SHARE") != null) device.share(new File(System.getenv("GDT_SHARE")));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the app's threads and the device's run in real time: until the hand-shake's last questions
		// and 2 s without a line to the device (the GDT requests load after them), 30 s at most
		int heard = 0;
		for (long end = System.currentTimeMillis() + 30000, quiet = end; System.currentTimeMillis() < end; Thread.sleep(10)) {
			// Robolectric's main looper runs queued work only when idled here, unlike a device's,
			// which runs on its own; these 10 ms steps are what move the app's screen along.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (device.received.size() > heard) quiet = System.currentTimeMillis() + 2000;
			heard = device.received.size();
			if (device.received.contains("?f") && System.currentTimeMillis() > quiet) break;
		}
		System.out.println("--- the device received: " + device.received);
		show("screen", activity.getWindow().getDecorView());
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) show("dialog" + (++n), d.getWindow().getDecorView());
	}

	static void show(String name, View root) throws Exception {
		System.out.println("--- " + name);
		printTexts(root);
		if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
