/*
 * Holds static lookup data for tests and visual acuity values, and each instance builds an acuity
 * label table and seven switchable functions with their on/off command strings. allSpecials maps a
 * test number to a drawable, a category and a flag bitmask. getTestIdx finds a row by linear
 * search, and hasFlag reads one bit of that row's mask. Vis and myFunction are filled only by the
 * constructor, so an instance must be built before either is read. getVisCommand turns a label in
 * the Vis format into a command by dropping the separator and padding to three decimals.
 */
package com.garretro.binocontrol;

public class Defs {
    /**
     * SKO shares the flag mask with the constants below; test 3507 is the only allSpecials row
     * whose mask is exactly SKO.
     */
    public static final int SKO=16;
    /**
     * Each flag is a distinct power of two, so each owns one bit and hasFlag can test it by
     * division. ALL is 126 = 2+4+8+16+32+64, which is every flag except M3D (128), so a row marked
     * ALL reports false for M3D.
     */
    public static final int MIN=4,BOX=32,M3D=128,MIK=8,PHD=2,MES=64,ALL=126;
    public static final int SHOW_VISUS=1;
    /**
     * CTR_EMPTY is 0, the default of an int field, so an int that was never set reads as
     * CTR_EMPTY.
     */
    public static final int CTR_EMPTY=0,CTR_STD=1,CTR_MINUS=2,CTR_PLUS=3;
    static String demoFavs="s01004s02036s02236s02837s02937s03037s03237s03437s04004s04104s04204s04304s04404s04505s04605s05037s05237s06085s06185s07004s07104s08037s08437s09084s10004s11037s11237s12037s12237s12437s12637s13037s13137s14037s14237s15437s15000s18105s18205s18305s18405s18505s18605s18705s19204s19104s20005s19304";
    static final String visPreset       ="00500063008001000125016002000250032004000500063008001000";
    static final String visPresetPolskop="00500100020003000400050006000700080009001000";
    /**
     * None of these twelve numbers has a row in allSpecials, so getTestIdx gives -1 and hasFlag
     * gives false for each of them.
     */
    public static final int[] mkhListe = {5037,11037,11237,8037,12037,12237,12437,12637,13037,14037,14237,2436};
    /**
     * The platform's default button comes first, then two of the app's own drawables; the array is
     * static but not final.
     */
    static int[] TestBtnDrawables = {android.R.drawable.btn_default,R.drawable.cool_button_background,R.drawable.button};
    // key=index
    // value = [0]=testeNr, [1]=Drawable, [2]=testcategory, [3]flags (corresponds Device Flags MIN etc bitwise)
    public static int[][] allSpecials = {   {17000,R.drawable.ishi00,7,ALL},
                                            {17004,R.drawable.ishi01,7,ALL},
                                            {17005,R.drawable.ishi02,7,ALL},
                                            {17100,R.drawable.ishi03,7,ALL},
                                            {17104,R.drawable.ishi04,7,ALL},
                                            {17105,R.drawable.ishi05,7,ALL},
                                            {17200,R.drawable.ishi06,7,ALL},
                                            {17204,R.drawable.ishi07,7,ALL},
                                            {17205,R.drawable.ishi08,7,ALL},
                                            {17300,R.drawable.ishi09,7,ALL},
                                            {17304,R.drawable.ishi10,7,ALL},
                                            {17305,R.drawable.ishi11,7,ALL},
                                            {17400,R.drawable.ishi12,7,ALL},
                                            {17404,R.drawable.ishi13,7,ALL},
                                            {17405,R.drawable.ishi14,7,ALL},
                                            {17500,R.drawable.ishi15,7,ALL},
                                            {17504,R.drawable.ishi16,7,ALL},
                                            {17505,R.drawable.ishi17,7,ALL},
                                            {17600,R.drawable.ishi18,7,ALL},
                                            {17604,R.drawable.ishi19,7,ALL},
                                            {17605,R.drawable.ishi20,7,ALL},
                                            {17700,R.drawable.ishi21,7,ALL},
                                            {17704,R.drawable.ishi22,7,ALL},
                                            {17705,R.drawable.ishi23,7,ALL},

                                            {17900,R.drawable.matsu01,7,ALL},
                                            {17901,R.drawable.matsu02,7,ALL},
                                            {17902,R.drawable.matsu03,7,ALL},
                                            {17903,R.drawable.matsu04,7,ALL},
                                            {17904,R.drawable.matsu05,7,ALL},
                                            {17905,R.drawable.matsu06,7,ALL},
                                            {17906,R.drawable.matsu07,7,ALL},
                                            {17907,R.drawable.matsu08,7,ALL},
                                            {17908,R.drawable.matsu09,7,ALL},
                                            {17909,R.drawable.matsu10,7,ALL},

                                            {21005,R.drawable.lesetafel,0,13}, // Lesetafel

                                            {22000,R.drawable.logo,4,ALL}, // Startup Logo (AV)
                                            {22100,R.drawable.foto,4,ALL}, // Startup Bild (AV)
                                            {23232,R.drawable.okey,8,BOX}, // mkh OK
                                            {40000,R.drawable.m40000,9,ALL}, // Meso Schnappschuss!
                                            {40100,R.drawable.abc,9,ALL,8},
                                            {40200,R.drawable.abc,9,ALL,8},
                                            {40300,R.drawable.abc,9,ALL,8},
                                            {40400,R.drawable.abc,9,ALL,8},
                                            {40500,R.drawable.okey,9,ALL,8},
                                            {40600,R.drawable.okey,9,ALL,8},
                                            {40700,R.drawable.okey,9,ALL,8},
                                            {40800,R.drawable.okey,9,ALL,8},
                                            {41600,R.drawable.okey,9,ALL,8},
                                            {41700,R.drawable.okey,9,ALL,8},
                                            {41800,R.drawable.okey,9,ALL,8},
                                            {41900,R.drawable.okey,9,ALL,8},
                                            {42400,R.drawable.okey,1,ALL,8},
                                            {42300,R.drawable.okey,1,ALL,8},
                                            {42000,R.drawable.okey,1,ALL,8},
                                            {42100,R.drawable.okey,1,ALL,8},
                                            {42200,R.drawable.okey,1,ALL,8},

                                            {43000,R.drawable.e,1,ALL,8},
                                            {43100,R.drawable.e,1,ALL,8},
                                            {43300,R.drawable.e,1,ALL,8},
                                            {43400,R.drawable.zahlen123,1,ALL,8},
                                            {43200,R.drawable.abc,1,ALL,8},

                                            {40900,R.drawable.meso_phorie_h,9,ALL}, // Phorie
                                            {41000,R.drawable.meso_phorie_v,9,ALL}, // Phorie
                                            {41200,R.drawable.stereo5x5,9,ALL}, // stereo 5x5
                                            {41100,R.drawable.karo4,9,ALL}, // 4 Punkt
                                            {90010,R.drawable.u_g25,10,0}, // ungültige Bezeichnung G25
                                            {90000,R.drawable.u_g25,10,0}, // ungültige Bezeichnung G25
                                            {90001,R.drawable.u_g37,10,0}, // ungültige Bezeichnung G37
                                            {90002,R.drawable.u_meso,10,0}, // ungültige Bezeichnung GMeso
                                            {3507,R.drawable.btn_ivbs,9,SKO},
    };
    /**
     * The index of each Function equals its Function.FUNCTION_ constant; the array is null until
     * the constructor runs.
     */
    public Function[] myFunction;
    /**
     * Seven values in descending order, from 1000 down to 100.
     */
    int[] demoMilliVisus = 			{1000,800,600,400,300,200,100};
    String demoLicenceInfo = "a01004a02036a065ef8952756a394d62f077f05b7d554b793bec291797a48be03c7d064e6e401b34f05e75776843699e63688e881e9e74e67bed4da4af4c463e83bba951e40b2b6d8138eeb13d6b6e401ce7458bbb7783c769f5242408b7bd9a714be736e0682590a825996fb5e31ae51eacb1f136c7989ace88397c152eb34da2b59c360ecfa0d5e5542fd418210408";
    /**
     * There are sixteen slots, but the constructor fills only indexes 0 to 14, so Vis[15] stays
     * null. Labels use a comma as the decimal separator, which is the format getVisCommand
     * expects.
     */
    public String[] Vis = new String[16];


