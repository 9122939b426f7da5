package com.meldador.achievement;

import com.meldador.grid.GameEngine;
import java.util.Random;

public final class Deck {
    public int[] cards;
    public int nextIndex;

    public Deck(GameEngine game) {
        this.nextIndex = 0;
        reset();
    }

    private void reset() {
        this.cards = new int[52];
        for (byte i = 0; i < 52; i = (byte) (i + 1)) {
            this.cards[i] = -1;
        }
    }

    public final void shuffle() {
        this.nextIndex = 0;
        reset();
        int[] avail = new int[52];
        int availCount = 52;
        for (int i = 0; i < 52; i++) {
            avail[i] = i;
        }
        for (int i = 0; i < 52; i++) {
            int randIndex = randomInt(availCount--);

            // pick the randIndex-th card that is still available
            int j = 0;
            int skip = 0;
            while ((j < 52) && ((avail[j] == -1) || (skip++ < randIndex))) {
                j++;
            }
            this.cards[i] = j;
            avail[j] = -1;
        }
    }

    public final byte drawCard() {
        int card = -1;

        if (this.nextIndex < 52) {
            card = this.cards[(this.nextIndex++)];
        }
        return (byte) card;
    }

    public static String rankLabel(int rank, GameEngine game) {
        String label = null;
        if (rank < 9) {
            label = new Integer(rank + 2).toString();
        } else {
            switch (rank) {
                case 9:
                    label = game.texts[28];
                    break;
                case 10:
                    label = game.texts[29];
                    break;
                case 11:
                    label = game.texts[30];
                    break;
                case 12:
                    label = game.texts[31];
                    break;
                default:
                    break;
            }
        }
        return label;
    }

    public static int randomInt(int limit) {
        int sign = 1;

        Random random = new Random();

        int rnd = random.nextInt();
        rnd %= limit;
        if (rnd > 0) {
            sign = -1;
        }
        return -sign * rnd;
    }
}
