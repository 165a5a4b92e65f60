/*
 * Implements a tappable image button that is also a node in a menu tree: each bBtn draws its own
 * bitmap (frame, label, optional second line and status icon) and links to child buttons through
 * subMenu and back through parent. A click dispatches on the node's type. Command nodes send a
 * command string through the activity. Submenu nodes show their children as a new column in the
 * Binophor's column layout and auto-open one child. Text nodes paint an info text into the
 * activity's shared canvas. A submenu's status is derived bottom-up from its relevant children,
 * and refresh() carries redraws up to the root.
 */
package com.garretro.binocontrol.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.tests.T_LEER;

import java.util.LinkedList;

public class bBtn extends ImageView
{
    // Typen
    final static int TYPE_NONE = 0;
    /**
     * Type values are compared only with == in switch statements, never combined as bits.
     */
    final public static int TYPE_CMD = 1;
    final public static int TYPE_SUB = 2;
    final public static int TYPE_TXT = 4;

    // Stati:
    // Primäre Flags:
    final public static int STATUS_NOT_DONE         = 0x00;
    /**
     * Status values are tested with bit masks in refreshSubState, but only single values are ever
     * assigned; STATUS_NOT_DONE has no bit set, so no mask test matches it.
     */
    final public static int STATUS_FALSE            = 0x01;
    final public static int STATUS_RIGHT            = 0x02;
    final public static int STATUS_IN_PROGRESS      = 0x04;
    final public static int STATUS_NOT_DEFINED      = 0x08;
    // Sekunder Flags
    final public static int STATUS_SHOWN_ONCE       = 0x10;

    // Options:
    final public static int OLCL_SILENT = 2;

    /**
     * Passed to test.initResults when a long-click dialog resets results, and to clear(int).
     */
    public int tid = -1;   // Test ID im Test objekt
    public T_LEER test;

    // Ergebnis:
    public int OptoAnzahl = -1; // Null stellte fest optisch, aber konnte nicht sagen wie
    public int OptoRichtige = 0;
    public int OptoFalsche = 0;
    public String Beschriftung = "";
    public boolean optional = false;    // Optional
    public boolean relevant = true;

    /**
     * Fixed by the constructor; there is no setter, so a node's click behaviour never changes.
     */
    private int type = TYPE_NONE;
    private int status = STATUS_NOT_DONE;

    public boolean ShowStatus = true;   // Symbol ja/nein
    public boolean ShowResult = true;
    public boolean ShowValue = false;
    public boolean selected = false;
    public boolean selectable = true;
    int iconRes = 0;
    public Object Results;

    /**
     * List order is the order the children appear in their column, which is also the order
     * setNextBtnActive walks.
     */
    public LinkedList<bBtn> subMenu = new LinkedList<bBtn>();
    public bBtn parent = null;

    public int cmd_ctr = 0;
    /**
     * Indexed by cmd_ctr; long-click handlers change the counter to switch between command
     * variants.
     */
    public String[] cmd = null; // Initialwerte
    public String text = ""; // intern Text aufschreiben
    public String text_zweite_Zeile = null; // intern Text aufschreiben

    private String infoTxt = null;

    int TID = -1;   // ID im Baum

    /**
     * Set by expandSub after its first run; later expansions reopen the child still marked
     * selected instead of the first child.
     */
    boolean clickedOnce = false;
    /**
     * Limits setNextBtnActive to one forward until clear() or setClickedOnce(false) re-arms it.
     */
    boolean nextWasDoneOnce = false;

    /**
     * Set by the long-click listeners to the pressed view and read later by dialog callbacks and
     * change_fern_nah.
     */
    private bBtn aktiverBtn = null;

    MainActivity myActivity;
    Binophor bino;

    /**
     * Resets counters and status through the whole subtree, then redraws this node and every
     * ancestor so their derived status follows.
     */
    public void initResults()
    {
        OptoAnzahl = -1;
        OptoRichtige = 0;
        OptoFalsche = 0;
        status = STATUS_NOT_DONE;
        text_zweite_Zeile = null;
        if(subMenu != null) for(bBtn b : subMenu) b.initResults();
        refresh();
    }


