/*
 * Builds a dialog that shows the current patient and a results report for the running examination,
 * and lets the user enter patient data, go back, end the examination, save or print. The
 * constructor builds the whole view tree once through setLayout; show() then calls refresh(),
 * which rebuilds an HTML report from the controller's patient, myU and the bBtn tree under
 * spalte[0] and puts it into a new WebView inside the scroll view. getHtml(bBtn, int) walks each
 * button and its subMenu recursively, emitting nested tables. The end, save and print actions each
 * dismiss the menu, set the patient to null, send "O0" and call startMESO.
 */
package com.garretro.binocontrol.gui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.tests.T_LEER;
import com.garretro.binocontrol.tests.U_LEER;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Dialog holding the examination results; all state it shows is read from myActivity.bino.ctr at
 * refresh time rather than copied in.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class DiaResults extends Dialog {
	DiaUntersuchung diaUntersuchung;

	// Scroll view whose single child is the report WebView, replaced on every refresh.
	private ScrollView sv;
	// Patient summary line; it only becomes a click target for data entry when no patient existed
	// while setLayout ran.
	TextView PatData;

	int BackGround = Color.DKGRAY;

	// Shared layout params; the menu image is given this wrap-content object, and setLayout later
	// reassigns the field to weighted params for the scroll view.
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	MainActivity myActivity;

	// setLayout runs here and dereferences bino, bino.ctr and Display(), so the activity's bino
	// and controller must already exist when the dialog is constructed.
	public DiaResults(MainActivity ma) {
		super(ma);
		myActivity = ma;
		setLayout();
		setCancelable(true);
	}

	// Full-width black banner; text size is a twentieth of Display().x, so an x of 800 gives size
	// 40.
	TextView title(String str) {
		TextView tv = new TextView(myActivity);
		tv.setText(str);
		tv.setTextSize(myActivity.bino.Display().x / 20.0F);
		tv.setBackgroundColor(Color.BLACK);
		tv.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		return tv;
	}

	// str is parsed as HTML, so tags in it are rendered rather than shown literally.
	TextView text(String str) {
		TextView tv = new TextView(myActivity);
		tv.setText(Html.fromHtml(str));
		tv.setTextSize(myActivity.bino.Display().x / 20.0F);
		tv.setBackgroundColor(Color.GRAY);
		tv.setTextColor(Color.BLACK);
		return tv;
	}

	// Assembles the full report: a patient table when a patient is set, a heading with the
	// examination name and description, then one fragment per button in the first child of
	// spalte[0].
	String getHtml() {
		// Every child of this layout is cast to bBtn below, so only bBtn views may be placed in
		// it; a missing first child gives null and is skipped at the loop guard.
		LinearLayout llTmp = (LinearLayout) myActivity.bino.ctr.spalte[0].getChildAt(0);

		String str_HTML = "";
		str_HTML += "<html><body bgcolor=\"#F0F0F0\">";

		Patient p = myActivity.bino.ctr.patient;
		if (p != null) {
			str_HTML += "<h2>" + myActivity.getString(R.string.exam_pat_data) + ":</h2>";
			str_HTML += " <table style=\"width:100%\" >";
			// Patient fields are escaped so characters such as '<' or '&' in a name show as text
			// instead of breaking the markup.
			str_HTML += "<tr> <td width=\"5%\">  " + myActivity.getString(R.string.exam_pat_id) + ":</td> <td>"
					+ Html.escapeHtml(p.ID) + "</td> </tr>";
			str_HTML += "<tr> <td width=\"5%\">  " + myActivity.getString(R.string.exam_pat_name) + ":</td> <td>"
					+ Html.escapeHtml(p.Name) + "</td> </tr>";
			str_HTML += "<tr> <td width=\"5%\">  " + myActivity.getString(R.string.exam_pat_first) + ":</td> <td>"
					+ Html.escapeHtml(p.Vorname) + "</td> </tr>";
			// The birth date row appears only for an eight-character value, split as day, month,
			// year: "07031985" becomes "07.03.1985".
			if (p.gebDat.length() == 8)
				str_HTML += "<tr> <td width=\"5%\">  " + myActivity.getString(R.string.visual_birth_date)
						+ ":</td> <td>"
						+ String.format("%s.%s.%s", p.gebDat.subSequence(0, 2), p.gebDat.subSequence(2, 4),
								p.gebDat.subSequence(4, 8)) + "</td> </tr>";
			str_HTML += "</table>";
		}

		U_LEER u = myActivity.bino.ctr.myU;

		// With no examination the heading shows only the label followed by a blank name.
		String uNameS = "";
		if (u == null)
			uNameS = "";
		else
			uNameS = u.Unteruchungsbezeichnung;
		str_HTML += "<h2>" + myActivity.getString(R.string.exam_exam_data) + " " + uNameS + ":</h2>";
		if (u != null)
			str_HTML += Html.escapeHtml(u.getDescription()) + "<br><br>";

		if (llTmp != null) {
			for (int i = 0; i < llTmp.getChildCount(); ++i)
				str_HTML += getHtml((bBtn) llTmp.getChildAt(i), 0);
		}

		str_HTML += "</body></html>";
		return str_HTML;
	}

	// Renders one button as a table row with a bullet, then for each subMenu entry adds a row
	// whose second cell holds that entry's own table, so nesting depth appears as indentation.
	String getHtml(bBtn b, int tiefe) {
		String str = "";
		// Buttons of type 4 produce an empty string, which also hides their whole subMenu.
		if (b.getType() != 4) {
			
				str += " <table style=\"width:100%\" > <tr> <td width=\"5%\">  &#9726 </td> "; 
			if (b != null) {
				str += "<td>";
				// Non-optional buttons with bit 2 of their type set are bold, optional ones
				// italic; the matching test at the closing tag must stay identical or the tags
				// will not pair.
				if ( ! b.optional) 
					{
					if ( (b.getType() & 2) != 0)
						str += "<b>";
					}
				else
					str += "<i>";
				str += Html.escapeHtml(b.text);
				if (b.ShowResult) {
					// OptoAnzahl of -2 makes Beschriftung a format string filled with
					// OptoRichtige, so "%d ok" with 3 right gives "3 ok".
					if (b.OptoAnzahl == -2)
						str += String.format(b.Beschriftung, b.OptoRichtige);
					else {
						// Type 2 buttons show only their text, with no status suffix.
						if (b.getType() != 2)
							// result text depends on the button status
							switch (b.getStatus()) {
							// Counts are added only when more than one answer is expected and at
							// least one was given: 4 right and 1 wrong give "4 von 5" plus the
							// correct label.
							case 2:
								if (b.getType() == 1)
									str += " - " + myActivity.getString(R.string.exam_exam_passed) + ", ";
								if ((b.OptoAnzahl > 1) && ((b.OptoRichtige > 0) | (b.OptoFalsche > 0))) {
									str += b.OptoRichtige + " von " + (b.OptoRichtige + b.OptoFalsche) + " ";
									str += myActivity.getString(R.string.correct) + ". ";
								}
								break;
							case 1:
								if (b.getType() == 1)
									str += " - " + myActivity.getString(R.string.exam_exam_not_passed) + ", ";
								if ((b.OptoAnzahl > 1) && ((b.OptoRichtige > 0) | (b.OptoFalsche > 0))) {
									str += b.OptoRichtige + " von " + (b.OptoRichtige + b.OptoFalsche) + " ";
									str += myActivity.getString(R.string.correct) + ". ";
								}
								break;
							// Status 8 shows the counts whenever any answer exists, without
							// checking OptoAnzahl.
							case 8:
								if ((b.OptoRichtige > 0) | (b.OptoFalsche > 0)) {
									str += b.OptoRichtige + " von " + (b.OptoRichtige + b.OptoFalsche) + " ";
									str += myActivity.getString(R.string.correct) + ". ";
								}
								break;
							// Shows answers given against the total: 2 right and 1 wrong with
							// OptoAnzahl 5 give "3 von 5".
							case 4:
								str += Html.escapeHtml(" - " + myActivity.getString(R.string.incomplete) + " "
										+ (b.OptoRichtige + b.OptoFalsche) + " von " + b.OptoAnzahl + " "
										+ myActivity.getString(R.string.exam_exam_done) + ".");
								break;
							// A not-done note is written only for type 1 buttons; other types stay
							// bare.
							case 0:
								if (b.getType() == 1)
									str += Html.escapeHtml(" - " + myActivity.getString(R.string.exam_exam_not_done));
								break;
							}
					}
				}
				if ( ! b.optional) 
				{
				if ( (b.getType() & 2) != 0)
					str += "</b>";
				}
				else
					str += "</i>";
				str += "</td></tr>";

				// Children are rendered at tiefe + 1, each wrapped in its own row and cell of the
				// parent's table.
				if (b.subMenu != null && b.subMenu.size() > 0)
					for (bBtn b_ : b.subMenu) {
						str += "<tr><td></td><td>";
						str += getHtml(b_, tiefe + 1);
						str += "</td></tr>";
					}

			}
			str += "</table> ";
		}
		return str;
	}

	// Builds a row from the test title for b.cmd when the button has a TID and command, otherwise
	// from the button text with a not-done note; subMenu entries are rendered through getHtml.
	@SuppressLint("NewApi")
	String getHtml_obsolet(bBtn b, int tiefe) {
		String str = "";
		str += " <table style=\"width:100%\" > <tr> <td width=\"7%\"> </td> ";

		if (b != null) {
			str += "<td>";
			str += String.format("<FONT COLOR=BLACK FACE=\"Geneva, Arial\" SIZE=3>", 5 - tiefe * 2);
			String tit = null;
			if (b.TID != 0 && b.cmd != null) {
				T_LEER t = myActivity.getTestByID(b.TID);
				if (t != null) {
					tit = "  " + t.getTitle(b.getCmd());

					// The locale's infinity symbol is replaced by the HTML entity so it displays
					// regardless of page encoding.
					if (tit != null)
						tit = new String(tit.replace(DecimalFormatSymbols.getInstance().getInfinity(), "&#8734;"));
					// Splitting at "\nStatus:" moves the status part of the title into its own
					// table cell.
					if (tit != null)
						tit = new String(tit.replace("\nStatus:", "</td><td>"));
					if (tit != null)
						str += tit;
				}
			}
			if (tit == null)
				str += String.format("%s, " + myActivity.getString(R.string.exam_exam_not_done), b.text);

			str += String.format("</FONT>");

			if (b.subMenu != null && b.subMenu.size() > 0)
				for (bBtn b_ : b.subMenu)
					str += getHtml(b_, tiefe + 1);

		}
		str += "</tr></table> ";
		return str;
	}

	// Title view rewritten by refresh; setLayout assigns it twice, and the second one, in the
	// header row, is the one that stays referenced.
	TextView tvTitle;

	// Updates the patient line and title, then rebuilds the HTML and swaps in a new WebView.
	void refresh() {
		setPatData();
		String uText = "";
		// Each link of the chain is checked so that a missing controller or examination leaves the
		// name empty.
		if (myActivity.bino != null)
			if (myActivity.bino.ctr != null)
				if (myActivity.bino.ctr.myU != null)
					if (myActivity.bino.ctr.myU.Unteruchungsbezeichnung != null)
						uText = myActivity.bino.ctr.myU.Unteruchungsbezeichnung;
		if (tvTitle != null)
			tvTitle.setText(String.format(myActivity.getString(R.string.examination) + ": %s\n " + " %s ", uText,
					myActivity.bino.ctr.timeStamp_of_start));

		String str_HTML = getHtml();

		WebView webview = new WebView(myActivity);
		// Loading with a null base URL keeps characters such as '#' as part of the generated markup.
		webview.loadDataWithBaseURL(null, str_HTML, "text/html", "UTF-8", null);
		// A ScrollView accepts only one child, so the old WebView must be removed before adding
		// the new one.
		sv.removeAllViews();
		sv.addView(webview);
	}

	// Any missing link from bino down to the patient's Name shows the empty-patient text;
	// otherwise one line per non-null field is added.
	void setPatData() {
		if (PatData != null) {
			if (myActivity.bino == null)
				PatData.setText("  " + myActivity.getString(R.string.exam_pat_empty));
			else if (myActivity.bino.ctr == null)
				PatData.setText("  " + myActivity.getString(R.string.exam_pat_empty));
			else if (myActivity.bino.ctr.patient == null)
				PatData.setText("  " + myActivity.getString(R.string.exam_pat_empty));
			else if (myActivity.bino.ctr.patient.Name == null)
				PatData.setText("  " + myActivity.getString(R.string.exam_pat_empty));
			else {
				String patData = "";
				if (myActivity.bino.ctr.patient.Name != null)
					patData += " " + myActivity.getString(R.string.exam_pat_empty) + ": " + myActivity.bino.ctr.patient.Name;
				if (myActivity.bino.ctr.patient.Vorname != null)
					patData += "\n " + myActivity.getString(R.string.exam_pat_first) + ": " + myActivity.bino.ctr.patient.Vorname;
				if (myActivity.bino.ctr.patient.ID != null)
					patData += "\n " + myActivity.getString(R.string.exam_pat_id) + ":" + myActivity.bino.ctr.patient.ID;
				PatData.setText(patData);
			}
		}
	}

	EditText edtGebDay, edtGebMonth, edtGebYear;

	void makebig(TextView v) {
		v.setTextSize(myActivity.bino.Display().x / 20.0F);
	}

	// Stacks, top to bottom: title, patient line, header row with examination title and image, a
	// weighted scroll view for the report, and the button bar.
	void setLayout() {

		LinearLayout ll = new LinearLayout(myActivity);
		ll.setOrientation(LinearLayout.VERTICAL);

		String uText = (myActivity.bino == null ? String.format("Patient:") : String.format("Patient:"));
		tvTitle = title(uText);
		ll.addView(tvTitle);

		// Patientendaten
		PatData = new TextView(myActivity);
		PatData.setTextSize(myActivity.bino.Display().x / 20.0F);
		PatData.setBackgroundColor(Color.rgb(176, 176, 176));
		// Without a patient, the line prompts for data and opens an entry dialog when tapped.
		if (myActivity.bino.ctr.patient != null)
			setPatData();
		else {
			PatData.setText("  Patientendaten eintragen.");
			PatData.setOnClickListener(new View.OnClickListener() {
				DatePicker dp;
				EditText edtName, edtVorname, edtID;

				// Each tap builds a new entry dialog whose fields are prefilled from the patient
				// when one exists.
				@Override
				public void onClick(View v) {
					final Dialog dia = new Dialog(myActivity);
					LinearLayout ll = new LinearLayout(myActivity);
					ll.setOrientation(LinearLayout.VERTICAL);

					boolean hasPatData = myActivity.bino != null;
					if (hasPatData)
						hasPatData = myActivity.bino.ctr != null;
					if (hasPatData)
						hasPatData = myActivity.bino.ctr.patient != null;

					ll.addView(title("Name"));
					edtName = new EditText(myActivity);
					edtName.setTextSize(myActivity.bino.Display().x / 20.0F);
					edtName.setSingleLine();
					if (hasPatData)
						edtName.setText(myActivity.bino.ctr.patient.Name);
					ll.addView(edtName);
					ll.addView(title(myActivity.getString(R.string.visual_forename)));
					edtVorname = new EditText(myActivity);

					edtVorname.setSingleLine();
					edtVorname.setTextSize(myActivity.bino.Display().x / 20.0F);
					if (hasPatData)
						edtVorname.setText(myActivity.bino.ctr.patient.Vorname);
					ll.addView(edtVorname);

					ll.addView(title("ID"));
					edtID = new EditText(myActivity);
					edtID.setTextSize(myActivity.bino.Display().x / 20.0F);
					edtID.setSingleLine();
					if (hasPatData)
						edtID.setText(myActivity.bino.ctr.patient.ID);
					ll.addView(edtID);
					ll.addView(title(myActivity.getString(R.string.visual_birth_date)));

					// hidden fields holding the date chosen in the DatePicker
					LinearLayout llGeb = new LinearLayout(myActivity);
					// These fields start at 01.01.1970, matching the picker's default, so
					// cancelling without touching the picker still yields a valid date.
					llGeb.setVisibility(View.INVISIBLE);
					llGeb.setOrientation(LinearLayout.HORIZONTAL);
					edtGebDay = new EditText(myActivity);
					edtGebDay.setText("01");
					makebig(edtGebDay);
					llGeb.addView(edtGebDay);
					TextView tv = new TextView(myActivity);
					tv.setText(" . ");
					makebig(tv);
					llGeb.addView(tv);
					edtGebMonth = new EditText(myActivity);
					edtGebMonth.setText("01");
					makebig(edtGebMonth);
					llGeb.addView(edtGebMonth);
					TextView tv1 = new TextView(myActivity);
					tv1.setText(" . ");
					makebig(tv1);
					llGeb.addView(tv1);
					edtGebYear = new EditText(myActivity);
					edtGebYear.setText("1970");
					makebig(edtGebYear);
					llGeb.addView(edtGebYear);

					dp = new DatePicker(myActivity);
					// Copies the picked date into the hidden fields zero-padded, converting the
					// picker's 0-based month to 1-12.
					OnDateChangedListener dpODCL = new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
							edtGebDay.setText(String.format("%02d", dayOfMonth));
							edtGebMonth.setText(String.format("%02d", month + 1));
							edtGebYear.setText(String.format("%04d", year));
						}
					};
					dp.setCalendarViewShown(false);
					// gebDat is stored as ddMMyyyy, DatePicker months are 0-based
					if (hasPatData)
						dp.init(Integer.parseInt(myActivity.bino.ctr.patient.gebDat.substring(4, 8)),
								Integer.parseInt(myActivity.bino.ctr.patient.gebDat.substring(2, 4)) - 1,
								Integer.parseInt(myActivity.bino.ctr.patient.gebDat.substring(0, 2)), dpODCL);
					else
						dp.init(1970, 0, 1, dpODCL);
					ll.addView(dp);
					dia.requestWindowFeature(Window.FEATURE_NO_TITLE);

					dia.setContentView(ll);
					// The entry dialog has no confirm button; the data is taken when it is
					// cancelled, for example by back or a tap outside.
					dia.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							int d = Integer.parseInt(edtGebDay.getEditableText().toString());
							int m = Integer.parseInt(edtGebMonth.getEditableText().toString());
							int y = Integer.parseInt(edtGebYear.getEditableText().toString());
							// Invalid dates return without changing the patient: years outside
							// 1900-2100, months outside 1-12, or days beyond the table, which
							// allows 29 days for February in every year.
							if (y < 1900)
								return;
							if (y > 2100)
								return;
							if ((m < 1) || (m > 12))
								return;
							int[] d_per_m = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
							if ((d < 1) || (d > d_per_m[(int) (m - 1)]))
								return;

							// Builds the Patient code string: ID 12, name A, forename B, 7 March
							// 1985 give "i12~nA~vB~g07031985~"; the g part is in the ddMMyyyy
							// layout read back by getHtml and the picker.
							String code = String.format(Locale.GERMAN, "i%s~n%s~v%s~g%02d%02d%04d~", edtID.getText(),
									edtName.getText(), edtVorname.getText(), d, m, y);
							Log.e("PAT", "patient data entered");
							// The new patient is stored before setPatData and refresh so both read
							// it.
							myActivity.bino.ctr.patient = new Patient(code);
							setPatData();
							PatData.postInvalidate();
							refresh();
						}
					});
					dia.show();
				}
			});
		}
		ll.addView(PatData);

		LinearLayout l = new LinearLayout(myActivity);
		LinearLayout hl = new LinearLayout(myActivity);
		hl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		hl.setBackgroundColor(Color.BLACK);
		hl.setOrientation(LinearLayout.HORIZONTAL);

		String uText1 = "";
		if (myActivity.bino != null)
			if (myActivity.bino.ctr != null)
				if (myActivity.bino.ctr.myU != null)
					if (myActivity.bino.ctr.myU.Unteruchungsbezeichnung != null)
						uText1 = myActivity.bino.ctr.myU.Unteruchungsbezeichnung;
		tvTitle = title(String.format(myActivity.getString(R.string.examination) + ": %s\n am %s Uhr", uText1,
				myActivity.bino.ctr.timeStamp_of_start));
		hl.addView(tvTitle);
		ImageView ib = new ImageView(myActivity);
		ib.setImageResource(R.drawable.binomenubutton);
		ib.setLayoutParams(lp);
		hl.addView(ib);
		ll.addView(hl);

		sv = new ScrollView(myActivity);
		sv.setBackgroundColor(Color.GRAY);

		// Weight 1 lets the scroll view take all height left over by the other rows; the menu
		// image keeps the earlier wrap-content object.
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f /* weight */);
		sv.setLayoutParams(lp);

		ll.addView(sv);
		// layouten
		ll.setBackgroundColor(Color.BLACK);
		LinearLayout hll = new LinearLayout(myActivity);
		TextView space = new TextView(myActivity);
		space.setText("        ");
		hll.addView(space);
		hll.setOrientation(LinearLayout.HORIZONTAL);
		hll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		hll.setGravity(Gravity.CENTER);

		// Abbrechen
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Refreshes the controller's patient info views before closing; the back button
				// does the same.
				if (myActivity.bino != null)
					if (myActivity.bino.ctr != null)
						myActivity.bino.ctr.refreshInfoViewsPatdata();
				dismiss();
			}
		});

		ImageView btn = new ImageView(myActivity);
		btn.setImageResource(R.drawable.binoback);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myActivity.bino != null)
					if (myActivity.bino.ctr != null)
						myActivity.bino.ctr.refreshInfoViewsPatdata();
				dismiss();
			}
		});
		hll.addView(btn);
		space = new TextView(myActivity);
		space.setText("        ");
		hll.addView(space);

		btn = new ImageView(myActivity);
		btn.setImageResource(R.drawable.binodelete);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation and cannot be dismissed without a choice; Yes ends the
				// session the same way save and print do.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(myActivity);
				alertDialogBuilder.setTitle(myActivity.getString(R.string.visual_exam_warning));
				alertDialogBuilder
						.setMessage(myActivity.getString(R.string.visual_exam_finish))
						.setCancelable(false)
						.setPositiveButton(myActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								myActivity.bino.menu.dismiss();
								myActivity.bino.ctr.patient = null;
								myActivity.send("O0");
								myActivity.startMESO();
							}
						}).setNegativeButton(myActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		hll.addView(btn);
		space = new TextView(myActivity);
		space.setText("        ");
		hll.addView(space);

		btn = new ImageView(myActivity);
		btn.setImageResource(R.drawable.binosave);
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// With PDF saving on, the file name joins ID, name, forename, dotted birth date,
				// examination name and start time, such as "12, A, B, 07.03.1985, X, " plus the
				// timestamp.
				if (MainActivity.IFDEF_SAVE_PDF) {
					String datei = myActivity.bino.ctr.timeStamp_of_start;
					if (myActivity.bino.ctr.patient != null) {
						String name = myActivity.bino.ctr.patient.Name;
						if (name == null)
							name = "";
						String vname = myActivity.bino.ctr.patient.Vorname;
						if (vname == null)
							vname = "";
						String geb = myActivity.bino.ctr.patient.gebDat;
						if (geb == null)
							geb = "";
						if (geb.length() == 8)
							geb = new String(String
									.format("%s.%s.%s", geb.substring(0, 2), geb.substring(2, 4), geb.substring(4, 8)));
						String id = myActivity.bino.ctr.patient.ID;
						if (id == null)
							id = "";
						datei = id + ", " + name + ", " + vname + ", " + geb + ", "
								+ (myActivity.bino.ctr.myU != null ? myActivity.bino.ctr.myU.Unteruchungsbezeichnung : "");
						// If all four patient fields are blank the name falls back to the start
						// timestamp alone.
						if (id.equals("") && name.equals("") && vname.equals("") && geb.equals(""))
							datei = myActivity.bino.ctr.timeStamp_of_start;
						else
							datei += ", " + myActivity.bino.ctr.timeStamp_of_start;
					}
					// show_menu runs before the examination is stopped and printed, and the
					// session teardown follows.
					myActivity.bino.show_menu();
					if (myActivity.shownU != null)
						myActivity.shownU.stop_and_print_or_send(datei + ".pdf");
					myActivity.bino.menu.dismiss();
					myActivity.bino.ctr.patient = null;
					myActivity.send("O0");
					myActivity.startMESO();
				} else {
					myActivity.bino.show_menu();

					if (myActivity.shownU != null)
						myActivity.shownU.stop();

					// HTML reports go to the public Downloads directory under the same naming
					// scheme as the PDF.
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					String datei = myActivity.bino.ctr.timeStamp_of_start;
					if (myActivity.bino.ctr.patient != null) {
						String name = myActivity.bino.ctr.patient.Name;
						if (name == null)
							name = "";
						String vname = myActivity.bino.ctr.patient.Vorname;
						if (vname == null)
							vname = "";
						String geb = myActivity.bino.ctr.patient.gebDat;
						if (geb == null)
							geb = "";
						if (geb.length() == 8)
							geb = new String(String
									.format("%s.%s.%s", geb.substring(0, 2), geb.substring(2, 4), geb.substring(4, 8)));
						String id = myActivity.bino.ctr.patient.ID;
						if (id == null)
							id = "";
						datei = id + ", " + name + ", " + vname + ", " + geb + ", "
								+ (myActivity.bino.ctr.myU != null ? myActivity.bino.ctr.myU.Unteruchungsbezeichnung : "");
						// As in the PDF branch, the timestamp is appended, so two saves for the
						// same patient and examination get distinct file names.
						if (id.equals("") && name.equals("") && vname.equals("") && geb.equals(""))
							datei = myActivity.bino.ctr.timeStamp_of_start;
						else
							datei += ", " + myActivity.bino.ctr.timeStamp_of_start;
					}

					// Only when HTML saving is enabled; on a write error the method returns early,
					// so the patient is kept and the session is not ended.
					if (MainActivity.IFDEF_SAVE_HTML)
						try {
							File file2open = new File(path, datei + ".htm");
							FileOutputStream stream = new FileOutputStream(file2open);
							try {
								// getBytes uses the platform default charset, matching the UTF-8
								// used for display on Android.
								stream.write(getHtml().getBytes());
							} finally {
								// The stream is closed even when the write fails.
								stream.close();
							}
							myActivity.toast("SAVED HTML");
						} catch (IOException e) {
							Log.e("Exception", "File write failed: " + e.toString());
							myActivity.toast("HTML NOT SAVED");
							return;
						}
					// Teardown: closes the menu, clears the patient, sends "O0" and calls
					// startMESO.
					myActivity.bino.menu.dismiss();
					myActivity.bino.ctr.patient = null;
					myActivity.send("O0");
					myActivity.startMESO();
				}
			}
		});
		hll.addView(btn);
		space = new TextView(myActivity);
		space.setText("        ");
		hll.addView(space);
		// The print button exists only when both the build flag and the runtime print flag are
		// set; it passes null instead of a file name.
		if (MainActivity.IFDEF_PRINT_BUTTON && MainActivity.bICanPrint) {
			btn = new ImageView(myActivity);
			btn.setImageResource(R.drawable.binoprint);
			btn.setOnClickListener(new android.view.View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					myActivity.bino.show_menu();
					if (myActivity.shownU != null)
						myActivity.shownU.stop_and_print_or_send(null);
					myActivity.bino.menu.dismiss();
					myActivity.bino.ctr.patient = null;
					myActivity.send("O0");
					myActivity.startMESO();
				}
			});
			hll.addView(btn);
			space = new TextView(myActivity);
			space.setText("        ");
			hll.addView(space);
		}
		ll.addView(hll);
		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ll);
	}

	// Rebuilds the report before showing, then sizes the window to 90% of the screen, e.g.
	// 1080x1920 becomes 972x1728.
	@Override
	public void show() {
		refresh();
		super.show();
		// dialog takes 90% of the screen
		DisplayMetrics metrics = new DisplayMetrics();
		myActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = (int) (metrics.heightPixels * 0.9);
		int width = (int) (metrics.widthPixels * 0.9);
		getWindow().setLayout(width, height);
	}
}
