/*
 * Drives the GDT exchange end to end. Request files are written into a temporary folder that the
 * harness's device serves as its share. Each test waits until the app lists, starts, saves or
 * deletes the requests, and until the device has received the matching lines. line and request
 * build GDT records, newProcess clears GDT's static request table before each test, and start
 * writes two requests before launching the app. rows reads the chooser's request rows, and sent
 * checks the device's received lines.
 */
package com.garretro.binocontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.garretro.binocontrol.gdt.GDT;
import com.garretro.binocontrol.gui.Binophor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GDT exchange with the stand-in device and its share, a folder with request files the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GdtTest {

	/**
	 * Goes between a device command and its argument, as in "gl" + RS + a file name. It is the
	 * ASCII record-separator control character.
	 */
	static final String RS = "\u001e";
	/**
	 * A fresh folder for each test, removed afterwards by the rule, holds the share.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	DeviceHarness h;
	File share;
	MainActivity a;

	@After
	public void end() throws Exception {
		h.end();
	}

	/** One GDT line: length (3 digits, the whole line), field id and value, line end. */
	static String line(String field, String eol) {
		// The three-digit length counts itself, the field and the line end. "80006302" with CR LF
		// gives 3 + 8 + 2 = 13, so the line begins "013".
		return String.format("%03d%s%s", 3 + field.length() + eol.length(), field, eol);
	}

	static String lines(String... fields) {
		String s = "";
		// lines always ends each line with CR LF.
		for (String x : fields) s += line(x, "\r\n");
		return s;
	}

	/** Writes a request (8000 6302) in Cp437, 8100 the record's length. */
	static void request(File f, String eol, String... fields) throws Exception {
		String body = "";
		for (String x : fields) body += line(x, eol);
		// The 8100 line is measured with zeros of the same eleven-character width as the final
		// field, so the length is right before its value is known. The length covers the whole
		// record, the 8100 line included; with CR LF the two header lines take 13 and 16
		// characters.
		int length = line("80006302", eol).length() + line("81000000000", eol).length() + body.length();
		File t = new File(f.getParentFile().getParentFile(), f.getName()); // written beside the share, then moved in whole
		// Cp437 encodes each umlaut as one byte.
		Files.write(t.toPath(), (line("80006302", eol) + line(String.format("8100%07d", length), eol) + body).getBytes(Charset.forName("Cp437")));
		Files.move(t.toPath(), f.toPath());
	}

	/** Android starts each app run in a new process; Robolectric keeps the statics: GDT's request table goes. */
	@Before
	public void newProcess() throws Exception {
		Field table = GDT.class.getDeclaredField("tlAnfragen");
		table.setAccessible(true);
		// Setting the private static field to null through reflection drops the table left by the
		// previous test.
		table.set(null, null);
	}

	/** Two requests, two patients, two examinations: the first in objects (8200/8201) with umlauts, the second shorter, without. */
	void start(boolean firstConnection) throws Exception {
		share = tmp.newFolder("share");
		request(new File(share, "PVS2BLO.001"), "\r\n", "8200Obj_Kopfdaten", "8315BLO_BINO", "8316PRAX_PVS", "921803.00", "82015",
				"8200Obj_Patient", "30001001", "3101Müller", "3102Jürgen", "310315031980", "82016",
				"8200Obj_Anforderung", "840290007", "82013");
		request(new File(share, "PVS2BLO.002"), "\r\n", "8315BLO_BINO", "8316PRAX_PVS", "30001002", "3101Schmidt", "3102Anna",
				"310302111975", "840290001");
		h = new DeviceHarness(true);
		// Deleting First_Start.txt makes the app treat the connection as its first, and the first
		// connection asks about old GDT data.
		if (firstConnection) new File(RuntimeEnvironment.getApplication().getFilesDir(), "First_Start.txt").delete();
		h.device.share(share);
		a = h.start();
	}

	/**
	 * Collects every view of the type in depth-first order, so row indexes follow the table's
	 * order.
	 */
	static void collect(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
	}

	List<View> rows() {
		List<View> r = new ArrayList<>();
		// Rows are read from the chooser's svGdt, which the GDT code fills with TableRows.
		collect(a.bino.diaUntersuchung.svGdt, TableRow.class, r);
		return r;
	}

	boolean sent(String line) {
		// An exact match against any whole line the device has received.
		return h.device.received.contains(line);
	}

	@Test
	public void pendingRequestsShowAsRowsInTheChooser() throws Exception {
		start(false);
		// Waits for both rows and also for the device to have received the "gl" line naming the
		// second file.
		h.waitFor(() -> rows().size() == 2 && sent("gl" + RS + "PVS2BLO.002"));
		// A row's text reads name and birth date, then the patient ID, an empty line, and the
		// examination names for its 8402 code.
		assertEquals("Müller, Jürgen (15.03.1980) \n1001\n\nVisual acuity\nGeneral visual acuity test\n", ExaminationTest.texts(rows().get(0)));
		assertTrue(ExaminationTest.texts(rows().get(1)).startsWith("Schmidt, Anna (02.11.1975) \n1002\n\nG 37\n"));
		// a request with LF line ends arrives: the device tells ("gn"), the app lists again, refuses it and has it deleted
		request(new File(share, "PVS2BLO.003"), "\n", "8315BLO_BINO", "8316PRAX_PVS", "30001003", "3101Weiß", "3102Jörg", "310301012000", "840290000");
		// The "gd" line naming the file and the file's disappearance from the share are both
		// required.
		h.waitFor(() -> sent("gd" + RS + "PVS2BLO.003") && !new File(share, "PVS2BLO.003").exists());
		// The refused request adds no row.
		h.waitFor(() -> rows().size() == 2);
		// the device shows its logo ("s22000"): the app begins anew, the chooser it shows keeps the rows
		Binophor before = a.bino;
		h.device.send("\u001bS0011000s22000");
		// The app beginning anew replaces a.bino with a new object, so the wait compares
		// identities.
		h.waitFor(() -> a.bino != before);
		assertTrue(a.bino.diaUntersuchung.isShowing());
		assertEquals(2, rows().size());
		// a request without a birth date is listed with an empty one
		request(new File(share, "PVS2BLO.004"), "\r\n", "8315BLO_BINO", "8316PRAX_PVS", "30001004", "3101Brandt", "3102Eva", "840290002");
		// This request has no 3103 line.
		h.waitFor(() -> rows().size() == 3);
		assertTrue(ExaminationTest.texts(rows().get(2)).startsWith("Brandt, Eva () \n1004\n"));
	}

	@Test
	public void tappingARequestStartsItsExaminationForItsPatient() throws Exception {
		start(false);
		// a request for the Free test, which the device does not license: refused, nothing taken or sent, it stays
		request(new File(share, "PVS2BLO.003"), "\r\n", "8315BLO_BINO", "8316PRAX_PVS", "30001003", "3101Weiß", "3102Jörg", "310301012000", "840290005");
		h.waitFor(() -> rows().size() == 3);
		assertTrue(ExaminationTest.texts(rows().get(2)).startsWith("Weiß"));
		// Rows follow file order, so index 2 is the third request, whose 8402 code is 90005.
		rows().get(2).performClick();
		// Runs everything the click posted, so the checks below see its final state.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.bino.diaUntersuchung.isShowing());
		assertNull(a.bino.ctr);
		assertNull(a.bino.patient);
		assertFalse(a.gdt.isGdtFileFromPVS());
		assertFalse(new ArrayList<>(h.device.received).stream().anyMatch(l -> l.startsWith("S") || l.startsWith("U")));
		// The refused request's file stays in the share.
		assertTrue(new File(share, "PVS2BLO.003").exists());
		rows().get(0).performClick();
		h.waitFor(() -> a.bino.ctr != null);
		// selectedUID takes the 8402 value of the first request.
		assertEquals(90007, a.bino.selectedUID);
		assertFalse(a.bino.diaUntersuchung.isShowing());
		View patient = ConnectTest.find(a.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(" Müller"));
		assertTrue(ExaminationTest.texts(patient).startsWith(" Müller, Jürgen  (1001) \n 15.03.1980\n"));
		patient.performClick(); // the results dialog
		assertTrue(ExaminationTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Name: Müller\n First name: Jürgen\n Patient ID:1001\n Date of birth:15.03.1980"));
	}

	@Test
	public void saveSendsTheResultsIntoTheShareAndTheRequestGoes() throws Exception {
		start(false);
		h.waitFor(() -> rows().size() == 2);
		rows().get(0).performClick();
		h.waitFor(() -> a.bino.ctr != null && !a.wait_for_bluetooth);
		// A new ExaminationTest lends its click and tap steps. Its h and a fields are set by hand,
		// because no runner has set it up.
		ExaminationTest e = new ExaminationTest(); // its steps: a tap on the drawn test's OK or red field
		e.h = h;
		e.a = a;
		e.click("Right eye");
		e.tap(true);
		e.tap(true);
		e.tap(true);
		e.tap(false);
		a.onBackPressed(); // the results
		ExaminationTest.button(ShadowDialog.getLatestDialog(), R.drawable.binosave).performClick();
		File results = new File(share, "BLO2PVS.001");
		// The results file carries the other prefix and the same number, and the request file it
		// answers must be gone.
		h.waitFor(() -> results.exists() && !new File(share, "PVS2BLO.001").exists());
		String r = new String(Files.readAllBytes(results.toPath()), Charset.forName("Cp437"));
		// Field 8100 must equal the file's whole length in characters, so r.length() goes into the
		// expected header.
		assertTrue(r, r.startsWith(lines("80006310", String.format("8100%07d", r.length()), "8200Obj_Kopfdaten", "8315PRAX_PVS", "8316BLO_BINO")));
		assertTrue(r, r.contains(lines("8200Obj_Patient", "30001001", "3101Müller", "3102Jürgen", "310315031980")));
		assertTrue(r, r.contains(lines("8200Obj_Basisdiagnostik", "840290007")));
		assertTrue(r, r.contains("Auge R, Visus 0.2\r\n" + lines("84203")) && r.contains(lines("84610", "84623"))); // 3 of 3
		assertTrue(r, r.contains("Auge R, Visus 0.32\r\n" + lines("84200")) && r.contains(lines("84610", "84621"))); // 0 of 1
		assertEquals((byte) 0x81, Files.readAllBytes(results.toPath())[r.indexOf("ller") - 1]); // ü in Cp437
		assertFalse(new File(a.getFilesDir(), "PVS2BLO.001").exists()); // the app's copy of the results
		// Only the second request is left to list.
		h.waitFor(() -> a.bino.diaUntersuchung.isShowing() && rows().size() == 1); // the chooser lists the other request only
		assertTrue(ExaminationTest.texts(rows().get(0)).startsWith("Schmidt"));
	}

	@Test
	public void firstConnectionAsksOnceThenALongPressDeletesARequest() throws Exception {
		start(true);
		h.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		long until = System.currentTimeMillis() + 1000;
		// The wall-clock wait of a second gives every queued connection change time to run before
		// the dialogs are counted.
		h.waitFor(() -> System.currentTimeMillis() > until); // all state changes of the connection handled
		int asked = 0;
		// Counts only showing dialogs that carry the question, so two copies of it would fail the
		// check for exactly one.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && ExaminationTest.texts(d.getWindow().getDecorView()).contains("Delete old GDT-data?")) asked++;
		assertEquals(1, asked);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the positive answer, the device must receive a "gd" line with "*" and the share
		// must be empty.
		h.waitFor(() -> sent("gd" + RS + "*") && share.list().length == 0);
		// a new request comes: the device tells, the app lists it; a long press and OK delete it
		request(new File(share, "PVS2BLO.004"), "\r\n", "8315BLO_BINO", "8316PRAX_PVS", "30001004", "3101Brandt", "3102Eva", "310324121990", "840290002");
		h.waitFor(() -> rows().size() == 1);
		long listed = System.currentTimeMillis() + 1000;
		h.waitFor(() -> System.currentTimeMillis() > listed); // the list read again after the file
		View row = rows().get(0); // held down: the long press asks, the release takes nothing
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The clock is moved past the system long-press timeout while the touch is held down, so
		// the row's long click fires before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// No examination started, so the release after the long press took no click.
		assertNull(a.bino.ctr);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ExaminationTest.texts(ask.getWindow().getDecorView()).contains("Delete this GDT request?"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row is gone once the looper is idle, before the device's deletion is awaited below.
		assertEquals(0, rows().size());
		h.waitFor(() -> sent("gd" + RS + "PVS2BLO.004") && share.list().length == 0);
	}

	@Test
	public void shareSettingsAreSentKeptAndTheNetStateShown() throws Exception {
		start(false);
		// Waits until the module's net state reaches 2, the state the icon check below is made in.
		h.waitFor(() -> a.mBluetoothModul.netNotificationState == 2);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with this ID must use the net2 icon.
		assertEquals(R.drawable.net2, shadowOf(nm).getNotification(20181203).getSmallIcon().getResId());
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_device, 0);
		assertTrue(ExaminationTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Network State: Server OK\n"));
		ConnectTest.find(ShadowDialog.getLatestDialog(), "Configure GDT Server").performClick();
		// The values in the order of the dialog's text fields.
		String[] typed = {"praxis", "geheim", "PVS2BLO", "BLO2PVS", "PRAXISNETZ", "PRAXIS-PC", "gdt"};
		List<View> fields = new ArrayList<>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, fields);
		// The dialog's first seven EditTexts, in layout order, take the typed values.
		for (int i = 0; i < typed.length; i++) ((EditText) fields.get(i)).setText(typed[i]);
		ConnectTest.find(ShadowDialog.getLatestDialog(), "SAVE LOCAL, SEND TO DEVICE AND EXIT DIALOG").performClick();
		// Waits until the device has received the "gcd" line carrying the last typed value.
		h.waitFor(() -> sent("gcd" + RS + "gdt"));
		// The device holds the values in another order, with an empty entry between them:
		// typed[4], typed[5], typed[6], typed[0], typed[1], the empty entry, typed[2], typed[3].
		assertArrayEquals(new String[] {"PRAXISNETZ", "PRAXIS-PC", "gdt", "praxis", "geheim", "", "PVS2BLO", "BLO2PVS"}, h.device.gc);
		shadowOf(a).getOptionsMenu().performIdentifierAction(R.id.action_device, 0);
		ConnectTest.find(ShadowDialog.getLatestDialog(), "Configure GDT Server").performClick();
		fields.clear();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, fields);
		// The reopened dialog shows what was typed, so the settings were kept locally as well.
		for (int i = 0; i < typed.length; i++) assertEquals(typed[i], ((EditText) fields.get(i)).getText().toString());
	}
}
