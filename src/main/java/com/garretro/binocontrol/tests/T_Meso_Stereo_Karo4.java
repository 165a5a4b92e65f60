/*
 * Runs a stereo test over several pages, each tied to an angle in winkel. show draws a diamond
 * with four rings (top, left, right, bottom); the page's target ring in aktiv is drawn dark with a
 * white copy shifted left and down. The page number is a digit read from the id string, and show
 * keeps it, together with the centre point, for onTouched. onTouched picks a ring by the tap's
 * direction from the centre and stores column × 256 plus 2 (correct) or 4 (wrong). gdt exports one
 * value per answered page, and getTitle reports the page's outcome.
 */
package com.garretro.binocontrol.tests;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Tools;

public class T_Meso_Stereo_Karo4 extends T_LEER {
    private Rect[] touchRect;
    int[] results;
    public T_Meso_Stereo_Karo4() {
    }

    /**
     * Its length sets the size of results, so the page digit must stay in 0..5.
     */
    public static final int[] winkel = {800, 600, 400, 200, 100, 50};
    /**
     * Ring offsets by index: 0 up, 1 left, 2 right, 3 down, since screen y grows downward.
     */
    int[][] shiftArray = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
    /**
     * Index into shiftArray of the target ring for each page.
     */
    int[] aktiv = {0, 2, 1, 3, 1, 0};
    @Override
    public void initResults() {
        results = new int[winkel.length];
    }

    @Override
    public void init(MainActivity activity) {
        TIDs = new int[]{41100};
        myActivity = activity;
        initResults();
    }

    /**
     * Set by show; until then onTouched returns 0.
     */
    Point center;
    int page; //Nummer der aktuellen Seite - d.h. Winkel

