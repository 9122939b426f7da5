/*
 * Runs one poker table screen for offline and online play. Offline, update() seats computer
 * players, counts down a random think delay for each, and lets its brain pick a bet that the table
 * accepts or turns into a fold. Online, enter() opens a ReliableDatagramClient, onEvent() decodes
 * each queued packet into TableState through the read methods, and sendMessage() writes joins,
 * actions, chat and seat requests. onKey() sends each key to chat input, a waiting offer or
 * request prompt, the action and amount selectors or the pause menu, using flags shared across all
 * these methods. enter() must run before update(), onCommand() or onKey(), because it creates the
 * table they read.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.core.TileLoader;
import com.meldador.ui.ItemGrid;
import com.meldador.ui.PotSlot;
import com.meldador.ui.SeatLog;
import com.meldador.poker.table.CardDeck;
import com.meldador.poker.table.ChipValues;
import com.meldador.poker.table.PlayerSeat;
import com.meldador.poker.table.TableState;
import com.meldador.network.ReliableDatagramClient;
import com.meldador.widget.ChatBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The inherited list field holds the ItemGrid shared by the pause menu and the invite list;
 * closeMenu() sets it to null so the next openMenu() builds a new one.
 */
public final class TableController extends BaseState {
    private GameCanvas canvas;
    /**
     * Item count passed to ItemGrid.setItems and the length of buttonIds. openMenu() writes
     * indexes 0 to 3 of that array without a length check, so the setting read in the constructor
     * has to be at least 4.
     */
    private int seatCount;
    /**
     * Set once the local player has committed for the hand (a fold, an all-in call or raise) or
     * has pressed a confirm key while a computer acts. Offline, update() then gives computer
     * players only 3 think ticks and skips showing text 627 between turns.
     */
    public boolean handDone;
    /**
     * False while an online join is outstanding. Until a packet with a valid seat arrives,
     * onEvent() drops every packet type except -10, and sendMessage() sends only -10.
     */
    private boolean ready;
    /**
     * Cleared by each selector key in onKey(), so one key press acts once; only command 55 in
     * onCommand() sets it again.
     */
    private boolean canAct;
    public TableState table;
    /**
     * Set by a rejection, an error packet, a leave or a lost link. onKey() then reacts only to
     * three confirm keys, which send key 20, and closeMenu() reruns onConnectionLost().
     */
    private boolean disconnected;
    /**
     * Labels, cell ids and extra ids are handed together to ItemGrid.setItems. closeMenu() sets
     * all three to null, so the next openMenu() rebuilds them.
     */
    private String[] buttonLabels;
    private short[] buttonIds;
    private short[] extraIds;
    private ReliableDatagramClient connection;
    private boolean joined;
    /**
     * SeatLog of player ids the local player has accepted, invited or been flagged by. Only the
     * online path of enter() creates it, so the offer, request and invite code depends on online
     * play.
     */
    private SeatLog pendingSeats;
    /**
     * Set when a prompt could not be shown because chat was open. Once the local turn ends or a
     * prompt is answered, onKey(2048) is replayed and the flag is cleared.
     */
    private boolean foldPending;
    public boolean chatOpen;
    public boolean waitingForAction;
    private boolean resultsShown;
    /**
     * Number of chat rows, read from setting 630. chatNameIds and chatTextIds hold the text ids of
     * those rows; row 0 holds the newest line, and ids are filled for at most four rows.
     */
    private byte chatLines;
    private short[] chatNameIds;
    private short[] chatTextIds;
    /**
     * Five slots for incoming offers (kind 0) and requests (kind 1). Kind -1 marks a free slot.
     * seat holds the sender's player id rather than a seat index, and flagged records a request of
     * type 1.
     */
    private PotSlot[] potSlots = new PotSlot[5];
    /**
     * Points at one of potSlots and is chosen by showPendingSlot(). Clearing fields through it
     * also clears that slot, because both refer to the same object.
     */
    private PotSlot selectedSlot;
    /**
     * Player id of the sender whose prompt is showing. sendMessage(-14) writes it, and skips the
     * message when it is negative.
     */
    private int pendingSeat;
    private boolean inviteListOpen;
    /**
     * Sequence numbers incremented before each outgoing action and chat message, so the first of
     * each carries 1.
     */
    private int actionSeq;
    private int chatSeq;
    /**
     * Sender ids already turned into a slot. Each sender yields at most one offer and one request
     * per connection, because enter() creates both vectors afresh.
     */
    private Vector offersSeen;
    private Vector requestsSeen;
    private boolean online;
    public boolean menuOpen;
    /**
     * Copied from settings. Mode 2 keeps the stack out of savedChips and leaves through command
     * 13. Mode 0 with practice set starts a heads-up game.
     */
    public byte mode;
    public byte stakeTier;
    public byte tierLevel;
    /**
     * Absolute seat assigned by the server online, -1 until the first accepted packet; 0 offline.
     * toRelativeSeat() subtracts it, so the local player lands at index 0.
     */
    public byte mySeat;
    public String playerName;
    public int startingChips;
    /**
     * Offline think countdown for the computer actor, decremented once per update() while
     * timerRunning is set. turnPrompted marks a local turn that the handOver branch has set up.
     */
    private int thinkTicks;
    private boolean timerRunning;
    private boolean turnPrompted;
    private int[] seatBets = new int[6];
    private int[] seatRaises = new int[6];
    private int[] seatStacks = new int[6];
    private int[] seatTotals = new int[6];
    public boolean muted;
    public boolean canAct2;
    /**
     * 0 while no amount selector is open. Command 5 sets 4 (call amount shown) and command 11 sets
     * 5 (whole stack shown); either one sends onKey() to the amount keys.
     */
    private byte betMode;
    private byte betIndex;
    private boolean actionMenuOpen;
    private boolean amountEntered;
    /**
     * Set once update() has issued command 52 in fast mode past three tier levels; after that,
     * update() returns at once.
     */
    private boolean bowedOut = false;
    /**
     * 0 shows the menu list, 1 the options prompt and 2 the exit confirmation. Back keys and
     * closeMenu() return it to 0 through the close helpers.
     */
    private byte menuState = 0;

    /**
     * Reads settings and the player profile into fields. The table itself is created later in
     * enter(), so no method that reads table may run before enter().
     */
    public TableController(GameCanvas canvas) {
        TileLoader.beginScreen();
        this.canvas = canvas;
        this.seatCount = (byte) this.canvas.getSetting((short) 1012, (byte) 0);
        this.online = this.canvas.player.settings.online;
        this.menuOpen = false;
        this.canAct = true;
        this.disconnected = false;
        this.joined = false;
        this.inviteListOpen = false;
        this.chatOpen = false;
        this.foldPending = false;
        this.waitingForAction = false;
        this.resultsShown = false;
        this.potSlots = new PotSlot[6];
        for (char i = 0; i < 5; i++) {
            this.potSlots[i] = new PotSlot();
            this.potSlots[i].kind = -1;
            this.potSlots[i].seat = 0;
            this.potSlots[i].flagged = false;
        }
        this.pendingSeats = null;
        this.connection = null;
        this.ready = true;
        this.chatLines = 0;
        this.chatNameIds = null;
        this.chatTextIds = null;
        this.actionSeq = 0;
        this.chatSeq = 0;
        this.mode = this.canvas.player.settings.mode;
        this.stakeTier = this.canvas.player.settings.stakeTier;
        // Uses the profile name unless it equals the placeholder, and otherwise the fallback name.
        // When both equal the placeholder, playerName stays null, and offline seat 0 is started
        // with that null name.
        if (this.canvas.player.name.compareTo("No Name") != 0) {
            this.playerName = this.canvas.player.name;
        } else if (this.canvas.player.fallbackName.compareTo("No Name") != 0) {
            this.playerName = this.canvas.player.fallbackName;
        }
        this.mySeat = 0;
        // A chipsOverride of 9999 selects chipsDefault instead. sendMessage(-10) applies the same
        // rule to the chip count it reports in the join.
        if (this.canvas.player.chipsOverride != 9999) {
            this.startingChips = this.canvas.player.chipsOverride;
        } else {
            this.startingChips = this.canvas.player.chipsDefault;
        }
        for (char i = 0; i < 5; i++) {
            this.seatBets[i] = 0;
        }
        for (char i = 0; i < 6; i++) {
            this.seatRaises[i] = 0;
            this.seatBets[i] = 0;
            this.seatStacks[i] = 0;
            this.seatTotals[i] = 0;
        }
        this.muted = false;
        this.canAct2 = false;
        // tierCode 1 to 7 maps in order to commands 74 to 80, so tier 3 issues 76. Any other code,
        // 0 included, issues 73.
        switch (this.canvas.player.tierCode) {
            case 1:
                this.canvas.command((short) 74);
                break;
            case 2:
                this.canvas.command((short) 75);
                break;
            case 3:
                this.canvas.command((short) 76);
                break;
            case 4:
                this.canvas.command((short) 77);
                break;
            case 5:
                this.canvas.command((short) 78);
                break;
            case 6:
                this.canvas.command((short) 79);
                break;
            case 7:
                this.canvas.command((short) 80);
                break;
            default:
                this.canvas.command((short) 73);
                break;
        }
        this.betMode = 0;
        this.betIndex = 0;
        this.actionMenuOpen = false;
        this.amountEntered = false;
        this.list = null;
        this.buttonLabels = null;
        this.buttonIds = null;
        this.extraIds = null;
    }

    /**
     * Tears the screen down: clears the table and board, closes an open menu, runs a fixed series
     * of canvas commands, closes the online link and drops the active chat buffer, then ends the
     * screen. It reads table, so enter() has to have run first.
     */
    public final void exit() {
        this.table.clearTable();
        this.table.board.reset();
        if (this.menuOpen) {
            closeMenu();
            this.menuOpen = false;
        }
        this.canvas.command((short) 106);
        this.canvas.command((short) 105);
        this.canvas.command((short) 627);
        this.canvas.command((short) 651);
        this.canvas.clearMenu();
        this.canvas.command((short) 1083);
        // disconnect() is static, so the link is closed through the class. The field is cleared so
        // later leave paths skip this step.
        if (this.online && this.connection != null) {
            ReliableDatagramClient.disconnect();
            this.connection = null;
        }
        // Buffer slot 0 is left in place; only a non-zero active index is released and reset to 0.
        if (this.canvas.chatIndex != 0 && this.canvas.chatBuffers[this.canvas.chatIndex] != null) {
            this.canvas.chatBuffers[this.canvas.chatIndex] = null;
            this.canvas.chatIndex = 0;
        }
        TileLoader.endScreen();
    }

