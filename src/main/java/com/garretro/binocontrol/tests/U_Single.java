/*
 * Builds a single-chart examination from five sub-tests with ids 43000 to 43400. init fetches and
 * initialises each sub-test and fills cmd with 24 preformatted strings per sub-test. load_bBtn
 * builds a three-level button tree of chart type, eye and visus step, whose command buttons carry
 * strings naming a sub-test id. interprete routes each device reply to the sub-test whose
 * five-digit id follows the 's' after the '@'. load_bBtn writes the static DISTANCE.set, which
 * every instance shares.
 */
package com.garretro.binocontrol.tests;

import android.widget.LinearLayout;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.bBtn;

import java.util.LinkedList;

public class U_Single extends U_LEER {

    /**
     * Static holder for a distance setting. set is one mutable value shared by every instance,
     * starts at UNKNOWN (0), and is set to FERNE each time load_bBtn runs.
     */
    public static final class DISTANCE {
        public static final int UNKNOWN = 0;
        public static final int FERNE = 1;
        public static final int NAEHE = 2;
        public static int set = UNKNOWN;
    }

    public bBtn aktiverBtn = null;

    @Override
    public void init(MainActivity myActivity) {

        this.myActivity = myActivity;

        // TID_COUNT sizes cmd, Results and uT, so it must cover all five sub-tests filled below,
        // while TIDs holds only the examination's own id 90010, used by interprete.
        TID_COUNT = 5;
        TIDs = new int[]    {
                90010,
        };

        int i;

        cmd = new String[TID_COUNT][];
        Results = new String[TID_COUNT];
        uT = new T_LEER[TID_COUNT];

        Unteruchungsbezeichnung = this.myActivity.getString(R.string.einzel);

        // Each sub-test is looked up by id and initialised before getIDs is read for its command
        // strings.
        uT[0] = getTest(this.myActivity.myT, 43000);
        uT[0].init(myActivity);
        // Every 24-entry row has three blocks of eight: indexes 0-7 use eye character '8', 8-15
        // use '4' and 16-23 use '0', with the step digit running 0-7 in each block. For example, i
        // = 3 in the second block gives "S40A8003s" followed by the five-digit id.
        cmd[0] = new String[24];
        for (i = 0; i < 8; i++) {
            // Each uT[n] takes its own id, getIDs()[n].
            cmd[0][i] = new String (String.format("S%c0A800%01ds%05d", '8', i, uT[0].getIDs()[0]));
        }
        for (i = 0; i < 8; i++) {
            cmd[0][i + 8] = new String (String.format("S%c0A800%01ds%05d", '4', i, uT[0].getIDs()[0]));
        }
        for (i = 0; i < 8; i++) {
            cmd[0][i + 16] = new String (String.format("S%c0A800%01ds%05d", '0', i, uT[0].getIDs()[0]));
        }

        // Same layout as row 0, built for sub-test 43100.
        uT[1] = getTest(this.myActivity.myT, 43100);
        uT[1].init(myActivity);
        cmd[1] = new String[24];
        for (i = 0; i < 8; i++)
                cmd[1][i] = new String (String.format("S%c0A800%01ds%05d", '8', i, uT[1].getIDs()[1]));
        for (i = 0; i < 8; i++)
            cmd[1][i + 8] = new String (String.format("S%c0A800%01ds%05d", '4', i, uT[1].getIDs()[1]));
        for (i = 0; i < 8; i++)
            cmd[1][i + 16] = new String (String.format("S%c0A800%01ds%05d", '0', i, uT[1].getIDs()[1]));


        uT[2] = getTest(this.myActivity.myT, 43200);
        uT[2].init(myActivity);
        cmd[2] = new String[24];
        for (i = 0; i < 8; i++) {
            cmd[2][i] = new String(String.format("S%c0A800%01ds%05d", '8', i, uT[2].getIDs()[2]));
        }
        for (i = 0; i < 8; i++)
            cmd[2][i + 8] = new String (String.format("S%c0A800%01ds%05d", '4', i, uT[2].getIDs()[2]));
        for (i = 0; i < 8; i++) {
            cmd[2][i + 16] = new String(String.format("S%c0A800%01ds%05d", '0', i, uT[2].getIDs()[2]));
        }


        uT[3] = getTest(this.myActivity.myT, 43300);
        uT[3].init(myActivity);
        cmd[3] = new String[24];
        for (i = 0; i < 8; i++)
            cmd[3][i] = new String (String.format("S%c0A800%01ds%05d", '8', i, uT[3].getIDs()[3]));
        for (i = 0; i < 8; i++)
            cmd[3][i + 8] = new String (String.format("S%c0A800%01ds%05d", '4', i, uT[3].getIDs()[3]));
        for (i = 0; i < 8; i++)
            cmd[3][i + 16] = new String (String.format("S%c0A800%01ds%05d", '0', i, uT[3].getIDs()[3]));


        uT[4] = getTest(this.myActivity.myT, 43400);
        uT[4].init(myActivity);
        cmd[4] = new String[24];
        for (i = 0; i < 8; i++)
            cmd[4][i] = new String (String.format("S%c0A800%01ds%05d", '8', i, uT[4].getIDs()[4]));
        for (i = 0; i < 8; i++)
            cmd[4][i + 8] = new String (String.format("S%c0A800%01ds%05d", '4', i, uT[4].getIDs()[4]));
        for (i = 0; i < 8; i++)
            cmd[4][i + 16] = new String (String.format("S%c0A800%01ds%05d", '0', i, uT[4].getIDs()[4]));

        isOptional = true;

    }
    /**
     * Returns a vertical layout with one top-level button per chart label. Each has four direct
     * children: one distance text button and three eye buttons, and each eye button holds eight
     * visus command buttons.
     */
    @Override
    public LinearLayout load_bBtn(Binophor myBinophor){
        // Holds the button being built at each depth. Slot 1 is reused, first for the distance
        // button and then for each eye button, so it must be added to its parent before it is
        // overwritten.
        bBtn[]  myBtnLevel = new bBtn[3];
        myActivity = myBinophor.myActivity;
        int i, j;
        DISTANCE.set = DISTANCE.FERNE;
        LinearLayout myGroupLL = new LinearLayout(myBinophor.myActivity);
        myGroupLL.setOrientation(LinearLayout.VERTICAL);

        // The results of sub-test 43300 are reset before the buttons are made. If that test is not
        // a T_SingleOpto, the cast throws ClassCastException.
        T_SingleOpto myUT = (T_SingleOpto) myActivity.getTestByID(43300);

        myUT.initResults();
        String BCs[]= new String[5];
        // The order here matches BCs, so chart label T pairs with myTIDsR.get(T); for example, T =
        // 2 gives 43200.
        LinkedList<Integer> myTIDsR = new LinkedList<>();
        myTIDsR.add(43000);
        myTIDsR.add(43100);
        myTIDsR.add(43200);
        myTIDsR.add(43300);
        myTIDsR.add(43400);

        BCs[0] = myActivity.getString(R.string.visual_child);
        BCs[1] = myActivity.getString(R.string.visual_snell);
        BCs[2] = myActivity.getString(R.string.visual_land);
        BCs[3] = myActivity.getString(R.string.visual_numb);
        BCs[4] = myActivity.getString(R.string.visual_lett);

        // one group per chart type
        for(int T = 0; T < BCs.length; T++) {

            myBtnLevel[0] = new bBtn(myBinophor, bBtn.TYPE_SUB, BCs[T]);
            myBtnLevel[0].CTR_MAX = 2;
            myBtnLevel[0].OLCL_FLAG = bBtn.OLCL_SILENT;
            myBtnLevel[0].setOLCL();

            myBtnLevel[1] = new bBtn(myBinophor, bBtn.TYPE_TXT, myActivity.getString(R.string.visual_distance));
            myBtnLevel[1].CTR_MAX = 2;
            myBtnLevel[1].text_zweite_Zeile = myActivity.getString(R.string.visual_far);

            myBtnLevel[1].setInfoTxt(myActivity.getString(R.string.visual_set_to_infinity));
            myBtnLevel[1].setCmd("O0");

            // The distance button is bound to the chart's own sub-test and its tid.
            myBtnLevel[1].setTest((T_LEER) getT(myActivity.myT, myTIDsR.get(T)));
            myBtnLevel[1].tid = myTIDsR.get(T);
            myBtnLevel[1].setOLCL_FERN_NAH(false);

            myBtnLevel[0].addSubBtn(myBtnLevel[1]);

            String auge[] = new String[3];
            auge[0] = myActivity.getString(R.string.visual_right);
            auge[1] = myActivity.getString(R.string.visual_left);
            auge[2] = myActivity.getString(R.string.visual_bino);
            for (i = 0; i < 3; i++) {

                myBtnLevel[1] = new bBtn(myBinophor, bBtn.TYPE_SUB, auge[i]);
                myBtnLevel[1].relevant = false;
                // eye[i] lines up with auge[i], so the right, left and binocular buttons use '8',
                // '4' and '0'.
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
                    // Each command button carries four strings for the same eye, step and
                    // sub-test, built from the digit 0 or 5 before the step and the suffix @DF or
                    // @DN. For the left eye (i = 1), step j = 2 and id 43100, cmd[1] is
                    // "S40A8052s43100@DF".
                    String cmd[] = new String[4];
                    cmd[0] = String.format("S%c0A80%01d%01ds%05d@DF", eye[i], 0, j, myTIDsR.get(T));
                    cmd[1] = String.format("S%c0A80%01d%01ds%05d@DF", eye[i], 5, j, myTIDsR.get(T));

                    cmd[2] = String.format("S%c0A80%01d%01ds%05d@DN", eye[i], 0, j, myTIDsR.get(T));
                    cmd[3] = String.format("S%c0A80%01d%01ds%05d@DN", eye[i], 5, j, myTIDsR.get(T));

                    myBtnLevel[2].setCmd(cmd);

                    myBtnLevel[2].setTest(myActivity.getTestByID(myTIDsR.get(T)));
                    myBtnLevel[2].relevant = false;
                    // Step 0.2 of each eye starts out selected.
                    if(j == 0) myBtnLevel[2].selected = true;

                    myBtnLevel[1].addSubBtn(myBtnLevel[2]);
                }

                myBtnLevel[0].addSubBtn(myBtnLevel[1]);
            }
            // Only the first chart group is selected when the layout is built.
            if(T == 0) myBtnLevel[0].select();

            myBtnLevel[0].ShowResult = false;
            myBtnLevel[0].ShowStatus = false;
            myGroupLL.addView(myBtnLevel[0]);

        }

