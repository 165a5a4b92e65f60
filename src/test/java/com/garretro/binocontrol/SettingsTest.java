package com.garretro.binocontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device and app settings, each run through MainActivity with the stand-in device connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	DeviceHarness h;

	@After
	public void end() throws Exception {
		h.end();
	}

	/** Starts the app with the stand-in chosen before and waits for the end of the hand-shake (and the visus values it supports). */
	MainActivity connect() throws Exception {
		h = new DeviceHarness(true);
		MainActivity a = h.start();
		// The hand-shake is done when "?f" and then "gr" have been received, tita is cleared and
		// the supported visus values and shown test 22100 are known.
		h.waitFor(() -> ConnectTest.inOrder(h.device.received, "?f", "gr") && a.t.tita == null
				&& a.myPolaphor.myVisusIndexSupported != null && a.myPolaphor.SpecTestNo == 22100);
		return a;
	}

	/** Opens the visus keys through the menu; they settle (50 ms) before anything is changed. */
	static CfgVisus visusKeys(MainActivity a) {
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_selectvisuskeys, 0);
		// 100 ms covers the dialog's 50 ms settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a.SelectVisusKeysDialog;
	}

	/** The app is closed and started again; a new stand-in (with its own state) is found. */
	MainActivity restart() throws Exception {
		h.end();
		ShadowBluetoothDevice.reset(); // the next connect gets a new socket
		return connect();
	}

	static String text(CfgDevice.Parameter p) {
		return p.tvWert.getText().toString().trim();
	}

	static <T extends View> T find(AlertDialog d, Class<T> type) {
		// The first view of that type in the dialog, searched from its decor view.
		return type.cast(ConnectTest.find(d.getWindow().getDecorView(), type::isInstance));
	}

	/** Clicks the value of a setting and answers its dialog with OK after set (if any). */
	static AlertDialog change(CfgDevice.Parameter p, java.util.function.Consumer<AlertDialog> set) {
		p.tvWert.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (set != null) set.accept(d);
		// OK is clicked even when set is null, so the dialog's current value is confirmed and
		// sent.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return d;
	}

	@org.junit.Test
	public void deviceConfigurationShowsTheDevicesValuesAndSendsEachChange() throws Exception {
		MainActivity a = connect();
		h.device.distance = 900; // beyond the 7 m the picker offers
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_device_cfg, 0);
		CfgDevice c = a.cfg;
		h.waitFor(() -> text(c.infoSW).equals("1.27"));
		assertEquals("900 cm", text(c.distance));
		assertEquals("Off", text(c.spiegeln));
		assertEquals("Logo", text(c.screensaverTyp));
		assertEquals("15 minutes", text(c.dunkelZeit));
		assertEquals("Landolt rings 0.630 Line", text(c.standardAnzeige));
		assertEquals("0° 140;  120° 120", text(c.farbenRG));
		assertEquals("VT0000042", text(c.infoSN));

		change(c.distance, d -> {
			// The picker opens on 700 cm, since the device's 900 cm is not among its values; index
			// 15 stands for 450 cm (see the wait below).
			assertEquals("700 cm", find(d, NumberPicker.class).getDisplayedValues()[find(d, NumberPicker.class).getValue()]);
			find(d, NumberPicker.class).setValue(15);
		});
		change(c.spiegeln, d -> find(d, Switch.class).setChecked(true));
		h.waitFor(() -> text(c.distance).equals("450 cm") && text(c.spiegeln).equals("On"));
		assertEquals(450, h.device.distance);

		// the screensaver offers a photo or slides only with their licence (22200 is no test of the app)
		AlertDialog d = change(c.screensaverTyp, null);
		// Without the licence for 22100 only two screensaver choices are offered.
		assertArrayEquals(new String[] {"None", "Logo"}, find(d, NumberPicker.class).getDisplayedValues());
		// The device reports licence state 'a' for test 22100, which unlocks the photo choice.
		h.device.send("?sa22100");
		h.waitFor(() -> a.tMngr.getTestLicenseState(22100) == 'a');
		change(c.screensaverTyp, e -> find(e, NumberPicker.class).setValue(2));
		h.waitFor(() -> text(c.screensaverTyp).equals("Photo"));

		// colour calibration: the right eye's upright bar previews (CC11...), OK keeps it (CC12...)
		c.farbenRG.tvWert.performClick();
		AlertDialog cal = ShadowAlertDialog.getLatestAlertDialog();
		// A progress of 200 shows up as "° 200;" in the calibration text.
		find(cal, VerticalSeekBar.class).setProgress(200);
		cal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.waitFor(() -> text(c.farbenRG).contains("° 200;"));
		// Two previews come before the keep command, then the colours are asked for again ("C?").
		assertTrue(ConnectTest.inOrder(h.device.received, "CC11", "CC11", "CC12", "C?"));

		// the shown test becomes the default display, which the next hand-shake sends again
		change(c.standardAnzeige, null);
		h.waitFor(() -> text(c.standardAnzeige).equals("S-22100"));
		assertEquals("CA2S22100000000", a.fo.loadStringFromFile("default001122334455.bof"));
		assertTrue(!h.device.received.contains("")); // each change is one line (one CR LF)
		restart();
		assertTrue(h.device.received.contains("CA2S22100000000"));
		assertEquals("S22100000000", h.device.defaultDisplay);
	}

	@org.junit.Test
	public void updateCheckWithoutInternetEndsInTheNoConnectionMessage() throws Exception {
		MainActivity a = connect();
		// A null active network makes the app see no internet.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_device_cfg, 0);
		h.waitFor(() -> text(a.cfg.infoSW).equals("1.27"));
		View update = ConnectTest.find(a.cfg.dlgMain.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Check for updates"));
		update.performClick();
		assertEquals("No internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// a device with its own internet checks itself ("CU0"); the button answers again after each check
		h.device.internet = true;
		// Showing the settings again asks the device, which now has internet, about its
		// connection.
		a.cfg.show();
		h.waitFor(() -> a.cfg.bDevHasInternet);
		update.performClick();
		h.waitFor(() -> "No update available.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The device's answer opens exactly one message dialog, not one per reading.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
				&& "No update available.".equals(shadowOf((AlertDialog) d).getMessage())).count()); // the answer is read once
		update.performClick();
		// Each click sends one "CU0", so two in all after the second click.
		h.waitFor(() -> h.device.received.stream().filter("CU0"::equals).count() == 2);
	}

	static void touch(View v, float x) {
		// A down followed by an up at x, in the middle of the view's height, makes a tap at that
		// point.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
	}

	static int colour(View v) {
		// This only works for a plain colour background; any other drawable throws
		// ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@org.junit.Test
	public void customizedFaceSurvivesARestart() throws Exception {
		MainActivity a = connect();
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_customize, 0);
		CustomMenu c = a.customize;
		h.waitFor(() -> c.hllVisus.getChildCount() > 0);
		// A tap at half the width sets the saturation; the panel colour is read afterwards so it
		// can be compared after the restart.
		touch(c.ll.getChildAt(6), c.ll.getChildAt(6).getWidth() * 0.5f); // saturation
		int panel = colour(a.findViewById(R.id.linearLayoutColored01));
		c.llBtn.getChildAt(2).performClick();  // third button style
		c.hllStd.getChildAt(1).performClick(); // the standard button keeps the C face
		c.hllMas.getChildAt(1).performClick(); // the mask button keeps the quant4 face
		ConnectTest.find(c.hllVisus, v -> v instanceof Button && ((Button) v).getText().equals("0.5")).performClick();
		c.dismiss();
		h.waitFor(() -> !c.isShowing()); // its dismiss keeps the button style

		MainActivity b = restart();
		assertEquals(panel, colour(b.findViewById(R.id.linearLayoutColored01)));
		assertEquals(2, b.customize.btnStyle);
		assertEquals("0.5", ((Button) b.findViewById(R.id.imageButton_Visus)).getText().toString());
		shadowOf(b).getOptionsMenu().performIdentifierAction(R.id.action_customize, 0);
		assertTrue(b.customize.cbStd.isChecked() && b.customize.cbMsk.isChecked() && b.customize.cbVis.isChecked());
		// After the restart the chosen face is shown at alpha 0.5.
		assertEquals(0.5f, b.customize.hllStd.getChildAt(1).getAlpha(), 0f);
		assertEquals(0.5f, b.customize.hllMas.getChildAt(1).getAlpha(), 0f);
	}

	/** Clicks the n-th button of a picker dialog (in the order they stand). */
	static void pick(Dialog d, int n) {
		java.util.List<View> buttons = new java.util.ArrayList<>();
		// The predicate always returns false (add returns true), so find walks the whole tree and
		// collects every button in order.
		ConnectTest.find(d.getWindow().getDecorView(), v -> v instanceof Button || v instanceof ImageButton ? !buttons.add(v) : false);
		buttons.get(n).performClick();
	}

	@org.junit.Test
	public void keyButtonsSendTheirCommands() throws Exception {
		MainActivity a = connect();
		CustomMenu c = a.customize;
		a.findViewById(R.id.imageButton1).performClick();
		pick(c.dlgStandard, 2); // C
		a.findViewById(R.id.imageButton1).performClick();
		pick(c.dlgStandard, 4); // numbers
		a.findViewById(R.id.imageButton_Mask).performClick();
		pick(c.dlgMask, 1); // quant4
		a.findViewById(R.id.imageButton_Visus).performClick();
		pick(c.dlgVisus, 4); // the fifth visus key
		a.findViewById(R.id.imageButtonOK).performClick();
		// The five picks and OK must arrive as these commands, in this order.
		h.waitFor(() -> ConnectTest.inOrder(h.device.received, "G03", "G04", "M2", "V0.125", "K27"));
		// while the specials overlay is open the standard button opens no picker
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_specials, 0);
		Dialog before = c.dlgStandard;
		a.findViewById(R.id.imageButton1).performClick();
		// The same object means no new picker dialog was built.
		assertSame(before, c.dlgStandard);
	}

	@org.junit.Test
	public void visusKeysAreKeptSentAndOfferedByTheVisusButton() throws Exception {
		MainActivity a = connect();
		visusKeys(a).linRbtn.performClick();
		a.SelectVisusKeysDialog.onBackPressed();
		// Linear keys go out as three-decimal values joined together: 0.100, 0.200, … 2.000, eight
		// keys.
		h.waitFor(() -> h.device.received.contains("CVA0.1000.2000.4000.5000.8001.0001.6002.000"));
		// The file keeps the same keys as four digits without dots, for example 0.4 as "0400".
		assertEquals("01000200040005000800100016002000", a.fo.loadStringFromFile("visus001122334455.bof"));
		a.findViewById(R.id.imageButton_Visus).performClick();
		// Index 7 is the last of the eight linear keys, 2.000.
		pick(a.customize.dlgVisus, 7);
		h.waitFor(() -> h.device.received.contains("V2.000"));

		visusKeys(a).logRbtn.performClick();
		a.SelectVisusKeysDialog.onBackPressed();
		// The logarithmic set has 17 keys, from 0.050 to 2.000.
		h.waitFor(() -> h.device.received.contains("CVA0.0500.0630.0800.1000.1250.1600.2000.2500.3200.4000.5000.6300.8001.0001.2501.6002.000"));

		// nothing checked: sent as "CVA?"
		visusKeys(a);
		// Unchecks every key, leaving none chosen.
		for (VAS.VisusIndex v : a.tmpVisusKeys) ((CheckBox) a.SelectVisusKeysDialog.findViewById(v.ButtonId)).setChecked(false);
		a.SelectVisusKeysDialog.onBackPressed();
		h.waitFor(() -> h.device.received.contains("CVA?"));
	}

	static DragEvent drag(int action, Object dragged, float x) {
		DragEvent e = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain"); // as the system hands them out
		ReflectionHelpers.setField(e, "mAction", action);
		ReflectionHelpers.setField(e, "mLocalState", dragged);
		ReflectionHelpers.setField(e, "mX", x);
		// Marks the drop as accepted, as in a successful drag.
		ReflectionHelpers.setField(e, "mDragResult", true);
		return e;
	}

	/** A long click lifts the test, the drag starts on every view, it is dropped on the view at x and ends. */
	void dragAndDrop(MainActivity a, Test t, View on, float x) throws Exception {
		View root = a.getWindow().getDecorView();
		assertTrue(t.performLongClick());
		// Started and ended events go to the root so every view sees them; only the drop goes to
		// the target.
		root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, t, 0));
		on.dispatchDragEvent(drag(DragEvent.ACTION_DROP, t, x));
		root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, t, 0));
		h.waitFor(() -> true); // layout
	}

	@org.junit.Test
	public void favouriteIsSelectedKeptAndSent() throws Exception {
		MainActivity a = connect();
		// Grants licence state 'a' to both 17004 and 17100, so both show in the specials overlay.
		h.device.send("?sa17004a17100"); // the device's licences for two tests
		h.waitFor(() -> a.tMngr.getTestLicenseState(17100) == 'a');
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_specials, 0);
		ViewGroup bar = a.findViewById(R.id.ll_specials);
		View barRoom = a.findViewById(R.id.horizontalScrollView1);
		Test t1 = a.tMngr.getTest(17004), t2 = a.tMngr.getTest(17100);
		// The drop positions below depend on the laid-out widths.
		h.waitFor(() -> t1.getWidth() > 0); // the overlay is laid out
		dragAndDrop(a, t1, barRoom, 300); // into the empty bar
		// x = 5 lies on the left half of the first favourite, so t2 goes before it.
		dragAndDrop(a, t2, barRoom, 5);   // onto the left half of the first favourite
		assertEquals(Arrays.asList(t2, t1), a.tMngr.selected);
		assertEquals(t1, bar.getChildAt(1));
		int w = t1.getWidth();
		// With t1 second, x from w up to 2w lies on t1; for w = 100, x = 175 is its right half.
		dragAndDrop(a, t1, barRoom, w + w * 3 / 4); // dropped onto itself: stays, shown
		assertEquals(View.VISIBLE, t1.getVisibility());
		dragAndDrop(a, t2, a.cfgSpecials.fl, 5); // out of the bar
		assertEquals(Arrays.asList(t1), a.tMngr.selected);
		// hll[7] is t2's category row.
		assertEquals(a.cfgSpecials.hll[7], t2.getParent()); // back in its category's row
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_specials, 0); // closes and keeps it

		MainActivity b = restart();
		h.device.send("?sa17004a17100");
		h.waitFor(() -> b.tMngr.getTestLicenseState(17100) == 'a');
		ViewGroup bar2 = b.findViewById(R.id.ll_specials);
		// Only t1 was left in the bar before closing, and only it comes back.
		assertEquals(1, bar2.getChildCount());
		Test kept = (Test) bar2.getChildAt(0);
		assertEquals(17004, kept.No);
		kept.performClick();
		h.waitFor(() -> b.myPolaphor.SpecTestNo == 17004);
		// Clicking a kept favourite sends its show command.
		assertTrue(h.device.received.contains("S0011000s17004"));
	}

	/** Clicks a test in the specials overlay; the device shows it and reports it. */
	void show(MainActivity a, int no) throws Exception {
		a.tMngr.getTest(no).performClick();
		// The click is done when the last reported test ends with "s" and its number.
		h.waitFor(() -> a.sequences.lastTest.endsWith("s" + no));
	}

	@org.junit.Test
	public void sequenceIsRecordedPlayedAndDeleted() throws Exception {
		MainActivity a = connect();
		h.device.send("?sa17004a17100");
		h.waitFor(() -> a.tMngr.getTestLicenseState(17100) == 'a');
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_specials, 0);
		// The film button, which starts recording, stands in category row 6.
		Test film = a.tMngr.unselected[6].stream().filter(t -> t.type == Test.TYPE_SEQCONTROL).findFirst().get();
		film.performClick();
		a.sequences.dlgNewSeq.cancel(); // left with back: the film button asks again
		h.waitFor(() -> true);
		film.performClick();
		assertTrue(a.sequences.dlgNewSeq.isShowing());
		ViewGroup form = (ViewGroup) a.sequences.preView.getParent();
		EditText name = (EditText) form.getChildAt(2);
		// The suggested name counts on from the one existing sequence.
		assertEquals("2", name.getText().toString()); // one sequence (MKH) exists
		name.setText("MKH");
		// The name MKH already exists, so a question comes up; OK lets recording go on.
		form.getChildAt(3).performClick(); // start: the name exists, the question goes on
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.waitFor(() -> a.sequences.recView != null && a.sequences.recView.isShown());

		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_specials, 0);
		show(a, 17004);
		a.sequences.recView.performClick();
		show(a, 17100);
		a.sequences.recView.performClick();
		a.sequences.endView.performClick();
		Test seq = a.sequences.seq;
		assertEquals(Arrays.asList("S0011000s17004", "S0011000s17100"), seq.seqCommand);
		// A sequence is stored as "q", its name and its commands, separated by commas and ended by
		// "~".
		assertTrue(a.fo.readFile("sel001122334455").contains("qMKH,S0011000s17004,S0011000s17100~"));

		seq.performClick(); // plays: its first test, then forward and back with the play bar
		h.waitFor(() -> a.myPolaphor.SpecTestNo == 17004);
		ViewGroup bar = (ViewGroup) a.tMngr.seq.playLayout.getChildAt(0);
		// In the play bar, child 2 steps forward and child 0 steps back.
		bar.getChildAt(2).performClick();
		h.waitFor(() -> a.myPolaphor.SpecTestNo == 17100);
		bar.getChildAt(0).performClick();
		h.waitFor(() -> a.myPolaphor.SpecTestNo == 17004);

		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_specials, 0); // END toggled it closed
		h.waitFor(() -> seq.getWidth() > 0);
		dragAndDrop(a, seq, a.cfgSpecials.wasteView, 5); // onto the waste bin
		String kept = a.fo.readFile("sel001122334455");
		// Only the new sequence is deleted; the MKH sequence that was there before stays.
		assertTrue(kept.contains("qMKH,S0011000s05037"));
		assertTrue(!kept.contains("s17100"));
	}
}
