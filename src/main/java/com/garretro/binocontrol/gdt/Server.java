/*
 * Drives the GDT server setup over the device link: it builds the settings dialogs, turns the
 * user's edits into short text commands split by the 0x1E separator, and parses the device's
 * replies back into spinners, text fields and the shared Settings array. Load, showdialog_ or
 * showdialog_security must run first, because every method reaches the activity through the static
 * myActivity. interpreteReceived ignores all replies until showdialog_ has created spinComputer. A
 * file list reply fills fileList, and loadOneUnknownGdtFile then schedules rWarte, which asks for
 * one file at a time once the link is idle. DiaSimpleGDTcfg is a separate form that saves its
 * fields locally and sends them as one batch of config commands.
 */
package com.garretro.binocontrol.gdt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garretro.binocontrol.Bluetooth;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gui.DiaUntersuchung;
import com.garretro.binocontrol.gui.Dialog_DeviceList;

import java.util.Iterator;
import java.util.LinkedList;

public final class Server {
	
	/**
	 * These eight constants index Settings in the order the full settings reply lists its values
	 * after the header, so DOMAIN is reply value 1 and SEND_FILE is value 8.
	 */
	static final int 	DOMAIN = 			0;
	static final int	COMPUTER = 			1;
	static final int	DIR = 				2;
	public static final int	USER = 				3;
	public static final int	PASS = 				4;
	static final int	LAST_ERR = 			5;
	static final int	REC__FILE = 		6;
	static final int	SEND_FILE = 		7;
	/**
	 * Hold the list part of the last domain or computer reply after its first four characters are
	 * dropped, still joined by 0x1E.
	 */
	static String	aviable_domains = "";
	static String 	aviable_computers = "";
	static String 	menu_pass = 		null;
	
	/**
	 * The dialog widgets are static so reply parsing and the listeners can reach them; each stays
	 * null until the dialog that creates it has been built, and interpreteReceived treats a null
	 * spinComputer as not started yet.
	 */
	static EditText		edtPass = 			null;
	static EditText		edtUser = 			null;
	static EditText		edtFolder = 		null;
	static EditText		edtRecFile = 		null;
	static EditText		edtSendFile = 		null;
	static Spinner 		spinDomains = 		null;
	static Spinner 		spinComputer = 		null;
	static Spinner 		spinPath = 			null;
	static TextView 	tvPath = 			null;

	static Dialog 		diaCfgGDT_Sec = null;
	
	/**
	 * Text of the user or password field when it gained focus, shared by both fields, so that on
	 * focus loss a changed login can trigger a fresh domain query.
	 */
	private static String	user_pass_before_edited = "";
	/**
	 * File whose contents rWarte asks for next; set only by loadOneUnknownGdtFile.
	 */
	public static GDT_File zuletztAngefragteDtei = null;
	
	/**
	 * Activity used for all sends, the handler, file storage and widget creation; Load and both
	 * dialog builders set it.
	 */
	static MainActivity myActivity;
	private static final boolean IFDEF_CHANGABLE_MENUE_PASS = false;
	static EditText edtMenuPass; 
	static byte[] byteBuffer = new byte[1000];
	/**
	 * Server settings as reported by the device, filled by interpreteReceived from a reply with at
	 * least nine 0x1E-separated parts; entries stay null until such a reply arrives.
	 */
	public static String[] Settings = new String[8];
	static CheckBox cbOneWayAllowed;
	static CheckBox cbReducedPrintAllowed;
	static EditText etSecurityInput;
	static EditText edtBinoFolder;
	//-----------------------------------------------------------------------------------------
	static Runnable rWarte = new Runnable()
	{
	   // Polls until the Bluetooth module reports progress -1 and no MESSAGE_FILEREC_COMPLETE is
	   // queued, then sends one "gl" request and disables the load button; otherwise it posts
	   // itself again, so a request never overlaps a transfer in progress.
	   public void run()
	   {
		   int ret = myActivity.mBluetoothModul.getProgress();
		   if(ret == -1 && !myActivity.mHandler.hasMessages(Bluetooth.MESSAGE_FILEREC_COMPLETE)) // and the file received last is read
		   {
			   // For a file named "a.gdt" this sends "gl", the 0x1E separator, then "a.gdt".
			   String command = String.format("gl%c%s", (char)0x1E, Server.zuletztAngefragteDtei.filename);
			   DiaUntersuchung.bLadenClickable = false;
			   
				Log.i("GDT", command); //sende "gl" & Filename	


				myActivity.send(command);
		   }
		   else
		   {
			   // Retry every 500 ms until the link is idle; there is no retry limit.
			   myActivity.mHandler.postDelayed(rWarte, 500);
			   Log.e("Server.java", String.format("\"gl\" nicht gesendet, weil getProgress() = %d", ret));
		   }
	   }
	};
	