    /**
     * The argument is only handed down to the children. Children are cleared first, so
     * refreshSubState recounts zero right and false answers for this node. The second text line is
     * left in place.
     */
    public void clear(int o) {
        if(subMenu != null) for(bBtn b : subMenu) b.clear(o);
        OptoRichtige = 0;
        OptoFalsche = 0;
        OptoAnzahl = -1;
        refreshSubState();
        clickedOnce = false;
        ShowValue = false;
        nextWasDoneOnce = false;
        status = STATUS_NOT_DONE;
        setImageBitmap(getBtnBmp());
    }

    /**
     * Same reset as clear(int), but it also drops the second line, and only for command nodes;
     * submenu and text labels keep theirs.
     */
    public void clear() {
        if(subMenu != null) for(bBtn b : subMenu) b.clear();
        OptoAnzahl = -1;
        OptoRichtige = 0;
        OptoFalsche = 0;
        clickedOnce = false;
        refreshSubState();
        ShowValue = false;
        nextWasDoneOnce = false;
        status = STATUS_NOT_DONE;
        setImageBitmap(getBtnBmp());
        if(type == TYPE_CMD) text_zweite_Zeile = null;
    }

    public int getType() { return type; }

    public void setStatus(int s) { status = s; }
    public int getStatus() { return status; }

    /**
     * Clearing the click flag also re-arms setNextBtnActive.
     */
    public void setClickedOnce(boolean b) {
        clickedOnce = b;
        if(!b) nextWasDoneOnce = b;
    }

    /**
     * Links both directions but adds no view; getSubMenuLayout places the children in a layout.
     */
    public void addSubBtn(bBtn o)
    {
        subMenu.add(o);
        o.parent = this;
    }

    public LinkedList<bBtn> getSub()
    {
        return subMenu;
    }

    public bBtn getSubFirst()
    {
        if(subMenu==null) return null;
        if(subMenu.isEmpty()) return null;
        return subMenu.getFirst();
    }

    /**
     * Builds a fresh vertical layout on each call. The children must no longer sit in an earlier
     * layout, because Android rejects adding a view that already has a parent.
     */
    LinearLayout getSubMenuLayout() {
        LinearLayout l = new LinearLayout(myActivity);
        l.setOrientation(LinearLayout.VERTICAL);
        for(bBtn s : subMenu) {
            l.addView(s);
        }
        return l;
    }

    // RICHTIG
    public boolean setNextBtnActive() {
        // Simulates a click on the next sibling in the column. For the last sibling it delegates
        // to the parent, so after children A, B, C, a call on C clicks the sibling after the
        // parent. Returns false when the button is not in a layout or the top is reached.
        if(nextWasDoneOnce) return true;    // nur ein mal forwarden
        nextWasDoneOnce = true;
        // Assumes the button sits directly in a LinearLayout.
        LinearLayout ll = (LinearLayout)(getParent());
        if(ll == null) return false;
        int idx  = ll.indexOfChild(this)+1;
        if(idx >= ll.getChildCount()) {
            // Nicht sub soll gehen!
            if(parent == null) return false;
            return parent.setNextBtnActive();
        }
        else {
            bBtn b = (bBtn) (ll.getChildAt(idx));
            b.performClick();
        }
        return true;
    }

    public String getCmd()  // TODO: context machen
    {

        if(cmd == null)  return null;
        // An out-of-range counter falls back to the first command, e.g. two commands and counter 3
        // give cmd[0], whereas sendCmd would send cmd[1].
        if(cmd_ctr >= cmd.length) return cmd[0];
        else                          return cmd[cmd_ctr];
    }

    /**
     * The counter is stored even when it is out of range or cmd is null; the return value only
     * reports whether c indexes cmd.
     */
    public boolean setCmdCtr(int c)
    {
        cmd_ctr = c;
        if(cmd == null) return false;
        if(cmd_ctr < cmd.length)
        {
            cmd_ctr = c;
            return true;
        }
        return false;
    }

    public int getCmdCtr()
    {
        return cmd_ctr;
    }

    public void refresh()
    {
        // A submenu recomputes its status from its children before drawing; the recursion upward
        // keeps every ancestor's status and bitmap in step.
        if(type == TYPE_SUB) status = refreshSubState();
        setImageBitmap(getBtnBmp());
        invalidate();
        if(parent != null) parent.refresh();

    }

