/*
 * Represents one GDT line as a numeric field id plus a string value, parsed from or written back
 * to the form length, id, value, CRLF.
 */
package com.garretro.binocontrol.gdt;

public class GDT_Feld {
    public int    FK;
    public String strValue;

    public String getValue() {
        return strValue;
    }

    // 3 digits line length + 4 digits field id + CRLF
    int getLength(){ return strValue.length()+9;}
    /**
     * Example: FK 3101 with value "Abc" gives length 12 and the line "0123101Abc\r\n"; ids below
     * 1000 are zero-padded, so 102 is written as "0102".
     */
    String getLine(){return String.format("%03d%04d%s\r\n",getLength(),FK,strValue); }

    // Parses one GDT line: 3-digit line length, 4-digit field id, value, CRLF
    public GDT_Feld(String txt) {
        int len = txt.length();
        int Satzlaenge;

        // On a short or malformed line FK stays 0 and strValue stays null; FK is parsed before the
        // length check, so a rejected line can still carry its id.
        if (len < 9)
            return;

        try {
            Satzlaenge = Integer.parseInt(txt.substring(0, 3));
            FK=        Integer.parseInt(txt.substring(3,7));
            if (Satzlaenge < 9 || Satzlaenge > len)
                return;
            strValue= txt.substring(7,Satzlaenge-2);
        }
        catch(NumberFormatException e)
        {
            return;
        }
    }

    public GDT_Feld(int _FK, String _strValue)
    {
        if(_strValue==null)
            _strValue = "";
        FK=     _FK;
        strValue=   new String(_strValue);
    }

    /**
     * o.strValue must not be null here.
     */
    GDT_Feld(GDT_Feld o)
    {
        FK=             o.FK;
        strValue=       new String(o.strValue);
    }
}
