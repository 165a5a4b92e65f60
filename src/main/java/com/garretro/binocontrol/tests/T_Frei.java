/*
 * Draws five optotype symbols for one of five sub-tests (IDs 42000 to 42400), plus an OK and a No
 * field, and records a state for each symbol. show parses a command string into eye, distance,
 * set, visus step and grid layout, stores these in fields and draws from them. onTouched then
 * hit-tests against the rectangles show built and passes the index to t_Pos, so show must run
 * before any touch. All states live in the six-dimensional results array, where 1 means open, 2
 * correct and 4 wrong, and the sub-test index comes from currentID. gdt later turns the counts of
 * correct and wrong answers into measurement records.
 */
package com.garretro.binocontrol.tests;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ScrollView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT;
import com.garretro.binocontrol.gdt.GDT_Tools;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.Locale;

public class T_Frei extends T_LEER {
    /**
     * Number of symbols per screen and also the number of sub-tests; it sizes both the first and
     * the last dimension of results.
     */
    static final int ANZAHL_GRUPPE = 5;
    static int zeit[] = { 12,  2,  3,  4,   6,  8,  9,  10};

    static final int ANZAHL_DISTANZEN = 2;
    static final int NAH = 0;
    static final int FERN = 1;

    /**
     * Set to true by onTouched and to false by t_Pos when a symbol itself is touched, so it tells
     * OK/No touches apart from symbol touches when t_Pos builds its return value.
     */
    boolean abbruch = true;
    int countTouches = 0;
    static final int ANZAHL_SAETZE = 8;
    static final int ANZAHL_AUGEN = 3;
    static final int RECHTS = 0;
    static final int LINKS = 1;
    static final int BEIDE = 2;
    static final int ANZAHL_VISEN = 8;
    /**
     * Names per sub-test index, used in GDT test names; the order matches the IDs that init stores
     * in TIDs.
     */
    String[] optotypeString = {"LeaLike", "Snellen", "Landolt", "Numbers", "Letters"};
    /**
     * Acuity per visus index in hundredths, e.g. index 3 gives 50, shown as 0.50.
     */
    int[] milliVisi = {20, 32, 40, 50, 63, 70, 80, 100};

    int[][][][][][] results;     //ANZAHL_GRUPPE ANZAHL_DISTANZEN ANZAHL_SAETZE ANZAHL_AUGEN ANZAHL_VISEN ANZAHL_GRUPPE
    /**
     * Index 0..4 of the currently active symbol; OK and No are applied to this slot.
     */
    int optotype;
    int distance;

    int nah_fern = -1;
    int auge;
    int visus;
    int satz;
    Dialog diaStop;
    ScrollView controlView;
    LinkedList<Integer> TIDsR;
    public T___Features features = new T___Features();
    int dist = 0;

    // convert TestID in sub-test-number 0..4
    int pos() {
        // Returns -1 when currentID is not in the list; callers use the result directly as the
        // first index of results.
        int[] TIDs = getIDs();
        for (int i = 0; i < TIDs.length; i += 1) {
            if (currentID == TIDs[i])
                return i;
        }
        return -1;
    }

    @Override
    public void initResults() {
        // Every entry starts at 1, the open state; touch logic and the GDT export count only
        // entries equal to 2 or 4.
        results = (int[][][][][][]) Array.newInstance(int.class, ANZAHL_GRUPPE, ANZAHL_DISTANZEN, ANZAHL_SAETZE,
                ANZAHL_AUGEN, ANZAHL_VISEN, ANZAHL_GRUPPE);
        for (int a = 0; a < results.length; a++)
            for (int b = 0; b < results[a].length; b++)
                for (int c = 0; c < results[a][b].length; c++)
                    for (int d = 0; d < results[a][b][c].length; d++)
                        for (int e = 0; e < results[a][b][c][d].length; e++)
                            for (int f = 0; f < results[a][b][c][d][e].length; f++)
                                results[a][b][c][d][e][f] = 1;
    }

