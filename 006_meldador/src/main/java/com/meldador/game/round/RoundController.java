/*
 * Runs one poker table on screen. onEnter builds a fresh HoldemTable and seats the local player in
 * seat 0 plus named computer players. onHide is called again and again; it advances the table's
 * state machine and counts down a delay before a seat of type 2 bets on its own. onKey sends input
 * to processMenuInput, processBetInput or processTurnInput depending on menuOpen, betMode and
 * raising, while onKeyUp applies confirmed actions through placeAction and finishBet. Those input
 * handlers clear inputEnabled when they fire an event, and only key code 55 in onKeyUp sets it
 * again, so later keys are ignored until then.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;
import com.meldador.wheel.WheelSelector;
import com.meldador.holdem.Deck;
import com.meldador.holdem.GameView;
import com.meldador.holdem.HoldemTable;
import com.meldador.holdem.PlayerSeat;

/**
 * Holds the table and the menu state shared by the lifecycle hooks and the key handlers; table is
 * only assigned in onEnter, so onHide and the key handlers must not run before it or the first
 * table access throws a NullPointerException.
 */
public final class RoundController extends Screen {

    private GameActivity game;

    /**
     * Read once in the constructor from data byte 989 and used as the length of menuIconIds;
     * openMenu writes indices 0 to 3 without a check, so it must be at least 4.
     */
    private int slotCount;      // Number of menu slots

    /**
     * Once true, every later onHide call returns at the second check, so the table no longer
     * advances.
     */
    private boolean gameEnded = false;  // Set once the idle timeout has ended the game

    public HoldemTable table;

    // When true the wheel menu is displayed
    public boolean menuOpen;

    /**
     * Only values 0 and 2 change behaviour here: 2 skips random seating and the chip cash-out on
     * leaving, and 0 together with challengeMode gives a single fixed opponent.
     */
    public byte opponentType;
    public byte difficulty;
    public byte startSeat;
    public byte localSeat;       // Local player's seat index
    public String playerName;
    public int startingChips;

    private boolean raising;
    /**
     * Each per-seat array has one slot per table seat, indices 0 to 5 matching table.seats; the
     * constructor zeroes all four.
     */
    private int[] seatTotals = new int[6];
    private int[] seatBets = new int[6];
    private int[] seatWins = new int[6];
    private int[] seatLosses = new int[6];
    public boolean hasMoved;
    public boolean sessionReady;

    /**
     * Set to 4 by the call key and 5 by the all-in key in onKeyUp; while non-zero, or while
     * raising is set, onKey sends the human's keys to processBetInput instead of processTurnInput.
     */
    private byte betMode;            // Non-zero while a bet amount is being entered
    /**
     * Set to 19 plus Deck.random(171) when a type 2 seat gets the turn, or 3 when slotsLocked is
     * set outside solo; for example a draw of 50 gives 69, and the seat acts on the onHide call
     * that finds it already at 0.
     */
    private int turnDelay;           // Frames before AI auto-acts
    private boolean ownTurn;         // It is the local player's turn
    private boolean timerArmed;      // turnDelay countdown is active
    /**
     * Set by the confirm codes in processBetInput; onKey then returns before processBetInput, so
     * the amount in string 636 can no longer be changed until onKeyUp clears it.
     */
    private boolean allIn;           // Blocks further bet input once set
    private byte pendingBet;

    /**
     * Set when the human folds, calls or bets the whole stack, or presses a confirm code while
     * another seat acts; onHide clears it when the table returns to phase 1 or the human's turn
     * starts again.
     */
    public boolean slotsLocked;      // Local player is out of the action; AI turns are sped up
    private boolean inputEnabled;    // Cleared while an input event is being handled

    private byte menuState = 0;      // 0 = wheel menu, 1 and 2 = sub-pages
    private String[] menuLabels;
    private short[] menuIconIds;
    private short[] buttonIds;
    /**
     * Copied from tableSetup.solo once in the constructor; onHide and processMenuInput test this
     * copy, while onKey and onKeyUp read tableSetup.solo afresh on every call.
     */
    private boolean soloMode;

    /**
     * Reads the table setup from game.world; playerName keeps its default null when both nickname
     * and accountName equal "No Name".
     */
    public RoundController(GameActivity game) {
        GameConfig.markStart();
        this.game = game;
        slotCount = (byte)this.game.getDataByte((short)989, (byte)0);
        this.soloMode = this.game.world.tableSetup.solo;
        this.menuOpen = false;
        this.inputEnabled = true;
        this.opponentType = this.game.world.tableSetup.opponentType;
        this.difficulty = this.game.world.tableSetup.difficulty;

        // nickname wins over accountName; compareTo returns 0 only for equal strings, so any other
        // name is taken as set.
        if(this.game.world.nickname.compareTo("No Name") != 0) {
            this.playerName = this.game.world.nickname;
        } else if(this.game.world.accountName.compareTo("No Name") != 0) {
            this.playerName = this.game.world.accountName;
        }

        this.localSeat = 0;
        // A stored chip count of exactly 9999 is not used; defaultChips is taken instead.
        if(this.game.world.chips != 9999) {
            this.startingChips = this.game.world.chips;
        } else {
            this.startingChips = this.game.world.defaultChips;
        }

        for(char i = 0; i < 5; ++i) {
            this.seatTotals[i] = 0;
        }

        // Zeroes all four per-seat arrays for every one of the six seats.
        for(char i = 0; i < 6; ++i) {
            this.seatBets[i] = 0;
            this.seatTotals[i] = 0;
            this.seatWins[i] = 0;
            this.seatLosses[i] = 0;
        }

        this.hasMoved = false;
        this.sessionReady = false;
        this.game.fireEventById((short)73);
        this.betMode = 0;
        this.pendingBet = 0;
        this.raising = false;
        this.allIn = false;
        this.wheelMenu = null;
        this.menuLabels = null;
        this.menuIconIds = null;
        this.buttonIds = null;
    }

