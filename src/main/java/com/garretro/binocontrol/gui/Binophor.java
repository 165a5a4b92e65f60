/*
 * Builds the control area of the main screen: a grey banner with patient and examination data
 * above up to three scrolling columns. The area is placed after the first child of LinearLayout2.
 * show_ctr(int) finds the examination whose ID list contains the given ID, builds a ControlView
 * for it and clicks the first button in its first column. The examination and results dialogs are
 * created on first use and reused afterwards. ControlView reads the outer activity and dlgResults.
 */
package com.garretro.binocontrol.gui;

import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.tests.U_LEER;

import java.text.SimpleDateFormat;
import java.util.Date;


public class Binophor {

    public MainActivity myActivity;
    public DiaUntersuchung diaUntersuchung;
    public DlgResults dlgResults;

    public Binophor(MainActivity myActivity) {
        this.myActivity = myActivity;
    }

    /**
     * Replaced each time show_ctr(int) finds a matching examination.
     */
    public ControlView ctr;
    public Patient patient=null;
    public int selectedUID;

    public bBtn aktiverBtn=null;

    public View getPatView(Patient patient) {
        TextView tw= new TextView(myActivity);
        String gebD = patient.gebDat;
        // Here the eight characters are read as year, month, day, so "19850312" shows as
        // "12.03.1985". Other lengths are shown unchanged.
        if (gebD.length() == 8)
            gebD = String.format("%s.%s.%s",
                    patient.gebDat.subSequence(6,8),
                    patient.gebDat.subSequence(4,6),
                    patient.gebDat.subSequence(0,4));
        tw.setText(" "+ patient.Name + ", " + patient.Vorname + "  (" + patient.ID + ") "+ "\n " + gebD + "\n");
        // The text size scales with the screen width: 1080 pixels gives 54.
        tw.setTextSize(Display().x/20.0f);
        tw.setBackgroundColor(Color.GRAY);
        tw.setTextColor(Color.BLACK);
        return tw;
    }

    public void show_Results() {
        if (dlgResults == null) dlgResults = new DlgResults(myActivity);
        dlgResults.showDialog();
    }

    public void show_ctr() {
        // Created once, then reused on later calls.
        if (diaUntersuchung==null) diaUntersuchung = new DiaUntersuchung(myActivity);
        diaUntersuchung.show();
    }

    public void show_ctr(int UID) {
        // Stored before the search, so the requested ID is kept even when no examination matches.
        selectedUID = UID;

        // Examinations are scanned in array order. The first one whose ID list contains UID is
        // used, and the method returns at once.
        for (U_LEER u : myActivity.myU) {
            for (int id : u.getIDs()) {
                if (UID == id) {
                    ctr = new ControlView(patient, u);
                    ctr.myU = u;
                    ctr.show();
                    // Each nested check guards one step down to the first button; if the column is
                    // empty, nothing is clicked.
                    if (ctr.spalte[0]!=null) if (ctr.spalte[0].getChildAt(0)!=null) if (((LinearLayout)ctr.spalte[0].getChildAt(0)).getChildAt(0)!=null)
                        ((LinearLayout)ctr.spalte[0].getChildAt(0)).getChildAt(0).performClick();
                    return;
                }
            }
        }
    }

    void show_menu() {
    }

    /**
     * Returns the screen width as x and the height as y, in pixels.
     */
    public Point Display() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * One examination's controls; spalte holds the columns, shown side by side.
     */
    public class ControlView {
        LinearLayout l;
        public ScrollView spalte[] = new ScrollView[3];
        public Patient patient;
        LinearLayout lPatlayout;
        U_LEER myU;
        public String timeStamp_of_start;
        View patView;

        ControlView(Patient patient, U_LEER u) {
            this.myU = u;
            this.patient = patient;
            // All three columns are created up front, so deleteSpalte can index any of them.
            for (int i=0; i<spalte.length; i++) {
                spalte[i] = new ScrollView(myActivity);
            }
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy_HH-mm-ss");
            // The pattern gives day.month.year_hour-minute-second.
            timeStamp_of_start = df.format(new Date());

            LinearLayout lPanel = new LinearLayout(myActivity);
            lPanel.setOrientation(LinearLayout.VERTICAL);

            // The panel built above is replaced by the one the examination returns; null leaves
            // column 0 empty.
            lPanel= u.load_bBtn(myActivity.bino);
            if (lPanel == null)
                return;

            spalte[0].addView(lPanel);
        }

