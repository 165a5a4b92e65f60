/*
 * Base for the test screens: it holds the state each test works on and supplies default behaviour.
 * A subclass's init sets TIDs and myActivity, and most methods here read them, so init must come
 * first. Command texts carry a five-digit test id after the first lowercase 's' and a description
 * after '@'. show(String) renders onto the activity's shared canvas, hands the bitmap to
 * imageView1 and remembers the text so that show() can repeat it. getDrawable and getControlItem
 * build thumbnails and list rows for the control view.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.Defs;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;

public abstract class T_LEER implements T {

    public static final int CONTROL_ITEM_COLOR_ACTIVE = Color.rgb(140, 140, 140);
    public static final int CONTROL_ITEM_COLOR_NOT = Color.rgb(110, 110, 110);

    public Object getResObject() {
        return null;
    }

    @Override
    public ScrollView getControlView() {
        return null;
    }

    public int[] getStatus() {
        return null;
    }

    abstract public void init(MainActivity myActivity);

    /**
     * The group number is ignored here; initPartialResults resets only for group 0.
     */
    public void initResults(int groupNo) {
        initResults();
    }

    public void initPartialResults(int groupNo) {
        if (groupNo == 0) initResults();
    }

    /**
     * Fallback for subclasses without their own reset: it only reports the first TID in a toast.
     */
    public void initResults() {
        myActivity.toast("void initResults() not implemented for TID:" + TIDs[0] + ".... ");
    }

    public boolean interprete(String result) {
        show(result);
        return true;
    }

    public String getStartCmd() {
        // Uses the same format that getId reads back: TID 17000 gives S0011000s17000, where the
        // first lowercase 's' sits just before the five digits.
        return String.format("S0011000s%05d", TIDs[0]);
    }

    public boolean Start(int firstCallID) {
        currentID = firstCallID;
        return true;
    }

    public int getID() {
        return currentID;
    }


    public boolean Stop() {
        currentID = 0;
        return false;
    }

    public boolean CanStart() {
        return false;
    }

    public boolean btn_pressed = false;

    public int gdt() {
        return -1;
    }


    abstract public T___Features show(Canvas canvas, String text);

    /**
     * Replays the last text passed to show(String), or returns null if nothing has been shown yet.
     */
    public T___Features show() {
        if (lastShown != null) return show(lastShown);
        else return null;
    }

    public T___Features show(String text) {

        ImageView imageView = (ImageView) myActivity.findViewById(R.id.imageView1);


        // Draws into the activity's shared canvas before handing its backing bitmap to the image
        // view, then records this test as the one on screen.
        T___Features features = show(myActivity.SehTestCan, text);

        imageView.setImageBitmap(myActivity.SehTestBmp);
        myActivity.shownT = this;
        lastShown = text;
        return features;
    }


    int getSmallerSide(Canvas canvas) {
        return Draw.getSmallerSide(canvas);
    }

    public String getProtocol(int ms) {
        return null;
    }

    /**
     * The default ignores the touch position: the first call sets the refresh flag, and every call
     * returns -1.
     */
    public int onTouched(android.graphics.Point touchedPoint) {
        if (wait_for_refresh_after_touched) return -1;
        wait_for_refresh_after_touched = true;
        return -1;
    }

    public abstract String getTitle(String Text);

    MainActivity myActivity;
    public int vRL;
    /**
     * A single paint shared by subclasses during show, so colour, style and stroke width set in
     * one call carry over to the next.
     */
    Paint p = new Paint();
    int currentID;
    /**
     * Placeholder until init; getStartCmd and the default initResults read index 0.
     */
    int[] TIDs = new int[]{0};
    public String lastShown = null;
    /**
     * One instance is returned by every show call, so fields set in an earlier call stay set.
     */
    public T___Features features = new T___Features();
    boolean wait_for_refresh_after_touched = false;

    public Drawable getDrawable(String text) {
        if (myActivity == null) return null;


        int rc;
        int id = getId(text);
        // Id 0 uses the generic drawable x; otherwise the test's row in allSpecials supplies the
        // image, with x again when getTestIdx finds no row.
        if (id == 0) rc = R.drawable.x;
        else {
            int idx = Defs.getTestIdx(id);
            if (idx >= 0)
                rc = Defs.allSpecials[idx][1];  // thumbnail aus icon machen
            else
                rc = R.drawable.x;
        }


        if (rc != -1 && rc != 0) {

            Resources resources = myActivity.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources, rc);

            // The thumbnail bitmap is 5/11 of the source, and the image fills its top-left 6/9: a
            // 1100×880 source gives a 500×400 bitmap with the picture in 333×266.
            int nw = bitmap.getWidth() * 5 / 11;
            int nh = bitmap.getHeight() * 5 / 11;


            // RECREATE THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(nw, nh, bitmap.getConfig());
            // "RESTORE" THE DECODED BITMAP INTO THE CANVAS OF THE NEW ONE
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(0, 0, nw * 6 / 9, nh * 6 / 9), null);

            // RETURN THE NEW BITMAP
            return new BitmapDrawable(myActivity.getResources(), resizedBitmap);
        }
        return null;

    }


    /**
     * Returns everything after the first '@', but only when at least two characters follow it:
     * x@ab yields ab, while x@a yields null, as does text without '@'.
     */
    public static String getDescription(String text) {
        int indexHash = text.indexOf('@');
        if (indexHash == -1) return null;
        if (text.length() <= indexHash + 2) return null;

        return new String(text.substring(indexHash + 1));
    }

    public int getId(String text) {
        // indexOf is case-sensitive, so a leading 'S' is skipped. Without any 's', the index
        // becomes 0 and the first five characters are parsed; fewer than five characters from that
        // point throw.
        int indexA = text.indexOf('s');
        return myActivity.atoi(text.substring(++indexA, indexA + 5));
    }

    @Override
    public LinearLayout getControlItem(String title) {
        // Control-view row: the thumbnail from getDrawable beside the subclass's title, with text
        // sized at 0.6 of Common.getRefDimVal().
        LinearLayout ll = new LinearLayout(myActivity);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ImageView btn = new ImageView(myActivity);
        btn.setImageDrawable(getDrawable(title));
        ll.addView(btn);

        TextView lbl = new TextView(myActivity);
        lbl.setTextSize(Common.getRefDimVal() * 0.6f);
        lbl.setText(getTitle(title));
        ll.addView(lbl);


        return ll;
    }

    @Override
    public int[] getIDs() {
        return TIDs;
    }

}
