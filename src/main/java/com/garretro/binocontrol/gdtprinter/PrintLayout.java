/*
 * Draws the examination form onto a PDF canvas from a parsed GDT record. make first picks the
 * PrintResult subclass from the device-specific field of the diagnosis objects, then feeds every
 * object through readObjectInfo to fill in the result, patient and software data. drawDocument
 * then stacks the logo, the patient line, the examination header, the result graphics and the
 * signature block, passing a shared {x, y} point array from section to section. mw and PVAS are
 * static, so their values carry over from one record to the next.
 */
package com.garretro.binocontrol.gdtprinter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Feld;
import com.garretro.binocontrol.gdt.GDT_Objekt;
import com.garretro.binocontrol.gdt.GDT_Objektkatalog.FK;
import com.garretro.binocontrol.gdt.GDT_Objektkatalog.OBJ;
import com.garretro.binocontrol.gdt.GDT_Satz;

public final class PrintLayout extends LP {
	public final static int Page_Qty_OK = 0;
	public final static int Page_Qty_NOT_OK = 1;
	
	/**
	 * The measurement that readObjectInfo is currently filling; it is replaced on each Test_Ident
	 * field and is never reset between prints.
	 */
	static PrintResult.Messwert mw = null;
	
	static void make(Canvas canvas, GDT_Satz aSentence) {
		PrintResult result = null;

		init(Common.myActivity);
		T_FeV.bAllgAviable = false; // nur Daten dieses Drucks
		
		// Every matching field creates a new result, so the last recognised value in the record
		// decides the result type; a non-numeric value makes parseInt throw NumberFormatException.
		for (GDT_Objekt GO : aSentence.data) {
			if (GO.type != OBJ.BASISDIAGNISTIK)
				continue;

			for (GDT_Feld GF : GO.f) {
				if (GF.FK != FK.Geraete_und_verfahrensspezifisches_Kennfeld)	//Art Globus-Info
					continue;
				
				int value = Integer.parseInt(GF.getValue());
				switch (value) {
				default:
					continue;
				case UID.VIS:
					result = new U_Allgemein();
					break;
				case UID.G25:
					result = new U_G25();
					break;
				case UID.G37:
					result = new U_G37();
					break;
				case UID.MESO:
					result = new U_MESOPISCH();
					break;
				case UID.FeV1:
					result = new U_DIN58220_T6();
					break;
				case UID.FeV2:
					result = new U_DIN58220_T62();
					break;
				case UID.Frei:
					result = new U_Frei();
					break;
				case UID.Einzel:
					result = new U_Einzel();	
					break;
				case UID.Piloten:
					result = new U_Pilot();	
					break;
				case UID.Matsubara:
					result = new U_Matsubara();	
					break;
				} //switch

			} //for
		}

		// Runs after the type is known, because readObjectInfo fills the chosen result and does
		// nothing while result is null.
		for (GDT_Objekt GO : aSentence.data) {
			readObjectInfo(result, GO);
		}
		
		// If no known 8402 value was found, result is null and drawDocument prints the form
		// without result data.
		drawDocument(canvas, result);
		
		return;
	}
	
	static int[] drawData(int[] point, Canvas canvas, PrintResult result) {

		if (result != null)
			result.attacheGraphics(canvas, point);
		
		return point;	
	}
	
