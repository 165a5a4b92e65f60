/*
 * Tests the results dialog's Save and Print buttons by running an examination through
 * ExaminationTest's steps (held in e), pressing a button, and checking the PDF page that
 * ShadowPdfDocument records and the files in the public Downloads directory. visusWithAnswers
 * yields the results dialog. press clicks one of its buttons and returns the texts of the single
 * written page. drawn checks that those texts appear in a given order.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.garretro.host.ShadowPdfDocument;
import com.garretro.host.ShadowPrintManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Save and Print in the results dialog, after an examination run with the stand-in device (ExaminationTest's steps). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavePrintTest {

	final ExaminationTest e = new ExaminationTest();

	@After
	public void end() throws Exception {
		// Teardown goes through e, whose activity e.a and harness e.h carry the state of each
		// test.
		e.end();
	}

	final File DOWNLOADS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	/** Runs the visual acuity examination: right eye far, three right answers at 0.2 and a wrong one at 0.32; opens the results. */
	Dialog visusWithAnswers() throws Exception {
		e.choose(R.string.descitpion_vis);
		e.click("Right eye");
		e.tap(true);
		e.tap(true);
		e.tap(true);
		e.tap(false);
		// Back ends the examination, which opens the results dialog that the next line reads.
		e.a.onBackPressed();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the results dialog's button; returns the texts drawn on the PDF's one page. */
	List<String> press(Dialog results, int button) throws Exception {
		// The written list is static, so it is cleared before the click; the size check then
		// proves that this click alone wrote exactly one document.
		ShadowPdfDocument.written.clear();
		ExaminationTest.button(results, button).performClick();
		// An always-true condition only lets the pending work run before the page is read.
		e.h.waitFor(() -> true);
		assertEquals(1, ShadowPdfDocument.written.size());
		return ShadowPdfDocument.written.get(0).texts;
	}

	/** True when these texts were drawn on the page in this order (others between them). */
	static boolean drawn(List<String> page, String... inOrder) {
		int at = 0;
		for (String t : inOrder) {
			// Each search starts just past the previous match, which enforces order. Example: for
			// page [a,x,b] and a,b, a is found at 0 so at=1, then b at index 1 of [x,b] so at=3,
			// giving true; for b,a, a is not found in the empty tail, giving false.
			int i = page.subList(at, page.size()).indexOf(t);
			if (i < 0) return false;
			at += i + 1;
		}
		return true;
	}

	@Test
	public void saveWritesThePdfNamedForPatientAndExaminationWithThePatientAndTheTappedResults() throws Exception {
		Dialog results = visusWithAnswers();
		e.patient(results, "Mustermann", "Erika", "A17", 1980, 3, 5);
		String start = e.a.bino.ctr.timeStamp_of_start;
		List<String> page = press(results, R.drawable.binosave);
		// The name joins the patient id, surname, first name, birth date as dd.MM.yyyy, the
		// examination's name and the start stamp read before the press.
		File pdf = new File(DOWNLOADS, "A17, Mustermann, Erika, 05.03.1980, General, " + start + ".pdf");
		// The Downloads listing is the failure message, so a wrong name shows what was written.
		assertTrue(java.util.Arrays.toString(DOWNLOADS.list()), pdf.exists());
		// ISO-8859-1 maps each byte to one char, so the PDF header compares as text.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
		assertTrue(page.contains("Mustermann, Erika, geb. 05.03.1980   [A17]"));
		assertTrue(page.contains("General examination"));
		// "  3 (3)" follows the three right answers at 0.2, and "  0 (1)" the wrong one at 0.32.
		assertTrue(page.toString(), drawn(page, "Visual acuity", "  3 (3)", "0.2", "  0 (1)", "0.32", "0.4"));
	}

	@Test
	public void printHandsTheSamePageToThePrintSpooler() throws Exception {
		Dialog results = visusWithAnswers();
		e.patient(results, "Mustermann", "Erika", "A17", 1980, 3, 5);
		List<String> page = press(results, R.drawable.binoprint);
		assertTrue(page.contains("Mustermann, Erika, geb. 05.03.1980   [A17]"));
		e.h.waitFor(() -> !ShadowPrintManager.jobs.isEmpty());
		ShadowPrintManager.Job job = ShadowPrintManager.jobs.get(ShadowPrintManager.jobs.size() - 1);
		assertNotNull(job.written);
		// Print also leaves temp.pdf in Downloads; the spooled job's file must match it byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(new File(DOWNLOADS, "temp.pdf").toPath()), Files.readAllBytes(job.file.toPath()));
	}

	@Test
	public void anExaminationWithoutResultsSavesThePageWithoutResultsUnderItsStartTime() throws Exception {
		e.choose(R.string.descitpion_g25);
		e.a.onBackPressed();
		String start = e.a.bino.ctr.timeStamp_of_start;
		List<String> page = press(ShadowDialog.getLatestDialog(), R.drawable.binosave);
		// With no patient entered, only the start stamp names the file.
		assertTrue(new File(DOWNLOADS, start + ".pdf").exists());
		assertTrue(page.contains("G 25 examination"));
		assertFalse(page.contains("Visual acuity"));
		assertTrue(page.contains("The subject has taken the examination"));
	}

	@Test
	public void aSecondSaveInOneRunPrintsOnlyTheSecondExamination() throws Exception {
		Dialog results = visusWithAnswers();
		e.patient(results, "Mustermann", "Erika", "A17", 1980, 3, 5);
		press(results, R.drawable.binosave);
		// After the save, the examination choice opens again; the G 25 entry is clicked only once
		// it shows.
		e.h.waitFor(() -> e.a.bino.diaUntersuchung.isShowing());
		((View) ConnectTest.find(e.a.bino.diaUntersuchung, e.a.getString(R.string.descitpion_g25)).getParent()).performClick();
		e.h.waitFor(() -> e.a.bino.ctr != null && !e.a.wait_for_bluetooth);
		e.click("Right eye");
		e.tap(false);
		e.a.onBackPressed();
		List<String> page = press(ShadowDialog.getLatestDialog(), R.drawable.binosave);
		assertTrue(page.contains("G 25 examination"));
		// Only the second run's single wrong answer at 0.2 appears; the first run's counts and
		// patient line must be gone.
		assertTrue(page.toString(), drawn(page, "Visual acuity", "  0 (1)", "0.2", "0.32"));
		assertFalse(page.contains("  3 (3)"));
		assertFalse(page.contains("Mustermann, Erika, geb. 05.03.1980   [A17]"));
	}
}
