/*
 * Runs one poker table screen, either offline against bots seated locally or online as a view of
 * server state. The constructor copies settings, load builds the SeatOwner table and then connects
 * or seats the players, and unload tears it down, so load must come before update, keyPressed or
 * handleCommand. Offline, update advances the bots each frame. Online, handleEvent reads each
 * server message's header and passes the stream to a read method that rewrites the table, the
 * seats and the pots queue, while sendRequest writes outgoing requests. Keys and commands share
 * betMode, waitingRaise, waitingCall, canAct and sessionEnded to decide which stage a key belongs
 * to.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;
import com.meldador.ui.ActionMenu;
import com.meldador.ui.ChoiceBuffer;
import com.meldador.ui.PotEntry;
import com.meldador.poker.table.CardImages;
import com.meldador.poker.table.HoleCards;
import com.meldador.poker.table.ItemLabels;
import com.meldador.poker.table.Seat;
import com.meldador.poker.table.SeatOwner;
import com.meldador.net.GameConnection;
import com.meldador.widget.ChatLog;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The pause menu and the opponent list both use the menu field, which is not declared here and so
 * is inherited through BaseScreen.
 */
public final class TableSyncController extends BaseScreen {

    private GameContext game;

    /**
     * Read from component 961 and cast to a byte. openMenu sizes menuIcons with it and always
     * writes indexes 0 to 3, so it must be at least 4. Both menu lists also pass it to
     * menu.setItems.
     */
    private int seatCount;

    /**
     * Set when the hero's amount covers the whole stack, when the hero leaves the hand, or when
     * keys 67108864, 131072 or 8388608 are pressed during a bot's turn offline. update then cuts a
     * bot's timer to 3 or 10 frames. It is cleared in state 1 and when the hero's turn starts.
     */
    public boolean actionDone;

    /**
     * Starts true and is set false by the online branch of load and by the confirmed exit. It
     * becomes true again as soon as a server reply with a non-negative seat is read. While it is
     * false, handleEvent drops every message type except -10, and sendRequest sends nothing except
     * the -10 join request.
     */
    private boolean awaitingSync;

    /**
     * Each key accepted in the hero's action or amount stage clears this. Only command 55 sets it
     * again and command 56 clears it, so those stages accept one key per command 55.
     */
    private boolean canAct;

    /**
     * load creates it fresh and unload releases it. update, keyPressed, handleCommand and the read
     * methods use it without a null check, so none of them may run before load.
     */
    public SeatOwner table;

    /**
     * Set when the server refuses the join or sends a disconnect, when a close event leaves the
     * table, or when connectionLost runs. While it is set online, keyPressed accepts only three
     * keys, all of which leave to screen 20, and closeMenu calls connectionLost(0).
     */
    private boolean disconnected;

    /**
     * Holds the labels of whichever list menu is showing: the pause entries from openMenu or seat
     * names from showOpponentList. A selection in the opponent list is matched back to a seat by
     * comparing this text with the seat names.
     */
    private String[] menuLabels;

    /**
     * openMenu builds these lazily together with extraMenuIds, and closeMenu sets them to null, so
     * the next openMenu builds them again.
     */
    private short[] menuIcons;

    private short[] extraMenuIds;

    /**
     * Used online only and set to null whenever the connection closes. handleEvent reads messages
     * from it without a null check, and sendRequest sends on it once the table has been joined.
     */
    private GameConnection connection;

    /**
     * Set by the first -10 reply. Until then, handleEvent answers response 15 by sending the join
     * request again. A close event (16 or 17) becomes a leave request only after this is set.
     */
    private boolean gotPlayerInfo;

    /**
     * Created only by the online branch of load. It records which players' hands were requested,
     * shown or mucked, so showOpponentList can offer only the opponents not yet asked. Its
     * requested array is searched for the first -1 among 25 slots.
     */
    private ChoiceBuffer handTracker;

    /**
     * Set when a show-hand popup opens over the chat input, or when the hero's turn arrives while
     * chatting. Once the popup queue is empty and another seat is acting, keyPressed(2048) is
     * replayed to reopen chat and the flag is cleared.
     */
    private boolean reopenChat;

    /**
     * While this is true, keyPressed treats input as chat editing. Key 16777216 closes the chat
     * panel and restores the hero's keys, and keys 8388608, 67108864 and 131072 send the typed
     * text. Show-hand popups opened meanwhile use event 623 instead of 645. Methods here clear it
     * but none sets it.
     */
    public boolean needsReveal;

    /**
     * True while a show-hand popup is waiting for an answer; keyPressed then sends the four popup
     * keys to it. readAction clears it and fires event 646 when the hero's turn begins.
     */
    public boolean hasPendingRequest;

    /**
     * Lets readShowdown process one showdown per hand. It is cleared whenever the hand is reset:
     * on the first reply, on a -10 or type 3 message, when readTableSync sees a new hand, and when
     * reading a showdown fails.
     */
    private boolean showdownReceived;

    private byte chatLineCount; // number of lines of chat that can be displayed

    private short[] chatNameRows; // text row ids for chat display

    private short[] chatTextRows; // text row ids for chat display

    /**
     * Queue of show-hand popups, scanned from the front over its first five entries. Type -1 marks
     * a free slot, type 0 is another player asking to see the hero's hand, and type 1 is another
     * player's answer, where revealed tells shown from mucked. playerId holds that other player's
     * id.
     */
    private PotEntry[] pots = new PotEntry[5];

    /**
     * Refers to the same object as the pots entry whose popup is open, so clearing one clears
     * both. It is null until showNextPot runs, and keyPressed reads it whenever hasPendingRequest
     * is true, so showNextPot must run first.
     */
    private PotEntry currentPot; // currently displayed pot

    /**
     * Holds a player id, not a seat index: the player whose popup is shown. sendRequest(-14) sends
     * it and sends nothing while it is negative. It starts at 0.
     */
    private int pendingSeatId;

    private int sentCounter; // increments each time an action is sent to the server

    private int chatCounter; // adds a sequence number to outgoing chat

    /**
     * Set by closeMenu and by choosing pause item 4. While sessionEnded is also set, a true value
     * makes keyPressed drive the online opponent list instead of the pause menu.
     */
    private boolean tableReady;

    /**
     * Holds the first int of each show request already queued; a value already present makes
     * readShowRequest ignore the message.
     */
    private Vector messageQueue;

    /**
     * Holds the responder ids whose show answers were already queued, so a repeated answer is
     * counted once.
     */
    private Vector handledIds;

    /**
     * Copied from the settings once, in the constructor. handleCommand and keyPressed read the
     * setting again instead, so the two agree only while the setting stays unchanged.
     */
    private boolean online;

    /**
     * True while the pause menu or the opponent list is open: openMenu sets it and closeMenu
     * clears it. While it is set, update does nothing and keyPressed sends keys to the lists.
     */
    public boolean sessionEnded;

    /**
     * gameType 2 and featured mode change how load and update seat bots. seatPosition is the stake
     * level, used as an index into labels.buyIns.
     */
    public byte gameType;

    public byte seatPosition;

    public byte extraFlag;

    /**
     * Online, this is the hero's seat number on the server, -1 until the first reply; offline it
     * is 0. relativeSeat subtracts it, so the hero maps to slot 0.
     */
    public byte mySeat;

    public String playerName;

    /**
     * A customBuyIn of 9999 means none was chosen, so defaultBuyIn is used; the -10 join request
     * applies the same rule.
     */
    public int buyIn;

    /**
     * Frames left before the acting bot chooses. It is set to 19 plus CardImages.random(171) when
     * the bot's turn starts, and update counts it down only while timerRunning is set.
     */
    private int actionTimer;

    private boolean timerRunning;

    /**
     * Set when the hero's turn begins and cleared when a bet is sent or a bot acts. When a seat
     * that is not a bot is acting and this is false, update stops the timer and waits for input.
     */
    private boolean betPlaced;

    private int[] seatPaid = new int[6];

    private int[] seatRaise = new int[6];

    private int[] seatWinnings = new int[6];

    private int[] seatStake = new int[6];

    public boolean allIn;

    public boolean spectator;

    /**
     * 0 while the hero is choosing an action. Commands 5 and 11 set it to 4 and 5 while an amount
     * is shown in text 636.
     */
    private byte betMode;

    private byte prevMode;

    /**
     * Set by any of the four first-stage keys, which sends later keys to the amount stage.
     * closeMenu and chat closing read it to bind the raise keys instead of the action keys. It is
     * cleared when each hero turn starts and by most bet commands.
     */
    private boolean waitingRaise;

    /**
     * Set by a confirming key in the amount stage. After that, keyPressed ignores further amount
     * keys until a new turn or a bet command clears it.
     */
    private boolean waitingCall;

    /**
     * Once the auto-exit check sets this, update returns at once on every later frame.
     */
    private boolean gameOver = false;

    /**
     * 0 while the pause list is shown, 1 during the cashier prompt, 2 during the exit
     * confirmation. The back keys and closeMenu close whichever prompt matches.
     */
    private byte menuState = 0;

    /**
     * Reads the seat count, play mode, stake, name and buy-in from the settings, and clears the
     * per-hand flags and the popup queue. No table exists until load runs.
     */
    public TableSyncController(GameContext home) {
        super();

        GameUtil.beginWork();

        game = home;
        game.keyMappingActive = false;

        // The byte cast keeps only the low eight bits of the component value.
        seatCount = (byte) game.getComponentValue(
            (short) 961,
            (byte) 0);

        online = game.settings.tableConfig.online;

        sessionEnded = false;
        canAct = true;
        disconnected = false;
        gotPlayerInfo = false;

        tableReady = false;
        needsReveal = false;
        reopenChat = false;
        hasPendingRequest = false;
        showdownReceived = false;

        // Replaces the five-entry array from the field initializer. Only entries 0 to 4 are
        // filled, and every loop over pots stops at index 4.
        pots = new PotEntry[6];
        for (byte i = 0; i < 5; i++) {
            pots[i] = new PotEntry();
            pots[i].type = -1;
            pots[i].playerId = 0;
            pots[i].revealed = false;
        }

        handTracker = null;

        connection = null;

        awaitingSync = true;

        chatLineCount = 0;
        chatNameRows = null;
        chatTextRows = null;

        sentCounter = 0;
        chatCounter = 0;

        gameType = game.settings.tableConfig.gameType;
        seatPosition = game.settings.tableConfig.stakeLevel;

        // The first of the two settings that differs from "No Name" is used; if both equal it,
        // playerName keeps its null default.
        if (game.settings.playerName.compareTo("No Name") != 0) {
            playerName = game.settings.playerName;
        } else if (game.settings.nickname.compareTo("No Name") != 0) {
            playerName = game.settings.nickname;
        }
        mySeat = 0;

        // 9999 marks that no custom buy-in was chosen.
        if (game.settings.customBuyIn != 9999) {
            buyIn = game.settings.customBuyIn;
        } else {
            buyIn = game.settings.defaultBuyIn;
        }

        for (byte i = 0; i < 5; i++) {
            seatPaid[i] = 0;
        }
        for (byte i = 0; i < 6; i++) {
            seatRaise[i] = 0;
            seatPaid[i] = 0;
            seatWinnings[i] = 0;
            seatStake[i] = 0;
        }

        allIn = false;
        spectator = false;

        game.triggerEvent((short) 85);

        betMode = 0;
        prevMode = 0;
        waitingRaise = false;
        waitingCall = false;

        menu = null;
        menuLabels = null;
        menuIcons = null;
        extraMenuIds = null;
    }

    /**
     * Releases the table, closes any open menu and the online connection, and clears popups and
     * text fields, then calls GameUtil.endWork.
     */
    public final void unload() {
        GameContext.getInstance().freeMemory();

        // table must already exist, so unload is valid only after load.
        table.release();
        table.board.clear();

        // closeMenu restores input and removes the menu before the screen is left.
        if (sessionEnded) {
            closeMenu();
            sessionEnded = false;
        }

        game.triggerEvent((short) 120);
        game.triggerEvent((short) 119);
        game.triggerEvent((short) 622);
        game.triggerEvent((short) 646);

        game.closePopups();

        game.triggerEvent((short) 1031);

        // closeConnection is static, so afterwards only the field reference needs clearing.
        if (online && connection != null) {
            GameConnection.closeConnection();
            connection = null;
        }

        if (game.textFieldCount != 0 && game.textFields[game.textFieldCount] != null) {
            game.textFields[game.textFieldCount] = null;
            game.textFieldCount = 0;
        }

        GameUtil.endWork();
    }

