/*
 * Returns one entry from a fixed four-dimensional int table, after remapping the caller's indices.
 * The single method dir changes Satz, Opto and Zeile according to three conditions: the distance
 * (NAH or FERN), whether Visus is 0, and whether Group is 1. Different test conditions therefore
 * read different cells of the same table, while Set is always used unchanged. For any distance
 * other than NAH or FERN, no remapping happens at all.
 */
package com.garretro.binocontrol.tests;

/*
 * Darstellungsrichtung ermitteln
 */
public class CalcDir {
	static final int NAH = 0;
	static final int FERN = 1;
	static final int ANZAHL_DISTANZEN = 2;
	/**
	 * Used as the modulus when Satz is rotated, which matches the three blocks inside each set of
	 * the table.
	 */
	static final int ANZAHL_AUGEN = 3;
	/**
	 * Used as the modulus for the optotype position o, which matches the eight rows in each block.
	 */
	static final int ANZAHL_VISEN = 8;
	static final int ANZAHL_SAETZE = 8;
	static final int ANZAHL_GRUPPE = 5;
	
	static final int ANZAHL_OPTOTYPEN_MAX = 5;

	/**
	 * The table holds 5 sets × 3 blocks × 8 rows × 5 entries and is read as
	 * dir[Set][Satz][o][Zeile]. The first two sets hold identical numbers. Entries run 0–3 in the
	 * first two sets, 0–7 in the third, 0–6 in the fourth and 0–14 in the fifth.
	 */
	private static final int[][][][] dir = {
			// Min
			{
				{
				{1,2,3,0,3},
				{1,0,3,2,1},
				{1,2,3,0,2},
				{0,1,2,3,0},
				{3,0,2,1,3},
				{0,2,1,3,0},
				{2,1,3,2,0},
				{0,3,2,1,3}        },
				{
				{2,3,1,0,2},
				{0,3,2,1,2},
				{3,0,2,1,0},
				{3,2,1,3,0},
				{1,0,2,1,3},
				{0,3,1,0,2},
				{3,0,3,1,2},
				{1,2,1,3,0}       },
				{
				{2,1,0,3,1},
				{3,0,1,2,0},
				{0,1,0,3,2},
				{2,3,1,0,1},
				{2,3,0,2,1},
				{0,1,2,3,1},
				{3,0,2,1,3},
				{1,2,0,3,2}       }
			 },
			// Max
				{
					{
					{1,2,3,0,3},
					{1,0,3,2,1},
					{1,2,3,0,2},
					{0,1,2,3,0},
					{3,0,2,1,3},
					{0,2,1,3,0},
					{2,1,3,2,0},
					{0,3,2,1,3}        },
					{
					{2,3,1,0,2},
					{0,3,2,1,2},
					{3,0,2,1,0},
					{3,2,1,3,0},
					{1,0,2,1,3},
					{0,3,1,0,2},
					{3,0,3,1,2},
					{1,2,1,3,0}       },
					{
					{2,1,0,3,1},
					{3,0,1,2,0},
					{0,1,0,3,2},
					{2,3,1,0,1},
					{2,3,0,2,1},
					{0,1,2,3,1},
					{3,0,2,1,3},
					{1,2,0,3,2}       }
				 },
			// Alternativ
				 {
					{
					{5,0,1,6,2},
					{2,1,7,4,3},
					{0,1,5,2,4},
					{2,5,3,6,0},
					{4,7,3,0,2},
					{0,6,3,5,7},
					{6,7,2,1,4},
					{4,5,7,6,0}        },
					{
					{7,4,3,2,5},
					{5,2,1,0,2},
					{6,3,0,5,1},
					{5,0,2,3,1},
					{1,2,0,7,5},
					{6,7,0,3,4},
					{7,2,6,5,1},
					{3,0,1,4,5}       },
					{
					{1,0,5,7,4},
					{3,6,2,4,0},
					{5,7,0,2,1},
					{2,0,3,7,4},
					{4,3,0,7,6},
					{7,5,3,6,0},
					{3,7,7,3,0},
					{4,0,6,5,6}       }
				 },
			// z und Kreis
				{
					{
					{5,3,4,1,2},
					{2,5,4,3,0},
					{0,2,3,4,6},
					{2,5,0,3,6},
					{2,4,1,6,3},
					{0,1,3,4,6},
					{4,5,2,3,1},
					{5,4,6,2,1}        },
					{
					{0,3,6,2,5},
					{1,4,6,0,5},
					{1,6,0,5,2},
					{4,6,2,1,0},
					{6,1,5,2,0},
					{5,2,0,1,3},
					{5,3,4,0,6},
					{6,3,5,4,2}       },
					{
					{3,2,5,4,6},
					{6,0,1,3,2},
					{0,5,6,3,4},
					{2,1,3,0,6},
					{5,0,2,1,3},
					{1,6,5,2,0},
					{2,3,1,0,6},
					{6,4,5,2,3}       }
				 },
			// Rasch
				{
					{
					{7,12,10,0,5},
					{0,10,8,3,11},
					{12,14,2,7,1},
					{4,6,3,11,9},
					{10,12,7,2,13},
					{5,2,0,7,12},
					{4,9,10,8,2},
					{11,5,9,8,13}        },
					{
					{6,3,1,4,14},
					{1,9,5,6,2},
					{4,0,11,13,8},
					{7,1,0,5,14},
					{14,6,0,11,5},
					{6,3,1,4,7},
					{5,6,3,13,10},
					{3,7,14,0,6}       },
					{
					{11,1,3,2,6},
					{10,3,13,0,5},
					{11,3,6,14,7},
					{1,0,5,4,9},
					{9,8,12,10,3},
					{10,13,9,2,7},
					{6,3,1,4,11},
					{12,7,0,2,5}       }
				 },
			 
			};
	
