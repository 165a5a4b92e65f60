package com.garretro.binocontrol.gdtprinter;

/**
 * Index constants for visual acuity results. The row order is right (0), left (1), binocular (2).
 */
public class RES_VISUS {

	// Für das Ergebnis eines Tests (den Tests).
	public static final int UNKNOWN = 0;
	public static final int LINKS = 1;
	public static final int RECHTS = 0;
	public static final int BIN = 2;

	public static final int SHORT_33 = 1;
	public static final int SHORT_40 = 2;
	public static final int MIDDLE_1m = 3;
	public static final int FAR_INFTY = 4;
	
	static final int ANZAHL_VISEN = 8; 
	static final int ANZAHL_OPTOTYPEN_MAX = 5;
	static final int ANZAHL_AUGEN = 3;
	public final static String[] StrVisus = {"0.2", "0.32", "0.4", "0.5", "0.63", "0.7", "0.8", "1.0"};
	
	static int getAugePos(String uniqueID) {
				// The character at index 1 selects the eye: '4' means left, '8' means right,
				// anything else means binocular. IDs shorter than 2 characters throw.
				switch (uniqueID.charAt(1)) {
				case '4':
					return LINKS;
				case '8':
					return RECHTS;
				default:
					return BIN;
				}
	}
	
	static int getVisusPos(String uniqueID) {
				char ziffer = uniqueID.charAt(7);
				// The digit at index 7 indexes StrVisus. It must be 0 to 7, because anything else
				// is out of range for the arrays of length 8.
				return ziffer - '0';
	}

	static int getSatz(String uniqueID) {
				char ziffer = uniqueID.charAt(6);
				// Digit 0-4 at index 6 gives set 0, and 5-9 gives set 1.
				return (ziffer - '0')/5;
	}
	
	public int DISTANCE = 0;
	
	//Liste der richtigen Buchstaben beim Visus-Test
	PrintResult.Messwert richtige[][] = new PrintResult.Messwert[ANZAHL_AUGEN][ANZAHL_VISEN];	//rechts, links, binokular
	
	int dargeboten(int auge, int visus) {
		//Welche Anzahl Optotypen wurden insgesamt dargeboten
		return ANZAHL_OPTOTYPEN_MAX;	//derzeit wird immer die Maximalanzahl angenommen
	}
	
}
