/*
 * Defines the numeric IDs that name each test screen (TID_ constants), a set of UID_ values, and
 * three small OPT_ values, all as public static final ints in one holder class. Each initializer
 * is a literal, so every member is a compile-time constant: callers get the value inlined when
 * they compile, and these constants can serve as switch case labels. Related tests are numbered in
 * blocks that step by 100, so a family of screens stays together in one numeric range. Some names
 * share a value, and code comparing these IDs cannot tell those names apart.
 */
package com.garretro.binocontrol;

//**************************************************************************
// Testnummern definieren
//**************************************************************************
public class testIDs {

	/**
	 * Members are read statically, as testIDs.TID_BinoStrahl, because the class has no instance
	 * state. Since callers inline the values, changing one means recompiling every class that uses
	 * it. Values in this first block are all distinct from one another.
	 */
	public static final int TID_BinoStrahl = 4737;
	public static final int TID_SnellStrahl = 4404;
	public static final int TID_Asti1 = 4505;
	public static final int TID_Asti2 = 4605;
	public static final int TID_Duane = 4504;
	public static final int TID_Cowen = 2436;
	public static final int TID_Bal = 3037;
	/**
	 * Sits exactly 200 above TID_Bal (3237 versus 3037), the same gap as between TID_BiBal and
	 * TID_BiBalO below.
	 */
	public static final int TID_Bal_ = 3237;    // optokey-test, vergrösserter Bal.
	public static final int TID_BiBal = 2036;
	public static final int TID_BiBalO = 2236;
	public static final int TID_MalletH = 2837;
	public static final int TID_MalletV = 2937;
	/**
	 * With the six entries that follow, the hook IDs form two runs that step by 100. The V forms
	 * use 8037, 8137, 8237 and 8337, and the H forms use 8437 through 8737, so each V form and its
	 * matching H form differ by 400.
	 */
	public static final int TID_HakenV = 8237;
	public static final int TID_HakenH = 8637;

	public static final int TID_HakenVO = 8037;
	public static final int TID_HakenHO = 8437;
	public static final int TID_HakenVIO = 8137;
	public static final int TID_HakenHIO = 8537;
	public static final int TID_HakenVI = 8337;
	public static final int TID_HakenHI = 8737;

