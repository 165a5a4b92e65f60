package com.garretro.binocontrol.tests;

import com.garretro.binocontrol.MainActivity;

public class T___Array
{
	//**************************************************************************
	//****************** Array - Anordnung der Tests UNTEN *********************
	//**************************************************************************
	
	//GET - Methode der Test-Klasse - mit allen Instanzierungen der Test-Klassen
	public static T_LEER[] GetT(MainActivity myAct)
	{	
		// Must equal the number of assignments below. Raising it without adding an entry leaves a
		// null slot that fails in the init loop.
		final int	TEST_COUNT	=	12;
		T_LEER[] myT = new T_LEER[TEST_COUNT];
		
		myT[0]	= new T_Allgemein();
		myT[1]	= new T_Fixpunkt();
		myT[2]	= new T_Ishihara();
		myT[3]	= new T_Matsubara();
		myT[4]	= new T_Lesetext();
		myT[5]	= new T_Meso();
		myT[6]	= new T_Meso_Phorie();
		myT[7]	= new T_Meso_Stereo_Feld5x5();
		myT[8]	= new T_Meso_Stereo_Karo4();
		myT[9]	= new T_Street();
		myT[10]	= new T_Frei();
		myT[11]	= new T_SingleOpto(); 
		
		// init runs only after all twelve slots are filled, and any slot left null throws
		// NullPointerException here, so every index below TEST_COUNT must be assigned above.
		for(int i=0; i<TEST_COUNT; i++) myT[i].init(myAct);	//erst alle Tests anlegen, dann initialisieren

		return myT;
	}
	
	//************ Unteruntersuchungen in sich aufrufen ***************
	//Indexierung der Unteruntersuchungen 
	
	public static final int	G_25	=	0;
	public static final int	G_37	=	1;
	public static final int	G_MESO	=	2;
	public static final int	G_FEV1	=	3;
	public static final int	G_FEV2	=	4;
	public static final int	G_VIS	=	5;
	public static final int	G_Piloten	=	6;
	public static final int	G_Frei_Fern	=	7;
	
	//GET - Methode der Untersuchungs-Klasse - mit allen Instanzierungen der Untersuchungs-Klassen
	public static U_LEER[] GetU(MainActivity myAct)
	{	
		// Covers the eight G_ slots plus slots 8 and 9, which have no constant. A new G_ constant
		// must not reuse 8 or 9.
		final int U_COUNT	=	10;
		U_LEER[] myU = new U_LEER[U_COUNT];
		
		myU[G_25]	  = new U_G25();
		myU[G_37]     = new U_G37();
		myU[G_MESO]   = new U_Meso();
		myU[G_FEV1]   = new U_FeV1();
		myU[G_FEV2]   = new U_FeV2();
		myU[G_VIS]    = new U_Vis();
		myU[G_Piloten]= new U_Piloten();
		myU[G_Frei_Fern]  = new U_Frei();
		myU[8]= new U_Single();
		myU[9]= new U_Matsubara();
		
		// Same rule as GetT: every index below U_COUNT needs an instance before this loop.
		for(int i=0; i<U_COUNT; i++) myU[i].init(myAct);	//erst alle Untersuchungen anlegen, dann initialisieren

		return myU;
	}
	
}
