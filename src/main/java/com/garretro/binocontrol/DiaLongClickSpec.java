/*
 * Builds a long-press dialog for a Test. For a fixed set of test numbers it shows a title and six
 * image buttons in two rows of three, and each button sends the test's command plus a matching
 * suffix through the activity. For any other test it runs the test's ordinary click instead.
 * showDialog must run before any button click, since it stores the pressed test and the generated
 * view ids that the shared listener reads.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DiaLongClickSpec {
///////////////////////////////////////////////////////////////////////
	private MainActivity myActivity=null;
	
	int[] resStdBtns={
			R.drawable.haus,
			R.drawable.e,
			R.drawable.c,
			R.drawable.haus_b,
			R.drawable.zahlen123,
			R.drawable.abc,};
	
	/**
	 * Parallel to resStdBtns by index; the order is not ascending: the fourth button sends G06,
	 * the fifth and sixth G04 and G05.
	 */
	String[] strStds={
			"G01", "G02", "G03",
			"G06", "G04", "G05",};
	
	DiaLongClickSpec(MainActivity ma){
		myActivity = ma;
	}
	
	ImageButton getImgBtn(int res){
		return myActivity.customize.createImgBtnFromImage(res);
	}

	/**
	 * Sized from resStdBtns, which works because field initializers run in source order and
	 * resStdBtns is declared above; the ids are filled in by showDialog each time it builds the
	 * buttons.
	 */
	int[] stdBtnsIds = new int[resStdBtns.length];
	Test pressedTest = null;
	/**
	 * Shared by all six buttons: it matches the clicked view's id against stdBtnsIds to pick the
	 * suffix, then closes the dialog whether or not an id matched.
	 */
	View.OnClickListener oclStandard = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			for(int i=0; i<resStdBtns.length; i++){
				if(v.getId() == stdBtnsIds[i]) myActivity.send(pressedTest.getCommand()+strStds[i]);
			}
			diaTestConfig.dismiss();
		}
	};
	
///////////////////////////////////////////////////////////////////////
	private Dialog diaTestConfig;
	
	/**
	 * Returns true when the dialog was shown, and false when the click was forwarded to the test
	 * itself.
	 */
	boolean showDialog(Test clicked){
		pressedTest = clicked;
		//customDialog
		diaTestConfig = new Dialog(myActivity);
		diaTestConfig.setCancelable(true);
		diaTestConfig.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diaTestConfig.setCanceledOnTouchOutside(true);
		//Layout
		LinearLayout diaLayout = new LinearLayout(myActivity);
		diaLayout.setOrientation(LinearLayout.VERTICAL);
		diaLayout.setBackgroundColor(Color.HSVToColor(myActivity.customize.hsv));
		diaLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		//Title
		TextView txtTitle=new TextView(myActivity);
		txtTitle.setTextSize(30);
		txtTitle.setBackgroundColor(Color.DKGRAY);
		txtTitle.setTextColor(Color.LTGRAY);
		txtTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		txtTitle.setText("Testdialog");
		diaLayout.addView(txtTitle);

		// True only for the listed test numbers; every other test gets no buttons, so the layout
		// keeps just its title.
		boolean threeTests;
		threeTests=clicked.No == 3437;
		threeTests|=clicked.No == 28832;
		threeTests|=clicked.No == 30832;
		threeTests|=clicked.No == 25832;
		threeTests|=clicked.No == 27832;
		threeTests|=clicked.No == 31832;
		threeTests|=clicked.No == 32832;
		threeTests|=clicked.No == 33832;
		threeTests|=clicked.No == 26832;
		threeTests|=clicked.No == 29832;
		threeTests|=clicked.No == 34832;
		threeTests|=clicked.No == 24832;
		threeTests|=clicked.No == 20105;
		threeTests|=clicked.No == 20205;
		threeTests|=clicked.No == 20305;
		threeTests|=clicked.No == 20405;

		if(threeTests){
			LinearLayout layRow0 = new LinearLayout(myActivity);
			layRow0.setOrientation(LinearLayout.HORIZONTAL);
			layRow0.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			LinearLayout layRow1 = new LinearLayout(myActivity);
			layRow1.setOrientation(LinearLayout.HORIZONTAL);
			layRow1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			ImageButton imgBtn;
			
			for(int i=0; i<resStdBtns.length; i++){
				imgBtn = getImgBtn(resStdBtns[i]);
				imgBtn.setOnClickListener(oclStandard);
				stdBtnsIds[i]=Common.generateViewId();
				imgBtn.setId(stdBtnsIds[i]);
				// Indexes 0 to 2 fill the first row and 3 to 5 the second, giving a three-by-two
				// grid.
				if(i<3)layRow0.addView(imgBtn);
				else layRow1.addView(imgBtn);
			}
			diaLayout.addView(layRow0);
			diaLayout.addView(layRow1);
			
			// Titles by number: 20105 and 20205 give C-Test, 20305 and 20405 give ETDRS-Test, and
			// the remaining listed numbers, such as 3437, give Zyklofusion.
			if(!(clicked.No==20105 || clicked.No==20205)){				
				if(clicked.No==20305 || clicked.No==20405) txtTitle.setText(" ETDRS-Test ");
				else txtTitle.setText(" Zyklofusion ");
			}else txtTitle.setText(" C-Test ");
		}
		
		// The title is child 0, so more than one child means the button rows were added.
		if(diaLayout.getChildCount()>1){
			//Activity
			diaTestConfig.setContentView(diaLayout);
	    	WindowManager.LayoutParams lp = diaTestConfig.getWindow().getAttributes();
			lp.flags=WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			lp.width=LayoutParams.WRAP_CONTENT;
			// Sizes the dialog window to wrap its content rather than fill the screen.
			diaTestConfig.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

			diaTestConfig.show();
			return(true);
		}else{
			// Without buttons no dialog is shown; the test's own click handler runs with the test
			// passed as its own argument.
			clicked.onClick(clicked);
			return(false);
		}
	}
///////////////////////////////////////////////////////////////////////
	
}