    /**
     * Tears the table down in the reverse order of onEnter: images and table and board state
     * first, then the wheel menu if open, then the exit events, and finally GameConfig.markEnd to
     * pair with the markStart calls.
     */
    public final void onExit() {
        GameActivity.getInstance().clearAllImages();
        this.table.clearTableState();
        this.table.board.reset();
        if(this.menuOpen) {
            this.closeMenu();
            this.menuOpen = false;
        }

        this.game.fireEventById((short)134);
        this.game.fireEventById((short)133);
        this.game.fireEventById((short)95);
        this.game.fireEventById((short)94);
        GameConfig.markEnd();
    }

    /**
     * Rebuilds everything on each entry: the menu arrays are dropped, a new HoldemTable replaces
     * any previous one, the pot and its display string are reset, and seats are then filled
     * according to the mode.
     */
    public final void onEnter() {
        GameConfig.markStart();
        GameActivity.getInstance().clearAllImages();
        this.wheelMenu = null;
        this.menuLabels = null;
        this.menuIconIds = null;
        this.buttonIds = null;
        this.table = new HoldemTable(this.game);
        // The difficulty byte becomes the table's expectedChicks value before any seat is started.
        this.table.expectedChicks = this.difficulty;
        this.game.setString(634, " ");
        this.game.setString(635, this.game.strings[244]);
        this.game.clearFlag((short)656);
        this.table.pot = 0;
        this.game.setString(631, this.game.formatNumber(0));

        this.game.fireEventById((short)135);
        this.game.fireEventById((short)98);
        this.game.setFlag((short)652);
        this.table.resetHand();

        this.localSeat = 0;
        GameView view = new GameView(this.game);

        // Three cases: opponentType 2, or challengeMode with any other opponentType than 0, leaves
        // the seats as the new HoldemTable made them; challengeMode with opponentType 0 gives the
        // human and a single opponent in seat 3 with 5000 chips each; every other setup gets a
        // normal table.
        if(this.opponentType == 2 || this.game.world.tableSetup.challengeMode) {
            if(this.opponentType == 0 && this.game.world.tableSetup.challengeMode) {
                this.table.seats[0].startRound(this.playerName, (byte)0, 5000, -1);
                this.seatNewPlayer((byte)3, 5000);
            }
        } else {
            // The human is started as type 0, with the starting chips GameView lists for the
            // chosen difficulty.
            this.table.seats[0].startRound(this.playerName, (byte)0, view.chipsByDifficulty[this.difficulty], -1);

            // Seats 1 to 4 are left empty, with waiting false, when Deck.random(5) returns 0 and
            // get a computer player otherwise; seat 5 is left empty at every start, so at most
            // four opponents begin.
            for(byte i = 1; i <= 5; ++i) {
                if(Deck.random(5) == 0 || i == 5) {
                    this.table.seats[i].waiting = false;
                } else {
                    this.seatNewPlayer((byte)i, view.chipsByDifficulty[this.difficulty]);
                }
            }
        }

    }

    /**
     * Both arrow hooks fire their event only while sessionState is 0.
     */
    public final void onLeft() {
        if(this.game.world.sessionState == 0) {
            this.game.fireEventById((short)1115);
        }

    }

    public final void onRight() {
        if(this.game.world.sessionState == 0) {
            this.game.fireEventById((short)1114);
        }

    }

