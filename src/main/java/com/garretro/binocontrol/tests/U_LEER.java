/*
 * Base for an examination that runs a series of tests: each row cmd[i] holds the command strings
 * of test uT[i], and getControlView turns every non-null command into a tappable item in ll,
 * placed in a scroll view. start checks mayStart, installs that view, calls the subclass init and
 * refresh, and records a start time. show and setActiveControlView map an incoming command back to
 * a cmd position, store it in currentTestIndex and currentItemIndex, and highlight it; next reads
 * that position to arm the next button. stop and stop_and_print_or_send let each distinct test
 * write its GDT part, then send or print the record.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.Server;
import com.garretro.binocontrol.gui.Binophor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public abstract class U_LEER extends T_LEER {



	public static final int POTOCOL_TYPE_INTERN = 1;

	public static final int POTOCOL_TYPE_GDT = 2;

	/**
	 * Static, so one value is shared by every examination; each init shown sets it to 1 just
	 * before sizing cmd, Results and uT with it.
	 */
	public static int TID_COUNT = 0;
	/**
	 * Row i holds the commands of test uT[i], so cmd needs at least uT.length rows; cells may be
	 * null and then get no control item.
	 */
	public String[][] cmd;
	String[] Results;
	LinearLayout innerll;
	/**
	 * Parallel to cmd: ll[i][j] is the control item of cmd[i][j], null where the command is null,
	 * and the whole array stays null until getControlView runs.
	 */
	public LinearLayout[][] ll;
	public String timeStamp_of_start;
	public T_LEER[] uT;
	/**
	 * Both stay -1 until show or setActiveControlView finds a match; next returns -1 while either
	 * is still -1.
	 */
	int currentTestIndex = -1;
	int currentItemIndex = -1;
	public String Unteruchungsbezeichnung = "";
	int drawableId = 0;
	public boolean isOptional = false;
	/**
	 * Set by getControlView and null until then, so scrolling in setActiveControlView and clearing
	 * in stop are skipped before it.
	 */
	ScrollView scrollView = null;

	// ----------------------------------------------------
	@Override
	public T___Features show(Canvas canvas, String cmd) {

		return null;
	}


	public void setActiveControlView(String lastShown) {
		if (ll == null)
			return;

		String x;

		for (int i = 0; i < cmd.length; i++) {
			for (int j = 0; j < cmd[i].length; j++) {

				// indexSB0 is the first 'S' of this command and indexSB1 its last '@', or -1 when
				// it has none.
				int indexSB0 = cmd[i][j].indexOf('S');
				int indexSB1 = cmd[i][j].lastIndexOf('@');

				int id = getId(lastShown);
				int indexSB0x = lastShown.indexOf('S');
				String pre = lastShown.substring(indexSB0x, indexSB0x + 6);
				String post;
				String mid;

				// When getId reports one of the listed ids, the digit at offset 6 after the 'S' is
				// rounded down to 0 or 5 before matching: for '7', 7/5*5 is 5, so "S0011172s40000"
				// becomes "S0011152s40000"; other ids keep the digit.
				switch (id) {

				case 40500:
				case 40600:
				case 40700:
				case 40800:
				case 40000:
					// round the digit down to a multiple of 5
					int c0 = lastShown.charAt(indexSB0x + 6) - '0';
					c0 = c0 / 5 * 5 + '0';
					mid = String.format("%c", c0);
					break;
				case 40300:
				case 40400:
				case 40100:
				case 40200:
					c0 = lastShown.charAt(indexSB0x + 6) - '0';
					c0 = c0 / 5 * 5 + '0';
					mid = String.format("%c", c0);
					break;
				default:
					mid = String
							.format("%c",
									lastShown.charAt(indexSB0x + 6));
					break;

				}

				post = lastShown.substring(indexSB0x + 7);

				x = new String(pre + mid + post);

				// A command matches when its first three characters from 'S' agree with x and x
				// contains the command from offset 5 up to its last '@'; for "S0011152s40000" that
				// part is "152s40000". Non-matching items get the inactive colour in the same
				// pass.
				if (x.substring(indexSB0, indexSB0 + 3).equals(
						cmd[i][j].substring(indexSB0, indexSB0 + 3))) {
					if (x.contains(cmd[i][j].substring(indexSB0 + 5,
							indexSB1 == -1 ? cmd[i][j].length() : indexSB1))) {
						currentTestIndex = i;
						currentItemIndex = j;
						ll[i][j]
								.setBackgroundColor(CONTROL_ITEM_COLOR_ACTIVE);

						if (scrollView != null) {
							// zeigt auf das aktive element
							int scrollHeight = scrollView.getHeight();
							int itemYEndFound = (int) ll[i][j]
									.getY();
							int itemHeight = ll[i][j].getHeight();
							int scrollYAktuell = scrollView.getScrollY();
							// Scrolls only when the item is out of sight. Below the view (scroll
							// 0, height 600, item at 1000 with height 100: 0 < 500) it scrolls to
							// 550, so the item ends half an item above the bottom; above the view
							// it scrolls to half an item before the item's top.
							if (scrollYAktuell < itemYEndFound - scrollHeight
									+ itemHeight) {
								scrollView.scrollTo(0, itemYEndFound
										- scrollHeight + 3 * itemHeight / 2);
							} else {
								if (scrollView.getScrollY() > itemYEndFound) {
									scrollView.scrollTo(0, itemYEndFound
											- 1 * itemHeight / 2);
								}
							}

						}
					} else
						ll[i][j]
								.setBackgroundColor(CONTROL_ITEM_COLOR_NOT);
				} else
					ll[i][j]
							.setBackgroundColor(CONTROL_ITEM_COLOR_NOT);

			}

		}

	}

	/**
	 * A license state other than 'a' of the first test blocks only optional examinations: then it
	 * toasts u_not_available and returns false. start() and a tapped GDT request ask it before
	 * anything of the examination is shown or taken.
	 */
	public boolean mayStart() {
		char c = myActivity.tMngr.getTestLicenseState(uT[0].getIDs()[0]);
		if ( c!='a'&&isOptional) { // wenn die Option es nicht gibt!
			myActivity.toast(R.string.u_not_available);
			return false;
		}
		return true;
	}

	/**
	 * Shows this examination's control view and starts it; returns false, with nothing shown,
	 * when refused (mayStart).
	 */
	public boolean start() {

		// When refused, init and refresh never run and no start time is recorded.
		if (!mayStart())
			return false;

		// getControlView reads uT and cmd, so both must already be set when start is called.
		setControlView();
		init(myActivity); // wenn es aber optional nicht gibt, wird die init
							// nicht ausgeführt
		refresh();
		// The pattern gives day, month, four-digit year, a comma, then the hour on the 12-hour
		// clock, minutes and seconds.
		timeStamp_of_start = new SimpleDateFormat("ddMMyyyy,hh-mm-ss")
				.format(new Date());
		return true;
	}

	public void stop() {
		// With both flags set nothing happens: no gdt calls, the view stays and nothing is sent.
		if (MainActivity.NOGDT && MainActivity.NOONEWAY) {
			return;
		}

		// A test can sit in several slots of uT; the list makes each distinct test write its GDT
		// part once before the record goes out.
		LinkedList<T_LEER> l = new LinkedList<T_LEER>();
		for (int i = 0; i < uT.length; i++) {
			if (!l.contains(uT[i])) {
				uT[i].gdt();
				l.add(uT[i]);
			}
		}

		if (scrollView != null) {
			scrollView.removeAllViews();
		}

		myActivity.gdt.send();
	}

	public void stop_and_print_or_send(String uType) {
		if (MainActivity.NOGDT && MainActivity.NOONEWAY) {
			return;
		}

		LinkedList<T_LEER> l = new LinkedList<T_LEER>();
		for (int i = 0; i < uT.length; i++) {
			// Unlike stop, a null entry ends the loop, so tests after it write nothing.
			if (uT[i] == null) {
				break;
			}
			if (!l.contains(uT[i])) {
				uT[i].gdt();
				l.add(uT[i]);
			}
		}

		if (scrollView != null) {
			scrollView.removeAllViews();
		}

		// A GDT file from the PVS is answered by sending; otherwise the record is printed for the
		// given uType.
		if (myActivity.gdt.isGdtFileFromPVS()) {
			myActivity.gdt.send();
		} else {
			myActivity.gdt.print(uType);
		}

	}

	/**
	 * Returns the first test in array order whose getIDs contains id, or null.
	 */
	static T_LEER getTest(T_LEER[] tArray, int id) {
		for (int i = 0; i < tArray.length; i++) {
			int ids[] = tArray[i].getIDs();
			for (int j = 0; j < tArray[i].getIDs().length; j++) {
				if (ids[j] == id) {
					return tArray[i];
				}
			}
		}
		return null;// untersuchung da, aber test nicht vorhanden
	
	}

	/**
	 * Id 0 returns null without searching; otherwise the first examination whose getIDs contains
	 * id, or null.
	 */
	public static U_LEER getU(U_LEER[] uArray, int id) {
		if (id == 0) {
			return null;
		}
		for (int i = 0; i < uArray.length; i++) {
			int ids[] = uArray[i].getIDs();
			for (int j = 0; j < ids.length; j++) {
				if (ids[j] == id) {
					return uArray[i];
				}
			}
		}
		return null;// untersuchung nicht vorhanden oder id == 0
	}

	int[] idT;

	@Override
	public abstract int gdt();

	@Override
	public abstract boolean interprete(String code);

	@Override
	public abstract String getProtocol(int type);

	public abstract String getDescription();

	public abstract int getDrawableId();

	@Override
	public String getTitle(String cmd) {
		return null;
	}

	@Override
	public int getID() {
		// The first entry of TIDs is the examination id, also used in the "U%05d@" prefix of sent
		// commands.
		return TIDs[0];
	}

	@Override
	public ScrollView getControlView() {
		// Every call builds new views and replaces scrollView and ll, so later highlighting and
		// refresh work on these new items.
		scrollView = new ScrollView(myActivity);
		LinearLayout innerll = new LinearLayout(myActivity);
		innerll.setOrientation(LinearLayout.VERTICAL);

		ll = new LinearLayout[uT.length][];

		for (int i = 0; i < uT.length; i++) {
			ll[i] = new LinearLayout[cmd[i].length];
			for (int j = 0; j < cmd[i].length; j++) {
				if (cmd[i][j] != null) {
					ll[i][j] = uT[i].getControlItem(cmd[i][j]);
					// Generated ids let the click handler find which item was tapped.
					ll[i][j].setId(Common.generateViewId());
					ll[i][j].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener finds the clicked item by matching generated view ids
							// and sends that item's command prefixed with "U" and the five-digit
							// examination id. This lookup skips null cells, since
							// cells whose command is null are skipped above and stay null.
							for(int x = 0; x < ll.length; x++){
								for(int y = 0; y < ll[x].length; y++){
								   if(ll[x][y] != null && ll[x][y].getId() == v.getId()) {

									   // With TIDs[0] 90002 and the command "S0011000s40000" this
									   // sends "U90002@S0011000s40000".
									   myActivity.send(String.format("U%05d@", TIDs[0]) + cmd[x][y]);
								   }
								}
							}
						}
					});
					// A divider goes in before every item.
					Common.divider2(innerll,myActivity);
					innerll.addView(ll[i][j]);
				}
			}
		}

		scrollView.addView(innerll);
		return scrollView;
	}

	public void refresh() {
		if (ll == null)
			return;
		if (cmd == null)
			return;
		for (int i = 0; i < uT.length; i++) {


			// A missing row ends the whole refresh, not only this row.
			if (ll[i] == null)
				return;
			if (cmd[i] == null)
				return;
			for (int j = 0; j < cmd[i].length; j++) {
				if (cmd[i][j] == null)
					continue;
				if(ll[i][j] == null){
					continue;
				}
				// The title sits in the item's second child, which is cast to TextView; items with
				// one child or none are left alone.
				if (ll[i][j].getChildCount() <= 1)
					continue;
				TextView tv = (TextView) ll[i][j].getChildAt(1);
				if (uT[i] != null)
					tv.setText(uT[i].getTitle(cmd[i][j]));
			}
		}
	}

	@Override
	public T___Features show(String s) {
		lastShown = s;
		
		String test = null;

		// The test code runs from the first 'S' up to the first '@', or to the end:
		// "S0011000s17903@x" gives "S0011000s17903".
		int indexSB0 = s.indexOf('S');
		int indexSB1 = s.indexOf('@');
		
		if (indexSB1 != -1)
			test = s.substring(indexSB0, indexSB1);
		else
			test = s.substring(indexSB0);
		
		Point p = findFirstT(test);		
		// A code not found in cmd leaves the current position unchanged and returns null.
		if(p == null)
			return null; //s ist nicht in this cmd enthalten, Fehler
		this.currentTestIndex = p.x;
		currentItemIndex = p.y;
		
		return uT[this.currentTestIndex].show(test);
	}
	
	
	/**
	 * Exact string match with the first hit in row order; null when no cell equals code.
	 */
	Point findFirstT(String code) {
		for (int i = 0; i < cmd.length; i++) {
			for (int j = 0; j < cmd[i].length; j++) {
				if (cmd[i][j] != null && cmd[i][j].equals(code))
					return new Point(i, j);
			}
		}

		return null;
	}
	
	public void setControlView() {

		// This local ll is the host layout rec_field, not the field ll; when rec_field is absent
		// nothing is shown.
		LinearLayout ll = (LinearLayout) (myActivity
				.findViewById(R.id.rec_field));
		if (ll != null) {
			ll.removeAllViews();
			ll.addView(getControlView());
		}
	}


	/**
	 * Same search as getTest, over any T array.
	 */
	public static T getT (T[] tArray,int id) {
		for(int i = 0; i < tArray.length; i++){
			int ids[] = tArray[i].getIDs();
			for(int j=0; j< ids.length; j++){
				if(ids[j] == id){
					return tArray[i];
				}
			}
		}
		return null; //untersuchung da, aber test nicht vorhanden
	}
	
	public int next() {
		if (currentTestIndex == -1)
			return -1;
		if (currentItemIndex == -1)
			return -1;

		if(cmd == null)
			return -3;
		if(cmd[currentTestIndex] == null)
			return -3;

		// Another item in this row, or a non-null next row, arms the next button and gives 0;
		// after the last item of the last row it gives -2. With eight commands in one row, item 3
		// arms the button and item 7 gives -2.
		if (cmd[currentTestIndex].length > currentItemIndex + 1) {
			myActivity.bino.aktiverBtn.setNextBtnActive();

		} else if (cmd.length > currentTestIndex + 1)

		{
			if (cmd[currentTestIndex + 1] != null) {
				myActivity.bino.aktiverBtn.setNextBtnActive();

			}
		} else {
			return -2; //at the end
		}

		return 0;
	}
	
	
	public abstract LinearLayout load_bBtn(Binophor binophor);


	public void uploadReasults(final String results) {

		// The SMB write runs off the calling thread, since Android forbids network access on the
		// main thread; failures are only printed and the caller is not told.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String timeStamp_of_stop = new SimpleDateFormat(
						"ddMMyyyy,hh-mm-ss").format(new Date());


				// Each upload gets a file named by its stop time in the start-time pattern,
				// followed by "_gdt.txt".
				String path = "smb://203.0.113.10/ungesichert/EXAMPLE_USER/Examinations/"
						+
						timeStamp_of_stop + "_gdt.txt";

				// the share's user and password are the ones set in the GDT share settings
				NtlmPasswordAuthentication authentication = new NtlmPasswordAuthentication(
						"", Server.Settings[Server.USER], Server.Settings[Server.PASS]);
				try {
					SmbFile newFile = new SmbFile(path, authentication);
					try {
						SmbFileOutputStream out = new SmbFileOutputStream(
								newFile);
						try {

							
							// getBytes encodes with the platform default charset.
							out.write(results.getBytes());
						} catch (IOException e) {

							e.printStackTrace();
						}

						System.out.println("completed ...nice !");

					} catch (SmbException e) {
						e.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}



}
