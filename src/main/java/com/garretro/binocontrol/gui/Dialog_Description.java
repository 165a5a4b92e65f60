package com.garretro.binocontrol.gui;

/**
 * Beschreibung zum gezeigten Test. Diese Version hat keine Beschreibungen: MainActivity hält nur
 * das Feld diaDescription, das nichts belegt.
 */
public class Dialog_Description {

	/**
	 * Always false, so show never shows anything and returns false.
	 */
	public boolean hasDescription(int testNo) {
		return false;
	}

	public boolean show(int testNo) {
		return hasDescription(testNo);
	}
}