    /**
     * Builds a fresh TableState on each entry, which discards earlier seats and cards. Online, it
     * opens the link and returns early; offline, it seats the players for the chosen mode.
     */
    public final void enter() {
        TileLoader.beginScreen();
        this.list = null;
        this.buttonLabels = null;
        this.buttonIds = null;
        this.extraIds = null;
        this.table = new TableState(this.canvas);
        this.table.stakes = this.stakeTier;
        this.canvas.setText(634, " ");
        this.canvas.setText(635, this.canvas.texts[244]);
        this.canvas.show((short) 165);
        this.table.tableBet = 0;
        this.canvas.setText(631, this.canvas.formatChips(0));
        this.canvas.command((short) 107);
        if (this.online) {
            // mySeat stays -1 until the server assigns a seat. closeMenu() and onConnectionLost()
            // test for that value.
            this.mySeat = -1;
            this.canvas.resetView();
            this.canvas.setText(384, this.canvas.texts[616]);
            this.canvas.command((short) 1081);
            this.pendingSeats = new SeatLog();
            // Rows 0 to 3 take their text ids from the cell 8 places past widgets 641/642,
            // 638/639, 635/636 and 632/633, in that order. With chatLines above 4, the extra
            // entries stay 0.
            this.chatLines = (byte) this.canvas.getSetting((short) 630, (byte) 0);
            this.chatNameIds = new short[this.chatLines];
            if (this.chatLines > 0) {
                this.chatNameIds[0] = this.canvas.cellValues[this.canvas.indexOf(641) + 8];
            }
            if (this.chatLines > 1) {
                this.chatNameIds[1] = this.canvas.cellValues[this.canvas.indexOf(638) + 8];
            }
            if (this.chatLines > 2) {
                this.chatNameIds[2] = this.canvas.cellValues[this.canvas.indexOf(635) + 8];
            }
            if (this.chatLines > 3) {
                this.chatNameIds[3] = this.canvas.cellValues[this.canvas.indexOf(632) + 8];
            }
            this.chatTextIds = new short[this.chatLines];
            if (this.chatLines > 0) {
                this.chatTextIds[0] = this.canvas.cellValues[this.canvas.indexOf(642) + 8];
            }
            if (this.chatLines > 1) {
                this.chatTextIds[1] = this.canvas.cellValues[this.canvas.indexOf(639) + 8];
            }
            if (this.chatLines > 2) {
                this.chatTextIds[2] = this.canvas.cellValues[this.canvas.indexOf(636) + 8];
            }
            if (this.chatLines > 3) {
                this.chatTextIds[3] = this.canvas.cellValues[this.canvas.indexOf(633) + 8];
            }
            this.canvas.command((short) 624);
            this.canvas.setText(394, this.playerName + ": ");
            if (this.canvas.player.chatEnabled) {
                this.canvas.setImage((short) 501, "chat_old");
                this.canvas.show((short) 501);
            } else {
                this.canvas.hide((short) 501);
            }
            this.canvas.player.dirty = false;
            this.table.actor = -1;
            // A client left from an earlier visit is reused. open() receives host and port joined
            // by a colon.
            if (this.connection == null) {
                this.connection = new ReliableDatagramClient();
            }
            this.connection.open(this.canvas.player.host + ":" + this.canvas.player.port, false);
            this.connection.channelId = this.canvas.player.channelId;
            this.connection.protocolId = this.mySeat;
            // The join message -10 goes out when the client reports code 15 in onEvent(); it is
            // the only message sendMessage() lets through while ready is false.
            this.ready = false;
            // Each vector starts with capacity 25 and grows as entries are added.
            this.offersSeen = new Vector(25);
            this.requestsSeen = new Vector(25);
            return;
        }
        this.canvas.hide((short) 501);
        this.table.clearSeats();
        if (this.online) {
            return;
        }
        this.mySeat = 0;
        ChipValues chips = new ChipValues(this.canvas);
        // Normal offline play: seat 0 gets the local player with the buy-in of the stake tier.
        // Seats 1 to 4 each get a computer player unless CardDeck.random(5) returns 0, and seat 5
        // starts empty.
        if (this.mode != 2 && !this.canvas.player.settings.practice) {
            this.table.seats[0].start(this.playerName, (byte) 0, chips.buyIns[this.stakeTier], -1);
            for (byte seat = 1; seat <= 5; seat++) {
                if (CardDeck.random(5) != 0 && seat != 5) {
                    seatPlayer(seat, chips.buyIns[this.stakeTier]);
                } else {
                    this.table.seats[seat].inRound = false;
                }
            }
            return;
        }
        // Practice in mode 0 is heads-up: the local player and one computer opponent at seat 3,
        // each with 5000 chips. Other combinations, mode 2 included, seat nobody here.
        if (this.mode == 0 && this.canvas.player.settings.practice) {
            this.table.seats[0].start(this.playerName, (byte) 0, 5000, -1);
            seatPlayer((byte) 3, 5000);
        }
    }

    /**
     * Issues command 1137 here, and 1136 in resume(), only while the profile's tableId is 0.
     */
    public final void pause() {
        if (this.canvas.player.tableId == 0) {
            this.canvas.command((short) 1137);
        }
    }

    public final void resume() {
        if (this.canvas.player.tableId == 0) {
            this.canvas.command((short) 1136);
        }
    }

