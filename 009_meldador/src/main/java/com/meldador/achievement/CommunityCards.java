/*
 * Shows the up-to-five shared board cards and records their codes. A card code splits into suit
 * (code / 13, 0..3) and rank (code % 13). Callers reset the board, then add cards in deal order
 * with addCard, which fills the next free slot and draws it. getCard reads a slot back.
 */
package com.meldador.achievement;

import com.meldador.grid.GameEngine;

public final class CommunityCards extends AchievementData {
    /**
     * Card codes by slot in deal order; reset sets every slot to -1 so an unfilled slot reads as
     * -1.
     */
    public byte[] cardValues;
    /**
     * Widget ids of the five slots; only reset uses them, to hide each slot, while addCard picks
     * its own per-slot ids.
     */
    public short[] cardWidgets;
    /**
     * Filled slots, 0..5; it is also the index the next addCard writes to.
     */
    public int cardCount;

    public CommunityCards(GameEngine game) {
        super(game);
        this.cardValues = new byte[5];
        this.cardWidgets = new short[5];
        this.game = game;
        // The ids must be in place before reset runs, because reset hides each of them.
        this.cardWidgets[0] = 500;
        this.cardWidgets[1] = 506;
        this.cardWidgets[2] = 512;
        this.cardWidgets[3] = 518;
        this.cardWidgets[4] = 524;
        reset();
    }

    public final void reset() {
        for (byte i = 0; i < 5; i = (byte) (i + 1)) {
            this.cardValues[i] = -1;
        }
        for (byte i = 0; i < 5; i = (byte) (i + 1)) {
            this.game.hideWidget(this.cardWidgets[i]);
        }
        this.game.hideWidget((short) 495);
        this.game.hideWidget((short) 501);
        this.game.hideWidget((short) 507);
        this.game.hideWidget((short) 513);
        this.game.hideWidget((short) 519);
        this.cardCount = 0;
        // Sets widget 631 to texts[14] followed by "0".
        this.game.setText(631, new StringBuffer().append(this.game.texts[14]).append(new String("0")).toString());
        this.game.showWidget((short) 147);
    }

    /**
     * Fills the next slot and draws it; returns false without changing anything once all five
     * slots are full.
     */
    public final boolean addCard(byte card, boolean visible) {
        if (this.cardCount >= 5) {
            return false;
        }
        byte[] values = this.cardValues;
        // Post-increment: the card goes into the old count, so the switch below sees 1..5 for
        // slots 0..4.
        int slot = this.cardCount++;
        values[slot] = card;
        int suit = card / 13;
        int rank = card % 13;
        int faceDownWidget = 495;
        int rankWidget = 645;
        int suitWidget = 498;
        int faceWidget = 496;
        int faceDetailWidget = 497;
        int colorWidget = 499;
        // Chooses the widget group of the slot just filled. The defaults before the switch equal
        // case 1, so they are always overwritten.
        switch (this.cardCount) {
            case 1:
                faceDownWidget = 495;
                colorWidget = 499;
                rankWidget = 645;
                suitWidget = 498;
                faceWidget = 496;
                faceDetailWidget = 497;
                break;
            case 2:
                faceDownWidget = 501;
                colorWidget = 505;
                rankWidget = 646;
                suitWidget = 504;
                faceWidget = 502;
                faceDetailWidget = 503;
                break;
            case 3:
                faceDownWidget = 507;
                colorWidget = 511;
                rankWidget = 647;
                suitWidget = 510;
                faceWidget = 508;
                faceDetailWidget = 509;
                break;
            case 4:
                faceDownWidget = 513;
                colorWidget = 517;
                rankWidget = 648;
                suitWidget = 516;
                faceWidget = 514;
                faceDetailWidget = 515;
                break;
            case 5:
                faceDownWidget = 519;
                colorWidget = 523;
                rankWidget = 649;
                suitWidget = 522;
                faceWidget = 520;
                faceDetailWidget = 521;
        }
        // Example: card 27 gives suit 2 and rank 1, so rank label 1 goes on the rank widget and
        // the heart image on the suit widget.
        this.game.setText(rankWidget, Deck.rankLabel(rank, this.game));
        // Suits 0 and 1 get color 0,0,0 and suits 2 and 3 get 255,0,0, on the slot's color widget.
        if ((suit == 0) || (suit == 1)) {
            this.game.setColor(0, 0, 0, this.game.widgetIndex(colorWidget));
        } else {
            this.game.setColor(255, 0, 0, this.game.widgetIndex(colorWidget));
        }
        switch (suit) {
            case 0:
                this.game.setImage((short) suitWidget, "spade");
                break;
            case 1:
                this.game.setImage((short) suitWidget, "club");
                break;
            case 2:
                this.game.setImage((short) suitWidget, "heart");
                break;
            case 3:
                this.game.setImage((short) suitWidget, "diamond");
        }
        // A visible card plays the slot's two face animations; otherwise only the face-down widget
        // is shown.
        if (visible) {
            this.game.playAnimation((short) faceWidget);
            this.game.playAnimation((short) faceDetailWidget);
        } else {
            this.game.showWidget((short) faceDownWidget);
        }
        return true;
    }

    /**
     * Indexes 5 and up return -1 instead of throwing; a negative index still throws.
     */
    public final byte getCard(int index) {
        if (index >= 5) {
            return -1;
        }
        return this.cardValues[index];
    }
}
