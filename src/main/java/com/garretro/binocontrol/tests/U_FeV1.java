package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_FeV1 extends U_LEER 
{
	LinkedList<Integer> TIDsR;
	
	public bBtn aktiverBtn= null;
	

	@Override
	public void init(MainActivity myAct)
	{
		myActivity = myAct; 
	    final int COUNT_SCREEN = 3; //Screen
	    TID_COUNT=1;
	    TIDs = new int[] {90003};
	    
	    cmd  = new String[TID_COUNT][];	//[UntersuchungsID][#Detailanweisung]
	    Results = new String[TID_COUNT];

	    uT = new T_LEER[TID_COUNT];
	    Unteruchungsbezeichnung= "FeV 6.1";
	    
//--------------------------------- BILDER und KOMMANDOS belegen
	    uT[0] = getTest(myActivity.myT, 40100); uT[0].init(myAct);	//nur einen Test verwenden

//-------- Bilder und Kommandos erzeugen	     
	    {
	    	int i=0;
	    	//Screen  
	    cmd[i] = new String[9];
    	// The offsets 0, 3 and 6 split the nine commands into three groups of COUNT_SCREEN each.
    	// The groups differ only in the char after 'S': '8', '4' or '0'.
    	for (int j=0; j<COUNT_SCREEN; j++)	//R, L, M
    	{
        	String actPos = "00";
        	//Praxis
        	cmd[i][j+0] = new String (String.format("S%c0%s%s%01ds%05d", '8', (j==0 ? "52" : "41"), actPos, j, (i==0 ? uT[i].getIDs()[0] : uT[0].getIDs()[0])));
			
			//Schaerfe
			cmd[i][j+3] = new String (String.format("S%c0%s%s%01ds%05d", '4', j==0 ? "52" : "41", actPos, j, (i==0 ? uT[i].getIDs()[0] : uT[0].getIDs()[0])));
			//Daten
			cmd[i][j+6] = new String (String.format("S%c0%s%s%01ds%05d", '0', j==0 ? "52" : "41", actPos, j, (i==0 ? uT[i].getIDs()[0] : uT[0].getIDs()[0])));		
    	}
	    }	   
	}
	
	@Override
	public LinearLayout load_bBtn(Binophor th)
	{
		
		myActivity = th.myActivity;
		
	    final int dept1 = 3;
	    
	    bBtn[] myBtn = new bBtn[dept1];    							//[0] Hauptkategorie, [1] Auge, [2] Untertest

	 //Das Layout (Horizontal oder Vertikal, sodass die bBtns automatisch darin hineinquetschen)
	    LinearLayout ll = new LinearLayout(th.myActivity); ll.setOrientation(LinearLayout.VERTICAL);
	    
	    //nach den Hauptkategorien
	    myBtn[0] = new bBtn(th, bBtn.TYPE_SUB, "FeV 6.1");	myBtn[0].ShowResult=false; myBtn[0].ShowStatus =false;  myBtn[0].setOLCL();
	    // Runs before the buttons are built, so results from an earlier run are overwritten before
	    // they are shown.
	    myActivity.getTestByID(40100).initResults();	//alle Untertests freigeben mit Ueberschreiben von Results
	    
	    
	    String psz[] = new String[] {myActivity.getString(R.string.visual_right),myActivity.getString(R.string.visual_left),myActivity.getString(R.string.visual_bino)};
	    for(int j=0; j<3; j++)
	    {
		    //nach den Augen
		    myBtn[1] = new bBtn(th, bBtn.TYPE_SUB, psz[j]);
		    String pszSub[] = new String[] {myActivity.getString(R.string.visual_practice) + " 0.32", "Visus 0.7","Visus 1.0"};
		    char eyeCodes[] = new char[] {'8', '4', '0'}; //Augenansteuerung
		    for (int k=0; k<3; k++)
		    {
			    myBtn[2] = new bBtn(th, bBtn.TYPE_CMD, pszSub[k]);
			    // Two commands per sub-button, identical except for test ID 40100 or 40200. Row
			    // k=0 (practice) uses "52", the visus rows use "41", and eyeCodes[j] selects the
			    // eye.
			    myBtn[2].setCmd(new String[] {
			    		String.format("S%c0%s00%01ds%05d", eyeCodes[j], k==0 ? "52" : "41", k, 40100),
			    		String.format("S%c0%s00%01ds%05d", eyeCodes[j], k==0 ? "52" : "41", k, 40200)});
			    if (k==2) myBtn[2].optional = true;
			    if (j==2) myBtn[2].optional = true;
			    if (k==0) myBtn[2].relevant = false;
			    if (k==0) myBtn[2].ShowResult =false;
			    if (k==0) myBtn[2].ShowStatus=false;
				myBtn[2].setTest(myActivity.getTestByID(40100));
			    if (k==0) myBtn[2].selected=true;
			    myBtn[2].relevant = false;   
			    myBtn[1].addSubBtn(myBtn[2]);
		    }
		    if (j==0) myBtn[1].selected=true;
		    if (j==2) myBtn[1].optional = true;
		    myBtn[1].relevant = false;
		    myBtn[0].addSubBtn(myBtn[1]);
	    }
	    
	    myBtn[0].selected = true;
	    ll.addView(myBtn[0]);
	
	    return ll;
	
	}
	
	
	@Override
	public boolean interprete(String resp)
	{
		//RM s00013 K24 _f40 _z2,9 01 01 &
		if(resp.length()<6) return false;	//beschädigte Antwort

		// The 40000 completion check comes before the 40100 one. Both consume the reply and return
		// false without reaching the per-test dispatch below.
		if (resp.contains(String.format("s%05d", 40000)) && resp.contains("K24")) {next(); return false;}	//Abschluß FEV6.1 -> weiter zu FEV 6.2
		if (resp.contains(String.format("s%05d", 40100)) && resp.contains("K24")) {if (cmd.length > 1) myActivity.send(String.format("U%05d@", TIDs[0])+cmd[1][0]); return false;}
		  		
		
		//performe weitere Checks
		String sub = resp.substring (resp.indexOf('@')+1);
		// The test ID is the five characters after the first 's' following '@'. For the sample
		// reply above, "s00013" gives 13. Without an '@', indexOf returns -1 and the whole reply
		// is scanned. A reply with fewer than five characters after that 's' is ignored.
		int id_pos =sub.indexOf('s');
		if (id_pos+6 > sub.length()) return false;
		int tid = myActivity.atoi(sub.substring(id_pos+1, id_pos+6) );
		T_LEER act_t = (T_LEER) getT(uT, tid);
		setActiveControlView(resp);
		
		// The control view is already updated even when the ID matches no test in uT.
		if (act_t==null) return false;
		return act_t.interprete(sub);

	}  
	
	@Override
	  public int getDrawableId() {
	    return R.drawable.u_fev7;
	  }
	  
	
	@Override
	public String getDescription() {
		return myActivity.getResources().getString(R.string.descitpion_fev_61);
	}
	@Override
	public int gdt() {
		return 0;
	}
	@Override
	public String getProtocol(int myLang) {
		return "";
	}
}