	public static final int TID_5L1L = 3605;
	public static final int TID_5L1C = 3705;
	public static final int TID_Zyklo = 3437;
	public static final int TID_IVBS_Mono = 3507;
	/**
	 * The four cross variants step by 100 from 5037 to 5337. TID_D5 (13037) through TID_D10R
	 * (13337), and the three pointer IDs 11037 to 11237, follow the same 100 step.
	 */
	public static final int TID_Kreuz = 5037;
	public static final int TID_KreuzW = 5137;
	public static final int TID_KreuzO = 5237;
	public static final int TID_KreuzOW = 5337;
	public static final int TID_Worth = 9084;
	public static final int TID_D10 = 13237;
	public static final int TID_D10R = 13337;
	public static final int TID_D5 = 13037;
	public static final int TID_D5R = 13137;
	public static final int TID_RandomDotHand = 14037;
	public static final int TID_RandomDotStufe = 14237;
	/**
	 * The stereo IDs run 12037, 12237, 12337, 12437, 12637, so 12137 and 12537 are left unused
	 * within this run.
	 */
	public static final int TID_Stereo20 = 12037;
	public static final int TID_Stereo11 = 12237;
	public static final int TID_StereoDyn = 12337;
	public static final int TID_StereoValenz20 = 12437;
	public static final int TID_StereoValenz11 = 12637;
	public static final int TID_Zeiger = 11037;
	public static final int TID_ZeigerWaagerecht = 11137;
	public static final int TID_Doppelzeiger = 11237;
	public static final int TID_Punkte = 7004;
	public static final int TID_RG = 1004;
	/**
	 * These two calibration IDs, 100 and 101, sit far below every other test ID. TID_BINO_CALIB
	 * (40001) is one above TID_MESO (40000).
	 */
	public static final int TID_MPH3D_KALIB = 100;
	public static final int TID_BINO_CALIB = 40001;
	public static final int TID_BINO_CALIB1 = 101;
	public static final int TID_KreuzMuster = 4004;
	public static final int TID_KreuzMusterO = 4104;
	public static final int TID_Strahlenkranz = 4204;
	public static final int TID_StrahlenkranzO = 4304;
	/**
	 * The Maddox IDs are not in name order by value: Hor1 10605, Hor2 10705, Ver1 10805, Ver2
	 * 10905. Blend1 to Blend4 run 10105 to 10405 ending in 05. RGB1 to RGB3 end in 04 and share
	 * their hundreds with Blend2 to Blend4, for example Blend2 10205 and RGB1 10204.
	 */
	public static final int TID_AR_MaddoxHor1 = 10605;
	public static final int TID_AR_MaddoxVer1 = 10805;
	public static final int TID_AR_MaddoxHor2 = 10705;
	public static final int TID_AR_MaddoxVer2 = 10905;
	public static final int TID_AR_Blend1 = 10105;
	public static final int TID_AR_Blend2 = 10205;
	public static final int TID_AR_RGB1 = 10204;
	public static final int TID_AR_Blend3 = 10305;
	public static final int TID_AR_RGB2 = 10304;
	public static final int TID_AR_Blend4 = 10405;
	public static final int TID_AR_RGB3 = 10404;
	public static final int TID_Fix = 10004;
	public static final int TID_PunkteO = 7104;
	public static final int TID_SchoberRL = 6185;
	public static final int TID_Schober = 6085;
	/**
	 * The range 40000 to 41900 is filled in steps of 100 by several sets with no value repeated.
	 * The street sets use 40100 to 40400, the general sets 40500 to 40800 and 41600 to 41900,
	 * phoria and stereo 40900 to 41300, MESO_FIX 41400 and MESO_WAIT 41500.
	 */
	public static final int TID_STRASSE07_SATZ1 = 40100;
	public static final int TID_STRASSE07_SATZ2 = 40200;
	public static final int TID_STRASSE08_SATZ1 = 40300;
	public static final int TID_STRASSE08_SATZ2 = 40400;
	/**
	 * All three night IDs equal 0, so they equal one another. A switch cannot list two of them as
	 * separate cases, and any comparison matches all three at once.
	 */
	public static final int TID_NACHT00 = 0;
	public static final int TID_NACHT01 = 0;
	public static final int TID_NACHT02 = 0;
	/**
	 * The seven Amsler IDs step by 100 from 18105 to 18705. The reading-chart IDs on the following
	 * lines likewise step by 100 from 21005 (BIRK5) to 21605.
	 */
	public static final int TID_AMSLER1 = 18105;
	public static final int TID_AMSLER2 = 18205;
	public static final int TID_AMSLER3 = 18305;
	public static final int TID_AMSLER4 = 18405;
	public static final int TID_AMSLER5 = 18505;
	public static final int TID_AMSLER6 = 18605;
	public static final int TID_AMSLER7 = 18705;
	public static final int TID_FT_Medecine = 21105;
	public static final int TID_FT_Nederlanders = 21205;
	public static final int TID_FT_ParinaudGloire = 21305;
	public static final int TID_FT_ParinaudStMichel = 21405;
	public static final int TID_FT_ParinaudRaboliot = 21505;
	public static final int TID_FT_BIRK5 = 21005;
	public static final int TID_FT_Jaeger = 21605;
	/**
	 * The 22000 block is split by hundreds among logo 22000, photo 22100, slide 22200,
	 * cross-section 22300 and photos 2 to 5 at 22400 to 22700. Each numbered photo has a 2D ID
	 * ending in 00 and a 3D ID 32 higher, for example 22400 and 22432.
	 */
	public static final int TID_LOGO = 22000;
	public static final int TID_FOTO = 22100;
	public static final int TID_FOTO_3D = 22132;
	public static final int TID_FOTO2_2D = 22400;
	public static final int TID_FOTO2_3D = 22432;
	public static final int TID_FOTO3_2D = 22500;
	public static final int TID_FOTO3_3D = 22532;
	public static final int TID_FOTO4_2D = 22600;
	public static final int TID_FOTO4_3D = 22632;
	public static final int TID_FOTO5_2D = 22700;
	public static final int TID_FOTO5_3D = 22732;
	/**
	 * The dominance IDs use the hundreds 2, 3 and 4 with the ending 32. Every image family below
	 * uses that same pattern for its Weiler, Gitter and HK variants.
	 */
	public static final int TID_DominanzWeiler = 23232;
	public static final int TID_DominanzGitter = 23332;
	public static final int TID_DominanzHK = 23432;
	/**
	 * Each image family owns one block of 1000 and fills it the same way. 2D is at the base, and
	 * 3D_1, Weiler, Gitter, HK, 3D_2, 3D_3, 3D_4 and ZFZA follow at base plus 132, 232, and so on
	 * up to 832. For UserFoto, with base 24000, ZFZA is 24832. The Easter block (25000) follows
	 * this pattern too.
	 */
	public static final int TID_UserFoto_2D = 24000;
	public static final int TID_UserFoto_3D_1 = 24132;
	public static final int TID_UserFoto_3D_Weiler = 24232;
	public static final int TID_UserFoto_3D_Gitter = 24332;
	public static final int TID_UserFoto_3D_HK = 24432;
	public static final int TID_UserFoto_3D_2 = 24532;
	public static final int TID_UserFoto_3D_3 = 24632;
	public static final int TID_UserFoto_3D_4 = 24732;
	public static final int TID_USERFOTO_3D_ZFZA = 24832;
	public static final int TID_Easter_2D = 25000;
	public static final int TID_Easter_3D_1 = 25132;
	public static final int TID_Easter_3D_Weiler = 25232;
	public static final int TID_Easter_3D_Gitter = 25332;
	public static final int TID_Easter_3D_HK = 25432;
	public static final int TID_Easter_3D_2 = 25532;
	public static final int TID_Easter_3D_3 = 25632;
	public static final int TID_Easter_3D_4 = 25732;
	public static final int TID_Easter_3D_ZFZA = 25832;
	/**
	 * TID_SLIDE takes the 22200 slot in the photo block, between TID_FOTO_3D (22132) and
	 * TID_Querschnitt (22300).
	 */
	public static final int TID_SLIDE = 22200;
	public static final int TID_Welt_2D = 34000;
	public static final int TID_Welt_3D_1 = 34132;
	public static final int TID_Welt_3D_Weiler = 34232;
	public static final int TID_Welt_3D_Gitter = 34332;
	public static final int TID_Welt_3D_HK = 34432;
	public static final int TID_Welt_3D_2 = 34532;
	public static final int TID_Welt_3D_3 = 34632;
	public static final int TID_Welt_3D_4 = 34732;
	public static final int TID_Welt_3D_ZFZA = 34832;
	/**
	 * These two extend the Welt family beyond the common pattern. 34100 is a second 2D ID, and
	 * 34932 uses the hundreds digit 9, which no other family uses.
	 */
	public static final int TID_Welt_2D_4O = 34100;
	public static final int TID_Welt_3D_4O = 34932;
	public static final int TID_Querschnitt = 22300;
	public static final int TID_MESO = 40000;
	public static final int TID_ALLGEMEIN_SATZ1 = 40500;
	public static final int TID_MESO_WAIT = 41500;
	public static final int TID_MESO_FIX = 41400;
	public static final int TID_ALLGEMEIN_SATZ2 = 40600;
	public static final int TID_ALLGEMEIN_SATZ3 = 40700;
	public static final int TID_ALLGEMEIN_SATZ4 = 40800;
	public static final int TID_ALLGEMEIN_SATZ5 = 41600;
	public static final int TID_ALLGEMEIN_SATZ6 = 41700;
	public static final int TID_ALLGEMEIN_SATZ7 = 41800;
	public static final int TID_ALLGEMEIN_SATZ8 = 41900;
	/**
	 * The Desk family keeps the common slots for 2D, 3D, Weiler, Gitter, HK and ZFZA. In the 500,
	 * 600 and 700 slots, where other families have 3D_2 to 3D_4, it places R (35532), L (35632)
	 * and B (35732).
	 */
	public static final int TID_Desk_Weiler = 35232;
	public static final int TID_Desk_2D = 35000;
	public static final int TID_Desk_3D = 35132;
	public static final int TID_Desk_3D_B = 35732;
	public static final int TID_Desk_3D_L = 35632;
	public static final int TID_Desk_3D_R = 35532;
	public static final int TID_Desk_3D_Gitter = 35332;
	public static final int TID_Desk_3D_HK = 35432;
	public static final int TID_Desk_3D_ZFZA = 35832;
	/**
	 * The remaining families follow the same layout at their own bases: See 26000, Girl 27000,
	 * Caribbean 28000, Summer 29000, Cuba 30000, Hotel 31000, Meer 32000 and Saulen 33000.
	 */
	public static final int TID_Girl_2D = 27000;
	public static final int TID_Girl_3D_1 = 27132;
	public static final int TID_Girl_3D_Weiler = 27232;
	public static final int TID_Girl_3D_Gitter = 27332;
	public static final int TID_Girl_3D_HK = 27432;
	public static final int TID_Girl_3D_2 = 27532;
	public static final int TID_Girl_3D_3 = 27632;
	public static final int TID_Girl_3D_4 = 27732;
	public static final int TID_Girl_3D_ZFZA = 27832;
	public static final int TID_Summer_2D = 29000;
	public static final int TID_Summer_3D_1 = 29132;
	public static final int TID_Summer_3D_Weiler = 29232;
	public static final int TID_Summer_3D_Gitter = 29332;
	public static final int TID_Summer_3D_HK = 29432;
	public static final int TID_Summer_3D_2 = 29532;
	public static final int TID_Summer_3D_3 = 29632;
	public static final int TID_Summer_3D_4 = 29732;
	public static final int TID_Summer_3D_ZFZA = 29832;
	public static final int TID_Meer_2D = 32000;
	public static final int TID_Meer_3D_1 = 32132;
	public static final int TID_Meer_3D_Weiler = 32232;
	public static final int TID_Meer_3D_Gitter = 32332;
	public static final int TID_Meer_3D_HK = 32432;
	public static final int TID_Meer_3D_2 = 32532;
	public static final int TID_Meer_3D_3 = 32632;
	public static final int TID_Meer_3D_4 = 32732;
	public static final int TID_Meer_3D_ZFZA = 32832;
	public static final int TID_See_2D = 26000;
	public static final int TID_See_3D_1 = 26132;
	public static final int TID_See_3D_Weiler = 26232;
	public static final int TID_See_3D_Gitter = 26332;
	public static final int TID_See_3D_HK = 26432;
	public static final int TID_See_3D_2 = 26532;
	public static final int TID_See_3D_3 = 26632;
	public static final int TID_See_3D_4 = 26732;
	public static final int TID_See_3D_ZFZA = 26832;
	public static final int TID_Caribbean_2D = 28000;
	public static final int TID_Caribbean_3D_1 = 28132;
	public static final int TID_Caribbean_3D_Weiler = 28232;
	public static final int TID_Caribbean_3D_Gitter = 28332;
	public static final int TID_Caribbean_3D_HK = 28432;
	public static final int TID_Caribbean_3D_2 = 28532;
	public static final int TID_Caribbean_3D_3 = 28632;
	public static final int TID_Caribbean_3D_4 = 28732;
	public static final int TID_Caribbean_3D_ZFZA = 28832;
	public static final int TID_Cuba_2D = 30000;
	public static final int TID_Cuba_3D_1 = 30132;
	public static final int TID_Cuba_3D_Weiler = 30232;
	public static final int TID_Cuba_3D_Gitter = 30332;
	public static final int TID_Cuba_3D_HK = 30432;
	public static final int TID_Cuba_3D_2 = 30532;
	public static final int TID_Cuba_3D_3 = 30632;
	public static final int TID_Cuba_3D_4 = 30732;
	public static final int TID_Cuba_3D_ZFZA = 30832;
	public static final int TID_Hotel_2D = 31000;
	public static final int TID_Hotel_3D_1 = 31132;
	public static final int TID_Hotel_3D_Weiler = 31232;
	public static final int TID_Hotel_3D_Gitter = 31332;
	public static final int TID_Hotel_3D_HK = 31432;
	public static final int TID_Hotel_3D_2 = 31532;
	public static final int TID_Hotel_3D_3 = 31632;
	public static final int TID_Hotel_3D_4 = 31732;
	public static final int TID_Hotel_3D_ZFZA = 31832;
	public static final int TID_Saulen_2D = 33000;
	public static final int TID_Saulen_3D_1 = 33132;
	public static final int TID_Saulen_3D_Weiler = 33232;
	public static final int TID_Saulen_3D_Gitter = 33332;
	public static final int TID_Saulen_3D_HK = 33432;
	public static final int TID_Saulen_3D_2 = 33532;
	public static final int TID_Saulen_3D_3 = 33632;
	public static final int TID_Saulen_3D_4 = 33732;
	public static final int TID_Saulen_3D_ZFZA = 33832;
	/**
	 * Each free-test ID here is repeated under a second name below: 42000 under FREI_Child_SATZ1,
	 * 42100 under FREI_Snellen_SATZ1, 42200 under FREI_Landolt_SATZ1, 42300 under
	 * FREI_Number_SATZ1 and 42400 under FREI_Letter_SATZ1. The two names in each pair are
	 * interchangeable, but only one of them can appear as a case label in a given switch.
	 */
	public static final int TID_FREI_KINDER = 42000;
	public static final int TID_FREI_BUCHSTABEN = 42400;
	public static final int TID_FREI_E_HAKEN = 42100;
	public static final int TID_FREI_LANDOLT = 42200;
	public static final int TID_FREI_ZAHLEN = 42300;
	public static final int TID_FREI_Child_SATZ1 = 42000;
	/**
	 * Each SINGLE_OPTOTYPES ID is its matching free-test ID plus 1000, for example Child 42000 and
	 * 43000, or Letter 42400 and 43400.
	 */
	public static final int TID_SINGLE_OPTOTYPES_Child = 43000;
	public static final int TID_FREI_Snellen_SATZ1 = 42100;
	public static final int TID_SINGLE_OPTOTYPES_Snellen = 43100;
	public static final int TID_FREI_Landolt_SATZ1 = 42200;
	public static final int TID_SINGLE_OPTOTYPES_Landolt = 43200;
	public static final int TID_FREI_Number_SATZ1 = 42300;
	public static final int TID_SINGLE_OPTOTYPES_Number = 43300;
	public static final int TID_FREI_Letter_SATZ1 = 42400;
	public static final int TID_SINGLE_OPTOTYPES_Letter = 43400;

