/*
 * Builds a dialog for choosing which visus values are active: one check box per supported value,
 * plus a radio group for the linear, logarithmic or custom preset. The constructor loads the saved
 * selection as a string of four-digit codes, or a built-in default, and records each shown box in
 * myActivity.tmpVisusKeys. refreshRunnable reads those boxes back through
 * myActivity.SelectVisusKeysDialog and marks the matching preset. It then pushes the selection to
 * myActivity.myPolaphor and, depending on the option bits set by refresh, saves it and sends it as
 * a CVA command. Cancelling the dialog runs a refresh that saves and sends.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedList;

public class CfgVisus extends android.app.Dialog {

	MainActivity myActivity;
	RadioButton linRbtn, logRbtn, cusRbtn;

	/**
	 * Option bits for the next refreshRunnable run; refresh writes them just before posting, so
	 * the latest call's bits are the ones read.
	 */
	int refreshRunnable_option;
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			// Two encodings of the checked values: strVisuskeys joins four-digit codes (500 then
			// 63 gives "05000063"), and visusCodes joins value/1000 with three decimals
			// ("0.5000.063").
			String strVisuskeys = "";
			String visusCodes = "";
			
			// lin and log stay true only while every shown box agrees with that preset: checked
			// boxes must be in its list and unchecked boxes must not be.
			boolean lin = true, log = true, cus;
			
			for (VAS.VisusIndex i: myActivity.tmpVisusKeys) {
				CheckBox chbx = (CheckBox) myActivity.SelectVisusKeysDialog.findViewById(i.ButtonId);
				if (chbx.isChecked()) {
					strVisuskeys += String.format("%04d", i.mVis);
					visusCodes += String.format("%01d.%03d", (i.mVis/1000), (i.mVis%1000));
					lin &= isPartOfDefaultList(i.mVis, myActivity.myDefs.defaultLinearVal);
					log &= isPartOfDefaultList(i.mVis, myActivity.myDefs.defaultLogVal);
				} else {
					lin &= !isPartOfDefaultList(i.mVis, myActivity.myDefs.defaultLinearVal);
					log &= !isPartOfDefaultList(i.mVis, myActivity.myDefs.defaultLogVal);
				}				
			}
			// Linear wins when both presets match; custom is selected only when neither does.
			linRbtn.setChecked(lin);
			logRbtn.setChecked(!lin && log);
			cusRbtn.setChecked(!lin && !log);
			
			// OPTION_SAVE is 0x03, which also contains the OPTION_SEND_CVA bit, so a saving
			// refresh sends as well; refresh(0) does neither.
			if ((refreshRunnable_option&OPTION_SAVE) != 0)
				myActivity.fo.saveStringMacDependentToBofFile("visus", strVisuskeys);

			// The live visus index list is rebuilt on every run, whatever the option bits are.
			myActivity.myPolaphor.myVisusIndex = myActivity.myPolaphor.updateVisusKeys(strVisuskeys);
			// An empty selection is sent as "CVA?".
			if (visusCodes.equals("")) visusCodes = "?";
			if ((refreshRunnable_option&OPTION_SEND_CVA) != 0)
				 myActivity.send("CVA" + visusCodes);
		 }
	};

	/**
	 * Linear search; true if visus occurs anywhere in DefaultList, false for an empty list.
	 */
	boolean isPartOfDefaultList(int visus, int DefaultList[]) {
		for (int i=0; i<DefaultList.length; i++){
			if (DefaultList[i] == visus) return true;
		}
		return false;
	}

	private static final int OPTION_SEND_CVA = 0x02;
	private static final int OPTION_SAVE = 0x03;

	/**
	 * Runs refreshRunnable 50 ms later on the activity's handler rather than at once.
	 */
	void refresh(int option) {
		refreshRunnable_option = option;
		myActivity.mHandler.postDelayed(refreshRunnable, 50);
	}

	DialogInterface.OnCancelListener dlgOCL = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {

			// Saves the current selection and, through the shared bit, also sends it.
			refresh(OPTION_SAVE);
		}
	};

	public CfgVisus(MainActivity mainActivity) {
		super(mainActivity);
		myActivity = mainActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Null when nothing has been saved yet, in which case a default is chosen by app name.
		String visuskeys = myActivity.fo.loadStringMacDependentFromBofFile("visus");
		if (visuskeys == null) {
			// default Visus selection ...
			if (myActivity.getResources().getString(R.string.app_name).equals("PolaSkop Control")) {
				// Visus codes 50 .. 1000 in linear steps
				visuskeys = "00500100020003000400050006000700080009001000";
			} else {				
				// Visus codes 50 .. 1000 in logarithmic steps
				visuskeys = "00500063008001000125016002000250032004000500063008001000";
			}		
		} 

		ScrollView mScrollView = new ScrollView(myActivity);
		mScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout sdv = new LinearLayout(myActivity);
		sdv.setOrientation(LinearLayout.VERTICAL);		
		sdv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LinearLayout sdv_tmp = new LinearLayout(myActivity);
		sdv_tmp.setOrientation(LinearLayout.VERTICAL);		
		sdv_tmp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView txvPresets = new TextView(myActivity);
		txvPresets.setText(R.string.txt_visuskey_presets);
		txvPresets.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
		sdv_tmp.addView(txvPresets);

		RadioGroup rg = new RadioGroup(myActivity);

		linRbtn = new RadioButton(myActivity);
		linRbtn.setText(myActivity.getResources().getString(R.string.txt_visuskey_lin));
		linRbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
		// Checks exactly the boxes whose value is in defaultLinearVal and clears all others.
		linRbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (VAS.VisusIndex i : myActivity.tmpVisusKeys) {
					boolean in_list = false;
					for (int j=0; j < myActivity.myDefs.defaultLinearVal.length; j++)
						if (myActivity.myDefs.defaultLinearVal[j] == i.mVis) {
							in_list = true; break;
						}
					CheckBox chbx = (CheckBox) myActivity.SelectVisusKeysDialog.findViewById(i.ButtonId);
					chbx.setChecked(in_list);
				}
			}
        });
		rg.addView(linRbtn);

		logRbtn = new RadioButton(myActivity);
		logRbtn.setText(myActivity.getResources().getString(R.string.txt_visuskey_log));
		logRbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
		// Checks exactly the boxes whose value is in defaultLogVal and clears all others.
		logRbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (VAS.VisusIndex i : myActivity.tmpVisusKeys) {
					boolean in_list = false;
					for (int j=0; j < myActivity.myDefs.defaultLogVal.length; j++)
						if (myActivity.myDefs.defaultLogVal[j] == i.mVis) {
							in_list = true; break;
						}
					CheckBox chbx = (CheckBox) myActivity.SelectVisusKeysDialog.findViewById(i.ButtonId);
					chbx.setChecked(in_list);
				}
			}
        });
		rg.addView(logRbtn);

		cusRbtn = new RadioButton(myActivity);
		cusRbtn.setText(myActivity.getResources().getString(R.string.txt_visuskey_cus));
		cusRbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
		// The custom button's generated id is stored on the activity; it is disabled below, so
		// only refreshRunnable ever checks it.
		myActivity.SelectVisusKeysDialog_cusBtnId = myActivity.generateViewId();
		cusRbtn.setId(myActivity.SelectVisusKeysDialog_cusBtnId);
		rg.addView(cusRbtn);

		sdv_tmp.addView(rg);

		TextView txvHeader = new TextView(myActivity);
		txvHeader.setText(R.string.txt_visuskey_indi);
		txvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
		sdv_tmp.addView(txvHeader);

		ImageView divider_image = new ImageView(myActivity);
		divider_image.setImageDrawable(myActivity.getResources().getDrawable(
						android.R.drawable.divider_horizontal_dark));
		sdv_tmp.addView(divider_image);
		
		LinearLayout sdv_tmp_row = new LinearLayout(myActivity);
		sdv_tmp_row.setOrientation(LinearLayout.HORIZONTAL);	

		// Rebuilt from scratch on each construction; refreshRunnable and the preset buttons
		// iterate over this list.
		myActivity.tmpVisusKeys = new LinkedList<VAS.VisusIndex>();
		for (int i = 0; i < myActivity.myDefs.SupportedVisi.length; i++) {
			// at most 4 check boxes per row
			if (sdv_tmp_row.getChildCount() >= 4) {
				// A full row of four is attached to the scrolling column and a fresh row started;
				// the last row is attached after the loop, even when empty.
				sdv.addView(sdv_tmp_row);
				sdv_tmp_row = new LinearLayout(myActivity);
				sdv_tmp_row.setOrientation(LinearLayout.HORIZONTAL);	
			}

			// copy from savestring to the live settings
			boolean isChecked = false;
			if (visuskeys != null) {
				// Walks the saved string in four-character chunks and ignores a trailing partial
				// chunk, so "00500100" checks 50 and 100.
				for (int j = 0; j <= (visuskeys.length() - 4); j += 4) { 				
					String mes = visuskeys.substring(j, j+4);
					if (mes.equals(String.format("%04d", myActivity.myDefs.SupportedVisi[i]))) {
						isChecked = true;
						break;
					}
				}
			}
			CheckBox tb = new CheckBox(myActivity);
			tb.setChecked(isChecked);
			tb.setWidth((int) myActivity.getResources().getDimension(R.dimen.button_width));
			tb.setHeight((int) myActivity.getResources().getDimension(R.dimen.button_height)/2);
			
			// Filtering applies only when the supported list is known; when it is null, every
			// value gets a box.
			if (myActivity.myPolaphor.myVisusIndexSupported != null) {
				boolean Supported = false;
				for (VAS.VisusIndex i2:myActivity.myPolaphor.myVisusIndexSupported) {
					if (i2.mVis == myActivity.myDefs.SupportedVisi[i]) {
						Supported = true;
						break;
					}
				}
				if (!Supported)
					tb.setVisibility(View.INVISIBLE);
			}			
			// Only visible boxes are laid out and recorded, so hidden values are never saved, sent
			// or compared against a preset.
			if (tb.getVisibility()!=View.INVISIBLE) {
				VAS tmp_vas = myActivity.myPolaphor;
				VAS.VisusIndex visusIDX = tmp_vas.new VisusIndex(myActivity.myDefs.SupportedVisi[i]);		

				// The label is the value divided by 1000; for example, 125 shows as 0.125.
				tb.setText(String.valueOf((float)(myActivity.myDefs.SupportedVisi[i])/1000.0f));
				tb.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
				visusIDX.ButtonId = myActivity.generateViewId();
				tb.setId(visusIDX.ButtonId);
				sdv_tmp_row.addView(tb);
				myActivity.tmpVisusKeys.add(visusIDX);
			}
		}
		sdv.addView(sdv_tmp_row);

		ViewGroup.LayoutParams params_full_screen = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mScrollView.addView(sdv);
		sdv_tmp.addView(mScrollView);

		setCancelable(true);
		setOnCancelListener(dlgOCL);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Routes dismissal through cancel, so closing the dialog also reaches the cancel
				// listener's save and send.
				dialog.cancel();
			}
		});
		addContentView(sdv_tmp, params_full_screen);
		// The user cannot pick custom directly; refreshRunnable selects it when the boxes match no
		// preset.
		cusRbtn.setEnabled(false);
		// The initial refresh only syncs the radio buttons and the live index list, without saving
		// or sending.
		refresh(0);
	}
}
