/*
 * Declares integer identifiers grouped by test family, some at top level and others in nested
 * classes holding only static final constants, referenced as TID.AR.Blend1 or
 * TID.STRASSE.V07.SATZ1. Nothing here computes with the numbers. As compile-time constants they
 * can serve as case labels, but two constants with equal values cannot both appear in one switch.
 */
package com.garretro.binocontrol.gdtprinter;

public class TID
{
	public static final int IVBS_Mono = 3507;
	public static final int OPT_MESO_BLENDUNG = 4;
	public static final int OPT_MESO_KONTRASTNUM = 8;
	public static final int OPT_MESO_KONTRASTSTEP = 10;

	public static final int MESO = 40000;
	public static final int MESO_FIX = 41400;
	public static final int MESO_WAIT = 41500;

	public static final int ISHILAND = 17800;
	/**
	 * NACHT00 to NACHT02 carry the same values as FREI.Kinder, FREI.Snellen and FREI.Landolt, so
	 * the two sets cannot be told apart by value.
	 */
	public static final int NACHT00 = 42000;
	public static final int NACHT01 = 42100;
	public static final int NACHT02 = 42200;


// GdtCmd Untertests:

	class AR
	{
		/**
		 * Within this group the last two digits repeat per hundred: 10204 and 10205 share the
		 * 102xx block, as do 10304/10305 and 10404/10405.
		 */
		public static final int Blend1 = 10105;
		public static final int Blend2 = 10205;
		public static final int Blend3 = 10305;
		public static final int Blend4 = 10405;
		public static final int RGB1 = 10204;
		public static final int RGB2 = 10304;
		public static final int RGB3 = 10404;
		public static final int MaddoxHor1 = 10605;
		public static final int MaddoxHor2 = 10705;
		public static final int MaddoxVer1 = 10805;
		public static final int MaddoxVer2 = 10905;
	}

	class AMSLER
	{
		/**
		 * Consecutive members step by 100, from 18105 up to 18705.
		 */
		public static final int T1 = 18105;
		public static final int T2 = 18205;
		public static final int T3 = 18305;
		public static final int T4 = 18405;
		public static final int T5 = 18505;
		public static final int T6 = 18605;
		public static final int T7 = 18705;
	}

	class SCHRAGE
	{
		public static final int RAUSCHEN = 19304;
		public static final int BLAU_SCHRAGE = 19204;
		public static final int BLAU_NOWACK = 19104;
	}

	class MATSUBARA
	{
		/**
		 * Values run from 17900 to 17909, so T00 to T09 are plain offsets 0 to 9 from 17900.
		 */
		public static final int T00 = 17900;
		public static final int T01 = 17901;
		public static final int T02 = 17902;
		public static final int T03 = 17903;
		public static final int T04 = 17904;
		public static final int T05 = 17905;
		public static final int T06 = 17906;
		public static final int T07 = 17907;
		public static final int T08 = 17908;
		public static final int T09 = 17909;
	}

	class ISHIHARA
	{
		/**
		 * Each block of 100 from 17000 to 17705 holds three values ending in 00, 04 and 05, giving
		 * 24 constants, T00 to T23. ISHILAND at 17800 and MATSUBARA.T00 at 17900 continue directly
		 * above this range.
		 */
		public static final int T00 = 17000;

		public static final int T01 = 17004;
		public static final int T02 = 17005;
		
		public static final int T03 = 17100;
		public static final int T04 = 17104;
		public static final int T05 = 17105;
		
		public static final int T06 = 17200;
		public static final int T07 = 17204;
		public static final int T08 = 17205;
				
		public static final int T09 = 17300;
		public static final int T10 = 17304;
		public static final int T11 = 17305;
		
		public static final int T12 = 17400;
		public static final int T13 = 17404;
		public static final int T14 = 17405;
		
		public static final int T15 = 17500;
		public static final int T16 = 17504;
		public static final int T17 = 17505;
		
		public static final int T18 = 17600;
		public static final int T19 = 17604;
		public static final int T20 = 17605;
		
		public static final int T21 = 17700;
		public static final int T22 = 17704;
		public static final int T23 = 17705;
	}

	class STRASSE
	{
		class V07
		{
			/**
			 * V07 and V08 use the same member names, so the enclosing class must be named to pick
			 * one.
			 */
			public static final int SATZ1 = 40100;
			public static final int SATZ2 = 40200;
		}
		class V08
		{
			public static final int SATZ1 = 40300;
			public static final int SATZ2 = 40400;
		}
	}

	class ALLGEMEIN
	{
		public static final int SATZ1 = 40500;
		public static final int SATZ2 = 40600;
		public static final int SATZ3 = 40700;
		public static final int SATZ4 = 40800;
		/**
		 * SATZ5 to SATZ8 resume at 41600, after the values used by PHORIE, STEREO, MESO_FIX and
		 * MESO_WAIT.
		 */
		public static final int SATZ5 = 41600;
		public static final int SATZ6 = 41700;
		public static final int SATZ7 = 41800;
		public static final int SATZ8 = 41900;
	}

	class PHORIE
	{
		public static final int BALL_H = 40900;
		public static final int BALL_V = 41000;
	}

	class STEREO
	{
		public static final int KARO4 = 41100;
		public static final int FELD5x5 = 41200;
		public static final int RANDOMDOT = 41300;
	}

	/**
	 * FREI and EINZEL are public, unlike the other groups, and use the same member names, with
	 * values 1000 apart per name.
	 */
	public class FREI
	{
		public static final int Kinder = 42000;
		public static final int Snellen = 42100;
		public static final int Landolt = 42200;
		public static final int Zahlen = 42300;
		public static final int Buchstaben = 42400;
	}

	public class EINZEL
	{
		public static final int Kinder = 43000;
		public static final int Snellen = 43100;
		public static final int Landolt = 43200;
		public static final int Zahlen = 43300;
		public static final int Buchstaben = 43400;
	}
}
