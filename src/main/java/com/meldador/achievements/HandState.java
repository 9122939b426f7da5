package com.meldador.achievements;

import com.meldador.engine.GameEngine;

/**
 * Hand ranking and drawing odds.
 * For all of the odds and outs methods z is the round: 0 = preflop, 1 = flop.
 * Odds are scaled so that 100000 means 100%.
 */
public final class HandState extends BaseWidget {
    /**
     * rankValue is the hand category, with 4 a straight and -1 not yet evaluated; kickers are
     * ranks 0 (two) to 12 (ace), highest first.
     */
    public int rankValue;
    public int[] kickers = new int[5];

    public HandState(GameEngine poker) {
        super(poker);
        rankValue = -1;
        kickers[0] = -1;
        kickers[1] = -1;
        kickers[2] = -1;
        kickers[3] = -1;
        kickers[4] = -1;
    }

    /**
     * compareWith - compares this object with another HandOdds to determine which is a stronger hand.
     *
     * @return A <code>0</code> is returned if the two hands are tied, a <code>1</code> is returned if the this object is stronger, a <code>-1</code> is returned if the other object is stronger.
     */
    public final int compareWith(HandState other) {
        // first compare the hand categories
        if (rankValue > other.rankValue) {
            return 1;
        } else if (rankValue < other.rankValue) {
            return -1;
        } else // categories are equal, need to compare ranks
        {
            // NOTE: straights need to be special cased because of the wheel straight (5 4 3 2 A)
            if (rankValue != 4 && rankValue == other.rankValue) {
                // Kickers are compared in order, so the first differing one decides; -1 sorts
                // below every rank.
                for (int i = 0; i < 5; i++) {
                    if (kickers[i] > other.kickers[i]) {
                        return 1;
                    } else if (kickers[i] < other.kickers[i]) {
                        return -1;
                    }
                }
            } else if (rankValue == 4 && rankValue == other.rankValue) {
                // A wheel keeps the ace as 12 in kickers[0], so a plain comparison would put it
                // above a six-high straight; these two branches make it lose to any other straight
                // instead.
                if (isWheel() && !other.isWheel() && kickers[0] == 12 && other.kickers[0] >= 0) {
                    return -1;
                } else if (!isWheel() && other.isWheel() && other.kickers[0] == 12 && kickers[0] >= 0) {
                    return 1;
                } else if (kickers[0] > other.kickers[0]) {
                    return 1;
                } else if (kickers[0] < other.kickers[0]) {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * isWheel - checks to see if a HandOdds object is a (5 4 3 2 A) straight
     *
     * @return A <code>boolean</code> is returned
     */
    public final boolean isWheel() {
        // A wheel is stored ace first: 12, 3, 2, 1, 0.
        if (rankValue == 4 && kickers[0] == 12 && kickers[1] == 3 && kickers[2] == 2 && kickers[3] == 1 && kickers[4] == 0) {
            return true;
        }
        return false;
    }

    /**
     * quadsOdds - odds of making four of a kind
     *
     * @return the odds, 100000 when the hand is already made
     */
    public final int quadsOdds(byte[] cards, int z) {
        // cards must have at least five entries, with -1 marking an empty slot; z is 0 or 1 as in
        // the class comment.
        byte rank[] = new byte[13];
        long probabilityN[] = new long[13];

        long temp_probability = 0;
        long probability = 100000;
        byte chance_num = 0;
        long temp_value = 0;
        long temp_value2 = 0;
        int return_value = 0;
        int quads = 0;

        // initialize variables
        for (byte i = 0; i < 13; i++) {
            rank[i] = 0;
            probabilityN[i] = 0;
        }

        // first check for quads
        for (byte i = 0; i < 5; i++) {
            // make sure they are card values (0-51)
            if (cards[i] != -1 && cards[i] < 52) {
                // Counting stops at the first rank to reach four, so later cards are not counted.
                rank[cards[i] % 13]++;

                // check for quads
                if (rank[cards[i] % 13] == 4) {
                    quads = 1;
                    break;
                }
            }
        }

        // an already made hand is 100000
        return_value = 0;
        if (quads == 1) {
            return_value = 100000;
        } else {
            for (byte j = 0; j < 13; j++) {
                // on the flop only ranks needing at most two more cards are counted
                if (z != 1 || (4 - rank[j] <= 2)) {
                    chance_num++;
                    // Example on the flop holding two of a rank: chainProbability(2, 1) is 4255 ×
                    // 2173 / 100000 = 92, about 0.09%.
                    probabilityN[j] = chainProbability(4 - rank[j], z);
                    temp_value = probabilityN[j];
                    temp_value2 = probability;
                    probability = (temp_value2 * temp_value) / 100000;
                    temp_probability += probabilityN[j];
                }
            }

            return_value = (int) combineOdds(temp_probability, probability, probabilityN, chance_num);
        }
        return return_value;
    }

    /**
     * fullHouseOdds - == trips and 1 pair
     *
     * @return the odds, 100000 when the hand is already made
     */
    public final int fullHouseOdds(byte[] cards, int z) {
        byte rank[] = new byte[13];

        long temp_probability = 0;
        long chance_num = 0;
        int return_value = 0;

        // initialize variables
        for (byte i = 0; i < 13; i++) {
            rank[i] = 0;
        }

        // The copy lets the trips be blanked out without changing the caller's array; tripsOdds
        // and onePairOdds only read the cards.
        byte[] doItAgainHand = new byte[5];

        // initialize variables
        for (byte i = 0; i < 5; i++) {
            doItAgainHand[i] = cards[i];
        }
        // first see if we have trips
        temp_probability = tripsOdds(cards, z);

        if (temp_probability == 100000) {
            // find the rank of the trips
            byte cardHigh = -1;
            for (byte i = 0; i < 5; i++) {
                if (doItAgainHand[i] != -1) {
                    rank[doItAgainHand[i] % 13]++;

                    // The first rank to reach three, in card order, is taken as the trips.
                    if (rank[doItAgainHand[i] % 13] >= 3) {
                        cardHigh = (byte) (doItAgainHand[i] % 13);
                        break;
                    }
                }
            }

            if (cardHigh != -1) {
                // remove the trips and look for a pair among the rest
                for (byte i = 0; i < 5; i++) {
                    if (cardHigh == doItAgainHand[i] % 13) {
                        doItAgainHand[i] = -1;
                    }
                }
                temp_probability = onePairOdds(doItAgainHand, z);
            } else {
                temp_probability = 0;
            }
        } else if (temp_probability > 0) {
            // odds of the pair part
            chance_num = onePairOdds(doItAgainHand, z);
            // On the flop unmade trips give a full house only alongside a made pair; otherwise the
            // result is 0.
            if (z == 1 && chance_num < 100000) {
                temp_probability = 0;
            } else {
                // with a made pair the trips odds are the full house odds
                if (chance_num == 100000) {
                } else {
                    // Example: trips 20000 and pair 50000 give 10000.
                    temp_probability = (chance_num * temp_probability) / 100000;
                }
            }
        } else {
            temp_probability = 0;
        }
        return_value = (int) temp_probability;
        return return_value;
    }

    /**
     * flushOdds - odds of making a flush
     *
     * @return the odds, 100000 when the hand is already made
     */
    public final int flushOdds(byte[] cards, int z) {
        int cardsLeft = 0;

        byte suit[] = new byte[4];
        long probabilityN[] = new long[4];
        long temp_value = 0;

        long temp_probability = 0;
        long probability = 100000;
        byte chance_num = 0;
        long temp_value2 = 0;
        int return_value = 0;
        int flush = 0;

        // initialize variables
        for (byte i = 0; i < 4; i++) {
            suit[i] = 0;
            probabilityN[i] = 0;
        }

        // count the cards of each suit
        for (byte i = 0; i < 5; i++) {
            if (cards[i] != -1 && cards[i] <= 52) {
                suit[cards[i] / 13]++;

                // check for flush - have 5 cards of the same suit
                if (suit[cards[i] / 13] == 5) {
                    flush = 1;
                }
            }
        }

        // an already made hand is 100000
        if (flush == 1) {
            return_value = 100000;
        } else {
            byte j = 0;
            while (j < 4) {
                // cards of this suit still left
                cardsLeft = 13 - suit[j];

                // on the flop a suit needs at least 3 cards already
                if (z == 1 && suit[j] < 3) {
                    probabilityN[j] = 0;
                } else {
                    // Example on the flop with three hearts: 10 hearts left, and
                    // chainProbability(10, 1) is 21276 × 19565 / 100000 = 4162, about 4.2%.
                    probabilityN[j] = chainProbability(cardsLeft, z);
                }

                if (probabilityN[j] > 0) {
                    chance_num++;
                    temp_probability += probabilityN[j];
                    temp_value2 = probability;
                    temp_value = probabilityN[j];
                    probability = (temp_value2 * temp_value / 100000);
                }
                j++;
            }
            if (flush == 1) {
                return_value = 100000;
            } else {
                // Four entries are combined, one per suit.
                return_value = (int) combineOddsWide(temp_probability, probability, probabilityN, chance_num);
            }

        }

        return return_value;
    }

    /**
     * straightOdds - odds of making a straight, or a straight flush when flush_straight is set
     *
     * @return the odds, 100000 when the hand is already made
     */
    public final int straightOdds(byte[] cards, int z, boolean flush_straight) {
        // For each card i, straightRanks[i] lists the distinct ranks that can share a five-rank
        // window with it, cardsInRun[i] counts them and runSpan[i] is the widest distance from
        // card i's rank.
        byte[] cardsInRun = new byte[5];
        byte[][] straightRanks = new byte[5][5];
        byte[] cardsRank = new byte[13];
        byte[] runSpan = new byte[5];
        long probabilityN[] = new long[5];

        for (byte idx = 0; idx < 13; idx++) {
            cardsRank[idx] = 0;
        }

        for (byte jdx = 0; jdx < 5; jdx++) {
            cardsInRun[jdx] = 0;
            runSpan[jdx] = 0;
            probabilityN[jdx] = 0;
            for (byte kdx = 0; kdx < 5; kdx++) {
                straightRanks[jdx][kdx] = -1;
            }
        }

        long temp_probability = 0;
        long probability = 100000;
        byte chance_num = 0;
        int straight = 0;

        if (!flush_straight) {
            for (byte i = 0; i < 5; i++) {
                if (cards[i] != -1) {
                    cardsRank[cards[i] % 13]++;
                }
            }
        }

        // for each card collect the distinct ranks that can share a straight with it (the ace also plays low)
        for (byte i = 0; i < 5; i++) {
            if (cards[i] != -1 && cards[i] <= 52) {
                byte baseRank = (byte) (cards[i] % 13);
                runSpan[i] = 0;
                cardsInRun[i] = 1;
                byte runSize = 1;
                straightRanks[i][0] = baseRank;
                for (byte j = 0; j < 5; j++) {
                    if (cards[j] != -1 && cards[j] <= 52) {
                        byte otherRank = (byte) (cards[j] % 13);
                        // For a straight flush only cards of card i's suit join its group.
                        if (otherRank != baseRank && (!flush_straight || cards[j] / 13 == cards[i] / 13)) {
                            byte span = (byte) Math.abs(baseRank - otherRank);
                            // A distance below 5 keeps both ranks inside one window, e.g. 5 and 9
                            // (ranks 3 and 7) are 4 apart; an ace also joins ranks 0 to 3 for the
                            // wheel.
                            if (span < 5 || baseRank == 12 && otherRank <= 3 || baseRank <= 3 && otherRank == 12) {
                                // the rank must also fit with every rank already in the group
                                int fits = 1;
                                for (byte k = 0; k < runSize; k++) {
                                    byte runRank = (byte) (straightRanks[i][k] % 13);
                                    if (runRank == otherRank) {
                                        fits = 0;
                                        break;
                                    }
                                    if (Math.abs(otherRank - runRank) >= 5) {
                                        if ((otherRank != 12 || runRank > 3) && (otherRank > 3 || runRank != 12)) {
                                            fits = 0;
                                            break;
                                        }
                                    } else if (Math.abs(baseRank - runRank) >= 5 && (baseRank != 12 || runRank > 3) && (baseRank > 3 || runRank != 12)) {
                                        fits = 0;
                                        break;
                                    }
                                }
                                if (fits == 1) {
                                    cardsInRun[i]++;
                                    straightRanks[i][runSize] = otherRank;
                                    runSize++;
                                    // an ace with a low card counts as the low end of the wheel
                                    if (baseRank == 12 && otherRank <= 3) {
                                        // The ace then counts as rank -1, so ace and 5 (rank 3)
                                        // are 4 apart.
                                        span = (byte) (otherRank + 2 - 1);
                                    } else if (otherRank == 12 && baseRank <= 3) {
                                        span = (byte) (baseRank + 2 - 1);
                                    }
                                    if (span > runSpan[i]) {
                                        runSpan[i] = span;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        evaluate:
        for (byte i = 0; i < 5; i++) {
            // On the flop a group needs three ranks already, as only two cards can follow.
            if (cardsInRun[i] > 0 && (z != 1 || cardsInRun[i] >= 3)) {
                if (i > 0) {
                    // skip a group that contains every rank of an earlier group
                    int unique = 1;
                    for (byte j = 0; j < i; j++) {
                        byte notShared = cardsInRun[j];
                        for (byte k = 0; k < 5; k++) {
                            if (straightRanks[j][k] != -1 && (straightRanks[j][k] == straightRanks[i][0] || straightRanks[j][k] == straightRanks[i][1]
                                    || straightRanks[j][k] == straightRanks[i][2] || straightRanks[j][k] == straightRanks[i][3]
                                    || straightRanks[j][k] == straightRanks[i][4])) {
                                notShared--;
                            }
                        }
                        if (notShared == 0) {
                            unique = 0;
                            break;
                        }
                    }
                    if (unique == 0) {
                        continue evaluate;
                    }
                }

                // spanLeft counts the windows that still hold the whole group, e.g. 7-8-9 (span 2)
                // fits 5-9, 6-10 and 7-J, so 3; the same group gives needed 2 and outs 4.
                long spanLeft = 5 - runSpan[i];
                byte needed = (byte) (5 - cardsInRun[i]);
                byte outs = (byte) (9 - runSpan[i] - cardsInRun[i]);
                if (needed == 0) {
                    // Five distinct ranks in one window is a made straight, and the break stops
                    // the scan.
                    straight = 1;
                    break;
                }
                if (z == 1 && needed > 2) {
                    probabilityN[i] = 0;
                } else {
                    if (flush_straight) {
                        probabilityN[i] = chainProbability(outs, z);
                    } else {
                        if (z == 0) {
                            if (needed == 4) {
                                // Each factor is the chance of hitting one needed rank that has
                                // four copies: 4/50 is 8000, then 4/49, 4/48 and 4/47; the last
                                // step doubles the product.
                                probabilityN[i] = (400000L * 100000L) / 5000000L;
                                probabilityN[i] = probabilityN[i] * ((400000L * 100000L) / 4900000L) / 100000L;
                                probabilityN[i] = probabilityN[i] * ((400000L * 100000L) / 4800000L) / 100000L;
                                probabilityN[i] = probabilityN[i] * ((400000L * 100000L) / 4700000L) / 100000L;
                                probabilityN[i] = probabilityN[i] * 200000L / 100000L;
                            } else if (needed == 3) {
                                probabilityN[i] = (400000L * 100000L) / 5000000L;
                                probabilityN[i] = probabilityN[i] * ((400000L * 100000L) / 4900000L) / 100000L;
                                probabilityN[i] = probabilityN[i] * ((400000L * 100000L) / 4800000L) / 100000L;
                                probabilityN[i] = probabilityN[i] * 200000L / 100000L;
                            } else if (needed == 2) {
                                probabilityN[i] = (400000L * 100000L) / 5000000L;
                                probabilityN[i] = probabilityN[i] * ((400000L * 100000L) / 4900000L) / 100000L;
                                probabilityN[i] = probabilityN[i] * 200000L / 100000L;
                            } else {
                                probabilityN[i] = (400000L * 100000L) / 5000000L;
                            }
                        } else if (needed == 2) {
                            // Example on the flop with 7-8-9: 8510 × 8695 / 100000 = 739, doubled
                            // to 1478, then times spanLeft 3 gives 4434, about 4.4%.
                            probabilityN[i] = (400000L * 100000L) / 4700000L;
                            probabilityN[i] = probabilityN[i] * ((400000L * 100000L) / 4600000L) / 100000L;
                            probabilityN[i] = probabilityN[i] * 200000L / 100000L;
                        } else {
                            probabilityN[i] = (400000L * 100000L) / 4700000L;
                        }
                        // weight by how many straights the group can still make
                        probabilityN[i] = probabilityN[i] * (spanLeft * 100000L) / 100000L;
                    }
                    // Only values strictly between 0 and 100000 are combined, so a group that
                    // computes to 100000 adds nothing.
                    if (probabilityN[i] > 0 && probabilityN[i] < 100000) {
                        chance_num++;
                        temp_probability += probabilityN[i];
                        probability = (probability * probabilityN[i] / 100000);
                    }
                }
            }
        }

        if (straight == 1) {
            return 100000;
        }
        // No group contributed, so there is nothing to combine.
        if (chance_num == 0) {
            return 0;
        }
        return (int) combineOddsWide(temp_probability, probability, probabilityN, chance_num);
    }

    /**
     * tripsOdds - == 3 of a kind and a kicker
     *
     * @return the odds, 100000 when the hand is already made
     */
    public final int tripsOdds(byte[] cards, int z) {
        long cardCount = 0;
        byte needed = 0;

        byte rank[] = new byte[13];
        long probabilityN[] = new long[13];

        long temp_probability = 0;
        long probability = 100000;
        byte chance_num = 0;
        long temp_value = 0;
        long temp_value2 = 0;
        int return_value = 0;
        int trips = 0;

        for (byte i = 0; i < 13; i++) {
            probabilityN[i] = 0;
            rank[i] = 0;
        }

        // 3 cards of the same rank
        for (byte i = 0; i < 5; i++) {
            // make sure they are card values (0-51)
            if (cards[i] != -1 && cards[i] <= 52) {
                rank[cards[i] % 13]++;

                // check for trips
                if (rank[cards[i] % 13] == 3) {
                    trips = 1;
                    break;
                }
            }
        }

        return_value = 0;

        if (trips == 1) {
            return_value = 100000;
        } else {
            for (byte j = 0; j < 13; j++) {
                // Only ranks already held are counted here, unlike onePairOdds, which counts all
                // thirteen.
                if (rank[j] > 0) {
                    if (rank[j] >= 3) {
                        trips = 1;
                        break;
                    }
                    if (z != 1 || (3 - rank[j] <= 2)) {
                        // cards of this rank still left and cards still needed
                        cardCount = 4 - rank[j];
                        needed = (byte) (3 - rank[j]);
                        if (z == 0) {
                            if (needed == 2) {
                                // Preflop with one of the rank held (3 left): 94000 × 95918 /
                                // 100000 = 90162 for missing, so 9838.
                                temp_value = ((50 - cardCount) * 100000);
                                temp_value = (temp_value * 100000) / 5000000;
                                temp_value2 = ((49 - (cardCount - 1)) * 100000);
                                temp_value2 = (temp_value2 * 100000) / 4900000;
                                probabilityN[j] = 100000 - ((temp_value * temp_value2) / 100000);
                            } else {
                                // Preflop with a pair held (2 left): 100000 - 96000 = 4000.
                                temp_value = ((50 - cardCount) * 100000);
                                probabilityN[j] = 100000 - ((temp_value * 100000) / 5000000);
                            }
                        } else {
                            if (needed == 2) {
                                // On the flop with one held (3 left): 6382 × 4347 / 100000 = 277.
                                temp_value = (cardCount * 100000);
                                temp_value = (temp_value * 100000) / 4700000;
                                temp_value2 = ((cardCount - 1) * 100000);
                                temp_value2 = (temp_value2 * 100000) / 4600000;
                                probabilityN[j] = ((temp_value * temp_value2) / 100000);
                            } else {
                                // On the flop with a pair held (2 left): 95744 × 95652 / 100000 =
                                // 91581 for missing, so 8419, about 8.4%.
                                temp_value = ((47 - cardCount) * 100000);
                                temp_value = (temp_value * 100000) / 4700000;
                                temp_value2 = ((46 - cardCount) * 100000);
                                temp_value2 = (temp_value2 * 100000) / 4600000;
                                probabilityN[j] = 100000 - ((temp_value * temp_value2) / 100000);
                            }
                        }
                        // check that the number is greater than 0
                        if (probabilityN[j] > 0) {
                            chance_num++;
                            temp_probability += probabilityN[j];
                            temp_value2 = probability;
                            temp_value = probabilityN[j];
                            probability = (temp_value2 * temp_value / 100000);
                        }
                    }
                }
            }

            if (trips == 1) {
                return_value = 100000;
            } else {
                return_value = (int) combineOdds(temp_probability, probability, probabilityN, chance_num);
            }

        }
        return return_value;
    }

    /**
     * twoPairOdds - 2 pair and 1 kicker
     *
     * @return the odds, 100000 when the hand is already made
     */
    public final int twoPairOdds(byte[] cards, int z) {
        byte rank[] = new byte[13];

        int return_value = 0;
        int pair = 0;
        int two_pair = 0;

        for (byte i = 0; i < 13; i++) {
            rank[i] = 0;
        }

        for (byte i = 0; i < 5; i++) {
            // make sure they are card values (0-51)
            if (cards[i] != -1 && cards[i] < 52) {
                rank[cards[i] % 13]++;

                // check for pairs
                if (pair == 0 && rank[cards[i] % 13] == 2) {
                    pair = 1;
                } else if (pair == 1 && rank[cards[i] % 13] == 2) {
                    // Only a second rank reaching exactly two marks two pair; a third card of the
                    // first pair's rank makes its count 3, not a new pair.
                    two_pair = 1;
                    break;
                }
            }
        }

        return_value = 0;
        byte[] doItAgainHand = new byte[5];

        // initialize variables
        for (byte i = 0; i < 5; i++) {
            doItAgainHand[i] = cards[i];
        }

        if (two_pair == 1) {
            return_value = 100000;
        } else if (pair == 1) // one pair is made, find the odds of a second one
        {
            byte cardHigh = -1;
            for (byte i = 0; i < 13; i++) {
                // check rank array for a pair
                if (rank[i] >= 2) {
                    // found the pair
                    cardHigh = i;
                    break;
                }
            }

            if (cardHigh != -1) {
                // remove the pair cards from the doItAgainHand array
                for (byte i = 0; i < 5; i++) {
                    if (doItAgainHand[i] != -1 && cardHigh == doItAgainHand[i] % 13) {
                        doItAgainHand[i] = -1;
                    }
                }

                // What is left after the pair is blanked is scored for a second pair.
                return_value = onePairOdds(doItAgainHand, z);
            } else {
                return_value = 0;
            }
        } else {
            // no pair yet: odds of one pair, then of another pair without the first card
            long probability;
            long temp_probability = 0;
            return_value = 0;
            probability = onePairOdds(doItAgainHand, z);

            for (byte i = 0; i < 5; i++) {
                if (doItAgainHand[i] != -1) {
                    doItAgainHand[i] = -1;
                    break;
                }
            }

            temp_probability = onePairOdds(doItAgainHand, z);
            if (probability == 100000) {
                return_value = (int) temp_probability;
            } else {
                // Example: 15511 × 11756 / 100000 = 1823.
                temp_probability = (probability * temp_probability / 100000);
                return_value = (int) temp_probability;
            }
        }
        return return_value;
    }

    /**
     * onePairOdds - 2 of a kind and 3 kickers
     *
     * @return the odds, 100000 when the hand is already made
     */
    public final int onePairOdds(byte[] cards, int z) {
        byte cardsLeft = 0;
        byte needed = 0;

        byte rank[] = new byte[13];
        long probabilityN[] = new long[13];

        long return_value = 0;
        int pair = 0;

        for (byte i = 0; i < 13; i++) {
            probabilityN[i] = 0;
            rank[i] = 0;
        }

        long temp_probability = 0;
        long probability = 100000;
        byte chance_num = 0;
        long temp_value = 0;
        long temp_value2 = 0;

        for (byte i = 0; i < 5; i++) {
            // make sure they are card values (0-51)
            if (cards[i] != -1 && cards[i] <= 52) {
                // Counting stops at the first pair, so any hand holding a pair, trips included,
                // returns 100000.
                rank[cards[i] % 13]++;

                // check for pair
                if (rank[cards[i] % 13] == 2) {
                    pair = 1;
                    break;
                }
            }
        }

        if (pair == 1) {
            return_value = 100000;
        } else {
            // find the probability of getting a pair
            for (byte i = 0; i < 13; i++) {
                // check rank array for a pair
                if (rank[i] >= 2) {
                    // found the pair
                    pair = 1;
                    break;
                }

                // cards of this rank still left and cards still needed
                cardsLeft = (byte) (4 - rank[i]);
                needed = (byte) (2 - rank[i]);
                // On the flop a rank not held needs both remaining cards: chainProbability(4, 1)
                // is 8510 × 6521 / 100000 = 554.
                if (z == 1 && needed == 2) {
                    probabilityN[i] = chainProbability(cardsLeft, z);
                } else if (z == 0) {
                    // Preflop every rank uses the chance of missing it on two draws; a rank not
                    // held (4 left) gives 100000 - 92000 × 91836 / 100000 = 15511.
                    temp_value = ((50 - cardsLeft) * 100000);
                    temp_value = (temp_value * 100000) / 5000000;
                    temp_value2 = ((49 - cardsLeft) * 100000);
                    temp_value2 = (temp_value2 * 100000) / 4900000;
                    probabilityN[i] = 100000 - ((temp_value * temp_value2) / 100000);
                } else {
                    // On the flop a held rank (3 left) gives 100000 - 93617 × 93478 / 100000 =
                    // 12489, about 12.5%.
                    temp_value = ((47 - cardsLeft) * 100000);
                    temp_value = (temp_value * 100000) / 4700000;
                    temp_value2 = ((46 - cardsLeft) * 100000);
                    temp_value2 = (temp_value2 * 100000) / 4600000;
                    probabilityN[i] = 100000 - ((temp_value * temp_value2) / 100000);
                }
                // check that the number is greater than 0
                if (probabilityN[i] > 0) {
                    chance_num++;
                    temp_probability += probabilityN[i];
                    temp_value = probabilityN[i];
                    temp_value2 = probability;
                    probability =
                            (temp_value2 * temp_value / 100000);
                }
            }

            if (pair == 1) {
                return_value = 100000;
            } else {
                return_value = combineOdds(temp_probability, probability, probabilityN, chance_num);
            }
        }

        // pair hand is 100000
        return (int) return_value;
    }

    /**
     * combineOdds - combines the odds of the separate draws over the 13 ranks
     *
     * @param probability - the product of the separate draw odds
     */
    private long combineOdds(long temp_probability, long probability, long[] probabilityN, int chance_num) {
        long return_value = 0;
        int part_hand_calc = 0;

        // with two draws the odds are the sum minus their product,
        // with more the pairwise products are subtracted as well
        if (chance_num > 2) {
            // Zero entries are skipped, so only draws with positive odds add pairwise terms.
            for (byte x = 0; x < 13; x++) {
                for (byte y = (byte) (x + 1); y < 13; y++) {
                    if (probabilityN[x] > 0 && probabilityN[y] > 0) {
                        part_hand_calc += (probabilityN[x] * probabilityN[y] / 100000);
                    }
                }
            }
            return_value = ((temp_probability - probability) - part_hand_calc);
        } else if (chance_num == 2) {
            // Example: 20000 and 10000 give 30000 - 2000 = 28000.
            return_value = (temp_probability - probability);
        } else if (chance_num == 1) {
            for (byte i = 0; i < 13; i++) {
                if (probabilityN[i] > 0) {
                    // With one draw its own odds are returned unchanged.
                    return probabilityN[i];
                }
            }
        } else {

            return_value = 0;
        }
        return return_value;
    }

    // same as combineOdds but over 4 entries and with a long count
    public final long combineOddsWide(long temp_probability, long probability, long[] probabilityN, long chance_num) {
        long return_value = 0;
        long part_hand_calc = 0;

        // with two draws the odds are the sum minus their product,
        // with more the pairwise products are subtracted as well
        if (chance_num > 2) {
            for (byte x = 0; x < 4; x++) {
                for (byte y = (byte) (x + 1); y < 4; y++) {
                    if (probabilityN[x] > 0 && probabilityN[y] > 0) {
                        part_hand_calc += (probabilityN[x] * probabilityN[y] / 100000);
                    }
                }
            }
            return_value = ((temp_probability - probability) - part_hand_calc);
        } else if (chance_num == 2) {
            return_value = (temp_probability - probability);
        } else if (chance_num == 1) {
            for (byte i = 0; i < 4; i++) {
                if (probabilityN[i] > 0) {
                    return probabilityN[i];
                }
            }
        } else {

            return_value = 0;
        }
        return return_value;
    }

    /**
     * chainProbability - multiplies the odds of drawing one of the remaining cards on up to 5 successive draws
     *
     * @return a <code>long</code> number is returned, which is the probabilty scaled to 100000
     */
    public final long chainProbability(long probability_chance, long z) {
        long chance_func[] = {100000, 100000, 100000, 100000, 100000};
        long total_prob = 100000;
        // cards_remain > 45 allows five draws from 50 preflop but only two from 47 on the flop; a
        // probability_chance of 0 or less runs none and gives 100000.
        long temp_var = 0, cards_remain = 50;

        // unseen cards in the deck
        if (z == 0) {
            cards_remain = 50;
        } else {
            cards_remain = 47;
        }

        // at most 5 draws
        for (byte i = 0; (probability_chance - i) > 0 && cards_remain > 45 && i < 5; i++) {
            temp_var = ((probability_chance - (i)) * 100000);
            chance_func[i] = (temp_var * 100000) / (cards_remain * 100000);
            cards_remain--;
        }

        // multiply the odds of each draw together
        for (byte i = 0; i < 5; i++) {
            // Entries not filled stay 100000 and leave the product unchanged.
            temp_var = chance_func[i];
            total_prob = (temp_var * total_prob) / 100000;
        }
        return total_prob;
    }

    public static String formatPercent(int odds) {
        String formattedPercent = null;
        int isNumber = 0;
        String pctLabel = "%";

        // Anything above 100000 also shows as 100%; zero and negative odds show 0%.
        if (odds >= 100000) {
            formattedPercent = "100" + pctLabel;
        } else if (odds > 0) {
            String roundNum = "";
            char[] extraZero = {};
            Integer neg = new Integer(100000);
            // Odds below 100000 have at most five digits, so the padded string always has six,
            // where digits 0 to 2 are the whole percent.
            int zeroCount = neg.toString().length() - new Integer(odds).toString().length();

            // pad with leading zeros up to the length of 100000
            extraZero = new char[zeroCount];
            for (byte i = 0; i < zeroCount; i++) {
                extraZero[i] = '0';
            }

            roundNum = new String(extraZero, 0, zeroCount).concat(new Integer(odds).toString());

            // first three digits are the percent, the fourth rounds it
            isNumber = Integer.parseInt(roundNum.substring(0, 3));
            // Examples: 4162 becomes "004162", so 4%; 500 becomes "000500" and rounds up to 1%;
            // 450 gives "<1%"; 99999 rounds to 100%.
            if ((Integer.parseInt(roundNum.substring(3, 4))) >= 5) {
                ++isNumber;
            }

            if (isNumber >= 1) {
                formattedPercent = (new Integer(isNumber).toString()) + pctLabel;
            } else {
                formattedPercent = "<1" + pctLabel;
            }
        } else {
            // zero = 0%
            formattedPercent = new String("0" + pctLabel);
        }
        return formattedPercent;
    }

    /**
     * rc holds two hole cards; if either one is -1 the result is 380.
     */
    public static short startingHandIndex(byte[] rc) {
        short idHand = 0;
        int suited = 0;
        int foundRc = 0;

        // Hands are numbered from 446: AA 446, AKs 447, AKo 448, AQs 449, down to 22 at 614, one
        // number for each of the 169 starting hands.
        short rankCnt = 446;

        if (rc[0] == -1 || rc[1] == -1) {
            idHand = 380;
        } else {
            byte firstRank = (byte) (rc[0] % 13);
            byte secondRank = (byte) (rc[1] % 13);
            // used for flush draws
            if ((rc[0] / 13) == (rc[1] / 13)) {
                suited = 1;
            } else {
                suited = 0;
            }

            // walk all starting hands from the top down, counting up to the dealt one
            for (short topCard = 12; topCard >= 0 && foundRc != 1; topCard--) {
                for (short lowCard = topCard; lowCard >= 0; lowCard--) {
                    if (topCard == lowCard) {
                        // pairs below aces take one slot
                        if (topCard != 12 && lowCard != 12 && topCard == lowCard) {
                            rankCnt++;
                        }

                        if (firstRank == topCard && secondRank == lowCard) {
                            foundRc = 1;
                            break;
                        }
                    } else {
                        // suited slot
                        rankCnt++;

                        // Either card order matches, so ace-king and king-ace give the same
                        // number.
                        if (suited == 1 && ((firstRank == topCard && secondRank == lowCard) || (firstRank == lowCard && secondRank == topCard))) {
                            foundRc = 1;
                            break;
                        }

                        // offsuit slot
                        rankCnt++;

                        if (suited == 0 && ((firstRank == topCard && secondRank == lowCard) || (firstRank == lowCard && secondRank == topCard))) {
                            foundRc = 1;
                            break;
                        }
                    }
                }
            }
            idHand = rankCnt;
        }
        return idHand;
    }
}
