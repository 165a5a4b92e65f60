/*
 * Creates a Button on the given activity, labelled with the ID string, whose clicks go to clk.
 */
package com.garretro.binocontrol.myviews;

import android.view.View;
import android.widget.Button;

import com.garretro.binocontrol.MainActivity;

public class TxtBtn extends Button {

	// Ctor
	public TxtBtn(MainActivity myActivity, String ID, OnClickListener clk) {
		super(myActivity);
		this.setText(ID);
		setOnClickListener(clk);
	}	

}