    /**
     * Advances the table by one step per call: it first handles the idle timeout, then lets
     * computer seats leave or join, then runs the table state machine, either preparing the new
     * turn or counting down and making a computer seat's bet.
     */
    public final void onHide() {
        // The timeout needs more than 3 idle ticks and GameConfig.idleTimeout; gameEnded makes it
        // fire only once.
        if(this.table.idleTicks > 3 && GameConfig.idleTimeout && !this.gameEnded) {
            this.gameEnded = true;
            this.game.onShow();
            this.game.fireEventById((short)52);
            return;
        }
        if(this.gameEnded) {
            return;
        }
        if(this.soloMode) {
            return;
        }

        // While the wheel menu is open the table does not advance at all.
        if(this.menuOpen) {
            GameConfig.markStart();
            return;
        }

        PlayerSeat human;
        if(!(human = this.table.seats[0]).waiting && this.table.phase >= 0) {
            this.table.phase = 17;  // Force phase transition
        }

        int seatIdx;
        PlayerSeat seat;
        // Only normal tables, neither opponentType 2 nor challengeMode, let seats 1 to 5 leave or
        // be refilled.
        if(this.opponentType != 2 && !this.game.world.tableSetup.challengeMode) {
            GameView view = new GameView(this.game);

            for(seatIdx = 1; seatIdx < 6; ++seatIdx) {
                // A seat can leave only while it is waiting, not active, not the acting seat and
                // the phase is above 4.
                if((seat = this.table.seats[seatIdx]).waiting && !seat.active && this.table.phase > 4 && this.table.actingSeat != seatIdx) {
                    // Besides a 0 from Deck.random(20000), the seat must hold more than twice the
                    // starting chips, since << 1 doubles; with a starting amount of 1000 it needs
                    // at least 1001 over that, so more than 2000.
                    if(Deck.random(20000) == 0 && seat.chipCount > view.chipsByDifficulty[this.difficulty] << 1) {
                        seat.waiting = false;
                        seat.active = false;
                        seat.chipCount = 0;
                        seat.phase = -1;
                        this.game.fireEventById((short)67);
                        this.game.setFlag(seat.cardWidgetA);
                        this.game.setFlag(seat.chipWidgetA);
                    }
                } else if((this.table.phase > 2 || this.table.countSeatsWithChips() < 3) && (Deck.random(200) == 0 && !seat.waiting && !seat.active || this.table.countSeatsWithChips() < 3)) {
                    this.seatNewPlayer((byte)seatIdx, view.chipsByDifficulty[this.difficulty]);
                }
            }
        } else if(this.opponentType == 0 && this.game.world.tableSetup.challengeMode && this.table.seats[0].chipCount > 0 && this.table.phase == 1 && this.table.countSeatsWithChips() == 1) {
            this.table.phase = 18;
            this.table.timer = 150;
        }

        byte phase;
        // Phase 1 unlocks the slots so the human's input counts again; if another seat acts first,
        // string 627 is shown.
        if((phase = this.table.phase) == 1) {
            this.slotsLocked = false;
            this.table.animationPending = false;
            if(this.table.actingSeat != 0) {
                this.game.setString(634, this.game.strings[627]);
                this.game.clearFlag((short)655);
            }
        }

        // A true result means a turn has just been handed out; it is handled only once the table
        // timer has run out and a seat is awaiting action.
        if(this.table.runStateMachine()) {
            if(this.table.timer <= 0) {
                if(this.table.awaitingAction) {
                    byte acting;
                    // Starting the human's own turn clears all bet-entry flags left from the
                    // previous turn, then writes the current bet into string 423.
                    if((acting = this.table.actingSeat) == this.localSeat) {
                        this.ownTurn = true;
                        this.slotsLocked = false;
                        this.table.animationPending = false;
                        this.raising = false;
                        this.allIn = false;
                        this.betMode = 0;
                        this.game.setString(423, new StringBuffer().append(this.game.strings[9]).append(" ").append(this.game.formatNumber(this.table.currentBet)).toString());
                        this.game.fireEventById((short)147);
                        // The two button labels depend on whether there is a bet to match; a
                        // negative currentBet leaves the previous labels.
                        if(this.table.currentBet == 0) {
                            this.game.setString(803, this.game.strings[10]);
                            this.game.setString(802, this.game.strings[799]);
                        } else if(this.table.currentBet > 0) {
                            this.game.setString(803, this.game.strings[9]);
                            this.game.setString(802, this.game.strings[11]);
                        }

                        this.game.setString(634, " ");
                    }

                    byte type;
                    // Type 2 seats are played by the computer; with slotsLocked set outside solo
                    // the random delay is replaced by 3, so computer turns pass quickly while the
                    // human is out of the action.
                    if((type = this.table.seats[acting].type) == 2) {
                        this.turnDelay = 19;  // Base AI think time (frames)
                        seatIdx = Deck.random(171);  // Random additional frames
                        this.turnDelay += seatIdx;
                        if(this.slotsLocked && !this.game.world.tableSetup.solo) {
                            this.turnDelay = 3;
                        }

                        this.timerArmed = true;
                    }

                    // The turn indicator and prompt are shown for the human's turn, or for a
                    // computer turn only while slots are unlocked outside solo.
                    if(acting == 0 || !this.slotsLocked && !this.soloMode) {

                        if(acting != 0) {
                            (seat = this.table.seats[acting]).swapChipPlates();
                            seat.turnIndicator.show(seat.buttonWidget);
                            if(!this.slotsLocked) {
                                this.game.setString(634, this.game.strings[627]);
                                this.game.clearFlag((short)655);
                            }
                        } else if(acting == 0) {
                            this.game.fireEventById((short)199);
                        }
                    }
                }
            }
        } else {
            // No new turn this step: wait for the idle and table timers, then count down the armed
            // delay of a computer seat.
            if(this.table.idleTicks > 3 && GameConfig.idleTimeout) {
                return;
            }

            if(this.table.timer > 0) {
                return;
            }

            byte acting;
            // An actingSeat of -1 means no seat acts, so the turn and countdown flags are cleared.
            if((acting = this.table.actingSeat) == -1) {
                this.ownTurn = false;
                this.timerArmed = false;
                if(this.slotsLocked) {
                    return;
                }
            } else {
                byte type = this.table.seats[acting].type;
                // With slots locked, a delay above 10 is cut to 10 once a seat awaits action, and
                // the call returns without counting.
                if(this.slotsLocked && this.turnDelay > 10) {
                    if(this.table.awaitingAction) {
                        this.ownTurn = false;
                        this.turnDelay = 10;
                    }

                    return;
                }

                // A seat that is not type 2 is never played automatically unless ownTurn is set,
                // so the countdown is disarmed.
                if(type != 2 && !this.ownTurn) {
                    this.timerArmed = false;
                    return;
                }

                // The decrement happens after the test, so a delay of 3 fires on the fourth call:
                // 3, 2 and 1 fail, 0 passes.
                if(this.timerArmed && this.turnDelay-- <= 0) {
                    this.ownTurn = false;
                    this.timerArmed = false;
                    this.table.findPreviousSeat(acting);

                    boolean acted = false;

                    // Up to three tries: the seat's action panel decides an amount, the amount is
                    // rounded, and the first amount placeAction accepts is passed to finishBet.
                    for(char i = 0; i < 3; ++i) {
                        byte cardCount;
                        int amount;
                        // The preflop decision is used while the seat's board has no cards, the
                        // postflop one afterwards.
                        if((amount = (cardCount = ((seat = this.table.seats[acting]).owner.board).cardCount) == 0 ? seat.actionPanel.decidePreflop() : seat.actionPanel.decidePostflop()) > 0) {
                            int matchable;
                            // The part above the seat's totalBet is rounded down to a multiple of
                            // the big blind unless it is the whole stack or at most one big blind;
                            // with bigBlind 20, totalBet 10 and a decision of 95, 85 becomes 80
                            // and the amount becomes 90.
                            if((matchable = amount - this.table.seats[acting].totalBet) != this.table.seats[acting].chipCount && matchable > this.table.bigBlind) {
                                matchable -= matchable % this.table.bigBlind;
                            }

                            amount = matchable + this.table.seats[acting].totalBet;
                        }

                        if(this.table.placeAction(amount)) {
                            this.table.seats[acting].finishBet(amount);
                            acted = true;
                            break;
                        }
                    }

                    // If all three tries are refused, the seat folds with -1, the same value the
                    // human's fold key sends.
                    if(!acted) {
                        this.table.placeAction(-1);
                        this.table.seats[acting].finishBet(-1);
                    }
                }
            }
        }

    }

