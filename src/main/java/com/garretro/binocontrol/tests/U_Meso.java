/*
 * Mesopic examination built on the test found by id 40000, with one row of eight commands: four
 * contrast steps without glare and four with glare. load_bBtn builds a button tree with
 * adaptation, fixation and eight contrasts per glare setting, the last four of each marked
 * optional. interprete passes codes to the test whose id follows the 's' and highlights the item,
 * except for the K24 code of test 40000, which goes to next.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

public class U_Meso extends U_LEER {


	public bBtn aktiverBtn = null;

	@Override
	public void init(MainActivity activity){
		
		this.myActivity = activity;

		// Sets the shared static count to 1, sizing cmd, Results and uT with one slot each.
		TID_COUNT = 1;
		TIDs = new int[] {90002};
		cmd = new String[TID_COUNT][];
		Results = new String[TID_COUNT];
		uT = new T_LEER[TID_COUNT];

		Unteruchungsbezeichnung = "MESO";

		// myT must hold a test with id 40000, or tn is null and the init call below throws.
		T_LEER tn = getTest((myActivity.myT),40000);
		tn.init(activity);

		uT[0] = tn; 
		
		cmd[0] = new String[8];


		// k picks the glare digit, '0' for k 0 and '5' for k 1, and l the contrast step 0 to 3; k
		// 1, l 2 with id 40000 gives "S0011152s40000" at index 6. The id is the test's first
		// getIDs entry.
		for (int k = 0; k < 2; k++){
			for (int l = 0; l < 4; l++){
				char loco = k==1?'5':'0';

				cmd[0][l+k*4] = new String(String.format("S00111%c%01ds%05d",loco,l,uT[0].getIDs()[0]));
			}
		}

		
		
	}
	
	@Override
	public boolean interprete(String code) {
		if(code.length() < 6){
			return false;
		}

		// The K24 code of test 40000 arms the next step through next() instead of reaching the
		// test, and interprete reports false.
		if(code.contains(String.format("s%05d",40000)) && code.contains("K24")){
			next();
			return false;
		}

		boolean res = false;

		// The five digits after the first 's' behind the '@' choose the test, as in U_Matsubara.
		String arg2 = code.substring(code.indexOf('@')+1);
		int indexS1 = arg2.indexOf('s');// wenn es ein s gibt ...
		if(indexS1+1+5 > arg2.length()) return false;
		T tt = getT(uT, myActivity.atoi(arg2.substring(indexS1+1,indexS1+1+5)));
		setActiveControlView(code);
		if(tt != null){
			res = tt.interprete(arg2);
		}


		return res;
	}


	@Override
	public int getDrawableId() {
		return R.drawable.u_meso;
	}


	@Override
	public String getDescription() {

		return myActivity.getResources().getString(R.string.descitpion_meso);
	}



	

	@Override
	public LinearLayout load_bBtn(Binophor bo){
		myActivity = bo.myActivity;
		bBtn[] btn = new bBtn[3];
		// 0 static txt
		// 1 txt+pic
		// 2 short txt (dynamic)
		
		
		LinearLayout controlLayout = new LinearLayout(bo.myActivity );
		controlLayout.setOrientation(LinearLayout.VERTICAL);
		
		int TIDl = 40000;
		// Results of test 40000 are reset before the buttons are built.
		myActivity.getTestByID(TIDl).initResults();


		btn[0] = new bBtn(bo, bBtn.TYPE_SUB,myActivity.getString(R.string.visual_mesopic));
		btn[0].ShowResult = false;
		btn[0].ShowStatus = false;

			btn[1] = new bBtn(bo, bBtn.TYPE_CMD,myActivity.getString(R.string.visual_adaptation));			
			// This button sends a full command with examination prefix 90000 and test 41500, not
			// an item of this examination's cmd.
			btn[1].setCmd(String.format("U%05d@S0011000s%05d",90000,41500));
			btn[1].ShowResult = false;
			btn[1].ShowStatus = false;
			btn[1].selected = false;
			btn[1].relevant = false;
			btn[0].addSubBtn(btn[1]);

			// Contrast labels for steps 0 to 7, shown after the visual_contrast text.
			String[] s = new String[]{"23   :1","5   :1","2,7 :1","2   :1","1,67:1","1,47:1","1,25:1","1,14:1"};

				btn[1] = new bBtn(bo, bBtn.TYPE_SUB,myActivity.getString(R.string.visual_glare_off));
				btn[1].selected = false;
				
				for(int i=0; i < 8; i++){
					btn[2] =  new bBtn(bo, bBtn.TYPE_CMD,String.format(myActivity.getString(R.string.visual_contrast)+" %s", s[i]));
				// Glare-off commands use digit '0' with step i from 0 to 7, while cmd holds steps
				// 0 to 3.
				btn[2].setCmd(String.format("S00111%c%01ds%05d",'0',i,TIDl));
				
				btn[2].setTest((T_LEER)getT(myActivity.myT,40000));

				// Steps 4 to 7 are flagged optional and get "(optional)" as a second text line
				// before refresh is called.
				if(i >=4){
					btn[2].text_zweite_Zeile = "(optional)";
					btn[2].optional = true;
					btn[2].refresh();
				}
				
				if(i == 0)btn[2].selected = true;
				btn[2].relevant = false;
				btn[1].addSubBtn(btn[2]);
			}
			
			btn[1].relevant = false;
			btn[0].addSubBtn(btn[1]);

				btn[1] = new bBtn(bo, bBtn.TYPE_CMD,myActivity.getString(R.string.visual_fix));			
				// Fixation sends test 41400's command without an examination prefix.
				btn[1].setCmd(String.format("S0011000s%05d",41400));
				btn[1].ShowResult = false;
				btn[1].ShowStatus = false;
				btn[1].selected = false;
				btn[1].relevant = false;
				btn[0].addSubBtn(btn[1]);

				btn[1] = new bBtn(bo, bBtn.TYPE_SUB,myActivity.getString(R.string.visual_glare_on));
				btn[1].selected = false;		
				for(int i=0; i < 8; i++){
					btn[2] =  new bBtn(bo, bBtn.TYPE_CMD,String.format(myActivity.getString(R.string.visual_contrast)+" %s", s[i]));
				// The same eight steps with glare digit '5'.
				btn[2].setCmd(String.format("S00111%c%01ds%05d",'5',i,TIDl));
				
				btn[2].setTest((T_LEER)getT(myActivity.myT,40000));

				if(i >=4){
					btn[2].text_zweite_Zeile = "(optional)";
					btn[2].optional = true;
					btn[2].refresh();
				}
				
				if(i == 0)btn[2].selected = true;
				btn[2].relevant = false;
				btn[1].addSubBtn(btn[2]);
			}
			btn[0].addSubBtn(btn[1]);
			
		btn[0].selected = false;
		// btn[1] here is the glare-on group.
		btn[1].relevant = false;
		controlLayout.addView(btn[0]);
		
		return controlLayout;
		
	}



	@Override
	public int gdt() {
		// Returns 0; stop and stop_and_print_or_send call gdt on the tests in uT, not on this
		// examination.
		return 0;
	}



	@Override
	public String getProtocol(int type) {
		return "";
	}





	



}
