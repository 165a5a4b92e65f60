/*
 * Builds dialog UI for MainActivity. showdialog2_ creates table rows and a labelled button and
 * then shows a new Dialog; DiaBtn is a TxtBtn whose click shows one dialog shared by all its
 * instances.
 */
package com.garretro.binocontrol.gdt;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.myviews.TxtBtn;


public class Server_Dialog {

    static MainActivity myActivity;

    static void showdialog2_(Context context) {
        // Throws ClassCastException unless context is a MainActivity; the cast result stays in a
        // static field.
        myActivity= (MainActivity) context;
        Dialog dialog = new Dialog(context);

        TableLayout tl = new TableLayout(myActivity);
        TableRow []tr = new TableRow[5];
        for(int i=0;i< tr.length;i++)
            tr[i]= new TableRow(myActivity);
        tr[0].addView( new TxtBtn(myActivity, "Authentification",
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                    }
                }));
        Button B = new  Button(myActivity);
        B = new  Button(myActivity);

        dialog.show();
    }


    static class DiaBtn extends TxtBtn {

        /**
         * Shared by every DiaBtn; it must be assigned before any such button is clicked, or the
         * click throws NullPointerException.
         */
        static Dialog dlg;
        static View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaBtn.dlg.show();
            }
        };

        public DiaBtn(MainActivity activity, String txt) {
            super(activity, txt, ocl);
        }
    }
}