        /**
         * Empties the column's first child and then the column itself. Returns false if the column
         * had no child.
         */
        boolean deleteSpalte(int spaltennr) {
            if (spalte[spaltennr].getChildCount() > 0) {
                ((ViewGroup)spalte[spaltennr].getChildAt(0)).removeAllViews();
                spalte[spaltennr].removeAllViews();
                return true;
            } else return false;
        }

        private LinearLayout getTreeView() {
            LinearLayout treeview;

            treeview = new LinearLayout(myActivity);
            treeview.setOrientation(LinearLayout.HORIZONTAL);
            for (ScrollView spa: spalte) {
                if (spa!=null)
                    treeview.addView(spa);}
            return treeview;
        }

        /**
         * Keeps lPatlayout so refreshInfoViewsPatdata can later swap the banner at index 0.
         */
        LinearLayout getLayout() {
            lPatlayout = new LinearLayout(myActivity);
            lPatlayout.setOrientation(LinearLayout.VERTICAL);
            patView = getInfoView();
            patView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgResults==null) dlgResults = new DlgResults(myActivity);
                    dlgResults.showDialog();
                }
            });
            lPatlayout.addView(patView);
            lPatlayout.addView(getTreeView());
            return lPatlayout;
        }

        public void refreshInfoViewsPatdata() {
            patView = getInfoView();
            patView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgResults==null) dlgResults = new DlgResults(myActivity);
                    dlgResults.showDialog();
                }
            });

            // The banner is swapped only once getLayout has filled lPatlayout; otherwise the new
            // view is built but not shown.
            if (lPatlayout!=null && lPatlayout.getChildCount()>0) {
                lPatlayout.removeViewAt(0);
                lPatlayout.addView(patView, 0);
            }
        }

        public void renewPatView() {
            // The new banner goes back at the old one's index in whichever parent holds it, so
            // patView must already be attached.
            ViewGroup parent = (ViewGroup) patView.getParent();
            int index = parent.indexOfChild(patView);
            parent.removeView(patView);
            patView = getInfoView();
            patView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgResults==null) dlgResults = new DlgResults(myActivity);
                    dlgResults.showDialog();
                }
            });
            parent.addView(patView, index);
        }

        public View getInfoView() {
            TextView infoView = new TextView(myActivity);
            String patDatInfoString ="";

            // Unlike getPatView, this reads day, month, year: "12031985" gives "12.03.1985".
            if (patient != null && patient.gebDat.length() == 8)
                patDatInfoString = String.format("%s.%s.%s", patient.gebDat.subSequence(0,2), patient.gebDat.subSequence(2,4), patient.gebDat.subSequence(4,8));
            String sUSD = null;
            if (myU != null)
                sUSD = myU.Unteruchungsbezeichnung;

            if (sUSD == null)
                sUSD = myActivity.getString(R.string.gdt_ex) + " ?";
            else
                sUSD = new String((sUSD.length() <= 15 ? myActivity.getString(R.string.examination) + ": " : "") + sUSD);

            if (patient == null)
                infoView.setText(" " + "\n " + "\n " + sUSD);
            else {
                String name = patient.Name;
                // Name and first name are each cut to 20 characters.
                if (patient.Name.length() > 20) name = name.substring(0, 20);
                String first = patient.Vorname;
                if (patient.Vorname.length() > 20) first = first.substring(0, 20);

                infoView.setText(" " + name + ", " + first + "  (" + patient.ID + ") " + "\n " + patDatInfoString + "\n" + sUSD);
            }
            infoView.setTextSize(Display().x/20.0f);
            infoView.setBackgroundColor(Color.GRAY);
            infoView.setTextColor(Color.BLACK);
            return infoView;
        }

        LinearLayout getView() {
            return this.l;
        }

        public void show() {
            LinearLayout layout = myActivity.findViewById(R.id.LinearLayout2);
            // Everything after the first child of LinearLayout2 is removed, which drops any
            // earlier control view.
            while (layout.getChildCount() > 1)
                layout.removeViewAt(1);
            LinearLayout G = getLayout();
            layout.addView(G);
            ViewGroup.LayoutParams lG = G.getLayoutParams();
            // The height is the screen height minus three quarters of the width: 1080 by 1920
            // gives 1920 - 810 = 1110.
            int a = Display().y-Display().x*3/4;
            lG.height = a;
            G.setLayoutParams(lG);
            G.setBackgroundColor(Color.BLACK);
        }
    }
}
