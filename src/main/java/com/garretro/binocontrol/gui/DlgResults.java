/*
 * Builds and shows the results dialog for the current examination: a patient header that can be
 * tapped to edit patient data, the examination title, an HTML report in a WebView, and a row of
 * action buttons. showDialog creates the AlertDialog, then setLayout builds the views and stores
 * tvTitle, tvPatData and svErgebnis in fields, and then refresh fills them, so setLayout must run
 * before refresh. getHtml reads the patient and examination from myActivity.bino.ctr and walks the
 * button tree under the first column, recursing through each button's subMenu. Editing the patient
 * replaces ctr.patient and calls refresh again, while the delete, save and print buttons clear the
 * patient and hand control back to the activity.
 */
package com.garretro.binocontrol.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.tests.U_LEER;

import java.util.Locale;

/** Shows the examination results together with the patient data
 *  and offers buttons to go back, delete, save or print.
 */
public class DlgResults {
	/**
	 * Host activity; it supplies strings, views and the bino/ctr state that every method reads.
	 */
	MainActivity myActivity;
	/**
	 * Assigned in setLayout; refresh replaces its only child with a new WebView on each call, so
	 * refresh before setLayout would fail here.
	 */
	private ScrollView svErgebnis;
	/**
	 * Created in showDialog; the back, delete, save and print handlers dismiss it.
	 */
	AlertDialog dlg;
	/**
	 * tvTitle is assigned twice in setLayout, and the second assignment (the examination title) is
	 * the view that refresh later updates.
	 */
	TextView tvPatData, tvTitle;
	LinearLayout llResults;
	/**
	 * Kept as fields because the DatePicker listener writes them and the cancel handler reads
	 * them; each opening of the patient dialog creates new ones.
	 */
	EditText edtGebDay, edtGebMonth, edtGebYear;
	float textsizeLabel=0;
	float textsizeEdit=0;

	/**
	 * Main Dialog
	 * @param act the activity that hosts the dialog
	 */
	public DlgResults(MainActivity act){
		myActivity=act;
		textsizeLabel=Common.textsizeHeader1;
		textsizeEdit=Common.textsizeHeader2;
	}

	/**
	 * Builds a full-width header label in gray on black, used for section titles here and in the
	 * patient dialog.
	 */
	TextView getTitleView(String title){
		TextView tv=new TextView(myActivity);
		tv.setText(title);
		tv.setTextSize(textsizeLabel);
		tv.setBackgroundColor(Color.BLACK);
		tv.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		return tv;
	}


	/**
	 * creates Html source for presentation of results
	 * @return html
	 */
	String getHtml(){
		// Root of the result tree: the first child of column 0, whose children are cast to bBtn
		// below.
		LinearLayout result = (LinearLayout)myActivity.bino.ctr.spalte[0].getChildAt(0);
		String html = "";

		// ---------- Patientendaten
		Patient p=myActivity.bino.ctr.patient;
		// Without a patient, only the opening html/body tags are written and the patient table is
		// left out.
		if(p!=null){
			html = "<html><body bgcolor=\"#F0F0F0\" color=\"#ffffff\">";
			html+= "<h2>"+myActivity.getString(R.string.exam_pat_data)+":</h2>";
			html+= " <table style=\"width:100%\" >";
			html += "<tr> <td width=\"5%\">  "+myActivity.getString(R.string.exam_pat_id)+":" +
					"</td> <td>"+Html.escapeHtml(p.ID)+"" +
					"</td> </tr>";
			html += "<tr> <td width=\"5%\">  "+myActivity.getString(R.string.exam_pat_name)+":" +
					"</td> <td>"+Html.escapeHtml(p.Name)+"" +
					"</td> </tr>";
			html += "<tr> <td width=\"5%\">  "+myActivity.getString(R.string.exam_pat_first)+":" +
					"</td> <td>"+Html.escapeHtml(p.Vorname)+"" +
					"</td> </tr>";
			// Only an exact 8-character DDMMYYYY value is split into DD.MM.YYYY; any other length
			// leaves out the birth-date row.
			if(p.gebDat.length()==8){
		      html += "<tr> <td width=\"5%\">  "+myActivity.getString(R.string.visual_birth_date)+":" +
					"</td> <td>"+String.format("%s.%s.%s",p.gebDat.subSequence(0,2),p.gebDat.subSequence(2,4),p.gebDat.subSequence(4,8))+"" +
					"</td> </tr>";
			}
			html += "</table>";
		}
		else
			html = "<html><body bgcolor=\"#F0F0F0\" color=\"#ffffff\">";

		// ---------- Untersuchungsdetails
		String ub="";
		// With no examination the heading gets an empty name and no description.
		U_LEER u= myActivity.bino.ctr.myU;
		if(u!=null)
			ub=u.Unteruchungsbezeichnung;
		html += "<h2>"+myActivity.getString(R.string.exam_exam_data)+" "+ub+":</h2>";

		if(u!=null)
			html +=  Html.escapeHtml(u.getDescription())+"<br><br>";

		if(result!=null) {
			for (int i = 0; i < result.getChildCount(); i++) {
				html += getHtml((bBtn) result.getChildAt(i), 0);
			}
		}
		html += "</body></html>";
		return html;
	}

