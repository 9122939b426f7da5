package com.meldador.holdem;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;
import com.meldador.game.round.RoundController;
import com.meldador.game.round.TourneyFlow;

/**
 * Seat 0 is handled apart from the others: only its actions reach autoPlayer and the announcer,
 * its chip count decides in phase 19 whether play goes on, it receives every payout when
 * pooledChips is set, and removeBustedSeats never unseats it.
 */
public final class HoldemTable
 extends GameView
{
    public GameActivity game;
    /**
     * Current step of runStateMachine: 0 picks a starting big blind, 1 starts a hand, 2 deals hole
     * cards, 3 and 6 show tutorial odds, 4, 7, 9 and 11 are betting rounds, 5, 8 and 10 deal board
     * cards, 12 to 15 cover showdown and payout, and 16 to 19 run after the payout.
     */
    public byte phase;
    /**
     * Tick counter. For phases up to 11, runStateMachine only decrements it while it is zero or
     * more, so setting it to 40 holds the table for 41 ticks before the phase body runs; phases 12
     * and above run every tick and count it down themselves, using 150 for showdown and payout and
     * 200 for announcer waits.
     */
    public int timer;
    /**
     * Set when no further betting is possible, in which case the betting phases are skipped and
     * the remaining board cards are dealt straight through; nextSeat and updateBettingFlags set
     * it, and updateBettingFlags also clears it.
     */
    public boolean roundOver;
    /**
     * Keeps the tutorial odds panel in phases 3 and 6 from being filled more than once; cleared
     * when those phases move on and at each new hand.
     */
    public boolean oddsComputed;
    public boolean tableReady;
    /**
     * Toggle used by phase 19 to track a wait on the announcer; it stays false while the 200-tick
     * wait for the current message runs.
     */
    public boolean started;
    /**
     * Gate for dealing: checkRoundComplete and phases 5, 8 and 10 draw a card only while it is
     * true and clear it after each draw, so the next card waits until it is set true again; the
     * table itself sets it when betting ends or when fewer than two seats can still bet.
     */
    public boolean cardsUpdated;
    /**
     * While true, runStateMachine returns false without running the phase; set when a betting
     * round needs the acting seat's decision and cleared by placeAction once a bet is accepted.
     */
    public boolean awaitingAction;
    /**
     * Set true by buildSidePots and cleared by placeAction and at the start of each hand.
     */
    public boolean pendingLayout;
    public CardHand board;// the common cards
    public Deck deck;
    /**
     * Six seats created in the constructor and indexed 0 to 5; every seat walk wraps between 5 and
     * 0.
     */
    public PlayerSeat seats[] = new PlayerSeat[6];
    /**
     * Marks seats that removeBustedSeats took out; rotateBlinds reads the previous big blind's
     * entry, and phase 1 clears every entry.
     */
    public boolean eliminated[] = new boolean[6];
    /**
     * For each seat, the index of the HAND_MASKS entry that produced its stored best hand in the
     * last evaluateSeatHand call.
     */
    public int bestHandRank[] = new int[6];
    /**
     * Hands dealt since resetHand, counted only while the autoPlay setting is off; drives the
     * blind doubling every blindRaiseInterval hands.
     */
    public int handCount;
    /**
     * Seat indexes of the button and blinds, moved each hand by rotateBlinds; smallBlindSeat is -1
     * when no small blind is posted.
     */
    public byte dealerSeat;
    public byte smallBlindSeat;
    public byte bigBlindSeat;
    public byte actingSeat;// the player seat now acting
    public byte potIndex;// the index of the pot with which we're working now
    /**
     * Set by findPreviousSeat to the seat just before the first actor, so that when this seat's
     * action is accepted placeAction sets bettingClosed.
     */
    public byte lastSeat;// last player seat to act in betting round
    public int streetIndex;
    /**
     * Seat whose action was last accepted, or -1 at the start of a hand or street.
     */
    public byte lastActed;
    public boolean boardDirty;
    public boolean animationPending;
    /**
     * True once lastSeat has acted this round; a betting phase then ends as soon as the acting
     * seat has matched currentBet.
     */
    public boolean bettingClosed;
    /**
     * Limits awardPots to one run per hand; cleared in phase 1.
     */
    private boolean potsAwarded;
    /**
     * Highest per-seat round total that another seat has matched; buildSidePots refunds anything
     * above it as an uncalled bet. Example: A bets 100 and B goes all-in for 60, so matchedBet
     * becomes 60 and A gets 40 back.
     */
    public int matchedBet;
    /**
     * Round total every seat must reach to stay in without going all-in; applyBet raises it and
     * each new street resets it to 0.
     */
    public int currentBet;
    /**
     * Minimum raise: a raise is refused when its whole amount is below this, a full raise sets it
     * to the raise size, an all-in raise can only increase it, and each new street sets it to the
     * big blind.
     */
    public int toCall;
    /**
     * Index into SMALL_BLINDS and BIG_BLINDS, read from settings in the constructor.
     */
    public int blindLevel;
    /**
     * Chips in the middle, written to string 631 whenever it changes.
     */
    public int pot;
    /**
     * Main pot at index 0 and side pots after it; buildSidePots fills only indexes 0 to 4 because
     * potIndex stops at 4.
     */
    public int potAmounts[] = new int[6];
    /**
     * Winners of each pot as chosen by awardPots, with potSeatCounts giving how many entries of
     * each row are valid.
     */
    public byte potSeats[][] = new byte[5][6];
    public int potSeatCounts[] = new int[6];
    public int timerDelay;
    /**
     * Seat that first put in more than a call this round, or -1.
     */
    public int firstBettor;
    /**
     * actionCount counts raises, exact calls and all-ins; blindActionCount counts actions by the
     * dealer and by the big blind before any board card; both reset at each street.
     */
    public int actionCount;
    public int blindActionCount;
    /**
     * Read from settings; mode 2 treats the current screen as a TourneyFlow and records finish
     * order, and mode 0 enables the tutorial branches.
     */
    public int gameMode;
    /**
     * Current blinds, doubled by phase 1 on schedule.
     */
    public int smallBlind;
    public int bigBlind;
    public int rebuyDelay;
    /**
     * Hands between blind doublings, set to 15 by resetHand.
     */
    public int blindRaiseInterval;
    private Announcer announcer;
    /**
     * Created only when the autoPlay setting is off, and every use checks that setting again; it
     * receives integer codes through play at fixed points of a hand.
     */
    private AutoPlayer autoPlayer;
    /**
     * Counts entries into phase 1; with GameConfig.fastMode on, the fourth and later entries
     * return false without starting a hand.
     */
    public int idleTicks;

    /**
     * Counts how many seat-with-chips steps after the dealer reach seat i, so the first such seat
     * gives 0, and returns -1 if i is not reached within seven steps. Example: dealer 0 with seats
     * 1 and 2 holding chips gives 1 for i = 2. The flag argument is not read.
     */
    public final int stepsToSeat(int i, boolean flag)
    {
        byte byte0 = dealerSeat;
        byte j = -1;
        do
        {
            byte0 = nextSeatWithChips(byte0);
            j++;
        } while(byte0 != i && j <= 6);

        if(j > 6)
            return -1;
        else
            return j;
    }

    /**
     * Advances the big blind to the next seat with chips and derives the small blind and dealer
     * from it; does nothing with fewer than two seated seats.
     */
    private void rotateBlinds()
    {
        byte byte0;
        if((byte0 = countActiveSeats(false)) < 2)
            return;
        byte byte1 = bigBlindSeat;
        bigBlindSeat = nextSeatWithChips(bigBlindSeat);
        // Heads-up, the seat after the new big blind takes both the small blind and the button.
        // Example: only seats 0 and 3 seated with the big blind at 0 gives big blind 3, small
        // blind and dealer 0.
        if(byte0 == 2)
        {
            smallBlindSeat = nextSeatWithChips(bigBlindSeat);
            dealerSeat = smallBlindSeat;
            refreshMarkers();
            return;
        }
        // A small blind is posted only when the previous big blind's seat is not marked
        // eliminated; otherwise smallBlindSeat is -1.
        if(!eliminated[byte1])
        {
            // small blind goes to the seat just before the big blind
            byte byte2 = bigBlindSeat;
            byte byte3;
            // Walks the whole ring from the big blind, keeping the seat visited just before the
            // walk returns to it.
            do
                byte3 = byte2;
            while((byte2 = nextSeatWithChips(byte2)) != bigBlindSeat);
            smallBlindSeat = byte3;
        } else
        {
            smallBlindSeat = -1;
        }
        // The dealer is the seat just before the small blind, or just before the big blind when
        // there is none. Example: seats 0 to 3 with chips and old big blind 1 give big blind 2,
        // small blind 1 and dealer 0.
        byte byte2 = bigBlindSeat;
        byte byte3;
        do
            byte3 = byte2;
        while((byte2 = nextSeatWithChips(byte2)) != bigBlindSeat && byte2 != smallBlindSeat);
        dealerSeat = byte3;
        refreshMarkers();
    }

    /**
     * Sets the flag on all six marker widgets, then gives the dealer, small blind and big blind
     * seats their images and clears their flags. All three share a seat's dealerWidget and are
     * applied in that order, so heads-up the small blind icon replaces the dealer marker on the
     * same seat.
     */
    public final void refreshMarkers()
    {
        for(char c = '\0'; c < '\006'; c++)
            game.setFlag(seats[c].dealerWidget);

        game.setImageByName(seats[dealerSeat].dealerWidget, "dealer_marker");
        game.clearFlag(seats[dealerSeat].dealerWidget);
        if(smallBlindSeat != -1 && seats[smallBlindSeat].active)
        {
            game.setImageByName(seats[smallBlindSeat].dealerWidget, "small_blind_icon");
            game.clearFlag(seats[smallBlindSeat].dealerWidget);
        }
        if(bigBlindSeat != -1 && seats[bigBlindSeat].active)
        {
            game.setImageByName(seats[bigBlindSeat].dealerWidget, "big_blind_icon");
            game.clearFlag(seats[bigBlindSeat].dealerWidget);
        }
    }

    private void setSeatState(int i, int j)
    {
        seats[i].phase = j;
    }

    /**
     * False for any index outside 0 to 5 or an empty or unseated entry, so callers may pass -1.
     */
    private boolean isSeated(int i)
    {
        if(i >= '\006' || i < 0)
            return false;
        if(seats[i] != null && seats[i].seated)
            return true;
        return false;
    }

    /**
     * Counts seated seats, or with flag set only those still active in the hand.
     */
    public final byte countActiveSeats(boolean flag)
    {
        byte byte1 = 0;
        for(byte byte0 = 0; byte0 < 6; byte0++)
            if(seats[byte0].seated && (!flag || seats[byte0].active))
                byte1++;

        return byte1;
    }

    /**
     * Returns the next seated, active seat after byte0 in index order, wrapping from 5 to 0 and
     * ignoring chips; if the walk reaches byte0 before finding one, byte0 is returned.
     */
    private byte nextSeat(byte byte0)
    {
        boolean flag = false;
        byte byte1 = byte0;
        do
        {
            if(++byte1 >= '\006')
                byte1 = 0;
            if(isSeated(byte1) && seats[byte1].active)
                flag = true;
        } while(byte1 != byte0 && !flag);
        // Getting back to the start while more than one seat is active marks the round as over.
        if(byte1 == byte0 && countActiveSeats(true) > 1)
            roundOver = true;
        return byte1;
    }

    /**
     * Repeats nextSeat until it lands on a seat with chips. Returns -1 once six or more steps were
     * taken, including when a seat with chips was found on exactly the sixth step.
     */
    public final byte nextSeatWithChips(byte byte0)
    {
        byte byte1 = 0;
        do
        {
            byte0 = nextSeat(byte0);
            byte1++;
        } while(seats[byte0].chipCount <= 0 && byte1 <= 6);
        if(byte1 >= 6)
            return -1;
        else
            return byte0;
    }

    /**
     * Unseats every seat from 1 to 5 that has no chips left, showing its seat button and firing
     * event 67 for each; seat 0 is never unseated here.
     */
    private void removeBustedSeats()
    {
        for(byte byte0 = 1; byte0 < 6; byte0++)
        {
            if(!isSeated(byte0) || seats[byte0].chipCount > 0)
                continue;
            TourneyFlow tourneyflow;
            // In tournament mode without auto-rebuy, busted seats are written into
            // TourneyFlow.finishOrder from lastRank downward, each removal using the next lower
            // slot, and nothing is written once lastRank is below 0.
            if(gameMode == 2 && (tourneyflow = (TourneyFlow)game.world.screen.current).lastRank >= 0 && !game.world.settings.autoRebuy)
                tourneyflow.finishOrder[tourneyflow.lastRank--] = byte0;
            eliminated[byte0] = true;
            seats[byte0].seated = false;
            seats[byte0].active = false;
            seats[byte0].wonPot = false;
            seats[byte0].totalBet = 0;
            seats[byte0].showSeatButton();
            game.fireEventById((short)67);
        }

    }

    /**
     * Walks backward from byte0, wrapping from 0 to 5, to the nearest seated, active seat with
     * chips and leaves it in lastSeat. Returns false when six steps are needed, which leaves
     * lastSeat back on byte0. Example: from seat 2 with seats 0 and 1 both able to bet, lastSeat
     * becomes 1.
     */
    private boolean findPreviousSeat(byte byte0)
    {
        char c = '\0';
        lastSeat = byte0;
        PlayerSeat playerseat;
        do
        {
            if(--lastSeat < 0)
                lastSeat = 5;
            c++;
            playerseat = seats[lastSeat];
            if(!isSeated(lastSeat) || !playerseat.active || playerseat.chipCount <= 0)
                continue;
            break;
        } while(c < '\006');
        if(c >= '\006')
            return false;
        else
            return true;
    }

    /**
     * Counts all six entries holding chips, seated or not.
     */
    public final int countSeatsWithChips()
    {
        char c = '\0';
        for(char c1 = '\0'; c1 < '\006'; c1++)
            if(seats[c1].chipCount > 0)
                c++;

        return c;
    }

    /**
     * Returns true as soon as two active seated seats both have chips, so betting can go on,
     * leaving roundOver false. Otherwise returns false and decides roundOver: with flag set, the
     * round is over when the only seat with chips is the big blind, or the small blind with no bet
     * yet; without it, whenever two or more seats are still active. Example: three active seats,
     * two of them all-in, give false and roundOver true.
     */
    private boolean updateBettingFlags(boolean flag)
    {
        roundOver = false;
        byte byte0 = -1;
        byte byte1 = 0;
        for(byte byte2 = 0; byte2 < 6; byte2++)
        {
            if(!isSeated(byte2))
                continue;
            PlayerSeat playerseat;
            if((playerseat = seats[byte2]).active)
            {
                byte1++;
                if(playerseat.chipCount > 0)
                {
                    if(byte0 != -1)
                        return true;
                    byte0 = byte2;
                }
            }
        }

        if(flag)
        {
            if(byte0 == bigBlindSeat)
                roundOver = true;
            else
            if(byte0 == smallBlindSeat && currentBet <= 0)
                roundOver = true;
        } else
        if(byte1 >= 2)
            roundOver = true;
        return false;
    }

    /**
     * Chips seat i needs to call, capped by its stack, or -1 when it is not seated. Example:
     * currentBet 200, a totalBet of 50 and 100 chips give 100.
     */
    public final int getMatchableChips(int i)
    {
        if(!isSeated(i))
            return -1;
        PlayerSeat playerseat;
        int j = (playerseat = seats[i]).chipCount;
        if((i = currentBet - playerseat.totalBet) < j)
            j = i;
        return j;
    }

    /**
     * Takes the acting seat's decision, with i the chips to add and -1 a fold. Returns false when
     * applyBet refuses, leaving the turn with the same seat; on success it records the seat,
     * closes betting if it was lastSeat, passes the turn to the next seat with chips and clears
     * awaitingAction so runStateMachine moves on.
     */
    public final boolean placeAction(int i)
    {
        // Seat 0's folds and its first-round bets are reported to autoPlayer before applyBet
        // checks them, so a refused amount is reported too.
        if(autoPlayer != null && !game.world.settings.autoPlay && actingSeat == 0)
        {
            if(i == -1)
            {
                switch(phase)
                {
                case 4: // '\004'
                    autoPlayer.play(3);
                    break;

                case 7: // '\007'
                    autoPlayer.play(4);
                    break;

                case 9: // '\t'
                    autoPlayer.play(5);
                    break;

                case 11: // '\013'
                    autoPlayer.play(6);
                    break;
                }
            } else
            if(i >= 0 && phase == 4)
                autoPlayer.play(1);
        }
        if(applyBet(actingSeat, i))
        {
            lastActed = actingSeat;
            if(actingSeat == lastSeat)
                bettingClosed = true;
            if(actingSeat == 0)
            {
                game.setString(634, game.strings[627]);
                game.clearFlag((short)655);
            }
            actingSeat = nextSeatWithChips(actingSeat);
            pendingLayout = false;
            awaitingAction = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Applies seat i putting in j chips, with negative j as a fold. Refuses an unseated seat, more
     * chips than the seat holds, or a raise whose whole amount is below toCall; otherwise records
     * a state code, moves the chips into the pot and adjusts currentBet, matchedBet and toCall.
     */
    private boolean applyBet(int i, int j)
    {
        if(!isSeated(i))
            return false;
        PlayerSeat playerseat = seats[i];
        int chips = playerseat.chipCount;
        if(j > chips)
            return false;
        int k = playerseat.totalBet;
        // amount put in beyond what is needed to call
        int l = j - (currentBet - k);
        // By operator precedence this counts the big blind acting before any board card, or the
        // dealer acting at any time.
        if(board.cardCount == 0 && i == bigBlindSeat || i == dealerSeat)
            blindActionCount++;
        // Example: currentBet 100 and totalBet 20 make the call 80, so j = 200 gives l = 120, a
        // raise of 120.
        if(l > 0)
        {
            if(firstBettor == -1)
                firstBettor = i;
            actionCount++;
        } else
        if(l == 0 || j == chips)
            actionCount++;
        int i1;
        // Fold: potIndex -1 keeps the seat out of every pot in awardPots, its cards and widgets
        // are cleared, and no chips move because j is not positive.
        if(j < 0)
        {
            playerseat.active = false;
            i1 = 1;
            playerseat.phase = 1;
            playerseat.potIndex = -1;
            playerseat.holeCards[0] = -1;
            playerseat.holeCards[1] = -1;
            if(!playerseat.game.world.demoMode)
                playerseat.cardsDealt = 0;
            playerseat.game.setFlag(playerseat.cardWidgetA);
            playerseat.game.setFlag(playerseat.chipWidgetA);
            playerseat.game.setFlag(playerseat.cardWidgetB);
            playerseat.game.setFlag(playerseat.chipWidgetB);
        } else
        if(j == chips)
        {
            if(l > 0)
            {
                matchedBet = currentBet;
                currentBet += l;
            } else
            if(j + k > matchedBet)
                matchedBet = j + k;
            if(l > toCall)
                toCall = l;
            i1 = 7;
        } else
        if(l <= 0)
        {
            matchedBet = currentBet;
            if(j == 0)
                i1 = 3;
            else
                i1 = 4;
        } else
        {
            // The whole amount, not only the excess, is compared with toCall.
            if(j < toCall)
                return false;
            // A raise whose amount equals toCall while a bet is open is recorded as state 3, any
            // other raise as state 6.
            if(j == toCall && currentBet != 0)
                i1 = 3;
            else
                i1 = 6;
            matchedBet = currentBet;
            currentBet += l;
            toCall = l;
        }
        setSeatState(i, i1);
        // Only seat 0's actions reach the announcer.
        if(i == 0)
            announcer.seatAction(i1, this);
        if(j > 0)
        {
            playerseat.addChips(-j);
            playerseat.totalBet += j;
            pot += j;
            game.setString(631, game.formatNumber(pot));
        }
        return true;
    }

    /**
     * Deals hole cards one per call during phase 2 and, once every seated seat holds cardLimit
     * cards, opens the first betting round. Returns true only when a card was dealt, and false
     * both while cardsUpdated is false and once dealing has finished.
     */
    private boolean checkRoundComplete()
    {
        if(!cardsUpdated)
            return false;
        PlayerSeat playerseat = seats[actingSeat];
        boolean flag = true;
        for(char c = '\0'; c < '\006'; c++)
            if(seats[c].seated && seats[c].cardsDealt < seats[c].cardLimit)
            {
                flag = false;
                break;
            }

        // Betting starts with the first seat with chips after the big blind, and lastSeat becomes
        // the seat before it, normally the big blind.
        if(flag)
        {
            actingSeat = nextSeatWithChips(bigBlindSeat);
            findPreviousSeat(actingSeat);
            // In tutorial mode the table stops at phase 3 so the odds panel can be shown before
            // betting.
            if(gameMode == 0 && !game.world.settings.autoPlay && game.world.tutorialOn)
            {
                awaitingAction = false;
                phase = 3;
                return false;
            }
            phase = 4;
            // When no betting is possible from the start, the blinds go straight into pots and the
            // deal moves on to the flop.
            if(!roundOver)
                awaitingAction = true;
            else
            {
                buildSidePots();
                phase = 5;
            }
            updateActionFlags();
            return false;
        }
        // Deals the next card to the acting seat and passes the turn with nextSeat, which ignores
        // chips, so seats all-in from the blinds still get cards.
        playerseat.addCard(deck.draw(), true);
        actingSeat = nextSeat(actingSeat);
        cardsUpdated = false;
        return true;
    }

    /**
     * Works out each pot's winners and sets every seat's lastBet to its winnings, which
     * announceWinners pays out later; no chips move here.
     */
    public final void awardPots()
    {
        if(potsAwarded)
            return;
        evaluateAllSeats();
        int i = pot;
        for(byte byte1 = 0; byte1 < 6; byte1++)
            seats[byte1].lastBet = 0;

        // Pots are settled from the highest potIndex down; a seat is eligible for pot n when it is
        // active and its own potIndex is at least n.
        for(byte byte0 = potIndex; byte0 >= 0; byte0--)
        {
            byte byte1 = 0;
            if(potAmounts[byte0] > 0)
            {
                for(byte byte2 = 0; byte2 < 6; byte2++)
                    if(isSeated(byte2) && seats[byte2].active && seats[byte2].potIndex >= byte0)
                        if(byte1 == 0)
                        {
                            potSeats[byte0][byte1++] = byte2;
                        } else
                        {
                            byte byte3;
                            if((byte3 = pickBetterHand(byte2, potSeats[byte0][0], true)) == byte2)
                            {
                                byte1 = 1;
                                potSeats[byte0][0] = byte2;
                            } else
                            if(byte3 == -1)
                                potSeats[byte0][byte1++] = byte2;
                        }

                potSeatCounts[byte0] = byte1;
            } else
            if(byte0 == 0)
            {
                potSeats[0][0] = bigBlindSeat;
                byte1 = 1;
            }
            potSeatCounts[byte0] = byte1;
            // Each winner gets the pot divided by the winner count, rounded down.
            for(byte byte2 = 0; byte2 < byte1; byte2++)
            {
                seats[potSeats[byte0][byte2]].wonPot = true;
                seats[potSeats[byte0][byte2]].lastBet += potAmounts[byte0] / potSeatCounts[byte0];
            }

        }

        // What is left of pot after all shares are taken is the odd chips.
        for(byte byte1 = 0; byte1 < 6; byte1++)
            i -= seats[byte1].lastBet;

        // the odd chips go to the first active seat after the dealer
        if(i > 0)
        {
            // If a full lap finds no active seat the dealer gets them. Example: 301 split between
            // two winners gives 150 each and 1 odd chip.
            int j = dealerSeat;
            boolean flag = false;
            while(true)
            {
                if(++j >= '\006')
                    j = 0;
                if(seats[j].active)
                    flag = true;
                if(flag || j == dealerSeat)
                {
                    seats[j].lastBet += i;
                    break;
                }
            }
        }
        if(autoPlayer != null && !game.world.settings.autoPlay && seats[0].lastBet > 0)
            autoPlayer.play(2);
        announcer.awardAnnounce(this);
        potsAwarded = true;
    }

    /**
     * Recomputes each seat's actionFlags from what it owes, its stack and toCall. Traced through,
     * a seat that has folded or has no chips gets 0, the acting seat whose totalBet differs from
     * currentBet gets 5 when it has more chips than the difference and no other seat with chips
     * could take the turn, and every other seat gets 7.
     */
    private void updateActionFlags()
    {
        for(char c = '\0'; c < '\006'; c++)
        {
            PlayerSeat playerseat2 = seats[c];
            boolean flag1 = false;
            byte byte0;
            // flag1 is true for the acting seat when nextSeatWithChips, through the seat's owner
            // table, finds no other seat with chips to pass the turn to.
            if(playerseat2.seat == playerseat2.owner.actingSeat && ((byte0 = playerseat2.owner.nextSeatWithChips(playerseat2.seat)) == -1 || byte0 == playerseat2.seat))
                flag1 = true;
            playerseat2.actionFlags = 0;
            if(playerseat2.chipCount != 0 && playerseat2.active)
            {
                int i;
                if((i = playerseat2.owner.currentBet - playerseat2.totalBet) == 0)
                {
                    if(playerseat2.seat != playerseat2.owner.actingSeat)
                        playerseat2.actionFlags |= 2;
                    playerseat2.actionFlags |= 3;
                    if(playerseat2.chipCount <= playerseat2.owner.toCall)
                    {
                        playerseat2.actionFlags |= 7;
                        continue;
                    }
                    if(playerseat2.totalBet <= 0)
                    {
                        playerseat2.actionFlags |= 5;
                        continue;
                    }
                } else
                {
                    playerseat2.actionFlags |= 1;
                    if(playerseat2.chipCount <= i)
                    {
                        playerseat2.actionFlags |= 7;
                        continue;
                    }
                    playerseat2.actionFlags |= 4;
                    if(flag1)
                        continue;
                    if(playerseat2.chipCount <= i + playerseat2.owner.toCall)
                    {
                        playerseat2.actionFlags |= 7;
                        continue;
                    }
                }
                playerseat2.actionFlags |= 6;
            }
        }

    }

    /**
     * Moves the round's totalBet of each seat into potAmounts, first refunding any uncalled
     * excess, then opens a new side pot at each all-in level. Example: A bets 100 and B calls
     * all-in for 60, so A gets 40 back, pot 0 receives 120, A's potIndex and the table's potIndex
     * move to 1, and nothing is left for pot 1.
     */
    private void buildSidePots()
    {
        int ai[] = new int[6];
        for(char c = '\0'; c < '\006'; c++)
        {
            if(!isSeated(c))
                continue;
            PlayerSeat playerseat = seats[c];
            int r = playerseat.totalBet;
            ai[c] = r;
            // return any uncalled part of a bet
            if(r > matchedBet)
            {
                int i = r - matchedBet;
                playerseat.addChips(i);
                ai[c] -= i;
                pot -= i;
                game.setString(631, game.formatNumber(pot));
            }
        }

        int i1;
        // Each pass takes as its cap the smallest remaining contribution among seated all-in
        // seats, moves up to that much from every seat into the current pot and opens the next
        // pot; a pass with no such seat moves everything left into the current pot and ends the
        // loop.
        do
        {
            i1 = -1;
            for(char c = '\0'; c < '\006'; c++)
            {
                PlayerSeat playerseat;
                if(!(playerseat = seats[c]).seated)
                    continue;
                int j = playerseat.chipCount;
                int k = ai[c];
                if(j == 0 && k > 0 && (i1 == -1 || k < i1))
                    i1 = k;
            }

            for(char c = '\0'; c < '\006'; c++)
            {
                if(!isSeated(c))
                    continue;
                PlayerSeat playerseat = seats[c];
                int k = playerseat.chipCount;
                int l;
                if((l = ai[c]) > 0)
                {
                    if(i1 != -1)
                    {
                        if(l >= i1)
                        {
                            ai[c] -= i1;
                            potAmounts[potIndex] += i1;
                        } else
                        {
                            ai[c] -= l;
                            potAmounts[potIndex] += l;
                        }
                        // A seat stays eligible for the next pot if it is active and either put in
                        // more than the cap or still has chips; seat and table pot indexes both
                        // stop at 4.
                        if((l > i1 || k > 0) && playerseat.active && playerseat.potIndex + 1 < 5)
                            playerseat.potIndex++;
                    } else
                    {
                        potAmounts[potIndex] += l;
                        ai[c] = 0;
                    }
                }
            }

            if(i1 != -1 && potIndex + 1 < 5)
                potIndex++;
        } while(i1 != -1);
        actionCount = 0;
        pendingLayout = true;
    }

    /**
     * Sets up the showdown display: community slots and each active seat's dealt cards get the
     * unused image, then for every seat paid something, the hole and community cards found in its
     * best five, which evaluateSeatHand stores in boardCards, get the used image.
     */
    public final void showCards()
    {
        game.clearFlag((short)520);
        if(!game.world.demoMode)
            game.fireEventById((short)118);
        for(byte byte0 = 0; byte0 < 5; byte0++)
        {
            game.setFlag(board.cardSlots[byte0]);
            game.setImageByName(board.cardSlots[byte0], "comm_card_not_used_screen");
            game.clearFlag(board.cardSlots[byte0]);
        }

        for(byte byte1 = 0; byte1 < 6; byte1++)
            if(seats[byte1].active)
            {
                if(seats[byte1].holeCards[0] > -1)
                {
                    game.setFlag(seats[byte1].cardWidgetA);
                    game.clearFlag(seats[byte1].cardWidgetB);
                    game.setImageByName(seats[byte1].seatXWidget, "player_card_not_used_screen");
                    game.clearFlag(seats[byte1].seatXWidget);
                } else
                {
                    game.setFlag(seats[byte1].seatXWidget);
                }
                if(seats[byte1].holeCards[1] > -1)
                {
                    game.setFlag(seats[byte1].chipWidgetA);
                    game.clearFlag(seats[byte1].chipWidgetB);
                    game.setImageByName(seats[byte1].raiseWidget, "player_card_not_used_screen");
                    game.clearFlag(seats[byte1].raiseWidget);
                } else
                {
                    game.setFlag(seats[byte1].raiseWidget);
                }
            }

        // highlight the cards that make up each winning hand
        for(byte byte2 = 0; byte2 < 6; byte2++)
        {
            PlayerSeat playerseat;
            if(!(playerseat = seats[byte2]).active || !playerseat.wonPot || playerseat.lastBet <= 0)
                continue;
            byte abyte0[] = {
                -1, -1, -1, -1, -1
            };
            for(byte byte4 = 0; byte4 < 5; byte4++)
                abyte0[byte4] = playerseat.boardCards[byte4];

            for(byte byte5 = 0; byte5 < 5; byte5++)
            {
                if(playerseat.holeCards[0] == abyte0[byte5])
                    game.setImageByName(playerseat.seatXWidget, "player_card_used_screen");
                if(playerseat.holeCards[1] == abyte0[byte5])
                    game.setImageByName(playerseat.raiseWidget, "player_card_used_screen");
                for(byte byte6 = 0; byte6 < 5; byte6++)
                    if(board.cards[byte6] == abyte0[byte5] && board.cards[byte6] != playerseat.holeCards[0] && board.cards[byte6] != playerseat.holeCards[1])
                        game.setImageByName(board.cardSlots[byte6], "comm_card_used_screen");

            }

        }

    }

    /**
     * Called each tick of phase 15 to show one winner at a time and pay winnings out gradually;
     * outside phase 15 it only sets flag 149.
     */
    public final void announceWinners()
    {
        if(phase != 15)
        {
            game.setFlag((short)149);
            return;
        }
        char c = '\0';
        for(byte byte0 = 0; byte0 < 6; byte0++)
            if(seats[byte0].active && seats[byte0].wonPot)
                c++;

        int i = 150;
        // The 150 ticks are split evenly among winners and j picks the one whose slot the timer is
        // in. Example: with two winners each slot is 75 ticks, so timer 150 shows the first and
        // timer 74 shows the second.
        if(c > '\0')
            i = 150 / c;
        // the winner shown now, in turn over the payout time
        int j = (150 - timer) / i;
        byte byte1 = 0;
        for(byte byte2 = 0; byte2 < 6; byte2++)
        {
            PlayerSeat playerseat;
            if((playerseat = seats[byte2]).active && playerseat.wonPot)
            {
                if(byte1 == j)
                {
                    game.setImageByName((short)162, PlayerSeat.avatarImage(playerseat.avatarId));
                    if(c > '\001')
                        game.setString(632, playerseat.title + game.strings[47]);
                    else
                        game.setString(632, playerseat.title + game.strings[46]);
                    // With one active seat left, everyone else folded, so no hand type is
                    // described.
                    if(countActiveSeats(true) == 1)
                    {
                        game.setString(633, game.strings[48]);
                    } else
                    {
                        // Ranks are read in the order evaluateSeatHand writes them, largest group
                        // first: ranks[2] is the lower pair of two pair and ranks[3] the pair of a
                        // full house, while high card uses boardCards[0] % 13, the rank of the top
                        // card.
                        switch(playerseat.holeCardsRank.handType)
                        {
                        case 0: // '\0'
                            byte byte4 = (byte)(playerseat.boardCards[0] % 13);
                            game.setString(633, RANK_NAMES[byte4] + game.strings[51]);
                            break;

                        case 1: // '\001'
                            game.setString(633, (new StringBuffer()).append(game.strings[52]).append(" ").append(RANK_NAMES[playerseat.holeCardsRank.ranks[0]]).append(game.strings[50]).toString());
                            break;

                        case 2: // '\002'
                            game.setString(633, (new StringBuffer()).append(game.strings[53]).append(" ").append(RANK_NAMES[playerseat.holeCardsRank.ranks[0]]).append(game.strings[50]).append(" ").append(game.strings[49]).append(" ").append(RANK_NAMES[playerseat.holeCardsRank.ranks[2]]).append(game.strings[50]).toString());
                            break;

                        case 3: // '\003'
                            game.setString(633, (new StringBuffer()).append(game.strings[54]).append(" ").append(RANK_NAMES[playerseat.holeCardsRank.ranks[0]]).append(game.strings[50]).toString());
                            break;

                        case 4: // '\004'
                            game.setString(633, game.strings[55]);
                            break;

                        case 5: // '\005'
                            game.setString(633, game.strings[56]);
                            break;

                        case 6: // '\006'
                            game.setString(633, (new StringBuffer()).append(game.strings[57]).append(" ").append(RANK_NAMES[playerseat.holeCardsRank.ranks[0]]).append(game.strings[50]).append(" ").append(game.strings[49]).append(" ").append(RANK_NAMES[playerseat.holeCardsRank.ranks[3]]).append(game.strings[50]).toString());
                            break;

                        case 7: // '\007'
                            game.setString(633, (new StringBuffer()).append(game.strings[58]).append(" ").append(RANK_NAMES[playerseat.holeCardsRank.ranks[0]]).append(game.strings[50]).toString());
                            break;

                        case 8: // '\b'
                            game.setString(633, game.strings[59]);
                            break;

                        case 9: // '\t'
                            game.setString(633, game.strings[60]);
                            break;

                        default:
                            game.setString(633, game.strings[61]);
                            break;
                        }
                    }
                }
                byte1++;
            }

        }

        // Each winner gets a per-tick amount of lastBet / 150 + 1, fixed on its first paid tick,
        // until lastBet is used up; once timer reaches 0 the whole remainder is paid at once.
        // Example: 300 pays 3 per tick over 100 ticks.
        if(!game.world.demoMode)
        {
            int k = 0;
            for(byte byte12 = 0; byte12 < 6; byte12++)
            {
                PlayerSeat playerseat;
                if(!(playerseat = seats[byte12]).active || !playerseat.wonPot || playerseat.lastBet <= 0)
                    continue;
                if(playerseat.wins < 0)
                {
                    playerseat.wins = playerseat.lastBet / 150 + 1;
                    if(playerseat.wins < 1)
                        playerseat.wins = 1;
                }
                int l = playerseat.wins > playerseat.lastBet ? playerseat.lastBet : playerseat.wins;
                if(timer <= 0)
                    l = playerseat.lastBet;
                // With pooledChips set, every payout goes to seat 0's stack instead of the
                // winner's.
                if(!game.world.settings.pooledChips)
                    playerseat.addChips(l);
                else
                    seats[0].addChips(l);
                game.setString((int)playerseat.chipLabelWidget, game.formatNumber(playerseat.chipCount));
                playerseat.lastBet -= l;
                k += l;
            }

            // The pot figure drops by what was paid this tick; if nothing was paid, or the result
            // is not positive, it is set to 0.
            int l = pot - k;
            if(k <= 0 || l <= 0)
                l = 0;
            pot = l;
            game.setString(631, game.formatNumber(l));
        }
    }

    /**
     * Compares two seats' scored hands, re-scoring both first when flag is set, and returns the
     * better seat or -1 for a tie; compareTo decides when it returns 1 or -1, and otherwise the
     * ranks break the tie.
     */
    public final byte pickBetterHand(byte byte0, byte byte1, boolean flag)
    {
        if(flag)
        {
            evaluateSeatHand(byte0);
            evaluateSeatHand(byte1);
        }
        ChipPile chippile = seats[byte0].holeCardsRank;
        ChipPile chippile1 = seats[byte1].holeCardsRank;
        int i;
        if((i = chippile.compareTo(chippile1)) == 1)
            return byte0;
        if(i == -1)
            return byte1;
        // For straights, rank 12 is the ace: a hand for which isAceLow holds with ranks[0] of 12
        // loses to one for which it does not, because evaluateSeatHand leaves an ace-low straight
        // as 12, 3, 2, 1, 0; otherwise the higher top rank wins.
        if(chippile.handType == 4 || chippile1.handType == 4)
        {
            if(chippile.isAceLow() && !chippile1.isAceLow() && chippile.ranks[0] == 12 && chippile1.ranks[0] >= 0)
                return byte1;
            if(!chippile.isAceLow() && chippile1.isAceLow() && chippile1.ranks[0] == 12 && chippile.ranks[0] >= 0)
                return byte0;
            if(chippile.ranks[0] < chippile1.ranks[0])
                return byte1;
            if(chippile.ranks[0] > chippile1.ranks[0])
                return byte0;
        } else
        {
            // Other hand types are compared rank by rank in stored order.
            for(int j = 0; j < 5; j++)
            {
                if(chippile.ranks[j] > chippile1.ranks[j])
                    return byte0;
                if(chippile1.ranks[j] > chippile.ranks[j])
                    return byte1;
            }

        }
        return -1;
    }

    /**
     * Scores every seat; evaluateSeatHand skips inactive ones.
     */
    private void evaluateAllSeats()
    {
        for(char c = '\0'; c < 6; c++)
            evaluateSeatHand(c);

    }

    /**
     * Scores seat i's best five-card hand from its hole cards and the board, keeping the type and
     * five ranks in holeCardsRank and the five cards in boardCards. A card's value % 13 is its
     * rank, 12 highest, and value / 13 its suit. The stored best carries over between calls during
     * a hand, so a call only replaces it with a hand compareTo does not rank lower.
     */
    public final void evaluateSeatHand(int i)
    {
        if(!seats[i].active)
            return;
        PlayerSeat playerseat = seats[i];
        char c = '\0';
        ChipPile chippile = new ChipPile(game);
        byte abyte0[] = {
            -1, -1, -1, -1, -1
        };
        // try every five-card combination of hole and community cards
        for(char c2 = '\0'; c2 < '\025'; c2++)
        {
            for(char c1 = '\0'; c1 < 5; c1++)
                abyte0[c1] = -1;

            char c4 = '\0';
            // Bits 0x40 and 0x20 pick the two hole cards and 0x10 down to 1 the board cards 0 to
            // 4; undealt cards are left out, and a mask counts only when it yields exactly five
            // cards.
            if((HAND_MASKS[c2] & 0x40) != 0 && playerseat.holeCards[0] != -1)
            {
                c4 = '\001';
                abyte0[0] = playerseat.holeCards[0];
            }
            if((HAND_MASKS[c2] & 0x20) != 0 && playerseat.holeCards[1] != -1)
                abyte0[c4++] = playerseat.holeCards[1];
            if((HAND_MASKS[c2] & 0x10) != 0 && board.getCard(0) != -1)
                abyte0[c4++] = board.getCard(0);
            if((HAND_MASKS[c2] & 8) != 0 && board.getCard(1) != -1)
                abyte0[c4++] = board.getCard(1);
            if((HAND_MASKS[c2] & 4) != 0 && board.getCard(2) != -1)
                abyte0[c4++] = board.getCard(2);
            if((HAND_MASKS[c2] & 2) != 0 && board.getCard(3) != -1)
                abyte0[c4++] = board.getCard(3);
            if((HAND_MASKS[c2] & 1) != 0 && board.getCard(4) != -1)
                abyte0[c4++] = board.getCard(4);
            if(c4 != '\005')
                continue;
            // sort the cards by rank, highest first
            for(byte byte13 = 0; byte13 < 5; byte13++)
            {
                for(byte byte14 = 0; byte14 < 4; byte14++)
                {
                    if(abyte0[byte14] % 13 < abyte0[byte14 + 1] % 13)
                    {
                        byte byte3 = abyte0[byte14];
                        abyte0[byte14] = abyte0[byte14 + 1];
                        abyte0[byte14 + 1] = byte3;
                    }
                }

            }

            byte abyte2[] = {
                0, 0, 0, 0, 0
            };
            for(byte byte13 = 0; byte13 < 5; byte13++)
                abyte2[byte13] = (byte)(abyte0[byte13] % 13);

            // abyte3 counts cards per rank, indexed 0 to 12.
            byte abyte3[] = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0
            };
            for(byte byte13 = 0; byte13 < 5; byte13++)
                abyte3[abyte2[byte13]]++;

            // flag means a flush (all five share a suit) and flag1 a straight (each rank one below
            // the one before).
            boolean flag = true;
            boolean flag1 = true;
            byte byte5 = (byte)(abyte0[0] / 13);
            for(byte byte13 = 1; byte13 < 5; byte13++)
            {
                if(abyte0[byte13] / 13 != byte5)
                {
                    flag = false;
                    break;
                }
            }

            byte byte6 = abyte2[0];
            for(byte byte13 = 0; byte13 < 4; byte13++)
            {
                if(abyte2[byte13 + 1] != byte6 - 1)
                {
                    flag1 = false;
                    break;
                }
                byte6--;
            }

            // ace-low straight
            boolean flag2 = false;
            // The sorted ranks of an ace-to-five straight read 12, 3, 2, 1, 0.
            if(abyte2[0] == 12 && abyte2[1] == 3 && abyte2[2] == 2 && abyte2[3] == 1 && abyte2[4] == 0)
            {
                flag2 = true;
                flag1 = true;
            }
            l3: {
                // A straight flush is type 8 and an ace-high one type 9; an ace-low straight flush
                // has its ranks rotated to 3, 2, 1, 0, 12 so the ace counts last.
                if(flag && flag1)
                {
                    chippile.handType = 8;
                    if(abyte2[0] == 12)
                    {
                        if(flag2)
                        {
                            chippile.ranks[0] = abyte2[1];
                            chippile.ranks[1] = abyte2[2];
                            chippile.ranks[2] = abyte2[3];
                            chippile.ranks[3] = abyte2[4];
                            chippile.ranks[4] = abyte2[0];
                            break l3;
                        }
                        chippile.handType = 9;
                    }
                    for(byte byte13 = 0; byte13 < 5; byte13++)
                        chippile.ranks[byte13] = abyte2[byte13];

                } else
                {
                    if(!flag && flag1)
                        chippile.handType = 4;
                    // Finds the rank with the largest count (byte7, count byte9) and the one with
                    // the second largest (byte8, count byte10), scanning from high rank down so
                    // that between equal counts the higher rank comes first. Example: K, Q, Q, 5,
                    // 5 gives byte7 = Q and byte8 = 5.
                    byte byte7 = -2;
                    byte byte8 = -2;
                    byte byte9 = 0;
                    byte byte10 = 0;
                    for(byte byte14 = 12; byte14 >= 0; byte14--)
                    {
                        byte byte11;
                        if((byte11 = abyte3[byte14]) > byte9)
                        {
                            byte8 = byte7;
                            byte10 = byte9;
                            byte7 = byte14;
                            byte9 = byte11;
                        } else
                        if(byte11 > byte10)
                        {
                            byte8 = byte14;
                            byte10 = byte11;
                        }
                    }

                    // The ranks become the larger group, then the smaller group, then the
                    // remaining cards high to low; the example above gives Q, Q, 5, 5, K.
                    byte byte12 = 0;
                    byte abyte4[] = {
                        0, 0, 0, 0, 0
                    };
                    for(byte byte15 = 0; byte15 < byte9; byte15++)
                        abyte4[byte12++] = byte7;

                    for(byte byte16 = 0; byte16 < byte10; byte16++)
                        abyte4[byte12++] = byte8;

                    for(byte byte16 = 0; byte16 < 5; byte16++)
                        if(abyte2[byte16] != byte7 && abyte2[byte16] != byte8)
                            abyte4[byte12++] = abyte2[byte16];

                    for(byte byte17 = 0; byte17 < 5; byte17++)
                        chippile.ranks[byte17] = abyte4[byte17];

                    // Types from the counts: 7 four of a kind, 6 full house, 3 three of a kind, 5
                    // flush, 4 straight, 2 two pair, 1 one pair, 0 high card.
                    if(byte9 == 4)
                        chippile.handType = 7;
                    else
                    if(byte9 == 3)
                    {
                        if(byte10 == 2)
                            chippile.handType = 6;
                        else
                        if(flag)
                            chippile.handType = 5;
                        else
                            chippile.handType = 3;
                    } else
                    if(flag)
                        chippile.handType = 5;
                    else
                    if(flag1)
                        chippile.handType = 4;
                    else
                    if(byte9 == 2)
                    {
                        if(byte10 == 2)
                            chippile.handType = 2;
                        else
                            chippile.handType = 1;
                    } else
                    {
                        chippile.handType = 0;
                    }
                }
            }
            // A candidate replaces the stored best when compareTo does not rank the stored one
            // higher, so of equal hands the later mask wins; its mask index goes to bestHandRank.
            if(playerseat.holeCardsRank.compareTo(chippile) < 1)
            {
                playerseat.holeCardsRank.handType = chippile.handType;
                for(char c8 = '\0'; c8 < '\005'; c8++)
                {
                    playerseat.holeCardsRank.ranks[c8] = chippile.ranks[c8];
                    playerseat.boardCards[c8] = abyte0[c8];
                }

                c = c2;
            }
        }

        bestHandRank[i] = c;
    }

    /**
     * Builds the table from the game settings: blinds from the blind level, six seats numbered 0
     * to 5, a deck, a board and an announcer; seat and blind indexes start at -1 until resetHand
     * sets them.
     */
    public HoldemTable(GameActivity game1)
    {
        super(game1);
        game = game1;
        gameMode = game.world.settings.gameMode;
        blindLevel = game.world.settings.blindLevel;
        smallBlind = SMALL_BLINDS[blindLevel];
        bigBlind = BIG_BLINDS[blindLevel];
        pot = 0;
        currentBet = 0;
        matchedBet = 0;
        actingSeat = -1;
        smallBlindSeat = -1;
        bigBlindSeat = -1;
        for(byte byte0 = 0; byte0 < 6; byte0++)
            seats[byte0] = new PlayerSeat(this, byte0);

        resetTableView();
        deck = new Deck(game);
        board = new CardHand(game);
        cardsUpdated = false;
        autoPlayer = null;
        announcer = new Announcer(game);
        if(!game.world.settings.autoPlay)
            autoPlayer = new AutoPlayer(1);

    }

    public final void resetTableView()
    {
        game.fireEventById((short)137);
    }

    /**
     * Prepares a fresh session: clears counters and pots, sets phase 0 so the next tick picks a
     * random big blind, restores the blind-raise interval and leaves cardsUpdated true so the
     * first deal can start.
     */
    public final void resetHand()
    {
        handCount = 0;
        phase = 0;
        timer = 0;
        bettingClosed = false;
        roundOver = false;
        actingSeat = -1;
        lastSeat = -1;
        lastActed = -1;
        roundOver = false;
        oddsComputed = false;
        if(game.world.demoMode && game.world.showTutorial)
        {
            game.setString(634, game.strings[627]);
            game.clearFlag((short)655);
            game.setImageByName((short)652, "chat_old");
            game.clearFlag((short)652);
        }
        blindRaiseInterval = 15;
        rebuyDelay = 20;
        pot = 0;
        pendingLayout = false;
        game.setString(631, game.formatNumber(0));
        streetIndex = 0;
        for(char c1 = '\0'; c1 < '\006'; c1++)
            eliminated[c1] = false;

        awaitingAction = false;
        animationPending = false;
        dealerSeat = 0;
        smallBlindSeat = 1;
        bigBlindSeat = 2;
        potIndex = 0;
        // Only the five pot slots buildSidePots can fill are cleared here.
        for(char c2 = '\0'; c2 < '\005'; c2++)
        {
            potAmounts[c2] = 0;
            potSeatCounts[c2] = 0;
        }

        cardsUpdated = true;
    }

    /**
     * Advances the table by one tick and returns whether it did; false means it is waiting on a
     * decision, could not start a hand or met an unhandled phase. For phases up to 11 the phase
     * body runs only once timer has counted below 0, which is how a step delays the next one;
     * later phases run every tick.
     */
    public final boolean runStateMachine()
    {
        if(timer < 0 || phase > 11)
        {
            if(awaitingAction)
                return false;
            // byte0 keeps the phase on entry for phase 2, and i keeps seat 0's chips for phase 19.
            byte byte0 = phase;
            int i = seats[0].chipCount;
            switch(phase)
            {
            case 0: // '\0'
                // Random starting big blind; rotateBlinds in phase 1 moves it to a seat with chips
                // before any blind is posted.
                bigBlindSeat = (byte)Deck.randomInt(6);
                phase = 1;
                break;

            case 1: // '\001'
            {
                boolean flag;
                if(++idleTicks > 3 && GameConfig.fastMode)
                {
                    flag = false;
                } else
                {
                    game.fireEventById((short)99);
                    byte byte5 = countActiveSeats(false);
                    tableReady = false;
                    blindActionCount = 0;
                    actionCount = 0;
                    firstBettor = -1;
                    pendingLayout = false;
                    potsAwarded = false;
                    updateBettingFlags(true);
                    game.setFlag((short)149);
                    pot = 0;
                    game.setString(631, game.formatNumber(0));
                    game.clearFlag((short)143);
                    // Screen 9 is taken to hold a RoundController and any other screen a
                    // TourneyFlow.
                    if(game.world.screenId == 9)
                        ((RoundController)game.world.screen.current).roundOver = false;
                    else
                        ((TourneyFlow)game.world.screen.current).table.active = false;
                    // With fewer than two seated seats no hand starts and the tick returns false.
                    if(byte5 < 2)
                    {
                        flag = false;
                    } else
                    {
                        // Every seated seat is reset for the new hand, including a new
                        // holeCardsRank so hand scoring starts over.
                        for(byte byte10 = 0; byte10 < 6; byte10++)
                        {
                            if(isSeated(byte10))
                            {
                                PlayerSeat playerseat4 = seats[byte10];
                                playerseat4.active = true;
                                playerseat4.potIndex = 0;
                                playerseat4.totalBet = 0;
                                playerseat4.wonPot = false;
                                playerseat4.lastBet = 0;
                                playerseat4.wins = -1;
                                for(byte byte11 = 0; byte11 < playerseat4.cardLimit; byte11++)
                                    playerseat4.holeCards[byte11] = -1;

                                for(byte byte12 = 0; byte12 < 5; byte12++)
                                    playerseat4.boardCards[byte12] = -1;

                                playerseat4.game.setFlag(playerseat4.dealerWidget);
                                playerseat4.game.setFlag(playerseat4.cardWidgetA);
                                playerseat4.game.setFlag(playerseat4.cardWidgetB);
                                playerseat4.game.setFlag(playerseat4.chipWidgetA);
                                playerseat4.game.setFlag(playerseat4.chipWidgetB);
                                playerseat4.cardsDealt = 0;
                                playerseat4.actionFlags = 0;
                                playerseat4.phase = 0;
                                for(byte byte13 = 0; byte13 < 5; byte13++)
                                    playerseat4.boardCards[byte13] = -1;

                                playerseat4.game.setFlag((short)196);
                                playerseat4.game.setFlag((short)229);
                                playerseat4.game.setFlag(playerseat4.seatXWidget);
                                playerseat4.game.setFlag(playerseat4.raiseWidget);
                                if(playerseat4.holeCardsRank != null)
                                    playerseat4.holeCardsRank = null;
                                playerseat4.holeCardsRank = new ChipPile(playerseat4.game);
                            }
                            game.setFlag(seats[byte10].dealWidget);
                            eliminated[byte10] = false;
                            seats[byte10].wonPot = false;
                            game.setString((int)seats[byte10].nameWidget, new String(" "));
                        }

                        roundOver = false;
                        oddsComputed = false;
                        started = true;
                        announcer.reset();
                        bettingClosed = false;
                        currentBet = 0;
                        matchedBet = 0;
                        lastActed = -1;
                        potIndex = 0;
                        for(byte byte14 = 0; byte14 < 6; byte14++)
                        {
                            potAmounts[byte14] = 0;
                            potSeatCounts[byte14] = 0;
                        }

                        board.reset();
                        game.setFlag((short)167);
                        // In demo mode the step ends here, with no blinds posted and phase left at
                        // 1.
                        if(game.world.demoMode)
                        {
                            flag = true;
                        } else
                        {
                            // Hole-card dealing starts from this actingSeat, taken from the dealer
                            // seat before rotateBlinds moves the button.
                            actingSeat = nextSeat(dealerSeat);
                            rotateBlinds();
                            deck.shuffle();
                            if(!game.world.settings.autoPlay)
                            {
                                // Blinds double every blindRaiseInterval hands. Example: with the
                                // interval of 15, handCount is 15 as the sixteenth hand starts, so
                                // that hand is the first at doubled blinds.
                                if(handCount > 1 && handCount % blindRaiseInterval == 0)
                                {
                                    if(!game.world.settings.autoPlay)
                                    {
                                        smallBlind <<= 1;
                                        bigBlind <<= 1;
                                        game.setString(754, game.formatNumber(smallBlind));
                                        game.setString(755, game.formatNumber(bigBlind));
                                        game.fireEventById((short)878);
                                    }
                                }
                                handCount++;
                            }
                            // toCall is set before each blind so applyBet accepts it as a raise:
                            // blinds of 10 and 20 post as raises to 10 and then to 20, and toCall
                            // ends at the big blind as the minimum raise. A short stack posts all
                            // its chips through the all-in branch.
                            int j = bigBlind;
                            int j1 = smallBlind;
                            toCall = j;
                            if(smallBlindSeat != -1)
                            {
                                toCall = j1;
                                int i2 = seats[smallBlindSeat].chipCount;
                                if(!game.world.demoMode)
                                {
                                    if(i2 < j1)
                                    {
                                        applyBet(smallBlindSeat, i2);
                                        seats[smallBlindSeat].showBlind(i2);
                                        setSeatState(smallBlindSeat, 8);
                                    } else
                                    {
                                        applyBet(smallBlindSeat, j1);
                                        seats[smallBlindSeat].showBlind(j1);
                                        setSeatState(smallBlindSeat, 8);
                                    }
                                }
                            }
                            toCall = j - j1;
                            int j2 = seats[bigBlindSeat].chipCount;
                            if(!game.world.demoMode)
                            {
                                if(j2 < j)
                                {
                                    applyBet(bigBlindSeat, j2);
                                    seats[bigBlindSeat].showBlind(j2);
                                    setSeatState(bigBlindSeat, 8);
                                } else
                                {
                                    applyBet(bigBlindSeat, j);
                                    seats[bigBlindSeat].showBlind(j);
                                    setSeatState(bigBlindSeat, 8);
                                }
                            }
                            toCall = j;
                            // The blinds are shown in string 423 as small / big.
                            String s = (new StringBuffer()).append(game.formatNumber(j1)).append(new String(" / ")).append(game.formatNumber(j)).toString();
                            game.setString(423, s);
                            game.fireEventById((short)147);
                            phase = 2;
                            GameActivity.flushSounds();
                            flag = true;
                        }
                    }
                }
                if(!flag)
                    return false;
                break;
            }

            // Deals hole cards through checkRoundComplete; when dealing has just moved the table
            // into a betting phase, timer 40 delays the first decision.
            case 2: // '\002'
                if(!checkRoundComplete())
                {
                    // A phase other than 2 here means dealing finished on this tick.
                    if(autoPlayer != null && !game.world.settings.autoPlay && phase != 2)
                        autoPlayer.play(0);
                    if(byte0 == 2 && phase >= 4)
                        timer = 40;
                    return true;
                }
                break;

            // Phases 3 and 6 fill the tutorial odds panel for seat 0 before the first and second
            // betting rounds; while the tutorial condition holds, this code leaves phase
            // unchanged.
            case 3: // '\003'
            case 6: // '\006'
                if(!cardsUpdated)
                    return true;
                if(gameMode == 0 && !game.world.demoMode && game.world.tutorialOn && seats[0].active)
                {
                    if(!oddsComputed && seats[0].active)
                    {
                        awaitingAction = false;
                        if(seats[0].active)
                        {
                            game.fireEventById((short)99);
                            game.fireEventById((short)761);
                            if(!oddsComputed)
                            {
                                oddsComputed = true;
                                // byte5 is 0 in phase 3 and 1 in phase 6; the five cards passed
                                // are seat 0's hole cards and the first three board slots.
                                int byte5 = phase == 3 ? 0 : 1;
                                byte abyte0[] = {
                                    -1, -1, -1, -1, -1
                                };
                                abyte0[0] = seats[0].holeCards[0];
                                abyte0[1] = seats[0].holeCards[1];
                                abyte0[2] = board.cards[0];
                                abyte0[3] = board.cards[1];
                                abyte0[4] = board.cards[2];
                                if(phase == 3)
                                    game.setString(684, game.strings[223]);
                                else
                                    game.setString(684, game.strings[224]);
                                ChipPile chippile = new ChipPile(game);
                                int j = chippile.oddsRoyalFlush(abyte0, byte5);
                                game.setString(685, ChipPile.formatOdds(j));
                                System.out.println("------Getting Straight Flush Odds------");
                                int k = chippile.oddsStraight(abyte0, byte5, true);
                                System.out.println((new StringBuffer()).append("straight flush: ").append(k).toString());
                                game.setString(686, ChipPile.formatOdds(k));
                                int l = chippile.oddsFourOfAKind(abyte0, byte5);
                                game.setString(687, ChipPile.formatOdds(l));
                                int i1 = chippile.oddsFullHouse(abyte0, byte5);
                                game.setString(688, ChipPile.formatOdds(i1));
                                int j1 = chippile.oddsFlush(abyte0, byte5);
                                game.setString(689, ChipPile.formatOdds(j1));
                                System.out.println("------Getting Straight Odds------");
                                k = chippile.oddsStraight(abyte0, byte5, false);
                                System.out.println((new StringBuffer()).append("straight: ").append(k).toString());
                                game.setString(690, ChipPile.formatOdds(k));
                                int k1 = chippile.oddsThreeOfAKind(abyte0, byte5);
                                game.setString(691, ChipPile.formatOdds(k1));
                                int l1 = chippile.oddsTwoPair(abyte0, byte5);
                                game.setString(692, ChipPile.formatOdds(l1));
                                int i2 = chippile.oddsPair(abyte0, byte5);
                                game.setString(693, ChipPile.formatOdds(i2));
                                game.setString(634, game.strings[3]);
                                game.clearFlag((short)655);
                                byte abyte1[] = {
                                    -1, -1
                                };
                                abyte1[0] = seats[0].holeCards[0];
                                abyte1[1] = seats[0].holeCards[1];
                                // A recommendation is shown only in phase 3.
                                if(phase == 3)
                                {
                                    short word0 = ChipPile.bestRankIndex(abyte0);
                                    System.out.println((new StringBuffer()).append("Recommendation: ").append(game.strings[word0]).toString());
                                    game.setString(694, game.strings[word0]);
                                    game.clearFlag((short)776);
                                } else
                                {
                                    game.setFlag((short)776);
                                }
                                game.clearFlag((short)760);
                            }
                        }
                    }
                } else
                {
                    // Outside the tutorial the odds panel is flagged off and the table moves on to
                    // the betting phase that follows.
                    oddsComputed = false;
                    game.setFlag((short)655);
                    game.setFlag((short)760);
                    awaitingAction = true;
                    phase++;
                }
                // Phases 3 and 6 always end with awaitingAction false and return before
                // updateActionFlags.
                awaitingAction = false;
                return true;

            // A betting round ends when no seat can take the turn, when fewer than two active
            // seats still have chips, or when betting is closed and the acting seat has matched
            // currentBet; otherwise it waits for that seat.
            case 4: // '\004'
            case 7: // '\007'
            case 9: // '\t'
            case 11: // '\013'
            {
                boolean flag1;
                if(actingSeat == -1)
                {
                    if(countActiveSeats(true) > 1)
                        roundOver = true;
                    cardsUpdated = true;
                    flag1 = true;
                } else
                {
                    PlayerSeat active1 = seats[actingSeat];
                    // An active seat that owes chips and still has some must act before anything
                    // else is checked.
                    if(active1.active && active1.totalBet < currentBet && active1.chipCount > 0)
                    {
                        flag1 = false;
                    } else
                    if(!updateBettingFlags(false))
                    {
                        cardsUpdated = true;
                        flag1 = true;
                    } else
                    if(bettingClosed && active1.totalBet == currentBet)
                    {
                        if(phase == 12)
                            roundOver = true;
                        cardsUpdated = true;
                        flag1 = true;
                    } else
                    {
                        flag1 = false;
                    }
                }
                // Ending a round scores hands, resets seat states and moves the round's bets into
                // pots.
                if(flag1)
                {
                    evaluateAllSeats();
                    announcer.beginRound(this);
                    for(char c2 = '\0'; c2 < '\006'; c2++)
                        seats[c2].phase = 0;

                    buildSidePots();
                    // With a single seat left the pots are awarded at once and the showdown is
                    // skipped.
                    if(countActiveSeats(true) == 1)
                    {
                        if(autoPlayer != null && !game.world.settings.autoPlay && seats[0].active)
                            switch(phase)
                            {
                            case 4: // '\004'
                                autoPlayer.play(8);
                                break;

                            case 7: // '\007'
                                autoPlayer.play(9);
                                break;

                            case 9: // '\t'
                                autoPlayer.play(10);
                                break;

                            case 11: // '\013'
                                autoPlayer.play(11);
                                break;
                            }
                        awardPots();
                        phase = 13;
                        break;
                    }
                    // After the last betting round comes the 150-tick showdown; earlier rounds
                    // move on to the next deal phase.
                    if(phase == 11)
                    {
                        phase = 12;
                        timer = 150;
                        awaitingAction = false;
                        cardsUpdated = true;
                    } else
                    {
                        phase++;
                    }
                    // Phase 5 needs cardsUpdated true to deal the first flop card.
                    if(phase == 5)
                        cardsUpdated = true;
                    break;
                }
                awaitingAction = true;
                break;
            }

            // Deal phases: 5 deals the flop one card per pass until the board holds three, 8 and
            // 10 deal one card each, and then the next betting round is set up.
            case 5: // '\005'
            case 8: // '\b'
            case 10: // '\n'
            {
                // phase is always 5 or more here, so the round totals are zeroed every time;
                // buildSidePots has already moved them into pots.
                if(phase >= 5)
                    clearSeatBets();
                // When fewer than two seats can bet, dealing does not wait for cardsUpdated.
                if(!updateBettingFlags(false))
                    cardsUpdated = true;
                boolean flag2;
                l3: {
                    if(!cardsUpdated)
                    {
                        flag2 = false;
                    } else
                    {
                        lastActed = -1;
                        switch(phase)
                        {
                        case 5: // '\005'
                            // the flop is dealt one card at a time
                            if(board.cardCount < 3)
                            {
                                byte byte7 = deck.draw();
                                board.addCard(byte7, true);
                                cardsUpdated = false;
                                flag2 = false;
                                break l3;
                            }
                            timer = 40;
                            break;

                        case 8: // '\b'
                        case 10: // '\n'
                            byte byte8 = deck.draw();
                            board.addCard(byte8, true);
                            cardsUpdated = false;
                            break;

                        default:
                            flag2 = true;
                            break l3;
                        }
                        actionCount = 0;
                        blindActionCount = 0;
                        firstBettor = -1;
                        // Later rounds start with the first seat with chips after the dealer, with
                        // lastSeat the seat before it and a minimum raise of the big blind.
                        actingSeat = nextSeatWithChips(dealerSeat);
                        findPreviousSeat(actingSeat);
                        bettingClosed = false;
                        currentBet = 0;
                        matchedBet = 0;
                        toCall = bigBlind;
                        if(!roundOver)
                        {
                            awaitingAction = true;
                            // In the tutorial the flop is followed by phase 6 when seat 0 is still
                            // in, to show the odds again.
                            if(gameMode == 0 && !game.world.settings.autoPlay && game.world.tutorialOn)
                            {
                                if(phase == 5 && seats[0].active)
                                {
                                    awaitingAction = false;
                                    phase = 6;
                                } else
                                {
                                    phase++;
                                }
                            } else
                            {
                                phase++;
                            }
                            // Betting phases wait 40 ticks before the first decision; the tutorial
                            // phases 3 and 6 do not.
                            if(phase <= 11 && phase != 3 && phase != 6)
                                timer = 40;
                            updateActionFlags();
                            flag2 = true;
                        } else
                        {
                            // No more betting is possible, so the table deals straight on: flop to
                            // turn, turn to river, river to showdown.
                            switch(phase)
                            {
                            case 5: // '\005'
                                phase = 8;
                                flag2 = false;
                                break;

                            case 8: // '\b'
                                phase = 10;
                                flag2 = false;
                                break;

                            case 10: // '\n'
                                phase = 12;
                                timer = 150;
                                // In tournament mode the showdown waits 100 extra ticks before the
                                // cards are shown when fewer than two seats can bet.
                                if(!updateBettingFlags(false) && gameMode == 2)
                                {
                                    timer += 100;
                                    cardsUpdated = true;
                                }
                                flag2 = false;
                                break;

                            default:
                                updateActionFlags();
                                flag2 = true;
                                break;
                            }
                        }
                    }
                }
                if(!flag2)
                {
                    evaluateAllSeats();
                    // When fewer than two seats can bet, cardsUpdated is forced true so the next
                    // deal step does not wait.
                    if(!updateBettingFlags(false))
                    {
                        switch(phase)
                        {
                        case 7: // '\007'
                            phase = 8;
                            buildSidePots();
                            break;

                        case 9: // '\t'
                            phase = 10;
                            buildSidePots();
                            break;

                        case 11: // '\013'
                            buildSidePots();
                            if(countActiveSeats(true) <= 1)
                            {
                                awardPots();
                                phase = 13;
                            } else
                            {
                                phase = 12;
                                timer = 150;
                            }
                            break;
                        }
                        cardsUpdated = true;
                        awaitingAction = false;
                    }
                    return true;
                }
                break;
            }

            // Showdown: at timer 150 the pots are awarded and the cards revealed once cardsUpdated
            // is true, otherwise it is set and the step retried next tick; the timer then runs
            // down to 0 before phase 13.
            case 12: // '\f'
                if(timer == 150)
                {
                    game.setString(634, game.strings[627]);
                    game.clearFlag((short)655);
                    if(cardsUpdated)
                    {
                        awardPots();
                        showCards();
                        if(seats[0].wonPot)
                            game.fireEventById((short)70);
                        timer--;
                        if(autoPlayer != null && !game.world.settings.autoPlay && seats[0].active)
                        {
                            autoPlayer.play(7);
                            if(seats[0].lastBet > 0)
                                autoPlayer.play(12);
                        }
                    } else
                    {
                        cardsUpdated = true;
                    }
                } else
                if(timer > 0)
                {
                    timer--;
                } else
                if(timer <= 0)
                {
                    roundOver = true;
                    phase = 13;
                }
                break;

            // awardPots does nothing here if the showdown already ran it.
            case 13: // '\r'
                game.setString(634, game.strings[627]);
                game.clearFlag((short)655);
                awardPots();
                phase = 14;
                awaitingAction = false;
                animationPending = false;
                break;

            case 14: // '\016'
                game.setString(634, game.strings[627]);
                game.clearFlag((short)655);
                phase = 15;
                timer = 150;
                game.fireEventById((short)95);
                game.fireEventById((short)99);
                break;

            // Payout phase; flag3 stays true only when no winner still has lastBet left to
            // receive.
            case 15: // '\017'
            {
                game.setString(634, game.strings[627]);
                game.clearFlag((short)655);
                boolean flag3 = true;
                for(char c4 = '\0'; c4 < '\006'; c4++)
                {
                    if(!seats[c4].active || !seats[c4].wonPot || seats[c4].lastBet <= 0)
                        continue;
                    flag3 = false;
                    break;
                }

                // Above 150 the timer only counts down; at 150 the board and seat cards are
                // cleared and winners start to be announced; below it announceWinners runs each
                // tick.
                if(timer > 150)
                {
                    timer--;
                } else
                if(timer == 150)
                {
                    board.reset();
                    for(char c5 = '\0'; c5 < '\006'; c5++)
                    {
                        PlayerSeat active;
                        if((active = seats[c5]).seated)
                        {
                            game.setFlag(active.cardWidgetA);
                            game.setFlag(active.cardWidgetB);
                            game.setFlag(active.seatXWidget);
                            game.setFlag(active.chipWidgetA);
                            game.setFlag(active.chipWidgetB);
                            game.setFlag(active.raiseWidget);
                        }
                    }

                    game.clearFlag((short)149);
                    if(seats[0].wonPot)
                    {
                        switch((byte)Deck.randomInt(4))
                        {
                        case 0: // '\0'
                            game.fireEventById((short)57);
                            break;

                        case 1: // '\001'
                            game.fireEventById((short)58);
                            break;

                        case 2: // '\002'
                            game.fireEventById((short)59);
                            break;

                        case 3: // '\003'
                            game.fireEventById((short)60);
                            break;

                        default:
                            game.fireEventById((short)57);
                            break;
                        }
                    }
                    announceWinners();
                    timer--;
                } else
                if(timer <= 0 && flag3)
                {
                    if(timer <= 0)
                    {
                        removeBustedSeats();
                        // At a tournament's end with seat 0 the only chip holder and
                        // seatCountForLevel() returning 1, the achievement for the pending command
                        // code is unlocked, its bit set in achievementMask and saved, and a code
                        // matching the value read from resourceData also unlocks 1024; with
                        // autoRebuy on, announcer.onCommand gets the code instead.
                        if(gameMode == 2)
                        {
                            TourneyFlow tourneyflow = (TourneyFlow)game.world.screen.current;
                            short word0 = game.world.pendingCommand.code;
                            if(!game.world.settings.autoRebuy)
                            {
                                if(countSeatsWithChips() == 1 && seats[0].chipCount > 0 && tourneyflow.seatCountForLevel() == 1)
                                {
                                    if(word0 >= 0 && word0 < 10)
                                    {
                                        announcer.unlock(announcer.achievementIds[word0]);
                                        announcer.game.world.achievementMask |= 1 << word0;
                                        announcer.game.world.save();
                                    }
                                    if(word0 == announcer.game.resourceData[announcer.game.resourceOffset(693) + 2] - 1)
                                        announcer.unlock(1024);
                                }
                            } else
                            if(game.world.settings.autoRebuy && countSeatsWithChips() == 1 && seats[0].chipCount > 0)
                                announcer.onCommand(word0);
                        }
                        // With autoPlay on, the phase stays at 15.
                        if(!game.world.settings.autoPlay)
                        {
                            phase = 19;
                            timer = 200;
                        }
                        game.setFlag((short)149);
                    }
                } else
                {
                    announceWinners();
                    timer--;
                }
                break;
            }

            // Countdown; outside tournament mode event 12 fires on every tick once the timer
            // reaches 0.
            case 16: // '\020'
                if(timer > 0)
                    timer--;
                else
                if(gameMode != 2)
                    game.fireEventById((short)12);
                break;

            // Event 116 fires each tick and, outside tournament mode, event 170 once at timer 100;
            // in tournament mode the table moves to phase 16 after the timer passes below 0.
            case 17: // '\021'
                game.clearFlag((short)167);
                game.fireEventById((short)116);
                if(gameMode != 2 && timer == 100)
                {
                    game.fireEventById((short)170);
                    timer--;
                } else
                if(timer >= 0)
                    timer--;
                else
                if(timer <= 0 && gameMode == 2)
                    phase = 16;
                break;

            // At timer 150 fires events 176 and 116; at 0 it moves to phase 19, except in mode 0
            // with autoRebuy, which fires event 12 instead.
            case 18: // '\022'
                if(timer == 150)
                {
                    game.fireEventById((short)176);
                    game.fireEventById((short)116);
                    timer--;
                } else
                if(timer == 0)
                {
                    if(gameMode != 0 || !game.world.settings.autoRebuy)
                    {
                        phase = 19;
                        timer = 200;
                        started = true;
                    } else
                    {
                        timer--;
                        game.fireEventById((short)12);
                    }
                } else
                if(timer > 0)
                    timer--;
                break;

            // Waits on the announcer before choosing what follows the hand: each message gets a
            // 200-tick wait with started false, then with nothing left, seat 0 holding chips leads
            // to the next hand (phase 1) or, in tournament mode, phase 16, and no chips leads to
            // phase 17.
            case 19: // '\023'
                game.setString(634, game.strings[627]);
                game.clearFlag((short)655);
                if(started && announcer.isBusy())
                {
                    timer = 200;
                    announcer.advance();
                    started = false;
                } else
                if(started && !announcer.isBusy())
                {
                    if(gameMode != 2 && i > 0)
                    {
                        phase = 1;
                        timer = 0;
                    } else
                    if(gameMode == 2 && i > 0)
                    {
                        phase = 16;
                        timer = 0;
                    } else
                    {
                        phase = 17;
                        timer = 100;
                        cardsUpdated = true;
                        started = true;
                    }
                    cardsUpdated = true;
                    started = true;
                } else
                if(!started && timer >= 0)
                {
                    timer--;
                } else
                {
                    started = true;
                    if(announcer.isBusy())
                    {
                        timer = 200;
                        announcer.advance();
                        started = false;
                    } else
                    if(gameMode == 2 && i > 0)
                    {
                        phase = 16;
                        started = true;
                    } else
                    if(gameMode != 2 && i > 0)
                        phase = 1;
                    else
                    if(i <= 0)
                    {
                        phase = 17;
                        timer = 100;
                    }
                }
                break;

            default:
                return false;
            }
            // Every phase that completes through the switch refreshes the seats' action flags.
            updateActionFlags();
            return true;
        }
        // Delay for phases up to 11: the timer counts down instead of the phase running.
        timer--;
        return true;
    }

    /**
     * Zeroes every seat's totalBet so the next betting round counts from 0.
     */
    private void clearSeatBets()
    {
        for(int i = 0; i < 6; i++)
            seats[i].totalBet = 0;

    }

}