	static int[] drawLogo(int[] point, Canvas canvas, PrintResult result) {
		// Only app names containing "R30" get a logo; the others keep the point unchanged.
		if (!Common.myActivity.getString(R.string.app_name).contains("R30"))
			return point;	
		Bitmap bm = BitmapFactory.decodeResource(GDT_Printer.myActivity.getResources(),
				R.drawable.logo_rodenstock);
		int imgWidth = bm.getWidth();
		float ratioBmResize = ((float)bm.getHeight())/imgWidth;
		// Draws the bitmap at the top-left corner with width FormularBreite and its aspect ratio
		// kept; for example, a 1100x200 bitmap gives a ratio of 0.1818 and a height of 100, so y
		// moves down by 100.
		Rect rectTarget = new Rect(0, 0, FormularBreite, (int) (ratioBmResize * FormularBreite));
		Rect rectSrc = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		canvas.drawBitmap(bm, rectSrc, rectTarget, new Paint());
		point[1] += (int) (ratioBmResize * FormularBreite);
		
		return point;
	}
	
	
	/**
	 * Draws the label at the point and the patient line one inch (72 points) to the right; without
	 * a result or patient, only the label is drawn, and y always advances by 18.
	 */
	static int[] drawPatData(int[] point, Canvas canvas, PrintResult result) {

		canvas.drawText(Common.myActivity.getString(R.string.printer_proband)+":", point[0], point[1], fonts[BOLD].paint);

		if (result != null && result.patient != null) {
			boolean bName = false;
			boolean bVorname = false;
			boolean bID = false;
			
			if (result.patient.Name != null)
				bName = result.patient.Name.length() > 0 ? true : false;
			if (result.patient.Vorname != null)
				bVorname = result.patient.Vorname.length() > 0 ? true : false;
			if (result.patient.ID != null)
				bID = result.patient.ID.length() > 0 ? true : false;
			
			// When name, first name and ID are all empty, a blank line is drawn for handwriting
			// instead.
			if (!(bName || bVorname || bID)) {
		        String zeile="";
	        	zeile += "_________________________________________________________________________________________"; 
	     		canvas.drawText(zeile, point[0]+1*72, point[1], fonts[PLAIN].paint);
			} else {
		        String zeile="";
	        	// Example: name X, first name Y, birth date 01021980 and ID 7 give "X, Y, geb.
	        	// 01.02.1980   [7]"; with no name, the line starts with a single space.
	        	zeile += bName ? result.patient.Name+", " : " ";
	        	zeile += bVorname ? result.patient.Vorname+", " : ""; 
	        	// A missing birth date (null) leaves the date after "geb." empty.
	        	zeile += "geb. " + (result.patient.Geburtsdatum != null ? getDatumOfGdtStd(result.patient.Geburtsdatum) : ""); 
	        	zeile += bID ? "   [" + result.patient.ID + "]" : "" ;
		      	canvas.drawText(zeile, point[0]+1*72, point[1], fonts[PLAIN].paint);
			}
		}
		point[1] += H_Ueberschrift;	
		
		return point;
	}
			
	/**
	 * Places the block at a fixed y of 700 whatever height the data above used; y then runs 718,
	 * 736 and 754 for the two checkboxes, 772 for the text, and 781 for the captions.
	 */
	static int[] drawSignature(int[] point, Canvas canvas, PrintResult result) {
		point[1] = 700;
		point[1] += H_Ueberschrift;
		canvas.drawText(Common.myActivity.getString(R.string.printer_der_proband_hat_die_untersuchung), 
				point[0], point[1], fonts[PLAIN].paint);
		
		drawPaint.setStyle(Paint.Style.STROKE);
		// The float product is cast back to int by the compound assignment, so each step adds
		// exactly 18.
		point[1] += B*1.8f;
		T.drawCheckBox(canvas, point[0], point[1]);
		canvas.drawText(Common.myActivity.getString(R.string.printer_erfolgreich), point[0]+W, point[1], fonts[PLAIN].paint);		
		point[1] += B*1.8f;
		T.drawCheckBox(canvas, point[0], point[1]);
		canvas.drawText(Common.myActivity.getString(R.string.printer_nicht_erfolgreich), point[0]+W, point[1], fonts[PLAIN].paint);		
 
		point[1] += H_Ueberschrift;
		canvas.drawText(Common.myActivity.getString(R.string.printer_absolviert), point[0]+0, point[1], fonts[PLAIN].paint);

		point[1] += B*0.9f;
		// The date line runs from x 190 to 310 and the examiner line from x 350 to 530, each 9
		// points above its italic caption.
		point[0] += 150;
		canvas.drawLine(point[0], point[1] - B*0.9f, point[0]+120, point[1] - B*0.9f, drawPaint);
		String zeile = "("+Common.myActivity.getString(R.string.printer_datum)+")";
		canvas.drawText(zeile, point[0], point[1], fonts[2].paint);
		point[0] += 150 + 10;
		canvas.drawLine(point[0], point[1] - B*0.9f, point[0]+180, point[1] - B*0.9f, drawPaint);
		zeile = "("+Common.myActivity.getString(R.string.printer_verantwortlicher_untersucher)+")";
		canvas.drawText(zeile, point[0], point[1], fonts[2].paint);
			
		return point;	
	}
	
