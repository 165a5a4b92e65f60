/*
 * Builds a combined eye examination of far, workstation and near visual acuity, horizontal and
 * vertical phoria, stereo and Ishihara colour plates. init fills eight slots: each slot holds a
 * sub-test in uT and its display command strings in cmd. load_bBtn builds the button tree for
 * these tests, shuffling the visus test IDs first. interprete routes each server reply to the
 * sub-test whose ID follows the first 's' after the '@' prefix. init must run before interprete,
 * which reads TIDs[0], cmd[1][0] and uT.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

/**
 * Examination with fixed contents; the shared fields it fills (TID_COUNT, TIDs, cmd, Results, uT)
 * come from U_LEER.
 */
public class U_G37 extends U_LEER {
    //****************************************************************
    // Binocontrol Programm
    // Eingaebe von Binokularsehen
    //  Spezielle Parameter
    public bBtn aktiverBtn=null;
    //****************************************************************
    //   Procedury

    @Override
    public void init(MainActivity myActivity) {
        this.myActivity=myActivity;
        // TID_COUNT sets the length of cmd, Results and uT, and slots 0 to 7 are each filled
        // below, so it must match the number of sub-tests.
        TID_COUNT=8; //todo so richtig?
        // TIDs[0] is the ID that interprete puts after "U" when it sends cmd[1][0].
        TIDs=new int[] {90001};
        cmd=new String[TID_COUNT][];
        Results=new String[TID_COUNT];
        uT=new T_LEER[TID_COUNT];
        Unteruchungsbezeichnung="G37";
        int i;
        // Visus Fern3
        uT[0]=U_LEER.getTest(myActivity.myT, 40500);
        uT[0].init(myActivity);
        // The 24 commands form three blocks of eight: index = 8 * eye block + digit, with eyes8
        // giving the block character. For example cmd[0][11] is eye '4', digit 3, which gives
        // "S40A8003s" plus the five-digit ID.
        cmd[0]=new String[24];
        // The character at index k of eyes8 belongs to block k, so '8' fills indexes 0-7, '4'
        // fills 8-15 and '0' fills 16-23.
        final char[] eyes8={'8','4','0'};
        for (i=0; i<8; i++)
            cmd[0][i+0]=new String(String.format("S%c0A800%01ds%05d",eyes8[0],i,uT[0].getIDs()[0]));
        for (i=0; i<8; i++)
            cmd[0][i+8]=new String(String.format("S%c0A800%01ds%05d",eyes8[1],i, uT[0].getIDs()[0]));
        for (i=0; i<8; i++)
            cmd[0][i+16]=new String(String.format("S%c0A800%01ds%05d",eyes8[2],i, uT[0].getIDs()[0]));
        // Visus Arbeitsplatz
        uT[1]=U_LEER.getTest(myActivity.myT, 40600);
        uT[1].init(myActivity);
        // Same 24-command layout as slot 0, but the ID comes from element 2 of this test's
        // getIDs().
        cmd[1]=new String[24];
        for (i=0; i<8; i++)
            cmd[1][i+0]=new String(String.format("S%c0A800%01ds%05d",eyes8[0],i,uT[1].getIDs()[2]));
        for (i=0; i<8; i++)
            cmd[1][i+8]=new String(String.format("S%c0A800%01ds%05d",eyes8[1],i, uT[1].getIDs()[2]));
        for (i=0; i<8; i++)
            cmd[1][i+16]=new String(String.format("S%c0A800%01ds%05d",eyes8[2],i, uT[1].getIDs()[2]));
        // Visus Nah
        uT[2]=U_LEER.getTest(myActivity.myT, 40700);
        uT[2].init(myActivity);
        // Slot 2 takes element 1 of getIDs(), so each of the three visus slots reads a different
        // index.
        cmd[2]=new String[24];
        for (i=0; i<8; i++)
            cmd[2][i+0]=new String(String.format("S%c0A800%01ds%05d",eyes8[0],i, uT[2].getIDs()[1]));
        for (i=0; i<8; i++)
            cmd[2][i+8]=new String(String.format("S%c0A800%01ds%05d",eyes8[1],i, uT[2].getIDs()[1]));
        for (i=0; i<8; i++)
            cmd[2][i+16]=new String(String.format("S%c0A800%01ds%05d",eyes8[2],i, uT[2].getIDs()[1]));
        // Horizontale Phorie
        uT[3]=U_LEER.getTest(myActivity.myT, 40900);
        uT[3].init(myActivity);
        // Single command with the test ID padded to five digits, here "S0011000s40900".
        cmd[3]=new String[1];
        cmd[3][0]=new String(String.format("S0011000s%05d",40900));
        // Vertikale Phorie
        uT[4]=U_LEER.getTest(myActivity.myT, 41000);
        uT[4].init(myActivity);
        cmd[4]=new String[1];
        cmd[4][0]=new String(String.format("S0011000s%05d",41000));
        //Stereotest Bildgroß
        uT[5]=U_LEER.getTest(myActivity.myT, 41200);
        uT[5].init(myActivity);
        cmd[5]=new String[1];
        cmd[5][0]=new String(String.format("S0011000s%05d",41200));
        //Stereotest Mires
        uT[6]=U_LEER.getTest(myActivity.myT, 41100);
        uT[6].init(myActivity);
        // Six commands that differ only in the digit before the last "0s"; load_bBtn builds the
        // same strings with String.format from the loop index.
        cmd[6]=new String[6];
        cmd[6][0]=new String(String.format("S0011000s%05d",41100));
        cmd[6][1]=new String(String.format("S0011010s%05d",41100));
        cmd[6][2]=new String(String.format("S0011020s%05d",41100));
        cmd[6][3]=new String(String.format("S0011030s%05d",41100));
        cmd[6][4]=new String(String.format("S0011040s%05d",41100));
        cmd[6][5]=new String(String.format("S0011050s%05d",41100));
        // Farbensehen Ishihara
        uT[7]=U_LEER.getTest(myActivity.myT, 17100);
        uT[7].init(myActivity);
        // These six IDs are in the same order as the tId array in load_bBtn, whose buttons send
        // the same strings.
        cmd[7]=new String[6];
        cmd[7][0]=new String(String.format("S0011000s%05d",17100));
        cmd[7][1]=new String(String.format("S0011000s%05d",17304));
        cmd[7][2]=new String(String.format("S0011000s%05d",17305));
        cmd[7][3]=new String(String.format("S0011000s%05d",17005));
        cmd[7][4]=new String(String.format("S0011000s%05d",17105));
        cmd[7][5]=new String(String.format("S0011000s%05d",17205));
    }
    @Override
    public LinearLayout load_bBtn(Binophor Ref) {
        //***************************************************************
        // UI mit Buttons aufbauen (Allgemeines ist in Android_Menue realisiert)
        myActivity=Ref.myActivity;
        // Three reused slots: 0 holds the top group, 1 a subgroup and 2 a leaf. Each slot is
        // overwritten after it has been added to its parent, so earlier buttons are reached only
        // through the tree.
        bBtn btn[]=new bBtn[3];

        LinearLayout controlLayout = new LinearLayout(Ref.myActivity);
        controlLayout.setOrientation(LinearLayout.VERTICAL);

        T_Allgemein pt40500; // Binokular Allgemein
        int i, j=0;
        int dd=0;
        // Results of test 40500 are reset each time the buttons are built, and its TIDsR list is
        // rebuilt below.
        pt40500=(T_Allgemein) myActivity.getTestByID(40500); //todo getTestByID
        pt40500.initResults();
        String []Vision={
                myActivity.getString(R.string.visual_res)+" "+myActivity.getString(R.string.visual_far),
                myActivity.getString(R.string.visual_res)+" "+myActivity.getString(R.string.visual_workstation),
                myActivity.getString(R.string.visual_res)+" "+myActivity.getString(R.string.visual_near)};

        // Six test IDs are pooled here, and only the first five shuffled positions are read by the
        // loops below.
        LinkedList<Integer> list = new LinkedList<>();
        pt40500.TIDsR=new LinkedList<Integer>();
        list.add(40500);
        list.add(40600);
        list.add(40700);
        list.add(40800);
        list.add(41600);
        list.add(41700);
        // Test-IDs in zufälliger Reihenfolge übernehmen
        while(list.size() != 0){
            // Removing a random index until the list is empty yields a random order in which each
            // of the six IDs appears exactly once.
            pt40500.TIDsR.add(list.remove(Ref.myActivity.random.nextInt(list.size())));
        }

        // One top group per acuity distance, labelled by Vision[j].
        for (j=0; j<3; j++) {
            btn[0]=new bBtn(Ref, bBtn.TYPE_SUB,  Vision[j]);
            btn[0].setOLCL();
            if(j==0)
            {
                 // Default
                btn[1]=new bBtn(Ref, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_far_big));// Augenteste zurücksetzen
                btn[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_infinity));
                btn[1].setCmd("O0");
                // All three info buttons bind the test at the first shuffled position, whichever
                // group they sit in.
                btn[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, pt40500.TIDsR.get(0)));
                // Automatisch auf Unendlich stellen
            }else if(j==1){
                btn[1]=new bBtn(Ref, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_workstation)+" !");
                btn[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_workstation));
                btn[1].setCmd("O0");
                btn[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, pt40500.TIDsR.get(0)));
                // Automatisch auf mittlere Minraus stellen
            }else if(j==2){// Near VA untersucht bei dem Optimalen abstand
                btn[1]=new bBtn(Ref, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_near_big));
                btn[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_preferred_near));
                btn[1].setCmd("O0");
                btn[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, pt40500.TIDsR.get(0)));
                //Automatisch auf PD stellen
            }
            btn[0].addSubBtn(btn[1]);
            //**********************************************************
            // 3-er Schleife: Links und rechts bei Lesezeichen
            String []Eye={myActivity.getString(R.string.visual_right), myActivity.getString(R.string.visual_left), myActivity.getString(R.string.visual_bino)};
            // One subgroup per eye label; Eye[i] is paired with eyes8[i] for the command
            // character.
            for (i=0; i<3; i++) {
                //******************************************************
                // Lesezeichen in einer kleinen Gruppe
                btn[1]=new bBtn(Ref, bBtn.TYPE_SUB, Eye[i]);
                btn[1].relevant = false;
                final char[] eyes8={'8','4','0'};
                String []distance={"0.2","0.32","0.4","0.5","0.63","0.7","0.8","1.0"};
                for (dd=0; dd<8;dd++) {
                    //**************************************************
                    // Jetzt die Sehzeichen
                    btn[2]=new bBtn(Ref, bBtn.TYPE_CMD, "Visus " + distance[dd]);
                    // Each leaf sends two commands for the same eye and digit, using shuffled
                    // positions j and j+2. For example j=1, i=2, dd=5 gives "S00A8005s" followed
                    // by TIDsR.get(1), then the same prefix followed by TIDsR.get(3).
                    btn[2].setCmd(new String[] {String.format("S%c0A800%01ds%05d",eyes8[i],dd,pt40500.TIDsR.get(j+0)),
                            String.format("S%c0A800%01ds%05d",eyes8[i],dd,pt40500.TIDsR.get(j+2))});
                    //****************************************
                    btn[2].setTest(myActivity.getTestByID(pt40500.TIDsR.get(j)));
                    btn[2].relevant = false;
                    // Within each eye subgroup, only the first leaf (distance "0.2") starts
                    // selected.
                    if(dd==0)btn[2].selected=true;
                    btn[1].addSubBtn(btn[2]);
                    //*********************************************
                } // For d
                // Neu Buttons hinzufügen
                btn[0].addSubBtn(btn[1]);
            } // end for i
            // Only the far group is selected by default; the other two groups are added
            // unselected.
            if(j==0)btn[0].select(); // Erster Test default
            btn[0].ShowResult=false;
            btn[0].ShowStatus=false;
            controlLayout.addView(btn[0]);
        }

        //**********************************************************************************************
        // Nachstes Test

        myActivity.getTestByID(40900).initResults(); // Horizontale Phorie
        // The phoria group holds two command buttons, one for test 40900 and one for 41000.
        btn[0]=new bBtn(Ref, bBtn.TYPE_SUB,  myActivity.getString(R.string.visual_phoria));
        btn[1]=new bBtn(Ref, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_horizontal)); //btn[1]= Neuen Test hinzufügen
        btn[1].setCmd(
                String.format("S0011000s%05d",40900));
        btn[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 40900));
        btn[1].ShowValue=true;
        btn[1].selected=true;
        // Both phoria buttons get the same OptoAnzahl and the same Beschriftung format, whose %d
        // takes an integer value.
        btn[1].OptoAnzahl=-2;
        btn[1].Beschriftung=", %d PDPT";
        btn[0].addSubBtn(btn[1]); // Neu Button hinzufügen

        btn[1]=new bBtn(Ref, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_vertical)); //btn[1]= Neuen Test hinzufügen
        btn[1].setCmd(
                String.format("S0011000s%05d",41000));
        btn[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41000));
        btn[1].ShowValue=true;
        btn[1].OptoAnzahl=-2;
        btn[1].Beschriftung=", %d PDPT";
        btn[1].selected=false;
        btn[0].addSubBtn(btn[1]); // Neu Button hinzufügen

        // The phoria group is also marked selected, so two top groups start selected: far acuity
        // and phoria.
        btn[0].selected=true;
        btn[0].ShowResult=false;
        btn[0].ShowStatus=false;
        controlLayout.addView(btn[0]);

        //**********************************************************************************************
        // Stereo Test
        myActivity.getTestByID(41100).initResults(); // 41100
        myActivity.getTestByID(41200).initResults(); // 41200
        btn[0]=new bBtn(Ref, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_stereo));
        btn[1]=new bBtn(Ref, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_stereo100)); //btn[1]= Neuen Test hinzufügen
        btn[1].setCmd(String.format("S0011000s%05d",41200)); // Großraum stereo
        btn[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41200));
        btn[1].selected=true;
        btn[0].addSubBtn(btn[1]); // Neu Button hinzufügen
        // Jetzt die variablen Teste
        btn[1]=new bBtn(Ref, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_stereo_var));
        btn[1].relevant=false;
        btn[1].selected=false;
        btn[0].addSubBtn(btn[1]); // Neu Button hinzufügen
        // Jetzt die Sehzeichen
        for (dd=0; dd< T_Meso_Stereo_Karo4.winkel.length;dd++) {
            //**************************************************
            // Jetzt die Sehzeichen
            btn[2]=new bBtn(Ref, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_angle)+" %d ''",
                    T_Meso_Stereo_Karo4.winkel[dd]));
            // The loop index fills the single-digit field, so dd=2 gives "S0011020s41100". An
            // index of 10 or more would print two digits and lengthen the string.
            btn[2].setCmd(String.format("S00110%01d0s%05d",dd,41100)); // Kleinraum stereo
            btn[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41100));
            // Only the last angle in winkel is marked optional.
            if(T_Meso_Stereo_Karo4.winkel.length-1==dd)btn[2].optional=true;
            if(dd==0)btn[2].selected=true;
            btn[1].addSubBtn(btn[2]);
        } // For d
        btn[0].selected=false;
        btn[0].ShowResult=false;
        btn[0].ShowStatus=false;
        controlLayout.addView(btn[0]);

        //**********************************************************************************************
        //Farbensehen
        myActivity.getTestByID(17000).initResults();
        btn[0]=new bBtn(Ref, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_colors));
        btn[1]=new bBtn(Ref, bBtn.TYPE_SUB, "Ishihara"); //btn[1]= Neuen Test hinzufügen
        btn[1].selected=false;
        btn[1].relevant=false;
        btn[0].addSubBtn(btn[1]); // Neu Button hinzufügen
        // plate and tId are parallel arrays: plate[dd] is the number shown in the label and
        // tId[dd] is the ID sent, for example plate 11 goes with 17304.
        final int []plate={4,11,12,3,6,9};
        final int []tId={17100,17304,17305,17005,17105,17205};
        //*******************************************************************************************
        for (dd=0; dd<plate.length; dd++) { // Tafeld
            btn[2]=new bBtn(Ref, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_plate)+" %d",plate[dd]));
            btn[2].setCmd(String.format("S0011000s%05d",tId[dd])); //entsprechende Ishihara Tafel anzeigen
            btn[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 17000));
            btn[2].relevant=false;
            if(dd==0)btn[2].selected=true;
            btn[1].addSubBtn(btn[2]); // Neuer Button hinzufügen
        }
        //*******************************************************************************************
        btn[0].selected=false;
        btn[0].ShowResult=false;
        btn[0].ShowStatus=false;
        controlLayout.addView(btn[0]);

        // Holds the four top groups in order: acuity (three groups), phoria, stereo and colour
        // vision.
        return controlLayout;
    }

    @Override
    public boolean interprete(String side) { // Interpretiert die Antworten vom Server
        // Replies shorter than six characters are ignored.
        if((side.length()<6))return false;
        // These marker checks look at the whole reply, prefix included. A reply that has both
        // s40000 and K24 calls next() and never reaches the 40500 check.
        if((side.contains(String.format("s%05d",40000)))
                && (side.contains("K24"))){ // Test-Ende
            next();
            return false;
        }
        if((side.contains(String.format("s%05d",40500)))
                && (side.contains("K24"))){
            // With TIDs[0]=90001 this sends "U90001@" followed by cmd[1][0], which is the first
            // command of the workstation slot (eye '8', digit 0).
            String cm=String.format("U%05d@",TIDs[0]) + cmd[1][0]; // Wechsel VA eins
            myActivity.send(cm);
            return false;
        }
        // The prefix before the first '@' is dropped; with no '@', indexOf gives -1 and the whole
        // string is kept. The five characters after the first 's' are read as the test ID; a
        // reply whose 's' sits fewer than five characters from the end is ignored.
        String side2=side.substring(side.indexOf('@')+1); // Abtrennen
        int ii=side2.indexOf('s')+1;
        if (ii+5 > side2.length()) return false;
        T t=getT(uT, myActivity.atoi(side2.substring(ii, ii+5)));
        // The active view is updated from the full reply before dispatch, even when no matching
        // test is found.
        setActiveControlView(side);
        // The sub-test receives the reply without the prefix; when getT finds nothing, the reply
        // counts as unhandled.
        if(t!=null)return t.interprete(side2);
        return false;
    }

    @Override
    public int getDrawableId() {
        // Image resource for this examination.
        return R.drawable.u_g37;
    }

    @Override
    public String getDescription() {
        // Description text is taken from the string resources of myActivity.
        return myActivity.getResources().getString(R.string.descitpion_g37);
    }

    @Override
    public int gdt() {
        // Always returns 0 for this examination.
        return 0;
    }

    @Override
    public String getProtocol(int params) {
        // Returns an empty protocol whatever params is.
        return "";
    }

}