    /**
     * Command nodes return their stored status. Text and none-type nodes fall through and are
     * reset to NOT_DONE. A submenu ranks in-progress over false over all-right over not-done.
     * Example: relevant children RIGHT, RIGHT, NOT_DONE give r=2 of 3, so NOT_DONE. With no
     * relevant children r equals 0 equals relevante_knoten, so RIGHT. A relevant text child keeps
     * its parent from ever reaching RIGHT.
     */
    public int refreshSubState()    // Rekursiv
    {
        if (type == TYPE_CMD) return status;
        if (type == TYPE_SUB) {
            int r = 0;
            int f = 0;
            int in = 0;
            int relevante_knoten = 0;
            for (bBtn s : subMenu) {
                // Optional and irrelevant children neither count toward the total nor affect the
                // result.
                if (s.optional | !s.relevant) continue;
                relevante_knoten++;
                // Each call recurses, so evaluating a child also updates the stored status of its
                // whole subtree.
                if((s.refreshSubState() & STATUS_RIGHT) == STATUS_RIGHT) r++;
                if((s.refreshSubState() & STATUS_FALSE) == STATUS_FALSE) f++;
                if((s.refreshSubState() & STATUS_IN_PROGRESS) == STATUS_IN_PROGRESS) in++;
            }

            // These counts feed the "( right / total )" second line drawn by getBtnBmp.
            OptoFalsche = f;
            OptoRichtige = r;

            if(in != 0) {
                return status = STATUS_IN_PROGRESS;
            }

            if(f != 0) {
                return status = STATUS_FALSE;

            }
            if(r == relevante_knoten) {
                return status = STATUS_RIGHT;
            }

        }
        return status = STATUS_NOT_DONE;

    }