	/**
	 * Renders one button as a one-row table with a bullet cell: optional items in italics, items
	 * with the TYPE_SUB bit in bold, then a status suffix. Submenu entries follow as nested rows.
	 */
	String getHtml(bBtn btn, int level){
		// text entries produce no output
		if(btn.getType()==bBtn.TYPE_TXT)
			return "";
		String html = "";
		if(btn!=null) {
			html += " <table style=\"width:100%\" > <tr> <td width=\"5%\">  &#9726 </td> ";
			html += "<td>";
			html +=  ((btn.optional)?("<i>"):( ((btn.getType() & bBtn.TYPE_SUB)!=0) ? "<b>" : "" ) );
			html += Html.escapeHtml(btn.text);

			if (btn.ShowResult) {
				// An OptoAnzahl of -2 makes Beschriftung a format string filled with OptoRichtige,
				// and it is inserted unescaped; the status switch is skipped in that case.
				if (btn.OptoAnzahl==-2){
					html += String.format(btn.Beschriftung, btn.OptoRichtige);
				}
				else {
					// Status text is only added when the type is not exactly TYPE_SUB, so a plain
					// submenu header shows just its label.
					if ((btn.getType() != bBtn.TYPE_SUB))
						switch (btn.getStatus()) {
							case bBtn.STATUS_NOT_DONE:
								if (btn.getType() == bBtn.TYPE_CMD) {
									html += Html.escapeHtml(" - " + myActivity.getString(R.string.exam_exam_not_done));
								}
								break;
							case bBtn.STATUS_RIGHT:
								if (btn.getType() == bBtn.TYPE_CMD) {
									html += " - " + myActivity.getString(R.string.exam_exam_passed) + ", ";
								}
								// The score only appears for multi-item tests with at least one
								// answer, e.g. 3 right and 1 wrong gives "3 von 4" followed by the
								// correct label.
								if ((btn.OptoAnzahl > 1) & ((btn.OptoRichtige > 0) | (btn.OptoFalsche > 0))) {
									html += btn.OptoRichtige + " von " + (btn.OptoRichtige + btn.OptoFalsche) + " " + myActivity.getString(R.string.correct) + ". ";
								}
								break;
							case bBtn.STATUS_FALSE:
								if (btn.getType() == bBtn.TYPE_CMD) {
									html += " - " + myActivity.getString(R.string.exam_exam_not_passed) + ", ";
								}
								if ((btn.OptoAnzahl > 1) & ((btn.OptoRichtige > 0) | (btn.OptoFalsche > 0))) {
									html += btn.OptoRichtige + " von " + (btn.OptoRichtige + btn.OptoFalsche) + " " + myActivity.getString(R.string.correct) + ". ";
								}
								break;
							// Unlike the cases above, an undefined status shows the score whatever
							// OptoAnzahl is, as long as one answer exists.
							case bBtn.STATUS_NOT_DEFINED:
								if ((btn.OptoRichtige > 0) | (btn.OptoFalsche > 0)) {
									html += btn.OptoRichtige + " von " + (btn.OptoRichtige + btn.OptoFalsche) + " " + myActivity.getString(R.string.correct) + ". ";
								}
								break;
							// Counts answered items against the total, e.g. 2 right, 1 wrong and
							// OptoAnzahl 5 gives "3 von 5" followed by the done label.
							case bBtn.STATUS_IN_PROGRESS:
								html += Html.escapeHtml(" - " + myActivity.getString(R.string.incomplete) + " " + (btn.OptoRichtige + btn.OptoFalsche) + " von " + btn.OptoAnzahl + " " + myActivity.getString(R.string.exam_exam_done) + ".");
								break;
						}
				}
			}

			// Must use the same condition as the opening tag so the italic and bold tags stay
			// balanced.
			html +=  ((btn.optional)?("</i>"):( ((btn.getType() & bBtn.TYPE_SUB)!=0) ? "</b>" : "" ) );
			html += "</td></tr>";

			// Each child is wrapped in a row with an empty first cell, so nesting depth shows as
			// indentation.
			if (btn.subMenu != null) {
				if (btn.subMenu.size() > 0) {
					for (bBtn subbtn : btn.subMenu) {
						html += "<tr><td></td><td>";
						html += getHtml(subbtn, level + 1);
						html += "</td></tr>";
					}
				}
			}
		}
		else
			html = " <table style=\"width:100%\" > <tr> <td width=\"5%\">  &#9726 </td> ";
		// Every path, including the null branch, ends by closing the table opened above.
		return html + "</table> ";
	}


