/*
 * Main screen activity that controls a Bluetooth-connected test device. It owns the Bluetooth
 * module, the device model myPolaphor (a VAS), the test arrays and their dialogs, and turns
 * touches, back presses and menu choices into commands sent through send(). Status text is drawn
 * row by row by print() into the off-screen bitmap SehTestBmp, which backs imageView1. onResume
 * checks Bluetooth permissions and creates VAS, CustomMenu and the Bluetooth module once; when the
 * link is down it reloads the saved MAC and posts the setup message. onDialogResult then starts
 * the connection and saves the address, and onPause stops the link. Other code reaches the handler
 * through call() and simulateBtReceiving(), which post Messages to mHandler.
 */
package com.garretro.binocontrol;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.garretro.binocontrol.gdt.GDT;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.DiaDocuName;
import com.garretro.binocontrol.gui.DiaDocuUntersuchungen;
import com.garretro.binocontrol.gui.DiaUntersuchung;
import com.garretro.binocontrol.gui.Dialog_Description;
import com.garretro.binocontrol.gui.Dialog_DeviceList;
import com.garretro.binocontrol.gui.DlgResults;
import com.garretro.binocontrol.tests.Draw;
import com.garretro.binocontrol.tests.T;
import com.garretro.binocontrol.tests.T_LEER;
import com.garretro.binocontrol.tests.T___Array;
import com.garretro.binocontrol.tests.U_LEER;
import com.garretro.optotypelibrary.Optotype;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.Random;

public class MainActivity extends Activity
{
	public static final boolean IFDEF_INFO = true;	
	public static final boolean IFDEF_DEBUG_SWITCH = false;
	public static final boolean IFDEF_BINO_BETA = true;
	public static final boolean IFDEF_INTERNET3D = false;
	public static final boolean IFDEF_EXPERIMENT_FILE_TRANSFER = false;
	public static final boolean IFDEF_NEW_CONNECTION = true;
	public static final boolean IFDEF_WLAN = false;
	public static final boolean IFDEF_WLAN_GLOBAL = false;
	public static final boolean IFDEF_SHOW_CFG_SERVER = false;
	public static final boolean IFDEF_Calib = true;
	public static final boolean CRACK_OPTIONAL = false;
	private static final boolean CRACK_PRINT = true;
	public static boolean IFDEF_PRINT_BUTTON = true;
	public static final boolean IFDEF_KILL_PROC_ON_DESTROY = true;
	public static final boolean IFEDEV_STOP_BT_ON_CHANGE_DEVICE = false;
	public static final boolean IFDEF_ALLOW_ALL_BT_NAMES = true;
	public static final boolean SWITCH_DEMO_MODE = false;
	public static final boolean IFDEF_ALLOW_DEMO_MODE = true;
	
	/**
	 * Same row count at which print() wraps back to row 0, though print uses the literal 15
	 * itself.
	 */
	static final int ZeilenMax = 15;
	static final int PrintZeilenHoehe = 20;
	public static final int TimeBase = 100;
	/**
	 * what codes for Messages posted to mHandler by the call() variants; MSG_PRINT carries its
	 * text under the key MSG_TO_PRINT (see info()).
	 */
	public static final int MESSAGE_DLG_DISMISSED 	= 123;
	public static final int MESSAGE_DEVICE_ACTIVITY = 3428890;
	public static final int MSG_PRINT				= 3428891;
	public static final int MSG_DOWNLOAD_COMPLETE	= 3428892;
	public static final int MSG_SHOW_ERROR			= 3428893;
	public static final int MSGPARAM_DOWNLOAD_APK			= 0;
	public static final int MSGPARAM_DOWNLOAD_IMAGES		= 1;
	public static final int MSG_SETUP_FINISH_PHORCONTROL=687687;
	public static final int MESSAGE_SEQ_JUMP = 1234671234;
	protected static final int	VERSION			= 1;
	/**
	 * When set and printing is not yet enabled, InternetUpdate uses it to fetch a print key and
	 * then stores it in print.key.
	 */
	public static String seriennummer			= null;
	public static int BTN_COLOR 				= Color.GRAY;
	/**
	 * Overwritten in onCreate from the stored TEXT_SIZE_FACTOR file, which holds tenths: a stored
	 * "12" becomes 1.2f.
	 */
	public static float	 TEXT_SIZE_FACTOR		= 1.1f; //Button-Texte und Beschriftungen vergrößern
	public static boolean IFDEF_GDT_CHARSET_CODEPAGE_437 = true; 
	public static boolean IFDEF_SEQUENCE_LIST	= false;
	public static boolean NOGDT					= false;
	public static boolean NOGDT_WLAN			= true; 
	/**
	 * Set in onCreate from the stored gdt_cbOneWayAllowed value: any stored text other than "true"
	 * makes it true, and with nothing stored it stays false.
	 */
	public static boolean NOONEWAY				= false;
	/**
	 * While false, openDialog_DeviceList returns at once, so the long-click path that calls it
	 * opens nothing.
	 */
	public static boolean IFDEF_OPEN_DEVICE_LIST_ON_LONG_CLICK_CONTROL_FIELD = false; 
	
	public static boolean IFDEF_SAVE_HTML	= false;
	public static boolean IFDEF_SAVE_PDF	= true;
	 
	/**
	 * Points to the running instance, set in onCreate together with Common.myActivity; onDestroy
	 * ends the process afterwards.
	 */
	public static Activity activity				= null;
	long touchDownTime = 0;
	int[] VisTransNumber;
	int[] drawIndex;
	
	
	private boolean anticipate_Polaphor_Msg=false;
	int wait_for_anticipated_Polaphor_Msg=0;
	
