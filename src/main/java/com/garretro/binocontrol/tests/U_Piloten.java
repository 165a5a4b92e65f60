/*
 * Builds a composite vision test out of eight sub-tests, together with the nested button tree that
 * drives them. init looks up each sub-test by ID, stores it in uT and prepares its command strings
 * in cmd. load_bBtn builds a vertical layout of bBtn groups: three distance groups (each split by
 * side and eight visus levels), then phoria, stereo and colour plates. It shuffles six test IDs
 * into TIDsR of test 40500 for the distance buttons to use. interprete reads cmd and uT, so init
 * must run first; it handles two special replies itself and otherwise forwards the reply to the
 * sub-test whose ID follows the first 's'.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_Piloten extends U_LEER {

	public  bBtn aktiverBtn=null;

	@Override
	public void init(MainActivity myActivity)
	{
		this.myActivity=myActivity;

		// TID_COUNT sizes cmd, Results and uT, and every index from 0 to 7 is filled below.
		TID_COUNT = 8;
		// Only one ID is listed; interprete puts it in front of forwarded commands as "U%05d@",
		// giving "U90008@".
		TIDs = new int[]{90008};
		cmd = new String[TID_COUNT][];
		Results = new String[TID_COUNT];

		uT = new T_LEER[TID_COUNT];
		Unteruchungsbezeichnung=this.myActivity.getString(R.string.pilotentest2);

    	uT[0]=U_LEER.getTest(this.myActivity.myT, 40500);
    	uT[0].init(myActivity);
        // Twenty-four commands in three blocks of eight: the side code ('8', '4', '0', the same
        // codes load_bBtn pairs with right, left and binocular), then the level digit i, then the
        // sub-test's five-digit ID. With '4' and i=3, entry 11 is "S40A8003s" followed by the ID.
        cmd[0] = new String[3*8];
        for(int i=0;i<8;i++) {
            cmd[0][i+0] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[0].getIDs()[0]));
        }
        for(int i=0;i<8;i++) {
            cmd[0][i+8] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[0].getIDs()[0]));
        }
        for(int i=0;i<8;i++) {
            cmd[0][i+16] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[0].getIDs()[0]));
        }

		uT[1]=U_LEER.getTest(this.myActivity.myT, 40600);
    	uT[1].init(myActivity);
        // Same layout as uT[0], but the ID comes from index 1 of getIDs().
        cmd[1] = new String[3*8];
        for(int i=0;i<8;i++) {
            cmd[1][i+0] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[1].getIDs()[1]));
        }
        for(int i=0;i<8;i++) {
            cmd[1][i+8] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[1].getIDs()[1]));
        }
        for(int i=0;i<8;i++) {
            cmd[1][i+16] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[1].getIDs()[1]));
        }

		uT[2]=U_LEER.getTest(this.myActivity.myT, 40700);
    	uT[2].init(myActivity);
        // Same layout again, with the ID taken from index 2 of getIDs().
        cmd[2] = new String[3*8];
        for(int i=0;i<8;i++) {
            cmd[2][i+0] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[2].getIDs()[2]));
        }
        for(int i=0;i<8;i++) {
            cmd[2][i+8] = new String(String.format("S%c0A800%01ds%05d", '4', i, uT[2].getIDs()[2]));
        }
        for(int i=0;i<8;i++) {
            cmd[2][i+16] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[2].getIDs()[2]));
        }

		uT[3]=U_LEER.getTest(this.myActivity.myT, 40900);
    	uT[3].init(myActivity);
        // One command made of a fixed prefix and this sub-test's own ID; %05d pads to five digits,
        // so 40900 stays "40900".
        cmd[3] = new String[]{
            new String(String.format("S0011000s%05d", 40900))
        };
		uT[4]=U_LEER.getTest(this.myActivity.myT, 41000);
    	uT[4].init(myActivity);
        cmd[4] = new String[]{
            new String(String.format("S0011000s%05d", 41000))
        };

		uT[5]=U_LEER.getTest(this.myActivity.myT, 41200);
    	uT[5].init(myActivity);
        cmd[5] = new String[]{
                new String(String.format("S0011000s%05d", 41200))
        };

		uT[6]=U_LEER.getTest(this.myActivity.myT, 41100);
    	uT[6].init(myActivity);
        // The six commands differ only in the digit before the last 0 (0 to 5), matching the
        // "S00110%01d0s" pattern the stereo angle buttons send.
        cmd[6] = new String[]{
            new String(String.format("S0011000s%05d", 41100)),
            new String(String.format("S0011010s%05d", 41100)),
            new String(String.format("S0011020s%05d", 41100)),
            new String(String.format("S0011030s%05d", 41100)),
            new String(String.format("S0011040s%05d", 41100)),
            new String(String.format("S0011050s%05d", 41100))
		};

		// The sub-test is looked up by 17100, but its commands carry the fifteen plate IDs that
		// colorTIDs in load_bBtn also lists, in the same order.
		uT[7]=U_LEER.getTest(this.myActivity.myT, 17100);
    	uT[7].init(myActivity);
        cmd[7] = new String[]{
		        new String(String.format("S0011000s%05d", 17000)),
				new String(String.format("S0011000s%05d", 17004)),
				new String(String.format("S0011000s%05d", 17005)),
		        new String(String.format("S0011000s%05d", 17100)),
				new String(String.format("S0011000s%05d", 17104)),
				new String(String.format("S0011000s%05d", 17105)),
		        new String(String.format("S0011000s%05d", 17200)),
				new String(String.format("S0011000s%05d", 17204)),
				new String(String.format("S0011000s%05d", 17205)),
		        new String(String.format("S0011000s%05d", 17300)),
				new String(String.format("S0011000s%05d", 17304)),
				new String(String.format("S0011000s%05d", 17305)),
		        new String(String.format("S0011000s%05d", 17400)),
				new String(String.format("S0011000s%05d", 17404)),
				new String(String.format("S0011000s%05d", 17405))
        };
	}

	@Override
	public  LinearLayout load_bBtn(Binophor  binophor)
	{
		this.myActivity = binophor.myActivity;
		int i, j, WinkelAuswahl;
		// Three slots reused per tree level: group, subgroup, leaf. A slot is overwritten only
		// after its button has been attached to its parent, so each addSubBtn must come before the
		// slot is reused.
		bBtn btns[] = new bBtn[3];

		final String visusDescription = binophor.myActivity.getString(R.string.visual_res);
		final String entfernungDisp[] =  {visusDescription + " " + binophor.myActivity.getString(R.string.visual_far),
										  visusDescription + " " + "1m",
										  visusDescription + " " + binophor.myActivity.getString(R.string.visual_near)};

		final String seiteDisp[] =  {binophor.myActivity.getString(R.string.visual_right),
									 binophor.myActivity.getString(R.string.visual_left),
									 binophor.myActivity.getString(R.string.visual_bino)};

		// Parallel to seiteDisp: index j selects both the label and the side character in the
		// command.
		final char seiteCode[] =  {'8',	'4', '0'};

		// The index of each label becomes the level digit in the command, so "0.2" sends 0 and
		// "1.0" sends 7.
		final String visusDisp[] =  {  "0.2",
									   "0.32",
									   "0.4",
									   "0.5",
									   "0.63",
									   "0.7",
									   "0.8",
									   "1.0"
									};


		LinearLayout sv = new LinearLayout(binophor.myActivity);
		sv.setOrientation(LinearLayout.VERTICAL);
		T_Allgemein myTest = null;

		// The cast needs getTestByID(40500) to return a T_Allgemein, or a ClassCastException is
		// thrown.
		myTest = (T_Allgemein)myActivity.getTestByID(40500);
        myTest.initResults();


		LinkedList<Integer> list= new LinkedList<>();
		// A new list is created on each build, so every call draws a fresh order.
		myTest.TIDsR=new LinkedList<>();

        list.add(40500);
        list.add(40600);
        list.add(40700);
        list.add(40800);
        list.add(41600);
        list.add(41700);

        // shuffle the test IDs into TIDsR
        while(list.size()!=0) {
            // Removing at a random valid index empties the list, so each of the six IDs lands in
            // TIDsR exactly once.
            myTest.TIDsR.add(list.remove( binophor.myActivity.random.nextInt(list.size())));
        }


        // Entfernung
        for (i=0; i<entfernungDisp.length; i++) {
//Entfernung options
            btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, entfernungDisp[i]);
            btns[0].setOLCL();
			// Each distance group first gets an info button that sends "O0" and records into the
			// first shuffled test.
			if(i==0) {
                btns[1] = new bBtn(binophor, bBtn.TYPE_TXT, binophor.myActivity.getString(R.string.visual_far_big));
                btns[1].setInfoTxt(binophor.myActivity.getString(R.string.visual_set_to_infinity));
                btns[1].setCmd("O0");
                btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, myTest.TIDsR.get(0)));

            }
 			if(i==1) {
                btns[1] = new bBtn(binophor, bBtn.TYPE_TXT, "1m !");
                btns[1].setInfoTxt(binophor.myActivity.getString(R.string.visual_set_to_1m));
                btns[1].setCmd("O0");
                btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, myTest.TIDsR.get(0)));

            }
            if(i==2) {
                btns[1] = new bBtn(binophor, bBtn.TYPE_TXT, binophor.myActivity.getString(R.string.visual_near_big));
				btns[1].setInfoTxt(binophor.myActivity.getString(R.string.visual_set_to_33or40));
                btns[1].setCmd("O0");
                btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, myTest.TIDsR.get(0)));

            }
            btns[0].addSubBtn(btns[1]);


            for (j=0; j<seiteDisp.length; j++) {
                btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, seiteDisp[j]);
                btns[1].relevant=false;

                // Visus
                for (WinkelAuswahl=0; WinkelAuswahl<visusDisp.length; WinkelAuswahl++) {
                    btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, "Visus " + visusDisp[WinkelAuswahl]);
                    // Each level button sends two commands with the same side and level, aimed at
                    // the IDs at shuffled positions i and i+3. Distance i runs from 0 to 2, so i+3
                    // stays within the six entries. Example: i=0, j=1, level 2 gives "S40A8002s"
                    // plus TIDsR[0] and "S40A8002s" plus TIDsR[3].
                    btns[2].setCmd( new String[]{String.format("S%c0A800%01ds%05d", seiteCode[j], WinkelAuswahl, myTest.TIDsR.get(i)),String.format("S%c0A800%01ds%05d", seiteCode[j], WinkelAuswahl, myTest.TIDsR.get(i+3))});
                    // Results are filed under the test at position i only.
                    btns[2].setTest(binophor.myActivity.getTestByID(myTest.TIDsR.get(i)));
                    btns[2].relevant=false;
                    // The first level in each side group starts selected.
                    if (WinkelAuswahl==0)
                        btns[2].selected=true;
                    btns[1].addSubBtn(btns[2]);
                }
                btns[0].addSubBtn(btns[1]);
            }
			// Only the first distance group is selected through select(); the other two keep their
			// default state.
			if(i==0)
				btns[0].select();
            btns[0].ShowResult=false;
            btns[0].ShowStatus=false;
            sv.addView(btns[0]);
        }// Entfernung


        // Phorie
		myActivity.getTestByID(40900).initResults();
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, binophor.myActivity.getString(R.string.visual_phoria));
			btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, "horizontal");
			btns[1].setCmd(String.format("S0011000s%05d", 40900));
			btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 40900));
			btns[1].ShowValue=true;
			btns[1].selected=true;
			// ShowValue with Beschriftung makes the button show the value through the ", %d PDPT"
			// format.
			btns[1].OptoAnzahl=-2;
			btns[1].Beschriftung=", %d PDPT";
			btns[0].addSubBtn(btns[1]);
			btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, "vertikal");
			btns[1].setCmd(String.format("S0011000s%05d", 41000));
			btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41000));
			btns[1].ShowValue=true;
			btns[1].OptoAnzahl=-2;
			btns[1].Beschriftung=", %d PDPT";
			btns[1].selected=false;
			btns[0].addSubBtn(btns[1]);
        btns[0].selected=true;
        btns[0].ShowResult=false;
        btns[0].ShowStatus=false;
        sv.addView(btns[0]);


        // Plastik
		myActivity.getTestByID(41100).initResults();
		myActivity.getTestByID(41200).initResults();
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, binophor.myActivity.getString(R.string.visual_stereo));
			btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, binophor.myActivity.getString(R.string.visual_stereo100));
			btns[1].setCmd(String.format("S0011000s%05d", 41200));
			btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41200));
			btns[1].selected=true;
			btns[0].addSubBtn(btns[1]);
			btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, binophor.myActivity.getString(R.string.visual_stereo_var));
			btns[1].relevant=false;
			btns[1].selected=false;
			btns[0].addSubBtn(btns[1]);
				// One button per entry in T_Meso_Stereo_Karo4.winkel. The index is the digit in
				// "S00110%01d0s41100", and the last angle is marked optional.
				for (WinkelAuswahl=0; WinkelAuswahl<T_Meso_Stereo_Karo4.winkel.length; WinkelAuswahl++) {
					btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, String.format(binophor.myActivity.getString(R.string.visual_angle) + " %d ''", T_Meso_Stereo_Karo4.winkel[WinkelAuswahl]));
					btns[2].setCmd(String.format("S00110%01d0s%05d", WinkelAuswahl, 41100));
					btns[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41100));
					if (T_Meso_Stereo_Karo4.winkel.length-1 == WinkelAuswahl)
						btns[2].optional=true;
					if (WinkelAuswahl==0)
					  btns[2].selected=true;
					btns[1].addSubBtn(btns[2]);
				}
        btns[0].selected=false;
        btns[0].ShowResult=false;
        btns[0].ShowStatus=false;
        sv.addView(btns[0]);


        // Farben
		myActivity.getTestByID(17000).initResults();
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, binophor.myActivity.getString(R.string.visual_colors));
			btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, "Ishihara");
			btns[1].selected=false;
            btns[1].relevant=false;
			btns[0].addSubBtn(btns[1]);
				// colorcmdnr only numbers the plate labels. colorTIDs runs parallel to it, and the
				// loop bound of 15 matches both lengths.
				final int colorcmdnr[]={1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
				final int colorTIDs[]={17000,17004,17005,17100,17104,17105,17200,17204,17205,17300,17304,17305,17400,17404,17405};


				for (WinkelAuswahl=0; WinkelAuswahl<15; WinkelAuswahl++) {
					btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, String.format(binophor.myActivity.getString(R.string.visual_plate) + " %d", colorcmdnr[WinkelAuswahl]));
					btns[2].setCmd(String.format("S0011000s%05d", colorTIDs[WinkelAuswahl]));
					// All plates record into test 17000, while each command carries its own plate
					// ID.
					btns[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 17000));
					btns[2].relevant=false;
					if (WinkelAuswahl==0)
					  btns[2].selected=true;
					btns[1].addSubBtn(btns[2]);
				}
        btns[0].selected=false;
        btns[0].ShowResult=false;
        btns[0].ShowStatus=false;
        sv.addView(btns[0]);

		return sv;
	}

	@Override
	public boolean interprete(String data)
	{
		// Replies shorter than six characters are dropped.
		if (data.length() < 6) 
			return false;
		// These checks run before any ID is parsed. A reply naming 40000 together with "K24" moves
		// on through next(), and false is still returned.
		if(data.contains(String.format("s%05d", 40000))
				&& data.contains("K24") 
				)        
		{
            next();
    		return false;
		}
		if(data.contains(String.format("s%05d", 40500))
				&& data.contains("K24") 
				)        
		{
            // For 40500 with "K24", the first command of uT[1] is sent at once, prefixed with
            // "U90008@".
            myActivity.send(String.format("U%05d@", TIDs[0])+cmd[1][0]);
    		return false;
		}

		// Everything after the first '@'. With no '@', indexOf gives -1 and the whole reply is
		// kept.
		String cmdData=data.substring(data.indexOf('@')+1);

		int i=cmdData.indexOf('s');
		// The five characters after the first 's' are read as the test ID. Example: "...s40900"
		// gives 40900. A reply whose 's' is closer than five characters to the end of the string is
		// ignored.
		if (i+6 > cmdData.length())
			return false;
		// getT looks for a sub-test in uT with that ID and returns null when there is none.
		T t=getT(uT, myActivity.atoi(cmdData.substring(i+1, i+6)));
		// Runs on the full reply before the null check, so the active view is updated even when no
		// sub-test matches.
		setActiveControlView(data);
		if(t!=null) {
			return t.interprete(cmdData);
		}
		return false;

	}

	@Override
	public int getDrawableId() {return R.drawable.u_piloten;}

	@Override
	public String getDescription() {
		// Reads myActivity, so init or load_bBtn must have set it first.
		return	 myActivity.getResources().getString(R.string.descitpion_piloten);
	}

	@Override
	public int gdt() {
		// Always 0 here.
		return 0;
	}
	@Override
	public String getProtocol(int i)
	{
		// Returns an empty protocol for every index.
		return "";
	}
}