        return myGroupLL;
    }

    /**
     * Returns false for replies shorter than six characters and for both K24 cases. Otherwise it
     * returns the matching sub-test's result on the text after '@', or false when no sub-test has
     * the parsed id.
     */
    @Override
    public boolean interprete(String frage){
        int i;
        T_LEER ut[] = this.uT;

        if(frage.length()<6) return false;

        // A reply naming id 40000 together with "K24" advances with next() and goes no further.
        if(frage.contains(String.format("s%05d", 40000))
                && frage.contains("K24"))
        {
            next();
            return false;
        }

        // A reply naming 40500 with "K24" sends "U90010@" followed by cmd[1][0]: "S80A8000s" plus
        // sub-test 43100's getIDs()[1], formatted to five digits.
        if(frage.contains(String.format("s%05d", 40500))
                && frage.contains("K24"))
        {
            myActivity.send(String.format("U%05d@", TIDs[0]) + cmd[1][0]);
            return false;
        }

        // the five-digit test id follows the 's' after '@'
        String tid  = frage.substring(frage.indexOf('@')+1);
        // The id is the five characters right after the first 's' in the part following '@'; a
        // reply with fewer than five left is ignored.
        i = tid.indexOf('s');
        // Without an 's', i is -1, so any tid of five or more characters passes and its first five
        // characters are parsed. Without an '@', tid is the whole reply.
        if (i + 6 > tid.length()) return false;
        // For tid "S80A8003s43100", i is 8 and the parsed id is 43100, which getT looks up among
        // uT.
        T current = getT(ut, myActivity.atoi(tid.substring(i + 1, i + 6)));

        // The active control view is updated from the full reply, even when no sub-test matches.
        setActiveControlView(frage);
        if(current != null)
            return current.interprete(tid);
        else return false;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.u_frei;
    }

    @Override
    public String getDescription() {
        String s;
        s = myActivity.getResources().getString(R.string.descitpion_einzel);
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