	/**
	 * The Ishihara plates come in 24 IDs, three per hundred from 17000 to 17700. Within each
	 * hundred they end in 00, 04 and 05, so plate 13 is 17404.
	 */
	public static final int TID_ISHIHARA00 = 17000;       // "   ": Einführung T.28mm
	public static final int TID_ISHIHARA01 = 17004;       // "14" RG, 18mm
	public static final int TID_ISHIHARA02 = 17005;       // "74" RG, 24mm
	public static final int TID_ISHIHARA03 = 17100;       // "29"
	public static final int TID_ISHIHARA04 = 17104;       // "45" RG, 18mm
	public static final int TID_ISHIHARA05 = 17105;       // "29"  "2" RG, 24mm
	public static final int TID_ISHIHARA06 = 17200;       // "56"
	public static final int TID_ISHIHARA07 = 17204;       // "85" RG, 18mm
	public static final int TID_ISHIHARA08 = 17205;       // "6"  "5" RG, 24mm
	public static final int TID_ISHIHARA09 = 17300;       // "3"
	public static final int TID_ISHIHARA10 = 17304;       // "63" RG, 18mm
	public static final int TID_ISHIHARA11 = 17305;       // "5"  "6" RG, 24mm
	public static final int TID_ISHIHARA12 = 17400;       // "42"
	public static final int TID_ISHIHARA13 = 17404;       // "35" RG, 18mm
	public static final int TID_ISHIHARA14 = 17405;       // "7"  "4" RG, 24mm
	public static final int TID_ISHIHARA15 = 17500;       // "   "
	public static final int TID_ISHIHARA16 = 17504;       // "68" RG, 18mm
	public static final int TID_ISHIHARA17 = 17505;       // "7"  "7" RG, 24mm
	public static final int TID_ISHIHARA18 = 17600;       // "35"
	public static final int TID_ISHIHARA19 = 17604;       // "97" RG, 18mm
	public static final int TID_ISHIHARA20 = 17605;       // "5"  "2" RG, 24mm
	public static final int TID_ISHIHARA21 = 17700;       // "26"
	public static final int TID_ISHIHARA22 = 17704;       // "21" RG, 18mm
	public static final int TID_ISHIHARA23 = 17705;       // "3"  "5" RG, 24mm

