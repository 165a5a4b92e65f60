/*
 * Fixed tables for the GDT code: object type numbers, their ident texts, the field ids allowed in
 * each object type, and the field id constants. OBJ numbers index both Ident and FKO_1, which each
 * have 19 entries, for types 0 to 18. GDT_Satz maps an 8200 value to a type by searching Ident,
 * GDT_Objekt writes Ident[type] back out, and belongs2Obj checks a field id against the FKO_1 row
 * of a type.
 */
package com.garretro.binocontrol.gdt;

public class GDT_Objektkatalog {
        /**
         * Consecutive numbers 0 to 18; each is a row index into Ident and FKO_1, so a new type
         * needs entries in both arrays at the same index.
         */
        public static class OBJ {
                /**
                 * Type 0 gets no 8200/8201 lines from GDT_Objekt, and GDT_Satz collects lines
                 * found outside any object under it.
                 */
                public final static int NULL                = 0;
                public final static int KOPF                = 1;
                public final static int PATIENT             = 2;
                public final static int BASISDIAGNISTIK     = 3;
                public final static int ANFORDERUNG         = 4;
                public final static int DAUERMEDIKAMENT     = 5;
                public final static int DAUERDIAGNOSE       = 6;
                public final static int VERSICHERTENKARTE   = 7;
                public final static int UEBERWEISUNG        = 8;
                public final static int EINWEISUNG          = 9;
                public final static int DIAGNOSE            = 10;
                public final static int ANHANG              = 11;
                public final static int LABORINFORMATION    = 12;
                public final static int LABORTEST           = 13;
                public final static int RGEMPFAENGER        = 14;
                public final static int LABORERGEBNIS       = 15;
                public final static int TERMINANFRAGE       = 16;
                public final static int SATZENDE            = 17;
                public final static int ARZTIDENTIFIKATION  = 18;
        }
        /**
         * A null entry means the type has no ident text: the GDT_Satz search never matches it, and
         * an 8200 value found nowhere here (String.equals, so case-sensitive) yields type 0.
         */
        public static final String[] Ident = {null,"Obj_Kopfdaten","Obj_Patient","Obj_Basisdiagnostik",
                                               "Obj_Anforderung",null,null,null,
                                               null,null,null,null,
                                               null,"Obj_Labortest",null,null,
                                               null,"Obj_Satzende",null};
        /**
         * Row i lists the field ids allowed in type i. Every non-null row except row 0 starts with
         * 8200 and ends with 8201; rows 8, 9 and 16 are null. Row 0 holds only 0, the id a
         * GDT_Feld keeps when its text could not be parsed.
         */
        static int[][] FKO_1 = {
                {0},
                {FK.ObjektIdent,FK.GDT_ID_des_Empfängers,FK.GDT_ID_des_Senders,FK.Datum_der_Erstellung,FK.Verwendeter_Zeichensatz,FK.Version_GDT,FK.Softwareverantwortlicher_SV,FK.Software,FK.Release_Stand_der_Software,FK.Objektende},
                {FK.ObjektIdent,FK.Patientennummer_bzw_Patientenkennung,FK.Namenszusatz_bzw_Vorsatzwort_des_Patienten,FK.Name_des_Patienten,FK.Vorname_des_Patienten,FK.Geburtsdatum_des_Patienten,FK.Titel_des_Patienten,FK.Versichertennummer_des_Patienten,FK.Wohnort_des_Patienten,FK.Straäe_des_Patienten,FK.Versichertenart_MFR,FK.Geschlecht_des_Patienten,FK.PLZ_des_Patienten,FK.Wohnort_des_Patienten_nochmal,FK.Wohnsitzländercode,FK.KV_Bereich,FK.Versichertennummer_eGK_des_Pat,FK.Mobiltelefonnummer_des_Patienten,FK.Email_Adresse_des_Patienten,FK.Telefonnummer_des_Patienten,FK.Muttersprache_des_Patienten,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Tag_der_Erhebung_von_Behandlungsdaten,FK.Uhrzeit_der_Erhebung_von_Behandlungsdaten,FK.Anforderungs_Ident,FK.Anforderungs_UID,FK.Geraete_und_verfahrensspezifisches_Kennfeld,FK.Test_Ident,FK.Abnahme_Datum,FK.Abnahme_Zeit,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                null,
                null,
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Dateiformat,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende},
                null,
                {FK.ObjektIdent,FK.Objektende},
                {FK.ObjektIdent,FK.Objektende}
        };

