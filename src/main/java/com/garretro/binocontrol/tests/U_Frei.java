/*
 * Builds a set of five visual-acuity charts. init() creates one sub-test per chart ID (42000 to
 * 42400) and fills a 24-entry command table for each. load_bBtn() builds a nested button tree for
 * the same five IDs: chart, then distance and eye, then eight acuity levels. interprete() routes
 * incoming device messages to the sub-test whose ID follows the first 's'. The static DISTANCE.set
 * is shared by all instances, and load_bBtn resets it to FERNE each time the panel is built.
 */
package com.garretro.binocontrol.tests;

import android.content.res.Resources;
import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_Frei extends U_LEER {
	
	/**
	 * Distance codes; set is static, so one value is shared across every instance and every
	 * rebuild of the panel.
	 */
	public static final class DISTANCE {
		public static final int UNKNOWN=0;
		public static final int FERNE=1;
		public static final int NAEHE=2;
		public static int set=0;
	}
	
	public bBtn aktiverBtn = null;
	
	/**
	 * Fills the inherited arrays uT and cmd in parallel, so uT[n] and cmd[n] describe the same
	 * chart.
	 */
	public void init(MainActivity _myActivity) {
		myActivity = _myActivity;

		// TID_COUNT sizes cmd, Results and uT, while TIDs holds a single ID, which interprete
		// reads as TIDs[0].
		TID_COUNT = 5;
		TIDs = new int[]{
			90005
			};
		
		cmd = new String[TID_COUNT][];
		
		Results = new String[TID_COUNT];
		
		uT = new T_LEER[TID_COUNT];

		Unteruchungsbezeichnung = myActivity.getString(R.string.freier);
		int i,k;
		
		int iTID=0;
		
		// command strings for right (8), left (4) and both eyes (0)
		uT[iTID] = U_LEER.getTest(myActivity.myT, 42000);
		uT[iTID].init(_myActivity);
		// k restarts at zero so each row holds right levels at 0-7, left at 8-15 and both eyes at
		// 16-23; for example, left level 3 sits at index 11.
		k=0;
		cmd[iTID] = new String[24];
		for (i = 0; i < 8; i++) {
			cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[iTID].getIDs()[0]));
		}
		for (i = 0; i < 8; i++) {
	    	cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[iTID].getIDs()[0]));
		}
		for (i = 0; i < 8; i++) {
	        cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[iTID].getIDs()[0]));
		}
		iTID++;
		
		// Each sub-test takes its own id, getIDs()[iTID].
		uT[iTID] = U_LEER.getTest(myActivity.myT, 42100);
		uT[iTID].init(_myActivity);
		k=0;
		cmd[iTID] = new String[24];
		for (i = 0; i < 8; i++) {
			cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[iTID].getIDs()[1]));
		}
		for (i = 0; i < 8; i++) {
	    	cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[iTID].getIDs()[1]));
		}
		for (i = 0; i < 8; i++) {
	        cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[iTID].getIDs()[1]));
		}
		iTID++;

		uT[iTID] = U_LEER.getTest(myActivity.myT, 42200);
		uT[iTID].init(_myActivity);
		k=0;
		cmd[iTID] = new String[24];
		for (i = 0; i < 8; i++) {
			cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[iTID].getIDs()[iTID]));
		}
		for (i = 0; i < 8; i++) {
	    	cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[iTID].getIDs()[iTID]));
		}
		for (i = 0; i < 8; i++) {
	        cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[iTID].getIDs()[iTID]));
		}
		iTID++;
		
		uT[iTID] = U_LEER.getTest(myActivity.myT, 42300);
		uT[iTID].init(_myActivity);
		k=0;
		cmd[iTID] = new String[24];
		for (i = 0; i < 8; i++) {
			cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[iTID].getIDs()[iTID]));
		}
		for (i = 0; i < 8; i++) {
	    	cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[iTID].getIDs()[iTID]));
		}
		for (i = 0; i < 8; i++) {
	        cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[iTID].getIDs()[iTID]));
		}
		iTID++;
		
		uT[iTID] = U_LEER.getTest(myActivity.myT, 42400);
		uT[iTID].init(_myActivity);
		k=0;
		cmd[iTID] = new String[24];
		for (i = 0; i < 8; i++) {
			cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[iTID].getIDs()[iTID]));
		}
		for (i = 0; i < 8; i++) {
	    	cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[iTID].getIDs()[iTID]));
		}
		for (i = 0; i < 8; i++) {
	        cmd[iTID][k++] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[iTID].getIDs()[iTID]));
		}
		iTID++;

		
		// Marks the whole examination as optional.
		isOptional = true;
	}

	public int getDrawableId() {
		return R.drawable.u_frei;
	}

	public String getDescription() {
		Resources r = myActivity.getResources();
		return r.getString(R.string.descitpion_frei);
	}
	
	public LinearLayout load_bBtn(Binophor binophor) {
		int i,j;

		myActivity=binophor.myActivity;
		
		// Each rebuild of the panel forces the shared distance back to far.
		DISTANCE.set = DISTANCE.FERNE;
		
		bBtn[] btns = new bBtn[3];
		
		LinearLayout U_Gruppe = new LinearLayout(binophor.myActivity);
		U_Gruppe.setOrientation(LinearLayout.VERTICAL);

		((T_Frei)myActivity.getTestByID(42300)).initResults();

		// The order matches visuelle, so index j pairs chart label j with test ID j.
		LinkedList<Integer> visAr = new LinkedList<Integer>();
		visAr.add(42000);
		visAr.add(42100);
		visAr.add(42200);
		visAr.add(42300);
		visAr.add(42400);
		
		
		String[] scopes = {myActivity.getString(R.string.visual_right), myActivity.getString(R.string.visual_left),
				myActivity.getString(R.string.visual_bino)};
		char[] scopes1 = {'8', '4', '0'};
		int side = 0;
		int side_alt = 5;
		String[] visSnellen = new String[8];
		visSnellen[0] = "0.2";
		visSnellen[1] = "0.32";
		visSnellen[2] = "0.4";
		visSnellen[3] = "0.5";
		visSnellen[4] = "0.63";
		visSnellen[5] = "0.7";
		visSnellen[6] = "0.8";
		visSnellen[7] = "1.0";
		
		
		int Anz_Testergebnisse = 5;
		String visuelle[] = new String[Anz_Testergebnisse];
		visuelle[0] = myActivity.getString(R.string.visual_child);
		visuelle[1] = myActivity.getString(R.string.visual_snell);
		visuelle[2] = myActivity.getString(R.string.visual_land);
		visuelle[3] = myActivity.getString(R.string.visual_numb);
		visuelle[4] = myActivity.getString(R.string.visual_lett);
		
		for(j=0;j<Anz_Testergebnisse;j++) {
			// The three btns slots are reused as scratch. Each child must be added to its parent
			// before its slot is overwritten on the next pass.
			btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, visuelle[j]);
			
			btns[0].CTR_MAX=2;
			btns[0].OLCL_FLAG=bBtn.OLCL_SILENT;
			btns[0].setOLCL();

			btns[1] = new bBtn(binophor, bBtn.TYPE_TXT,myActivity.getString(R.string.visual_distance));
			btns[1].CTR_MAX=2;
			btns[1].text_zweite_Zeile=myActivity.getString(R.string.visual_far);
			btns[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_infinity));
			
			// The distance button sends this fixed command on its own, apart from the per-level
			// commands.
			btns[1].setCmd("O0");
			
			btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT,visAr.get(j)));
			btns[1].tid = visAr.get(j);
			btns[1].setOLCL_FERN_NAH(false);
			btns[0].addSubBtn(btns[1]);

			for(i=0;i<3;i++) {
				btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, scopes[i]);
				btns[1].relevant = false;
				
				for(int k=0;k<8;k++) {
					btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, "Visus " + visSnellen[k]);
					// The four variants cross side 0 or 5 with suffix @DF or @DN. For example,
					// right eye ('8'), side 0, k=3 and ID 42000 give S80A8003s42000@DF, and
					// side_alt gives S80A8053s42000@DF.
					btns[2].setCmd(new String[] {
							String.format("S%c0A80%01d%01ds%05d@DF", scopes1[i], side, k, visAr.get(j)),
							String.format("S%c0A80%01d%01ds%05d@DF", scopes1[i], side_alt, k, visAr.get(j)),
							String.format("S%c0A80%01d%01ds%05d@DN", scopes1[i], side, k, visAr.get(j)),
							String.format("S%c0A80%01d%01ds%05d@DN", scopes1[i], side_alt, k, visAr.get(j)) }
							);
					btns[2].setTest(myActivity.getTestByID(visAr.get(j)));
					btns[2].relevant = false;
					// Level 0 starts selected in each eye group.
					if (k==0) {
						btns[2].selected = true;
					}
					btns[1].addSubBtn(btns[2]);
				}
				btns[0].addSubBtn(btns[1]);
			}
			
			// Only the first chart starts selected.
			if (j==0) {	btns[0].select(); }
			btns[0].ShowResult = false;
			btns[0].ShowStatus = false;
			U_Gruppe.addView(btns[0]);
		}
		
		return U_Gruppe;
	}

	public boolean interprete(String body) {
		boolean t = false;
		T uTest;
		
		// Bodies shorter than six characters are rejected before any substring work.
		if (body.length() < 6)
			return false;
		
        if (body.contains(String.format("s%05d",40000)) && body.contains("K24")) {
            next();
            return false;
        }
        
		if(body.contains(String.format("s%05d",40500)) && body.contains("K24"))
		{
			// Prefixes the stored command with the single test ID, giving for example U90005@
			// followed by cmd[1][0].
			String TID = String.format("U%05d@", TIDs[0]);
			myActivity.send(TID + cmd[1][0]);
			return false;
		}
		
		// When '@' is absent, indexOf gives -1 and the whole body is kept. The five characters
		// after the first 's' are read as the test ID; a body with fewer than five characters
		// after that 's' is ignored.
		String sub = body.substring(body.indexOf('@') + 1);
		// indexOf finds only a lowercase 's'. For sub S80A8003s42000 the 's' sits at index 8, so
		// characters 9 to 13 give 42000 and a sub-test is looked up for it.
		if (sub.indexOf('s') + 6 > sub.length()) return false;
		uTest = getT(uT, this.myActivity.atoi(sub.substring(sub.indexOf('s') + 1, sub.indexOf('s') + 6)));
		
		// Runs before the null check, so it also runs for bodies whose ID matches no sub-test.
		setActiveControlView(body);

		if (uTest != null)
			t = uTest.interprete(sub);

		return t;
	}

	public int gdt() {
		return 0x0000;
	}

	/**
	 * Returns an empty protocol for any value of sze.
	 */
	public String getProtocol(int sze) {
		String rs = "";
		return rs;
	}
}
