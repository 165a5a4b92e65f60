/*
 * Builds and drives a settings dialog for a device that the activity talks to through short text
 * commands. The constructor lays out a scrolling list of Parameter rows. show() opens the list and
 * asks the device for its values, and receivString parses each tagged reply into the rows, the
 * color and photo arrays and the image lists, refreshing the value texts in place. Each row's
 * listener opens a picker, switch or calibration dialog and, on OK, sends a command through
 * myActivity.send. The update button compares the installed firmware text with a version file
 * fetched over the internet, then offers an app download or image downloads built by
 * createImageUpdateList.
 */
package com.garretro.binocontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Holds the last values the device reported. Each Parameter keeps a number and a display text, and
 * receivString overwrites them, so the row texts follow the device without the dialog being
 * rebuilt.
 */
public class CfgDevice
{
	MainActivity myActivity;

	/**
	 * These codes double as RadioButton ids in clickScreenSize, so getCheckedRadioButtonId already
	 * yields the code to send. They are combined with the licensed code as used*100+licensed in
	 * the CSX command.
	 */
	public static final int SEP_RG = 0;    // Separation value constants
	public static final int SEP_RET_GL = 1;
	public static final int SEP_RET_GR = 2;
	public static final int SEP_SBS_OL = 3;
	public static final int SEP_SBS_OR = 4;
	public static final int SEP_DISP2L = 5;
	public static final int SEP_DISP2R = 6;

	ViewGroup.LayoutParams dlgLayoutParams = null;
	ProgressDialog progress = null;

	/**
	 * Both stay -1 until an SX field has been parsed in receivString. While either is -1, the
	 * separation choice is left out of the screen size dialog.
	 */
	int theSepLic = -1;	// licensed Separation
	int theSepUsed = -1;// chosen Separation to use

	/**
	 * These three queues are filled together by createImageUpdateList, so entry n of each
	 * describes one download: its URL, its file id and its image slot. imageUpdate drains the two
	 * id queues by count, so all three must keep the same length.
	 */
	private Queue<String> imageUpdateUrl;
	private Queue<Byte> imageUpdateFID;
	private Queue<Byte> imageUpdateIID;

	/**
	 * These parallel arrays come from the CB reply: test id k goes with device date k.
	 * createImageUpdateList compares server modification times against the date at the same index,
	 * and it returns 0 while the id array is still null.
	 */
	int[] deviceImageTestID = null;
	long[] deviceImageDate = null;
	boolean bDevHasInternet = false;


	/**
	 * Default resolution until a P field arrives. It names the per-resolution folder that
	 * createImageUpdateList uses for test images.
	 */
	Point devicePixelSize = new Point(1920, 1080);

	/**
	 * Hue, saturation and value for the right side at indexes 0..2 and the left side at 3..5, as
	 * parsed from three-digit fields of the CC replies. hslBiBal adds the background at index 6.
	 * CfgColorCalibration works on its own copy of these arrays.
	 */
	int[] hslFilter = new int[6];  // H,S,V of 2 colors
	int[] hslBiBal = new int[7];   // H,S,V of 2 colors + background
	int[] hslColor = new int[6];   // H,S,V of 2 colors
	/**
	 * Photo values in hundredths, read from the F field. clickFotoAdjust turns the third one into
	 * a slider index before the dialog opens.
	 */
	int[] fotoAdjust = new int[3];   // 3 photo adjustment values

	/**
	 * The frame color holds 0..255 after the modulo in receivString. The size stays -1 until a
	 * reply carries size digits, and -1 makes the calibration dialog leave out the size slider.
	 */
	int mkhRahmenfarbe;
	boolean mkhRahmenZeigen;
	int mkhRahmenGröße;  // Rahmengröße in mm

	LinearLayout llMain;
	Dialog dlgMain;

	/**
	 * One settings row: a name line over an indented value line, with the number in intWert and
	 * the text in strWert. receivString writes tvWert directly, so a row updates without the
	 * dialog being rebuilt.
	 */
	class Parameter extends LinearLayout
	{
		LinearLayout ll;
		TextView tvName, tvWert;
		int min, max, step;
		int intWert;
		String strWert;

		/**
		 * Creates the row views eagerly, so tvWert exists even for rows that GetView never puts
		 * into the dialog, and updates to it are simply not visible.
		 */
		public Parameter()
		{
			super(myActivity);

			ll = new LinearLayout(myActivity);
			tvName = new TextView(myActivity);
			tvWert = new TextView(myActivity);
			intWert = 0;
			strWert = null;

		}

		/**
		 * Fills the same inner layout and its two TextViews on every call, so it is meant to be
		 * called once per Parameter. With a null listener the row is not clickable.
		 */
		View GetView(final String name, final String wert, final View.OnClickListener listener)
		{
			ll.setOrientation(LinearLayout.VERTICAL);

			tvName.setText("  " + name);
			// ts is read before the name is resized, so the name (1.2x) and the value (0.9x) both
			// scale from the same default text size.
			float ts = tvName.getTextSize();
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * ts);
			// The wrapper forwards taps on either line to the one listener, passing the tapped
			// TextView as the view.
			if (listener != null) tvName.setOnClickListener(new View.OnClickListener() 
			{ 
				@Override public void onClick(View v) { 
					listener.onClick(v); 
				} 
			});
			ll.addView(tvName);

			tvWert.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * 0.9f);
			tvWert.setText("    " + wert);
			if (listener != null) tvWert.setOnClickListener(new View.OnClickListener() 
			{ 
				@Override public void onClick(View v) { 
					listener.onClick(v); 
				} 
			});
			ll.addView(tvWert);