    @Override
    public String getStartCmd() {
        // For example, TIDs[0] = 42000 gives S8011000s42000.
        return String.format("S8011000s%05d", TIDs[0]);
    }

    @Override
    public void initResults(int TestID) {
        // Resets only the block of the sub-test whose ID matches; an unknown ID leaves results
        // untouched. results must already have been allocated by initResults().
        for (int i = 0; i < TIDs.length; i += 1)
            if (TIDs[i] == TestID) {
                for (int a = 0; a < results[i].length; a++)
                    for (int b = 0; b < results[i][a].length; b++)
                        for (int c = 0; c < results[i][a][b].length; c++)
                            for (int d = 0; d < results[i][a][b][c].length; d++)
                                for (int e = 0; e < results[i][a][b][c][d].length; e++)
                                    results[i][a][b][c][d][e] = 1;
                break;
            }
    }

    /**
     * Only the low byte is returned, so a stored value is read modulo 256, while t_setState stores
     * the full value.
     */
    private int t_getState(int i) {
        return results[pos()][distance][satz][auge][visus][i] % 256;
    }

    private void t_setState(int i, int State) {
        results[pos()][distance][satz][auge][visus][i] = State;
    }

    @Override
    public void init(MainActivity BC) {
        myActivity = BC;
        // The order of these IDs defines the first index of results and the matching names in
        // optotypeString.
        TIDs = new int[]{42000, 42100, 42200, 42300, 42400};
        initResults();
    }

    // writes one GDT measurement per answered optotype group of every sub-test
    @Override
    public int gdt() {
        for (int pos = 0; pos < results.length; pos += 1) {
            String Dist[] = new String[]{"@DN", "@DF"};
            // Only sets 0 and 1 are scanned out of the eight in results; set 1 is written as the
            // digit 5 in the code, the same '5' that show maps to set 1.
            for (int dist = 0; dist < 2; ++dist)
                for (int satz2 = 0; satz2 < 2; satz2 += 1)
                    for (int auge2 = 0; auge2 < results[pos][dist][satz2].length; auge2 += 1)
                        for (int visus2 = 0; visus2 < results[pos][dist][satz2][auge2].length; visus2 += 1) {
                            int richtig = 0, falsch = 0;
                            for (int i = 0; i < results[pos][dist][satz2][auge2][visus2].length; i += 1) {
                                if (results[pos][dist][satz2][auge2][visus2][i] % 256 == 2)
                                    richtig += 1;
                                if (results[pos][dist][satz2][auge2][visus2][i] % 256 == 4)
                                    falsch += 1;
                            }
                            // t is the number of symbols that were judged; open entries (1) are
                            // not counted.
                            int t = richtig + falsch;
                            if (t != 0) {   // mindestens ein Optotyp wurde bewertet
                                String seite = "";
                                char augetemp = ' ';
                                switch (auge2) {
                                    case 0:
                                        seite = "Auge R";
                                        augetemp = '8';
                                        break;
                                    case 1:
                                        seite = "Auge L";
                                        augetemp = '4';
                                        break;
                                    case 2:
                                        seite = "binokular";
                                        augetemp = '0';
                                        break;
                                }
                                String Dist2 = Dist[dist];
                                GDT gdt = myActivity.gdt;
                                // For the right eye, set 1, visus 3, sub-test 42100 and far
                                // distance, this yields S80A8053s42100@DF.
                                String testcode = String.format("S%c0A80%01d%01ds%05d%s", augetemp, satz2 * ANZAHL_GRUPPE, visus2, TIDs[pos], Dist2);
                                // For example: Optotype: Snellen, Auge R, Visus, followed by 0.5
                                // as formatted by GDT_Tools.fmt.
                                String testName = String.format("Optotype: %s, %s, Visus %s", optotypeString[pos], seite, GDT_Tools.fmt(milliVisi[visus2] / 100.0));
                                // The score passed is richtig correct out of t judged symbols.
                                gdt.set("??????", GDT_Tools.Messwert(testcode, testName, richtig, t));
                            }
                        }
        }
        return 0;
    }

