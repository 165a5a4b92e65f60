package com.garretro.binocontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Base64;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.binocontrol.gui.Patient;
import com.garretro.binocontrol.gui.bBtn;
import com.garretro.binocontrol.tests.T_LEER;
import com.garretro.binocontrol.tests.U_G25;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Examinations run with the stand-in device: chooser, button tree, drawn test, tapped answers, results and patient. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExaminationTest {

	DeviceHarness h;
	MainActivity a;

	@After
	public void end() throws Exception {
		h.end();
	}

	/** Starts the app with the device chosen before and picks the examination in the chooser. */
	void choose(int description) throws Exception {
		h = new DeviceHarness(true);
		a = h.start();
		pick(description);
	}

	void pick(int description) throws Exception {
		h.waitFor(() -> a.myPolaphor.SpecTestNo == 22100 && a.bino.diaUntersuchung.isShowing());
		((View) ConnectTest.find(a.bino.diaUntersuchung, a.getString(description)).getParent()).performClick();
		h.waitFor(() -> a.bino.ctr != null && !a.wait_for_bluetooth);
	}

	bBtn button(String text) {
		return (bBtn) ConnectTest.find(a.findViewById(R.id.LinearLayout2), v -> v instanceof bBtn && ((bBtn) v).text.equals(text));
	}

	/** The last test command ("S...") or blank ("O0") the device received; after a tap the next one may still be on its way. */
	String sent() {
		List<String> r = h.device.received;
		for (int i = r.size() - 1; ; i--)
			if (r.get(i).startsWith("S") || r.get(i).equals("O0")) return r.get(i);
	}

	/** Clicks a button of the tree and waits until its command is answered. */
	String click(String text) throws Exception {
		int n = h.device.received.size();
		button(text).performClick();
		h.waitFor(() -> h.device.received.size() > n && !a.wait_for_bluetooth);
		return sent();
	}

	/** Taps the OK (right) or the red (wrong) field under the drawn optotypes, where T_Allgemein puts them, once the active step's test is shown. */
	void tap(boolean right) throws Exception {
		h.waitFor(() -> a.sequences.lastTest.endsWith(a.bino.aktiverBtn.getCmd().substring(4)));
		int d = Math.min(a.SehTestBmp.getWidth(), a.SehTestBmp.getHeight()) / 8, below = d * 2 + d / 2;
		touch(a.myScreen.x / 2 + (right ? below : 0), a.myScreen.y / 2 + below);
	}

	/** Touches the picture at this point. */
	void touch(int px, int py) throws Exception {
		int[] at = new int[2];
		a.findViewById(R.id.imageView1).getLocationInWindow(at);
		float x = at[0] + px, y = at[1] + py;
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		h.waitFor(() -> !a.wait_for_bluetooth);
	}

	/** The results dialog's button showing this picture. */
	static View button(Dialog d, int drawable) {
		return ConnectTest.find(d.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView
				&& ((android.widget.ImageView) v).getDrawable() != null
				&& shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
	}

	static String html(Dialog d) {
		WebView w = (WebView) ConnectTest.find(d.getWindow().getDecorView(), v -> v instanceof WebView);
		return new String(Base64.decode(shadowOf(w).getLastLoadData().data, Base64.DEFAULT));
	}

	static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Opens the patient form from the results, fills it and leaves it (the form takes its data on leaving). */
	void patient(Dialog results, String name, String first, String id, int year, int month, int day) throws Exception {
		ConnectTest.find(results.getWindow().getDecorView(), v -> v instanceof TextView && v.hasOnClickListeners()).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		View root = form.getWindow().getDecorView();
		List<EditText> e = new ArrayList<>(); // name, first name, ID (before the date picker's own)
		ConnectTest.find(root, v -> v instanceof EditText && !e.add((EditText) v));
		e.get(0).setText(name);
		e.get(1).setText(first);
		e.get(2).setText(id);
		((DatePicker) ConnectTest.find(root, v -> v instanceof DatePicker)).updateDate(year, month - 1, day);
		form.cancel();
		h.waitFor(() -> true);
	}

	@Test
	public void chosenExaminationSendsItsCommandAndTheDeviceLineDrawsTheTestAndReachesTheExamination() throws Exception {
		choose(R.string.descitpion_g25);
		assertTrue(texts(a.findViewById(R.id.LinearLayout2)).contains("Examination: G25"));
		assertEquals("O0", sent()); // first button: set the distance
		assertEquals("S0011000s40900", click("Phoria"));
		assertTrue(a.shownU instanceof U_G25);
		assertEquals(40900, a.shownT.getID());
		assertSame(a.SehTestBmp, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
		// U_G25.interprete got the line: it marks its item of that test (cmd[2][0]) as the shown one
		assertEquals(T_LEER.CONTROL_ITEM_COLOR_ACTIVE, ((ColorDrawable) a.shownU.ll[2][0].getBackground()).getColor());
		assertEquals(T_LEER.CONTROL_ITEM_COLOR_NOT, ((ColorDrawable) a.shownU.ll[3][0].getBackground()).getColor());
	}

	@Test
	public void rightAnswersTappedOnThePictureCountOnTheButtonAndMoveToTheNext() throws Exception {
		choose(R.string.descitpion_g25);
		String first = click("Right eye");
		bBtn step = a.bino.aktiverBtn;
		tap(true);
		tap(true);
		assertSame(step, a.bino.aktiverBtn);
		assertEquals(2, step.OptoRichtige);
		tap(true);
		assertEquals(3, step.OptoRichtige);
		assertEquals(bBtn.STATUS_RIGHT, step.getStatus());
		assertEquals("Visus 0.32", a.bino.aktiverBtn.text);
		h.waitFor(() -> (first.substring(0, 7) + "1" + first.substring(8)).equals(sent()));
	}

	@Test
	public void resultsListTheCountsAndThePatientEnteredInTheForm() throws Exception {
		choose(R.string.descitpion_vis);
		click("Right eye");
		tap(true);
		tap(true);
		tap(true);
		tap(false);
		a.onBackPressed(); // the first press shows the results
		Dialog results = ShadowDialog.getLatestDialog();
		assertTrue(results.isShowing());
		assertTrue(html(results).contains("Visus 0.2 - passed, 3 von 3 correct."));
		assertTrue(html(results).contains("Visus 0.32 - incomplete 1 von 5 done."));
		patient(results, "Mustermann", "Erika", "A17", 1980, 3, 5);
		assertTrue(texts(results.getWindow().getDecorView()).contains("Name: Mustermann\n First name: Erika\n Patient ID:A17\n Date of birth:05.03.1980"));
		assertTrue(html(results).contains("<td>Mustermann</td>"));
		button(results, R.drawable.binoback).performClick();
		assertFalse(results.isShowing());
		assertTrue(texts(a.findViewById(R.id.LinearLayout2)).contains(" Mustermann, Erika  (A17) \n 05.03.1980\n"));
	}

	@Test
	public void threeWrongAnswersEndTheEyeAndTheEndOfTheTreeOpensTheResults() throws Exception {
		choose(R.string.descitpion_vis);
		String far = click("Right eye");
		bBtn step = a.bino.aktiverBtn;
		for (int i = 0; i < 3; i++) tap(false);
		assertEquals(3, step.OptoFalsche);
		assertEquals(bBtn.STATUS_FALSE, step.getStatus());
		h.waitFor(() -> ("S40A8000" + far.substring(8)).equals(sent())); // left eye, first step
		for (int i = 0; i < 6; i++) tap(false);
		h.waitFor(() -> "O0".equals(sent())); // near: set the distance first
		click("Right eye");
		for (int i = 0; i < 9; i++) tap(false);
		Dialog results = ShadowDialog.getLatestDialog();
		assertTrue(results.isShowing());
		assertTrue(html(results).contains("Visus 0.2 - not passed, 0 von 3 correct."));
	}

	@Test
	public void anUnlicensedOptionalExaminationIsRefusedAndOnceLicensedCountsItsOwnAnswers() throws Exception {
		h = new DeviceHarness(true);
		a = h.start();
		h.waitFor(() -> a.myPolaphor.SpecTestNo == 22100 && a.bino.diaUntersuchung.isShowing());
		((View) ConnectTest.find(a.bino.diaUntersuchung, a.getString(R.string.descitpion_frei)).getParent()).performClick();
		long until = System.currentTimeMillis() + 500;
		h.waitFor(() -> System.currentTimeMillis() > until);
		assertTrue(a.bino.diaUntersuchung.isShowing());
		assertNull(a.bino.ctr);
		assertNull(a.shownU);
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.rec_field)).getChildCount());
		assertFalse(new ArrayList<>(h.device.received).stream().anyMatch(l -> l.startsWith("S") || l.startsWith("U"))); // no test command
		h.device.send("?sa42000"); // the device's licence for the Free test's first test
		h.waitFor(() -> a.tMngr.getTestLicenseState(42000) == 'a');
		pick(R.string.descitpion_frei);
		assertEquals("S80A8000s42000@DF", click("Right eye")); // Children, Visus 0.2
		bBtn step = a.bino.aktiverBtn;
		tap(true);
		tap(true);
		tap(true);
		assertEquals(3, step.OptoRichtige);
		assertEquals(bBtn.STATUS_RIGHT, step.getStatus());
	}

	@Test
	public void fiveWrongAnswersEndAFeVStepAndTheNextFollows() throws Exception {
		choose(R.string.descitpion_fev_61);
		click("Right eye"); // the practice page: four optotypes in the upper row
		bBtn practice = a.bino.aktiverBtn;
		touch(a.myScreen.x / 2 + a.myScreen.x / 2 * 2 / 6 * 2, a.myScreen.y / 2 + Math.min(a.SehTestBmp.getWidth(), a.SehTestBmp.getHeight()) / 8); // an empty field of the lower row
		assertEquals(0, practice.OptoFalsche);
		assertEquals("S8041001s40100", click("Visus 0.7"));
		bBtn step = a.bino.aktiverBtn;
		for (int i = 0; i < 5; i++) tap(false);
		assertEquals(5, step.OptoFalsche);
		assertEquals(bBtn.STATUS_FALSE, step.getStatus());
		assertNotSame(step, a.bino.aktiverBtn);
		h.waitFor(() -> "S4052000s40100".equals(sent())); // on to the left eye's first step
	}

	@Test
	public void patientFormRefusesABirthYearBefore1900AndDeleteStartsOverWithoutThePatient() throws Exception {
		h = new DeviceHarness(true);
		a = h.start();
		a.bino.patient = new Patient("Doe", "Jane", "42", ""); // as a GDT request without birth date leaves it
		pick(R.string.descitpion_g25);
		ConnectTest.find(a.findViewById(R.id.LinearLayout2), v -> v instanceof TextView && texts(v).startsWith(" Doe, Jane  (42)")).performClick();
		Dialog results = ShadowDialog.getLatestDialog();
		assertTrue(results.isShowing());
		patient(results, "Mustermann", "Erika", "A17", 1850, 3, 5);
		assertTrue(texts(results.getWindow().getDecorView()).contains("Name: Doe\n First name: Jane\n Patient ID:42\n Date of birth:\n"));
		button(results, R.drawable.binodelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.waitFor(() -> a.bino.diaUntersuchung.isShowing());
		assertFalse(results.isShowing());
		assertEquals("O0", sent());
		pick(R.string.descitpion_vis);
		assertNull(a.bino.ctr.patient);
		assertFalse(texts(a.findViewById(R.id.LinearLayout2)).contains("Doe"));
	}
}
