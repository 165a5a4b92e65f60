/*
 * Keeps the device's test buttons in two groups: the selected list, and ten per-category lists of
 * unselected buttons. load() fills them from a device-filtered table and from a '~'-separated
 * string saved per device MAC, and save() writes the selection back. updateRegStates() applies
 * license states sent by the device and moves selected buttons that are no longer allowed back to
 * their category list. The inner Seq class draws the sequence buttons, shows the play bar that
 * steps a sequence back and forward, and deletes sequences after a confirm dialog. load() must run
 * before the lists are used, and it reads myActivity.myPolaphor.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class TestManager{
	/**
	 * Sequence helpers; they share the outer lists and myActivity, so delSeq edits the same
	 * collections that load() filled.
	 */
	public class Seq {
		/**
		 * The sequence the play bar controls; the play buttons do nothing while it is null.
		 */
		public Test lastSequence = null;
		/**
		 * Built once on the first enabled control() call and reused; it is attached to or detached
		 * from rec_field, never rebuilt.
		 */
		public FrameLayout playLayout;
		int size = 0;
		Dialog delSeqDlg;
		Bitmap getBtnImg(String sequenzName) {
		/*
		* Nur für die Sequenzen
		* */
			Bitmap decodeResource = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.film);
			// decodeResource gives an immutable bitmap, so it is copied with mutable=true so that
			// the Canvas below can draw on it.
			Bitmap btnBitmap = decodeResource.copy(Bitmap.Config.ARGB_8888, true);
			int btnYSize = btnBitmap.getHeight();
			int btnXSize = btnBitmap.getWidth();

			// A null or empty name leaves the plain film image.
			if (sequenzName != null && !sequenzName.equals("")) {
				Canvas canvas = new Canvas(btnBitmap);
				float refDimVal = Common.getRefDimVal();
				Paint btnPaint = new Paint();
				btnPaint.setTextSize(refDimVal * 2);
				btnPaint.setTextAlign(Paint.Align.CENTER);
				btnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				Rect bounds = new Rect();
				btnPaint.getTextBounds(sequenzName, 0, sequenzName.length() - 1, bounds);
				int textHeight = bounds.bottom - bounds.top;
				// Centers the text: x is half the width, and the baseline is pushed down by half
				// the text height, e.g. height 100 and text height 20 gives baseline 60.
				canvas.drawText(sequenzName, btnXSize / 2, (btnYSize + textHeight) / 2, btnPaint);
			}
			return btnBitmap;
		}
		/**
		 * Does nothing for false; for true it builds the play bar if needed and attaches it when
		 * it is not already shown.
		 */
		void control(boolean enable){
			if (!enable) return;
			if (playLayout == null){
				playLayout = new FrameLayout(myActivity);
				LinearLayout ll = new LinearLayout(myActivity);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setGravity(Gravity.RIGHT);

				ImageButton btnBack = myActivity.customize.createImgBtnFromResImg(R.drawable.seq_left);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Back sends the previous command of the active sequence (step -1);
						// forward below sends step +1.
						if (lastSequence != null)
							myActivity.send(lastSequence.getCommand(-1));
					}
				});
				ll.addView(btnBack);

				ImageButton btnStop = myActivity.customize.createImgBtnFromResImg(R.drawable.seq_exit);
				btnStop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (lastSequence != null) {
							// Stop detaches the play bar and clears lastSequence, so a later
							// control(true) attaches it again.
							if (myActivity.tMngr.seq.playLayout.getParent() != null)
								((ViewGroup) myActivity.tMngr.seq.playLayout.getParent()).removeView(myActivity.tMngr.seq.playLayout);
							lastSequence = null;
						}
					}
				});
				btnStop.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String specV1;
						// The long press dumps the stored selection string, which uses the same
						// name scheme as save(), into test_daten.txt in the public Downloads
						// folder.
						specV1 = "sel" + myActivity.LastMac;

						String tabName = new String(specV1.replaceAll(":", ""));
						String specials = myActivity.fo.readFile(tabName);
						Log.i("LOAD-SPECIALS-STRING:", specials);

						File myFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "test_daten.txt");
						try {
							FileOutputStream fOut = new FileOutputStream(myFile);
							fOut.write(specials.getBytes());
							fOut.close();
						} catch (java.io.IOException e) {

						}

						// Returning false lets the normal click handling run as well.
						return false;
					}
				});
				ll.addView(btnStop);

				ImageButton btnProd = myActivity.customize.createImgBtnFromResImg(R.drawable.seq_right);
				btnProd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (lastSequence != null)
							myActivity.send(lastSequence.getCommand(1));
					}
				});
				ll.addView(btnProd);

				playLayout.addView(ll);
			}
			// Only attaches when the bar is not shown; while recording, a toast is shown instead.
			if (playLayout.getParent() == null) {
				if (myActivity.sequences.isRecording){
					Toast.makeText(myActivity, myActivity.getString(R.string.recording_play_seq_err), Toast.LENGTH_LONG).show();
					return;
				}
				LinearLayout linearLayout = myActivity.findViewById(R.id.rec_field);
				if (linearLayout != null) {
					// With two or more children, the first child is removed so that the bar takes
					// position 0.
					if (linearLayout.getChildCount() >= 2){
						linearLayout.removeViewAt(0);
					}
					linearLayout.addView(playLayout, 0);
				}
			}
		}
		/**
		 * Shared by every sequence button that load() creates; the view it gets is the Test being
		 * deleted.
		 */
		View.OnLongClickListener longClickDelete = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LinearLayout llDelSeqDlg = new LinearLayout(myActivity);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				llDelSeqDlg.setLayoutParams(lp);
				llDelSeqDlg.setOrientation(LinearLayout.HORIZONTAL);

				delSeqDlg = new Dialog(myActivity);
				Resources resources = myActivity.getResources();
				String titleTemplate= new String (resources.getString(R.string.txt_delSeqDlg));
				String seqName = new String(((Test)v).Name);
				// The "SEQ" placeholder in the title template is replaced by the sequence's name.
				final String dialogTitle = new String(titleTemplate.replace("SEQ", seqName));
				delSeqDlg.setTitle(dialogTitle);

				Button btnYes = new Button(myActivity);
				ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				llDelSeqDlg.setLayoutParams(lp1);
				btnYes.setText(R.string.yes);
				btnYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View w) {
						// v is the long-clicked sequence; the dialog is closed after it is
						// removed.
						delSeq((Test) v);
						delSeqDlg.dismiss();
					}
				});
				llDelSeqDlg.addView(btnYes);

				Button btnNo = new Button(myActivity);
				ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				llDelSeqDlg.setLayoutParams(lp2);
				btnNo.setText(R.string.no);
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delSeqDlg.dismiss();
					}
				});
				llDelSeqDlg.addView(btnNo);


				delSeqDlg.setContentView(llDelSeqDlg);
				delSeqDlg.show();
				return false;
			}
		};
		/**
		 * Acts only on a button that is still in a layout: it removes the view, then drops the
		 * first entry with the same No and Name from selected or else from its category list, and
		 * saves.
		 */
		void delSeq(Test seq) {
			ViewGroup seqParent = (ViewGroup) seq.getParent();
			if (seqParent != null) {
				seqParent.removeView(seq);

				int i = 0;
				// The index is counted by hand, and the method returns right after remove(), so
				// the loop never continues over a changed list.
				for (Test it : selected) {
					if (it.No == seq.No && it.Name.equals(seq.Name)){
						selected.remove(i);
						save();
						return;
					}
					i++;
				}
				i = 0;
				for (Test it : unselected[seq.Category]) {
					if (it.No == seq.No && it.Name.equals(seq.Name)){
						unselected[seq.Category].remove(i);
						save();
						return;
					}
					i++;
				}
				save();
			}
		}

	}
	public Seq seq;
	/**
	 * Counter for sequence numbers; it goes up for each sequence that load() parses.
	 */
	private int noSeq = 0;
	private static final boolean IFDEF_SEQUENCES = true;

	/**
	 * Buttons shown in the specials bar, in stored order.
	 */
	public LinkedList<Test> selected;
	/**
	 * Ten lists indexed by Test.Category; a category value must be 0..9.
	 */
	public LinkedList<Test>[] unselected;

	public MainActivity myActivity;
	/**
	 * Default button size from the button_width and button_height dimensions; createTest gives it
	 * to every test.
	 */
	public ViewGroup.LayoutParams lp;

	/**
	 * Guard flag that makes a nested updateRegStates call return at once.
	 */
	boolean updateRegStates_progressing = false;

	TestManager(MainActivity myActivity) {
		seq =  new Seq();
		this.myActivity = myActivity;
		selected = new LinkedList<>();
		unselected = new LinkedList[10];
		for (int i = 0; i < 10; i++){
			unselected[i] = new LinkedList<>();
		}
		int defaultIconWidth = (int) myActivity.getResources().getDimension(R.dimen.button_width);
		int defaultIconHeight = (int) myActivity.getResources().getDimension(R.dimen.button_height);
		lp = new ViewGroup.LayoutParams(defaultIconWidth, defaultIconHeight);
	}

	/**
	 * Checks the category lists first and then the selected list; an unknown number gives 'd'.
	 */
	public char getTestLicenseState(int no) {
		for (int catInd = 0; catInd < unselected.length; catInd++) {
			for (Test it : unselected[catInd]) {
				if (it.No == no)
					return it.RegState;
			}
		}

		for (Test it : selected) {
			if (it.No == no)
				return it.RegState;
		}

		return 'd';
	}
	void save(){
		// writes what load() reads: "s<No>~" per selected test, "Q"/"q"<name>,<commands>~ per sequence
		String specials = "";
		for (Test t : selected)
			specials += t.type == 1 ? "Q" + t.Name + "," + String.join(",", t.seqCommand) + "~" : String.format("s%05d~", t.No);
		for (Test t : unselected[Defs.CAT.SEQ])
			if (t.type == 1) specials += "q" + t.Name + "," + String.join(",", t.seqCommand) + "~";
		// The file name is "sel" plus the MAC with colons removed, e.g. "12:34" gives "sel1234",
		// or just "sel" without a MAC.
		myActivity.fo.saveStringToFile((myActivity.LastMac != null ? "sel" + myActivity.LastMac : "sel").replaceAll(":", ""), specials);
	}

	/**
	 * Restyles every button in the list, redraws the specials bar, and always returns true.
	 */
	boolean updateTestList(LinkedList <Test> testList){
		for(int i=0;i<testList.size();i++){ // alle anzeigbaren Buttons anzeigen
			testList.get(i).setBackgroundResource(Defs.TestBtnDrawables[myActivity.customize.btnStyle]);
		}//for Alle Tests
		myActivity.cfgSpecials.ShowChoosenButtons((LinearLayout)myActivity.findViewById(R.id.ll_specials));
		return true;
	}

	Test createTest(MainActivity myActivity, int No, int icoRes,  String testBez, int category) {
		// The view and its style come from this.myActivity, while the test's myActivity field is
		// set from the argument.
		Test test = new Test(this.myActivity);
		test.setBackgroundResource(Defs.TestBtnDrawables[this.myActivity.customize.btnStyle]);

		test.myActivity = myActivity;
		test.No = No;
		test.ResID =icoRes;
		test.Command = testBez;
		test.Category = category;
		test.setScaleType(ImageView.ScaleType.FIT_CENTER);
		test.setLayoutParams(this.lp);
		test.setImageResource(icoRes);

		return test;
	}

	void updateRegStates(String regStr) {
		if (updateRegStates_progressing)
			return;
		updateRegStates_progressing = true;

		// The first two characters are skipped; the rest is read as 6-character records: a state
		// char and a 5-digit test number, e.g. "a00123b00456" sets test 123 to 'a' and test 456 to
		// 'b'.
		String testLicState = new String(regStr.substring(2));
		int testLicStateLength = testLicState.length();
		// Any tail shorter than 6 characters is ignored, and unknown numbers are skipped.
		while (testLicStateLength >= 6) {

			int No = Integer.parseInt(testLicState.substring(1, 6));
			char state = testLicState.charAt(0);

			testLicState = new String(testLicState.substring(6));
			testLicStateLength = testLicState.length();

			Test test = getTest(No);
			if (test != null) {
				test.RegState = state;
				Log.e("==> ", String.format("set lic of %d = %c  [%d]", test.No, state, this.hashCode()));
			}
		}
		Iterator<Test> it = selected.iterator();
		while (it.hasNext()) {
			Test t = it.next();
			// Only 'a' and 'b' stay selected; any other state moves the test back to its category
			// list.
			if (t.RegState != 'a' && t.RegState != 'b') {
				delTest(selected, t.No);
				unselected[t.Category].add(t);
				// delTest changed the list outside this iterator, so iteration starts again from
				// the head to avoid a ConcurrentModificationException.
				it = selected.iterator();
			}
		}
		LinearLayout ll = myActivity.findViewById(R.id.ll_specials);
		myActivity.cfgSpecials.ShowChoosenButtons(ll);

		// The flag is cleared before the refresh, so the dialog refresh may trigger a new update.
		updateRegStates_progressing = false;
		if (myActivity.bino != null && myActivity.bino.diaUntersuchung != null){
			myActivity.bino.diaUntersuchung.refresh();
		}
	}

	/**
	 * Selected buttons are searched first, then categories 0..9; null if the number is not found.
	 */
	public Test getTest(int no) {
		for (Test test : selected)
			if (test.No == no)
				return test;

		for (int catInd = 0; catInd < unselected.length; catInd++)
			for (Test test : unselected[catInd])
				if (test.No == no)
					return test;

		return null;
	}
	/**
	 * Removes only the first button with that number and returns its former index, or -1 when none
	 * matches.
	 */
	int delTest(LinkedList <Test> where, int No){
		int i = 0;
		for(Test t: where){
			if(t.No ==No){
				where.remove(i);
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Rebuilds the lists from scratch; it only adds to them, so it expects empty lists.
	 */
	void load(){
		String specV1;
		if(myActivity.LastMac != null)
			specV1 = "sel" + myActivity.LastMac;
		else
			specV1 = "sel";

		String tabName = new String(specV1.replaceAll(":", ""));
		/* alle Tests belden und dann die ausgewählten deaktivieren*/
		for(int i=0;i<Defs.allSpecials.length;i++){
			// Without a connected device, or with devType 0, load() returns before anything is
			// added.
			if (myActivity.myPolaphor == null)
				return;
			if (myActivity.myPolaphor.devType == 0)
				return;
			int devType = myActivity.myPolaphor.devType;
			// Table rows are {number, icon, category, device mask, optional default filter}; a row
			// is skipped if it has no mask or the mask shares no bit with devType.
			if (Defs.allSpecials[i].length> 3){
				if ((devType & Defs.allSpecials[i][3]) == 0)
					continue;
			}else{
				continue;
			}

			Test t = createTest(
					myActivity,
					Defs.allSpecials[i][0],
					Defs.allSpecials[i][1],
					String.format("S0011000s%05d",Defs.allSpecials[i][0]),
					Defs.allSpecials[i][2]
			);
			if (Defs.allSpecials[i].length> 4){
				t.defaultFilter =Defs.allSpecials[i][4];
			}

			if (myActivity.myDefs == null || Defs.allSpecials == null || unselected == null || t == null)
				continue;
			unselected[Defs.allSpecials[i][2]].add(t);
		}
		if (TestManager.IFDEF_SEQUENCES) {
			// The record button (type 2, state 'a') always sits in the sequence category and
			// starts a new recording when tapped.
			Test t1 = new Test(myActivity);
			t1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// neue Sequenz starten
					myActivity.sequences.addSeq();
				}
			});
			t1.setImageResource(R.drawable.film_rec);
			t1.setLayoutParams(this.lp);
			t1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			t1.RegState = 'a';
			t1.type = 2;
			unselected[Defs.CAT.SEQ].add(t1);
		}
		String specials = myActivity.fo.readFile(tabName);
		Log.i("LOAD-SPECIALS-STRING:",specials);
		// An empty or missing file falls back to default strings, with a PolaSkop variant for SKO
		// devices.
		if(specials.equals("") ){
			specials = myActivity.getResources().getString(R.string.first_start_Tests);
			if(myActivity.myPolaphor != null && myActivity.myPolaphor.devType == Defs.SKO)
				specials = myActivity.getResources().getString(R.string.first_start_Tests_PolaSkop);

			if (MainActivity.IFDEF_SEQUENCE_LIST) {
				// With the sequence-list switch on, this replaces the defaults chosen above and
				// adds generated sequences S7-1, S7-2, S8-1 and S8-2.
				specials = myActivity.getResources().getString(R.string.first_meso_meso);
				for (int pos = 0; pos <= 1; pos++)
					for (int testnum = 1; testnum <= 2; testnum++) {
						String seqName = String.format("S%c-%c", '7' + pos, '0' + testnum);
						// End trigger digit is pos*2+testnum: S7-1 gives "s40100", and S8-2 gives
						// "s40400".
						String endTrigger; endTrigger = String.format("s40%c00", '0' + (pos * 2) + testnum);
						String trigger = "";
						for (int uno = 0; uno < 9; uno++)
							for (int zehn = 0; zehn < 10; zehn++) {
								// 9x10 loops make 90 commands per sequence, e.g. the first is
								// ",S00A9100" plus the end trigger.
								trigger += String.format(",S00A91%c%c", '0' + zehn, '0' + uno) + endTrigger;
							}
						trigger += "~";
						specials += "q" + seqName + trigger;
					}
//	Alle Testfolgen 1..5
				for (int testType = 0; testType <= 4; testType++) {
					String seqName = String.format("All%c", '1' + testType);
					// All1..All5 use the end triggers "s40500" to "s40900".
					String endTrigger; endTrigger = String.format("s40%c00", '5' + testType);
					String trigger = "";
					for (int uno = 0; uno < 9; uno++)
						for (int zehn = 0; zehn < 10; zehn++) {
							trigger += String.format(",S00A91%c%c", '0' + zehn, '0' + uno) + endTrigger;
						}
					trigger += "~";
					specials += "q" + seqName + trigger;
				}
			}//ifdef
		}
		// Unlike the null check at the start of load(), this dereferences myPolaphor without a null check, so it needs
		// a connected device.
		if (!specials.contains("IVBS") && myActivity.myPolaphor.devType == Defs.SKO) {
			specials += "qIVBS,"
					+ "S0011000s34932^D2^O1,"
					+ "S0011000s04404,"
					+ "S0011000s03507^D1^O0," // Mitte links
					+ "S0011000s05037,"     // Hintergrund
					+ "S0011000s11037,"
					+ "S0011000s11237," 	// Grün
					+ "S0011000s08037,"		// Farb-Reserve
					+ "S0011000s12037," // Blau
					+ "S0011000s12437,"
					+ "S0011000s13337,"
					+ "S0011000s02436,"
					+ "S0011000s03437,"
					+ "S0011000s03507^D0"; // Mitte rechts

			specials += "~";
		}
		// The MKH sequence is added, unselected, whenever no stored record mentions it.
		if (!specials.contains("MKH")) {
			// MKH
			specials += "qMKH,"
					+ "S0011000s05037," 	// TestBGColor
					+ "S0011000s11037," 	// ColorYellow
					+ "S0011000s11237," 	// ColorGreen
					+ "S0011000s08037," 	// ColorGray
					+ "S0011000s12037,"; 	// ColorBlue
			// ColorMagenta, ColorRed, ColorDark, ColorRainBow, ColorRainBow2, ColorBlue2
			specials+= "S0011000s12237,S0011000s12437,S0011000s12637,S0011000s13337,S0011000s14037,S0011000s14237,"
					+ "S0011000s02436";
			specials += "~";
		}

		/* String mit allen Tests */
		for(;;){

			// Each record must end in '~'; the first character picks the kind.
			int terminalPos = specials.indexOf('~');
			String zeile = new String(specials.substring(0, terminalPos));
			specials = new String(specials.substring(terminalPos+1));
			boolean seqOK =true;
			switch (zeile.charAt(0)) {
				case 's': {
					Test t = null;
					// 's' plus a 5-digit number: a fresh button is built from the matching table
					// row, added to selected, and its unselected copy is dropped.
					int No = Integer.parseInt(zeile.substring(1, 6));
					for (int i = 0; i < Defs.allSpecials.length; i++) {
						if (Defs.allSpecials[i][0] == No){
							t = createTest(
									myActivity,
									Defs.allSpecials[i][0],
									Defs.allSpecials[i][1],
									String.format("S0011000s%05d",Defs.allSpecials[i][0]),
									Defs.allSpecials[i][2]
							);
							if (Defs.allSpecials[i].length> 4){
								t.defaultFilter =Defs.allSpecials[i][4];
							}
							break;
						}
					}
					if (t != null) {
						selected.add(t);
						delTest(unselected[t.Category], t.No);
                    }
					break;
				}
				case 'q':
					// 'q' falls through to 'Q' with seqOK false, so the sequence goes to the
					// category list, while 'Q' goes to selected.
					seqOK =false;
				case 'Q':
				if (TestManager.IFDEF_SEQUENCES){
					int pos = zeile.indexOf(',');
					if (pos != -1){
						// Sequence numbers are 90000+noSeq, which keeps them apart from the
						// 5-digit test numbers. noSeq counts up, so each sequence gets its own
						// number.
						Test seq = createTest(myActivity, noSeq++ +90000, R.drawable.film, "",Defs.CAT.SEQ);
							// The name is the text between the kind letter and the first comma,
							// and the rest is split at commas into the commands.
							seq.Name = new String(zeile.substring(1, pos));
							seq.bmp = this.seq.getBtnImg(seq.Name);
							seq.setImageBitmap(seq.bmp);

							String triggerWords = new String(zeile.substring(pos + 1, zeile.length()));
							pos = triggerWords.indexOf(',');
							while (pos != -1) {
								seq.seqCommand.add(new String(triggerWords.substring(0, pos)));
								triggerWords = new String(triggerWords.substring(pos + 1, triggerWords.length()));
								pos = triggerWords.indexOf(',');
							}
							seq.seqCommand.add(new String(triggerWords));

							seq.RegState = 'a';
							seq.type = 1;
							this.seq.size++;
							if(seqOK)
								selected.add(seq);
							else
							unselected[Defs.CAT.SEQ].add(seq);
							seq.setOnLongClickListener(this.seq.longClickDelete);
					}
					break;
				}

			}
			// Parsing stops once fewer than 5 characters remain, which also ends on the last "~".
			if(specials.length() < 5)
				return;
		}
	}
}