    /**
     * Applies confirmed actions on key release; with no acting seat only code 20, leaving the
     * table, gets past the first check.
     */
    public final void onKeyUp(int key) {
        boolean solo = this.game.world.tableSetup.solo;
        if(this.table.actingSeat < 0 && key != 20) {
            return;
        }

        PlayerSeat seat = null;
        int matchable = 0;
        int chips = 0;
        int localAsSeatIdx = 0;
        // matchable is the local seat's call amount and chips is the acting seat's stack;
        // localAsSeatIdx is 1 only when the acting seat is the local player, or in solo when
        // actingSeat matches that seat's own seat field.
        if(this.table.actingSeat >= 0) {
            seat = this.table.seats[this.table.actingSeat];
            matchable = this.table.getMatchableChips(this.localSeat);
            chips = seat.chipCount;
            if(solo) {
                localAsSeatIdx = this.table.actingSeat == this.table.seats[this.table.actingSeat].seat ? 1 : 0;
            } else {
                localAsSeatIdx = this.table.actingSeat == this.localSeat ? 1 : 0;
            }
        }

        switch (key) {
            case 1:
                this.table.boardDirty = true;
                return;
            case 2:
                // Zeroing the delay makes an armed computer seat act on the next onHide call.
                this.turnDelay = 0;
                return;
            // Outside solo this key only fires its event; in solo it also cancels bet entry,
            // clearing string 636 and timer slot 0 while raising.
            case 3:
                if(!solo) {
                    this.game.fireEventById((short)184);
                    return;
                }

              // Cancel bet
                this.game.fireEventById((short)184);
                this.betMode = 0;
                if(this.raising) {
                    this.game.setString(636, " ");

                    if(this.game.timers[0] != null) {
                        this.game.timers[0] = null;
                        // activeTimer is decremented but never drops below 0: 3 becomes 2 and 1
                        // becomes 0.
                        if(this.game.activeTimer > 1) {
                            --this.game.activeTimer;
                        } else {
                            this.game.activeTimer = 0;
                        }

                        this.pendingBet = 0;
                    }
                }

                this.raising = false;
                this.allIn = false;
                return;
            case 5:
                if(localAsSeatIdx == 0) {
                    return;
                }

              // Call
                this.betMode = 4;
                this.allIn = false;
                int amount;
                // The call amount is the smaller of matchable and the stack, never negative; with
                // matchable 300 and 120 chips it shows 120.
                if((amount = matchable > chips ? chips : matchable) < 0) {
                    amount = 0;
                }

                this.game.setString(636, this.game.formatNumber(amount));
                return;
            case 6:
                if(localAsSeatIdx != 0) {
                    // Calling with the whole stack leaves the human with no further decisions, so
                    // the slots are locked and computer turns speed up.
                    if((amount = matchable > chips ? chips : matchable) == chips) {
                        this.slotsLocked = true;
                        this.table.animationPending = true;
                    }

                    if(amount < 0) {
                        amount = 0;
                    }

                    this.betMode = 0;
                    this.raising = false;
                    this.allIn = false;
                    this.ownTurn = false;
                    // In solo the amount is only prepared; outside it the action is placed and the
                    // seat's bet finished.
                    if(!solo) {
                        this.table.placeAction(amount);
                        seat.finishBet(amount);
                    }
                }
                break;
            case 7:
                if(localAsSeatIdx != 0) {
                    this.betMode = 0;
                    this.raising = false;
                    this.allIn = false;
                    return;
                }
                break;
            case 8:
              // Fold
                this.table.seats[0].active = false;
                this.betMode = 0;
                this.raising = false;
                this.allIn = false;
                this.game.fireEventById((short)233);
                this.game.fireEventById((short)200);
                this.slotsLocked = true;
                this.table.animationPending = true;
                this.table.placeAction(-1);
                seat.finishBet(-1);
                return;
            case 9:
                this.betMode = 0;
                this.raising = false;
                this.allIn = false;
                return;
            case 11:
                if(localAsSeatIdx == 0) {
                    return;
                }

              // All-in
                this.betMode = 5;
                this.allIn = false;
                this.game.setString(636, this.game.formatNumber(chips));
                return;
            case 12:
                if(localAsSeatIdx != 0) {
                    this.game.fireEventById((short)233);
                    this.game.fireEventById((short)200);
                    int bet;
                    // A typed amount at or above the stack is capped to the stack and locks the
                    // slots; with 500 chips, 650 becomes 500.
                    if((bet = GameActivity.parseNumber(this.game.strings[636])) >= chips) {
                        bet = chips;
                        this.slotsLocked = true;
                        this.table.animationPending = true;
                    }

                    this.betMode = 0;
                    this.raising = false;
                    this.allIn = false;
                    this.ownTurn = false;
                    if(!solo) {
                        this.table.placeAction(bet);
                        seat.finishBet(bet);
                    }
                }
                break;
            case 20:
              // Back - exit game
                if(!solo && this.opponentType != 2 && !this.game.world.freePlay) {
                    this.game.world.bank += this.table.seats[0].chipCount;
                    this.table.seats[0].chipCount = 0;
                    this.game.world.save();
                }

                // opponentType 2 skips the session reset and the return event and only fires the
                // two closing events.
                if(this.opponentType != 2) {
                    this.game.world.sessionState = 0;
                    if(solo) {
                        this.game.fireEventById((short)18);
                    } else {
                        this.game.fireEventById((short)14);
                    }
                }

                this.game.fireEventById((short)95);
                this.game.fireEventById((short)94);
                break;
            case 35:
                this.table.skipRequested = true;
                return;
            case 37:
                this.game.setImageByName((short)652, "chat_old");
                this.game.clearFlag((short)652);
                return;
            case 55:
                // Code 55 is the only place that sets inputEnabled again after the input handlers
                // clear it; code 56 clears it.
                this.inputEnabled = true;
                return;
            case 56:
                this.inputEnabled = false;
                return;
            default:
                break;
        }

    }

