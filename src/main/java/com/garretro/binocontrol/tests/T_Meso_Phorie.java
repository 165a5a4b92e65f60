/*
 * Runs the phoria test in a horizontal or a vertical layout. show draws seven coloured, numbered
 * circles in a row or column, plus a marker (a bar with a wedge tip) placed at the stored result.
 * onTouched turns a tap into a result from -3 to +3 for the current test ID and pushes it to the
 * active button. Results sit in an array parallel to TIDs, with -5 meaning no answer yet. gdt
 * exports them and getTitle formats them. init must run before show, and show before onTouched,
 * because show builds the touch bands.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.gdt.GDT_Tools;

public class T_Meso_Phorie extends T_LEER {
    /**
     * Rebuilt on each show call, and onTouched reads it, so it holds nothing before the first
     * show.
     */
    private Rect[] touchRect;
    /**
     * One entry per TIDs entry: -5 when unanswered, otherwise the chosen offset -3..3.
     */
    int[] results;
    /**
     * One colour per circle; the vertical layout uses them in reverse order.
     */
    int colors[] = {Color.rgb(0x35, 0x5e, 0xd4), Color.rgb(0x2b, 0x83, 0xaa), Color.rgb(0x20, 0xa8, 0x80),
            Color.rgb(0x16, 0xcd, 0x56), Color.rgb(0x5a, 0x8f, 0x54), Color.rgb(0x9e, 0x51, 0x51),
            Color.rgb(0xe2, 0x13, 0x4e)};

    public T_Meso_Phorie() {
    }

    /**
     * With seven circles, RECT_No / 2 = 3 is the middle index, which maps to result 0.
     */
    private static final int RECT_No = 7;

    @Override
    public void initResults() {
        results = new int[TIDs.length];
        for (int i = 0; i < TIDs.length; i++) results[i] = -5;
    }

    @Override
    public T___Features show(Canvas canvas, String id) {
        currentID = getId(id);

        features.bgColor = Draw.fillBg(canvas, 0xffffffff);

        myActivity.shownT = this;
        // An ID not found in TIDs also keeps -5, so it is drawn like an unanswered test.
        int res = -5; //-5: noch kein Ergebnis
        for (int i = 0; i < TIDs.length; i++) if (TIDs[i] == currentID) res = results[i];
        int color;
        // Without an answer the marker sits at the centre (offset 0) in light grey; after an
        // answer it is black.
        if (res == -5) {
            res = 0;
            color = 0xffcccccc;
        } else {
            color = 0xff000000;
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Sizes scale with the canvas, e.g. w = 1200 gives radius 41 and lineLength 26.
        int radius = w / 30 + 1;
        int kreuz_dist = h / 4;
        int lineLength = w / 50 + 2;
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);

        touchRect = new Rect[RECT_No]; //Touch-Bereich

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(w / 100 + 1);
        textPaint.setTextSize(w / 15);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);

        switch (currentID) {
            case 40900:
                int offset = - h / 10;
                int step = w / 8;
                int mid_y = h / 2 + offset;

                // The marker moves one circle spacing per unit of result, e.g. w = 1200, step 150,
                // res -2 gives x = 300.
                int kreuz_x = w / 2 + step * res;
                canvas.drawRect(kreuz_x - lineLength / 2, mid_y - kreuz_dist / 2 - 1, kreuz_x + lineLength / 2, mid_y + kreuz_dist / 2 + 1, p);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(0);
                // Draws vertical lines that get shorter away from the marker's axis, forming a
                // filled wedge whose tip points down toward the circle row; i / 2 makes each
                // column be drawn twice.
                for (int i = 0; i < lineLength * 2; i++) {
                    canvas.drawLine(kreuz_x + i / 2, mid_y + kreuz_dist / 2 + (lineLength - i), kreuz_x + i / 2, mid_y + kreuz_dist / 2 - lineLength, p);
                    canvas.drawLine(kreuz_x - i / 2, mid_y + kreuz_dist / 2 + (lineLength - i), kreuz_x - i / 2, mid_y + kreuz_dist / 2 - lineLength, p);
                }
                p.setColor(0xff000000);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(w / 90 + 1);
                for (int i = 0; i < RECT_No; i++) {
                    // Circles are centred on w / 2, e.g. w = 1200 puts them at x = 150, 300, ...
                    // 1050.
                    int x = w / 2 + step * (i - RECT_No / 2);
                    int y = mid_y;
                    rectPaint.setColor(colors[i]);
                    canvas.drawCircle(x, y + kreuz_dist, radius - 1, rectPaint);
                    canvas.drawCircle(x, y + kreuz_dist, radius, p);
                    // Each band is a full-height column one step wide; neighbours share an edge,
                    // and onTouched takes the first match.
                    touchRect[i] = new Rect(x - step / 2, 1, x + step / 2, h - 1);
                    // Labels run 1..7 from left to right.
                    canvas.drawText(String.format("%01d", i + 1), x, h / 2 + kreuz_dist * 5 / 4, textPaint);

                }
                break;
            case 5037:
            case 41000: //vert
                offset = - w / 10;
                step = h / 8;
                int mid_x = w / 2 + offset;

                // Only the marker's y follows the result; the bar stays centred on the offset
                // mid_x.
                int kreuz_y = h / 2 + step * res;
                canvas.drawRect(mid_x - kreuz_dist / 2 - 1, kreuz_y - lineLength / 2, mid_x + kreuz_dist / 2 + 1, kreuz_y + lineLength / 2, p);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(0);
                // Same wedge as above but turned, its tip pointing right toward the circle column.
                for (int i = 0; i < lineLength * 2; i++) {
                    canvas.drawLine(mid_x + kreuz_dist / 2 + (lineLength - i), kreuz_y + i / 2, mid_x + kreuz_dist / 2 - lineLength, kreuz_y + i / 2, p);
                    canvas.drawLine(mid_x + kreuz_dist / 2 + (lineLength - i), kreuz_y - i / 2, mid_x + kreuz_dist / 2 - lineLength, kreuz_y - i / 2, p);
                }
                p.setColor(0xff000000);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(w / 90 + 1);

                Rect bounds = new Rect();
                // The height of "1", measured with p, pushes each label baseline down by two
                // thirds of that height.
                p.getTextBounds("1", 0, 1, bounds);
                for (int i = 0; i < RECT_No; i++) {
                    int y = h / 2 + step * (i - RECT_No / 2);
                    // Reversed colours, so the top circle gets the last colour.
                    rectPaint.setColor(colors[RECT_No - 1 - i]);
                    canvas.drawCircle(mid_x + kreuz_dist, y, radius - 1, rectPaint);
                    canvas.drawCircle(mid_x + kreuz_dist, y, radius, p);
                    touchRect[i] = new Rect(1, y - step / 2, w, y + step / 2);
                    // Labels run 7 at the top down to 1 at the bottom.
                    canvas.drawText(String.format("%01d", RECT_No - i), w / 2 + kreuz_dist * 5 / 4, y + bounds.height() * 2 / 3, textPaint);

                }
                break;
        }
        if (myActivity.diaExam != null) {
            int abstand = canvas.getWidth() / 20;
            Draw.PatData(canvas, new Point(abstand, abstand), myActivity.diaExam);
        }

        return null;
    }

    @Override
    public int onTouched(Point Position) {
        // Band index i becomes result i - 3, so the leftmost or topmost band gives -3; e.g. the
        // horizontal band labelled 5 (i = 4) gives +1.
        for (int i = 0; i < RECT_No; i++)
            if (Position.x >= touchRect[i].left && Position.x <= touchRect[i].right && Position.y >= touchRect[i].top && Position.y <= touchRect[i].bottom) {
                for (int j = 0; j < TIDs.length; j++)
                    if (TIDs[j] == currentID) {
                        results[j] = i - 3;
                        if (myActivity.bino != null && myActivity.bino.aktiverBtn != null) {
                            // Status 2 marks a zero offset and status 1 any other offset.
                            myActivity.bino.aktiverBtn.OptoRichtige = results[j];
                            myActivity.bino.aktiverBtn.OptoAnzahl = -2;
                            myActivity.bino.aktiverBtn.text_zweite_Zeile = String.format("%d DPT", results[j]);
                            myActivity.bino.aktiverBtn.setStatus(results[j] == 0 ? 2 : 1);
                        }
                        // Returns 6 after a recorded tap, and 0 when no band matched or currentID
                        // is not in TIDs.
                        return 6;
                    }
            }
        return 0;
    }

    @Override
    public int gdt() {
        for (int i = 0; i < TIDs.length; i++) {
            // The -5 sentinel is skipped; each value is exported as result + 4, so 1..7 against a
            // maximum of 7.0, and index 0 is named horizontal.
            if (results[i] > -4 && results[i] < 4)
                myActivity.gdt.set("??????", GDT_Tools.Messwert(String.format("S0011000s%05d", TIDs[i]), String.format("Phorie %s", (i == 0) ? "horizontal" : "vertikal"), results[i] + 4, 7.0F));
        }
        return 0;
    }

    @Override
    public void init(MainActivity activity) {
        // Index 0 is horizontal and index 1 vertical; gdt and getTitle rely on this order.
        TIDs = new int[]{40900, 41000};
        myActivity = activity;
        initResults();
    }

    @Override
    public String getTitle(String t_id) {
        // Any ID other than 40900 is treated as vertical and reads results[1].
        boolean hor = getId(t_id) == 40900;
        String text_bold = "Phorie test:\n" + ((hor) ? "horizontal" : "vertical");
        if (results == null) return text_bold;
        int i = hor ? results[0] : results[1];
        if (i == -5) text_bold += "---";
        else {
            text_bold += ": ";
            text_bold += String.format(" %01d prism diopters ", i);
            // The sign of the result picks the phoria name, with a different pair of names for
            // each axis.
            text_bold += i == 0 ? "(normal)" : hor ? ((i < 0) ? "(esophorie)" : "(exophorie)") : (i < 0 ? "(hyperphorie)" : "(hypophorie)");

        }
        return text_bold;
    }
}
