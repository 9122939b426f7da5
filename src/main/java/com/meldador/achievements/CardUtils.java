/*
 * Deals from a single 52-card deck: shuffle fills order with a random permutation of 0 to 51, and
 * drawCard hands the cards out in sequence, tracking the next slot in position. shuffle must run
 * before drawing, since a new deck's order holds only -1.
 */
package com.meldador.achievements;

import com.meldador.engine.GameEngine;
import java.util.Random;

public final class CardUtils {
    public int[] order;
    public int position;

    public CardUtils(GameEngine game) {
        this.position = 0;
        reset();
    }

    private void reset() {
        this.order = new int[52];
        for (byte i = 0; i < 52; i = (byte) (i + 1)) {
            this.order[i] = -1;
        }
    }

    public final void shuffle() {
        this.position = 0;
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
            // skip counts only cards still available, because the && short-circuits past taken
            // slots; for example, with card 0 taken and randIndex 1, j stops at 2.
            while ((j < 52) && ((avail[j] == -1) || (skip++ < randIndex))) {
                j++;
            }
            this.order[i] = j;
            avail[j] = -1;
        }
    }

    public final byte drawCard() {
        int card = -1;

        if (this.position < 52) {
            card = this.order[(this.position++)];
        }
        // Returns -1 once all 52 cards are drawn; card values 0 to 51 fit in a byte unchanged.
        return (byte) card;
    }

    public static String rankName(int rank, GameEngine game) {
        String label = null;
        if (rank < 9) {
            label = new Integer(rank + 2).toString();
        } else {
            switch (rank) {
                case 9:
                    label = game.strings[28];
                    break;
                case 10:
                    label = game.strings[29];
                    break;
                case 11:
                    label = game.strings[30];
                    break;
                case 12:
                    label = game.strings[31];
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
        // Returns a value from 0 to limit - 1: a positive remainder is returned as is, and zero or
        // a negative remainder is negated; a limit of 0 throws ArithmeticException.
        return -sign * rnd;
    }

    public static int next(int limit) {
        return randomInt(limit);
    }

    public static int randomBelow(int limit) {
        return randomInt(limit);
    }
}