    /**
     * Codes 16 and 17 open the wheel menu; openMenu returns at once if it is already open.
     */
    public final void onKeyDown(final int key) {
        switch (key) {
            case 16:
            case 17:
                this.openMenu(false);
                break;
            default:
                break;
        }
    }

    public final void onKey(final int key) {
        boolean solo = this.game.world.tableSetup.solo;
        byte acting;
        // A key passes only while a seat acts, the phase is 12 or higher, the menu is open, or it
        // is one of four codes let through at any time.
        if((acting = this.table.actingSeat) >= 0 || this.table.phase >= 12 || key == 16777216 || key == 2048 || key == 33554432 || key == 67108864 || this.menuOpen) {
            // In freePlay at phase 3 or 6, the three confirm codes move on to phase 4 or 7 and
            // reset oddsComputed; afterwards only codes 16777216 and 33554432 continue.
            if(!this.menuOpen && this.game.world.freePlay && (this.table.phase == 3 || this.table.phase == 6)) {
                if(key == 67108864 || key == 8388608 || key == 131072) {
                    if(this.table.phase == 3) {
                        this.table.phase = 4;
                    } else {
                        this.table.phase = 7;
                    }

                    this.table.oddsComputed = false;
                    this.game.setString(634, this.game.strings[627]);
                    this.game.clearFlag((short)655);
                    this.game.setFlag((short)760);
                }

                if(key != 16777216 && key != 33554432) {
                    return;
                }
            }

            // From phase 12 on, outside solo, the confirm codes zero the table timer and request a
            // skip.
            if(!solo && (key == 67108864 || key == 131072 || key == 8388608) && this.table.phase >= 12 && !this.menuOpen) {
                this.table.timer = 0;
                this.table.skipRequested = true;
                this.game.fireEventById((short)99);
                if(!solo) {
                    this.game.setFlag((short)655);
                }

                return;
            }

            // During phases 4 to 11, while another seat acts, the confirm codes set slotsLocked,
            // which onHide uses to shorten computer delays to 3 or 10.
            if(acting != 0 && !solo && (key == 67108864 || key == 131072 || key == 8388608) && !this.menuOpen && this.table.phase >= 4 && this.table.phase <= 11) {
                this.slotsLocked = true;
                this.table.animationPending = true;
                this.game.fireEventById((short)99);
                if(!solo) {
                    this.game.setFlag((short)655);
                }
            }

            // Outside phases 4 to 11 only the listed codes, or any key while the menu is open, go
            // on to the routing below.
            if(this.table.phase < 4 || this.table.phase > 11) {
                if(key != 16777216 && key != 67108864 && key != 131072 && key != 8388608 && key != 2048 && key != 33554432 && !this.menuOpen) {
                    return;
                }
            }

            // Routing: an open menu takes every key; on the human's own turn keys go to bet or
            // turn input; codes 16777216 and 33554432 otherwise open the menu.
            if(acting == 0 || key == 16777216 || key == 33554432 || key == 2048 || this.menuOpen) {
                if(!this.menuOpen) {
                    // The acting seat must be the one whose seat field equals its index; bet entry
                    // is active when betMode or raising is set, and allIn blocks it.
                    if(key != 16777216 && key != 33554432 && acting >= 0 && acting == this.table.seats[acting].seat) {
                        if(this.betMode != 0 || this.raising) {
                            if(this.allIn) {
                                return;
                            }

                            this.processBetInput(key);
                            return;
                        }

                        this.processTurnInput(key);
                        return;
                    }

                    if(key != 16777216 && key != 33554432) {
                        return;
                    }

                    this.openMenu(false);
                    return;
                }

                if(this.menuOpen) {
                    this.processMenuInput(key);
                }

            }
        }
    }

