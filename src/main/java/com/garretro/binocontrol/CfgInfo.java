package com.garretro.binocontrol;

/**
 * Platz für den Info-Dialog; MainActivity hält nur das Feld cfginfo, das in dieser Version nichts liest.
 */
public class CfgInfo {
}
