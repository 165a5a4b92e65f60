/*
 * Builds the dialog and on-screen strip through which the user records a new sequence of commands
 * into a Test of category SEQ. addSeq creates the Test and shows a dialog with a preview image, a
 * name field and a start button. The start button checks the name against existing tests and asks
 * before reusing a taken name. It then replaces the dialog with a strip of REC, counter and END
 * images placed in the activity's rec_field. Each REC click turns the text in lastTest into CR LF
 * separated command lines appended to seq.seqCommand, and END stores the sequence if it has any
 * commands, then saves.
 */
package com.garretro.binocontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;

/*
 * Handling of configurable and editable sequences
 * 
 */
public class CfgSequence
{

	public static final char TERM_CHAR = '~';
	public static final String ID_String = "~";

	
	public static final 	int MIN_TESTID = 90000;
	/**
	 * Used both as the shortest lastTest length the REC button accepts and as the index of the
	 * screen-colour character in that text; the lens characters are read just after that index.
	 */
	public static final 	int MIN_DESCRPTION_LENGHT = 9;

	
	
	/**
	 * Owning activity; supplies the test manager tMngr, resources, views and the connection state.
	 */
	MainActivity myActivity;
	/**
	 * The sequence being recorded; replaced on each accepted addSeq call and filled by REC clicks.
	 */
	Test seq;
	Dialog dlgNewSeq;
	Dialog dlgEdtSeq;
	Dialog dlgSeqReady;
	
	/**
	 * Count of REC clicks in the current recording, shown as a two-digit image on iv1; END resets
	 * it to 0.
	 */
	int						currNoOfTests = 0;
	/**
	 * Longest name the name field accepts after the default text is set.
	 */
	private static final int	MAX_CHAR_COUNT = 4;
	Bitmap 					currNoBtnImg;
	/**
	 * Text the REC button parses; while it is empty, a REC click records nothing.
	 */
	String					lastTest = "";
	ImageView				preView;
	ImageView				recView;
	ImageView				endView;
	ImageView				iv1 = null;
	ImageView				iv2 = null;
	/**
	 * Set while a recording dialog or strip is active so addSeq returns early; cleared by cancel,
	 * the reject button and END.
	 */
	boolean					isRecording=false;
	boolean					goOn=false;	// name exists: record anyway
	
	
	public CfgSequence(MainActivity myActivity) {
		this.myActivity = myActivity;
	}
	
