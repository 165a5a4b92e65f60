/*
 * Image button that stands for one test and sends a command through the main activity when
 * clicked. A click closes the activity's open dialogs, stops the test being shown, resets sequence
 * state for sequence buttons, optionally opens an ID entry dialog, then sends getCommand().
 * getCommand builds the text by type: direct buttons patch character 1 with defaultFilter,
 * sequence buttons step cyclically through seqCommand, and control buttons yield null. A long
 * click on a sequence button clears the rec_field layout and records this button as the last
 * sequence.
 */
package com.garretro.binocontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class Test extends ImageButton implements View.OnClickListener, View.OnLongClickListener{
	public int No;
	public int ResID;
	public int Category;
	public String Command;
	public int defaultFilter = 0;
	public int type =  TYPE_SEND_DIRECT;
	public char RegState = REG_STATE_UPDATE_ERWARTET;
	public int DialogId;
	public String Name = "";

	public int Position;

	public static final int TYPE_SEND_DIRECT = 0;
	public static final int TYPE_SEND_SEQUENCE = 1;
	public static final int TYPE_SEQCONTROL = 2;

	public int seqPos = 0;
	
	public static final int NOT_SELECTED = 0;
	public static final int SELECTED     = 1;
	
	/**
	 * Set only by the five-argument constructor; the layout constructors leave it null, yet
	 * onClick needs it.
	 */
	MainActivity myActivity;

	Bitmap bmp;

	public static final char REG_STATE_VERFUEGBAR          = 'a';
	public static final char REG_STATE_DEMO                = 'b';
	public static final char REG_STATE_NICHT_VERFUEGBAR    = 'c';
	public static final char REG_STATE_UPDATE_ERWARTET     = 'd';
	
	public Test( Context _context ){
		this( _context, null );
	}
	
	/**
	 * Steps of a sequence button; it must be non-empty for TYPE_SEND_SEQUENCE, since its size is
	 * used as the modulus.
	 */
	LinkedList<String> seqCommand = new LinkedList<String>();

	
	public Test( Context _context, AttributeSet _attrs ){
		super( _context, _attrs );
		setOnClickListener( this );
		setOnLongClickListener( this );
	}

	public Test( Context _context, AttributeSet _attrs, int _default_style ){
		super( _context, _attrs, _default_style );
		setOnClickListener( this );
		setOnLongClickListener( this );
	}
		
	public Test( MainActivity _myActivity, int _no, int _res_id, String _command, int _category ){
		super( _myActivity );
        myActivity = _myActivity;
        No          = _no;
        ResID       = _res_id;
        Command     = _command;
        Category    = _category;
		setOnClickListener( this );
		setOnLongClickListener( this );
	}

	/**
	 * Character 1 of Command is replaced and stored back: defaultFilter 3 gives '3' and 12 gives
	 * 'C' (0x41+2), so "F0x" becomes "FCx". Command needs at least two characters.
	 */
	String getCommand( int inc )
	{
		switch( type )
		{
		case TYPE_SEQCONTROL :
			return null;
		case TYPE_SEND_DIRECT :
			Command = Command.substring( 0, 1 )+(char)((defaultFilter < 10) ? ( 0x30 + defaultFilter ) : ( 0x41 + (defaultFilter-10) ) )+Command.substring( 2 );
			return Command;
		case TYPE_SEND_SEQUENCE :
			// Wraps both ways: with 4 steps, -1 becomes (−1+4)%4 = 3 and 5 becomes 1.
			seqPos += inc;
			if( seqPos < 0 )
				seqPos = (seqPos+seqCommand.size())%seqCommand.size();
			if( seqPos >= seqCommand.size() )
				seqPos %= seqCommand.size();
			return seqCommand.get(seqPos);
		}
		return null;
	}

	String getCommand()
	{
		return getCommand( 0 );
	}
		
	LayoutInflater inflater = null;
	LinearLayout controlfield;
	Dialog patIDDialog;
	EditText edtText;

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so onClick does not also fire.
		if( type == TYPE_SEND_SEQUENCE && MainActivity.IFDEF_SEQUENCE_LIST )
		{
			LinearLayout control = ((LinearLayout)myActivity.findViewById( R.id.rec_field ));
			control.removeAllViews();
			myActivity.tMngr.seq.lastSequence = this;
		}
		return true;
	}

	@Override
	public void onClick( View v ) {
		
		// Open dialogs close and the shown test stops before any new command is sent.
		if( myActivity.diaMeso != null )
			myActivity.diaMeso.dismiss();
		if( myActivity.diaExam != null )
			myActivity.diaExam.dismiss();
		
		if( myActivity.shownT != null )
			myActivity.shownT.Stop();
		
		switch( this.type )
		{
		case TYPE_SEND_DIRECT :
			break;
		case TYPE_SEQCONTROL :
			break;
		case TYPE_SEND_SEQUENCE :
			// Either branch then resets seqPos to 0 and records this button, so the send below
			// uses the first step.
			if( !MainActivity.IFDEF_SEQUENCE_LIST )
            	myActivity.tMngr.seq.control( true );
            else
            {
				LinearLayout control = ((LinearLayout)myActivity.findViewById( R.id.rec_field ));
				control.removeAllViews();
				myActivity.tMngr.seq.lastSequence = this;
            }
			this.seqPos = 0;
			myActivity.tMngr.seq.lastSequence = this;
            break;
		default :
		}

		// Button 19304 opens a one-line entry dialog; Enter cancels it, and cancelling sends "pI"
		// with the entered text and a newline, after the regular send below has already run.
		if( No == 19304)
		{
			patIDDialog = new Dialog( myActivity );       
			patIDDialog.setTitle("ID / Name");
			LinearLayout layout = new LinearLayout(myActivity);

			
			edtText = new EditText( myActivity );
			edtText.setLines( 1 );
		    edtText.setOnKeyListener(new OnKeyListener()
		    {
				@Override
				public boolean onKey( View v, int keyCode, KeyEvent event ) {
					if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) )
					{
						patIDDialog.cancel();
						return true;
					}
					return false;
				}
		    } );
			layout.addView(edtText);

			patIDDialog.setContentView(layout);			
			patIDDialog.show();
			patIDDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel( DialogInterface dialog ) {
					EditText tv = edtText;
					myActivity.send( "pI"+tv.getText()+"\n");
				}
			});

		}
		
		// For TYPE_SEQCONTROL, getCommand returns null and that null is passed to send.
		myActivity.send( getCommand());
	}

}
