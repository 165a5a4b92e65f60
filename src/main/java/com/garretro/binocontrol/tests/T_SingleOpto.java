/*
 * Runs a single-line optotype acuity test in five variants (test IDs 43000–43400): it draws five
 * symbols in a row plus an OK and a No box, and records a correct/wrong verdict for each symbol.
 * show() decodes the last shown command string into the shared OptoState fields, draws the row
 * from those fields, and unlocks touch input. onTouched() then either asks the device to move the
 * highlighted symbol or marks it, and AbbruchKriterium() ends the line after three equal verdicts.
 * getTitle(), getDrawable() and gdt() read the same results array to build labels, icons and
 * report entries.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.VAS;
import com.garretro.binocontrol.gdt.GDT_Tools;

import java.text.DecimalFormatSymbols;

public class T_SingleOpto extends T_LEER {
    /**
     * Indexed as [group][distance][set][eye][visus][symbol]; each cell holds 1 for unanswered, 2
     * for correct or 4 for wrong, and every reader in this class tests those three codes.
     */
    int[][][][][][] results;

    ScrollView controlView;
    VAS myVAS;

    /**
     * Seven hit boxes: indices 0–4 are the symbols and RECT_OK/RECT_No are the control boxes;
     * show() fills them and onTouched() tests taps against them, so no tap is handled before the
     * first show().
     */
    private Rect[] touchRect;
    private TableRow[][] tr;

    /**
     * Set from the command string in show() or by Start(); getGroupe(), drawOptotype() and pos()
     * all depend on it.
     */
    int currentID;

    static final int ANZAHL_OPTOTYPEN_MAX = 5;
    static final int ANZAHL_VISUS = 8;
    static final int ANZAHL_AUGEN = 3;
    /**
     * Only two sets are reachable because the set comes from one digit d as d / 5, and gdt()
     * reports just these two, although the array is sized with ANZAHL_SAETZE.
     */
    static final int ANZAHL_SATZ = 2;
    static final int ANZAHL_SAETZE = 8;
    static final int ANZAHL_VISEN = 8;
    static final int ANZAHL_DARSTELLUNGEN = 5;
    static final int ANZAHL_DISTANZEN = 2;

    static final int ANZAHL_GRUPPE = 5;

    static final int NAH = 0;
    static final int FERN = 1;


    /**
     * Static fields shared by every instance: show() writes them all, and touch handling, drawing
     * and AbbruchKriterium() read them to address the current row of results.
     */
    static class OptoState {
        static final int BIN = 2;
        static final int LEFT = 1;
        static final int RIGHT = 0;

        static int index;
        static int eye;
        static int set; // Satz
        static int groupe;
        static char eyeChar;
        static int distance;
        static int pVisus;    // 0-7 Sehschärfen
    }

    public T___Features features = new T___Features();

    /**
     * Starts locked and is cleared only at the end of show(); it is set again whenever a command
     * is sent, so taps are ignored until the device answers and the screen is redrawn.
     */
    boolean touchSperre = true;
    /**
     * Indices into touchRect directly after the five symbol boxes; show() and onTouched() loop up
     * to RECT_No inclusive.
     */
    private static final int RECT_OK = 5;
    private static final int RECT_No = 6;


    @Override
    public void init(MainActivity myActivity) {
        this.myActivity = myActivity;


        // The position of an ID in this array is its group index in results, so the order must
        // match getGroupe() and the optotype names in optotypeString.
        int[] IDs = { 43000, 43100, 43200,
                43300, 43400
        };

        TIDs = IDs;

        initResults();
    }

    @Override
    public void initResults() {
        // The group dimension has ANZAHL_GRUPPE entries and must equal the number of IDs in TIDs,
        // because initResults(int) and gdt() use TIDs positions as group indices.
        results = new int[ANZAHL_GRUPPE][ANZAHL_DISTANZEN][ANZAHL_SAETZE][ANZAHL_AUGEN][ANZAHL_VISEN][ANZAHL_OPTOTYPEN_MAX];
        for (int optotype=0;optotype < results.length;optotype++) {
            for (int distanz = 0; distanz < results[optotype].length; distanz++) {
                for (int satz = 0; satz < results[optotype][distanz].length; satz++) {
                    for (int augen = 0; augen < results[optotype][distanz][satz].length; augen++) {
                        for (int visus = 0; visus < results[optotype][distanz][satz][augen].length; visus++) {
                            for (int symbol = 0; symbol < results[optotype][distanz][satz][augen][visus].length; symbol++) {
                                results[optotype][distanz][satz][augen][visus][symbol] = 1; // nicht beantwortet
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initResults(int ID) {
        // Resets only the group whose position in TIDs matches ID; an unknown ID leaves results
        // untouched.
        for (int optotypen = 0; optotypen < TIDs.length; optotypen++) {
            if (TIDs[optotypen] == ID) {
                for (int distanz = 0; distanz < results[optotypen].length; distanz++) {
                    for (int satz = 0; satz < results[optotypen][distanz].length; satz++) {
                        for (int augen = 0; augen < results[optotypen][distanz][satz].length; augen++) {
                            for (int visus = 0; visus < results[optotypen][distanz][satz][augen].length; visus++) {
                                for (int symbol = 0; symbol < results[optotypen][distanz][satz][augen][visus].length; symbol++) {
                                    results[optotypen][distanz][satz][augen][visus][symbol] = 1; // nicht beantwortet
                                }
                            }
                        }
                    }
                }
                // IDs are distinct, so the search stops at the first match.
                break;
            }
        }
    }
    /**
     * Only the two control boxes are placed here; entries 0–4 stay empty until show() overwrites
     * them. With Bildgröße 100 and a 1080x1920 screen, OK is centred at (790,1210), spanning
     * 740–840 by 1160–1260, and No at (540,1210).
     */
    private Rect[] getTouchRect(int Bildgröße) {
        Rect[] rect = new Rect[7];
        for (int i = 0;i < rect.length;i++) rect[i] = new Rect();

        Point mitte = new Point(myActivity.myScreen.x / 2,myActivity.myScreen.y / 2);

        Point landolt = new Point(mitte.x + Bildgröße * 5 / 2, mitte.y + Bildgröße * 5 / 2);
        Point medfehler = new Point(mitte.x, mitte.y + Bildgröße * 5 / 2);
        rect[5].left  = landolt.x - Bildgröße / 2;
        rect[5].right = landolt.x + Bildgröße / 2;
        rect[5].top   = landolt.y - Bildgröße / 2;
        rect[5].bottom= landolt.y + Bildgröße / 2;

        rect[6].left  = medfehler.x - Bildgröße / 2;
        rect[6].right = medfehler.x + Bildgröße / 2;
        rect[6].top   = medfehler.y - Bildgröße / 2;
        rect[6].bottom= medfehler.y + Bildgröße / 2;
        return rect;
    }

    /**
     * Labels for the eight visus steps; they hold the same values as milliVisi / 100, and the
     * visus digit of a command indexes both arrays.
     */
    final String VisusStrings[] = {
            "0.2", "0.32", "0.4", "0.5", "0.63", "0.7", "0.8", "1.0",
    };
    final char[] signname_snellen = { 'n', 'e', 's', 'w' };
    final String[] signname_child = { "01", "02", "03", "04" };
    /**
     * Each symbol's entry in these name tables is picked by the index that CalcDir.dir returns in
     * drawOptotype().
     */
    final int[] signname_numbers = { 0, 2, 3, 5, 6, 8, 9 };
    final char[] signname_letters = { 'A', 'C', 'D', 'E', 'F', 'H', 'K', 'L', 'N', 'O', 'P', 'R', 'T', 'V', 'Z' };

    final int[] signname_landolts = { 12,2,3,4,6,8,9,10 };
    String[] optotypeString = { "LeaLike", "Snellen", "Landolt", "Numbers", "Letters" };

    int[] milliVisi = { 20,32,40,50,63,70,80,100 };

    /**
     * Switches on the field currentID, not the argument, so show() sets currentID before calling
     * it; any other ID gives -1.
     */
    int getGroupe(int ID) {
        switch (currentID) {
            case 43000:
                return 0;
            case 43100:
                return 1;
            case 43200:
                return 2;
            case 43300:
                return 3;
            case 43400:
                return 4;
            default:
                return -1;
        }
    }

    @Override
    public T___Features show(Canvas canvas, String myLastShown) {
        Log.e("TOUCH","show_start");

        // Fills the background and records the string that later answers and redraws are based on.
        features.bgColor = Draw.fillBg(canvas, Color.WHITE);
        lastShown = myLastShown;
        Point mitte = new Point(myActivity.myScreen.x / 2, myActivity.myScreen.y / 2);

        myVAS = myActivity.myPolaphor;
        // Reads the five characters after the first 's' as the test ID.
        currentID = myActivity.atoi(myLastShown.substring(myLastShown.indexOf('s') + 1, myLastShown.indexOf('s') + 1 + 5));

        // One digit encodes both the symbol and the set: '7' gives index 7 % 5 = 2 and set 7 / 5 =
        // 1. The digit sits at position 7 and the visus at 8, one place later than in the string
        // touchedLandolt() sends (positions 6 and 7), so the stored string is read with a
        // one-character prefix.
        OptoState.index    = (myLastShown.charAt(7) - '0') % ANZAHL_OPTOTYPEN_MAX;
        OptoState.set      = (myLastShown.charAt(7) - '0') / ANZAHL_OPTOTYPEN_MAX;
        OptoState.pVisus   = (myLastShown.charAt(8) - '0');

        OptoState.groupe = getGroupe(currentID);

        // The eye code at position 2 is mapped by getEye() to 0 right, 1 left or 2 binocular.
        OptoState.eyeChar = myLastShown.charAt(2);
        OptoState.eye = getEye(OptoState.eyeChar);

        // 0 = Nahamonokularteil, 1 = Fernamonokularteil
        if (myLastShown.contains("@DN")) OptoState.distance = NAH;
        else OptoState.distance = FERN;

        Paint paint = new Paint();
        int sidelength = myActivity.myPolaphor.mySpc.getSmallerSide();
        paint.setStrokeWidth(myActivity.myPolaphor.mySpc.getSmallerSide() / 100 + 1);

        // One symbol cell is an eighth of the shorter display side, and the same size is used for
        // the control boxes and the symbol bitmaps.
        int Bildgröße = sidelength / 8;
        touchRect = getTouchRect(Bildgröße);

        // One pass per box: 0–4 place and draw a symbol, and 5–6 draw the OK/No frames; both kinds
        // then get their check or cross marks.
        for (int i = 0; i <= RECT_No; i++) { // 5 Optotypen + OK + Nicht OK

            if (i < ANZAHL_OPTOTYPEN_MAX) { // zum Controll (OK/No) darf nicht dargestellt werden
                // Five symbols spaced a third of the half-width apart, centre at index 2; with
                // mitte.x = 540 the step is 1080 / 6 = 180, giving x = 180, 360, 540, 720, 900.
                Point symbol = new Point(mitte.x + mitte.x * 2 / 6 * (i - 2), mitte.y); // Mitte ist immer Index 2
                touchRect[i] = new Rect(symbol.x - Bildgröße / 2, symbol.y - Bildgröße / 2, symbol.x + Bildgröße / 2, symbol.y + Bildgröße / 2);

                drawOptotype(canvas, paint, i, symbol);
            }
            paint.setColor(i == RECT_No? Color.RED: Color.GREEN);
            paint.setStrokeWidth(sidelength / 100 + 1);
            if (i >= RECT_OK) {
                canvas.drawRect(touchRect[i], paint);
            }
            int s = Bildgröße * 3 / 4;
            Point symbol = new Point((touchRect[i].left + touchRect[i].right) / 2, (touchRect[i].bottom + touchRect[i].top) / 2);
            // For the control boxes this always draws a check in OK; for a symbol, it draws one
            // only when its result is 2.
            if (i >= RECT_OK ? i == RECT_OK : results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][i] == 2) {
                paint.setColor(Color.GREEN);

                canvas.drawLine(symbol.x - s * 6 / 15, symbol.y - s * 5 / 15, symbol.x - s * 4 / 15, symbol.y + s / 3, paint);
                canvas.drawLine(symbol.x + s, symbol.y - s / 2, symbol.x - s / 3, symbol.y + s / 3, paint);
            }
            // Same choice for the cross: always in the No box, and on a symbol only when its
            // result is 4.
            if (i >= RECT_OK ? i == RECT_No: results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][i] == 4) {
                paint.setColor(Color.RED);
                canvas.drawLine(symbol.x - s , symbol.y - s, symbol.x + s, symbol.y + s, paint);
                canvas.drawLine(symbol.x - s , symbol.y + s, symbol.x + s, symbol.y - s, paint);
            }
        }

        if (myActivity.diaExam != null) {
            Point born = new Point(canvas.getWidth() / 20, canvas.getWidth() / 20);
            Draw.PatData(canvas, born,  myActivity.diaExam);
        }

        // The table row for the current set and visus is highlighted only if the table has been
        // built.
        if (tr != null) tr[OptoState.set][OptoState.pVisus].setBackgroundColor(color_active);

        // Unlocked last, so taps during drawing fall on the early return in onTouched().
        touchSperre = false;
        Log.e("TOUCH","show_finished");
        return features;
    }


    @Override
    public int [] getIDs() {
        return TIDs;
    }

    /**
     * Counts the verdicts of the current row. Three wrong give 10 and three correct give 6; both
     * cannot happen at once with five symbols, so the different order of checks in the two
     * branches yields the same result. For example, correct, correct, wrong, correct gives
     * richtige 3 and returns 6.
     */
    int AbbruchKriterium() {

        int richtige = 0;
        int falsche = 0;
        for (int i = 0;i < ANZAHL_OPTOTYPEN_MAX;i++) {
            if (results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][i] == 2) richtige++;
            if (results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][i] == 4) falsche++;
        }


        // The active button shows the counts and status only while it belongs to this test; status
        // 1, 2 or 4 marks failed, passed or partly answered.
        if (myActivity.bino != null && myActivity.bino.aktiverBtn != null)
        if (myActivity.bino.aktiverBtn.test == this) {


            myActivity.bino.aktiverBtn.OptoRichtige = richtige;
            myActivity.bino.aktiverBtn.OptoFalsche  = falsche;
            myActivity.bino.aktiverBtn.OptoAnzahl   = ANZAHL_OPTOTYPEN_MAX;

            if (falsche >= 3) {
                myActivity.bino.aktiverBtn.setStatus(1);
                return 10;
            }
            if (richtige >= 3)  {
                myActivity.bino.aktiverBtn.setStatus(2);
                return 6;
            }
            if (falsche > 0 || richtige > 0)
                myActivity.bino.aktiverBtn.setStatus(4);
        }

        // Without a matching button, the same thresholds still decide the return value; 0 means
        // the line goes on.
        if (richtige >= 3)
            return 6;
        if (falsche >= 3)
            return 10;
        return 0;
    }


    /**
     * Touching a symbol other than the highlighted one sends a command that moves the highlight
     * there and locks input until the redraw. Touching the highlighted one toggles its verdict and
     * returns 3.
     */
    int touchedLandolt(int index) {
        if (index != OptoState.index) {
            // The digit index + set * 5 keeps the current set: touching index 3 in set 1 with
            // visus 4, right eye and far distance sends "S808518" + "4s<ID>@DF".
            myActivity.send(String.format("S%c0851%d%ds%d@D%c",OptoState.eyeChar,index + OptoState.set * ANZAHL_OPTOTYPEN_MAX,OptoState.pVisus,currentID, (OptoState.distance == FERN? 'F':'N')));
            touchSperre = true;
            return 0;
        } else {
            // Unanswered or 0 becomes correct, and after that each touch alternates between
            // correct and wrong; other values stay unchanged.
            switch (results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][index]) {
                case 0:
                case 1:
                    results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][index] = 2;
                    break;
                case 2:
                    results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][index] = 4;
                    break;
                case 4:
                    results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][index] = 2;
                    break;
            }
        }
        return 3;
    }

    @Override
    public synchronized int onTouched(Point position) {
        Log.e("TOUCH","touched");
        // Taps are dropped while drawing is unfinished or a command is pending, and also while the
        // activity waits for Bluetooth.
        if (touchSperre) return 0; // Darstellung nicht abgeschlossen
        if (myActivity.wait_for_bluetooth) return 0;


        // The first box that contains the point, edges included, decides the action.
        for (int i = 0;i <= RECT_No;i++) {
            if (position.x >= touchRect[i].left && position.x <= touchRect[i].right && position.y >= touchRect[i].top && position.y <= touchRect[i].bottom) {
                if (i < RECT_OK) {
                    Log.e("TOUCH","Landolt");
                    return touchedLandolt(i);
                }
                Log.e("TOUCH","OK / NOT");
                // OK or No sets the verdict of the highlighted symbol, whatever symbol was tapped
                // earlier.
                results[OptoState.groupe][OptoState.distance][OptoState.set][OptoState.eye][OptoState.pVisus][OptoState.index] = i == RECT_OK? 2: 4;
                int fertig = AbbruchKriterium();
                if (fertig > 0) return fertig;
                // If the line is not finished, input is locked and "K24" is sent; the method then
                // returns 0, as for a miss.
                touchSperre = true;
                myActivity.send("K24");
            }
        }
        Log.e("TOUCH","daneben");
        return 0;
    }

    @Override
    public boolean Start(int ID) {
        // Always accepts: it only stores the ID, which is reused by getGroupe() and
        // drawOptotype().
        if (ID == currentID) return true;
        currentID = ID;
        return true;
    }

    @Override
    public int getID() {
        return currentID;
    }


    @Override
    public Drawable getDrawable(String Text) {
        // Builds an icon at 5/11 of the base image size, draws the base image into the top-left
        // 6/9 of it, and overlays a second image when the digit six places after 'S' is '5'.
        int BildID = R.drawable.m40000;
        Bitmap bitmap = BitmapFactory.decodeResource(myActivity.getResources(),BildID);
        int w = bitmap.getWidth() * 5 / 11;
        int h = bitmap.getHeight() * 5 / 11;

        Bitmap original = Bitmap.createBitmap(w,h, bitmap.getConfig());

        Canvas canvas = new Canvas(original);

        Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        Rect dst = new Rect(0,0,w * 6 / 9,h * 6 / 9);
        int spos = Text.indexOf('S');

        boolean RWK = Text.charAt(spos + 6) == '5';
        int BinVisus  = (Text.charAt(spos + 7) - '0');

        canvas.drawBitmap(bitmap,src,dst,null);
        if (RWK) {
            bitmap = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.m4);
            // The overlay is drawn using the first bitmap's source rectangle.
            canvas.drawBitmap(bitmap,src,dst,null);
        }

        Paint paint = new Paint();
        paint.setTextSize(w / 5 + 1);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The visus label comes from the digit seven places after 'S' and is right-aligned at 70 %
        // width and 80 % height.
        canvas.drawText(VisusStrings[BinVisus],w * 0.7f,h * 0.8f,paint);
        return new BitmapDrawable(myActivity.getResources(), original);
    }

    /**
     * Loads the bitmap for symbol i of the current variant and centres it at symbol; the
     * highlighted index is drawn with black paint and the others with light grey. It always
     * returns 0.
     */
    int drawOptotype(Canvas canvas, Paint paint, int i, Point symbol) {
        int sidelength = myActivity.myPolaphor.mySpc.getSmallerSide();
        Bitmap pic = null;

        int Bildgröße = sidelength / 8;

        // CalcDir.dir picks the symbol's form from the full results address plus i, so a given row
        // always shows the same forms across redraws.
        int s = CalcDir.dir(1,OptoState.groupe,OptoState.distance,OptoState.set,OptoState.eye,OptoState.pVisus,i);

        switch (currentID) {
            case 43000: { // kinder
                pic = myActivity.myOptotype.SignAlpha("child", String.format("%s",signname_child[s]), Bildgröße);
            }
            break;
            case 43100: { // snellen
                pic = myActivity.myOptotype.SnellenAlpha(signname_snellen[s],Bildgröße);
            }
                break;
            case 43200: {
                pic = myActivity.myOptotype.LandoltAlpha(signname_landolts[s],Bildgröße);
            }
                break;
            case 43300: { // alphabet Zahlen
                pic = myActivity.myOptotype.SignAlpha("numbers", String.format("%d",signname_numbers[s]), Bildgröße);
            }
                break;

            case 43400: { // alphabet Buchstaben
                pic = myActivity.myOptotype.SignAlpha("letters",String.format("%c",signname_letters[s]), Bildgröße);
            }
                break;

        }

            paint.setColor(i == OptoState.index? Color.BLACK: Color.LTGRAY);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(pic, symbol.x - pic.getWidth() / 2, symbol.y - pic.getHeight() / 2, paint);
            paint.setStyle(Paint.Style.STROKE);

        return 0;

    }
    @Override
    public String getTitle(String Text) {

        int testArt = -1;
        // Only IDs 42000–42400 set a test kind; for any other ID the text ends after the eye,
        // visus and distance lines.
        switch (getId(Text)) {
            case 42000: testArt = 0; break;
            case 42100: testArt = 1; break;
            case 42200: testArt = 2; break;
            case 42300: testArt = 3; break;
            case 42400: testArt = 4; break;
        }


        final Resources res = myActivity.getResources();

        int pos = Text.indexOf('S');
        String text = res.getString(R.string.eye) + ":     \t";

        int eye = -1;

        // Same eye codes as getEye(): '8' right, '4' left, '0' binocular.
        switch (Text.charAt(pos + 1)) {
            case '8': eye = 0; text += res.getString(R.string.right); break;
            case '4': eye = 1; text += res.getString(R.string.left); break;
            case '0': eye = 2; text += res.getString(R.string.binocular); break;
        }

        int visusIndex = (Text.charAt(pos + 7) - '0');

        text += "\n" + res.getString(R.string.visus) + ":     \t" + String.format("%.2f",milliVisi[visusIndex] / 100.0f);

        // The text after the last "@D" is either "0", a code containing 'F' (shown as infinity,
        // distance index 1), or a length shown in cm with distance index 0.
        int dAt = Text.lastIndexOf("@D");
        int dist = 0;
        String entfernung = Text.substring(dAt + 2);

        if (entfernung.equals("0") | entfernung.contains("F")) {
            entfernung = DecimalFormatSymbols.getInstance().getInfinity();
            dist = 1;
        } else  {
            entfernung += " cm";
        }

        // The distance line is added only when "@D" comes after the 'S' of the command.
        if (dAt > pos)
            text += "\n" + res.getString(R.string.distance) + ": \t" + entfernung;


        // Without a known eye, test kind or results array, only the descriptive lines are
        // returned.
        if (visusIndex == -1 || eye == -1 || testArt == -1 || results == null) return text;

        int Done = 0;
        int Richtige = 0;
        // testArt selects the group, and the set is decoded from the optotype digit before the
        // visus digit (set = d / 5), as in show().
        int set = (Text.charAt(pos + 6) - '0') / ANZAHL_OPTOTYPEN_MAX;
        // "Done" counts cells that are not 1, and "correct" counts cells equal to 2; for 2, 4, 1,
        // 2, 1 this gives 3 of 5 done and 2 correct.
        for (int i = 0;i < results[testArt][dist][set][eye][visusIndex].length;i++) {
            if (results[testArt][dist][set][eye][visusIndex][i] != 1) // beantwortet
                Done++;
            if (results[testArt][dist][set][eye][visusIndex][i] == 2) // richtig
                Richtige++;
        }

        text += "\n\n" + res.getString(R.string.state) + ": \t" +
                String.format("%d", + Done) + " " + res.getString(R.string.of) + " " +
                String.format("%d", results[testArt][dist][set][eye][visusIndex].length)  + " " + res.getString(R.string.done) + ". " +
                String.format("%d", Richtige) + " " + res.getString(R.string.correct) + ".";

        return text;
    }

    /**
     * Returns the index of currentID in getIDs(), or -1; for the five IDs this equals getGroupe().
     */
    int pos() {
        int [] IDs = getIDs();

        for (int i = 0;i < IDs.length;i++) {
            if (currentID == IDs[i]) return i;
        }
        return -1;
    }

    @Override
    public String getProtocol(int distanceIndex) {
        return null;
    }

    /**
     * Writes one report entry for each group, distance, set, eye and visus row that has at least
     * one verdict. The code reuses the command layout with the set's first symbol digit (satz *
     * 5), so set 1 at visus 3 for the left eye reports digits 5 and 3.
     */
    @Override
    public int gdt() {
        // The order matches NAH = 0 and FERN = 1, so each distance index gets its own suffix.
        String endungen[] = {"@DN","@DF"};

        for (int optotypen = 0; optotypen < results.length;optotypen++) {
            for (int distanz = 0; distanz < endungen.length;distanz++) {
                String endung = endungen[distanz];

                for (int satz = 0; satz < ANZAHL_SATZ;satz++) {
                    for (int augen = 0; augen < results[optotypen][distanz][satz].length;augen++) {
                        for (int visus = 0; visus < results[optotypen][distanz][satz][augen].length;visus++) {
                            int Richtige = 0;
                            int Falsche = 0;
                            for (int i = 0;i < results[optotypen][distanz][satz][augen][visus].length;i++) {
                                int val = results[optotypen][distanz][satz][augen][visus][i];
                                // Only the low byte is compared, so higher bits in a cell do not
                                // change its verdict.
                                if (val % 256 == 2) Richtige++;
                                if (val % 256 == 4) Falsche++;
                            }
                            int Done = Falsche + Richtige;
                            // Rows without any verdict are skipped, so unanswered rows never
                            // appear in the report.
                            if (Done != 0) {
                                char auge = ' ';
                                String ascii = "";
                                switch (augen) {
                                    case 0:  auge = '8'; ascii = "Auge R"; break;
                                    case 1:  auge = '4'; ascii = "Auge L"; break;
                                    case 2:  auge = '0'; ascii = "binokular"; break;
                                }

                                String optoman = optotypeString[optotypen];
                                int ID = TIDs[optotypen];
                                myActivity.gdt.set("??????",GDT_Tools.Messwert(
                                        String.format("S%c0A80%01d%01ds%05d%s",auge,satz * 5, visus,ID,endung),
                                        String.format("Optotype: %s, %s, Visus %s",optoman,ascii,GDT_Tools.fmt(milliVisi[visus] / 100.0)),
                                        Richtige,Done));
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public boolean CanStart() {
        return false;
    }

    /**
     * Maps the command's eye character to the eye index in results; any other character gives -1.
     */
    int getEye(char auge) {
        switch (auge) {
            case '8':
                return OptoState.RIGHT;
            case '4':
                return OptoState.LEFT;
            case '0':
                return OptoState.BIN;
        }
        return -1;
    }
}
