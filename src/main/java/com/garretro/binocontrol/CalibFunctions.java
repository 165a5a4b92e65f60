/*
 * Declares an empty class with no fields or methods.
 */
package com.garretro.binocontrol;

public class CalibFunctions {
}