	void addSeq( ) {
		if (isRecording) return;
		isRecording=true;
		goOn=false;
		
		
		// Sequences get id MIN_TESTID+1 and the sequence category, as in unselected[Defs.CAT.SEQ] below.
		seq =  myActivity.tMngr.createTest( myActivity, MIN_TESTID+1, R.drawable.film,"" , Defs.CAT.SEQ);
		seq.type = 1;
		seq.RegState = 'a';
		seq.seqCommand = new LinkedList<String>();

		
		// Create the dialog for new sequence ( = Recording)
		dlgNewSeq = new Dialog(myActivity);
		// Cancelling the dialog ends the recording without storing seq.
		dlgNewSeq.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isRecording=false;
			}
		});
		dlgNewSeq.setTitle(R.string.txt_sequences_add_seq_title);
		LinearLayout ll = new LinearLayout (myActivity);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(android.widget.LinearLayout.VERTICAL);
		
		// top: Film with name
		preView = new ImageView( myActivity );
		preView.setImageDrawable( myActivity.getResources().getDrawable(R.drawable.film) );
		preView.setLayoutParams( myActivity.tMngr.lp );
		ll.addView(preView);
		TextView txtRecName = new TextView(myActivity);
		txtRecName.setText(myActivity.getResources().getString(R.string.recording_name));
		ll.addView(txtRecName);

        EditText nameBox = new EditText( myActivity );
       
        nameBox.setSingleLine();
        // The default name is one more than the stored sequence count, so with 3 stored it is "4";
        // END raises that count.
        nameBox.setText(String.format("%d", (myActivity.tMngr.seq.size+1)));			// default-ID of sequence: 1, 2, 3,...
        seq.Name =  new String (nameBox.getText().toString());
        
        if (seq.Name == null) seq.Name = String.format("%d", (myActivity.tMngr.seq.size+1));
        if ((seq.Name.equals("")) || (seq.Name == null))
        {
        } else {
			// The preview shows the button image generated for the current name.
			seq.bmp = myActivity.tMngr.seq.getBtnImg(seq.Name);
			preView.setImageBitmap(seq.bmp);
		}
    	nameBox.selectAll();			// select existing text
    	nameBox.addTextChangedListener( new TextWatcher() {			// modify Preview Picture of sequence while recording name is edited
    		@Override
            public void afterTextChanged(Editable s) {
            	// Finds the field as child 2 of the dialog layout (preview, label, field, button),
            	// so adding views above it would break this cast.
            	ViewGroup 	list = (ViewGroup) preView.getParent();
            	EditText	edtName = (EditText) list.getChildAt(2);
    			seq.Name = edtName.getText().toString();
    	        if (seq.Name == null) seq.Name = String.format("%d", (myActivity.tMngr.seq.size+1));
    			if (!(seq.Name.equals("")) && (seq.Name != null))  {
    				seq.bmp = myActivity.tMngr.seq.getBtnImg(seq.Name);
    				preView.setImageBitmap(seq.bmp); }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                        // Nothing
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                        // Nothing
            }
        });
    	// The filter is installed after setText, so only later edits are limited to four
    	// characters.
    	nameBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHAR_COUNT) });
    	ll.addView(nameBox);
		
		// add item for [start]
		Button btnStartRecScript = myActivity.customize.createTxtBtn(myActivity.generateViewId(),myActivity.getResources().getString(R.string.recording_start));
		ViewGroup.LayoutParams lpBtnNewObject = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnStartRecScript.setLayoutParams(lpBtnNewObject); 
        btnStartRecScript.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		// START RECORDING
				int flagNameExistsInSeq 	= 0;
				int flagNameExistsInTests 	= 0;
				
				
				ViewGroup 	list = (ViewGroup) v.getParent();
				// Child 0 of the button's parent is preView, which gets the image of the chosen
				// name.
				ImageView	imagePrev = (ImageView) list.getChildAt(0);
				imagePrev.setImageBitmap(seq.bmp);

				// Stored sequences are searched first; the selected list is scanned only when none
				// matched, since either match alone raises the question.
				Iterator  it = myActivity.tMngr.unselected[Defs.CAT.SEQ].iterator();
				while(it.hasNext())
			    {
			        if (seq.Name.equals(((Test)it.next()).Name) ) 	flagNameExistsInTests = 1;
			    }

				it = myActivity.tMngr.selected.iterator();
				if (flagNameExistsInTests==0) {
					while(it.hasNext())
				    {
				        if (seq.Name.equals(((Test)it.next()).Name) ) 	flagNameExistsInSeq = 1;
				    }
				}
				// When the name is taken, the proceed button records anyway under that name;
				// cancel ends recording.
				if ( ((flagNameExistsInSeq !=0)||(flagNameExistsInTests !=0)) && !goOn )
				{
					LinearLayout dlgConfirmOverwrite_layout = new LinearLayout(myActivity);
					dlgConfirmOverwrite_layout.setOrientation(LinearLayout.VERTICAL);
					dlgConfirmOverwrite_layout.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    	
					TextView	txtQuestion = new TextView(myActivity);
					txtQuestion.setText(R.string.txt_sequences_add_seq_name_exists_proceed_question);
					dlgConfirmOverwrite_layout.addView(txtQuestion);
		    	
					String caution_message_Part1 = myActivity.getResources().getString(R.string.txt_sequences_add_seq_name_exists_part1);
					String caution_message_Part2 = myActivity.getResources().getString(R.string.txt_sequences_add_seq_name_exists_part2);
					String caution_message = new String(caution_message_Part1 + " " + seq.Name + " " + caution_message_Part2);
					
					// The question dialog leaves dlgNewSeq open beneath it; one of its two buttons
					// decides how recording goes on.
					new AlertDialog.Builder(myActivity)
		    	         .setTitle(caution_message)		              
		    	         .setView (dlgConfirmOverwrite_layout )
			             .setPositiveButton(myActivity.getResources().getString(R.string.txt_sequences_add_seq_name_exists_proceed_answer_go_on), new DialogInterface.OnClickListener()
			             {
			                 @Override
			                 public void onClick(DialogInterface dialog, int which)
			                 {
			                     // Re-running the start click with goOn set skips this question
			                     // and goes straight to building the recording strip.
			                     goOn=true;
			                     v.performClick();
			                 }
			             })
			             .setNegativeButton(myActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			             {			             
			                 @Override
			                 public void onClick(DialogInterface dialog, int whichButton)
			                 {
			                     // Reject.
			                     isRecording=false;
			                     dlgNewSeq.dismiss();
			                } } )
			             .show() ;
		} else {// Start new recording
				// Builds a horizontal strip: REC image, a scroll view holding the counter image
				// iv1, then the END image.
				recView = new ImageView( myActivity );
				recView.setImageDrawable( myActivity.getResources().getDrawable(R.drawable.film_rec));
				recView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {		// REC-Button: STORE SCRIPTLINES
						// Collects one CR LF separated entry per click before it is added to
						// seqCommand.
						String 										tempBuffer = "";		// temporary buffer for recorded sequences
						// get last command for polaphor
						
						if (lastTest =="") { 
							return; 
						}
						if (myActivity.myPolaphor == null) { 
							return;
						}
				
						String scriptFull = lastTest;


						int scriptLen = scriptFull.length();
					
						// Text this short is ignored, and the click is not counted.
						if (scriptLen < MIN_DESCRPTION_LENGHT) return;

						// The character at index 9 picks the colour code and where the five lens
						// characters start.
						char screenColor = scriptFull.charAt(MIN_DESCRPTION_LENGHT);
				
						int startIndexForLensNumber =0;
						// Lens characters start at index 10 plus this offset: g and c add two, e
						// adds one, s and any other character add none.
						if (screenColor == 'g') {	startIndexForLensNumber = 2; }
						if (screenColor == 'e') {	startIndexForLensNumber = 1; }
						if (screenColor == 'c') {	startIndexForLensNumber = 2; }
						if (screenColor == 's') {	startIndexForLensNumber = 0;
							// For 's', characters 1 to 14 of myActivity.sequences.lastTest become
							// a command of their own; 's' matches no colour rule below, so this is
							// the only command the click adds.
							seq.seqCommand.add(new String(myActivity.sequences.lastTest.substring(1, 15)));
							}
				
						String color = "";
						if (screenColor == 'g') color="G01";												// regular grayscale selected
						if (screenColor == 'e') color="G02";												// "      eye  selected
						if (screenColor == 'c') color="G03";												// regular color selected
						if ((screenColor >= '0') && (screenColor <= '9')) 	color="G04"; 					// 99 selected
						if ((screenColor >= 'A') && (screenColor <= 'Z')) 	color="G05";						// 'A' - 'Z' selected

						// Example: with '1' at index 2, 'g' at index 9 and '0' at index 6, the
						// entry is "G01", "R1", "V" plus characters 12 to 16, and "M3", each ended
						// by CR LF, stored as one string.
						if (!color.equals("")) {
							tempBuffer = new String(color + String.format("%c%c", 0x0d, 0x0a));
				

							// write if viewmode:
							if (lastTest.charAt(2) == '1') tempBuffer = new String(tempBuffer +		"R1" + String.format("%c%c", 0x0d, 0x0a));
							else														tempBuffer = new String(tempBuffer +			"R0" + String.format("%c%c", 0x0d, 0x0a));
				
							// Lens
							tempBuffer = new String(tempBuffer +
							"V" + lastTest.substring(startIndexForLensNumber+ MIN_DESCRPTION_LENGHT+1, startIndexForLensNumber+ MIN_DESCRPTION_LENGHT+6) + 
							String.format("%c%c", 0x0d, 0x0a));
				
							// VolumeMode
							char volume = ' ';
							// Maps the volume digit at index 6: 0 to 3, 1 to 1, 2 to 2, 3 to 4;
							// any other character writes no M line.
							if (lastTest.charAt(6)=='0') volume = '3';
							if (lastTest.charAt(6)=='1') volume = '1';
							if (lastTest.charAt(6)=='2') volume = '2';
							if (lastTest.charAt(6)=='3') volume = '4';
							if (volume != ' ') {
								tempBuffer = new String(tempBuffer +"M" + volume + String.format("%c%c", 0x0d, 0x0a));
							}
				
							// put to sequence for later execution
							seq.seqCommand.add(new String(tempBuffer));
						}

						// The counter advances on every click that passes the early returns, even
						// when no command was added; the third such click shows "03".
						currNoOfTests++;
						currNoBtnImg = myActivity.tMngr.seq.getBtnImg(String.format("%02d", currNoOfTests));
						if (currNoBtnImg != null) iv1.setImageBitmap(currNoBtnImg);
					}
				});
				recView.setLayoutParams( myActivity.tMngr.lp );
				recView.setImageDrawable( myActivity.getResources().getDrawable(R.drawable.film_rec) );

				endView = new ImageView( myActivity );
				endView.setImageDrawable( myActivity.getResources().getDrawable(R.drawable.film_end));
				endView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {		// END-Button: STOP RECORDING
						// Only a sequence with at least one command is stored; the size increment
						// also moves the next default name on by one.
						if (!seq.seqCommand.isEmpty()) {
							myActivity.tMngr.unselected[Defs.CAT.SEQ].add(seq);
							myActivity.tMngr.seq.size++;
						} else {
							Toast.makeText(myActivity, myActivity.getString(R.string.recording_empty_seq_err), Toast.LENGTH_LONG).show();
						}
						ViewGroup 	recField = (ViewGroup) myActivity.findViewById(R.id.rec_field);
						// Removes the strip that the start button inserted at index 0 of
						// rec_field.
						recField.removeViewAt(0);
						

						seq.bmp = myActivity.tMngr.seq.getBtnImg(seq.Name);
						seq.setImageBitmap(seq.bmp);
						// Saving runs whether or not the sequence was stored.
						myActivity.tMngr.save();
						
						currNoOfTests=0;
						myActivity.specialsIsShown=true;
						// With a connection present, the specials view is opened at once by
						// invoking its listener with a null view.
						if (myActivity.myPolaphor != null)	myActivity.cfgSpecials.ibtn_TEST_ObnClickListener.onClick(null);		// when connected go directly to specials
						myActivity.customize.setImageButtonImageRelativeToTextSize( R.id.imageButton6 , R.drawable.back , 1.0f );	
						myActivity.call(VAS.MESSAGE_UPDATE_LAYOUT);
						// Clearing the flag last lets the next addSeq call start a recording.
						isRecording=false;
					}
				});
				endView.setLayoutParams( myActivity.tMngr.lp );

				// iv1 is the counter image that REC clicks update; iv2 is built alongside it.
				iv1 = new ImageView( myActivity );
				iv2 = new ImageView( myActivity );
				iv1.setImageDrawable( myActivity.getResources().getDrawable(R.drawable.film) );
				iv1.setLayoutParams( myActivity.tMngr.lp );
				iv2.setImageDrawable( myActivity.getResources().getDrawable(R.drawable.film) );
				iv2.setLayoutParams( myActivity.tMngr.lp );

				HorizontalScrollView 	hsv = new HorizontalScrollView (myActivity);
				hsv.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout recFilmsAndSoundFilms = new LinearLayout (myActivity);
				recFilmsAndSoundFilms.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout rec_or_sound_films = new LinearLayout (myActivity);
				rec_or_sound_films.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				recFilmsAndSoundFilms.addView(recView);
				recFilmsAndSoundFilms.addView(hsv);
				hsv.addView(rec_or_sound_films);
				rec_or_sound_films.addView(iv1);
				recFilmsAndSoundFilms.addView(endView);	
				
				ViewGroup 	recField = (ViewGroup) myActivity.findViewById(R.id.rec_field);
				// When rec_field holds two or more children, the view at index 0 is dropped, then
				// the new strip takes index 0, where END expects it.
				if (recField.getChildCount()>=2) {
					recField.removeViewAt(0);
				}
				recField.addView(recFilmsAndSoundFilms, 0);
				
				// Closes the naming dialog once the strip is on screen, then runs the OK handler
				// for imageButtonOK.
				myActivity.sequences.dlgNewSeq.dismiss(); 
				myActivity.customize.onClickOK(myActivity.findViewById(R.id.imageButtonOK));
			}				
			}
        });
		ll.addView(btnStartRecScript);
		
		dlgNewSeq.setContentView(ll);	                            	                            	     	
		dlgNewSeq.show();
		
		// Long-pressing the sequence's button runs the manager's delete handler; it is attached
		// when the dialog opens, before recording starts.
		seq.setOnLongClickListener(myActivity.tMngr.seq.longClickDelete);
	}

}