    /**
     * Builds the menu label, icon and button arrays, starts a WheelSelector with them and mutes
     * sound until closeMenu turns it back on; a second call while open does nothing.
     */
    public final void openMenu(boolean animate) {
        if(this.menuOpen) {
            return;
        }
        this.menuOpen = true;
        // The wheel gets 7 slots when extraMenuItems is set, 4 otherwise, and only shows from that
        // count on.
        int labelCount = this.game.world.extraMenuItems ? 7 : 4;
        int index = 0;

        this.game.fireEventById((short)1061);
        this.game.soundOn = false;
        GameActivity.stopSound();

        // Build menu label array
        if(this.menuLabels != null) {
            this.menuLabels = null;
        }

        this.menuLabels = new String[labelCount];
        this.menuLabels[index++] = this.game.strings[16];
        this.menuLabels[index++] = this.game.strings[17];
        // The third label reflects soundEnabled; processMenuInput rewrites the same slot when
        // sound is toggled.
        this.menuLabels[index++] = this.game.world.soundEnabled ? this.game.strings[358] : this.game.strings[359];
        this.menuLabels[index++] = this.game.strings[366];

        // Build icon ID array
        if(this.menuIconIds == null) {
            // Built only when null; closeMenu nulls it, so each opening rebuilds it, and slot 4 is
            // filled only when slotCount exceeds 4.
            this.menuIconIds = new short[slotCount];
            this.menuIconIds[0] = 991;
            this.menuIconIds[1] = 992;
            this.menuIconIds[2] = 993;
            this.menuIconIds[3] = 994;
            if(slotCount > 4) { this.menuIconIds[4] = 995; }
        }

        if(this.buttonIds == null) {
            this.buttonIds = new short[2];
            this.buttonIds[0] = 979;
            this.buttonIds[1] = 984;
        }

        // Create reel menu
        if(this.wheelMenu == null) {
            this.wheelMenu = new WheelSelector(this.game);
        }

        this.wheelMenu.start((byte)this.slotCount, this.menuLabels, this.menuIconIds, (byte)labelCount, this.buttonIds);
        this.wheelMenu.setVisibleFrom(labelCount);
        this.game.setString(758, this.game.strings[18]);

        this.game.clearFlag((short)904);
        this.game.clearFlag((short)979);
        this.game.clearFlag((short)984);
        this.game.clearFlag((short)968);
        this.game.fireEventById((short)976);
        this.game.setString(760, this.game.strings[3]);
        this.game.setString(761, this.game.strings[19]);
        this.game.clearFlag((short)919);
        this.game.clearFlag((short)920);
        this.game.setImageByName((short)907, "nullimage");
    }

    /**
     * Returns from sub-page 1 to the wheel page: resets menuState and the menu strings, drops the
     * top layer if any and zeroes word 11 of object 1110's data.
     */
    private void exitMenuSimple() {
        this.menuState = 0;
        this.game.setString(794, " ");
        this.game.fireEventById((short)1106);
        this.game.setString(758, this.game.strings[18]);
        this.game.setString(760, this.game.strings[3]);
        if(this.game.activeLayer > 0) {
            this.game.layers[this.game.activeLayer - 1] = null;
        }

        this.game.objectData[this.game.getObjectIndex(1110) + 11] = 0;
        this.game.clearFlag((short) 968);
    }

    /**
     * Same as exitMenuSimple but also resets string 761, which only sub-page 2 changes.
     */
    private void exitMenuFull() {
        this.menuState = 0;
        this.game.setString(794, " ");
        this.game.fireEventById((short)1106);
        this.game.setString(758, this.game.strings[18]);
        this.game.setString(760, this.game.strings[3]);
        this.game.setString(761, this.game.strings[19]);
        if(this.game.activeLayer > 0) {
            this.game.layers[this.game.activeLayer - 1] = null;
        }

        this.game.objectData[this.game.getObjectIndex(1110) + 11] = 0;
        this.game.clearFlag((short) 968);
    }