			return ll;
		}
	}


	Parameter spiegeln;
	Parameter distance;
	Parameter screensaverTyp;
	Parameter screensaverZeit;
	Parameter dunkelZeit;
	Parameter standbyZeit;
	Parameter standardAnzeige;
	Parameter farbenRG;
	Parameter farbenBiBal;
	Parameter farbenSonst;
	Parameter fotoanpassung;
	Parameter rahmenMKH;
	Parameter infoSize;
	Parameter infoMAC;
	Parameter infoSN;
	Parameter infoSW;


	/**
	 * Builds every row and the dialog content right away. The first view therefore shows zeros or
	 * empty texts until show() requests C? and the replies are parsed.
	 */
	CfgDevice(MainActivity pa)
	{
		myActivity = pa;


		dlgMain = new Dialog(myActivity);
		llMain = new LinearLayout(myActivity);

		Display display = ((WindowManager) myActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		myActivity.getSystemService(Context.WINDOW_SERVICE);
		display.getMetrics(outMetrics);

		dlgMain.setCanceledOnTouchOutside(true);

		spiegeln = new Parameter();
		distance = new Parameter();
		screensaverTyp = new Parameter();
		screensaverZeit = new Parameter();
		dunkelZeit = new Parameter();
		standbyZeit = new Parameter();
		standardAnzeige= new Parameter();
		// Text shown for the default-display row until an A2 field replaces it.
		standardAnzeige.strWert = myActivity.getResources().getString(R.string.group_landolt) + ", " + "0.63";
		farbenRG = new Parameter();
		farbenBiBal = new Parameter();
		farbenSonst = new Parameter();
		fotoanpassung = new Parameter();
		rahmenMKH = new Parameter();
		infoSize = new Parameter();
		infoMAC = new Parameter();
		infoSN = new Parameter();
		infoSW = new Parameter();
		// -1 means the frame size is unknown; the TYPE_MKH branch of CfgColorCalibration checks
		// for it.
		mkhRahmenGröße = -1;
		dlgLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The title needs myPolaphor.devType and the Bluetooth module to be set up before this
		// object is constructed.
		dlgMain.setTitle(getDeviceName(false) + "  (" + myActivity.mBluetoothModul.getDeviceName() + ")");
		dlgMain.setContentView(getMainDialogContentView(), dlgLayoutParams);
	}


	/**
	 * Parses the digits at the start of the trimmed text and stops at the first non-digit. Null,
	 * empty or non-numeric input gives 0; for example " 120 cm" gives 120 and "1.27" gives 1.
	 * There is no sign handling, and digit runs past the int range wrap around.
	 */
	int atoi(String s)
	{
		if (s==null) return 0;
		s=s.trim();

		int i, j;
		for (i = 0, j = 0; i < s.length(); i++)
		{
			int c = s.charAt(i);
			if (c >= '0' && c <= '9') j = j * 10 + (c - '0');
			else break;
		}
		return j;
	}


	/**
	 * Same leading-digit parse into a long, used for the image dates. It calls trim on the
	 * argument directly, so the argument must not be null.
	 */
	long atol(String s)
	{
		s=s.trim();

		int i;
		long j;
		for (i = 0, j = 0; i < s.length(); i++)
		{
			int c = s.charAt(i);
			if (c >= '0' && c <= '9') j = j * 10L + (c - '0');
			else break;
		}
		return j;
	}


	/**
	 * Major part of a version text: the digits before the first non-digit, so "1.27" gives 1.
	 */
	int getMainVersion(String version)
	{
		return atoi(version);
	}


	/**
	 * Moves one past the first '.' or ',' and parses the digits there, so "1.27" gives 27. The
	 * text is expected to contain one of these separators.
	 */
	int getSubVersion(String version)
	{
		int i = 0;
		for (i = 0; i < version.length(); )
		{
			if (version.charAt(i) == '.' || version.charAt(i) == ',') break;
			i++;
		}
		i++;
		return atoi(version.substring(i));
	}


	/**
	 * Maps the listed devType codes to display names; any other code gives an empty string. With s
	 * true, every space is removed, and that spaceless form names the per-device folder in the
	 * logo URLs.
	 */
	String getDeviceName(boolean s)
	{
		String ret = "";

		if (myActivity.myPolaphor.devType == 128/*Miniphor3D*/)  ret = "Miniphor 3D";
		if (myActivity.myPolaphor.devType == 64/*Binophor*/)     ret = "Binophor";
		if (myActivity.myPolaphor.devType == 32/*PolaphorBox*/)  ret = "Polaphor Box";
		if (myActivity.myPolaphor.devType == 16/*PolaSkop*/)     ret = "PolaSkop 3D";
		if (myActivity.myPolaphor.devType == 8/*Mikrophor*/)     ret = "Mikrophor";
		if (myActivity.myPolaphor.devType == 4/*Miniphor*/)      ret = "Miniphor";
		if (myActivity.myPolaphor.devType == 2/*Polaphor HD*/)   ret = "Polaphor HD";


		if (s)
		{
			int i = ret.indexOf(' ');
			while (i >= 0)
			{
				ret = ret.substring(0, i) + ret.substring(i + 1);
				i = ret.indexOf(' ');
			}
		}

		return ret;
	}


	/**
	 * One-button message box; OK only closes it.
	 */
	void Hinweis(String title, String msg)
	{
		new AlertDialog.Builder(myActivity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, null).show();
	}


	/**
	 * Splits the firmware text at '.' or ',' and returns true when it is at least big.small.
	 * Against (1, 24), "1.27" passes and "1.8" fails. receivString drops a zero right after the
	 * dot, so the minor part compares as a plain number. Without a separator the method returns
	 * false quietly. Before any version is known it returns false and, if dialog is set, shows the
	 * update-required note.
	 */
	boolean CheckVersion(int big, int small, boolean dialog)
	{
		if ( infoSW.strWert != null )
		{
			int p;
			int _big, _small;

			p = infoSW.strWert.indexOf('.');
			if (p < 0 ) p = infoSW.strWert.indexOf(',');
			if ( p < 0 ) return false;

			_big = Integer.valueOf(infoSW.strWert.substring(0, p));
			_small = Integer.valueOf(infoSW.strWert.substring(p+1));

			if ( _big > big ) return true;
			if ( _big == big && _small >= small ) return true;
		}

		if (dialog) Hinweis(myActivity.getResources().getString(R.string.update_required0), myActivity.getResources().getString(R.string.update_required1));

		return false;
	}


	/**
	 * Localized on or off text for a flag.
	 */
	String EinAus( boolean state )
	{
		if(state) return myActivity.getResources().getString(R.string.on);
		else      return myActivity.getResources().getString(R.string.off);
	}


	/**
	 * Shows a switch preset from spiegeln.intWert and, on OK, sends CM1 or CM0. spiegeln and its
	 * row text are not touched here; they change when the device reports an M field.
	 */
	OnClickListener clickSpiegel = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);

			final Switch sw = new Switch(myActivity);

			sw.setChecked(spiegeln.intWert==1);

			sw.setText(myActivity.getResources().getString(R.string.ls_mirror2));
			lay.addView(sw);

			new AlertDialog.Builder(myActivity)
					.setTitle(myActivity.getResources().getString(R.string.ls_mirror))
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), 
									   new DialogInterface.OnClickListener() 
										{
											@Override
											public void onClick(DialogInterface dlg, int which)
											{
												myActivity.send(String.format("CM%d", sw.isChecked()?1:0));
											}
										})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();

		}
	};


	/**
	 * Builds a table of allowed distances in cm that depends on devType and shows it as picker
	 * labels. On OK it sends the chosen value as CD plus four digits, for example CD0075.
	 */
	OnClickListener clickDistance = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);

			final NumberPicker picker = new NumberPicker(myActivity);
			int i;
			int minDist = 0, maxDist = 0, numTexts = 0;
			int[] values;

			// For these three types, values[0..40] become 20..60 in 1 cm steps and values[41..50]
			// become 75..300 in 25 cm steps, because index 50 is set to 300 and indexes 49 down to
			// 41 count back by 25. Type 4 adds 350..600 in 50 cm steps for 57 entries; the other
			// two stop at 300 with 51 entries.
			if(myActivity.myPolaphor.devType == 8/*mikrophor*/ || myActivity.myPolaphor.devType == 4/*Miniphor*/ || myActivity.myPolaphor.devType == 128/*Miniphor 3D*/)
			{
				minDist = 20;
				numTexts = 56;
				values = new int[numTexts+1];
				values[0] = minDist;
				for(i=1; i<51; i++) values[i] = values[i-1] + 1;
				values[50] = 300;
				for(i=49; i>40; i--) values[i] = values[i+1] - 25;
				if(myActivity.myPolaphor.devType == 4/*Miniphor*/)
				{
					for(i=51; i<57; i++) values[i] = values[i-1] + 50;
				}
				else numTexts = 50;
				numTexts++;
			}
			else if(myActivity.myPolaphor.devType == 16/*PolaSkop*/ || myActivity.myPolaphor.devType == 32/*PolaphorBox*/)
			{
				minDist = 300;
				maxDist = 1200; // 12 m
				numTexts = 90;
				values = new int[numTexts+1];
				values[0] = minDist;
				for(i=1; i<numTexts; i++) values[i] = values[i-1] + 10;
				values[numTexts] = maxDist;
				numTexts++;
			}
			else // polaphor
			{
				minDist = 300;
				maxDist = 700; // 7 m
				numTexts = 40;
				values = new int[numTexts+1];
				values[0] = minDist;
				for(i=1; i<numTexts; i++) values[i] = values[i-1] + 10;
				values[numTexts] = maxDist;
				numTexts++;
			}

			picker.setMinValue(0);
			picker.setMaxValue(numTexts-1);

			String[] s = new String[numTexts];
			for(i=0; i<numTexts; i++) s[i] = String.format("%d cm", values[i]);

			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(s);

			// Selects the first entry not below the stored distance and clamps to the last entry.
			// On the first table a stored 65 selects index 41, which is 75.
			for(i=0; distance.intWert > values[i] && i < numTexts-1; i++);
			picker.setValue(i);
			lay.addView(picker);

			new AlertDialog.Builder(myActivity)
					.setTitle(myActivity.getResources().getString(R.string.ls_distance))
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) 
						{
							// The value is parsed back from the label, so atoi on "75 cm" gives
							// 75. distance.intWert is updated before sending, but the row text is
							// left as it is.
							String[] textVal = picker.getDisplayedValues();
							String wert = textVal[picker.getValue()];
							distance.intWert = atoi(wert);
							myActivity.send(String.format("CD%04d", distance.intWert));
						}
					})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();

		}
	};


	/**
	 * Lists the screensaver types, dropping the photo and slideshow entries when tMngr reports
	 * their license state above 'b'. On OK it sends CST plus the three-digit type index.
	 */
	OnClickListener clickScreensaver = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);

			final NumberPicker picker = new NumberPicker(myActivity);
			int i;
			int numTexts;
			String[] allTexts, textVal;

			allTexts = new String[4];
			numTexts = 4;

			allTexts[0] =  myActivity.getResources().getString(R.string.ds_scrs_none);
			allTexts[1] =  myActivity.getResources().getString(R.string.ds_scrs_Logo);
			allTexts[2] =  myActivity.getResources().getString(R.string.ds_scrs_Foto);
			allTexts[3] =  myActivity.getResources().getString(R.string.ds_scrs_Slide);

			// numTexts becomes 4 minus the number of dropped entries. Entries 0 and 1 are always
			// listed, and the kept optional entries follow in their original order.
			if (myActivity.tMngr.getTestLicenseState(22100) > 'b') numTexts = 3;
			if (myActivity.tMngr.getTestLicenseState(22200) > 'b') numTexts--;

			textVal = new String[numTexts];

			textVal[0] = allTexts[0];
			textVal[1] = allTexts[1];
			numTexts = 2;
			if (myActivity.tMngr.getTestLicenseState(22100) <= 'b') textVal[numTexts++] = allTexts[2];
			if (myActivity.tMngr.getTestLicenseState(22200) <= 'b') textVal[numTexts++] = allTexts[3];


			picker.setMinValue(0);
			picker.setMaxValue(numTexts-1);

			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(textVal);

			// Selects the entry whose text matches the current type. If that type was dropped from
			// the list, position 0 stays selected. allTexts is indexed by screensaverTyp.intWert,
			// so that value has to be 0..3.
			int sel = 0;
			for(i=0; i<numTexts; i++)
			{
				if (allTexts[screensaverTyp.intWert].equals(textVal[i])) sel = i;
			}
			picker.setValue(sel);

			lay.addView(picker);

			new AlertDialog.Builder(myActivity)
					.setTitle(myActivity.getResources().getString(R.string.ds_bildschirmschoner))
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), 
									   new DialogInterface.OnClickListener() 
										{
											@Override
											public void onClick(DialogInterface dlg, int which)
											{
												// Hidden entries shift the picker positions, so the
												// type index is found by comparing the label with
												// the same resource texts rather than taken from the
												// position.
												String[] textVal = picker.getDisplayedValues();
												String wert = textVal[picker.getValue()];
												if(wert.equals(myActivity.getResources().getString(R.string.ds_scrs_none))) screensaverTyp.intWert = 0;
												else if(wert.equals(myActivity.getResources().getString(R.string.ds_scrs_Logo))) screensaverTyp.intWert = 1;
												else if(wert.equals(myActivity.getResources().getString(R.string.ds_scrs_Foto))) screensaverTyp.intWert = 2;
												else if(wert.equals(myActivity.getResources().getString(R.string.ds_scrs_Slide)))   screensaverTyp.intWert = 3;

												myActivity.send(String.format("CST%03d", screensaverTyp.intWert));
											}
										})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();

		}
	};


	/**
	 * Offers "never" plus 2..28 minutes in 2-minute steps, where position p means p*2 minutes. A
	 * stored 10 selects position 5, an odd 7 rounds down to position 3, and values of 0 or above
	 * 28 leave position 0. OK sends CSZ with three digits, for example CSZ010.
	 */
	OnClickListener clickScreensaverZeit = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);

			final NumberPicker picker = new NumberPicker(myActivity);
			int i;

			picker.setMinValue(0);
			picker.setMaxValue(14);

			String[] s = new String[15];
			s[0] = myActivity.getResources().getString(R.string.never);
			for(i=1; i<15; i++) s[i]= String.format("%d %s", i*2, myActivity.getResources().getString(R.string.ds_minutes));

			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(s);

			i = screensaverZeit.intWert/2;
			if(i > 0 && i < s.length) picker.setValue(i);
			lay.addView(picker);

			new AlertDialog.Builder(myActivity)
					.setTitle(myActivity.getResources().getString(R.string.ds_bildschirmschoner))
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) 
						{
							// The stored minutes and the row text are both rebuilt from the picker
							// position before the command is sent.
							screensaverZeit.intWert = picker.getValue()*2;
							screensaverZeit.strWert = (picker.getValue()==0 ? myActivity.getResources().getString(R.string.never) : String.format("%d %s", picker.getValue()*2, myActivity.getResources().getString(R.string.ds_minutes)));
							myActivity.send(String.format("CSZ%03d", screensaverZeit.intWert));		
						}
					})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();

		}
	};


	/**
	 * Same scheme in 5-minute steps up to 85 minutes (18 entries), sent as CSA; position 3 sends
	 * CSA015.
	 */
	OnClickListener clickdunkelZeit = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);

			final NumberPicker picker = new NumberPicker(myActivity);
			int i;

			picker.setMinValue(0);
			picker.setMaxValue(17);

			String[] s = new String[18];
			s[0] = myActivity.getResources().getString(R.string.never);
			for(i=1; i<18; i++) s[i]= String.format("%d %s", i*5, myActivity.getResources().getString(R.string.ds_minutes));

			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(s);

			i = dunkelZeit.intWert/5;
			if(i > 0 && i < s.length) picker.setValue(i);
			lay.addView(picker);

			new AlertDialog.Builder(myActivity)
					.setTitle(myActivity.getResources().getString(R.string.ds_dunkelzeit))
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) 
						{
							dunkelZeit.intWert = picker.getValue()*5;
							dunkelZeit.strWert = (picker.getValue()==0 ? myActivity.getResources().getString(R.string.never) : String.format("%d %s", picker.getValue()*5, myActivity.getResources().getString(R.string.ds_minutes)));
							myActivity.send(String.format("CSA%03d", dunkelZeit.intWert));		
						}
					})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();

		}
	};


	/**
	 * Same scheme in 5-minute steps up to 180 minutes (37 entries), sent as CSO.
	 */
	OnClickListener clickstandbyZeit = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);

			final NumberPicker picker = new NumberPicker(myActivity);
			int i;

			picker.setMinValue(0);
			picker.setMaxValue(36);

			String[] s = new String[37];
			s[0] = myActivity.getResources().getString(R.string.never);
			for(i=1; i<37; i++) s[i]= String.format("%d %s", i*5, myActivity.getResources().getString(R.string.ds_minutes));

			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(s);

			i = standbyZeit.intWert/5;
			if(i > 0 && i < s.length) picker.setValue(i);
			lay.addView(picker);

			new AlertDialog.Builder(myActivity)
					.setTitle(myActivity.getResources().getString(R.string.ds_standbyzeit))
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) 
						{
							// Firmware below 1.24 stops the OK with the update note and changes
							// nothing.
							if(CheckVersion(1, 24, true) == false) return;
							standbyZeit.intWert = picker.getValue()*5;
							standbyZeit.strWert = (picker.getValue()==0 ? myActivity.getResources().getString(R.string.never) : String.format("%d %s", picker.getValue()*5, myActivity.getResources().getString(R.string.ds_minutes)));
							myActivity.send(String.format("CSO%03d", standbyZeit.intWert));		
						}
					})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();

		}
	};


	/**
	 * Needs firmware 1.9 or later. After confirmation it sends CA1; the row text changes only when
	 * an A2 reply reaches receivString.
	 */
	OnClickListener clickStandardAnzeige = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(CheckVersion(1, 9, true) == false) return;

			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(myActivity);
			tv.setText("\n" + myActivity.getResources().getString(R.string.ds_default_set) + "\n");
			lay.addView(tv);

			new AlertDialog.Builder(myActivity)
					.setTitle(R.string.ds_default)
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), 
										new DialogInterface.OnClickListener() 
											{ 
												@Override public void onClick(DialogInterface dlg, int which) {
													myActivity.send("CA1"); 
												} 
											})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();
		}
	};


	/**
	 * Needs firmware 1.8. It sends CC11, the same prefix the dialog's live preview uses for type
	 * 1, and then opens the calibration dialog on a copy of hslFilter.
	 */
	OnClickListener clickColorFilter = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(CheckVersion(1, 8, true) == false) return;

			myActivity.send("CC11");
			new CfgColorCalibration(CfgColorCalibration.TYPE_RG, hslFilter);
		}
	};

	/**
	 * Same flow for type 2 on hslBiBal, starting with CC21.
	 */
	OnClickListener clickColorBibal = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(CheckVersion(1, 8, true) == false) return;

			myActivity.send("CC21");
			new CfgColorCalibration(CfgColorCalibration.TYPE_BB, hslBiBal);
		}
	};


	/**
	 * Same flow for type 3 on hslColor, starting with CC31.
	 */
	OnClickListener clickColorColor = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(CheckVersion(1, 8, true) == false) return;

			myActivity.send("CC31");
			new CfgColorCalibration(CfgColorCalibration.TYPE_SONST, hslColor);
		}
	};


	/**
	 * fotoAdjust[X3] holds hundredths, and the loop replaces it with the smallest index n for
	 * which 10^((n-100)/100) reaches that value. This is the inverse of the mapping in save() and
	 * refresh(). A stored 100 (1.00) gives n = 100, 200 (2.00) gives n = 131 because 10^0.31 is
	 * about 2.04, and 999 gives n = 200, the slider maximum. The array is changed in place.
	 */
	OnClickListener clickFotoAdjust = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(CheckVersion(1, 8, true) == false) return;

			myActivity.send("F1");
			double color = (double)fotoAdjust[CfgColorCalibration.X3] / 100.0;
			for(fotoAdjust[CfgColorCalibration.X3]=0; Math.pow(10.0, (double)(fotoAdjust[CfgColorCalibration.X3] - 100) / 100.0) < color; fotoAdjust[CfgColorCalibration.X3]++);
			new CfgColorCalibration(CfgColorCalibration.TYPE_HKG, fotoAdjust);
		}
	};


	/**
	 * Passes color and size as a two-element array, so a size of -1 reaches the dialog and hides
	 * its size slider. No preview command is sent before the dialog opens.
	 */
	OnClickListener clickColorMKH = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(CheckVersion(1, 8, true) == false) return;

			int hsv[] = new int[2];

			hsv[0] = mkhRahmenfarbe;
			hsv[1] = mkhRahmenGröße;
			new CfgColorCalibration(CfgColorCalibration.TYPE_MKH, hsv);
		}
	};


	/**
	 * receivString attaches this long-click handler to the size row when the serial starts with
	 * PBX. It needs firmware 1.15 and offers 5..80 inches, labelled with inches and cm; for
	 * example 40 shows 40" (101cm), since 40*2.54 = 101.6 is truncated.
	 */
	OnLongClickListener clickScreenSize = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			if( CheckVersion(1, 15, true) == false ) return false;

			LinearLayout lay = new LinearLayout(myActivity);
			lay.setOrientation(LinearLayout.VERTICAL);

			final NumberPicker picker = new NumberPicker(myActivity);
			int i;
			int numTexts;

			// The picker minimum is 5, so picker value v shows label index v-5, which gives 76
			// labels for 5..80.
			numTexts = 80 - 5 + 1;

			picker.setMinValue(5);
			picker.setMaxValue(80);

			String[] textVal = new String[numTexts];
			for(i=0; i<numTexts; i++) 
				textVal[i] = String.format("%d\" (%dcm)", i+5, (int)((i+5)*2.54));

			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(textVal);

			if(infoSize.intWert > 0 && infoSize.intWert < 81) picker.setValue(infoSize.intWert);
			lay.addView(picker);


			RadioGroup rgGroup = null;
			// The separation choice appears only for devTypes 16 and 32, and only after SX has
			// been received. The second and third buttons take their ids from the licensed code,
			// and the third is enabled only for licensed codes 3 or 4.
			if( theSepUsed != -1 && theSepLic != -1 && (myActivity.myPolaphor.devType == 16/*PolaSkop*/ || myActivity.myPolaphor.devType == 32/*PolaphorBox*/) )
			{
				TextView tv = new TextView(myActivity);
				tv.setText(myActivity.getResources().getString(R.string.dis_separation) + ":");
				lay.addView(tv);

				rgGroup = new RadioGroup(myActivity);

				RadioButton rbR_L = new RadioButton(myActivity);
				rbR_L.setId(SEP_RG);
				rbR_L.setText(myActivity.getResources().getString(R.string.dis_rg));
				rgGroup.addView(rbR_L);

				RadioButton rbRL = new RadioButton(myActivity);
				rbRL.setId(theSepLic==1 ? SEP_RET_GL : SEP_RET_GR);
				rbRL.setText(myActivity.getResources().getString(R.string.dis_lines));
				rgGroup.addView(rbRL);

				RadioButton rbR_L2 = new RadioButton(myActivity);
				rbR_L2.setId(theSepLic==4 ? SEP_SBS_OR : SEP_SBS_OL);
				rbR_L2.setText(myActivity.getResources().getString(R.string.dis_over));
				rbR_L2.setEnabled(theSepLic==4||theSepLic==3);
				rgGroup.addView(rbR_L2);

				// Checks the button that matches the code in use; codes 5 and 6 match no case, so
				// no button starts checked.
				switch(theSepUsed)
				{
				case SEP_RG:    rbR_L.toggle(); break;
				case SEP_SBS_OL:
				case SEP_SBS_OR: rbR_L2.toggle(); break;
				case SEP_RET_GL:
				case SEP_RET_GR: rbRL.toggle(); break;
				}
				lay.addView(rgGroup);
			}
			final RadioGroup rgTrennung = rgGroup;

			new AlertDialog.Builder(myActivity)
					.setTitle(myActivity.getResources().getString(R.string.di_size))
					.setView(lay)
					.setPositiveButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) 
						{
							// The size is kept in inches and sent in millimeters, so 40 inches
							// sends CSS1016 (40*25.4). The separation is then sent as
							// used*100+licensed, so used 3 with licensed 4 sends CSX0304.
							infoSize.intWert = picker.getValue();
							myActivity.send(String.format(Locale.US, "CSS%04d", (int)(((double)infoSize.intWert)*25.4)));
							if(rgTrennung != null)
							{
								theSepUsed = rgTrennung.getCheckedRadioButtonId();
								myActivity.send(String.format(Locale.US, "CSX%04d", theSepUsed*100+theSepLic));
							}
						}
					})
					.setNegativeButton(myActivity.getResources().getString(R.string.cancel), null).show();

			return true;
		}
	};


	/**
	 * bIsActive ignores repeated taps while a check or its follow-up dialogs are pending. The
	 * paths shown reset it, and the download offer resets it only once Yes or No is pressed.
	 */
	OnClickListener clickUpdateCheck = new OnClickListener()
	{
		boolean bIsActive = false;

		@Override
		public void onClick(View v)
		{
			if( bIsActive ) return;

			// While a file transfer is running, the hidden progress dialog is shown again instead
			// of a new check starting.
			if(myActivity.mBluetoothModul.isFiletransferActive()) { myActivity.mBluetoothModul.showHiddenProgressdialog(); bIsActive=false; return; }
			bIsActive = true;

			// A device with its own internet access is asked to check itself; its answer comes
			// back as a U0 field in receivString.
			if(bDevHasInternet)
			{
				myActivity.send("CU0");
				bIsActive = false;
				return;
			}

			byte b[];
			String s1[] = { "Version.inf", "Version.info" };
			String s2, urla;
			int main, sub;
			int installedMain, installedSub;

			// The local check cannot compare anything before the v field has set the firmware
			// text.
			if( infoSW.strWert==null ) { bIsActive = false; return; } // non sappiamo ancora quale firmware è caricato sul dispositivo

			ConnectivityManager m = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo ni = m.getActiveNetworkInfo();

			// Se c'è connessione ad internet, scarca, altrimenti avvisa l'impossibilità di controllare la versione. Nel frattempo se possibile cerca aggiornamenti delle immagini.
			if( ni!=null && ni.isConnected() )
			{
				// cerco la versione sotto internet
				urla = "https://downloads.vendor.example/";
				// The update folder depends on devType: codes 32 and 2 share one folder, and every
				// code not listed uses the default folder.
				switch(myActivity.myPolaphor.devType)
				{
				case 32/*PolaphorBox*/:   urla += "PolaphorBox/Update/";      break;
				case 16/*PolaSkop*/:      urla += "PolaSkop3D/Update/";      break;
				case 2/*PolaphorHD*/:     urla += "PolaphorBox/Update/";    break;
				default:
					urla += "Miniphor/Update/";
				}

				// Firmware 1.10 and later reads the longer version file name; older firmware reads
				// the shorter one.
				installedMain = getMainVersion(infoSW.strWert);
				installedSub = getSubVersion(infoSW.strWert);

				if( installedMain > 1 || (installedMain == 1 && installedSub >= 10 ) )
				{
					urla += s1[1];
				}
				else
				{
					urla += s1[0];
				}

				InternetDownload dl = new InternetDownload(urla);
				dl.start();
				while( dl.IsRunning() )
				{
					// busy wait until the download has finished
				}

				// GetBuffer is read only after IsRunning turns false. A null or empty buffer means
				// the version could not be checked, and the user is told so.
				if( null == (b=dl.GetBuffer()) )
				{
					Hinweis(myActivity.getResources().getString(R.string.di_update_title), myActivity.getResources().getString(R.string.update_uncheckable));
					bIsActive = false;
					return;
				}

				if( b.length == 0 )
				{
					Hinweis(myActivity.getResources().getString(R.string.di_update_title), myActivity.getResources().getString(R.string.update_uncheckable));
					bIsActive = false;
					return;
				}

				// Each byte is widened to a char, so the file is read as single-byte text and then
				// parsed like "1.27".
				char[] c = new char[b.length];
				for(int i=0; i<b.length; i++) c[i] = (char)b[i];
				s2 = String.valueOf(c);

				main = getMainVersion(s2);
				sub = getSubVersion(s2);

				// Taken when the server version is not newer; for example server 1.27 against
				// installed 1.27 or 1.30. Image updates are tried next, and the no-update note
				// appears only when imageUpdate finds none.
				if( main<= installedMain && ( main!=installedMain || sub<=installedSub ) )
				{
					if( imageUpdate() == false )
					{
						Hinweis(myActivity.getResources().getString(R.string.di_update_title), myActivity.getResources().getString(R.string.update_unavailable));
					}
					bIsActive = false;
				}
				else if( installedMain < 1 || (installedMain == 1 && installedSub < 27 ) )
				{
					String s = String.format(Locale.US, "%s: %s\n%s: %s\n\n%s", myActivity.getResources().getString(R.string.update_actv), infoSW.strWert, myActivity.getResources().getString(R.string.update_availv), s2,
							                                                     myActivity.getResources().getString(R.string.update_manual));
					Hinweis(myActivity.getResources().getString(R.string.di_update_title), s);
					bIsActive = false;
				}
				else
				{
					String s = String.format(Locale.US, "%s\n\n%s: %s\n%s:%s", myActivity.getResources().getString(R.string.update_available), myActivity.getResources().getString(R.string.update_actv),
							infoSW.strWert, myActivity.getResources().getString(R.string.update_availv), s2);
					new AlertDialog.Builder(myActivity)
							.setTitle(myActivity.getResources().getString(R.string.di_update_title))
							.setMessage(s)
							.setPositiveButton(myActivity.getResources().getString(R.string.yes), 
											   new DialogInterface.OnClickListener() 
												{
													@Override
													public void onClick(DialogInterface dlg, int which)
													{
														// The package path depends on devType in the same
														// way as the version folder. The file is saved under
														// the Bluetooth module's transfer name for FID_APK.
														String urlApk = "https://downloads.vendor.example/";
														switch(myActivity.myPolaphor.devType)
														{
														case 32/*PolaphorBox*/:   urlApk += "PolaphorBox/Update/Polaphor.apk";      break;
														case 16/*PolaSkop*/:      urlApk += "PolaSkop3D/Update/PolaSkop3D.apk";      break;
														case 2/*PolaphorHD*/:     urlApk += "PolaphorBox/Update/Polaphor.apk";    break;
														default:
															urlApk += "Miniphor/Update/Miniphor.apk";
														}


														final InternetDownload dl = new InternetDownload(urlApk, myActivity.mBluetoothModul.getTransferFilename(Bluetooth.FID_APK, (byte)0));
														// progress is a field shared with the U2 handling in
														// receivString and with imageUpdate. Here it is
														// handed to the download, and completion reaches the
														// activity handler as MSG_DOWNLOAD_COMPLETE with
														// MSGPARAM_DOWNLOAD_APK.
														progress = new ProgressDialog(myActivity);
														progress.setMax(100);
														progress.setProgress(0);
														progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
														progress.setCancelable(false);
														progress.setTitle("Download");
														progress.setIndeterminate(false);
														progress.setCanceledOnTouchOutside(false);
														progress.setButton(DialogInterface.BUTTON_NEUTRAL, myActivity.getResources().getString(R.string.cancel), 
																															  new DialogInterface.OnClickListener() 
																															  {
																																@Override
																																public void onClick(DialogInterface arg0, int arg1)
																																{
																																	progress.dismiss();
																																	dl.cancel();
																																	bIsActive = false;
																																}
																															  });
														progress.show();

														dl.progressDialog = progress;
														dl.msgHandler = myActivity.mHandler;
														dl.msg2Send = MainActivity.MSG_DOWNLOAD_COMPLETE;
														dl.msgParam = MainActivity.MSGPARAM_DOWNLOAD_APK;
														dl.start();

														// The busy flag is released once the download has
														// started, not when it finishes.
														bIsActive = false;
													}
												})
								   .setNegativeButton(myActivity.getResources().getString(R.string.no), 
										              new DialogInterface.OnClickListener() 
														{
															@Override
															public void onClick(DialogInterface dlg, int which)
															{
																bIsActive = false;
															}
														}).show();
				}
			}
			else
			{
				Hinweis(myActivity.getResources().getString(R.string.di_update_title), myActivity.getResources().getString(R.string.di_update_nointernet));
				bIsActive = false;
			}
		}
	};



	/**
	 * The rows keep their previous or default values until the replies to these two requests are
	 * parsed by receivString.
	 */
	public void show()
	{
		dlgMain.show();
		myActivity.send("C?"); // get current values
		myActivity.send("CB"); // get image test IDs and dates
	}



	/**
	 * Maps a test id to the base name of its image files. Each range such as 25000..25832 shares
	 * one name, listed single ids have their own, and 22300 picks a German or generic name from
	 * the default locale's language. Ids not listed give an empty name.
	 */
	private String getImageBaseFilename( int testID )
	{		
		String baseFilename="";
		if( testID >= 25000 && testID <= 25832 ) baseFilename="easter";
		else if( testID >= 26000 && testID <= 26832 ) baseFilename="mountain";
		else if( testID >= 27000 && testID <= 27832 ) baseFilename="girl_rock";
		else if( testID >= 28000 && testID <= 28832 ) baseFilename="caribbean_beach";
		else if( testID >= 29000 && testID <= 29832 ) baseFilename="summer";
		else if( testID >= 30000 && testID <= 30832 ) baseFilename="cuba";
		else if( testID >= 31000 && testID <= 31832 ) baseFilename="hotel";
		else if( testID >= 32000 && testID <= 32832 ) baseFilename="meer";
		else if( testID >= 33000 && testID <= 33832 ) baseFilename="saulen";
		else if( testID >= 34000 && testID <= 34932 ) baseFilename="lake_green";
		else if( testID == 22000 ) baseFilename="logo";
		else if( testID == 22100 || testID == 22132 ) baseFilename="foto";
		else if( testID == 22200 ) baseFilename="slide";
		else if( testID == 22300 ) baseFilename=Locale.getDefault().getLanguage().equalsIgnoreCase("de") ? "auge_de" : "auge_xx";
		else if( testID == 22400 || testID == 22432 ) baseFilename="foto1";
		else if( testID == 22500 || testID == 22532 ) baseFilename="foto2";
		else if( testID == 22600 || testID == 22632 ) baseFilename="foto3";
		else if( testID == 22700 || testID == 22732 ) baseFilename="foto4";
		else if( testID == 35000 ) baseFilename="desk";

		return baseFilename;
	}


	/**
	 * Fills the three update queues. For each of the device's test ids it asks the server for the
	 * last-modified time of every candidate file and queues a file when that time is newer than
	 * the device's date for the id. It returns the queue length, or 0 before a CB reply has set
	 * the arrays.
	 */
	private int createImageUpdateList()
	{
		int i, j;

		if(deviceImageTestID == null) return 0;

		imageUpdateUrl = new LinkedList<String>();
		imageUpdateFID = new LinkedList<Byte>();
		imageUpdateIID = new LinkedList<Byte>();

		// Test

		String url;
		// Test images are stored in a folder named after the device resolution, 1920x1080 until a
		// P field changes it.
		url = String.format(Locale.US, "http://downloads.vendor.example/Sehzeichen/%dx%d/", devicePixelSize.x, devicePixelSize.y);

		// Suffix table indexed by file id. Index 0 is never used by the loop, so ids 1..14 are
		// tried, and the id queued is the suffix index.
		String[] filept = {"", "", "_l", "_r", "_rl", "_2_l", "_2_r", "_2_rl", "_4o", "_4o_l", "_4o_r", "_4o_rl", "4o_2_l", "_4o_2_r", "4o_2_rl" };

		for(i=0; i<deviceImageTestID.length; i++)
		{
			String baseFilename = getImageBaseFilename( deviceImageTestID[i] );
			// If the first variant (j = 1) is not newer, the other variants of that id are
			// skipped. Otherwise each later variant is checked on its own. The contains check
			// keeps ids that share a base name from queuing the same URL twice.
			for(j=1; j<15; j++)
			{
				String u;
				u = url + baseFilename + filept[j] + ".pg3";
				InternetDownload id_test = new InternetDownload(u);
				if( id_test.getLastModified() > deviceImageDate[i] )
				{
					if( !imageUpdateUrl.contains(u) )
					{
						imageUpdateUrl.add(u);
						imageUpdateFID.add((byte)j);
						imageUpdateIID.add( getIID(deviceImageTestID[i]) );
					}
				}
				else if (j==1) break;
			}
		}



		// Logo

		url = String.format(Locale.US, "http://downloads.vendor.example/%s", getDeviceName( true ));
		String serial = infoSN.strWert;

		// Logo and photo files are per device: the folder uses the spaceless device name and the
		// file name uses the serial from the NB field. Ids not listed keep fid -1 and are skipped.
		for(i=0; i<deviceImageTestID.length; i++)
		{
			String u = "";
			int fid = -1;
			int iid = -1;
			switch( deviceImageTestID[i] )
			{
				// Plain and 3D variants of a photo use file ids 0x16 and 0x17 and share an image
				// slot; for example, 22400 and 22432 both go to slot 1.
				case 22000: fid = 0x15; u = String.format(Locale.US, "%s/Logo/%s.logo", url, serial); iid = 0; break;
				case 22100: fid = 0x16; u = String.format(Locale.US, "%s/Logo/%s.foto", url, serial); iid = 0; break;
				case 22132: fid = 0x17; u = String.format(Locale.US, "%s/Logo/%s.foto3D", url, serial); iid = 0; break;
				case 22400: fid = 0x16; u = String.format(Locale.US, "%s/Logo/%s.foto2", url, serial); iid = 1;break;
				case 22432: fid = 0x17; u = String.format(Locale.US, "%s/Logo/%s.foto3D2", url, serial); iid = 1;break;
				case 22500: fid = 0x16; u = String.format(Locale.US, "%s/Logo/%s.foto3", url, serial); iid = 2;break;
				case 22532: fid = 0x17; u = String.format(Locale.US, "%s/Logo/%s.foto3D3", url, serial); iid = 2;break;
				case 22600: fid = 0x16; u = String.format(Locale.US, "%s/Logo/%s.foto4", url, serial); iid = 3; break;
				case 22632: fid = 0x17; u = String.format(Locale.US, "%s/Logo/%s.foto3D4", url, serial); iid = 3; break;
				case 22700: fid = 0x16; u = String.format(Locale.US, "%s/Logo/%s.foto5", url, serial); iid = 4; break;
				case 22732: fid = 0x17; u = String.format(Locale.US, "%s/Logo/%s.foto3D5", url, serial); iid = 4; break;
			}

			if( fid > -1 )
			{
				InternetDownload id_test = new InternetDownload(u);
				if( id_test.getLastModified() > deviceImageDate[i] )
				{
					imageUpdateUrl.add(u);
					imageUpdateFID.add((byte)fid);
					imageUpdateIID.add((byte)iid);
				}
			}
		}



		url = String.format(Locale.US, "http://downloads.vendor.example/Sehzeichen/%dx%d", devicePixelSize.x, devicePixelSize.y);
		// Overlay images are also checked against each id's device date, under the resolution
		// folder.
		for(i=0; i<deviceImageTestID.length; i++)
		{
			String u = "";
			int fid = -1;
			int iid = -1;
			// every listed ID falls through to fid 0x1A / iid 3
			switch( deviceImageTestID[i] )
			{
				// Each case sets u only while it is still empty, so falling through keeps the name
				// of the case that matched, and only the last case sets the ids. For example,
				// 10305 keeps ARBlend3 and reaches fid 0x1A with slot 3.
				case 10105: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARBlend1.pg3", url);
				case 10205: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARBlend2.pg3", url);
				case 10305: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARBlend3.pg3", url);
				case 10405: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARBlend4.pg3", url);
				case 10605: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARMadHor1.pg3", url);
				case 10705: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARMadHor2.pg3", url);
				case 10805: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARMadVer1.pg3", url);
				case 10905: if (u.isEmpty()) u = String.format(Locale.US, "%s/ARMadVer2.pg3", url);
				case 50000: if (u.isEmpty()) u = String.format(Locale.US, "%s/note.pg3", url);
				case 50100: if (u.isEmpty()) u = String.format(Locale.US, "%s/map.pg3", url);
				case 50200: if (u.isEmpty()) u = String.format(Locale.US, "%s/med.pg3", url); fid = 0x1A; iid = 3; break;
			}

			if( fid > -1 )
			{
				InternetDownload id_test = new InternetDownload(u);
				if( id_test.getLastModified() > deviceImageDate[i] )
				{
					imageUpdateUrl.add(u);
					imageUpdateFID.add((byte)fid);
					imageUpdateIID.add((byte)iid);
				}
			}
		}

		// The id queues have the same length, because every queued file adds one entry to each
		// queue.
		return imageUpdateUrl.size();
	}


	/**
	 * Returns false only when no newer images were found, which lets the update check show its
	 * no-update note. Otherwise it asks twice, first the offer and then a warning, before
	 * downloading. The dialogs do not block, so true is returned before the user answers.
	 */
	private boolean imageUpdate()
	{
		boolean ret = false;

		final int num = createImageUpdateList(); // Creo lista dei miglioramenti

		if(num > 0)
		{
			String s;
			s = myActivity.getResources().getString(R.string.update_images_available);
			// The localized text holds a [num] placeholder that is replaced by the count.
			s = s.replace("[num]", String.format(Locale.US, "%d", num) );

			new AlertDialog.Builder(myActivity)
					.setTitle(R.string.di_update_title)
					.setMessage(s)
					.setPositiveButton(R.string.yes, 
									   new DialogInterface.OnClickListener() 
										{
											@Override
											public void onClick(DialogInterface dlg, int which)
											{
												new AlertDialog.Builder(myActivity)
														.setTitle(R.string.di_update_title)
														.setMessage(R.string.update_warning)
														.setPositiveButton(R.string.yes, 
																		   new DialogInterface.OnClickListener() 
																			{
																				@Override
																				public void onClick(DialogInterface dlg, int which)
																				{
																					int i;
																					int[] fid = new int[num];
																					int[] iid = new int[num];

																					for(i=0; i<num; i++)
																					{
																						fid[num-1-i] = imageUpdateFID.poll().byteValue();
																						iid[num-1-i] = imageUpdateIID.poll().byteValue();
																					}

																					Queue<String> urlString = new LinkedList<String>();
																					String cacheDir = myActivity.getCacheDir().toString();
																					// Each download target is a cache file named
																					// DL<fid>_<iid>.jpg, for example DL3_0.jpg.
																					for(i=0; i<num; i++)
																					{
																						urlString.add( String.format(Locale.US, "%s/DL%d_%d.jpg", cacheDir, fid[i], iid[i]) );

																					}
																					progress = new ProgressDialog(myActivity);
																					// The list download gets the URL queue, the target
																					// names and the progress dialog. Cancel stops it and
																					// closes the dialog; completion reaches the activity
																					// handler with MSGPARAM_DOWNLOAD_IMAGES.
																					final InternetDownload dl = new InternetDownload(imageUpdateUrl, urlString, progress);
																					progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
																					progress.setCancelable(false);
																					progress.setMax(100);
																					progress.setTitle("Download");
																					progress.setIndeterminate(false);
																					progress.setCanceledOnTouchOutside(false);
																					progress.setButton(DialogInterface.BUTTON_NEUTRAL, 
																									   myActivity.getResources().getString(R.string.cancel), 
																									   new DialogInterface.OnClickListener() 
																									    {
																											@Override
																											public void onClick(DialogInterface arg0, int arg1)
																											{
																												dl.cancel();
																												progress.dismiss();
																											}
																									    });
																					progress.show();

																					dl.msgHandler = myActivity.mHandler;
																					dl.msg2Send = MainActivity.MSG_DOWNLOAD_COMPLETE;
																					dl.msgParam = MainActivity.MSGPARAM_DOWNLOAD_IMAGES;
																					dl.start();
																				}
																			})
														.setNegativeButton(R.string.no, null).show();
											}
										})
					.setNegativeButton(R.string.no, null).show();

			ret = true;
		}

		return ret;
	}




	/**
	 * Builds the row list under bold section headings inside a ScrollView. Rows are added
	 * depending on devType, a flag on the activity and isVersionLight, so a Parameter can exist
	 * without a visible row while its tvWert still receives updates.
	 */
	private View getMainDialogContentView()
	{
		llMain = new LinearLayout(myActivity);
		llMain.setOrientation(LinearLayout.VERTICAL);


		TextView tv = new TextView(myActivity);
		tv.setText("\n" + myActivity.getResources().getString(R.string.local_settings));
		tv.setTypeface(null, Typeface.BOLD);
		llMain.addView(tv);

		llMain.addView(distance.GetView(myActivity.getResources().getString(R.string.ls_distance), String.format("%d cm",distance.intWert), clickDistance));

		// The mirror row is left out for devTypes 8, 4 and 128, the same three types that use the
		// first distance table.
		if(myActivity.myPolaphor.devType != 8/*mikrophor*/ && myActivity.myPolaphor.devType != 4/*Miniphor2*/ && myActivity.myPolaphor.devType != 128/*Miniphor 3D*/)
			llMain.addView(spiegeln.GetView(myActivity.getResources().getString(R.string.ls_mirror), EinAus(spiegeln.intWert == 1), clickSpiegel));


		tv = new TextView(myActivity);
		tv.setText("\n" + myActivity.getResources().getString(R.string.display_settings));
		tv.setTypeface(null, Typeface.BOLD);
		llMain.addView(tv);

		llMain.addView( screensaverTyp.GetView(myActivity.getResources().getString(R.string.ds_bildschirmschoner),
											   myActivity.getResources().getString( screensaverTyp.intWert==0   ? R.string.ds_scrs_none : 
																					screensaverTyp.intWert==1   ? R.string.ds_scrs_Logo : 
																					screensaverTyp.intWert==2   ? R.string.ds_scrs_Foto : 
																					                              R.string.ds_scrs_Slide), 
											   clickScreensaver) );
		llMain.addView( screensaverZeit.GetView(myActivity.getResources().getString(R.string.ds_aktivierzeit), 
											    String.format("%d %s", screensaverZeit.intWert, myActivity.getResources().getString(R.string.ds_minutes)),
											    clickScreensaverZeit) );
		llMain.addView( dunkelZeit.GetView(myActivity.getResources().getString(R.string.ds_dunkelzeit), 
											    String.format("%d %s", dunkelZeit.intWert, myActivity.getResources().getString(R.string.ds_minutes)),
											    clickdunkelZeit) );

		// The standby row appears only for those same three types, matching the CSO command in
		// clickstandbyZeit.
		if(myActivity.myPolaphor.devType == 4/*Miniphor*/ || myActivity.myPolaphor.devType == 8/*Mikrophor*/ || myActivity.myPolaphor.devType == 128/*Miniphor3D*/ )
			llMain.addView( standbyZeit.GetView(myActivity.getResources().getString(R.string.ds_standbyzeit), 
												String.format("%d %s", standbyZeit.intWert, myActivity.getResources().getString(R.string.ds_minutes)),
												clickstandbyZeit) );

		llMain.addView( standardAnzeige.GetView(myActivity.getResources().getString(R.string.ds_default),
												standardAnzeige.strWert,
												clickStandardAnzeige ) );



		// The whole color section is skipped when this activity flag is set.
		if(!myActivity.HEINAMANN_WOLLENHAUPT)
		{
			tv = new TextView(myActivity);
			tv.setText("\n" + myActivity.getResources().getString(R.string.ds_colors));
			tv.setTypeface(null, Typeface.BOLD);
			llMain.addView(tv);

			llMain.addView( farbenRG.GetView(myActivity.getResources().getString(R.string.ds_color_rg), 
											 farbenRG.strWert, 
										     clickColorFilter) );
			if(!myActivity.myPolaphor.isVersionLight) llMain.addView( farbenBiBal.GetView(myActivity.getResources().getString(R.string.ds_color_bb), 
																						  farbenBiBal.strWert, 
																						  clickColorBibal) );
			llMain.addView( farbenSonst.GetView(myActivity.getResources().getString(R.string.ds_color_sonst), 
												farbenSonst.strWert, 
												clickColorColor) );

			// The photo adjustment row appears only for devTypes 32 and 16.
			if(myActivity.myPolaphor.devType == 32/*Box*/ || myActivity.myPolaphor.devType == 16/*PolaSkop*/)
				llMain.addView( fotoanpassung.GetView(myActivity.getResources().getString(R.string.ds_foto_adjust), 
												  fotoanpassung.strWert, 
												  clickFotoAdjust) );

			llMain.addView( rahmenMKH.GetView(myActivity.getResources().getString(R.string.ds_color_mkh), 
											  String.format("%d", (int)rahmenMKH.intWert),
											  clickColorMKH) );
		}


		tv = new TextView(myActivity);
		tv.setText("\n" + myActivity.getResources().getString(R.string.devinfo));
		tv.setTypeface(null, Typeface.BOLD);
		llMain.addView(tv);

		// The info rows have no click listener; the size row may get a long-click listener later
		// from the NB field in receivString.
		llMain.addView( infoSN.GetView(myActivity.getResources().getString(R.string.di_sn), 
				                       String.format("%d", infoSN.intWert),
				                       null) );

		llMain.addView( infoSize.GetView(myActivity.getResources().getString(R.string.di_size), 
				                         String.format("%d\"", infoSize.intWert),
				                         null) );

		llMain.addView( infoMAC.GetView(myActivity.getResources().getString(R.string.di_bt_mac), infoMAC.strWert, null) );

		llMain.addView( infoSW.GetView(myActivity.getResources().getString(R.string.di_sw_version), String.format("%d", infoSW.intWert), null) );


		Button button;
		button = new Button(myActivity);
		button.setText(myActivity.getResources().getString(R.string.di_update_check));
		// The update check is the only action at the bottom of the list.
		button.setOnClickListener(clickUpdateCheck);
		llMain.addView(button);

		ScrollView sv = new ScrollView(myActivity);
		sv.addView(llMain);
		return sv;
	}


	/**
	 * Parses one reply that starts with 'C'. i points at a tag character, and the digits that
	 * follow it are read into d with j left after them. Tags with fixed-width fields move i
	 * themselves and continue; the others fall through to i = j. The B tag uses the rest of the
	 * string and returns.
	 */
	public void receivString(String recStr)
	{
		int i, c, j, d;

		if(recStr.charAt(0) != 'C') return;
		if(recStr.length() >= 2 && recStr.charAt(1) == 'V') return; // versione software di controller, ma non binocontrol

		i = 1;
		// The loop stops before the last character, so a tag in the final position is not handled.
		while(i<recStr.length()-1)
		{
			c = recStr.charAt(i);
			j = i+1;
			// For "D0350", d becomes 350 and j points just after the last digit; when a letter
			// follows the tag, d stays 0 and j is i+1.
			for(d=0; j<recStr.length() && recStr.charAt(j) >= '0' && recStr.charAt(j) <= '9'; j++) d = d*10 + recStr.charAt(j)-'0';

			switch(c)
			{
			case 'M': // Spiegel
				spiegeln.intWert = d;
				if(spiegeln.tvWert != null) spiegeln.tvWert.setText("    " + EinAus(d == 1));
				break;

			case 'I': // Internet
				bDevHasInternet = (d == 1);
				break;

			case 'D': // Distanz
				distance.intWert = d;
				if(distance.tvWert != null) distance.tvWert.setText(String.format("    %d cm", distance.intWert));
				break;

			// The fields after CB are id:date pairs, each ending with ';', so "CB22000:5;25000:7;"
			// gives two entries. Each id is read with atoi up to ':' and each date with atol from
			// the character after it. start then moves past the next ';'. The fixed start index 2
			// means B has to be the first tag.
			case 'B': // AD LOGOS Disponibili
				int num = 0;
				for(int k=2; k<recStr.length(); k++) if(recStr.charAt(k) == ';') num++;
				deviceImageTestID = new int[num];
				deviceImageDate = new long[num];
				int start = 2;
				for(int k=0; k<deviceImageTestID.length; k++)
				{
					for(j=start; recStr.charAt(j) != ':'; j++);
					deviceImageTestID[k] = atoi(recStr.substring(start, j));
					deviceImageDate[k] = atol(recStr.substring(j+1));
					for(; recStr.charAt(start) != ';'; start++);
					start++;
				}
				return;

			// Three three-digit fields follow, so F100100200 displays 1.00 1.00 2.00. d has
			// already taken all nine digits, so i = j skips them.
			case 'F':
				for(int k=0; k<3; k++)
				{
					int pos = i+1 + k*3;
					fotoAdjust[k] = Integer.valueOf(recStr.substring(pos, pos+3));
				}
				fotoanpassung.strWert = String.format(Locale.US, "    %4.2f %4.2f %4.2f", (double)fotoAdjust[CfgColorCalibration.X1] / 100.0, 
						                                                                 (double)fotoAdjust[CfgColorCalibration.X2] / 100.0,
                                                                        					 (double)fotoAdjust[CfgColorCalibration.X3] / 100.0);
				if(fotoanpassung.tvWert != null) fotoanpassung.tvWert.setText(fotoanpassung.strWert);
				break;

			// The sub-tag selects the array: B carries seven three-digit fields (21 digits), and F
			// and C carry six (18). j is set to i+23 or i+20, which counts the tag, the sub-tag
			// and the digits.
			case 'C':
				if(recStr.charAt(i+1) == 'B')
				{
					for(int k=0; k<7; k++)
					{
						int pos = 2 + i + k*3;
						hslBiBal[k] = myActivity.String2UInt(recStr, pos, pos+3);
					}
					// The row shows hue and value for each side plus the background, for example
					// "0° 255;  120° 255;  50".
					farbenBiBal.strWert = String.format(Locale.US, "    %d° %d;  %d° %d;  %d", hslBiBal[0], hslBiBal[2], hslBiBal[3], hslBiBal[5], hslBiBal[6]);
					if(farbenBiBal.tvWert != null) farbenBiBal.tvWert.setText(farbenBiBal.strWert);
					j = i + 23;
				}
				if(recStr.charAt(i+1) == 'F')
				{
					for(int k=0; k<6; k++)
					{
						int pos = 2 + i + k*3;
						hslFilter[k] = myActivity.String2UInt(recStr, pos, pos+3);
					}
					farbenRG.strWert = String.format(Locale.US, "    %d° %d;  %d° %d", hslFilter[0], hslFilter[2], hslFilter[3], hslFilter[5]);
					if(farbenRG.tvWert != null) farbenRG.tvWert.setText( farbenRG.strWert );
					j = i + 20;
				}
				if(recStr.charAt(i+1) == 'C')
				{
					for(int k=0; k<6; k++)
					{
						int pos = 2 + i + k*3;
						hslColor[k] = myActivity.String2UInt(recStr, pos, pos+3);
					}
					farbenSonst.strWert = String.format(Locale.US, "    %d° %d;  %d° %d", hslColor[0], hslColor[2], hslColor[3], hslColor[5]);
					if(farbenSonst.tvWert != null) farbenSonst.tvWert.setText(farbenSonst.strWert);
					j = i + 20;
				}
				// Three digits of color, reduced modulo 256, optionally followed by three digits
				// of size in mm; for example, CCM127320 gives color 127 and size 320. Size 0 marks
				// the frame as switched off and shows a dash. i moves forward by 7 or 4 before the
				// loop continues.
				if(recStr.charAt(i+1) == 'M')
				{
					rahmenMKH.intWert = (recStr.charAt(i+2) - '0')*100 + (recStr.charAt(i+3) - '0')*10 + (recStr.charAt(i+4) - '0')*1;
					rahmenMKH.intWert %= 256;
					rahmenMKH.strWert = String.format(Locale.US, "    %d", rahmenMKH.intWert);

					mkhRahmenfarbe = rahmenMKH.intWert;
					mkhRahmenZeigen = true;
					if( recStr.length()>i+4+1 && recStr.charAt(i+2+3) >= '0' && recStr.charAt(i+2+3) <= '9' )
					{
						mkhRahmenGröße = (recStr.charAt(i+5) - '0')*100 + (recStr.charAt(i+6) - '0')*10 + (recStr.charAt(i+7) - '0')*1;
						i+=7;
						if(mkhRahmenGröße == 0)
						{
							mkhRahmenZeigen = false; // ausgeschaltet
							rahmenMKH.strWert = "    -";
						}
						else
						{
							rahmenMKH.strWert = String.format(Locale.US, "    %d (%d mm @ 5,5m)", mkhRahmenfarbe, mkhRahmenGröße);
						}
						if(rahmenMKH.tvWert != null) rahmenMKH.tvWert.setText(rahmenMKH.strWert);
						continue;
					}
					if(rahmenMKH.tvWert != null) rahmenMKH.tvWert.setText(rahmenMKH.strWert);
					i += 4;
					continue;
				}
				break;

			// A2 carries the default display. After 'S', five characters are shown as S-xxxxx and
			// 12 are skipped. Otherwise a group digit, a four-digit value in thousandths and a
			// mask digit follow; group 2 with 0630 shows that group's name, 0.630 and the mask
			// name. A followed by anything other than 2 just moves i to j.
			case 'A':
				j=i+1;
				if( recStr.charAt(j) == '2' )
				{
					j++;
					if( recStr.charAt(j) == 'S' )
					{
						standardAnzeige.strWert = "    S-" + recStr.substring(j+1, j+6);
						j+=12;
					}
					else
					{
						int[] group_name = new int[]{ R.string.group_child, R.string.group_snellen, R.string.group_landolt, R.string.group_number, R.string.group_letter, R.string.group_child };
						int[] mask_name = new int[]{ R.string.mask_none, R.string.mask_single, R.string.mask_line, R.string.mask_col };
						String grp, mask, val;
						int grpNr = recStr.charAt(j)-'0';
						j++;
						grp = myActivity.getResources().getString(group_name[grpNr]);
						val = String.format(Locale.US, "%5.3f", (double) (float) atoi(recStr.substring(j, j+4)) / 1000.0 );
						j+=4;
						int maskNr = recStr.charAt(j)-'0';
						mask = myActivity.getResources().getString(mask_name[maskNr]);
						j+=7; // remaining fields of the default display
						standardAnzeige.strWert = "    " + grp + " " + val + " " + mask;
					}
					if(standardAnzeige.tvWert != null) standardAnzeige.tvWert.setText(standardAnzeige.strWert);
					// i moves past A and 2, so the saved CA2 command holds the raw fields up to j.
					// It is stored under a file name made from the last MAC with its colons
					// removed.
					i+=1+1;
					String s = "CA2" + recStr.substring(i, j);
					String filename = "default" + myActivity.LastMac + ".bof";
					filename = new String(filename.replaceAll(":", ""));
					myActivity.fo.saveStringToFile(filename, s);
				}
				i = j;
				continue;

			// SS gives the screen size in mm, four digits when the fourth is a digit and three
			// otherwise. It is converted to rounded inches, so 1016 gives 40 and 0 stays 0.
			case 'S': // Misure schermo
				if( recStr.charAt(i+1) == 'S' )
				{
					if( recStr.charAt(i+1+4) >= '0' && recStr.charAt(i+1+4) <= '9' )
					{
						int f;
						infoSize.intWert = (f=Integer.valueOf(recStr.substring(i+1+1, i+1+5))) == 0 ? 0 : (int)(( (double)f / 25.4) + 0.5);
						if(infoSize.tvWert != null) infoSize.tvWert.setText(String.format("    %d\"", infoSize.intWert));
						i+=5;
					}
					else
					{
						int f;
						infoSize.intWert = (f=Integer.valueOf(recStr.substring(i+1+1, i+1+4))) == 0 ? 0 : (int)(( (double)f / 25.4) + 0.5);
						if(infoSize.tvWert != null) infoSize.tvWert.setText(String.format("    %d\"", infoSize.intWert));
						i+=4;
					}
					continue;
				}
				else if( recStr.charAt(i+1) == 'X' )
				{
					// Two two-digit codes follow, first the code in use and then the licensed one,
					// so SX0304 sets 3 and 4.
					theSepUsed = (recStr.charAt(i+2)-'0')*10 + recStr.charAt(i+3)-'0';
					theSepLic = (recStr.charAt(i+4)-'0')*10 + recStr.charAt(i+5)-'0';
					i+=5;
					continue;
				}
				else if( recStr.charAt(i+1) == 'T' )
				{
					// ST, SZ, SA and SO each carry three digits, and i moves by 5 over the tag,
					// the sub-tag and the digits.
					screensaverTyp.intWert = Integer.valueOf(recStr.substring(i+1+1, i+1+4));
					if(screensaverTyp.tvWert != null) screensaverTyp.tvWert.setText( String.format(Locale.US, "    %s", 
						       myActivity.getResources().getString( screensaverTyp.intWert==0   ? R.string.ds_scrs_none : 
																    screensaverTyp.intWert==1   ? R.string.ds_scrs_Logo : 
																    screensaverTyp.intWert==2   ? R.string.ds_scrs_Foto : 
																                                  R.string.ds_scrs_Slide) ) );
					i+=5;
					continue;
				}
				else if( recStr.charAt(i+1) == 'Z' )
				{
					// A value of 0 minutes shows the localized "never" text instead of a number.
					screensaverZeit.intWert = Integer.valueOf(recStr.substring(i+1+1, i+1+4));
					screensaverZeit.strWert = (screensaverZeit.intWert == 0 ? myActivity.getResources().getString(R.string.never) : String.format("%d %s", screensaverZeit.intWert, myActivity.getResources().getString(R.string.ds_minutes)));
					if(screensaverZeit.tvWert != null) screensaverZeit.tvWert.setText("    " + screensaverZeit.strWert);
					i+=5;
					continue;
				}
				else if( recStr.charAt(i+1) == 'A' )
				{
					dunkelZeit.intWert = Integer.valueOf(recStr.substring(i+1+1, i+1+4));
					dunkelZeit.strWert = (dunkelZeit.intWert == 0 ? myActivity.getResources().getString(R.string.never) : String.format("%d %s", dunkelZeit.intWert, myActivity.getResources().getString(R.string.ds_minutes)));
					if(dunkelZeit.tvWert != null) dunkelZeit.tvWert.setText("    " + dunkelZeit.strWert);
					i+=5;
					continue;
				}
				else if( recStr.charAt(i+1) == 'O' )
				{
					standbyZeit.intWert = Integer.valueOf(recStr.substring(i+1+1, i+1+4));
					standbyZeit.strWert = (standbyZeit.intWert == 0 ? myActivity.getResources().getString(R.string.never) : String.format("%d %s", standbyZeit.intWert, myActivity.getResources().getString(R.string.ds_minutes)));
					if(standbyZeit.tvWert != null) standbyZeit.tvWert.setText("    " + standbyZeit.strWert);
					i+=5;
					continue;
				}
				break;

			// The resolution is packed as width*10000+height, so P19201080 gives 1920 by 1080.
			case 'P':
				devicePixelSize.x = d / 10000;
				devicePixelSize.y = d % 10000;
				break;

			// NB carries a nine-character serial and NM a 17-character MAC text. infoSize.tvWert
			// was created in the Parameter constructor, so the long-click listener can always be
			// attached.
			case 'N':
				if( recStr.charAt(i+1) == 'B' )
				{
					infoSN.strWert = recStr.substring(i+2, i+2+9);
					if(infoSN.tvWert != null) infoSN.tvWert.setText("    " + infoSN.strWert);
					i += 9+2;

					if( infoSN.strWert.startsWith("PBX") )
					{
						infoSize.tvWert.setOnLongClickListener(clickScreenSize);
					}
					continue;
				}
				else if( recStr.charAt(i+1) == 'M' )
				{
					infoMAC.strWert = recStr.substring(i+2, i+2+17);
					if(infoMAC.tvWert != null) infoMAC.tvWert.setText("    " + infoMAC.strWert);
					i += 17+2;
					continue;
				}
				break;

			// U0 answers CU0: a character '1' or higher after it offers the update, and Yes sends
			// CU1. U12 shows a toast whose next character '0' means success. U2 carries a
			// percentage to the end of the string; a progress dialog is created on demand and
			// closed at 100.
			case 'U':
				if( recStr.charAt(i+1) == '0' )
				{
					if(recStr.charAt(i+2) >= '1')
					{
						LinearLayout lay = new LinearLayout(myActivity);
						lay.setOrientation(LinearLayout.VERTICAL);
						TextView tv = new TextView(myActivity);
						tv.setText(myActivity.getResources().getString(R.string.update_available));
						lay.addView(tv);

						new AlertDialog.Builder(myActivity)
								.setTitle(myActivity.getResources().getString(R.string.di_update_title))
								.setView(lay)
								.setPositiveButton(myActivity.getResources().getString(R.string.yes), 
												   new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dlg, int which) 
													{
														myActivity.send("CU1");
													}
												})
								.setNegativeButton(myActivity.getResources().getString(R.string.no), null).show();
					}
					else
					{
						Hinweis(myActivity.getResources().getString(R.string.di_update_title), myActivity.getResources().getString(R.string.update_unavailable));
					}
					i+=2+2;
					continue;
				}
				else if( recStr.charAt(i+1) == '1' )
				{
					if( recStr.charAt(i+2) == '2' )
					{
						if( recStr.charAt(i+3) == '0' )
						{
							Toast.makeText(myActivity, R.string.update_cfg_ok, Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(myActivity, R.string.update_cfg_error, Toast.LENGTH_LONG).show();
						}
					}
					i+=2+2;
					continue;
				}
				else if( recStr.charAt(i+1) == '2' ) // scaricamento file
				{
					if( progress == null )
					{
						progress = new ProgressDialog(myActivity);
						progress.setMax(100);
						progress.setProgress(0);
						progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progress.setTitle("Download");
						progress.setIndeterminate(false);
						progress.setCanceledOnTouchOutside(false);
						progress.show();
					}
					int p = Integer.valueOf(recStr.substring(i+1+1));
					progress.setProgress(p);
					if( p == 100 ) { progress.dismiss(); progress = null; }
				}
				break;

			// With a leading '0', the four characters after it are taken; otherwise five
			// characters from the tag's next position. A zero right after the dot is then removed,
			// so v01.08 becomes 1.8 and v12.05 becomes 12.5. i then moves by 6.
			case 'v':
				if(recStr.charAt(i+1)=='0') infoSW.strWert = recStr.substring(i+1+1, i+1+5);
				else                        infoSW.strWert = recStr.substring(i+1, i+1+5);
				int fip = infoSW.strWert.indexOf('.');
				if(infoSW.strWert.charAt(fip+1) == '0') infoSW.strWert = infoSW.strWert.substring(0, fip+1) + infoSW.strWert.substring(fip+2);
				if(infoSW.tvWert != null) infoSW.tvWert.setText("    " + infoSW.strWert);
				i+=6;
				continue;
			}

			i = j;
		}
	}


	/**
	 * Gives the image slot for a test id: the background ranges map in order to 0..9, and the
	 * extra photo ids, plain or 3D, map to 1..4.
	 */
	private byte getIID(int testProgrammID)
	{
		// Diese Funktion ermittelt ID des Bildes

		if( testProgrammID >= 25000 && testProgrammID <= 25832 ) return 0;
		if( testProgrammID >= 26000 && testProgrammID <= 26832 ) return 1;
		if( testProgrammID >= 27000 && testProgrammID <= 27832 ) return 2;
		if( testProgrammID >= 28000 && testProgrammID <= 28832 ) return 3;
		if( testProgrammID >= 29000 && testProgrammID <= 29832 ) return 4;
		if( testProgrammID >= 30000 && testProgrammID <= 30832 ) return 5;
		if( testProgrammID >= 31000 && testProgrammID <= 31832 ) return 6;
		if( testProgrammID >= 32000 && testProgrammID <= 32832 ) return 7;
		if( testProgrammID >= 33000 && testProgrammID <= 33832 ) return 8;
		if( testProgrammID >= 34000 && testProgrammID <= 34932 ) return 9;

		if( testProgrammID == 22400 || testProgrammID == 22432 ) return 1;
		if( testProgrammID == 22500 || testProgrammID == 22532 ) return 2;
		if( testProgrammID == 22600 || testProgrammID == 22632 ) return 3;
		if( testProgrammID == 22700 || testProgrammID == 22732 ) return 4;

		// Default == Alle Tests == Bild 0
		return 0;
	}


	/**
	 * Calibration editor for one color, frame or photo setting. The constructor copies the values,
	 * builds the controls for the type and shows the dialog, so creating the object is all a
	 * caller does. Slider and button changes update hsv, and each bar change sends a preview
	 * through refresh.
	 */
	public class CfgColorCalibration
	{
		public static final int TYPE_NOT_SET = 0;
		public static final int TYPE_RG      = 1;
		public static final int TYPE_BB      = 2;
		public static final int TYPE_SONST   = 3;
		public static final int TYPE_MKH     = 4;
		public static final int TYPE_HKG     = 5;

		public static final int LEFT = 1;
		public static final int RIGHT = 0;

		public static final int RH = 0;
		public static final int RS = 1;
		public static final int RV = 2;

		public static final int LH = 3;
		public static final int LS = 4;
		public static final int LV = 5;

		public static final int X1 = 0;
		public static final int X2 = 1;
		public static final int X3 = 2;

		/**
		 * Hue offsets per side: RIGHT (0) uses 180 and LEFT (1) uses 300. For RG and BB, a stored
		 * hue below the offset is raised by 360, so it lies in offset..offset+359. A right hue of
		 * 0 becomes 360 and sits at bar position 180, and a left hue of 120 becomes 480 at
		 * position 180.
		 */
		public final int[] SHIFT = { 180, 300 };

		public static final int H_MAX = 359;
		public static final int V_MAX = 255;

		public final int BG = 6;
		public final int BG_MAX = 255;

		public int type;
		/**
		 * The constructor replaces this array with a copy sized like the input, so its length is
		 * 6, 7, 3 or 2 depending on the type.
		 */
		int[] hsv = new int[9];

		/**
		 * Value labels indexed by hsv position; only getSingleValueLayout fills them, so entries
		 * for other positions stay null.
		 */
		TextView[] txtViews = new TextView[9];

		final float scale = 1.0f;
		final float scaleEye = 1.5f;
		final float scaleName = 1.2f;
		final float scaleWert = 0.9f;

		TextView[] val = new TextView[2];
		TextView[] hue = new TextView[2];
		SeekBar[] sbh = new SeekBar[2];
		VerticalSeekBar[] vsbl = new VerticalSeekBar[2];

		/**
		 * Single-value bars by hsv position, together with their minimum, because a SeekBar starts
		 * at 0: position = value - min.
		 */
		SeekBar[] sbbg = new SeekBar[9];
		int[]    sbbgMinVal = new int[9]; 

		/**
		 * Shared by every repeat and release listener of this dialog, so only one button repeats
		 * at a time.
		 */
		View longClickedView;
		int time;
		float ts, factor;


		public CfgColorCalibration(int calType, int[] hslValues)
		{
			longClickedView = null;

			int i;
			int titel_txt = 0;

			type = calType;

			// Indexes 0..5 are ordered as the constants RH..LV describe.
			hsv = new int[hslValues.length]; // 0,1,2 = Rechts H,S,V    3,4,5 = Links H,S,V

			for(i=0; i<hslValues.length; i++) hsv[i] = hslValues[i];

			if( type==CfgColorCalibration.TYPE_RG || type==CfgColorCalibration.TYPE_BB )
			{
				if(hsv[RH] < SHIFT[RIGHT]) hsv[RH] += 360;
				if(hsv[LH] < SHIFT[LEFT]) hsv[LH] += 360;
			}

			switch(type)
			{
			case CfgColorCalibration.TYPE_RG:
				titel_txt = R.string.ds_color_rg;
				break;
			case CfgColorCalibration.TYPE_BB:
				titel_txt = R.string.ds_color_bb;
				break;
			case CfgColorCalibration.TYPE_SONST:
				titel_txt = R.string.ds_color_sonst;
				break;
			case CfgColorCalibration.TYPE_MKH:
				titel_txt = R.string.ds_color_mkh;
				break;
			case CfgColorCalibration.TYPE_HKG:
				titel_txt = R.string.ds_foto_adjust;
				break;
			}

			LinearLayout ll = new LinearLayout(myActivity);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			if( type==CfgColorCalibration.TYPE_RG || type==CfgColorCalibration.TYPE_BB || type==CfgColorCalibration.TYPE_SONST )
			{
				ll.addView( getLinearLayoutEye('R') );
				ll.addView( getSpaceView(2.0f) );
				ll.addView( getLinearLayoutEye('L') );
				ll.addView( getSpaceView(2.0f) );
				// Adds the background bar at index 6, range 0..255, for the BB type only.
				if(type==CfgColorCalibration.TYPE_BB) { ll.addView( getSingleValueLayout(6, 0, 255, R.string.cc_bg) ); ll.addView( getSpaceView(2.0f) ); }
			}
			else if( type==CfgColorCalibration.TYPE_MKH )
			{
				// The on/off switch needs firmware 1.24, checked without a message. The color bar
				// uses slot RH (0..255). When a size is known, a size bar at slot RS (270..350) is
				// added, and both bars start disabled if the frame is hidden.
				if( CheckVersion( 1, 24, false ) ) { ll.addView( getOnOffLayout(CfgColorCalibration.TYPE_MKH) ); ll.addView( getSpaceView(2.0f) ); }
				ll.addView( getSingleValueLayout(CfgColorCalibration.RH, 0, 255, R.string.cc_bg) ); ll.addView( getSpaceView(2.0f) ); 
				if( mkhRahmenGröße != -1 ) 
				{
					ll.addView( getSingleValueLayout(CfgColorCalibration.RS, 270, 350, R.string.cc_framesize) ); ll.addView( getSpaceView(2.0f) );
					sbbg[CfgColorCalibration.RH].setEnabled(mkhRahmenZeigen);
					if( sbbg[CfgColorCalibration.RS] != null ) sbbg[CfgColorCalibration.RS].setEnabled(mkhRahmenZeigen);
				}
			}
			else if( type==CfgColorCalibration.TYPE_HKG )
			{
				// Three photo bars at 0..200; the third holds the slider index that
				// clickFotoAdjust computed.
				ll.addView( getSingleValueLayout(0, 0, 200, R.string.cc_foto_b) );			ll.addView( getSpaceView(2.0f) );
				ll.addView( getSingleValueLayout(1, 0, 200, R.string.cc_foto_c) );			ll.addView( getSpaceView(2.0f) );
				ll.addView( getSingleValueLayout(2, 0, 200, R.string.cc_foto_g) );			ll.addView( getSpaceView(2.0f) );
			}


			// Setting bar positions fires their change listeners where a position moves, which
			// runs refresh and sends a preview.
			refreshSeekBars();

			ScrollView sv = new ScrollView(myActivity);
			sv.addView(ll);

			new AlertDialog.Builder(myActivity)
				.setTitle(titel_txt)
				.setView(sv)
				.setPositiveButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) 
					{
						// After saving, C? re-reads the values so the rows in the main dialog show
						// what the device stored.
						save();
						myActivity.send("C?");
					}
				})
				.setNeutralButton(myActivity.getResources().getString(R.string.defaults), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which)
					{
						// Defaults are set and saved immediately. For the frame type, the size
						// default of 320 is applied only when a size is present, that is not -1.
						switch(type)
						{
						case CfgColorCalibration.TYPE_RG:
						case CfgColorCalibration.TYPE_BB:
						case CfgColorCalibration.TYPE_SONST:
							hsv[CfgColorCalibration.RH] = 0;
							hsv[CfgColorCalibration.RS] = 255;
							hsv[CfgColorCalibration.RV] = (type==CfgColorCalibration.TYPE_RG ? 140 : 255);
							hsv[CfgColorCalibration.LH] = 120;
							hsv[CfgColorCalibration.LS] = 255;
							hsv[CfgColorCalibration.LV] = (type==CfgColorCalibration.TYPE_RG ? 120 : 255);
							if( hsv.length>6 ) hsv[6] = 50;
							break;
						case CfgColorCalibration.TYPE_MKH:
							mkhRahmenZeigen = true;
							hsv[CfgColorCalibration.RH] = 127;
							if( hsv[CfgColorCalibration.RS] != -1 ) hsv[CfgColorCalibration.RS] = 320;
							break;
						case CfgColorCalibration.TYPE_HKG:
							hsv[0] = 100;
							hsv[1] = 100;
							hsv[CfgColorCalibration.X3] = 100;
							break;
						}

						save();								 
						myActivity.send("C?");
					}
				})
				.setNegativeButton(myActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which)
					{
						// Cancel sends CC01 and does not save.
						myActivity.send("CC01");
					}
				})
				.show();
		}



		/**
		 * Sends CC<type>2 followed by every value as three digits. Type 1 with
		 * 360,255,140,480,255,120 sends CC12360255140480255120, because raised hues keep three
		 * digits. The photo type sends CF2 with X3 turned back into hundredths: index 131 gives
		 * about 2.04, or 204, with values above 9.98 sent as 999. The frame type skips -1 entries
		 * and sends size 0 while hidden.
		 */
		void save()
		{
			String msg;
			int i;
			double v;
			if(type == CfgColorCalibration.TYPE_HKG)
			{
				v = (double)(hsv[CfgColorCalibration.X3] - 100) / 100.0;
				v = Math.pow( 10.0, v );
				if( v > 9.98 ) v = 9.99;
				hsv[CfgColorCalibration.X3] = (int)(v * 100.0);
				msg = "CF2";
			}
			else
			{
				msg = String.format("CC%01d2", type);
			}
			if( type == CfgColorCalibration.TYPE_MKH )
			{
				for(i=0; i<hsv.length; i++)
				{
					if( hsv[i] != -1 )
					{
						if( !mkhRahmenZeigen && i == CfgColorCalibration.RS ) msg += String.format("%03d", 0 );
						else msg += String.format("%03d", hsv[i] );
					}
				}
			}
			else
			{
				for(i=0; i<hsv.length; i++) msg += String.format("%03d", hsv[i] );
			}

			myActivity.send( msg );
		}


		/**
		 * Live preview with the same layout as save but ending in 1 (CC<type>1 or CF1), and
		 * without the hidden-frame rule. For the photo type, hsv keeps the slider index, and only
		 * the sent and shown X3 value is converted. The labels are updated afterwards.
		 */
		void refresh()
		{
			int i;

			String msg;
			double v = 0.0;
			if(type == CfgColorCalibration.TYPE_HKG)
			{
				v = (double)(hsv[CfgColorCalibration.X3] - 100) / 100.0;
				v = Math.pow( 10.0, v );
				if( v > 9.98 ) v = 9.99;
				msg  = "CF1";
				msg += String.format("%03d", hsv[0]);
				msg += String.format("%03d", hsv[1]);
				msg += String.format("%03d", (int)(v * 100.0));
			}
			else
			{
				msg = String.format("CC%01d1", type);
				if( type == CfgColorCalibration.TYPE_MKH )
				{
					for(i=0; i<hsv.length; i++)
					{
						if( hsv[i] != -1 )
						{
							msg += String.format("%03d", hsv[i] );
						}
					}
				}
				else
				{
					for(i=0; i<hsv.length; i++) msg += String.format("%03d", hsv[i] );
				}
			}

			myActivity.send( msg );

			if( type == CfgColorCalibration.TYPE_BB )
			{
				// The BB type labels only its background value; the other labels of this type are
				// the hue and value texts below.
				txtViews[BG].setText( String.format("%03d", hsv[BG]) );
			}
			else if( type == CfgColorCalibration.TYPE_HKG )
			{
				txtViews[0].setText( String.format("%4.2f", (double)hsv[0] / 100.0) );
				txtViews[1].setText( String.format("%4.2f", (double)hsv[1] / 100.0) );
				txtViews[2].setText( String.format("%4.2f", v) );
			}
			else
			{
				// The hue labels show value mod 360, so a raised 480 reads 120 again.
				for(i=0; i<9; i++) if( txtViews[i] != null ) txtViews[i].setText( String.format("%03d", hsv[i]) );
			}

			if( type != CfgColorCalibration.TYPE_MKH && type != CfgColorCalibration.TYPE_HKG )
			{
				hue[RIGHT].setText( String.format("%03d °", hsv[RH] % 360) );
				hue[LEFT].setText( String.format("%03d °", hsv[LH] % 360) );
				val[RIGHT].setText( String.format("%03d", hsv[RV]) );
				val[LEFT].setText( String.format("%03d", hsv[LV]) );
			}
		}


		/**
		 * Pushes hsv into the bars: hue bars get (hue + 360 - offset) mod 360, and single-value
		 * bars get value - min. The +/- buttons call this, and the resulting bar change runs
		 * refresh.
		 */
		void refreshSeekBars()
		{
			int i;

			if(type == CfgColorCalibration.TYPE_BB || type == CfgColorCalibration.TYPE_SONST || type == CfgColorCalibration.TYPE_RG)
			{
				if( sbh[RIGHT]!=null ) sbh[RIGHT] .setProgress((hsv[RH] + 360 - SHIFT[RIGHT]) % 360);
				if( sbh[LEFT]!=null  ) sbh[LEFT]  .setProgress((hsv[LH] + 360 - SHIFT[LEFT]) % 360);
				if( vsbl[RIGHT]!=null) vsbl[RIGHT].setProgress(hsv[RV]);
				if( vsbl[LEFT] !=null) vsbl[LEFT] .setProgress(hsv[LV]);
			}

			for(i=0; i<9; i++)
			{
				if( sbbg[i]!=null && hsv.length>=i )
				{
					sbbg[i].setProgress( hsv[i]-sbbgMinVal[i] );
				}
			}
		}


		/**
		 * Blank line whose height is the default text size times the multiplier.
		 */
		TextView getSpaceView(float size_mult)
		{
			TextView sv = new TextView(myActivity);
			sv.setText(" ");
			sv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_mult * sv.getTextSize() );
			return sv;
		}


		/**
		 * The width is that many space characters at the default text size.
		 */
		TextView getHorizontalSpaceView(int width_in_px)
		{
			int i;

			String str = new String();
			for(i=0; i<width_in_px; i++) str += " ";

			TextView sv = new TextView(myActivity);
			sv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv.getTextSize() );
			sv.setText(str);
			return sv;
		}


		/**
		 * Builds the row for one side ('R' for right, anything else for left): a hue column with
		 * -/+ buttons, a label and a horizontal bar, then a vertical value bar and a column with
		 * +/- buttons and a value label. The views go into this side's hue, val, sbh and vsbl
		 * slots, which refresh and refreshSeekBars read.
		 */
		LinearLayout getLinearLayoutEye(final char eye)
		{
			LinearLayout ll = new LinearLayout(myActivity);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setPadding(10, 10, 10, 10);
			ll.setOrientation(LinearLayout.HORIZONTAL);


			// --------------------------------------------------------------------------------------------------------------- Hue
			LinearLayout llh = new LinearLayout(myActivity);
			llh.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, scale * 0.8f));
			llh.setOrientation(LinearLayout.VERTICAL);

			LinearLayout llht = new LinearLayout(myActivity);
			llht.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, scale));
			llht.setOrientation(LinearLayout.HORIZONTAL);

			TextView tv=null;
			tv = new TextView(myActivity);
			ts = tv.getTextSize();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scaleEye);
			tv.setText( eye=='R' ? R.string.cc_red : R.string.cc_green );
			llht.addView(tv);

			FrameLayout fl = new FrameLayout(myActivity);
			fl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

			tv = new TextView(myActivity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scaleName);
			tv.setText(  String.format("  %s", (CharSequence)myActivity.getResources().getText(R.string.cc_l)) );
			tv.setGravity(Gravity.RIGHT); 
			fl.addView(tv);

			llht.addView(fl);

			llh.addView(llht);

			llh.addView( getSpaceView(3.5f) );

			tv = new TextView(myActivity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scaleName);
			tv.setText(  String.format("  %s", (CharSequence)myActivity.getResources().getText(R.string.cc_h)) );
			llh.addView(tv);

			llh.addView( getSpaceView(1.0f) );

			LinearLayout llhh;
			llhh = new LinearLayout(myActivity);
			llhh.setOrientation(LinearLayout.HORIZONTAL);
			Button buttonLeftHue = new Button(myActivity);
			buttonLeftHue.setText("-");
			// Hue steps wrap within offset..offset+359: on the right side, - at 180 jumps to 539
			// and + at 539 returns to 180.
			buttonLeftHue.setOnClickListener( eye=='R' ? 
										      new OnClickListener() { @Override public void onClick(View v) { if(hsv[RH] > SHIFT[RIGHT]) hsv[RH]--; else hsv[RH] = SHIFT[RIGHT]+359; refreshSeekBars(); } }
										    : new OnClickListener() { @Override public void onClick(View v) { if(hsv[LH] > SHIFT[LEFT]) hsv[LH]--; else hsv[LH] = SHIFT[LEFT]+359; refreshSeekBars(); } } );
			buttonLeftHue.setOnLongClickListener(new RepeatOnLongClickListener());
			buttonLeftHue.setOnTouchListener(new ReleaseButtonListener());
			llhh.addView(buttonLeftHue);

			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			par.gravity = Gravity.CENTER_HORIZONTAL;
			FrameLayout flval = new FrameLayout(myActivity);
			flval.setLayoutParams(par);
			hue[eye=='R' ? RIGHT : LEFT] = new TextView(myActivity);
			hue[eye=='R' ? RIGHT : LEFT].setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scaleName);
			hue[eye=='R' ? RIGHT : LEFT].setGravity(Gravity.CENTER); 
			hue[eye=='R' ? RIGHT : LEFT].setText( String.format("        %03d        ", hsv[eye=='R' ? RH : LH]) );
			flval.addView(hue[eye=='R' ? RIGHT : LEFT]);
			llhh.addView( flval );

			Button buttonRightHue = new Button(myActivity);
			buttonRightHue.setText("+");
			buttonRightHue.setOnClickListener( eye=='R' ? 
												new OnClickListener() { @Override public void onClick(View v) { if(hsv[RH] < SHIFT[RIGHT]+359) hsv[RH]++; else hsv[RH] = SHIFT[RIGHT]; refreshSeekBars(); } }
											  : new OnClickListener() { @Override public void onClick(View v) { if(hsv[LH] < SHIFT[LEFT]+359) hsv[LH]++; else hsv[LH] = SHIFT[LEFT]; refreshSeekBars(); } } );
			buttonRightHue.setOnLongClickListener(new RepeatOnLongClickListener());
			buttonRightHue.setOnTouchListener(new ReleaseButtonListener());
			llhh.addView(buttonRightHue);

			llhh.addView( getHorizontalSpaceView(10) );

			llh.addView(llhh);

			LinearLayout llhb = new LinearLayout(myActivity);
			sbh[eye=='R' ? RIGHT : LEFT] = new SeekBar(myActivity);
			sbh[eye=='R' ? RIGHT : LEFT].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			sbh[eye=='R' ? RIGHT : LEFT].setMax(359);
			// Bar position back to hue is progress + offset, so position 180 on the left gives
			// 480.
			sbh[eye=='R' ? RIGHT : LEFT].setOnSeekBarChangeListener( eye=='R' ? 
																	 new SeekBar.OnSeekBarChangeListener() { @Override public void onStopTrackingTouch(SeekBar sb) {} @Override public void onStartTrackingTouch(SeekBar sb) {} 
																		                                     @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) { hsv[RH] = progress % 360 + SHIFT[RIGHT]; refresh(); } }
																	:new SeekBar.OnSeekBarChangeListener() { @Override public void onStopTrackingTouch(SeekBar sb) {} @Override public void onStartTrackingTouch(SeekBar sb) {} 
																		                                     @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) { hsv[LH] = progress % 360 + SHIFT[LEFT]; refresh(); } } );
			llhb.addView(sbh[eye=='R' ? RIGHT : LEFT]);

			llhb.addView( getHorizontalSpaceView(10) );

			llh.addView(llhb);

			ll.addView(llh);


			// --------------------------------------------------------------------------------------------------------------- Value
			vsbl[eye=='R' ? RIGHT : LEFT] = new VerticalSeekBar(myActivity);
			vsbl[eye=='R' ? RIGHT : LEFT].setMax(255);
			vsbl[eye=='R' ? RIGHT : LEFT].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			vsbl[eye=='R' ? RIGHT : LEFT].setOnSeekBarChangeListener( eye=='R' ? 
					                                                  new SeekBar.OnSeekBarChangeListener() { @Override public void onStopTrackingTouch(SeekBar sb) {} @Override public void onStartTrackingTouch(SeekBar sb) {} 
																		                                      @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) { hsv[RV] = progress; refresh(); } }
			                                                                    : new SeekBar.OnSeekBarChangeListener() { @Override public void onStopTrackingTouch(SeekBar sb) {} @Override public void onStartTrackingTouch(SeekBar sb) {} 
																		                                              @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) { hsv[LV] = progress; refresh(); } } );
			ll.addView(vsbl[eye=='R' ? RIGHT : LEFT]);

			LinearLayout llv = new LinearLayout(myActivity);
			par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			par.gravity = Gravity.CENTER_VERTICAL;
			llv.setLayoutParams(par);
			llv.setOrientation(LinearLayout.VERTICAL);

			Button buttonOben = new Button(myActivity);
			buttonOben.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			buttonOben.setText("+");
										 
			// The value buttons clamp at 0..255, matching the vertical bar's maximum.
			buttonOben.setOnClickListener( eye=='R' ? 
											new OnClickListener() { @Override public void onClick(View v) { if(hsv[RV] < 255) hsv[RV]++; refreshSeekBars(); } }
										  : new OnClickListener() { @Override public void onClick(View v) { if(hsv[LV] < 255) hsv[LV]++; refreshSeekBars(); } } );
			buttonOben.setOnLongClickListener(new RepeatOnLongClickListener());
			buttonOben.setOnTouchListener(new ReleaseButtonListener());
			llv.addView(buttonOben);


			FrameLayout flVal = new FrameLayout(myActivity);
			par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 10.0f);
			par.gravity = Gravity.CENTER_VERTICAL;
			flVal.setLayoutParams(par);
			flVal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			val[eye=='R' ? RIGHT : LEFT] = new TextView(myActivity);
			val[eye=='R' ? RIGHT : LEFT].setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scaleName);
			val[eye=='R' ? RIGHT : LEFT].setText( String.format("%03d °", hsv[eye=='R' ? RV : LV]) );
			val[eye=='R' ? RIGHT : LEFT].setGravity(Gravity.CENTER); 
			flVal.addView( val[eye=='R' ? RIGHT : LEFT] );
			llv.addView( flVal );

			Button buttonUnten = new Button(myActivity);
			buttonUnten.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			buttonUnten.setText("-");
			buttonUnten.setOnClickListener( eye=='R' ? 
											new OnClickListener() { @Override public void onClick(View v) { if(hsv[RV] > 0) hsv[RV]--; refreshSeekBars(); } }
										  : new OnClickListener() { @Override public void onClick(View v) { if(hsv[LV] > 0) hsv[LV]--; refreshSeekBars(); } } );
			buttonUnten.setOnLongClickListener(new RepeatOnLongClickListener());
			buttonUnten.setOnTouchListener(new ReleaseButtonListener());
			llv.addView(buttonUnten);

			ll.addView(llv);

			return ll;
		}



		/**
		 * Frame on/off switch. It flips the shown flag, enables or disables the bars and sends a
		 * CC41 preview with the size as 0 while hidden. Switching back on with size 0 resets the
		 * size to 320 and refreshes the bars.
		 */
		LinearLayout getOnOffLayout( final int type )
		{
			LinearLayout ll = new LinearLayout(myActivity);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(10, 10, 10, 10);
	
			Switch sw = new Switch(myActivity);

			if(type==CfgColorCalibration.TYPE_MKH) 
			{
				sw.setChecked( mkhRahmenZeigen );
				sw.setText( myActivity.getResources().getString(R.string.cc_showframe) );
				sw.setOnClickListener( new OnClickListener() 
					{
						@Override 
						public void onClick(View v) 
						{ 
							int i;
							mkhRahmenZeigen = !mkhRahmenZeigen;
							sbbg[CfgColorCalibration.RH].setEnabled(mkhRahmenZeigen);
							if( sbbg[CfgColorCalibration.RS] != null ) sbbg[CfgColorCalibration.RS].setEnabled(mkhRahmenZeigen);
							String msg = String.format("CC%01d1", CfgColorCalibration.TYPE_MKH);
							for(i=0; i<hsv.length; i++)
							{
								if( hsv[i] != -1 )
								{
									msg += String.format("%03d", mkhRahmenZeigen ? hsv[i] : (i == CfgColorCalibration.RS ? 0 : hsv[i]) );
								}
							}
							myActivity.send( msg );
							if( mkhRahmenZeigen && hsv[CfgColorCalibration.RS] == 0 && sbbg[CfgColorCalibration.RS] != null )
							{
								hsv[CfgColorCalibration.RS] = 320;
								refreshSeekBars();
							}
						} 
					} );
			}

			ll.addView(sw);

			return ll;
		}


		/**
		 * Builds a label, -/+ buttons clamped to MIN..MAX, a value label in txtViews[hsvPos] and a
		 * bar spanning MAX-MIN. The size bar 270..350 has 80 steps, so position 50 means 320.
		 */
		LinearLayout getSingleValueLayout( final int hsvPos, final int MIN, final int MAX, final int titelID )
		{
			TextView tv;
			LinearLayout ll = new LinearLayout(myActivity);
			ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(10, 10, 10, 10);

			tv = new TextView(myActivity);
			ts = tv.getTextSize();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scaleName);
			tv.setText( titelID );
			ll.addView(tv);
			ll.addView( getSpaceView(1.5f) );

			LinearLayout llh = new LinearLayout(myActivity);
			llh.setOrientation(LinearLayout.HORIZONTAL);
			Button buttonLeftHue = new Button(myActivity);
			buttonLeftHue.setText("-");
			buttonLeftHue.setOnClickListener( new OnClickListener() { 
				int pos = hsvPos;
				@Override 
				public void onClick(View v) 
				{ 
					if(hsv[pos] > MIN) hsv[pos]--; 
					refreshSeekBars(); 
				} 
			} );
			buttonLeftHue.setOnLongClickListener(new RepeatOnLongClickListener());
			buttonLeftHue.setOnTouchListener(new ReleaseButtonListener());
			llh.addView(buttonLeftHue);

			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			par.gravity = Gravity.CENTER;
			FrameLayout flval = new FrameLayout(myActivity);
			flval.setLayoutParams(par);
			txtViews[hsvPos] = new TextView(myActivity);
			txtViews[hsvPos].setTextSize(TypedValue.COMPLEX_UNIT_PX, ts * scaleName);
			txtViews[hsvPos].setGravity(Gravity.CENTER); 
			txtViews[hsvPos].setText( String.format(" %03d        ", hsv[hsvPos]) );
			flval.addView(txtViews[hsvPos]);
			llh.addView( flval );

			Button buttonRightHue = new Button(myActivity);
			buttonRightHue.setText("+");
			buttonRightHue.setOnClickListener( new OnClickListener() { 
				int pos = hsvPos;
				int max = MAX;
				@Override 
				public void onClick(View v) 
				{ 
					if(hsv[pos] < max) hsv[pos]++; 
					refreshSeekBars(); 
				} 
			} );
			buttonRightHue.setOnLongClickListener(new RepeatOnLongClickListener());
			buttonRightHue.setOnTouchListener(new ReleaseButtonListener());
			llh.addView(buttonRightHue);

			ll.addView(llh);


			LinearLayout llhb = new LinearLayout(myActivity);
			llhb.setOrientation(LinearLayout.HORIZONTAL);
			sbbg[hsvPos] = new SeekBar(myActivity);
			sbbg[hsvPos].setLayoutParams(new LinearLayout.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			sbbg[hsvPos].setMax(MAX-MIN);
			sbbgMinVal[hsvPos] = MIN;
			sbbg[hsvPos].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int pos = hsvPos;
				@Override public void onStopTrackingTouch(SeekBar sb) {} 
				@Override public void onStartTrackingTouch(SeekBar sb) {} 
				@Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) { hsv[pos] = progress + MIN; refresh(); } 
			} );
			llhb.addView(sbbg[hsvPos]);
			ll.addView(llhb);


			return ll;
		}


		/**
		 * A long press starts auto-repeat: it clicks the view at once and reposts itself on the
		 * activity handler. The delay goes from 200 ms to 100 ms and then stays at 100 ms, because
		 * it shrinks only while above 100.
		 */
		class RepeatOnLongClickListener implements View.OnLongClickListener
		{
			@Override
			public boolean onLongClick(View view)
			{
				time = 200;
				factor = 0.5f;
				longClickedView = view;
				mRepeatOnLongClickRunnable.run();
				return false;
			}

			Runnable mRepeatOnLongClickRunnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					if( longClickedView != null )
					{
						longClickedView.callOnClick();
						myActivity.mHandler.postDelayed(this, time);
						if( time > 100 ) time = (int)(factor * (float)time);
					}
				}
			};
		}


		/**
		 * Clearing longClickedView when the finger lifts makes the next queued run do nothing,
		 * which ends the repeat. Returning false leaves normal touch handling in place.
		 */
		class ReleaseButtonListener implements View.OnTouchListener 
		{
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					longClickedView = null;
				}
				return false;
			}
		}
	}
}