    /**
     * These are category numbers, as used in the third column of allSpecials. NONE equals ELSE (9)
     * and INVISIBLE equals NO (10), so neither pair can be told apart by value.
     */
    public static final class CAT {
        public static final int READ=0,BINO=1,PHOR=2,SCRE=3,SELF=4,OPTO=5,SEQ=6,COLR=7,D3=8,ELSE=9,NO=10,NONE=9,INVISIBLE=10;
        /**
         * There is one entry per category 0 (READ) to 9 (ELSE) and none for 10, so AV[NO] throws
         * ArrayIndexOutOfBoundsException. The value 126 equals Defs.ALL.
         */
        public static final int AV[] = {12,126,126,12,126,0,126,126,50,126};
    }

    /**
     * Seventeen ascending steps from 50 to 2000; the first fourteen are the Vis labels times 1000,
     * for example 50 for "0,05" and 1000 for "1,0".
     */
    int[] defaultLogVal={50,63,80,100,125,160,200,250,320,400,500,630,800,1000,1250,1600,2000};
    /**
     * Same as the first fourteen entries of defaultLogVal, one value per Vis index 0 to 13.
     */
    int[] defaultDirectVal={50,63,80,100,125,160,200,250,320,400,500,630,800,1000};

    /**
     * Steps of 100 up to 1200, then steps of 200 up to 2000.
     */
    int[] defaultLinearVal={100,200,300,400,500,600,700,800,900,1000,1100,1200,1400,1600,1800,2000};
    /**
     * Thirty-four ascending values that include every entry of the three default lists above.
     */
    int[] SupportedVisi={25,32,40,50,63,80,100,125,140,160,200,250,300,320,400,500,600,630,700,800,900,1000,1100,1200,1250,1400,1500,1600,1800,2000,2200,2500,2800,3000};