    /**
     * Leaves any open sub-page first so its strings and layer are restored, then restores sound
     * and drops the wheel and its arrays so the next openMenu builds them anew.
     */
    public final void closeMenu() {
        this.game.setImageByName((short)907, "splash_screen");
        if(this.menuState == 1) {
            this.exitMenuSimple();
        } else if(this.menuState == 2) {
            this.exitMenuFull();
        }

        this.menuOpen = false;
        this.game.soundOn = true;
        this.game.setString(758, "");
        this.game.clearFixedEvent((short)976);
        this.game.setFlag((short)904);
        this.game.setFlag((short)968);
        this.game.setString(760, " ");
        this.game.setString(761, " ");
        this.game.setFlag((short)917);
        if(this.wheelMenu != null) {
            this.wheelMenu = null;
        }

        if(this.menuLabels != null) {
            this.menuLabels = null;
        }

        if(this.menuIconIds != null) {
            this.menuIconIds = null;
        }

        if(this.buttonIds != null) {
            this.buttonIds = null;
        }

    }

    /**
     * Seats a type 2 player, which onHide then plays automatically; names are drawn until none
     * matches the title of another waiting seat in 1 to 5, and the challenge opponent always gets
     * the fixed name and icon.
     */
    private void seatNewPlayer(byte seatIdx, int baseChips) {
        String name;
        if(!this.game.world.tableSetup.challengeMode || this.opponentType != 0) {
            do {
                boolean matchFound = false;
                name = this.randomName();

                for(byte i = 1; i < 6; ++i) {
                    if(i != seatIdx && this.table.seats[i].waiting && name.equals(this.table.seats[i].title)) {
                        matchFound = true;
                        break;
                    }
                }

                if(!matchFound) {
                    break;
                }
            } while(true);
        } else {
            name = "Phil";
        }

        this.table.seats[seatIdx].startRound(name, (byte)2, baseChips, -1);
        if(this.game.world.tableSetup.challengeMode && this.opponentType == 0) {
            this.game.setImageByName((short)303, "phil_player_icon");
        }

    }

    /**
     * Draws names until one is at most 8 characters long; nameLength starts at 11 so the loop body
     * runs at least once.
     */
    public final String randomName() {
        GameView view = new GameView(this.game);
        String name = "";

        byte nameLength;
        for(nameLength = 11; nameLength > 8; nameLength = (byte)name.length()) {
            byte idx = (byte)Deck.random(33);
            String str1 = view.nameBases[idx];
            byte rand;
            // A byte under 50 is appended as a number, otherwise one of 21 suffixes; a 6-letter
            // base plus 42 gives 8 characters and ends the loop, a 7-letter base plus 42 gives 9
            // and draws again.
            if((rand = (byte)Deck.random(100)) < 50) {
                name = new StringBuffer().append(str1).append(rand).toString();
            } else {
                byte prefixIdx = (byte)Deck.random(21);
                name = new StringBuffer().append(str1).append(view.nameSuffixes[prefixIdx]).toString();
            }
        }

        return name;
    }

    /**
     * Each key pair fires its own event, sets raising and disables input until code 55; because
     * raising stays set, the human's next keys go to processBetInput.
     */
    private void processTurnInput(int key) {
        if(!this.inputEnabled) {
            return;
        }

        PlayerSeat human = this.table.seats[0];
        switch (key) {
            case 16384:
            case 536870912:
                this.raising = true;
                this.inputEnabled = false;
                // The first pair also marks seat 0 inactive and sets its betStep to 1.
                this.table.seats[0].active = false;
                this.table.seats[0].betStep = 1;
                this.game.fireEventById((short) 227);
                break;
            case 65536:
            case 134217728:
                this.raising = true;
                this.inputEnabled = false;
                this.game.fireEventById((short) 220);
                byte seatIdx = 0;

                for(;seatIdx < 6; ++seatIdx) {
                    if(this.table.seats[seatIdx].betStep != 0 && seatIdx != human.seat) {
                        this.game.getObjectIndex(this.table.seats[seatIdx].dealWidget);
                    }
                }

                this.game.fireEventById((short)147);
                return;
            case 262144:
            case 268435456:
                this.raising = true;
                this.inputEnabled = false;
                this.game.fireEventById((short)213);
                return;
            case 1048576:
            case 1073741824:
                this.raising = true;
                this.inputEnabled = false;
                this.game.fireEventById((short)206);
                this.game.setString(634, this.game.strings[3]);
                this.game.clearFlag((short) 655);
            default:
                return;
        }

    }

