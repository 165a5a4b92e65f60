/*
 * Sets up the FeV 6.2 vision screening unit, which groups an acuity test, Ishihara colour plates,
 * horizontal and vertical phoria, two stereo tests and, when the flag is set, a mesopic test. init
 * fetches each sub-test by numeric ID from the activity's test list into uT and builds the
 * matching device command strings in cmd, with both arrays using the same slot order. load_bBtn
 * builds the operator's button tree for the same tests; each leaf carries its command strings and
 * the test object that receives its results. interprete handles device replies: it either moves
 * the sequence on when certain completion markers arrive or passes the answer to the sub-test
 * whose five-digit ID follows the 's'. init must run before interprete, because interprete reads
 * cmd, TIDs and uT.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_FeV2 extends U_LEER {
    LinkedList<Integer> TIDsR;
    /**
     * When true, TID_COUNT grows from 6 to 7, so slot 6 of uT, cmd and Results holds the mesopic
     * test.
     */
    public static final boolean IFDEV_ExtendedWithMeso = true;


    public bBtn aktiverBtn = null;






    @Override
    public void init(MainActivity myActivity)
    {
        //FEV 6.2
        this.myActivity = myActivity;
        // Slots 0 to 5 hold acuity (40100), Ishihara, phoria (40900), vertical phoria (41000),
        // stereo with angles (41100) and stereo (41200), in that order.
        this.TID_COUNT = 6;
        if(IFDEV_ExtendedWithMeso)
            this.TID_COUNT+=1;
        // Only one unit ID is kept; interprete formats it as "U90004@" when it sends the follow-up
        // Ishihara command.
        this.TIDs = new int[] {90004};
        this.cmd = new String[this.TID_COUNT][];
        this.Results = new String[this.TID_COUNT];
        this.uT = new T_LEER[this.TID_COUNT];

        this.Unteruchungsbezeichnung = "FeV 6.2";

        // Each sub-test is initialised before its commands are built, because cmd[0] and cmd[6]
        // read their ID through getIDs().
        this.uT[0] = U_LEER.getTest(this.myActivity.myT, 40100);
        this.uT[0].init(myActivity);
        // Nine commands: three eye codes ('8', '4', '0') times three levels, stored eye by eye.
        // Level 0 uses "52" and levels 1 and 2 use "41", and the level digit sits just before the
        // 's'. For code '8' at level 0 this gives "S8052000s" followed by the five-digit ID of
        // uT[0].
        this.cmd[0] = new String[9];
        for(int i=0;i<3;i++)
        {
            this.cmd[0][0+i] = new String(String.format("S%c0%s00%01ds%05d",'8',i==0?"52":"41",i,uT[0].getIDs()[0]));
        }
        for(int i=0;i<3;i++)
        {
            this.cmd[0][3+i] = new String(String.format("S%c0%s00%01ds%05d",'4',i==0?"52":"41",i,uT[0].getIDs()[0]));
        }
        for(int i=0;i<3;i++)
        {
            this.cmd[0][6+i] = new String(String.format("S%c0%s00%01ds%05d",'0',i==0?"52":"41",i,uT[0].getIDs()[0]));
        }

        //Ishihara
        this.uT[1] = U_LEER.getTest(this.myActivity.myT, 17100);
        this.uT[1].init(myActivity);
        // The six plate commands share the prefix "S0011000s" and differ only in the plate ID.
        // Index 0 (17100) is the command that interprete sends once acuity has finished.
        this.cmd[1] = new String[6];
        this.cmd[1][0] = new String(String.format("S0011000s%05d",17100));
        this.cmd[1][1] = new String(String.format("S0011000s%05d",17304));
        this.cmd[1][2] = new String(String.format("S0011000s%05d",17305));
        this.cmd[1][3] = new String(String.format("S0011000s%05d",17005));
        this.cmd[1][4] = new String(String.format("S0011000s%05d",17105));
        this.cmd[1][5] = new String(String.format("S0011000s%05d",17205));

        //Phoria
        this.uT[2] = U_LEER.getTest(this.myActivity.myT, 40900);
        this.uT[2].init(myActivity);
        this.cmd[2] = new String[1];
        this.cmd[2][0] = new String(String.format("S0011000s%05d",40900));

        //Senkphorie
        this.uT[3] = U_LEER.getTest(this.myActivity.myT, 41000);
        this.uT[3].init(myActivity);
        this.cmd[3] = new String[1];
        this.cmd[3][0] = new String(String.format("S0011000s%05d",41000));

        //Stereo
        this.uT[4] = U_LEER.getTest(this.myActivity.myT, 41100);
        this.uT[4].init(myActivity);
        // The digit after "S0011" runs from 0 to 5, which matches the angle index that load_bBtn
        // puts into "S00110%01d0s" for the same test 41100.
        this.cmd[4] = new String[6];
        this.cmd[4][0] = new String(String.format("S0011000s%05d",41100));
        this.cmd[4][1] = new String(String.format("S0011010s%05d",41100));
        this.cmd[4][2] = new String(String.format("S0011020s%05d",41100));
        this.cmd[4][3] = new String(String.format("S0011030s%05d",41100));
        this.cmd[4][4] = new String(String.format("S0011040s%05d",41100));
        this.cmd[4][5] = new String(String.format("S0011050s%05d",41100));

        //Stereo 2
        this.uT[5] = U_LEER.getTest(this.myActivity.myT, 41200);
        this.uT[5].init(myActivity);
        this.cmd[5] = new String[1];
        this.cmd[5][0] = new String(String.format("S0011000s%05d",41200));

        if(IFDEV_ExtendedWithMeso) {
            //Mesopischer Sehtest
            this.uT[6] = U_LEER.getTest(this.myActivity.myT, 40000);
            this.cmd[6] = new String[8];
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 4; j++) {

                    // i selects the glare code ('0' for i = 0, '5' for i = 1) and j selects
                    // contrast index 0 to 3, stored at i*4+j. For i = 1 and j = 2 this fills index
                    // 6 with "S0011152s" followed by the five-digit ID of uT[6].
                    this.cmd[6][i * 4 + j] = new String(String.format("S00111%c%01ds%05d", i == 1 ? '5' : '0', j, this.uT[6].getIDs()[0]));
                }
            }
        }
    }
    @Override
    public LinearLayout load_bBtn(final Binophor binophor)
    {
        //FeV 6.2
        myActivity = binophor.myActivity;
        // The three slots are reused level by level: 0 is the top-level group, 1 a subgroup or
        // command under it, and 2 a leaf command. Each group is added to LL before slot 0 is
        // overwritten for the next group.
        bBtn[] btns = new bBtn[3];
        LinearLayout LL = new LinearLayout(binophor.myActivity);
        LL.setOrientation(LinearLayout.VERTICAL);
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, "FeV 6.2");
        btns[0].ShowResult = false;
        btns[0].ShowStatus = false;
        btns[0].setOLCL();
        // Results of test 40300 are initialised once here, since every acuity leaf below is bound
        // to that test.
        myActivity.getTestByID(40300).initResults();
        final String[] strParts = {
                myActivity.getString(R.string.visual_right),
                myActivity.getString(R.string.visual_left),
                myActivity.getString(R.string.visual_bino)
        };
        for(int i=0; i < 3; i++) {
            btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, strParts[i]);
            final String[] visusStr = {
                    myActivity.getString(R.string.visual_practice) + " 0.32",
                    String.format("Visus " + "0.8"),
                    String.format("Visus 1.0")
            };
            // Eye codes are in the same order as strParts: '8' for right, '4' for left and '0' for
            // both eyes.
            final char[] leftRight = {'8', '4', '0'};
            for(int j =0; j < 3 ; j++)
            {
                btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, visusStr[j]);
                // Each leaf sends two commands, one for 40300 and one for 40400, using the same
                // pattern as init. For example, the left eye (i = 1) at Visus 0.8 (j = 1) gives
                // "S4041001s40300".
                btns[2].setCmd(new String[] {
                        String.format("S%c0%s00%01ds%05d", leftRight[i], j==0?"52":"41", j, 40300),
                        String.format("S%c0%s00%01ds%05d", leftRight[i], j==0?"52":"41", j, 40400)});
                // Visus 1.0 and every binocular level are optional. The practice level hides its
                // result and status and starts selected.
                if(j==2)
                    btns[2].optional = true;
                if(i==2)
                    btns[2].optional = true;
                if(j==0)
                    btns[2].relevant = false;
                if(j==0)
                    btns[2].ShowResult = false;
                if(j==0)
                    btns[2].ShowStatus = false;
                btns[2].setTest(myActivity.getTestByID(40300));
                if(j==0) btns[2].selected = true;
                // Regardless of j, every acuity leaf ends up not relevant.
                btns[2].relevant = false;
                btns[1].addSubBtn(btns[2]);
            }
            // Only the right-eye subgroup starts selected, and only the binocular subgroup is
            // optional.
            if(i==0) btns[1].selected = true;
            if(i==2) btns[1].optional = true;
            btns[1].relevant = false;
            btns[0].addSubBtn(btns[1]);
        }

        // Among the top-level groups, only acuity and phoria start selected.
        btns[0].selected = true;
        LL.addView(btns[0]);


        //Ishihara
        myActivity.getTestByID(17000).initResults();
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_colors));
        btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, "Ishihara");
        btns[1].selected = false;
        btns[1].relevant = false;
        btns[0].addSubBtn(btns[1]);
        // objArray18[i] is the number shown on the label of the plate whose ID is
        // currentTIDs18[i]. The IDs follow cmd[1] in init, entry for entry.
        final int[] objArray18 =
                {4, 11, 12, 3, 6, 9};
        final int[] currentTIDs18 =
                {17100, 17304, 17305, 17005, 17105, 17205};
        {
            for (int i = 0; i < 6; i++)
            {
                btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_plate) + " %d", objArray18[i]));
                btns[2].setCmd(String.format("S0011000s%05d", currentTIDs18[i]));
                // Every plate button reports to test 17000, while each command carries its own
                // plate ID.
                btns[2].setTest((T_LEER)U_LEER.getT(myActivity.myT, 17000));
                btns[2].relevant = false;
                if (i == 0)
                    btns[2].selected = true;

                btns[1].addSubBtn(btns[2]);
            }
        }
        btns[0].selected = false;
        btns[0].ShowResult = false;
        btns[0].ShowStatus = false;
        LL.addView(btns[0]);

        //Phorie
        myActivity.getTestByID(40900).initResults();
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_phoria));
        btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_horizontal));
        btns[1].setCmd(String.format("S0011000s%05d", 40900));
        btns[1].setTest((T_LEER)U_LEER.getT(myActivity.myT, 40900));
        btns[1].ShowValue = true;
        btns[1].selected = true;
        // Both phoria buttons show a value, and their label appends a number formatted through ",
        // %d PDPT".
        btns[1].OptoAnzahl = -2;
        btns[1].Beschriftung = ", %d PDPT";
        btns[0].addSubBtn(btns[1]);

        btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_vertical));
        btns[1].setCmd(String.format("S0011000s%05d", 41000));
        btns[1].setTest((T_LEER)U_LEER.getT(myActivity.myT, 41000));
        btns[1].ShowValue = true;
        btns[1].OptoAnzahl = -2;
        btns[1].Beschriftung = ", %d PDPT";
        btns[1].selected = false;
        btns[0].addSubBtn(btns[1]);
        btns[0].selected = true;
        btns[0].ShowResult = false;
        btns[0].ShowStatus = false;
        LL.addView(btns[0]);

        //Stereo
        myActivity.getTestByID(41100).initResults();
        myActivity.getTestByID(41200).initResults();
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_stereo));

        // The fixed stereo test (41200) starts selected; the variable-angle subgroup below it does
        // not.
        btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_stereo100));
        btns[1].setCmd(String.format("S0011000s%05d", 41200));
        btns[1].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41200));
        btns[1].selected = true;
        btns[0].addSubBtn(btns[1]);

        btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_stereo_var));
        btns[1].relevant = false;
        btns[1].selected = false;

        btns[0].addSubBtn(btns[1]);
        // One leaf is made per entry in T_Meso_Stereo_Karo4.winkel, and the index becomes the
        // digit after "S00110"; index 2 yields "S0011020s41100". The first angle starts selected
        // and the last one is optional.
        for (int i = 0; i < T_Meso_Stereo_Karo4.winkel.length; i++) {
            btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_angle) + " %d ''", T_Meso_Stereo_Karo4.winkel[i]));
            btns[2].setCmd(String.format("S00110%01d0s%05d", i, 41100));
            btns[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 41100));
            if (T_Meso_Stereo_Karo4.winkel.length - 1 == i)
                btns[2].optional = true;
            if (0 == i)
                btns[2].selected = true;
            btns[1].addSubBtn(btns[2]);
        }
        btns[0].selected = false;
        btns[0].ShowResult = false;
        btns[0].ShowStatus = false;
        LL.addView(btns[0]);

        //Mesopischer Sehtest
        myActivity.getTestByID(40000).initResults();
        btns[0] = new bBtn(binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_mesopic));
        btns[0].ShowResult = false;
        btns[0].ShowStatus = false;

        btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_adaptation));
        // Adaptation sends a unit prefix and a command in one string: "U90000@S0011000s41500".
        btns[1].setCmd(String.format("U90000%cS0011000s%05d",'@',41500));
        btns[1].ShowResult = false;
        btns[1].ShowStatus = false;
        btns[1].selected = false;
        btns[1].relevant = false;
        btns[0].addSubBtn(btns[1]);

        // The values run from 0 to 7, so only index 0 passes the objArray20[i] == 0 check below.
        // farbeArray gives the contrast label for each index.
        final int[] objArray20 =
                {0, 1, 2, 3, 4, 5, 6, 7};
        String[] farbeArray = {"23   :1", "5   :1", "2,7 :1", "2   :1", "1,67:1", "1,47:1", "1,25:1", "1,14:1"};
        btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_glare_off));
        btns[1].selected = false;
        for (int i = 0; i < 8; i++) {
            btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_contrast) + " %s", farbeArray[i]));
            // Glare-off commands use code '0' plus the contrast index; for example, i = 5 gives
            // "S0011105s40000".
            btns[2].setCmd(String.format("S00111%c%01ds%05d", '0', i, 40000));
            btns[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 40000));
            // Contrasts 4 to 7 (from "1,67:1" on) are optional and get a second text line, and
            // refresh() is called after that text changes.
            if (i >= 4)
            {
                btns[2].text_zweite_Zeile = "(optional)";
                btns[2].optional = true;
                btns[2].refresh();
            }
            if (objArray20[i] == 0)
            {
                btns[2].selected = true;
            }
            btns[2].relevant = false;
            btns[1].addSubBtn(btns[2]);

        }
        btns[1].relevant = false;
        btns[0].addSubBtn(btns[1]);

        btns[1] = new bBtn(binophor, bBtn.TYPE_CMD, myActivity.getString(R.string.visual_fix));
        btns[1].setCmd(String.format("S0011000s%05d",41400));
        btns[1].ShowResult = false;
        btns[1].ShowStatus = false;
        btns[1].selected = false;
        btns[1].relevant = false;
        btns[0].addSubBtn(btns[1]);

        // The same eight contrasts again, this time with glare code '5'; the rest of the setup
        // matches the glare-off subgroup.
        btns[1] = new bBtn(binophor, bBtn.TYPE_SUB, myActivity.getString(R.string.visual_glare_on));
        btns[1].selected = false;
        for (int i = 0; i < 8; i++) {
            btns[2] = new bBtn(binophor, bBtn.TYPE_CMD, String.format(myActivity.getString(R.string.visual_contrast) + " %s", farbeArray[i]));
            btns[2].setCmd(String.format("S00111%c%01ds%05d", '5', i, 40000));
            btns[2].setTest((T_LEER) U_LEER.getT(myActivity.myT, 40000));
            if (i >= 4)
            {
                btns[2].text_zweite_Zeile = "(optional)";
                btns[2].optional = true;
                btns[2].refresh();
            }
            if (objArray20[i] == 0)
            {
                btns[2].selected = true;
            }

            btns[2].relevant = false;
            btns[1].addSubBtn(btns[2]);
        }
        btns[0].addSubBtn(btns[1]);
        btns[0].selected = false;
        // At this point btns[1] still refers to the glare-on subgroup that was just added to
        // btns[0].
        btns[1].relevant = false;
        LL.addView(btns[0]);


        return LL;
    }

    @Override
    public String getProtocol(int TID)
    {
        // No protocol text is produced for any TID.
        return "";
    }

    @Override
    public boolean interprete(String buf) {
        // Replies shorter than six characters are dropped without further handling.
        if(buf.length()<6)
            return false;

        // A reply that names test 40000 and contains "K24" moves the unit on with next() and is
        // not passed to any sub-test.
        if( buf.contains(String.format("s%05d",40000)) && buf.contains("K24")) {
            this.next();
            return false;
        }
        // When acuity test 40100 reports "K24", the unit ID prefix "U90004@" is sent followed by
        // cmd[1][0].
        if( buf.contains(String.format("s%05d",40100)) && buf.contains("K24")) {
            this.myActivity.send(String.format("U%05d@",this.TIDs[0])+this.cmd[1][0]);  //Ausloesen des 1. Ishihara
            return false;
        }

        // The answer is everything after the first '@'. If there is no '@', indexOf returns -1 and
        // the whole buffer is used.
        String answer = buf.substring(buf.indexOf('@')+1);
        // The TID is read as the five characters after the first 's'. If there is no 's', reading
        // starts at index 0. An answer with fewer than five characters from that point is ignored.
        int tidStart = answer.indexOf('s')+1;
        if (tidStart+5 > answer.length()) return false;
        int TIDv = this.myActivity.atoi(answer.substring(tidStart, tidStart+5));
        // getT looks up the sub-test by the parsed ID. The active control view is updated from buf
        // even when no test matches, in which case false is returned.
        T TestX = getT(uT,TIDv);
        this.setActiveControlView(buf);
        if(TestX != null)
            return TestX.interprete(answer);
        return false;
    }

    /* Unit-Specific General Information */
    @Override
    public int getDrawableId() { return R.drawable.u_fev8; }
    @Override
    public int gdt() { return 0; }
    @Override
    public String getDescription() {
        return myActivity.getResources().getString(R.string.descitpion_fev_62);
    }
}
