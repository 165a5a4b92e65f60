/*
 * Builds a settings dialog where the user tunes the main screen's background color with three HSV
 * sliders, picks a button style and presets a fixed standard, mask and visus, each saved to a .bof
 * file and read back by loadProfile. It also wires the main screen's standard, mask, visus and OK
 * buttons to handlers that open small pickers and send commands through the activity. The hsv
 * array and btnStyle feed the sliders, the button factories and the pickers. The constructor must
 * run first, as it loads the profile and builds the rows that show, updateVisus and the
 * selectFixed methods use.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class CustomMenu extends Dialog {
	
	/**
	 * Fixed standard code taken from std.bof: '-' for none, otherwise the letter or digit written
	 * by the tapped preset button, e.g. 'g' for the house button.
	 */
	public char stateStd = '-';
	/**
	 * Fixed mask code from msk.bof, '-' for none; the preset buttons store '3', '2', '4' or '1'.
	 */
	public char stateMsk = '-';
	/**
	 * Held as an int: 45 is the char code of '-', the value restored when the visus checkbox is
	 * cleared; loadProfile stores the code of the first saved character and a tapped visus button
	 * stores '1'.
	 */
	public int stateVis = 45;
	/**
	 * Index into Defs.TestBtnDrawables used by every factory method below; it is the position of
	 * the tapped style button in llBtn and is written to btn.bof only when the dialog is
	 * dismissed.
	 */
	public int btnStyle = 0;
	
	/**
	 * Hue in degrees 0 to 360, then saturation and value in 0 to 1, as Color.colorToHSV fills
	 * them; the sliders edit it in place and every picker reads it for its background.
	 */
	float[] hsv = new float[3];

	int powerBtnDrawable = R.drawable.poweronoff;
	int maskBtnDrawable = R.drawable.quant8;
	int groupBtnDrawable = R.drawable.haus;

	MainActivity myActivity;
	public LinearLayout ll;
	public LinearLayout llBtn; 
	public CheckBox cbStd;
	public CheckBox cbMsk;
	public CheckBox cbVis;

	/**
	 * Shared size for style buttons and most factory-made buttons, taken from the button_width and
	 * button_height dimensions; it is assigned in the constructor, so factories that use it need
	 * the constructor to have run.
	 */
	ViewGroup.LayoutParams lp;
	LinearLayout hllStd;
	HorizontalScrollView hsvFixed;
	LinearLayout llVisus;
	LinearLayout hllVisus;
	HorizontalScrollView hsvVisus;
	LinearLayout hllMas;
	/**
	 * Kept in fields so each picker's click listener can dismiss the dialog it belongs to.
	 */
	Dialog dlgStandard;
	Dialog dlgMask;
	Dialog dlgVisus;
	/**
	 * Text of the chosen fixed visus, or "-" after the visus checkbox is cleared.
	 */
	String visus;
	LinearLayout llPresetBtns;
	/**
	 * Scroll-hint runnable and its run counter used by show; the field lets the runnable post
	 * itself again.
	 */
	Runnable repeat;
	int repeatCtr;
	Socket socket;
	DataOutputStream DOS;
	DataInputStream DIS;
	/**
	 * Compile-time switches: the first two decide whether the standard and mask preset rows get
	 * buttons, and the first and third gate selectFixedStd and selectFixedVis.
	 */
	private static final boolean IFDEF_SUBMENU_FIXED_STANDARD = true;
	private static final boolean IFDEF_SUBMENU_FIXED_MASK = true;
	private static final boolean IFDEF_SUBMENU_FIXED_VISUS = true;
	private static final boolean USE_DIST_CALIB = true;

	/**
	 * Builds the whole content once: color sliders, style row, then, when the activity has a test
	 * manager, the standard, visus and mask sections; the visus row stays empty until updateVisus
	 * fills it.
	 */
	public CustomMenu(MainActivity polaskopControlActivity) {

		super(polaskopControlActivity);

		myActivity = polaskopControlActivity;
		
		// These exist before loadProfile runs because it sets their checked state; their listeners
		// are attached later, so loading writes nothing back to the files.
		cbStd = new CheckBox(myActivity);
		cbMsk = new CheckBox(myActivity);
		cbVis = new CheckBox(myActivity);
		llVisus = new LinearLayout(myActivity);
		

		this.setCanceledOnTouchOutside(true);

		// Android requires window features to be requested before setContentView, which happens at
		// the end of the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Without dimming, the main screen stays visible so color changes made here can be seen
		// live.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		

		ScrollView sv=new ScrollView(polaskopControlActivity);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		ll = new LinearLayout(polaskopControlActivity);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// Runs after ll exists, because setColor paints ll, and before the sliders are set, so
		// their positions come from the loaded hsv.
		loadProfile();

		TextView colorTxt = new TextView(myActivity);
		colorTxt.setText(myActivity.getString(R.string.txt_customize_color));
		SeekBar colorSB = new SeekBar(myActivity);

		TextView brightnessTxt = new TextView(myActivity);
		brightnessTxt.setText(myActivity.getString(R.string.txt_customize_brightness));
		SeekBar brightnessSB = new SeekBar(myActivity);

		TextView saturationTxt = new TextView(myActivity);
		saturationTxt.setText(myActivity.getString(R.string.txt_customize_saturation));
		SeekBar saturationSB = new SeekBar(myActivity);

		// Sliders use the default 0..100 range; hue is scaled from degrees, e.g. hue 180 gives
		// progress 50, and value 0.6 gives 60.
		colorSB.setProgress((int)(hsv[0]*100/360.0f));
		brightnessSB.setProgress((int)(hsv[2]*100));
		saturationSB.setProgress((int)(hsv[1]*100));

		// Each drag repaints on every step but writes color.bof only once when the finger lifts;
		// the color is stored as the decimal string of the ARGB int, which loadProfile parses back
		// with Integer.parseInt.
		colorSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {myActivity.fo.saveStringToFile("color.bof",String.valueOf(Color.HSVToColor(hsv)));}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reverses the scaling above: progress 25 becomes hue 90 degrees.
				hsv[0] = (float) (progress*360.0f/100);
				setColor(Color.HSVToColor(hsv));
			}
		});

		brightnessSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {myActivity.fo.saveStringToFile("color.bof",String.valueOf(Color.HSVToColor(hsv)));}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Saturation and brightness map progress straight to 0..1, e.g. progress 40 gives
				// 0.4.
				hsv[2] = (float) (progress/100.0f);
				setColor(Color.HSVToColor(hsv));
			}
		});

		saturationSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {myActivity.fo.saveStringToFile("color.bof",String.valueOf(Color.HSVToColor(hsv)));}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hsv[1] = (float) (progress/100.0f);
				setColor(Color.HSVToColor(hsv));
			}
		});

		TextView customizeTxt = new TextView(myActivity);
		customizeTxt.setText(myActivity.getString(R.string.txt_customize_color_title));
		customizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		ll.addView(customizeTxt);
		ll.addView(colorTxt);
		ll.addView(colorSB);
		ll.addView(brightnessTxt);
		ll.addView(brightnessSB);
		ll.addView(saturationTxt);
		ll.addView(saturationSB);

		TextView cusLayout = new TextView(myActivity);
		cusLayout.setText(myActivity.getResources().getString(R.string.txt_cust_layout));
		cusLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		
		llBtn = new LinearLayout(myActivity);
		llBtn.setOrientation(LinearLayout.HORIZONTAL);
		llBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		lp = new ViewGroup.LayoutParams((int)myActivity.getResources().getDimension(R.dimen.button_width), (int)myActivity.getResources().getDimension(R.dimen.button_height));
		// One preview button per style drawable, each showing the config icon over that style's
		// background.
		for (int i=0;i<Defs.TestBtnDrawables.length;i++){
			
			View.OnClickListener onBtnstyleClick = new View.OnClickListener() {
				public void onClick(View arg0) {
					int id;
					// Walks llBtn's children until it meets the clicked view, so id ends as that
					// button's position and becomes the style index.
					for(id=0; id<myActivity.customize.llBtn.getChildCount() && arg0 != (ImageButton)llBtn.getChildAt(id); id++){
					}
					btnStyle = id;
					// Refreshes the test list with the current selection and asks the activity to
					// redo its layout so the new style shows at once.
					myActivity.tMngr.updateTestList(myActivity.tMngr.selected);
					myActivity.call(VAS.MESSAGE_UPDATE_LAYOUT);
				}
			};
			
			ImageButton btn = new ImageButton(myActivity);
			btn.setImageResource(R.drawable.config);
			btn.setBackgroundResource(Defs.TestBtnDrawables[i]);
			btn.setLayoutParams(lp);
			btn.setOnClickListener(onBtnstyleClick);
			llBtn.addView(btn);
		}
		ll.addView(cusLayout);
		ll.addView(llBtn);
		
		TextView cusButtonfunc = new TextView(myActivity);
		cusButtonfunc.setText(myActivity.getResources().getString(R.string.txt_cust_buttonfunction));
		cusButtonfunc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		ll.addView(cusButtonfunc);
		// All three preset sections are built only when the activity has a test manager.
		if(myActivity.tMngr != null){
			
			LinearLayout llt = new LinearLayout(myActivity);
			llt.setOrientation(LinearLayout.HORIZONTAL);
			// Only unchecking is handled: it writes "-" to std.bof, clears the main standard
			// button's image, removes the row highlight and resets stateStd; checking happens
			// through the preset buttons below.
			cbStd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(!isChecked){
						myActivity.fo.saveStringToFile("std.bof", "-");
						((ImageButton)myActivity.findViewById(R.id.imageButton1)).setImageDrawable(null);
						selectFixedStd(null);
						stateStd = '-';
					}
				} } );
			cbStd.setText(R.string.txt_cust_std);
			llt.addView(cbStd);
			ll.addView(llt);
			
			hllStd = new LinearLayout(myActivity);
			hllStd.setOrientation(LinearLayout.HORIZONTAL);
			hsvFixed = new HorizontalScrollView(myActivity);
			hsvFixed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			if(IFDEF_SUBMENU_FIXED_STANDARD) {	
				
				// Read once so the saved preset can be marked at half alpha, the same marking
				// selectFixedStd applies.
				String str = myActivity.fo.loadStringFromFile("std.bof");
				
				// ################ add button HOUSE
				ImageButton btnHaus = createImgBtnFromResImg(R.drawable.haus);
				// Every preset button follows the same steps: show its image on the main standard
				// button, highlight itself, check cbStd (which its listener ignores), then store
				// its code in std.bof and stateStd; the codes are g, c, e, b, 1 and A.
				btnHaus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton1)).setImageResource(R.drawable.haus);
						selectFixedStd(v);
						cbStd.setChecked(true);
						myActivity.fo.saveStringToFile("std.bof", "g");
						stateStd='g';
					}
				});
				if((str!=null) && str.equals("g")) btnHaus.setAlpha(0.5f);
				hllStd.addView(btnHaus);
				
				// ################# C
				ImageButton btnC= createImgBtnFromResImg(R.drawable.c);
				btnC.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton1)).setImageResource(R.drawable.c);
						selectFixedStd(v);
						cbStd.setChecked(true);
						myActivity.fo.saveStringToFile("std.bof", "c");
						stateStd='c';
					}
				});
				if((str!=null) && str.equals("c")) btnC.setAlpha(0.5f);
				hllStd.addView(btnC);
				
				// ################## E
				ImageButton btnE= createImgBtnFromResImg(R.drawable.e);
				btnE.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton1)).setImageResource(R.drawable.e);
						selectFixedStd(v);
						cbStd.setChecked(true);
						myActivity.fo.saveStringToFile("std.bof", "e");
						stateStd='e';
					}
				});
				if((str!=null) && str.equals("e")) btnE.setAlpha(0.5f);
				hllStd.addView(btnE);
				
				// ################## B
				ImageButton btnHausB = createImgBtnFromResImg(R.drawable.haus_b);
				btnHausB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton1)).setImageResource(R.drawable.haus_b);
						selectFixedStd(v);
						cbStd.setChecked(true);
						myActivity.fo.saveStringToFile("std.bof", "b");
						stateStd='b';
					}
				});
				if((str!=null) && str.equals("b")) btnHausB.setAlpha(0.5f);
				hllStd.addView(btnHausB);
				
				// #################### 123
				ImageButton btnZahlen = createImgBtnFromResImg(R.drawable.zahlen123);
				btnZahlen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton1)).setImageResource(R.drawable.zahlen123);
						selectFixedStd(v);
						cbStd.setChecked(true);
						myActivity.fo.saveStringToFile("std.bof", "1");
						stateStd='1';
					}
				});
				if((str!=null) && str.equals("1")) btnZahlen.setAlpha(0.5f);
				hllStd.addView(btnZahlen);
				
				//##################### ABC
				ImageButton btnAbc = createImgBtnFromResImg(R.drawable.abc);
				btnAbc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton1)).setImageResource(R.drawable.abc);
						selectFixedStd(v);
						cbStd.setChecked(true);
						myActivity.fo.saveStringToFile("std.bof", "A");
						stateStd='A';
					}
				});
				if((str!=null) && str.equals("A")) btnAbc.setAlpha(0.5f);
				hllStd.addView(btnAbc);
				
			}		
			hsvFixed.addView(hllStd);
			ll.addView(hsvFixed);
		}
		
		if(myActivity.tMngr != null){
			
			llVisus.setOrientation(LinearLayout.HORIZONTAL);
			// Clearing writes an empty string to vis.bof rather than "-"; loadProfile skips empty
			// content, so the checkbox then loads unchecked. The main visus text returns to "-.--"
			// and stateVis to 45.
			cbVis.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(!isChecked){
						myActivity.fo.saveStringToFile("vis.bof", "");
						selectFixedVis(null);
						visus = "-";
						((Button)myActivity.findViewById(R.id.imageButton_Visus)).setText("-.--");
						stateVis = 45;
					}
				} } );
			cbVis.setText(R.string.txt_cust_vis);
			llVisus.addView(cbVis);
			ll.addView(llVisus);
			
			// The row is left empty here; updateVisus fills it from the stored or default visus
			// list.
			hllVisus = new LinearLayout(myActivity);
			hllVisus.setOrientation(LinearLayout.HORIZONTAL);
			hsvVisus = new HorizontalScrollView(myActivity);
			hsvVisus.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			hsvVisus.addView(hllVisus);
			ll.addView(hsvVisus);
		}
		
		if(myActivity.tMngr != null){
			
			LinearLayout llq = new LinearLayout(myActivity);
			llq.setOrientation(LinearLayout.HORIZONTAL);
			// Mirrors the standard checkbox for the mask: unchecking stores "-" in msk.bof, clears
			// the main mask image and the row highlight.
			cbMsk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(!isChecked){
						myActivity.fo.saveStringToFile("msk.bof", "-");
						((ImageButton)myActivity.findViewById(R.id.imageButton_Mask)).setImageDrawable(null);
						selectFixedMas(null);
						stateMsk = '-';
					}
				} } );
			cbMsk.setText(R.string.txt_cust_msk);
			llq.addView(cbMsk);
			ll.addView(llq);
			
			hllMas = new LinearLayout(myActivity);
			hllMas.setOrientation(LinearLayout.HORIZONTAL);
			HorizontalScrollView hsvMas = new HorizontalScrollView(myActivity);
			hsvMas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
			
			if(IFDEF_SUBMENU_FIXED_MASK){	

				String str = myActivity.fo.loadStringFromFile("msk.bof");
				
				// MASK 0
				ImageButton btnQuant8 = createImgBtnFromResImg(R.drawable.quant8);
				// The stored codes do not follow the drawable order: quant8 saves "3", quant4 "2",
				// quant3 "4" and quant1 "1".
				btnQuant8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton_Mask)).setImageResource(R.drawable.quant8);
						selectFixedMas(v);
						cbMsk.setChecked(true);
						myActivity.fo.saveStringToFile("msk.bof", "3");
						stateMsk = '3';
					}
				});
				if((str != null) && str.equals("3")) btnQuant8.setAlpha(0.5f);
				hllMas.addView(btnQuant8);
				
				// MASK 2
				ImageButton btnQuant4= createImgBtnFromResImg(R.drawable.quant4);
				btnQuant4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton_Mask)).setImageResource(R.drawable.quant4);
						selectFixedMas(v);
						cbMsk.setChecked(true);
						myActivity.fo.saveStringToFile("msk.bof", "2");
						stateMsk = '2';
					}
				});
				if((str != null) && str.equals("2")) btnQuant4.setAlpha(0.5f);
				hllMas.addView(btnQuant4);
				
				// MASK 3
				ImageButton btnQuant3= createImgBtnFromResImg(R.drawable.quant3);
				btnQuant3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton_Mask)).setImageResource(R.drawable.quant3);
						selectFixedMas(v);
						cbMsk.setChecked(true);
						myActivity.fo.saveStringToFile("msk.bof", "4");
						stateMsk = '4';
					}
				});
				if((str != null) && str.equals("4")) btnQuant3.setAlpha(0.5f);
				hllMas.addView(btnQuant3);
				
				// MASK 1
				ImageButton btnQuant1= createImgBtnFromResImg(R.drawable.quant1);
				btnQuant1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageButton)myActivity.findViewById(R.id.imageButton_Mask)).setImageResource(R.drawable.quant1);
						selectFixedMas(v);
						cbMsk.setChecked(true);
						myActivity.fo.saveStringToFile("msk.bof", "1");
						stateMsk = '1';
					}
				});
				if((str != null) && str.equals("1")) btnQuant1.setAlpha(0.5f);
				hllMas.addView(btnQuant1);
				
			}
			hsvMas.addView(hllMas);
			ll.addView(hsvMas);
		}
					
		String ab = myActivity.getResources().getString(R.string.app_name);
		if (ab.toLowerCase().contains("polaskop")) {
			}
		
		hsvVisus.scrollBy(10, 0);
		sv.addView(ll);
		setContentView(sv);
		
		// Only the button style is saved on dismiss; the color, presets and visus are saved as
		// soon as they change.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				myActivity.fo.saveStringToFile("btn.bof", String.valueOf(btnStyle));
			}
		});
		
		this.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * After the dialog appears, scrolls the preset rows right and back to hint that they scroll.
	 * The first run comes after 100 ms, then one every 30 ms, 31 runs in all (counter 0 to 30);
	 * runs 0 to 4 move the standard row 25 px and the visus row 100 px right, runs 5 to 30 move
	 * them 5 px and 20 px left, so the rows go +125 then -130 and +500 then -520.
	 */
	public void show() {
		
		super.show();
		
		// Reset so each show plays the full hint again.
		repeatCtr = 0;
		
		myActivity.mHandler.postDelayed(repeat = new Runnable() {
			public void run() {
				int step = 5;
				if (repeatCtr >= 5) {
					step = -1;
				}
				hsvFixed.smoothScrollBy(5 * step, 0);
				hsvVisus.smoothScrollBy(5 * 4 * step, 0);
				if (repeatCtr < 30) myActivity.mHandler.postDelayed(repeat,30);
				repeatCtr++;
			}
		}, 100);
	}
	
	/**
	 * An id of 0 yields an empty label; any other id copies the label of the activity view with
	 * that id, which must then be a Button.
	 */
	Button createTxtBtn(int id) {
		return id==0 ? createTxtBtn(id, "") : createTxtBtn(id, ((Button)myActivity.findViewById(id)).getText().toString());
	}
	
	/**
	 * Styled with the current btnStyle and the shared size; the text size is given in pixels from
	 * Common.getRefDimVal.
	 */
	Button createTxtBtn(int id, String text) {
		
		Button btn = new Button(myActivity);
		btn.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);
		btn.setLayoutParams(lp);
		btn.setId(id);
		btn.setText(text);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
		
		return btn;
	}
	
	/**
	 * Sets no layout params, so the parent's defaults size it; the image is padded by the
	 * reference dimension.
	 */
	ImageButton createImgBtnFromImage(int imgId) {
		
		ImageButton iBtn = new ImageButton(myActivity);
		iBtn.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);
		setImageButtonImageRelativeToTextSize(iBtn, imgId, (float)1.0);
	
		return iBtn;
	}
	
	/**
	 * Builds its own size params per button instead of sharing lp and keeps the image's default
	 * padding; the preset rows in the constructor use it.
	 */
	ImageButton createImgBtnFromResImg(int imageResource){
		
		ViewGroup.LayoutParams lpi = new ViewGroup.LayoutParams((int)myActivity.getResources().getDimension(R.dimen.button_width), (int)myActivity.getResources().getDimension(R.dimen.button_height));
		ImageButton iBtn = new ImageButton(myActivity);
		iBtn.setLayoutParams(lpi);
		iBtn.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);
		iBtn.setImageResource(imageResource);
		
		return iBtn;
	}
	
	/**
	 * Same as createImgBtnFromResImg but without an image.
	 */
	ImageButton createImgBtn() {
		
		ViewGroup.LayoutParams lpi = new ViewGroup.LayoutParams((int)myActivity.getResources().getDimension(R.dimen.button_width), (int)myActivity.getResources().getDimension(R.dimen.button_height));
		ImageButton iBtn = new ImageButton(myActivity);
		iBtn.setLayoutParams(lpi);
		iBtn.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);

		return iBtn;
	}
	
	/**
	 * Copies the drawable currently shown by the activity's ImageButton with this id.
	 */
	ImageButton createImgBtn(int id) {
		return createImgBtn(id, ((ImageButton)myActivity.findViewById(id)).getDrawable());
	}
	
	ImageButton createImgBtn(int id, int imgId) {
		
		ImageButton iBtn = new ImageButton(myActivity);
		iBtn.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);
		iBtn.setLayoutParams(lp);
		iBtn.setId(id);
		setImageButtonImageRelativeToTextSize(iBtn, imgId, (float)1.0);
		
		return iBtn;
	}
	
	/**
	 * Returns an ImageButton typed as ImageView, padded by the reference dimension like the image
	 * buttons.
	 */
	ImageView createImgView(Drawable d){
		ImageView iv = new ImageButton(myActivity);
		iv.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);
		iv.setLayoutParams(lp);
		iv.setImageDrawable(d);
		int pad = (int)Common.getRefDimVal();
		iv.setPadding(pad, pad, pad, pad);
		return iv;
	}
	
	ImageButton createImgBtn(Drawable i) {
		
		ImageButton iBtn = new ImageButton(myActivity);
		iBtn.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);
		iBtn.setLayoutParams(lp);
		setImageButtonImageRelativeToTextSize(iBtn, i, (float)1.0);
	
		return iBtn;
	}
	
	ImageButton createImgBtn(int id, Drawable i) {
		
		ImageButton iBtn = new ImageButton(myActivity);
		iBtn.setBackgroundResource(Defs.TestBtnDrawables[btnStyle]);
		iBtn.setLayoutParams(lp);
		iBtn.setId(id);
		setImageButtonImageRelativeToTextSize(iBtn, i, (float)1.0);
		
		return iBtn;
	}
	
	/**
	 * Restores every saved setting; a missing file leaves that setting at its default.
	 */
	void loadProfile(){
		
		String str = myActivity.fo.loadStringFromFile("color.bof");
		
		// A missing or empty color.bof falls back to a fixed default color; other content must be
		// a decimal int, as the slider listeners write it, or parseInt throws
		// NumberFormatException.
		if(str==null) Color.colorToHSV(0xFFCCCCCC, hsv);
		if(str != null) {
			if(str.equals(""))
				Color.colorToHSV(0xFFCCCCCC, hsv);
			else
				Color.colorToHSV(Integer.parseInt(str), hsv);
		}
		// Applying here paints the main screen even before any slider moves.
		setColor(Color.HSVToColor(hsv));
		
		str = myActivity.fo.loadStringFromFile("btn.bof");		
		btnStyle = 0;
		// Style defaults to 0 when btn.bof is missing.
		if(str != null) btnStyle = Integer.parseInt(str);
		
		str = myActivity.fo.loadStringFromFile("std.bof");
		// Any non-empty content checks the box unless it is exactly "-", and its first character
		// becomes the state; e.g. "g" checks cbStd and sets stateStd to 'g'.
		if(str != null) {
			if(str != null && str.length() >= 1) {
				cbStd.setChecked(str.equals("-") ? false : true);
				stateStd = str.charAt(0);
			}
		}
		
		str = myActivity.fo.loadStringFromFile("msk.bof");
		if(str != null) {
			if(str != null && str.length() >= 1) {
				cbMsk.setChecked(str.equals("-") ? false : true);
				stateMsk = str.charAt(0);
			}
		}
		
		str = myActivity.fo.loadStringFromFile("vis.bof");
		if(str != null) {
			if(str != null && str.length() >= 1) {
				cbVis.setChecked(str.equals("-") ? false : true);
				// stateVis takes the first character's code: "0.125" checks cbVis, sets stateVis
				// to 48, the code of '0', and shows "0.125" on the main visus button.
				stateVis = str.charAt(0);
				visus = new String(str);
				((Button)myActivity.findViewById(R.id.imageButton_Visus)).setText(str);
			}
		}
	}
	
	/**
	 * Paints the activity's scroll view and colored layout, when the current layout contains them,
	 * and this dialog's content, all with the same color.
	 */
	void setColor(int color){
		
		HorizontalScrollView scrollView1 = (HorizontalScrollView) myActivity.findViewById(R.id.horizontalScrollView1);
		LinearLayout linearLayoutColored01 = (LinearLayout) myActivity.findViewById(R.id.linearLayoutColored01);
		if (hsv != null) {
			if (scrollView1 != null) {
				scrollView1.setBackgroundColor(color);
			}
			if (linearLayoutColored01 != null) {
				linearLayoutColored01.setBackgroundColor(color);
			}
			if (ll != null) {
				ll.setBackgroundColor(color);
			}
		}
	}
	
	/**
	 * Rebuilds the visus preset row from a digit string; returns true without doing anything when
	 * the row was never built, and false after rebuilding.
	 */
	boolean updateVisus(){
		
		String vis;
		if (hllVisus == null)
			return true;
		
		vis = myActivity.fo.loadStringFromFile("visus.bof");
		if(vis == null) {
			// fall back to the MAC-dependent list, then to the built-in defaults
			vis = myActivity.fo.loadStringMacDependentFromBofFile("visus");
			if(vis == null) {
				// Last fallback, a built-in list; the app name selects a second list.
				vis = new String("00500063008001000125016002000250032004000500063008001000");
				if (myActivity.getResources().getString(R.string.app_name).equals("PolaSkop Control")) {
					vis = new String( "00500100020003000400050006000700080009001000");
					
				} 
			}
		}
		// Cleared first so repeated calls do not stack buttons.
		hllVisus.removeAllViews();

		// every visus value is encoded as four digits, e.g. "0125" -> "0.125"
		final int visCnt = vis.length() / 4;
		// The saved choice decides which rebuilt button is drawn at half alpha.
		String buttonId = myActivity.fo.loadStringFromFile("vis.bof");
		
		for(int bn=0; bn < visCnt; bn++) {

			// Label is digit one, a dot and digit two, then the third digit only when non-zero and
			// the fourth when non-zero: "0125" becomes "0.125", "0050" becomes "0.05", "0100"
			// becomes "0.1" and "1000" becomes "1.0". Characters past the last full group of four
			// are ignored.
			String name =  new String("" + vis.subSequence((bn*4)+0,(bn*4)+1) + "." + vis.subSequence((bn*4)+1,(bn*4)+2));
			if(!vis.subSequence((bn*4)+3,(bn*4)+4).equals("0")) {
				if(!vis.subSequence((bn*4)+2,(bn*4)+3).equals("0"))				
					name += vis.subSequence((bn*4)+2,(bn*4)+3);
				name += vis.subSequence((bn*4)+3,(bn*4)+4);
			} else {
				if(!vis.subSequence((bn*4)+2,(bn*4)+3).equals("0"))
					name += vis.subSequence((bn*4)+2,(bn*4)+3);
			}
			
			// A fresh id per button from the activity so rebuilt buttons do not clash.
			int bid = myActivity.generateViewId();
			final Button btn = createTxtBtn(bid, name);
			
			btn.setWidth(myActivity.getResources().getDimensionPixelSize(R.dimen.button_width));
			btn.setHeight(myActivity.getResources().getDimensionPixelSize(R.dimen.button_height));
			
			btn.setOnClickListener(new View.OnClickListener() {
				// A tap copies the label to the main visus button, saves it in vis.bof, sets
				// stateVis to '1', checks cbVis and highlights itself.
				public void onClick(View v) {
					String tx = new String(((Button)v).getText().toString());
					((Button)myActivity.findViewById(R.id.imageButton_Visus)).setText(tx);
					visus = new String(tx);
					myActivity.fo.saveStringToFile("vis.bof", tx);
					stateVis = '1';
					cbVis.setChecked(true);
					selectFixedVis(v);
				} });
			
			if((buttonId != null) && (buttonId.equals(btn.getText()))) btn.setAlpha(0.5f);
			btn.setText(name);
			hllVisus.addView(btn);
		}
		return false;
	}
	
	/**
	 * Clears the half-alpha mark from every preset in the row and marks the given view; null just
	 * clears the row.
	 */
	void selectFixedStd(View view) {

		if(!IFDEF_SUBMENU_FIXED_STANDARD)
			return;
		
		if (hllStd == null)
			return;
		
		for(int i = 0; i < hllStd.getChildCount(); i++)
			hllStd.getChildAt(i).setAlpha(1.0f);
		if (view != null)
			view.setAlpha(0.5f);
	}
	
	void selectFixedVis(View view) {

		if(!IFDEF_SUBMENU_FIXED_VISUS)
			return;

		if (hllVisus == null)
			return;
		
		for(int i = 0; i < hllVisus.getChildCount(); i++)
			hllVisus.getChildAt(i).setAlpha(1.0f);
		if (view != null)
			view.setAlpha(0.5f);
	}
	
	/**
	 * Unlike the other two, this has no compile-time switch and depends only on the row existing.
	 */
	void selectFixedMas(View view) {

		if (hllMas == null)
			return;
		
		for(int i = 0; i < hllMas.getChildCount(); i++)
			hllMas.getChildAt(i).setAlpha(1.0f);
		if (view != null)
			view.setAlpha(0.5f);
	}
	
	/**
	 * Returns whatever the activity's send reports.
	 */
	boolean send(String command) {
		boolean rc = myActivity.send(command);
		return rc;
	}
	
	/**
	 * Padding scales with the reference dimension: relSize 1.0 and a reference of 24 give 24 px on
	 * each side. A null button is skipped; the result is false in both cases.
	 */
	boolean setImageButtonImageRelativeToTextSize(ImageButton ibtn, Drawable drawable, float relSize) {
		if (ibtn != null) {
			ibtn.setImageDrawable(drawable);
			int pad = (int)(relSize * Common.getRefDimVal());
			ibtn.setPadding(pad, pad, pad, pad);
		}
		return false;
	}
	
	boolean setImageButtonImageRelativeToTextSize(ImageButton ibtn, int resId, float relSize) {
		if (ibtn != null) {
			ibtn.setImageDrawable(myActivity.getResources().getDrawable(resId));
			int pad = (int)(relSize * Common.getRefDimVal());
			ibtn.setPadding(pad, pad, pad, pad);
		}
		return false;
	}
	
	/**
	 * Looks the button up in the activity layout by id and delegates.
	 */
	boolean setImageButtonImageRelativeToTextSize(int imageBtnResId, int resId, float relSize) {
		return setImageButtonImageRelativeToTextSize((ImageButton)myActivity.findViewById(imageBtnResId), resId, relSize);
	}
	
	/**
	 * Points the main screen's four buttons at the handlers below; once imageButton1 exists, the
	 * mask, visus and OK buttons must exist too, since each is used directly.
	 */
	public void setMenuLayout(){
		if (myActivity.findViewById(R.id.imageButton1) == null) return; // the examination's control view stands in their place
		myActivity.findViewById(R.id.imageButton1).setOnClickListener(this::onChooseStandard);
		myActivity.findViewById(R.id.imageButton_Mask).setOnClickListener(this::onChooseMask);
		myActivity.findViewById(R.id.imageButton_Visus).setOnClickListener(this::onClickVisus);
		myActivity.findViewById(R.id.imageButtonOK).setOnClickListener(this::onClickOK);
	}

	/**
	 * Does nothing unless connected and a device object exists. When the device menu is showing,
	 * the button sends K33 instead (only with a Bluetooth module); while the config screen is
	 * showing it does nothing; otherwise it opens the standard picker.
	 */
	public void onChooseStandard(View view) {

		if(!myActivity.isConnected())
			return;
		
		if (myActivity.myPolaphor == null)
			return;
		
		if (myActivity.myPolaphor.MenueIsSchown) {
			if (myActivity.mBluetoothModul != null) {
				send("K33");
			}
		} else if (myActivity.cfgSpecials.cfgIsShown) {
			return;
		} else {
			
			dlgStandard = new Dialog(myActivity);
			dlgStandard.setCanceledOnTouchOutside(true);
			dlgStandard.requestWindowFeature(Window.FEATURE_NO_TITLE); 

			LinearLayout dll = new LinearLayout(myActivity);
			dll.setOrientation(LinearLayout.VERTICAL);
			dll.setBackgroundColor(Color.HSVToColor(hsv));

			// Two rows: house, E and C on top, B, 123 and ABC below, with B left out when the
			// activity flag is set.
			LinearLayout llStdr[] = new LinearLayout[2];
			for (int i=0;i<llStdr.length;i++){
				llStdr[i] = new LinearLayout(myActivity);
				llStdr[i].setOrientation(LinearLayout.HORIZONTAL);
				dll.addView(llStdr[i]);
			}
			
			// ################ add button HOUSE
			ImageButton btnHaus = createImgBtnFromImage(R.drawable.haus);
			// Each choice resets lastMKH, sends its G command (house G01, E G02, C G03, 123 G04,
			// ABC G05, B G06) and closes the picker.
			btnHaus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.cfgSpecials.lastMKH = 0;
					send("G01");
					dlgStandard.dismiss();
				}
			});
			// The current device type is highlighted: 'g' with extra '0' is the house, 'g' with
			// 'B' is B, a digit type is 123 and an upper-case letter type is ABC.
			if (myActivity.myPolaphor.type == 'g' && myActivity.myPolaphor.typeExtra == '0') {
				btnHaus.setAlpha(0.5f);
			}
			llStdr[0].addView(btnHaus);
			
			// ################## E
			ImageButton btnE = createImgBtnFromImage(R.drawable.e);
			btnE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.cfgSpecials.lastMKH = 0;
					send("G02");
					dlgStandard.dismiss();
				}
			});
			if (myActivity.myPolaphor.type == 'e') {
				btnE.setAlpha(0.5f);
			}
			llStdr[0].addView(btnE);
			
			// ################# C
			ImageButton btnC = createImgBtnFromImage(R.drawable.c);
			btnC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.cfgSpecials.lastMKH = 0;
					send("G03");
					dlgStandard.dismiss();
				}
			});
			if (myActivity.myPolaphor.type == 'c') {
				btnC.setAlpha(0.5f);
			}
			llStdr[0].addView(btnC);
			
			// ################## B
			ImageButton btnHausB = createImgBtnFromImage(R.drawable.haus_b);
			btnHausB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.cfgSpecials.lastMKH = 0;
					send("G06");
					dlgStandard.dismiss();
				}
			});
			if (myActivity.myPolaphor.type == 'g' && myActivity.myPolaphor.typeExtra == 'B') {
				btnHausB.setAlpha(0.5f);
			}
				if (!myActivity.HEINAMANN_WOLLENHAUPT) {
					llStdr[1].addView(btnHausB);
				}
			
			// ################## 123
			ImageButton btnZ = createImgBtnFromImage(R.drawable.zahlen123);
			btnZ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.cfgSpecials.lastMKH = 0;
					send("G04");
					dlgStandard.dismiss();
				}
			});
			if (myActivity.myPolaphor.type >= '0' && myActivity.myPolaphor.type <= '9') {
				btnZ.setAlpha(0.5f);
			}
			llStdr[1].addView(btnZ);
			
			// ################## ABC
			ImageButton btnABC = createImgBtnFromImage(R.drawable.abc);
			btnABC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.cfgSpecials.lastMKH = 0;
					send("G05");
					dlgStandard.dismiss();
				}
			});
			if (myActivity.myPolaphor.type >= 'A' && myActivity.myPolaphor.type <= 'Z') {
				btnABC.setAlpha(0.5f);
			}
			llStdr[1].addView(btnABC);
			
			dlgStandard.setContentView(dll);
			WindowManager.LayoutParams wmlp;
	        wmlp = dlgStandard.getWindow().getAttributes();
			// Assigning rather than OR-ing makes this the only window flag; it allows the picker
			// window to extend beyond the screen.
			wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			int[] loc = new int[2];
            ImageButton auf = ((ImageButton)myActivity.findViewById(R.id.imageButton1));
			auf.getLocationOnScreen(loc);
			WindowManager wm = (WindowManager)myActivity.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay(); 
			DisplayMetrics md = new DisplayMetrics();
			d.getMetrics(md);
			Configuration config = myActivity.getResources().getConfiguration();
			int screenLayoutSize = config.screenLayout;
			// Both branches give the same x, -width/2 + 2.5 button widths; e.g. a 1080 px screen
			// and 160 px button give -540 + 400 = -140, measured from the horizontal center under
			// TOP gravity.
			if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				int offsight = 0;
				wmlp.x = -md.widthPixels/2 + offsight + (int)(2.5*auf.getWidth());
			} else {
				wmlp.x = -md.widthPixels/2 + (int)(2.5*auf.getWidth());
			}
			// This first y is replaced below; the final y is the visible frame height of this
			// settings dialog's window minus four button heights, e.g. 1800 - 4 x 150 = 1200 px
			// from the top.
			wmlp.y = (loc[1] / 2) - auf.getHeight();
			wmlp.gravity=Gravity.TOP;
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            wmlp.y = (int)(Math.abs(rect.bottom - rect.top) - myActivity.getResources().getDimension(R.dimen.button_height)*4);
			
			dlgStandard.show();
		}
	}

	/**
	 * Opens the mask picker only when connected and neither the config screen nor the device menu
	 * is showing.
	 */
	public void onChooseMask(View view2) {

		if(!myActivity.isConnected())
			return;

		if (!myActivity.cfgSpecials.cfgIsShown) {
			if (!myActivity.myPolaphor.MenueIsSchown) {

				dlgMask = new Dialog(myActivity);
				dlgMask.setCanceledOnTouchOutside(true);
				dlgMask.requestWindowFeature(Window.FEATURE_NO_TITLE); 

				LinearLayout dll = new LinearLayout(myActivity);
				dll.setOrientation(LinearLayout.VERTICAL);
				dll.setBackgroundColor(Color.HSVToColor(hsv));

				LinearLayout llMskr[] = new LinearLayout[2];
				for (int i=0;i<llMskr.length;i++){
					llMskr[i] = new LinearLayout(myActivity);
					llMskr[i].setOrientation(LinearLayout.HORIZONTAL);
					dll.addView(llMskr[i]);
				}

				// Sends M3 for quant8, M2 for quant4, M4 for quant3 and M1 for quant1;
				// highlighting checks the device's Mask value 0, 2, 3 and 1 in the same order.
				ImageButton btnQ8 = createImgBtnFromImage(R.drawable.quant8);
				btnQ8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myActivity.cfgSpecials.lastMKH = 0;
						send("M3");
						dlgMask.dismiss();
					}
				});
				if (myActivity.myPolaphor.Mask == 0) {
					btnQ8.setAlpha(0.5f);
				}
				llMskr[0].addView(btnQ8);

				ImageButton btnQ4 = createImgBtnFromImage(R.drawable.quant4);
				btnQ4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myActivity.cfgSpecials.lastMKH = 0;
						send("M2");
						dlgMask.dismiss();
					}
				});
				if (myActivity.myPolaphor.Mask == 2) {
					btnQ4.setAlpha(0.5f);
				}
				llMskr[0].addView(btnQ4);

				ImageButton btnQ3 = createImgBtnFromImage(R.drawable.quant3);
				btnQ3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myActivity.cfgSpecials.lastMKH = 0;
						send("M4");
						dlgMask.dismiss();
					}
				});
				if(myActivity.myPolaphor.Mask == 3) {
					btnQ3.setAlpha(0.5f);
				}
					llMskr[1].addView(btnQ3);

				ImageButton btnQ1 = createImgBtnFromImage(R.drawable.quant1);
				btnQ1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myActivity.cfgSpecials.lastMKH = 0;
						send("M1");
						dlgMask.dismiss();
					}
				});
				if (myActivity.myPolaphor.Mask == 1) {
					btnQ1.setAlpha(0.5f);
				}
					llMskr[1].addView(btnQ1);

				dlgMask.setContentView(dll);

				WindowManager.LayoutParams wmlp;
				wmlp = dlgMask.getWindow().getAttributes();
				wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				int[] loc = new int[2];
				ImageButton imB = ((ImageButton)myActivity.findViewById(R.id.imageButton_Mask));
				imB.getLocationInWindow(loc);
				WindowManager wm = (WindowManager)myActivity.getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay(); 
				DisplayMetrics md = new DisplayMetrics();
				d.getMetrics(md);

				// x is half the screen width left of center plus two button widths, e.g. -540 +
				// 320 = -220 for 1080 px and 160 px; y leaves three button heights above the
				// bottom of the visible frame.
				wmlp.x = -md.widthPixels / 2 + (imB.getWidth() * 2);
				wmlp.gravity=Gravity.TOP;
				Rect rect = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				wmlp.y = (int)(Math.abs(rect.bottom - rect.top) - myActivity.getResources().getDimension(R.dimen.button_height)*3);

				// MESSAGE_DLG_DISMISSED goes to the activity handler when the picker is dismissed, whether
				// by a choice or by touching outside.
				Message msg = myActivity.mHandler.obtainMessage();
				msg.what = MainActivity.MESSAGE_DLG_DISMISSED;
				msg.setTarget(myActivity.mHandler);
				dlgMask.setDismissMessage(msg);
				dlgMask.show();
			}
		}
	}

	/**
	 * Opens the visus picker under the same guards as the mask picker, sizing and placing it from
	 * where the main standard, mask and left buttons sit on screen.
	 */
	public void onClickVisus(View view2) {

		if(!myActivity.isConnected())
			return;

		if (!myActivity.cfgSpecials.cfgIsShown) {
			if (!myActivity.myPolaphor.MenueIsSchown) {
				int[] loc = new int[2];
				ImageButton btnAuf = ((ImageButton)myActivity.findViewById(R.id.imageButton1));
				btnAuf.getLocationOnScreen(loc);
				int[] locMask = new int[2];
				ImageButton btnMask = ((ImageButton)myActivity.findViewById(R.id.imageButton_Mask));
				btnMask.getLocationOnScreen(locMask);
				int[] locLeft = new int[2];
				ImageButton btnl = ((ImageButton)myActivity.findViewById(R.id.imageButtonLeft));
				btnl.getLocationOnScreen(locLeft);
				// half of the free vertical space between the standard and the mask button
				float gap = (locMask[1] - loc[1] - myActivity.getResources().getDimension(R.dimen.button_height)*2f) / 2f;
				// delta is the horizontal room from the standard button to the left button.
				// Example: standard at y 400, mask at y 1000 and 150 px buttons give gap (600 -
				// 300) / 2 = 150; delta 600 halves to 300, above 0.9 x 160 = 144, so rows hold 4
				// buttons, otherwise 3.
				int delta = locLeft[0] - loc[0];
				// buttons per row
				int brk = (float)(delta / 2) > myActivity.getResources().getDimension(R.dimen.button_width)*0.9 ? 4 : 3;

				myActivity.myPolaphor.Vis = myActivity.myDefs.Vis;

				dlgVisus = new Dialog(myActivity);
				dlgVisus.setCanceledOnTouchOutside(true);
				dlgVisus.requestWindowFeature(Window.FEATURE_NO_TITLE); 

				LinearLayout dll = new LinearLayout(myActivity);
				dll.setOrientation(LinearLayout.VERTICAL);
				dll.setBackgroundColor(Color.HSVToColor(hsv));

				LinearLayout sl = new LinearLayout(myActivity);
				sl.setOrientation(LinearLayout.HORIZONTAL);
				int nVis = 0;
				// Unsupported entries are skipped without using a slot; a new row starts once the
				// current one holds brk buttons.
				for (VAS.VisusIndex vi : myActivity.myPolaphor.myVisusIndex) {
					if(!myActivity.myPolaphor.isVisusIndexSupported(vi)) continue;
					nVis++;
					if (sl.getChildCount() == brk) {
						dll.addView(sl);
						sl = new LinearLayout(myActivity);
						sl.setOrientation(LinearLayout.HORIZONTAL);
					}

					// ############ VISUS
					Button btnVis = createTxtBtn(0);
					btnVis.setWidth((int)myActivity.getResources().getDimension(R.dimen.button_width));
					btnVis.setHeight((int)myActivity.getResources().getDimension(R.dimen.button_height));
					// Label is the thousandths value as a float, e.g. mVis 125 shows "0.125" and
					// 1000 shows "1.0".
					btnVis.setText(String.valueOf((float)vi.mVis / 1000f));
					btnVis.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getRefDimVal());
					// The generated id is stored on the entry so the click can find it again; a
					// click sends the value with three decimals, e.g. 125 sends "V0.125" and 1000
					// "V1.000".
					vi.ButtonId = myActivity.generateViewId();
					btnVis.setId(vi.ButtonId);
					btnVis.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (VAS.VisusIndex vi : myActivity.myPolaphor.myVisusIndex) {
								if (vi.ButtonId == v.getId()) {
									send(String.format("V%d.%03d", vi.mVis / 1000, vi.mVis % 1000));
									dlgVisus.dismiss();
									break;
								}
							}
						}
					});
					if(((Button)myActivity.findViewById(R.id.imageButton_Visus)).getText().equals(btnVis.getText())) {
						btnVis.setAlpha(0.5f);
					}
					sl.addView(btnVis);
				}
				dll.addView(sl);
				// Ceiling division: 10 buttons at 4 per row give 9 / 4 + 1 = 3 rows; with no
				// supported entry it gives 1, matching the empty row added above.
				int rows = (nVis - 1) / brk + 1;

				dlgVisus.setContentView(dll);

				WindowManager.LayoutParams wmlp;
				wmlp = dlgVisus.getWindow().getAttributes();
				wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				int[] loc2 = new int[2];
				ImageButton ib = ((ImageButton)myActivity.findViewById(R.id.imageButton_Mask));
				ib.getLocationInWindow(loc2);
				Rect rect = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int oben = Math.abs(rect.bottom-rect.top);
				WindowManager wm = (WindowManager)myActivity.getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay(); 
				DisplayMetrics md = new DisplayMetrics();
				d.getMetrics(md);

				float btnHeight = myActivity.getResources().getDimension(R.dimen.button_height);
				wmlp.gravity=Gravity.TOP;
				// Offsets by half the filled row width plus one slot: min(nVis, brk) / 2 + 1 slots
				// of button width plus gap, e.g. 4 per row, 160 px and gap 150 give 3 x 310 = 930,
				// so x = -540 + 930 = 390 on a 1080 px screen.
				wmlp.x = -md.widthPixels/2 + (int)(((nVis < brk ? nVis : brk) / 2f + 1f) * (int)(myActivity.getResources().getDimension(R.dimen.button_width) + gap));
				// y leaves three slots of button height plus gap below, and one more slot per row
				// beyond three; e.g. frame 1800, 150 px, gap 150: 3 rows give 900, 5 rows give
				// 300.
				wmlp.y = (int)(oben - (btnHeight + gap) * 3f - (rows < 4 ? 0f : (btnHeight + gap) * (rows - 3)));

				// As with the mask picker, the activity handler receives MESSAGE_DLG_DISMISSED
				// when this picker closes.
				Message msg = new Message();
				msg.what = MainActivity.MESSAGE_DLG_DISMISSED;
				msg.setTarget(myActivity.mHandler);
				dlgVisus.setDismissMessage(msg);
				dlgVisus.show();
			}
		}
	}

	/**
	 * Needs a device object. With the config screen showing, the tap goes to its test listener;
	 * otherwise K27 is sent, and when the device menu is showing a one-shot Timer sends "??" after
	 * one second if the menu is still shown.
	 */
	public void onClickOK(View view2) {

		if(myActivity.myPolaphor == null)
			return;
		
		if(myActivity.cfgSpecials.cfgIsShown) {
			myActivity.cfgSpecials.ibtn_TEST_ObnClickListener.onClick(null);
		} else if(myActivity.myPolaphor.MenueIsSchown) {
			send("K27");
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					if(myActivity.myPolaphor.MenueIsSchown)
						send("??");
				}
			};
			// The Timer runs the task on its own background thread, not the UI thread.
			Timer timer = new Timer();
			timer.schedule(timerTask, 1000);
		} else
			send("K27");
	}
}