    @Override
    public T___Features show(Canvas canvas, String s) {
        // A pressed button restarts on the first symbol.
        if (btn_pressed) {
            optotype = 0;
            btn_pressed = false;
        }
        // Reads the five digits after the first 's' as the sub-test ID, e.g. ...s42200... gives
        // 42200.
        currentID = myActivity.atoi(s.substring(s.indexOf('s') + 1, s.indexOf('s') + 1 + 5));
        // When results was never allocated, Start switches currentID to the first sub-test,
        // replacing the ID just parsed. The new array holds zeros, not the open state 1.
        if (results == null) {
            Start(TIDs[0]);
            results = (int[][][][][][]) Array.newInstance(int.class, ANZAHL_GRUPPE, ANZAHL_DISTANZEN, ANZAHL_SAETZE,
                    ANZAHL_AUGEN, ANZAHL_VISEN, ANZAHL_GRUPPE);
        }
        // Seven rectangles: indices 0..4 for symbols, RECT_OK (5) and RECT_No (6). They stay in
        // the field for onTouched.
        touchRect = new Rect[7];
        Draw.fillBg(canvas, Color.WHITE);
        // The character at index 2 selects the eye; any other value keeps the previous eye.
        switch (s.charAt(2)) {
            case '0':
                auge = BEIDE;
                break;
            case '4':
                auge = LINKS;
                break;
            case '8':
                auge = RECHTS;
                break;
        }
        int columns = s.charAt(4) - '0';
        int layout = s.charAt(5) - '0';
        if (s.contains("@DN"))
            distance = NAH;
        else
            distance = FERN;
        for (int i = 0; i < 6; i++)
            touchRect[i] = new Rect();
        int smallerSide = getSmallerSide(canvas);
        int size = smallerSide / 8;
        Point center = new Point(myActivity.myScreen.x / 2, myActivity.myScreen.y / 2);
        // A '5' at index 7 selects set 1 and any other digit selects set 0; the digit at index 8
        // is the visus index into milliVisi.
        satz = s.charAt(7) - '0' == 5 ? 1 : 0;
        visus = s.charAt(8) - '0';
        // Keeps the active slot within 0..4.
        if (optotype >= ANZAHL_GRUPPE)
            optotype = 4;
        Paint paint = new Paint();
        paint.setStrokeWidth(getSmallerSide(canvas) / 100 + 1);
        // OK sits two and a half symbol sizes right of and below the centre; No sits directly
        // below the centre at the same height.
        int offset = size * 5 / 2;
        Point okCenter = new Point(center.x + offset, center.y + offset);
        Point noCenter = new Point(center.x, center.y + offset);
        int half = size / 2;
        touchRect[RECT_OK] = new Rect(okCenter.x - half, okCenter.y - half, okCenter.x + half, okCenter.y + half);
        touchRect[RECT_No] = new Rect(noCenter.x - half, noCenter.y - half, noCenter.x + half, noCenter.y + half);
        for (int i = 0; i <= RECT_No; i++) {
            if (i < ANZAHL_GRUPPE) {
                // layout 2 leaves the third position free
                int slot = (i >= 2 && layout == 2 ? 1 : 0) + i;
                // With 3 columns, 6/3 is 2, so the column term is slot%3-1. With center.x 540 the
                // step is 180, giving x = 360, 540 or 720. Rows sit one size above or below the
                // centre. Layout 2 with 3 columns puts symbols 0 and 1 in the top row and symbols
                // 2 to 4 in the bottom row.
                Point p = new Point(center.x + center.x * 2 / 6 * (slot % columns - (3 - 6 / columns)),
                        center.y + (slot / columns * 2 - 1) * size);
                touchRect[i] = new Rect(p.x - half, p.y - half, p.x + half, p.y + half);
                int[] ids = getIDs();
                int idx;
                // Same lookup as pos(); idx ends at ids.length if currentID is missing.
                for (idx = 0; idx < ids.length && currentID != ids[idx]; idx++) {
                }
                // CalcDir.dir picks the index into the sign-name array of the current sub-test for
                // this slot, based on the sub-test, distance, set, eye, visus and slot.
                int dir = CalcDir.dir(0, idx, distance, satz, auge, visus, i);
                // The active symbol is drawn black and the others light grey.
                paint.setColor(i == optotype ? Color.BLACK : Color.LTGRAY);
                paint.setStyle(Paint.Style.FILL);
                Bitmap bitmap;
                switch (currentID) {
                    case 42000:
                        bitmap = myActivity.myOptotype.SignAlpha("child", String.format("%s", signname_child[dir]), size);
                        break;
                    case 42100:
                        bitmap = myActivity.myOptotype.SnellenAlpha(signname_snellen[dir], size);
                        break;
                    case 42200:
                        bitmap = myActivity.myOptotype.LandoltAlpha(signname_landolts[dir], size);
                        break;
                    case 42300:
                        bitmap = myActivity.myOptotype.SignAlpha("numbers", String.format("%d", signname_numbers[dir]), size);
                        break;
                    case 42400:
                        bitmap = myActivity.myOptotype.SignAlpha("letters", String.format("%c", signname_letters[dir]), size);
                        break;
                    default:
                        bitmap = null;
                        break;
                }
                // An unknown sub-test ID stops drawing and returns null, leaving
                // wait_for_refresh_after_touched unchanged.
                if (bitmap == null)
                    return null;
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight() / 2, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
            // Eye markers follow the eye under test; binocular draws both.
            switch (auge) {
                case RECHTS:
                    Draw.R(canvas);
                    break;
                case LINKS:
                    Draw.L(canvas);
                    break;
                case BEIDE:
                    Draw.L(canvas);
                    Draw.R(canvas);
                    break;
            }
            paint.setColor(i == RECT_No ? Color.RED : Color.GREEN);
            paint.setStrokeWidth(smallerSide / 100 + 1);
            // Only the OK and No fields get a frame; symbols are drawn without one.
            if (i >= RECT_OK)
                canvas.drawRect(touchRect[i], paint);
            int markSize = size * 3 / 4;
            Point m = new Point((touchRect[i].left + touchRect[i].right) / 2,
                    (touchRect[i].bottom + touchRect[i].top) / 2);
            // tick for correct answers and the OK field
            if (i >= RECT_OK ? i == RECT_OK : results[pos()][distance][satz][auge][visus][i] == 2) {
                paint.setColor(Color.GREEN);
                int third = markSize / 3;
                canvas.drawLine(m.x - markSize * 6 / 15, m.y - markSize * 5 / 15, m.x - markSize * 4 / 15, m.y + third, paint);
                canvas.drawLine(m.x + markSize, m.y - markSize / 2, m.x - third, m.y + third, paint);
            }
            // cross for wrong answers and the No field
            if (i >= RECT_OK ? i == RECT_No : results[pos()][distance][satz][auge][visus][i] == 4) {
                paint.setColor(Color.RED);
                canvas.drawLine(m.x - markSize, m.y - markSize, m.x + markSize, m.y + markSize, paint);
                canvas.drawLine(m.x - markSize, m.y + markSize, m.x + markSize, m.y - markSize, paint);
            }
        }
        // Patient data is drawn only while an exam dialog exists.
        if (myActivity.diaExam != null) {
            int margin = canvas.getWidth() / 20;
            Draw.PatData(canvas, new Point(margin, margin), myActivity.diaExam);
        }
        wait_for_refresh_after_touched = false;
        return features;
    }

    /**
     * Moves optotype to the first slot that is still open; if no slot is open, the active slot
     * stays where it is.
     */
    private void t_next() {
        for (int jj = 0; jj < ANZAHL_GRUPPE; ++jj)
            if (t_getState(jj) == 1) {
                optotype = jj;
                return;
            }
    }

    private int t_OK(int jj) {
        // OK (index 5) marks the active symbol correct and No (index 6) marks it wrong; then the
        // next open symbol becomes active.
        results[pos()][distance][satz][auge][visus][optotype] = (jj == ANZAHL_GRUPPE ? 2 : 4);
        t_next();
        return 0;
    }

    private int t_Landolt(int pos) {
        optotype = pos;
        return 0;
    }

    /**
     * Handles a touch on rectangle pos. It returns 2 when only the active symbol changed, 3 when
     * nothing ends, and 6 when the visus step changed. At three correct or three wrong answers it
     * returns 6 or 10; with an active button it returns 2 instead when the touch was on a symbol.
     */
    public int t_Pos(int pos) {
        // The local copy is compared at the end to detect a move to the next visus step.
        int visus = this.visus;
        if (pos < ANZAHL_GRUPPE) {
            abbruch = false;
            // An already judged symbol flips between 2 and 4, so a second touch turns correct into
            // wrong and back again.
            if (t_getState(pos) != 1)
                t_setState(pos, t_getState(pos) == 2 ? 4 : 2);
            else if (pos == optotype) {   // zweiter Klick aufs gleiche Opto
            } else if (results[pos()][distance][satz][auge][visus][pos] % 256 == 1) // Klick auf ein anderes, noch offenes Opto: dieses aktiv setzen
            {
                // Touching another open symbol only makes it active and returns 2, without
                // counting anything.
                t_Landolt(pos);
                return 2;
            }
        } else
            t_OK(pos);

        // Counts the judged symbols in the current eye, set and visus block after the change.
        int richtige = 0, falsche = 0;
        for (int po = 0; po < ANZAHL_GRUPPE; po += 1) {
            if (results[pos()][distance][satz][auge][this.visus][po] % 256 == 2)
                richtige += 1;
            if (results[pos()][distance][satz][auge][this.visus][po] % 256 == 4)
                falsche += 1;
        }

        // Test- Ergebnis In Statusleiste des Buttons zeigen. Wird erst bei >0 sichtbar
        if (myActivity.bino != null && myActivity.bino.aktiverBtn != null) {
            myActivity.bino.aktiverBtn.OptoRichtige = richtige;
            myActivity.bino.aktiverBtn.OptoFalsche = falsche;
            myActivity.bino.aktiverBtn.OptoAnzahl = ANZAHL_GRUPPE;
            // With an active button, three wrong answers set status 1 and three correct ones set
            // status 2; otherwise any answer sets status 4. Bit 8 or 4 is added only when abbruch
            // is still true, i.e. the touch came through OK or No.
            if (falsche >= 3) {
                myActivity.bino.aktiverBtn.setStatus(1);
                optotype = 0;
                return (abbruch ? 8 : 0) | 2;
            }
            if (richtige >= 3) {
                optotype = 0;
                myActivity.bino.aktiverBtn.setStatus(2);
                return (abbruch ? 4 : 0) | 2;
            }
            if (falsche > 0 || richtige > 0)
                myActivity.bino.aktiverBtn.setStatus(4);
        }

        // Without an active button, the same thresholds return 6 or 10 regardless of abbruch. Five
        // slots cannot hold three of each, so the order of the checks does not matter.
        if (richtige >= 3) {
            optotype = 0;
            return 6;
        } else if (falsche >= 3)
        {
            optotype = 0;
            return 10;
        } else if (optotype >= ANZAHL_GRUPPE) {
            optotype = 0;
            visus++;
        }
        // Wraps past the last of the eight visus steps back to 0.
        if (visus >= ANZAHL_VISEN)
            visus = 0;

        if (visus != this.visus) {
            optotype = 0;
            return 6;
        } else
            return 3;
    }

    int satz(int visus) {
        return 0;
    }

    @Override
    public int onTouched(Point p) {
        // Reset before the hit test so t_Pos can tell OK/No touches from symbol touches.
        abbruch = true;
        dist = 0;
        // dist becomes 0x21 when the last description mentions Satz 2, otherwise 0.
        String desc = myActivity.getLastDescription();
        if (desc.contains("Satz 1"))
            dist = 0;
        if (desc.contains("Satz 2"))
            dist = 0x21;

        // Edges count as inside, and the first matching rectangle in the order 0..6 wins. A touch
        // outside all of them returns 2.
        for (int i = 0; i <= RECT_No; i += 1) {
            if (p.x >= touchRect[i].left && p.x <= touchRect[i].right && p.y >= touchRect[i].top && p.y <= touchRect[i].bottom)
                return t_Pos(i);
        }
        return 2;
    }

    static final int ANZAHL_OPTOTYPEN_MAX = ANZAHL_GRUPPE;
    final char[] signname_snellen = {'n', 'e', 's', 'w'};
    final String[] signname_child = {"01", "02", "03", "04"};
    final int[] signname_numbers = {0, 2, 3, 5, 6, 8, 9};

    final char[] signname_letters = {'A', 'C', 'D', 'E', 'F', 'H', 'K', 'L', 'N', 'O', 'P', 'R', 'T', 'V', 'Z'};

    final int[] signname_landolts = {12, 2, 3, 4, 6, 8, 9, 10};

    private Rect touchRect[];

    /**
     * OK and No follow directly after the five symbol slots, at indices 5 and 6.
     */
    private static final int RECT_OK = ANZAHL_OPTOTYPEN_MAX;
    private static final int RECT_No = ANZAHL_OPTOTYPEN_MAX + 1;

    @Override
    public String getProtocol(int i) {
        // Uses only the five-digit ID from getID(), e.g. p42300; i is not read.
        return new String() + String.format("p%05d", getID());
    }

    @Override
    public boolean Start(int id) {
        // Both branches return true; only currentID may change.
        if (id == currentID)
            return true;
        currentID = id;
        return true;
    }

    /**
     * Whole numbers lose their decimals, so 2.0 gives 2. Other values go through %s, which uses
     * Double.toString, so 0.5 gives 0.5 with a point despite the German locale.
     */
    public static String fmt(double d) {
        long l = (long) d;
        return ((d == l ? String.format(Locale.GERMAN, "%d", l) : String.format(Locale.GERMAN, "%s", d)));
    }

    @Override
    public Drawable getDrawable(String choice) {

        // Builds a thumbnail from a Landolt ring, an optional distance symbol, the eye letter and
        // the acuity. Characters are read relative to the first 'S': pos+1 is the eye and pos+7 is
        // the visus index.
        int pos = choice.indexOf('S');
        String descr = "", XXX;
        if (choice.contains("@")) {
            int disPos = choice.lastIndexOf('@');
            // The text after the last '@' is used only if that '@' lies after the 'S'; for
            // example, ...@D40 gives D40.
            descr = (pos < disPos) ? descr = choice.substring(disPos + ("@").length()) : "";
        }

        Bitmap sym = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.m4);
        // Each side of the thumbnail is 5/11 of the matching side of the m4 resource.
        Bitmap bm = Bitmap.createBitmap((sym.getWidth() * ANZAHL_OPTOTYPEN_MAX) / 11, (sym.getHeight() * ANZAHL_OPTOTYPEN_MAX) / 11, sym.getConfig());
        Canvas canvas = new Canvas(bm);

        Draw.fillBg(canvas, Color.WHITE);
        Bitmap res = myActivity.myOptotype.Landolt(10, 44);
        canvas.drawBitmap(res, 10.0f, 10.0f, null);

        // D0 adds an infinity symbol in the upper right, 4/10 of the thumbnail wide, with its
        // height scaled to keep the aspect ratio.
        if (descr.contains("D0")) {
            sym = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.infty);
            Rect b = new Rect(0, 0, sym.getWidth(), sym.getHeight());
            Rect b2 = new Rect();
            int width = bm.getWidth() * 4 / 10;
            b2.left = bm.getWidth() * 5 / 10;
            b2.top = bm.getHeight() * 2 / 10;
            b2.right = b2.left + width;
            b2.bottom = b2.top + (sym.getHeight() * width) / sym.getWidth();
            canvas.drawBitmap(sym, b, b2, null);
        }
        // D30, D33 and D40 add a book icon with the text after the D written on it, e.g. 40 for
        // D40.
        if (descr.contains("D30") || descr.contains("D33") || descr.contains("D40")) {

            sym = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.buch_trans);
            XXX = descr;
            Rect b = new Rect(0, 0, sym.getWidth(), sym.getHeight());
            Rect b2 = new Rect();
            int width = bm.getWidth() * 15 / 40;
            int height = (sym.getHeight() * width) / sym.getWidth();
            b2.left = bm.getWidth() * 5 / 10;
            b2.top = bm.getHeight() * 1 / 20;
            b2.right = b2.left + width;
            b2.bottom = b2.top + height;
            canvas.drawBitmap(sym, b, b2, null);

