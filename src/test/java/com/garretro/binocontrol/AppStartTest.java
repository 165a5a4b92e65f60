/*
 * Launches the app through the package's launcher intent. It then checks that the examination
 * chooser is showing and lists the description of each examination the activity holds.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garretro.binocontrol.gui.DiaUntersuchung;
import com.garretro.binocontrol.tests.U_LEER;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartShowsExaminationChooserWithTenExaminations() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that MainActivity is the launcher activity before building it from that intent.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Runs the posted main-thread work, so the chooser dialog is shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DiaUntersuchung);
		assertTrue(dialog.isShowing());
		// The leading newline, together with the one texts appends after each text view, makes
		// each description match only as a whole line, the first one included.
		String shown = "\n" + ExaminationTest.texts(dialog.getWindow().getDecorView());
		assertEquals(10, activity.myU.length);
		for (U_LEER u : activity.myU) assertTrue(u.getDescription(), shown.contains("\n" + u.getDescription() + "\n"));
	}
}