        // checks against the row of the given object type
        public static boolean belongs2Obj(GDT_Feld feld,int Objekt){
                // Membership in the row of the given object type decides the result; types
                // without a field list accept no field.
                if(FKO_1[Objekt] == null)
                        return false;
                // Example: belongs2Obj with field 8411 and type 13 returns false, since row 13
                // holds only 8200 and 8201. An Objekt outside 0 to 18 throws
                // ArrayIndexOutOfBoundsException, and a null feld throws NullPointerException.
                for(int i=0;i<FKO_1[Objekt].length;i++)
                        if(FKO_1[Objekt][i] ==feld.FK)
                                return true;
                return false;

        }

        /**
         * Field ids. No two constants share a value, and each fits the four digits
         * GDT_Feld.getLine writes. Declaration order is not numeric, which does not matter since
         * all lookups compare values.
         */
        public static final class FK {
                /**
                 * These three belong to the FKO_1 row for type 1 and are written as 0102, 0103 and
                 * 0132.
                 */
                public static final int Softwareverantwortlicher_SV         = 102;
                public static final int Software                            = 103;
                public static final int Release_Stand_der_Software          = 132;
                /**
                 * None of these five is in any FKO_1 row, so belongs2Obj returns false for them
                 * with every type.
                 */
                public static final int N_BSNR                              = 201;
                public static final int Name_des_Kostenträgers              = 202;
                public static final int LANR                                = 212;
                public static final int Pharmazentralnummer_Dauermedikament = 950;
                public static final int Darreichungsform_Dauermedikament            = 957;
                /**
                 * This block, 3000 to 3628, is exactly the inner part of the FKO_1 row for type 2,
                 * in the same order.
                 */
                public static final int Patientennummer_bzw_Patientenkennung        = 3000;
                public static final int Namenszusatz_bzw_Vorsatzwort_des_Patienten  = 3100;
                public static final int Name_des_Patienten                          = 3101;
                public static final int Vorname_des_Patienten                       = 3102;
                public static final int Geburtsdatum_des_Patienten                  = 3103;
                public static final int Titel_des_Patienten                         = 3104;
                public static final int Versichertennummer_des_Patienten            = 3105;
                public static final int Wohnort_des_Patienten                       = 3106;
                public static final int Straäe_des_Patienten                        = 3107;
                public static final int Versichertenart_MFR                         = 3108;
                public static final int Geschlecht_des_Patienten                    = 3110;
                public static final int PLZ_des_Patienten                           = 3112;
                public static final int Wohnort_des_Patienten_nochmal               = 3113;
                public static final int Wohnsitzländercode                          = 3114;
                public static final int KV_Bereich                                  = 3116;
                public static final int Versichertennummer_eGK_des_Pat              = 3119;
                public static final int Mobiltelefonnummer_des_Patienten            = 3618;
                public static final int Email_Adresse_des_Patienten                 = 3619;
                public static final int Telefonnummer_des_Patienten                 = 3626;
                public static final int Muttersprache_des_Patienten                 = 3628;
                /**
                 * From here to 4111 none appears in an FKO_1 row.
                 */
                public static final int Versichertenstatus_KVK_                 = 4112;
                public static final int Statusergänzung_bzw_DMP_Kennzeichnung   = 4113;
                public static final int Gebährenordnung                         = 4121;
                public static final int Abrechnungsgebiet                       = 4122;
                public static final int Kostenträger_Abrechnungsgebiet  = 4106;
                public static final int VKNR                            = 4104;
                public static final int Letzter_Einlesetag_der_Versichertenkarte_im_Quartal = 4109;
                public static final int Bis_Datum_der_Gältigkeit                = 4110;
                public static final int Krankenkassennummer_KIK                 = 4111;
                /**
                 * 6200 and 6201 follow 8200 at the start of the FKO_1 row for type 4.
                 */
                public static final int Tag_der_Erhebung_von_Behandlungsdaten   = 6200;
                public static final int Uhrzeit_der_Erhebung_von_Behandlungsdaten   = 6201;
                public static final int ICD_Code                                    = 6001;
                public static final int Diagnosesicherheit                          = 6003;
                public static final int Seitenlokalisation                          = 6004;
                public static final int Diagnoseerläuterung                         = 6006;
                public static final int Diagnoseausnahmetatbestand                  = 6008;
                public static final int Medikament_verordnet_auf_Rezept             = 6210;
                public static final int Auäerhalb_Rezept_verordnetes_Medikament     = 6211;
                public static final int Anzahl_Packungen_Faktor                     = 6214;
                public static final int Angabe_zu_Einnahme                          = 6218;
                public static final int Befund                                      = 6220;
                public static final int Fremdbefund                                 = 6221;
                public static final int Kommentar                                   = 6227;
                public static final int Ergebnistabellentext_formatiert             = 6228;
                public static final int Datei_Archivierungskennung                  = 6302;
                /**
                 * 6303 is the only id besides 8200 and 8201 in the FKO_1 row for type 11.
                 */
                public static final int Dateiformat                                 = 6303;
                public static final int Dateiinhalt                                 = 6304;
                public static final int Verweis_auf_Datei                           = 6305;
                public static final int Gebuehrenfrei                               = 6406;
                public static final int Noctu                                       = 6407;
                public static final int BVG                                         = 6408;
                public static final int Unfall                                      = 6409;
                public static final int Aut_Idem                                    = 6431;
                /**
                 * 8000, with value 6310, and 8100, with a seven-digit total length, start every
                 * text GDT_Satz.getTxt builds.
                 */
                public static final int Satzidentifikation  = 8000;
                public static final int Satzlänge           = 8100;