    /**
     * Builds a new table and resets the pot display. Online, it sets up the chat rows and
     * connects. Offline, it starts the table and seats the hero and the bots.
     */
    public final void load() {
        GameUtil.beginWork();
        GameContext.getInstance().freeMemory();

        menu = null;
        menuLabels = null;
        menuIcons = null;
        extraMenuIds = null;

        // A new SeatOwner on every load, so no table state from an earlier load carries over.
        table = new SeatOwner(game);
        table.stakeLevel = seatPosition;

        game.setText(634, " ");
        game.setText(635, game.texts[244]);
        game.show((short) 617);
        table.pot = 0;
        game.setText(631, game.formatAmount(0));

        game.triggerEvent((short) 121);

        updateChatKey();

        if (online) {
            // Online initialization; the seat is assigned by the server
            mySeat = -1;

            game.clearScreen();
            game.setText(384, game.texts[616]);
            game.triggerEvent((short) 1029);
            handTracker = new ChoiceBuffer();

            // The number of chat lines comes from component 625. Only the first four rows are
            // wired below, so any entries past index 3 stay 0. Each row id is the componentData
            // value eight entries after that component's index.
            chatLineCount = (byte) game.getComponentValue(
                (short) 625,
                (byte) 0);
            chatNameRows = new short[chatLineCount];
            if (chatLineCount > 0) {
                chatNameRows[0] = game.componentData[game.componentIndex(636) + 8];
            }
            if (chatLineCount > 1) {
                chatNameRows[1] = game.componentData[game.componentIndex(633) + 8];
            }
            if (chatLineCount > 2) {
                chatNameRows[2] = game.componentData[game.componentIndex(630) + 8];
            }
            if (chatLineCount > 3) {
                chatNameRows[3] = game.componentData[game.componentIndex(627) + 8];
            }

            chatTextRows = new short[chatLineCount];
            if (chatLineCount > 0) {
                chatTextRows[0] = game.componentData[game.componentIndex(637) + 8];
            }
            if (chatLineCount > 1) {
                chatTextRows[1] = game.componentData[game.componentIndex(634) + 8];
            }
            if (chatLineCount > 2) {
                chatTextRows[2] = game.componentData[game.componentIndex(631) + 8];
            }
            if (chatLineCount > 3) {
                chatTextRows[3] = game.componentData[game.componentIndex(628) + 8];
            }

            game.triggerEvent((short) 619);

            game.setText(
                394,
                playerName + ": ");

            // This icon depends on whether we have a qwerty keypad
            if (game.settings.qwertyChat) {
                game.setImage((short) 613, "chat_old_qwerty_ts");
                game.show((short) 613);
            } else {
                game.hide((short) 613);
            }

            game.settings.overlayShown = false;

            // Set the "no action on display" flag
            table.actingSeat = -1;

            // Make the connection
            if (connection == null) {
                connection = new GameConnection();
            }

            // Connects to host:port from the settings. The join request itself is sent later, by
            // handleEvent on response 15.
            connection.connect(
                game.settings.host + ":" + game.settings.port,
                false);

            connection.userId = game.settings.userId;
            connection.seat = mySeat;

            // Not joined yet: until a -10 reply arrives, handleEvent drops other messages and
            // sendRequest passes only the join request.
            awaitingSync = false;

            // Both vectors start with capacity 25 and grow past it as needed.
            messageQueue = new Vector(25);
            handledIds = new Vector(25);
        } else {
            // Hide chat-related visuals in offline mode
            game.hide((short) 613);

            // Offline play runs the table locally, and update drives the bots.
            table.start();

            if (online) {
                return;
            }

            mySeat = 0;

            ItemLabels labels = new ItemLabels(game);

            // On normal offline tables the hero sits at slot 0 with the buy-in for the stake
            // level. gameType 2 and featured tables skip this block.
            if (gameType != 2
                && !game.settings.tableConfig.featuredMode) {
                table.seats[0].sit(
                    playerName,
                    (byte) 0,
                    labels.buyIns[seatPosition],
                    -1);

                // Fill up the rest of the seats at random
                for (byte i = 1; i <= 5; i++) {
                    // Slots 1 to 4 each get a bot unless CardImages.random(5) returns 0. Slot 5 is
                    // always left empty here; only update can fill it later.
                    if (CardImages.random(5) != 0
                        && i != 5) {
                        addBot(i, labels.buyIns[seatPosition]);
                    } else {
                        // Empty seat
                        table.seats[i].seated = false;
                    }
                }

                return;
            }

            // Featured gameType 0 tables seat only two players: the hero, and one bot at slot 3,
            // each with 5000. For gameType 2 this method seats nobody.
            if (gameType == 0 && game.settings.tableConfig.featuredMode) {
                table.seats[0].sit(
                    playerName,
                    (byte) 0,
                    5000,
                    -1);
                addBot((byte) 3, 5000);
            }
        }
    }

    /**
     * Both pause hooks fire their event only when savedGameMode is 0.
     */
    public final void onSuspend() {
        if (game.settings.savedGameMode == 0) {
            game.triggerEvent((short) 1085);
        }
    }

    public final void onResume() {
        if (game.settings.savedGameMode == 0) {
            game.triggerEvent((short) 1084);
        }
    }

