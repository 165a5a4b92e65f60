/*
 * Draws the shared building blocks of a printed test report onto an Android Canvas: scaled result
 * symbols, debug corner marks, gray section headers and rectangles. It also holds constants and
 * colours that the test-specific subclasses reuse. Callers pass a pos array {x, y};
 * setTestUeberschrift moves its y down and returns the same array, so one array threads through
 * blocks stacked vertically. The static flags change output for every subclass at once.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garretro.binocontrol.R;

public class T extends LP
{
    /**
     * Bit flags for ShowFormatting's mode; combine them with OR, e.g. LEFT|TOP = 3 draws both
     * left-edge strokes.
     */
    static public final int TOP = 1;
    static public final int LEFT = 2;
    static public final int RIGHT = 4;
    static public final int BUTTOM = 8;

    static public final int TabOffset = 80; // Randbreite bis erste Zelle
    static private final int SCALE_X = 14;
    static private final int SCALE_Y = 14;
    static private final int DX = 2;
    static private final int DY = -6;

    static public final int colorGood = Color.rgb(0, 100, 0);
    static public final int colorBad = Color.rgb(100, 0, 0);

    static final public int colorMinor = Color.rgb(80, 80, 80);
    static final public int colorStd = Color.rgb(40, 40, 40);

    static public boolean showFormatting = false;
    /**
     * When true, a subclass attach method returns pos unchanged for a block that has no data.
     */
    static public boolean hideEmpty = true;

    /**
     * Decodes the drawable on every call and draws it at 1/SCALE_X by 1/SCALE_Y of its pixel size,
     * shifted by DX, DY. For example, a 140x140 bitmap at (100, 50) lands in (102, 44)-(112, 54).
     * Returns a new {x, y} array, not the caller's.
     */
    static private int [] showRes(Canvas canvas, int x, int y, int res)
    {
        Bitmap bm = BitmapFactory.decodeResource( GDT_Printer.myActivity.getResources(),res );
        int dx = bm.getWidth();
        int dy = bm.getHeight();

        Paint p = new Paint();
        Rect rt = new Rect(x+DX, y+DY , (dx/SCALE_X+x+DX), (dy/SCALE_Y+y+DY));
        canvas.drawBitmap(bm, new Rect(0, 0, dx, dy), rt, p);

        int [] pos = {x,y};

        return pos;
    }

    static int [] showOK(Canvas canvas, int x, int y)
    {
        return showRes(canvas, x, y, R.drawable.sym_ok);
    }

    static int [] showFALSE(Canvas canvas, int x, int y)
    {
        return showRes(canvas, x, y, R.drawable.sym_false);
    }

    /**
     * Each mode bit draws a 20-pixel stroke at one edge of a block taken as 500 pixels wide from
     * pos[0]; the result tells whether anything was drawn.
     */
    static public boolean ShowFormatting(Canvas canvas, int [] pos, int mode)
    {
        if(showFormatting == false) return false;

        Paint p = new Paint();

        if((mode & LEFT)   != 0) { canvas.drawLine(pos[0]       , pos[1]     , pos[0]+20       , pos[1], p); }
        if((mode & TOP)    != 0) { canvas.drawLine(pos[0]       , pos[1]+20  , pos[0]         , pos[1], p); }
        if((mode & RIGHT)  != 0) { canvas.drawLine(pos[0]+500   , pos[1]     , pos[0]+500-20   , pos[1], p); }
        if((mode & BUTTOM) != 0) { canvas.drawLine(pos[0]+500   , pos[1]-20  , pos[0]+500      , pos[1], p); }

        return true;
    }

    static public int [] setTestUeberschrift(Canvas canvas, int [] pos, String indx, String res)
    {
        return setTestUeberschrift(canvas, pos, indx, new String[] {res});
    }
    /**
     * Paints two bars, the second shifted 35 pixels left, each with a white outlined box near its
     * right end, then the title. Subtitle lines appear only when the first entry is non-null and
     * non-empty. Starting at y = 100, the title sits at 109; one subtitle line is drawn at 127 and
     * 145 is returned, or 127 is returned without a subtitle.
     */
    static public int [] setTestUeberschrift(Canvas canvas, int [] pos, String indx, String res[])
    {
        Paint p2 = new Paint();

        pos[1] += 9;
        for(int r=0; r<=1; r++) {
            p2.setColor(Color.rgb(230, 230, 230));
            p2.setStyle(Paint.Style.FILL);
            relRect(canvas, pos[0]-r*35-1, pos[1]-10, 490, 14, p2);

            p2.setColor(Color.rgb(255, 255, 255));
            p2.setStyle(Paint.Style.FILL);
            relRect(canvas, pos[0]-r*35-1+490-15, pos[1]-8, 10, 10, p2);

            p2.setStyle(Paint.Style.STROKE);
            p2.setColor(colorStd);
            relRect(canvas, pos[0]-r*35-1+490-15, pos[1]-8, 10, 10, p2);
        }
        canvas.drawText(indx, pos[0], pos[1], fonts[4].paint);

        if(res.length>0 && res[0] != null && res[0].length()>0) {
            pos[1] += 9;
            for (String l : res) {
                pos[1] += 9;
                canvas.drawText(l, pos[0], pos[1], fonts[2].paint);
            }
        }
        pos[1] += 18;
        return pos;
    }

    static public PrintResult.Messwert [] getArray(int r) {
        return new PrintResult.Messwert[r];
    }
    static public PrintResult.Messwert [][] getArray(int r, int c) {
        return new PrintResult.Messwert[r][c];
    }
    static public PrintResult.Messwert getArray() {
        return null;
    }
    static public void relRect(Canvas canvas, int x, int y, int dx, int dy, Paint paint)
    {
        canvas.drawRect(x, y, x+dx, y+dy, paint);
    }
    static public void drawCheckBox(Canvas canvas, int x, int y)
    {
        relRect(canvas, 9+x, -7+y, 9, 9, drawPaint);
    }
}
