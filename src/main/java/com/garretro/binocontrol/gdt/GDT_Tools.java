/*
 * Helpers for building result fields: fmt turns a number into text without a trailing ".0" for
 * whole values, and Messwert returns the ordered field list for one measured value, ready to pass
 * to GDT_Objekt.add.
 */
package com.garretro.binocontrol.gdt;

import android.text.format.DateFormat;

import java.util.Date;
import java.util.LinkedList;

public final class GDT_Tools {

// whole numbers are written without decimal places
public static String fmt(double d)
{
    // Example: 3.0 gives "3" and 2.5 gives "2.5"; NaN fails the comparison and is printed as
    // "NaN".
    if(d == (long) d)
        return String.format("%d",(long)d);
    else
        return String.format("%s",d);
}







    /**
     * Uses 0 as the lower bound, written as "0", and an empty unit.
     */
    public static LinkedList<GDT_Feld> Messwert(String test_Ident , String test_Bezeichnung , float value_float, float Normalwert_obereGrenze){
        return Messwert(test_Ident , test_Bezeichnung , value_float,0, Normalwert_obereGrenze,"");
    }


    public static LinkedList<GDT_Feld> Messwert(String test_Ident , String test_Bezeichnung , float value_float,
                                                float Normalwert_untereGrenze,
                                                float Normalwert_obereGrenze,
                                                String unit){

        // Fields are added in a fixed order: 8410, 8411, 8420, 8421, 8432, 8433, 8461, 8462; null
        // texts become empty values through the GDT_Feld constructor.
        LinkedList<GDT_Feld> list = new LinkedList<GDT_Feld>();

        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Test_Ident                         ,test_Ident));
        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Testbezeichnung                    ,test_Bezeichnung));
        // Going through Float.toString keeps the float's short decimal form: 0.1f becomes "0.1",
        // while widening it straight to double would print 0.10000000149011612.
        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Ergebnis_Wert                      ,fmt(Double.parseDouble(Float.toString(value_float)))));
        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Einheit                            ,unit));
        // Day, month and four-digit year without separators, eight digits.
        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Abnahme_Datum                      ,DateFormat.format("ddMMyyyy", new Date()).toString()));
        // Hours, minutes and seconds without separators, six digits.
        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Abnahme_Zeit                       ,DateFormat.format("kkmmss", new Date()).toString()));



        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Normalwert_untere_Grenze           ,fmt(Double.parseDouble(Float.toString(Normalwert_untereGrenze)))));
        list.add( new GDT_Feld(GDT_Objektkatalog.FK.Normalwert_obere_Grenze            ,fmt(Double.parseDouble(Float.toString(Normalwert_obereGrenze)))));

        return list;
    }
}