            Paint paint = new Paint();
            paint.setTextSize(30);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));

            canvas.drawText(XXX.substring(1), b2.left + width / 5, b2.top + height * 2 / 3, paint);

        }
        Paint paint = new Paint();
        // Text size is one fifth of the thumbnail width plus one.
        paint.setTextSize((bm.getWidth() / ANZAHL_OPTOTYPEN_MAX) + 1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // '4' gives L, '8' gives R, and any other character gives B.
        String eye = choice.charAt(pos + 1) == '4' ? "L" : "B";
        eye = choice.charAt(pos + 1) == '8' ? "R" : eye;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(eye, bm.getWidth() * 0.1f, bm.getHeight() * 0.8f, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The digit at pos+7 indexes milliVisi, so '2' draws 0.40; the digits 8 and 9 draw no
        // acuity.
        int vi = choice.charAt(pos + 7) - 0x30;
        if (vi < milliVisi.length)
            canvas.drawText(String.format("%.2f", milliVisi[vi] / 100.0f), bm.getWidth() * 0.9f, bm.getHeight() * 0.8f, paint);
        Drawable d = new BitmapDrawable(myActivity.getResources(), bm);
        return d;
    }

    @Override
    public String getTitle(String choice) {
        // Builds two lines: the eye label with its side, then the visus label with its value. For
        // example, '8' and '6' give right and 0.80. An eye character other than 8, 4 or 0 leaves
        // the side empty.
        Resources res = myActivity.getResources();
        int id = getId(choice);
        String s = "";
        switch (id) {
            default:
                {
                    int pos = choice.indexOf('S');
                    s = res.getString(R.string.eye) + ":     \t";
                    switch (choice.charAt(pos + 1)) {
                        case '8':
                            s += res.getString(R.string.right);
                            break;
                        case '4':
                            s += res.getString(R.string.left);
                            break;
                        case '0':
                            s += res.getString(R.string.binocular);
                            break;
                    }
                    s += "\n";
                    s += res.getString(R.string.visus) + ":     \t";
                    s += String.format("%.2f", milliVisi[(choice.charAt(pos + 7) - 0x30)] / 100.0f);
                    choice.lastIndexOf("@D");
                }
                break;
        }
        return s;
    }

    @Override
    public boolean CanStart() {
        // Always false, whatever state the test is in.
        return false;
    }

}
