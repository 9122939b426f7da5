/*
 * Builds a set of fixed lookup tables once, in the constructor: five int arrays of hard-coded
 * values and three String arrays copied by index from the engine's strings table. Subclasses get
 * the tables by calling this constructor through super, so the tables are ready before any
 * subclass field is set. Nothing in this class changes the tables after construction, but every
 * field is public, so any later change made from outside is seen by every holder of the same
 * object.
 */
package com.meldador.achievements;

import com.meldador.engine.GameEngine;

public class BaseWidget {
	
	/**
	 * engine and game are both set to the same constructor argument, so they are two names for one
	 * GameEngine; the string tables below are read through engine.
	 */
	public GameEngine engine;
	public GameEngine game;
	
	public int codes[],primary[],secondary[], startingStacks[], tiers[], thresholds[];
	
	public String namePrefixes[],nameSuffixes[],labels[];
	private byte[] keyBytes;
	
	/**
	 * mGame must be non-null and its strings array must hold at least 125 entries, since indexes
	 * up to 124 are read; otherwise the constructor throws NullPointerException or
	 * ArrayIndexOutOfBoundsException. Each slot copies the String reference present at that
	 * moment, so replacing an element of engine.strings later is not reflected here.
	 */
	public BaseWidget(GameEngine mGame) {
		engine = mGame;
		game = mGame;
		
		keyBytes = new byte[8];
		keyBytes[0] = 0;
		keyBytes[1] = 0;
		keyBytes[2] = 0;
		keyBytes[3] = 0;
		keyBytes[4] = 0;
		keyBytes[5] = 0;
		keyBytes[6] = 0;
		keyBytes[7] = 0;
        
        // secondary and primary get 20 slots and codes 21, matching exactly the indexes written
        // below; secondary and primary are filled in ascending order, codes in descending order.
        secondary = new int[20];
        primary = new int[20];
        codes = new int[21];

        startingStacks = new int[ 6];
        // tiers and thresholds receive the startingStacks reference, not copies, so all three
        // names point at one six-slot array; writing startingStacks[2] = 15000 also makes tiers[2]
        // and thresholds[2] read 15000.
        tiers = startingStacks;
        thresholds = startingStacks;

        // Each String array is sized to one contiguous range of engine.strings: namePrefixes
        // copies indexes 71 to 103 (33 entries), nameSuffixes copies 104 to 124 (21) and labels
        // copies 33 to 45 (13), so every slot gets filled.
        namePrefixes = new String[33];
        nameSuffixes = new String[21];
        labels = new String[13];

        // Score
        secondary[0] = 10;
        secondary[1] = 20;
        secondary[2] = 30;
        secondary[3] = 50;
        secondary[4] = 70;
        secondary[5] = 100;
        secondary[6] = 150;
        secondary[7] = 200;
        secondary[8] = 300;
        secondary[9] = 500;

        secondary[10] = 1000;
        secondary[11] = 1500;
        secondary[12] = 2000;
        secondary[13] = 3000;
        secondary[14] = 5000;
        secondary[15] = 7000;
        secondary[16] = 10000;
        secondary[17] = 15000;
        secondary[18] = 20000;
        secondary[19] = 30000;

         // Bets
        primary[0] = 5;
         primary[1] = 10;
         primary[2] = 15;
         primary[3] = 25;
         primary[4] = 35;
         primary[5] = 50;
         primary[6] = 75;
         primary[7] = 100;
         primary[8] = 150;
         primary[9] = 250;

         primary[10] = 500;
         primary[11] = 750;
         primary[12] = 1000;
         primary[13] = 1500;
         primary[14] = 2500;
         primary[15] = 3500;
         primary[16] = 5000;
         primary[17] = 7500;
         primary[18] = 10000;
         primary[19] = 15000;

        // Codes
        codes[0] = 124;
        codes[1] = 122;
        codes[2] = 121;
        codes[3] = 118;
         codes[4] = 117;
         codes[5] = 115;
         codes[6] = 110;
        codes[7] = 109;
        codes[8] = 107;
         codes[9] = 103;
         codes[10] = 94;

         codes[11] = 93;
         codes[12] = 91;
         codes[13] = 87;
         codes[14] = 79;
         codes[15] = 62;
         codes[16] = 61;
         codes[17] = 59;
         codes[18] = 55;

         codes[19] = 47;
         codes[20] = 31;

        // Coin goals
        startingStacks[0] = 1000;
        startingStacks[1] = 5000;
        startingStacks[2] = 10000;
        startingStacks[3] = 20000;
        startingStacks[4] = 40000;
        startingStacks[5] = 100000;

        // Title
        namePrefixes [0] = engine.strings[71];
        namePrefixes [1] = engine.strings[72];
        namePrefixes [2] = engine.strings[73];
        namePrefixes [3] = engine.strings[74];
        namePrefixes [4] = engine.strings[75];
        namePrefixes [5] = engine.strings[76];
        namePrefixes [6] = engine.strings[77];
        namePrefixes [7] = engine.strings[78];
        namePrefixes [8] = engine.strings[79];
        namePrefixes [9] = engine.strings[80];

        namePrefixes [10] = engine.strings[81];
        namePrefixes [11] = engine.strings[82];
         namePrefixes [12] = engine.strings[83];
         namePrefixes [13] = engine.strings[84];
         namePrefixes [14] = engine.strings[85];
         namePrefixes [15] = engine.strings[86];
         namePrefixes [16] = engine.strings[87];
         namePrefixes [17] = engine.strings[88];
         namePrefixes [18] = engine.strings[89];
         namePrefixes [19] = engine.strings[90];

         namePrefixes [20] = engine.strings[91];
       namePrefixes [21] = engine.strings[92];
        namePrefixes [22] = engine.strings[93];
         namePrefixes [23] = engine.strings[94];
        namePrefixes [24] = engine.strings[95];
         namePrefixes [25] = engine.strings[96];
       namePrefixes [26] = engine.strings[97];
         namePrefixes [27] = engine.strings[98];
         namePrefixes [28] = engine.strings[99];
         namePrefixes [29] = engine.strings[100];

        namePrefixes[30] = engine.strings[101];
       namePrefixes[31] = engine.strings[102];
         namePrefixes [32] = engine.strings[103];

        // Description
        nameSuffixes [0] = engine.strings[104];
       nameSuffixes [1] = engine.strings[105];
        nameSuffixes [2] = engine.strings[106];
       nameSuffixes [3] = engine.strings[107];
        nameSuffixes [4] = engine.strings[108];
        nameSuffixes [5] = engine.strings[109];
        nameSuffixes [6] = engine.strings[110];
        nameSuffixes [7] = engine.strings[111];
         nameSuffixes [8] = engine.strings[112];
         nameSuffixes [9] = engine.strings[113];

         nameSuffixes [10] = engine.strings[114];
         nameSuffixes [11] = engine.strings[115];
         nameSuffixes [12] = engine.strings[116];
         nameSuffixes [13] = engine.strings[117];
         nameSuffixes [14] = engine.strings[118];
         nameSuffixes [15] = engine.strings[119];
        nameSuffixes [16] = engine.strings[120];
         nameSuffixes [17] = engine.strings[121];
        nameSuffixes [18] = engine.strings[122];
         nameSuffixes [19] = engine.strings[123];

        nameSuffixes [20] = engine.strings[124];

        // Label
        labels [0] = engine.strings[33];
        labels [1] = engine.strings[34];
        labels [2] = engine.strings[35];
        labels [3] = engine.strings[36];
        labels [4] = engine.strings[37];
        labels [5] = engine.strings[38];
        labels [6] = engine.strings[39];
        labels [7] = engine.strings[40];
        labels [8] = engine.strings[41];
        labels [9] = engine.strings[42];

        labels [10] = engine.strings[43];
         labels [11] = engine.strings[44];
         labels [12] = engine.strings[45];
		
	}

}
