/*
 * Runs a poker tourney as a game state. A field of 30 entries, the player plus randomly named
 * opponents, is played six seats at a time through a TableController. Each time a table reaches
 * phase 16, onResume checks it and either pays out, starts the next round or moves to a result
 * screen. activeStage picks the branch that onResume, onKeyPressed and onKeyTyped take; the key
 * handler closes prompts, restarts for a fee, builds the heads-up match and restores a stored
 * tourney. Progress lives in three files named from tourneyKey, written by saveState and read back
 * in the same order in stage 1 of onKeyPressed. playerNames, chips and seatFlags are parallel
 * arrays over the slots, and seatOrder maps table seats to slots.
 */
package com.meldador.game.state;

import com.meldador.core.AppConfig;
import com.meldador.core.GameCanvas;
import com.meldador.ui.GameState;
import com.meldador.poker.table.BetRequest;
import com.meldador.poker.table.CardDeck;
import com.meldador.poker.table.CardHand;
import com.meldador.poker.table.CellModel;
import com.meldador.poker.table.ChipValues;
import com.meldador.poker.table.PlayerSeat;
import com.meldador.poker.table.TableState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TourneyController extends BaseState {
    /**
     * These are the values stored in activeStage. The switch statements in onResume and
     * onKeyPressed use the same numbers as literal case labels, and saveState writes the number to
     * disk. Renumbering a stage therefore means updating those labels, and it makes existing save
     * files read back as a different stage.
     */
    private static final int STAGE_GREETING         = 0;
    private static final int STAGE_GREETING_ACTIVE  = 1;
    private static final int STAGE_PLAYER_NAMES     = 2;
    private static final int STAGE_SHOW_PLAYERS     = 3;
    private static final int STAGE_SHOW_PRIZE       = 4;
    private static final int STAGE_ELIMINATED       = 5;
    private static final int STAGE_HEADSUP          = 6;
    private static final int STAGE_NOTENOUGHCASH    = 7;
    private static final int STAGE_WON              = 8;
    private GameCanvas game;
    /**
     * playerNames, chips and seatFlags are parallel arrays over 30 field slots. Slot 0 is the
     * human player, whose name is refreshed from game.state.playerName before it is seated or
     * stored around a load; slots 1 to 29 are opponents. Any reordering must move all three arrays
     * together, as sortPlayers does.
     */
    private String[] playerNames = new String[30];
    /**
     * Holds the stack for each slot. Every slot starts at roomConfig.entryFee, and sortPlayers
     * copies live table stacks back in here when a round is over.
     */
    private int[]    chips       = new int[30];
    /**
     * Passed as the last argument of PlayerSeat.start. Slot 0 takes the saved or default seat
     * value; every other slot takes a value from CardDeck.randomInt(12).
     */
    private byte[]   seatFlags   = new byte[30];
    /**
     * Rows are tables and columns are the six seats; each entry is a slot index into the parallel
     * arrays. buildSeatOrder fills one row per table for the current round, but the seating code
     * reads only row 0.
     */
    private byte[][] seatOrder   = new byte[10][6];

    /**
     * Works as the tourney's round counter. It is 0 at start and is incremented each time a round
     * advances in onResume. Values 0 to 4 select betLimitN and betCountN from the room config, and
     * the value also scales the entry-fee share paid out between rounds. It is the first value in
     * the save file.
     */
    private short   saveVersion;
    /**
     * Holds one of the stage constants above and is restored from the save file on resume.
     */
    private int     activeStage;
    /**
     * Holds slot indices in finishing order, with index 0 as first place; -1 marks an unfilled
     * place. seatPlayers reads these entries as indexes into playerNames for the results screen.
     */
    public byte[]   seatRanks   = new byte[6];
    /**
     * Reset to 5 with each new round and decremented by seatPlayers for each place it ranks; it is
     * saved and restored with the field.
     */
    public byte     seatsLeft;
    /**
     * A scratch counter. sortPlayers uses it as an offset back from slot 29 when swapping out
     * empty stacks, and onResume then counts it down while splitting winnings. onResume resets it
     * to 0 before each use.
     */
    private byte    pendWins;
    /**
     * The controller for the table being played. Round changes replace it, and onExit sets it to
     * null. The stage 0 and stage 8 handlers dereference it without a null check.
     */
    public TableController currentHand;

    /**
     * Sets up a fresh tourney: it applies the tourney bet settings to game.state, creates the
     * first TableController, gives every slot entryFee chips, draws unique opponent names and
     * builds seatOrder for round 0. Nobody is seated here; stage 0 of onResume or the restart key
     * in stage 1 does that.
     */
    public TourneyController(GameCanvas game) {
        this.game = game;
        game.flush();
        command = 13;
        activeStage = STAGE_GREETING;
        saveVersion = 0;
        seatsLeft = 5;
        seatRanks = new byte[6];
        // Every place starts unfilled. When ranking a single table, seatPlayers only fills entries
        // that are still -1.
        for(char x = 0; x < 6; x++)
            seatRanks[x] = -1;
        pendWins = 0;
        // The BetRequest is applied to game.state before the TableController is created. It turns
        // rebuys off and sets mode 2, the room's seat limit and the tourney variant.
        boolean skipAnim = game.state.tourney.skipIntro;
        BetRequest betPlan = new BetRequest(game);
        betPlan.skipIntro = skipAnim;
        betPlan.allowRebuy = false;
        betPlan.mode = 2;
        betPlan.seatLimit = (byte) game.state.roomConfig.seatLimit;
        betPlan.variantId = game.state.tourney.variantId;
        game.state.apply(betPlan);
        currentHand = new TableController(game);
        game.showScreen((short) 106);
        String opponentName = "NoName";
        // Every slot needs a non-null name before the uniqueness loop below runs, because that
        // loop calls compareTo on all 30 entries. "NoName" fills the opponent slots for now.
        for (byte x = 0; x < 30; x++) {
            if (x == 0)
                playerNames[x] = game.state.playerName;
            else
                playerNames[x] = "NoName";
            // Everyone, the player included, begins the tourney with the same stack, equal to the
            // entry fee.
            chips[x] = game.state.roomConfig.entryFee;
            seatFlags[x] = 0;
        }
        for (byte x = 0; x < 10; x++) {
            for (byte y = 0; y < 6; y++) {
                seatOrder[x][y] = 0;
            }
        }
        // A savedSeat of 9999 means there is no saved value, so defaultSeat is used instead;
        // either value is cast to a byte.
        if (game.state.savedSeat != 9999)
            seatFlags[0] = (byte) game.state.savedSeat;
        else
            seatFlags[0] = (byte) game.state.defaultSeat;
        for (byte x = 0; x < 30; x++) {
            if (x != 0) {
                boolean available;
                // Draw random names until one is not taken yet
                do  {
                    available = false;
                    if (!available) {
                        available = true;
                        opponentName = currentHand.randomName();
                    }
                    for(byte y = 0; y < 30; y++) {
                        if(playerNames[y].compareTo(opponentName) == 0)
                            available = false;
                    }

                } while(!available);
                playerNames[x] = opponentName;
            } else {
                playerNames[x] = game.state.playerName;
            }
            // A style is drawn for every slot, but only opponents keep it; slot 0 keeps the seat
            // value set above.
            int style = CardDeck.randomInt(12);
            if(x != 0)
                seatFlags[x] = (byte)style;
        }
        // Relies on saveVersion being 0 here, so the layout follows betCount1.
        buildSeatOrder();
    }

    /**
     * Enters the hand controller, then shows a screen chosen by room index. Rooms 0 to 9 map to
     * screens 81 to 90 in order, so room 4 shows 85; any other index falls back to 81.
     */
    public final void onEnter() {
        currentHand.enter();
        short stubIndex = game.state.roomConfig.roomIndex;
        switch(stubIndex) {
            case 0:
                game.showScreen((short) 81);
                return;
            case 1:
                game.showScreen((short) 82);
                return;
            case 2:
                game.showScreen((short) 83);
                return;
            case 3:
                game.showScreen((short) 84);
                return;
            case 4:
                game.showScreen((short) 85);
                return;
            case 5:
                game.showScreen((short) 86);
                return;
            case 6:
                game.showScreen((short) 87);
                return;
            case 7:
                game.showScreen((short) 88);
                return;
            case 8:
                game.showScreen((short) 89);
                return;
            case 9:
                game.showScreen((short) 90);
                return;
            default:
                game.showScreen((short) 81);
                break;
        }
    }

    /**
     * Saves and tears down the hand before leaving, with two exceptions. In stage 1 the resume
     * prompt is open, and saving would overwrite the stored tourney with the fresh field from the
     * constructor. In stage 7 the tourney has ended and its save is already gone. saveState reads
     * currentHand, so it must run before exit() and before the field is nulled. The screen calls
     * and GameCanvas.shutdown() run in every case.
     */
    public final void onExit() {
        if(currentHand != null) {
            if(activeStage != STAGE_GREETING_ACTIVE) {
                if(activeStage != STAGE_NOTENOUGHCASH) {
                    saveState();
                    currentHand.exit();
                    currentHand = null;
                }
            }
        }
        game.showScreen((short) 106);
        game.showScreen((short) 108);
        game.endBlock((short) 680);
        game.showScreen((short) 711);
        game.flush();
        GameCanvas.shutdown();
    }

    /**
     * Brings the field up to date after a round. It copies stacks back from the six table seats,
     * then moves empty stacks out of slots 0 to 5 by swapping them with slots taken from the end
     * of the array. Finally it orders slots 1 to 29 by stack, largest first; slot 0 is left out of
     * this sort.
     */
    private void sortPlayers() {
        if(currentHand != null) {
            for (byte x = 0; x < 6; x++) {
                // Seat x on the table holds the slot stored in seatOrder[0][x], and that seat's
                // betAmount is taken as the slot's stack.
                chips[seatOrder[0][x]] = currentHand.table.seats[x].betAmount;
            }
        }
        // Move players without chips out of the first six slots
        for (byte x = 0; x < 6; x++) {
            // Each empty stack in the first six slots is swapped with slot 29 - pendWins. If that
            // tail slot is empty too, x is stepped back so the same slot is tried again against
            // the next tail slot. pendWins grows in both cases.
            if (chips[x] == 0 ) {
                byte y = (byte)(29 - pendWins);
                if (chips[y] == 0) {
                    x--;
                    pendWins++;
                } else {
                    String bob = playerNames[x];
                    int roy = chips[x];
                    byte larry = seatFlags[x];
                    playerNames[x] = playerNames[y];
                    chips[x] = chips[y];
                    seatFlags[x] = seatFlags[y];
                    playerNames[y] = bob;
                    chips[y] = roy;
                    seatFlags[y] = larry;
                    pendWins++;
                }
            }
        }
        // A descending bubble sort over slots 1 to 29. Each pass compares neighbours j and j+1 for
        // j from 1 to 28 and swaps them when the later one holds more chips. For example, stacks
        // 300, 500, 0 in slots 1 to 3 become 500, 300, 0 after the first pass.
        for(byte i = 1; i < 30; i++)
        {
            for(byte j = 1; j < 29; j++)
            {
                if(chips[j] < chips[j+1])
                {
                    String temp = playerNames[j];
                    int temp1 = chips[j];
                    byte temp2 = seatFlags[j];
                    playerNames[j] = playerNames[j+1];
                    chips[j] = chips[j+1];
                    seatFlags[j] = seatFlags[j+1];
                    playerNames[j+1] = temp;
                    chips[j+1] = temp1;
                    seatFlags[j+1] = temp2;
                }
            }
        }

    }

    /**
     * Numbers the seats for getSeatCount() tables. Seat 0 of table 0 stays slot 0 for the player,
     * and every other seat gets the next slot index counting up from 1. With two tables, row 0
     * becomes 0 to 5 and row 1 becomes 6 to 11; rows past the count keep their old values.
     */
    private void buildSeatOrder() {
        seatOrder[0][0] = 0;
        byte opponentIndex = 1;
        byte pageCount = getSeatCount();
        for(byte x = 0; x < pageCount; x++) {
            for(byte y = 0; y < 6; y++) {
                if(x != 0 || y != 0) {
                    seatOrder[x][y] = opponentIndex;
                    opponentIndex++;
                }
            }
        }
    }

    /**
     * Returns the base file name for a room's saved tourney. Rooms 0 to 9 each get their own key,
     * any other non-negative index shares the default key, and a negative index returns a single
     * space. saveState and clearSavedState append "_game" and "_players" to this key for the other
     * two files.
     */
    public static String tourneyKey(int inP) {
        if(inP < 0)
            return " ";
        String saveKey = "";
        switch(inP) {
            case 0:
            saveKey = "tdone";
            break;
            case 1:
            saveKey = "tdtwo";
            break;
            case 2:
            saveKey = "tdthree";
            break;
            case 3:
            saveKey = "tdfour";
            break;
            case 4:
            saveKey = "tdfive";
            break;
            case 5:
            saveKey = "tdsix";
            break;
            case 6:
            saveKey = "tdseven";
            break;
            case 7:
            saveKey = "tdeight";
            break;
            case 8:
            saveKey = "tdnine";
            break;
            case 9:
            saveKey = "tdten";
            break;
            default:
            saveKey = "tone";
            break;
        }
        return saveKey;
    }

    /**
     * Reports whether a save stream opens under the given name, closing it straight away; a failed
     * close is ignored and does not change the result. With saves disabled it returns false
     * without touching storage.
     */
    private static boolean hasSaveFile(String saveName) {
        if(AppConfig.disableSaves)
            return false;
        DataInputStream dataStream = null;
        boolean result = false;
        if((dataStream = GameCanvas.openInput(saveName)) != null) {
            try {
                dataStream.close();
            } catch(Exception ee) {}
            result = true;
        }
        return result;
    }

    /**
     * Drops the saved tourney for the current room. It clears the room's bit in roomsDone, saves
     * game.state and deletes all three files. For room 3 the mask is ~(1 << 3) = ~8, which clears
     * bit 3 and leaves every other bit as it was.
     */
    private void clearSavedState() {
        String saveKey = tourneyKey(game.state.roomConfig.roomIndex);
        game.state.roomsDone &= ~(1 << game.state.roomConfig.roomIndex);
        game.state.save();
        GameCanvas.deleteFile(saveKey);
        GameCanvas.deleteFile(new StringBuffer().append(saveKey).append("_game").toString());
        GameCanvas.deleteFile(new StringBuffer().append(saveKey).append("_players").toString());
    }

    /**
     * Writes the tourney to three files: the header and field under tourneyKey, and, when a hand
     * exists, the controller and table under "_game" and the seats, board and deck under
     * "_players". In stage 7 it clears the save instead. In stages 4 and 8 it writes only when the
     * room's bit is in the mask, cells.isOpen is false, countActive() is at most 1 and seat 0
     * holds chips; in any other case those stages clear.
     */
    private void saveState() {
        CellModel cells = new CellModel(game);
        short bindx = game.state.roomConfig.roomIndex;

        // Rooms whose tourney ends with a heads-up match
        boolean isLocked = ((1 << bindx) & 804) != 0;
        // The mask test picks out rooms by bit. Room 2 gives 1 << 2 = 4, and 4 & 804 = 4, so it
        // passes; room 0 gives 1 & 804 = 0, so it fails. Every stage other than 4 and 8 enters
        // this block through the second clause, while those two can enter only through the first.
        if((isLocked
                && (currentHand.table.countActive() != 1 || currentHand.table.seats[0].betAmount != 0)
                && !cells.isOpen(bindx))
                || (activeStage != STAGE_WON && activeStage != STAGE_SHOW_PRIZE)) {
            // Stage 7 means the tourney is over, so nothing is kept.
            if(activeStage == STAGE_NOTENOUGHCASH) {
                clearSavedState();
                return;
            }
            // Together with the first clause of the outer test, this check leaves stages 4 and 8
            // writing only when seat 0 has chips and no more than one seat is active.
            if(isLocked) {
                if(activeStage == STAGE_WON || activeStage == STAGE_SHOW_PRIZE) {
                    if(currentHand.table.countActive() > 1 || currentHand.table.seats[0].betAmount == 0) {
                        clearSavedState();
                        return;
                    }
                }
            }
            // Any open menu on the hand is closed before the snapshot is written.
            if(currentHand != null && currentHand.menuOpen)
                currentHand.endMenu();
            // roomsDone gets this room's bit whenever the files are written, and clearSavedState
            // removes it, so the bit follows whether the room has a stored tourney. game.state is
            // saved before the files are written.
            game.state.roomsDone |= 1 << bindx;
            game.state.save();
            String saveName = tourneyKey(bindx);
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream(2048);
                DataOutputStream stream = new DataOutputStream(output);
                // Header file layout: a short round counter, boolean tableStarted, int stage, 29
                // names, 30 stacks, 30 flags, 60 seatOrder bytes, seatsLeft, six seatRanks, and a
                // boolean telling whether the hand files follow. Any change here must be mirrored
                // in the stage 1 loader and in readSavedRound, which reads the first three values.
                stream.writeShort(saveVersion);
                stream.writeBoolean(game.state.tourney.tableStarted);
                if(game.state.tourney.tableStarted && activeStage == STAGE_HEADSUP)
                    stream.writeInt(STAGE_HEADSUP);
                else
                    stream.writeInt(activeStage);
                // Slot 0 is not stored; the loader puts the current player name there.
                for(byte x = 1; x < 30; x++)
                    stream.writeUTF(playerNames[x]);
                for(byte x = 0; x < 30; x++)
                    stream.writeInt(chips[x]);
                for(byte x = 0; x < 30; x++)
                    stream.writeByte(seatFlags[x]);
                for(byte x = 0; x < 10; x++) {
                    for(byte y = 0; y < 6; y++) {
                        stream.writeByte(seatOrder[x][y]);
                    }
                }
                stream.writeByte(seatsLeft);
                for(byte j = 0; j < 6; j++)
                    stream.writeByte(seatRanks[j]);
                stream.writeBoolean(currentHand != null);
                // DataOutputStream writes straight into the ByteArrayOutputStream, so the buffer
                // already holds every byte when it is handed to writeFile before close().
                GameCanvas.writeFile(output, saveName);
                stream.close();
                if(currentHand != null) {
                    output = new ByteArrayOutputStream(2048);
                    stream = new DataOutputStream(output);
                    // "_game" layout: the controller's fields first, then the table's betting
                    // state, in exactly the order the loader reads them.
                    stream.writeBoolean(currentHand.ready);
                    stream.writeByte(currentHand.mode);
                    stream.writeByte(currentHand.stakeTier);
                    stream.writeByte(currentHand.tierLevel);
                    stream.writeByte(currentHand.mySeat);
                    stream.writeInt(currentHand.startingChips);
                    stream.writeUTF(currentHand.playerName);
                    stream.writeBoolean(currentHand.muted);
                    stream.writeBoolean(currentHand.hidden);
                    TableState table = currentHand.table;
                    stream.writeInt(table.roundId);
                    stream.writeByte(table.phase);
                    stream.writeInt(table.timer);
                    stream.writeInt(table.pot);
                    stream.writeBoolean(table.dealt);
                    stream.writeInt(table.minBet);
                    stream.writeInt(table.maxBet);
                    stream.writeInt(table.ante);
                    stream.writeInt(table.blindLevel);
                    stream.writeByte(table.actingSeat);
                    // A negative seat index is stored as 7, and the loader turns any value above 6
                    // back into -1. The same rule covers lastRaiser, lastAggressor, nextSeat,
                    // prevSeat and lastSeat.
                    if(table.firstToAct < 0)
                        stream.writeByte(7);
                    else
                        stream.writeByte(table.firstToAct);
                    if(table.lastRaiser < 0)
                        stream.writeByte(7);
                    else
                        stream.writeByte(table.lastRaiser);
                    stream.writeInt(table.smallBlind);
                    stream.writeInt(table.bigBlind);
                    stream.writeInt(table.callAmount);
                    stream.writeInt(table.currentBet);
                    for(byte x = 0; x < 6; x++)
                        stream.writeInt(table.stackLimits[x]);
                    if(table.lastAggressor < 0)
                        stream.writeByte(7);
                    else
                        stream.writeByte(table.lastAggressor);
                    stream.writeInt(table.sideA);
                    stream.writeInt(table.sideB);
                    stream.writeInt(table.sideC);
                    for(byte x = 0; x < 5; x++)
                        stream.writeInt(table.roundBets[x]);
                    for(byte x = 0; x < 5; x++)
                        stream.writeInt(table.roundStacks[x]);
                    for(byte x = 0; x < 5; x++)
                        for(byte y = 0; y < 6; y++)
                            stream.writeByte(table.seatBets[x][y]);
                    // A negative dealer button, turn timer or turn limit is stored as 0 and read
                    // back as 0, so these three values come back non-negative.
                    if(table.dealerButton < 0)
                        stream.writeByte(0);
                    else
                        stream.writeByte(table.dealerButton);
                    if(table.turnTimer < 0)
                        stream.writeInt(0);
                    else
                        stream.writeInt(table.turnTimer);
                    if(table.turnLimit < 0)
                        stream.writeInt(0);
                    else
                        stream.writeInt(table.turnLimit);
                    if(table.nextSeat < 0)
                        stream.writeByte(7);
                    else
                        stream.writeByte(table.nextSeat);
                    if(table.prevSeat < 0)
                        stream.writeByte(7);
                    else
                        stream.writeByte(table.prevSeat);
                    if(table.lastSeat < 0)
                        stream.writeByte(7);
                    else
                        stream.writeByte(table.lastSeat);
                    stream.writeBoolean(table.allIn);
                    stream.writeBoolean(table.showdown);
                    for(byte x = 0; x < 6; x++)
                        stream.writeBoolean(table.folded[x]);
                    stream.writeBoolean(table.bettingDone);
                    GameCanvas.writeFile(output, new StringBuffer().append(saveName).append("_game").toString());
                    stream.close();
                    output = new ByteArrayOutputStream(2048);
                    stream = new DataOutputStream(output);
                    // "_players" layout. For each of the six seats: label, stack, position, two
                    // flags, bet, state, dealt-card count, ready flag, pot, the dealt cards, five
                    // hole cards, the bettor total and five bettor parts. After the seats come the
                    // board count and board cards, then the deck cursor and all 52 deck entries.
                    for(byte x = 0; x < 6; x++) {
                        PlayerSeat seat = currentHand.table.seats[x];
                        stream.writeUTF(seat.betPlateLabel);
                        stream.writeInt(seat.betAmount);
                        stream.writeByte((byte)seat.seatPosition);
                        stream.writeBoolean(seat.inRound);
                        stream.writeBoolean(seat.waiting);
                        // A negative rawBet is stored as 1, and the loader reads 1 back as -1.
                        if(seat.rawBet < 0)
                            stream.writeInt(1);
                        else
                            stream.writeInt(seat.rawBet);
                        stream.writeInt(seat.state);
                        stream.writeInt(seat.cardsDealt);
                        stream.writeBoolean(seat.ready);
                        stream.writeInt(seat.pot);
                        // Exactly cardsDealt values are written here, and the loader uses the
                        // count it read earlier to know how many to read back. The count must
                        // therefore be written before the cards.
                        for(byte y = 0; y < seat.cardsDealt; y++)
                        {
                            byte z = seat.dealtCards[y];
                            // A -1 is stored as 53. On load, hole card and part values above 52
                            // become -1, and dealt or board values outside 0 to 51 are not added
                            // back.
                            if(z == -1)
                                z = 53;
                            stream.writeInt(z);
                        }
                        for(byte i = 0; i < 5; i++) {
                            if(seat.holeCards[i] == -1)
                                stream.writeInt(53);
                            else
                                stream.writeInt(seat.holeCards[i]);
                        }
                        // A bettor total of -1 is stored as 10, which the loader maps back to -1.
                        if(seat.bettor.total == -1)
                            stream.writeInt(10);
                        else
                            stream.writeInt(seat.bettor.total);
                        for(byte i = 0; i < 5; i++) {
                            if(seat.bettor.parts[i] == -1)
                                stream.writeInt(53);
                            else
                                stream.writeInt(seat.bettor.parts[i]);
                        }
                    }
                    CardHand board = currentHand.table.board;
                    stream.writeInt(board.cardCount);
                    for(byte j = 0; j < board.cardCount; j++)
                        stream.writeInt(board.cardIds[j]);
                    // Storing the whole deck order together with the cursor lets a loaded hand
                    // draw the same cards it would have drawn before saving.
                    CardDeck deckref = currentHand.table.deck;
                    stream.writeInt(deckref.cursor);
                    for(byte j = 0; j < 52; j++)
                        stream.writeInt(deckref.order[j]);
                    GameCanvas.writeFile(output, new StringBuffer().append(saveName).append("_players").toString());
                    stream.close();
                }
            }
            catch(Exception e) {
                // A failed write is only logged. By then roomsDone has already been set and saved,
                // and any file written before the failure stays on storage.
                System.out.println("error saving tourney game data");
                e.printStackTrace();
            }
            return;
        }
        // Reached in stages 4 and 8 when the first clause of the outer test fails.
        clearSavedState();
    }

    /**
     * Peeks at the stored stage without loading the tourney: it skips the round counter and
     * tableStarted and returns the stage int. It returns 0 when no file opens, when saves are
     * disabled, or when reading fails.
     */
    private int readSavedRound() {
        DataInputStream stream = GameCanvas.openInput(tourneyKey(game.state.roomConfig.roomIndex));
        int challengeIndex = 0;
        if(stream != null) {
            if(!AppConfig.disableSaves) {
                try {
                    stream.readShort();
                    stream.readBoolean();
                    challengeIndex = stream.readInt();
                    stream.close();
                }
                catch(Exception e) {
                    challengeIndex = 0;
                    System.out.println("error reading the saved tourney state");
                    e.printStackTrace();
                }
                return challengeIndex;
            }
        }
        return 0;
    }

    // Highest player count that may still advance from the current round
    private byte getRoundLimit() {
        // Rounds 0 to 4 use betLimit1 to betLimit5, and any later round keeps 1. onResume advances
        // the round when the active count is at or below this value. The int is cut to a byte on
        // return.
        int count = 1;
        switch(saveVersion) {
            case 0:
                count = game.state.roomConfig.betLimit1;
            break;

            case 1:
                count = game.state.roomConfig.betLimit2;
            break;

            case 2:
                count = game.state.roomConfig.betLimit3;
            break;

            case 3:
                count = game.state.roomConfig.betLimit4;
            break;

            case 4:
                count = game.state.roomConfig.betLimit5;
            break;
            default:
            break;
        }
        return (byte)count;
    }

    /**
     * Returns the number of six-seat tables in the current round. Rounds 0 to 4 use betCount1 to
     * betCount5, and later rounds give 0. buildSeatOrder fills this many rows, a value of 1 marks
     * the final table in onResume, and 0 skips the payout step there.
     */
    public final byte getSeatCount() {
        int count = 0;
        switch(saveVersion) {
            case 0:
                count = game.state.roomConfig.betCount1;
            break;
            case 1:
                count = game.state.roomConfig.betCount2;
            break;
            case 2:
                count = game.state.roomConfig.betCount3;
            break;
            case 3:
                count = game.state.roomConfig.betCount4;
            break;
            case 4:
                count = game.state.roomConfig.betCount5;
            break;
            default:
            break;
        }
        return (byte)count;
    }

    /**
     * Stage 0 either offers to continue a stored tourney or starts a fresh one. Stages 2 and 6
     * pass control to the hand until its table reaches phase 16. At that point they pay out, start
     * the next round, show a result screen or return the table to phase 1. Other stages do nothing
     * here.
     */
    public final void onResume() {
        // Stays -1 when there is no table, so it can never equal 16.
        byte subState = -1;
        short bindx = game.state.roomConfig.roomIndex;
        if(currentHand != null) {
            if(currentHand.table != null)
                subState = currentHand.table.phase;
        }
        // The case labels are stage numbers: 0 greeting, 2 table play, 6 heads-up.
        switch(activeStage) {
            case 0: {
                // A stored tourney is offered only when the room is not locked and its file opens.
                // The prompt text depends on the stored stage and on whether the player is short
                // of cash, meaning cash is below the fee while the fee exceeds minBets[0]. With
                // cash 100, fee 500 and minBets[0] 200, the player counts as short.
                if(!game.state.roomConfig.locked && hasSaveFile(tourneyKey(game.state.roomConfig.roomIndex))) {
                    game.showScreen((short) 105);
                    int cash = game.state.cash;
                    int fee = game.state.roomConfig.entryFee;
                    int round = readSavedRound();
                    ChipValues values = new ChipValues(game);
                    // Stored stages other than 6, 7 and 8 get one pair of texts, and stage 6 gets
                    // a second pair. Stage 8 reaches the last branch and ends up with the same
                    // pair as the first branch. A stored stage 7 matches no branch and sets no
                    // texts.
                    if(round != 6 && round != 8 && round != 7) {
                        if(cash < fee && fee > values.minBets[0]) {
                            if(cash < fee && fee > values.minBets[0]) {
                                game.setText(679, game.texts[433]);
                                game.setText(676, game.texts[19]);
                            }
                        } else {
                            game.setText(679, game.texts[191]);
                            game.setText(676, game.texts[193]);
                        }
                    } else if(round != 8 && round != 7) {
                        if(cash < fee && fee > values.minBets[0]) {
                            game.setText(679, game.texts[619]);
                            game.setText(676, game.texts[19]);
                        } else {
                            game.setText(679, game.texts[618]);
                            game.setText(676, game.texts[193]);
                        }
                    } else if(round >= 8) {
                        CellModel cells = new CellModel(game);
                        if(((1 << bindx) & 804) != 0 && !cells.isOpen(bindx) && round != 7 && round != 8) {
                            if(cash < fee && fee > values.minBets[0]) {
                                game.setText(679, game.texts[619]);
                                game.setText(676, game.texts[19]);
                            } else {
                                game.setText(679, game.texts[618]);
                                game.setText(676, game.texts[193]);
                            }
                        } else if(cash < fee && fee > values.minBets[0]) {
                            if(cash < fee && fee > values.minBets[0]) {
                                game.setText(679, game.texts[433]);
                                game.setText(676, game.texts[19]);
                            }
                        } else {
                            game.setText(679, game.texts[191]);
                            game.setText(676, game.texts[193]);
                        }
                    }
                    // The prompt is shown and the stage moves to 1, where onKeyPressed waits for
                    // the resume, restart or leave key.
                    game.beginBlock((short) 697);
                    game.setText(675, game.texts[192]);
                    game.beginBlock((short) 698);
                    game.showScreen((short) 710);
                    activeStage = STAGE_GREETING_ACTIVE;
                    return;
                }
                // Fresh start: round 0, with seats filled from row 0 of seatOrder. The player
                // takes seat 0 with state 0 and opponents take state 2. Any leftover save for the
                // room is then deleted.
                saveVersion = 0;
                for(char seat = '\0'; seat < 6; seat++) {
                    int state = seat == 0 ? 0 : 2;
                    currentHand.table.seats[seat].start(playerNames[seatOrder[0][seat]], (byte)state, chips[seatOrder[0][seat]], seatFlags[seatOrder[0][seat]]);
                }
                activeStage = STAGE_PLAYER_NAMES;
                clearSavedState();
                return;
            }
            case 2:
            case 6: {
                if(currentHand != null) {
                    // Any phase other than 16 means the hand is still running, so the resume is
                    // passed to the controller.
                    if(subState != 16) {
                        currentHand.onResume();
                        return;
                    }
                    // tally is the number of active seats, and bet is the player's stack in seat
                    // 0.
                    int tally = currentHand.table.countActive();
                    int bet = currentHand.table.seats[0].betAmount;
                    // The player is out during normal play. On the final table the payout depends
                    // on how many players remain: tally 1 to 4 pays raiseStep1 to raiseStep4, and
                    // any other count pays 0. For example, tally 2 adds raiseStep2 to cash. The
                    // standings screen follows in stage 8.
                    if(bet <= 0 && activeStage == STAGE_PLAYER_NAMES) {
                        if(getSeatCount() == 1) {
                            int newPot;
                            switch (tally) {
                            case 1:
                                newPot = game.state.roomConfig.raiseStep1;
                                break;
                            case 2:
                                newPot = game.state.roomConfig.raiseStep2;
                                break;
                            case 3:
                                newPot = game.state.roomConfig.raiseStep3;
                                break;
                            case 4:
                                newPot = game.state.roomConfig.raiseStep4;
                                break;
                            default:
                                newPot = 0;
                                break;
                            }
                            game.state.cash += newPot;
                            game.state.save();
                        }
                        seatPlayers();
                        activeStage = STAGE_WON;
                        return;
                    }
                    // This block runs unless the match is heads-up or tableStarted is set while
                    // exactly one seat is active. That case falls through to the end-of-heads-up
                    // code below.
                    if(activeStage != STAGE_HEADSUP && !game.state.tourney.tableStarted || tally != 1) {
                        // The two size tests reduce to tally at or below getRoundLimit(), or tally
                        // equal to 1. If they fail, the table goes back to phase 1, so later
                        // resumes are passed to the hand again.
                        if(activeStage != STAGE_HEADSUP && !game.state.tourney.tableStarted
                                && (tally <= getRoundLimit() || tally == 1) && (tally <= 1 || tally <= getRoundLimit())) {
                            // Sole survivor on the final table. A player with chips gets the prize
                            // and the room's bit in roomsWon; a result text for the room is then
                            // shown and the stage moves to 4.
                            if(tally == 1 && getSeatCount() == 1) {
                                if(currentHand.table.seats[0].betAmount > 0) {
                                    game.state.cash += game.state.roomConfig.prize;
                                    game.state.roomsWon |= (1 << game.state.roomConfig.roomIndex);
                                    game.state.save();
                                }
                                if(game.images[0] != null)
                                    game.images[0] = null;
                                // Rooms 0 to 9 use text 149 plus the room index, so room 5 uses
                                // 154; any other index keeps 149.
                                int textID = 149;
                                short roomIndex = game.state.roomConfig.roomIndex;
                                switch (roomIndex) {
                                case 0:
                                    textID = 149;
                                    break;
                                case 1:
                                    textID = 150;
                                    break;
                                case 2:
                                    textID = 151;
                                    break;
                                case 3:
                                    textID = 152;
                                    break;
                                case 4:
                                    textID = 153;
                                    break;
                                case 5:
                                    textID = 154;
                                    break;
                                case 6:
                                    textID = 155;
                                    break;
                                case 7:
                                    textID = 156;
                                    break;
                                case 8:
                                    textID = 157;
                                    break;
                                case 9:
                                    textID = 158;
                                    break;
                                default:
                                    break;
                                }
                                game.setText(675, game.texts[3]);
                                game.beginBlock((short) 697);
                                game.setText(676, " ");
                                game.setText(679, game.texts[textID]);
                                game.showScreen((short) 710);
                                CellModel cells = new CellModel(game);
                                // Same keep-or-clear rule as in saveState and seatPlayers. The
                                // save stays only for a masked room whose cell is not open, when
                                // the player alone remains with chips, so the later steps through
                                // stage 8 and stage 5 can be resumed.
                                if((((1 << roomIndex) & 804) != 0) && (currentHand.table.countActive() == 1) && (currentHand.table.seats[0].betAmount > 0) && !cells.isOpen(roomIndex))
                                    saveState();
                                else
                                    clearSavedState();
                                activeStage = STAGE_SHOW_PRIZE;
                                return;
                            }
                            // The round is over with few enough players left. The round counter
                            // advances, and if the new round has tables, the field is sorted and
                            // winnings are handed out before the next table is seated.
                            if(tally <= getRoundLimit() && getSeatCount() >= 1) {
                                pendWins = 0;
                                saveVersion++;
                                byte opponentCount = getSeatCount();
                                if(opponentCount != 0) {
                                    sortPlayers();
                                    // share is entryFee times the new round number, and winnings
                                    // is share times the number of seats that are out. With
                                    // entryFee 100, round 1 and two seats active, share is 100 and
                                    // winnings is 400. Each of slots 1 to 5 whose stack equals
                                    // share gets a random part of winnings while pendWins is above
                                    // 1; after that, a matching slot gets the current remainder
                                    // added.
                                    int share = game.state.roomConfig.entryFee * saveVersion;
                                    int winnings = share * (6 - currentHand.table.countActive());
                                    for(byte x = 1; x < 6; x++) {
                                        if(chips[x] == share) {
                                            if(pendWins > 1) {
                                                int used = CardDeck.randomInt(winnings);
                                                chips[x] += used;
                                                winnings -= used;
                                                pendWins--;
                                            } else {
                                                chips[x] += winnings;
                                            }
                                        }
                                    }
                                    // Standings are cleared for the new round.
                                    seatsLeft = 5;
                                    for(byte i = 0; i < 6; i++)
                                        seatRanks[i] = -1;
                                }
                                // seatOrder is rebuilt for the new round's table count. The old
                                // controller is exited before a new one is created and entered.
                                buildSeatOrder();
                                if(currentHand != null) {
                                    currentHand.exit();
                                    currentHand = null;
                                }
                                currentHand = new TableController(game);
                                game.showScreen((short) 106);
                                currentHand.enter();
                                currentHand.menuOpen = true;
                                // Slot 0 is reset to the player's name before the six seats are
                                // started from row 0.
                                playerNames[0] = game.state.playerName;
                                for(byte x = 0; x < 6; x++) {
                                    int state = x == 0 ? 0 : 2;
                                    currentHand.table.seats[x].start(playerNames[seatOrder[0][x]], (byte)state, chips[seatOrder[0][x]], seatFlags[seatOrder[0][x]]);
                                }
                                currentHand.menuOpen = true;
                                if(game.images[0] != null)
                                    game.images[0] = null;
                                String headline = game.texts[189];
                                int indx;
                                // Headline text 189 is followed by two spaces and one of 25
                                // suffixes. A draw d from 1 to 24 uses text 194 + d, and any other
                                // draw uses 194; a draw of 7 gives text 201.
                                switch (CardDeck.randomInt(25)) {
                                case 1:
                                    indx = 195;
                                    break;
                                case 2:
                                    indx = 196;
                                    break;
                                case 3:
                                    indx = 197;
                                    break;
                                case 4:
                                    indx = 198;
                                    break;
                                case 5:
                                    indx = 199;
                                    break;
                                case 6:
                                    indx = 200;
                                    break;
                                case 7:
                                    indx = 201;
                                    break;
                                case 8:
                                    indx = 202;
                                    break;
                                case 9:
                                    indx = 203;
                                    break;
                                case 10:
                                    indx = 204;
                                    break;
                                case 11:
                                    indx = 205;
                                    break;
                                case 12:
                                    indx = 206;
                                    break;
                                case 13:
                                    indx = 207;
                                    break;
                                case 14:
                                    indx = 208;
                                    break;
                                case 15:
                                    indx = 209;
                                    break;
                                case 16:
                                    indx = 210;
                                    break;
                                case 17:
                                    indx = 211;
                                    break;
                                case 18:
                                    indx = 212;
                                    break;
                                case 19:
                                    indx = 213;
                                    break;
                                case 20:
                                    indx = 214;
                                    break;
                                case 21:
                                    indx = 215;
                                    break;
                                case 22:
                                    indx = 216;
                                    break;
                                case 23:
                                    indx = 217;
                                    break;
                                case 24:
                                    indx = 218;
                                    break;
                                default:
                                    indx = 194;
                                    break;
                                }
                                game.setText(675, game.texts[3]);
                                game.setText(676, " ");
                                headline = new StringBuffer().append(headline).append("  ").append(game.texts[indx]).toString();
                                game.setText(679, headline);
                                game.showScreen((short) 710);
                                game.showScreen((short) 105);
                                // saveState runs while the stage is still 2, before it becomes 3,
                                // so a stored copy of this point resumes into table play.
                                saveState();
                                activeStage = STAGE_SHOW_PLAYERS;
                                return;
                            }
                            // Too many players are left for this round; phase 1 sends later
                            // resumes back to the hand.
                            currentHand.table.phase = 1;
                            return;
                        }
                        currentHand.table.phase = 1;
                        break;
                    }
                    // Heads-up match is over
                    if(currentHand.table.seats[0].betAmount > 0) {
                        // The heads-up match ended with one seat active and the player holding
                        // chips. The room's cell is selected and refreshed, a win text is shown,
                        // and cash grows by 250 times a count from readCost. For rooms 0 to 8,
                        // room i uses text 161 + 3i and cost id 662 + 2i: room 3 uses 170 and 668,
                        // and a count of 2 adds 500. Room 9 uses text 188 and adds nothing.
                        byte indx = (byte)game.state.roomConfig.roomIndex;
                        CellModel cells = new CellModel(game);
                        cells.select(indx);
                        cells.refresh();
                        short mcount = 0;
                        int textID = 0;
                        switch (indx) {
                        case 0:
                            textID = 161;
                            mcount = game.readCost((short) 662, (byte)4);
                            break;
                        case 1:
                            textID = 164;
                            mcount = game.readCost((short) 664, (byte)4);
                            break;
                        case 2:
                            textID = 167;
                            mcount = game.readCost((short) 666, (byte)4);
                            break;
                        case 3:
                            textID = 170;
                            mcount = game.readCost((short) 668, (byte)4);
                            break;
                        case 4:
                            textID = 173;
                            mcount = game.readCost((short) 670, (byte)4);
                            break;
                        case 5:
                            textID = 176;
                            mcount = game.readCost((short) 672, (byte)4);
                            break;
                        case 6:
                            textID = 179;
                            mcount = game.readCost((short) 674, (byte)4);
                            break;
                        case 7:
                            textID = 182;
                            mcount = game.readCost((short) 676, (byte)4);
                            break;
                        case 8:
                            textID = 185;
                            mcount = game.readCost((short) 678, (byte)4);
                            break;
                        case 9:
                            textID = 188;
                            break;
                        default:
                            break;
                        }
                        game.state.cash += mcount * 250;
                        game.state.save();
                        game.setText(679, game.texts[textID]);
                        game.showScreen((short) 710);
                    } else {
                        if(game.images[0] != null)
                            game.images[0] = null;
                        // The player lost the heads-up match. Room i uses text 160 + 3i, so room 2
                        // shows 166.
                        int textID = 0;
                        switch (game.state.roomConfig.roomIndex) {
                        case 0:
                            textID = 160;
                            break;
                        case 1:
                            textID = 163;
                            break;
                        case 2:
                            textID = 166;
                            break;
                        case 3:
                            textID = 169;
                            break;
                        case 4:
                            textID = 172;
                            break;
                        case 5:
                            textID = 175;
                            break;
                        case 6:
                            textID = 178;
                            break;
                        case 7:
                            textID = 181;
                            break;
                        case 8:
                            textID = 184;
                            break;
                        case 9:
                            textID = 187;
                            break;
                        default:
                            break;
                        }
                        game.setText(679, game.texts[textID]);
                        game.showScreen((short) 710);
                    }
                    game.setText(675, game.texts[3]);
                    game.setText(676, " ");
                    // The tourney is over either way, so the save is deleted and the stage becomes
                    // 7, where the next key from the trio returns to the menu.
                    clearSavedState();
                    activeStage = STAGE_NOTENOUGHCASH;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Typed keys reach the hand only during table play and heads-up.
     */
    public final void onKeyTyped(int mkey) {
        switch(activeStage) {
            case 2:
            case 6:
                if(currentHand != null)
                    currentHand.onKeyTyped(mkey);
            break;
            default:
            break;
        }
    }

    /**
     * x is used as an event code. 16 closes the hand menu during play, 17 writes the save, and 18
     * or any other value does nothing. In the 16 case && binds tighter than ||, so the null check
     * applies only to the heads-up test.
     */
    public final void onSizeChanged(int x, int y) {
        switch(x) {
            case 16:
                if(activeStage == STAGE_PLAYER_NAMES || activeStage == STAGE_HEADSUP && currentHand != null) {
                    currentHand.showMenu(false);
                }
                break;
            case 17:
                saveState();
                break;
            case 18:
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches keys by stage. The keys 8388608, 67108864 and 131072 act alike and close the
     * prompts in stages 3, 4, 5, 7 and 8. In stage 1 they load the stored tourney, 16777216
     * restarts after paying the fee, and 33554432 leaves for the menu. Cases that break instead of
     * returning reach the shared exit at the end.
     */
    public final void onKeyPressed(int mkey) {
        GameState gstate = game.state;
        short bindx = gstate.roomConfig.roomIndex;
        switch (activeStage) {
            case 1: {
                if(mkey != 8388608 && mkey != 67108864 && mkey != 131072) {
                    if(mkey == 16777216) {
                        // Pay the entry fee again and start over
                        int cash = gstate.cash;
                        int fee = gstate.roomConfig.entryFee;
                        ChipValues values = new ChipValues(game);
                        // A restart needs cash at least equal to the fee. The fee is taken, the
                        // stored tourney is deleted, and row 0 of the constructor's field is
                        // seated at round 0.
                        if(cash >= fee) {
                            gstate.cash -= game.state.roomConfig.entryFee;
                            gstate.save();
                            clearSavedState();
                            game.setText(675, game.texts[3]);
                            game.endBlock((short) 698);
                            game.showScreen((short) 711);
                            game.showScreen((short) 107);
                            saveVersion = 0;
                            for(byte x = 0; x < 6; x++) {
                                int flag = x == 0 ? 0 : 2;
                                currentHand.table.seats[x].start(playerNames[seatOrder[0][x]], (byte)flag, chips[seatOrder[0][x]], seatFlags[seatOrder[0][x]]);
                            }
                            activeStage = STAGE_PLAYER_NAMES;
                            return;
                        }
                        // With too little cash, menuState is reset and the screen is chosen by
                        // whether the fee is at most minBets[0].
                        if(fee <= values.minBets[0]) {
                            gstate.menuState = 0;
                            game.showScreen((short) 16);
                            return;
                        }
                        gstate.menuState = 0;
                        game.showScreen((short) 13);
                        return;
                    }
                    // This key breaks out of the switch to the shared exit; every other key is
                    // ignored.
                    if(mkey == 33554432)
                        break;
                    return;
                }
                // Resume the saved tourney
                game.setText(675, game.texts[3]);
                game.setText(676, " ");
                game.endBlock((short) 698);
                game.showScreen((short) 711);
                try {
                    String saveName;
                    // Loads the stored tourney. The reads below must match the writes in saveState
                    // value for value, because the streams carry no field names.
                    byte buffer[] = GameCanvas.readFile(saveName = tourneyKey(game.state.roomConfig.roomIndex));
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(buffer));
                    // With saves disabled nothing is read and screen 13 is shown; the clean-up
                    // after the try still runs.
                    if(AppConfig.disableSaves) {
                        game.showScreen((short) 13);
                    } else {
                        saveVersion = stream.readShort();
                        game.state.tourney.tableStarted = stream.readBoolean();
                        activeStage = stream.readInt();
                        // Slot 0 is not in the file, so it takes the current player name.
                        playerNames[0] = game.state.playerName;
                        for(byte x = 1; x < 30; x++)
                            playerNames[x] = stream.readUTF();
                        for(byte x = 0; x < 30; x++)
                            chips[x] = stream.readInt();
                        for(byte x = 0; x < 30; x++)
                            seatFlags[x] = stream.readByte();
                        for(byte x = 0; x < 10; x++) {
                            for(byte y = 0; y < 6; y++) {
                                seatOrder[x][y] = stream.readByte();
                            }
                        }
                        seatsLeft = stream.readByte();
                        for(byte x = 0; x < 6; x++)
                            seatRanks[x] = stream.readByte();

                        // This flag decides whether the "_game" and "_players" files are read.
                        boolean savedGame = stream.readBoolean();
                        stream.close();
                        if(savedGame) {
                            buffer = GameCanvas.readFile(new StringBuffer().append(saveName).append("_game").toString());
                            DataInputStream stream2 = new DataInputStream(new ByteArrayInputStream(buffer));
                            if(currentHand != null)
                                currentHand = null;
                            // A fresh controller is entered first, and then its fields and table
                            // are overwritten from the file.
                            currentHand = new TableController(game);
                            game.showScreen((short) 106);
                            currentHand.enter();
                            currentHand.ready = stream2.readBoolean();
                            currentHand.mode = stream2.readByte();
                            currentHand.stakeTier = stream2.readByte();
                            currentHand.tierLevel = stream2.readByte();
                            currentHand.mySeat = stream2.readByte();
                            currentHand.startingChips = stream2.readInt();
                            currentHand.playerName = stream2.readUTF();
                            currentHand.muted = stream2.readBoolean();
                            currentHand.hidden = stream2.readBoolean();
                            TableState table = currentHand.table;
                            // The loaded table starts frozen and paused, with waitingAck and
                            // handOver cleared, before its betting fields are restored.
                            table.frozen = true;
                            table.paused = true;
                            table.waitingAck = false;
                            table.handOver = false;
                            table.roundId = stream2.readInt();
                            table.phase = stream2.readByte();
                            table.timer = stream2.readInt();
                            table.pot = stream2.readInt();
                            table.dealt = stream2.readBoolean();
                            table.minBet = stream2.readInt();
                            table.maxBet = stream2.readInt();
                            table.ante = stream2.readInt();
                            table.blindLevel = stream2.readInt();
                            table.actingSeat = stream2.readByte();
                            // The 7 written for a missing seat reads back as a value above 6 and
                            // becomes -1 again.
                            if((table.firstToAct = stream2.readByte()) > 6)
                                table.firstToAct = -1;
                            if((table.lastRaiser = stream2.readByte()) > 6)
                                table.lastRaiser = -1;
                            table.smallBlind = stream2.readInt();
                            table.bigBlind = stream2.readInt();
                            table.callAmount = stream2.readInt();
                            table.currentBet = stream2.readInt();
                            // Text 631 is refreshed with the restored current bet.
                            game.setText(631, game.formatChips(table.currentBet));
                            for(byte x = 0; x < 6; x++)
                                table.stackLimits[x] = stream2.readInt();
                            if((table.lastAggressor = stream2.readByte()) > 6)
                                table.lastAggressor = -1;
                            table.sideA = stream2.readInt();
                            table.sideB = stream2.readInt();
                            table.sideC = stream2.readInt();
                            for(byte x = 0; x < 5; x++)
                                table.roundBets[x] = stream2.readInt();
                            for(byte x = 0; x < 5; x++)
                                table.roundStacks[x] = stream2.readInt();
                            for(byte x = 0; x < 5; x++)
                                for(byte y = 0; y < 6; y++)
                                    table.seatBets[x][y] = stream2.readByte();
                            // These three were stored clamped to 0, so no sentinel conversion is
                            // needed here.
                            table.dealerButton = stream2.readByte();
                            table.turnTimer = stream2.readInt();
                            table.turnLimit = stream2.readInt();
                            if((table.nextSeat = stream2.readByte()) > 6)
                                table.nextSeat = -1;
                            if((table.prevSeat = stream2.readByte()) > 6)
                                table.prevSeat = -1;
                            if((table.lastSeat = stream2.readByte()) > 6)
                                table.lastSeat = -1;
                            table.allIn = stream2.readBoolean();
                            table.showdown = stream2.readBoolean();
                            for(byte x = 0; x < 6; x++)
                                table.folded[x] = stream2.readBoolean();
                            table.bettingDone = stream2.readBoolean();
                            stream2.close();
                            // recalc runs once the table fields are in place and before the seats
                            // are rebuilt.
                            table.recalc();
                            // The showdown flag, true in phase 2, is passed to every addCard call
                            // below for seat and board cards.
                            boolean isShowdown = table.phase == 2;
                            // Scratch arrays for the hole cards and bettor parts of the seat being
                            // read; they are refilled for each seat.
                            int holeCards[] = new int[5];
                            for(byte x = 0; x < 5; x++)
                                holeCards[x] = 0;
                            int parts[] = new int[5];
                            for(byte x = 0; x < 5; x++)
                                holeCards[x] = 0;
                            buffer = GameCanvas.readFile(new StringBuffer().append(saveName).append("_players").toString());
                            DataInputStream stream3 = new DataInputStream(new ByteArrayInputStream(buffer));
                            for(byte x = 0; x < 6; x++) {
                                // card1 and card2 start at -1, so a seat with fewer dealt cards
                                // has its missing ones marked -1 below. When cardsDealt is above
                                // 2, each later value replaces card2.
                                int card1 = -1;
                                int card2 = -1;
                                String name = stream3.readUTF();
                                int amount = stream3.readInt();
                                byte slot = stream3.readByte();
                                boolean dealt = stream3.readBoolean();
                                boolean autoFold = stream3.readBoolean();
                                int rawBet;
                                if((rawBet = stream3.readInt()) == 1)
                                    rawBet = -1;
                                int seatState = stream3.readInt();
                                int cardsDealt = stream3.readInt();
                                boolean ended = stream3.readBoolean();
                                int mbet = stream3.readInt();
                                for(byte y = 0; y < cardsDealt; y++)
                                {
                                    if(y == 0)
                                        card1 = stream3.readInt();
                                    else
                                        card2 = stream3.readInt();
                                }
                                for(byte y = 0; y < 5; y++) {
                                    holeCards[y] = stream3.readInt();
                                    if(holeCards[y] > 52)
                                        holeCards[y] = -1;
                                }
                                int total;
                                if((total = stream3.readInt()) == 10)
                                    total = -1;
                                for(byte y = 0; y < 5; y++) {
                                    parts[y] = stream3.readInt();
                                    if(parts[y] > 52)
                                        parts[y] = -1;
                                }
                                // A seat that is neither in the round nor waiting only gets its
                                // label back. Every other seat is replaced by a new PlayerSeat,
                                // started with its stored stack and position, then given its
                                // stored flags, bet, state, pot, cards and bettor values.
                                if(!dealt && !autoFold) {
                                    currentHand.table.seats[x].betPlateLabel = name;
                                } else {
                                    if(currentHand.table.seats[x] != null)
                                        currentHand.table.seats[x] = null;
                                    PlayerSeat newSeat = new PlayerSeat(currentHand.table, x);
                                    newSeat.start(name, (byte)(x == 0 ? 0 : 2), amount, slot);
                                    // cardsDealt is zeroed before the stored cards are added back
                                    // through addCard, and stack is set to -1.
                                    newSeat.cardsDealt = 0;
                                    newSeat.inRound = dealt;
                                    newSeat.waiting = autoFold;
                                    newSeat.rawBet = rawBet;
                                    newSeat.state = seatState;
                                    newSeat.getBetPlateName(rawBet);
                                    newSeat.ready = ended;
                                    newSeat.pot = mbet;
                                    newSeat.stack = -1;
                                    // Only ids 0 to 51 are added as cards; any other value marks
                                    // the slot -1.
                                    if(card1 > -1 && card1 < 52)
                                        newSeat.addCard(card1, isShowdown);
                                    else
                                        newSeat.dealtCards[0] = -1;
                                    if(card2 > -1 && card2 < 52)
                                        newSeat.addCard(card2, isShowdown);
                                    else
                                        newSeat.dealtCards[1] = -1;
                                    for(byte y = 0; y < 5; y++)
                                        newSeat.holeCards[y] = (byte)holeCards[y];

                                    newSeat.bettor.total = total;
                                    for(byte y = 0; y < 5; y++)
                                        newSeat.bettor.parts[y] = parts[y];

                                    // Waiting seats refresh their cards with false, and all others
                                    // with true.
                                    if(autoFold)
                                        newSeat.refreshCards(false);
                                    else
                                        newSeat.refreshCards(true);
                                    currentHand.table.seats[x] = newSeat;
                                }
                            }
                            int cardCount = stream3.readInt();
                            CardHand board = currentHand.table.board;
                            // The board is rebuilt through addCard starting from an empty count.
                            // An invalid id is written as -1 at its position instead.
                            board.cardCount = 0;
                            for(byte j = 0; j < cardCount; j++)
                            {
                                int nextCard;
                                if((nextCard = stream3.readInt()) > -1 && nextCard < 52)
                                    board.addCard((byte)nextCard, isShowdown);
                                else
                                    board.cardIds[j] = -1;
                            }

                            CardDeck deckref = currentHand.table.deck;
                            deckref.cursor = stream3.readInt();
                            for(byte j = 0; j < 52; j++)
                                deckref.order[j] = stream3.readInt();

                            // reseat runs after the seats, board and deck are back in place.
                            currentHand.table.reseat();
                            // Phase 12 restarts betting with the timer at 150, stepped down once
                            // to 149, then prompts the next seat. Phase 15 sets the timer to 150
                            // and prompts a raise. Other phases are left as loaded.
                            switch (table.phase) {
                                case 12:
                                table.timer = 150;
                                table.timer--;
                                table.startBetting();
                                table.promptNext();
                                break;
                                case 15:
                                table.timer = 150;
                                table.promptRaise();
                                break;
                                default:
                                break;
                            }
                            stream3.close();
                        }
                        // A stored stage 5 shows the elimination text again, which also rewrites
                        // the save. Stage 6 restores the heads-up icon and tableStarted, and stage
                        // 8 rebuilds the standings.
                        switch (activeStage) {
                            case 5:
                            showEliminated();
                            break;

                            case 6:
                            game.setImage((short) 291, "phil_player_icon");
                            game.state.tourney.tableStarted = true;
                            break;

                            case 8:
                            seatPlayers();
                            break;

                            default:
                            break;
                        }
                    }
                } catch(Exception ioe) {
                    // A read failure is logged and the load stops at the point of failure; the
                    // code after the try still runs.
                    System.out.println("error reading from tourney save file");
                }
                // The stored files are deleted after loading, whether or not the load succeeded.
                // The tourney is written again when saveState next runs, for example on exit or
                // event 17.
                game.showScreen((short) 107);
                clearSavedState();
                return;
            }
            case 2:
            case 6:
                if(currentHand != null)
                    currentHand.onKeyPressed(mkey);
                return;
            // The roster prompt is closed, and play continues on the seated table in stage 2 with
            // the menu flag off.
            case 3:
                if(mkey != 8388608 && mkey != 67108864 && mkey != 131072) {
                    return;
                }
                game.showScreen((short) 107);
                game.showScreen((short) 711);
                if(game.images[0] != null)
                    game.images[0] = null;
                if(currentHand != null)
                    currentHand.menuOpen = false;
                activeStage = STAGE_PLAYER_NAMES;
                return;
            // The prize prompt is closed, and the standings are built and shown in stage 8.
            case 4:
                if(mkey != 8388608 && mkey != 67108864 && mkey != 131072) {
                    return;
                }
                game.showScreen((short) 711);
                if(game.images[0] != null)
                    game.images[0] = null;
                activeStage = STAGE_WON;
                seatPlayers();
                return;
            // Builds the heads-up match with the constructor's settings plus tableStarted. A new
            // controller is created, with the player in seat 0 and one opponent in seat 3, each
            // holding entryFee chips. The stage then becomes 6.
            case 5: {
                if(mkey != 67108864 && mkey != 8388608 && mkey != 131072) {
                    return;
                }
                game.showScreen((short) 711);
                if(game.images[0] != null)
                    game.images[0] = null;
                boolean skipAnim = gstate.tourney.skipIntro;
                BetRequest betPlan = new BetRequest(game);
                betPlan.skipIntro = skipAnim;
                betPlan.allowRebuy = false;
                betPlan.mode = 2;
                betPlan.seatLimit = (byte) gstate.roomConfig.seatLimit;
                betPlan.variantId = gstate.tourney.variantId;
                betPlan.tableStarted = true;
                gstate.apply(betPlan);
                if(currentHand != null)
                    currentHand = null;
                currentHand = new TableController(game);
                game.showScreen((short) 106);
                currentHand.enter();
                playerNames[0] = gstate.playerName;
                currentHand.table.seats[0].start(playerNames[0], (byte) 0, gstate.roomConfig.entryFee, seatFlags[0]);
                currentHand.table.seats[3].start("Phil", (byte) 2, gstate.roomConfig.entryFee, -1);
                game.setImage((short) 291, "phil_player_icon");
                game.endBlock((short) 680);
                activeStage = STAGE_HEADSUP;
                return;
            }
            // The tourney is over: the save is deleted and control returns to the menu.
            case 7:
                if(mkey != 8388608 && mkey != 67108864 && mkey != 131072)
                    return;
                clearSavedState();
                game.showScreen((short) 711);
                if(game.images[0] != null)
                    game.images[0] = null;
                gstate.menuState = 0;
                game.showScreen((short) 13);
                return;
            case 8: {
                if(mkey != 8388608 && mkey != 67108864 && mkey != 131072)
                    return;
                CellModel cells = new CellModel(game);
                // In a masked room whose cell is not open, a player who still has chips moves on
                // to the elimination text and stage 5. In every other case the handler falls
                // through to the menu exit.
                if(((1 << bindx) & 804) != 0 && currentHand.table.seats[0].betAmount > 0 && !cells.isOpen(bindx)) {
                    game.endBlock((short) 680);
                    showEliminated();
                    activeStage = STAGE_ELIMINATED;
                    return;
                }
                break;
            }
            default:
                return;
        }
        // Shared exit for the cases that break: menuState is reset and the menu screen is shown.
        gstate.menuState = 0;
        game.showScreen((short) 13);
    }

    /**
     * Screen 1137 is shown on focus gain only while menuState is 0.
     */
    public final void onFocusGained() {
        int state = 0;
        if((state = game.state.menuState) == 0)
            game.showScreen((short) 1137);
    }

    /**
     * Screen 1136 is shown on focus loss only while menuState is 0.
     */
    public final void onFocusLost() {
        int state = 0;
        if((state = game.state.menuState) == 0)
            game.showScreen((short) 1136);
    }

    /**
     * Fills seatRanks and the results screen. With more than one table, the field is sorted and
     * ranks come from slot positions; with one table, the six seats are ordered by stack, largest
     * first. It then sets names and prize amounts, picks the room image, and keeps or clears the
     * save by the same rule as saveState.
     */
    private void seatPlayers() {
        playerNames[0] = game.state.playerName;
        if(getSeatCount() > 1) {
            sortPlayers();
            for(byte x = 5; x >= 0; x--) {
                if(chips[x] == 0) {
                    x++;
                } else {
                    seatRanks[x] = x;
                    seatsLeft--;
                }
            }
        } else if(currentHand != null) {
            TableState table = currentHand.table;
            byte order[] = new byte[6];
            byte j = 0;
            byte z = 0;
            // Places that are already ranked keep their seat. Each unranked place, from last to
            // first, takes the next seat with chips, counting seats in order and skipping earlier
            // picks through j.
            for(byte x = 5; x >= 0; x--) {
                if(seatRanks[x] != -1) {
                    order[x] = (byte)seatRanks[x];
                    continue;
                }
                z = 0;
                for(byte y = 0; y < 6; y++) {
                    if(table.seats[y].betAmount > 0) {
                        if(z >= j) {
                            order[x] = y;
                            j++;
                            break;
                        }
                        z++;
                    }
                }

            }

            // A bubble sort of order by each seat's betAmount, largest first; six passes of five
            // comparisons cover all six entries.
            for(byte x = 0; x < 6; x++) {
                for(byte y = 0; y < 5; y++) {
                    if(table.seats[order[y + 1]].betAmount > table.seats[order[y]].betAmount) {
                        byte tip = order[y];
                        order[y] = order[y + 1];
                        order[y + 1] = tip;
                    }
                }
            }
            for(byte x = 0; x < 6; x++)
                seatRanks[x] = order[x];
        }
        game.showScreen((short) 105);
        if(game.images[0] != null)
            game.images[0] = null;
        // Place names go to the odd text ids 663 to 673, and amounts go to the even ids 664 to
        // 674. First place gets the prize, second to fifth get raiseStep1 to raiseStep4, and sixth
        // gets 0.
        game.setText(663, playerNames[seatRanks[0]]);
        game.setText(665, playerNames[seatRanks[1]]);
        game.setText(667, playerNames[seatRanks[2]]);
        game.setText(669, playerNames[seatRanks[3]]);
        game.setText(671, playerNames[seatRanks[4]]);
        game.setText(673, playerNames[seatRanks[5]]);
        game.setText(664, game.formatChips(game.state.roomConfig.prize));
        game.setText(666, game.formatChips(game.state.roomConfig.raiseStep1));
        game.setText(668, game.formatChips(game.state.roomConfig.raiseStep2));
        game.setText(670, game.formatChips(game.state.roomConfig.raiseStep3));
        game.setText(672, game.formatChips(game.state.roomConfig.raiseStep4));
        game.setText(674, game.formatChips(0));
        String imageName = "basement_image";
        short bindx = 0;
        // Rooms 0 to 9 each get their own image, and any other index keeps the first one. bindx
        // also feeds the mask test below.
        switch (bindx = game.state.roomConfig.roomIndex) {
            case 0:
                imageName = "basement_image";
                break;
            case 1:
                imageName = "local_card_room_image";
                break;
            case 2:
                imageName = "dublin_image";
                break;
            case 3:
                imageName = "macau_image";
                break;
            case 4:
                imageName = "atlantic_city_image";
                break;
            case 5:
                imageName = "los_angeles_image";
                break;
            case 6:
                imageName = "london_image";
                break;
            case 7:
                imageName = "sun_city_image";
                break;
            case 8:
                imageName = "monte_carlo_image";
                break;
            case 9:
                imageName = "las_vegas_image";
                break;
            default:
                break;
        }
        game.setImage((short) 681, imageName);
        CellModel cells = new CellModel(game);
        boolean isLocked = ((1 << bindx) & 804) != 0;
        // Same keep-or-clear rule as after the final table in onResume.
        if(isLocked && currentHand.table.countActive() == 1 && currentHand.table.seats[0].betAmount > 0 && !cells.isOpen(bindx))
            saveState();
        else
            clearSavedState();
        game.beginBlock((short) 680);
    }

    /**
     * Shows the room's elimination text, 159 + 3i for room i (room 4 gives 171), with a blank
     * second line. It then calls saveState under whatever stage is current.
     */
    private void showEliminated() {
        if(game.images[0] != null)
            game.images[0] = null;
        byte indx;
        switch (indx = (byte)game.state.roomConfig.roomIndex) {
            case 0:
                game.setText(679, game.texts[159]);
                break;
            case 1:
                game.setText(679, game.texts[162]);
                break;
            case 2:
                game.setText(679, game.texts[165]);
                break;
            case 3:
                game.setText(679, game.texts[168]);
                break;
            case 4:
                game.setText(679, game.texts[171]);
                break;
            case 5:
                game.setText(679, game.texts[174]);
                break;
            case 6:
                game.setText(679, game.texts[177]);
                break;
            case 7:
                game.setText(679, game.texts[180]);
                break;
            case 8:
                game.setText(679, game.texts[183]);
                break;
            case 9:
                game.setText(679, game.texts[186]);
                break;
            default:
                break;
        }
        game.setText(675, game.texts[3]);
        game.setText(676, " ");
        game.showScreen((short) 710);
        saveState();
    }
}
