/*
 * Routes the messages posted to the activity's handler to UI and device-protocol actions:
 * Bluetooth state and file events, received strings, downloads, sequence steps and layout
 * refreshes. Received text goes through interpreteRec, which reads its prefixes in a fixed order.
 * It updates state held on MainActivity (myPolaphor, tMngr, shownU, bino) and raises follow-up
 * events through myActivity.call, using constants that handleMessage has cases for. Each
 * VAS.MESSAGE_RECEIVED_* case clears the matching waiting flag and calls next(), so an answer only
 * advances the query chain while that flag is set. A connected-state change either asks about old
 * GDT data once, or rebuilds VAS and TestManager when the device MAC differs from oldMAC.
 */
package com.garretro.binocontrol;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretro.binocontrol.gui.Binophor;
import com.garretro.binocontrol.gui.DiaUntersuchung;
import com.garretro.binocontrol.gui.bBtn;
import com.garretro.binocontrol.gui.Dialog_DeviceList;
import com.garretro.binocontrol.tests.U_LEER;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Built through the implicit Handler() constructor, so it delivers on the looper of the thread
 * that creates it. Every case touches views and dialogs, so that thread has to be the UI thread.
 */
public class MainHandler extends Handler{

	/**
	 * Private message codes; their large values keep them clear of the codes defined in Bluetooth,
	 * VAS and MainActivity, since all of them share this one switch.
	 */
	public static final int MESSAGE_START_U   =   235678234;
	public static final int MESSAGE_START_UID =   235678235;
	public static final int SEQUENCE_NEXT     =   15150001;
	public static final int GDT_START_EXAM    =   16160001;
    Defs myDefs=new Defs();
	MainActivity myActivity;
	/**
	 * Held so that repeated connected-state events can check whether the first-connection question
	 * is already showing.
	 */
	AlertDialog firstQuestion;

	MainHandler(MainActivity toSync){
		myActivity = toSync;
	}

	/**
	 * Replaces bino with a fresh Binophor and shows its controls. The examination chooser is
	 * copied across first, because the new instance would otherwise start without it. The return
	 * value is not read by its caller.
	 */
	private int startMESO() {
		DiaUntersuchung chooser = myActivity.bino == null ? null : myActivity.bino.diaUntersuchung; // keeps the GDT request rows
		myActivity.bino = new Binophor(myActivity);
		myActivity.bino.diaUntersuchung = chooser;
		myActivity.bino.show_ctr();
		return 2;
	}

