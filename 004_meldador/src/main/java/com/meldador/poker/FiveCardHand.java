package com.meldador.poker;

import com.meldador.engine.GameEngine;

public final class FiveCardHand extends PlayerData
{
    
    public byte[] cards;
    public short[] cardOffsets;
    public int cardCount;
    
    public FiveCardHand(final GameEngine gameEngine)
    {
        super(gameEngine);
        this.cards = new byte[5];
        this.cardOffsets = new short[5];
        this.engine = gameEngine;
       this. cardOffsets[0] = 466;
       this. cardOffsets[1] = 472;
       this. cardOffsets[2] = 478;
       this. cardOffsets[3] = 484;
       this. cardOffsets[4] = 490;
        this.reset();
    }
    
    public final void reset() {
        for (char i = '\0'; i < '\u0005'; ++i) {
            this.cards[i] = -1;
        }
        for (char j = '\0'; j < '\u0005'; ++j) {
            this.engine.hide(this.cardOffsets[j]);
        }
        this.engine.hide((short)461);
        this.engine.hide((short)467);
        this.engine.hide((short)473);
        this.engine.hide((short)479);
        this.engine.hide((short)485);
        this.cardCount = 0;
        this.engine.setText(631, this.engine.texts[14] + new String("0"));
        this.engine.show((short)163);
    }
    
    public final boolean addCard(final byte b, final boolean b2) {
        if (this.cardCount >= 5) {
            return false;
        }
        this.cards[this.cardCount++] = b;
        // suit and rank of the card value
        final int n = b / 13;
        final int rank = b % 13;
       int n2 = 461;
       int n3 = 465;
       int n4 = 645;
       int n5 = 464;
       int n6 = 462;
       int n7 = 463;
        switch (this.cardCount) {
            case 1: {
                n2 = 461;
                n3 = 465;
                n4 = 645;
                n5 = 464;
                n6 = 462;
                n7 = 463;
                break;
            }
            case 2: {
                n2 = 467;
                n3 = 471;
                n4 = 646;
                n5 = 470;
                n6 = 468;
                n7 = 469;
                break;
            }
            case 3: {
                n2 = 473;
                n3 = 477;
                n4 = 647;
                n5 = 476;
                n6 = 474;
                n7 = 475;
                break;
            }
            case 4: {
                n2 = 479;
                n3 = 483;
                n4 = 648;
                n5 = 482;
                n6 = 480;
                n7 = 481;
                break;
            }
            case 5: {
                n2 = 485;
                n3 = 489;
                n4 = 649;
                n5 = 488;
                n6 = 486;
                n7 = 487;
                break;
            }
        }
        this.engine.setText(n4, RandomUtil.rankName(rank, this.engine));
        if (n == 0 || n == 1) {
            this.engine.setColor(0, 0, 0, this.engine.elementIndex(n3));
        }
        else {
            this.engine.setColor(255, 0, 0, this.engine.elementIndex(n3));
        }
        switch (n) {
            case 0: {
                this.engine.setImage((short)n5, "spade");
                break;
            }
            case 1: {
                this.engine.setImage((short)n5, "club");
                break;
            }
            case 2: {
                this.engine.setImage((short)n5, "heart");
                break;
            }
            case 3: {
                this.engine.setImage((short)n5, "diamond");
                break;
            }
        }
        if (b2) {
            this.engine.activate((short)n6);
            this.engine.activate((short)n7);
        }
        else {
            this.engine.show((short)n2);
        }
        return true;
    }
    
    public final byte getCard(final int n) {
        if (n >= 5) {
            return -1;
        }
        return this.cards[n];
    }
}