	/**
	 * Filled from the header object by readObjectInfo; it stays static across prints and is only
	 * overwritten when a new header supplies a field.
	 */
	static class PVAS {
		public static String Software = null;
		public static String Release = null;
		public static String Softwareverantwortlicher = null;
	}
	
	static int[] drawDocument(Canvas canvas, PrintResult result) {
		// Starts 40 points from the left and 20 from the top; each draw step returns the same
		// array with y moved past what it drew.
		int[] point = new int[] { 40, 20 };
		int[] point0 = drawPatData(drawLogo(point, canvas, result), canvas, result);
		
		canvas.drawText(Common.myActivity.getString(R.string.printer_untersuchung)+":", point0[0], point0[1], fonts[BOLD].paint);
		// Without a result the description is left empty.
		if (result != null)
			canvas.drawText(result.getDescription(), point0[0]+1*72, point0[1], fonts[PLAIN].paint);
		point0[1] += H_Ueberschrift;	
		
		canvas.drawText(Common.myActivity.getString(R.string.printer_durchgefuehrt_am)+ ":", point0[0], point0[1], fonts[BOLD].paint);
		if (result != null && result.Datum != null)
			canvas.drawText(getDatumOfGdtStd(result.Datum), point0[0]+1*72, point0[1], fonts[PLAIN].paint);
		
		// The device line goes on the same row as the date, at x 180 for the label and x 230 for
		// the text, and only when the header named a software.
		if (PVAS.Software != null) {
			
			String version = "";
			// If the package lookup fails, version stays empty and the line still prints.
			try {
				PackageInfo pInfo = Common.myActivity.getPackageManager().getPackageInfo(Common.myActivity.getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		
			canvas.drawText(Common.myActivity.getString(R.string.printer_untersuchungsgeraet) + ": ", 180, point0[1], fonts[BOLD].paint);
	        String zeile;
	        if (PVAS.Software != null) {
		    	if (PVAS.Software.contains("R30"))
		    		zeile = "R30nykto ";
		    	else
		    		zeile = "Binophor ";
	        	// Appends the software text from its first parenthesis onward, for example "(abc)
	        	// "; a parenthesis at index 0 is ignored because the check is > 0.
	        	if (PVAS.Software.indexOf('(') > 0)
	        		zeile += PVAS.Software.substring(PVAS.Software.indexOf('(')) + " "; 
	        } else {
	        	zeile = " - ";
	        }
	        // For example, release 2.0 and app version 1.3 add "2.0/1.3 - ".
	        zeile += PVAS.Release != null ? PVAS.Release+"/" + version + " - " : ""; 
	        zeile += PVAS.Softwareverantwortlicher != null ? PVAS.Softwareverantwortlicher : ""; 
	        canvas.drawText(zeile, 230, point0[1], fonts[PLAIN].paint);
		}
		point0[1] += H_Ueberschrift;	

		if (FORMAT == FORMAT_REDUCED) {
			canvas.drawText(Common.myActivity.getString(R.string.printer_reduced_form), point0[0]+0, point0[1], fonts[2].paint);
			point0[1] += B*0.9f;	
		}
			
		// These column headers sit at x 511 and x 476 when the left margin is 40.
		canvas.drawText(Common.myActivity.getString(R.string.printer_abk_nb), point0[0]-3-1+490-15, point0[1], fonts[2].paint);
		canvas.drawText(Common.myActivity.getString(R.string.printer_abk_bestanden), point0[0]-38-1+490-15, point0[1], fonts[2].paint);
		point0[1] += B*0.9f;	
		
		// Published before drawData because the result graphics may call GDT_Printer.nextPage;
		// reading curCan back afterwards puts the signature on whichever page is current.
		GDT_Printer.curCan = canvas;
		point0 = drawData(point0, GDT_Printer.curCan, result);
		canvas = GDT_Printer.curCan;
		point0 = drawSignature(point0, canvas, result);
		
		return point0;
	}
			
	/**
	 * Fills the result from one GDT object by field code; within a diagnosis object, Test_Ident
	 * has to come before the fields of its measurement, or those fields go to the previous mw.
	 */
	static void readObjectInfo(PrintResult result, GDT_Objekt GO) {
		if (result == null)
			return;
		switch (GO.type) {
		default:
			break;
		case OBJ.BASISDIAGNISTIK://Messwert, bzw. Result
			for (GDT_Feld GF : GO.f) {
				switch (GF.FK) {
				case FK.Normalwert_obere_Grenze:	//obere Grenze für Normalwert
					if (mw != null)
						mw.Normalwert_obere_Grenze = Integer.parseInt(GF.getValue());
					break;
				case FK.Abnahme_Zeit:	//Zeit der Untersuchung
					result.Zeit = new String(GF.getValue());
					break;
				case FK.Abnahme_Datum:	//Datum der Untersuchung
					result.Datum = new String(GF.getValue());
					break;
				case FK.Einheit:	//Einheit
					if (mw != null)
						mw.Einheit = new String(GF.getValue());
					break;
				case FK.Ergebnis_Wert:	//Messwert
					if (mw != null)
						mw.value = Integer.parseInt(GF.getValue());
					break;
				case FK.Testbezeichnung:	//Untersuchung
					if (mw != null)
						mw.Description = new String(GF.getValue());
					break;
				case FK.Test_Ident:	//Typ/Untersuchungsart
					mw = result.new Messwert();
					mw.TestIdent = new String(GF.getValue());
					result.setMW(mw);
					break;
				} //switch
			} //for
			break;
		case OBJ.PATIENT: //Patient
			for (GDT_Feld GF : GO.f) {
				// The patient is created on the first field of a patient object, even when none of
				// the known codes match.
				if (result.patient == null)
					result.patient = result.new Patient();
				switch (GF.FK) {
				case FK.Name_des_Patienten: //Name, bzw. Nachname
					result.patient.Name = new String(GF.strValue);
					break;
				case FK.Vorname_des_Patienten: //Vorname
					result.patient.Vorname = new String(GF.strValue);
					break;
				case FK.Geburtsdatum_des_Patienten: //Geburtsdatum
					result.patient.Geburtsdatum = new String(GF.strValue);
					break;
				case FK.Patientennummer_bzw_Patientenkennung:	//ID
					result.patient.ID = new String(GF.strValue);
					break;
				case FK.Geschlecht_des_Patienten:	//Geschlecht
					result.patient.Geschlecht = new String(GF.strValue);
					break;
				} //switch
			} //for
			break;
		case OBJ.KOPF: //Software und Verantwortlicher / Untersucher
			for (GDT_Feld GF : GO.f) {
				switch (GF.FK) {
				case FK.Software:	//Software
					PVAS.Software = new String(GF.getValue());
					break;
				case FK.Release_Stand_der_Software:	//Softwareversion (z.B. "2.0")
					PVAS.Release = new String(GF.getValue());
					break;
				case FK.Softwareverantwortlicher_SV: 	//Software-Verantwortlicher
					PVAS.Softwareverantwortlicher = new String(GF.getValue());
					break;
				} //switch
			} //for
			break;
		}
	}
	
	static int[] debug_marker(Canvas canvasA, int[] pointA) {
		return pointA;
	}
	
	/**
	 * Turns an eight-character date into its first two, next two and next four characters joined
	 * by dots, for example 01021980 becomes 01.02.1980; characters after the eighth are dropped,
	 * and shorter strings are returned unchanged.
	 */
	static String getDatumOfGdtStd(String StringInGdtStd) {
		if (StringInGdtStd.length() >= 8)
			return StringInGdtStd.substring(0, 2) + "." + StringInGdtStd.substring(2, 4) + "." + StringInGdtStd.substring(4, 8);
		return StringInGdtStd;
	}
	
}