    /**
     * The bitmap is sized from the display, a third of its width by a tenth of its height, e.g.
     * 1080x1920 gives 360x192 with a frame inset of 192/8 = 24 px. The constructor calls this, so
     * myActivity must already be set.
     */
    Bitmap getBtnBmp()
    {
        Canvas c;
        Paint paint = new Paint();
        DisplayMetrics metrics = new DisplayMetrics();
        myActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int h = metrics.heightPixels, w = metrics.widthPixels;
        int BTN_HEIGHT = h/10;
        int BTN_WIDTH = w/3; // TODO: remove hard

        Bitmap dest = Bitmap.createBitmap(BTN_WIDTH, BTN_HEIGHT, Bitmap.Config.ARGB_8888);

        c = new Canvas(dest);

        // draw frame:
        paint.setColor(selected ? Color.BLACK : MainActivity.BTN_COLOR);
        int x[] = new int[2];
        int y[] = new int[2];
        int off = dest.getHeight() / 8;
        x[0] = off;
        x[1] = dest.getWidth() - off;
        y[0] = off;
        y[1] = dest.getHeight() - off;
        c.drawRoundRect(new RectF(x[0],y[0],x[1],y[1]),5,5,paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Overwrites text_zweite_Zeile as a side effect: empty for one result, and for several
        // results a count such as OptoRichtige 3, OptoFalsche 1 giving "( 3 / 4 )".
        if(OptoAnzahl > 0)
        {
            text_zweite_Zeile = "";
            if(OptoAnzahl>1) text_zweite_Zeile = String.format("( %d / %d )", OptoRichtige,OptoFalsche+OptoRichtige);
            if(ShowStatus && !optional)
            { // ICON:
                Paint p2 = new Paint();
                // The icon is anchored at two thirds of the width and height. Width uses integer
                // division, e.g. 360/30 = 12.
                Point P = new Point(c.getWidth() * 2 / 3, c.getHeight() * 2 / 3);
                float Width = c.getWidth() / 30;
                p2.setStrokeWidth(1 + Width / 3);
                switch (status) {
                    // A dark red cross is drawn for false and a dark green tick for right; every
                    // other status draws no icon.
                    case STATUS_FALSE: {
                        p2.setColor(Color.rgb(100, 0, 0));
                        c.drawLine(P.x - Width, P.y - Width, P.x + Width, P.y + Width, p2);
                        c.drawLine(P.x - Width, P.y + Width, P.x + Width, P.y - Width, p2);
                    }
                    break;

                    case STATUS_RIGHT: {
                        p2.setColor(Color.rgb(0, 100, 0));
                        c.drawLine(P.x - Width / 2, P.y, P.x, P.y + Width, p2);
                        c.drawLine(P.x, P.y + Width, P.x + Width * 2, P.y - Width * 1, p2);
                    }
                    default:

                }
            }
        }

        // Text colour is the inverse of the frame colour, so a selected button shows
        // button-coloured text on a black frame.
        paint.setColor(selected ? MainActivity.BTN_COLOR : Color.BLACK);
        Rect t = new Rect();
        float ori = paint.getTextSize()*MainActivity.TEXT_SIZE_FACTOR;
        paint.setTextSize(ori*1.6f);
        if(optional) {
            paint.setColor(Color.DKGRAY);
            // An optional button with no other second line gets the "(optional)" label.
            if(text_zweite_Zeile == null || text_zweite_Zeile.equals("")) text_zweite_Zeile = "(optional)";
        }
        paint.setTextScaleX(0.9f);
        paint.getTextBounds(text,0,text.length(), t);
        // The label is raised by two thirds of its height whenever text_zweite_Zeile is non-null,
        // even when it is empty and so not drawn below.
        c.drawText(text, dest.getWidth()/2,
                (dest.getHeight() + t.height())/2
                        - ((text_zweite_Zeile == null) ? 0 : (t.height() * 2 / 3)),
                paint);

        if(text_zweite_Zeile!=null && !text_zweite_Zeile.equals("")) {
            paint.setColor(selected ? MainActivity.BTN_COLOR : Color.BLACK);
            Rect t2 = new Rect();
            paint.setTextSize(ori*1.4f);
            paint.setTextScaleX(0.8f);
            paint.getTextBounds(text_zweite_Zeile, 0, text_zweite_Zeile.length(), t2);
            // The second line sits below the centre by two thirds of its own height.
            c.drawText(text_zweite_Zeile, dest.getWidth() / 2,
                    (dest.getHeight() + t2.height()) / 2 + t2.height() * 2 / 3,
                    paint);
        }
        return dest;
    }

    public void setInfoTxt(String s) {
        infoTxt = s;
    }

    /**
     * Shows infoTxt if set, else the label, split at the first newline into two centred lines; any
     * later newlines stay in the second part. Drawing goes into the activity's shared SehTestCan,
     * which is first cleared to white, and then SehTestBmp is shown in imageView1.
     */
    public void showTxt()
    {
        Paint p = new Paint();
        myActivity.shownT=null;
        String str2 = null;
        String str = infoTxt != null ? infoTxt : text;

        int i = str.indexOf('\n');
        if(i>-1) {
            str2 = str.substring(i+1);
            str = new String(str.substring(0,i));
        }

        ImageView iv = (ImageView)myActivity.findViewById(R.id.imageView1);

        p.setTextSize(p.getTextSize() * 2);
        Rect t = new Rect();
        p.getTextBounds(str, 0, str.length(), t);
        p.setTextAlign(Paint.Align.CENTER);
        myActivity.SehTestCan.drawColor(Color.WHITE);
        myActivity.SehTestCan.drawText(str, iv.getWidth()/2, (iv.getHeight()/2) + (t.height()/2), p);
        if(str2 != null) myActivity.SehTestCan.drawText(str2, iv.getWidth()/2, (iv.getHeight()/2) + (t.height()*5/2), p);
        iv.setImageBitmap(myActivity.SehTestBmp);
        iv.invalidate();
    }

    /**
     * Shared with scrollRunnable: select() fills both before posting it.
     */
    ScrollView scrollView;
    int scrollDelta;
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.smoothScrollBy(0,scrollDelta);
        }
    };

    /**
     * Marks this as the only selected sibling and scrolls the enclosing ScrollView just enough to
     * bring the button into view. This assumes the layout chain button, LinearLayout, ScrollView.
     */
    public void select()                    // NUR SELEKTIERT?
    {
        LinearLayout p;

        p = (LinearLayout)getParent();
        if(p!=null) scrollView = (ScrollView)(p.getParent());
        if(p==null) return;
        for(int i=0; i < p.getChildCount(); i++)
        {
            ((bBtn)p.getChildAt(i)).setSelected(p.getChildAt(i) == this);
            if(p.getChildAt(i) == this)
            {
                int scrolloff[][]=new int[2][2];
                scrolloff[0][0] = scrolloff[0][1] = 0;
                scrolloff[1][0] = scrolloff[1][1] = 0;

                scrollView.getLocationOnScreen(scrolloff[0]);
                getLocationOnScreen(scrolloff[1]);
                // The offset of the button's top from the scroll view's top on screen. Negative
                // means the button is above the view and is scrolled by that amount. Past hs - h
                // means its bottom is hidden, so only the excess is scrolled, e.g. hs 1000, h 190,
                // delta 900 scrolls by 90.
                scrollDelta = scrolloff[1][1]-scrolloff[0][1];
                int h = getHeight();
                int hs = scrollView.getHeight();
                Log.e("bBtn",String.format("%d h=%d",scrollDelta,hs - h));
                // Posted so the scroll runs on the UI thread after the current event has been
                // handled.
                if(scrollDelta < 0) scrollView.post(scrollRunnable);
                else if(scrollDelta > (hs - h)) {
                    scrollDelta = scrollDelta - (hs - h);
                    scrollView.post(scrollRunnable);
                }

            }
        }
    }

    @Override
    public void setSelected(boolean s)
    {
        // Non-selectable buttons ignore selection changes and keep their current bitmap.
        if(selectable) {
            selected = s;
            setImageBitmap(getBtnBmp());
        }
    }

    /**
     * The single-string form resets the counter. The array form keeps the old counter, which may
     * exceed the new length; getCmd then falls back to cmd[0], while sendCmd wraps with modulo.
     */
    public void setCmd(String s) {
        cmd = new String[1];
        cmd_ctr = 0;
        cmd[0] = s;
    }

    public void setCmd(String[] s) {
        cmd = s;
    }

    /**
     * Also keeps the result object the test exposes for this button.
     */
    public void setTest(T_LEER o)
    {
        test = o;
        Results = o.getResObject();
    }

    /**
     * Sets the counter on b and every descendant in preorder, and selects the first child of each
     * node that has children, if that child is selectable.
     */
    void OLCL_setCtr(bBtn b, int c)
    {
        b.setCmdCtr(c);
        if(b.subMenu!=null) if(b.subMenu.size()>0)
        {
            bBtn bf = b.subMenu.getFirst();
            if(bf!=null) if(bf.selectable)
                bf.select();
            for(bBtn br : b.subMenu) OLCL_setCtr(br,c);
        }
    }

    /**
     * A long-click toggles the lowest bit of the command counter for the whole subtree and then
     * re-clicks the button to run the new variant. With OLCL_SILENT set in OLCL_FLAG this happens
     * at once. Otherwise a confirmation dialog does it, resetting the test results for tid first.
     */
    public void setOLCL()
    {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                aktiverBtn = (bBtn)v;
                if((OLCL_FLAG & OLCL_SILENT) != 0)
                {
                    int ctr = aktiverBtn.getCmdCtr();
                    aktiverBtn.clear();
                    // Flips even and odd while keeping the pair: 0 to 1, 1 to 0, 2 to 3, 3 to 2.
                    int next = (((ctr % 2) + 1) % 2) + (ctr / 2) * 2;
                    OLCL_setCtr(aktiverBtn, next);
                    // Here any even counter clears the second line; in the dialog path only
                    // counter 0 clears it, so counter 2 there gets the "satz 2" label.
                    if(aktiverBtn.getCmdCtr()%2 == 0) aktiverBtn.text_zweite_Zeile = null; // Todo: Hardcoded
                    else aktiverBtn.text_zweite_Zeile = myActivity.getString(R.string.satz)+" 2"; // Todo: Hardcoded
                    aktiverBtn.performClick();
                    return false;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(myActivity);

                alert.setMessage(String.format(myActivity.getString(R.string.switch_satz)));

                alert.setPositiveButton(myActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Same recursive walk as OLCL_setCtr.
                    void setCtr(bBtn b, int c)
                    {
                        b.setCmdCtr(c);
                        if(b.subMenu!=null) if(b.subMenu.size()>0)
                        {
                            bBtn bf = b.subMenu.getFirst();
                            if(bf!=null) if(bf.selectable) bf.select();
                            for(bBtn br : b.subMenu) setCtr(br,c);
                        }
                    }

                    public void onClick(DialogInterface dialog, int whichButton) {
                        int ctr = aktiverBtn.getCmdCtr();
                        // Test results are reset only in the dialog path, not in the silent one.
                        if(test != null) test.initResults(tid);
                        aktiverBtn.clear();
                        int next = (((ctr % 2) + 1) % 2) + (ctr / 2) * 2;
                        setCtr(aktiverBtn,next);
                        if(aktiverBtn.getCmdCtr() == 0) aktiverBtn.text_zweite_Zeile = null;// Todo: Hardcoded
                        else aktiverBtn.text_zweite_Zeile = myActivity.getString(R.string.satz) + " 2";// Todo: Hardcoded
                        aktiverBtn.performClick();
                    }
                });

                alert.setNegativeButton(myActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Canceled.
                    }
                });

                alert.create().show();
                return false;
            }
        });

    }

    /**
     * Recursive counter walk used by change_fern_nah, identical to OLCL_setCtr.
     */
    void setCtr(bBtn b, int c)
    {
        b.setCmdCtr(c);
        if(b.subMenu!=null) if(b.subMenu.size()>0)
        {
            bBtn bf = b.subMenu.getFirst();
            if(bf!=null) if(bf.selectable) bf.select();
            for(bBtn br : b.subMenu) setCtr(br,c);
        }
    }


    /**
     * When true, the far/near long-click asks for confirmation and clears results first.
     * setOLCL_FERN_NAH sets it to false, which makes the switch immediate.
     */
    boolean delete_on_change_fern_nah = true;
    /**
     * Splits counters into a far half [0, CTR_MAX) and a near half [CTR_MAX, 2*CTR_MAX).
     */
    public int CTR_MAX = 2;
    /**
     * Moves the counter into the other half at the same position (with CTR_MAX 2: 0 to 2, 1 to 3,
     * 3 to 1). It applies this to the parent's whole subtree so all siblings switch together,
     * which requires a non-null parent. It then sets the far/near labels and info text and
     * re-clicks.
     */
    private void change_fern_nah() {
        int ctr = (aktiverBtn.getCmdCtr()+CTR_MAX)%(CTR_MAX*2);
        setCtr(aktiverBtn.parent,ctr);

        // Reads the new counter, because aktiverBtn is a child of the parent that setCtr just
        // updated.
        if(aktiverBtn.getCmdCtr()/CTR_MAX == 0) {
            aktiverBtn.text_zweite_Zeile = myActivity.getString(R.string.visual_far);
        }
        else    {
            aktiverBtn.text_zweite_Zeile = myActivity.getString(R.string.visual_near);
        }
        if(aktiverBtn.getCmdCtr()/CTR_MAX == 0)   { setInfoTxt(myActivity.getString(R.string.visual_set_to_infinity)); }
        else                                        { setInfoTxt(myActivity.getString(R.string.visual_set_to_preferred_near)); }
        aktiverBtn.performClick();
    }

    /**
     * The argument is not read; the flag is always set to false here.
     */
    public void setOLCL_FERN_NAH(boolean del_on_switch)
    {
        delete_on_change_fern_nah = false;

        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                aktiverBtn = (bBtn)v;
                AlertDialog.Builder alert = new AlertDialog.Builder(myActivity);

                if(!delete_on_change_fern_nah){ change_fern_nah(); return false; }
                else {
                    alert.setMessage(String.format(myActivity.getString(R.string.switch_satz)));

                    alert.setPositiveButton(myActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Test results, this button and the parent's subtree are all reset
                            // before switching, so no old results carry over into the other half.
                            if(test != null) test.initResults(tid);
                            aktiverBtn.clear(tid);	// LOESCHEN DER REFR

                            aktiverBtn.parent.initResults();
                            change_fern_nah();
                        }
                    });

                    alert.setNegativeButton(myActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Canceled.
                        }
                    });

                    alert.create().show();
                    return false;
                }
            }
        });
    }

    /**
     * Finds the index of b's column by walking up from LinearLayout to ScrollView to the column
     * container and searching the container's children. The child count is returned if the
     * ScrollView is not found.
     */
    private int mySpalte(bBtn b)
    {
        LinearLayout l = (LinearLayout)b.getParent();
        int i = 0;
        ScrollView sv = (ScrollView)l.getParent();
        LinearLayout spalte = (LinearLayout)sv.getParent();
        while(i < spalte.getChildCount())
        {
            if((ScrollView)spalte.getChildAt(i) == sv) break;
            i++;
        }
        return i;
    }

    class myClickListener implements OnClickListener
    {
        /**
         * Only columns 0 and 1 trigger deletion: bino.ctr.deleteSpalte(2) is called first, then
         * deleteSpalte(id+1), so id 0 targets 2 and 1 while id 1 targets 2 twice.
         */
        private void deleteRechteSpalten(int id)
        {
            if(id < 2)
            {
                bino.ctr.deleteSpalte(2);
                bino.ctr.deleteSpalte(id+1);
            }
        }


        /**
         * Adds b's children as a column to the right of b's own column and selects b. It then
         * activates one child: the first on the first expansion, later the child still marked
         * selected, or none. Submenu children recurse, opening a chain of further columns.
         */
        void expandSub(bBtn b)
        {
            LinearLayout l = b.getSubMenuLayout();
            bino.ctr.spalte[mySpalte(b)+1].addView(l);
            b.select();
            if(l.getChildCount()>0)
            {
                if(b.clickedOnce)
                {
                    for(int i=0; i < l.getChildCount(); i++)
                    {
                        if(((bBtn)l.getChildAt(i)).selected)
                        {
                            bBtn sub = ((bBtn)l.getChildAt(i));
                            switch(sub.type)
                            {
                                case TYPE_CMD:
                                {
                                    sendCmd(sub);
                                }
                                break;
                                case TYPE_TXT:
                                {
                                    sub.showTxt();
                                    sub.select();
                                    if(sub.cmd != null) if(sub.cmd[0] != null) sendCmd(sub);	// Testausgaben
                                }
                                break;
                                case TYPE_SUB:
                                expandSub(sub);
                                break;
                            }
                            break;
                        }
                        // Kein Selektiertes? Macht nichts.
                    }
                }
                else
                {
                    bBtn sub = (bBtn)l.getChildAt(0);
                    switch(sub.type)
                    {
                        case TYPE_CMD:
                        {
                        sendCmd(sub);
                        }
                        break;
                        case TYPE_TXT:
                        {
                        sub.showTxt();
                        sub.select();
                        if(sub.cmd != null) if(sub.cmd[0] != null) sendCmd(sub);	// Testausgaben
                        }
                        break;
                        case TYPE_SUB:
                        expandSub(sub);
                        break;
                    }
                }
            }
            // Set after dispatch, so the first expansion always uses child 0.
            b.clickedOnce = true;
        }

        /**
         * Requires a non-null, non-empty cmd array. It marks the test button as pressed, clears
         * the columns to the right, selects b, sets the activity's wait_for_bluetooth flag, sends,
         * and records b as bino's active button.
         */
        private void sendCmd(bBtn b)
        {
            if(test!=null) test.btn_pressed = true;
            deleteRechteSpalten(mySpalte(b));
            b.select();
            myActivity.wait_for_bluetooth = true;
            // The index uses b's own cmd_ctr, wrapped by b's array length; e.g.
            // cmd_ctr 3 with two commands sends b.cmd[1].
            myActivity.send(b.cmd[b.cmd_ctr % b.cmd.length]);
            bino.aktiverBtn = b;
        }

        @Override
        public void onClick(View v) {

            bBtn b = ((bBtn)v);

            switch(b.type)
            {
                case TYPE_NONE  :   {  } break;
                case TYPE_CMD   :
                {
                    sendCmd(b);
                }
                break;

                case TYPE_SUB   :
                {
                    deleteRechteSpalten(mySpalte(b));
                    expandSub(b);
                    if(b.cmd != null) if(b.cmd[0] != null) sendCmd(b);	// Testausgaben
                }
                break;

                case TYPE_TXT   :
                {
                    b.select();
                    b.showTxt();
                    if(b.cmd != null) if(b.cmd[0] != null) sendCmd(b);	// Testausgaben
                }
                break;
            }


        }
    }


    /**
     * myActivity is assigned before getBtnBmp runs, because drawing reads the display metrics
     * through it.
     */
    public bBtn(Binophor binophor, int t, String txt) {
        super(binophor.myActivity);
        bino = binophor;
        myActivity = binophor.myActivity;
        type = t;
        text = txt;
        setImageBitmap(getBtnBmp());
        setOnClickListener(new myClickListener());
    }


    /**
     * Read by the setOLCL listener at long-click time, so setting it after setOLCL still takes
     * effect.
     */
    public int OLCL_FLAG = 0;

}
