/*
 * Turns received control strings for vision tests into pictures on the activity's SehTestCan
 * canvas, then shows the resulting SehTestBmp in imageView1. UpdateGlobal parses an
 * escape-prefixed header into Function, grid size, Mask, position and the Standards description.
 * ZeigeTest then renders: it sizes the picture from the image view, clears it, draws the optional
 * menu and red/green background, and hands off to drawSpecial for descriptions starting with 's'
 * or to Standards otherwise. Overlays such as the function bar and info key come next, and the
 * bitmap is shown last. State is held in fields and passed to the Specials, Standards and
 * Functions helpers (this, screen, isFunctionOn). Other helpers parse visus key lists and test
 * lists, compare version numbers and post message codes to the activity's Handler.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.garretro.binocontrol.tests.Draw;

import java.util.LinkedList;

public class VAS {

    /**
     * Bit flags tested against Function with '&'. RgFunction selects the red/green background;
     * RlFunction selects the black-border handling in test 14037 and the gray corner symbol.
     */
    public static final int RgFunction = 1;
    public static final int RlFunction = 2;
    public static final int NoFunction = 0;
    public static final int milliContrast_OFF = -1;
    public static final int AUGE_R_GESCHLOSSEN = 4;
    public static final int AUGE_L_GESCHLOSSEN = 8;
    private static final int IS_FUNCTION_RG = 0;
    /**
     * Upper bounds for the row and column values accepted from a header in UpdateGlobal; values
     * outside 1..20 leave the previous grid size in place.
     */
    final static int MAX_LINES = 20;
    final static int MAX_COLS = 20;
    /**
     * Results of compareVersion, giving the passed version relative to the stored one.
     */
    public final static int VersionIsUnknown = -2;
    public final static int VersionIsOlder = -1;
    public final static int VersionIsNow = 0;
    public final static int VersionIsNewer = 1;
    public static final int CONNECTION_STATE_CONNECTED = 0;
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_DISCONNECTING = 3;
    private static final int RL_STATE_SHOW_ONLY_L = 2;
    private static final int RL_STATE_SHOW_ONLY_R = 3;
    /**
     * Codes posted through call() as Message.what to mHandler.
     */
    public static final int MESSAGE_TEST_LIST_IS_UPDATED = 201;
    public static final int MESSAGE_RECEIVED_CV = 455;
    public static final int MESSAGE_RECEIVED_CVA = 456;
    public static final int MESSAGE_RECEIVED_SPECIALS = 457;
    public static final int MESSAGE_RECEIVED_VERSION = 458;
    public static final int MESSAGE_RECEIVED_DESCRIPTION = 459;
    public static final int MESSAGE_RECEIVED_FUNCTIONS = 460;
    public static final int MESSAGE_RECEIVED_CD = 461;
    public static final int MESSAGE_RECEIVED_CFG = 462;
    public static final int MESSAGE_UPDATE_LAYOUT = 11122;
    /**
     * Declared before isFunctionOn because that field's initializer reads
     * myDefs.myFunction.length, and field initializers run in textual order.
     */
    final public Defs myDefs = new Defs();
    Dialog ChooseButtonsDialog;
    LinkedList<Point> touchRecorder = new LinkedList<Point>();
    /**
     * Bit mask decoded from the header's third character; checked against RgFunction and
     * RlFunction while drawing.
     */
    public int Function;
    public int PosX;
    public int PosY;
    public String versionInfo = "unknown";
    public boolean isVersionLight = true;
    /**
     * -1 marks an unknown major version; getVersion returns null while this sentinel or a minor
     * value of 0 is present.
     */
    int versionNoHigh = -1;
    int versionNoLow = 0;
    public int milliContrast = milliContrast_OFF;
    public int activeFieldsTest = -1;
    public int devType = 0;
    public Functions myFunctions = null;
    public MainActivity myActivity;
    public Specials mySpc;
    public Handler mHandler;
    public String MenueStrg = null;
    public int Mask = 2;
    public double visus = 0.0;
    public boolean WaitForAllSpecialsList_ToShowChoosenButtons = false;
    public int[] FavTests = null;
    public int FavTests_Count = 0;
    public int[] ButtonViewIDs = null;
    public boolean MenueIsSchown = false;
    public String Type = new String();
    public String extraInfo = null;
    public int rasterWidth = 3;
    public char type;
    public char typeExtra;
    Standards myStd;
    String[] Vis;
    int[] ScreenOffset;
    int[] screen;
    String AllSpecialsList = null;
    /**
     * Visus keys in stored order, from the "visus" setting or from myDefs.defaultDirectVal.
     */
    LinkedList<VisusIndex> myVisusIndex = null;
    /**
     * null means no restriction: isVisusIndexSupported then accepts every key.
     */
    LinkedList<VisusIndex> myVisusIndexSupported = null;
    boolean showFunctionBar = false;
    boolean SWITCH_DEMO_MODE = false;
    boolean wait_for_specials = true;
    boolean wait_for_description = true;
    boolean wait_for_version = true;
    boolean wait_for_CVA = true;
    boolean wait_for_CVD = true;
    int connection_state = CONNECTION_STATE_CONNECTED;
    boolean WaitForSpecialList = false;
    int ChooseButtonsViewID = 0;
    View touchedView = null;
    private int stereoState = 0;

    /**
     * One on/off flag per entry of myDefs.myFunction, shared with Functions. Index IS_FUNCTION_RG
     * is rewritten on every render.
     */
    boolean[] isFunctionOn = new boolean[myDefs.myFunction.length];
    /**
     * Five-digit test number decoded by drawSpecial from the description; reset to 0 at the start
     * of each render.
     */
    int SpecTestNo = 0;

    /**
     * Builds the helpers against imageView1's current size. The sizes are read again on every
     * ZeigeTest, so values taken here are only a starting point.
     */
    public VAS(MainActivity _myActivity, Handler _mHandler) {

        for (int i = 0; i < myDefs.myFunction.length; i++)
            isFunctionOn[i] = false;
        // After clearing all flags, only index 6 is switched on.
        isFunctionOn[6] = true;


        myActivity = _myActivity;
        mHandler = _mHandler;
        // Specials is rebuilt with the current view size in ZeigeTest, so this instance only lasts
        // until the first render.
        mySpc = new Specials(this, new Point(
                ((ImageView) myActivity.findViewById(R.id.imageView1))
                        .getWidth(),
                ((ImageView) myActivity.findViewById(R.id.imageView1))
                        .getHeight()), isVersionLight);
        myStd = new Standards(this);

        // A missing stored setting is passed on as null, so the default keys are used.
        String tmpStrg = myActivity.fo.loadStringMacDependentFromBofFile("visus");
        myVisusIndex = updateVisusKeys(tmpStrg);


        // screen holds [width, height] of imageView1 in pixels; ZeigeTest replaces the array on
        // every render.
        screen = new int[2];
        screen[0] = ((ImageView) myActivity.findViewById(R.id.imageView1)).getWidth();
        screen[1] = ((ImageView) myActivity.findViewById(R.id.imageView1)).getHeight();
        myFunctions = new Functions(myActivity.SehTestCan, myDefs,
                screen, isFunctionOn);
    }

    /**
     * Formats the stored pair, e.g. high 2 and low 5 give "Version 2.5". It returns null while
     * versionNoHigh is -1 or versionNoLow is 0, which are also their initial values.
     */
    public String getVersion() {
        if ((versionNoHigh == -1) || (versionNoLow == 0))
            return null;
        else
            return String.format("Version %d.%d", versionNoHigh,
                    versionNoLow);
    }

    /**
     * Compares the given version with the stored one: major first, then minor. With 2.5 stored,
     * (2,7) and (3,0) give VersionIsNewer, (1,9) gives VersionIsOlder, and (2,5) gives
     * VersionIsNow. A high of -1 gives VersionIsUnknown whatever is stored.
     */
    int compareVersion(int high, int low) {
        if (high == -1)
            return VersionIsUnknown;
        if (high > versionNoHigh)
            return VersionIsNewer;
        if (high < versionNoHigh)
            return VersionIsOlder;
        if (low > versionNoLow)
            return VersionIsNewer;
        if (low < versionNoLow)
            return VersionIsOlder;
        return VersionIsNow;
    }

    /**
     * Only 'what' is set, and the message is delivered asynchronously on the Handler's thread, not
     * inside this call.
     */
    void call(int msg) {
        Message mymsg = mHandler.obtainMessage();
        mymsg.what = msg;
        mHandler.sendMessage(mymsg);
    }

    /**
     * Matches on the mVis value alone, so two VisusIndex objects with the same key count as the
     * same entry.
     */
    boolean isVisusIndexSupported(VisusIndex v) {

        if (myVisusIndexSupported == null) {
            return true;
        }
        for (VisusIndex test : myVisusIndexSupported) {
            if (test.mVis == v.mVis)
                return true;
        }
        return false;
    }


    /**
     * Parses a string of four-digit keys into a new list. A null string yields the default keys
     * instead. The caller is responsible for assigning the result.
     */
    LinkedList<VisusIndex> updateVisusKeys(String buttonsStrg) {
        LinkedList<VisusIndex> buttonsList = new LinkedList<VisusIndex>();

        if (buttonsStrg != null) {
            // Dots are separators only and are removed first, so "0010.0020" becomes "00100020".
            if (buttonsStrg.contains(".")) {
                String tmpStrg = new String(buttonsStrg);
                buttonsStrg = "";
                for (int lauf = 0; lauf < tmpStrg.length(); lauf++)
                    if (tmpStrg.charAt(lauf) != '.')
                        buttonsStrg = buttonsStrg + tmpStrg.charAt(lauf);
            }

            // each key is four digits long
            int i = 0;
            // substring takes i*4 before ++i raises i, so "00100020" yields keys 10 and 20. Fewer
            // than four trailing characters are ignored, and a non-digit in a group makes parseInt
            // throw NumberFormatException.
            while (i < (buttonsStrg.length() / 4))
                buttonsList.add(new VisusIndex(Integer.parseInt(buttonsStrg.substring(i * 4, ++i * 4))));
        } else {
            for (int i = 0; i < myDefs.defaultDirectVal.length; i++)
                buttonsList.add(new VisusIndex(myDefs.defaultDirectVal[i]));
        }
        // Lets the customize screen refresh its visus display when it exists; without it the list
        // is still returned.
        if (myActivity.customize != null)
            myActivity.customize.updateVisus();
        return buttonsList;
    }

    /**
     * Fills cfgSpecials.SonderTests from a reply line. It returns true when the line ends inside
     * an entry; in that case the entries read so far stay stored and no message is posted.
     */
    public boolean UpdateTestList(char[] data) {
        int i = 0;
        int value = 0;

        if (myActivity.cfgSpecials.SonderTests == null)
            myActivity.cfgSpecials.SonderTests = new int[200];
        // All 200 slots are zeroed first, so a shorter list leaves no entries from an earlier
        // reply behind.
        for (int k = 0; k < 200; k++)
            myActivity.cfgSpecials.SonderTests[k] = 0;

        int testNr = 0;
        // The first three characters are skipped. After that, each entry is five digits plus one
        // separator, e.g. "xxx00012,00034\r" gives 12 and 34, and reading stops at '\r' or the
        // array's end.
        i = 3;
        // entries of five characters, each followed by one separator, up to '\r'
        while ((data.length > i) && (data[i] != '\r')) {
            value = 0;
            if (data.length < i + 5)
                return true;
            // Builds the number digit by digit from the characters' offsets to '0', e.g. "00034"
            // gives 34.
            for (int j = 0; j < 5; j++)
                value = value * 10 + (data[i + j] - '0');
            myActivity.cfgSpecials.SonderTests[testNr] = value;
            i = i + 6;
            testNr++;
        }
        // Posted only when the loop ends normally, so listeners see the list only after a complete
        // parse.
        call(MESSAGE_TEST_LIST_IS_UPDATED);

        return false;
    }

    /**
     * Parses a header of the form ESC 'S' f '0' c r m x y followed by the description. It returns
     * true only when the description cannot be parsed. Input that does not start with this header
     * changes nothing and returns false. data needs at least two characters, and header parsing
     * reads up to index 8.
     */
    boolean UpdateGlobal(char[] data) {

        // A doubled ESC is collapsed by shifting every character one place left. The last element
        // is left as it was, so the array length does not change.
        if (('\033' == data[0]) && ('\033' == data[1])) {
            for (int k = 1; k < data.length; k++)
                data[k - 1] = data[k];
        }

        if (('\033' == data[0]) && ('S' == data[1]) && ('0' == data[3])) {

            // Characters are read as base-36 style digits: '0'..'9' give 0..9 and letters give c -
            // 55, e.g. 'A' becomes 10 and 'B' 11.
            int tmpFunction = (int) data[2] - 48;
            if (tmpFunction > 9) {
                tmpFunction += 48;
                tmpFunction -= 65;
                tmpFunction += 10;
            }
            Function = tmpFunction;
            int tmpCols = (int) data[4] - 48;
            // The range test runs on the raw offset from '0' before the letter adjustment, so 'A'
            // (offset 17) passes and is stored as 10.
            if ((1 <= tmpCols) && (tmpCols <= MAX_COLS)) {
                if (tmpCols > 9) {
                    tmpCols += 48;
                    tmpCols -= 65;
                    tmpCols += 10;
                }
                myStd.Cols = tmpCols;
            }
            int tmpRows = (int) data[5] - 48;
            if ((1 <= tmpRows) && (tmpRows <= MAX_LINES)) {
                if (tmpRows > 9) {
                    tmpRows += 48;
                    tmpRows -= 65;
                    tmpRows += 10;
                }
                myStd.Rows = tmpRows;
            }
            // Mask accepts 0..3 and PosX/PosY accept 0..9; any other character keeps the previous
            // value instead of failing.
            int tmpMask = (int) data[6] - 48;
            if ((0 <= tmpMask) && (tmpMask <= 3))
                Mask = tmpMask;

            int tmpPosX = (int) data[7] - 48;
            if ((0 <= tmpPosX) && (tmpPosX <= 9))
                PosX = tmpPosX;

            int tmpPosY = (int) data[8] - 48;
            if ((0 <= tmpPosY) && (tmpPosY <= 9))
                PosY = tmpPosY;

            myStd.Description = null;
            // Sized from Cols and Rows as they stand after the checks above, so a rejected value
            // keeps the earlier grid dimensions.
            myStd.Description = new String[myStd.Cols * myStd.Rows];
            int DataIndex;

            // UpdateDescriptionArray reports failure as -1, which aborts before extraInfo is
            // looked at.
            if (((DataIndex = myStd.UpdateDescriptionArray(data)) == -1))
                return true;
            else {
                // The returned index is shifted by nine, the number of header characters at
                // indices 0 to 8.
                DataIndex += 9;
                if (data.length > DataIndex)
                    if (data[DataIndex] == '@')
                        if ((data.length > (DataIndex + 1))
                                && (data[DataIndex + 1] == 'W')) {
                            /* Standard mit extraInfo */
                            extraInfo = new String();
                            int i = 0;
                            // i counts from the 'W' onward until a NUL or the second-to-last
                            // element, and that many characters are copied starting just after the
                            // 'W'.
                            while ((DataIndex + 1 + i < (data.length - 1))
                                    && (data[DataIndex + 1 + i] != 0))
                                i++;
                            extraInfo = String.copyValueOf(data, DataIndex + 2, i);
                        }
            }
        }
        return false;
    }

    /**
     * Parses and then renders; the results of both calls are ignored and false is always returned.
     */
    boolean ZeigeTest(char[] data) {
        UpdateGlobal(data);
        ZeigeTest();
        return false;
    }

    /**
     * Copies the string into a char array because UpdateGlobal may shift characters in place.
     */
    boolean ZeigeTest(String s) {
        char[] tmp = new char[s.length()];
        for (int i = 0; i < s.length(); i++)
            tmp[i] = s.charAt(i);
        return ZeigeTest(tmp);
    }

    /**
     * Bitmaps that are null, have no config or have zero size are skipped, leaving the previous
     * image on screen.
     */
    public void show(Bitmap bmp) {
        if ((bmp != null) && (bmp.getConfig() != null)
                && (bmp.getHeight() > 0) && (bmp.getWidth() > 0)) {

            ImageView iv = (ImageView) myActivity.findViewById(R.id.imageView1);

            iv.setImageBitmap(bmp);
        }
    }

    /**
     * Renders the current test into SehTestCan and shows it. It returns true, without showing
     * anything, when imageView1 is missing, has no size yet, or a drawing step asks to abort; the
     * caller can retry later.
     */
    boolean ZeigeTest() {
        SpecTestNo = 0;

        if (myActivity.findViewById(R.id.imageView1) == null)
            return true;

        screen = new int[2];
        screen[0] = ((ImageView) myActivity.findViewById(R.id.imageView1)).getWidth();
        screen[1] = ((ImageView) myActivity.findViewById(R.id.imageView1)).getHeight();

        // Before layout the view reports 0x0, and every size derived below would be zero or
        // negative.
        if ((screen[0] <= 0) || (screen[1] <= 0))
            return true;

        // Rebuilt each time so that Specials always works with the current view size.
        mySpc = new Specials(this, new Point(screen[0],
                screen[1]), isVersionLight);

        ScreenOffset = new int[2];
        ScreenOffset[0] = 0;
        ScreenOffset[1] = 0;

        // A negative sign size is taken as a flag to centre horizontally, otherwise vertically.
        // For example, 1000x600 with 3 rows and size 80 uses 80*7=560 pixels, giving a top offset
        // of (600-560)/2=20. A size of -100 with 4 columns gives a left offset of (1000-900)/2=50.
        int signSize = myStd.getSignSize(screen);

        if (signSize < 0) {
            signSize = -signSize;
            ScreenOffset[0] = (screen[0] - ((signSize * ((myStd.Cols * 2) + 1)))) / 2;
        } else
            ScreenOffset[1] = (screen[1] - ((signSize * ((myStd.Rows * 2) + 1)))) / 2;

        // Each picture starts on a clean white one; special tests fill their own background.
        myActivity.SehTestCan.drawColor(Color.WHITE);

        // Drawn before the background and test, so later drawing paints over the menu text.
        if (MenueIsSchown) {
            drawMenu();
        }


        // The flag stored in isFunctionOn mirrors whether the red/green halves were actually
        // drawn.
        if (drawRGBackGround((Function & RgFunction) != 0))
            isFunctionOn[IS_FUNCTION_RG] = true;
        else
            isFunctionOn[IS_FUNCTION_RG] = false;

        // Reset before each render; a description that is missing or empty draws no test at all.
        type = '-';
        if ((myStd.Description != null) && (myStd.Description.length > 0)
                && (myStd.Description[0] != null)
                && (myStd.Description[0].length() > 0)) {
            // A leading 's' marks a special test; anything else is drawn as a standard grid using
            // the sign size above.
            if (myStd.Description[0].charAt(0) == 's') {
                if (drawSpecial())
                    return true;

                else {
                    if ((myActivity.diaDescription != null) && myActivity.diaDescription.hasDescription(SpecTestNo))
                        showInfoKey();
                }
            } else if (myStd.drawStandard(signSize))
                return true;
        }


        // Overlays come after the test picture so that they stay visible on top of it.
        if (showFunctionBar)
            showFunctionBar();
        if ((myActivity.diaDescription != null) && myActivity.diaDescription.hasDescription(SpecTestNo))
            showInfoKey();

        // The canvas draws into SehTestBmp, so showing that bitmap publishes everything drawn
        // above.
        show(myActivity.SehTestBmp);

        return false;
    }


    /**
     * Draws the special test named by the description's five-digit number, then its overlays.
     * Every path shown ends by returning false, including the early exit after drawStereoRlLight.
     */
    public boolean drawSpecial() {
        boolean reDo = false;

        int tmpContAll = 100;

        Paint myPaint = new Paint();
        myPaint.setAlpha(tmpContAll);
        myPaint.setTextSize(100);
        myPaint.setColor(Color.BLACK);
        SpecTestNo = 0;
        // Characters 1..5 are read as a decimal number, e.g. "s00123..." gives 123; the
        // description must be at least six characters long.
        for (int i = 1; i < 6; i++)
            SpecTestNo = (10 * SpecTestNo)
                    + (myStd.Description[0].charAt(i) - 48);

        ((ImageView) myActivity.findViewById(R.id.imageView1))
                .setBackgroundColor(Color.WHITE);
        Bitmap tmpBmp = null;
        // Test 14037 is drawn from a decoded resource bitmap by the code below. Every other number
        // goes through Specials first.
        if (SpecTestNo != 14037) {

            int indexOfAt;
            String s = new String(myStd.Description[0].toString());

            // A true result from Specials means it drew the whole test, so the extraInfo text and
            // the resource bitmap are skipped.
            if (mySpc.draw(SpecTestNo, myActivity.SehTestCan, Function, s) == false) {
                // An "@W" suffix in the description sets extraInfo to the text after it. extraInfo
                // is not cleared here; MainHandler resets it for each received line.
                if ((indexOfAt = s.indexOf('@')) != -1)
                    if (s.length() > indexOfAt + 2)
                        if (s.charAt(indexOfAt + 1) == 'W')
                            extraInfo = s.substring(indexOfAt + 2);

                // Red text near the bottom-left, sized from the shorter side. On 1000x600, size is
                // 600, giving text size 61 at x=14 and baseline 600-30=570.
                if (extraInfo != null) {
                    Paint paint = new Paint();

                    paint.setStyle(Style.FILL);
                    paint.setColor(Color.RED);
                    paint.setTextAlign(Align.LEFT);

                    int scrWidth = screen[0];
                    int scrHeight = screen[1];
                    int size = (scrWidth < scrHeight) ? scrWidth : scrHeight;
                    paint.setTextSize((size / 10) + 1);

                    myActivity.SehTestCan.drawText(extraInfo, (size / 50) + 2, screen[1] - (screen[1] / 20), paint);
                }


                Test actualTest;
                // The resource bitmap is decoded here but drawn after the branch, in the tmpBmp
                // block. If decoding fails, the description text from index 6 is drawn instead.
                if ((actualTest = myActivity.tMngr.getTest(SpecTestNo)) != null) {
                    tmpBmp = BitmapFactory.decodeResource(
                            myActivity.getResources(), actualTest.ResID);
                    if (tmpBmp == null) {
                        myActivity.SehTestCan.drawText(
                                myStd.Description[0].substring(6),
                                (screen[0] / 2) - 50, (screen[1] / 2) + 20, myPaint);
                    }
                }
            }
        } else {

            // This overload is given no description string.
            mySpc.draw(SpecTestNo, myActivity.SehTestCan, Function);

            // Ishihara
            Bitmap tmpBmpDeep = null;

            // tmpBmpDeep is assigned for test 14037, the only number that reaches this branch. The
            // size lookups below depend on this assignment.
            if (SpecTestNo == 14037) {
                // mutable copy, so that the pixels can be changed below
                tmpBmpDeep = BitmapFactory.decodeResource(
                        myActivity.getResources(), R.drawable.ishihara_symbol)
                        .copy(Bitmap.Config.ARGB_8888, true);
            }

            int bmpWidth = tmpBmpDeep.getWidth();
            int bmpHeight = tmpBmpDeep.getHeight();

            // Height-to-width ratio, used to fit the bitmap to the screen while keeping its shape.
            double ratio = ((double) bmpHeight) / ((double) bmpWidth);

            // True when the screen is relatively wider than the bitmap, so the height fills the
            // screen. A 400x400 bitmap on 1000x600 gives true, and dst spans x 200..800 over the
            // full height.
            boolean goLandscape = ((screen[0] * tmpBmpDeep.getHeight()) > (screen[1] * tmpBmpDeep
                    .getWidth()));        //Bei True landscape

            Rect dst = goLandscape ? new Rect(
                    (int) ((screen[0] / 2) - ((screen[1] / ratio) / 2)),
                    0,
                    (int) ((screen[0] / 2) + ((screen[1] / ratio) / 2)),
                    screen[1])
                    : new Rect(0,
                    (int) ((screen[1] / 2) - ((screen[0] * ratio) / 2)),
                    screen[0],
                    (int) ((screen[1] / 2) + ((screen[0] * ratio) / 2)));

            // The areas outside dst are painted black: the bars at top and bottom or at left and
            // right, depending on orientation.
            if ((Function & RlFunction) != 0) {
                Paint imageRect = new Paint();
                imageRect.setStyle(Style.FILL);
                imageRect.setColor(Color.BLACK);
                imageRect.setAlpha(255);

                if (!goLandscape) {
                    myActivity.SehTestCan.drawRect(0, 0, screen[0] - 1,
                            dst.top, imageRect);
                    myActivity.SehTestCan.drawRect(0, dst.bottom,
                            screen[0] - 1, screen[1] - 1, imageRect);
                } else {
                    myActivity.SehTestCan.drawRect(0, 0, dst.left,
                            screen[1] - 1, imageRect);
                    myActivity.SehTestCan.drawRect(dst.right, 0,
                            screen[0] - 1, screen[1] - 1, imageRect);
                }
                int alpha = 0;

                // Each pixel becomes black with its alpha inverted: opaque parts turn transparent
                // and transparent parts turn opaque black.
                for (int yt = 0; yt < bmpHeight; yt++) {
                    for (int xt = 0; xt < bmpWidth; xt++) {
                        alpha = Color.alpha(tmpBmpDeep.getPixel(xt, yt));

                        tmpBmpDeep.setPixel(xt, yt, Color.argb(255 - alpha, 0, 0, 0));
                    }
                }
                // Set so that the later RlFunction check skips the gray corner symbol for this
                // picture.
                mySpc.isDeep = true;
            }

            myPaint.setColor(Color.BLACK);

            myPaint.setAlpha(255);
            // The whole bitmap is scaled into dst with full opacity.
            myActivity.SehTestCan.drawBitmap(tmpBmpDeep,
                    new Rect(
                            0,
                            0,
                            tmpBmpDeep.getWidth() - 1,
                            tmpBmpDeep.getHeight() - 1), dst, myPaint);
        }
        // tmpBmp is non-null only when a resource bitmap was decoded in the first branch.
        if (tmpBmp != null) {

            Point dimTestOutput = new Point(0, 0);
            {
                int tmpXY[] = new int[2];
                tmpXY[0] = tmpBmp.getWidth();
                tmpXY[1] = tmpBmp.getHeight();
                int tmpTotWidth = tmpXY[0];
                int tmpTotHeight = tmpXY[1];

                // Aspect ratios as per-mille integers. A 500x1000 bitmap (2000) on 1000x600 (600)
                // fits to the height, so the scaled width is 300 and the x offset is
                // (1000-300)/2=350.
                int tmpScale = (int) ((tmpTotHeight * 1000) / tmpTotWidth);
                int tmpRotScale = (int) ((screen[1] * 1000) / screen[0]);

                if (tmpScale >= tmpRotScale)
                    dimTestOutput.x = (screen[0] - (int) (tmpTotWidth * ((float) screen[1] / tmpTotHeight))) / 2;
                else
                    dimTestOutput.y = (screen[1] - (int) (tmpTotHeight * ((float) screen[0] / tmpTotWidth))) / 2;
            }

            // The fitted area is inset by a thirtieth of each side. In the example above this
            // gives the rect 383,20 to 617,580.
            myActivity.SehTestCan.drawBitmap(tmpBmp, new Rect(0, 0,
                    tmpBmp.getWidth(), tmpBmp.getHeight()), new Rect(
                    dimTestOutput.x + (screen[0] / 30),
                    dimTestOutput.y + (screen[1] / 30),
                    screen[0] - dimTestOutput.x - (screen[0] / 30),
                    screen[1] - dimTestOutput.y - (screen[1] / 30)), myPaint);
        }

        // The MKH label is shown whenever the stored lastMKH is non-zero, whatever the test is.
        if (myActivity.cfgSpecials.lastMKH != 0) {
            drawMkhSymbol();
        }

        // Returning straight away while the version is still awaited also skips the corner symbol
        // and the visus overlay.
        if (mySpc.isStereo) {
            if (drawStereoRlLight())
                return false;
        }

        if ((Function & RlFunction) != 0) {
            if (!mySpc.isStereo && !mySpc.isDeep) {
                drawStereoRl();
            }
        }
        if (mySpc != null) {
            // The visus overlay is drawn at the shorter screen side's scale.
            if (mySpc.isVisus) {
                myStd.drawVisus(0, (screen[0] < screen[1]) ? screen[0] : screen[1]);
            }
        }
        return reDo; // false
    }

    /**
     * Draws MenueStrg near the centre. MenueStrg needs at least four characters when present.
     */
    void drawMenu() {
        Paint myPaint = new Paint();

        myPaint.setAlpha(100);
        myPaint.setColor(Color.BLACK);

        if (MenueStrg != null) {
            myPaint.setTextSize(100);

            // A replacement character at index 3 is replaced with 'ü', and everything after index
            // 3 is dropped.
            if (MenueStrg.charAt(3) == new String("\ufffd").charAt(0))
                MenueStrg = MenueStrg.substring(0, 3) + "ü";

            myActivity.SehTestCan.drawText(MenueStrg, ((screen[0] / 2) - 100),
                    (screen[1] / 2) + 20, myPaint);
            // Cols and Rows stay zero until the next header accepted by UpdateGlobal sets them
            // again.
            myStd.Rows = myStd.Cols = 0;
        }

    }

    /**
     * Paints red and green halves when status is true. It returns status so that the caller can
     * record the state in isFunctionOn.
     */
    boolean drawRGBackGround(boolean status) {
        if (status) {
            Paint myPaint = new Paint();
            myPaint.setColor(Color.RED);
            myPaint.setStyle(Style.FILL);

            myPaint.setAlpha(255);

            myActivity.SehTestCan.drawRect(1, 1, (screen[0] - 2) / 2,
                    screen[1] - 2, myPaint);
            myPaint.setColor(Color.GREEN);

            myPaint.setAlpha(255);

            myActivity.SehTestCan.drawRect(screen[0] - 2, 1,
                    (screen[0] - 2) / 2, screen[1] - 2, myPaint);
            return true;
        }
        return false;
    }

    /**
     * Blue "MKH" right-aligned at the top-right, sized a tenth of the shorter side. On 1000x600
     * this gives size 60, x=970 and baseline y=60.
     */
    void drawMkhSymbol() {
        int scrWidth = screen[0];
        int scrHeight = screen[1];
        int size = (scrWidth < scrHeight) ? scrWidth : scrHeight;
        size = size / 10;
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Align.RIGHT);
        paint.setColor(Color.BLUE);
        myActivity.SehTestCan.drawText("MKH", screen[0] - (size / 2), size, paint);
    }

    /**
     * Draws the L and R markers in the bottom corners. While no version reply has arrived it only
     * sends "?" and returns true, so nothing is drawn.
     */
    boolean drawStereoRlLight() {
        Paint paint = new Paint();

        if (wait_for_version) {
            myActivity.send("?");
            return true;
        } else {
            // The query is repeated while it is still pending, but drawing goes on.
            if (myActivity.t.waiting[Question.VERSION]) {
                myActivity.send("?");
            }
        }
        int scrWidth = screen[0];
        int scrHeight = screen[1];
        // On 1000x600, size is 100 and posX is 40, so "L" is centred at x=40 and "R" at x=960,
        // both with baseline y=590.
        int size = ((scrWidth < scrHeight) ? scrWidth : scrHeight) / 6;
        paint.setTextSize(size);
        paint.setTextAlign(Align.CENTER);

        int posX = (int) (size * 0.4);

        // Both markers are drawn unless stereoState limits the output to one side.
        if (stereoState != RL_STATE_SHOW_ONLY_R) {
            // Outside the light version, and unless the test always uses red/green, text takes the
            // inverse of the Specials background, e.g. white becomes black.
            if (!isVersionLight && !mySpc.testUsesAlwaysRedGreen)
                paint.setColor(Color.argb(255,
                        255 - Color.red(mySpc.bg),
                        255 - Color.green(mySpc.bg),
                        255 - Color.blue(mySpc.bg)));
            else
                paint.setColor(Color.GREEN);
            myActivity.SehTestCan.drawText("L", posX,
                    screen[1] - (posX / 4), paint);

            // Pattern boxes under the letters are drawn only outside the light version, in red or
            // green when rgBG is set.
            if (!isVersionLight)
                Draw.pattRect(myActivity.SehTestCan,
                        new android.graphics.Rect(
                                posX - (size / 4),
                                screen[1] - (posX / 4),
                                posX + (size / 4),
                                (screen[1] - ((int) (size * 0.75)) - (posX / 4))),
                        (mySpc.rgBG) ? Color.RED : (mySpc.bg));
        }
        if (stereoState != RL_STATE_SHOW_ONLY_L) {
            if (!isVersionLight && !mySpc.testUsesAlwaysRedGreen)
                paint.setColor(Color.argb(255,
                        255 - Color.red(mySpc.bg),
                        255 - Color.green(mySpc.bg),
                        255 - Color.blue(mySpc.bg)));
            else
                paint.setColor(Color.RED);


            myActivity.SehTestCan.drawText("R", screen[0] - posX,
                    screen[1] - (posX / 4), paint);

            if (!isVersionLight)
                Draw.pattRect(myActivity.SehTestCan,
                        new android.graphics.Rect(
                                screen[0] - (posX - (size / 4)),
                                screen[1] - (posX / 4),
                                screen[0] - (posX + (size / 4)),
                                (screen[1] - ((int) (size * 0.75)) - posX)),
                        (mySpc.rgBG) ? Color.GREEN : (mySpc.bg));
        }

        return false;
    }

    /**
     * Draws a small gray line symbol in the bottom-right corner, scaled to the shorter screen
     * side.
     */
    void drawStereoRl() {

        int x, y;

        int stroke;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        paint.setColor(Color.GRAY);

        paint.setStyle(Style.STROKE);

        // The loop runs exactly once, with i = 1.
        for (int i = 1; i > 0; i--) {
            int tmpInt0 = (screen[0] < screen[1]) ? screen[0] : screen[1];

            stroke = i
                    * (tmpInt0 / 100);

            paint.setStrokeWidth(stroke);

            // The drawing unit for a 600-pixel shorter side is 7, giving stroke 6, tmpInt3 4 and
            // tmpIntTwo 2. The lines stay within 3 to 15 units from the right and bottom edges.
            int tmpInt1 = ((tmpInt0 / 100) + 1);
            double tmpInt2 = tmpInt1 * 0.707;
            int tmpInt3 = (int) tmpInt2;
            float tmpIntTwo = (float) (tmpInt1 * 0.293);
            tmpIntTwo = (int) tmpIntTwo;

            // Linien ober links nach unten rechts
            x = screen[0] - (tmpInt1 * 7);
            y = screen[1] - (tmpInt1 * 7);
            int xT = screen[0] - (tmpInt1 * 5);
            int yT = screen[1] - (tmpInt1 * 5);
            myActivity.SehTestCan.drawLine(x, y - tmpIntTwo, xT + tmpInt3, yT
                    - tmpIntTwo + tmpInt3, paint);

            // Linien ober rechts nach unten links
            x = screen[0] - (tmpInt1 * 7);
            y = screen[1] - (tmpInt1 * 3);
            xT = screen[0] - (tmpInt1 * 5);
            yT = screen[1] - (tmpInt1 * 5);
            myActivity.SehTestCan.drawLine(x, y + tmpIntTwo, xT, yT
                    + tmpIntTwo, paint);

            // Linien unten links nach ober rechts
            x = screen[0] - (tmpInt1 * 15);
            y = screen[1] - (tmpInt1 * 5);
            xT = screen[0] - (tmpInt1 * 13);
            yT = screen[1] - (tmpInt1 * 7);
            myActivity.SehTestCan.drawLine(x - tmpInt3, y - tmpIntTwo + tmpInt3, xT, yT
                    - tmpIntTwo, paint);

            // Linien unten rechts nach ober links
            x = screen[0] - (tmpInt1 * 15);
            y = screen[1] - (tmpInt1 * 5);
            xT = screen[0] - (tmpInt1 * 13);
            yT = screen[1] - (tmpInt1 * 3);
            myActivity.SehTestCan.drawLine(x, y + tmpIntTwo, xT, yT
                    + tmpIntTwo, paint);

            // Halved for the horizontal line so that it extends by 2 pixels at each end in the
            // example above.
            tmpInt3 = (int) (tmpInt2 / 2);

            paint.setStrokeWidth(tmpInt1);

            // äußere horizontale Liniere links
            x = screen[0] - (tmpInt1 * 15);
            y = screen[1] - (tmpInt1 * 5);
            xT = screen[0] - (tmpInt1 * 5);
            myActivity.SehTestCan.drawLine(x - tmpInt3, y, xT + tmpInt3, y, paint);

            paint.setColor(Color.GRAY);
        }
    }

    /**
     * Centres a translucent gray "DEMO" with text size a third of the shorter side. Half the
     * measured text height is added to the baseline so that the glyphs sit on the centre line.
     */
    void drawDemo() {

        Paint myPaint = new Paint();
        myPaint.setStyle(Style.FILL);
        myPaint.setARGB(150, 200, 200, 200);
        int size = (screen[1] < screen[0]) ? screen[1] : screen[0];

        myPaint.setTextSize((size) / 3);
        Rect rect = new Rect();
        // Measured before the alignment is set; alignment affects only horizontal placement, not
        // the height used here.
        myPaint.getTextBounds("DEMO", 0, 4, rect);

        myPaint.setTextAlign(Align.CENTER);
        myPaint.setStrokeWidth((size / 10) + 3);
        myActivity.SehTestCan.drawText("DEMO", screen[0] / 2, (screen[1] / 2) + (Math.abs(rect.top - rect.bottom) / 2), myPaint);

    }

    /**
     * Rebuilt on each call with the screen array that ZeigeTest has just allocated and the current
     * canvas.
     */
    void showFunctionBar() {
        myFunctions = new Functions(myActivity.SehTestCan, myDefs,
                screen, isFunctionOn);
        myFunctions.txtSize = Common.getRefDimVal();
        myFunctions.color = myActivity.getResources().getColor(
                android.R.color.holo_blue_light);
        myFunctions.showFunctionsBar();
    }

    /**
     * Draws a blue "i" at the fixed position 25,50, scaled from Common.getRefDimVal.
     */
    void showInfoKey() {

        Paint myPaint = new Paint();
        myPaint.setStyle(Style.FILL_AND_STROKE);
        myPaint.setColor(myActivity.getResources().getColor(
                android.R.color.holo_blue_light));
        myPaint.setTextSize((float) (Common.getRefDimVal() * 1.2));
        myPaint.setTextAlign(Align.CENTER);

        myActivity.SehTestCan.drawText("i", 25, 50, myPaint);
    }

    /**
     * Always returns false.
     */
    boolean Update() {
        return false;
    }

    /**
     * Holds one visus key value and the button it is assigned to. Entries are matched by mVis.
     */
    class VisusIndex {


        int mVis;
        /**
         * 0 until a button is assigned.
         */
        int ButtonId = 0;

        VisusIndex(int vis) {
            mVis = vis;
        }
    }
}
