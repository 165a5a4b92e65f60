/*
 * Runs a drag-and-drop configuration overlay in which the user moves tests between per-category
 * rows of unselected tests and the selection bar. The click listener toggles the overlay over the
 * frame that holds imageView1. Opening it builds the rows and attaches drag and long-click
 * listeners. MyDragListener then moves each dropped test between tMngr.selected and
 * tMngr.unselected, keeps the views in the same order as the lists, and saves after each change.
 * Sequence tests dropped on the waste icon are deleted. The overlay has to be opened first,
 * because that step creates hll and wasteView, which the drag handlers read. Helpers hand out free
 * view ids, rotate through a sequence list, render drawables to bitmaps and write strings to
 * private files.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.LinkedList;


public class CfgSpecials {
    /**
     * Static, so every CfgSpecials instance shares it, and it only grows; generateViewId starts
     * its search just above it.
     */
    static int LastGivenID = 1;

    int svViewID = 1;
    int vllViewID = 1;
    int hllViewID = 1;
    int flViewId = 1;
    LinearLayout[] hll;
    LinearLayout ll;
    /**
     * Each array is indexed by category number 0..9 and holds the ids of that category's header,
     * row and scroll view, filled when the overlay opens.
     */
    int[] tvCatIds, llCatIds, svCatIds;
    /**
     * After the overlay opens, holds the id of the last category row created.
     */
    int ChooseButtonsViewID = 0;
    ImageButton cfgButtonView = null;
    /**
     * Either 0 or 1, set by setSequences; getTestOfSequence uses it as the starting entry in the
     * sequence list.
     */
    int lastMKH = 0;

    /**
     * When true, closing the overlay skips sending "??" to the activity.
     */
    boolean SWITCH_DEMO_MODE = false;
    TextView testInfoTextView = null;
    ImageButton[] imgBtnAr = null;
    View touchedView = null; // last touched view

    MainActivity myActivity;

    public int SonderTests_Count = 0;
    public int[] SonderTests = null;
    public String tmpCommand = new String();

    ImageView wasteView = null;
    FrameLayout fl = null;

    /**
     * Chooses which of the two closing paths the click listener takes.
     */
    private boolean IFDEF_TRANSPARENCY = true;

    CfgSpecials(MainActivity mainActivity) {
        myActivity = mainActivity;
    }

    /**
     * Maps the flag to 0 or 1 so it can be compared with entries of Defs.mkhListe.
     */
    void setSequences(boolean newlastMKH) {
        if (newlastMKH == false) lastMKH=0;
        else                    lastMKH=1;
    }

    public String getCommand(int position) {
        return myActivity.tMngr.getTest(position).getCommand();
    }

    /**
     * For sequence 15000, finds the index i of lastMKH in Defs.mkhListe and returns the entry
     * position steps further on, wrapping in both directions. Example: with 4 entries, lastMKH at
     * i=2 and position -3, pos = -1, then -1 % 4 = -1, then (-1+4) % 4 = 3, so entry 3 is
     * returned. If lastMKH is not in the list, entry 0 is returned. Any other sequence returns 0.
     */
    int getTestOfSequence(int sequence, int position) {
        int[] mkh;


        switch (sequence) {
            case 15000:
                mkh = Defs.mkhListe;
                break;
            default:
                mkh = null;
                break;
        }

        if (mkh != null) {
            for (int i = 0; i < mkh.length; i++) {
                if (mkh[i] == lastMKH) {
                    int pos = (position+i);
                    pos = (pos) % mkh.length;
                    // Java's % keeps the sign of a negative operand, so adding the length moves
                    // the index back into 0..length-1.
                    pos = (pos + mkh.length) % mkh.length;
                    return mkh[pos];
                }
            }
            return mkh[0];
        }

        return 0;
    }

    /**
     * The view has to be a Test. Tests in state 'c' or 'd' only show the license dialog. Any other
     * test starts a drag with itself as local state, which the drop handlers read back, and is
     * hidden until the drag ends.
     */
    private final class MyOnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {

            Test test = (Test) view;

            if(test.RegState == 'c' || test.RegState == 'd' ){
                showBtnInfoDialog(view);
            }else {
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

                ClipData data = ClipData.newPlainText("", "");
                view.startDrag(data, myShadow, view, 0);
                // The original stays invisible while the shadow moves; DRAG_ENDED or a drop makes
                // it visible again.
                view.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    }

    /**
     * Only records the last touched view; returning false leaves the touch to click and long-click
     * handling.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touchedView = view;
            return false;
        }
    }

    /**
     * Refills the given bar with the selected tests in state 'a' or 'b'. Each test becomes its own
     * long-click listener. Returns true only when the layout is null.
     */
    public boolean ShowChoosenButtons(LinearLayout userSelLayout) {
        ll = userSelLayout;
        if (ll == null)
            return true;
        ll.removeAllViews();

        for (Test test : myActivity.tMngr.selected) {
            if (test.RegState == 'a' || test.RegState == 'b') {
                ll.addView(test);
                test.setOnLongClickListener(test);
            }
        }
        return false;
    }

    Dialog infoDialog;
    boolean cfgIsShown;


    void showBtnInfoDialog(View v) {
        infoDialog = new Dialog(myActivity);

        TextView dialoginfo = new TextView(myActivity);
        if (myActivity.myPolaphor != null) {
            // The message depends on whether devType is 32; when myPolaphor is null the text stays
            // empty.
            if (myActivity.myPolaphor.devType != 32) dialoginfo.setText(R.string.no_license);
            else dialoginfo.setText(R.string.no_license_mailshop);
        }
        LinearLayout dinfoLayout = new LinearLayout(myActivity);

        dinfoLayout.addView(dialoginfo);

        // Places the dialog 225 px from the bottom-left corner of the screen.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.y = 225;
        wmlp.x = 225;
        wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        infoDialog.getWindow().setAttributes(wmlp);
        infoDialog.setContentView(dinfoLayout);
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
    }

    /**
     * Toggles the overlay: each click either closes it and saves, or builds it from the current
     * test lists.
     */
    View.OnClickListener ibtn_TEST_ObnClickListener  = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if( cfgIsShown) {
                if (IFDEF_TRANSPARENCY) {
                    if(fl != null) {
                        // Child 0 is the original image view; everything above it, including the
                        // overlay scroll view, is removed.
                        while(fl.getChildCount() > 1)
                            fl.removeViewAt(1);
                    }

                    cfgIsShown = false;
                    if(!SWITCH_DEMO_MODE) myActivity.send("??");

                    //TODO: reactivate ONLY buildin test-long-click-listener

                    for (Test test : myActivity.tMngr.selected) {
                        // Clears the long-click listeners that the overlay set on the selected
                        // tests.
                        test.setOnLongClickListener(null);
                    }


                    myActivity.tMngr.save();

                    myActivity.tMngr.updateTestList(myActivity.tMngr.selected);
                } else {
                    ((FrameLayout) myActivity.findViewById(flViewId)).removeViewAt(0); //remove the CFG-image view
                    ImageView iv= new ImageView(myActivity); //create a new empty view
                    iv.setId(R.id.imageView1);
                    ((FrameLayout) myActivity.findViewById(flViewId)).addView(iv); //add newly created view

                    cfgIsShown = false;
                    if(!SWITCH_DEMO_MODE) myActivity.send("??");
                    myActivity.tMngr.save();
                }
            } else {
                cfgIsShown = true;

                ScrollView sv = new ScrollView(myActivity);
                // Alpha 210 of 255 gives a mostly opaque dark panel over the image.
                sv.setBackgroundColor(Color.argb(210, 30, 30, 30));
                LinearLayout vll = new LinearLayout(myActivity);
                vll.setOrientation(LinearLayout.VERTICAL);
                vll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                vll.setId(vllViewID = generateViewId());


                // Headers are indexed by category number, so each row below can take its header by
                // the same index.
                TextView tv[]  = new TextView[10];

                tvCatIds = new int[10];

                tv[5] = new TextView(myActivity);
                tv[5].setText(myActivity.getResources().getString(R.string.txt_cat_opto)+":");
                tv[1] = new TextView(myActivity);
                tv[1].setText(myActivity.getResources().getString(R.string.txt_cat_bino)+":");
                tv[9] = new TextView(myActivity);
                tv[9].setText(myActivity.getResources().getString(R.string.txt_cat_none)+":");
                tv[2] = new TextView(myActivity);
                tv[2].setText(myActivity.getResources().getString(R.string.txt_cat_phor)+":");
                tv[0] = new TextView(myActivity);
                tv[0].setText(myActivity.getResources().getString(R.string.txt_cat_read)+":");
                tv[3] = new TextView(myActivity);
                tv[3].setText(myActivity.getResources().getString(R.string.txt_cat_scre)+":");
                tv[4] = new TextView(myActivity);
                tv[4].setText(myActivity.getResources().getString(R.string.txt_cat_self)+":");
                tv[6] = new TextView(myActivity);
                tv[6].setText(myActivity.getResources().getString(R.string.txt_cat_seq)+":");
                tv[7] = new TextView(myActivity);
                tv[7].setText(myActivity.getResources().getString(R.string.txt_cat_colr)+":");
                tv[8] = new TextView(myActivity);
                tv[8].setText(myActivity.getResources().getString(R.string.txt_cat_3d)+":");
                for (int i=0; i<10; i++) {
                    tv[i].setId(tvCatIds[i] = generateViewId());
                    tv[i].setTextColor(Color.WHITE);
                    tv[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }

                testInfoTextView = new TextView(myActivity);
                testInfoTextView.setText(R.string.txt_favs);
                testInfoTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                HorizontalScrollView[] svy = new HorizontalScrollView[11];


                vll.addView(testInfoTextView);

                llCatIds = new int[10];
                svCatIds = new int[10];
                hll = new LinearLayout[10];
                for (int i=0; i<10; i++) {
                    // A row is built only if the category's availability mask shares a bit with
                    // the device type; category 5 is always left out.
                    if ((Defs.CAT.AV[i]&myActivity.myPolaphor.devType)!=0
                            && i != 5
                            ) {
                        svy[i] = new HorizontalScrollView(myActivity);
                        svy[i].setId(svCatIds[i] = generateViewId());
                        hll[i] = new LinearLayout(myActivity);
                        hll[i].setOrientation(LinearLayout.HORIZONTAL);
                        // Also leaves ChooseButtonsViewID set to the id of this row.
                        hll[i].setId(llCatIds[i] = ChooseButtonsViewID = generateViewId());
                        for (Test test : myActivity.tMngr.unselected[i]) {
                            test.setOnDragListener(new MyDragListener());
                            // Tests of type 2 get no drag-starting long-click listener here, so
                            // they cannot be dragged from their row.
                            if (test.type != 2) { // single LONG-click
                                test.setOnLongClickListener(new MyOnLongClickListener());
                            }
                            if (test.RegState != 'a') {
                                // Green tint for state 'a', red tint for every other state, both
                                // at alpha 50.
                                test.setBackgroundColor(Color.argb(50, 255, 0, 0));
                            } else {
                                test.setBackgroundColor(Color.argb(50, 0, 255, 0));
                            }
                            if (test.RegState != 'd') {
                                // A view can have only one parent, so the test is detached from
                                // wherever it sits, such as an earlier row, before it is added
                                // again. Tests in state 'd' stay where they are.
                                ViewGroup parent = (ViewGroup) test.getParent();
                                if (parent != null) {
                                    parent.removeView(test);
                                }
                                hll[i].addView(test);
                            }
                        }
                        svy[i].addView(hll[i]);
                        vll.addView(tv[i]);
                        vll.addView(svy[i]);
                    }
                }

                // Selected tests need listeners too, so that they can be dragged back to a row and
                // can act as drop targets inside the bar.
                for (Test test : myActivity.tMngr.selected) {
                    test.setOnDragListener(new MyDragListener());
                    test.setOnLongClickListener(new MyOnLongClickListener());
                }

                sv.addView(vll);

                fl = (FrameLayout)((ImageView)myActivity.findViewById(R.id.imageView1)).getParent();

                fl.setId(flViewId = generateViewId());

                // This one listener instance is shared by the frame, the selection bar and the
                // waste icon, so they share its isLeft and isEntered state. Each test has its own
                // instance.
                MyDragListener l = new MyDragListener();
                fl.setOnDragListener(l);
                fl.addView(sv);
                HorizontalScrollView ch = (HorizontalScrollView)myActivity.findViewById(R.id.horizontalScrollView1);
                ch.setOnDragListener(l);

                // das Muell-Icon oben anbieten
                if(wasteView == null) {
                    wasteView = new ImageView(myActivity);
                    wasteView.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.muell));
                    wasteView.setLayoutParams(myActivity.tMngr.lp);
                    wasteView.setId(generateViewId());
                }
                wasteView.setOnDragListener(l);
            }
        }
    };

    /**
     * Tracks drag state per target: the side the drop should go on, whether the test was entered,
     * and the background to restore.
     */
    class MyDragListener implements View.OnDragListener {
        Drawable enterShapeRight = myActivity.getResources().getDrawable(R.drawable.drop_target_right);
        Drawable enterShapeLeft = myActivity.getResources().getDrawable(R.drawable.drop_target_left);
        /**
         * The test's own background, saved on enter and put back on exit, since handleDragLocation
         * replaces it with a side marker.
         */
        Drawable normalShape = null;
        Boolean isLeft = false;
        boolean isEntered = false;
        boolean isVisibling = false;
        DragEvent locEvent;
        View locView;
        View enter;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handles each of the expected events
            switch(event.getAction()) {

                case DragEvent.ACTION_DRAG_STARTED:
                    // eine Sequenz wurde verschoben - "Muell" zum loeschen anbieten
                    LinearLayout fl2 = (LinearLayout) myActivity.findViewById(R.id.pull_down_frame);
                    Test t = (Test)event.getLocalState();
                    // Only category 6 tests, the sequences, get the waste icon, placed first in
                    // the pull-down frame, once: a view added during a drag gets DRAG_STARTED too.
                    if(t.Category == Defs.CAT.SEQ && wasteView.getParent() == null) {
                        if(fl2 != null) {
                            fl2.removeView(wasteView);
                            fl2.addView(wasteView, 0);
                        }
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    //view is the drop-target
                    if(myActivity.tMngr.selected.contains(v)) {
                        ViewGroup owner = (ViewGroup) ((Test) v).getParent();
                        int containerCount = owner.getChildCount();
                        for (int container = 0; container < containerCount; ++container) {
                            if (owner.getChildAt(container) == v) {
                                normalShape = v.getBackground(); //save to back to (again)
                                isEntered = true;
                            }
                        }
                    }
                    // Returning true keeps this view receiving location and drop events.
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    if(myActivity.tMngr.selected.contains(v)) { //ALLOW move/? scroll only inside destined hll
                        ViewGroup owner = (ViewGroup)((Test) v).getParent();
                        int containerCount = owner.getChildCount();
                        for (int container = 0; container < containerCount; ++container) {
                            if (owner.getChildAt(container) == v) {
                                if (normalShape != null) {
                                    v.setBackgroundDrawable(normalShape);
                                }
                            }
                        }
                    }

                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    handleDragLocation(v, event);
                    break;

                case DragEvent.ACTION_DROP:
                    Test test = (Test) event.getLocalState();
                    ViewGroup parent = (ViewGroup) test.getParent();

                    // Sequence tests dropped on the waste icon or pull-down frame, or on one of
                    // their children, are deleted, and the rest of the handling is skipped.
                    if(test.Category == Defs.CAT.SEQ) {
                        if(v.getId() == wasteView.getId()
                                || v.getId() == R.id.pull_down_frame
                                || ((View) v.getParent()).getId() == wasteView.getId()
                                || ((View) v.getParent()).getId() == R.id.pull_down_frame
                        ) {
                            myActivity.tMngr.seq.delSeq(test);
                            return true;
                        }
                    }

                    // A test without a parent has no layout to move it out of.
                    if (parent == null) {
                        return true;
                    }

                    ViewGroup targetParent = (ViewGroup) v.getParent();
                    // A drop on the selection bar or on a test in it selects the test and puts it
                    // on the marked side (isLeft) of the test it was dropped on, or at the end.
                    if (targetParent.getId() == R.id.ll_specials || v.getId() == R.id.horizontalScrollView1) {
                        // a drop inside the selection bar is handled like a drag location
                        handleDragLocation(v, event);
                        if (test != v) {
                            targetParent = (ViewGroup) myActivity.findViewById(R.id.ll_specials);
                            parent.removeView(test);
                            myActivity.tMngr.selected.remove(test);
                            myActivity.tMngr.unselected[test.Category].remove(test);
                            // The while loop leaves findOnControl at v's index in the bar, or at
                            // the child count if v is not in it. Example: bar [A,B,C], X dropped
                            // on the right half of B: findOnControl=1, at=1, so the view goes to
                            // index 2 and the list to index 2, giving [A,B,X,C]. A drop on the
                            // scroll view itself gives at=-1 and appends at the end of both.
                            int findOnControl = -1;
                            while (++findOnControl < targetParent.getChildCount() && targetParent.getChildAt(findOnControl) != v);
                            // Looked up after removing the test so that list and child indices
                            // match when the test came from earlier in the bar.
                            int at = myActivity.tMngr.selected.indexOf(v);
                            targetParent.addView(test, findOnControl + (isLeft || at == -1 ? 0 : 1));
                            myActivity.tMngr.selected.add(at == -1 ? myActivity.tMngr.selected.size() : at + (isLeft ? 0 : 1), test);
                            myActivity.tMngr.save();
                        }
                        test.setVisibility(View.VISIBLE);
                        return true;
                    }

                    // Reached for drops outside the bar. A test that is not selected goes back to
                    // visible unchanged. A selected test returns to its category list, ordered by
                    // No.
                    calcTargetPosition : {
                        LinkedList<Test> targetCollection = myActivity.tMngr.unselected[test.Category];
                        int tp = myActivity.tMngr.selected.indexOf(test);

                        if (tp == -1) {
                            test.setVisibility(View.VISIBLE);
                            return true;
                        }

                        parent.removeView(test);
                        myActivity.tMngr.selected.remove(tp);

                        // find position for maintaining original order
                        int i;
                        // Stops at the first entry with a larger No. Example: Nos [2,5,9], test No
                        // 6: i=2, giving [2,5,6,9]. An equal No goes after the existing entry.
                        for (i = 0; i < targetCollection.size(); i++) {
                            if (test.No < targetCollection.get(i).No)
                                break;
                        }

                        targetCollection.add(i, test);
                    }

                    // hll has no row for category 5 or for categories hidden on this device; such
                    // tests are only put back into the list.
                    LinearLayout categoryLayout = hll[test.Category];
                    int j;
                    for (j = 0; categoryLayout != null && j < categoryLayout.getChildCount(); j++) {
                        if (test.No < ((Test) categoryLayout.getChildAt(j)).No)
                            break;
                    }
                    if (categoryLayout != null) categoryLayout.addView(test, j);

                    myActivity.tMngr.save();

                    test.setVisibility(View.VISIBLE);
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    // After a drop the waste icon is taken down again. The removal is posted
                    // because the frame is still dispatching DRAG_ENDED to its children.
                    if(event.getResult()) { //observer result of a drop


                        LinearLayout fl3 = (LinearLayout) myActivity.findViewById(R.id.pull_down_frame);
                        if(fl3 != null && wasteView != null) {
                            fl3.post(() -> fl3.removeView(wasteView)); // not while the frame hands out DRAG_ENDED
                        }
                    } else
                    {
                        // A failed drop leaves the hidden test invisible, so a posted action shows
                        // it again.
                        new EndRunnable((View) event.getLocalState());
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        // marks the drop side of the hovered test and scrolls the bar near its edges
        private void handleDragLocation(View v, DragEvent event) {
            // Works only on a selected test that has been entered. posX is the pointer's x inside
            // the visible part of the bar: the test's x in the bar, plus the event x, minus the
            // scroll offset.
            if (isEntered && myActivity.tMngr.selected.contains(v)) { //ALLOW move/? scroll only inside destined hll
                ViewGroup owner = (ViewGroup) ((Test) v).getParent();
                int containerCount = owner.getChildCount();
                for (int container = 0; container < containerCount; ++container) {
                    if (owner.getChildAt(container) == v) {
                        HorizontalScrollView hsv = (HorizontalScrollView) myActivity.findViewById(R.id.horizontalScrollView1);
                        int scrollPos = hsv.getScrollX();
                        float posX = (v.getX() + event.getX() - scrollPos);
                        Display display = myActivity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        int displayWidth = size.x;

                        // Example: a test 100 px wide with event x 60 is marked on its right side,
                        // so the drop goes after it.
                        if (event.getX() > (v.getWidth() / 2.0f)) {
                            v.setBackgroundDrawable(enterShapeRight);
                            isLeft = false;
                        } else {
                            v.setBackgroundDrawable(enterShapeLeft);
                            isLeft = true;
                        }

                        float distanceToRight = displayWidth - posX;
                        // Within 30 px of the right screen edge, scrolls right by that distance
                        // plus 30.
                        if (distanceToRight < 30) {
                            hsv.smoothScrollBy((int) distanceToRight + 30, 0);
                            return;
                        }

                        // Within 30 px of the left edge, that is posX < 30, scrolls left by 30 +
                        // (30 - posX); posX 10 scrolls by -50.
                        if (distanceToRight > displayWidth - 30) {
                            hsv.smoothScrollBy(-30 - (int) (30 - posX), 0);
                            locView = v;
                            locEvent = event;
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * The constructor does all the work: it posts a task that makes the view visible, so
     * visibility is restored after the current drag dispatch.
     */
    class EndRunnable
    {
        View v;

        EndRunnable(View view)
        {
            v = view;
            v.post(
                    new Runnable()
                    {
                        public void run()
                        {
                            v.setVisibility(View.VISIBLE);
                            return;
                        }
                    });
        }
    }

    /**
     * Returns the bitmap that a BitmapDrawable already holds. Any other drawable is drawn into a
     * new ARGB_8888 bitmap at its intrinsic size. Drawables without an intrinsic size report -1,
     * which is raised to 1 px.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scans upward from the shared counter for an id below 0x8000 that no view in the activity
     * uses. Once the counter passes that limit, this and every later call returns -1.
     */
    int generateViewId() {
        LastGivenID++;
        while (LastGivenID < 0x00008000) {
            if (myActivity.findViewById(LastGivenID) == null)
                return LastGivenID;
            LastGivenID++;
        }
        return -1;
    }

    /**
     * Overwrites the app-private file with the string's bytes in the default charset. Returns
     * false on success and true when an exception was caught and printed.
     */
    boolean saveStringToFile(String fileName, String content) {
        try{
            FileOutputStream fOut = myActivity.openFileOutput(fileName,
                    Context.MODE_PRIVATE);

            // Write the string to the file
            fOut.write(content.getBytes());

            fOut.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

}
