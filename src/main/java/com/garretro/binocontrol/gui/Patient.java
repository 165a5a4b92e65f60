/*
 * Holds a patient's surname, first name, ID and birth date as strings, set directly or parsed from
 * the tilde-separated text that getStr writes. getGebdat gives a dotted birth date, and getGDT
 * packs the four fields into a GDT patient object.
 */
package com.garretro.binocontrol.gui;

import com.garretro.binocontrol.gdt.GDT_Feld;
import com.garretro.binocontrol.gdt.GDT_Objekt;
import com.garretro.binocontrol.gdt.GDT_Objektkatalog;

public class Patient {
    String Vorname;
    String Name;
    String ID;
    String gebDat;

    public boolean isEmpty ()
    {
        // A Patient parsed from a string lacking an entry leaves that field null, which counts as empty.
        return ((ID == null || ID.isEmpty ()) && (Name == null || Name.isEmpty ()) && (Vorname == null || Vorname.isEmpty ()) && (gebDat == null || gebDat.isEmpty ()));
    }

    public Patient (String Name, String Vorname, String ID, String gebdat)
    {
        this.ID = ID;
        this.Name = Name;
        this.Vorname = Vorname;
        this.gebDat = gebdat;
    }

    public String getGebdat ()
    {
        String tag;
        String monat;
        String jahr;
        // Dates shorter than eight characters come back unchanged; otherwise e.g. "24121980"
        // becomes "24.12.1980", with the year taking everything after position four.
        if (gebDat.length () < 8) return gebDat;
        tag = gebDat.substring (0, 2);
        monat = gebDat.substring (2, 4);
        jahr = gebDat.substring (4);
        return String.format ("%s.%s.%s", tag, monat, jahr);
    }

    // Parses entries of the form <field letter><value>~ as written by getStr()
    public Patient (String patient_str)
    {
        int p_start = 0;
        int p_end = 0;
        char feld;
        String val;

        while (patient_str.length () > p_start)
        {
            p_end = p_start;
            feld = patient_str.charAt (p_start);
            // Scans to the next '~' or the end of the string, so a last entry without a tilde is
            // still read.
            while (p_end < patient_str.length ()   &&   patient_str.charAt (p_end) != '~' )
                {p_end++;}
            // Skips the field letter; for "nMeier~vAnna~" the first pass gives Name "Meier", the
            // second Vorname "Anna", and unknown letters are ignored.
            val = patient_str.substring (p_start + 1, p_end);
            switch (feld)
            {
                case 'n': Name = val; break;
                case 'v': Vorname = val; break;
                case 'i': ID = val; break;
                case 'g': gebDat = val; break;
            }
            // Steps past the tilde to the next field letter.
            p_start = p_end + 1;
        }
    }

    String getStr ()
    {
        // Null fields are left out, so parsing the result back keeps them null.
        String ret = "";
        if (ID != null) {ret += "i" +ID + "~";}
        if (Name != null) {ret += "n" +Name + "~";}
        if (Vorname != null) {ret += "v" +Vorname + "~";}
        if (gebDat != null) {ret += "g" + gebDat + "~";}
        return ret;
    }

    public GDT_Objekt getGDT ()
    {
        GDT_Objekt pd = new GDT_Objekt (GDT_Objektkatalog.OBJ.PATIENT);

        boolean pat_name = (Name != null && Name.length() != 0);
        boolean pat_vorname =  (Vorname != null && Vorname.length() != 0);
        boolean pat_id =  (ID != null && ID.length() != 0);

        // Birth date alone does not count, so a patient with only gebDat yields null.
        if (!pat_name && !pat_vorname && !pat_id)
            return null;

        // Null fields become empty strings, so all four fields are always added.
        pd.add (new GDT_Feld (GDT_Objektkatalog.FK.Name_des_Patienten, new String(Name == null ? "" : Name)));
        pd.add (new GDT_Feld (GDT_Objektkatalog.FK.Vorname_des_Patienten, new String(Vorname == null ? "" : Vorname)));
        pd.add (new GDT_Feld (GDT_Objektkatalog.FK.Geburtsdatum_des_Patienten, new String(gebDat == null ? "" : gebDat)));
        pd.add (new GDT_Feld (GDT_Objektkatalog.FK.Patientennummer_bzw_Patientenkennung, new String(ID == null ? "" : ID)));
        return pd;
    }
}