	/**
	 * Callers must pass Set 0–4, Satz 0–2, Opto 0–7 and Zeile 0–4. The mirroring steps (7 − o and
	 * 4 − Zeile) only stay in range for these values. Indices outside the table raise
	 * ArrayIndexOutOfBoundsException at the final lookup.
	 */
	static int dir(int Distanz, int Set, int Group, int Visus, int Satz, int Opto, int Zeile) {

		int o = Opto;
		if ( Distanz == NAH) {   //Nah
			if (Visus == 0) {  //Min
				if (Group != 1) {
					// This shifts the position cyclically; for example, Opto 6 gives (6+11)%8 = 1.
					// The next line, 4 − Zeile, reverses the row order, so 0 and 4 swap and 1 and
					// 3 swap.
					o = ((Opto + 11) % ANZAHL_VISEN);
					Zeile =  ((4 - Zeile));
				}
			} else {
				if (Group == 1) {
					// Mirrors the position, so 0 becomes 7 and 7 becomes 0.
					o = ANZAHL_VISEN - 1 - Opto;
				} else {
					o = ((Opto + 11) % ANZAHL_VISEN);
					// Shifts and then mirrors; for example, Opto 0 gives 11%8 = 3, and then 7 − 3
					// = 4.
					o = (ANZAHL_VISEN - 1 - o % ANZAHL_VISEN);           // spiegeln
					Zeile =  ((4 - Zeile));
				}
			}
		} 
		else if ( Distanz == FERN) {
			if (Visus == 0) {  //MIN
				if (Group == 1) {
					Zeile =  ((4 - Zeile));
					// Moves to the next block cyclically, so Satz 2 becomes 0.
					Satz = (Satz + 1) % ANZAHL_AUGEN;
				} else {
					// For example, Opto 5 gives (5+10)%8 = 7.
					o = ((Opto + 10) % ANZAHL_VISEN);
					Satz = (Satz + 1) % ANZAHL_AUGEN;
				}
			} else {
				if (Group == 1) {
					o = (ANZAHL_VISEN - 1 - Opto); // spiegeln
					Zeile =  ((4 - Zeile));
					// Rotates by two blocks, so Satz 1 becomes 0.
					Satz = (Satz + 2) % ANZAHL_AUGEN;
				} else {
					o = ((Opto + 9) % ANZAHL_VISEN);
					// Since o is already 0–7, this line yields 7 − o. For example, Opto 2 gives
					// (2+9)%8 = 3, which becomes 4.
					o = ((ANZAHL_VISEN - 1 - o % ANZAHL_VISEN) + 8) % 8;
					Satz = (Satz + 2) % 3;
				}
			}

		}
		
		return dir[Set][Satz][o][Zeile];

	}
	
}
