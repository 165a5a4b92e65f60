/*
 * Sets up a night-vision examination: init fills one test slot and six command strings, load_bBtn
 * builds a vertical layout with a nested button tree of six command buttons in two groups, and
 * interprete routes device replies. Replies with 40000 or 40500 plus "K24" either advance the
 * active button or resend a stored command. Any other reply is matched by its five-digit number to
 * a test in uT and handed to it. init must run before interprete, which reads cmd, TIDs and uT.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

public class U_Nacht extends U_LEER {

	@Override
	public void init(MainActivity ma) {
		myActivity = ma;
		// c starts at -1 so the pre-increment in the first slot assignment yields index 0, which
		// the following lines reuse.
		int c=-1;
		TID_COUNT=2;
		TIDs=new int[] {90009};
		// cmd[1] is never filled here and stays null; interprete checks it before use.
		cmd=new String[TID_COUNT][];
		Results=new String[TID_COUNT];
		uT=new T_LEER[TID_COUNT];
		Unteruchungsbezeichnung = "G25";
		uT[++c]=getTest(myActivity.myT, 0);
		uT[c].init(ma);
		cmd[c]=new String[6];
		// %05d pads 0 to s00000; the first three commands use prefix S0011000 and the last three
		// S0011005, matching the two button groups in load_bBtn.
		cmd[c][0] = new String(String.format("S0011000s%05d", 0));
		cmd[c][1] = new String(String.format("S0011000s%05d", 0));
		cmd[c][2] = new String(String.format("S0011000s%05d", 0));
		cmd[c][3] = new String(String.format("S0011005s%05d", 0));
		cmd[c][4] = new String(String.format("S0011005s%05d", 0));
		cmd[c][5] = new String(String.format("S0011005s%05d", 0));
	}
	
	
	public bBtn aktiverBtn = null;
    @Override
    public LinearLayout load_bBtn(Binophor bino) {
        myActivity = bino.myActivity;
        bBtn b[] = new bBtn[3];
        LinearLayout ll = new LinearLayout(bino.myActivity);
        ll.setOrientation(LinearLayout.VERTICAL);

        myActivity.getTestByID(17000).initResults();

        b[0] = new bBtn(bino, bBtn.TYPE_SUB, "Nachtsicht");
        b[1] = new bBtn(bino, bBtn.TYPE_SUB, "Fahrt");
        b[1].selected = false;
        b[0].addSubBtn(b[1]);

        // tids is never written, so every entry is 0 and each command ends in s00000, e.g.
        // S0011000s00000 for Bild 1.
        int tids[] = new int[3];
        //*********************** Nachtsicht
        for (int j = 0; j < 3; j++) {
            // b[2] is reused as a temporary; each button is attached to b[1] before the slot is
            // overwritten.
            b[2] = new bBtn(bino, bBtn.TYPE_CMD, String.format("Bild %d",j+1));
            b[2].setCmd(String.format("S0011000s%05d", tids[j]));
            b[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 0));
            b[2].relevant=false;
            // Only the first picture of each group starts selected.
            if (j==0){
                b[2].selected = true;
            }
            b[1].addSubBtn(b[2]);
        }
        for (int j = 0; j < 3; j++) {
            b[2] = new bBtn(bino, bBtn.TYPE_CMD, String.format("Bild %d (Blendung)",j+1));
            b[2].setCmd(String.format("S0011005s%05d", tids[j]));
            b[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 0));
            b[2].relevant=false;
            if (j==0){
                b[2].selected = true;
            }
            b[1].addSubBtn(b[2]);
        }


        b[0].selected = false;
        b[0].ShowResult = false;
        b[0].ShowStatus = false;
        ll.addView(b[0]);
        return ll;
    }

    @Override
    public boolean interprete(String interprete) {
        boolean interpreted = false;
        if (interprete.length() >= 6) {
            // A 40500 reply with K24 sends U, the padded TID and the first command of slot 1, e.g.
            // U90009@ followed by that command.
            if (interprete.contains( String.format("s%05d",40000)) && interprete.contains("K24")) {
                if (myActivity.bino.aktiverBtn != null) {
                    myActivity.bino.aktiverBtn.setNextBtnActive();
                }
            }else if (interprete.contains( String.format("s%05d",40500)) && interprete.contains("K24")) {
                if (cmd[1] != null) myActivity.send(String.format("U%05d@", TIDs[0]) + cmd[1][0]);
            }else{
                int idx=interprete.indexOf('@');
                String testCmd=interprete.substring(idx+1);
                int idx_s=testCmd.indexOf('s');
                // Reads the five digits after the first 's' following '@'. Without '@', idx is -1
                // and the whole string is used. A reply with fewer than five characters after the
                // 's' is ignored.
                if (idx_s+1+5 > testCmd.length()) return false;
                // For x@S0011000s00123, testCmd is S0011000s00123; indexOf is case-sensitive, so
                // the match is the lowercase s at index 8 and the substring 00123 goes to atoi.
                int currentTID=myActivity.atoi(testCmd.substring(idx_s+1, idx_s+1+5));
                T t=getT(uT, currentTID);
                // The control view is updated from the full reply even when no test matches; only
                // a matching test sets the return value.
                setActiveControlView(interprete);
                if(t!=null){
                    interpreted=t.interprete(testCmd);
                }
            }
        }
        return interpreted;
    }

	@Override
	public int getDrawableId() {
		return R.drawable.u_nacht;
	}



	@Override
	public String getDescription() {
		return myActivity.getResources().getString(R.string.descitpion_nacht);
	}

	@Override
	public String getProtocol(int prttype) {
		return "";
	}
	
	@Override
	public int gdt(){
		return 0;
	}

}