    /**
     * Offline game loop, run once per tick. It fills and empties computer seats, starts each turn
     * when handOver is set, and between those updates counts down the computer actor's think time
     * before placing its bet.
     */
    public final void update() {
        // Runs once in fast mode past three tier levels: it sets bowedOut, refreshes and issues
        // command 52. Every later call returns at the next check.
        if (this.table.tierLevelCount > 3 && TileLoader.fastMode && !this.bowedOut) {
            this.bowedOut = true;
            this.canvas.refresh();
            this.canvas.command((short) 52);
            return;
        }
        if (this.bowedOut) {
            return;
        }
        // Online the server drives the table, so nothing below runs; state changes arrive through
        // onEvent().
        if (this.online) {
            return;
        }
        // An open menu pauses the offline game for this tick.
        if (this.menuOpen) {
            TileLoader.beginScreen();
            return;
        }
        PlayerSeat me = this.table.seats[0];
        // Once the local player is out of the round, any non-negative phase is forced to 17.
        if (!me.inRound && this.table.phase >= 0) {
            this.table.phase = 17;
        }
        // Seat churn happens only in normal offline play; practice and mode 2 keep their seats.
        if (this.mode != 2 && !this.canvas.player.settings.practice) {
            ChipValues chips = new ChipValues(this.canvas);
            for (char seat = 1; seat < 6; seat++) {
                PlayerSeat other = this.table.seats[seat];
                if (other.inRound && !other.waiting && this.table.phase > 4 && this.table.actor != seat) {
                    // a rich computer player occasionally leaves the table
                    if (CardDeck.random(20000) == 0 && other.betAmount > chips.buyIns[this.stakeTier] << 1) {
                        // The shift doubles the buy-in: with a buy-in of 1000, a player needs more
                        // than 2000 chips before a random(20000) draw of 0 removes them. Removal
                        // clears the seat's flags and stack and hides both card backs.
                        other.inRound = false;
                        other.waiting = false;
                        other.betAmount = 0;
                        other.lastAction = -1;
                        this.canvas.command((short) 67);
                        this.canvas.hide(other.cardBackId);
                        this.canvas.hide(other.card2BackId);
                    }
                } else if ((this.table.phase > 2 || this.table.activeCount() < 3)
                        && (CardDeck.random(200) == 0 && !other.inRound && !other.waiting || this.table.activeCount() < 3)) {
                    // The condition groups as (phase above 2 or fewer than three active) and (a
                    // random(200) draw of 0 on an empty, non-waiting seat, or fewer than three
                    // active). Below three active players, every seat reaching this branch is
                    // refilled at once; otherwise empty seats fill slowly after phase 2.
                    seatPlayer((byte) seat, chips.buyIns[this.stakeTier]);
                }
            }
        } else if (this.mode == 0 && this.canvas.player.settings.practice && this.table.seats[0].betAmount > 0
                && this.table.phase == 1 && this.table.activeCount() == 1) {
            // Heads-up practice ends when the local player still has chips, the phase is 1 and
            // only one seat is active: phase becomes 18 after a delay of 150 ticks.
            this.table.phase = 18;
            this.table.actionDelay = 150;
        }
        // Phase 1 resets handDone for the new hand. When a seat other than 0 holds the turn, text
        // 627 is shown.
        if (this.table.phase == 1) {
            this.handDone = false;
            if (this.table.actor != 0) {
                this.canvas.setText(634, this.canvas.texts[627]);
                this.canvas.show((short) 164);
            }
        }
        // In-hand path: nothing runs while the table's actionDelay is positive.
        if (this.table.inHand()) {
            if (this.table.actionDelay > 0) {
                return;
            }
            // When handOver is set, the next turn starts here. For the local player, the selectors
            // are reset and winAmount is shown after text 9, with other labels when winAmount is
            // 0.
            if (this.table.handOver) {
                byte actor = this.table.actor;
                if (actor == this.mySeat) {
                    this.turnPrompted = true;
                    this.handDone = false;
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    this.betMode = 0;
                    this.canvas.setText(423, this.canvas.texts[9] + " " + this.canvas.formatChips(this.table.winAmount));
                    this.canvas.command((short) 138);
                    if (this.table.winAmount == 0) {
                        this.canvas.setText(803, this.canvas.texts[10]);
                        this.canvas.setText(802, this.canvas.texts[799]);
                    } else if (this.table.winAmount > 0) {
                        this.canvas.setText(803, this.canvas.texts[9]);
                        this.canvas.setText(802, this.canvas.texts[11]);
                    }
                    this.canvas.setText(634, " ");
                }
                // A computer actor (playerType 2) waits 19 ticks plus CardDeck.random(171). Once
                // the local player has committed offline, the wait drops to 3 ticks.
                if (this.table.seats[actor].playerType == 2) {
                    this.thinkTicks = 19;
                    this.thinkTicks += CardDeck.random(171);
                    if (this.handDone && !this.canvas.player.settings.online) {
                        this.thinkTicks = 3;
                    }
                    this.timerRunning = true;
                }
                // The local actor gets command 192. A computer actor begins its turn, and while
                // the local player is still in the hand, text 627 is shown and the method returns.
                if (actor == 0 || !this.handDone && !this.online) {
                    if (actor != 0) {
                        this.table.seats[actor].beginTurn();
                        if (!this.handDone) {
                            this.canvas.setText(634, this.canvas.texts[627]);
                            this.canvas.show((short) 164);
                            return;
                        }
                    } else {
                        this.canvas.command((short) 192);
                    }
                }
                return;
            }
        } else {
            // Between handOver updates: the fast-mode stop and actionDelay still hold, and then
            // the computer actor's countdown runs.
            if (this.table.tierLevelCount > 3 && TileLoader.fastMode) {
                return;
            }
            if (this.table.actionDelay > 0) {
                return;
            }
            byte actor = this.table.actor;
            // With no actor, both turn flags are cleared.
            if (actor == -1) {
                this.turnPrompted = false;
                this.timerRunning = false;
                if (this.handDone) {
                    return;
                }
            } else {
                byte actorType = this.table.seats[actor].playerType;
                // After the local player has committed, a wait above 10 ticks is cut to 10 once
                // handOver is set; until then the tick does nothing.
                if (this.handDone && this.thinkTicks > 10) {
                    if (this.table.handOver) {
                        this.turnPrompted = false;
                        this.thinkTicks = 10;
                    }
                    return;
                }
                // A non-computer actor, or one whose turn was not set up by the handOver branch,
                // stops the timer.
                if (actorType != 2 && !this.turnPrompted) {
                    this.timerRunning = false;
                    return;
                }
                // The post-decrement tests the old value, so with thinkTicks 19 the bet happens on
                // the 20th tick, when the value read is 0.
                if (this.timerRunning && this.thinkTicks-- <= 0) {
                    this.turnPrompted = false;
                    this.timerRunning = false;
                    this.table.startTurn(actor);
                    // Up to three bets are tried: the pre-flop method with no board cards, the
                    // post-flop method otherwise. If placeBet() refuses all three, the seat folds
                    // with -1.
                    boolean placed = false;
                    for (char attempt = 0; attempt < 3; attempt++) {
                        PlayerSeat seat = this.table.seats[actor];
                        byte boardCards = (byte) seat.table.board.cardCount;
                        int bet = boardCards == 0 ? seat.brain.preFlopBet() : seat.brain.postFlopBet();
                        if (bet > 0) {
                            // round the raise down to a multiple of the big blind unless it is all-in
                            int raise = bet - this.table.seats[actor].rawBet;
                            if (raise != this.table.seats[actor].betAmount && raise > this.table.bigBlind) {
                                // Example with a big blind of 20, rawBet 40 and a brain bet of
                                // 115: the raise of 75 loses 75 % 20 = 15, giving 60, and the bet
                                // becomes 100. A raise equal to the whole stack, or of at most one
                                // big blind, is left as it is.
                                raise -= raise % this.table.bigBlind;
                            }
                            bet = raise + this.table.seats[actor].rawBet;
                        }
                        if (this.table.placeBet(bet)) {
                            this.table.seats[actor].submitBet(bet);
                            placed = true;
                            break;
                        }
                    }
                    if (!placed) {
                        this.table.placeBet(-1);
                        this.table.seats[actor].submitBet(-1);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Applies UI commands to the table or, online, turns them into action messages. seat, toCall
     * and chips all come from the current actor.
     */
    public final void onCommand(int cmd) {
        boolean networked = this.canvas.player.settings.online;
        // Apart from command 20, commands are ignored while no seat holds the turn.
        if (this.table.actor >= 0 || cmd == 20) {
            PlayerSeat seat = null;
            int toCall = 0;
            int chips = 0;
            boolean ownTurn = false;
            // betAmount holds the seat's stack. Online, ownTurn compares the actor with
            // toRelativeSeat(mySeat), which is 0 for the local player.
            if (this.table.actor >= 0) {
                seat = this.table.seats[this.table.actor];
                toCall = this.table.toCall((int) this.mySeat);
                chips = seat.betAmount;
                if (networked) {
                    ownTurn = this.table.actor == toRelativeSeat(this.mySeat);
                } else {
                    ownTurn = this.table.actor == this.mySeat;
                }
            }
            switch (cmd) {
                case 1:
                    // Offline, readShowdown() ignores results until this flag is set.
                    this.table.opened = true;
                    return;
                case 2:
                    // A zero countdown makes the next update() tick place the computer's bet while
                    // the timer runs.
                    this.thinkTicks = 0;
                    return;
                case 3:
                    if (!networked) {
                        this.canvas.command((short) 177);
                        return;
                    }
                    // Online, closing also drops chat buffer 0 when the action menu was open, and
                    // steps the active buffer index back, to 0 when it was 1 or less.
                    this.canvas.command((short) 177);
                    this.betMode = 0;
                    if (this.actionMenuOpen) {
                        this.canvas.setText(636, " ");
                        if (this.canvas.chatBuffers[0] != null) {
                            this.canvas.chatBuffers[0] = null;
                            if (this.canvas.chatIndex > 1) {
                                this.canvas.chatIndex--;
                            } else {
                                this.canvas.chatIndex = 0;
                            }
                            this.betIndex = 0;
                        }
                    }
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    return;
                case 5: {
                    if (!ownTurn) {
                        return;
                    }
                    // Shows the call amount: the lesser of toCall and the stack, floored at 0.
                    // With toCall 300 and 200 chips it shows 200.
                    this.betMode = 4;
                    this.amountEntered = false;
                    int amount = toCall > chips ? chips : toCall;
                    int shown = amount > 0 ? amount : 0;
                    this.canvas.setText(636, this.canvas.formatChips(shown));
                    return;
                }
                case 6: {
                    if (!ownTurn) {
                        return;
                    }
                    // Calling: with toCall 300 and 200 chips the call is 200, equal to the stack,
                    // so handDone is set. The equality is tested before the floor at 0, so a zero
                    // stack with nothing to call also counts.
                    int amount = toCall > chips ? chips : toCall;
                    if (amount == chips) {
                        this.handDone = true;
                    }
                    if (amount < 0) {
                        amount = 0;
                    }
                    this.betMode = 0;
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    this.turnPrompted = false;
                    // Offline, the bet goes straight to the table. Online, only action code 3 is
                    // sent, and sendMessage() works out the amount from toCall(actor).
                    if (!networked) {
                        this.table.placeBet(amount);
                        seat.submitBet(amount);
                        return;
                    }
                    sendMessage(1, 3);
                    return;
                }
                case 7:
                    if (!ownTurn) {
                        return;
                    }
                    this.betMode = 0;
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    return;
                // Folding acts on the current actor's seat. Online, the seat's cards are cleared
                // and state 1 is set at once, before any reply, and action code 1 sends -1.
                case 8:
                    this.table.seats[0].waiting = false;
                    this.betMode = 0;
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    this.canvas.command((short) 226);
                    this.canvas.command((short) 193);
                    this.handDone = true;
                    if (networked) {
                        seat.cardsDealt = 0;
                        seat.dealtCards[0] = -1;
                        seat.dealtCards[1] = -1;
                        seat.fold();
                        seat.refreshCards(true);
                        seat.rawBet = -1;
                        seat.state = 1;
                        sendMessage(1, 1);
                        return;
                    }
                    this.table.placeBet(-1);
                    seat.submitBet(-1);
                    return;
                case 9:
                    this.betMode = 0;
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    return;
                case 11:
                    if (!ownTurn) {
                        return;
                    }
                    // Starts the raise selector at the whole stack.
                    this.betMode = 5;
                    this.amountEntered = false;
                    this.canvas.setText(636, this.canvas.formatChips(chips));
                    return;
                case 12: {
                    if (!ownTurn) {
                        return;
                    }
                    this.canvas.command((short) 226);
                    this.canvas.command((short) 193);
                    // The amount is parsed back from text cell 636, which the amount keys edited.
                    // An amount at or above the stack is cut to the stack and counts as all-in.
                    int amount = GameCanvas.parseAmount(this.canvas.texts[636]);
                    if (amount >= chips) {
                        amount = chips;
                        this.handDone = true;
                    }
                    this.betMode = 0;
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    this.turnPrompted = false;
                    if (!networked) {
                        this.table.placeBet(amount);
                        seat.submitBet(amount);
                        return;
                    }
                    this.canvas.setText(634, " ");
                    // Online, the amount travels in rawBet, which sendMessage(1, 6) sends.
                    seat.rawBet = amount;
                    sendMessage(1, 6);
                    return;
                }
                case 20:
                    // Leaving offline outside mode 2 and tournaments moves the stack into
                    // savedChips and zeroes it before saving, so a second leave adds nothing.
                    if (!networked && this.mode != 2 && !this.canvas.player.tourney) {
                        this.canvas.player.savedChips += this.table.seats[0].betAmount;
                        this.table.seats[0].betAmount = 0;
                        this.canvas.player.save();
                    }
                    // Mode 2 does nothing further here. Other modes clear tableId and leave with
                    // command 18 online or 14 offline.
                    if (this.mode != 2) {
                        this.canvas.player.tableId = 0;
                        if (networked) {
                            this.canvas.command((short) 18);
                            return;
                        }
                        this.canvas.command((short) 14);
                    }
                    break;
                case 35:
                    // Sets the same end flag that the confirm keys set during results in onKey().
                    this.table.pendingEnd = true;
                    return;
                case 37:
                    this.canvas.setImage((short) 501, "chat_old");
                    this.canvas.show((short) 501);
                    return;
                case 55:
                    // Command 55 is the only place that lets the selector keys act again.
                    this.canAct = true;
                    return;
                case 56:
                    this.canAct = false;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Handles link events and pause events. For event 7, code 8 carries a queued packet, codes 9,
     * 10 and 12 report a lost link, and code 15 resends the join until it succeeds.
     */
    public final void onEvent(int event, int code) {
        switch (event) {
            case 7:
                switch (code) {
                    case 8: {
                        // Every packet starts with a type byte, a seat byte, a channel short and a
                        // stakes byte. Before ready, only type -10 goes past the type byte; other
                        // packets are dropped there.
                        DataInputStream in = this.connection.nextQueuedPacket();
                        if (in != null) {
                            try {
                                byte packetType = in.readByte();
                                if (!this.ready && packetType != -10) {
                                    return;
                                }
                                this.canvas.clearMenu();
                                this.canvas.command((short) 1083);
                                byte seat = in.readByte();
                                // A negative seat is a rejection: a short and a byte are skipped,
                                // then the UTF message is shown and the screen switches to its
                                // disconnected state.
                                if (seat < 0) {
                                    in.readShort();
                                    in.readByte();
                                    String errorMsg = in.readUTF();
                                    this.canvas.setText(384, errorMsg);
                                    this.canvas.setText(634, this.canvas.texts[3]);
                                    this.canvas.setText(635, "");
                                    this.disconnected = true;
                                    this.canvas.command((short) 1081);
                                    return;
                                }
                                // Each accepted packet refreshes seat, channel and stakes. The
                                // first one after a join also resets the round and clears
                                // resultsShown.
                                this.mySeat = seat;
                                this.connection.channelId = in.readShort();
                                this.table.stakes = in.readByte();
                                this.connection.protocolId = this.mySeat;
                                if (!this.ready) {
                                    this.table.resetRound();
                                    this.resultsShown = false;
                                }
                                this.ready = true;
                                this.disconnected = false;
                                switch (packetType) {
                                    case -13:
                                        readOffer(in);
                                        break;
                                    case -12:
                                        readRequest(in);
                                        break;
                                    // A join reply marks the player joined, resets the round and
                                    // reads a full table snapshot.
                                    case -10:
                                        this.joined = true;
                                        this.canvas.clearMenu();
                                        this.canvas.command((short) 1083);
                                        this.table.waitingNext = false;
                                        this.table.newRound = false;
                                        this.table.resetRound();
                                        readTableState(in);
                                        this.ready = true;
                                        this.resultsShown = false;
                                        this.disconnected = false;
                                        break;
                                    case -9:
                                    case -6:
                                        readErrorMessage(in);
                                        break;
                                    case -8:
                                        readChatMessage(in);
                                        break;
                                    case -2:
                                        readPlayerLeft(in);
                                        break;
                                    case 1:
                                        if (this.ready) {
                                            readSeatUpdate(in);
                                        }
                                        break;
                                    case 2:
                                        readTableState(in);
                                        break;
                                    // Type 3 restarts the round and clears the actor before
                                    // reading a full snapshot.
                                    case 3:
                                        this.table.waitingNext = false;
                                        this.table.newRound = false;
                                        this.table.resetRound();
                                        this.resultsShown = false;
                                        this.table.actor = -1;
                                        readTableState(in);
                                        break;
                                    case 4:
                                        readShowdown(in);
                                        break;
                                    case 6:
                                        readHandStart(in);
                                        break;
                                    case 7:
                                        this.table.seats[0].betAmount = 0;
                                        this.canvas.hide((short) 140);
                                        this.canvas.show((short) 157);
                                        this.canvas.command((short) 160);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (IOException e) {
                            }
                        }
                        return;
                    }
                    case 9:
                        onConnectionLost(9);
                        return;
                    // Code 10 breaks where the others return; either way the method ends without
                    // further work.
                    case 10:
                        onConnectionLost(10);
                        break;
                    case 12:
                        onConnectionLost(12);
                        return;
                    // Until a -10 reply sets joined, each code 15 resends the join.
                    case 15:
                        if (!this.joined) {
                            sendMessage(-10, 0);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Events 16 and 17 leave the table online when joined, sending -2 before closing the
            // link. Online but not yet joined, they do nothing; offline, they open the pause menu.
            case 16:
            case 17:
                if (this.online) {
                    if (this.connection != null && this.connection.connected && this.joined) {
                        sendMessage(-2, 0);
                        ReliableDatagramClient.disconnect();
                        this.connection = null;
                        this.disconnected = true;
                        this.canvas.setText(384, this.canvas.texts[617]);
                        this.canvas.setText(634, this.canvas.texts[3]);
                        this.canvas.show((short) 164);
                        this.canvas.setText(635, " ");
                        this.canvas.command((short) 1082);
                        this.canvas.command((short) 109);
                        return;
                    }
                    break;
                }
                openMenu(false);
                break;
            default:
                break;
        }
    }

    /**
     * Key dispatcher. The checks run in order: disconnected state, no-actor filter, tournament
     * pause, offline results skip, chat input, offer and request prompts, then either the action
     * and amount selectors or the pause menu and invite list.
     */
    public final void onKey(int key) {
        boolean networked = this.canvas.player.settings.online;
        byte actor = this.table.actor;
        // While disconnected online, only the three confirm keys act, and they send key 20.
        if (networked && this.disconnected) {
            if (key == 8388608 || key == 67108864 || key == 131072) {
                this.canvas.command((short) 1083);
                this.canvas.sendKey((short) 20);
            }
            return;
        }
        // With no actor before phase 12, only the four menu and chat keys, or any key while the
        // menu is open, go further.
        if (actor < 0 && this.table.phase < 12 && key != 16777216 && key != 2048 && key != 33554432
                && key != 67108864 && !this.menuOpen) {
            return;
        }
        // In a tournament, phases 3 and 6 wait for a confirm key, which moves them on to 4 or 7.
        // Afterwards only the two menu keys continue.
        if (!this.menuOpen && this.canvas.player.tourney && (this.table.phase == 3 || this.table.phase == 6)) {
            if (key == 67108864 || key == 8388608 || key == 131072) {
                if (this.table.phase == 3) {
                    this.table.phase = 4;
                } else {
                    this.table.phase = 7;
                }
                this.table.animating = false;
                this.canvas.setText(634, this.canvas.texts[627]);
                this.canvas.show((short) 164);
                this.canvas.hide((short) 727);
            }
            if (key != 16777216 && key != 33554432) {
                return;
            }
        }
        // Offline at phase 12 or later, a confirm key ends the results at once by zeroing
        // actionDelay and setting pendingEnd.
        if (!networked && (key == 67108864 || key == 131072 || key == 8388608) && this.table.phase >= 12
                && !this.menuOpen) {
            this.table.actionDelay = 0;
            this.table.pendingEnd = true;
            if (!networked) {
                this.canvas.hide((short) 164);
            }
            return;
        }
        // Offline, a confirm key while a computer acts in phases 4 to 11 sets handDone, which
        // update() turns into shorter computer waits.
        if (actor != 0 && !networked && (key == 67108864 || key == 131072 || key == 8388608) && !this.menuOpen
                && this.table.phase >= 4 && this.table.phase <= 11) {
            this.handDone = true;
            if (!networked) {
                this.canvas.hide((short) 164);
            }
        }
        // Past this point a key needs a betting phase, one of the listed keys, or an open menu.
        if (this.table.phase >= 4 && this.table.phase <= 11 || key == 16777216 || key == 67108864 || key == 131072
                || key == 8388608 || key == 2048 || key == 33554432 || this.menuOpen) {
            // Chat handles keys online when chat is enabled, no prompt is waiting, and chat is
            // open or key 2048 was pressed. Every key entering this block ends the method.
            if (!this.menuOpen && this.canvas.player.chatEnabled && !this.waitingForAction && networked
                    && (this.chatOpen || !this.chatOpen && key == 2048)) {
                ChatBuffer input = null;
                // The input buffer index is stored one-based in the cell 9 past widget 645; a
                // value of 0 means no buffer.
                if (this.canvas.chatIndex != 0) {
                    short bufferSlot = this.canvas.cellValues[this.canvas.indexOf(645) + 9];
                    if (bufferSlot > 0) {
                        input = this.canvas.chatBuffers[bufferSlot - 1];
                    }
                }
                // Chat opens only outside the local player's own betting turn.
                if (!this.menuOpen && networked && !this.chatOpen && (key == 2048 || key == 67108864)
                        && (this.table.actor != 0 || this.table.phase < 4 || this.table.phase > 11)) {
                    this.canvas.command((short) 626);
                    this.canvas.show((short) 645);
                    return;
                }
                if (!this.menuOpen && networked && this.chatOpen && key == 16777216) {
                    this.canvas.command((short) 627);
                    this.canvas.hide((short) 645);
                    this.chatOpen = false;
                    this.foldPending = false;
                    return;
                }
                // finishInput() closes the edit, and only non-empty text is sent as message -8.
                if (!this.menuOpen && networked && this.chatOpen
                        && (key == 8388608 || key == 67108864 || key == 131072) && input != null) {
                    input.finishInput();
                    if (input.pendingText().length() >= 1) {
                        sendMessage(-8, 0);
                    }
                }
                return;
            }
            // A waiting offer or request prompt takes the four answer keys. Every key entering
            // this block ends the method.
            if (!this.menuOpen && this.waitingForAction
                    && (key == 8388608 || key == 16777216 || key == 67108864 || key == 131072)) {
                switch (key) {
                    case 131072:
                    case 8388608:
                    case 67108864:
                        // Accepting an offer (kind 0) logs the sender in pendingSeats, sends -14
                        // with 1 and frees its slot. A request slot is simply freed, matched on
                        // both sender and kind.
                        if (this.selectedSlot.kind == 0) {
                            for (char i = 0; i < 6; i++) {
                                if (this.table.seats[i].playerId == this.selectedSlot.seat) {
                                    this.pendingSeat = this.selectedSlot.seat;
                                    this.pendingSeats.add(this.pendingSeat, this.table.seats[i].name);
                                    sendMessage(-14, 1);
                                    clearSlot(this.pendingSeat);
                                    break;
                                }
                            }
                        } else {
                            for (char i = 0; i < 5; i++) {
                                if (this.potSlots[i].seat == this.selectedSlot.seat
                                        && this.potSlots[i].kind == this.selectedSlot.kind) {
                                    this.potSlots[i].kind = -1;
                                    this.potSlots[i].seat = 0;
                                    this.potSlots[i].flagged = false;
                                    this.selectedSlot.kind = -1;
                                    this.selectedSlot.seat = 0;
                                    this.selectedSlot.flagged = false;
                                    break;
                                }
                            }
                        }
                        this.canvas.command((short) 651);
                        this.waitingForAction = false;
                        // Outside the local turn, the next waiting prompt is shown at once;
                        // otherwise a key deferred by chat is replayed.
                        if (this.table.actor != 0) {
                            if (hasPendingSlot()) {
                                showPendingSlot();
                                return;
                            }
                            if (this.foldPending) {
                                onKey(2048);
                                this.foldPending = false;
                                return;
                            }
                        }
                        break;
                    case 16777216:
                        // Declining applies only to offers: it sends -14 with 0 and drops the
                        // sender from pendingSeats. With a request slot selected, this key changes
                        // nothing and the prompt keeps waiting.
                        if (this.selectedSlot.kind == 0) {
                            for (char i = 0; i < 6; i++) {
                                if (this.table.seats[i].playerId == this.pendingSeat) {
                                    sendMessage(-14, 0);
                                    this.pendingSeats.remove(this.pendingSeat);
                                    clearSlot(this.pendingSeat);
                                    break;
                                }
                            }
                            this.canvas.command((short) 651);
                            if (this.table.actor != 0) {
                                if (hasPendingSlot()) {
                                    showPendingSlot();
                                    return;
                                }
                                if (this.foldPending) {
                                    onKey(2048);
                                    this.foldPending = false;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // While another seat acts, only the two menu keys and 2048 go further.
            if (actor != 0 && key != 16777216 && key != 33554432 && key != 2048 && !this.menuOpen) {
                return;
            }
            if (!this.menuOpen) {
                // Menu keys open the pause menu. Other keys stop when the actor's seat records a
                // different seatIndex.
                if (key == 16777216 || key == 33554432 || actor != this.table.seats[actor].seatIndex) {
                    if (key != 16777216 && key != 33554432) {
                        return;
                    }
                    openMenu(false);
                    return;
                }
                // Action selector: each key pair opens one action menu through its own command and
                // clears canAct. The first pair also sets seat 0 to state 1 and no longer waiting;
                // the second issues the reveal command of each other seat whose state is not 0.
                if (this.betMode == 0 && !this.actionMenuOpen) {
                    if (this.canAct) {
                        PlayerSeat me = this.table.seats[0];
                        switch (key) {
                            case 16384:
                            case 536870912:
                                this.actionMenuOpen = true;
                                this.canAct = false;
                                this.table.seats[0].waiting = false;
                                this.table.seats[0].state = 1;
                                this.canvas.command((short) 220);
                                break;
                            case 65536:
                            case 134217728:
                                this.actionMenuOpen = true;
                                this.canAct = false;
                                this.canvas.command((short) 213);
                                for (byte s = 0; s < 6; s++) {
                                    if (this.table.seats[s].state != 0 && s != me.seatIndex) {
                                        this.canvas.command(this.table.seats[s].revealCommand);
                                    }
                                }
                                this.canvas.command((short) 138);
                                return;
                            case 262144:
                            case 268435456:
                                this.actionMenuOpen = true;
                                this.canAct = false;
                                this.canvas.command((short) 206);
                                return;
                            case 1048576:
                            case 1073741824:
                                this.actionMenuOpen = true;
                                this.canAct = false;
                                this.canvas.command((short) 199);
                                this.canvas.setText(634, this.canvas.texts[3]);
                                this.canvas.show((short) 164);
                                return;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // Amount selector: moves the amount in text cell 636 in steps of one big blind,
                // bounded by the call and the stack.
                if (!this.amountEntered) {
                    if (this.canAct) {
                        PlayerSeat me = this.table.seats[0];
                        int toCall = this.table.toCall(0);
                        int chips = me.betAmount;
                        switch (key) {
                            case 16384:
                            case 536870912:
                                this.canAct = false;
                                this.canvas.command((short) 253);
                                this.canvas.setText(634, " ");
                                this.betMode = 0;
                                return;
                            case 65536:
                            case 134217728: {
                                this.canAct = false;
                                this.canvas.command((short) 247);
                                // Raising the amount: with 200 shown, a big blind of 20 and 210
                                // chips, 220 is cut to 210.
                                int amount = GameCanvas.parseAmount(this.canvas.texts[636]) + this.table.bigBlind;
                                if (amount > chips) {
                                    amount = chips;
                                }
                                this.canvas.setText(636, this.canvas.formatChips(amount));
                                return;
                            }
                            // A confirm key sets amountEntered; after that these keys are ignored
                            // until the selectors are reset.
                            case 131072:
                            case 8388608:
                            case 67108864:
                                this.canAct = false;
                                this.amountEntered = true;
                                this.canvas.command((short) 228);
                                break;
                            case 262144:
                            case 268435456: {
                                this.canAct = false;
                                this.canvas.command((short) 240);
                                int current = GameCanvas.parseAmount(this.canvas.texts[636]);
                                // Lowering stops at the call: with toCall 60 and a big blind of
                                // 20, 100 becomes 80, while 70 is not above 80 and becomes 60.
                                int amount = current > toCall + this.table.bigBlind ? current - this.table.bigBlind : toCall;
                                this.canvas.setText(636, this.canvas.formatChips(amount));
                                return;
                            }
                            case 1048576:
                            case 1073741824:
                                this.canAct = false;
                                this.canvas.command((short) 234);
                                return;
                            default:
                                break;
                        }
                    }
                    return;
                }
            } else {
                // Pause menu keys. Offline they are handled here even while the invite list is
                // open.
                if (this.menuOpen && (!networked || !this.inviteListOpen)) {
                    switch (key) {
                        case 16384:
                        case 536870912:
                            if (this.menuState == 0) {
                                this.list.moveUp();
                                return;
                            }
                            break;
                        case 131072:
                        case 8388608:
                        case 67108864:
                            if (this.menuState == 0) {
                                // Items follow openMenu(): 0 closes the menu, 1 opens the exit
                                // confirmation, 2 toggles music and 3 opens the options prompt.
                                // The extended menu adds 4 for the invite list, 5 for sound and 6
                                // for chat.
                                switch (this.list.getSelected()) {
                                    case 0:
                                        closeMenu();
                                        return;
                                    case 1:
                                        this.menuState = 2;
                                        this.canvas.show((short) 1126);
                                        this.canvas.command((short) 1124);
                                        this.canvas.hide((short) 991);
                                        this.canvas.setText(794, this.canvas.texts[385]);
                                        this.canvas.setText(758, this.canvas.texts[17]);
                                        this.canvas.setText(760, this.canvas.texts[4]);
                                        this.canvas.setText(761, this.canvas.texts[5]);
                                        this.canvas.hide((short) 1130);
                                        this.canvas.hide((short) 1131);
                                        return;
                                    case 2:
                                        // Turning music off also clears pending keys. Each toggle
                                        // saves the profile and relabels its item.
                                        this.canvas.player.musicOn = !this.canvas.player.musicOn;
                                        if (!this.canvas.player.musicOn) {
                                            GameCanvas.clearKeys();
                                        }
                                        this.canvas.player.save();
                                        this.list.labels[2] = this.canvas.player.musicOn ? this.canvas.texts[358] : this.canvas.texts[359];
                                        this.list.redraw();
                                        return;
                                    case 3:
                                        this.menuState = 1;
                                        this.canvas.show((short) 1126);
                                        this.canvas.command((short) 1124);
                                        this.canvas.hide((short) 991);
                                        this.canvas.setText(794, this.canvas.texts[368]);
                                        this.canvas.setText(758, this.canvas.texts[366]);
                                        this.canvas.setText(760, " ");
                                        this.canvas.hide((short) 1130);
                                        this.canvas.hide((short) 1131);
                                        return;
                                    case 4:
                                        showInviteList(false);
                                        this.inviteListOpen = true;
                                        return;
                                    case 5:
                                        this.canvas.player.soundOn = !this.canvas.player.soundOn;
                                        this.canvas.player.save();
                                        this.list.labels[5] = this.canvas.player.soundOn ? this.canvas.texts[329] : this.canvas.texts[330];
                                        this.list.redraw();
                                        // The sound setting is also sent to the server as -15;
                                        // sendMessage() drops it offline.
                                        sendMessage(-15, 0);
                                        return;
                                    case 6:
                                        this.canvas.player.chatEnabled = !this.canvas.player.chatEnabled;
                                        this.canvas.player.save();
                                        this.list.labels[6] = this.canvas.player.chatEnabled ? this.canvas.texts[317] : this.canvas.texts[318];
                                        this.list.redraw();
                                        if (this.canvas.player.chatEnabled) {
                                            this.canvas.command((short) 502);
                                            return;
                                        }
                                        this.canvas.command((short) 503);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            if (this.menuState == 2) {
                                // leave the table and return the chips to the player's account
                                if (this.online) {
                                    // Online, the stack goes to unsettled rather than savedChips,
                                    // and ready is cleared so no further messages go out.
                                    this.canvas.player.unsettled += this.table.seats[0].betAmount;
                                    sendMessage(-2, 0);
                                    ReliableDatagramClient.disconnect();
                                    this.connection = null;
                                    this.ready = false;
                                } else if (this.mode != 2 && !this.canvas.player.tourney) {
                                    this.canvas.player.savedChips += this.table.seats[0].betAmount;
                                }
                                this.canvas.player.save();
                                this.canvas.refresh();
                                // Exit route: mode 2 uses command 13, online play outside
                                // tournaments uses 18, and everything else uses 14.
                                if (this.mode == 2) {
                                    this.canvas.player.tableId = 0;
                                    this.canvas.command((short) 13);
                                    break;
                                }
                                this.canvas.player.tableId = 0;
                                if (!this.canvas.player.tourney && this.online) {
                                    this.canvas.command((short) 18);
                                    break;
                                }
                                this.canvas.command((short) 14);
                                return;
                            }
                            // In the options prompt, a confirm key does nothing.
                            break;
                        case 1048576:
                        case 1073741824:
                            if (this.menuState == 0) {
                                this.list.moveDown();
                                return;
                            }
                            break;
                        case 16777216:
                        case 33554432:
                            // Back keys close the open prompt, or the menu itself when no prompt
                            // is open.
                            if (this.menuState == 1) {
                                closeOptionsPrompt();
                                return;
                            }
                            if (this.menuState == 2) {
                                closeExitPrompt();
                                return;
                            }
                            closeMenu();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Invite list keys, online only.
                if (this.menuOpen && networked && this.inviteListOpen) {
                    switch (key) {
                        case 16384:
                        case 536870912:
                            this.list.moveUp();
                            return;
                        case 131072:
                        case 8388608:
                        case 67108864: {
                            // The chosen label is matched back to seats 1 to 5 by name. The player
                            // id goes into the first free (-1) entry of pendingSeats.ids, the list
                            // is redrawn in its requested form, and -11 is sent.
                            byte selected = (byte) this.list.getSelected();
                            if (selected != -1) {
                                for (char i = 1; i < 6; i++) {
                                    if (this.buttonLabels[selected].compareTo(this.table.seats[i].name) == 0) {
                                        int playerId = this.table.seats[i].playerId;
                                        // remember the request so the player is not listed as selectable again
                                        for (char j = 0; j < 25; j++) {
                                            if (this.pendingSeats.ids[j] == -1) {
                                                this.pendingSeats.ids[j] = playerId;
                                                break;
                                            }
                                        }
                                        showInviteList(true);
                                        sendMessage(-11, playerId);
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                        case 1048576:
                        case 1073741824:
                            this.list.moveDown();
                            return;
                        case 16777216:
                        case 33554432:
                            // Back returns to the pause menu; passing reopen true gets past the
                            // menu's already-open check.
                            this.inviteListOpen = false;
                            this.menuOpen = true;
                            this.canvas.hide((short) 895);
                            openMenu(true);
                            return;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Frees the first slot holding the given player id, together with selectedSlot. Later slots
     * with the same id are left as they are.
     */
    private void clearSlot(int playerId) {
        for (char i = 0; i < 5; i++) {
            if (this.potSlots[i].seat == playerId) {
                this.selectedSlot.flagged = false;
                this.selectedSlot.seat = 0;
                this.selectedSlot.kind = -1;
                this.potSlots[i].flagged = false;
                this.potSlots[i].seat = 0;
                this.potSlots[i].kind = -1;
                return;
            }
        }
    }

    /**
     * Lists seats 1 to 5 for invitations. A seat is selectable when it is in the round, active,
     * has a positive player id and has no pendingSeats entry or request.
     */
    private void showInviteList(boolean requested) {
        byte selectable = 0;
        for (byte s = 1; s < 6; s++) {
            if (this.table.seats[s].inRound && this.table.seats[s].active && this.table.seats[s].playerId > 0
                    && !this.pendingSeats.contains(this.table.seats[s].playerId)
                    && !this.pendingSeats.hasRequest(this.table.seats[s].playerId)) {
                selectable++;
            }
        }
        // More than 25 logged entries blocks new invitations and shows text 334.
        if (this.pendingSeats.size > 25 && !requested) {
            this.canvas.hide((short) 991);
            this.canvas.setText(760, "");
            this.canvas.setText(761, this.canvas.texts[19]);
            this.canvas.hide((short) 897);
            this.canvas.show((short) 898);
            this.canvas.setText(759, this.canvas.texts[334]);
        } else {
            // Labels put selectable players first and the other seated players after them, so the
            // selectable count passed to setCount covers the leading block. Seats 1 to 5 fill at
            // most the five labels.
            if (selectable > 0 && !requested) {
                if (this.buttonLabels != null) {
                    this.buttonLabels = null;
                    this.list.labels = null;
                }
                this.buttonLabels = new String[5];
                char count = 0;
                // selectable players first, then the rest
                for (byte s = 1; s < 6; s++) {
                    int playerId = this.table.seats[s].playerId;
                    if (this.table.seats[s].inRound && this.table.seats[s].active && this.table.seats[s].playerId > 0
                            && !this.pendingSeats.hasRequest(playerId) && !this.pendingSeats.contains(playerId)) {
                        this.buttonLabels[count] = this.table.seats[s].name;
                        count++;
                    }
                }
                for (byte s = 1; s < 6; s++) {
                    int playerId = this.table.seats[s].playerId;
                    if (this.table.seats[s].inRound
                            && (!this.table.seats[s].active || this.table.seats[s].playerId <= 0
                                    || this.pendingSeats.hasRequest(playerId) || this.pendingSeats.contains(playerId))) {
                        this.buttonLabels[count] = this.table.seats[s].name;
                        count++;
                    }
                }
                this.list.setItems((byte) this.seatCount, this.buttonLabels, this.buttonIds, (byte) count, this.extraIds);
                this.list.setCount(selectable);
                this.canvas.setText(758, this.canvas.texts[331]);
                this.canvas.setText(760, this.canvas.texts[332]);
                this.canvas.setText(761, this.canvas.texts[19]);
                this.canvas.show((short) 897);
                this.canvas.show((short) 898);
                return;
            }
            // With nothing selectable, or right after a request, a message replaces the list: text
            // 625 after a request, otherwise 333.
            this.canvas.hide((short) 991);
            this.canvas.setText(760, "");
            this.canvas.setText(761, this.canvas.texts[19]);
            this.canvas.hide((short) 897);
            this.canvas.show((short) 898);
            if (requested) {
                this.canvas.setText(759, this.canvas.texts[625]);
            } else {
                this.canvas.setText(759, this.canvas.texts[333]);
            }
        }
        // Only the message paths reach here; the list path returns before it.
        this.canvas.show((short) 895);
    }

    /**
     * True when any of the five slots holds an offer or a request.
     */
    public final boolean hasPendingSlot() {
        boolean flagged = false;
        for (char i = 0; i < 5; i++) {
            if (this.potSlots[i].kind != -1) {
                flagged = true;
                break;
            }
        }
        return flagged;
    }

    /**
     * Prompts for the first occupied slot. It becomes selectedSlot, and its sender is looked up in
     * seats 1 to 5; nothing is shown if the sender is not seated. With chat open, command 628 runs
     * instead of 650 and foldPending is set, so key 2048 is replayed later.
     */
    public final void showPendingSlot() {
        byte seatIndex = -1;
        for (char i = 0; i < 5; i++) {
            if (this.potSlots[i].kind != -1) {
                this.pendingSeat = this.potSlots[i].seat;
                this.selectedSlot = this.potSlots[i];
                for (byte j = 1; j < 6; j++) {
                    if (this.table.seats[j].playerId == this.pendingSeat) {
                        seatIndex = j;
                        break;
                    }
                }
                break;
            }
        }
        if (this.pendingSeat != -1 && seatIndex != -1) {
            // An offer shows the sender with two choices. A request shows text 340 or 341
            // depending on flagged, with a single choice.
            if (this.selectedSlot.kind == 0) {
                String msg = this.table.seats[seatIndex].name + " " + this.canvas.texts[337];
                this.canvas.setText(662, msg);
                this.canvas.setText(660, this.canvas.texts[338]);
                this.canvas.setText(661, this.canvas.texts[339]);
                if (!this.chatOpen) {
                    this.canvas.command((short) 650);
                    return;
                }
                this.canvas.command((short) 628);
                this.foldPending = true;
            } else {
                String msg;
                if (this.selectedSlot.flagged) {
                    msg = this.table.seats[seatIndex].name + " " + this.canvas.texts[340];
                } else {
                    msg = this.table.seats[seatIndex].name + " " + this.canvas.texts[341];
                }
                this.canvas.setText(660, this.canvas.texts[3]);
                this.canvas.setText(661, " ");
                this.canvas.setText(662, msg);
                if (this.chatOpen) {
                    this.canvas.command((short) 628);
                    this.foldPending = true;
                    return;
                }
                this.canvas.command((short) 650);
            }
        }
    }

    /**
     * Builds the pause menu: four items, or seven with extendedMenu, and each toggle is labelled
     * with its current state. Canvas input is turned off and pending keys are cleared before the
     * list is built.
     */
    public final void openMenu(boolean reopen) {
        if (this.menuOpen && !reopen) {
            return;
        }
        this.menuOpen = true;
        this.inviteListOpen = false;
        boolean extended = this.canvas.player.extendedMenu;
        int numItems = extended ? 7 : 4;
        this.canvas.command((short) 1083);
        this.canvas.canInput = false;
        GameCanvas.clearKeys();
        if (this.buttonLabels != null) {
            this.buttonLabels = null;
        }
        this.buttonLabels = new String[numItems];
        this.buttonLabels[0] = this.canvas.texts[16];
        this.buttonLabels[1] = this.canvas.texts[17];
        this.buttonLabels[2] = this.canvas.player.musicOn ? this.canvas.texts[358] : this.canvas.texts[359];
        this.buttonLabels[3] = this.canvas.texts[366];
        if (extended) {
            this.buttonLabels[4] = this.canvas.texts[328];
            this.buttonLabels[5] = this.canvas.player.soundOn ? this.canvas.texts[329] : this.canvas.texts[330];
            this.buttonLabels[6] = this.canvas.player.chatEnabled ? this.canvas.texts[317] : this.canvas.texts[318];
        }
        // buttonIds and extraIds are built only while null; closeMenu() clears them.
        if (this.buttonIds == null) {
            this.buttonIds = new short[this.seatCount];
            this.buttonIds[0] = 1014;
            this.buttonIds[1] = 1015;
            this.buttonIds[2] = 1016;
            this.buttonIds[3] = 1017;
            if (this.seatCount > 4) {
                this.buttonIds[4] = 1018;
            }
        }
        if (this.extraIds == null) {
            this.extraIds = new short[2];
            this.extraIds[0] = 1002;
            this.extraIds[1] = 1007;
        }
        if (this.list == null) {
            this.list = new ItemGrid(this.canvas);
        }
        // The same seatCount that sized buttonIds is passed to setItems, together with the item
        // count.
        this.list.setItems((byte) this.seatCount, this.buttonLabels, this.buttonIds, (byte) numItems, this.extraIds);
        this.list.setCount(numItems);
        this.canvas.setText(758, this.canvas.texts[18]);
        this.canvas.show((short) 883);
        this.canvas.show((short) 1002);
        this.canvas.show((short) 1007);
        this.canvas.show((short) 991);
        this.canvas.command((short) 999);
        this.canvas.setText(760, this.canvas.texts[3]);
        this.canvas.setText(761, this.canvas.texts[19]);
        this.canvas.show((short) 897);
        this.canvas.show((short) 898);
    }

    /**
     * Returns from the options prompt to the list: it resets menuState and the texts, clears the
     * last slotNames entry and clears the cell 11 past widget 1132.
     */
    private void closeOptionsPrompt() {
        this.menuState = 0;
        this.canvas.setText(794, " ");
        this.canvas.command((short) 1128);
        this.canvas.setText(758, this.canvas.texts[18]);
        this.canvas.setText(760, this.canvas.texts[3]);
        if (this.canvas.slotCount > 0) {
            this.canvas.slotNames[this.canvas.slotCount - 1] = null;
        }
        this.canvas.cellValues[this.canvas.indexOf(1132) + 11] = 0;
        this.canvas.show((short) 991);
    }

    /**
     * Same reset as closeOptionsPrompt(), and it also restores text 761.
     */
    private void closeExitPrompt() {
        this.menuState = 0;
        this.canvas.setText(794, " ");
        this.canvas.command((short) 1128);
        this.canvas.setText(758, this.canvas.texts[18]);
        this.canvas.setText(760, this.canvas.texts[3]);
        this.canvas.setText(761, this.canvas.texts[19]);
        if (this.canvas.slotCount > 0) {
            this.canvas.slotNames[this.canvas.slotCount - 1] = null;
        }
        this.canvas.cellValues[this.canvas.indexOf(1132) + 11] = 0;
        this.canvas.show((short) 991);
    }

    /**
     * Closes any open prompt, hides the menu, turns input back on and drops the list and id arrays
     * so openMenu() rebuilds them. Online without a seat it issues command 1082; online after a
     * disconnect it reruns onConnectionLost(0), which shows the lost-link screen again.
     */
    public final void closeMenu() {
        if (this.menuState == 1) {
            closeOptionsPrompt();
        } else if (this.menuState == 2) {
            closeExitPrompt();
        }
        this.menuOpen = false;
        this.inviteListOpen = true;
        this.canvas.canInput = true;
        this.canvas.setText(758, "");
        this.canvas.enable((short) 999);
        this.canvas.hide((short) 883);
        this.canvas.hide((short) 991);
        this.canvas.setText(760, " ");
        this.canvas.setText(761, " ");
        this.canvas.hide((short) 895);
        if (this.list != null) {
            this.list = null;
        }
        if (this.buttonLabels != null) {
            this.buttonLabels = null;
        }
        if (this.buttonIds != null) {
            this.buttonIds = null;
        }
        if (this.extraIds != null) {
            this.extraIds = null;
        }
        if (this.mySeat == -1 && this.online) {
            this.canvas.command((short) 1082);
            return;
        }
        if (this.online && this.disconnected) {
            onConnectionLost(0);
        }
    }

    /**
     * Starts the seat as playerType 2, the type update() times and bets for, with the given stack.
     * Names are redrawn until no other in-round seat from 1 to 5 has the same one; heads-up
     * practice uses a fixed name and icon instead.
     */
    private void seatPlayer(byte seatIdx, int stackSize) {
        String name;
        if (!this.canvas.player.settings.practice || this.mode != 0) {
            boolean taken;
            do {
                taken = false;
                name = randomName();
                for (byte i = 1; i < 6; i++) {
                    if (i != seatIdx && this.table.seats[i].inRound && name.equals(this.table.seats[i].name)) {
                        taken = true;
                        break;
                    }
                }
            } while (taken);
        } else {
            name = "Phil";
        }
        this.table.seats[seatIdx].start(name, (byte) 2, stackSize, -1);
        if (this.canvas.player.settings.practice && this.mode == 0) {
            this.canvas.setImage((short) 291, "phil_player_icon");
        }
    }

    /**
     * Draws names until one has at most 8 characters; length starts at 11, so the first draw
     * always runs. A number below 50 is appended to the first name, otherwise a last name is. A
     * 5-letter first name plus 42 gives 7 characters and is kept; a 6-letter one plus a 4-letter
     * last name gives 10 and is redrawn.
     */
    public final String randomName() {
        ChipValues names = new ChipValues(this.canvas);
        String name = "";
        for (byte length = 11; length > 8; length = (byte) name.length()) {
            byte firstIdx = (byte) CardDeck.random(33);
            String first = names.firstNames[firstIdx];
            byte num = (byte) CardDeck.random(100);
            if (num < 50) {
                name = first + num;
            } else {
                byte lastIdx = (byte) CardDeck.random(21);
                name = first + names.lastNames[lastIdx];
            }
        }
        return name;
    }

    // Converts a server seat number into a seat index relative to the local player (who sits at 0).
    private int toRelativeSeat(int absoluteSeat) {
        // With mySeat 4: absolute seat 4 gives 0, seat 5 gives 1, and seat 2 gives -2, which wraps
        // to 6 - 2 = 4.
        int mapped = absoluteSeat - this.mySeat;
        if (mapped < 0) {
            mapped = 6 - Math.abs(mapped);
        }
        return mapped;
    }

    /**
     * Closes the link first, then reads the message and the player's unsettled chips, which
     * replace the stored value rather than adding to it. When already disconnected, the text on
     * screen is left unchanged.
     */
    private void readErrorMessage(DataInputStream in) {
        if (this.connection != null) {
            ReliableDatagramClient.disconnect();
            this.connection = null;
        }
        this.canvas.hide((short) 140);
        String errorMsg = null;
        try {
            errorMsg = in.readUTF();
            this.canvas.player.unsettled = in.readInt();
            this.canvas.player.save();
        } catch (IOException e) {
        }
        if (this.disconnected) {
            return;
        }
        this.disconnected = true;
        this.canvas.setText(384, errorMsg);
        this.canvas.setText(634, this.canvas.texts[3]);
        this.canvas.show((short) 164);
        this.canvas.setText(635, " ");
        this.canvas.command((short) 1081);
    }

    /**
     * Clears a departed seat's round flags, cards and markers. Relative seat 0, the local player,
     * is never cleared here, and out-of-range values are ignored.
     */
    private void readPlayerLeft(DataInputStream in) {
        int relSeat = -1;
        try {
            relSeat = toRelativeSeat(in.readByte());
        } catch (IOException e) {
        }
        if (relSeat > 0 && relSeat < 6) {
            PlayerSeat seat = this.table.seats[relSeat];
            seat.inRound = false;
            seat.waiting = false;
            seat.refreshCards(true);
            this.canvas.hide(seat.markerId);
            this.canvas.hide(seat.betBoxId);
            this.canvas.hide(seat.timerId);
            this.canvas.hide(seat.potLabelId);
        }
    }

    /**
     * Applies a full table snapshot. Layout: a seat byte, a count, then per player a seat byte, a
     * UTF name and 15 fixed bytes (in-hand byte, stack int, raw bet int, icon byte, player id int,
     * active byte), which skipBytes(15) jumps for an out-of-range seat. Then come phase, dealer,
     * winAmount, blind seats and amounts, pot, board cards and, from phase 2, hole cards.
     */
    private void readTableState(DataInputStream in) {
        byte phase = -1;
        byte oldPhase = this.table.phase;
        // joined is cleared first, so seats missing from the snapshot can be found afterwards.
        for (byte i = 0; i < 6; i++) {
            this.table.seats[i].joined = false;
        }
        try {
            // The first byte is read and converted, but the result is not kept.
            toRelativeSeat(in.readByte());
            byte count = in.readByte();
            for (byte i = 0; i < count; i++) {
                int pos = toRelativeSeat(in.readByte());
                if (pos < 0 || pos >= 6) {
                    in.readUTF();
                    in.skipBytes(15);
                    continue;
                }
                PlayerSeat ps = this.table.seats[pos];
                String name = in.readUTF();
                byte inHand = in.readByte();
                if (pos != 0) {
                    ps.waiting = inHand == 1;
                }
                ps.betAmount = in.readInt();
                ps.rawBet = in.readInt();
                ps.iconIndex = in.readByte();
                // A seat seen for the first time is started as type 2 with the reported stack and
                // icon.
                if (!ps.inRound) {
                    ps.inRound = true;
                    ps.start(name, (byte) 2, ps.betAmount, ps.iconIndex);
                    ps.seatIndex = (byte) pos;
                }
                ps.joined = true;
                ps.playerId = in.readInt();
                ps.active = in.readByte() == 1;
                if (this.table.phase == 15) {
                    ps.refreshCards(true);
                }
            }
            phase = in.readByte();
            // Moving from results (phase 12 or above) into phases 2 to 11 resets the round
            // display.
            if (oldPhase >= 12 && phase > 1 && phase <= 11) {
                this.table.resetRound();
                this.resultsShown = false;
            }
            int dealerPos = toRelativeSeat(in.readByte());
            this.table.winAmount = in.readInt();
            int sbPos = toRelativeSeat(in.readByte());
            int sb = in.readInt();
            this.table.smallBlind = sb;
            int bbPos = toRelativeSeat(in.readByte());
            int bb = in.readInt();
            this.table.bigBlind = bb;
            int pot = in.readInt();
            if (phase == 1) {
                this.canvas.setText(423, this.canvas.formatChips(sb) + " / " + this.canvas.formatChips(bb));
                this.canvas.command((short) 138);
            }
            if (dealerPos >= 0 && dealerPos < 6) {
                this.canvas.setImage(this.table.seats[dealerPos].markerId, "dealer_marker");
                this.canvas.show(this.table.seats[dealerPos].markerId);
                if (this.table.seats[dealerPos].state != 1) {
                    this.table.seats[dealerPos].waiting = true;
                }
            }
            // Blinds are posted once at phase 0, and state 8 marks a seat that has posted. A short
            // stack posts what it has: 15 chips against a big blind of 20 posts 15. The small
            // blind is skipped when both blind seats are the same.
            if (sbPos != bbPos && sbPos > -1 && sbPos < 6) {
                PlayerSeat s = this.table.seats[sbPos];
                if (s.state != 1) {
                    s.waiting = true;
                }
                if (s.inRound && s.waiting) {
                    this.canvas.setImage(s.markerId, "small_blind_icon");
                    this.canvas.show(s.markerId);
                    if (phase == 0 && s.state != 8 && s.state == 0) {
                        s.state = 8;
                        if (s.betAmount >= sb) {
                            s.submitBet(sb);
                        } else {
                            s.submitBet(s.betAmount);
                        }
                    }
                }
            }
            if (bbPos > -1 && bbPos < 6) {
                PlayerSeat s = this.table.seats[bbPos];
                if (s.state != 1) {
                    s.waiting = true;
                }
                if (s.inRound && s.waiting) {
                    this.canvas.setImage(s.markerId, "big_blind_icon");
                    this.canvas.show(s.markerId);
                    if (phase == 0 && s.state != 8 && s.state == 0) {
                        s.state = 8;
                        if (s.betAmount >= bb) {
                            s.submitBet(bb);
                        } else {
                            s.submitBet(s.betAmount);
                        }
                    }
                }
            }
            this.table.tableBet = pot;
            this.canvas.setText(631, this.canvas.formatChips(pot));
            byte boardCount = in.readByte();
            // Only board cards beyond those already shown are added, so repeated snapshots do not
            // duplicate them.
            if (phase > 0 && boardCount > 0) {
                for (byte i = 0; i < boardCount; i++) {
                    byte card = in.readByte();
                    if (i >= this.table.board.cardCount) {
                        this.table.board.addCard(card, true);
                    }
                }
            }
            if (phase >= 2) {
                byte handCount = in.readByte();
                for (byte i = 0; i < handCount; i++) {
                    int pos = toRelativeSeat(in.readByte());
                    byte holeCount = in.readByte();
                    if (pos >= 0 && pos < 6) {
                        PlayerSeat ps = this.table.seats[pos];
                        ps.joined = true;
                        for (int j = 0; j < holeCount; j++) {
                            byte card = in.readByte();
                            // Hole cards are added only past those already dealt, for a waiting,
                            // unfolded seat that has acted. table.phase here still holds the
                            // previous phase, because the new one is stored last.
                            if (j >= ps.cardsDealt && ps.waiting && ps.state != 1 && ps.lastAction >= 0
                                    && this.table.phase <= 11) {
                                ps.addCard(card, true);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
        }
        for (byte i = 0; i < 6; i++) {
            PlayerSeat ps = this.table.seats[i];
            // a player missing from the update has left the hand
            if (!ps.joined && phase > 2 && ps.waiting) {
                // Each seat index has its own command as the player leaves. Seats not in the round
                // then have their display cleared.
                ps.waiting = false;
                ps.inRound = false;
                switch (ps.seatIndex) {
                    case 0:
                        ps.canvas.command((short) 470);
                        break;
                    case 1:
                        ps.canvas.command((short) 383);
                        break;
                    case 2:
                        ps.canvas.command((short) 299);
                        break;
                    case 3:
                        ps.canvas.command((short) 257);
                        break;
                    case 4:
                        ps.canvas.command((short) 341);
                        break;
                    case 5:
                        ps.canvas.command((short) 426);
                        break;
                    default:
                        break;
                }
            }
            if (!ps.inRound) {
                ps.clearDisplay();
            }
        }
        if (phase != 15) {
            this.canvas.hide((short) 140);
        }
        // The phase is stored last, and it is -1 if reading failed before the phase byte.
        this.table.phase = phase;
    }

    /**
     * Applies one action update: flags, turn holder, pot, stacks, per-seat states and the last
     * actor's move.
     */
    private void readSeatUpdate(DataInputStream in) {
        try {
            byte flags = in.readByte();
            // Flag bits: 4 sets showdown, 2 handOver, 1 waitingNext; flags 6 sets the first two.
            this.table.showdown = (flags & 4) != 0;
            this.table.handOver = (flags & 2) != 0;
            this.table.waitingNext = (flags & 1) != 0;
            byte phase = in.readByte();
            int delay = in.readInt();
            // Phases above 11 stop after the delay field, and the rest of the packet is not read.
            if (phase > 11) {
                return;
            }
            boolean acted = in.readByte() == 1;
            byte playersLeft = in.readByte();
            this.table.handNumber = in.readInt();
            int actorPos = toRelativeSeat(in.readByte());
            this.table.winAmount = in.readInt();
            int myRelPos = toRelativeSeat(this.mySeat);
            // A turn is shown once per actor. It needs no action yet, more than one player left,
            // no delay, two hole cards and phase 4, 7, 9 or 11. turnShown blocks repeats until
            // another seat takes the turn.
            if (actorPos >= 0 && actorPos < 6
                    && !this.table.seats[actorPos].turnShown && !acted && playersLeft > 1 && delay <= 0
                    && this.table.seats[actorPos].holeCount >= 2
                    && (phase == 4 || phase == 7 || phase == 9 || phase == 11)) {
                // On the local turn, open chat defers prompts through foldPending, and a waiting
                // prompt is dismissed.
                if (actorPos == myRelPos && this.chatOpen) {
                    this.foldPending = true;
                }
                if (actorPos == myRelPos && this.waitingForAction) {
                    this.waitingForAction = false;
                    this.canvas.command((short) 651);
                }
                this.table.actor = (byte) actorPos;
                PlayerSeat actorSeat = this.table.seats[this.table.actor];
                actorSeat.beginTurn();
                actorSeat.turnShown = true;
                if (this.table.actor == toRelativeSeat(this.mySeat)) {
                    this.actionMenuOpen = false;
                    this.amountEntered = false;
                    this.betMode = 0;
                    this.canvas.setText(423, this.canvas.texts[9] + " " + this.canvas.formatChips(this.table.winAmount));
                    this.canvas.command((short) 138);
                    if (this.table.winAmount == 0) {
                        this.canvas.setText(803, this.canvas.texts[10]);
                        this.canvas.setText(802, this.canvas.texts[799]);
                    } else if (this.table.winAmount > 0) {
                        this.canvas.setText(803, this.canvas.texts[9]);
                        this.canvas.setText(802, this.canvas.texts[11]);
                    }
                } else {
                    this.canvas.hide((short) 189);
                }
            } else if (actorPos >= 0 && actorPos < 6) {
                this.table.actor = (byte) actorPos;
            }
            for (byte i = 0; i < 6; i++) {
                if (i != this.table.actor) {
                    this.table.seats[i].turnShown = false;
                }
            }
            this.table.phase = phase;
            int tableBet = in.readInt();
            this.table.tableBet = tableBet;
            this.canvas.setText(631, this.canvas.formatChips(tableBet));
            this.table.dealer = in.readByte();
            // Six stack sizes follow, one per seat in order.
            for (byte i = 0; i < 6; i++) {
                this.table.stackSizes[i] = in.readInt();
            }
            int lastBet = -1;
            int lastPos = toRelativeSeat(in.readByte());
            byte updateCount = in.readByte();
            // Each entry has a seat byte, a state byte, a bet int and a stack int. All four are
            // read before the range check, so the stream stays aligned.
            for (byte i = 0; i < updateCount; i++) {
                int pos = toRelativeSeat(in.readByte());
                byte seatState = in.readByte();
                int bet = in.readInt();
                int chips = in.readInt();
                if (pos < 0 || pos >= 6) {
                    continue;
                }
                PlayerSeat ps = this.table.seats[pos];
                ps.state = seatState;
                if (pos == lastPos) {
                    lastBet = bet;
                }
                ps.betAmount = chips;
                this.canvas.setText((int) ps.chipsLabelId, this.canvas.formatChips(ps.betAmount));
            }
            // The last actor's move is applied once: only when lastPos differs from the stored
            // lastActor, the seat is not in blind state 8, is in the round and there is no delay.
            // From phase 4 the bet is submitted; state 1 or a negative bet folds the seat.
            if (lastPos != this.table.lastActor && lastPos >= 0 && lastPos < 6 && this.table.seats[lastPos].state != 8
                    && this.table.seats[lastPos].inRound && delay <= 0) {
                PlayerSeat ps = this.table.seats[lastPos];
                if (phase >= 4) {
                    ps.submitBet(lastBet);
                }
                if (ps.state == 1 || lastBet < 0) {
                    ps.fold();
                    ps.refreshCards(true);
                }
                // After the local player's own move, the next waiting prompt is shown, or a
                // deferred key is replayed.
                if (lastPos == toRelativeSeat(this.mySeat)) {
                    this.canvas.hide((short) 189);
                    this.canvas.hide((short) 222);
                    if (hasPendingSlot()) {
                        showPendingSlot();
                    } else if (this.foldPending) {
                        this.foldPending = false;
                        onKey(2048);
                    }
                }
            }
            this.table.lastActor = (byte) lastPos;
        } catch (IOException e) {
        }
    }

    /**
     * Results are read once per round. resultsShown is cleared by round resets and by a failed
     * read, which lets a later packet try again.
     */
    private void readShowdown(DataInputStream in) {
        if (this.resultsShown) {
            return;
        }
        this.resultsShown = true;
        try {
            byte state = in.readByte();
            byte count = in.readByte();
            // Offline, results need command 1 to have set opened first.
            if (!this.table.opened && !this.online) {
                return;
            }
            // State 12 carries winners. Each entry has a seat, then a winner byte, a winnings int
            // and five cards, 10 bytes in all, which are skipped for an out-of-range seat.
            if (state == 12) {
                for (byte i = 0; i < 6; i++) {
                    this.table.seats[i].winner = false;
                    this.table.seats[i].winnings = 0;
                }
                for (byte i = 0; i < count; i++) {
                    byte seatPos = (byte) toRelativeSeat(in.readByte());
                    if (seatPos < 0 || seatPos >= 6) {
                        in.skipBytes(10);
                        continue;
                    }
                    this.table.seats[seatPos].winner = in.readByte() == 1;
                    this.table.seats[seatPos].winnings = in.readInt();
                    for (byte j = 0; j < 5; j++) {
                        this.table.seats[seatPos].bestCards[j] = in.readByte();
                    }
                }
                this.table.phase = 12;
            }
            this.table.showResults();
        } catch (IOException e) {
            this.resultsShown = false;
        }
    }

    /**
     * Phase 15 starts a new hand: the board and each seated player's card and result widgets are
     * reset, then actionDelay, pot and per-seat results are read. refreshState() runs for any
     * phase.
     */
    private void readHandStart(DataInputStream in) {
        try {
            byte phase = in.readByte();
            if (phase == 15) {
                if (!this.menuOpen) {
                    this.canvas.show((short) 140);
                }
                this.table.board.reset();
                for (char i = 0; i < 6; i++) {
                    PlayerSeat s = this.table.seats[i];
                    if (s.inRound) {
                        this.canvas.hide(s.cardBackId);
                        this.canvas.hide(s.cardBack2Id);
                        this.canvas.hide(s.winnerId);
                        this.canvas.hide(s.card2BackId);
                        this.canvas.hide(s.card2Back2Id);
                        this.canvas.hide(s.loserId);
                        s.cardsDealt = 0;
                        s.dealtCards[0] = -1;
                        s.dealtCards[1] = -1;
                        s.state = 0;
                    }
                }
                this.table.phase = phase;
                this.table.actionDelay = in.readInt();
                int tableBet = in.readInt();
                this.table.tableBet = tableBet;
                this.canvas.setText(631, this.canvas.formatChips(tableBet));
                byte count = in.readByte();
                // Each entry is a seat byte plus 13 bytes (waiting, winner, five best cards, hand
                // rank, five hand cards), matching skipBytes(13).
                for (byte i = 0; i < count; i++) {
                    byte seatPos = (byte) toRelativeSeat(in.readByte());
                    if (seatPos < 0 || seatPos >= 6) {
                        in.skipBytes(13);
                        continue;
                    }
                    PlayerSeat s = this.table.seats[seatPos];
                    s.waiting = in.readByte() == 1;
                    s.winner = in.readByte() == 1;
                    for (byte j = 0; j < 5; j++) {
                        s.bestCards[j] = in.readByte();
                    }
                    s.hand.rank = in.readByte();
                    for (byte j = 0; j < 5; j++) {
                        s.hand.cards[j] = in.readByte();
                    }
                }
            }
            this.table.refreshState();
        } catch (IOException e) {
        }
    }

    /**
     * Ignored unless chat is enabled and online; command 66 runs before the message is parsed.
     */
    private void readChatMessage(DataInputStream in) {
        if (in != null && this.canvas.player.chatEnabled && this.canvas.player.settings.online) {
            this.canvas.command((short) 66);
            try {
                byte pos = (byte) toRelativeSeat(in.readByte());
                if (pos < 0 || pos >= 6) {
                    return;
                }
                String name = this.table.seats[pos].name + ": ";
                String message = in.readUTF();
                // scroll the older lines up by one
                for (int i = this.chatLines - 1; i >= 0; i--) {
                    if (i > 0) {
                        this.canvas.setText((int) this.chatNameIds[i], this.canvas.texts[this.chatNameIds[i - 1]]);
                        this.canvas.setText((int) this.chatTextIds[i], this.canvas.texts[this.chatTextIds[i - 1]]);
                    }
                }
                // With three rows, row 2 takes row 1's text, row 1 takes row 0's, and row 0 gets
                // the new line. Row 0 is written without a row-count check, so at least one chat
                // row is needed.
                this.canvas.setText((int) this.chatNameIds[0], name);
                this.canvas.setText((int) this.chatTextIds[0], message);
                this.canvas.setImage((short) 501, "chat_new");
                this.canvas.show((short) 501);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Layout: addressed player id, an int converted and discarded, then sender id. Offers for
     * another player id are ignored, and each sender counts once per connection.
     */
    private void readOffer(DataInputStream in) {
        try {
            int playerId = in.readInt();
            toRelativeSeat(in.readInt());
            int senderId = in.readInt();
            if (this.table.seats[0].playerId != playerId) {
                return;
            }
            if (!this.offersSeen.contains(new Integer(senderId))) {
                this.offersSeen.addElement(new Integer(senderId));
                // The first free slot takes the offer. When all five are taken, the offer is
                // dropped, but the sender stays marked as seen.
                for (int i = 0; i < 5; i++) {
                    if (this.potSlots[i].kind == -1) {
                        this.potSlots[i].kind = 0;
                        this.potSlots[i].seat = senderId;
                        this.potSlots[i].flagged = false;
                        break;
                    }
                }
                // The prompt is shown at once unless one is already waiting or the local player
                // holds the turn.
                if (hasPendingSlot() && !this.waitingForAction && this.table.actor != 0) {
                    showPendingSlot();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Layout: player id, request type, a discarded int, then sender id. Requests addressed to
     * another id are ignored.
     */
    private void readRequest(DataInputStream in) {
        if (in == null) {
            return;
        }
        try {
            int playerId = in.readInt();
            int requestType = in.readInt();
            toRelativeSeat(in.readInt());
            int senderId = in.readInt();
            if (this.table.seats[0].playerId != playerId) {
                return;
            }
            if (!this.requestsSeen.contains(new Integer(senderId))) {
                this.requestsSeen.addElement(new Integer(senderId));
                PlayerSeat sender = null;
                // The loop stores each seat in sender and clears it when the id differs, so sender
                // remains set only on a match; senders who are not seated are ignored.
                for (char i = 0; i < 6 && (sender = this.table.seats[i]).playerId != senderId; i++) {
                    sender = null;
                }
                if (sender == null) {
                    return;
                }
                for (char i = 0; i < 5; i++) {
                    if (this.potSlots[i].kind != -1) {
                        continue;
                    }
                    this.potSlots[i].kind = 1;
                    this.potSlots[i].seat = senderId;
                    // Type 1 flags the slot and logs the sender in pendingSeats; other types leave
                    // it unflagged and remove the sender.
                    if (requestType == 1) {
                        this.potSlots[i].flagged = true;
                        this.pendingSeats.add(senderId, sender.name);
                    } else {
                        this.potSlots[i].flagged = false;
                        this.pendingSeats.remove(senderId);
                    }
                    break;
                }
                if (hasPendingSlot() && !this.waitingForAction && this.table.actor != 0) {
                    showPendingSlot();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Shows the lost-link screen with the code and the client's error text, tries to send -2
     * before closing, and credits chips to unsettled before saving.
     */
    private void onConnectionLost(int errorCode) {
        String warning = "Lost network connection. Code:" + errorCode;
        this.canvas.clearMenu();
        this.disconnected = true;
        if (this.connection != null) {
            warning = warning + this.connection.getErrorMessage();
            sendMessage(-2, 0);
            ReliableDatagramClient.disconnect();
            this.connection = null;
        }
        this.canvas.command((short) 651);
        this.canvas.command((short) 627);
        this.canvas.setText(634, this.canvas.texts[3]);
        this.canvas.show((short) 164);
        this.canvas.setText(635, " ");
        this.canvas.setText(384, warning);
        // refund the buy-in if no seat was assigned yet, otherwise the current stack
        if (this.mySeat == -1) {
            ChipValues chips = new ChipValues(this.canvas);
            // Without a seat, the refund is the buy-in of the stake tier in settings. Zeroing seat
            // 0's stack afterwards means later leave paths add nothing more.
            this.canvas.player.unsettled += chips.buyIns[this.canvas.player.settings.stakeTier];
        } else {
            this.canvas.player.unsettled += this.table.seats[0].betAmount;
        }
        this.table.seats[0].betAmount = 0;
        this.canvas.player.save();
        this.canvas.command((short) 1081);
        this.canvas.command((short) 109);
    }

    /**
     * Writes one message, starting with an int type, and passes it to connection.send. Offline
     * nothing is sent; before ready, only the join -10 is sent.
     */
    private void sendMessage(int msgType, int param) {
        int amount = -1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(512);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (!this.online) {
                return;
            }
            if (!this.ready && msgType != -10) {
                return;
            }
            switch (msgType) {
                case -15:
                    out.writeInt(-15);
                    out.writeInt(this.canvas.player.soundOn ? 1 : 0);
                    out.writeInt(this.mySeat);
                    out.writeInt(this.table.seats[0].playerId);
                    this.connection.send(bytes.toByteArray(), false);
                    return;
                // -14 answers an offer: onKey() passes 1 to accept and 0 to decline. It is skipped
                // while pendingSeat is negative.
                case -14:
                    if (this.pendingSeat < 0) {
                        break;
                    }
                    out.writeInt(-14);
                    out.writeInt(param);
                    out.writeInt(this.mySeat);
                    out.writeInt(this.table.seats[0].playerId);
                    out.writeInt(this.pendingSeat);
                    this.connection.send(bytes.toByteArray(), false);
                    return;
                case -11:
                    out.writeInt(-11);
                    out.writeInt(param);
                    out.writeInt(this.mySeat);
                    out.writeInt(this.table.seats[0].playerId);
                    this.connection.send(bytes.toByteArray(), false);
                    return;
                // Join: channel short, name, chip count and sound flag. writeShort keeps only the
                // low 16 bits of the chip count.
                case -10:
                    out.writeInt(-10);
                    out.writeShort(this.canvas.player.channelId);
                    out.writeUTF(this.canvas.player.name);
                    if (this.canvas.player.chipsOverride != 9999) {
                        out.writeShort(this.canvas.player.chipsOverride);
                    } else {
                        out.writeShort(this.canvas.player.chipsDefault);
                    }
                    out.writeByte(this.canvas.player.soundOn ? 1 : 0);
                    this.connection.send(bytes.toByteArray(), false);
                    return;
                case -8: {
                    // Uses the same one-based buffer index from the cell 9 past widget 645 as
                    // onKey(). The buffer's text is cleared once sent.
                    ChatBuffer buffer = this.canvas.chatBuffers[this.canvas.cellValues[this.canvas.indexOf(645) + 9] - 1];
                    if (buffer == null) {
                        return;
                    }
                    String message = buffer.pendingText();
                    if (message.length() > 0) {
                        out.writeInt(-8);
                        out.writeByte(this.mySeat);
                        out.writeInt(++this.chatSeq);
                        out.writeUTF(message);
                        this.connection.send(bytes.toByteArray(), false);
                        buffer.setPending("");
                        return;
                    }
                    return;
                }
                case -2:
                    out.writeInt(-2);
                    this.connection.send(bytes.toByteArray(), false);
                    return;
                // Action codes: 1 folds with -1, 3 sends toCall(actor), 4 sends winAmount minus
                // rawBet (120 - 40 = 80), 5 and 6 send rawBet, and 7 sends the whole stack. Other
                // codes send -1.
                case 1: {
                    int currentBet = this.table.winAmount;
                    int seatBet = this.table.seats[this.table.actor].rawBet;
                    switch (param) {
                        case 1:
                            amount = -1;
                            break;
                        case 3:
                            amount = this.table.toCall((int) this.table.actor);
                            break;
                        case 4:
                            amount = currentBet - seatBet;
                            break;
                        case 5:
                        case 6:
                            amount = this.table.seats[this.table.actor].rawBet;
                            break;
                        case 7:
                            amount = this.table.seats[this.table.actor].betAmount;
                            break;
                        default:
                            break;
                    }
                    out.writeInt(1);
                    out.writeInt(++this.actionSeq);
                    out.writeInt(amount);
                    this.connection.send(bytes.toByteArray(), false);
                    return;
                }
                case 5:
                    out.writeInt(5);
                    this.connection.send(bytes.toByteArray(), false);
                    return;
                default:
                    return;
            }
        } catch (IOException e) {
        }
    }
}