    /**
     * Compares the first column of each row and returns the index of the first match, or -1 if no
     * row matches. For example, 17000 gives 0 and 5037 gives -1.
     */
    public static int getTestIdx(int testNr) {
        for (int i=0;i<allSpecials.length;i++) {
            if (allSpecials[i][0] == testNr) return(i);
        }
        return(-1);
    }

    // test auf flags für tests (z.B. Med, Min, Mik, Box, M3d, Sko)
    // wenn nicht enthalten in allSpecials -> gibt false zurück
    boolean hasFlag(int testNr,int flag) {
        // Reads one bit of the mask in column 3: dividing by a power-of-two flag moves that bit to
        // the lowest place, and %2 isolates it. Example: mask 13 with MIN (4) gives 13/4=3, which
        // is odd, so true; with BOX (32) it gives 0, so false. A flag of 0 throws
        // ArithmeticException.
        int idx=getTestIdx(testNr);
        if (idx != -1) {
            int[] hilf=allSpecials[idx];
            // A row with fewer than four columns counts as having no flags.
            if (hilf.length>=4) {
                if ((hilf[3]/flag)%2 == 1) return(true);
            }
        }
        return(false);
    }


    /**
     * Fills the acuity labels and the seven functions; both are per-instance, so each Defs builds
     * its own copies.
     */
    Defs() {

        // The labels are 3 to 5 characters long, which is the length range getVisCommand converts.
        Vis[0] ="0,05";
        Vis[1] ="0,063";
        Vis[2] ="0,08";
        Vis[3] ="0,1";
        Vis[4] ="0,125";
        Vis[5] ="0,16";
        Vis[6] ="0,2";
        Vis[7] ="0,25";
        Vis[8] ="0,32";
        Vis[9] ="0,4";
        Vis[10]="0,5";
        Vis[11]="0,63";
        Vis[12]="0,8";
        Vis[13]="1,0";
        Vis[14]="1,25";

        // The switch below covers each index 0 to 6, so no slot is left null.
        myFunction = new Function[7];
        for (int i=0; i<myFunction.length; i++) {
            switch(i) {
                case 0: myFunction[i]=new Function("RG",'R');break;
                // The leading asterisk makes Functions draw a symbol instead of the name text.
                case 1: myFunction[i]=new Function("*contrast",'C');break;
                case 2: myFunction[i]=new Function("Obj",'O');break;
                case 3: myFunction[i]=new Function("2D",'X');break;
                case 4: myFunction[i]=new Function("3d",'Y');break;
                case 5: myFunction[i]=new Function("3D",'Z');break;
                case 6: myFunction[i]=new Function("DIS",'D');break;

            }
        }
    }



