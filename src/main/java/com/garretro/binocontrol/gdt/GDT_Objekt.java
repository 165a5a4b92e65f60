/*
 * Groups GDT_Feld lines under one object type and serializes them. Type 0 writes only the bare
 * field lines; any other type wraps them in an 8200 line carrying Ident[type] and an 8201 line
 * carrying the line count.
 */
package com.garretro.binocontrol.gdt;

import java.util.LinkedList;

public class GDT_Objekt {
        public int                  type = 0;
        public LinkedList<GDT_Feld> f = new LinkedList<GDT_Feld>();

        public GDT_Objekt(int _type){
                type = _type;
        }

        /**
         * Shallow copy: both objects hold the same GDT_Feld instances, so a value changed through
         * one shows in the other.
         */
        GDT_Objekt(GDT_Objekt o){
                this(o.type);
                for (GDT_Feld feld : o.f)
                        f.add(feld);
        }
        int getLength() {return getTxt().length();}

        /**
         * A type whose Ident entry is null still gets an 8200 line, with an empty value. Example:
         * type 13 with two fields gives "0228200Obj_Labortest", the two field lines, then
         * "0108201" followed by the count 4.
         */
        String getTxt(){
                String txt="";
                if(type!=0)
                        txt += new GDT_Feld(GDT_Objektkatalog.FK.ObjektIdent,GDT_Objektkatalog.Ident[type]).getLine();
                        
                for (GDT_Feld feld : f) {
                        txt += feld.getLine();
                }
                // object end carries the number of lines including ident and end line
                if(type!=0)
                        txt += new GDT_Feld(GDT_Objektkatalog.FK.Objektende,String.format("%d",f.size()+2)).getLine();
                return txt;
        }

        public int add(GDT_Feld feld) {
                if(feld==null)
                        return 1;
                f.add(feld);
                return 0;
        } 
        /**
         * Returns 0 even when null items were skipped; a null list throws NullPointerException.
         */
        public int add(LinkedList<GDT_Feld> feldListe){
                for (GDT_Feld feld : feldListe)
                        add(feld);
                return 0;
        } 
        /**
         * First field with that id in insertion order, or null.
         */
        public GDT_Feld getFeld(int _FK) {
                for (GDT_Feld feld : f) {
                        if(feld.FK==_FK)
                                return feld;
                }
                return null;
        }

}
