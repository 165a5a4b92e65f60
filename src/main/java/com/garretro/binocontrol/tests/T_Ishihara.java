/*
 * Shows one colour-vision plate per test id and records whether the examiner marked it passed or
 * failed. show parses the id from the command text, draws the plate image and its expected number,
 * and on MES devices adds two touch boxes. onTouched turns a tap on those boxes into a stored
 * result and copies it onto the active bino button. getTitle and gdt read results back for the
 * list label and the export. results is indexed by a plate's position in TIDs, so every reader and
 * writer must use that same order.
 */
package com.garretro.binocontrol.tests;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.Defs;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Tools;

import java.util.Locale;

public class T_Ishihara extends T_LEER {

    public void init(MainActivity myActivity) {
        // Twenty-four plate ids; results, the number labels in Richtig and the gdt export all
        // address a plate by its index in this array.
        this.TIDs = new int[]{17000, 17004, 17005, 17100, 17104, 17105, 17200, 17204, 17205, 17300, 17304, 17305, 17400, 17404, 17405, 17500, 17504, 17505, 17600, 17604, 17605, 17700, 17704, 17705};
        this.myActivity = myActivity;
        results = new int[TIDs.length];
    }

    /**
     * Only 2 and 4 are written in this class, both by onTouched; untouched plates keep 0.
     */
    int[] results;

    /**
     * Clears every plate back to 0 by allocating a fresh array sized from TIDs, so init must have
     * run first.
     */
    public void initResults() {
        results = new int[TIDs.length];
    }
    //results enthalten als jeder eintrag den wert eines der folgenden Ergebnisse:
    //noch nicht
    //1 gar nicht
    //2 richtig
    //3 ok
    //4 falsch


    public T___Features show(Canvas canvas, String text) {

        currentID = getId(text);
        getDescription(text);
        Point center = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        features.bgColor = Draw.fillBg(canvas, Color.WHITE);

        // The first allSpecials row whose column 0 equals the id supplies the drawable resource in
        // column 1; rc left at 0 means no row matched, and nothing more than the white background
        // is drawn.
        int rc = 0;
        for (int i = 0; i < Defs.allSpecials.length; i++) {
            if (Defs.allSpecials[i][0] == currentID) {
                rc = Defs.allSpecials[i][1];
                break;
            }
        }

        if (rc == 0) return null;

        Resources resources = myActivity.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(resources, rc);
        Point pt = new Point(0, 0);

        // Stretches the plate over the canvas minus a margin of one thirtieth of each dimension
        // per side, e.g. 30 px left and right on a 900 px wide canvas.
        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(pt.x + canvas.getWidth() / 30, pt.y + canvas.getHeight() / 30, canvas.getWidth() - pt.x - canvas.getWidth() / 30, canvas.getHeight() - pt.y - canvas.getHeight() / 30), p);

        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(canvas.getHeight() / 10);
        int rci;
        // The label is drawn only when the plate's position exists in both TIDs and Richtig;
        // Richtig has 18 entries, so plates from index 18 on show no number.
        for (rci = 0; rci < TIDs.length && currentID != TIDs[rci]; rci++) ;
        if (TIDs.length > rci && Richtig.length > rci)
            canvas.drawText(Richtig[rci], canvas.getWidth() / 10, canvas.getHeight() * 9 / 10, paint);

        // Non-MES devices get only the plate and its label, and touchRect stays unset, which
        // onTouched relies on.
        if (myActivity.myPolaphor.devType != Defs.MES)
            return features;


        int sideSize = myActivity.myPolaphor.mySpc.getSmallerSide();
        // Boxes are d wide, an eighth of the screen's smaller side: with 800 px, d is 100, the
        // green box is centred 250 px right of and 250 px below the centre, and the red one 250 px
        // straight below it.
        int d = sideSize / 8;
        int d2 = d / 2;

        touchRect = new Rect[2];

        Point pt1 = new Point(center.x + d * 5 / 2, center.y + d * 5 / 2);
        Point pt2 = new Point(center.x, center.y + d * 5 / 2);
        touchRect[0] = new Rect(pt1.x - d2, pt1.y - d2, pt1.x + d2, pt1.y + d2);
        touchRect[1] = new Rect(pt2.x - d2, pt2.y - d2, pt2.x + d2, pt2.y + d2);

        int i = TIDs.length;
        // Searches from the end for the id; if it is absent, i finishes at 0.
        for (; i > 0 && TIDs[--i] != currentID; ) ;

        p.setStrokeWidth(Draw.getSmallerSide(canvas) / 100 + 1);

        // With k only 0 and 1, the conditions reduce to k == 0 and k == 1: the green box gets a
        // check mark and the red box a cross.
        for (int k = 0; k <= 1; k++) {
            p.setStyle(Paint.Style.STROKE);

            p.setColor(k == 1 ? Color.RED : Color.GREEN);
            p.setStrokeWidth(sideSize / 100 + 1);
            if (k < 0) continue; //k<0 um die Testbuttons auszublenden.
            canvas.drawRect(touchRect[k], p);

            int d3 = d * 3 / 4;
            Point ctp = new Point((touchRect[k].left + touchRect[k].right) / 2, (touchRect[k].bottom + touchRect[k].top) / 2);
            if (k < 0 ? results[i] == 2 : k == 0) {
                p.setColor(Color.GREEN);
                canvas.drawLine(ctp.x - d3 * 6 / 15, ctp.y - d3 * 5 / 15, ctp.x - d3 * 4 / 15, ctp.y + d3 / 3, p);
                canvas.drawLine(ctp.x + d3, ctp.y - d3 / 2, ctp.x - d3 / 3, ctp.y + d3 / 3, p);
            }
            if (k < 0 ? results[i] == 4 : k == 1) {
                p.setColor(Color.RED);
                canvas.drawLine(ctp.x - d3, ctp.y - d3, ctp.x + d3, ctp.y + d3, p);
                canvas.drawLine(ctp.x - d3, ctp.y + d3, ctp.x + d3, ctp.y - d3, p);
            }
        }