	public static final int TID_ISHILAND = 17800;          // Testbild SW-Blindheit "Ishiland"

	/**
	 * The Matsubara IDs are consecutive, 17900 to 17909, in the hundred just above TID_ISHILAND
	 * (17800).
	 */
	public static final int TID_MATSUBARA01 = 17900;        // "   " Testtafel ohne Bedeutung
	public static final int TID_MATSUBARA02 = 17901;        // "12" RG Farbsinninsuffizienz, rot-grün 1
	public static final int TID_MATSUBARA03 = 17902;        // "73" RG Farbsinninsuffizienz, rot-grün 1
	public static final int TID_MATSUBARA04 = 17903;        // "5" Totale Farbsinnsinsuffizienz, blau-gelb 1
	public static final int TID_MATSUBARA05 = 17904;        // "24" Totale rot-grün-Blindheit 1
	public static final int TID_MATSUBARA06 = 17905;        // "14" Totale rot-grün-Blindheit 2
	public static final int TID_MATSUBARA07 = 17906;        // "5" Totale Farbsinnsuffizienz, blau-gelb 2
	public static final int TID_MATSUBARA08 = 17907;        // "6" Extremer Farbverwechs., blau-gelb 1
	public static final int TID_MATSUBARA09 = 17908;        // "6" Extremer Farbverwechs., blau-gelb 2
	public static final int TID_MATSUBARA10 = 17909;        // "56" Param.Zugang

