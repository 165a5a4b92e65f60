/*
 * Collects measurement records for one print result and draws them through T_Matsubara. setMW
 * parses the five characters after the first 's' in a record's test identifier with Tools.atoi and
 * stores the record in one of ten slots.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_Matsubara extends PrintResult {

    /**
     * Slots stay null until setMW fills them; slot n holds the record whose number is 17900 + n.
     */
    Messwert MatsubaraResults[] = new Messwert[10];

    @Override
    String getDescription() {
        return Common.myActivity.getString(R.string.printer_u_matsubara_descr);
    }

    @Override
    public int[] attacheGraphics(Canvas canvas, int[] yOben) {
        // The numbers 1 to 10 go along with the array, one per slot.
        return T_Matsubara.attach(canvas, yOben, MatsubaraResults, new int[]{1,2,3,4,5,6,7,8,9,10});
    }

    @Override
    public void setMW(Messwert mw) {
        T_FeV.TYPE = 1;
        int pos = mw.TestIdent.indexOf('s');
        if (pos != -1)
        switch(Tools.atoi(mw.TestIdent.substring(pos+1, pos+6))) {
            case 17900: MatsubaraResults[0] = mw; break;
            case 17901: MatsubaraResults[1] = mw; break;
            case 17902: MatsubaraResults[2] = mw; break;
            case 17903: MatsubaraResults[3] = mw; break;
            case 17904: MatsubaraResults[4] = mw; break;
            case 17905: MatsubaraResults[5] = mw; break;
            case 17906: MatsubaraResults[6] = mw; break;
            case 17907: MatsubaraResults[7] = mw; break;
            case 17908: MatsubaraResults[8] = mw; break;
            case 17909: MatsubaraResults[9] = mw; break;
        }
    }
}
