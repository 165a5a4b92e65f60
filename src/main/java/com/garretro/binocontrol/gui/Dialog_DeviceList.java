/*
 * Lists the paired Bluetooth devices by name. A tap resolves the entry to a device through the MAC
 * address its text contains, closes the dialog and hands the device to the activity. With nothing
 * paired, the list holds one notice entry that does nothing when tapped.
 */
package com.garretro.binocontrol.gui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;

/**
 * Liste der gekoppelten Bluetooth-Geräte; die Wahl geht an MainActivity.onDialogResult(1, device),
 * das verbindet und speichert.
 */
public class Dialog_DeviceList extends Dialog {

	public Dialog_DeviceList(final MainActivity myActivity) {
		super(myActivity);
		setTitle(R.string.select_device);

		LinearLayout ll = new LinearLayout(myActivity);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView header = new TextView(myActivity);
		header.setText(R.string.title_paired_devices);
		ll.addView(header);

		final String[] names = myActivity.mBluetoothModul.getPairedDevices();
		final String[] macs = myActivity.mBluetoothModul.getPairedMACs();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(myActivity, R.layout.device_name);
		// A null name array gets one notice entry instead; the click handler then returns at once.
		if (names == null) adapter.add(myActivity.getString(R.string.none_paired));
		else adapter.addAll(names);

		ListView lv = new ListView(myActivity);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (names == null || macs == null) return;
				// The entry is matched by searching its text for a paired MAC, not by position, so
				// names and macs need not share an order. An entry that contains no MAC does
				// nothing.
				for (String mac : macs) {
					if (names[position].contains(mac)) {
						dismiss();
						myActivity.onDialogResult(1, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
						return;
					}
				}
			}
		});
		ll.addView(lv);
		setContentView(ll);
	}
}