	/**
	 * TID_SCHRAGE_RAUSCHEN and TID_ScreenCalib, two lines down, both equal 19304. Any test for one
	 * value matches both names.
	 */
	public static final int TID_SCHRAGE_BLAU_NOWACK = 19104;
	public static final int TID_SCHRAGE_BLAU_SCHRAGE = 19204;
	public static final int TID_SCHRAGE_RAUSCHEN = 19304;
	public static final int TID_ScreenCalib = 19304;

	/**
	 * These three take the 50000 range. TID_NOTE (50000) is lowest and TID_MED (50200) highest,
	 * above every other TID.
	 */
	public static final int TID_MED = 50200;
	public static final int TID_NOTE = 50000;
	public static final int TID_MAP = 50100;

	public static final int TID_PHORIE_BALL_H = 40900;
	public static final int TID_PHORIE_BALL_V = 41000;
	public static final int TID_STEREO_KARO4 = 41100;
	public static final int TID_STEREO_FELD5x5 = 41200;
	public static final int TID_STEREO_RANDOMDOT = 41300;

	/**
	 * The chart IDs step by 100 and all end in 05, but they are not in name order. C is 20105, CI
	 * 20205, ETDRS 20305 and ETDRS_R 20405.
	 */
	public static final int TID_C = 20105;
	public static final int TID_ETDRS = 20305;
	public static final int TID_ETDRS_R = 20405;
	public static final int TID_CI = 20205;


