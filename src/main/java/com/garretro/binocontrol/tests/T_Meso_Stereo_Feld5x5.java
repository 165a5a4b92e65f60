/*
 * Runs a 5×5 stereo grid on black. Each row holds one target ring (the column in aktiv): a grey
 * ring plus a white copy shifted left and down, drawn among plain light rings. A tap stores a
 * per-row code of column × 256 plus 2 for correct or 4 for wrong. onTouched tallies all rows and
 * updates the active button. gdt and getTitle summarise the same codes. show must run before
 * onTouched because it fills touchRect.
 */
package com.garretro.binocontrol.tests;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Tools;

public class T_Meso_Stereo_Feld5x5 extends T_LEER {
    /**
     * One code per row: 0 means unanswered, otherwise 256 × column + 2 or 4.
     */
    int[] results;
    /**
     * 1-based column of the target ring in each row.
     */
    int[] aktiv = {4, 1, 3, 5, 2};
    private Rect[] touchRect;

    public T_Meso_Stereo_Feld5x5() {

    }

    @Override
    public void initResults() {
        results = new int[5];
    }

    @Override
    public void init(MainActivity activity) {
        TIDs = new int[]{41200};
        myActivity = activity;
        initResults();
    }

    @Override
    public T___Features show(Canvas canvas, String id) {
        currentID = getId(id);

        Draw.fillBg(canvas, 0xff000000);

        // Example: a smaller side of 800 gives a ring diameter of 100 and a cell spacing of 133.
        int quadrat = Draw.getSmallerSide(canvas);
        int circle = quadrat / 8;
        int kreuz_dist = quadrat / 6;
        // Cells are indexed i + j * 5, with i the column and j the row.
        touchRect = new Rect[25]; //Touch-Bereich

        p.setStyle(Paint.Style.STROKE);

        for (int j = 0; j < 5; j++)
            for (int i = 0; i < 5; i++) {
                int correctiev = 0;
                p.setColor(0xffcccccc);
                p.setStrokeWidth(circle / 8 + 1);
                if (i == aktiv[j] - 1) {
                    p.setStrokeWidth(circle / 7 + 1);
                    p.setColor(0xff888888);
                    canvas.drawCircle(canvas.getWidth() / 2 + kreuz_dist * (i - 2), canvas.getHeight() / 2 + kreuz_dist * (j - 2), circle / 2, p);
                    p.setColor(0xffffffff); //Richtiger Kreis weiß
                    correctiev = (int) p.getStrokeWidth() / 2 + 1;
                }
                // Square of side kreuz_dist centred on the cell; neighbouring squares share edges.
                touchRect[i + j * 5] = new Rect(canvas.getWidth() / 2 + kreuz_dist * (i - 2) - kreuz_dist / 2, canvas.getHeight() / 2 + kreuz_dist * (j - 2) - kreuz_dist / 2, canvas.getWidth() / 2 + kreuz_dist * (i - 2) + kreuz_dist / 2, canvas.getHeight() / 2 + kreuz_dist * (j - 2) + kreuz_dist / 2);
                // The result 0 test is needed because code 0 / 256 would otherwise match column 0
                // in an unanswered row.
                if (results[j] != 0 && results[j] / 256 == i)
                    if (i == aktiv[j] - 1)
                        Draw.io(canvas, new Point(canvas.getWidth() / 2 + kreuz_dist * (i - 2), canvas.getHeight() / 2 + kreuz_dist * (j - 2)));
                    else Draw.x(canvas, new Point(canvas.getWidth() / 2 + kreuz_dist * (i - 2), canvas.getHeight() / 2 + kreuz_dist * (j - 2)));
                canvas.drawCircle(canvas.getWidth() / 2 - correctiev + kreuz_dist * (i - 2), correctiev / 2 + canvas.getHeight() / 2 + kreuz_dist * (j - 2), circle / 2, p);
            }
        if (myActivity.diaExam != null) {
            int abstand = canvas.getWidth() / 20;
            Draw.PatData(canvas, new Point(abstand, abstand), myActivity.diaExam);
        }
        return features;
    }

    @Override
    public int onTouched(Point Position) {
        int correct = 0, wrong = 0;
        for (int j = 0; j < 5; j++)
            for (int i = 0; i < 5; i++)
                if (Position.x >= touchRect[i + j * 5].left && Position.x <= touchRect[i + j * 5].right && Position.y >= touchRect[i + j * 5].top && Position.y <= touchRect[i + j * 5].bottom) {
                    // Example: row 1 has aktiv 1, so tapping column 0 stores 2, while tapping
                    // column 3 stores 4 + 768 = 772.
                    results[j] = (i + 1 == aktiv[j] ? 2 : 4) + 256 * i;
                    // All rows are recounted from the stored codes; % 256 strips the column.
                    for (int k = 0; k < 5; k++) {
                        int result = results[k];
                        if (result % 256 == 2) correct++;
                        if (result % 256 == 4) wrong++;
                    }
                    if (myActivity.bino != null && myActivity.bino.aktiverBtn != null) {
                        myActivity.bino.aktiverBtn.OptoRichtige = correct;
                        myActivity.bino.aktiverBtn.OptoFalsche = wrong;
                        myActivity.bino.aktiverBtn.OptoAnzahl = 5;
                        // Three or more wrong gives status 1; otherwise three or more correct
                        // gives status 2; any other answer gives status 4.
                        if (wrong >= 3) myActivity.bino.aktiverBtn.setStatus(1);
                        else if (correct >= 3) myActivity.bino.aktiverBtn.setStatus(2);
                        else if (wrong > 0 || correct > 0) myActivity.bino.aktiverBtn.setStatus(4);
                    }
                    // Returns 6 once all five rows are answered, 3 while some remain, and 2 when
                    // no cell was hit.
                    return correct + wrong == 5 ? 6 : 3;
                }
        return 2;
    }

    @Override
    public int gdt() {
        int resultsok = 0;
        int resultswrong = 0;
        // Any non-zero code other than 2 counts as wrong.
        for (int i = 0; i < 5; i++) {
            int res = results[i];
            if (res % 256 == 2) resultsok++;
            else if (res != 0) resultswrong++;
        }
        // Exports correct answers against the number of answered rows, and only if at least one
        // row was answered.
        if (resultsok > 0 || resultswrong > 0)
            myActivity.gdt.set("??????", GDT_Tools.Messwert(String.format("S0011100s%05d", TIDs[0]), String.format("Stereo Test 5x5 (100\") "), resultsok, resultsok + resultswrong));
        return 0;
    }

    @Override
    public String getTitle(String t_id) {
        Resources res = myActivity.getResources();
        String text_bold = res.getString(R.string.title_t_5x5) + ":" + "\n";

        if (results == null) return text_bold;
        int testdone = 0, correct = 0;
        for (int r : results) {
            if (r != 0) testdone++;
            // Bit 0x02 is set only for code 2, because column × 256 leaves the low byte untouched.
            if ((r & 0x02) != 0) correct++;
        }
        text_bold += "\n" + res.getString(R.string.state) + String.format(": %d ", testdone) + res.getString(R.string.of) + String.format(" %d ", 5) + res.getString(R.string.done) + ". " + String.format("%d ", correct) + res.getString(R.string.correct);
        return text_bold;
    }
}