                /**
                 * The GDT_Satz parser switches on these two: 8200 opens a typed object found
                 * through Ident, and 8201 closes the current one; neither line is kept as a field.
                 */
                public static final int ObjektIdent         = 8200;
                public static final int Objektende          = 8201;
                /**
                 * 8202 has no case in that switch and is kept as an ordinary field of the current
                 * object.
                 */
                public static final int Satzende            = 8202;
                /**
                 * 8310 and 8314 belong to the FKO_1 row for type 4; 8315 and 8316 belong to the
                 * row for type 1.
                 */
                public static final int Anforderungs_Ident  = 8310;
                public static final int Anforderungs_UID    = 8314;
                public static final int GDT_ID_des_Empfängers = 8315;
                public static final int GDT_ID_des_Senders  = 8316;
                public static final int Gebuehrenordnung                        = 8403;
                public static final int Unterkategorie_zur_KF_8402              = 8404;
                public static final int Patienteninformation                    = 8405;
                public static final int Geschlecht                              = 8407;
                /**
                 * 8410, 8411, 8420 and 8421 are filled by GDT_Tools.Messwert, but the FKO_1 row
                 * for type 13 holds only 8200 and 8201; of these, only 8410 is in a row, the one
                 * for type 4.
                 */
                public static final int Test_Ident                              = 8410;
                public static final int Testbezeichnung                         = 8411;
                public static final int Test_OID                                = 8412;
                public static final int Test_Geräte_UID                         = 8413;
                public static final int Teststatus                              = 8418;
                public static final int Ergebnis_Wert                           = 8420;
                public static final int Einheit                                 = 8421;
                public static final int Budget_frei                             = 8425;
                public static final int Probenmaterial_Ident                    = 8428;
                public static final int Probenmaterial_Index                    = 8429;
                public static final int Probenmaterial_Bezeichnung              = 8430;
                public static final int Probenmaterial_Spezifikation            = 8431;
                /**
                 * 8432 and 8433 are in the row for type 4 and get the current date and time in
                 * GDT_Tools.Messwert.
                 */
                public static final int Abnahme_Datum                           = 8432;
                public static final int Abnahme_Zeit                            = 8433;
                public static final int Einheit_en_fär_Datenstrom               = 8437;
                public static final int Datenstrom                              = 8438;
                public static final int Abnahme_Zeit_nochmal                    = 8439;
                public static final int Normalwert_Text                         = 8460;
                /**
                 * 8461 and 8462 carry the bounds passed to GDT_Tools.Messwert, written through
                 * GDT_Tools.fmt.
                 */
                public static final int Normalwert_untere_Grenze                = 8461;
                public static final int Normalwert_obere_Grenze                 = 8462;
                /**
                 * 8402 is in the FKO_1 row for type 4, right after 8314.
                 */
                public static final int Geraete_und_verfahrensspezifisches_Kennfeld = 8402;
                public static final int Testbezogene_Hinweise                       = 8470;
                public static final int Ergebnis_Text                               = 8480;
                public static final int Medikamenteneinnahme_zum_Zeitpunkt_der_Probenentnahme = 8504;
                public static final int Schwangerschaft                             = 8510;
                public static final int Schwangerschaftsdauer_in_Wochen_Tage        = 8511;
                public static final int Dringlichkeitsstatus                        = 8501;
                public static final int Tag_1_des_Zyklus                            = 8512;
                public static final int Name_des_Rechnungsempfaengers               = 8601;
                public static final int Titel_Vorname_des_Rechnungsempfaengers      = 8602;
                public static final int Wohnort_des_Rechnungsempfaengers            = 8606;
                public static final int Strasse_des_Rechnungsempfaengers            = 8607;
                public static final int Kommentar_bzw_Aktenzeichen                  = 8608;
                public static final int Abrechnungstyp                              = 8609;
                public static final int Privattarif                                 = 8610;
                public static final int Auftraggeber                                = 8615;
                public static final int Signatur_Namenszeichen                      = 8990;
                /**
                 * 9103, 9206 and 9218 belong to the FKO_1 row for type 1, where they follow 8316.
                 */
                public static final int Datum_der_Erstellung                = 9103;
                public static final int Zaehler_URL                         = 9152;
                public static final int Beschreibung_URL                    = 9153;
                public static final int URL                                 = 9154;
                public static final int Verwendeter_Zeichensatz             = 9206;
                public static final int Version_GDT                         = 9218;
                /**
                 * 4217 to 4242 are declared out of numeric order; none is in an FKO_1 row.
                 */
                public static final int N_BSNR_des_Ueberweisers       = 4218;
                public static final int Ueberweisung_von_anderen_Aerzten        = 4219;
                public static final int Ueberweisung_an                         = 4220;
                public static final int Behandlungstyp                          = 4221;
                public static final int Ausnahmeindikation                      = 4229;
                public static final int Kontrolluntersuchung_einer_bekannten_Infektion = 4231;
                public static final int Krankenhaus_Name                        = 4237;
                public static final int LANR_lebenslange_Arztnummer_des_Erstveranlassers = 4241;
                public static final int LANR_des_Ueberweisers                   = 4242;
                public static final int N_BSNR_Nebenbetriebsstaetten_nummer_des_Erstveranlassers = 4217;
                /**
                 * 3649 to 3701 are listed in Details but in no FKO_1 row.
                 */
                public static final int Anzahl_Geburten                         = 3664;
                public static final int Anamnese                                = 3662;
                public static final int Anzahl_Kinder                           = 3666;
                public static final int Bezeichnung_der_basisdiagnostischen_Kategorie = 3700;
                public static final int Inhalt_der_basisdiagnostischen_Kategorie    = 3701;
                public static final int Operationen                                 = 3660;
                public static final int Risikofaktoren                              = 3654;
                public static final int Allergien                                   = 3656;
                public static final int Unfaelle                                    = 3658;
                public static final int Dauermedikament                             = 3652;
                public static final int Dauermedikament_ab_Datum                    = 3651;
                public static final int Dauerdiagnose                               = 3650;
                public static final int Dauerdiagnose_ab_Datum                      = 3649;
                public static final int Anzahl_Schwangerschaften                    = 3668;
                public static final int Dauertherapie                               = 3670;
                public static final int Kontrolltermine                             = 3672;
                public static final int Dauerdiagnose_ICD_Code                      = 3673;
                public static final int Diagnosesicherheit_Dauerdiagnose            = 3674;
                public static final int Seitenlokalisation_Dauerdiagnose            = 3675;
                public static final int Diagnoseerläuterung_Dauerdiagnose           = 3676;
                public static final int Diagnoseausnahmetatbestand_Dauerdiagnose    = 3677;
                public static final int Diagnose_bzw_Verdachtsdiagnose          = 4207;
                public static final int Auftrag_bzw_Diagnose_bzw_Verdacht       = 4209;
                public static final int Befund_bzw_Medikation                   = 4208;
                public static final int Terminwunsch                            = 4200;
                public static final int Auftrag                                 = 4205;
                public static final int Behandlung_gem_PAR_116b_SGB_V           = 4203;
                public static final int Eingeschraenkter_Leistungsanspruch_gem_PAR_18_Abs_3a_SGB_V = 4204;
                public static final int Unfall_Unfallfolgen                     = 4202;

