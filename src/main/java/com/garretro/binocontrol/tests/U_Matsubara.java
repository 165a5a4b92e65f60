/*
 * Matsubara examination with one test, found by id 17900, and ten plate commands S0011000s17900 to
 * S0011000s17909 in one row, marked optional so mayStart refuses it without an 'a' license.
 * load_bBtn builds the button tree for the same ten plates. interprete routes incoming codes: the
 * K24 cases first, then the test id after 's' picks the test that interprets the code while the
 * matching control item is highlighted.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_Matsubara extends U_LEER  {
	
	

	public static final boolean IFDEV_ExtendedWithMeso = true;
	LinkedList<Integer> TIDsR;
	public bBtn aktiverBtn = null;


	@Override
	public void init(MainActivity activity){
		
		this.myActivity = activity;

		// Sets the shared static count to 1, so cmd, Results and uT each get one slot.
		TID_COUNT = 1;
		TIDs = new int[] {90011};
		cmd = new String[TID_COUNT][];
		Results = new String[TID_COUNT];
		uT = new T_LEER[TID_COUNT];

		Unteruchungsbezeichnung = "Matsubaru";

		// myT must hold a test whose getIDs contains 17900; otherwise uT[0] is null and the init
		// call below throws.
		uT[0] = getTest((myActivity.myT),17900);
		uT[0].init(activity);
		cmd[0] = new String [10];		
		// %05d pads to five digits, giving "S0011000s17900"; the next nine differ only in the
		// final id.
		cmd[0][0] = new String(String.format("S0011000s%05d",17900));
		cmd[0][1] = new String(String.format("S0011000s%05d",17901));
		cmd[0][2] = new String(String.format("S0011000s%05d",17902));
		cmd[0][3] = new String(String.format("S0011000s%05d",17903));
		cmd[0][4] = new String(String.format("S0011000s%05d",17904));
		cmd[0][5] = new String(String.format("S0011000s%05d",17905));
		cmd[0][6] = new String(String.format("S0011000s%05d",17906));
		cmd[0][7] = new String(String.format("S0011000s%05d",17907));
		cmd[0][8] = new String(String.format("S0011000s%05d",17908));
		cmd[0][9] = new String(String.format("S0011000s%05d",17909));
		
		isOptional = true;
	}
	
	//labels

	

	
	@Override
	public LinearLayout load_bBtn(Binophor bo){
		myActivity = bo.myActivity;
		bBtn[] btn = new bBtn[3]; 
		LinearLayout controlLayout = new LinearLayout(bo.myActivity);
		controlLayout.setOrientation(LinearLayout.VERTICAL);

		int TIDl = 17900;
		btn[0] = new bBtn(bo, bBtn.TYPE_SUB,"Matsubara");
		btn[0].ShowResult = false;
		btn[0].ShowStatus = false;
		btn[0].setOLCL();
		// Results of test 17900 are reset before the buttons are built.
		myActivity.getTestByID(TIDl).initResults();




		btn[0] = new bBtn(bo, bBtn.TYPE_SUB,myActivity.getString(R.string.visual_colors));
			btn[1] = new bBtn(bo, bBtn.TYPE_SUB,"Matsubara");
			btn[1].selected = false;
			btn[1].relevant = false;
			btn[0].addSubBtn(btn[1]);
			
			    // ei gives the plate number shown on each button and ti the test id in its
			    // command, so button 0 sends "S0011000s17900" and is the one preselected.
			    int[] ei = new int[]{0,1,2,3,4,5,6,7,8,9};
			    int[] ti = new int[]{17900,17901,17902,17903,17904,17905,17906,17907,17908,17909};
			for(int i=0; i < 10; i++){
				
				btn[2] = new bBtn(bo, bBtn.TYPE_CMD,String.format(myActivity.getString(R.string.visual_plate)+" %d", ei[i]));
				btn[2].setCmd(String.format("S0011000s%05d",ti[i]));
				
				btn[2].setTest((T_LEER) getT(myActivity.myT, 17900));
				btn[2].relevant = false;
				if(i == 0)btn[2].selected = true;
				btn[1].addSubBtn(btn[2]);
				
			}
			
			
			
			
			
			
			btn[0].selected = false;
			btn[0].ShowResult = false;
			btn[0].ShowStatus = false;
				controlLayout.addView(btn[0]);
		
		return controlLayout;
	}
	
	
	@Override
	public boolean interprete(String code) {
		// Shorter codes cannot hold the parts read below.
		if(code.length() < 6){
			return false;
		}

		

		// The "K24" code of test 40000 goes to next(), and the one of 40100 sends cmd[1][0]. Only
		// cmd[0] is created in init, so that second branch sends nothing unless cmd[1] exists.
		if(code.contains(String.format("s%05d",40000)) && code.contains("K24")){
			next();
			return false;
		} else if(code.contains(String.format("s%05d",40100)) && code.contains("K24")){
			if(cmd.length > 1){
				myActivity.send(String.format("U%05d@",TIDs[0])+cmd[1][0]);
			}
			return false;
		}			

		boolean res = false;
		T tt = null;

		// arg2 is the part after the first '@', or the whole code when there is none; for
		// "U90011@S0011000s17903" it is "S0011000s17903", the 's' is at 8, and the five digits
		// read are 17903.
		String arg2 = code.substring(code.indexOf('@')+1);
		int indexS1 = arg2.indexOf('s');// wenn es ein s gibt ...
		// Without five characters after the 's', the code is rejected before atoi.
		if(indexS1+1+5 > arg2.length()) return false;
		tt = getT(uT, myActivity.atoi(arg2.substring(indexS1+1,indexS1+1+5)));
		
		// The item is highlighted even when no test matches the id.
		setActiveControlView(code);
		if(tt != null){
			res = tt.interprete(arg2);
		}


return res;
	}




	@Override
	public int getDrawableId() {
		return R.drawable.u_matsu;
	}


	@Override
	public String getDescription() {

		return myActivity.getResources().getString(R.string.descitpion_matsubara);
	}
	@Override
	public int gdt() { return 0; }
	@Override
	public String getProtocol(int type) {
		return "";
	}



	


}