	/**
	 * Updates the patient text, the title and the HTML report in that order, after setLayout has
	 * created the views.
	 */
	void refresh(){
		setPatData();
		// update Title
		String ub="";
		if((myActivity.bino!=null) && (myActivity.bino.ctr!=null) && (myActivity.bino.ctr.myU!=null) && (myActivity.bino.ctr.myU.Unteruchungsbezeichnung!=null))
			ub=myActivity.bino.ctr.myU.Unteruchungsbezeichnung;

		if(tvTitle!=null)
			tvTitle.setText(String.format(myActivity.getString(R.string.examination) +": %s\n  %s ", ub,myActivity.bino.ctr.timeStamp_of_start));

		// get html source
		String html=Base64.encodeToString(getHtml().getBytes(), Base64.NO_PADDING);
		// A fresh WebView per refresh; removeAllViews keeps the ScrollView holding only one.
		WebView wv=new WebView(myActivity);
		wv.loadData(html,"text/html", "base64");
		svErgebnis.removeAllViews();
		svErgebnis.addView(wv);
	}

	/**
	 * Falls back to the empty-patient text when any link from bino through ctr and patient to Name
	 * is null; otherwise it lists each non-null field on its own line.
	 */
	void setPatData(){
		if(tvPatData==null)
			return;

		if(myActivity.bino==null){
			tvPatData.setText("  "+myActivity.getString(R.string.exam_pat_empty));
			return;
		}
		if(myActivity.bino.ctr==null){
			tvPatData.setText("  "+myActivity.getString(R.string.exam_pat_empty));
			return;
		}
		if(myActivity.bino.ctr.patient==null){
			tvPatData.setText("  "+myActivity.getString(R.string.exam_pat_empty));
			return;
		}

		if(myActivity.bino.ctr.patient.Name==null){
			tvPatData.setText("  "+myActivity.getString(R.string.exam_pat_empty));
			return;
		}

		String ds="";
		if(myActivity.bino.ctr.patient.Name!=null)
			ds+=" "+myActivity.getString(R.string.exam_pat_name)+": "+myActivity.bino.ctr.patient.Name;
		if(myActivity.bino.ctr.patient.Vorname!=null)
			ds+="\n "+myActivity.getString(R.string.exam_pat_first)+": "+myActivity.bino.ctr.patient.Vorname;
		if(myActivity.bino.ctr.patient.ID!=null)
			ds+="\n "+myActivity.getString(R.string.exam_pat_id)+":"+myActivity.bino.ctr.patient.ID;
		// Shown through getGebdat rather than the raw stored string.
		if(myActivity.bino.ctr.patient.gebDat!=null)
			ds+="\n "+myActivity.getString(R.string.exam_pat_birthday)+":"+myActivity.bino.ctr.patient.getGebdat();
		tvPatData.setText(ds);
	}

	void makebig(TextView tv){
		// Text size is a twentieth of the display width, e.g. 1200 gives 60.
		tv.setTextSize(myActivity.bino.Display().x/20.0f);
	}

	TextView getSpace(){
		TextView tv = new TextView(myActivity);
		tv.setText(" ");
		return tv;
	}