    /**
     * Inner, non-static class, so it can only be created through a Defs instance, as the
     * constructor does.
     */
    public class Function {
        public static final int FUNCTION_R=0;
        public static final int FUNCTION_C=1;
        public static final int FUNCTION_Obj=2;
        public static final int FUNCTION_2D=3;
        public static final int FUNCTION_3d=4;
        public static final int FUNCTION_3D=5;
        public static final int FUNCTION_D=6;


        public boolean isActive = false;
        /**
         * Holds the switch-on and switch-off texts, built once in the Function constructor.
         */
        class CMD {
            String on;
            String off;

            CMD(String on,String off) {this.on=on;this.off=off;}
        }
        CMD cmd=null;
        String name="";
        /**
         * Defaults to false; showFunctionsBar in Functions skips any function that is not
         * supported.
         */
        boolean isSupported=false;
        char Character;

        public Function(String name, char Character) {
            // On is "F"+char+"1" and off is "F"+char+"0", except for RG, which gets no F: RG/'R'
            // gives R1 and R0, while *contrast/'C' gives FC1 and FC0. The two ternaries test the
            // same condition written opposite ways, so both strings always agree on the prefix.
            this.cmd=new CMD((name.equals("RG")?"":"F")+String.format("%c1",Character),(!name.equals("RG")?"F":"")+String.format("%c0",Character));
            this.name=name;this.Character=Character;
        }
    }

    /**
     * Returns a fixed extra text for four test numbers and an empty string for any other; 13037
     * falls through to the same text as 13137.
     */
    String getDemoExtraDescription(int testNr) {

        String descr="";
        switch(testNr) {
            case 1004: descr = "@2442 8-8 360063";break;
            case 3037: descr = "@52986 68530";break;
            case 3237: descr = "@ZEDKP THFCR LKROD";break;
            case 13037:
            case 13137: descr = "@35432";break;
            default:break;
        }
        return(descr);
    }

    /**
     * Keeps the digit before the separator and up to three after it, padding with zeros. For
     * example, "1,0" becomes "V1.000", "0,05" becomes "V0.050" and "0,063" becomes "V0.063". The
     * character at index 1 is skipped, so any separator works.
     */
    public String getVisCommand(String visuz) {
        // A null label throws here.
        if (visuz.length()<3) return("");
        String re="";
        if (visuz.length()==3) re=String.format("V%c.%c00",visuz.charAt(0),visuz.charAt(2));
        if (visuz.length()==4) re=String.format("V%c.%c%c0",visuz.charAt(0),visuz.charAt(2),visuz.charAt(3));
        // Labels longer than five characters match no case and return an empty string.
        if (visuz.length()==5) re=String.format("V%c.%c%c%c",visuz.charAt(0),visuz.charAt(2),visuz.charAt(3),visuz.charAt(4));
        return(re);
    }
}
