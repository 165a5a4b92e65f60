/*
 * Defines the G25 examination as eight sub-tests plus the operator's button tree for them. init
 * fetches each sub-test from the activity's test list, initialises it and fills cmd with its
 * device command strings. load_bBtn builds a vertical layout of nested bBtn groups (acuity far and
 * near, phoria, stereo, colour plates, mesopic contrast) whose buttons carry commands of the same
 * shape. interprete receives device messages, handles two 'K24' cases itself and otherwise routes
 * the payload to the sub-test whose five-digit ID follows 's'. init must run before interprete,
 * which reads TIDs, cmd and uT.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_G25 extends U_LEER {

	public bBtn aktiverBtn;

	/**
	 * Fills the parallel arrays uT and cmd, one slot per sub-test, in the fixed order 40500,
	 * 40600, 40900, 41000, 41200, 41100, 17100, 40000. i advances after each block except the
	 * last, so eight blocks fill exactly the TID_COUNT slots 0 to 7.
	 */
	@Override
	public void init(MainActivity _myActivity) {
		myActivity = _myActivity;
		TID_COUNT = 8;

		// TIDs holds a single ID, which interprete uses as the 'U90000@' prefix when it forwards a
		// command.
		TIDs = new int[] { 90000 };
		cmd = new String[TID_COUNT][];
		Results = new String[TID_COUNT];
		uT = new T_LEER[TID_COUNT];

		Unteruchungsbezeichnung = "G25";
		int i, j, k;
		i = 0;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 40500);
		uT[i].init(_myActivity);
		// 24 commands, eight levels per eye code: slots 0-7 use '8', 8-15 use '4' and 16-23 use
		// '0', the same right, left, binocular order that load_bBtn uses. For example, j = 3 with
		// '4' and ID 40500 gives 'S40A8003s40500'.
		cmd[i] = new String[8 * 3];

		for (j = 0; j < 8; j++) {
			cmd[i][j + 0 * 8] = new String(String.format("S%c0A800%01ds%05d", '8', j, uT[i].getIDs()[i - i]));
		}
		for (j = 0; j < 8; j++) {
			cmd[i][j + 1 * 8] = new String(String.format("S%c0A800%01ds%05d", '4', j, uT[i].getIDs()[i - i]));
		}
		for (j = 0; j < 8; j++) {
			cmd[i][j + 2 * 8] = new String(String.format("S%c0A800%01ds%05d", '0', j, uT[i].getIDs()[i - i]));
		}
		i++;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 40600);
		uT[i].init(_myActivity);
		// Same slot layout as the block above: eye code block times 8 plus level.
		cmd[i] = new String[8 * 3];

		for (j = 0; j < 8; j++) {
			cmd[i][j + 0 * 8] = new String(String.format("S%c0A800%01ds%05d", '8', j, uT[i].getIDs()[i]));
		}
		for (j = 0; j < 8; j++) {
			cmd[i][j + 1 * 8] = new String(String.format("S%c0A800%01ds%05d", '4', j, uT[i].getIDs()[i]));
		}
		for (j = 0; j < 8; j++) {
			cmd[i][j + 2 * 8] = new String(String.format("S%c0A800%01ds%05d", '0', j, uT[i].getIDs()[i]));
		}
		i++;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 40900);
		uT[i].init(_myActivity);
		cmd[i] = new String[1];
		// Each single-command sub-test sends its own ID, e.g. 'S0011000s40900'.
		cmd[i][0] = new String(String.format("S0011000s%05d", 40900));
		i++;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 41000);
		uT[i].init(_myActivity);
		cmd[i] = new String[1];
		cmd[i][0] = new String(String.format("S0011000s%05d", 41000));
		i++;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 41200);
		uT[i].init(_myActivity);
		cmd[i] = new String[1];
		cmd[i][0] = new String(String.format("S0011000s%05d", 41200));
		i++;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 41100);
		uT[i].init(_myActivity);
		// One command per stereo variant: the digit after 'S00110' runs from 0 to 5, so index 2
		// gives 'S0011020s41100'. load_bBtn builds the same pattern from
		// T_Meso_Stereo_Karo4.winkel.
		cmd[i] = new String[6];
		cmd[i][0] = new String(String.format("S0011000s%05d", 41100));
		cmd[i][1] = new String(String.format("S0011010s%05d", 41100));
		cmd[i][2] = new String(String.format("S0011020s%05d", 41100));
		cmd[i][3] = new String(String.format("S0011030s%05d", 41100));
		cmd[i][4] = new String(String.format("S0011040s%05d", 41100));
		cmd[i][5] = new String(String.format("S0011050s%05d", 41100));
		i++;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 17100);
		uT[i].init(_myActivity);
		// The six commands differ only in the ID and follow the order of plateCMD in load_bBtn.
		cmd[i] = new String[6];
		cmd[i][0] = new String(String.format("S0011000s%05d", 17100));
		cmd[i][1] = new String(String.format("S0011000s%05d", 17304));
		cmd[i][2] = new String(String.format("S0011000s%05d", 17305));
		cmd[i][3] = new String(String.format("S0011000s%05d", 17005));
		cmd[i][4] = new String(String.format("S0011000s%05d", 17105));
		cmd[i][5] = new String(String.format("S0011000s%05d", 17205));
		i++;
		// NEUE UNTERUNTERSUCHUNG!----------
		uT[i] = getTest(myActivity.myT, 40000);
		uT[i].init(_myActivity);
		// Slot k + j*2: j = 0 writes '0' and j = 1 writes '5', while k + 1 gives 1 or 2. Slot 3 is
		// therefore 'S0011152s' followed by the sub-test's first ID.
		cmd[i] = new String[2 * 2];

		for (j = 0; j < 2; j++) {
			for (k = 0; k < 2; k++) {
				cmd[i][k + j * 2] = new String(String.format("S00111%c%01ds%05d", j == 1 ? '5' : '0', k + 1, uT[i].getIDs()[0]));
			}
		}
	}

	/**
	 * Builds the operator tree. b[0] is a top-level group, b[1] a child and b[2] a grandchild, and
	 * each slot is reused once its button has been attached. The results of each test are reset
	 * with initResults before its buttons are built.
	 */
	@Override
	public LinearLayout load_bBtn(Binophor _binophor) {
		myActivity = _binophor.myActivity;
		int i, j, k;
		LinearLayout BtnLayout = new LinearLayout(_binophor.myActivity);
		BtnLayout.setOrientation(LinearLayout.VERTICAL);

		bBtn b[] = new bBtn[3];
		T_Allgemein tt = (T_Allgemein) myActivity.getTestByID(40500);
		tt.initResults();
		// Puts the four acuity test IDs into tt.TIDsR in random order by removing a random index
		// until the list is empty, so each ID appears exactly once.
		LinkedList<Integer> l = new LinkedList<Integer>();
		tt.TIDsR = new LinkedList<Integer>();
		l.add(40500);
		l.add(40600);
		l.add(40700);
		l.add(40800);
		while (l.size() != 0) {
			tt.TIDsR.add(l.remove(_binophor.myActivity.random.nextInt(l.size())));
		}

		// NEUE UNTERUNTERSUCHUNG!----------
		String[] visustext = new String[] { myActivity.getString(R.string.visual_res) + " " + myActivity.getString(R.string.visual_far), myActivity.getString(R.string.visual_res) + " " + myActivity.getString(R.string.visual_near) };
		// i = 0 builds the far group and i = 1 the near group. Visus buttons send to TIDsR.get(i)
		// and TIDsR.get(i + 2), so far uses shuffled positions 0 and 2 and near uses positions 1
		// and 3.
		for (i = 0; i < 2; i++) {
			b[0] = new bBtn(_binophor, bBtn.TYPE_SUB, visustext[i]);
			b[0].ShowResult = false;
			b[0].ShowStatus = false;
			b[0].setOLCL();
			if (i == 0) {
				b[1] = new bBtn(_binophor, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_far_big));
				b[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_infinity));
				// The info button sends 'O0' and is bound to the first shuffled test for both
				// distances.
				b[1].setCmd("O0");
				b[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, tt.TIDsR.get(0)));
			} else {
				b[1] = new bBtn(_binophor, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_near_big));
				b[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_33or40));
				b[1].setCmd("O0");
				b[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, tt.TIDsR.get(0)));
			}
			b[0].addSubBtn(b[1]);

			String[] Auens = new String[] { myActivity.getString(R.string.visual_right),myActivity.getString(R.string.visual_left),myActivity.getString(R.string.visual_bino) };
			char[] Augen = new char[] { '8', '4', '0' };
			for (j = 0; j < 3; j++) {// Augenwahl
				b[1] = new bBtn(_binophor, bBtn.TYPE_SUB, Auens[j]);
				b[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, tt.TIDsR.get(0)));
				b[1].relevant = false;
				String[] visusliste = new String[] { "0.2", "0.32", "0.4", "0.5", "0.63", "0.7", "0.8", "1.0" };
				for (k = 0; k < visusliste.length; k++) {// Visus Liste
					b[2] = new bBtn(_binophor, bBtn.TYPE_CMD, "Visus " + visusliste[k]);
					// Level index k becomes the digit after 'A800', so 'Visus 0.5' (k = 3) for the
					// left eye on test 40600 sends 'S40A8003s40600'.
					b[2].setCmd(new String[] { String.format("S%c0A800%01ds%05d", Augen[j], k, tt.TIDsR.get(i)), String.format("S%c0A800%01ds%05d", Augen[j], k, tt.TIDsR.get(i + 2)) });
					b[2].setTest(myActivity.getTestByID(tt.TIDsR.get(i)));
					b[2].relevant = false;
					// The lowest level is preselected in each eye group.
					if (k == 0) {
						b[2].selected = true;
					}
					b[1].addSubBtn(b[2]);
				}
				b[0].addSubBtn(b[1]);
			}
			// Only the far group starts selected.
			if (i == 0) {
				b[0].select();
			}

			b[0].ShowResult = false;
			b[0].ShowStatus = false;
			BtnLayout.addView(b[0]);
		}
		// NEUE UNTERUNTERSUCHUNG!----------
		myActivity.getTestByID(40900).initResults();
		// Horizontal and vertical phoria buttons each send one command with their own test ID and
		// show the value using the ', %d PDPT' label.
		b[0] = new bBtn(_binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_phoria));
		b[1] = new bBtn(_binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_horizontal));
		b[1].setCmd(String.format("S0011000s%05d", 40900));
		b[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 40900));
		b[1].selected = true;
		b[1].OptoAnzahl = -2;
		b[1].ShowValue = true;
		b[1].Beschriftung = ", %d PDPT";
		b[1].relevant = false;
		b[0].addSubBtn(b[1]);
		b[1] = new bBtn(_binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_vertical));
		b[1].setCmd(String.format("S0011000s%05d", 41000));
		b[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41000));
		b[1].selected = false;
		b[1].OptoAnzahl = -2;
		b[1].ShowValue = true;
		b[1].Beschriftung = ", %d PDPT";
		b[1].relevant = false;
		b[0].addSubBtn(b[1]);
		b[0].selected = true;
		b[0].ShowResult = false;
		b[0].ShowStatus = false;
		BtnLayout.addView(b[0]);
		// NEUE UNTERUNTERSUCHUNG!----------
		myActivity.getTestByID(41100).initResults();
		myActivity.getTestByID(41200).initResults();
		b[0] = new bBtn(_binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_stereo));
		b[1] = new bBtn(_binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_stereo100));
		b[1].setCmd(String.format("S0011000s%05d", 41200));
		b[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41200));
		b[1].selected = true;
		b[1].relevant = false;
		b[0].addSubBtn(b[1]);
		b[1] = new bBtn(_binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_stereo_var));
		b[1].selected = false;
		b[1].relevant = false;
		b[0].addSubBtn(b[1]);

		// One command per winkel entry, with the index as the digit after 'S00110'. The first
		// entry is preselected and the last is marked optional.
		for (i = 0; i < T_Meso_Stereo_Karo4.winkel.length; i++) {
			b[2] = new bBtn(_binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_angle) + " %d ''", T_Meso_Stereo_Karo4.winkel[i]));

			b[2].setCmd(String.format("S00110%01d0s%05d", i, 41100));
			b[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41100));
			if (T_Meso_Stereo_Karo4.winkel.length - 1 == i) {
				b[2].optional = true;
			}
			if (i == 0) {
				b[2].selected = true;
			}
			b[1].addSubBtn(b[2]);
		}

		b[0].selected = false;
		b[0].ShowResult = false;
		b[0].ShowStatus = false;
		BtnLayout.addView(b[0]);
		// NEUE UNTERUNTERSUCHUNG!----------
		myActivity.getTestByID(17000).initResults();
		b[0] = new bBtn(_binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_colors));
		b[1] = new bBtn(_binophor, bBtn.TYPE_SUB, "Ishihara");
		b[1].selected = false;
		b[0].addSubBtn(b[1]);
		// plates and plateCMD are parallel arrays: the label for plate 4 sends 17100, plate 11
		// sends 17304, and so on. Every plate button is bound to test 17000.
		int[] plates = new int[] { 4, 11, 12, 3, 6, 9 };
		int[] plateCMD = new int[] { 17100, 17304, 17305, 17005, 17105, 17205 };
		for (i = 0; i < plates.length; i++) {

			b[2] = new bBtn(_binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_plate) + " %d", plates[i]));
			b[2].setCmd(String.format("S0011000s%05d", plateCMD[i]));
			b[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 17000));
			b[2].relevant = false;
			if (i == 0) {
				b[2].selected = true;
			}
			b[1].addSubBtn(b[2]);

		}

		b[0].selected = false;
		b[0].ShowResult = false;
		b[0].ShowStatus = false;
		BtnLayout.addView(b[0]);
		// NEUE UNTERUNTERSUCHUNG!----------
		myActivity.getTestByID(40000).initResults();
		b[0] = new bBtn(_binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_mesopic));
		b[1] = new bBtn(_binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_adaptation));
		b[1].setCmd(String.format("S0011000s%05d", 41500));
		b[1].ShowResult = false;
		b[1].ShowStatus = false;
		b[1].selected = false;
		b[1].relevant = false;
		b[0].addSubBtn(b[1]);
		// Labels are indexed by contrast step i below. Steps 0 to 3 are required; steps 4 to 7 get
		// the '(optional)' second line and the optional flag.
		String[] kontrasttext = new String[] { "23   :1", "5   :1", "2,7 :1", "2   :1", "1,67:1", "1,47:1", "1,25:1", "1,14:1" };
		b[1] = new bBtn(_binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_glare_off));
		b[1].selected = false;
		b[1].relevant = false;
		// Glare off puts '0' after 'S00111', so step 2 sends 'S0011102s40000'. The glare-on loop
		// further down uses '5' instead, giving 'S0011152s40000'.
		for (i = 0; i < 1 * 8; i++) {
			b[2] = new bBtn(_binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_contrast)+" %s", kontrasttext[i % 8]));
			b[2].setCmd(String.format(String.format("S00111%c%01ds%05d", '0', i, 40000)));
			b[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 40000));
			b[2].relevant = false;

			if (i >= 4) {
				b[2].text_zweite_Zeile = "(optional)";
				b[2].optional = true;
				b[2].refresh();
			}
			if (i == 0) {
				b[2].selected = true;
			}
			b[1].addSubBtn(b[2]);
		}

		b[0].addSubBtn(b[1]);
		// Fixation and adaptation buttons send their commands without being bound to a test and
		// hide result and status.
		b[1] = new bBtn(_binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_fix));
		b[1].setCmd(String.format("S0011000s%05d", 41400));
		b[1].ShowResult = false;
		b[1].ShowStatus = false;
		b[1].selected = false;
		b[1].relevant = false;
		b[0].addSubBtn(b[1]);

		b[1] = new bBtn(_binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_glare_on));
		b[1].relevant = false;
		b[1].selected = false;
		for (i = 0; i < 1 * 8; i++) {
			b[2] = new bBtn(_binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_contrast)+" %s", kontrasttext[i % 8]));
			b[2].setCmd(String.format("S00111%c%01ds%05d", '5', i, 40000));
			b[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 40000));
			b[2].relevant = false;

			if (i >= 4) {
				b[2].text_zweite_Zeile = "(optional)";
				b[2].optional = true;
				b[2].refresh();
			}
			if (i == 0) {
				b[2].selected = true;
			}
			b[1].addSubBtn(b[2]);
		}

		b[0].addSubBtn(b[1]);
		b[0].ShowResult = false;
		b[0].ShowStatus = false;
		b[0].selected = false;
		BtnLayout.addView(b[0]);

		return BtnLayout;
	}

	/**
	 * Returns false for messages shorter than six characters and for both 'K24' cases handled
	 * here. Otherwise it returns the matching sub-test's interprete result, or false when no
	 * sub-test has the parsed ID.
	 */
	@Override
	public boolean interprete(String s) {
		if (s.length() < 6) {
			return false;
		}

		// A 'K24' message for test 40000 moves to the next button, but only if a button is active.
		if (s.contains(String.format("s%05d", 40000)) && s.contains("K24")) {
			if (myActivity.bino.aktiverBtn != null) {
				myActivity.bino.aktiverBtn.setNextBtnActive();
			}
			return false;
		}

		// A 'K24' message for 40500 sends the first command of the second sub-test, cmd[1][0],
		// wrapped as 'U90000@…'.
		if (s.contains(String.format("s%05d", 40500)) && s.contains("K24")) {
			myActivity.send(String.format("U%05d@", TIDs[0]) + cmd[1][0]);
			return false;
		}

		// payload after '@'; the test ID follows the 's'
		int i = s.indexOf('@');
		// If the message has no '@', indexOf gives -1 and the whole message is used as payload.
		String data = s.substring(i + 1);

		int s1 = data.indexOf('s');
		// Five characters must follow the 's'. For 'S0011000s40900', s1 is 8 and 8 + 6 equals the
		// length 14, so '40900' is parsed.
		if (s1 + 6 > data.length()) return false;
		int TID = myActivity.atoi(data.substring(1 + s1, 1 + s1 + 5));
		T t = getT(uT, TID);

		// The control view is updated with the full message before delegation, even when no
		// sub-test matches the ID.
		setActiveControlView(s);

		if (t != null)
			return t.interprete(data);
		return false;
	}

	@Override
	public int getDrawableId() {
		return R.drawable.u_g25;
	}

	@Override
	public String getDescription() {
		return myActivity.getResources().getString(R.string.descitpion_g25);
	}
	/**
	 * Always returns 0.
	 */
	@Override
	public int gdt() {
		return 0;
	}

	/**
	 * Returns the empty string for every result number.
	 */
	@Override
	public String getProtocol(int resultNumber) {
		return "";
	}

}