    @Override
    public T___Features show(Canvas canvas, String id) {
        currentID = getId(id);
        // Example: if the character six places after the first 'S' is '3', page is 3 and the angle
        // is 200.
        page = (id.charAt(id.indexOf('S') + 6) - '0');

        center = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        Draw.fillBg(canvas, 0xff000000);

        // Example: a smaller side of 800 gives a ring diameter of 100 and a diamond half-side of
        // 200.
        int quadrat = Draw.getSmallerSide(canvas);
        int kreis = quadrat / 8; //Durchmesser
        int diamant = quadrat / 4; //Radius

        center = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
        touchRect = new Rect[4]; //Touch-Bereich


        p.setStyle(Paint.Style.STROKE);

        p.setStrokeWidth(kreis / 6 + 1);
        p.setColor(0xffffffff);

        // Translating and rotating by 45 degrees turns the rounded square into a diamond; restore
        // keeps the later drawing unrotated.
        canvas.save();
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.rotate(45);
        canvas.drawRoundRect(new RectF(-diamant, -diamant, diamant, diamant), diamant / 4, diamant / 4, p);
        canvas.restore();

        // Example: diamant 200 places each ring 120 pixels from the centre.
        int shiftFactor = 3 * diamant / 5;
        for (int k = 0; k < 4; k++) {
            int x = center.x + shiftFactor * shiftArray[k][0];
            int y = center.y + shiftFactor * shiftArray[k][1];
            Point point = new Point(x, y);
            p.setColor(0xffcccccc);
            if (aktiv[page] == k ) p.setColor(0xff444444); //Richtige Seite dunkelgrau
            touchRect[k] = new Rect(x, y, x, y);

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(kreis / 5 + 1);
            canvas.drawCircle(x, y, kreis / 2, p);
            p.setStrokeWidth(kreis / 6 + 1);
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, kreis / 4, p);

            if (aktiv[page] == k) { //Schattenimitation links unten
                // Example: quadrat 800 shifts the white copy by -12 in x and +9 in y.
                int[] xyShift = {-quadrat / 70 - 1, quadrat / 100 + 1};
                p.setColor(0xffffffff);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(kreis / 5 + 1);
                canvas.drawCircle(x + xyShift[0], y + xyShift[1], kreis / 2, p);
                p.setStrokeWidth(kreis / 6 + 1);
                p.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + xyShift[0], y + xyShift[1], kreis / 4, p);
            }
            // Marks the answered ring with io when it is the target and with x otherwise.
            if (results != null && results[page] != 0 && results[page] / 256 == k)
                if (results[page] / 256 == aktiv[page])
                    Draw.io(canvas, point);
                else Draw.x(canvas, point);
        }
        // The centre dot uses whatever colour and fill style the paint was left with after the
        // last ring.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, kreis / 4, p);

        if (myActivity.diaExam != null) {
            int abstand = canvas.getWidth() / 20;
            Draw.PatData(canvas, new Point(abstand, abstand), myActivity.diaExam);
        }
        return features;
    }

    @Override
    public int onTouched(Point Position) {
        if (center == null) return 0;
        // Each test matches the 90° wedge around one axis, e.g. dx 10, dy -40 gives up, index 0;
        // taps on a diagonal or at the centre match none and leave the result unchanged.
        int dx = Position.x - center.x;
        int dy = Position.y - center.y;
        boolean tj = dy > 0 && Math.abs(dx) < dy;
        if (tj)
            results[page] = (aktiv[page] == 3 ? 2 : 4) + 256 * 3;
        tj = -dy > 0 && Math.abs(dx) < -dy;
        if (tj)
            results[page] = (aktiv[page] == 0 ? 2 : 4) + 256 * 0;
        tj = dx > 0 && Math.abs(dy) < dx;
        if (tj)
            results[page] = (aktiv[page] == 2 ? 2 : 4) + 256 * 2;
        tj = -dx > 0 && Math.abs(dy) < -dx;
        if (tj)
            results[page] = (aktiv[page] == 1 ? 2 : 4) + 256 * 1;

        if (myActivity.bino != null && myActivity.bino.aktiverBtn != null) {
            // Status 1 for wrong, 2 for correct, 0 while unanswered.
            myActivity.bino.aktiverBtn.setStatus(0);
            if (results[page] % 256 == 4)myActivity.bino.aktiverBtn.setStatus(1);
            else if (results[page] % 256 == 2)myActivity.bino.aktiverBtn.setStatus(2);
            else myActivity.bino.aktiverBtn.setStatus(0);
            myActivity.bino.aktiverBtn.OptoAnzahl = 1;
        }
        // Returns 6 for correct, 10 for wrong, and 0 when this page has no answer yet.
        if (results[page] % 256 == 2) return 6;
        else if (results[page] % 256 == 4) return 10;
        else return 0;
    }

    @Override
    public int gdt() {
        // Each answered page gives a value of 1.0 or 0.0 out of 1.0, with the page digit written
        // into the ID string.
        for (int i = 0; i < results.length; i++) {
            if (results[i] != 0)
                myActivity.gdt.set("...", GDT_Tools.Messwert(new String(String.format("S00110%01d0s%05d", i, TIDs[0])), String.format("Stereo (%d\") ", winkel[i]), (results[i] % 256) == 2 ? 1.0F : 0.0F, 1.0F));
        }
        return 0;
    }

    @Override
    public String getTitle(String t_id) {
        Resources res = myActivity.getResources();
        String text_bold = res.getString(R.string.title_t_karo);
        // Reads the page digit the same way show does.
        int i = t_id.charAt(t_id.indexOf('S') + 6) - '0';
        text_bold += String.format(" (%d\") :", winkel[i]) + "\n";

        if (results == null) return text_bold;
        // Code 2 sets bit 0x02 and code 4 sets bit 0x04, so an unanswered page adds neither line.
        if ((results[i] & 0x02) != 0) text_bold += "\n" + res.getString(R.string.correct) + ".";
        if ((results[i] & 0x04) != 0) text_bold += "\n" + res.getString(R.string.not_correct) + ".";
        return text_bold;
    }
}
