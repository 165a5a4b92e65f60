/*
 * Dialog with four text fields for name, first name, birth date and ID. "Start" creates the
 * examination-list dialog on first use, copies the fields' text into its public fields, closes
 * this dialog and shows the other one. "back" only closes this dialog. Showing it first dismisses
 * the activity's diaMeso and diaExam dialogs, so only this one is visible.
 */
package com.garretro.binocontrol.gui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;

public class DiaDocuName extends Dialog {
    /**
     * Used by the button listeners; it is set in show, so the buttons depend on show having run.
     */
    Dialog thisDialog;
    MainActivity myActivity;
    EditText edtName, edtFirst, edtBirth, edtID;

    @Override
    public void show() {
        thisDialog = this;
        if (myActivity.diaMeso != null) myActivity.diaMeso.dismiss();
        if (myActivity.diaExam != null) myActivity.diaExam.dismiss();
        super.show();
    }

    public DiaDocuName(MainActivity myActivity) {
        super(myActivity);
        this.myActivity = myActivity;
        TextView tv;

        setTitle(R.string.meso_dialog_pat_data);

        // The fields are still null while the constructor runs, so this branch always creates
        // them.
        if (edtName == null) {
            edtName = new EditText(myActivity);
            edtFirst = new EditText(myActivity);
            edtID = new EditText(myActivity);
            edtBirth = new EditText(myActivity);
        }

        LinearLayout lPanel = new LinearLayout(myActivity);
        lPanel.setOrientation(LinearLayout.VERTICAL);

        tv = new TextView(myActivity);
        tv.setText(" ");
        lPanel.addView(tv);

        tv = new TextView(myActivity);
        tv.setText(" " + myActivity.getString(R.string.meso_dialog_pat_data_name));
        // Each field starts empty, with its label placed above it and a blank spacer line between
        // groups.
        edtName.setText("");
        lPanel.addView(tv);
        lPanel.addView(edtName);

        tv = new TextView(myActivity);
        tv.setText(" ");
        lPanel.addView(tv);

        tv = new TextView(myActivity);
        tv.setText(" " + myActivity.getString(R.string.meso_dialog_pat_data_first));
        edtFirst.setText("");
        lPanel.addView(tv);
        lPanel.addView(edtFirst);

        tv = new TextView(myActivity);
        tv.setText(" ");
        lPanel.addView(tv);

        tv = new TextView(myActivity);
        tv.setText(" " + myActivity.getString(R.string.meso_dialog_pat_data_birth));
        edtBirth.setText("");
        lPanel.addView(tv);
        lPanel.addView(edtBirth);

        tv = new TextView(myActivity);
        tv.setText(" ");
        lPanel.addView(tv);

        tv = new TextView(myActivity);
        tv.setText(" " + myActivity.getString(R.string.meso_dialog_pat_data_id));
        edtID.setText("");
        lPanel.addView(tv);
        lPanel.addView(edtID);

        tv = new TextView(myActivity);
        tv.setText(" ");
        lPanel.addView(tv);


        LinearLayout ll = new LinearLayout(myActivity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons share this weight-1 params object, so they split the row evenly.
        LinearLayout.LayoutParams weightButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        Button btn = new Button(myActivity);
        btn.setLayoutParams(weightButton);
        btn.setText(R.string.meso_dialog_pat_data_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisDialog.dismiss();
            }
        });
        ll.addView(btn);

        btn = new Button(myActivity);
        btn.setLayoutParams(weightButton);
        btn.setText(R.string.meso_dialog_pat_data_start);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing examination dialog is reused, and its entries are overwritten on
                // each start.
                if (myActivity.diaExam == null)
                    myActivity.diaExam = new DiaDocuUntersuchungen(myActivity);
                myActivity.diaExam.Name = edtName.getText().toString();
                myActivity.diaExam.First = edtFirst.getText().toString();
                myActivity.diaExam.Birth = edtBirth.getText().toString();
                myActivity.diaExam.ID = edtID.getText().toString();
                // This dialog closes before the examination list is shown.
                thisDialog.dismiss();
                myActivity.diaExam.show();
            }
        });
        ll.addView(btn);
        lPanel.addView(ll);
        setContentView(lPanel);
    }
}