	public TestManager tMngr;
	
		
	public VAS myPolaphor;
	 
	Dialog_Description diaDescription=null;
	Drawable tmpDrawable;
	int SelectColor;
	Vibrator vib;
	
	
	/// Variablen für 3D Sehtest
	public T_LEER   [] myT;	//alle num Eingabe Tests
	public U_LEER   [] myU;	//alle alpha Eingabe Tests
	public T_LEER shownT;	// der Test der aktuel gezeigt wird
	public U_LEER shownU; 
	
	public Optotype myOptotype; //enHält optotypen zum zeichen
	public Binophor bino;	// Steuerung des 3D Sehtestes
	public DiaDocuName diaMeso;
	public TextView tvPatData;
	public DiaDocuUntersuchungen diaExam;
	public Docu docu;
	public Draw draw;
	///
	
	public boolean HEINAMANN_WOLLENHAUPT = false;
		
	
	public Point myScreen;	// Auflösung des Devices

	public GDT gdt; // stellt die GDT Kommunikation bereit zu Untersuchungsprogrammen
	
    /**
     * Last message handed to the Bluetooth module; send(null) sends it again.
     */
    String rememberSent;
    
    public final Defs myDefs = new Defs();
    /**
     * RGB_565 bitmap, 24/54 of the screen height, shown 1:1 in imageView1; print() draws its text
     * rows into it through SehTestCan.
     */
    public Bitmap SehTestBmp = null;
	public Canvas SehTestCan = null;
	/**
	 * Every call() variant, info() and simulateBtReceiving() post their Messages to this handler
	 * instead of acting directly.
	 */
	public MainHandler mHandler = new MainHandler(this);
	CfgSpecials cfgSpecials = new CfgSpecials(this);
	CfgDevice cfg = null;
	CfgInfo cfginfo = null;
	boolean keep_on = false;
	boolean IFDEF_SCHRAGE = false;
	/**
	 * While true, taps on the MES test screen are treated as having no result bits instead of
	 * being passed to shownT.onTouched.
	 */
	public boolean wait_for_bluetooth = false;
	public Question t = new Question(this);
	/**
	 * Bumped on every ACTION_DOWN and ACTION_UP; a pending Check4LongClick fires only if the value
	 * is still the one it captured 1000 ms earlier.
	 */
	int Check4LongClickCounter = 0;
	CustomMenu customize;
	public fileOperations fo = new fileOperations(this);  
	Bitmap glDistControlImage=null;
	ImageView glivDistControlImage=null;
	public Random random = new Random();
	boolean messemodus=false;
	/**
	 * MAC of the last chosen device; LoadLastMacAddress yields "first" when nothing was saved,
	 * which onDialogResult treats as no device selected.
	 */
	public String LastMac;
	public Bluetooth mBluetoothModul = null;
	MediaPlayer player; 
	InternetDownload iDl_File;
	
	String oldMAC = null;
	boolean try_connect_lastMac = false;
	
	/**
	 * InternetUpdate fetches a print key only while this is false; onCreate sets it true.
	 */
	public static boolean bICanPrint = true;
	 
	/**
	 * Lets onResume call startMESO only on the first resume that finds the link neither connected
	 * nor connecting; that resume clears it whether or not startMESO ran.
	 */
	private boolean first_start = true;
	boolean VisusBtnState = true;
	/**
	 * Each row is 25 px high starting at y = 40; "cls" resets it to 0.
	 */
	int Zeile = 1;	// aktuelle Ausgabezeile von print()
	String demoVisusStr="";
	
	public HorizontalScrollView specialsLayout;
	
	int SelectVisusKeysDialog_cusBtnId=0;
	CfgVisus SelectVisusKeysDialog=null;
	Queue<VAS.VisusIndex> tmpVisusKeys=null;	//keys for VisusChart with index
	CfgSequence sequences;
		
	boolean specialsIsShown = false;
	boolean isResuming = false;
	/**
	 * Holds the last value applied by allowStandby.
	 */
	boolean bStandbyAlowed = true;