    /**
     * Changes the bet amount held in string 636 one big blind at a time or starts confirming it;
     * each key disables input until code 55.
     */
    private void processBetInput(int key) {
        if(!this.inputEnabled) {
            return;
        }

        PlayerSeat human = this.table.seats[0];
        int matchable = this.table.getMatchableChips(0);
        int chips = human.chipCount;

        int amount;
        int capped;
        switch (key) {
            case 16384:
            case 536870912:
                this.inputEnabled = false;
                this.game.fireEventById((short)262);
                this.game.setString(634, " ");
                this.betMode = 0;
                return;
            case 65536:
            case 134217728:
                // Increase bet by big blind
                this.inputEnabled = false;
                this.game.fireEventById((short)256);
                // Raising adds one big blind but never exceeds the stack: shown 40, bigBlind 20
                // and 50 chips gives 50.
                if((amount = GameActivity.parseNumber(this.game.strings[636]) + this.table.bigBlind) > chips) {
                    amount = chips;
                }

                this.game.setString(636, this.game.formatNumber(amount)); // Update bet input display
                break;
            case 131072:
            case 8388608:
            case 67108864:
                this.inputEnabled = false;
                // Once set, onKey ignores further bet keys, so the shown amount is fixed.
                this.allIn = true;
                this.game.fireEventById((short)235);
                return;
            case 262144:
            case 268435456:
              // Decrease bet by big blind
                this.inputEnabled = false;
                this.game.fireEventById((short)247);
                // Lowering subtracts a big blind only while the amount stays above the call
                // amount; with matchable 30 and bigBlind 20, 70 becomes 50 while 45 drops straight
                // to 30.
                capped = (amount = GameActivity.parseNumber(this.game.strings[636])) > matchable + this.table.bigBlind ? amount - this.table.bigBlind : matchable; // Can't go below call amount
                this.game.setString(636, this.game.formatNumber(capped)); // Update bet input display
                break;
            case 1048576:
            case 1073741824:
                this.inputEnabled = false;
                this.game.fireEventById((short)241);
                return;
            default:
                return;
        }

    }

    /**
     * menuState 0 scrolls and selects on the wheel; the back codes leave a sub-page or close the
     * menu; confirming on sub-page 2 leaves the table.
     */
    private void processMenuInput(int key) {
        int selection;
        switch (key) {
            case 16384:
            case 536870912:
                if(this.menuState == 0) {
                    this.wheelMenu.scrollForward();
                    return;
                }
                break;
            case 16777216:
            case 33554432:
                if(this.menuState == 1) {
                    this.exitMenuSimple();
                    return;
                }

                if(this.menuState == 2) {
                    this.exitMenuFull();
                    return;
                }

                this.closeMenu();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                if(this.menuState == 0) {
                    // Selection 0 closes the menu, 1 opens sub-page 2, 2 toggles and saves sound,
                    // and 3 opens sub-page 1.
                    switch (selection = this.wheelMenu.getSelection()) {
                        case 0:
                            // Close the menu
                            this.closeMenu();
                            return;
                        case 1:
                            this.menuState = 2;
                            this.game.clearFlag((short)1104);
                            this.game.fireEventById((short)1102);
                            this.game.setFlag((short) 968);
                            this.game.setString(794, this.game.strings[385]);
                            this.game.setString(758, this.game.strings[17]);
                            this.game.setString(760, this.game.strings[4]);
                            this.game.setString(761, this.game.strings[5]);
                            this.game.setFlag((short)1108);
                            this.game.setFlag((short)1109);
                            return;
                        case 2:
                            // Toggle sound
                            this.game.world.soundEnabled = !this.game.world.soundEnabled;
                            if(!this.game.world.soundEnabled) {
                                GameActivity.stopSound();
                            }

                            this.game.world.save();
                            // The label is rewritten on the wheel itself and redrawn, so the
                            // change shows without reopening.
                            this.wheelMenu.labels[2] = this.game.world.soundEnabled ? this.game.strings[358] : this.game.strings[359];
                            this.wheelMenu.redraw();
                            return;
                        case 3:
                            this.menuState = 1;
                            this.game.clearFlag((short)1104);
                            this.game.fireEventById((short)1102);
                            this.game.setFlag((short) 968);
                            this.game.setString(794, this.game.strings[368]);
                            this.game.setString(758, this.game.strings[366]);
                            this.game.setString(760, " ");
                            this.game.setFlag((short)1108);
                            this.game.setFlag((short)1109);
                            return;
                        default:
                            return;
                    }
                }

                if(this.menuState == 2) {
                    // Same cash-out rule as leaving with code 20 in onKeyUp: chips go to the bank
                    // and the seat is zeroed before saving.
                    if(!this.soloMode && this.opponentType != 2 && !this.game.world.freePlay) {
                        this.game.world.bank += this.table.seats[0].chipCount;
                        this.table.seats[0].chipCount = 0;
                        this.game.world.save();
                    }
                    this.game.onShow();
                    if(this.opponentType == 2) {
                        this.game.world.sessionState = 0;
                        this.game.fireEventById((short)13);
                    } else {
                        this.game.world.sessionState = 0;
                        // Event 18 needs solo without freePlay here, whereas onKeyUp's code 20
                        // checks solo alone.
                        if(!this.game.world.freePlay && this.soloMode) {
                            this.game.fireEventById((short)18);
                        } else {
                            this.game.fireEventById((short)14);
                        }
                    }
                }
                break;
            case 1048576:
            case 1073741824:
                if(this.menuState == 0) {
                    this.wheelMenu.scrollBack();
                    return;
                }
                break;
            default:
                break;
        }

    }
}
