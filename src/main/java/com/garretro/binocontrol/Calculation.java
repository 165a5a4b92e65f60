package com.garretro.binocontrol;

import android.graphics.Point;

/**
 * Geometrie-Hilfen zum Zeichnen der Funktionsleiste.
 */
public class Calculation {

	/**
	 * Punkt im Abstand radius unter dem Winkel degrees (Grad, 0 = rechts, im Uhrzeigersinn wie die
	 * Bildschirm-y-Achse nach unten), relativ zum Mittelpunkt.
	 */
	public Point getPolarPoint(int radius, int degrees) {
		double rad = Math.toRadians(degrees);
		// Rounds rather than truncates: radius 10 at 45 degrees gives (7, 7) from 7.07 each.
		return new Point((int) Math.round(radius * Math.cos(rad)), (int) Math.round(radius * Math.sin(rad)));
	}
}