	/**
	 * Each case returns on its own, so no case falls through into the next; unknown codes are
	 * ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Bluetooth.MESSAGE_RECEIVED_STRING:
			// The string comes either in the bundle or, when the bundle holds none, from the
			// Bluetooth module's own getString().
			String receivedString = msg.getData().getString("STRING_RECEIVED");
			myActivity.wait_for_bluetooth = false;
			interpreteRec(receivedString == null ? myActivity.mBluetoothModul.getString() : receivedString);
			return;
		case MainActivity.MSG_SETUP_FINISH_PHORCONTROL:
			// A null LastMac means there is no device to reconnect, so setup ends here without any
			// dialog.
			if (myActivity.LastMac == null) {
				return;
			}
			// The last device must still be paired. If none of the paired entries contains
			// LastMac, the device list opens instead of a connect attempt.
			if (myActivity.mBluetoothModul.getPairedDevices() != null) {
				String out[] = myActivity.mBluetoothModul.getPairedDevices();
				boolean found = false;
				for (int i = 0; i < out.length; i++) {
					if (out[i].contains(myActivity.LastMac))
						found = true;
				}
				if (!found) {
					myActivity.openDialog_DeviceList();
					return;
				}
			}
			myActivity.info("cls" + "\n"
					+ myActivity.getString(R.string.txt_connection_connect)
					+ ": "
					+ myActivity.mBluetoothModul.getPairedName(myActivity.LastMac)
					+ "\n");
			// "first" acts as a marker for "no device chosen yet" and leads to the device list,
			// not to a connect attempt.
			if (myActivity.LastMac != null && !myActivity.LastMac.equals("first"))
				myActivity.mBluetoothModul.start(myActivity.LastMac);
			else
				myActivity.openDialog_DeviceList();

			ImageButton btn6 = (ImageButton) myActivity
					.findViewById(R.id.imageButton6);
			if (btn6 == null) {
				return;
			}
			// Returning false reports the long click as not consumed, so the normal click handling
			// of imageButton6 still applies.
			btn6.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			return;

		case MainActivity.MSG_PRINT:
			String txt = msg.getData().getString("MSG_TO_PRINT");
			myActivity.print(txt);
			return;

		case Bluetooth.MESSAGE_FILEREC_COMPLETE:
			// Only a finished file with id FID_GDT_PVS2BLO is read as GDT. arg2 is passed along as
			// the second byte that selects the local file name.
			if (msg.arg1 != Bluetooth.FID_GDT_PVS2BLO) {
				return;
			}
			myActivity.gdt.readGdtFile(myActivity.mBluetoothModul.getLocalReceivedFileName(
					(byte) msg.arg1, (byte) msg.arg2));
			return;

		case VAS.MESSAGE_RECEIVED_CV:
			// A reply only advances the chain if this answer was awaited. A duplicate or unasked
			// reply finds the flag already false and does nothing.
			if (myActivity.t.waiting[Question.CV]) {
				myActivity.t.waiting[Question.CV] = false;
				myActivity.t.next();
			}
			return;

		case VAS.MESSAGE_RECEIVED_CVA:
			if (myActivity.t.waiting[Question.CVA]) {
				myActivity.t.waiting[Question.CVA] = false;
				myActivity.t.next();
			}
			return;

		case VAS.MESSAGE_RECEIVED_DESCRIPTION:
			if (myActivity.t.waiting[Question.DESCRIPTION]) {
				myActivity.t.waiting[Question.DESCRIPTION] = false;
				myActivity.t.next();
			}
			return;

		case VAS.MESSAGE_RECEIVED_CFG:
			if (myActivity.t.waiting[Question.CFG]) {
				myActivity.t.waiting[Question.CFG] = false;
				myActivity.t.next();
			}
			return;

		case VAS.MESSAGE_RECEIVED_FUNCTIONS:
			if(myActivity.t.waiting[Question.FUNCTIONS]){
				myActivity.t.waiting[Question.FUNCTIONS]=false;
				myActivity.t.next();
			}
			return;

		case VAS.MESSAGE_RECEIVED_SPECIALS:
			if (myActivity.t.waiting[Question.SPECIALS]) {
				myActivity.t.waiting[Question.SPECIALS] = false;
				myActivity.t.next();
			}
			return;

		case VAS.MESSAGE_RECEIVED_VERSION:
			if (myActivity.t.waiting[Question.VERSION]) {
				myActivity.t.waiting[Question.VERSION] = false;
				// The test list is reloaded before the chain goes on, so later steps work with the
				// list that matches this version.
				myActivity.tMngr.load();
				myActivity.t.next();
			}
			return;

		case MainActivity.MSG_DOWNLOAD_COMPLETE:
			if (msg.arg1 == MainActivity.MSGPARAM_DOWNLOAD_APK) {
				String dstFilename =
						msg
						.getData()
						.getString("DstFilename");
				
				// The dialog is final so the cancel listener can dismiss it. It is also handed to
				// sendFile, which receives the 0-100 progress range set here.
				final ProgressDialog dialog = new ProgressDialog(myActivity);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(false);
				dialog.setMax(100);
				dialog.setTitle("Transfer");
				dialog.setIndeterminate(false);
				dialog.setCanceledOnTouchOutside(false);

				// set dialog Button and add actionListener
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
						myActivity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								dialog.dismiss();
								myActivity.mBluetoothModul.cancelTransfer();
							}
						});
				dialog.show();

				// The APK goes out as a single file with sub-id 0, under the name from the
				// download message.
				myActivity.mBluetoothModul.sendFile(
						Bluetooth.FID_APK, (byte) 0, dstFilename, dialog);
				return;
			}else if (msg.arg1 == MainActivity.MSGPARAM_DOWNLOAD_IMAGES) {
				// sequence
				String dstFilenames = msg.getData().getString("DstFilename");

				Queue<String> dstFilename = new LinkedList<String>();
				Queue<Byte> package_id = new LinkedList<Byte>();
				Queue<Byte> out_file_index = new LinkedList<Byte>();

				// parse filenames for package_id and out_file_index

				while(dstFilenames.length()>0){
					// Cuts off the next name up to its '*' and keeps the rest for the next round
					// of the loop.
					String temp = dstFilenames.substring(0,
							dstFilenames.indexOf('*'));
					dstFilenames = dstFilenames
							.substring(dstFilenames.indexOf('*') + 1);
							dstFilename.add(temp);
							
					// Starts at the last '_' and walks back to the nearest 'L'; the digits after
					// that 'L' up to the next '_' form the package id. For example "pic_L12_3.png"
					// gives package 12.
					int pos = temp.lastIndexOf('_');
					while (temp.charAt(pos) != 'L') {
						pos--;
					}
					pos++;

					int pkg = 0;
					while (temp.charAt(pos) != '_') {
						pkg = pkg * 10 + temp.charAt(pos) - '0';
						pos++;
					}
					pos++;

					// The digits between that '_' and the '.' form the file index. In
					// "pic_L12_3.png" this reads 3. Both numbers are later narrowed to byte.
					int index = 0;
					while (temp.charAt(pos) != '.') {
						index = index * 10 + temp.charAt(pos) - '0';
						pos++;
					}
					
					out_file_index.add((byte) index);
					package_id.add((byte) pkg);
				}
				// The list yielded no name, so no dialog is shown and nothing is sent.
				if (dstFilename.isEmpty()) return; // no file of the queue was loaded
				
				final ProgressDialog dialog = new ProgressDialog(myActivity);
				dialog.setTitle("Transfer");
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(false);
				dialog.setIndeterminate(false);
				dialog.setCanceledOnTouchOutside(false);

				// set dialog Button and add actionListener
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, myActivity
						.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								dialog.dismiss();
								myActivity.mBluetoothModul.cancelTransfer();
							}
						});

				// Unlike the neutral button, this one only closes the dialog. The transfer is not
				// cancelled and goes on in the background.
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, myActivity
						.getResources().getString(R.string.runinbackground),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								dialog.dismiss();
							}
						});

				dialog.show();
				
				// The three queues are filled in the same order, so their heads always describe
				// the same file.
				myActivity.mBluetoothModul.sendFiles(
						package_id, out_file_index, dstFilename, dialog);
			}
			return;
			
		case SEQUENCE_NEXT:
			// Sends command 1 of the last sequence. Each link is checked first, because the test
			// manager or sequence may not exist yet.
			if(myActivity.tMngr != null
					&& myActivity.tMngr.seq != null
					&& myActivity.tMngr.seq.lastSequence != null){
				myActivity.send(
						myActivity.tMngr.seq.lastSequence.getCommand(1));
			}
			return;
		case GDT_START_EXAM:
			if (myActivity.diaExam != null) {
				myActivity.diaExam.show();
			}
			return;
		case VAS.MESSAGE_TEST_LIST_IS_UPDATED:
			myActivity.cfgSpecials.ShowChoosenButtons((LinearLayout) myActivity.findViewById(R.id.ll_specials));
			myActivity.customize.setMenuLayout();
			return;
		case MainActivity.MESSAGE_SEQ_JUMP:
			String id = msg.getData().getString("POS");

			if(myActivity.tMngr != null
					&& myActivity.tMngr.seq != null
					&& myActivity.tMngr.seq.lastSequence != null
					&& myActivity.tMngr.seq.lastSequence.seqCommand != null){
				for (int i = 0; i < myActivity.tMngr.seq.lastSequence.seqCommand
						.size(); i++) {
					// Moves seqPos to the first command that contains the POS text. If no command
					// matches, seqPos stays as it was.
					if (myActivity.tMngr.seq.lastSequence.seqCommand.get(i)
							.contains(id)) {
						myActivity.tMngr.seq.lastSequence.seqPos = i;
						break;
					}
				}
			}
			return;
			
		case VAS.MESSAGE_RECEIVED_CD:
			if (myActivity.t.waiting[Question.CD] == true) {
				myActivity.t.waiting[Question.CD] = false;
				myActivity.t.next();
			}
			return;
		case MESSAGE_START_UID:
			if (myActivity.myU == null) {
				return;
			}
			int id_uid_to_start = msg.getData().getInt("VALUE");

			// Looks the examination up by its getID() value, not by its array position. An id that
			// no entry has is ignored.
			for (int i = 0; i < myActivity.myU.length; i++) {
				if (myActivity.myU[i].getID() == id_uid_to_start) {
					// shownU is only set once start() has accepted, so a refused start leaves the
					// previous examination in place for later status lines.
					if (!myActivity.myU[i].start())
						return; // refused: the chooser stays, nothing of this examination is shown
					myActivity.shownU = myActivity.myU[i]; // Speichern/Drucken gelten dieser U, auch vor der ersten Statuszeile
					myActivity.bino.show_ctr(id_uid_to_start);
					myActivity.bino.diaUntersuchung.dismiss();
					return;
				}
			}
			return;

			// Polaphor
		case VAS.MESSAGE_UPDATE_LAYOUT:

			// While the activity is paused, no views are changed.
			if (myActivity.isPaused) {
				return;
			}

			if (myActivity.myPolaphor != null) {
				// While the device menu or the specials configuration is showing, the mask icon is
				// blanked and imageButton1 shows the menu icon or nothing. The rest of the layout
				// update is skipped.
				if (myActivity.myPolaphor.MenueIsSchown
						|| myActivity.cfgSpecials.cfgIsShown) {
					((ImageButton) myActivity
							.findViewById(R.id.imageButton_Mask))
							.setImageDrawable(null);
					if(myActivity.customize!=null){ 
					if(myActivity.customize.visus!=null)
						((Button) myActivity
								.findViewById(R.id.imageButton_Visus))
								.setText(myActivity.
										customize.
										visus
										);
					else
					((Button) myActivity
						.findViewById(R.id.imageButton_Visus))
						.setText("");
					}

					if (myActivity.myPolaphor.MenueIsSchown) {
						((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
						myActivity.getResources().getDrawable(
						R.drawable.menu));					
					} else {
						((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
						null);
					}

					return;
				}
				else{

					// The mask icon follows Mask: 0 gives quant8, 1 gives quant1, 2 gives quant4
					// and any other value except 4 gives quant3. It is only drawn when stateMsk is
					// '-'.
					if (myActivity.customize.stateMsk == '-'
							&& myActivity.myPolaphor.Mask != 4/* no permission */) {
						ImageButton btnMask= (ImageButton) myActivity
								.findViewById(R.id.imageButton_Mask);
						if (btnMask==null){
							return;
						}
						btnMask.
						setImageDrawable(
								myActivity.getResources()
										.getDrawable(
												((myActivity.myPolaphor.Mask == 0) ? R.drawable.quant8
														: ((myActivity.myPolaphor.Mask == 1) ? R.drawable.quant1
																: ((myActivity.myPolaphor.Mask == 2) ? R.drawable.quant4
																		: R.drawable.quant3))))
										);
					}

					// A missing imageButton1 ends the update before the menu layout is set.
					ImageButton btn = (ImageButton) myActivity
							.findViewById(R.id.imageButton1);
					if (btn==null){
						return;
					}
					// First choice of icon from the Type string: "c", "e", "s" and "b" each have
					// their own image, and any other value gets haus. The block below may
					// overwrite it.
					btn.setImageDrawable(
							myActivity.getResources().getDrawable(
							(myActivity.myPolaphor.Type.equals("c") ? R.drawable.c
									: ((myActivity.myPolaphor.Type.equals("e")) ? R.drawable.e
											: ((myActivity.myPolaphor.Type.equals("s")) ? R.drawable.abc
													: ((myActivity.myPolaphor.Type.equals("b")) ? R.drawable.haus_b
															: R.drawable.haus)))))
							);

					// Only applies when stateStd is '-' and the first description is non-empty;
					// every guard is needed before charAt(0) can be read.
					if (myActivity.customize.stateStd == '-'
							&& myActivity.myPolaphor != null
							&& myActivity.myPolaphor.myStd.Description != null
							&& myActivity.myPolaphor.myStd.Description.length > 0
							&& myActivity.myPolaphor.myStd.Description[0] != null
							&& myActivity.myPolaphor.myStd.Description[0].length() > 0) {

						// A first description starting with 's' shows the all icon. Otherwise the
						// type character picks the icon, and since these are separate ifs, a later
						// match wins over an earlier one.
						if(myActivity.myPolaphor.myStd.Description[0].charAt( 0) == 's'){
						((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
						myActivity.getResources().getDrawable(
							R.drawable.all));

					}else{

					if(myActivity.myPolaphor.type == 'g')
						((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
						myActivity.getResources().getDrawable(
							R.drawable.haus));
					if(myActivity.myPolaphor.type == 'b')
						((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
						myActivity.getResources().getDrawable(
							R.drawable.haus_b));
					if(myActivity.myPolaphor.type == 'c')
						((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
						myActivity.getResources().getDrawable(
							R.drawable.c));
					if(myActivity.myPolaphor.type == 'e')
						((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
						myActivity.getResources().getDrawable(
						R.drawable.e));

					// Any digit type shows zahlen123 and any upper-case letter shows abc; other
					// characters leave the icon chosen above.
					if (myActivity.myPolaphor.type >= '0'
							&& myActivity.myPolaphor.type <= '9')
								
							((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
								myActivity.getResources()
									.getDrawable(
										R.drawable.zahlen123));
					if (myActivity.myPolaphor.type >= 'A'
							&& myActivity.myPolaphor.type <= 'Z')
								((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
								myActivity.getResources()
									.getDrawable(
										R.drawable.abc));
					}
					}

					// Runs after every icon change in this branch, so the menu layout matches the
					// icons set above.
					myActivity.customize.setMenuLayout();
					return;
				}
			}
			return;
		case MESSAGE_START_U:
			if (myActivity.myU == null) {
				return;
			}
			int id_to_start = msg.getData().getInt("VALUE");

			// Unlike MESSAGE_START_UID, VALUE is used here directly as the position in myU, not
			// compared with getID().
			myActivity.myU[id_to_start].start();
			return;

		case MainActivity.MESSAGE_DEVICE_ACTIVITY:
			// The flag keeps a second device menu from opening. This case only sets it and never
			// clears it.
			if (myActivity.selectDeviceMenuOpened)
				return;

			myActivity.selectDeviceMenuOpened = true;

			// An existing connection is stopped first, so the state check below normally sees
			// neither connected nor connecting and the list opens.
			if (myActivity.mBluetoothModul == null) {
				myActivity.mBluetoothModul = new Bluetooth(myActivity,
						myActivity.mHandler);
			} else {
				myActivity.mBluetoothModul.stop();
			}

			if (myActivity.mBluetoothModul.getState() != Bluetooth.BTSTATE_CONNECTED
					&& myActivity.mBluetoothModul.getState() != Bluetooth.BTSTATE_CONNECTING)
				(new Dialog_DeviceList(myActivity))
				.show();
			return;

		case Bluetooth.MESSAGE_STATE_CHANGE:
			if (myActivity.mBluetoothModul != null
					&& myActivity.mBluetoothModul.getState() == Bluetooth.BTSTATE_CONNECTED) {
				// The first-start file holds "FALSE2" once the question has been answered. Any
				// other content, or none at all, leads to the question.
				String first_prog_start = myActivity.fo.loadStringFromFile("First_Start.txt");
				boolean need_delete = true;
				if (first_prog_start != null && first_prog_start.equals("FALSE2")) {
					need_delete = false;
				}
				if (need_delete == true) {
					if (firstQuestion != null && firstQuestion.isShowing()) return; // asked once, also when several state changes see state 5
					// Both buttons store "FALSE2" and re-post MESSAGE_STATE_CHANGE after a short
					// pause, so this case runs again and then takes the else branch.
					firstQuestion = new AlertDialog.Builder(myActivity)
					.setTitle("First Connection")
					.setMessage("Delete old GDT-data?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Sends "gd", then the 0x1E separator character, then "*".
							myActivity.send(String.format("gd%c%s", '\u001e',"*"));
							myActivity.fo.saveStringToFile("First_Start.txt","FALSE2");

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							myActivity.mHandler.obtainMessage(Bluetooth.MESSAGE_STATE_CHANGE).sendToTarget();

						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							myActivity.fo.saveStringToFile("First_Start.txt","FALSE2");

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							myActivity.mHandler.obtainMessage(Bluetooth.MESSAGE_STATE_CHANGE).sendToTarget();
						}
					})
					.show();
					return;
				}else{

					ViewGroup viewGr;
					// Clears the GDT rows already shown in the chooser, then sends "gr" after 500
					// ms. Without a chooser, neither the clearing nor the "gr" request happens.
					if (myActivity.bino != null  &&  myActivity.bino.diaUntersuchung != null  &&  myActivity.bino.diaUntersuchung.svGdt != null) {

						if(myActivity.bino.diaUntersuchung.svGdt.getChildAt(0) != null) {
							viewGr = (ViewGroup) myActivity.bino.
									diaUntersuchung.
									svGdt.
									getChildAt(0);
							viewGr.removeAllViews();
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								myActivity.send("gr");

							}
						}, 500);
					}
				}

				// Paused activities stop here; the later connect handling runs on a later state
				// change.
				if(myActivity.isPaused){
					return;
				}
				// Once the connected device is LastMac, try_connect_lastMac is cleared, since its
				// goal has been reached.
				if(myActivity.try_connect_lastMac == true){
					if(myActivity.mBluetoothModul.getDeviceMAC().equalsIgnoreCase(
							myActivity.LastMac)){
						myActivity.try_connect_lastMac = false;
					}
				}
				if(myActivity.mBluetoothModul!=null){
					// A device other than the one last seen gets a new VAS, a reloaded test list
					// and the full query chain. Reconnecting to the same device only sends a "??"
					// after 300 ms.
					if(!myActivity.mBluetoothModul.getDeviceMAC().equals(myActivity.oldMAC)){

						if (!myActivity.wasPaused) {
							// The stored visus keys are read per device MAC from the file store.
							// They are applied only when stateVis is not -1, and none of this runs
							// while wasPaused is set.
							myActivity.myPolaphor = new VAS(myActivity,
									myActivity.mHandler);
							if(myActivity.customize.stateVis!=-1)
								myActivity.myPolaphor.myVisusIndex = myActivity.myPolaphor
										.updateVisusKeys(myActivity.fo
												.loadStringMacDependentFromBofFile("visus"));
						}

						myActivity.tMngr = new TestManager(myActivity.tMngr.myActivity);
						myActivity.tMngr.load();


						ImageView iv = (ImageView) myActivity.findViewById(R.id.imageView1);
						iv.setOnTouchListener(myActivity.clickTest);

						myActivity.print(myActivity.getString(R.string.txt_connection_load_information)
								+ ":   \n");

						// Starts the query chain whose answers come back through the
						// VAS.MESSAGE_RECEIVED_* cases above.
						myActivity.t.ask(Question.ALL);
					}
					else{
						Runnable ping = new Runnable() {
							@Override
							public void run() {
								myActivity.send("??");
							}
						};
						myActivity.mHandler.postDelayed(ping, 300);
					}
					// Remembered so that the next connected event can tell a new device from the
					// same one.
					myActivity.oldMAC = new String(myActivity.mBluetoothModul.getDeviceMAC());
				}
			}
			return;

		default:
			return;
		}
	}

	/**
	 * Reads one received line and checks it against each protocol form in turn. The line can be
	 * trimmed along the way, so each later check sees the shortened text. An early return skips
	 * the rest, including the final reset of wait_for_anticipated_Polaphor_Msg.
	 */
	void interpreteRec(String incoming){
		String receiveString;
		if (incoming == null)
			incoming = myActivity.mBluetoothModul.getString();

		receiveString = incoming;
		if (receiveString == null) {
			return;
		}
		if (receiveString.length() == 0) {
			return;
		}

		if (receiveString.length() > 0) {
			switch (receiveString.charAt(0)) {
			case 'g':// 103
				// GDT
				if (myActivity.gdt != null) {
					myActivity.gdt
							.interpreteReceived(receiveString);
				}
				break;
			case 'C':
				// CFG
				int pos = 0;

				// Takes the nine characters after "NB" as the serial number, shared statically on
				// MainActivity.
				pos = receiveString.indexOf("NB");
				if ((-1 != pos)
						&& (receiveString.length() > (pos + 9))) {
					MainActivity.seriennummer = new String(
							receiveString
							.substring(pos + 2,
									pos + 2 + 9));
					Log.i("Seriennummer:", MainActivity.seriennummer);
				}
				if (myActivity.cfg != null) {
					myActivity.cfg.receivString(receiveString);
				}
			}
		}

		Log.i("MainActivity.mHandler", "Received(String:" + receiveString + ")");
		// Every line clears extraInfo before it is read.
		if (myActivity.myPolaphor != null
				)
			myActivity.myPolaphor.extraInfo = "";

		if (myActivity.beginsWith(receiveString, "?f")) {
			// The loop checks myPolaphor and myDefs before it reads myFunction.length.
			for (int i = 0; myActivity.myPolaphor != null && myActivity.myPolaphor.myDefs != null
					&& i < myActivity.myPolaphor.myDefs.myFunction.length; i++) {
				if (myActivity.myPolaphor != null &&
						myActivity.myPolaphor.myDefs != null) {
					// For "?f" lines, each function whose Character occurs becomes supported, and
					// it becomes active when a '1' follows it. For example, "?fA1B0" marks A as
					// supported and active, and B as supported only.
					int pos = receiveString
							.indexOf(myActivity.myPolaphor.myDefs.myFunction[i].Character);
					if (-1 != pos) {
						myActivity.myPolaphor.myDefs.myFunction[i].isSupported = true;
						if (pos + 1 < receiveString.length()
								&& receiveString.charAt(pos + 1) == '1')
							myActivity.myPolaphor.myDefs.myFunction[i].isActive = true;
					}
				}
			}

			myActivity.call(VAS.MESSAGE_RECEIVED_FUNCTIONS);
		}
		// VISUS keys
		if (receiveString.length() >= 3  ) {
			// "CVA" is checked before "CV" because every "CVA" line also begins with "CV". The
			// visus keys are only taken from lines longer than six characters.
			if (receiveString.substring(0, 3).equals("CVA")) {
				myActivity.call(VAS.MESSAGE_RECEIVED_CVA);
				if (receiveString.length() > 3 + 3) {
					if(myActivity.customize.stateVis!=-1)
						myActivity.myPolaphor.myVisusIndex = myActivity.myPolaphor
								.updateVisusKeys(receiveString.substring(3,
										receiveString.length()));
					
					else{

						myActivity.call(VAS.MESSAGE_RECEIVED_CVA);
					}
				}
			} else if (receiveString.substring(0, 2).equals("CV")) {
				// After "CV" the payload must come in five-character groups. For example, a length
				// of 12 gives (12-2)%5 = 0 and is accepted, while a length of 13 ends the whole
				// line.
				int len = receiveString.length();
				if ((len - 2) % 5 != 0) {
					// wrong length
					return;
				}

				myActivity.call(VAS.MESSAGE_RECEIVED_CV);
				if(myActivity.customize.stateVis!=-1&&(len>3))

					myActivity.myPolaphor.myVisusIndexSupported = myActivity.myPolaphor
							.updateVisusKeys(receiveString.substring(2,
									receiveString.length()));


			}
		}

		if (receiveString.toLowerCase().contains("version")) {
			// the PolaSkop app shows "Polaskop" instead of "Polaphor Box"
			if (receiveString.length() > 1 &&
					myActivity.myPolaphor !=null) {
				// Any line containing "version" in any case is stored as versionInfo and raises
				// MESSAGE_RECEIVED_VERSION.
				myActivity.myPolaphor.versionInfo =
						new String(receiveString);
				if (myActivity.getString(R.string.app_name).equals("PolaSkop Control"))
					myActivity.myPolaphor.versionInfo =
						new String(myActivity.myPolaphor.versionInfo.replace("Polaphor Box", "Polaskop"));
			}
			myActivity.call(VAS.MESSAGE_RECEIVED_VERSION);

			receiveString.toLowerCase();
			if (myActivity.myPolaphor != null) {
			myActivity.myPolaphor.devType = Defs.MES;

			// The +8 skips "version" and the one character after it. For example, "Version 2.15
			// light" leaves "2.15 light", and cutting at " light" gives "2.15".
			int pos = receiveString.toLowerCase().indexOf("version") + 8;

			String versionString = receiveString.substring(pos);

			int endPos = versionString.toLowerCase().indexOf(" light");

			if (endPos != -1)
				versionString = new String(versionString
						.substring(0, endPos));

			// The separator may be '.' or ','. versionNoHigh is read from the whole string and
			// versionNoLow from the text after the separator, which is "15" in the example.
			pos = versionString.indexOf('.');
			if (pos == -1) {
				pos = versionString.indexOf(',');
			}

			myActivity.myPolaphor.versionNoHigh = myActivity.atoi(versionString);
			myActivity.myPolaphor.versionNoLow = myActivity
					.atoi(versionString.substring(pos + 1));

			myActivity.myPolaphor.wait_for_version = false;

			if (receiveString.toLowerCase().contains("light")) {
				myActivity.myPolaphor.isVersionLight = true;
			} else {
				myActivity.myPolaphor.isVersionLight = false;
			}
			}
		}

		if (receiveString.length() >= 2) {

			// For lines starting with 'O', an active text button ends the whole line here.
			if (receiveString.charAt(0) == 'O') {

				if(myActivity.bino!=null&&myActivity.bino.aktiverBtn!=null)
				if (myActivity.bino.aktiverBtn.getType() == bBtn.TYPE_TXT)
					return;

				if (receiveString.charAt(1) == '0') {
					myActivity.call(VAS.MESSAGE_RECEIVED_DESCRIPTION);
					ImageView iv = (ImageView) myActivity
							.findViewById(R.id.imageView1);
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					// "O0" paints the test canvas black, leaving a one-pixel border, and shows the
					// bitmap again.
					myActivity.SehTestCan.drawRect(1,1,
							iv.getWidth()-1,
							iv.getHeight()-1,
							paint);
					iv.
					setImageBitmap(
							myActivity.SehTestBmp);
				}
			}
			// '!' lines are queries from the device, answered with the local adapter address
			// ('A'), its name ('N') or the fixed "!V01" ('V').
			if (receiveString.charAt(0) == '!') {
				if (receiveString.charAt(1) == 'A') {
					myActivity.send("!A"+BluetoothAdapter.
							getDefaultAdapter().
							getAddress()
							);
				}
				if (receiveString.charAt(1) == 'N') {
					myActivity.send("!N"+BluetoothAdapter.getDefaultAdapter().getName());
				}
				if (receiveString.charAt(1) == 'V') {
					myActivity.send("!V01");
				}
			}
			myActivity.call(VAS.MESSAGE_UPDATE_LAYOUT);
		}

		// test name
		if (receiveString.length() > 7 && receiveString.charAt(0) == '?'
				&& receiveString.charAt(1) == 't') {
			// "?t" is followed by five digits and then the name. For example, "?t00042Sample" sets
			// test 42's name to "Sample".
			int pro = 0;
			for (int counter = 0; counter < 5; counter++) {
				pro = pro * 10
						+ (receiveString.charAt(counter + 2) - 48);
			}
			myActivity.tMngr.getTest(pro).Name = receiveString
					.substring(7);
		}

		// POLAPHOR STANDARD COMMANDS
		if (receiveString.length() > 8) {

			// When the ESC character is at position 7, the seven characters before it are dropped,
			// so the status checks below see ESC at position 0.
			if (receiveString.charAt(7) == 0x1b) {
				receiveString = new String(receiveString
						.substring(7));
			}

			// An ESC status line selects shownU from myU through bino.selectedUID.
			if (receiveString.charAt(0) == 0x1b
					&&myActivity.bino!=null ) {
				myActivity.shownU = U_LEER.getU(myActivity.myU,
						myActivity.bino.selectedUID);
			}
		}

		// Any 'U' line of 7 characters has its first 7 characters removed. A line shorter than 7
		// is left as it is.
		if (receiveString.length() >= 7 && receiveString.length() < 8 && receiveString.charAt(0) == 'U') {
			receiveString = new String(receiveString.substring(7));
			Log.i("MainActivity.mHandler", receiveString);
		}

		// check the Capabilities
		if (receiveString.length() >= 4
				&& receiveString.charAt(0) == 0x1b
				&& receiveString.charAt(3) == '0') {
			// The character after "^D" sets exactly one of isFunctionOn[3], [4] or [5], for '1',
			// '2' or '3'; any other character clears all three. The three-character marker is then
			// cut out of the line.
			int pos = receiveString.indexOf("^D");

			if (-1 != pos) {
				int len = receiveString.length();
				if (len >= pos + 2
						&& myActivity.myPolaphor != null
						&& myActivity.myPolaphor.myFunctions != null
						&& myActivity.myPolaphor.myFunctions.isFunctionOn != null) {
					myActivity.myPolaphor.myFunctions.isFunctionOn[3] = receiveString
							.charAt(pos + 2) == '1';
					myActivity.myPolaphor.myFunctions.isFunctionOn[4] = receiveString
							.charAt(pos + 2) == '2';
					myActivity.myPolaphor.myFunctions.isFunctionOn[5] = receiveString
							.charAt(pos + 2) == '3';
				}
				if (len >= pos + 3) {
					receiveString = new String(receiveString
							.substring(0, pos)
							+ receiveString.substring(pos + 3));
				}
			}

			// The character after "^O" sets isFunctionOn[2], and the three-character marker is
			// then cut out.
			pos = receiveString.indexOf("^O");
			if (-1 != pos) {
				int len = receiveString.length();
				if (len >= pos + 2
						&& myActivity.myPolaphor.myFunctions != null
						&& myActivity.myPolaphor.myFunctions.isFunctionOn != null)
					myActivity.myPolaphor.myFunctions.isFunctionOn[2] = receiveString
							.charAt(pos + 2) == '1';
				if (len >= pos + 3) {
					receiveString = new String(receiveString
							.substring(0, pos)
							+ receiveString.substring(pos + 3));
				}
			}

			pos = receiveString.indexOf("^C");
			if (-1 != pos) {
				if (receiveString.length() >= pos + 2 + 6) {
					String milliText = receiveString
							.substring(pos + 2, pos + 2 + 6);
					// The six characters after "^C" are read as milliContrast and mark
					// isFunctionOn[1]. For example, "^C000250" sets 250.
					int milli = Integer.parseInt(milliText);
					receiveString = new String(receiveString
							.replaceFirst("^C" + milliText, ""));
					if(myActivity.myPolaphor!=null) myActivity.myPolaphor.milliContrast = milli;

					if(myActivity.myPolaphor.myFunctions!=null&&myActivity.myPolaphor.myFunctions.isFunctionOn!=null)
						myActivity.myPolaphor.myFunctions.isFunctionOn[1] = true;
				}
				if (receiveString.length() >= pos + 2 + 6) {
					receiveString = new String(receiveString
							.substring(0, pos)
							+ receiveString.substring(pos + 2 + 6));
				}
			} else if (myActivity.myPolaphor!=null) {
				// Without "^C", contrast falls back to VAS.milliContrast_OFF and function 1 is
				// cleared.
				myActivity.myPolaphor.milliContrast = VAS.milliContrast_OFF;
				if(myActivity.myPolaphor.myFunctions!=null&&myActivity.myPolaphor.myFunctions.isFunctionOn!=null)
					myActivity.myPolaphor.myFunctions.isFunctionOn[1] = false;
			}

			// The character at position 1, after the ESC, tells a status line ('S') from a
			// test-list line ('U').
			switch (receiveString.charAt(1)) {
			case 'S':
				if(myActivity.bino!=null&&myActivity.bino.aktiverBtn!=null)
				if (myActivity.bino.aktiverBtn.getType() == bBtn.TYPE_TXT)
					return;

				// The raw status line is kept as the last test for the sequences.
				myActivity.sequences.lastTest = receiveString;

				if (myActivity.myPolaphor == null) {
					new VAS(myActivity, this);
				}

				// On a Defs.MES device, a status line containing "s22000" rebuilds the Binophor
				// view through startMESO, and the rest of the line is not read.
				if (myActivity !=null &&
						myActivity.myPolaphor !=null &&
						myActivity.myPolaphor.devType == Defs.MES &&
						receiveString!=null &&
						receiveString.
						contains(
								"s22000"
								)) {
					startMESO();
					return;
				}

				if(myActivity.myPolaphor!=null)
					myActivity.myPolaphor.touchRecorder = new LinkedList<>();

				// 'm' at position 9 means the device menu is open. The digit at position 6 becomes
				// Mask, which MESSAGE_UPDATE_LAYOUT maps to a mask icon.
				if (receiveString.charAt(9) == 'm') {
					myActivity.myPolaphor.MenueIsSchown = true;

					myActivity.myPolaphor.Mask = receiveString.charAt(6) - 48;

					myActivity.customize.setImageButtonImageRelativeToTextSize(R.id.imageButton6, R.drawable.x, 1.0f);
					
					((ImageButton)(myActivity.findViewById(R.id.imageButton1))).setImageDrawable(
					
					myActivity.getResources().getDrawable(
							R.drawable.menu));

					((ImageButton)(myActivity.findViewById(R.id.imageButton_Mask))).setImageDrawable(
							null);
					
					if(myActivity.customize !=null) {
						if (myActivity.customize.visus != null)
							((Button) myActivity
									.findViewById(R.id.imageButton_Visus))
									.setText(myActivity.customize.visus);
						else
							((Button) myActivity
									.findViewById(R.id.imageButton_Visus))
									.setText("");
					}
					
				} else {
					myActivity.myPolaphor.MenueIsSchown = false;
					myActivity.customize.setImageButtonImageRelativeToTextSize(R.id.imageButton6, R.drawable.poweronoff, 1.0f);
				}
				// the running examination gets the line as "U<uid>@" + status line
				if (myActivity.shownU != null) myActivity.shownU.interprete(String.format("U%05d@", myActivity.shownU.getID()) + receiveString);
				// The status line is handed to the running examination first, then to the global
				// update, and finally to the visus view.
				myActivity.myPolaphor.UpdateGlobal(receiveString
						.toCharArray());

				if(myActivity.customize.stateVis!=-1) myActivity.myPolaphor.myStd
					.UpdateVisusView(
							myActivity
							.findViewById(R.id.imageButton_Visus));

				// ZeigeTest's result sets both the description wait on VAS and the DESCRIPTION
				// waiting flag, so a later "O0" line can advance the chain.
				myActivity.myPolaphor.wait_for_description = myActivity.t.waiting[Question.DESCRIPTION] = myActivity.myPolaphor
						.ZeigeTest();
				break;
			case 'U':
				if (myActivity.myPolaphor == null)
					return;
				myActivity.myPolaphor.UpdateTestList(receiveString
						.toCharArray());

				// Only while this flag is set does a list update also refresh the chosen buttons
				// and count as the specials answer.
				if(myActivity.myPolaphor.WaitForAllSpecialsList_ToShowChoosenButtons){
					myActivity.call(VAS.MESSAGE_TEST_LIST_IS_UPDATED);
					myActivity.call(VAS.MESSAGE_RECEIVED_SPECIALS);
				}
				break;
			}

			myActivity.call(VAS.MESSAGE_UPDATE_LAYOUT);
		}

		// answer with the custom special buttons
		if (receiveString.length() >= 2
				&& receiveString.charAt(0) == '?'
				&& receiveString.charAt(1) == 's') {

			// "?s" rebuilds the test manager, reloads it and applies the states in the line, and
			// only then redraws the special buttons.
			myActivity.tMngr = new TestManager(myActivity);
			myActivity.tMngr.load();
			myActivity.tMngr.updateRegStates(receiveString);
			myActivity.cfgSpecials.ShowChoosenButtons((LinearLayout)
					myActivity.findViewById(R.id.ll_specials));
			myActivity.call(VAS.MESSAGE_RECEIVED_SPECIALS);
		}

		// Reached only if no branch above returned early.
		myActivity.wait_for_anticipated_Polaphor_Msg = 0;
	}

}
