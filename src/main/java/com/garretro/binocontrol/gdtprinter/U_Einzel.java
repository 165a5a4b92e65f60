/*
 * Reuses the free-test printout unchanged and only supplies its own description text.
 */
package com.garretro.binocontrol.gdtprinter;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_Einzel extends U_Frei
{
	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_einzel_descr); }

} // Einzel