	    /**
	     * Back key closes an open overlay before default handling: when myPolaphor reports
	     * MenueIsSchown it sends K48 and then "??", and when the specials panel is shown it
	     * toggles it closed and sends "??". Both paths restore the power button image and return
	     * true so the key goes no further.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if (myPolaphor != null && myPolaphor.MenueIsSchown) {
	        		customize.setImageButtonImageRelativeToTextSize(R.id.imageButton6, R.drawable.poweronoff, 1.0f);
	        		send("K48");
	        		// Posted on mHandler so "??" follows K48 by 200 ms rather than being sent in
	        		// the same call.
	        		mHandler.postDelayed(new Runnable() {
	        			@Override
	        			public void run() {
	        				send("??");
	        			}
	        		}, 200);
	        		return true;
	        	}
	        	if (cfgSpecials.cfgIsShown) {
	        		customize.setImageButtonImageRelativeToTextSize(R.id.imageButton6, R.drawable.poweronoff, 1.0f);
	        		// Reuses the specials button listener with a null view to toggle the panel
	        		// closed.
	        		cfgSpecials.ibtn_TEST_ObnClickListener.onClick(null);
	        		specialsIsShown = false;
	        		send("??");
	        		return true;
	        	}
	        	return super.onKeyDown(keyCode, event);
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	    
	
	byte byteBuffer[];

    public final class dialogState {
        private int current = 0;
        
        int getState() {
            return current;
        }
    }

	/**
	 * Order matters: the display size is read before the bitmap is sized, and setContentView must
	 * run before imageView1 is looked up and given the bitmap height. Example: a 1080x2160 display
	 * gives a 1080x960 bitmap, since 2160*24/54 = 960.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Common.myActivity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		if (keep_on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Common.height = metrics.heightPixels;
		Common.width = metrics.widthPixels;
		SehTestBmp = Bitmap.createBitmap(Common.width, Common.height * 24 / 54, Bitmap.Config.RGB_565);
		SehTestCan = new Canvas(SehTestBmp);
		
		fo.loadStringFromFile("print.key");
		bICanPrint = true;
		
		myT = T___Array.GetT(this);
		myU = T___Array.GetU(this);
		shownU = null;
		myOptotype = new Optotype(this, false);
		setContentView(R.layout.activity_main);
		findViewById(R.id.imageView1).getLayoutParams().height = SehTestBmp.getHeight(); // the whole picture shows, 1:1
		tMngr = new TestManager(this);
		SelectColor = Color.argb(150, 160, 160, 255);
		sequences = new CfgSequence(this);
		docu = new Docu(this);
		gdt = new GDT(this, GDT.TYPE_SERVER);
		
		// gespeicherte Einstellungen laden
		String textSizeFactor = fo.loadStringFromFile("TEXT_SIZE_FACTOR");
		// atoi stops at the first non-digit, so a stored "11" gives 11 * 0.1f = 1.1f.
		if (textSizeFactor != null) TEXT_SIZE_FACTOR = atoi(textSizeFactor) * 0.1f;
		String btnColor = fo.loadStringFromFile("BTN_COLOR");
		if (btnColor != null) BTN_COLOR = atoi(btnColor);
		String oneWayAllowed = fo.loadStringFromFile("gdt_cbOneWayAllowed");
		if (oneWayAllowed != null) NOONEWAY = !oneWayAllowed.equals("true");
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Default TextView size converted from pixels to density-independent units; the header and
		// large sizes are fixed multiples of it (1.7, 1.3, 1.15).
		Common.textsizeNormaltext = new TextView(this).getTextSize() / displayMetrics.density;
		Common.textsizeHeader1 = Common.textsizeNormaltext * 1.7f;
		Common.textsizeHeader2 = Common.textsizeNormaltext * 1.3f;
		Common.textSizeLarge = Common.textsizeNormaltext * 1.15f;
	}
	
	
	/**
	 * Static, so generateViewId continues counting from the last id it handed out, across
	 * instances.
	 */
	static int LastGivenID = 1;

	public void toast(int id) {
		toast(getString(id));
	}
	
