/*
 * Reads and writes small text files in the app's private storage for the activity given to the
 * constructor. The "MacDependent" variants build the file name by appending the current MAC, with
 * colons removed, plus ".bof" to a prefix. The save methods return true on failure and false on
 * success.
 */
package com.garretro.binocontrol;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class fileOperations {
	MainActivity myActivity;
	fileOperations(Context context){
		// The context must be a MainActivity, since the cast fails for any other Context.
		this.myActivity = (MainActivity) context;
	}

	String getMacDependentString()
	{
		String tabName = new String("");
		tabName += myActivity.LastMac;
		tabName = tabName.replaceAll(":", "");
		// E.g. MAC "12:34" gives "1234.bof"; a null MAC is concatenated as the text "null".
		tabName = tabName.concat(".bof");
		return tabName;
	}
	boolean saveStringMacDependentToBofFile(String tabName, String str){
		tabName += getMacDependentString();
		return saveStringToFile(tabName,str);
	}
	/**
	 * Overwrites the file with the string's bytes in the platform default charset; note the
	 * inverted result, true means the write failed.
	 */
	public boolean saveStringToFile(String tabName, String str) {
		Log.i("SAVE-SPECIALS-STRING:",tabName +"  <<  "+str);
		try{
			FileOutputStream fout = myActivity.openFileOutput(tabName, Context.MODE_PRIVATE);
			fout.write(str.getBytes());
			fout.close();
		}
		catch (Exception e){
			e.printStackTrace();
			return true;
		}
		return false;
	}
	public boolean saveStringToFileCp437(String tabName, String str) {
		Log.i("SAVE-SPECIALS-STRING:",tabName +"  <<  "+str);
		try{
			FileOutputStream fout = myActivity.openFileOutput(tabName, Context.MODE_PRIVATE);
			// Same as saveStringToFile, but the text is encoded in code page 437.
			fout.write(str.getBytes("Cp437"));
			fout.close();
		}
		catch (Exception e){
			e.printStackTrace();
			return true;
		}
		return false;
	}
	/**
	 * Returns all lines joined with CR LF and no trailing separator; a missing file gives "".
	 */
	public String readFile(String filename) {

		String ret = "";
		try {
			InputStream inputStream = myActivity.openFileInput(filename);
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				ret="";
				do {
					try {
						receiveString = bufferedReader.readLine();
					}
					catch (IOException e) {
							e.printStackTrace();
							receiveString = null;
					}
					if (receiveString != null) {
						if(!ret.equals(""))
							ret += String.format("%c%c",'\r','\n');
						ret += new String(receiveString);
					}
				}while (receiveString != null);

					try {
						inputStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}

			}
		}
		catch (FileNotFoundException e) {
		}
		return ret;
	}

	String loadStringMacDependentFromBofFile(String tabName) {
		tabName += getMacDependentString();
		return loadStringFromFile(tabName);
	}	public String loadStringFromFile(String tabName) {
		String bezeichnung;
		bezeichnung = null;
		InputStream fin;
		try {
			fin = myActivity.openFileInput(tabName);
			if (fin != null) {
				InputStreamReader isr = new InputStreamReader(fin);
				BufferedReader buffreader = new BufferedReader(isr);

				try {
					bezeichnung = buffreader.readLine();
				} catch (IOException e) {
							e.printStackTrace();
				}
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e1) {
		}
		return bezeichnung;
	}



}
