/*
 * Runs the app against the device DeviceHarness pairs and checks connecting. On a first start the
 * device is chosen from the menu; on a later start the app reconnects to the saved device by
 * itself. The tests also check the order of the hand-shake lines, the pictures drawn for device
 * messages, and that each menu entry opens its dialog. find and inOrder are static helpers that
 * ExaminationTest and GdtTest also call.
 */
package com.garretro.binocontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.binocontrol.tests.T_Ishihara;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectTest {

	/**
	 * Set by each test, so end can stop that test's device and threads.
	 */
	DeviceHarness h;

	@After
	public void end() throws Exception {
		h.end();
	}

	/**
	 * Searches depth-first, a parent before its children, and returns the first view that passes
	 * check, or null when none does.
	 */
	static View find(View v, Predicate<View> check) {
		if (check.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), check);
			if (f != null) return f;
		}
		return null;
	}

	static View find(Dialog d, String text) {
		return find(d.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	/** True when the lines begin with these prefixes in this order (other lines between them). */
	static boolean inOrder(java.util.List<String> lines, String... prefixes) {
		// at is the index of the last match, and each prefix searches on from the line after it.
		// For lines ["?", "x", "gr"] with prefixes "?" and "gr", at becomes 0 and then 2, so the
		// result is true. With the prefixes swapped, the second search runs off the end and the
		// result is false.
		int at = -1;
		for (String p : prefixes) {
			while (++at < lines.size() && !lines.get(at).startsWith(p));
			if (at == lines.size()) return false;
		}
		return true;
	}

	/**
	 * The lines the app must send after connecting, in this order.
	 */
	static final String[] HANDSHAKE = {"?", "?s", "CVA0.0500.063", "CV?", "=D", "?f", "gr", "??"};

	/** The hand-shake's lines reach the stand-in in order through "??", and its picture (test 22100) fills imageView1. */
	void assertHandshake(MainActivity a, String... order) throws Exception {
		h.waitFor(() -> inOrder(h.device.received, order));
		h.waitFor(() -> a.myPolaphor.SpecTestNo == 22100);
		// The Bluetooth module's state must read 5 once the hand-shake has finished.
		assertEquals(5, a.mBluetoothModul.getState());
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		assertSame(a.SehTestBmp, shown);
		assertEquals(shown.getHeight(), a.findViewById(R.id.imageView1).getHeight()); // the whole picture shows
		int picture = BitmapFactory.decodeResource(a.getResources(), R.drawable.foto).getPixel(32, 32);
		// The mask keeps only the top five bits of red and blue and ignores green and alpha. The
		// centre of the shown picture therefore needs to match the foto pixel only roughly.
		assertEquals(picture & 0xF800F8, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xF800F8);
	}

	@Test
	public void firstStartChoosesTheDeviceThroughTheMenuAndHandshakes() throws Exception {
		h = new DeviceHarness(false);
		MainActivity a = h.start();
		a.bino.diaUntersuchung.onBackPressed(); // the chooser is left with the back key
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_device, 0);
		find(ShadowDialog.getLatestDialog(), "Change Bluetooth Device").performClick();
		ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
		assertEquals("Vision tester (" + DeviceHarness.ADDRESS + ")", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		h.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // the first connection asks about old GDT data
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertHandshake(a, HANDSHAKE);
		// The chosen address, and nothing else, must be written to last_connection.file.
		assertEquals(DeviceHarness.ADDRESS, new String(Files.readAllBytes(new File(a.getFilesDir(), "last_connection.file").toPath())));
	}

	@Test
	public void laterStartConnectsToTheSavedDeviceByItself() throws Exception {
		h = new DeviceHarness(true);
		MainActivity a = h.start();
		// "??" is left out of the ordered check and is only required to be present somewhere,
		// below.
		assertHandshake(a, "?", "?s", "CVA0.0500.063", "CV?", "=D", "?f", "gr");
		assertTrue(h.device.received.contains("??"));
		// a Landolt chart the device reports next stands on a clean white picture
		int picture = a.SehTestBmp.getPixel(a.SehTestBmp.getWidth() / 2, a.SehTestBmp.getHeight() / 2);
		h.device.send("\u001bS0051000" + "c000.100".repeat(5));
		// Waits until the app has taken the device's line as type 'c' before the picture is
		// scanned.
		h.waitFor(() -> a.myPolaphor.type == 'c');
		for (int x = 0; x < a.SehTestBmp.getWidth(); x++)
			for (int y = 0; y < a.SehTestBmp.getHeight(); y++)
				assertTrue(a.SehTestBmp.getPixel(x, y) != picture);
		// the symbol picture (14037) and a late colour plate (17600) are drawn too
		h.device.send("\u001bS0011000s14037");
		h.waitFor(() -> a.myPolaphor.SpecTestNo == 14037);
		assertTrue(a.SehTestBmp.getPixel(a.SehTestBmp.getWidth() / 2, a.SehTestBmp.getHeight() / 2) != Color.WHITE);
		h.device.send("\u001bS0011000s17600");
		h.waitFor(() -> a.shownT instanceof T_Ishihara && a.shownT.getID() == 17600);
		// the hand-shake's question timers have all ended
		h.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("ask for")));
	}

	@Test
	public void eachMenuItemOpensItsPart() throws Exception {
		h = new DeviceHarness(false);
		MainActivity a = h.start();
		Menu menu = shadowOf(a).getOptionsMenu();
		menu.performIdentifierAction(R.id.action_device, 0);
		assertNotNull(find(ShadowDialog.getLatestDialog(), "Configure GDT Server"));
		menu.performIdentifierAction(R.id.action_device_cfg, 0);
		assertTrue(a.cfg.dlgMain.isShowing());
		menu.performIdentifierAction(R.id.action_customize, 0);
		assertTrue(a.customize.isShowing());
		menu.performIdentifierAction(R.id.action_selectvisuskeys, 0);
		assertTrue(a.SelectVisusKeysDialog.isShowing());
		menu.performIdentifierAction(R.id.action_specials, 0);
		assertTrue(a.cfgSpecials.cfgIsShown);
		// One more looper step runs the work posted by the last menu action before end stops the
		// threads.
		h.waitFor(() -> true);
	}
}
