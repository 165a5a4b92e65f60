/*
 * Builds the full-screen start dialog as one vertical column: a title, a hidden progress bar, a
 * scrolling list of examination rows, and a second scrolling area that GDT code fills with
 * requests. refresh rebuilds the examination rows from myActivity.myU. A tap on a row hands the
 * examination ID to the GDT object, drops a queued start message, and then asks the activity to
 * start that examination.
 */
package com.garretro.binocontrol.gui;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.MainHandler;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.tests.U_LEER;

/**
 * Startbildschirm: Auswahl der Untersuchung (myActivity.myU) und die Tabelle der Anfragen aus dem
 * Praxissystem (svGdt, von GDT gefüllt).
 */
public class DiaUntersuchung extends Dialog {

	/**
	 * Static, so code outside the dialog reaches the bar of the most recently built dialog. It
	 * starts hidden, with a range of 0 to 100.
	 */
	public static ProgressBar progrBar;
	public static boolean bLadenClickable = true;
	public ScrollView svGdt;
	MainActivity myActivity;
	LinearLayout llU;

	public DiaUntersuchung(MainActivity myActivity) {
		super(myActivity, android.R.style.Theme_Black_NoTitleBar);
		this.myActivity = myActivity;

		LinearLayout ll = new LinearLayout(myActivity);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(myActivity);
		title.setText(myActivity.getString(R.string.app_name));
		title.setTextSize(Common.textsizeHeader1);
		title.setTextColor(Color.WHITE);
		title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_binophor, 0, 0, 0);
		ll.addView(title);

		progrBar = new ProgressBar(myActivity, null, android.R.attr.progressBarStyleHorizontal);
		progrBar.setMax(100);
		progrBar.setVisibility(View.GONE);
		ll.addView(progrBar);

		ScrollView svU = new ScrollView(myActivity);
		llU = new LinearLayout(myActivity);
		llU.setOrientation(LinearLayout.VERTICAL);
		svU.addView(llU);
		// A height of 0 with weight 1, as for svGdt below, makes the two scroll areas split
		// equally the space the fixed rows leave.
		ll.addView(svU, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		TextView gdtTitle = new TextView(myActivity);
		gdtTitle.setText(myActivity.getString(R.string.gdt_examination_tasks));
		gdtTitle.setTextSize(Common.textsizeHeader2);
		gdtTitle.setTextColor(Color.WHITE);
		ll.addView(gdtTitle);

		svGdt = new ScrollView(myActivity);
		svGdt.setBackgroundColor(Color.LTGRAY); // GDT fills it with rows in the app's (dark) text colour
		ll.addView(svGdt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		setContentView(ll);
		// The window is stretched to the whole screen; the theme alone does not set its size here.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Filled at once, so the dialog shows the examinations as soon as it is built.
		refresh();
	}

	/**
	 * Listet die Untersuchungen neu; eine optionale ohne Lizenz (Status nicht 'a') erscheint blass.
	 */
	public void refresh() {
		// Cleared first, so a repeated refresh does not add each examination twice.
		llU.removeAllViews();
		for (final U_LEER u : myActivity.myU) {
			LinearLayout row = new LinearLayout(myActivity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(10, 10, 10, 10);
			ImageView iv = new ImageView(myActivity);
			iv.setImageResource(u.getDrawableId());
			row.addView(iv);
			TextView tv = new TextView(myActivity);
			tv.setText(u.getDescription());
			tv.setTextSize(Common.textSizeLarge);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(20, 0, 0, 0);
			row.addView(tv);
			// Only optional examinations are checked, and only the licence state of the first ID
			// of their first test. A state other than 'a' fades the row, but the row stays
			// clickable.
			if (u.isOptional && myActivity.tMngr.getTestLicenseState(u.uT[0].getIDs()[0]) != 'a')
				row.setAlpha(0.4f);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.gdt.setDummySatz(u.getID()); // Kopf und 8402 für den Druck einer lokal gestarteten U
					// The removal has to follow setDummySatz to catch the start message that call
					// queues.
					myActivity.mHandler.removeMessages(MainHandler.MESSAGE_START_U); // setDummySatz startet manche U ein zweites Mal
					myActivity.call(MainHandler.MESSAGE_START_UID, u.getID());
				}
			});
			llU.addView(row);
		}
	}
}