	/**
	 * Zeigt den Text toast
	 */
	public void toast(String toast) {
		String toastText = toast;
		Toast.makeText(this,toastText, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Parses input[from, to) with the rules of String2UInt(String); e.g. ("A123", 1, 4) parses
	 * "123" and gives 123.
	 */
	int String2UInt(String input,int from,int to) {
		String iniString = input.substring(from, to);
		return String2UInt(iniString);
	}

	/**
	 * Rejects any non-digit, including a minus sign, with -1: "0042" gives 42 and "4a" gives -1.
	 * An empty string passes the loop and reaches Integer.parseInt, which throws
	 * NumberFormatException, as it does for digit strings beyond int range.
	 */
	int String2UInt(String input) {
			int wert;
			
			for (int i=0; i<input.length(); i++) {
				wert = (int) (input.charAt(i))-48;
				if(wert>=10 || wert<0) return -1;
			}
			return Integer.parseInt(input);
	}
	
	
	/**
	 * True only when the module exists and reports BTSTATE_CONNECTED; BTSTATE_CONNECTING counts as
	 * not connected.
	 */
	boolean isConnected()
	{
		if(mBluetoothModul==null) return false;
		if(mBluetoothModul.getState()==Bluetooth.BTSTATE_CONNECTED)
			return true;
		else
			return false; 
	}
	
	/**
	 * Eine C-T Nachricht bis zum [LF] übergeben, um sie über Bluetooth zu senden
	 */
	public synchronized boolean send(String message)
	{
		// A null message repeats the previous one. Returns true when sendLine reports 0 and also
		// when not connected, in which case nothing is sent and rememberSent is left unchanged;
		// false only when sendLine returns non-zero. Synchronized, so rememberSent is updated by
		// one sender at a time.
		if(message == null)
		{ 
			message = rememberSent; 
		}
		
		if(isConnected() == false) return true;
		  
		rememberSent = message;
				
		int sended = mBluetoothModul.sendLine(message);
		if(sended!=0)return false; else return true; 
							
	}

	
	/**
	 * Searches upward from the last id handed out for one that no view in this activity uses,
	 * below 32768. Once the range is used up it returns -1, and because LastGivenID keeps growing
	 * every later call returns -1 as well.
	 */
	int generateViewId()
	{
		LastGivenID++;
		while((LastGivenID<32768) && (findViewById(LastGivenID)!=null))			
			LastGivenID++;
		
		if (LastGivenID<32768)
			return LastGivenID;
		else
			return -1;				
	} 
	
	
	/**
	 * Posts a Message with only what set; the handler processes it later, not inside this call.
	 */
	public void call(int message)
	{  
		
		Message msg = null;
		msg = mHandler.obtainMessage();
		msg.what = message; 
		mHandler.sendMessage(msg);
	}
	
	void call(int message, String key, String value)
	{
		// The String payload travels in the Message Bundle under the caller's key.
		Message msg = mHandler.obtainMessage(message);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public void call(int message, int value)
	{
		// The int payload is stored under the fixed key VALUE.
		Message msg = mHandler.obtainMessage(message);
		Bundle bundle = new Bundle();
		bundle.putInt("VALUE", value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Übergibt einen String dem Handler so, als wäre er über Bluetooth empfangen worden
	 */
	public void simulateBtReceiving(String received)
	{
		// Builds the Message with the same what code and Bundle key (STRING_RECEIVED) as received
		// Bluetooth data; sendToTarget posts it to mHandler.
		Message msg = mHandler.obtainMessage(Bluetooth.MESSAGE_RECEIVED_STRING);
		Bundle bundle = new Bundle();
		bundle.putString("STRING_RECEIVED", received);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	
	void info(String what)
	{
		// Hands the text to mHandler as MSG_PRINT under MSG_TO_PRINT instead of drawing it here.
		call(MSG_PRINT, "MSG_TO_PRINT", what);
	}

	/**
	 * Touch handler for the test picture. ACTION_DOWN records the time and arms a 1000 ms
	 * long-click check; ACTION_UP bumps the counter so that pending check lapses, or opens the
	 * device list if a long click already fired. Otherwise, with a connected device, a tap either
	 * goes to the shown test (MES devices or sequence lists) or toggles the function bar or one of
	 * its buttons.
	 */
	protected View.OnTouchListener clickTest = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event == null) openDialog_DeviceList();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.e("TOUCH", "OnTouchListener() -> ACTION_UP");
				Check4LongClickCounter++;
				if(bStartDeviceDialog == true) {
					bStartDeviceDialog = false;
					openDialog_DeviceList();
					return false;
				}
				
				if (myPolaphor == null) {return false; } //kein Device ausgewählt => nix machen
				if (myPolaphor.myActivity == null) {return false; }
				if (myPolaphor.myActivity.mBluetoothModul == null) {return false; } 
				if (myPolaphor.myActivity.mBluetoothModul.getState() != Bluetooth.BTSTATE_CONNECTED) return false;
				
				Point mouse = new Point((int) event.getX(),(int) event.getY()); 
				// A tap in the top-left 70x70 px corner ends here when the description dialog
				// handles the current SpecTestNo.
				if( mouse.x < (70) ) {
					if(mouse.y < (70)) {
						if(diaDescription != null) 
							if(diaDescription.show(myPolaphor.SpecTestNo) == true) return true; 
					}
				}
				
				ImageView imageView = (ImageView) findViewById(R.id.imageView1);
				Rect rectgf = new Rect();
				
				imageView.getGlobalVisibleRect(rectgf);
				// Visible size of the picture in pixels, used below to map the tap onto the
				// function bar.
				Point myScreen = new Point(Math.abs(rectgf.left-rectgf.right),Math.abs(rectgf.bottom-rectgf.top));
				
				// shownT.onTouched returns a bit field: -1 ignores the tap, TOUCH_NEEDS_REFRESH
				// redraws the test, and while an alpha test is shown the other bits refresh
				// results and move the active button forward.
				if(IFDEF_SEQUENCE_LIST || myPolaphor.devType == Defs.MES) {		
					if(shownT == null) return true;
						int quiet_BitField = 0;
						if(wait_for_bluetooth==false) quiet_BitField = shownT.onTouched(mouse);
						else quiet_BitField = 0;
						if(quiet_BitField == -1) return true;
						
						if((quiet_BitField & T.TOUCH_NEEDS_REFRESH) != 0) shownT.show();
						
						if (shownU != null) {
							if(bino.aktiverBtn == null) return true;
							bino.aktiverBtn.refresh();
							if((quiet_BitField & T.TOUCH_CHANGED_RESULTS) != 0) 
								shownU.refresh();
							boolean quiet = false;
							// quiet becomes true when setNextBtnActive reports no next button,
							// which leads to bino.show_Results().
							if((quiet_BitField & T.TOUCH_FINISHED_RESULTS) != 0) { 
								quiet = !bino.aktiverBtn.setNextBtnActive();
								bino.aktiverBtn.refresh();
							}
							// Breaking the examination advances the parent's button list instead
							// of the current one.
							if((quiet_BitField & T.TOUCH_BREAKS_EXAMINATION) != 0) { 
								quiet = !bino.aktiverBtn.parent.setNextBtnActive();
							}
							if(quiet) bino.show_Results();
						} 					
						return true;
				} 
				
				if ( myPolaphor != null ) {
					
					if (myPolaphor.showFunctionBar == true) {
						// The bar covers the top two of eight rows plus 4 px, centred over two
						// thirds of the width. Example: a 900x400 picture gives 50 px rows and a
						// 600 px bar, so taps with y < 104 and 150 < x < 750 hit it.
						int rowHeight = myScreen.y / 8;
						int barWidth = myScreen.x * 2 / 3;
						// wurde die Funktionszeile (obere zwei Zeilen, mittlere zwei Drittel) getroffen?
						if (mouse.y < rowHeight * 2 + 4 && mouse.x > (myScreen.x - barWidth) / 2 && mouse.x < (myScreen.x + barWidth) / 2) {
								// In that example, with six functions each column is 100 px wide
								// and x = 420 selects column (420-150)/100 = 2; indices one step
								// outside the range are clamped to the first or last column.
								int columnWidth = barWidth / myDefs.myFunction.length;
								int columnIndex = (mouse.x - (myScreen.x - barWidth) / 2) / columnWidth;
								if(columnIndex < -1 || columnIndex > myDefs.myFunction.length) return true;
								if(columnIndex == -1) columnIndex = 0;
								if(columnIndex == myDefs.myFunction.length) columnIndex = myDefs.myFunction.length-1;
								myPolaphor.isFunctionOn[columnIndex] = !myPolaphor.isFunctionOn[columnIndex]; // "Leuchtet" der Button?
								
								// Sends the on or off command that matches the toggled button's
								// new state.
								String sendCmd =
										myPolaphor.isFunctionOn[columnIndex] ? myDefs.myFunction[columnIndex].cmd.on
												: myDefs.myFunction[columnIndex].cmd.off;
										send(sendCmd);
						} else {
							// A tap outside the bar hides it and a tap while it is hidden shows
							// it; the test is redrawn in every case.
							myPolaphor.showFunctionBar = false;
						}
					} else {
						myPolaphor.showFunctionBar = true;
					}
					myPolaphor.ZeigeTest();
				}
			}
			// Starts a long-click check tagged with the bumped counter; returning true keeps the
			// following events of this gesture coming to this listener.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownTime = System.currentTimeMillis();
				new Check4LongClick(mHandler,++Check4LongClickCounter,v);
				return true;
			}
			return false;
		}
	};
	
	View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	
	/**
	 * One-shot check armed 1000 ms after touch-down. If Check4LongClickCounter still equals the
	 * captured value, no touch event has arrived since, so it vibrates for 100 ms, sets
	 * bStartDeviceDialog for the next ACTION_UP and clears the print area.
	 */
	class Check4LongClick {
		
		Runnable r;
		int chkCounter;
		View view;
		Check4LongClick(Handler handler,int chkCounter,View view)
		{
			r = new Runnable() {
				@Override
				public void run() {
					if(Check4LongClickCounter==Check4LongClick.this.chkCounter) { //es wurde sich nichts geändert -> also kein KLick-> Vibration und Longclick ereignis!
						if(vib == null) vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						int milliseconds = 100;
						vib.vibrate(milliseconds);
						bStartDeviceDialog = true;
						print("cls");
					}
				}
			};
			this.view = view;
			this.chkCounter = chkCounter;
			handler.postDelayed(r, 1000);
		}
		
	}
	
	
	/**
	 * Set by a fired long-click check and consumed by the next ACTION_UP, which opens the device
	 * list.
	 */
	boolean bStartDeviceDialog = false;
	
	/**
	 * onPause sets isPaused; onResume copies it into wasPaused before clearing it, so
	 * onDialogResult can skip the connecting text after a pause.
	 */
	boolean isPaused = false;
	boolean wasPaused = false;
	boolean selectDeviceMenuOpened = false;
	/**
	 * -1 stands for no Bluetooth module.
	 */
	int lastBTState = -1;
	/**
	 * Records the Bluetooth state, closes the specials panel if it is open, stops t, and shows the
	 * device list.
	 */
	public void openDialog_DeviceList() {
	
		if( IFDEF_OPEN_DEVICE_LIST_ON_LONG_CLICK_CONTROL_FIELD == false) return ;
		
		lastBTState = (mBluetoothModul == null) ? -1 : mBluetoothModul.getState();
		
		if (myPolaphor != null		) {		
			if(cfgSpecials.cfgIsShown) {
				cfgSpecials.ibtn_TEST_ObnClickListener.onClick(null);
			}
		}
		t.stop();
		
		selectDeviceMenuOpened = true;
		new Dialog_DeviceList(this).show();
	}
	
	
	/**
	 * Remembers that permissions were requested once, so a later resume with them still missing
	 * shows the settings hint instead of asking again.
	 */
	boolean bPermissionRequested = false;
	/**
	 * Checks Bluetooth permissions first and returns early only in the still-missing case. Then it
	 * creates VAS, CustomMenu and the Bluetooth module once, records whether the activity came
	 * back from a pause, and when the link is neither connected nor connecting reloads the saved
	 * MAC and posts MSG_SETUP_FINISH_PHORCONTROL.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//BT erforderlich
			if (Build.VERSION.SDK_INT >= 31) {
			String [] permissions = null;
			int count = 0;
			// API 31 and 32 check three permissions; from API 33 the array has five entries but
			// count is 4, so the loop checks the first four.
			if(Build.VERSION.SDK_INT < 33) {
				count = 3;
				permissions = new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN };
				
			}else {
				count = 4;
				permissions =new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS };
				
			}
			
			boolean permGranted = true;
			for (int i = 0; i < count; i++)
				if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
					permGranted = false;

			if (permGranted == false) {
				if (this.bPermissionRequested == true) {
					// Permissions still missing after the earlier request: the user is pointed to
					// the system settings and the activity finishes on OK.
					AlertDialog.Builder dial = new AlertDialog.Builder(this);
					dial.setTitle("Berechtigung erforderlich");
					dial.setMessage("Damit diese App das Sehtestgerät über Bluetooth steuern kann, muss der App die Berechtigung gegeben werden, Geräte in der Nähe zu finden und eine Bluetooth-Verbindung aufzubauen.\n"
							+ "Bitte wechseln Sie zu Einstellungen->Apps->"+getTitle()+"->Berechtigungen und gewähren Sie der App die nötigen Rechte.");
					dial.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							finish();
						}
					});
					AlertDialog d = dial.create();
					d.show();
					return;
				} else {
					this.bPermissionRequested = true;
					ActivityCompat.requestPermissions(this, permissions, 0);
				}
			}
		}
			else
			if (Build.VERSION.SDK_INT >= 23) {
				// API 23 to 30 need only BLUETOOTH; when the system asks for a rationale, a dialog
				// is shown first and its OK button makes the request.
				String[] permissions = { Manifest.permission.BLUETOOTH};
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.BLUETOOTH)) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog
							.setTitle("Berechtigung erforderlich")
							.setMessage("Ohne geht nix")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ActivityCompat.requestPermissions(Common.myActivity, permissions, 0);
										}
									});
					alertDialog.create().show();			
					
				} else {
					ActivityCompat.requestPermissions(this, permissions, 0);
				}
			}
		}


		if (myPolaphor == null) {

			myPolaphor = new VAS(MainActivity.this, mHandler);
		}
			// send only transmits while connected; otherwise it returns without sending.
			send("gr");			 
		
		wasPaused = isPaused;
		isPaused = false;
		
		selectDeviceMenuOpened = false;
		if(customize==null) customize = new CustomMenu(this);
		
		Log.d("MainActivity", "Test1");

		if (mBluetoothModul == null) {
			mBluetoothModul = new Bluetooth(this, mHandler);
		}		
		
		// Only a link that is neither connected nor connecting triggers reloading the saved MAC
		// and the setup message.
		if((mBluetoothModul.getState() != Bluetooth.BTSTATE_CONNECTED) && 
		   (mBluetoothModul.getState() != Bluetooth.BTSTATE_CONNECTING))  {
			
			this.LastMac = LoadLastMacAddress();
			
			Log.d("MainActivity", "Test2");
			
			Log.d("MainActivity", "Last Mac is Paired ?");
			call(MSG_SETUP_FINISH_PHORCONTROL);
			Log.d("MainActivity", "END of onResume()");
			
			if (this.myPolaphor != null ) {
				if( this.myPolaphor.devType == Defs.MES ) {
					this.send("O0");
					
				}
			}
			// first_start is cleared on this pass whether or not startMESO ran.
			if(first_start) startMESO(); first_start=false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();				
	}
			
	/**
	 * setLooping(true) repeats the sound until it is stopped; each call replaces player with a new
	 * MediaPlayer.
	 */
	void playSound(int id) {
		player = MediaPlayer.create(this, id);
		player.setLooping(true); // Set looping
		player.setVolume(100, 100);
		player.start();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	/**
	 * Stops the Bluetooth link, then ends the whole process, which also discards static fields
	 * such as activity, TEXT_SIZE_FACTOR and LastGivenID.
	 */
	public void onDestroy() {
		if (mBluetoothModul != null) {
			
			mBluetoothModul.stop();
		}
		super.onDestroy();
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	/**
	 * Parses leading decimal digits and stops at the first other character: "42abc" gives 42,
	 * "-12" gives -12, "x5" gives 0. The string needs at least one character, since charAt(0) is
	 * read first, and values beyond int range wrap around without error.
	 */
	public int atoi(String str) {
		if (str.charAt(0) == '-')
			return -atoi(str.substring(1));

		int result = 0; // Initialize result

		// Iterate through all characters of input string and
		// update result
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < 48 || str.charAt(i) > 57)
				break;

				result = result * 10 + ((int) str.charAt(i) - (int) ('0'));

		}

		// return result.
		return result;
	}

	public String getLastDescription() {
		mBluetoothModul.getLastString();
		String bezeichnung = "";
		return bezeichnung;
	}
	
	/**
	 * Creates the Binophor control once and shows it; the return value is always 2.
	 */
	public int startMESO() {
		if(bino == null) bino = new Binophor(this);
		bino.show_ctr();
		return 2;
	}

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	long lastTimeBBpressed = 0;
	/**
	 * MES devices never leave on back: an open examination dialog swallows the press, without a
	 * ctr the examination dialog is shown, otherwise the results dialog. Other devices need two
	 * presses within 1250 ms: a press at 0 ms toasts, a second at 1000 ms exits, one at 1500 ms
	 * only toasts again and restarts the timer.
	 */
	public void onBackPressed() {
		if(myPolaphor != null && myPolaphor.devType == Defs.MES) {
			if(bino==null) startMESO();
			if(bino.diaUntersuchung!=null) 
			if(bino.diaUntersuchung.isShowing()) return;
			if(bino.ctr == null) { 
				if(bino.diaUntersuchung==null) {
					bino.diaUntersuchung = new DiaUntersuchung (this);					
				}
				bino.diaUntersuchung.show();
			} else {
				if(bino.dlgResults == null)
				bino.dlgResults = new DlgResults(this);
				bino.dlgResults.showDialog();
			}
			return;
		}
		long now =System.currentTimeMillis();
			if(now- lastTimeBBpressed < 1250)
				super.onBackPressed();
			else
				{
				    lastTimeBBpressed = now;
					String backKeyText = getResources().getString(R.string.back_key_pressed);
					Toast.makeText(getApplicationContext(), backKeyText, Toast.LENGTH_SHORT).show();
				}
		
	} 
	
	
	/**
	 * Returns the last line of last_connection.file. A missing file ends in the caught IOException
	 * and the default "first"; an empty file returns receiveString's seed value, because the loop
	 * copies it before the first readLine.
	 */
	String LoadLastMacAddress()	
	{
		String lastConnection="first";
		try {
			InputStream is = openFileInput("last_connection.file");
				if (is != null) {
			        InputStreamReader isr = new InputStreamReader(is);
			        BufferedReader bufferedReader = new BufferedReader(isr);
			        String receiveString = "00:00:00:00:00:00";
			        
			        // die letzte gelesene Zeile ist die gespeicherte Adresse
			        while ( receiveString != null ) {
			        	lastConnection = receiveString;
			        	try {
							receiveString = bufferedReader.readLine();
						} catch (IOException e) {
							
							e.printStackTrace();
						}
			        }
			    }
				is.close();
			} catch (IOException e) {
			
				e.printStackTrace();
			}
		return lastConnection;
	}

	
	/**
	 * Overwrites the file with the single address, so LoadLastMacAddress reads it back as the last
	 * line. Returns false on success and true after any exception.
	 */
	private boolean SaveLastConnection(String connectionString){
		try{
		FileOutputStream fos=openFileOutput("last_connection.file", Context.MODE_PRIVATE);
		fos.write(connectionString.getBytes());
		fos.close();
		return false;
		}
		catch(Exception e)
				{
			e.printStackTrace();
			return true;
		}
	}
	
	/**
	 * Compares only the first two characters, so a prefix of any other length never matches:
	 * beginsWith("K48", "K4") is true and a one-character text gives false.
	 */
	boolean beginsWith(String text, String prefix) {
		return text.length() >= 2 && text.substring(0, 2).equals(prefix);
	}
	
	/**
	 * Wi-Fi only: false when the connectivity service or Wi-Fi network info is unavailable or
	 * Wi-Fi is not connected, so InternetUpdate treats mobile data alone as offline.
	 */
	private static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		if (connectivityManager != null) networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo == null ? false : networkInfo.isConnected();
	}
	
