/*
 * Plain holder of public fields: the constructor sets only tableIndex to 0 and pending to false,
 * leaving every int at Java's default of 0.
 */
package com.meldador.achievements;

import com.meldador.engine.GameEngine;

public final class CityInfo
{
    public short tableIndex;
    public int variantId;
    public int buyIn;
    public int price;
    public int rewardBase;
    public int bonus1;
    public int bonus2;
    public int bonus3;
    public int bonus4;
    public int stageLimit0;
    public int stageLimit1;
    public int stageLimit2;
    public int stageLimit3;
    public int stageLimit4;
    public int seatCount0;
    public int seatCount1;
    public int seatCount2;
    public int seatCount3;
    public int seatCount4;
    public boolean pending;

    public CityInfo(GameEngine engine)
    {
        tableIndex = 0;
        pending = false;
    }
}
