/*
 * Builds the general visual examination from two sub-tests, 40500 and 40600, each initialised in
 * init with 24 preformatted command strings. load_bBtn shuffles the four ids 40500 to 40800 into
 * the TIDsR list of test 40500. It then builds a far group and a near group, each with a text
 * button and three eye buttons of eight visus command buttons that read ids from that shuffled
 * list. interprete routes each device reply to the sub-test whose five-digit id follows the 's'
 * after the '@'.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_Vis extends U_LEER {

    public bBtn aktiverBtn = null;

    @Override
    public void init(MainActivity myActivity) {

        this.myActivity = myActivity;

        // TID_COUNT sizes cmd, Results and uT for the two sub-tests, while TIDs holds only the
        // examination id 90007, sent by interprete.
        TID_COUNT = 2;
        TIDs = new int[]    {90007
        };

        int i;

        cmd = new String[TID_COUNT][];
        Results = new String[TID_COUNT];
        uT = new T_LEER[TID_COUNT];
        Unteruchungsbezeichnung = this.myActivity.getString(R.string.allgem);

        uT[0] = getTest(this.myActivity.myT, 40500);
        uT[0].init(myActivity);
        // Three blocks of eight use eye characters '8', '4' and '0' with the step digit 0-7. For
        // example, i = 5 in the last block gives "S00A8005s" followed by the id.
        cmd[0] = new String[24];
        for (i = 0; i < 8; i++) {
            cmd[0][i] = new String (String.format("S%c0A800%01ds%05d", '8', i, uT[0].getIDs()[0]));
        }
        for (i = 0; i < 8; i++) {
            cmd[0][i + 8] = new String (String.format("S%c0A800%01ds%05d", '4', i, uT[0].getIDs()[0]));
        }
        for (i = 0; i < 8; i++) {
            cmd[0][i + 16] = new String (String.format("S%c0A800%01ds%05d", '0', i, uT[0].getIDs()[0]));
        }

        // Same layout as row 0, built for sub-test 40600.
        uT[1] = getTest(this.myActivity.myT, 40600);
        uT[1].init(myActivity);
        cmd[1] = new String[24];
        for (i = 0; i < 8; i++)
                cmd[1][i] = new String (String.format("S%c0A800%01ds%05d", '8', i, uT[1].getIDs()[1]));
        for (i = 0; i < 8; i++)
            cmd[1][i + 8] = new String (String.format("S%c0A800%01ds%05d", '4', i, uT[1].getIDs()[1]));
        for (i = 0; i < 8; i++)
            cmd[1][i + 16] = new String (String.format("S%c0A800%01ds%05d", '0', i, uT[1].getIDs()[1]));


    }
    @Override
    public LinearLayout load_bBtn(Binophor myBinophor){
        bBtn[]  myBtnLevel = new bBtn[3];
        myActivity = myBinophor.myActivity;
        int i, j;
        LinearLayout myGroupLL = new LinearLayout(myBinophor.myActivity);
        myGroupLL.setOrientation(LinearLayout.VERTICAL);

        // Test 40500 has its results reset, and its TIDsR is replaced by a fresh list that the
        // buttons below read. If that test is not a T_Allgemein, the cast throws
        // ClassCastException.
        T_Allgemein myUT = (T_Allgemein) myActivity.getTestByID(40500);

        myUT.initResults();

        String Zeiger[]= new String[2];
        LinkedList<Integer> myTIDsR = new LinkedList<>();
        myUT.TIDsR = new LinkedList<>();
        myTIDsR.add(40500);
        myTIDsR.add(40600);
        myTIDsR.add(40700);
        myTIDsR.add(40800);

        // move the test ids into TIDsR in random order
        while(myTIDsR.size() != 0) {
            // Each pass removes a random element and appends it, so TIDsR ends up as a permutation
            // of the four ids. For example, picks 2, 0, 1, 0 from sizes 4, 3, 2, 1 give 40700,
            // 40500, 40800, 40600.
            myUT.TIDsR.add(myTIDsR.remove(myBinophor.myActivity.random.nextInt(myTIDsR.size())));
        }

        // Index 0 is the far group and index 1 the near group, and T also selects ids from TIDsR
        // below.
        Zeiger[0] = myActivity.getString(R.string.visual_res) + "\n" + myActivity.getString(R.string.visual_far);
        Zeiger[1] = myActivity.getString(R.string.visual_res) + "\n" + myActivity.getString(R.string.visual_near);

        for(int T = 0; T < Zeiger.length; T++) {

            myBtnLevel[0] = new bBtn(myBinophor, bBtn.TYPE_SUB, Zeiger[T]);
            myBtnLevel[0].setOLCL();

            // Both branches bind the text button to TIDsR.get(0) and send "O0"; they differ only
            // in label and info text.
            if(T == 0)
            {
                myBtnLevel[1] = new bBtn(myBinophor, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_far_big));
                myBtnLevel[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_infinity));
                myBtnLevel[1].setCmd("O0");

                myBtnLevel[1].setTest((T_LEER) getT(myActivity.myT, myUT.TIDsR.get(0)));

    } else {
                myBtnLevel[1] = new bBtn(myBinophor, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_near_big));
                myBtnLevel[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_33or40));
                myBtnLevel[1].setCmd("O0");

                myBtnLevel[1].setTest((T_LEER) getT(myActivity.myT, myUT.TIDsR.get(0)));
    }



            myBtnLevel[0].addSubBtn(myBtnLevel[1]);

            String auge[] = new String[3];
            auge[0] = myActivity.getString(R.string.visual_right);
            auge[1] = myActivity.getString(R.string.visual_left);
            auge[2] = myActivity.getString(R.string.visual_bino);
            for (i = 0; i < 3; i++) {

                myBtnLevel[1] = new bBtn(myBinophor, bBtn.TYPE_SUB, auge[i]);
                myBtnLevel[1].relevant = false;
                char eye[] = new char[3];
                eye[0] = '8';
                eye[1] = '4';
                eye[2] = '0';

                String Sehschaerfe[] = new String[8];
                Sehschaerfe[0] = "0.2";
                Sehschaerfe[1] = "0.32";
                Sehschaerfe[2] = "0.4";
                Sehschaerfe[3] = "0.5";
                Sehschaerfe[4] = "0.63";
                Sehschaerfe[5] = "0.7";
                Sehschaerfe[6] = "0.8";
                Sehschaerfe[7] = "1.0";

                for (j = 0; j < 8; j++) {
                    myBtnLevel[2] = new bBtn(myBinophor, bBtn.TYPE_CMD, "Visus " + Sehschaerfe[j]);
                    // Group T uses the shuffled ids at positions T and T+2, so far uses 0 and 2
                    // and near uses 1 and 3, while the button's test is position T. With the
                    // permutation above, far, left eye, step 1 gives "S40A8001s40700@D0" and
                    // "S40A8001s40800@D0".
                    String cmd[] = new String[2];
                    cmd[0] = String.format("S%c0A800%01ds%05d@D0", eye[i], j, myUT.TIDsR.get(T));
                    cmd[1] = String.format("S%c0A800%01ds%05d@D0", eye[i], j, myUT.TIDsR.get(T+2));

                    myBtnLevel[2].setCmd(cmd);

                    myBtnLevel[2].setTest(myActivity.getTestByID(myUT.TIDsR.get(T)));
                    myBtnLevel[2].relevant = false;
                    // Step 0.2 of each eye starts out selected.
                    if(j == 0) myBtnLevel[2].selected = true;

                    myBtnLevel[1].addSubBtn(myBtnLevel[2]);
                }

                myBtnLevel[0].addSubBtn(myBtnLevel[1]);
            }
            // Only the far group is selected when the layout is built.
            if(T == 0) myBtnLevel[0].select();
            myBtnLevel[0].ShowResult = false;
            myBtnLevel[0].ShowStatus = false;
            myGroupLL.addView(myBtnLevel[0]);

        }
        return myGroupLL;
    }
    /**
     * Returns false for short replies and both K24 cases, and otherwise returns the matching
     * sub-test's result on the text after '@'.
     */
    @Override
    public boolean interprete(String frage){
        int i;
        T_LEER ut[] = this.uT;

        if(frage.length()<6) return false;

        if(frage.contains(String.format("s%05d", 40000))
                && frage.contains("K24"))
        {
            next();
            return false;
        }

        if(frage.contains(String.format("s%05d", 40500))
                && frage.contains("K24"))
        {
            // Sends "U90007@" followed by cmd[1][0], which is "S80A8000s" plus sub-test 40600's
            // getIDs()[1].
            myActivity.send(String.format("U%05d@", TIDs[0]) + cmd[1][0]);
            return false;
        }

        // the five-digit test id follows the 's' after '@'
        String tid  = frage.substring(frage.indexOf('@')+1);
        // The id is the five characters right after the first 's' in the part following '@'; a
        // reply with fewer than five left is ignored.
        i = tid.indexOf('s');
        // Without an 's', i is -1, so the first five characters of any tid of five or more
        // characters are parsed as the id.
        if (i + 6 > tid.length()) return false;
        T current = getT(ut, myActivity.atoi(tid.substring(i + 1, i + 6)));

        // Runs whenever an id was parsed, even if getT found no sub-test.
        setActiveControlView(frage);
        if(current != null)
            return current.interprete(tid);
        else return false;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.u_vis;
    }

    @Override
    public String getDescription() {
        String s;
        s = myActivity.getResources().getString(R.string.descitpion_vis);
        return s;
    }

    /**
     * Fixed value 0 for every instance.
     */
    @Override
    public int gdt() {
        return 0;
    }

    /**
     * Produces empty protocol text for any result value.
     */
    @Override
    public String getProtocol(int Ergebniss) {
        return "";
    }

}