    /**
     * Advances offline play by one frame: seat changes, the start of a turn, and bot decisions.
     * Online it returns right after the auto-exit check, because server messages drive the table.
     */
    public final void update() {
        // With auto-exit on and more than three busts, the screen exits once; gameOver keeps later
        // frames from doing it again.
        if (table.bustCount > 3 && GameUtil.autoExit && !gameOver) {
            gameOver = true;
            game.prepareExit();
            game.triggerEvent((short) 52);
            return;
        }
        if (gameOver) {
            return;
        }

        // Wait for the server to refresh things
        if (online) {
            return;
        }

        // While a menu is open the table is frozen.
        if (sessionEnded) {
            GameUtil.beginWork();
            return;
        }

        // Once the hero's seat is empty, state is forced to 17 unless it is already negative.
        if (!table.seats[0].seated && table.state >= 0) {
            table.state = 17;
        }

        // Seat changes apply only to normal tables; featured and gameType 2 tables keep their
        // seats.
        if (gameType != 2
            && !game.settings.tableConfig.featuredMode) {
            ItemLabels labels = new ItemLabels(game);

            for (byte i = 1; i < 6; i++) {
                Seat s = table.seats[i];
                // A seated bot that is out of the hand, not acting, and past state 4 leaves when
                // CardImages.random(20000) returns 0, but only with more than twice the stake's
                // buy-in. With a buy-in of 1000, cash must exceed 2000 (1000 << 1).
                if (s.seated
                    && !s.inHand
                    && table.state > 4
                    && table.actingSeat != i) {
                    // Rarely a rich bot leaves the table
                    if (CardImages.random(20000) == 0
                        && s.cash > labels.buyIns[seatPosition] << 1) {
                        s.seated = false;
                        s.inHand = false;
                        s.cash = 0;
                        s.lastAction = -1;
                        game.triggerEvent((short) 79);

                        // Hide cards and indicators
                        game.hide(s.cardSprite);
                        game.hide(s.betSprite);
                    }
                } else if (!s.seated && (table.state > 2 || table.playerCount() < 3)
                    && (CardImages.random(200) == 0 && !s.seated && !s.inHand
                    || table.playerCount() < 3)) {
                    // An empty slot is filled while fewer than three players are counted. Past
                    // state 2 it is also filled when CardImages.random(200) returns 0.
                    // playerCount() is evaluated again for each slot.
                    addBot(i, labels.buyIns[seatPosition]);
                }
            }
        } else if (gameType == 0
            && game.settings.tableConfig.featuredMode
            && table.seats[0].cash > 0
            && table.state == 1
            && table.playerCount() == 1) {
            // On a featured gameType 0 table in state 1, when the hero still has chips but only
            // one player is counted, the table moves to state 18 after a 150-frame delay.
            table.state = 18;
            table.delay = 150;
        }

        // State 1 resets actionDone and, unless the hero is acting, shows the waiting text.
        if (table.state == 1) {
            actionDone = false;

            if (table.actingSeat != 0) {
                game.setText(634, game.texts[627]);
                game.show((short) 616);
            }
        }

        // A new turn: wait for the delay to run out, then set up whoever acts. Offline mySeat is
        // 0, so the hero test and the c == 0 tests pick the same seat.
        if (table.isNewTurn()) {
            if (table.delay > 0) {
                return;
            }

            if (table.turnChanged) {
                byte c = table.actingSeat;

                // The hero's prompt puts the call amount in text 423 and chooses the button labels
                // by whether a call is needed: 0 or more than 0.
                if (c == mySeat) {
                    betPlaced = true;
                    actionDone = false;
                    waitingRaise = false;
                    waitingCall = false;
                    betMode = 0;

                    game.setText(
                        423,
                        game.texts[9]
                            + " "
                            + game.formatAmount(table.callAmount));

                    game.triggerEvent((short) 133);

                    if (table.callAmount == 0) {
                        game.setText(803, game.texts[10]);
                        game.setText(802, game.texts[799]);
                    } else if (table.callAmount > 0) {
                        game.setText(803, game.texts[9]);
                        game.setText(802, game.texts[11]);
                    }

                    game.setText(634, " ");
                }

                // Bots get a random thinking delay
                if (table.seats[c].playerType == 2) {
                    // A bot thinks for 19 plus CardImages.random(171) frames, cut to 3 when the
                    // player has already asked to skip ahead.
                    actionTimer = 19;

                    int delay = CardImages.random(171);
                    actionTimer += delay;

                    if (actionDone && !game.settings.tableConfig.online) {
                        actionTimer = 3;
                    }

                    timerRunning = true;
                }

                // Online already returned above. For the hero this fires event 185 and binds the
                // action keys. For a bot with actionDone false it starts the seat's turn, shows
                // the waiting text and returns.
                if (c == 0
                    || !actionDone && !online) {
                    if (c != 0) {
                        table.seats[c].startTurn();
                        if (!actionDone) {
                            game.setText(634, game.texts[627]);
                            game.show((short) 616);
                            return;
                        }
                    } else if (c == 0) {
                        game.triggerEvent((short) 185);
                        showActionKeys();
                    }
                }
                return;
            }
        } else {
            // Same turn as before: wait for auto-exit or the delay, then let the bot timer run.
            if (table.bustCount > 3 && GameUtil.autoExit) {
                return;
            }

            if (table.delay > 0) {
                return;
            }

            byte c = table.actingSeat;

            // Nobody is acting, so the turn flags are cleared.
            if (c == -1) {
                betPlaced = false;
                timerRunning = false;

                if (actionDone) {
                    return;
                }
            } else {
                byte d = table.seats[c].playerType;

                // If the player asked to skip, a timer above 10 is cut to 10 on a turn change; for
                // example, 150 becomes 10.
                if (actionDone
                    && actionTimer > 10) {
                    if (table.turnChanged) {
                        betPlaced = false;
                        actionTimer = 10;
                    }

                    return;
                }

                // A seat that is not a bot, with no bet placed, waits for input, so the timer
                // stops.
                if (d != 2
                    && !betPlaced) {
                    timerRunning = false;
                    return;
                }

                // When the timer expires, the bot picks its action
                if (timerRunning && actionTimer-- <= 0) {
                    // The decrement is a post-decrement, so the old value is compared. A timer of
                    // 3 fires on the fourth frame (3, 2, 1, 0). Command 2 sets it to 0, so the bot
                    // acts on the next frame while timerRunning is set.
                    betPlaced = false;
                    timerRunning = false;

                    table.beginAutoAction(c);
                    boolean implied = false;

                    // Up to three tries. Each asks the bot's betting helper for a cautious amount
                    // when its style mode is 0, otherwise for a bold one.
                    for (byte i = 0; i < 3; i++) {
                        Seat s = table.seats[c];
                        HoleCards style = s.brain.style;

                        byte implyAction = (byte) style.mode;

                        int limit = implyAction == 0
                            ? s.betting.cautiousAmount()
                            : s.betting.boldAmount();

                        // A positive target is turned into chips added to the current bet. Unless
                        // that equals the whole stack or is no larger than the big blind, it is
                        // rounded down to a multiple of the big blind. With bet 20, big blind 50
                        // and target 395, the 375 added becomes 350, so the target becomes 370.
                        if (limit > 0) {
                            int bigBet;
                            if ((bigBet = limit - table.seats[c].bet) != table.seats[c].cash
                                && bigBet > table.bigBlind) {
                                // Reduce to the raise increment
                                bigBet -= bigBet % table.bigBlind;
                            }
                            limit = bigBet + table.seats[c].bet;
                        }

                        // Take the first implied action that's legal
                        if (table.placeBet(limit)) {
                            // The first amount that placeBet accepts is applied to the seat.
                            table.seats[c].act(limit);
                            implied = true;
                            break;
                        }
                    }

                    // When no amount is accepted, the bot uses -1, the same amount command 8 uses
                    // offline when the hero leaves the hand.
                    if (!implied) {
                        table.placeBet(-1);
                        table.seats[c].act(-1);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Handles menu and soft-key commands. Except for command 20, nothing happens while no seat is
     * acting. bigBet holds callAmountFor(mySeat) and toCall holds the acting seat's cash.
     */
    public final void handleCommand(int ActionPick) {
        boolean onlineGame = game.settings.tableConfig.online;

        if (table.actingSeat >= 0
            || ActionPick == 20) {
            Seat h = null;
            int bigBet = 0;
            int toCall = 0;
            boolean heroAction = false;

            if (table.actingSeat >= 0) {
                h = table.seats[table.actingSeat];
                bigBet = table.callAmountFor((int) mySeat);
                toCall = h.cash;

                if (onlineGame) {
                    // Online, heroAction compares the acting slot with that seat's stored index;
                    // offline it compares the slot with mySeat.
                    heroAction = table.actingSeat == table.seats[table.actingSeat].index;
                } else {
                    heroAction = table.actingSeat == mySeat;
                }
            }

            switch (ActionPick) {
                case 1:
                    table.continuePressed = true;
                    return;

                case 2:
                    // Zeroing the timer makes the acting bot decide on the next update frame.
                    actionTimer = 0;
                    return;

                case 3:
                    if (!onlineGame) {
                        game.triggerEvent((short) 170);
                        return;
                    }
                    // Online, leaving amount entry also clears the raise text and drops text field
                    // 0, lowering textFieldCount.
                    game.triggerEvent((short) 170);
                    betMode = 0;
                    if (waitingRaise) {
                        game.setText(636, " ");
                        if (game.textFields[0] != null) {
                            game.textFields[0] = null;
                            if (game.textFieldCount > 1) {
                                game.textFieldCount--;
                            } else {
                                game.textFieldCount = 0;
                            }
                            prevMode = 0;
                        }
                    }
                    waitingRaise = false;
                    waitingCall = false;
                    game.refresh();
                    updateChatKey();
                    return;

                case 5: {
                    if (!heroAction) {
                        return;
                    }

                    betMode = 4;
                    waitingCall = false;

                    // Shows the smaller of the call amount and the stack, never below 0. A call of
                    // 300 with 200 in the stack shows 200.
                    int amount = bigBet > toCall ? toCall : bigBet;
                    game.setText(636, game.formatAmount(amount > 0 ? amount : 0));
                    return;
                }

                case 6: {
                    if (!heroAction) {
                        return;
                    }

                    int amount = bigBet > toCall ? toCall : bigBet;
                    // Paying the whole stack ends the hero's part, so actionDone is set.
                    if (amount == toCall) {
                        // All-in, advance automatically
                        actionDone = true;
                    }

                    if (amount < 0) {
                        amount = 0;
                    }

                    betMode = 0;
                    waitingRaise = false;
                    waitingCall = false;
                    betPlaced = false;

                    if (!onlineGame) {
                        table.placeBet(amount);
                        h.act(amount);
                    } else {
                        // Online sends action mode 3; sendRequest works out the call amount itself
                        // from the acting seat.
                        sendRequest(1, 3);
                    }

                    game.refresh();
                    updateChatKey();
                    return;
                }

                case 7:
                    if (!heroAction) {
                        return;
                    }

                    betMode = 0;
                    waitingRaise = false;
                    waitingCall = false;
                    return;

                case 8:
                    // Seat 0 leaves the hand. Online, the local cards are cleared and the seat is
                    // given status 1 and bet -1 before mode 1 (amount -1) is sent to the server.
                    table.seats[0].inHand = false;
                    betMode = 0;
                    waitingRaise = false;
                    waitingCall = false;

                    game.triggerEvent((short) 219);
                    game.triggerEvent((short) 186);
                    actionDone = true;

                    if (onlineGame) {
                        h.cardCount = 0;
                        h.holeCards[0] = -1;
                        h.holeCards[1] = -1;
                        h.clearCards();
                        h.muck(true);
                        h.bet = -1;
                        h.status = 1;
                        sendRequest(1, 1);
                    } else {
                        table.placeBet(-1);
                        h.act(-1);
                    }

                    game.refresh();
                    updateChatKey();
                    return;

                case 9:
                    betMode = 0;
                    waitingRaise = false;
                    waitingCall = false;
                    return;

                case 11:
                    if (!heroAction) {
                        return;
                    }

                    betMode = 5;
                    waitingCall = false;
                    // Shows the whole stack as the amount.
                    game.setText(636, game.formatAmount(toCall));
                    return;

                case 12: {
                    if (!heroAction) {
                        return;
                    }

                    game.triggerEvent((short) 219);
                    game.triggerEvent((short) 186);

                    int amount;
                    // Reads the typed amount back from text 636. An amount at or above the stack
                    // is capped to the stack and ends the hero's part.
                    if ((amount = GameContext.parseAmount(game.texts[636])) >= toCall) {
                        amount = toCall;
                        actionDone = true;
                    }

                    betMode = 0;
                    waitingRaise = false;
                    waitingCall = false;
                    betPlaced = false;

                    if (!onlineGame) {
                        table.placeBet(amount);
                        h.act(amount);
                    } else {
                        game.setText(634, " ");
                        // The bet is stored before sending because mode 6 sends the acting seat's
                        // bet.
                        h.bet = amount;
                        sendRequest(1, 6);
                    }

                    game.refresh();
                    updateChatKey();
                    return;
                }

                // Offline normal tables outside the tutorial move seat 0's chips into the bankroll
                // and zero the seat. Then, unless gameType is 2, savedGameMode is cleared and
                // event 18 fires online or event 14 offline.
                case 20:
                    // Store the hero's chips back into the bankroll when leaving
                    if (!onlineGame
                        && gameType != 2
                        && !game.settings.tutorialMode) {
                        game.settings.bankroll += table.seats[0].cash;
                        table.seats[0].cash = 0;
                        game.settings.save();
                    }

                    if (gameType != 2) {
                        game.settings.savedGameMode = 0;

                        if (onlineGame) {
                            game.triggerEvent((short) 18);
                            return;
                        }
                        game.triggerEvent((short) 14);
                    }
                    break;

                case 35:
                    table.skipRequested = true;
                    return;

                case 37:
                    game.setImage((short) 613, "chat_old");
                    game.show((short) 613);
                    return;

                // Commands 55 and 56 turn the hero's key input on and off.
                case 55:
                    canAct = true;
                    return;

                case 56:
                    canAct = false;
                    return;

                default:
                    break;
            }
        }
    }

    /**
     * Signature 7 carries network responses. Response 8 means a message is waiting; 9, 10 and 12
     * are reported as lost connections; 15 triggers the join request until it is answered.
     * Signatures 16 and 17 leave an online table or open the pause menu offline.
     */
    public final void handleEvent(
        int handlerSignature,
        int response) {
        switch (handlerSignature) {
            case 7:
                messages:
                switch (response) {
                    case 8: {
                        // Every message starts with a type byte, then a seat byte, a short user id
                        // and a stake byte. The body that follows is parsed by the read method for
                        // that type.
                        DataInputStream stream = connection.nextMessage();
                        if (stream != null) {
                            // A failed read stops the message partway through. Fields already
                            // written keep their new values, and the error is otherwise ignored.
                            try {
                                byte messageType = stream.readByte();
                                new StringBuffer().append("incomin msg:").append(messageType).toString();
                                // Before joining, only -10 replies are handled; any other message
                                // is dropped after its type byte.
                                if (!awaitingSync && messageType != -10) {
                                    break;
                                }
                                game.closePopups();
                                game.triggerEvent((short) 1031);

                                byte seat;
                                // A negative seat means a refusal: the short and the byte are
                                // skipped, and the server's text is shown with the exit prompt.
                                if ((seat = stream.readByte()) < 0) {
                                    // The server refused us, show its message
                                    stream.readShort();
                                    stream.readByte();
                                    String error = stream.readUTF();
                                    game.setText(384, error);
                                    game.setText(634, game.texts[3]);
                                    game.setText(635, "");
                                    disconnected = true;
                                    game.triggerEvent((short) 1029);
                                    break;
                                }

                                // The header sets the hero's server seat, so relativeSeat is
                                // correct for the body that follows.
                                mySeat = seat;
                                connection.userId = stream.readShort();
                                table.stakeLevel = stream.readByte();
                                connection.seat = mySeat;

                                // The first reply after joining starts from a clean hand.
                                if (!awaitingSync) {
                                    table.resetHand();
                                    showdownReceived = false;
                                }
                                awaitingSync = true;
                                disconnected = false;

                                // break and break messages both end at the return below. A message
                                // of unknown type is dropped after its header.
                                switch (messageType) {
                                    case -13:
                                        readShowRequest(stream);
                                        break;
                                    case -12:
                                        readShowResponse(stream);
                                        break messages;
                                    // -10 is the full join reply: it clears the action and
                                    // showdown flags, resets the hand and reads a complete table
                                    // sync.
                                    case -10: {
                                        gotPlayerInfo = true;
                                        game.closePopups();
                                        game.triggerEvent((short) 1031);
                                        table.actionFlag = false;
                                        table.showdownFlag = false;
                                        table.resetHand();
                                        readTableSync(stream);
                                        awaitingSync = true;
                                        showdownReceived = false;
                                        disconnected = false;
                                        break;
                                    }
                                    case -9:
                                    case -6:
                                        readDisconnect(stream);
                                        break;
                                    case -8:
                                        readChat(stream);
                                        break;
                                    case -2:
                                        readPlayerLeft(stream);
                                        break;
                                    case 1:
                                        if (awaitingSync) {
                                            readAction(stream);
                                            break;
                                        }
                                        break messages;
                                    case 2:
                                        readTableSync(stream);
                                        break;
                                    // Message 3 resets the hand and clears the acting seat before
                                    // syncing, unlike message 2, which syncs over the current
                                    // hand.
                                    case 3: {
                                        table.actionFlag = false;
                                        table.showdownFlag = false;
                                        table.resetHand();
                                        showdownReceived = false;
                                        table.actingSeat = -1;
                                        readTableSync(stream);
                                        break;
                                    }
                                    case 4:
                                        readShowdown(stream);
                                        break;
                                    case 6:
                                        readNewHand(stream);
                                        break;
                                    case 7: {
                                        // Message 7 empties the hero's stack and replaces
                                        // component 135 with 153.
                                        table.seats[0].cash = 0;
                                        game.hide((short) 135);
                                        game.show((short) 153);
                                        game.triggerEvent((short) 156);
                                        break;
                                    }
                                    default:
                                        break messages;
                                }
                            } catch (IOException rfe) {
                            }
                        }
                        return;
                    }
                    case 9:
                        connectionLost(9);
                        return;
                    case 10:
                        connectionLost(10);
                        break;
                    case 12:
                        connectionLost(12);
                        return;
                    case 15:
                        // Until player info arrives, each response 15 sends the join request
                        // again; sendRequest lets it through before joining.
                        if (!gotPlayerInfo) {
                            sendRequest(-10, 0);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;

            case 16:
            case 17:
                // Online, with a connected link and player info received, this sends the leave
                // request, closes the connection and shows the exit text. Online without those,
                // nothing happens; offline, the pause menu opens.
                if (online) {
                    if (connection != null && connection.connected && gotPlayerInfo) {
                        sendRequest(-2, 0);

                        GameConnection.closeConnection();
                        connection = null;

                        disconnected = true;

                        game.setText(384, game.texts[617]);
                        game.setText(634, game.texts[3]);
                        game.show((short) 616);
                        game.setText(635, " ");

                        game.triggerEvent((short) 1030);
                        game.triggerEvent((short) 123);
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
     * Passes one key code through a chain of modes, and the first mode that applies consumes it.
     * The modes are: disconnected, tutorial pause, skipping bot turns or showdowns, chat input,
     * show-hand popups, the hero's two-stage action, and finally the pause menu or opponent list
     * while one is open.
     */
    public final void keyPressed(int response) {
        boolean onlineGame = game.settings.tableConfig.online;
        byte heroSeat = table.actingSeat;

        // After a network error only exit is valid
        if (onlineGame && disconnected) {
            // Only these three codes are accepted, and each leaves to screen 20.
            if (response == 8388608
                || response == 67108864
                || response == 131072) {
                game.triggerEvent((short) 1031);
                game.changeScreen((short) 20);
            }
            return;
        }

        // With nobody acting before state 12, only these four codes get through, plus any key
        // while a menu is open.
        if (heroSeat < 0
            && table.state < 12
            && response != 16777216
            && response != 2048
            && response != 33554432
            && response != 67108864
            && !sessionEnded) {
            return;
        }

        // A paused tutorial in state 3 or 6 advances to state 4 or 7 on one of three keys. Every
        // key except 16777216 and 33554432 stops here.
        if (!sessionEnded
            && game.settings.tutorialMode
            && (table.state == 3 || table.state == 6)) {
            if (response == 67108864 || response == 8388608 || response == 131072) {
                if (table.state == 3) {
                    table.state = 4;
                } else {
                    table.state = 7;
                }
                table.paused = false;
                game.setText(634, game.texts[627]);
                game.show((short) 616);
                game.hide((short) 721);
            }
            if (response != 16777216 && response != 33554432) {
                return;
            }
        }

        // Offline, from state 12 on, these keys cut the delay and ask the table to skip.
        if (!onlineGame
            && (response == 67108864 || response == 131072 || response == 8388608)
            && table.state >= 12
            && !sessionEnded) {
            table.delay = 0;
            table.skipRequested = true;
            if (!onlineGame) {
                game.hide((short) 616);
            }
            return;
        }

        // Offline, during a bot's turn in states 4 to 11, the same keys set actionDone so update
        // shortens the bot's timer. The key then continues through the checks below.
        if (heroSeat != 0
            && !onlineGame
            && (response == 67108864 || response == 131072 || response == 8388608)
            && !sessionEnded
            && table.state >= 4
            && table.state <= 11) {
            actionDone = true;
            if (!onlineGame) {
                game.hide((short) 616);
            }
        }

        if (table.state >= 4 && table.state <= 11
            || response == 16777216
            || response == 67108864
            || response == 131072
            || response == 8388608
            || response == 2048
            || response == 33554432
            || sessionEnded) {

            // Chat input handling
            if (!sessionEnded
                && game.settings.qwertyChat
                && !hasPendingRequest
                && onlineGame
                && (needsReveal || !needsReveal && response == 2048)) {
                // Chat input, online with qwerty chat and no popup pending. While chat is closed
                // only 2048 reaches this branch, and once inside, every key stops at its final
                // return.
                ChatLog d = null;
                short c;

                // d is the text field selected by the value nine entries past component 640, minus
                // one. It stays null when there are no text fields.
                if (game.textFieldCount != 0
                    && (c = game.componentData[game.componentIndex(640) + 9]) > 0) {
                    d = game.textFields[c - 1];
                }

                // Opens chat unless it is the hero's betting turn. It hides the action keys and,
                // online, unbinds the chat icon key.
                if (!sessionEnded
                    && onlineGame
                    && !needsReveal
                    && (response == 2048 || response == 67108864)
                    && (table.actingSeat != 0 || table.state < 4 || table.state > 11)) {
                    game.triggerEvent((short) 621);
                    game.show((short) 640);
                    if (online) {
                        game.unbindKey((short) 613);
                    }
                    hideActionKeys();
                    return;
                }

                // 16777216 closes chat and, when the hero is acting, restores the action or raise
                // keys.
                if (!sessionEnded
                    && onlineGame
                    && needsReveal
                    && response == 16777216) {
                    game.triggerEvent((short) 622);
                    game.hide((short) 640);
                    needsReveal = false;
                    reopenChat = false;
                    updateChatKey();

                    if (table.actingSeat == 0) {
                        if (!waitingRaise) {
                            showActionKeys();
                            return;
                        }
                        if (waitingRaise) {
                            showRaiseKeys();
                        }
                    }
                    return;
                }

                // Keys 8388608, 67108864 and 131072 finish the input, and send it when it holds at
                // least one character.
                if (!sessionEnded
                    && onlineGame
                    && needsReveal
                    && (response == 8388608 || response == 67108864 || response == 131072)
                    && d != null) {
                    d.finishInput();
                    if (d.getText().length() >= 1) {
                        sendRequest(-8, 0);
                    }
                }
                return;
            }

            // Answer to a "show your hand" request or a revealed hand popup
            if (!sessionEnded
                && hasPendingRequest
                && (response == 8388608
                || response == 16777216
                || response == 67108864
                || response == 131072)) {
                // Popup answers: these four codes go to the pending show-hand popup and to nothing
                // else.
                if (hasPendingRequest) {
                    switch (response) {
                        case 131072:
                        case 8388608:
                        case 67108864:
                            // For a request to see the hero's hand, accepting records the hand as
                            // shown, sends -14 with 1 and removes the entry from the queue. The
                            // loop stops at the first seat with that id.
                            if (currentPot.type == 0) {
                                for (byte cntrSlot = 0; cntrSlot < 6; cntrSlot++) {
                                    if (table.seats[cntrSlot].playerId == currentPot.playerId) {
                                        pendingSeatId = currentPot.playerId;
                                        handTracker.addShown(pendingSeatId, table.seats[cntrSlot].name);
                                        sendRequest(-14, 1);
                                        clearPot(pendingSeatId);
                                        break;
                                    }
                                }
                            } else {
                                // For an answer popup, accepting only removes the matching queue
                                // entry.
                                for (byte i = 0; i < 5; i++) {
                                    if (pots[i].playerId == currentPot.playerId
                                        && pots[i].type == currentPot.type) {
                                        pots[i].type = -1;
                                        pots[i].playerId = 0;
                                        pots[i].revealed = false;
                                        currentPot.type = -1;
                                        currentPot.playerId = 0;
                                        currentPot.revealed = false;
                                        break;
                                    }
                                }
                            }

                            game.triggerEvent((short) 646);
                            hasPendingRequest = false;

                            // When another seat is acting, the next queued popup opens at once;
                            // otherwise chat reopens if it was interrupted.
                            if (table.actingSeat != 0) {
                                if (hasPendingPots()) {
                                    showNextPot();
                                    return;
                                }
                                if (reopenChat) {
                                    // Replays the chat key through this same method, then clears
                                    // the flag.
                                    keyPressed(2048);
                                    reopenChat = false;
                                    return;
                                }
                            }
                            break;

                        case 16777216:
                            // 16777216 declines a request to see the hero's hand: -14 with 0 is
                            // sent and the requester is recorded as mucked. On an answer popup
                            // this key changes nothing.
                            if (currentPot.type == 0) {
                                for (byte i = 0; i < 6; i++) {
                                    if (table.seats[i].playerId == pendingSeatId) {
                                        sendRequest(-14, 0);
                                        handTracker.addMucked(pendingSeatId);
                                        clearPot(pendingSeatId);
                                        break;
                                    }
                                }

                                game.triggerEvent((short) 646);

                                if (table.actingSeat != 0) {
                                    if (hasPendingPots()) {
                                        showNextPot();
                                        return;
                                    }
                                    if (reopenChat) {
                                        keyPressed(2048);
                                        reopenChat = false;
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

            // When seat 0 is not acting, only the two menu keys and the chat key get past this
            // point.
            if (heroSeat != 0
                && response != 16777216
                && response != 33554432
                && response != 2048
                && !sessionEnded) {
                return;
            }

            if (!sessionEnded) {
                // The two menu keys open the pause menu. With no valid acting seat, all other keys
                // are dropped.
                if (response == 16777216
                    || response == 33554432
                    || heroSeat < 0
                    || heroSeat != table.seats[heroSeat].index) {
                    if (response != 16777216 && response != 33554432) {
                        return;
                    }
                    openMenu(false);
                    return;
                }

                // Hero picks an action
                if (betMode == 0 && !waitingRaise) {
                    // First stage. Each key pair sets waitingRaise, so the next key goes to the
                    // amount stage, and clears canAct until command 55.
                    if (canAct) {
                        Seat hero = table.seats[0];

                        switch (response) {
                            // This pair takes seat 0 out of the hand with status 1, as command 8
                            // does, and hides the keys.
                            case 16384:
                            case 536870912:
                                waitingRaise = true;
                                canAct = false;
                                table.seats[0].inHand = false;
                                table.seats[0].status = 1;
                                game.triggerEvent((short) 213);
                                hideActionKeys();
                                break;

                            // This pair fires the reveal event of every other seat whose status is
                            // not 0.
                            case 65536:
                            case 134217728:
                                waitingRaise = true;
                                canAct = false;
                                game.triggerEvent((short) 206);
                                for (byte i = 0; i < 6; i++) {
                                    if (table.seats[i].status != 0 && i != hero.index) {
                                        game.triggerEvent(table.seats[i].revealEvent);
                                    }
                                }
                                game.triggerEvent((short) 133);
                                return;

                            case 262144:
                            case 268435456:
                                waitingRaise = true;
                                canAct = false;
                                game.triggerEvent((short) 199);
                                hideActionKeys();
                                return;

                            // This pair binds the raise keys for the amount stage.
                            case 1048576:
                            case 1073741824:
                                waitingRaise = true;
                                canAct = false;
                                game.triggerEvent((short) 192);
                                game.setText(634, game.texts[3]);
                                game.show((short) 616);
                                showRaiseKeys();
                                return;

                            default:
                                break;
                        }
                    }
                    return;
                }

                // Hero adjusts the raise amount
                if (!waitingCall) {
                    // Second stage, before any confirmation: the keys adjust or confirm the amount
                    // in text 636.
                    if (canAct) {
                        Seat hero = table.seats[0];
                        int amtToCall = table.callAmountFor(0);
                        int toCall = hero.cash;

                        switch (response) {
                            case 16384:
                            case 536870912:
                                canAct = false;
                                game.triggerEvent((short) 246);
                                game.setText(634, " ");
                                showActionKeys();
                                betMode = 0;
                                return;

                            // Raises by one big blind, capped at the stack: with a big blind of
                            // 100, 400 becomes 500.
                            case 65536:
                            case 134217728: {
                                canAct = false;
                                game.triggerEvent((short) 240);
                                int bigBet;
                                if ((bigBet = GameContext.parseAmount(game.texts[636]) + table.bigBlind) > toCall) {
                                    bigBet = toCall;
                                }
                                game.setText(636, game.formatAmount(bigBet));
                                return;
                            }

                            // Confirming sets waitingCall, so later amount keys are ignored.
                            case 131072:
                            case 8388608:
                            case 67108864:
                                canAct = false;
                                waitingCall = true;
                                game.triggerEvent((short) 221);
                                hideActionKeys();
                                break;

                            // Lowers by one big blind, but not below the call amount. With a call
                            // of 200 and a big blind of 100, 400 becomes 300, while 300 or 250
                            // becomes 200.
                            case 262144:
                            case 268435456: {
                                canAct = false;
                                game.triggerEvent((short) 233);
                                int current = GameContext.parseAmount(game.texts[636]);
                                int bigBet = current > amtToCall + table.bigBlind
                                    ? current - table.bigBlind : amtToCall;
                                game.setText(636, game.formatAmount(bigBet));
                                return;
                            }

                            case 1048576:
                            case 1073741824:
                                canAct = false;
                                game.triggerEvent((short) 227);
                                return;

                            default:
                                break;
                        }
                    }
                    return;
                }
            } else {
                // Game menu
                if (sessionEnded && (!onlineGame || !tableReady)) {
                    // Pause menu, used offline, or online while the opponent list is closed.
                    switch (response) {
                        case 16384:
                        case 536870912:
                            if (menuState == 0) {
                                menu.selectPrevious();
                                return;
                            }
                            break;

                        case 131072:
                        case 8388608:
                        case 67108864:
                            if (menuState == 0) {
                                // Items are 0 resume, 1 exit prompt, 2 sound toggle, 3 cashier
                                // prompt, 4 opponent list, and 5 and 6 setting toggles. Items 4 to
                                // 6 exist only when openMenu found extendedMenu set.
                                switch (menu.getSelectedIndex()) {
                                    case 0:
                                        closeMenu();
                                        return;
                                    case 1:
                                        menuState = 2;
                                        game.show((short) 1074);
                                        game.triggerEvent((short) 1072);
                                        game.hide((short) 940);
                                        game.setText(794, game.texts[385]);
                                        game.setText(758, game.texts[17]);
                                        game.setText(760, game.texts[4]);
                                        game.setText(761, game.texts[5]);
                                        game.hide((short) 1078);
                                        game.hide((short) 1079);
                                        return;
                                    case 2:
                                        game.settings.soundOn = !game.settings.soundOn;
                                        if (!game.settings.soundOn) {
                                            GameContext.stopSound();
                                        }
                                        game.settings.save();
                                        menu.labels[2] = game.settings.soundOn
                                            ? game.texts[358] : game.texts[359];
                                        menu.refreshLabels();
                                        return;
                                    case 3:
                                        menuState = 1;
                                        game.show((short) 1074);
                                        game.triggerEvent((short) 1072);
                                        game.hide((short) 940);
                                        game.setText(794, game.texts[368]);
                                        game.setText(758, game.texts[366]);
                                        game.setText(760, " ");
                                        game.hide((short) 1078);
                                        game.hide((short) 1079);
                                        return;
                                    case 4:
                                        showOpponentList(false);
                                        tableReady = true;
                                        return;
                                    case 5:
                                        game.settings.snsEnabled = !game.settings.snsEnabled;
                                        game.settings.save();
                                        menu.labels[5] = game.settings.snsEnabled
                                            ? game.texts[329] : game.texts[330];
                                        menu.refreshLabels();
                                        // The toggled setting is also sent to the server as
                                        // request -15.
                                        sendRequest(-15, 0);
                                        return;
                                    case 6:
                                        game.settings.qwertyChat = !game.settings.qwertyChat;
                                        game.settings.save();
                                        menu.labels[6] = game.settings.qwertyChat
                                            ? game.texts[317] : game.texts[318];
                                        menu.refreshLabels();
                                        if (game.settings.qwertyChat) {
                                            game.triggerEvent((short) 614);
                                            return;
                                        }
                                        game.triggerEvent((short) 615);
                                        return;
                                    default:
                                        return;
                                }
                            }

                            // Confirmed leaving the table
                            if (menuState == 2) {
                                // Confirmed exit. Online, the seat's chips go to the online
                                // bankroll, and the leave request is sent before awaitingSync is
                                // cleared, because sendRequest would drop it afterwards.
                                if (online) {
                                    game.settings.onlineBankroll += table.seats[0].cash;
                                    sendRequest(-2, 0);
                                    GameConnection.closeConnection();
                                    connection = null;
                                    awaitingSync = false;
                                } else if (gameType != 2 && !game.settings.tutorialMode) {
                                    game.settings.bankroll += table.seats[0].cash;
                                }
                                game.settings.save();
                                game.prepareExit();

                                // gameType 2 leaves with event 13, online tables outside the
                                // tutorial with event 18, and all others with event 14.
                                if (gameType == 2) {
                                    game.settings.savedGameMode = 0;
                                    game.triggerEvent((short) 13);
                                    break;
                                }

                                game.settings.savedGameMode = 0;
                                if (!game.settings.tutorialMode && online) {
                                    game.triggerEvent((short) 18);
                                    break;
                                }
                                game.triggerEvent((short) 14);
                                return;
                            }
                            break;

                        case 1048576:
                        case 1073741824:
                            if (menuState == 0) {
                                menu.selectNext();
                                return;
                            }
                            break;

                        // The back keys close an open prompt first; otherwise they close the whole
                        // menu.
                        case 16777216:
                        case 33554432:
                            if (menuState == 1) {
                                closeCashierPrompt();
                                return;
                            }
                            if (menuState == 2) {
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

                // Opponent list for requesting to see a hand
                if (sessionEnded && onlineGame && tableReady) {
                    // Opponent list: confirming a name asks the server to show that player's hand.
                    switch (response) {
                        case 16384:
                        case 536870912:
                            menu.selectPrevious();
                            return;

                        case 131072:
                        case 8388608:
                        case 67108864: {
                            byte selected;
                            // The label is matched to seats 1 to 5 by name. Only the first
                            // menu.setEnabledCount entries are players who can still be asked.
                            if ((selected = (byte) menu.getSelectedIndex()) != -1) {
                                for (byte i = 1; i < 6; i++) {
                                    if (menuLabels[selected].compareTo(table.seats[i].name) == 0) {
                                        int playerId = table.seats[i].playerId;
                                        // The id goes into the first free of 25 request slots.
                                        // When none is free, it is not recorded, but the request
                                        // is still sent.
                                        for (int j = 0; j < 25; j++) {
                                            if (handTracker.requested[j] == -1) {
                                                handTracker.requested[j] = playerId;
                                                break;
                                            }
                                        }
                                        showOpponentList(true);
                                        sendRequest(-11, playerId);
                                        return;
                                    }
                                }
                            }
                            break;
                        }

                        case 1048576:
                        case 1073741824:
                            menu.selectNext();
                            return;

                        // Back returns to the pause menu. openMenu needs true here because
                        // sessionEnded is still set.
                        case 16777216:
                        case 33554432:
                            tableReady = false;
                            sessionEnded = true;
                            game.hide((short) 877);
                            openMenu(true);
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
     * Frees the first queue entry holding player id i and resets currentPot along with it; with no
     * match, nothing changes.
     */
    private void clearPot(int i) {
        for (byte p = 0; p < 5; p++) {
            if (pots[p].playerId == i) {
                currentPot.revealed = false;
                currentPot.playerId = 0;
                currentPot.type = -1;

                pots[p].revealed = false;
                pots[p].playerId = 0;
                pots[p].type = -1;
                return;
            }
        }
    }

    /**
     * Fills menu with the opponents whose hand can still be requested, listed first and the only
     * ones enabled, followed by the other seated opponents. With backtostatus true it instead
     * shows the text confirming that a request went out.
     */
    private void showOpponentList(
        boolean backtostatus) {
        byte countact = 0;

        // Count the opponents whose hand can still be requested
        for (byte j = 1; j < 6; j++) {
            if (table.seats[j].seated
                && table.seats[j].registered
                && table.seats[j].playerId > 0
                && !handTracker.hasShown(table.seats[j].playerId)
                && !handTracker.hasRequested(table.seats[j].playerId)) {
                countact++;
            }
        }

        // When handTracker.size exceeds 25, no new request is offered.
        if (handTracker.size > 25
            && !backtostatus) {
            game.hide((short) 940);
            game.setText(760, "");
            game.setText(761, game.texts[19]);
            game.hide((short) 879);
            game.show((short) 880);
            game.setText(759, game.texts[334]);
        } else {
            if (countact > 0
                && !backtostatus) {
                if (menuLabels != null) {
                    menuLabels = null;
                    menu.labels = null;
                }

                // Five labels, one for each opponent slot 1 to 5; i ends as the number filled.
                menuLabels = new String[5];

                // Selectable opponents first, then the rest
                byte i = 0;
                for (byte h = 1; h < 6; h++) {
                    int g_2 = table.seats[h].playerId;

                    if (table.seats[h].seated
                        && table.seats[h].registered
                        && table.seats[h].playerId > 0
                        && !handTracker.hasRequested(g_2)
                        && !handTracker.hasShown(g_2)) {
                        menuLabels[i] = table.seats[h].name;
                        i++;
                    }
                }

                for (byte h = 1; h < 6; h++) {
                    int g_2 = table.seats[h].playerId;

                    if (table.seats[h].seated
                        && (!table.seats[h].registered
                        || table.seats[h].playerId <= 0
                        || handTracker.hasRequested(g_2)
                        || handTracker.hasShown(g_2))) {
                        menuLabels[i] = table.seats[h].name;
                        i++;
                    }
                }

                menu.setItems(
                    (byte) seatCount,
                    menuLabels,
                    menuIcons,
                    i,
                    extraMenuIds);

                menu.setEnabledCount(countact);

                game.setText(758, game.texts[331]);
                game.setText(760, game.texts[332]);
                game.setText(761, game.texts[19]);
                game.show((short) 879);
                game.show((short) 880);
                return;
            }

            game.hide((short) 940);
            game.setText(760, "");
            game.setText(761, game.texts[19]);
            game.hide((short) 879);
            game.show((short) 880);

            if (backtostatus) {
                game.setText(759, game.texts[625]);
            } else {
                game.setText(759, game.texts[333]);
            }
        }

        game.show((short) 877);
    }

    /**
     * True when any of the five queue entries is in use.
     */
    public final boolean hasPendingPots() {
        boolean withWinners = false;

        for (byte i = 0; i < 5; i++) {
            if (pots[i].type != -1) {
                withWinners = true;
                break;
            }
        }
        return withWinners;
    }

    /**
     * Opens a popup for the first queue entry in use, naming the opponent in slots 1 to 5 whose id
     * matches. With no matching seat, nothing is shown and the entry stays queued.
     */
    public final void showNextPot() {
        byte seatSlot = -1;

        for (byte p = 0; p < 5; p++) {
            if (pots[p].type != -1) {
                pendingSeatId = pots[p].playerId;
                currentPot = pots[p];

                for (byte q = 1; q < 6; q++) {
                    if (table.seats[q].playerId == pendingSeatId) {
                        seatSlot = q;
                        break;
                    }
                }
                break;
            }
        }

        if (pendingSeatId != -1
            && seatSlot != -1) {
            // A request sets texts 660 and 661 from texts 338 and 339. An answer uses text 3 and a
            // blank, and picks text 340 or 341 by revealed.
            if (currentPot.type == 0) {
                // Another player asks to see the hero's hand
                String information = table.seats[seatSlot].name + " " + game.texts[337];
                game.setText(662, information);
                game.setText(660, game.texts[338]);
                game.setText(661, game.texts[339]);

                // With chat open, the popup uses event 623 and chat is marked to reopen; otherwise
                // event 645 is used.
                if (!needsReveal) {
                    game.triggerEvent((short) 645);
                    return;
                }
                game.triggerEvent((short) 623);
                reopenChat = true;
            } else {
                String information;
                if (currentPot.revealed) {
                    information = table.seats[seatSlot].name + " " + game.texts[340];
                } else {
                    information = table.seats[seatSlot].name + " " + game.texts[341];
                }

                game.setText(660, game.texts[3]);
                game.setText(661, " ");
                game.setText(662, information);

                if (needsReveal) {
                    game.triggerEvent((short) 623);
                    reopenChat = true;
                    return;
                }
                game.triggerEvent((short) 645);
            }
        }
    }

    /**
     * Online only, binds the chat icon 613 to key 63.
     */
    private void updateChatKey() {
        if (online) {
            game.bindKey((short) 613, (short) 63);
        }
    }

    /**
     * Clears every binding first, so only these four action bindings stay active.
     */
    private void showActionKeys() {
        hideActionKeys();

        game.keyMappingActive = true;
        game.bindKey((short) 189, (short) 58);
        game.bindKey((short) 195, (short) 60);
        game.bindKey((short) 202, (short) 61);
        game.bindKey((short) 209, (short) 59);
    }

    /**
     * Binds the amount-stage keys, one more than the action set.
     */
    private void showRaiseKeys() {
        hideActionKeys();

        game.keyMappingActive = true;
        game.bindKey((short) 223, (short) 58);
        game.bindKey((short) 230, (short) 60);
        game.bindKey((short) 237, (short) 61);
        game.bindKey((short) 242, (short) 59);
        game.bindKey((short) 235, (short) 64);
    }

    /**
     * Unbinds all nine ids from both sets and turns key mapping off.
     */
    private void hideActionKeys() {
        game.keyMappingActive = false;
        game.unbindKey((short) 223);
        game.unbindKey((short) 230);
        game.unbindKey((short) 237);
        game.unbindKey((short) 242);
        game.unbindKey((short) 235);
        game.unbindKey((short) 189);
        game.unbindKey((short) 195);
        game.unbindKey((short) 202);
        game.unbindKey((short) 209);
    }

    /**
     * Opens the pause menu. If it is already open, this returns unless suspendDuringPause is true,
     * which the opponent list uses to come back to it.
     */
    public final void openMenu(
        boolean suspendDuringPause) {
        if (sessionEnded
            && !suspendDuringPause) {
            return;
        }

        game.refresh();

        // sessionEnded marks a menu as open, and tableReady false makes keyPressed treat it as the
        // pause menu rather than the opponent list.
        sessionEnded = true;
        tableReady = false;

        boolean ableChatActionsMenu = game.settings.extendedMenu;
        // Seven items with extendedMenu, otherwise four.
        int menuItems = ableChatActionsMenu ? 7 : 4;

        game.triggerEvent((short) 1031);
        game.inputEnabled = false;

        GameContext.stopSound();

        if (menuLabels != null) {
            menuLabels = null;
        }
        menuLabels = new String[menuItems];

        menuLabels[0] = game.texts[16];
        menuLabels[1] = game.texts[17];
        menuLabels[2] = game.settings.soundOn
            ? game.texts[358]
            : game.texts[359];
        menuLabels[3] = game.texts[366];

        if (ableChatActionsMenu) {
            menuLabels[4] = game.texts[328];
            menuLabels[5] = game.settings.snsEnabled
                ? game.texts[329] : game.texts[330];
            menuLabels[6] = game.settings.qwertyChat
                ? game.texts[317]
                : game.texts[318];
        }

        // Icons fill slots 0 to 3, plus slot 4 when seatCount is above 4.
        if (menuIcons == null) {
            menuIcons = new short[seatCount];
            menuIcons[0] = 963;
            menuIcons[1] = 964;
            menuIcons[2] = 965;
            menuIcons[3] = 966;
            if (seatCount > 4) {
                menuIcons[4] = 967;
            }
        }

        if (extraMenuIds == null) {
            extraMenuIds = new short[2];
            extraMenuIds[0] = 951;
            extraMenuIds[1] = 956;
        }

        if (menu == null) {
            menu = new ActionMenu(game);
        }

        menu.setItems(
            (byte) seatCount,
            menuLabels,
            menuIcons,
            (byte) menuItems,
            extraMenuIds);

        menu.setEnabledCount(menuItems);

        game.setText(758, game.texts[18]);
        game.show((short) 864);
        game.show((short) 951);
        game.show((short) 956);
        game.show((short) 940);
        game.triggerEvent((short) 948);
        game.setText(760, game.texts[3]);
        game.setText(761, game.texts[19]);
        game.show((short) 879);
        game.show((short) 880);
        game.setImage((short) 867, "nullimage");
    }

    /**
     * Returns from the cashier prompt to the pause list: menuState goes back to 0, the top popup
     * slot is emptied, and the value eleven entries past component 1080 is zeroed.
     */
    private void closeCashierPrompt() {
        menuState = 0;

        game.setText(794, " ");
        game.triggerEvent((short) 1076);
        game.setText(758, game.texts[18]);
        game.setText(760, game.texts[3]);

        if (game.popupCount > 0) {
            game.popups[game.popupCount - 1] = null;
        }
        game.componentData[game.componentIndex(1080) + 11] = 0;
        game.show((short) 940);
    }

    /**
     * Does what closeCashierPrompt does and also restores text 761.
     */
    private void closeExitPrompt() {
        menuState = 0;

        game.setText(794, " ");
        game.triggerEvent((short) 1076);
        game.setText(758, game.texts[18]);
        game.setText(760, game.texts[3]);
        game.setText(761, game.texts[19]);

        if (game.popupCount > 0) {
            game.popups[game.popupCount - 1] = null;
        }
        game.componentData[game.componentIndex(1080) + 11] = 0;
        game.show((short) 940);
    }

    /**
     * Closes any prompt and the menu, re-enables input and binds the hero's keys again: raise keys
     * if waitingRaise is set, action keys otherwise.
     */
    public final void closeMenu() {
        game.setImage((short) 867, "splash_screen");

        if (menuState == 1) {
            closeCashierPrompt();
        } else if (menuState == 2) {
            closeExitPrompt();
        }

        sessionEnded = false;
        tableReady = true;
        game.inputEnabled = true;

        game.refresh();
        updateChatKey();

        if (table.actingSeat == 0) {
            if (!waitingRaise) {
                showActionKeys();
            } else if (waitingRaise) {
                showRaiseKeys();
            }
        }

        game.setText(758, "");
        game.cancelEvent((short) 948);
        game.hide((short) 864);
        game.hide((short) 940);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hide((short) 877);

        // Dropping menu and its arrays makes openMenu build them again next time.
        if (menu != null) {
            menu = null;
        }
        if (menuLabels != null) {
            menuLabels = null;
        }
        if (menuIcons != null) {
            menuIcons = null;
        }
        if (extraMenuIds != null) {
            extraMenuIds = null;
        }

        // The online game was never joined
        if (mySeat == -1
            && online) {
            // Online without a seat, closing the menu fires event 1030 and skips the disconnect
            // check.
            game.triggerEvent((short) 1030);
            return;
        }

        // A connection loss seen while the menu was open is reported now.
        if (online
            && disconnected) {
            connectionLost(0);
        }
    }

    /**
     * Seats a bot with player type 2 at slot mh with the given cash.
     */
    private void addBot(
        byte mh,
        int cash) {
        String botName;

        if (!game.settings.tableConfig.featuredMode
            || gameType != 0) {
            // Pick random names until one is not taken at the table
            boolean taken;
            // Draws names until none of the other seated slots 1 to 5 uses the name; slot mh
            // itself is not compared.
            do {
                taken = false;
                botName = randomBotName();
                for (byte i = 1; i < 6; i++) {
                    if (i != mh
                        && table.seats[i].seated
                        && botName.equals(table.seats[i].name)) {
                        taken = true;
                        break;
                    }
                }
            } while (taken);
        } else {
            // Featured gameType 0 tables use one fixed name and a fixed icon.
            botName = "Phil";
        }

        table.seats[mh].sit(
            botName,
            (byte) 2,
            cash,
            -1);

        if (game.settings.tableConfig.featuredMode
            && gameType == 0) {
            game.setImage((short) 314, "phil_player_icon");
        }
    }

    /**
     * Builds a bot name from a random first name plus either a number or a suffix.
     */
    public final String randomBotName() {
        ItemLabels labels = new ItemLabels(game);
        String botName = "";

        // Repeat until the name is at most 8 characters long
        for (byte length = 11; length > 8; length = (byte) botName.length()) {
            // The loop starts at length 11 to force the first pass, and ends once the name has at
            // most 8 characters.
            byte a = (byte) CardImages.random(33);
            String first = labels.firstNames[a];
            byte c;

            // Below 50 the number itself is appended, so a seven-letter first name plus 42 gives
            // nine characters and forces another try.
            if ((c = (byte) CardImages.random(100)) < 50) {
                botName = first + c;
            } else {
                byte b = (byte) CardImages.random(21);
                botName = first + labels.nameSuffixes[b];
            }
        }

        return botName;
    }

    /**
     * Converts a server seat number into a seat index relative to the hero.
     */
    private int relativeSeat(
        int key) {
        int cmpb;

        // With mySeat 4, server seat 1 gives -3 and so slot 3, and seat 5 gives slot 1. With
        // mySeat -1, seat 5 gives 6, which callers reject with their range checks.
        if ((cmpb = key - mySeat) < 0) {
            cmpb = 6 - Math.abs(cmpb);
        }

        return cmpb;
    }

    /**
     * Closes the connection, reads the server's text and the new online bankroll, saves, and shows
     * the exit prompt once. A second disconnect message still updates the bankroll but shows
     * nothing.
     */
    private void readDisconnect(
        DataInputStream d) {
        if (connection != null) {
            GameConnection.closeConnection();
            connection = null;
        }
        game.hide((short) 135);

        String disp = null;

        try {
            disp = d.readUTF();
            game.settings.onlineBankroll = d.readInt();
            game.settings.save();
        } catch (IOException rfe) {
        }

        if (disconnected) {
            return;
        }
        disconnected = true;

        game.setText(384, disp);
        game.setText(634, game.texts[3]);
        game.show((short) 616);
        game.setText(635, " ");
        game.triggerEvent((short) 1029);
    }

    /**
     * Clears the slot the server reports. Slot 0 (the hero) and seats that are out of range or
     * unreadable are ignored.
     */
    private void readPlayerLeft(
        DataInputStream dl) {
        int e = -1;
        try {
            e = relativeSeat(dl.readByte());
        } catch (IOException rfe) {
        }

        if (e > 0 && e < 6) {
            Seat s = table.seats[e];
            s.seated = false;
            s.inHand = false;
            s.muck(true);

            game.hide(s.markerSprite);
            game.hide(s.chipSprite);
            game.hide(s.avatarSprite);
            game.hide(s.nameSprite);
        }
    }

    /**
     * Rebuilds seats, blinds, pot, board and shown cards from a full sync, then sets table.state
     * to the synced state. Seats the sync leaves out are stood up.
     */
    private void readTableSync(
        DataInputStream husking) {
        byte b = -1;
        byte c = table.state;

        // synced records which seats this message mentions.
        for (byte t = 0; t < 6; t++) {
            table.seats[t].synced = false;
        }

        try {
            // The first seat byte is read and discarded.
            relativeSeat(husking.readByte());

            byte numSeats = husking.readByte();

            for (byte i = 0; i < numSeats; i++) {
                int s = relativeSeat(husking.readByte());

                // For a seat outside 0 to 5, the name, in-hand, cash, bet, avatar, id and
                // registered fields are still read, so the next record lines up.
                if (s < 0 || s >= 6) {
                    // Consume the rest of the seat record
                    husking.readUTF();
                    husking.readByte();
                    husking.readInt();
                    husking.readInt();
                    husking.readByte();
                    husking.readInt();
                    husking.readByte();
                    continue;
                }

                Seat h = table.seats[s];

                String name = husking.readUTF();

                byte seatsIn = husking.readByte();

                // The hero's own in-hand flag is not taken from the sync.
                if (s != 0) {
                    h.inHand = seatsIn == 1;
                }

                h.cash = husking.readInt();
                h.bet = husking.readInt();
                h.avatar = husking.readByte();

                // A newly reported seat is seated with player type 2.
                if (!h.seated) {
                    h.seated = true;
                    h.sit(name, (byte) 2, h.cash, h.avatar);
                    h.index = (byte) s;
                }

                h.synced = true;
                h.playerId = husking.readInt();
                h.registered = husking.readByte() == 1;

                // This tests the state before this sync: while the old state is 15, each listed
                // seat's cards are mucked.
                if (table.state == 15) {
                    h.muck(true);
                }
            }

            // b is the synced state; it stays -1 if reading stops before it.
            b = husking.readByte();

            // A new hand started while the previous one was being shown
            if (c >= 12 && b > 1 && b <= 11) {
                // Moving from state 12 or higher to a state from 2 to 11 resets the old hand.
                table.resetHand();
                showdownReceived = false;
            }

            int d = relativeSeat(husking.readByte());

            table.callAmount = husking.readInt();

            int littleBlind = relativeSeat(husking.readByte());

            int smallBet = husking.readInt();

            table.smallBlind = smallBet;

            int bigBlind = relativeSeat(husking.readByte());

            int bigBet = husking.readInt();

            table.bigBlind = bigBet;

            int msl = husking.readInt();

            if (b == 1) {
                String assignment = game.formatAmount(smallBet)
                    + " / "
                    + game.formatAmount(bigBet);

                game.setText(423, assignment);
                game.triggerEvent((short) 133);
            }

            if (d >= 0 && d < 6) {
                game.setImage(table.seats[d].markerSprite, "dealer_marker");
                game.show(table.seats[d].markerSprite);

                if (table.seats[d].status != 1) {
                    table.seats[d].inHand = true;
                }
            }

            // When both blind seats are the same, only the big blind marker is set.
            if (littleBlind != bigBlind
                && littleBlind > -1 && littleBlind < 6) {
                Seat h = table.seats[littleBlind];

                if (h.status != 1) {
                    h.inHand = true;
                }

                // The marker is shown for a seated seat in the hand. The blind is posted only in
                // state 0 by a seat with status 0, and status 8 then marks it as posted. A small
                // blind of 25 with 10 in the stack posts 10.
                if (h.seated && h.inHand) {
                    game.setImage(h.markerSprite, "small_blind_icon");
                    game.show(h.markerSprite);

                    // Post the small blind
                    if (b == 0
                        && h.status != 8
                        && h.status == 0) {
                        h.status = 8;

                        if (h.cash >= smallBet) {
                            h.act(smallBet);
                        } else {
                            h.act(h.cash);
                        }
                    }
                }
            }

            if (bigBlind > -1 && bigBlind < 6) {
                Seat h = table.seats[bigBlind];

                if (h.status != 1) {
                    h.inHand = true;
                }

                if (h.seated && h.inHand) {
                    game.setImage(h.markerSprite, "big_blind_icon");
                    game.show(h.markerSprite);

                    // Post the big blind
                    if (b == 0
                        && h.status != 8
                        && h.status == 0) {
                        h.status = 8;

                        if (h.cash >= bigBet) {
                            h.act(bigBet);
                        } else {
                            h.act(h.cash);
                        }
                    }
                }
            }

            table.pot = msl;
            game.setText(631, game.formatAmount(msl));

            // Board cards are read only when the state is above 0. Cards below board.cardCount are
            // already shown and skipped, so repeated syncs add no duplicates.
            byte ecards = husking.readByte();

            if (b > 0 && ecards > 0) {
                for (byte num = 0; num < ecards; num++) {
                    byte gCard = husking.readByte();

                    if (num >= table.board.cardCount) {
                        table.board.addCard(gCard, true);
                    }
                }
            }

            // From state 2 on, each shown seat's cards follow. A card is added only beyond those
            // the seat already holds, and only for a seat in the hand with a status other than 1,
            // a non-negative last action, and a state of at most 11.
            if (b >= 2) {
                byte shownSeats = husking.readByte();

                for (byte i = 0; i < shownSeats; i++) {
                    int x = relativeSeat(husking.readByte());

                    byte whichcard = husking.readByte();

                    if (x >= 0 && x < 6) {
                        Seat h = table.seats[x];
                        h.synced = true;

                        for (int pc = 0; pc < whichcard; pc++) {
                            byte con = husking.readByte();

                            if (pc >= h.cardCount
                                && h.inHand
                                && h.status != 1
                                && h.lastAction >= 0
                                && table.state <= 11) {
                                h.addCard(con, true);
                            }
                        }
                    }
                }
            }
        } catch (IOException rfe) {
        }

        // Stand up the players the server no longer reports
        for (byte numSeat = 0; numSeat < 6; numSeat++) {
            // This runs even after a read failure. With b above 2, a seat still in the hand but
            // missing from the sync leaves and fires its slot's event; every unseated seat is
            // reset.
            Seat h = table.seats[numSeat];

            if (!h.synced && b > 2 && h.inHand) {
                h.inHand = false;
                h.seated = false;

                switch (h.index) {
                    case 0:
                        h.game.triggerEvent((short) 576);
                        break;
                    case 1:
                        h.game.triggerEvent((short) 406);
                        break;
                    case 2:
                        h.game.triggerEvent((short) 322);
                        break;
                    case 3:
                        h.game.triggerEvent((short) 280);
                        break;
                    case 4:
                        h.game.triggerEvent((short) 364);
                        break;
                    case 5:
                        h.game.triggerEvent((short) 449);
                        break;
                    default:
                        break;
                }
            }

            if (!h.seated) {
                h.reset();
            }
        }

        // Component 135 stays visible only for state 15, the state in which readNewHand shows it.
        if (b != 15) {
            game.hide((short) 135);
        }

        // Set last, so the checks above compare against the previous state.
        table.state = b;
    }

    /**
     * Applies one betting update: flags, state and acting seat, with the hero's prompt on a new
     * turn, then pot, side pots, each seat's status and cash, and finally the last actor's move.
     */
    private void readAction(
        DataInputStream groove) {
        try {
            byte bFlags = groove.readByte();

            // Flag bits: 4 is round closed, 2 turn changed, 1 the action flag; a value of 6 sets
            // the first two.
            table.roundClosed = (bFlags & 4) != 0;
            table.turnChanged = (bFlags & 2) != 0;
            table.actionFlag = (bFlags & 1) != 0;

            byte f = groove.readByte();
            int amount = groove.readInt();

            // A state above 11 ends the message here, leaving the rest unread and table.state
            // unchanged, although the flags above are already set.
            if (f > 11) {
                return;
            }

            boolean revealedCards = groove.readByte() == 1;
            byte timeoutCount = groove.readByte();
            table.currentBet = groove.readInt();
            int seat = relativeSeat(groove.readByte());
            table.callAmount = groove.readInt();

            // A turn counts as new only when all of these hold: the seat does not hold hasTurn, no
            // cards are revealed, the timeout count is above 1, the amount is 0 or less,
            // actionCount is at least 2, and the state is 4, 7, 9 or 11.
            int myselfSeat = relativeSeat(mySeat);

            // A new player's turn in a betting round
            if (seat >= 0
                && seat < 6
                && !table.seats[seat].hasTurn
                && !revealedCards
                && timeoutCount > 1
                && amount <= 0
                && table.seats[seat].actionCount >= 2
                && (f == 4 || f == 7 || f == 9 || f == 11)) {
                // If the hero's turn arrives while chatting, chat is marked to reopen, and a
                // pending popup is dropped with event 646.
                if (seat == myselfSeat
                    && needsReveal) {
                    reopenChat = true;
                }

                if (seat == myselfSeat
                    && hasPendingRequest) {
                    hasPendingRequest = false;
                    game.triggerEvent((short) 646);
                }

                table.actingSeat = (byte) seat;
                Seat h = table.seats[table.actingSeat];
                h.startTurn();
                h.hasTurn = true;

                // The hero's turn sets the prompt and action keys as update does offline; another
                // seat's turn hides them.
                if (table.actingSeat == relativeSeat(mySeat)) {
                    waitingRaise = false;
                    waitingCall = false;
                    betMode = 0;

                    game.setText(
                        423,
                        game.texts[9]
                            + " "
                            + game.formatAmount(table.callAmount));
                    game.triggerEvent((short) 133);

                    if (table.callAmount == 0) {
                        game.setText(803, game.texts[10]);
                        game.setText(802, game.texts[799]);
                    } else if (table.callAmount > 0) {
                        game.setText(803, game.texts[9]);
                        game.setText(802, game.texts[11]);
                    }

                    showActionKeys();
                } else {
                    game.hide((short) 182);
                    hideActionKeys();
                }
            } else if (seat >= 0 && seat < 6) {
                table.actingSeat = (byte) seat;
            }

            // Only the acting seat keeps hasTurn, so the new-turn test fires once per turn.
            for (byte i = 0; i < 6; i++) {
                if (i != table.actingSeat) {
                    table.seats[i].hasTurn = false;
                }
            }

            table.state = f;

            int pot = groove.readInt();
            table.pot = pot;
            game.setText(631, game.formatAmount(pot));

            // Six side-pot ints are read whatever sidePotCount says.
            table.sidePotCount = groove.readByte();
            for (byte i = 0; i < 6; i++) {
                table.sidePots[i] = groove.readInt();
            }

            int lastBet = -1;
            int lastActor = relativeSeat(groove.readByte());
            byte updates = groove.readByte();

            // Each update record is read in full before the range check, so skipped seats keep the
            // stream aligned. lastBet takes the last actor's bet.
            for (byte i = 0; i < updates; i++) {
                int x = relativeSeat(groove.readByte());
                byte status = groove.readByte();
                int bet = groove.readInt();
                int cash = groove.readInt();

                if (x < 0 || x >= 6) {
                    continue;
                }

                Seat h = table.seats[x];
                h.status = status;

                if (x == lastActor) {
                    lastBet = bet;
                }

                h.cash = cash;
                game.setText((int) h.cashTextRow, game.formatAmount(h.cash));
            }

            // Show the action of the player who acted last
            if (lastActor != table.lastActor
                && lastActor >= 0
                && lastActor < 6
                && table.seats[lastActor].status != 8
                && table.seats[lastActor].seated
                && amount <= 0) {
                // The last actor's move is shown once per change of actor. It is not shown for a
                // seat with status 8, nor when the message carries an amount above 0. act runs
                // only from state 4 on.
                Seat h = table.seats[lastActor];

                if (f >= 4) {
                    h.act(lastBet);
                }

                // Status 1 or a negative bet clears and mucks the cards.
                if (h.status == 1 || lastBet < 0) {
                    h.clearCards();
                    h.muck(true);
                }

                // After the hero acts, the prompt is hidden and a queued popup or the interrupted
                // chat gets its turn.
                if (lastActor == relativeSeat(mySeat)) {
                    game.hide((short) 182);
                    game.hide((short) 215);

                    if (hasPendingPots()) {
                        showNextPot();
                    } else if (reopenChat) {
                        reopenChat = false;
                        keyPressed(2048);
                    }

                    hideActionKeys();
                }
            }

            // Stored even when out of range, so the next message's change test compares against
            // it.
            table.lastActor = (byte) lastActor;
        } catch (IOException rfe) {
        }
    }

    /**
     * Processes at most one showdown until the hand is reset, then calls table.startShowdown
     * whatever the state byte was.
     */
    private void readShowdown(
        DataInputStream args) {
        if (showdownReceived) {
            return;
        }

        showdownReceived = true;

        try {
            byte state = args.readByte();
            byte seatWins = args.readByte();

            if (!table.continuePressed
                && !online) {
                return;
            }

            // State 12 carries results for each seat: a shows-hand flag, winnings and five
            // best-hand cards, ten bytes per record, also consumed for seats out of range.
            if (state == 12) {
                for (byte i = 0; i < 6; i++) {
                    table.seats[i].showsHand = false;
                    table.seats[i].winnings = 0;
                }

                for (byte i = 0; i < seatWins; i++) {
                    byte numSeat = (byte) relativeSeat(args.readByte());

                    if (numSeat < 0 || numSeat >= 6) {
                        // Consume the rest of the seat record
                        args.readByte();
                        args.readInt();
                        for (byte b = 0; b < 5; b++) {
                            args.readByte();
                        }
                        continue;
                    }

                    table.seats[numSeat].showsHand = args.readByte() == 1;
                    table.seats[numSeat].winnings = args.readInt();

                    for (byte b = 0; b < 5; b++) {
                        table.seats[numSeat].bestHand[b] = args.readByte();
                    }
                }

                table.state = 12;
            }

            table.startShowdown();
        } catch (IOException rfe) {
            // A failed read clears the guard, so a later showdown message is still processed.
            showdownReceived = false;
        }
    }

    /**
     * State 15 clears the board and every seated player's cards, reads the delay and pot, and
     * reads each seat's settlement. table.startNewHand runs whatever the state is.
     */
    private void readNewHand(
        DataInputStream Xdis) {
        try {
            byte st;

            if ((st = Xdis.readByte()) == 15) {
                if (!sessionEnded) {
                    game.show((short) 135);
                }
                table.board.clear();

                for (byte t = 0; t < 6; t++) {
                    Seat h = table.seats[t];

                    if (h.seated) {
                        game.hide(h.cardSprite);
                        game.hide(h.cardBackSprite);
                        game.hide(h.cardFaceSprite);
                        game.hide(h.betSprite);
                        game.hide(h.betTextSprite);
                        game.hide(h.rankSprite);

                        h.cardCount = 0;
                        h.holeCards[0] = -1;
                        h.holeCards[1] = -1;
                        h.status = 0;
                    }
                }

                table.state = st;
                table.delay = Xdis.readInt();

                int pot = Xdis.readInt();
                table.pot = pot;
                game.setText(631, game.formatAmount(pot));

                byte numSeatSettlements = Xdis.readByte();

                // Each settlement is a seat byte followed by 13 bytes: in-hand, shows-hand, five
                // best cards, rank and five rank cards. Seats out of range skip all 13.
                for (byte b = 0; b < numSeatSettlements; b++) {
                    byte seatsIn = (byte) relativeSeat(Xdis.readByte());

                    if (seatsIn < 0 || seatsIn >= 6) {
                        // Consume the rest of the seat record
                        Xdis.readByte();
                        Xdis.readByte();
                        for (byte i = 0; i < 5; i++) {
                            Xdis.readByte();
                        }
                        Xdis.readByte();
                        for (byte i = 0; i < 5; i++) {
                            Xdis.readByte();
                        }
                        continue;
                    }

                    Seat h = table.seats[seatsIn];

                    h.inHand = Xdis.readByte() == 1;
                    h.showsHand = Xdis.readByte() == 1;

                    for (byte i = 0; i < 5; i++) {
                        h.bestHand[i] = Xdis.readByte();
                    }

                    h.handRank.rank = Xdis.readByte();

                    for (byte i = 0; i < 5; i++) {
                        h.handRank.cards[i] = Xdis.readByte();
                    }
                }
            }

            table.startNewHand();
        } catch (IOException rfe) {
        }
    }

    /**
     * Shows an incoming line at the top of the chat rows and marks the chat icon as new. It is
     * ignored unless qwerty chat is on and the table is online.
     */
    private void readChat(
        DataInputStream icon) {
        if (icon != null
            && game.settings.qwertyChat
            && game.settings.tableConfig.online) {
            game.triggerEvent((short) 78);

            try {
                byte seatId;
                // A sender seat out of range drops the line.
                if ((seatId = (byte) relativeSeat(icon.readByte())) < 0
                    || seatId >= 6) {
                    return;
                }

                String query = table.seats[seatId].name + ": ";

                String message = icon.readUTF();

                // Scroll the chat lines up by one
                for (int k = chatLineCount - 1; k >= 0; k--) {
                    // Rows are copied from the bottom up, so each row takes the old text of the
                    // row above it before that row is overwritten. With four rows, row 3 takes row
                    // 2, then row 2 takes row 1, then row 1 takes row 0.
                    if (k > 0) {
                        game.setText(
                            (int) chatNameRows[k],
                            game.texts[chatNameRows[k - 1]]);

                        game.setText(
                            (int) chatTextRows[k],
                            game.texts[chatTextRows[k - 1]]);
                    }
                }

                game.setText((int) chatNameRows[0], query);
                game.setText((int) chatTextRows[0], message);
                game.setImage((short) 613, "chat_new");
                game.show((short) 613);
            } catch (IOException rfe) {
            }
        }
    }

    /**
     * Queues another player's request to see the hero's hand as a type 0 entry. The fields are a
     * target id, a seat int that is ignored, and the requester's id. Requests aimed at another
     * player are ignored, as are requests whose first value is already in messageQueue, and a full
     * queue drops the entry.
     */
    private void readShowRequest(
        DataInputStream dads) {
        try {
            int concord = dads.readInt();

            relativeSeat(dads.readInt());

            int mSignet = dads.readInt();

            if (table.seats[0].playerId != concord) {
                return;
            }

            if (!messageQueue.contains(new Integer(concord))) {
                messageQueue.addElement(new Integer(concord));

                // Add a new request at the back of the queue
                for (byte j = 0; j < 5; j++) {
                    if (pots[j].type == -1) {
                        pots[j].type = 0;
                        pots[j].playerId = mSignet;
                        pots[j].revealed = false;
                        break;
                    }
                }

                // Opens the popup now unless one is already pending or the hero is acting.
                if (hasPendingPots()
                    && !hasPendingRequest
                    && table.actingSeat != 0) {
                    showNextPot();
                }
            }
        } catch (IOException rfe) {
        }
    }

    /**
     * Queues an opponent's answer to the hero's request as a type 1 entry, and records the hand as
     * shown (answer 1) or mucked.
     */
    private void readShowResponse(
        DataInputStream actions) {
        if (actions == null) {
            return;
        }

        try {
            int concord = actions.readInt();

            int ledger = actions.readInt();

            relativeSeat(actions.readInt());

            int mSignet = actions.readInt();

            if (table.seats[0].playerId != concord) {
                return;
            }

            // Make sure we only count the answer once
            if (!handledIds.contains(new Integer(mSignet))) {
                // Each responder id is handled once; the id is recorded before the seat lookup.
                handledIds.addElement(new Integer(mSignet));

                Seat h = null;
                // The loop body is empty. h takes each seat in turn, and the update step sets it
                // to null when the id does not match, so it ends as the matching seat, or null
                // after slot 5.
                for (byte i = 0; i < 6 && (h = table.seats[i]).playerId != mSignet; h = null, i++) {
                }

                if (h == null) {
                    return;
                }

                // Uses the first free entry. When the queue is full, handTracker records nothing.
                byte j = 0;
                while (j < 5) {
                    if (pots[j].type != -1) {
                        j++;
                        continue;
                    }

                    pots[j].type = 1;
                    pots[j].playerId = mSignet;
                    if (ledger == 1) {
                        pots[j].revealed = true;
                        handTracker.addShown(mSignet, h.name);
                    } else {
                        pots[j].revealed = false;
                        handTracker.addMucked(mSignet);
                    }
                    break;
                }

                if (hasPendingPots()
                    && !hasPendingRequest
                    && table.actingSeat != 0) {
                    showNextPot();
                }
            }
        } catch (IOException rfe) {
        }
    }

    /**
     * Reports a lost connection with its code and the connection status, sends a leave request
     * while still connected, shows the exit prompt, and returns the hero's chips to the online
     * bankroll.
     */
    private void connectionLost(
        int code) {
        String errorMsg = "Lost network connection. Code:" + code;

        game.closePopups();

        disconnected = true;

        if (connection != null) {
            errorMsg = errorMsg + connection.getStatus();

            // The leave request goes out only when the table was joined, since sendRequest drops
            // it otherwise.
            sendRequest(-2, 0);

            GameConnection.closeConnection();
            connection = null;
        }

        game.triggerEvent((short) 646);
        game.triggerEvent((short) 622);
        game.setText(634, game.texts[3]);
        game.show((short) 616);
        game.setText(635, " ");
        game.setText(384, errorMsg);

        // Give the chips back to the online bankroll
        if (mySeat == -1) {
            // Without a seat, the stake level's buy-in is credited; otherwise seat 0's cash is
            // credited. That cash is then zeroed.
            ItemLabels labels = new ItemLabels(game);

            game.settings.onlineBankroll += labels.buyIns[game.settings.tableConfig.stakeLevel];
        } else {
            game.settings.onlineBankroll += table.seats[0].cash;
        }

        table.seats[0].cash = 0;

        game.settings.save();

        game.triggerEvent((short) 1029);
        game.triggerEvent((short) 123);
    }

    /**
     * Writes one request through a DataOutputStream, in big-endian order, and sends it. Offline
     * nothing is sent, and before joining only -10 is sent. Each request begins with its own id as
     * an int.
     */
    private void sendRequest(
        int requestID,
        int mValue) {
        int toPot = -1;

        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);

        DataOutputStream myOutChain = new DataOutputStream(baos);

        try {
            if (!online) {
                return;
            }

            if (!awaitingSync && requestID != -10) {
                return;
            }

            switch (requestID) {
                case -15:
                    myOutChain.writeInt(-15);
                    myOutChain.writeInt(game.settings.snsEnabled ? 1 : 0);
                    myOutChain.writeInt(mySeat);
                    myOutChain.writeInt(table.seats[0].playerId);
                    connection.send(baos.toByteArray(), false);
                    return;

                case -14:
                    // -14 carries the answer, the hero's seat and id, and the requester's id. With
                    // a negative requester, nothing is sent.
                    if (pendingSeatId < 0) {
                        break;
                    }
                    myOutChain.writeInt(-14);
                    myOutChain.writeInt(mValue);
                    myOutChain.writeInt(mySeat);
                    myOutChain.writeInt(table.seats[0].playerId);
                    myOutChain.writeInt(pendingSeatId);
                    connection.send(baos.toByteArray(), false);
                    return;

                case -11:
                    myOutChain.writeInt(-11);
                    myOutChain.writeInt(mValue);
                    myOutChain.writeInt(mySeat);
                    myOutChain.writeInt(table.seats[0].playerId);
                    connection.send(baos.toByteArray(), false);
                    return;

                // The join request: id, user id as a short, name, buy-in as a short (defaultBuyIn
                // when customBuyIn is 9999), and the setting as one byte.
                case -10:
                    myOutChain.writeInt(-10);
                    myOutChain.writeShort(game.settings.userId);
                    myOutChain.writeUTF(game.settings.playerName);

                    if (game.settings.customBuyIn != 9999) {
                        myOutChain.writeShort(game.settings.customBuyIn);
                    } else {
                        myOutChain.writeShort(game.settings.defaultBuyIn);
                    }

                    myOutChain.writeByte((byte) (game.settings.snsEnabled ? 1 : 0));
                    connection.send(baos.toByteArray(), false);
                    return;

                case -8: {
                    ChatLog l;

                    // Chat text comes from the text field selected by component 640. An empty text
                    // sends nothing, and a sent text clears the field. chatCounter is
                    // pre-incremented, so the first line carries 1.
                    if ((l = game.textFields[game.componentData[game.componentIndex(640) + 9] - 1]) == null) {
                        return;
                    }

                    String message;
                    if ((message = l.getText()).length() > 0) {
                        myOutChain.writeInt(-8);
                        myOutChain.writeByte(mySeat);
                        myOutChain.writeInt(++chatCounter);
                        myOutChain.writeUTF(message);
                        connection.send(baos.toByteArray(), false);

                        l.setText("");
                        return;
                    }
                    return;
                }

                case -2:
                    myOutChain.writeInt(-2);
                    connection.send(baos.toByteArray(), false);
                    return;

                case 1: {
                    int fsvalue = table.callAmount;
                    int bet = table.seats[table.actingSeat].bet;

                    // Action modes: 1 sends -1, 3 the call amount for the acting seat, 4
                    // callAmount minus the seat's bet, 5 and 6 the seat's bet, 7 its cash, and any
                    // other mode -1. With callAmount 200 and a bet of 50, mode 4 sends 150.
                    switch (mValue) {
                        case 1:
                            toPot = -1;
                            break;
                        case 3:
                            toPot = table.callAmountFor((int) table.actingSeat);
                            break;
                        case 4:
                            toPot = fsvalue - bet;
                            break;
                        case 5:
                        case 6:
                            toPot = table.seats[table.actingSeat].bet;
                            break;
                        case 7:
                            toPot = table.seats[table.actingSeat].cash;
                            break;
                        default:
                            break;
                    }

                    myOutChain.writeInt(1);
                    // sentCounter is pre-incremented, so the first action carries 1.
                    myOutChain.writeInt(++sentCounter);
                    myOutChain.writeInt(toPot);
                    connection.send(baos.toByteArray(), false);
                    return;
                }

                case 5:
                    myOutChain.writeInt(5);
                    connection.send(baos.toByteArray(), false);
                    return;

                default:
                    return;
            }
            return;
        } catch (IOException rfe) {
            return;
        }
    }
}