	//-----------------------------------------------------------------------------------------
	static LinkedList<GDT_File> fileList = new LinkedList<GDT_File>();
	
	
	/**
	 * Shows a box prefilled with the stored computer, and on OK sends "gcs" with the current
	 * domain and the typed name or address; it returns false at once, before any choice is made.
	 */
	static boolean setAddress() {
		

		LinearLayout ll_setAdress = new LinearLayout(myActivity);
		ll_setAdress.setOrientation(LinearLayout.VERTICAL);
		
		final EditText et = new EditText(myActivity);
		et.setText( Settings[COMPUTER] );
		ll_setAdress.addView(et);
		
    	AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(myActivity);

    	// Setting Dialog Title
    	alertDialog1.setTitle("IPv4 Address");

    	// Setting Dialog Message
    	alertDialog1.setMessage("Please type in IPv4 Address or computer name");
    	alertDialog1.setView(ll_setAdress);
    	
    	// Setting Positive "OK" Button
    	alertDialog1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int which) {
    			   
    			    	String strDomain = null;
	    				// Domain falls back from the spinner's selection to Settings[DOMAIN] and
	    				// then to an empty string, so the command always has two fields.
	    				Object objDomain = spinDomains.getSelectedItem();
	    				if(objDomain != null)
	    					strDomain = objDomain.toString();
	    				
	    	    		if(strDomain == null)
	    	    			strDomain = Settings[DOMAIN];
	    	    		
	    	    		if(strDomain == null)
	    	    			strDomain = "";
    	    			
    	    			String strComputer = et.getText().toString();

    	    			myActivity.send(String.format("gcs%c%s%c%s", (char)0x1E, strDomain, (char)0x1E, strComputer));
    		    }
    		});
    	
    	// Setting Negative "Cancel" Button
    	alertDialog1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int which) {
    		    }
    		});

    	// Showing Alert Message
    	alertDialog1.show();
    	
		
		return false;
	}
	
	private static void setTextAndKeepCursor(EditText edt, String text){
		// nur neu setzen, wenn sich der Text geaendert hat, damit der Cursor erhalten bleibt
		if(!edt.getText().toString().equals(text)){
			edt.setText(text);
		}
	}
	
	/**
	 * Copies Settings into whichever configuration fields exist, skipping fields whose dialog was
	 * never opened.
	 */
	private static void refreshDialog(){
		if(Server.edtBinoFolder != null)
			setTextAndKeepCursor(Server.edtBinoFolder, Settings[DIR]);
		
		if(Server.edtPass != null)
			setTextAndKeepCursor(Server.edtPass, Settings[PASS]);
		
		if(Server.edtUser != null)
			setTextAndKeepCursor(Server.edtUser, Settings[USER]);
		
		if(Server.edtRecFile != null)
			setTextAndKeepCursor(Server.edtRecFile, Settings[REC__FILE]);
		
		if(Server.edtSendFile != null)
			setTextAndKeepCursor(Server.edtSendFile, Settings[SEND_FILE]);
	}

	/**
	 * Dispatches a reply on its second character, and for 'c' also on its third: 'c' then 'c' is a
	 * computer list, 'c' then 'g' a domain list, 'c' then 'l' a path list, 'c' then 0x1E the full
	 * settings; 'r' is a file list and 's' a network state. Strings of length one or less are
	 * ignored.
	 */
	public static void interpreteReceived(String str){
	    	char c2;
	    	LinkedList<String> myList;
	    	
	    	// Every branch below uses the dialog's spinners, so replies that arrive before
	    	// showdialog_ has built them are dropped.
	    	if(Server.spinComputer == null) // GDT ist noch nicht gestartet
	    	{
	    		return;
	    	}
	
	    	if(str.length()>1){ //check the first two digits
	    		c2 = str.charAt(1); //only checking the first two digits of a message
	    		
	    		switch (c2){
					case 'c': {
						if(str.length()>2){
							c2 = str.charAt(2); //checking an additional third char
							if(c2=='c'){
									//cc- answer from BinoServer --> computerlist without domain is waiting
									setComputers(str);
									return;
							}
							else if(c2 == 'g'){
									// The domain list is applied only while the activity's gdt
									// object exists.
									if(myActivity.gdt != null){
										setDomains(str);
									}
									return;
							}
							else if(c2 == 'l'){
									// A path list fills spinPath and then falls through to the
									// settings parse below instead of returning.
									Server.spinPath.setAdapter(getArrayAdapterSeperatedByChar(str, (char)0x1E));
							}
					    	else if(c2 != 0x1e){
					    		return;
					    	}

				    		// For example, a header part followed by eight values gives nine
				    		// parts; the header is removed and parts 1 to 8 go to Settings[0]
				    		// through Settings[7]. With fewer than nine parts Settings keeps its
				    		// old values.
				    		myList = getStringListSeperatedByChar(str, (char)0x1E);

				    		if(myList.size()>=9){
			    				int i;
			    				myList.removeFirst(); // remove the first element of string list - the two chars
	
			    				for(i=0;i<8;i++){

			    					Settings[i] = myList.get(i);

				    			}
			    			
				    		}

			    			// If the stored computer is not already in the computer spinner, the
			    			// current entries plus that name are copied into a new adapter,
			    			// because the existing adapter may not be an ArrayAdapter that can be
			    			// extended.
			    			SpinnerAdapter iComputers = Server.spinComputer.getAdapter();
				    		boolean schonDrinnEnthalten = false;
			    			
				    		if(iComputers != null){	    				
			    				for(int i=0;i<iComputers.getCount();i++){
			    					if(iComputers.getItem(i).equals(Settings[COMPUTER]))
			    						schonDrinnEnthalten = true;
			    				}
		
			    				// An empty stored computer is never added as an entry.
			    				if(!schonDrinnEnthalten && Settings[COMPUTER].length()>0){
			    	   
			    					ArrayAdapter<String> arr_adapter_Computers = new ArrayAdapter<String>(Server.myActivity, android.R.layout.simple_spinner_dropdown_item, new LinkedList<String>());
				    	    	int i;

				    	    	for(i=0;i<iComputers.getCount();i++) //Copy old adapter to new one
			    	                arr_adapter_Computers.add(iComputers.getItem(i).toString());

				    	    	arr_adapter_Computers.add(Settings[COMPUTER]);

				    			spinComputer.setAdapter(arr_adapter_Computers);
				    			// The added name is the last entry, so selecting count - 1 shows
				    			// the stored computer.
				    			spinComputer.setSelection(arr_adapter_Computers.getCount()-1);
			    				}

				    		}
		    				
		    				if(Server.edtBinoFolder != null){ //Wenn der Dialog offen ist
	    	                edtBinoFolder.setText(Settings[DIR]);
		    				}
		    				
			    	    	if(Server.tvPath != null){
			    	    		Server.tvPath.getText().toString();
			    	    		
			    	    		Server.tvPath.setText(Settings[DIR]);
			    	    	}
		    	    	// Push the new settings into the open text fields, leaving any field whose
		    	    	// text already matches untouched.
		    	    	refreshDialog();
					}
					}
    		
					break;			

					case 'r':{ //fileslist
		    			// Every name after the header becomes a GDT_File added to fileList;
		    			// entries from earlier lists remain, and only files whose data is still
		    			// null get requested.
		    			myList = getStringListSeperatedByChar(str, (char)0x1E);
		    			myList.removeFirst(); // remove the first element of string list - the two chars
		    			Iterator<String> myIter = myList.iterator();
		    			
		    			while(myIter.hasNext())
		    			{
		    				String aktElement = myIter.next();
		    				fileList.add(new GDT_File(aktElement));
		    			}
		    			
		    			// Starts or restarts the one-at-a-time download of files whose data is
		    			// missing.
		    			Server.loadOneUnknownGdtFile();	
		    			
					}
	    	    	break;
	    	    	
					case 's':{ 
						Log.e("GDT", "#############");
						if(str.length()>2){
							// The third character is a digit turned into a number, so '2' gives
							// state 2; a reply of only two characters is ignored.
							myActivity.mBluetoothModul.netNotification_show(str.charAt(2)-'0');
						}
					}
	    	    	break;
					
	    		}
	    		
	    	}
	    }

	/**
	 * Only stores the activity for later calls and always returns true.
	 */
	static boolean Load(Context context){
		myActivity = (MainActivity)context;
		return true;
	}
	
	/**
	 * Adds a label from a string resource and an input prefilled with content to ll, returning the
	 * input so the caller can keep it in a static field.
	 */
	static EditText dialogEntry(LinearLayout ll, int resid, String content){
		TextView tv = new TextView(myActivity);
		tv.setText(resid);
		EditText edt = new EditText(myActivity);
		edt.setText(content);
		ll.addView(tv);
		ll.addView(edt);
		
		return edt;
	}

	/**
	 * A null argument empties the domain spinner so stale workgroups vanish while a new list is
	 * requested; otherwise the list after the first four characters replaces the spinner's
	 * adapter.
	 */
	static void setDomains(String str){
	    	
	    	if(str == null && Server.spinDomains != null){
	    		ArrayAdapter<String> arr_adapter_domains = new ArrayAdapter<String>(myActivity, android.R.layout.simple_spinner_dropdown_item, new LinkedList<String>());
	    	    	
	    		arr_adapter_domains.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		Server.spinDomains.setAdapter(arr_adapter_domains);
	    		
	    		return;
	    	}
	    	
	    	// A reply of four characters or fewer, or one with nothing after the prefix, leaves
	    	// the spinner unchanged.
	    	if(str.length()>4){

	    		Server.aviable_domains = str.substring(4);
	    		
	    		if(Server.aviable_domains.equals("")) return;
	    		
	    		LinkedList<String> myList = getStringListSeperatedByChar(Server.aviable_domains, (char)0x1E);
	    		if(myList.size() == 0)
	    			return;
	    			    		
	    		ArrayAdapter<String> arr_adapter_domains = new ArrayAdapter<String>(myActivity, android.R.layout.simple_spinner_dropdown_item, myList);
	    	    	
	    		arr_adapter_domains.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		Server.spinDomains.setAdapter(arr_adapter_domains);

	    		
	    	}
	    }
	    
	/**
	 * Rebuilds the computer spinner from a reply with an empty first entry, adds the stored
	 * computer if the reply lacked it, and selects it; a null argument only resets the selection
	 * to the first entry.
	 */
	static void setComputers(String str){
	    	if(str == null && Server.spinComputer != null){
	    		Server.spinComputer.setSelection(0);
	    		return;
	    	}
	    	
	    	if(str.length()>4){
	    		aviable_computers = str.substring(4);
	    	}
	    	else
	    	{
	    		aviable_computers = "";
	    	}
	    	refreshBinoServerStat();
	    	
	    	LinkedList<String> myList = getStringListSeperatedByChar(aviable_computers, (char)0x1E);
	    	// The leading empty entry lets the spinner show no computer, and matches an empty
	    	// Settings[COMPUTER] at index 0.
	    	myList.addFirst("");
			    	
	    	// erstmal ueberlegen ob wir den Eintrag mit Settings[COMPUTER] schon in der Liste vorfinden		    		
	    	boolean schonDrinnEnthalten = false;
	    	
    		Iterator<String> iter = myList.iterator();
    		while(iter.hasNext()){
    			
    			String str_Entry = iter.next();
			    			
    			// Matching ignores case, so "pc1" in Settings counts as present when the list
    			// holds "PC1", and no second entry is added.
    			if(str_Entry.equalsIgnoreCase(Settings[COMPUTER]) && str_Entry.length()>0){
    				schonDrinnEnthalten = true;
    			}
    			
    		}    		
				    		
	    	if(!schonDrinnEnthalten && Settings[COMPUTER].length()>0)
	    	{
	    		myList.add(Settings[COMPUTER]); // fehlenden Eintrag Settings[COMPUTER] manuell einfuegen
	    	}

	    	ArrayAdapter<String> arr_adapter_Computers = new ArrayAdapter<String>(myActivity, android.R.layout.simple_spinner_dropdown_item, myList);
	    	    	    	
	    	arr_adapter_Computers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    	Server.spinComputer.setAdapter(arr_adapter_Computers);

	    	// Jetzt schauen wir im Loop nochmals den Spinner durch und 
	    	// vergleichen mit Settings[COMPUTER] um den richtigen Spinner-Index auszuwaehlen, der mit Settings[COMPUTER] uebereinstimmt	    
	    	int iIndex=0;
 
    		// For a reply listing "PC1" and "PC2" with stored "pc3", the list is "", "PC1", "PC2",
    		// "pc3" and the loop stops at index 3.
    		Iterator<String> iter1 = myList.iterator();
    		while(iter1.hasNext()){
    			if(iter1.next().equalsIgnoreCase(Settings[COMPUTER])){
    				break;
    			}
    			iIndex++;
    		}		    		
				    		
	    	// The index equals the list size only when nothing matched; the selection is then left
	    	// as the adapter set it.
	    	if(iIndex != myList.size())
	    	{
	    		Server.spinComputer.setSelection(iIndex); // Spinner wird der richtige Index (Position mit Adapter) zugewiesen

	    	}
	    }
	    
	/**
	 * Wraps the split list in a dropdown adapter for a spinner.
	 */
	static ArrayAdapter<String> getArrayAdapterSeperatedByChar(String str, char c){

		ArrayAdapter<String> arr_adapter_domains = new ArrayAdapter<String>(myActivity, android.R.layout.simple_spinner_dropdown_item, getStringListSeperatedByChar(str, (char) 0x1E));
    	arr_adapter_domains.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	return arr_adapter_domains;
	}
	    
	/**
	 * Splits on c and keeps empty parts between separators; "A", 0x1E, 0x1E, "B" gives "A", "",
	 * "B", and an empty input gives an empty list.
	 */
	static LinkedList<String> getStringListSeperatedByChar(String str, char c){
		LinkedList<String> spinner_list = new LinkedList<String>();
    	if(str.length()>0){
			int str_pos=0;
			for(int i=1;i<str.length();i++){
		    	if(str.charAt(i)==c){
		    		spinner_list.add(new String(str.substring(str_pos,i)));
		    		str_pos = i+1;
		    	}
			}
			// The text after the last separator, possibly empty, is always added as the final
			// part.
			spinner_list.add(str.substring(str_pos));
    	}
    	return spinner_list;
	}
	
	/**
	 * Requests a redraw of both spinners, so spinDomains and spinComputer must already exist.
	 */
	static void refreshBinoServerStat(){
		Server.spinDomains.invalidate();
		Server.spinDomains.refreshDrawableState();
		
		Server.spinComputer.invalidate();
		Server.spinComputer.refreshDrawableState();
	}
	
	/**
	 * Picks the first file in fileList without data, remembers it in zuletztAngefragteDtei, and
	 * schedules rWarte after 200 ms; if all files have data it re-enables the load button instead.
	 */
	static void loadOneUnknownGdtFile(){
		boolean bAllDataReceived = true;
		
		Iterator<GDT_File> iGdt = Server.fileList.iterator();
		
		while(iGdt.hasNext())
		{
			GDT_File aktGDF = iGdt.next();
			// Only the first file lacking data is requested; the loop breaks so just one request
			// is pending.
			if(aktGDF.data == null)
			{
				bAllDataReceived = false;
				zuletztAngefragteDtei = aktGDF;
				myActivity.mHandler.removeCallbacks(rWarte); // one "gl" at a time, also when a new "gr" list came
				myActivity.mHandler.postDelayed(rWarte, 200);
				break;
			}
		}	
		
		if(bAllDataReceived)
		{
			DiaUntersuchung.bLadenClickable = true;
		}
		
	}
	// ###########################################################################
	
	static void showdialog_security(Context context){
	    
		// Shows an admin status dialog with the network and Bluetooth states, plus buttons that
		// open the simple GDT form or the device list.
		myActivity = (MainActivity)context;
		
		// Dialog erstellen und Titel setzen
		  diaCfgGDT_Sec = new Dialog(context);
		  
		  String old_admin_password;
		  
		  diaCfgGDT_Sec.setTitle("Connections (Admin only)");
		  
		  ScrollView sv = new ScrollView(context);
		  
		  LinearLayout ll = new LinearLayout(context);
		  ll.setOrientation(LinearLayout.VERTICAL);
		  old_admin_password = myActivity.fo.loadStringFromFile("asdghjksadhj342");
		  

		   if(old_admin_password != null){
			   old_admin_password.equals("");
		   }
  
			String btStat = "unknown";
			String deviceStatString = "unknown";
			
		  if(myActivity != null && myActivity.mBluetoothModul != null)
		  {
			  // Turns the Bluetooth state code into text; any unknown code, or a missing module,
			  // leaves "unknown".
			  switch(myActivity.mBluetoothModul.getState()){
			  	case Bluetooth.BTSTATE_RESETTING: {
			  		btStat = "resetting"; 
			  	}
			  	break;
			  	
			  	case Bluetooth.BTSTATE_INITIALIZED:	{
			  		btStat = "initialized";
			  	}
			  	break;

			  	case Bluetooth.BTSTATE_CONNECTING:	{
			  		btStat = "still connecting";
			  	}
			  	break;
			  	
			  	case Bluetooth.BTSTATE_CONNECTED:	{
			  		btStat = "connected";
			  	}
			  	break;
			  	
			  	case Bluetooth.BTSTATE_NOT_INITIALIZED: {
			  		btStat = "not initialized"; 
			  	}
			  	break;
			  	
			  	default: {
			  		btStat = "unknown";
			  	}
			  	break;
			  	
			  }
			  
			  // Turns the module's network notification state into text in the same way.
			  switch(myActivity.mBluetoothModul.netNotificationState){
			  case Bluetooth.NET_STATE_NOT_CONNECTED: deviceStatString = "not connected"; 
			  	break;
			  case Bluetooth.NET_STATE_NET_FOUND_BUT_NO_SERVER: 	deviceStatString = "connected, but no server found";
			  	break;
			  case Bluetooth.NET_STATE_SERVER_OK: deviceStatString = "Server OK";
				break;
			default:
				deviceStatString = "unknown";
				break;
			}
		  }
		  
		  
		  TextView event_text = new TextView(myActivity);
		  event_text.setText("Network State: "+deviceStatString);
		  event_text.setTextSize(event_text.getTextSize() * 1.5f);
		  ll.addView(event_text);
		  
		  Button btGDT = new Button(myActivity);
		  btGDT.setText("Configure GDT Server");
		  // Opening the simple form closes this dialog; diaCfgGDT_Sec is static so the listener
		  // can reach it.
		  btGDT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new DiaSimpleGDTcfg(myActivity).show();
				 diaCfgGDT_Sec.dismiss();
			}
		});
		  ll.addView(btGDT);
		  
		  event_text = new TextView(myActivity);
		  event_text.setText("Bluetooth state: "+btStat);
		  event_text.setTextSize(event_text.getTextSize() * 1.5f);
		  ll.addView(event_text);
		  
		  Button btBT = new Button(myActivity);
		  btBT.setText("Change Bluetooth Device");
		  btBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // custom dialog
		    	new Dialog_DeviceList(myActivity).show();
		    	 diaCfgGDT_Sec.dismiss();
			}
		});
		  
		  ll.addView(btBT);
		  
		  sv.addView(ll);
		  // Content View setzen und Event Handler
		  diaCfgGDT_Sec.setContentView(sv);
		  diaCfgGDT_Sec.show();
		
	}
	
	/**
	 * Builds the full GDT dialog: login, file names, workgroup and computer spinners, server path,
	 * two permission checkboxes and a delete button. Each field sends its command when it loses
	 * focus, and cancelling the dialog sends everything again.
	 */
	static void showdialog_(Context context){
	    
		myActivity = (MainActivity)context;
		
		// Dialog erstellen und Titel setzen
		  Dialog dia = new Dialog(context);
		  // On cancel the login and file names are always sent, but if either spinner has no
		  // selection the handler returns before the "gcs" server command and the "gcd" path
		  // command.
		  dia.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			 public void onCancel(DialogInterface dia) {
				 myActivity.send(String.format("gcu%c%s%c%s", (char)0x1E, Server.edtUser.getText().toString(), (char)0x1E, Server.edtPass.getText().toString()));
				 myActivity.send(String.format("gcf%c%s%c%s", (char)0x1E, Server.edtRecFile.getText().toString(), (char)0x1E, Server.edtSendFile.getText().toString()));


				Object objWG = spinDomains.getSelectedItem();
				if(objWG == null)
					return;				
				String strWG = objWG.toString();
				 
				Object objCo = spinComputer.getSelectedItem();
				if(objCo == null)
					return;
				
				String strCo = objCo.toString();
	    			
				 
				myActivity.send(String.format("gcs%c%s%c%s", (char)0x1E, strWG, (char)0x1E, strCo));
				myActivity.send(String.format("gcd%c%s", (char)0x1E, Server.edtBinoFolder.getText().toString()));

			 }
		  });
		  dia.setTitle(R.string.gdt_title);		  
		  
		  ScrollView sv = new ScrollView(context);
		  
		  LinearLayout ll = new LinearLayout(context);
		  ll.setOrientation(LinearLayout.VERTICAL);
		  
		  edtUser = dialogEntry(ll, R.string.gdt_user, Settings[USER]);
		  // On focus gain the current text is saved; on focus loss the login is sent, and if it
		  // changed, both spinners are cleared and "gcg" asks the device for a new domain list.
		  edtUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
														@Override
														public void onFocusChange(View v, boolean hasFocus) {
															if(hasFocus){
																Server.user_pass_before_edited = ((EditText)v).getText().toString();
															}
															else
															{															
																myActivity.send(String.format("gcu%c%s%c%s", (char)0x1E, Server.edtUser.getText().toString(), (char)0x1E, Server.edtPass.getText().toString()));
												    	    	if(!Server.user_pass_before_edited.equals(((EditText)v).getText().toString()))
												    	    	{
												    	    		Server.setDomains(null);
												    	    		Server.setComputers(null);
												    	    		myActivity.send("gcg");
												    	    	}
															}
														}
												});
		  
		  // Same flow as the user field, sharing the saved text, so a changed password also
		  // restarts the domain query.
		  edtPass = dialogEntry(ll, R.string.gdt_pass, Settings[PASS]);
		  edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			   										@Override
			   										public void onFocusChange(View v, boolean hasFocus) {
			   											if(hasFocus){
			   												Server.user_pass_before_edited = ((EditText)v).getText().toString();
			   											}
			   											else
			   											{  																										
			   												myActivity.send(String.format("gcu%c%s%c%s", (char)0x1E, Server.edtUser.getText().toString(), (char)0x1E, Server.edtPass.getText().toString()));
			   												
			   												if(!Server.user_pass_before_edited.equals(((EditText)v).getText().toString()))
			   												{

			   													Server.setDomains(null);
			   													Server.setComputers(null);
					    			   							myActivity.send("gcg");
			   												}
			   											}
			   										}
		  								});
		  
		  edtRecFile = dialogEntry(ll, R.string.gdt_rec, Settings[Server.REC__FILE]);
		  // Both file names travel in one "gcf" command, so leaving either field sends both.
		  edtRecFile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
														@Override
														public void onFocusChange(View v, boolean hasFocus) {
															if(!hasFocus){
																myActivity.send(String.format("gcf%c%s%c%s", (char)0x1E, Server.edtRecFile.getText().toString(), (char)0x1E, Server.edtSendFile.getText().toString()));
															}
														}
														});
		  
		  edtSendFile = dialogEntry(ll, R.string.gdt_send, Settings[SEND_FILE]);
		  edtSendFile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		   										@Override
		   										public void onFocusChange(View v, boolean hasFocus) {
		   											if(!hasFocus){
		   												myActivity.send(String.format("gcf%c%s%c%s", (char)0x1E, Server.edtRecFile.getText().toString(), (char)0x1E, Server.edtSendFile.getText().toString()));
		   											}
		   										}
		  								});

		  TextView tv = new TextView(myActivity);
		  tv.setText("Workgroup:");
		  ll.addView(tv);
		  
		  spinDomains = new Spinner(myActivity);
			// Each selection, including those made by setting an adapter, sends "gcc" with the
			// chosen workgroup.
			spinDomains.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
												@Override
												public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
														myActivity.send(String.format("gcc%c%s", (char)0x1E, arg0.getItemAtPosition(position).toString()));
												}
												@Override
												public void onNothingSelected(AdapterView<?> arg0) {} 
			});

		  ll.addView(spinDomains);
		  
		  tv = new TextView(myActivity);
		  tv.setText("Computer:");
		  ll.addView(tv);
		  
		  spinComputer = new Spinner(myActivity);
		  spinComputer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			  
										@Override
										public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id){
											Object objDomain = spinDomains.getSelectedItem();
											
											if(objDomain == null)
												return;
											
											String strDomain = objDomain.toString();
											String strComputer = arg0.getItemAtPosition(position).toString();

											// "gcs" is sent only when the domain or computer
											// differs from Settings, so a selection that matches
											// the stored values, such as the one setComputers
											// restores, sends nothing.
											if(!strDomain.equals(Server.Settings[DOMAIN]) || !strComputer.equals(Server.Settings[COMPUTER])){
												

					    			   			myActivity.send(String.format("gcs%c%s%c%s", (char)0x1E, strDomain, (char)0x1E, strComputer));
											}
							
										}
												
										@Override
										public void onNothingSelected(AdapterView<?> parent) {
									
										} 
			});
		  
		  // A long press offers the same manual address entry as setAddress; returning false
		  // leaves the press unconsumed for other handling.
		  spinComputer.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
	
					LinearLayout ll_setAdress = new LinearLayout(myActivity);
					ll_setAdress.setOrientation(LinearLayout.VERTICAL);
					
					final EditText et = new EditText(myActivity);
					et.setText( Settings[COMPUTER] );
					ll_setAdress.addView(et);
					
			    	AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(myActivity);
			
			    	// Setting Dialog Title
			    	alertDialog1.setTitle("IPv4 Address");
			
			    	// Setting Dialog Message
			    	alertDialog1.setMessage("Please type in IPv4 Address or computer name");
			    	alertDialog1.setView(ll_setAdress);
			    	
			    	// Setting Positive "OK" Button
			    	alertDialog1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    		    public void onClick(DialogInterface dialog, int which) {
			    			   
			    			    	String strDomain = null;
				    				Object objDomain = spinDomains.getSelectedItem();
				    				if(objDomain != null)
				    					strDomain = objDomain.toString();
				    				
				    	    		if(strDomain == null)
				    	    			strDomain = Settings[DOMAIN];
				    	    		
				    	    		if(strDomain == null)
				    	    			strDomain = "";
			    	    			
			    	    			String strComputer = et.getText().toString();
			    	    			
			    	    			myActivity.send(String.format("gcs%c%s%c%s", (char)0x1E, strDomain, (char)0x1E, strComputer));	
			    		    }
			    		});
			    	
			    	// Setting Negative "Cancel" Button
			    	alertDialog1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    		    public void onClick(DialogInterface dialog, int which) {
			    		    }
			    		});
			
			    	// Showing Alert Message
			    	alertDialog1.show();
					
					
					return false;
				}
			}); 
		  
		  
		  ll.addView(spinComputer);
		  
		  Button buttonTypeAdr = new Button(myActivity);
		  buttonTypeAdr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAddress();
			}
		});
		  buttonTypeAdr.setText("Type IP-address manually");
		  ll.addView(buttonTypeAdr);
		  
		  // Runs after both spinners exist, which refreshBinoServerStat requires.
		  refreshBinoServerStat();
		  
		  tv = new TextView(myActivity);
		  tv.setText("GDT-Path:");
		  ll.addView(tv);
		  
		  edtBinoFolder = new EditText(myActivity);
		  edtBinoFolder.setText(Server.Settings[Server.DIR]);
		  // The path goes to the device as "gcd" only when the field loses focus.
		  edtBinoFolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			  
											@Override
											public void onFocusChange(View v, boolean hasFocus) {
												if(!hasFocus){
													myActivity.send(String.format("gcd%c%s", (char)0x1E, Server.edtBinoFolder.getText().toString()));
												}
											}
											});
		  
		  ll.addView(edtBinoFolder);
		  
		  cbOneWayAllowed = new CheckBox(myActivity);
		  cbOneWayAllowed.setText("Sending without request permitted");
		  
		  // The stored text "true" checks the box; any other value, or no stored value, leaves it
		  // unchecked.
		  String strReaded = myActivity.fo.loadStringFromFile("gdt_cbOneWayAllowed");
		  if(strReaded != null){
			  if(strReaded.equals("true"))
				  cbOneWayAllowed.setChecked(true);
			  else
				  cbOneWayAllowed.setChecked(false);
		  }else
			  cbOneWayAllowed.setChecked(false);
		  
		  // Each change is saved as "true" or "false", and NOGDT is set to the opposite of the
		  // box.
		  cbOneWayAllowed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				if(isChecked){
					myActivity.fo.saveStringToFile("gdt_cbOneWayAllowed", "true");	
					MainActivity.NOGDT = false;
				}
				else{
					myActivity.fo.saveStringToFile("gdt_cbOneWayAllowed", "false");
					MainActivity.NOGDT = true;
				}
			}
		});	
		  
		  // Syncs NOGDT with the loaded state even if the box is never touched.
		  MainActivity.NOGDT = !cbOneWayAllowed.isChecked();
		  
		  ll.addView(cbOneWayAllowed);
		  
		  
		  //Reduced Print
		  cbReducedPrintAllowed = new CheckBox(myActivity);
		  cbReducedPrintAllowed.setText("Reduced form permitted");
		  
		  // Loaded like the first checkbox, with "true" as the only checked value.
		  strReaded = myActivity.fo.loadStringFromFile("gdt_cbReducedPrintAllowed");
		  if(strReaded != null){
			  if(strReaded.equals("true"))
				  cbReducedPrintAllowed.setChecked(true);
			  else
				  cbReducedPrintAllowed.setChecked(false);
		  }else
			  cbReducedPrintAllowed.setChecked(false);
		  
		  cbReducedPrintAllowed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				if(isChecked){
					myActivity.fo.saveStringToFile("gdt_cbReducedPrintAllowed", "true");
					GDT.PRINT_LAYOUT = 1;
				}
				else{
					myActivity.fo.saveStringToFile("gdt_cbReducedPrintAllowed", "false");
					GDT.PRINT_LAYOUT = 1;	
				}
				
			}
		});	
		  
		  ll.addView(cbReducedPrintAllowed);
		  
		  Button btDeleteAll = new Button(myActivity);
		  btDeleteAll.setText(R.string.gdt_delete_all_alert);
		  btDeleteAll.setOnClickListener(new View.OnClickListener() {
			
			  @Override
			public void onClick(View v) {
				  // Sends "gd" with "*" as its argument right away, without asking for
				  // confirmation.
				  myActivity.send(String.format("gd%c%s", (char)0x1E, "*"));
			}
			});
		  
		  ll.addView(btDeleteAll);
		  
 

		  // Requests the settings and the domain list only now, after spinComputer exists, so
		  // interpreteReceived does not drop the replies.
		  myActivity.send("gc?");
		  myActivity.send("gcg");
		  
		  sv.addView(ll);
		  // Content View setzen und Event Handler
		  dia.setContentView(sv);
		  dia.show();
		
	}
	
	/**
	 * Plain-text form for all server settings that keeps its own local copy in the activity's file
	 * store, separate from Settings and from the other dialog's widgets.
	 */
	static class DiaSimpleGDTcfg extends Dialog{

	
		   MainActivity ma;
		   LinearLayout ll;
		   EditText  user;
		   EditText  pass;
		   EditText  recF;
		   EditText  sndF;
		   EditText  wgrp;
		   EditText  coip;
		   EditText  path;
		 
		   /**
		    * Sends login, file names, domain with computer, then path, in that order, each as its
		    * own command.
		    */
		   void sendToBino(){

				ma.send(String.format("gcu%c%s%c%s", (char)0x1E, user.getText().toString(), (char)0x1E, pass.getText().toString()));
				ma.send(String.format("gcf%c%s%c%s", (char)0x1E, recF.getText().toString(),  (char)0x1E, sndF.getText().toString()));
				ma.send(String.format("gcs%c%s%c%s", (char)0x1E, wgrp.getText().toString(),  (char)0x1E, coip.getText().toString()));
				ma.send(String.format("gcd%c%s", (char)0x1E, path.getText().toString()));
		   }
		   View.OnClickListener oclDelete = new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	
			    	 ma.send(String.format("gd%c%s", (char)0x1E, "*"));
			    }
			  };
			  
		   View.OnClickListener toBino = new View.OnClickListener() {	 	
				    @Override
				    public void onClick(View v) {
				    	sendToBino();
				    }
		   };
		   
		   /**
		    * Sends before saving and closes the form only after both steps.
		    */
		   View.OnClickListener oclOK = new View.OnClickListener() {	 	
			    @Override
			    public void onClick(View v) {
			    	sendToBino();
			    	save();
			    	dismiss();
			    }
	   };
	   
	   View.OnClickListener fromBino = new View.OnClickListener() {	 	
		    @Override
		    public void onClick(View v) {
		    }
		};
		
		/**
		 * Closes without sending or saving; the next show reloads the stored values over any
		 * edits.
		 */
		View.OnClickListener oclExit = new View.OnClickListener() {	
		    @Override
		    public void onClick(View v) {
		    	dismiss();
		    }
		};
		
		View.OnClickListener saveLocal = new View.OnClickListener() {	 	
		    @Override
		    public void onClick(View v) {
		    	save();
		    }
		};
	   
		View.OnClickListener loadLocal = new View.OnClickListener() {	 	
		    @Override
		    public void onClick(View v) {
		    	load();
		    }
		};
	   
		   
		   /**
		    * Each field is stored under its own "gdt_" key, so load reads back exactly what was
		    * saved.
		    */
		   void save(){
			   ma.fo.saveStringToFile("gdt_user", user.getText().toString());
			   ma.fo.saveStringToFile("gdt_pass", pass.getText().toString());
			   ma.fo.saveStringToFile("gdt_recF", recF.getText().toString());
			   ma.fo.saveStringToFile("gdt_sndF", sndF.getText().toString());
			   ma.fo.saveStringToFile("gdt_wgrp", wgrp.getText().toString());
			   ma.fo.saveStringToFile("gdt_coip", coip.getText().toString());
			   ma.fo.saveStringToFile("gdt_path", path.getText().toString());
		   }
		   
		   /**
		    * A key with no stored value yields an empty field.
		    */
		   void load(){
			   String tmp;
			   
			   tmp = ma.fo.loadStringFromFile("gdt_user");
			   user.setText(tmp != null?tmp:"");
			   
			   tmp = ma.fo.loadStringFromFile("gdt_pass");
			   pass.setText(tmp != null?tmp:"");
			   
			   tmp = ma.fo.loadStringFromFile("gdt_recF");
			   recF.setText(tmp != null?tmp:"");
			   
			   tmp = ma.fo.loadStringFromFile("gdt_sndF");
			   sndF.setText(tmp != null?tmp:"");
			   
			   tmp = ma.fo.loadStringFromFile("gdt_wgrp");
			   wgrp.setText(tmp != null?tmp:"");
			   
			   tmp = ma.fo.loadStringFromFile("gdt_coip");
			   coip.setText(tmp != null?tmp:"");
			   
			   tmp = ma.fo.loadStringFromFile("gdt_path");
			   path.setText(tmp != null?tmp:"");
		   }
	
		/**
		 * Fields are added in display order: seven labelled inputs, then three buttons separated
		 * by empty TextViews as spacers.
		 */
		public DiaSimpleGDTcfg(MainActivity ma) {
	        super(ma);
	        
	        this.ma = ma;

	        if (ll == null) {
	            ll = new LinearLayout(ma);
	            ll.setOrientation(LinearLayout.VERTICAL);
	        }

	        
	        user = setEditText(user,"USER:");
	          pass = setEditText(pass,"PASS:");
	          recF = setEditText(recF,"REC-FILE WITHOUT EXTENSION:");
	          sndF = setEditText(sndF,"SEND-FILE WITHOUT EXTENSION:");
	          wgrp = setEditText(wgrp,"WORKGROUP / DOMAIN:");
	          coip = setEditText(coip,"IP OR COMPUTER-NAME WITHOUT '/', '\\', ':':");
	          path = setEditText(path,"PATH ON SERVER:");
	        
	        
	        TextView event_text = new TextView(this.ma);
	        ll.addView(event_text);
	        
	        setBtn("SAVE LOCAL, SEND TO DEVICE AND EXIT DIALOG", oclOK);
	        
	        event_text = new TextView(this.ma);
	        ll.addView(event_text);
	        
	        setBtn("EXIT WITHOUT SAVING", oclExit);
	        event_text = new TextView(this.ma);
	        ll.addView(event_text);
	        
	       setBtn("DELETE OLD GDT REQUESTS", oclDelete);
	   		 
	        setTitle("GDT Server Configuration");
	        setContentView(ll);
	        
	        // Fills the inputs from local storage as soon as the form is built.
	        load();
	    }
		
		/**
		 * Reloads after showing, so each opening starts from the saved values rather than leftover
		 * edits.
		 */
		public void show(){
	        super.show();
	        
	        load();
		}
		   
		/**
		 * Appends a button with the given caption and listener to the end of the layout.
		 */
		void setBtn(String s, View.OnClickListener ocl){
		     Button button = new Button(ma);
		     button.setText(s);
		     button.setOnClickListener(ocl);
		     ll.addView(button);
		}
		/**
		 * Adds the label, creates the input only when none was passed, adds it and returns it for
		 * the caller to keep.
		 */
		EditText setEditText(EditText et, String s){
			TextView tv = new TextView(ma);
		     tv.setText(s);
		     ll.addView(tv);
		     if(et == null)
		     et = new EditText(ma);
		     ll.addView(et);
		     return et;
		}
	    
	}
}