	/**
	 * Creates a LayoutView that
	 *  * displays the patient data and the results
	 *  * and offers buttons to go back, delete, save or print.
	 */
	void setLayout(){

		// Top Level UI, that holdes all the other views
		llResults =new LinearLayout(myActivity);
		// Vertical stack: patient header, patient text, title row, results, buttons.
		llResults.setOrientation(LinearLayout.VERTICAL);
		llResults.setBackgroundColor(Color.BLACK);

		// ---------- PatientData Title
		tvTitle=getTitleView("Patient:");
		// This header is tvTitle only until the title row below reassigns the field.
		llResults.addView(tvTitle);

		// ---------- PatientData TextView
		tvPatData=new TextView(myActivity);
		tvPatData.setTextSize(textsizeEdit);
		tvPatData.setBackgroundColor(Color.rgb(176, 176, 176));
		tvPatData.setText("  Patientendaten eintragen.");
		// Tapping the patient text opens an untitled dialog to enter or change name, forename, ID
		// and birth date.
		tvPatData.setOnClickListener(new View.OnClickListener() {
			EditText edtName;
			EditText edtVorname;
			EditText edtID;
			DatePicker dp;

			@Override
			public void onClick(View view) {
				Dialog dlgPatID = new Dialog(myActivity);
				LinearLayout llPatID = new LinearLayout(myActivity);
				llPatID.setOrientation(LinearLayout.VERTICAL);
				boolean bExistingData = false;
				// Fields are prefilled only when a non-empty patient already exists.
				if ((myActivity.bino != null) && (myActivity.bino.ctr != null) && (myActivity.bino.ctr.patient != null) && !myActivity.bino.ctr.patient.isEmpty())
					bExistingData = true;

				// name and forename
				llPatID.addView(getTitleView("Name"));
				edtName = new EditText(myActivity);
				edtName.setTextSize(textsizeEdit);
				edtName.setSingleLine();
				if (bExistingData)
					edtName.setText(myActivity.bino.ctr.patient.Name);
				llPatID.addView(edtName);
				llPatID.addView(getTitleView(myActivity.getString(R.string.visual_forename)));
				edtVorname = new EditText(myActivity);
				edtVorname.setSingleLine();
				edtVorname.setTextSize(textsizeEdit);
				if (bExistingData)
					edtVorname.setText(myActivity.bino.ctr.patient.Vorname);
				llPatID.addView(edtVorname);

				// ID
				llPatID.addView(getTitleView("ID"));
				edtID = new EditText(myActivity);
				edtID.setTextSize(textsizeEdit);
				edtID.setSingleLine();
				if (bExistingData)
					edtID.setText(myActivity.bino.ctr.patient.ID);
				llPatID.addView(edtID);

				// Birthday Title
				llPatID.addView(getTitleView(myActivity.getString(R.string.visual_birth_date)));

				LinearLayout llCal = new LinearLayout(myActivity);
				// This row holds the day, month and year fields but is not added to the dialog;
				// the fields only carry values between the DatePicker and the cancel handler.
				llCal.setVisibility(View.INVISIBLE);
				llCal.setOrientation(LinearLayout.HORIZONTAL);

				// The bExistingData check comes first, so gebDat is only read when a patient
				// exists.
				boolean bGebDat = bExistingData && myActivity.bino.ctr.patient.gebDat.length() == 8; // only a whole DDMMYYYY is split
				// The defaults 01, 01 and 1970 match the DatePicker's default init below, so both
				// agree when no date is stored.
				edtGebDay = new EditText(myActivity);
				if (bGebDat)
					edtGebDay.setText(myActivity.bino.ctr.patient.gebDat.substring(0, 2));
				else
					edtGebDay.setText("01");

				edtGebDay.setTextSize(textsizeEdit);
				llCal.addView(edtGebDay);

				edtGebMonth = new EditText(myActivity);
				if (bGebDat)
					edtGebMonth.setText(myActivity.bino.ctr.patient.gebDat.substring(2, 4));
				else
					edtGebMonth.setText("01");
				edtGebMonth.setTextSize(textsizeEdit);
				llCal.addView(edtGebMonth);

				edtGebYear = new EditText(myActivity);
				if (bGebDat)
					edtGebYear.setText(myActivity.bino.ctr.patient.gebDat.substring(4));
				else
					edtGebYear.setText("1970");
				edtGebYear.setTextSize(textsizeEdit);
				llCal.addView(edtGebYear);

				dp = new DatePicker(myActivity);
				DatePicker.OnDateChangedListener dcl = new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
						// DatePicker months are zero-based, hence month + 1; zero-padding turns
						// day 5 into "05" so the fields keep the DDMMYYYY widths.
						edtGebDay.setText(String.format(Locale.US, "%02d", day));
						edtGebMonth.setText(String.format(Locale.US, "%02d", month + 1));
						edtGebYear.setText(String.format(Locale.US, "%04d", year));

					}
				};
				dp.setCalendarViewShown(false);
				// Month is converted back to zero-based for the picker.
				if (bGebDat)
					dp.init(Integer.parseInt(myActivity.bino.ctr.patient.gebDat.substring(4)), Integer.parseInt(myActivity.bino.ctr.patient.gebDat.substring(2, 4)) - 1, Integer.parseInt(myActivity.bino.ctr.patient.gebDat.substring(0, 2)), dcl);
				else
					dp.init(1970, 1 - 1, 1, dcl);

				llPatID.addView(dp);

				dlgPatID.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlgPatID.setContentView(llPatID);

				// Data is taken over when the dialog is cancelled (back key or touch outside),
				// since the dialog has no confirm button.
				dlgPatID.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// validation of birthday
						int day = Integer.parseInt(edtGebDay.getEditableText().toString());
						int month = Integer.parseInt(edtGebMonth.getEditableText().toString());
						int year = Integer.parseInt(edtGebYear.getEditableText().toString());
						if ((year < 1900) || (year > 2100))
							return;
						if ((month < 1) || (month > 12))
							return;
						// February allows 29 in every year, so month 2 with day 30 is rejected but
						// day 29 always passes.
						int days[] = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
						if ((day < 1) || (day > days[month - 1]))
							return;

						// Builds the record that the Patient constructor takes: tagged fields
						// separated by '~', with the birth date padded to the 8-character DDMMYYYY
						// form used elsewhere in this class.
						String snd = String.format(Locale.GERMAN, "i%s~n%s~v%s~g%02d%02d%04d~", edtID.getText(), edtName.getText(), edtVorname.getText(), day, month, year);

						Log.i("PAT", "patient data entered");

						myActivity.bino.ctr.patient = new Patient(snd);
						setPatData();
						tvPatData.postInvalidate();
						// Re-renders the report and title with the new patient.
						refresh();
					}
				});

				dlgPatID.show();
			}
		});
		llResults.addView(tvPatData);

		LinearLayout llTop=new LinearLayout(myActivity);
		llTop.setOrientation(LinearLayout.HORIZONTAL);
		llTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llTop.setBackgroundColor(Color.BLACK);

		// ---------- Title
		String ub="";
		if((myActivity.bino!=null) && (myActivity.bino.ctr!=null) && (myActivity.bino.ctr.myU!=null) && (myActivity.bino.ctr.myU.Unteruchungsbezeichnung!=null))
			ub=myActivity.bino.ctr.myU.Unteruchungsbezeichnung;
		// refresh later overwrites this text with its own format, which leaves out the "am ...
		// Uhr" wording.
		tvTitle=getTitleView(String.format(myActivity.getString(R.string.examination) +": %s\n am %s Uhr", ub,myActivity.bino.ctr.timeStamp_of_start));
		llTop.addView(tvTitle);


		ImageView iv=new ImageView(myActivity);
		iv.setImageResource(R.drawable.binomenubutton);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llTop.addView(iv);
		llResults.addView(llTop);

		// ---------- ResultsScrollView (in the middle)
		svErgebnis = new ScrollView(myActivity);
		svErgebnis.setBackgroundColor(Color.GRAY);
		// Weight 1 lets the results take all height left between the header and the buttons.
		svErgebnis.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		llResults.addView(svErgebnis);

		// ---------- now the buttons
		final int nb=8;
		Bitmap b1= BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.binoback);
		int bSize = b1.getWidth();
		float scale=(Common.width*0.9f)/(bSize*nb);
		LinearLayout llButton = new LinearLayout(myActivity);
		llButton.setOrientation(LinearLayout.HORIZONTAL);
		llButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// === btnBack
		ImageView btnBack = new ImageView(myActivity);
		btnBack.setImageResource(R.drawable.binoback);

		btnBack.setScaleX(scale);
		btnBack.setScaleY(scale);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before closing, the controller's info views are refreshed so edits made here
				// show there.
				if((myActivity.bino!=null) && (myActivity.bino.ctr!=null))
					myActivity.bino.ctr.refreshInfoViewsPatdata();
				dlg.dismiss();
			}
		});

		llButton.addView(btnBack,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

		// === Delete All
		ImageView btnDelete = new ImageView(myActivity);
		btnDelete.setImageResource(R.drawable.binodelete);
		btnDelete.setScaleX(scale);
		btnDelete.setScaleY(scale);

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Asks for confirmation; yes closes this dialog, clears the patient on both bino
				// and ctr, sends "O0" and calls startMESO, while no only closes the question.
				AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);

				builder.setTitle(myActivity.getString(R.string.visual_exam_warning));
				builder.setMessage(myActivity.getString(R.string.visual_exam_finish))
						.setCancelable(false)
						.setPositiveButton(myActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dlg.dismiss();
								myActivity.bino.patient = myActivity.bino.ctr.patient =null;
								myActivity.send("O0");
								myActivity.startMESO();
							}
						})
						.setNegativeButton(myActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		llButton.addView(btnDelete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

		// === SaveAndPrint
		ImageView btnSaveAndPrint = new ImageView(myActivity);
		btnSaveAndPrint.setImageResource(R.drawable.binosave);
		btnSaveAndPrint.setScaleX(scale);
		btnSaveAndPrint.setScaleY(scale);
		btnSaveAndPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The file name is "ID, Name, Vorname, DD.MM.YYYY, exam, start time", with null
				// fields as empty text; when all four patient fields are empty only the start time
				// is used.
				String filename = myActivity.bino.ctr.timeStamp_of_start;
				if (myActivity.bino.ctr.patient != null) {
					String Name = myActivity.bino.ctr.patient.Name;
					if (Name==null) Name="";
					String Vorname = myActivity.bino.ctr.patient.Vorname;
					if (Vorname==null) Vorname="";
					String gebDat = myActivity.bino.ctr.patient.gebDat;
					if (gebDat==null) gebDat="";
					if(gebDat.length()==8)
						gebDat = new String(String.format("%s.%s.%s", gebDat.substring(0,2), gebDat.substring(2,4),gebDat.substring(4,8)));
					String ID =myActivity.bino.ctr.patient.ID;
					if (ID==null) ID="";
					filename = ID+", "+Name+", "+Vorname+", "+gebDat+", "+myActivity.bino.ctr.myU.Unteruchungsbezeichnung;
					if(ID.equals("") && Name.equals("") && Vorname.equals("") && gebDat.equals("") )
						filename = myActivity.bino.ctr.timeStamp_of_start;
					else
						filename += ", " + myActivity.bino.ctr.timeStamp_of_start;
				}

				// The menu is shown and the report handed on before the patient is cleared and the
				// dialog closed.
				myActivity.bino.show_menu();
				if (myActivity.shownU != null)
					myActivity.shownU.stop_and_print_or_send(filename+".pdf");
				myActivity.bino.patient = myActivity.bino.ctr.patient = null;
				myActivity.send("O0");
				dlg.dismiss();
				myActivity.startMESO();
			}
		});
		llButton.addView(btnSaveAndPrint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

		// === Print
		if (MainActivity.bICanPrint) {
			ImageView btnPrint = new ImageView(myActivity);
			btnPrint.setImageResource(R.drawable.binoprint);
			btnPrint.setScaleX(scale);
			btnPrint.setScaleY(scale);
			btnPrint.setOnClickListener(new View.OnClickListener() {
				@Override	public void onClick(View view) {
					myActivity.bino.show_menu();
					if (myActivity.shownU != null)
						myActivity.shownU.stop_and_print_or_send(null);
					dlg.dismiss();
					myActivity.bino.patient = myActivity.bino.ctr.patient = null;
					myActivity.send("O0");
					myActivity.startMESO();
				}
			});
			llButton.addView(btnPrint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		// ---------- End of Buttons

		llResults.addView(llButton);
	}

	/**
	 * Creates the dialog, builds the layout, fills it, then shows it; refresh depends on setLayout
	 * having run first.
	 */
	public void showDialog() {
		dlg = new AlertDialog.Builder(myActivity).create();
		setLayout();
		dlg.setView(llResults);
		dlg.setCancelable(true);
		refresh();
		dlg.show();
	}
}