        // On MES devices with an open exam, the patient data is printed in the top-left corner,
        // offset by a twentieth of the width in both directions.
        if (myActivity.diaExam != null && myActivity.myPolaphor.devType == Defs.MES) {
            Point mBrennWPt = new Point(canvas.getWidth() / 20, canvas.getWidth() / 20);
            Draw.PatData(canvas, mBrennWPt, myActivity.diaExam);
        }


        return features;
    }


    /**
     * Bounds are inclusive on every side. Box 0 stores 2 and box 1 stores 4 for the current plate,
     * mirrors this into the active button's counters and status, and returns 5. A tap outside both
     * boxes, or an id not in TIDs, returns 0. touchRect must already exist from show's MES branch.
     */
    public int onTouched(Point touchedPoint) {
        for (int i = 0; i <= 1; i++) {
            if (touchedPoint.x >= touchRect[i].left && touchedPoint.x <= touchRect[i].right && touchedPoint.y >= touchRect[i].top && touchedPoint.y <= touchRect[i].bottom) {
                for (int rci = 0; rci < TIDs.length; rci++) {
                    if (currentID == TIDs[rci]) {
                        results[rci] = (i == 0) ? 2 : 4;

                        if (myActivity.bino != null) {
                            if (myActivity.bino.aktiverBtn != null) {
                                if (results[rci] == 2) {
                                    myActivity.bino.aktiverBtn.OptoRichtige = 1;
                                    myActivity.bino.aktiverBtn.OptoFalsche = 0;
                                    myActivity.bino.aktiverBtn.setStatus(2);
                                } else if (results[rci] == 4) {

                                    myActivity.bino.aktiverBtn.setStatus(1);
                                    myActivity.bino.aktiverBtn.OptoFalsche = 1;
                                    myActivity.bino.aktiverBtn.OptoRichtige = 0;
                                } else
                                    myActivity.bino.aktiverBtn.setStatus(0);
                                // The count is set to one rather than incremented, so a second tap
                                // replaces the earlier verdict.
                                myActivity.bino.aktiverBtn.OptoAnzahl = 1;

                            }
                        }

                        return 5;
                    }
                }
            }
        }
        return 0;
    }

    private Rect[] touchRect;
    /**
     * Name the touchRect indices: 0 is the green confirm box and 1 the red reject box.
     */
    final private static int RECT_OK = 0;
    final private static int RECT_No = 1;


    /**
     * Richtig holds the number printed under each plate, indexed like TIDs; Falsch is not read in
     * this class.
     */
    String[] Richtig = {"12", " 8", "29", " 5", " 3", "15", "74", " 6", "45", " 5", " 7", "16", "73", "26", "  ", "  ", "42", "XX"};
    String[] Falsch = {"12 (R/G)", " 3 (R/G)", "70 (R/G)", " 2 (R/G)", " 5 (R/G)", "17 (R/G)", "21 (R/G)", "  ", "  ", "  ", "  ", " ", " ", " ", "  ", " 6->Protanopie, 2->Deuteranopie", " 2->Protanopie, 4->Deuteranopie", " 5 (R/G)"};


    /**
     * Appends the localized correct or not-correct line for the plate whose id is parsed from
     * text; any other result yields just the plain name.
     */
    public String getTitle(String text) {
        if (results == null) return "Ishihara";

        int id = getId(text);
        String s = "Ishihara", s2 = "", s3 = "";


        Resources res = myActivity.getResources();
        for (int i = 0; i < TIDs.length; i++)
            if (TIDs[i] == id) {
                if (results[i] == 2) s += "\n\n" + res.getString(R.string.correct);
                if (results[i] == 4) s2 += "\n\n" + res.getString(R.string.not_correct);

                break;
            }
        return s + s2 + s3;
    }

    /**
     * Exports one value per judged plate under a key built from its TID, e.g. S0011100s17004
     * labelled Ishihara Tafel 2, with 1 for correct and 0 for wrong. Plates at 0 or 3 are skipped,
     * and the method returns 0 in every case.
     */
    @Override
    public int gdt() {

        for (int i = 0; i < results.length; i++) {

            String resString = String.format(Locale.GERMAN, "Ishihara Tafel %d", i + 1);


            switch (results[i]) {

                case 0: // gar nicht
                    break;
                case 2: //richtig
                    myActivity.gdt.set("Ishihara", GDT_Tools.Messwert(new String(String.format("S0011100s%05d", TIDs[i])), resString, 1, 1));
                    break;
                case 3: //ok
                    break;
                case 4: //falsch
                    myActivity.gdt.set("Ishihara", GDT_Tools.Messwert(new String(String.format("S0011100s%05d", TIDs[i])), resString, 0, 1));
                    break;
            }
        }
        return 0;
    }
}
