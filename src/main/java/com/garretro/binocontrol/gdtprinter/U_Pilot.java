/*
 * Sorts incoming measurement records into colour-plate, phoria, stereo and acuity holders, then
 * draws them. setMW picks the holder from the five-character number after the first 's' in the
 * test identifier. attacheGraphics draws the sections in a fixed order: acuity, phoria, stereo
 * field, stereo variants, Ishihara. Each drawing call gets the y positions returned by the one
 * before, so the sections stack down the page. Holders that setMW never filled stay null when
 * drawn.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_Pilot extends PrintResult {

    /**
     * Three acuity holders: index 0 takes mode 'F', 1 takes 'M' and 2 takes 'N'.
     */
    RES_VISUS allgemein[] = new RES_VISUS[3];

    /**
     * Seventeen slots, filled in the order of the Ishihara cases in setMW.
     */
    Messwert IshiharaResults[] = new Messwert [17];
    Messwert Phorie_H;
    Messwert Phorie_V;
    Messwert Stereo_Feld;
    /**
     * The digit at character index 6 of the identifier picks the slot, so digits 0 to 5 fit.
     */
    Messwert Stereo_Karo[] = new Messwert [6];

    @Override
    String getDescription() {
        return Common.myActivity.getString(R.string.printer_u_pilot_descr);
    }

    U_Pilot() {
        // The holders are created here so setMW can write into their richtige arrays directly.
        for (int i=0; i<allgemein.length; i++) allgemein[i] = new RES_VISUS();
        for (int i=0; i<IshiharaResults.length; i++) IshiharaResults[i] = null;
    }

    @Override
    public void setMW(Messwert mw) {
        int pos = mw.TestIdent.indexOf('s');
        if (pos == -1)
            return;
        // Example: "s17104" yields 17104, which is stored in IshiharaResults[4].
        int ident_nr = Tools.atoi(mw.TestIdent.substring(pos+1, pos+6));
        switch(ident_nr) {
            case 17000: IshiharaResults[0] = mw; break;
            case 17004: IshiharaResults[1] = mw; break;
            case 17005: IshiharaResults[2] = mw; break;
            case 17100: IshiharaResults[3] = mw; break;
            case 17104: IshiharaResults[4] = mw; break;
            case 17105: IshiharaResults[5] = mw; break;
            case 17200: IshiharaResults[6] = mw; break;
            case 17204: IshiharaResults[7] = mw; break;
            case 17205: IshiharaResults[8] = mw; break;
            case 17300: IshiharaResults[9] = mw; break;
            case 17304: IshiharaResults[10] = mw; break;
            case 17305: IshiharaResults[11] = mw; break;
            case 17400: IshiharaResults[12] = mw; break;
            case 17404: IshiharaResults[13] = mw; break;
            case 17405: IshiharaResults[14] = mw; break;
            case 17500: IshiharaResults[15] = mw; break;
            case 17504: IshiharaResults[16] = mw; break;

            case 40900: Phorie_H = mw; break;
            case 41000: Phorie_V = mw; break;
            case 41100: Stereo_Karo[mw.TestIdent.charAt(6)-'0'] = mw; break;
            case 41200: Stereo_Feld = mw; break;

            // These eight numbers are handled alike. The record goes into the acuity holder chosen
            // by the mode letter, at the eye and acuity positions that RES_VISUS derives from the
            // identifier.
            case 40500:
            case 40600:
            case 40700:
            case 40800:
            case 41600:
            case 41700:
            case 41800:
            case 41900:
            {
                // visus mode follows the "@D" marker: F, M or N
                char visusmode='-';
                pos = mw.TestIdent.indexOf("@D");
                // Example: an identifier containing "@DN" gives 'N'. Without the marker the mode
                // stays '-' and nothing is stored.
                if (pos != -1 && mw.TestIdent.length() >= pos+2) visusmode = mw.TestIdent.charAt(pos + 2);
                int aPos = RES_VISUS.getAugePos(mw.TestIdent);
                int vPos = RES_VISUS.getVisusPos(mw.TestIdent);
                switch (visusmode) {
                    case 'F':
                        allgemein[0].richtige[aPos][vPos] = mw;
                        break;
                    case 'M':
                        allgemein[1].richtige[aPos][vPos] = mw;
                        break;
                    case 'N':
                        allgemein[2].richtige[aPos][vPos] = mw;
                        break;
                }
                // This shared static flag is set for all eight acuity numbers, even when no mode
                // letter matched.
                T_Visus.bAllgAviable = true;
                break;
            }
        }
    }

    @Override
    public int[] attacheGraphics(Canvas canvas, int[] yOben) {
        int[] y;

        // Each attach call returns the y positions where the next section starts.
        y = T_Visus.attach(canvas, yOben, allgemein, 7);
        y = T_Phorie.attach(canvas, y, Phorie_H, Phorie_V);
        y = T_Stereo100.attach(canvas, y, Stereo_Feld);
        y = T_StereoVar.attach(canvas, y, Stereo_Karo);
        y = T_Ishihara.attach(canvas, y, IshiharaResults, new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});
        return y;
    }
}
