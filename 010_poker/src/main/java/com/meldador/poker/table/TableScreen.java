/*
 * Runs one poker table screen, either as a local game against bots with random names or as the
 * client of a table server. The constructor reads settings and start() builds the Table; offline
 * it seats us and the bots, online it opens the Connection and waits for the join reply that
 * onEvent decodes. From then on update() steps the local game once per tick, while online each
 * server message is decoded by onEvent and its handlers into Table and ActionPanel state, with
 * seatDistance rotating server seats so our own becomes index 0. Keys reach onKey and listener
 * codes reach handleAction; offline they apply bets to the Table directly, online they encode them
 * with sendMessage. Requests between players wait in a small slot pool and showRequest shows them
 * one at a time.
 */
package com.meldador.poker.table;

import com.meldador.core.Context;
import com.meldador.core.Settings;
import com.meldador.net.Connection;
import com.meldador.poker.Hud;
import com.meldador.poker.Request;
import com.meldador.poker.Roster;
import com.meldador.poker.game.ActionPanel;
import com.meldador.poker.game.CardFormat;
import com.meldador.poker.game.Panel;
import com.meldador.poker.game.Table;
import com.meldador.ui.ChatInput;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Coordinates the game events of a local or networked poker table.
 */
public final class TableScreen
extends Screen {

    /**
     * The shared Context through which this screen reads settings, texts and data values and
     * issues every numbered display command, so nearly every visible change goes through it.
     */
    private Context context;
    /**
     * Read once in the constructor. showMenu sizes buttonIds with it and writes four or five ids
     * into that array, so it must be at least four. It is also passed to every hud.setup call.
     */
    private int seatCount;
    /**
     * Set when our bet uses all our chips, when we fold, or offline when a select key is pressed
     * on another seat's turn. While it is set, update() gives bot turns a 3-tick timer and caps
     * longer timers at 10, so the rest of the hand runs quickly. update() clears it at state 1 and
     * when our own turn starts.
     */
    public boolean allIn;

    /**
     * False online from start() until the first server reply. While false, onEvent drops every
     * message except type -10 and sendMessage sends nothing but -10. Leaving the table online sets
     * it false again.
     */
    private boolean ready;
    /**
     * Gate for the action-key maps in onKey. A key that starts an action animation clears it, and
     * handleAction codes 55 and 56 set and clear it, so one press cannot start a second animation
     * before the first is acknowledged.
     */
    private boolean actionsEnabled;
    /**
     * Created by start(). Every tick, key and event handler dereferences it, so start() must run
     * before any of them.
     */
    public Table table;

    /**
     * Set when the server refuses us, kicks us, the link drops or we leave. While it is set
     * online, onKey only accepts the keys that switch to screen 20, and endHand runs the
     * lost-connection handling.
     */
    private boolean disconnected;
    /**
     * Item labels for the hud list. showMenu fills it with menu items, showBetButtons fills it
     * with player names, and endHand clears it.
     */
    private String[] buttonLabels;
    /**
     * Fixed element ids handed to hud.setup. They are built only when missing and cleared by
     * endHand, so each fresh menu opening rebuilds them.
     */
    private short[] buttonIds;
    private short[] secondaryButtonIds;

    /**
     * Non-null only online, between start() and leaving, being kicked or losing the link. Each of
     * those paths calls Connection.close and drops the reference.
     */
    private Connection connection;

    /**
     * Have we successfully joined the game?
     */
    private boolean seated;

    /**
     * Created in start() only online, so roster calls in onKey, showBetButtons and onResultAdded
     * assume an online session. A player is added when we accept their bet request or their answer
     * approves ours, and removed on refusal.
     */
    private Roster playerList;

    /**
     * Marks an action deferred while autoFold is on. When the dialog or turn that deferred it
     * clears, it is replayed as onKey(2048) and then cleared.
     */
    private boolean pendingAction;

    /**
     * While set, showRequest records requests in pendingAction instead of opening the answer
     * dialog. onKey then sends chat on the select keys and closes chat on 16777216.
     */
    public boolean autoFold;

    /**
     * True while an answer dialog for a request is meant to be open. onKey then routes the answer
     * keys to that request, and onRequestAdded and onResultAdded hold new requests back.
     * onTurnUpdate clears it when our turn begins.
     */
    public boolean waitingResponse;

    /**
     * Used to filter out repeated state flag messages.
     */
    private boolean dealingInProgress;

    // Chat
    private byte chatLineCount;
    /**
     * Text ids of the sender part of each chat line, filled in start(). Index 0 receives the
     * newest message and higher indices hold older ones.
     */
    private short[] chatSenderIds;
    /**
     * Text ids of the message part of each chat line, paired index by index with chatSenderIds.
     */
    private short[] chatTextIds;

    /**
     * Initial capacity of the seenRequests and seenResults vectors. A Vector grows past it, so it
     * does not limit how many ids are remembered.
     */
    private static final int HISTORY_SIZE = 25;
    /**
     * Request.type values, with -1 marking a free pool slot. A bet request comes from another
     * player and takes a yes or no answer; a buy-in request carries another player's answer to a
     * request we sent.
     */
    private static final byte BET_REQUEST = (byte) 0;
    private static final byte BUYIN_REQUEST = (byte) 1;
    /**
     * Pool of request slots; a slot is free while its type is -1. Every loop over the pool in this
     * class reads only the first five entries.
     */
    private Request[] pendingRequests = new Request[5];
    /**
     * Points at the pendingRequests slot that showRequest put on screen, so resetting it also
     * frees that slot.
     */
    private Request currentRequest;
    /**
     * Holds the playerId of the request being answered, set by showRequest and by accepting in
     * onKey. sendMessage(-14) sends it and sends nothing while it is negative.
     */
    private int requestSeatId;
    /**
     * Selects which key map onKey uses inside the menu: false for the main item list, true for the
     * player list opened by menu item 4.
     */
    private boolean inPrivateMode;

    /**
     * Incremented before each write, so the first betting message carries 1. Each counter numbers
     * only its own message type.
     */
    private int messageSeq;
    /**
     * Same scheme as messageSeq, applied to chat messages.
     */
    private int chatSeq;

    /**
     * Player ids of requests already taken in this session. A repeat with the same id is ignored,
     * so each player's request is taken at most once until start() builds new vectors.
     */
    private Vector seenRequests;
    /**
     * Player ids of answers already taken, used the same way as seenRequests.
     */
    private Vector seenResults;

    /**
     * Copied once from tableConfig.isOnline in the constructor. handleAction and onKey read
     * tableConfig.isOnline again into a local variable that shadows this field.
     */
    private boolean online;
    /**
     * True while the table menu is open. update() then pauses the local game, and onKey routes
     * keys to the menu maps.
     */
    public boolean inMenu;
    /**
     * Game mode from tableConfig. Mode 2 gets no bots and no bankroll settlement; mode 0 with the
     * tutorial flag gets a single fixed opponent.
     */
    public byte gameType;
    /**
     * Index into Panel.stakes for bot and player chip counts, also copied to table.blindLevel by
     * start().
     */
    public byte stakeLevel;
    public byte tableType;
    /**
     * Our seat in the server's numbering: 0 offline, and -1 online until a reply carries our seat.
     * seatDistance subtracts it so that our seat becomes index 0.
     */
    public byte mySeat;
    /**
     * The player name, or the alternative name when the first is the "No Name" placeholder. It
     * stays null when both are placeholders.
     */
    public String tableName;
    /**
     * The last buy-in, unless it holds 9999. Both here and in sendMessage(-10) that value means no
     * saved buy-in, and the default is used instead.
     */
    public int buyIn;
    /**
     * Ticks left before a timed seat acts. update() counts it down outside the turn phase.
     */
    private int actionTimer;
    /**
     * Whether actionTimer is counting. It is set when a controller-2 seat starts its turn and
     * cleared when the timer fires or nobody is to act.
     */
    private boolean timerActive;
    /**
     * True while our own offline turn is open. Non-bot seats reach the timer code only while it is
     * set.
     */
    private boolean awaitingAction;
    /**
     * Per-seat arrays with six entries, one per seat index, zeroed in the constructor.
     */
    private int[] seatBets = new int[6];
    private int[] seatStacks = new int[6];
    private int[] seatTotals = new int[6];
    private int[] seatWins = new int[6];
    public boolean tableLocked;
    public boolean rebuyEnabled;
    /**
     * Action-entry stage for our turn. handleAction sets 4 when previewing a call and 5 when
     * previewing all chips; 0 is the idle stage in which onKey uses its first key map.
     */
    private byte menuState;
    private byte menuSelection;
    /**
     * Set once a first action key has been taken. onKey then uses the amount-adjust map until
     * handleAction resets it.
     */
    private boolean raiseMode;
    /**
     * Set by the select keys in the amount map. While it is set, onKey ignores further action keys
     * until handleAction resets it.
     */
    private boolean callMode;
    /**
     * Set once the idle kick has fired, so update() does nothing afterward instead of running the
     * exit commands again.
     */
    private boolean kicked = false;
    /**
     * Dialog state inside the menu: 0 for the plain item list, 1 for the dialog opened by item 3,
     * and 2 for the leave confirmation opened by item 1.
     */
    private byte chatMode0 = 0;

    /**
     * Copies settings into fields and fills the request pool but builds no Table. start() must run
     * before update, onKey, handleAction or close, which all use table.
     */
    public TableScreen(Context context) {
        Settings.prepare();
        this.context = context;
        // The count comes from data value 1013, with 0 when the value is absent. See seatCount for
        // the minimum that showMenu needs.
        this.seatCount = (byte) this.context.readValue((short) 1013, (byte) 0);
        this.online = this.context.settings.tableConfig.isOnline;
        this.inMenu = false;
        this.actionsEnabled = true;
        this.disconnected = false;
        this.seated = false;
        this.inPrivateMode = false;
        this.autoFold = false;
        this.pendingAction = false;
        this.waitingResponse = false;
        this.dealingInProgress = false;
        // Six slots are allocated but only the first five are filled, matching the five-slot loops
        // used wherever the pool is read.
        this.pendingRequests = new Request[6];
        for (byte i = 0; i < 5; i++) {
            this.pendingRequests[i] = new Request();
            this.pendingRequests[i].type = -1;
            this.pendingRequests[i].playerId = 0;
            this.pendingRequests[i].approved = false;
        }
        this.playerList = null;
        this.connection = null;
        this.ready = true;
        // Chat
        this.chatLineCount = 0;
        this.chatSenderIds = null;
        this.chatTextIds = null;
        this.messageSeq = 0;
        this.chatSeq = 0;
        this.gameType = this.context.settings.tableConfig.mode;
        this.stakeLevel = this.context.settings.tableConfig.stakeIndex;
        // The string "No Name" in either setting counts as unset, so the first real name wins.
        if (this.context.settings.playerName.compareTo("No Name") != 0) {
            this.tableName = this.context.settings.playerName;
        } else if (this.context.settings.altName.compareTo("No Name") != 0) {
            this.tableName = this.context.settings.altName;
        }
        this.mySeat = 0;
        if (this.context.settings.lastBuyIn != 9999) {
            this.buyIn = this.context.settings.lastBuyIn;
        } else {
            this.buyIn = this.context.settings.defaultBuyIn;
        }
        for (byte i = 0; i < 5; i++) {
            this.seatBets[i] = 0;
        }
        // Clears all six entries of each per-seat array.
        for (byte i = 0; i < 6; i++) {
            this.seatStacks[i] = 0;
            this.seatBets[i] = 0;
            this.seatTotals[i] = 0;
            this.seatWins[i] = 0;
        }
        this.tableLocked = false;
        this.rebuyEnabled = false;
        // Themes 1 to 7 map in order to commands 74 to 80. Any other value, including 0, runs 73.
        switch (this.context.settings.theme) {
            case 1: this.context.execute((short) 74); break;
            case 2: this.context.execute((short) 75); break;
            case 3: this.context.execute((short) 76); break;
            case 4: this.context.execute((short) 77); break;
            case 5: this.context.execute((short) 78); break;
            case 6: this.context.execute((short) 79); break;
            case 7: this.context.execute((short) 80); break;
            default: this.context.execute((short) 73); break;
        }
        this.menuState = 0;
        this.menuSelection = 0;
        this.raiseMode = false;
        this.callMode = false;
        // hud is inherited from Screen. Leaving it null makes showMenu create a new Hud on first
        // use.
        this.hud = null;
        this.buttonLabels = null;
        this.buttonIds = null;
        this.secondaryButtonIds = null;
    }

    /**
     * Needs start() to have run, because it dereferences table. An open menu is closed through
     * endHand before the exit commands run; online, the connection is then closed and dropped.
     */
    public final void close() {
        table.reset();
        table.board.clear();
        if (inMenu) {
            endHand();
            inMenu = false;
        }
        context.execute((short) 106);
        context.execute((short) 105);
        context.execute((short) 628);
        context.execute((short) 652);
        context.dismiss();
        context.execute((short) 1084);
        // Offline there is nothing to close. Online the reference is nulled so that a later
        // start() creates a new Connection.
        if (online && connection != null) {
            Connection.close();
            connection = null;
        }
        // The input at index inputCount is dropped and the count reset only when inputCount is
        // nonzero and that slot is non-null; otherwise both are left unchanged.
        if (context.inputCount != 0 && context.inputs[context.inputCount] != null) {
            context.inputs[context.inputCount] = null;
            context.inputCount = 0;
        }
        Settings.release();
    }

    /**
     * Builds a new Table. Online it resets the chat lines, opens the server connection and returns
     * to wait for the join reply through onEvent; offline it seats us and the bots at once.
     * Calling it again replaces the table and discards the previous hand.
     */
    public final void start() {
        Settings.prepare();
        hud = null;
        buttonLabels = null;
        buttonIds = null;
        secondaryButtonIds = null;
        // A fresh Table on each start, so seats, pot and board from an earlier game do not carry
        // over.
        table = new Table(context);
        table.blindLevel = stakeLevel;
        context.setText(634, " ");
        context.setText(635, context.texts[244]);
        context.show((short) 143);
        // The pot is zeroed in the model and in text 631, the text every later pot update writes.
        table.pot = 0;
        context.setText(631, context.format(0));
        context.execute((short) 107);
        if (online) {
            // No seat is known until the server replies. seatDistance works from -1 until then.
            mySeat = -1;
            context.resetScreen();
            context.setText(384, context.texts[616]);
            context.execute((short) 1082);
            playerList = new Roster();
            // Chat
            chatLineCount = (byte) context.readValue((short) 631, (byte) 0);
            chatSenderIds = new short[chatLineCount];
            if (chatLineCount > 0) {
                // Each id is the data entry eight places after an element's index. The elements
                // are taken in falling order, so index 0 is the line that onChatMessage fills with
                // the newest message.
                chatSenderIds[0] = context.data[context.indexOf(642) + 8];
            }
            if (chatLineCount > 1) {
                chatSenderIds[1] = context.data[context.indexOf(639) + 8];
            }
            if (chatLineCount > 2) {
                chatSenderIds[2] = context.data[context.indexOf(636) + 8];
            }
            if (chatLineCount > 3) {
                chatSenderIds[3] = context.data[context.indexOf(633) + 8];
            }
            chatTextIds = new short[chatLineCount];
            if (chatLineCount > 0) {
                chatTextIds[0] = context.data[context.indexOf(643) + 8];
            }
            if (chatLineCount > 1) {
                chatTextIds[1] = context.data[context.indexOf(640) + 8];
            }
            if (chatLineCount > 2) {
                chatTextIds[2] = context.data[context.indexOf(637) + 8];
            }
            if (chatLineCount > 3) {
                chatTextIds[3] = context.data[context.indexOf(634) + 8];
            }
            context.execute((short) 625);
            // Our own name prefix for the chat input, in the same "name: " form that onChatMessage
            // gives other players.
            context.setText(394, new StringBuffer().append(tableName).append(": ")
                      .toString());
            // The chat icon follows the saved chat setting. The unread flag is cleared because no
            // message has arrived in this session yet.
            if (context.settings.chatEnabled) {
                context.setImage((short) 479, "chat_old");
                context.show((short) 479);
            } else {
                context.hide((short) 479);
            }
            context.settings.chatUnread = false;
            // -1 means no seat is to act, so onKey ignores action keys until a turn update names a
            // seat.
            table.currentSeat = -1;
            // Connect
            if (connection == null) {
                connection = new Connection();
            }
            connection.open(new StringBuffer().append(context.settings.host)
                             .append(":").append(context.settings.port).toString(),
                             false);
            connection.accountId = context.settings.userId;
            connection.clientSeat = mySeat;
            // Until the reply arrives, onEvent drops every message but -10 and sendMessage sends
            // only -10. That join message goes out when onEvent sees code 15 while not seated.
            ready = false;
            // New dedupe vectors for each session, so requests seen at an earlier table are
            // accepted again.
            seenRequests = new Vector(HISTORY_SIZE);
            seenResults = new Vector(HISTORY_SIZE);
            // Online seats are filled later by onTableState, so seatPlayers and the bot seating
            // below are skipped.
            return;
        }
        // Hide chat
        context.hide((short) 479);
        table.seatPlayers();
        if (online) {
            return;
        }
        // Local game: we sit at position 0, bots take the other seats
        mySeat = 0;
        Panel panel = new Panel(context);
        // Normal local game: seat 5 always stays empty, and each of seats 1 to 4 stays empty when
        // CardFormat.random(5) returns 0. The table therefore starts with up to four bots, each
        // holding the stake for stakeLevel.
        if (gameType != 2 && !context.settings.tableConfig.tutorial) {
            table.seats[0].sit(tableName, (byte) 0, panel.stakes[stakeLevel], -1);
            for (byte idx = 1; idx <= 5; idx++) {
                if (CardFormat.random(5) != 0 && idx != 5) {
                    this.seatBot(idx, panel.stakes[stakeLevel]);
                } else {
                    table.seats[idx].active = false;
                }
            }
            return;
        }
        // Tutorial in mode 0: we and one fixed opponent at seat 3 each start with 5000 chips.
        // Every other combination, mode 2 included, seats nobody here.
        if (gameType == 0 && context.settings.tableConfig.tutorial) {
            table.seats[0].sit(tableName, (byte) 0, 5000, -1);
            this.seatBot((byte) 3, 5000);
        }
    }

    /**
     * Set us to sit out next hand.
     */
    public final void sitOut() {
        // Runs command 1138 only when sitOutState is 0; in any other state it does nothing.
        int state = context.settings.sitOutState;
        if (state == 0) {
            context.execute((short) 1138);
        }
    }

    /**
     * Set us to play next hand.
     */
    public final void sitIn() {
        // Same check as sitOut, but runs command 1137.
        int state = context.settings.sitOutState;
        if (state == 0) {
            context.execute((short) 1137);
        }
    }

    /**
     * Advances the local game by one tick.
     */
    public final void update() {
        // The idle kick is checked before the online return, so it fires online too. The kicked
        // flag makes it fire at most once, after which every tick returns at once.
        if (table.idleRounds > 3 && Settings.kickIdle && !kicked) {
            kicked = true;
            context.prepareExit();
            context.execute((short) 52);
            return;
        }
        if (kicked) {
            return;
        }
        // Online, the server drives the table through onEvent, so nothing below runs.
        if (online) {
            return;
        }
        // While the menu is open the local game is paused, and only Settings.prepare runs.
        if (inMenu) {
            Settings.prepare();
            return;
        }
        // Once our seat has gone inactive, any tick with a non-negative state forces the state to
        // 17.
        if (!table.seats[0].active && table.state >= 0) {
            table.state = 17;
        }
        // Handle bots
        if (gameType != 2 && !context.settings.tableConfig.tutorial) {
            // Bot housekeeping for seats 1 to 5, outside mode 2 and the tutorial. A fresh Panel
            // supplies the stake for stakeLevel.
            Panel panel = new Panel(context);
            for (byte i = 1; i < 6; i++) {
                ActionPanel p = table.seats[i];
                // Only an idle active bot can leave: one that is seated, not in the hand and not
                // to act, while the state is above 4.
                if (p.active && !p.playing && table.state > 4 && table.currentSeat != i) {
                    // Now and then a rich bot leaves the table
                    if (CardFormat.random(20000) == 0 && p.chips > panel.stakes[stakeLevel] << 1) {
                        // The bot leaves only when random(20000) returns 0 and its chips exceed
                        // twice the stake (stake << 1). With a stake of 1000, that means more than
                        // 2000 chips. The seat is then cleared and its bet and card icons hidden.
                        p.active = false;
                        p.playing = false;
                        p.chips = 0;
                        p.handIndex = -1;
                        context.execute((short) 67);
                        context.hide(p.betIcon);
                        context.hide(p.cardsIcon);
                    }
                } else if ((table.state > 2 || table.activeCount() < 3)
                        && (CardFormat.random(200) == 0 && !p.active && !p.playing || table.activeCount() < 3)) {
                    // This branch also runs for seats that failed the first test, including
                    // occupied ones. A bot is seated when the state is above 2 or fewer than three
                    // seats are active, and either an empty seat draws 0 from random(200) or fewer
                    // than three seats are active. With two active seats, every seat reaching this
                    // branch is refilled on the same tick.
                    this.seatBot(i, panel.stakes[stakeLevel]);
                }
            }
        } else if (gameType == 0 && context.settings.tableConfig.tutorial && table.seats[0].chips > 0
                && table.state == 1 && table.activeCount() == 1) {
            // End of the tutorial: once we hold chips, the state is 1 and ours is the only active
            // seat, the state moves to 18 with a 150-tick delay.
            table.state = 18;
            table.delay = 150;
        }
        if (table.state == 1) {
            // New game
            allIn = false;
            // At the start of a hand the all-in shortcut is reset. When seat 0 is not to act, the
            // waiting text 627 is shown.
            if (table.currentSeat != 0) {
                context.setText(634, context.texts[627]);
                context.show((short) 142);
            }
        }
        // During the turn phase nothing happens while the table delay runs. When a turn has just
        // started, it is set up and the tick ends.
        if (table.isTurnPhase()) {
            if (table.delay > 0) {
                return;
            }
            if (table.turnStarted) {
                byte player = table.currentSeat;
                // On our turn the action stages are reset and the call amount is shown in text
                // 423. The button labels follow callAmount: 0 uses texts 10 and 799, a positive
                // amount uses 9 and 11, and a negative amount leaves the old labels.
                if (player == mySeat) {
                    awaitingAction = true;
                    allIn = false;
                    raiseMode = false;
                    callMode = false;
                    menuState = 0;
                    context.setText(423,
                              new StringBuffer().append(context.texts[9])
                              .append(" ")
                              .append(context.format(table.callAmount))
                              .toString());
                    context.execute((short) 138);
                    if (table.callAmount == 0) {
                        context.setText(803, context.texts[10]);
                        context.setText(802, context.texts[799]);
                    } else if (table.callAmount > 0) {
                        context.setText(803, context.texts[9]);
                        context.setText(802, context.texts[11]);
                    }
                    context.setText(634, " ");
                }
                // Controller-2 seats act after 19 plus CardFormat.random(171) ticks, e.g. 19 + 50
                // = 69. During an offline all-in run the timer is 3 instead.
                byte type = table.seats[player].controller;
                if (type == 2) {
                    actionTimer = 19;
                    actionTimer += CardFormat.random(171);
                    if (allIn && !context.settings.tableConfig.isOnline) {
                        actionTimer = 3;
                    }
                    timerActive = true;
                }
                // Offline and not all-in, another seat's turn begins through beginTurn and shows
                // the waiting text. Our own turn runs command 170.
                if (player == 0 || !allIn && !online) {
                    if (player != 0) {
                        table.seats[player].beginTurn();
                        if (!allIn) {
                            context.setText(634, context.texts[627]);
                            context.show((short) 142);
                            return;
                        }
                    } else if (player == 0) {
                        context.execute((short) 170);
                    }
                }
                return;
            }
        } else {
            // Outside the turn phase nothing runs while an idle kick is due or the table delay
            // counts down.
            if (table.idleRounds > 3 && Settings.kickIdle) {
                return;
            }
            if (table.delay > 0) {
                return;
            }
            byte player = table.currentSeat;
            // Nobody is to act, so both timer flags are dropped.
            if (player == -1) {
                awaitingAction = false;
                timerActive = false;
                if (allIn) {
                    return;
                }
            } else {
                byte type = table.seats[player].controller;
                // During an all-in run, a timer above 10 is cut to 10 when the turn has just
                // started, and awaitingAction is dropped as well.
                if (allIn && actionTimer > 10) {
                    if (table.turnStarted) {
                        awaitingAction = false;
                        actionTimer = 10;
                    }
                    return;
                }
                // Only controller-2 seats, or our seat while awaitingAction is set, get past this
                // point.
                if (type != 2 && !awaitingAction) {
                    timerActive = false;
                    return;
                }
                // The decrement is post-fix, so the test sees the old value. A timer of 3
                // therefore fires on the fourth tick (3, 2, 1, then 0) and ends at -1.
                if (timerActive && actionTimer-- <= 0) {
                    // The timer ran out: let the seat's strategy act
                    awaitingAction = false;
                    timerActive = false;
                    // table.decide prepares the seat, then up to three bets are tried: preflopBet
                    // while the board is empty, postflopBet afterward.
                    table.decide(player);
                    boolean found = false;
                    for (byte idx = 0; idx < 3; idx++) {
                        ActionPanel seat = table.seats[player];
                        byte current = (byte) seat.table.board.cardCount;
                        int bet;
                        if (current == 0) {
                            bet = seat.strategy.preflopBet();
                        } else {
                            bet = seat.strategy.postflopBet();
                        }
                        // A positive bet is split into the raise above the seat's current bet.
                        // Unless that raise is exactly the seat's chips or at most one big blind,
                        // it is rounded down to a multiple of the big blind. Example: big blind
                        // 20, current bet 10, strategy 75 gives a raise of 65, rounded to 60, so
                        // 70 is offered.
                        if (bet > 0) {
                            int raise = bet - table.seats[player].bet;
                            if (raise != table.seats[player].chips && raise > table.bigBlind) {
                                raise -= raise % table.bigBlind;
                            }
                            bet = raise + table.seats[player].bet;
                        }
                        // registerBet decides whether the amount is accepted, and the first
                        // accepted amount is committed to the seat.
                        if (table.registerBet(bet)) {
                            table.seats[player].commitBet(bet);
                            found = true;
                            break;
                        }
                    }
                    // When all three tries are refused, the seat folds with -1.
                    if (!found) {
                        table.registerBet(-1);
                        table.seats[player].commitBet(-1);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Handle an action sent by a listener.
     *
     * @param action selected action.
     */
    public final void handleAction(int action) {
        // Apart from code 20, nothing happens while no seat is to act. The local variable online
        // reads tableConfig.isOnline afresh and shadows the field for the whole method.
        boolean online = context.settings.tableConfig.isOnline;
        if (table.currentSeat >= 0 || action == 20) {
            ActionPanel current = null;
            int minBet = 0;
            int maxBet = 0;
            boolean myAction = false;
            // minBet is our amount to call and maxBet is the acting seat's chips. myAction is true
            // only when the acting seat is ours, which online is index 0 after seatDistance.
            if (table.currentSeat >= 0) {
                current = table.seats[table.currentSeat];
                minBet = table.amountToCall((int) mySeat);
                maxBet = current.chips;
                if (online) {
                    myAction = table.currentSeat == seatDistance(mySeat);
                } else {
                    myAction = table.currentSeat == mySeat;
                }
            }
            switch (action) {
                // Codes 1 and 2 skip the turn check. Code 1 asks the table to show cards; code 2
                // zeroes the timer, so a running bot timer fires on its next countdown tick.
                case 1:
                    table.showCards = true;
                    return;
                case 2:
                    actionTimer = 0;
                    return;
                // Cancel. Online, while in raise mode, it also clears the amount text 636, drops
                // input slot 0 and lowers the input count, never below 0.
                case 3:
                {
                    if (!online) {
                        context.execute((short) 155);
                        return;
                    }
                    context.execute((short) 155);
                    menuState = (byte) 0;
                    if (raiseMode) {
                        context.setText(636, " ");
                        if (context.inputs[0] != null) {
                            context.inputs[0] = null;
                            if (context.inputCount > 1) {
                                --context.inputCount;
                            } else {
                                context.inputCount = 0;
                            }
                            menuSelection = (byte) 0;
                        }
                    }
                    raiseMode = false;
                    callMode = false;
                    return;
                }
                // Call preview: the amount to call, clamped into 0..maxBet, is written to text 636
                // and menuState becomes 4. Example: 300 to call with 200 chips shows 200.
                case 5:
                {
                    if (!myAction) {
                        return;
                    }
                    menuState = (byte) 4;
                    callMode = false;
                    int a = minBet;
                    if (a > maxBet) {
                        a = maxBet;
                    }
                    if (a < 0) {
                        a = 0;
                    }
                    context.setText(636, context.format(a));
                    return;
                }
                // Call: the amount is the smaller of the amount to call and the chips. The all-in
                // test runs before the clamp at 0, so 0 to call with 0 chips counts as all-in.
                case 6:
                {
                    if (!myAction) {
                        return;
                    }
                    int amount = minBet > maxBet ? maxBet : minBet;
                    if (amount == maxBet) {
                        allIn = true;
                    }
                    if (amount < 0) {
                        amount = 0;
                    }
                    menuState = 0;
                    raiseMode = false;
                    callMode = false;
                    awaitingAction = false;
                    if (!online) {
                        table.registerBet(amount);
                        current.commitBet(amount);
                        return;
                    }
                    // Online the amount itself is not sent; action 3 makes sendMessage recompute
                    // the call from table.amountToCall for the current seat.
                    sendMessage(1, 3);
                    return;
                }
                case 7:
                {
                    if (!myAction) {
                        return;
                    }
                    menuState = 0;
                    raiseMode = false;
                    callMode = false;
                    return;
                }
                // Fold: seat 0 is marked out of the hand and allIn is set, so update() stops
                // waiting on us.
                case 8:
                {
                    if (!myAction) {
                        return;
                    }
                    table.seats[0].playing = false;
                    menuState = 0;
                    raiseMode = false;
                    callMode = false;
                    context.execute((short) 204);
                    context.execute((short) 171);
                    allIn = true;
                    // Online, the fold is drawn locally first (hole cards cleared, bet -1,
                    // lastAction 1), and then fold action 1 is sent.
                    if (online) {
                        current.shownCards = 0;
                        current.holeCards[0] = -1;
                        current.holeCards[1] = -1;
                        current.fold();
                        current.clearHand(true);
                        current.bet = -1;
                        current.lastAction = 1;
                        sendMessage(1, 1);
                        return;
                    }
                    table.registerBet(-1);
                    current.commitBet(-1);
                    return;
                }
                // Resets every action stage without checking whose turn it is.
                case 9:
                    menuState = 0;
                    raiseMode = false;
                    callMode = false;
                    return;
                // All-in preview: our chips are written to text 636 and menuState becomes 5.
                case 11:
                {
                    if (!myAction) {
                        return;
                    }
                    menuState = (byte) 5;
                    callMode = false;
                    context.setText(636, context.format(maxBet));
                    return;
                }
                // Confirms the amount typed or stepped in text 636. An amount at or above the
                // chips is cut to the chips and flagged all-in.
                case 12:
                {
                    if (!myAction) {
                        return;
                    }
                    context.execute((short) 204);
                    context.execute((short) 171);
                    int actionAmount = Context.parseAmount(context.texts[636]);
                    if (actionAmount >= maxBet) {
                        actionAmount = maxBet;
                        allIn = true;
                    }
                    menuState = 0;
                    raiseMode = false;
                    callMode = false;
                    awaitingAction = false;
                    if (!online) {
                        table.registerBet(actionAmount);
                        current.commitBet(actionAmount);
                        return;
                    }
                    context.setText(634, " ");
                    // Online the amount travels in current.bet, because sendMessage(1, 6) sends
                    // the acting seat's bet field.
                    current.bet = actionAmount;
                    sendMessage(1, 6);
                    return;
                }
                // Leaving works even when no seat is to act. Offline, outside mode 2 and practice,
                // our chips move into the bankroll and are saved first. Online then runs command
                // 18 and offline command 14; mode 2 runs neither.
                case 20: // Leave the table
                    if (!online && gameType != 2 && !context.settings.practice) {
                        context.settings.bankroll += table.seats[0].chips;
                        table.seats[0].chips = 0;
                        context.settings.save();
                    }
                    if (gameType != 2) {
                        context.settings.sitOutState = 0;
                        if (online) {
                            context.execute((short) 18);
                            return;
                        }
                        context.execute((short) 14);
                    }
                    break;
                // Codes 35, 37, 55 and 56 each set a single flag or the chat icon and return.
                case 35:
                    table.skipResults = true;
                    return;
                case 37: // Chat notification seen
                    context.setImage((short) 479, "chat_old");
                    context.show((short) 479);
                    return;
                case 55:
                    actionsEnabled = true;
                    return;
                case 56:
                    actionsEnabled = false;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Process a network or connection event.
     *
     * @param event event group.
     * @param code event code within the group.
     */
    public final void onEvent(int event, int code) {
        // Event 7 carries connection codes: 8 reads a message, 9, 10 and 12 handle a lost link,
        // and 15 sends the join message. Events 16 and 17 leave the table online or open the menu
        // offline.
        switch (event) {
            case 7:
                switch (code) {
                    case 8:
                    {
                        // receive may return null, in which case the event is ignored.
                        DataInputStream stream = connection.receive();
                        if (stream != null) {
                            try {
                                // Each message starts with a type byte and a seat byte. A
                                // non-negative seat is followed by our account id as a short and
                                // the blind level as a byte, and then the type-specific body read
                                // by the handlers below.
                                byte type = stream.readByte();
                                new StringBuffer().append("incomin msg:").append(type).toString();
                                // Before the join reply only type -10 is processed; every other
                                // type is dropped.
                                if (!ready && type != -10) {
                                    return;
                                }
                                context.dismiss();
                                context.execute((short) 1084);
                                byte seat = stream.readByte();
                                // A negative seat means a refusal. A short and a byte are skipped,
                                // the UTF text is shown as the reason, and we count as
                                // disconnected.
                                if (seat < 0) {
                                    // The server refused us
                                    stream.readShort();
                                    stream.readByte();
                                    String message = stream.readUTF();
                                    context.setText(384, message);
                                    context.setText(634, context.texts[3]);
                                    context.setText(635, "");
                                    disconnected = true;
                                    context.execute((short) 1082);
                                    return;
                                }
                                // The header seat updates mySeat on every message, so seatDistance
                                // always works from the latest seat the server reports.
                                mySeat = seat;
                                connection.accountId = stream.readShort();
                                table.blindLevel = stream.readByte();
                                connection.clientSeat = mySeat;
                                // The first message accepted after joining, the -10 reply, starts
                                // a fresh hand.
                                if (!ready) {
                                    table.newHand();
                                    dealingInProgress = false;
                                }
                                ready = true;
                                disconnected = false;
                                // Dispatch by type: -13 and -12 carry request traffic, -10 is the
                                // join reply with a full table state, -9 and -6 remove us, -8 is
                                // chat, -2 frees a seat, 1 is a turn update, 2 a table state, 3 a
                                // table state that starts a new hand, 4 hand results and 6 a new
                                // round.
                                switch (type) {
                                    case -13:
                                        onRequestAdded(stream);
                                        break;
                                    case -12:
                                        onResultAdded(stream);
                                        break;
                                    case -10:
                                        seated = true;
                                        context.dismiss();
                                        context.execute((short) 1084);
                                        table.roundClosed = false;
                                        table.dealing = false;
                                        table.newHand();
                                        onTableState(stream);
                                        ready = true;
                                        dealingInProgress = false;
                                        disconnected = false;
                                        break;
                                    case -9:
                                    case -6:
                                        onKicked(stream);
                                        break;
                                    case -8:
                                        onChatMessage(stream);
                                        break;
                                    case -2:
                                        onSeatReset(stream);
                                        break;
                                    case 1:
                                        if (ready) {
                                            onTurnUpdate(stream);
                                        }
                                        break;
                                    case 2:
                                        onTableState(stream);
                                        break;
                                    case 3:
                                        table.roundClosed = false;
                                        table.dealing = false;
                                        table.newHand();
                                        dealingInProgress = false;
                                        table.currentSeat = -1;
                                        onTableState(stream);
                                        break;
                                    case 4:
                                        onStateFlag(stream);
                                        break;
                                    case 6:
                                        onNewRound(stream);
                                        break;
                                    // Type 7 zeroes our chips, hides element 601, shows 619 and
                                    // runs command 622.
                                    case 7:
                                        table.seats[0].chips = 0;
                                        context.hide((short) 601);
                                        context.show((short) 619);
                                        context.execute((short) 622);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (IOException ie) {}
                        }
                        // A read failure inside a handler is swallowed, and any fields applied
                        // before it stay applied.
                        return;
                    }
                    // Codes 9, 10 and 12 share the lost-connection handling, which shows the code
                    // in its message.
                    case 9:
                        onConnectionLost(9);
                        return;
                    case 10:
                        onConnectionLost(10);
                        break;
                    case 12:
                        onConnectionLost(12);
                        return;
                    // The join message is sent only while we are not seated; once the -10 reply
                    // sets seated, later code 15 events do nothing.
                    case 15:
                        if (!seated) {
                            sendMessage(-10, 0);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Online, a connected and seated client sends the leave message, closes the connection
            // and shows text 617. A client that is not connected or not seated ignores these
            // events. Offline they open the menu.
            case 16:
            case 17:
                if (online) {
                    if (connection != null && connection.connected && seated) {
                        sendMessage(-2, 0);
                        Connection.close();
                        connection = null;
                        disconnected = true;
                        context.setText(384, context.texts[617]);
                        context.setText(634, context.texts[3]);
                        context.show((short) 142);
                        context.setText(635, " ");
                        context.execute((short) 1083);
                        context.execute((short) 109);
                        return;
                    }
                    break;
                }
                showMenu(false);
                break;
            default:
                break;
        }
    }

    /**
     * Process a button-press.
     *
     * @param key pressed key.
     */
    public final void onKey(int key) {
        // The key passes through filters in a fixed order: disconnected, no turn, practice buy-in,
        // offline results, fast-forward, chat, request answers, our action maps and finally the
        // menu maps. The first filter that claims the key returns. The local variable online
        // shadows the field.
        boolean online = context.settings.tableConfig.isOnline;
        byte player = table.currentSeat;
        // While disconnected online, only 8388608, 67108864 and 131072 do anything: they switch to
        // screen 20.
        if (online && disconnected) {
            if ((key == 8388608) || (key == 67108864) ||
                    (key == 131072)) {
                context.execute((short) 1084);
                context.changeScreen((short) 20);
            }
            return;
        }
        // With nobody to act and the state below 12, only 16777216, 2048, 33554432 and 67108864 go
        // on, or any key while the menu is open.
        if (player < 0 && table.state < 12 && key != 16777216 && key != 2048
                && key != 33554432 && key != 67108864 && !inMenu) {
            // Can't act
            return;
        }
        // Buy-in
        if (!inMenu && context.settings.practice && (table.state == 3 || table.state == 6)) {
            // In practice mode the buy-in waits in state 3 or 6. One of the three select keys
            // moves it on to 4 or 7 and hides element 728.
            if ((key == 67108864) || (key == 8388608) ||
                    (key == 131072)) {
                if (table.state == 3) {
                    table.state = (byte) 4;
                } else {
                    table.state = (byte) 7;
                }
                table.waitingBuyIn = false;
                context.setText(634, context.texts[627]);
                context.show((short) 142);
                context.hide((short) 728);
            }
            // In that buy-in state every key except 16777216 and 33554432 is consumed here.
            if (key != 16777216 && key != 33554432) {
                return;
            }
        }
        // Close winners
        if (!online && (key == 67108864 || key == 131072 || key == 8388608)
                && table.state >= 12 && !inMenu) {
            // Offline, with results showing (state 12 or above), a select key ends the result
            // delay and the results display.
            table.delay = 0;
            table.skipResults = true;
            if (!online) {
                context.hide((short) 142);
            }
            return;
        }
        // Offline, a select key during another seat's betting (states 4 to 11) sets allIn, which
        // update() uses to shorten bot turns to 3 ticks.
        if (player != 0 && !online && (key == 67108864 ||
                                       key == 131072 ||
                                       key == 8388608)
                && !inMenu && table.state >= 4 && table.state <= 11) {
            allIn = true;
            if (!online) {
                context.hide((short) 142);
            }
        }
        // The rest runs only during states 4 to 11, while the menu is open, or for one of the
        // listed key codes.
        if (table.state >= 4 && table.state <= 11 || key == 16777216 || key == 67108864
                || key == 131072 || key == 8388608 || key == 2048 || key == 33554432 || inMenu) {
            // Chat
            if (!inMenu && context.settings.chatEnabled && !waitingResponse && online
                    && (autoFold || !autoFold && key == 2048)) {
                // Chat mode online. The input slot comes from the data entry nine places after
                // element 646, stored as a 1-based index, so 0 means there is no input.
                ChatInput input = null;
                if (context.inputCount != 0) {
                    short inputIndex = context.data[context.indexOf(646) + 9];
                    if (inputIndex > 0) {
                        input = context.inputs[inputIndex - 1];
                    }
                }
                // With autoFold clear only key 2048 gets here; it opens the chat input, and only
                // when seat 0 is not to act.
                if (!inMenu && online && !autoFold && (key == 2048 || key == 67108864)
                        && (table.currentSeat != 0 || table.state < 4 && table.state > 11)) {
                    context.execute((short) 627);
                    context.show((short) 646);
                    return;
                }
                // Key 16777216 closes chat and drops autoFold together with any deferred action.
                if (!inMenu && online && autoFold && key == 16777216) {
                    context.execute((short) 628);
                    context.hide((short) 646);
                    autoFold = false;
                    pendingAction = false;
                    return;
                }
                // A select key finishes editing and sends the text when it is at least one
                // character long.
                if (!inMenu && online && autoFold
                        && (key == 8388608 || key == 67108864 || key == 131072) && input != null) {
                    input.finishEditing();
                    if (input.getContent().length() >= 1) {
                        sendMessage(-8, 0);
                    }
                }
                // Any other key in chat mode is consumed.
                return;
            }
            // Answer a pending request
            if (!inMenu && waitingResponse && (key == 8388608 || key == 16777216
                    || key == 67108864 || key == 131072)) {
                // Answering a request: the three select keys accept it and 16777216 refuses it.
                if (waitingResponse) {
                    switch (key) {
                        case 131072:
                        case 8388608:
                        case 67108864:
                            // Accepting a bet request takes effect only when the requester is
                            // seated: they join the roster, answer 1 is sent and their slot is
                            // freed. A buy-in notice only has its slot freed.
                            if (currentRequest.type == BET_REQUEST) {
                                for (byte cnt = 0; cnt < 6; ++cnt) {
                                    if (table.seats[cnt].playerId == currentRequest.playerId) {
                                        requestSeatId = currentRequest.playerId;
                                        playerList.add(requestSeatId, table.seats[cnt].name);
                                        sendMessage(-14, 1);
                                        removeRequest(requestSeatId);
                                        break;
                                    }
                                }
                            } else {
                                for (byte cnt = 0; cnt < 5; ++cnt) {
                                    if (pendingRequests[cnt].playerId == currentRequest.playerId
                                            && pendingRequests[cnt].type == currentRequest.type) {
                                        pendingRequests[cnt].type = -1;
                                        pendingRequests[cnt].playerId = 0;
                                        pendingRequests[cnt].approved = false;
                                        currentRequest.type = -1;
                                        currentRequest.playerId = 0;
                                        currentRequest.approved = false;
                                        break;
                                    }
                                }
                            }
                            context.execute((short) 652);
                            waitingResponse = false;
                            // When it is not our turn, the next queued request is shown, or else a
                            // deferred action is replayed through onKey(2048) and then cleared.
                            if (table.currentSeat != 0) {
                                if (hasPendingRequest()) {
                                    showRequest();
                                    return;
                                }
                                if (pendingAction) {
                                    onKey(2048);
                                    pendingAction = false;
                                    return;
                                }
                            }
                            break;
                        // Refusing applies only to bet requests: answer 0 is sent and the
                        // requester leaves the roster. For a buy-in notice this key changes
                        // nothing, and waitingResponse stays set.
                        case 16777216:
                            if (currentRequest.type == BET_REQUEST) {
                                for (byte cnt = 0; cnt < 6; ++cnt) {
                                    if (table.seats[cnt].playerId == requestSeatId) {
                                        sendMessage(-14, 0);
                                        playerList.remove(requestSeatId);
                                        removeRequest(requestSeatId);
                                        break;
                                    }
                                }
                                context.execute((short) 652);
                                waitingResponse = false;
                                if (table.currentSeat != 0) {
                                    if (hasPendingRequest()) {
                                        showRequest();
                                        return;
                                    }
                                    if (pendingAction) {
                                        onKey(2048);
                                        pendingAction = false;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            // When seat 0 is not to act, only 16777216, 33554432 and 2048 go further.
            if (player != 0 && key != 16777216 && key != 33554432 && key != 2048 && !inMenu) {
                return;
            }
            if (!inMenu) {
                // The menu keys open the menu. Every other key is dropped when no seat is to act
                // or when the acting seat's stored seat number differs from its index.
                if (key == 16777216 || key == 33554432 || player < 0
                        || player != table.seats[player].seat) {
                    if (key != 16777216 && key != 33554432) {
                        return;
                    }
                    showMenu(false);
                    return;
                }
                // First stage (menuState 0, not raiseMode). Each of four key pairs starts an
                // action animation and sets raiseMode, and further keys are blocked until
                // handleAction 55 sets actionsEnabled again.
                if (menuState == 0 && !raiseMode) {
                    if (actionsEnabled) {
                        ActionPanel seat0 = table.seats[0];
                        switch (key) {
                            // Marks our seat as folded locally with lastAction 1, the value
                            // onTurnUpdate treats as a fold.
                            case 16384:
                            case 536870912:
                                raiseMode = true;
                                actionsEnabled = false;
                                table.seats[0].playing = false;
                                table.seats[0].lastAction = 1;
                                context.execute((short) 198);
                                break;
                            case 65536:
                            case 134217728:
                                raiseMode = true;
                                actionsEnabled = false;
                                context.execute((short) 191);
                                // Replays the action script of every other seat with a nonzero
                                // lastAction, so their markers are redrawn.
                                for (byte cnt = 0; cnt < 6; cnt++) {
                                    if (table.seats[cnt].lastAction != 0 && cnt != seat0.seat) {
                                        context.execute(table.seats[cnt].actionScript);
                                    }
                                }
                                context.execute((short) 138);
                                return;
                            case 262144:
                            case 268435456:
                                raiseMode = true;
                                actionsEnabled = false;
                                context.execute((short) 184);
                                return;
                            case 1048576:
                            case 1073741824:
                                raiseMode = true;
                                actionsEnabled = false;
                                context.execute((short) 177);
                                context.setText(634, context.texts[3]);
                                context.show((short) 142);
                                return;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // Amount stage. Keys step the amount in text 636 by one big blind. The select keys
                // set callMode, after which action keys are ignored until handleAction resets it.
                if (!callMode) {
                    if (actionsEnabled) {
                        ActionPanel seat0 = table.seats[0];
                        int minBet = table.amountToCall(0);
                        int pot = seat0.chips;
                        switch (key) {
                            case 16384:
                            case 536870912:
                                actionsEnabled = false;
                                context.execute((short) 231);
                                context.setText(634, " ");
                                menuState = (byte) 0;
                                return;
                            case 65536:
                            case 134217728:
                            {
                                actionsEnabled = false;
                                context.execute((short) 225);
                                // Stepping up adds one big blind, capped at our chips. Example:
                                // 400 shown, big blind 50, chips 420: 450 is capped to 420.
                                int maxBet = Context.parseAmount(context.texts[636]) + table.bigBlind;
                                if (maxBet > pot) {
                                    maxBet = pot;
                                }
                                context.setText(636, context.format(maxBet));
                                return;
                            }
                            case 131072:
                            case 8388608:
                            case 67108864:
                                actionsEnabled = false;
                                callMode = true;
                                context.execute((short) 206);
                                break;
                            case 262144:
                            case 268435456:
                            {
                                actionsEnabled = false;
                                context.execute((short) 218);
                                // Stepping down subtracts one big blind but never goes below the
                                // amount to call. Example: to call 100, big blind 50: 180 becomes
                                // 130, while 140, which is not above 150, becomes 100.
                                int maxBet = Context.parseAmount(context.texts[636]);
                                if (maxBet > minBet + table.bigBlind) {
                                    maxBet -= table.bigBlind;
                                } else {
                                    maxBet = minBet;
                                }
                                context.setText(636, context.format(maxBet));
                                return;
                            }
                            case 1048576:
                            case 1073741824:
                                actionsEnabled = false;
                                context.execute((short) 212);
                                return;
                            default:
                                break;
                        }
                    }
                    return;
                }
            } else {
                // The main menu map, used offline, or online outside the player list.
                if (inMenu && (!online || !inPrivateMode)) {
                    switch (key) {
                        case 16384:
                        case 536870912:
                            if (chatMode0 == 0) {
                                hud.moveUp();
                                return;
                            }
                            break;
                        case 131072:
                        case 8388608:
                        case 67108864:
                            if (chatMode0 == 0) {
                                // Items by hud index: 0 closes the menu, 1 asks before leaving, 2
                                // toggles vibration, 3 opens its dialog, 4 opens the player list,
                                // 5 toggles whether others may send requests and 6 toggles chat.
                                // Items 4 to 6 exist only in the full menu.
                                switch (hud.getSelected()) {
                                    case 0:
                                        endHand();
                                        return;
                                    case 1:
                                        // Ask before leaving the table
                                        chatMode0 = (byte) 2;
                                        context.show((short) 1127);
                                        context.execute((short) 1125);
                                        context.hide((short) 992);
                                        context.setText(794, context.texts[385]);
                                        context.setText(758, context.texts[17]);
                                        context.setText(760, context.texts[4]);
                                        context.setText(761, context.texts[5]);
                                        context.hide((short) 1131);
                                        context.hide((short) 1132);
                                        return;
                                    case 2:
                                        // Each toggle is saved and its label rewritten from the
                                        // same text pair that showMenu uses, so a rebuilt menu
                                        // shows the same label.
                                        context.settings.vibration = !context.settings.vibration;
                                        if (!context.settings.vibration) {
                                            Context.stopAll();
                                        }
                                        context.settings.save();
                                        hud.labels[2] = context.settings.vibration ?
                                            context.texts[358] :
                                            context.texts[359];
                                        hud.refresh();
                                        return;
                                    case 3:
                                        chatMode0 = (byte) 1;
                                        context.show((short) 1127);
                                        context.execute((short) 1125);
                                        context.hide((short) 992);
                                        context.setText(794, context.texts[368]);
                                        context.setText(758, context.texts[366]);
                                        context.setText(760, " ");
                                        context.hide((short) 1131);
                                        context.hide((short) 1132);
                                        return;
                                    case 4:
                                        showBetButtons(false);
                                        inPrivateMode = true;
                                        return;
                                    case 5:
                                        context.settings.allowRequests = !context.settings.allowRequests;
                                        context.settings.save();
                                        hud.labels[5] = context.settings.allowRequests ?
                                            context.texts[329] :
                                            context.texts[330];
                                        hud.refresh();
                                        // The new request setting is also sent to the server.
                                        sendMessage(-15, 0);
                                        return;
                                    case 6:
                                        context.settings.chatEnabled = !context.settings.chatEnabled;
                                        context.settings.save();
                                        hud.labels[6] = context.settings.chatEnabled ?
                                            context.texts[317] :
                                            context.texts[318];
                                        hud.refresh();
                                        if (context.settings.chatEnabled) {
                                            context.execute((short) 480);
                                            return;
                                        }
                                        context.execute((short) 481);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            // Confirming the leave dialog settles chips before leaving. Online
                            // they go to the online bankroll before the leave message; offline
                            // they go to the bankroll outside mode 2 and practice. Mode 2 then
                            // runs command 13, online outside practice runs 18, and every other
                            // case runs 14.
                            if (chatMode0 == 2) {
                                // Leave the table and settle the chips
                                if (this.online) {
                                    context.settings.onlineBankroll += table.seats[0].chips;
                                    sendMessage(-2, 0);
                                    Connection.close();
                                    connection = null;
                                    ready = false;
                                } else if (gameType != 2 && !context.settings.practice) {
                                    context.settings.bankroll += table.seats[0].chips;
                                }
                                context.settings.save();
                                context.prepareExit();
                                if (gameType == 2) {
                                    context.settings.sitOutState = 0;
                                    context.execute((short) 13);
                                    break;
                                }
                                context.settings.sitOutState = 0;
                                if (!context.settings.practice && this.online) {
                                    context.execute((short) 18);
                                    break;
                                }
                                context.execute((short) 14);
                                return;
                            }
                            break;
                        case 1048576:
                        case 1073741824:
                            if (chatMode0 == 0) {
                                hud.moveDown();
                                return;
                            }
                            break;
                        // The back keys close an open dialog first; with no dialog open they close
                        // the menu.
                        case 16777216:
                        case 33554432:
                            if (chatMode0 == 1) {
                                closeChatDialog();
                                return;
                            }
                            if (chatMode0 == 2) {
                                closeLeaveDialog();
                                return;
                            }
                            endHand();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Player-list map: picking a name sends that player a request.
                if (inMenu && online && inPrivateMode) {
                    switch (key) {
                        case 16384:
                        case 536870912:
                            hud.moveUp();
                            return;
                        case 131072:
                        case 8388608:
                        case 67108864:
                        {
                            byte selected = (byte) hud.getSelected();
                            if (selected != -1) {
                                for (byte pi = 1; pi < 6; pi++) {
                                    // The label is matched by name against seats 1 to 5. The
                                    // player's id goes into the first free roster pending slot (25
                                    // slots, -1 marks free), the list is rebuilt and message -11
                                    // is sent with that id. With no free pending slot, the id is
                                    // not stored but the request is still sent.
                                    if (buttonLabels[selected].compareTo(table.seats[pi].name) == 0) {
                                        int pid = table.seats[pi].playerId;
                                        for (byte pidx = 0; pidx < 25; pidx++) {
                                            if (playerList.pendingIds[pidx] == -1) {
                                                playerList.pendingIds[pidx] = table.seats[pi].playerId;
                                                break;
                                            }
                                        }
                                        showBetButtons(true);
                                        sendMessage(-11, pid);
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                        case 1048576:
                        case 1073741824:
                            hud.moveDown();
                            return;
                        // Back returns from the player list to the main menu. showMenu(true)
                        // rebuilds it, since inMenu is already set.
                        case 16777216:
                        case 33554432:
                            inPrivateMode = false;
                            inMenu = true;
                            context.hide((short) 896);
                            showMenu(true);
                            return;
                        default:
                            break;
                    }
                }
            }
            return;
        }
    }

    /**
     * Frees the first of the five slots whose playerId matches and also resets currentRequest, so
     * currentRequest must already be set, as it is once showRequest has run. With no match,
     * neither is touched.
     */
    private void removeRequest(int requestId) {
        for (byte i = 0; i < 5; i++) {
            if (this.pendingRequests[i].playerId == requestId) {
                this.currentRequest.approved = false;
                this.currentRequest.playerId = 0;
                this.currentRequest.type = -1;
                this.pendingRequests[i].approved = false;
                this.pendingRequests[i].playerId = 0;
                this.pendingRequests[i].type = -1;
                return;
            }
        }
    }

    /**
     * Seats 1 to 5 count as askable when they are active and registered, have a positive playerId,
     * and are neither in the roster nor pending.
     */
    private void showBetButtons(boolean removeAll) {
        byte playerCount = 0;
        for (byte i = 1; i < 6; i++) {
            if (table.seats[i].active && table.seats[i].registered && table.seats[i].playerId > 0
                    && !playerList.contains(table.seats[i].playerId)
                    && !playerList.isPending(table.seats[i].playerId)) {
                playerCount++;
            }
        }
        // With more than 25 roster entries, text 334 replaces the list.
        if ((playerList.count > 25) && (!removeAll)) {
            context.hide((short) 992);
            context.setText(760, "");
            context.setText(761, context.texts[19]);
            context.hide((short) 898);
            context.show((short) 899);
            context.setText(759, context.texts[334]);
        } else {
            // With someone askable, the list shows askable players first and then the other active
            // seats. The two loop tests are complementary, so each active seat appears exactly
            // once and the five-entry array always fits.
            if ((playerCount > 0) && (!removeAll)) {
                if (buttonLabels != null) {
                    buttonLabels = null;
                    hud.labels = null;
                }
                buttonLabels = new String[5];
                byte item = 0;
                int playerId = 0;
                // Players that can be asked come first
                for (byte i = 1; i < 6; i++) {
                    playerId = table.seats[i].playerId;
                    if (table.seats[i].active && table.seats[i].registered && table.seats[i].playerId > 0
                            && !playerList.isPending(playerId) && !playerList.contains(playerId)) {
                        buttonLabels[item] = table.seats[i].name;
                        item++;
                    }
                }
                for (byte i = 1; i < 6; i++) {
                    playerId = table.seats[i].playerId;
                    if (table.seats[i].active && ((!table.seats[i].registered) || (table.seats[i].playerId <= 0)
                            || (playerList.isPending(playerId)) || (playerList.contains(playerId)))) {
                        buttonLabels[item] = table.seats[i].name;
                        item++;
                    }
                }
                // hud.setup receives every listed name, while setCount receives only the askable
                // count.
                hud.setup((byte) seatCount, buttonLabels, buttonIds, item, secondaryButtonIds);
                hud.setCount(playerCount);
                context.setText(758, context.texts[331]);
                context.setText(760, context.texts[332]);
                context.setText(761, context.texts[19]);
                context.show((short) 898);
                context.show((short) 899);
                return;
            }
            context.hide((short) 992);
            context.setText(760, "");
            context.setText(761, context.texts[19]);
            context.hide((short) 898);
            context.show((short) 899);
            // With removeAll, text 625 is shown; otherwise text 333, because nobody can be asked.
            if (removeAll) {
                context.setText(759, context.texts[625]);
            } else {
                context.setText(759, context.texts[333]);
            }
        }
        context.show((short) 896);
    }

    public final boolean hasPendingRequest() {
        boolean admin = false;
        // True as soon as any of the first five slots is in use.
        for (byte i = 0; i < 5; i++) {
            if (this.pendingRequests[i].type != -1) {
                admin = true;
                break;
            }
        }
        return admin;
    }

    public final void showRequest() {
        byte ds = -1;
        // The first used slot becomes currentRequest. Its requester must sit in seats 1 to 5,
        // otherwise nothing is shown.
        for (byte i = 0; i < 5; i++) {
            if (this.pendingRequests[i].type != -1) {
                this.requestSeatId = this.pendingRequests[i].playerId;
                this.currentRequest = this.pendingRequests[i];
                for (byte k = 1; k < 6; k++) {
                    if (this.table.seats[k].playerId == this.requestSeatId) {
                        ds = k;
                        break;
                    }
                }
                break;
            }
        }
        if (this.requestSeatId != -1 &&
                ds != -1) {
            // A bet request shows the sender's name with text 337 and two answer labels. A buy-in
            // notice shows text 340 when approved, 341 otherwise, with a single label.
            if (this.currentRequest.type == BET_REQUEST) {
                String cmsg = new StringBuffer().append(this.table.seats[ds].name)
                        .append(" ")
                        .append(this.context.texts[337]).toString();
                this.context.setText(662, cmsg);
                this.context.setText(660, this.context.texts[338]);
                this.context.setText(661, this.context.texts[339]);
                // With autoFold on, command 629 runs instead of the answer dialog 651, and
                // pendingAction remembers the request.
                if (!this.autoFold) {
                    this.context.execute((short) 651);
                    return;
                }
                this.context.execute((short) 629);
                this.pendingAction = true;
            } else {
                String buyInMessage = null;
                if (this.currentRequest.approved) {
                    buyInMessage = new StringBuffer().append(this.table.seats[ds].name).append(" ").append(this.context.texts[340]).toString();
                } else {
                    buyInMessage = new StringBuffer().append(this.table.seats[ds].name).append(" ").append(this.context.texts[341]).toString();
                }
                this.context.setText(660, this.context.texts[3]);
                this.context.setText(661, " ");
                this.context.setText(662,
                                     buyInMessage);
                if (this.autoFold) {
                    this.context.execute((short) 629);
                    this.pendingAction = true;
                    return;
                }
                this.context.execute((short) 651);
            }
        }
    }

    /**
     * Show the menu; when already is true the menu is rebuilt even if it is open.
     */
    public final void showMenu(boolean already) {
        // Returns at once when the menu is already open and already is false; with already true
        // the open menu is rebuilt.
        if (this.inMenu && !already) {
            return;
        }
        this.inMenu = true;
        this.inPrivateMode = false;
        boolean fullMenu = this.context.settings.fullMenu;
        int menuItemCount = 0;
        // Seven items in the full menu and four otherwise; these indexes are the item numbers that
        // onKey switches on.
        if (fullMenu) {
            menuItemCount = 7;
        } else {
            menuItemCount = 4;
        }
        this.context.execute((short) 1084);
        context.tableActive = false;
        Context.stopAll();
        if (this.buttonLabels != null) {
            this.buttonLabels = null;
        }
        this.buttonLabels = new String[menuItemCount];
        buttonLabels[0] = context.texts[16];
        buttonLabels[1] = context.texts[17];
        buttonLabels[2] =
            context.settings.vibration ?
            context.texts[358] :
            context.texts[359];
        buttonLabels[3] = context.texts[366];
        if (fullMenu) {
            buttonLabels[4] = context.texts[328];
            buttonLabels[5] =
                context.settings.allowRequests ? context.texts[329] :
                context.texts[330];
            buttonLabels[6] =
                context.settings.chatEnabled ? context.texts[317] :
                context.texts[318];
        }
        // Built only when missing. endHand clears them, so each opening after a close rebuilds
        // them.
        if (this.buttonIds == null) {
            this.buttonIds = new short[seatCount];
            buttonIds[0] = 1015;
            buttonIds[1] = 1016;
            buttonIds[2] = 1017;
            buttonIds[3] = 1018;
            if (seatCount > 4) {
                buttonIds[4] = 1019;
            }
        }
        if (this.secondaryButtonIds == null) {
            this.secondaryButtonIds = new short[2];
            this.secondaryButtonIds[0] = 1003;
            this.secondaryButtonIds[1] = 1008;
        }
        // A new Hud is made on each opening after a close, because endHand drops the old one.
        if (this.hud == null) {
            this.hud = new Hud(this.context);
        }
        hud.setup((byte) this.seatCount, this.buttonLabels, buttonIds, (byte) menuItemCount, secondaryButtonIds);
        hud.setCount(menuItemCount);
        context.setText(758, context.texts[18]);
        context.show((short) 884);
        context.show((short) 1003);
        context.show((short) 1008);
        context.show((short) 992);
        context.execute((short) 1000);
        context.setText(760, context.texts[3]);
        context.setText(761, context.texts[19]);
        context.show((short) 898);
        context.show((short) 899);
    }

    /**
     * Returns from the item-3 dialog to the item list. The top layer is dropped when there is one,
     * and the data entry eleven places after element 1133 is zeroed.
     */
    private void closeChatDialog() {
        chatMode0 = (byte) 0;
        context.setText(794, " ");
        context.execute((short) 1129);
        context.setText(758, context.texts[18]);
        context.setText(760, context.texts[3]);
        if (context.layerCount > 0) {
            context.layers[context.layerCount - 1] = null;
        }
        context.data[context.indexOf(1133) + 11] = 0;
        context.show((short) 992);
    }

    /**
     * Same steps as closeChatDialog, plus restoring text 761, which the leave dialog overwrote.
     */
    private void closeLeaveDialog() {
        chatMode0 = 0;
        context.setText(794, " ");
        context.execute((short) 1129);
        context.setText(758, context.texts[18]);
        context.setText(760, context.texts[3]);
        context.setText(761, context.texts[19]);
        if (context.layerCount > 0) {
            context.layers[context.layerCount - 1] = null;
        }
        context.data[context.indexOf(1133) + 11] = 0;
        context.show((short) 992);
    }

    /**
     * Hides the table menu and cleans up the display.
     */
    public final void endHand() {
        // Closes any open dialog first, then the menu itself, and hands control back to the table.
        // inPrivateMode is left true; showMenu sets it false again on the next opening.
        if (chatMode0 == 1) {
            closeChatDialog();
        } else if (chatMode0 == 2) {
            closeLeaveDialog();
        }
        inMenu = false;
        inPrivateMode = true;
        context.tableActive = true;
        context.setText(758, "");
        context.revert((short) 1000);
        context.hide((short) 884);
        context.hide((short) 992);
        context.setText(760, " ");
        context.setText(761, " ");
        context.hide((short) 896);
        // Dropping the hud and the arrays makes the next showMenu rebuild them.
        if (this.hud != null) {
            this.hud = null;
        }
        if (this.buttonLabels != null) {
            this.buttonLabels = null;
        }
        if (this.buttonIds != null) {
            this.buttonIds = null;
        }
        if (this.secondaryButtonIds != null) {
            this.secondaryButtonIds = null;
        }

        // Online, before our seat is known, command 1083 runs instead of the connection check.
        if (mySeat == -1 && online) {
            context.execute((short) 1083);
            return;
        }
        // A disconnect that happened while the menu was open is handled now, with code 0.
        if (online && disconnected) {
            onConnectionLost(0);
        }
    }

    /**
     * Seats a controller-2 bot with the given chips. Outside the mode-0 tutorial, names are drawn
     * until no other active seat among 1 to 5 uses the same one; seat 0 is not compared.
     */
    private void seatBot(byte seat, int chips) {
        String pifName;
        if ((!context.settings.tableConfig.tutorial) || (gameType != 0)) {
            int extraName;
            do {
                extraName = 0;
                pifName = randomName();
                // Avoid a name already used at the table
                for (byte idx = 1; idx < 6; idx++) {
                    if (idx != seat && table.seats[idx].active && pifName.equals(table.seats[idx].name)) {
                        extraName = 1;
                        break;
                    }
                }
            } while (extraName == 1);
        } else {
            // The mode-0 tutorial opponent always gets the same name and icon.
            pifName = "Phil";
        }
        table.seats[seat].sit(pifName, (byte) 2, chips, -1);
        if ((context.settings.tableConfig.tutorial) &&
                (gameType == 0)) {
            context.setImage((short) 269,
                      "phil_player_icon");
        }
    }

    public final String randomName() {
        Panel panel = new Panel(context);
        // Starting the length at 11 forces at least one draw, and draws repeat until the name is
        // at most eight characters long.
        String sandman = "";
        for (byte wait4name = 11; wait4name > 8; wait4name =
                    (byte) sandman.length()) {
            // A first name drawn with random(33) is followed by the number from random(100) when
            // it is below 50, otherwise by a suffix drawn with random(21). Example: a six-letter
            // name plus 42 gives eight characters and is kept; a seven-letter name plus 42 gives
            // nine and is drawn again.
            byte sefWord = (byte) CardFormat.random(33);
            String prefix = panel.firstNames[sefWord];
            byte number = (byte) CardFormat.random(100);
            if (number < 50) {
                sandman = new StringBuffer().append(prefix)
                          .append(number).toString();
            } else {
                byte suffix = (byte) CardFormat.random(21);
                sandman = new StringBuffer().append(prefix)
                          .append(panel.nameSuffixes[suffix])
                          .toString();
            }
        }
        return sandman;
    }

    /*
     * Converts a server seat id into a seat index relative to our own seat.
     */
    private int seatDistance(int seatId) {
        // Rotates server seat ids so that mySeat maps to 0 and the rest follow in order. Example:
        // with mySeat 4, seat 1 gives -3, then 6 - 3 = 3, and seat 5 gives 1. Ids of mySeat + 6 or
        // more give 6 or more, which callers skip.
        int pdist = seatId - mySeat;
        if (pdist < 0) {
            pdist = 6 - Math.abs(pdist);
        }
        return pdist;
    }

    /**
     * The connection is closed first. Then a UTF reason and the new online bankroll, an int, are
     * read and the bankroll saved.
     */
    private void onKicked(DataInputStream stream) {
        if (connection != null) {
            Connection.close();
            connection = null;
        }
        context.hide((short) 601);
        String kmsg = null;
        try {
            kmsg = stream.readUTF();
            context.settings.onlineBankroll = stream.readInt();
            context.settings.save();
        } catch (IOException ie) {}
        // A second removal after we already count as disconnected still updates the bankroll but
        // shows nothing new.
        if (disconnected) {
            return;
        }
        disconnected = true;
        context.setText(384, kmsg);
        context.setText(634, context.texts[3]);
        context.show((short) 142);
        context.setText(635, " ");
        context.execute((short) 1082);
    }

    private void onSeatReset(DataInputStream stream) {
        int pnum = -1;
        // Only indexes 1 to 5 are accepted, so our own seat 0 is never cleared this way; a failed
        // read leaves -1, which is ignored.
        try {
            pnum = seatDistance(stream.readByte());
        } catch (IOException ie) {}
        if (pnum > 0 && pnum < 6) {
            ActionPanel pActionPanel = table.seats[pnum];
            pActionPanel.active = false;
            pActionPanel.playing = false;
            pActionPanel.clearHand(true);
            context.hide(pActionPanel.markerIcon);
            context.hide(pActionPanel.nameText);
            context.hide(pActionPanel.avatarIcon);
            context.hide(pActionPanel.frameIcon);
        }
    }

    /**
     * Process a table game state update.
     */
    private void onTableState(DataInputStream stream) {
        byte tgamestate = -1;
        byte tgameState = table.state;
        // Before reading, mark all players as absent
        for (byte idx = 0; idx < 6; ++idx) {
            // Every seat is first marked absent, so seats missing from this message can be removed
            // at the end.
            table.seats[idx].present = false;
        }
        try {
            // The first byte is read and discarded.
            seatDistance(stream.readByte());
            byte tplayers = stream.readByte();
            // Per player: seat byte, UTF name, sit-out byte, chips int, bet int, avatar byte,
            // playerId int, registered byte.
            for (byte idx = 0; idx < tplayers; ++idx) {
                int player = seatDistance(stream.readByte());
                if (player < 0 || player >= 6) {
                    // Read past the fields of a seat outside the table
                    stream.readUTF();
                    // The skip path reads the same fields, so the next record starts at the right
                    // byte.
                    stream.readByte();
                    stream.readInt();
                    stream.readInt();
                    stream.readByte();
                    stream.readInt();
                    stream.readByte();
                    continue;
                }
                ActionPanel pActionPanel = table.seats[player];
                String pName = stream.readUTF();
                byte pSitOut = stream.readByte();
                // A sit-out byte of 1 marks other seats as playing; our own playing flag is left
                // to local actions.
                if (player != 0) {
                    pActionPanel.playing = pSitOut == 1;
                }
                pActionPanel.chips = stream.readInt();
                pActionPanel.bet = stream.readInt();
                pActionPanel.avatar = stream.readByte();
                // A seat seen for the first time is seated with the name, chips and avatar just
                // read.
                if (!pActionPanel.active) {
                    pActionPanel.active = true;
                    pActionPanel.sit(pName, (byte) 2,
                                   pActionPanel.chips,
                                   pActionPanel.avatar);
                    pActionPanel.seat = (byte) player;
                }
                pActionPanel.present = true;
                pActionPanel.playerId = stream.readInt();
                pActionPanel.registered = stream.readByte() == 1;
                // While the table is in state 15, cards from the last hand are cleared.
                if (table.state == 15) {
                    pActionPanel.clearHand(true);
                }
            }
            tgamestate = stream.readByte();
            // Moving from results (state 12 or above) to a state from 2 to 11 starts a new hand
            // and allows results to be processed again.
            if (tgameState >= 12 && tgamestate > 1 && tgamestate <= 11) {
                table.newHand();
                dealingInProgress = false;
            }
            // Next come the dealer seat, the call amount, the small blind seat and amount, the big
            // blind seat and amount, and the pot.
            int dealer = seatDistance(stream.readByte());
            table.callAmount = stream.readInt();
            int smallBlindSeat = seatDistance(stream.readByte());
            int tMinBet = stream.readInt();
            table.smallBlind = tMinBet;
            int bigBlindSeat = seatDistance(stream.readByte());
            int tmaxBet = stream.readInt();
            table.bigBlind = tmaxBet;
            int tpotAmount = stream.readInt();

            // Show the blinds when a new game starts
            if (tgamestate == 1) {
                // At state 1 the blinds are shown as "small / big", for example "10 / 20".
                String betString = new StringBuffer().append(context.format(tMinBet))
                                   .append(" / ")
                                   .append(context.format(tmaxBet)).toString();
                context.setText(423, betString);
                context.execute((short) 138);
            }

            // Move dealer
            if (dealer >= 0 && dealer < 6) {
                context.setImage(table.seats[dealer].markerIcon, "dealer_marker");
                context.show(table.seats[dealer].markerIcon);
                if (table.seats[dealer].lastAction != 1) {
                    table.seats[dealer].playing = true;
                }
            }
            // The small blind is marked only when it is a different seat from the big blind. In
            // state 0, a seat with lastAction 0 posts its blind, or all its chips when short, and
            // lastAction 8 keeps later state messages from posting it again.
            if (smallBlindSeat != bigBlindSeat && smallBlindSeat > -1 && smallBlindSeat < 6) {
                ActionPanel blind = table.seats[smallBlindSeat];
                if (blind.lastAction != 1) {
                    blind.playing = true;
                }
                if (blind.active && blind.playing) {
                    context.setImage(blind.markerIcon, "small_blind_icon");
                    context.show(blind.markerIcon);
                    if (tgamestate == 0 && blind.lastAction != 8 && blind.lastAction == 0) {
                        blind.lastAction = 8;
                        if (blind.chips >= tMinBet) {
                            blind.commitBet(tMinBet);
                        } else {
                            blind.commitBet(blind.chips);
                        }
                    }
                }
            }
            if (bigBlindSeat > -1 && bigBlindSeat < 6) {
                ActionPanel blind = table.seats[bigBlindSeat];
                if (blind.lastAction != 1) {
                    blind.playing = true;
                }
                if (blind.active && blind.playing) {
                    context.setImage(blind.markerIcon, "big_blind_icon");
                    context.show(blind.markerIcon);
                    if (tgamestate == 0 && blind.lastAction != 8 && blind.lastAction == 0) {
                        blind.lastAction = 8;
                        if (blind.chips >= tmaxBet) {
                            blind.commitBet(tmaxBet);
                        } else {
                            blind.commitBet(blind.chips);
                        }
                    }
                }
            }
            table.pot = tpotAmount;
            context.setText(631, context.format(tpotAmount));

            // Community cards
            byte wcnt = stream.readByte();
            // Board cards come as a count and then the card bytes. Cards at indexes already on the
            // board are skipped, so repeated messages add only new cards.
            if (tgamestate > 0 && wcnt > 0) {
                for (byte i = 0; i < wcnt; ++i) {
                    byte cards = stream.readByte();
                    if (i >= table.board.cardCount) {
                        table.board.deal(cards, true);
                    }
                }
            }

            // Player cards
            if (tgamestate >= 2) {
                // From state 2 on, per player: seat byte, card count, then card bytes. A card is
                // added only past those already shown, only for a seat still in the hand with a
                // hand index, and only while the table state is at most 11.
                byte pcount = stream.readByte();
                for (byte i = 0; i < pcount; ++i) {
                    int player = seatDistance(stream.readByte());
                    byte count = stream.readByte();
                    if (player >= 0 && player < 6) {
                        ActionPanel pActionPanel = table.seats[player];
                        pActionPanel.present = true;
                        for (int ii = 0; ii < count; ++ii) {
                            byte cards = stream.readByte();
                            if (ii >= pActionPanel.shownCards && pActionPanel.playing
                                    && pActionPanel.lastAction != 1 && pActionPanel.handIndex >= 0
                                    && table.state <= 11) {
                                pActionPanel.addCard(cards, true);
                            }
                        }
                    }
                }
            }
        } catch (IOException ie) {}
        // Above state 2, playing seats missing from the message are removed, each with its own
        // seat command. Any seat left inactive is vacated.
        for (byte idx = 0; idx < 6; ++idx) {
            ActionPanel pActionPanel = table.seats[idx];
            if (!pActionPanel.present && tgamestate > 2 && pActionPanel.playing) {
                pActionPanel.playing = false;
                pActionPanel.active = false;
                switch (pActionPanel.seat) {
                    case 0:
                        pActionPanel.owner.execute((short) 448);
                        break;
                    case 1:
                        pActionPanel.owner.execute((short) 361);
                        break;
                    case 2:
                        pActionPanel.owner.execute((short) 277);
                        break;
                    case 3:
                        pActionPanel.owner.execute((short) 235);
                        break;
                    case 4:
                        pActionPanel.owner.execute((short) 319);
                        break;
                    case 5:
                        pActionPanel.owner.execute((short) 404);
                        break;
                    default:
                        break;
                }
            }
            if (!pActionPanel.active) {
                pActionPanel.vacate();
            }
        }
        // Element 601, which onNewRound shows for state 15, stays visible only while the new state
        // is 15.
        if (tgamestate != 15) {
            context.hide((short) 601);
        }
        // If reading failed before the state byte, -1 is stored here.
        table.state = tgamestate;
    }

    /**
     * Process a turn update.
     */
    private void onTurnUpdate(DataInputStream stream) {
        try {
            byte flags = stream.readByte();
            // Flag bits: 4 is the final round, 2 a started turn, 1 a closed round. For example, 6
            // sets the first two.
            table.finalRound = (flags & 4) != 0;
            table.turnStarted = (flags & 2) != 0;
            table.roundClosed = (flags & 1) != 0;

            byte gameState = stream.readByte();
            int actionNum = stream.readInt();
            // For states above 11 the rest of the message is not read.
            if (gameState > 11) {
                return;
            }
            boolean actionSeat0 = stream.readByte() == 1;
            byte dealSeat = stream.readByte();
            table.currentBet = stream.readInt();

            int player = seatDistance(stream.readByte());
            table.callAmount = stream.readInt();
            int localSeat = seatDistance(mySeat);
            // A new turn starts only for a seat not already on turn that has at least two cards
            // dealt, in betting states 4, 7, 9 or 11. The byte after the action number must not be
            // 1, the byte after that must exceed 1, and the action number must be at most 0.
            if (player >= 0 && player < 6
                    && !table.seats[player].onTurn && !actionSeat0 && dealSeat > 1 && actionNum <= 0
                    && table.seats[player].dealtCards >= 2
                    && (gameState == 4 || gameState == 7 || gameState == 9 || gameState == 11)) {
                // When our turn starts, a deferred action is remembered if autoFold is on, and any
                // open answer dialog is closed, since the turn takes priority.
                if (player == localSeat && autoFold) {
                    pendingAction = true;
                }
                if (player == localSeat && waitingResponse) {
                    waitingResponse = false;
                    context.execute((short) 652);
                }
                table.currentSeat = (byte) player;
                ActionPanel current = table.seats[table.currentSeat];
                current.beginTurn();
                current.onTurn = true;
                // Our turn resets the action stages and shows the call amount with the same labels
                // that update() uses offline.
                if (table.currentSeat == seatDistance(mySeat)) {
                    raiseMode = false;
                    callMode = false;
                    menuState = 0;
                    context.setText(423,
                                  new StringBuffer().append(context.texts[9])
                                  .append(" ")
                                  .append(context.format(table.callAmount))
                                  .toString());
                    context.execute((short) 138);
                    if (table.callAmount == 0) {
                        context.setText(803, context.texts[10]);
                        context.setText(802, context.texts[799]);
                    } else if (table.callAmount > 0) {
                        context.setText(803, context.texts[9]);
                        context.setText(802, context.texts[11]);
                    }
                } else {
                    context.hide((short) 167);
                }
            } else if ((player >= 0) && (player < 6)) {
                // Any other valid seat still becomes current, but without starting a new turn.
                table.currentSeat = (byte) player;
            }
            // Only the current seat keeps onTurn.
            for (byte idx = 0; idx < 6; ++idx) {
                if (idx != table.currentSeat) {
                    table.seats[idx].onTurn = false;
                }
            }
            table.state = gameState;
            int poti = stream.readInt();
            table.pot = poti;
            context.setText(631, context.format(poti));
            // A pot count, then always six side-pot amounts.
            table.potCount = stream.readByte();
            for (byte i = 0; i < 6; ++i) {
                table.pots[i] = stream.readInt();
            }
            int pamt = -1;
            int actor = seatDistance(stream.readByte());
            // Per seat: seat byte, last-action byte, amount int, chips int. The acting seat's
            // amount is kept for committing below.
            byte pStateCount = stream.readByte();
            for (byte i = 0; i < pStateCount; ++i) {
                int ps = seatDistance(stream.readByte());
                byte lastAction = stream.readByte();
                int puBf = stream.readInt();
                int uAm = stream.readInt();
                if (ps < 0 || ps >= 6) {
                    continue;
                }
                table.seats[ps].lastAction = lastAction;
                if (ps == actor) {
                    pamt = puBf;
                }
                table.seats[ps].chips = uAm;
                context.setText((int) table.seats[ps].chipsText,
                              context.format(table.seats[ps].chips));
            }
            // Show the action of the player who just acted
            if (actor != table.lastActor && actor >= 0 && actor < 6
                    && table.seats[actor].lastAction != 8 && table.seats[actor].active && actionNum <= 0) {
                // The action is drawn once per change of actor and skips blind posts (lastAction
                // 8). In betting states the amount is committed, and lastAction 1 or a negative
                // amount is drawn as a fold.
                ActionPanel acted = table.seats[actor];
                if (gameState >= 4) {
                    acted.commitBet(pamt);
                }
                if (acted.lastAction == 1 || pamt < 0) {
                    acted.fold();
                    acted.clearHand(true);
                }
                // When we were the actor, our controls are hidden and a queued request or deferred
                // action follows.
                if (actor == seatDistance(mySeat)) {
                    context.hide((short) 167);
                    context.hide((short) 200);
                    if (hasPendingRequest()) {
                        this.showRequest();
                    } else if (pendingAction) {
                        pendingAction = false;
                        onKey(2048);
                    }
                }
            }
            // Remembered so that the same action is not drawn again when messages repeat.
            table.lastActor = (byte) actor;
            return;
        } catch (IOException ie) {
            return;
        }
    }

    /**
     * Process the showdown results.
     */
    private void onStateFlag(DataInputStream stream) {
        // Do not repeat operations
        if (dealingInProgress) {
            return;
        }
        // Results are processed once per hand. A new hand, the join reply and type 3 clear the
        // flag, and a read failure clears it as well so the next message can retry.
        dealingInProgress = true;
        try {
            // A kind byte and a count. Kind 12 carries a winner list: seat, winner byte, winnings
            // int and five best-card bytes.
            byte byte0 = stream.readByte();
            byte count = stream.readByte();
            if (table.showCards || online) {
                if (byte0 == 12) {
                    for (byte idx = 0; idx < 6; ++idx) {
                        table.seats[idx].winner = false;
                        table.seats[idx].winnings = 0;
                    }
                    for (byte i = 0; i < count; ++i) {
                        // Seats outside the table are skipped by reading the same ten bytes.
                        byte dealSeat = (byte) seatDistance(stream.readByte());
                        if (dealSeat < 0 || dealSeat >= 6) {
                            stream.readByte();
                            stream.readInt();
                            for (byte ab = 0; ab < 5; ++ab) {
                                stream.readByte();
                            }
                            continue;
                        }
                        table.seats[dealSeat].winner = stream.readByte() == 1;
                        table.seats[dealSeat].winnings = stream.readInt();
                        for (byte ab = 0; ab < 5; ++ab) {
                            table.seats[dealSeat].bestCards[ab] = stream.readByte();
                        }
                    }
                    table.state = (byte) 12;
                }
                // The results are shown whenever the screen is online or cards are to be shown,
                // even when the kind byte is not 12.
                table.showResults();
            }
        } catch (IOException ie) {
            dealingInProgress = false;
        }
    }

    /**
     * Process the start of a new round.
     */
    private void onNewRound(DataInputStream stream) {
        try {
            byte byte0 = stream.readByte();
            // Kind 15 clears the board and every active seat's icons and hole cards, then stores
            // state 15, the delay and the pot. It then reads per player: seat, playing byte,
            // winner byte, five best cards, hand rank and five rank cards.
            if (byte0 == 15) {
                if (!inMenu) {
                    context.show((short) 601);
                }
                table.board.clear();
                for (byte idx = 0; idx < 6; ++idx) {
                    ActionPanel pActionPanel = table.seats[idx];
                    if (pActionPanel.active) {
                        context.hide(pActionPanel.betIcon);
                        context.hide(pActionPanel.betText);
                        context.hide(pActionPanel.actionIcon);
                        context.hide(pActionPanel.cardsIcon);
                        context.hide(pActionPanel.actionText);
                        context.hide(pActionPanel.resultIcon);
                        pActionPanel.shownCards = 0;
                        pActionPanel.holeCards[0] = -1;
                        pActionPanel.holeCards[1] = -1;
                        pActionPanel.lastAction = 0;
                    }
                }
                table.state = byte0;
                table.delay = stream.readInt();
                int poti = stream.readInt();
                table.pot = poti;
                context.setText(631, context.format(poti));
                byte dCount = stream.readByte();
                for (byte i = 0; i < dCount; ++i) {
                    byte player = (byte) seatDistance(stream.readByte());
                    // Seats outside the table are skipped by reading the same thirteen bytes.
                    if (player < 0 || player >= 6) {
                        stream.readByte();
                        stream.readByte();
                        for (byte cards = 0; cards < 5; ++cards) {
                            stream.readByte();
                        }
                        stream.readByte();
                        for (byte ii = 0; ii < 5; ++ii) {
                            stream.readByte();
                        }
                        continue;
                    }
                    ActionPanel pActionPanel = table.seats[player];
                    pActionPanel.playing = stream.readByte() == 1;
                    pActionPanel.winner = stream.readByte() == 1;
                    for (byte cards = 0; cards < 5; ++cards) {
                        pActionPanel.bestCards[cards] = stream.readByte();
                    }
                    pActionPanel.handRank.rank = stream.readByte();
                    for (byte ii = 0; ii < 5; ++ii) {
                        pActionPanel.handRank.cards[ii] = stream.readByte();
                    }
                }
            }
            // Runs for any kind byte, as long as that byte was read.
            table.startRound();
            return;
        } catch (IOException ie) {
            return;
        }
    }

    /**
     * Display a chat message sent by another player.
     */
    private void onChatMessage(DataInputStream stream) {
        // Acts only with chat enabled and online. The sound plays before the sender's seat is
        // read, so a sender outside the table still triggers it.
        if (stream != null && context.settings.chatEnabled && context.settings.tableConfig.isOnline) {
            // Notification sound
            context.execute((short) 66);
            try {
                byte player = (byte) seatDistance(stream.readByte());
                if (player < 0 || player >= 6) {
                    return;
                }
                String msg = new StringBuffer().append(table.seats[player].name)
                    .append(": ").toString();
                String cmsg = stream.readUTF();
                // Scroll the older lines up
                for (int idx = chatLineCount - 1; idx >= 0; idx--) {
                    if (idx > 0) {
                        context.setText((int) chatSenderIds[idx],
                                      context.texts[chatSenderIds[idx - 1]]);
                        context.setText((int) chatTextIds[idx],
                                      context.texts[chatTextIds[idx - 1]]);
                    }
                }
                context.setText((int) chatSenderIds[0], msg);
                context.setText((int) chatTextIds[0], cmsg);
                context.setImage((short) 479, "chat_new");
                context.show((short) 479);
                return;
            } catch (IOException ie) {
                return;
            }
        }
    }

    /**
     * Process a request sent by another player.
     */
    private void onRequestAdded(DataInputStream stream) {
        try {
            // Record: target id, a seat int that is read and discarded, then the requester's id. A
            // target other than our own playerId is ignored.
            int rType = stream.readInt();
            seatDistance(stream.readInt());
            int pid = stream.readInt();
            if (table.seats[0].playerId != rType) {
                return;
            }
            // Ignore requests that were already received
            if (!seenRequests.contains(new Integer(pid))) {
                // The id is marked as seen before a free slot is searched for. With all five slots
                // full, the request is dropped and never taken again.
                seenRequests.addElement(new Integer(pid));
                for (int i = 0; i < 5; ++i) {
                    if (pendingRequests[i].type == -1) {
                        pendingRequests[i].type = BET_REQUEST;
                        pendingRequests[i].playerId = pid;
                        pendingRequests[i].approved = false;
                        break;
                    }
                }
                // The request is shown at once only when no answer dialog is open and the further
                // table check passes; otherwise it waits in the pool.
                if (hasPendingRequest() && !waitingResponse && table.k() != 0) {
                    showRequest();
                }
                return;
            }
            return;
        } catch (IOException ie) {
            return;
        }
    }

    /**
     * Process the answer to one of our requests.
     */
    private void onResultAdded(DataInputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            // Answer to our request: target id, action, a discarded seat int, and the answering
            // player's id. Only answers addressed to our playerId from a seated player are taken.
            int rType = stream.readInt();
            int action = stream.readInt();
            seatDistance(stream.readInt());
            int blId = stream.readInt();
            if (table.seats[0].playerId != rType) {
                return;
            }
            if (!seenResults.contains(new Integer(blId))) {
                seenResults.addElement(new Integer(blId));
                ActionPanel pActionPanel = null;
                int px = 0;
                while (px < 6) {
                    pActionPanel = table.seats[px];
                    if (pActionPanel.playerId == blId) {
                        break;
                    }
                    pActionPanel = null;
                    ++px;
                }
                if (pActionPanel == null) {
                    return;
                }
                // Answer 1 approves and adds the player to the roster; any other value removes
                // them. When all five slots are in use, nothing is recorded, the roster included.
                int i = 0;
                while (i < 5) {
                    if (pendingRequests[i].type != -1) {
                        ++i;
                        continue;
                    }
                    pendingRequests[i].type = BUYIN_REQUEST;
                    pendingRequests[i].playerId = blId;
                    if (action == 1) {
                        pendingRequests[i].approved = true;
                        playerList.add(blId, pActionPanel.name);
                    } else {
                        pendingRequests[i].approved = false;
                        playerList.remove(blId);
                    }
                    break;
                }
                // The answer is shown at once only when it is not our turn and no dialog is open.
                if (hasPendingRequest() && !waitingResponse && table.currentSeat != 0) {
                    this.showRequest();
                }
                return;
            }
            return;
        } catch (IOException ie) {
            return;
        }
    }

    /**
     * Handle a lost connection.
     */
    private void onConnectionLost(int errorCode) {
        // The message shows the code and, when a connection exists, its status. A leave message is
        // then attempted and the connection closed.
        String p = new StringBuffer().append("Lost network connection. Code:")
                        .append(errorCode).toString();
        context.dismiss();
        disconnected = true;
        if (connection != null) {
            p = new StringBuffer().append(p)
                .append(connection.getStatus())
                .toString();
            sendMessage(-2, 0);
            Connection.close();
            connection = null;
        }
        context.execute((short) 652);
        context.execute((short) 628);
        context.setText(634, context.texts[3]);
        context.show((short) 142);
        context.setText(635, " ");
        context.setText(384, p);
        // Return the chips to the player's bankroll
        if (mySeat == -1) {
            // Chips go back to the online bankroll: the stake for the configured stake index when
            // we never got a seat, otherwise our seat's chips. For example, 1500 chips at seat 0
            // add 1500. Our chips are then zeroed and the settings saved.
            Panel panel = new Panel(context);
            context.settings.onlineBankroll +=
                panel.stakes[context.settings.tableConfig.stakeIndex];
        } else {
            context.settings.onlineBankroll +=
                table.seats[0].chips;
        }
        table.seats[0].chips = 0;
        context.settings.save();
        context.execute((short) 1082);
        context.execute((short) 109);
    }

    /**
     * Nothing is sent offline, and before the join reply only -10 goes out. Every message starts
     * with its type as an int.
     */
    private void sendMessage(int msgType, int action) {
        int pos = -1;
        ByteArrayOutputStream bytes =
            new ByteArrayOutputStream(512);
        DataOutputStream out =
            new DataOutputStream(bytes);
        try {
            if (!online) {
                return;
            }
            if ((!ready) && (msgType != -10)) {
                return;
            }
            switch (msgType) {
                // Body: allowRequests as 1 or 0, our seat, and our playerId, all as ints.
                case -15: // Request status
                {
                    out.writeInt(-15);
                    out.writeInt(context.settings.allowRequests ? 1 : 0);
                    out.writeInt(mySeat);
                    out.writeInt(table.seats[0].playerId);
                    connection.send(bytes.toByteArray(), false);
                    return;
                }
                case -14: // Answer to a request
                {
                    // Nothing is sent unless a non-negative requester id has been set.
                    if (requestSeatId < 0) {
                        break;
                    }
                    out.writeInt(-14);
                    out.writeInt(action);
                    out.writeInt(mySeat);
                    out.writeInt(table.seats[0].playerId);
                    out.writeInt(requestSeatId);
                    connection.send(bytes.toByteArray(), false);
                    return;
                }
                case -11: // Ask another player
                {
                    out.writeInt(-11);
                    out.writeInt(action);
                    out.writeInt(mySeat);
                    out.writeInt(table.seats[0].playerId);
                    connection.send(bytes.toByteArray(), false);
                    return;
                }
                // Join: user id as a short, the name, the buy-in as a short (the default when the
                // saved one is 9999) and allowRequests as a byte.
                case -10: // Join table
                {
                    out.writeInt(-10);
                    out.writeShort(context.settings.userId);
                    out.writeUTF(context.settings.playerName);
                    if (context.settings.lastBuyIn != 9999) {
                        out.writeShort(context.settings.lastBuyIn);
                    } else {
                        out.writeShort(context.settings.defaultBuyIn);
                    }
                    out.writeByte((byte) (context.settings.allowRequests ? 1 : 0));
                    connection.send(bytes.toByteArray(), false);
                    return;
                }
                case -8: // Chat
                {
                    // The chat input slot is found the same way as in onKey. Empty text sends
                    // nothing, and the input is cleared after sending.
                    ChatInput kic =
                        context.inputs[context.data[context.indexOf(646) + 9] - 1];
                    if (kic == null) {
                        return;
                    }
                    String cmsg = kic.getContent();
                    if (cmsg.length() > 0) {
                        out.writeInt(-8);
                        out.writeByte(mySeat);
                        out.writeInt(++chatSeq);
                        out.writeUTF(cmsg);
                        connection.send(bytes.toByteArray(), false);
                        kic.setContent("");
                        return;
                    }
                    return;
                }
                case -2: // Leave table
                {
                    out.writeInt(-2);
                    connection.send(bytes.toByteArray(), false);
                    return;
                }
                case 1: // Betting action
                {
                    // Action codes: 1 sends -1 (a fold), 3 the current seat's amount to call, 4
                    // the call amount minus the seat's bet (200 and 50 give 150), 5 and 6 the
                    // seat's bet, 7 its chips; any other code sends -1. currentSeat must be 0 or
                    // more here.
                    int zloc = table.callAmount;
                    int zBet = table.seats[table.currentSeat].bet;
                    switch (action) {
                        case 1:
                            pos = -1;
                            break;
                        case 3:
                            pos = table.amountToCall((int) table.currentSeat);
                            break;
                        case 4:
                            pos = zloc - zBet;
                            break;
                        case 5:
                        case 6:
                            pos = table.seats[table.currentSeat].bet;
                            break;
                        case 7:
                            pos = table.seats[table.currentSeat].chips;
                            break;
                        default:
                            break;
                    }
                    out.writeInt(1);
                    // messageSeq numbers each betting message in order.
                    out.writeInt(++messageSeq);
                    out.writeInt(pos);
                    connection.send(bytes.toByteArray(), false);
                    return;
                }
                case 5:
                {
                    out.writeInt(5);
                    connection.send(bytes.toByteArray(), false);
                    return;
                }
                default:
                    return;
            }
            return;
        } catch (IOException ie) {
            return;
        }
    }
}
