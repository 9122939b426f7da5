package com.meldador.achievement;

import com.meldador.grid.GameEngine;

public class AchievementData {
	
	public GameEngine game;
	
	public int codes[],betGoals[],scoreGoals[], coinGoals[];
	
	public String titles[],descriptions[],labels[];
	private byte[] keyBytes;
	
	public AchievementData(GameEngine mGame) {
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
        
        scoreGoals = new int[20];
        betGoals = new int[20];
        codes = new int[21];

        coinGoals = new int[ 6];

        titles = new String[33];
        descriptions = new String[21];
        labels = new String[13];

        // Score
        scoreGoals[0] = 10;
        scoreGoals[1] = 20;
        scoreGoals[2] = 30;
        scoreGoals[3] = 50;
        scoreGoals[4] = 70;
        scoreGoals[5] = 100;
        scoreGoals[6] = 150;
        scoreGoals[7] = 200;
        scoreGoals[8] = 300;
        scoreGoals[9] = 500;

        scoreGoals[10] = 1000;
        scoreGoals[11] = 1500;
        scoreGoals[12] = 2000;
        scoreGoals[13] = 3000;
        scoreGoals[14] = 5000;
        scoreGoals[15] = 7000;
        scoreGoals[16] = 10000;
        scoreGoals[17] = 15000;
        scoreGoals[18] = 20000;
        scoreGoals[19] = 30000;

         // Bets
        betGoals[0] = 5;
         betGoals[1] = 10;
         betGoals[2] = 15;
         betGoals[3] = 25;
         betGoals[4] = 35;
         betGoals[5] = 50;
         betGoals[6] = 75;
         betGoals[7] = 100;
         betGoals[8] = 150;
         betGoals[9] = 250;

         betGoals[10] = 500;
         betGoals[11] = 750;
         betGoals[12] = 1000;
         betGoals[13] = 1500;
         betGoals[14] = 2500;
         betGoals[15] = 3500;
         betGoals[16] = 5000;
         betGoals[17] = 7500;
         betGoals[18] = 10000;
         betGoals[19] = 15000;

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
        coinGoals[0] = 1000;
        coinGoals[1] = 5000;
        coinGoals[2] = 10000;
        coinGoals[3] = 20000;
        coinGoals[4] = 40000;
        coinGoals[5] = 100000;

        // Title
        titles [0] = game.texts[71];
        titles [1] = game.texts[72];
        titles [2] = game.texts[73];
        titles [3] = game.texts[74];
        titles [4] = game.texts[75];
        titles [5] = game.texts[76];
        titles [6] = game.texts[77];
        titles [7] = game.texts[78];
        titles [8] = game.texts[79];
        titles [9] = game.texts[80];

        titles [10] = game.texts[81];
        titles [11] = game.texts[82];
         titles [12] = game.texts[83];
         titles [13] = game.texts[84];
         titles [14] = game.texts[85];
         titles [15] = game.texts[86];
         titles [16] = game.texts[87];
         titles [17] = game.texts[88];
         titles [18] = game.texts[89];
         titles [19] = game.texts[90];

         titles [20] = game.texts[91];
       titles [21] = game.texts[92];
        titles [22] = game.texts[93];
         titles [23] = game.texts[94];
        titles [24] = game.texts[95];
         titles [25] = game.texts[96];
       titles [26] = game.texts[97];
         titles [27] = game.texts[98];
         titles [28] = game.texts[99];
         titles [29] = game.texts[100];

        titles[30] = game.texts[101];
       titles[31] = game.texts[102];
         titles [32] = game.texts[103];

        // Description
        descriptions [0] = game.texts[104];
       descriptions [1] = game.texts[105];
        descriptions [2] = game.texts[106];
       descriptions [3] = game.texts[107];
        descriptions [4] = game.texts[108];
        descriptions [5] = game.texts[109];
        descriptions [6] = game.texts[110];
        descriptions [7] = game.texts[111];
         descriptions [8] = game.texts[112];
         descriptions [9] = game.texts[113];

         descriptions [10] = game.texts[114];
         descriptions [11] = game.texts[115];
         descriptions [12] = game.texts[116];
         descriptions [13] = game.texts[117];
         descriptions [14] = game.texts[118];
         descriptions [15] = game.texts[119];
        descriptions [16] = game.texts[120];
         descriptions [17] = game.texts[121];
        descriptions [18] = game.texts[122];
         descriptions [19] = game.texts[123];

        descriptions [20] = game.texts[124];

        // Label
        labels [0] = game.texts[33];
        labels [1] = game.texts[34];
        labels [2] = game.texts[35];
        labels [3] = game.texts[36];
        labels [4] = game.texts[37];
        labels [5] = game.texts[38];
        labels [6] = game.texts[39];
        labels [7] = game.texts[40];
        labels [8] = game.texts[41];
        labels [9] = game.texts[42];

        labels [10] = game.texts[43];
         labels [11] = game.texts[44];
         labels [12] = game.texts[45];
		
	}

}