	/**
	 * Installiert die heruntergeladene APK
	 */
	public void install() {
		// Opens the downloaded APK from the external download folder with the package-archive MIME
		// type; the file name depends on whether the app name contains a given marker and matches
		// the path InternetUpdate saves to.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (getString(R.string.app_name).contains("R30")) {
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/R30nykto.apk")), "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/BinoControl.apk")), "application/vnd.android.package-archive");
		}
		startActivity(intent);
	}
	
	/**
	 * Prüft über das Internet, ob eine neuere Version vorhanden ist, und lädt sie herunter
	 */
	public void InternetUpdate() {
		// Runs on the calling thread and spins in loops while downloads run. Order: Wi-Fi check,
		// optional print-key fetch, info-file download, version compare, then the APK download
		// with a progress poll that installs when done.
		if (!isConnected(this)) {
			Toast.makeText(this, getString(R.string.update_err_inet), Toast.LENGTH_LONG).show();
			return;
		}
		// The key is fetched only while printing is not enabled and a serial number is known. It
		// waits at most 2 s; on success it stores the serial in print.key and enables printing,
		// and a download still running after 2 s is interrupted.
		if (!bICanPrint && seriennummer != null) {
			InternetDownload keyDownload = new InternetDownload("https://downloads.vendor.example/PhorControl/print_keys/" + seriennummer + ".key");
			long startTime = System.currentTimeMillis();
			keyDownload.start();
			// höchstens 2 Sekunden auf den Schlüssel warten
			while (System.currentTimeMillis() - startTime < 2000 && keyDownload.IsRunning()) {}
			if (!keyDownload.IsRunning()) {
				if (keyDownload.GetBuffer() != null) {
					fo.saveStringToFile("print.key", seriennummer);
					bICanPrint = true;
				}
			} else {
				keyDownload.interrupt();
			}
		}
		InternetDownload infoDownload;
		if (getString(R.string.app_name).contains("R30")) {
			infoDownload = new InternetDownload("https://downloads.vendor.example/PhorControl/R30nykto.inf");
		} else {
			infoDownload = new InternetDownload("https://downloads.vendor.example/PhorControl/BinoControl.inf");
		}
		infoDownload.start();
		// The info file downloads while the installed version is read.
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (packageInfo == null) return;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// Versionsname "x.yy" wird zu xyy
		int installedVersion = Integer.parseInt(packageInfo.versionName.substring(0, 1) + packageInfo.versionName.substring(2));
		// Example: version name "1.23" gives "1" + "23", so installedVersion is 123; the first
		// three characters of the info file must form a larger number for the APK download to
		// start.
		while (infoDownload.IsRunning()) {}
		if (infoDownload.GetBuffer() == null) return;
		if (Integer.parseInt(new String(infoDownload.GetBuffer()).substring(0, 3)) <= installedVersion) {
			Toast.makeText(this, getString(R.string.app_name) + " " + getString(R.string.update_up_to_date), Toast.LENGTH_LONG).show();
			return;
		}
		if (getString(R.string.app_name).contains("R30")) {
			iDl_File = new InternetDownload("https://downloads.vendor.example/PhorControl/R30nykto.apk", Environment.getExternalStorageDirectory() + "/download/R30nykto.apk");
		} else {
			iDl_File = new InternetDownload("https://downloads.vendor.example/PhorControl/BinoControl.apk", Environment.getExternalStorageDirectory() + "/download/BinoControl.apk");
		}
		iDl_File.start();
		// Polls every 400 ms on mHandler: the progress fraction times 100 sets the bar, and once
		// the download stops running install() is called.
		DiaUntersuchung.progrBar.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DiaUntersuchung.progrBar.setProgress((int) (iDl_File.GetProgress() * 100.0f));
				if (iDl_File.IsRunning()) {
					mHandler.postDelayed(this, 400);
				} else {
					install();
				}
			}
		}, 400);
	}
	
	/**
	 * Gibt den Text zeilenweise im Sehtestbild aus; "cls" beginnt wieder oben
	 */
	public synchronized boolean print(String text) {
		// Splits text at '\n' and draws each segment at row Zeile with y = Zeile*25+40 and the
		// baseline 10 px lower, so row 2 has baseline 100. A segment followed by '\n' advances
		// Zeile, and reaching 15 clears back to row 0. The last segment without '\n' leaves Zeile
		// unchanged, so the next call draws over that row. "cls" resets to row 0 and draws an
		// empty line. Returns true when imageView1 is missing, hidden or unsized, false after the
		// last segment.
		if (text == null) return false;
		String line = new String(text);
		while (true) {
			int newlinePos = line.indexOf('\n');
			String rest;
			if (newlinePos == -1) {
				rest = line;
			} else {
				String head = line.substring(0, newlinePos);
				rest = newlinePos < line.length() ? line.substring(newlinePos + 1) : "";
				line = head;
			}
			if (line.equals("cls")) {
				line = "";
				Zeile = 0;
			}
			ImageView view = (ImageView) findViewById(R.id.imageView1);
			if (view == null) return true;
			if (!view.isShown()) return true;
			if (view.getWidth() <= 0 || view.getHeight() <= 0) return true;
			
			Paint paint = new Paint();
			paint.setTextSize(20.0f);
			paint.setTextAlign(Paint.Align.LEFT);
			Rect bounds = new Rect();
			// Measuring line + "X" gives an empty line a non-zero height, so the white background
			// still covers the row.
			paint.getTextBounds(line + "X", 0, line.length() + 1, bounds);
			int y = Zeile * 25 + 40;
			paint.setColor(Color.WHITE);
			int baseline = y + 10;
			// The white rectangle blanks the row to the width of the new text plus 10 px before
			// the gray text is drawn over it.
			SehTestCan.drawRect(0.0f, baseline - bounds.height(), bounds.width() + 10, baseline + 5 + 1, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.GRAY);
			SehTestCan.drawText(line, 10.0f, baseline, paint);
			view.setImageBitmap(SehTestBmp);
			view.invalidate();
			// Reaching 15 rows recurses with "cls", which resets Zeile to 0 so the next segment
			// starts at the top.
			if (newlinePos != -1 && ++Zeile >= 15) print("cls");
			if (newlinePos == -1) return false;
			line = rest;
		}
	}
	
	String remSentLastLastTest="";
	String remSentLastTest="";
	
	/**
	 * Acts on ids 1 and 2 only. If the link is not connected and the chosen address equals
	 * LastMac, the module is reset first. A null device keeps LastMac, and "first" shows the
	 * no-device text. Otherwise the button profile is reloaded, the connecting text is printed
	 * unless the activity came back from a pause, the connection starts, and the address is saved
	 * for the next launch.
	 */
	public void onDialogResult(int id, BluetoothDevice device) {
		
		String mac = device == null ? "" : device.getAddress();
		if(id == 1 || id == 2) {
			lastBTState	= mBluetoothModul == null ? -1 : mBluetoothModul.getState();
			if ( lastBTState != Bluetooth.BTSTATE_CONNECTED) {
				if(LastMac.equals(mac)) {
					mBluetoothModul.reset();
				}
			}
			selectDeviceMenuOpened = false;
			if(device == null && LastMac == null) return;
			if(device == null && LastMac == "") return;
			String newMAC = LastMac;
			if(device != null) {
				if(device.getAddress() == null) { 
					Log.e("MainActivity","failed");
					return;
				} else {
					newMAC = device.getAddress();
				}
			}
			LastMac = newMAC;
			if(LastMac.equals("first")) {
				print( getString(R.string.txt_connection_no_device_selected) );
				call(MainActivity.MESSAGE_DEVICE_ACTIVITY);
			}else{
				customize = new CustomMenu(this);
				customize.loadProfile();
				
				if( mBluetoothModul == null) mBluetoothModul = new Bluetooth(this, mHandler);
				if(wasPaused == false)				
				print("cls\n"+getString(R.string.txt_connection_connect)+": "+mBluetoothModul.getPairedName(LastMac));
				Log.e("MainActivity","mBluetoothModul.connect");
				mBluetoothModul.start(LastMac);
				Log.e("MainActivity","SaveLastConnection("+LastMac+")");
				SaveLastConnection(LastMac);
			}
			
		}
		
		
	}
	
	boolean tempISlight = true;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	void infoD(String what) {
	}
	
	/**
	 * Stops the Bluetooth link on every pause and marks the pause for onResume; on one specific
	 * hardware identifier the adapter is also switched off.
	 */
	@Override
	public void onPause() {
		isPaused = true;
		
		if (mBluetoothModul != null) {
			mBluetoothModul.stop();
		}
		
		if (Build.HARDWARE.equals("sc8830")) {
			mBluetoothModul.setAdapterOff();
		}
		
		super.onPause();
	} 
	
	/**
	 * Linear search over myT; a test can own several IDs, the first test listing id wins, and null
	 * means no test has it.
	 */
	public T_LEER getTestByID(int id) {
		for (T_LEER test : myT) {
			int[] ids = test.getIDs();
			for (int testId : ids) {
				if (testId == id) return test;
			}
		}
		return null;
	}
	
	/**
	 * Erlaubt oder verhindert das Abschalten des Bildschirms (nicht während einer Dateiübertragung)
	 */
	public void allowStandby(boolean bStandbyAlowed) {
		// Allowing standby is refused while a Bluetooth file transfer runs, leaving the screen-on
		// flag and bStandbyAlowed as they were; keeping the screen on is applied in every case.
		if (bStandbyAlowed && mBluetoothModul.isFiletransferActive()) return;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		if (bStandbyAlowed) {
			attributes.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		} else {
			attributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
		getWindow().setAttributes(attributes);
		this.bStandbyAlowed = bStandbyAlowed;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each menu id opens its own dialog: CfgDevice is created on first use and then reused,
	 * CfgVisus is rebuilt each time and kept in SelectVisusKeysDialog, and the specials entry
	 * toggles the same panel the back key closes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId();
		if (id == R.id.action_device) GDT.cfgDialog(this);
		if (id == R.id.action_device_cfg && cfg == null) cfg = new CfgDevice(this);
		if (id == R.id.action_device_cfg) cfg.show();
		if (id == R.id.action_customize) customize.show();
		if (id == R.id.action_selectvisuskeys) (SelectVisusKeysDialog = new CfgVisus(this)).show();
		if (id == R.id.action_specials) cfgSpecials.ibtn_TEST_ObnClickListener.onClick(null);
	    return super.onOptionsItemSelected(item);
	}
}
