package com.garretro.binocontrol.gdt;

import android.app.AlertDialog;

import com.garretro.binocontrol.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The GDT parser's rules: a line is length (3 digits, the whole line), field id (4), value, CR LF. */
@RunWith(RobolectricTestRunner.class)
public class GdtParserTest {

	static String line(int id, String value) {
		return new GDT_Feld(id, value).getLine();
	}

	@Test
	public void fieldLineIsLengthIdValueAndCrLf() {
		// The length 015 counts the whole line: 3 + 4 + 6 ("Müller") + 2 (CR LF) = 15.
		GDT_Feld f = new GDT_Feld("0153101Müller\r\n");
		assertEquals(3101, f.FK);
		assertEquals("Müller", f.getValue());
		assertEquals("0153101Müller\r\n", line(3101, "Müller"));
		// 20 is more than the 15 characters that are there.
		assertNull(new GDT_Feld("0203101Müller\r\n").strValue); // a length past the line's end
		// 9 = 3 + 4 + 2 is the shortest line, with an empty value.
		assertNull(new GDT_Feld("0083101\r\n").strValue);       // a length under 9
		assertEquals(0, new GDT_Feld("01431\r\n").FK);           // shorter than 9
		assertEquals(0, new GDT_Feld("0x53101Müller\r\n").FK);   // no number
	}

	@Test
	public void recordObjectsLineEndsAndLength() {
		// The parser shows its warnings on MainActivity.activity, so an activity has to exist
		// first.
		Robolectric.buildActivity(MainActivity.class).create(); // MainActivity.activity shows the parser's warnings
		String request = line(8000, "6302") + line(8100, "0000000")
				+ line(8200, "Obj_Kopfdaten") + line(8315, "BLO_BINO") + line(8201, "3")
				+ line(8200, "Obj_Patient") + line(3101, "Müller") + line(3103, "15031980") + line(8201, "4")
				+ line(8200, "Obj_Anforderung") + line(8402, "90007") + line(8201, "3");
		GDT_Satz s = new GDT_Satz(request);
		List<Integer> types = new ArrayList<>();
		for (GDT_Objekt o : s.data) types.add(o.type);
		assertEquals(Arrays.asList(0, 1, 0, 2, 0, 4, 0), types); // 8200 opens an object by its name, 8201 closes it (an empty 0 between)
		assertEquals("Müller", s.getObjekt(2).getFeld(3101).getValue());
		assertEquals("90007", s.getFeld(8402).getValue());

		assertNull(new GDT_Satz(request.replace("\r\n", "\n")).data); // LF alone: the record is refused
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Not even the well-formed 8000 line ahead of it is kept.
		assertEquals(0, new GDT_Satz(line(8000, "6302") + "0203101Mü").data.size()); // a line past the text's end

		// An answer record built in code.
		GDT_Satz answer = new GDT_Satz();
		GDT_Objekt patient = new GDT_Objekt(2);
		patient.add(new GDT_Feld(3101, "Müller"));
		answer.add(patient);
		String txt = answer.getTxt();
		// 8000 6310 heads the answer. 8201 counts the object's lines from 8200 to itself: 8200,
		// 3101 and 8201 make 3, as 4 did above for the patient with two fields.
		assertEquals(line(8000, "6310") + line(8100, String.format("%07d", txt.length())) + line(8200, "Obj_Patient")
				+ line(3101, "Müller") + line(8201, "3"), txt); // 8100: the record's whole length
	}
}