                int var = -1;

                /**
                 * Unlike the static constants, this is an instance field of FK, so reading it
                 * needs an FK object. The first nine rows hold a field id and -1, all later rows
                 * only a field id, so code reading Details[i][1] must check the row length first.
                 * Not every constant is listed; 3618 and 8402, for example, are absent.
                 */
                int[][] Details ={{FK.Softwareverantwortlicher_SV,-1},
                        {FK.Software,-1},
                        {FK.Release_Stand_der_Software,-1},
                        {FK.N_BSNR,-1},
                        {FK.Name_des_Kostenträgers,-1},
                        {FK.LANR,-1},
                        {FK.Pharmazentralnummer_Dauermedikament,-1},
                        {FK.Darreichungsform_Dauermedikament,-1},
                        {FK.Patientennummer_bzw_Patientenkennung,-1},
                        {FK.Namenszusatz_bzw_Vorsatzwort_des_Patienten},
                        {FK.Name_des_Patienten},
                        {FK.Vorname_des_Patienten},
                        {FK.Geburtsdatum_des_Patienten},
                        {FK.Titel_des_Patienten},
                        {FK.Versichertennummer_des_Patienten},
                        {FK.Wohnort_des_Patienten},
                        {FK.Straäe_des_Patienten},
                        {FK.Versichertenart_MFR},
                        {FK.Geschlecht_des_Patienten},
                        {FK.PLZ_des_Patienten},
                        {FK.Wohnort_des_Patienten_nochmal},
                        {FK.Wohnsitzländercode},
                        {FK.KV_Bereich},
                        {FK.Versichertennummer_eGK_des_Pat},
                        {FK.Dauerdiagnose_ab_Datum},
                        {FK.Dauerdiagnose},
                        {FK.Dauermedikament_ab_Datum},
                        {FK.Dauermedikament},
                        {FK.Risikofaktoren},
                        {FK.Allergien},
                        {FK.Unfaelle},
                        {FK.Operationen},
                        {FK.Anamnese},
                        {FK.Anzahl_Geburten},
                        {FK.Anzahl_Kinder},
                        {FK.Anzahl_Schwangerschaften},
                        {FK.Dauertherapie},
                        {FK.Kontrolltermine},
                        {FK.Dauerdiagnose_ICD_Code},
                        {FK.Diagnosesicherheit_Dauerdiagnose},
                        {FK.Seitenlokalisation_Dauerdiagnose},
                        {FK.Diagnoseerläuterung_Dauerdiagnose},
                        {FK.Diagnoseausnahmetatbestand_Dauerdiagnose},
                        {FK.Bezeichnung_der_basisdiagnostischen_Kategorie},
                        {FK.Inhalt_der_basisdiagnostischen_Kategorie},
                        {FK.VKNR},
                        {FK.Kostenträger_Abrechnungsgebiet},
                        {FK.Letzter_Einlesetag_der_Versichertenkarte_im_Quartal},
                        {FK.Bis_Datum_der_Gältigkeit},
                        {FK.Krankenkassennummer_KIK},
                        {FK.Versichertenstatus_KVK_},
                        {FK.Statusergänzung_bzw_DMP_Kennzeichnung},
                        {FK.Gebährenordnung},
                        {FK.Abrechnungsgebiet},
                        {FK.Terminwunsch},
                        {FK.Unfall_Unfallfolgen},
                        {FK.Behandlung_gem_PAR_116b_SGB_V},
                        {FK.Eingeschraenkter_Leistungsanspruch_gem_PAR_18_Abs_3a_SGB_V},
                        {FK.Auftrag},
                        {FK.Diagnose_bzw_Verdachtsdiagnose},
                        {FK.Befund_bzw_Medikation},
                        {FK.Auftrag_bzw_Diagnose_bzw_Verdacht},
                        {FK.N_BSNR_Nebenbetriebsstaetten_nummer_des_Erstveranlassers},
                        {FK.N_BSNR_des_Ueberweisers},
                        {FK.Ueberweisung_von_anderen_Aerzten},
                        {FK.Ueberweisung_an},
                        {FK.Behandlungstyp},
                        {FK.Ausnahmeindikation},
                        {FK.Kontrolluntersuchung_einer_bekannten_Infektion},
                        {FK.Krankenhaus_Name},
                        {FK.LANR_lebenslange_Arztnummer_des_Erstveranlassers},
                        {FK.LANR_des_Ueberweisers},
                        {FK.ICD_Code},
                        {FK.Diagnosesicherheit},
                        {FK.Seitenlokalisation},
                        {FK.Diagnoseerläuterung},
                        {FK.Diagnoseausnahmetatbestand},
                        {FK.Medikament_verordnet_auf_Rezept},
                        {FK.Auäerhalb_Rezept_verordnetes_Medikament},
                        {FK.Anzahl_Packungen_Faktor},
                        {FK.Angabe_zu_Einnahme},
                        {FK.Befund},
                        {FK.Fremdbefund},
                        {FK.Kommentar},
                        {FK.Ergebnistabellentext_formatiert},
                        {FK.Datei_Archivierungskennung},
                        {FK.Dateiformat},
                        {FK.Dateiinhalt},
                        {FK.Verweis_auf_Datei},
                        {FK.Gebuehrenfrei},
                        {FK.Noctu},
                        {FK.BVG},
                        {FK.Unfall},
                        {FK.Aut_Idem},
                        {FK.Satzidentifikation},
                        {FK.Satzlänge},
                        {FK.ObjektIdent},
                        {FK.Objektende},
                        {FK.Satzende},
                        {FK.Anforderungs_Ident},
                        {FK.Anforderungs_UID},
                        {FK.GDT_ID_des_Empfängers},
                        {FK.GDT_ID_des_Senders},
                        {FK.Gebuehrenordnung},
                        {FK.Unterkategorie_zur_KF_8402},
                        {FK.Patienteninformation},
                        {FK.Geschlecht},
                        {FK.Test_Ident},
                        {FK.Testbezeichnung},
                        {FK.Test_OID},
                        {FK.Test_Geräte_UID},
                        {FK.Teststatus},
                        {FK.Ergebnis_Wert},
                        {FK.Einheit},
                        {FK.Budget_frei},
                        {FK.Probenmaterial_Ident},
                        {FK.Probenmaterial_Index},
                        {FK.Probenmaterial_Bezeichnung},
                        {FK.Probenmaterial_Spezifikation},
                        {FK.Abnahme_Datum},
                        {FK.Abnahme_Zeit},
                        {FK.Einheit_en_fär_Datenstrom},
                        {FK.Datenstrom},
                        {FK.Abnahme_Zeit_nochmal},
                        {FK.Normalwert_Text},
                        {FK.Normalwert_untere_Grenze},
                        {FK.Normalwert_obere_Grenze},
                        {FK.Testbezogene_Hinweise},
                        {FK.Ergebnis_Text},
                        {FK.Dringlichkeitsstatus},
                        {FK.Medikamenteneinnahme_zum_Zeitpunkt_der_Probenentnahme},
                        {FK.Schwangerschaft},
                        {FK.Schwangerschaftsdauer_in_Wochen_Tage},
                        {FK.Tag_1_des_Zyklus},
                        {FK.Name_des_Rechnungsempfaengers},
                        {FK.Titel_Vorname_des_Rechnungsempfaengers},
                        {FK.Wohnort_des_Rechnungsempfaengers},
                        {FK.Strasse_des_Rechnungsempfaengers},
                        {FK.Kommentar_bzw_Aktenzeichen},
                        {FK.Abrechnungstyp},
                        {FK.Privattarif},
                        {FK.Auftraggeber},
                        {FK.Signatur_Namenszeichen},
                        {FK.Datum_der_Erstellung},
                        {FK.Zaehler_URL},
                        {FK.Beschreibung_URL},
                        {FK.URL},
                        {FK.Verwendeter_Zeichensatz},
                        {FK.Version_GDT}
                };
        };
}