	/**
	 * The SCH IDs run from 16037 (Leading) to 16937 in steps of 100. Leading takes the lowest slot
	 * although it is listed third.
	 */
	public static final int TID_SCH_StrichHor = 16137;
	public static final int TID_SCH_StrichVer = 16237;
	public static final int TID_SCH_Leading = 16037;
	public static final int TID_SCH_KreisL = 16337;
	public static final int TID_SCH_Kreis = 16437;
	public static final int TID_SCH_Spiegelei = 16537;
	public static final int TID_SCH_Herdplatte = 16637;
	public static final int TID_SCH_RLKreis = 16737;
	public static final int TID_SCH_Haken_Hor = 16837;
	public static final int TID_SCH_Haken_Ver = 16937;


	/**
	 * The UID_ values all lie between 90000 and 90011, above every TID_ value (the highest is
	 * 50200), so a UID never equals a TID. UID_FREI and UID_T5 share 90005 and so match each
	 * other.
	 */
	public static final int UID_MESO = 90002;
	public static final int UID_G25 = 90000;
	public static final int UID_G37 = 90001;
	public static final int UID_FREI = 90005;
	public static final int UID_T5 = 90005;
	public static final int UID_T6 = 90006;
	public static final int UID_SINGLE = 90010;
	public static final int UID_VIS = 90007;
	public static final int UID_Nacht = 90009;
	public static final int UID_Piloten = 90008;
	public static final int UID_FeV1 = 90003;
	public static final int UID_FeV2 = 90004;
	public static final int UID_Matsu = 90011;

	/**
	 * These option values, 4, 8 and 10, are small numbers that equal no TID_ or UID_ value. They
	 * are grouped under the MESO prefix.
	 */
	public static final int OPT_MESO_BLENDUNG = 	4;
	public static final int OPT_MESO_KONTRASTNUM =  8;
	public static final int OPT_MESO_KONTRASTSTEP = 10;

}
