/*
 * Dialog listing each examination in myActivity.myU as a row with its icon and description, below
 * a line of patient data. Tapping a row finds its index by matching the row's view ID in vIdList
 * and calls that examination's start. The dialog closes only when start returns true. "back"
 * closes it and shows diaMeso. Showing it refreshes the patient line and first dismisses diaMeso
 * and diaExam.
 */
package com.garretro.binocontrol.gui;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;

public class DiaDocuUntersuchungen extends Dialog {
    /**
     * Public so DiaDocuName can set them before show; they are empty strings until then.
     */
    public String Name="", First="", Birth="", ID="";
    String examDate;
    MainActivity myActivity;
    Dialog thisDialog;
    /**
     * Parallel to myU: vIdList[i] is the generated view ID of row i.
     */
    int []vIdList;
    TextView tvPatData;

    @Override
    public void show() {
        thisDialog = this;
        // Refreshed here because the constructor ran before the patient fields were set.
        tvPatData.setText(getPatData());
        if (myActivity.diaMeso != null) myActivity.diaMeso.dismiss();
        if (myActivity.diaExam != null) myActivity.diaExam.dismiss();
        super.show();
    }

    public String getPatData() {
        // Example: Name "A", First "B" and Birth "C" give "A ,  B", then "C" on the next line.
        return new String( Name + " ,  " + First + "\n" + Birth + "\n" );
    }

    public DiaDocuUntersuchungen(MainActivity myActivity) {
        super(myActivity);
        this.myActivity = myActivity;
        LinearLayout lPanel = new LinearLayout(myActivity);
        lPanel.setOrientation(LinearLayout.VERTICAL);
        tvPatData = new TextView(myActivity);
        tvPatData.setText(getPatData());
        lPanel.addView(tvPatData);

        setTitle(R.string.meso_dialog_test_liste);
        ScrollView sv = new ScrollView(myActivity);
        TableLayout tl = new TableLayout(myActivity);

        // One row per examination, so both arrays follow the length of myU.
        TableRow tr[]= new TableRow[myActivity.myU.length];
        vIdList = new int[myActivity.myU.length];

        TextView tv;
        for (int i=0; i<myActivity.myU.length; i++) {
            Common.divider2(tl, myActivity);
            tv= new TextView(myActivity);
            tv.setText(" ");
            tl.addView(tv);
            Drawable imgUSD = myActivity.getResources().getDrawable(myActivity.myU[i].getDrawableId());
            tr[i] = new TableRow(myActivity);
            ImageView ivImg = new ImageView(myActivity);
            ivImg.setImageDrawable(imgUSD);
            tr[i].addView(ivImg);
            tv=new TextView(myActivity);

            String controlText = myActivity.myU[i].getDescription();
            if (controlText != null)
                tv.setText(controlText);
            tr[i].addView(tv);
            // Generated IDs let the shared listener map a tapped row back to its index.
            tr[i].setId(Common.generateViewId());
            vIdList[i] = tr[i].getId();

            View.OnClickListener myOnClkListen;
            myOnClkListen = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Linear search over vIdList. If the matched examination's start returns
                    // false, return leaves the dialog open.
                    for (int n=0; n < vIdList.length; n++)
                        if (vIdList[n] == v.getId()) {
                            if (!myActivity.myU[n].start())
                                return; // refused: the dialog stays
                            dismiss();
                        }
                }
            };
            vIdList[i] = tr[i].getId();
            tr[i].setOnClickListener(myOnClkListen);
            tl.addView(tr[i]);
        }
        sv.addView(tl);
        lPanel.addView(sv);

        LinearLayout ll = new LinearLayout(myActivity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        Button btn= new Button(myActivity);
        btn.setText("back");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisDialog.dismiss();
                // Returns the user to the diaMeso dialog.
                myActivity.diaMeso.show();
            }
        });
        ll.addView(btn);
        Common.divider2(lPanel, myActivity);
        lPanel.addView(ll);
        ll = new LinearLayout(myActivity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView tva = new TextView(myActivity);
        // Both labels share weight 1, so they split the row width equally.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tva.setLayoutParams(l);
        tva.setText("RES:CANCEL");
        tva.setGravity(Gravity.CENTER);
        TextView tvb = new TextView(myActivity);
        tvb.setText("RES:OK");
        tvb.setGravity(Gravity.CENTER);
        tvb.setLayoutParams(l);
        ll.addView(tva);
        ll.addView(tvb);
        lPanel.addView(ll);
        setContentView(lPanel);
    }
}
