/*
 * Runs one poker table screen, either offline against randomly named bots or online against a
 * server reached through ReliableUdpClient. enter builds the HoldemTable and then either seats
 * players locally or connects with no seat yet; after that, each onDrag(7, 8) call reads one
 * server message, takes the local seat from it and hands the body to a reader chosen by its type
 * byte. relativeSeat rotates every server seat number so that the local player is always index 0.
 * Key codes go to onEvent, which uses handActive, inAltMode, menuState, dealerPending and queued
 * to choose between the disconnected screen, practice stepping, chat, notice dialogs, betting
 * buttons, the in-game menu and a seat list. Requests and answers from other players become
 * notices in seatNotices; these are shown one at a time and answered through sendMessage, while
 * seenRequests and seenInvites keep duplicates out.
 */
package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.HandTracker;
import com.meldador.game.ScrollingList;
import com.meldador.game.SeatNotice;
import com.meldador.achievements.AchievementBase;
import com.meldador.achievements.Deck;
import com.meldador.achievements.HoldemTable;
import com.meldador.achievements.PlayerSeat;
import com.meldador.net.ReliableUdpClient;
import com.meldador.ui.ChatLine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class TableSession extends BaseScreen
{

    /**
     * Puts the session into its state before enter: no menus, no connection, and every mode flag
     * off. connected starts true, but enter sets it false for online tables so that only the join
     * message can go out until the server answers. The player name falls back from playerName to
     * accountName when the first equals "No Name"; if both do, the field keeps its default null.
     */
    public TableSession(GameScreen gamescreen)
    {
        menuState = 0;
        mainMenu = null;
        rebuyMenu = null;
        GameConfig.resetTimer();
        game = gamescreen;
        // seatCount later sizes buttonIds in showMainMenu, which writes four entries
        // unconditionally, so this attribute must be at least 4.
        seatCount = (byte)game.getAttribute((short)948, (byte)0);
        realMoney = game.gameState.tableSettings.online;
        handActive = false;
        canBet = true;
        disconnected = false;
        joined = false;
        inAltMode = false;
        queued = false;
        pendingAction = false;
        dealerPending = false;
        busy = false;
        // The six-slot array replaces the five-slot field initializer. Like every notice loop in
        // this class, this loop touches only slots 0 to 4, so slot 5 stays null. A kind of -1
        // marks a free slot.
        seatNotices = new SeatNotice[6];
        for(char c = '\0'; c < '\005'; c++)
        {
            seatNotices[c] = new SeatNotice();
            seatNotices[c].kind = -1;
            seatNotices[c].playerId = 0;
            seatNotices[c].raised = false;
        }

        handHistory = null;
        connection = null;
        connected = true;
        chatLineCount = 0;
        chatTextIds = null;
        chatNameIds = null;
        requestCounter = 0;
        messageId = 0;
        // gameType picks the offline seating and exit routes, and seatIndex is the stake index
        // used both for starting chips and for the table's pauseFrames.
        gameType = TableSession.getGame(this).gameState.tableSettings.gameType;
        seatIndex = TableSession.getGame(this).gameState.tableSettings.stakeIndex;
        if(TableSession.getGame(this).gameState.playerName.compareTo("No Name") != 0)
            playerName = TableSession.getGame(this).gameState.playerName;
        else
        if(TableSession.getGame(this).gameState.accountName.compareTo("No Name") != 0)
            playerName = TableSession.getGame(this).gameState.accountName;
        mySeat = 0;
        // A stored buy-in of 9999 counts as unset, so defaultBuyIn is used instead; sendMessage
        // applies the same rule when it builds the join message.
        if(TableSession.getGame(this).gameState.buyIn != 9999)
            buyIn = TableSession.getGame(this).gameState.buyIn;
        else
            buyIn = TableSession.getGame(this).gameState.defaultBuyIn;
        for(char c = '\0'; c < '\005'; c++)
            seatPot[c] = 0;

        for(char c = '\0'; c < '\006'; c++)
        {
            seatStack[c] = 0;
            seatPot[c] = 0;
            seatRaise[c] = 0;
            seatCall[c] = 0;
        }

        soundOn = false;
        tableLocked = false;
        TableSession.getGame(this).dispatchEventId((short)73);
        actionCount = 0;
        chatIndex = 0;
        showingDialog = false;
        awaitingResult = false;
        menu = null;
        buttonLabels = null;
        buttonIds = null;
        buttonIdsAlt = null;
    }

    /**
     * Tears the table screen down: it clears images, the table view and the board, closes an open
     * in-game menu, fires the closing events and, on online tables, drops every ReliableUdpClient
     * connection before forgetting its own. An active entry in the game's monster slots is also
     * cleared, so it does not survive into the next screen.
     */
    public final void exit()
    {
        GameScreen.getInstance().clearAllImages();
        table.initView();
        table.board.clear();
        // resetTable is used here because it also closes a confirmation page and drops the menu
        // objects, not just the handActive flag.
        if(handActive)
        {
            resetTable();
            handActive = false;
        }
        TableSession.getGame(this).dispatchEventId((short)107);
        TableSession.getGame(this).dispatchEventId((short)106);
        TableSession.getGame(this).dispatchEventId((short)609);
        TableSession.getGame(this).dispatchEventId((short)633);
        TableSession.getGame(this).showCursor();
        TableSession.getGame(this).dispatchEventId((short)1018);
        if(realMoney && connection != null)
        {
            ReliableUdpClient.disconnectAll();
            connection = null;
        }
        if(TableSession.getGame(this).activeMonsterSlot != 0 && TableSession.getGame(this).monsters[TableSession.getGame(this).activeMonsterSlot] != null)
        {
            TableSession.getGame(this).monsters[TableSession.getGame(this).activeMonsterSlot] = null;
            TableSession.getGame(this).activeMonsterSlot = 0;
        }
        GameConfig.runGc();
    }

    /**
     * Builds a fresh HoldemTable and then takes one of two paths. Online, it prepares the chat
     * widgets and notice bookkeeping and opens the connection with mySeat -1 and connected false,
     * so the first accepted message must be the join acknowledgement. Offline, it seats the local
     * player and bots directly, with starting chips taken from AchievementBase.amounts at the
     * stake index.
     */
    public final void enter()
    {
        GameConfig.resetTimer();
        GameScreen.getInstance().clearAllImages();
        menu = null;
        buttonLabels = null;
        buttonIds = null;
        buttonIdsAlt = null;
        table = new HoldemTable(TableSession.getGame(this));
        // pauseFrames starts from the stake index; online it is overwritten by the third byte of
        // every accepted server message.
        table.pauseFrames = seatIndex;
        TableSession.getGame(this).setString((short)634, " ");
        TableSession.getGame(this).setString((short)635, TableSession.getGame(this).strings[244]);
        TableSession.getGame(this).clearFlagBit((short)604);
        table.pot = 0;
        TableSession.getGame(this).setString((short)631, TableSession.getGame(this).formatNumber(0));
        TableSession.getGame(this).dispatchEventId((short)108);
        if(realMoney)
        {
            // -1 means no seat has been assigned yet. onDrag replaces it with the seat byte of the
            // first accepted message, and relativeSeat measures every server seat against it.
            mySeat = -1;
            TableSession.getGame(this).hideCursor();
            TableSession.getGame(this).setString((short)384, TableSession.getGame(this).strings[616]);
            TableSession.getGame(this).dispatchEventId((short)1016);
            handHistory = new HandTracker();
            // Each chat line needs two string ids, taken from word 8 of a fixed object's data.
            // Only four object pairs are read, so with a count above four the extra ids stay 0,
            // and readChat needs at least one line.
            chatLineCount = (byte)TableSession.getGame(this).getAttribute((short)612, (byte)0);
            chatTextIds = new short[chatLineCount];
            if(chatLineCount > 0)
                chatTextIds[0] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)623) + 8];
            if(chatLineCount > 1)
                chatTextIds[1] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)620) + 8];
            if(chatLineCount > 2)
                chatTextIds[2] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)617) + 8];
            if(chatLineCount > 3)
                chatTextIds[3] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)614) + 8];
            chatNameIds = new short[chatLineCount];
            if(chatLineCount > 0)
                chatNameIds[0] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)624) + 8];
            if(chatLineCount > 1)
                chatNameIds[1] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)621) + 8];
            if(chatLineCount > 2)
                chatNameIds[2] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)618) + 8];
            if(chatLineCount > 3)
                chatNameIds[3] = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)615) + 8];
            TableSession.getGame(this).dispatchEventId((short)606);
            TableSession.getGame(this).setString((short)394, (new StringBuffer()).append(playerName).append(": ").toString());
            // With chat on, image 600 is reset to chat_old and flag 600 is cleared; otherwise flag
            // 600 is set. readChat later swaps the same image to chat_new.
            if(TableSession.getGame(this).gameState.chatEnabled)
            {
                TableSession.getGame(this).setImage((short)600, "chat_old");
                TableSession.getGame(this).clearFlagBit((short)600);
            } else
            {
                TableSession.getGame(this).setFlagBit((short)600);
            }
            TableSession.getGame(this).gameState.joinPending = false;
            table.actor = -1;
            // An existing client is reused. The address is the host and port joined by a colon,
            // and the channel fields copy the table id and the still unassigned seat.
            if(connection == null)
                connection = new ReliableUdpClient();
            connection.connect((new StringBuffer()).append(TableSession.getGame(this).gameState.serverHost).append(":").append(TableSession.getGame(this).gameState.serverPort).toString(), false);
            connection.channelId = TableSession.getGame(this).gameState.tableId;
            connection.channelType = mySeat;
            // Limits sendMessage to the join message until onDrag sees an accepted reply.
            connected = false;
            // These lists remember requester and responder ids that have already become notices,
            // so repeated packets do not queue the same notice twice; entries are never removed.
            seenRequests = new Vector(25);
            seenInvites = new Vector(25);
        } else
        {
            TableSession.getGame(this).setFlagBit((short)600);
            table.resetHand();
            if(realMoney)
                return;
            mySeat = 0;
            AchievementBase achievementbase = new AchievementBase(TableSession.getGame(this));
            // Normal offline tables seat the player at seat 0 and fill seats 1 to 4 with bots.
            // Each of those seats is left empty when Deck.randomBelow(5) returns 0, and seat 5 is
            // always empty. The gameType 0 tutorial seats only one bot at seat 3, and both players
            // get 5000 chips. gameType 2, or a tutorial with any other game type, seats nobody
            // here.
            if(gameType != 2 && !TableSession.getGame(this).gameState.tableSettings.tutorial)
            {
                table.seats[0].startTurn(playerName, (byte)0, achievementbase.amounts[seatIndex], -1);
                for(byte byte0 = 1; byte0 <= 5; byte0++)
                    if(Deck.randomBelow(5) == 0 || byte0 == 5)
                        table.seats[byte0].seated = false;
                    else
                        seatBot(byte0, achievementbase.amounts[seatIndex]);

            } else
            if(gameType == 0 && TableSession.getGame(this).gameState.tableSettings.tutorial)
            {
                table.seats[0].startTurn(playerName, (byte)0, 5000, -1);
                seatBot((byte)3, 5000);
            }
        }
    }

    public final void onLeft()
    {
        int i;
        // Left and right are forwarded only when no overlay is open, that is, when overlayMode is
        // 0.
        if((i = TableSession.getGame(this).gameState.overlayMode) == 0)
            TableSession.getGame(this).dispatchEventId((short)1072);
    }

    public final void onRight()
    {
        int i;
        if((i = TableSession.getGame(this).gameState.overlayMode) == 0)
            TableSession.getGame(this).dispatchEventId((short)1071);
    }

    public final void attach(GameScreen gamescreen)
    {
        // The BattleAiController is created once and reused; each attach call advances it by one
        // turn.
        if(mainMenu == null)
            mainMenu = new BattleAiController(this);
        mainMenu.runTurn();
    }

    public final void onScroll(int i)
    {
        // The BattleEventHandler is created on first scroll and then receives every scroll value.
        if(rebuyMenu == null)
            rebuyMenu = new BattleEventHandler(this);
        rebuyMenu.handleEvent(i);
    }

    /**
     * Handles two signal families. With i 7, j is a connection status: 15 sends the join message
     * if the session has not yet joined, 9, 10 and 12 end the session through onConnectionLost
     * with that code, and 8 reads one pending server message. With i 16 or 17 the player leaves:
     * online tables tell the server and disconnect, while offline tables open the in-game menu.
     */
    public final void onDrag(int i, int j)
    {
        switch(i)
        {
        default:
            break;

        case 7: // '\007'
            switch(j)
            {
            case 15: // '\017'
                if(!joined)
                {
                    sendMessage(-10, 0);
                    break;
                }
                break;

            case 9: // '\t'
                onConnectionLost(9);
                break;

            case 10: // '\n'
                onConnectionLost(10);
                break;

            case 12: // '\f'
                onConnectionLost(12);
                break;

            case 8: // '\b'
                DataInputStream datainputstream;
                // Only one pending stream is handled per call; a null stream means nothing is
                // waiting.
                if((datainputstream = connection.nextPendingStream()) != null)
                {
                    // An IOException abandons the message part way through, and whatever fields
                    // were already applied stay applied.
                    try
                    {
                        // Every server message starts with a type byte and a seat byte. Before the
                        // join is acknowledged, any type other than -10 is dropped here.
                        byte byte0 = datainputstream.readByte();
                        (new StringBuffer()).append("incomin msg:").append(byte0).toString();
                        if(!connected && byte0 != -10)
                            break;
                        TableSession.getGame(this).showCursor();
                        TableSession.getGame(this).dispatchEventId((short)1018);
                        byte byte1;
                        // A negative seat byte means rejection: a short and a byte are skipped,
                        // the UTF text is shown as the error, and the session is marked
                        // disconnected without reading further.
                        if((byte1 = datainputstream.readByte()) < 0)
                        {
                            datainputstream.readShort();
                            datainputstream.readByte();
                            String s = datainputstream.readUTF();
                            TableSession.getGame(this).setString((short)384, s);
                            TableSession.getGame(this).setString((short)634, TableSession.getGame(this).strings[3]);
                            TableSession.getGame(this).setString((short)635, "");
                            disconnected = true;
                            TableSession.getGame(this).dispatchEventId((short)1016);
                            break;
                        }
                        // Otherwise the seat byte becomes mySeat, and the next short and byte
                        // refresh the channel id and pauseFrames. Every accepted message therefore
                        // carries these three fields before its body.
                        mySeat = byte1;
                        connection.channelId = datainputstream.readShort();
                        table.pauseFrames = datainputstream.readByte();
                        connection.channelType = mySeat;
                        // The first accepted message after connecting starts a hand and clears
                        // busy, so readActions can run again.
                        if(!connected)
                        {
                            table.startHand();
                            busy = false;
                        }
                        connected = true;
                        disconnected = false;
                        switch(byte0)
                        {
                        // Type 3 restarts the hand, clearing the showdown and deal flags and the
                        // actor, and then reads the full table state; type 2 reads the state
                        // without restarting.
                        case 3: // '\003'
                            table.pendingShowdown = false;
                            table.dealt = false;
                            table.startHand();
                            busy = false;
                            table.actor = -1;
                            readTableState(datainputstream);
                            break;

                        case 2: // '\002'
                            readTableState(datainputstream);
                            break;

                        case 1: // '\001'
                            if(connected)
                                readHandStart(datainputstream);
                            break;

                        // -10 is the join acknowledgement; setting joined stops status 15 from
                        // sending another join.
                        case -10: 
                            joined = true;
                            readJoinAck(datainputstream);
                            break;

                        case -12: 
                            readRequestAnswer(datainputstream);
                            break;

                        case 4: // '\004'
                            readActions(datainputstream);
                            break;

                        case 5: // '\005'
                        default:
                            break;

                        case 6: // '\006'
                            readTableSync(datainputstream);
                            break;

                        // Type 7 empties the local stack and reads no further bytes.
                        case 7: // '\007'
                            table.seats[0].chips = 0;
                            TableSession.getGame(this).setFlagBit((short)122);
                            TableSession.getGame(this).clearFlagBit((short)140);
                            TableSession.getGame(this).dispatchEventId((short)143);
                            break;

                        case -2: 
                            readSeatRemoved(datainputstream);
                            break;

                        // Both -6 and -9 end the session through readDisconnect, which reads a
                        // reason and the new online balance.
                        case -6: 
                        case -9: 
                            readDisconnect(datainputstream);
                            break;

                        case -8: 
                            readChat(datainputstream);
                            break;

                        case -13: 
                            readRequest(datainputstream);
                            break;
                        }
                    }
                    catch(IOException _ex) { }
                }
                return;

            case 16: // '\020'
            case 17: // '\021'
            default:
                return;
            }
            return;

        case 16: // '\020'
        case 17: // '\021'
            // Online, leaving is announced only when a joined, connected client exists. The -2
            // message is sent before disconnectAll so that it can still go out, and string 617
            // replaces the status text.
            if(realMoney)
            {
                if(connection != null && connection.connected && joined)
                {
                    sendMessage(-2, 0);
                    ReliableUdpClient.disconnectAll();
                    connection = null;
                    disconnected = true;
                    TableSession.getGame(this).setString((short)384, TableSession.getGame(this).strings[617]);
                    TableSession.getGame(this).setString((short)634, TableSession.getGame(this).strings[3]);
                    TableSession.getGame(this).clearFlagBit((short)603);
                    TableSession.getGame(this).setString((short)635, " ");
                    TableSession.getGame(this).dispatchEventId((short)1017);
                    TableSession.getGame(this).dispatchEventId((short)110);
                }
            } else
            {
                showMainMenu(false);
            }
            return;
        }
    }

    /**
     * Routes one key code. Code groups act consistently: 536870912 and 16384 move up, 1048576 and
     * 1073741824 move down, 131072, 8388608 and 67108864 confirm, and 16777216 and 33554432 back
     * out. The checks run in a fixed order: disconnected state, no-actor filtering, practice
     * stepping, offline skips, chat, notice dialogs, betting buttons, and finally the menu or seat
     * list while handActive is true.
     */
    public final void onEvent(int i)
    {
        // flag reads the live online setting from tableSettings rather than the realMoney copy
        // taken in the constructor. byte0 is the acting seat, where 0 is the local player.
        boolean flag = TableSession.getGame(this).gameState.tableSettings.online;
        byte byte0 = table.actor;
        // After a disconnect only the confirm codes do anything: they fire 1018 and queue event
        // 20.
        if(flag && disconnected)
        {
            if(i == 0x800000 || i == 0x4000000 || i == 131072)
            {
                TableSession.getGame(this).dispatchEventId((short)1018);
                TableSession.getGame(this).queueEvent((short)20);
            }
            return;
        }
        // With no actor (-1) before phase 12 and the menu closed, only 0x1000000, 0x2000000, 2048
        // and 0x4000000 get through.
        if(byte0 < 0 && table.phase < 12 && i != 0x1000000 && i != 2048 && i != 0x2000000 && i != 0x4000000 && !handActive)
            return;
        // Practice mode pauses at phases 3 and 6. A confirm code steps to 4 or 7 and clears
        // oddsComputed. Apart from the two back codes, every code stops here while paused, whether
        // or not it stepped the phase.
        if(!handActive && TableSession.getGame(this).gameState.practiceMode && (table.phase == 3 || table.phase == 6))
        {
            if(i == 0x4000000 || i == 0x800000 || i == 131072)
            {
                if(table.phase == 3)
                    table.phase = 4;
                else
                    table.phase = 7;
                table.oddsComputed = false;
                TableSession.getGame(this).setString((short)634, TableSession.getGame(this).strings[627]);
                TableSession.getGame(this).clearFlagBit((short)603);
                TableSession.getGame(this).setFlagBit((short)708);
            }
            if(i != 0x1000000 && i != 0x2000000)
                return;
        }
        // Offline, after phase 11, a confirm code zeroes the delay and sets pendingAnimation, so
        // the table moves on at once.
        if(!flag && (i == 0x4000000 || i == 131072 || i == 0x800000) && table.phase >= 12 && !handActive)
        {
            table.delay = 0;
            table.pendingAnimation = true;
            if(!flag)
                TableSession.getGame(this).setFlagBit((short)603);
            return;
        }
        // Offline, confirming while another seat acts in phases 4 to 11 turns on autoPlay and then
        // continues through the checks below.
        if(byte0 != 0 && !flag && (i == 0x4000000 || i == 131072 || i == 0x800000) && !handActive && table.phase >= 4 && table.phase <= 11)
        {
            autoPlay = true;
            if(!flag)
                TableSession.getGame(this).setFlagBit((short)603);
        }
        // Everything below runs only during betting phases 4 to 11, for the listed codes, or while
        // the menu is open.
        if(table.phase >= 4 && table.phase <= 11 || i == 0x1000000 || i == 0x4000000 || i == 131072 || i == 0x800000 || i == 2048 || i == 0x2000000 || handActive)
        {
            // chat input handling
            if(!handActive && TableSession.getGame(this).gameState.chatEnabled && !dealerPending && flag && (queued || !queued && i == 2048))
            {
                ChatLine chatline = null;
                short word0;
                // The chat entry is the monster slot named by word 9 of object 627, counted from
                // one, and is looked up only while some monster slot is active.
                if(TableSession.getGame(this).activeMonsterSlot != 0 && (word0 = TableSession.getGame(this).objectData[TableSession.getGame(this).getObjectIndex((short)627) + 9]) > 0)
                    chatline = TableSession.getGame(this).monsters[word0 - 1];
                // When no chat text is queued, 2048 pressed while it is not the local player's
                // betting turn fires 608 and clears flag 627. During that turn, 2048 reaches the
                // final return of this block and is swallowed.
                if(!handActive && flag && !queued && (i == 2048 || i == 0x4000000) && (table.actor != 0 || table.phase < 4 || table.phase > 11))
                {
                    TableSession.getGame(this).dispatchEventId((short)608);
                    TableSession.getGame(this).clearFlagBit((short)627);
                    return;
                }
                // While queued, 0x1000000 closes chat entry: it fires 609, sets flag 627, and
                // drops both queued and any deferred pendingAction.
                if(!handActive && flag && queued && i == 0x1000000)
                {
                    TableSession.getGame(this).dispatchEventId((short)609);
                    TableSession.getGame(this).setFlagBit((short)627);
                    queued = false;
                    pendingAction = false;
                    return;
                }
                // While queued, a confirm code commits the text and sends it as a -8 message when
                // it is non-empty. sendMessage reads the same entry again and clears it after
                // sending.
                if(!handActive && flag && queued && (i == 0x800000 || i == 0x4000000 || i == 131072) && chatline != null)
                {
                    chatline.commit();
                    if(chatline.getText().length() >= 1)
                        sendMessage(-8, 0);
                }
                return;
            }
            // answer to a pending notice dialog
            if(!handActive && dealerPending && (i == 0x800000 || i == 0x1000000 || i == 0x4000000 || i == 131072))
            {
                switch(i)
                {
                case 131072: 
                case 8388608: 
                case 67108864: 
                    // Accepting a request notice (kind 0) finds the requester's seat by player id,
                    // records the player in handHistory, sends a -14 reply with 1 and removes the
                    // notice. Accepting an answer notice just clears the matching slot and
                    // currentNotice.
                    if(currentNotice.kind == 0)
                    {
                        for(char c = '\0'; c < '\006'; c++)
                        {
                            if(table.seats[c].playerId != currentNotice.playerId)
                                continue;
                            // noticeSeat holds a player id, not a seat index; sendMessage(-14)
                            // writes it as the id being answered.
                            noticeSeat = currentNotice.playerId;
                            handHistory.add(noticeSeat, table.seats[c].playerName);
                            sendMessage(-14, 1);
                            removeNotice(noticeSeat);
                            break;
                        }

                    } else
                    {
                        for(char c1 = '\0'; c1 < '\005'; c1++)
                        {
                            if(seatNotices[c1].playerId != currentNotice.playerId || seatNotices[c1].kind != currentNotice.kind)
                                continue;
                            seatNotices[c1].kind = -1;
                            seatNotices[c1].playerId = 0;
                            seatNotices[c1].raised = false;
                            currentNotice.kind = -1;
                            currentNotice.playerId = 0;
                            currentNotice.raised = false;
                            break;
                        }

                    }
                    TableSession.getGame(this).dispatchEventId((short)633);
                    dealerPending = false;
                    // When another seat is acting, the next stored notice is shown at once; if
                    // there is none, a deferred 2048 is replayed through onEvent.
                    if(table.actor != 0)
                    {
                        if(hasNotices())
                        {
                            showNotice();
                            return;
                        }
                        if(pendingAction)
                        {
                            onEvent(2048);
                            pendingAction = false;
                            return;
                        }
                    }
                    break;

                // Declining acts only on request notices: it sends -14 with 0, removes the player
                // from handHistory and clears the notice. For an answer notice nothing changes,
                // and dealerPending stays set.
                case 16777216: 
                    if(currentNotice.kind == 0)
                    {
                        for(char c2 = '\0'; c2 < '\006'; c2++)
                        {
                            if(table.seats[c2].playerId != noticeSeat)
                                continue;
                            sendMessage(-14, 0);
                            handHistory.remove(noticeSeat);
                            removeNotice(noticeSeat);
                            break;
                        }

                        TableSession.getGame(this).dispatchEventId((short)633);
                        if(table.actor != 0)
                        {
                            if(hasNotices())
                            {
                                showNotice();
                                return;
                            }
                            if(pendingAction)
                            {
                                onEvent(2048);
                                pendingAction = false;
                            }
                        }
                    }
                    break;
                }
                return;
            }
            // Outside the menu, codes other than back and 2048 are ignored unless the local seat
            // (0) is acting.
            if(byte0 != 0 && i != 0x1000000 && i != 0x2000000 && i != 2048 && !handActive)
                return;
            if(!handActive)
            {
                // Back codes, or an actor whose seatType differs from its index, lead here; only
                // the back codes open the menu.
                if(i == 0x1000000 || i == 0x2000000 || byte0 != table.seats[byte0].seatType)
                {
                    if(i != 0x1000000 && i != 0x2000000)
                        return;
                    showMainMenu(false);
                    return;
                }
                // First button level: when no action has been counted and no dialog is shown, each
                // code group opens one dialog and clears canBet. Further presses are then ignored
                // until canBet is set again.
                if(actionCount == 0 && !showingDialog)
                {
                    if(canBet)
                    {
                        PlayerSeat playerseat = table.seats[0];
                        switch(i)
                        {
                        // This group marks seat 0 unoccupied with status 1, the status
                        // readHandStart treats as folded, before firing 200.
                        case 536870912: 
                        case 16384: 
                            showingDialog = true;
                            canBet = false;
                            table.seats[0].occupied = false;
                            table.seats[0].status = 1;
                            TableSession.getGame(this).dispatchEventId((short)200);
                            break;

                        case 134217728: 
                        case 65536: 
                            showingDialog = true;
                            canBet = false;
                            TableSession.getGame(this).dispatchEventId((short)193);
                            // Fires the reveal event of every seat with a non-zero status, except
                            // the seat whose index equals seat 0's seatType.
                            for(byte byte1 = 0; byte1 < 6; byte1++)
                                if(table.seats[byte1].status != 0 && byte1 != playerseat.seatType)
                                    TableSession.getGame(this).dispatchEventId(table.seats[byte1].revealEventId);

                            TableSession.getGame(this).dispatchEventId((short)120);
                            return;

                        case 268435456: 
                        case 262144: 
                            showingDialog = true;
                            canBet = false;
                            TableSession.getGame(this).dispatchEventId((short)186);
                            return;

                        case 1048576: 
                        case 1073741824: 
                            showingDialog = true;
                            canBet = false;
                            TableSession.getGame(this).dispatchEventId((short)179);
                            TableSession.getGame(this).setString((short)634, TableSession.getGame(this).strings[3]);
                            TableSession.getGame(this).clearFlagBit((short)603);
                            return;
                        }
                    }
                    return;
                }
                // Second level, reached once actionCount is non-zero. Up fires 233 and clears the
                // text, confirm sets awaitingResult so later codes are ignored, and the raise and
                // lower groups adjust the amount shown in string 636.
                if(!awaitingResult)
                {
                    if(canBet)
                    {
                        PlayerSeat playerseat1 = table.seats[0];
                        int j = table.callAmount(0);
                        int k = playerseat1.chips;
                        switch(i)
                        {
                        case 536870912: 
                        case 16384: 
                            canBet = false;
                            TableSession.getGame(this).dispatchEventId((short)233);
                            TableSession.getGame(this).setString((short)634, " ");
                            actionCount = 0;
                            return;

                        case 134217728: 
                        case 65536: 
                            canBet = false;
                            TableSession.getGame(this).dispatchEventId((short)227);
                            // Raising adds one large bet, capped at the stack. For example, shown
                            // 200 with largeBet 100 and 250 chips gives 300, which is capped to
                            // 250.
                            int l = GameScreen.parseNumber(TableSession.getGame(this).strings[636]) + table.largeBet;
                            if(l > k)
                                l = k;
                            TableSession.getGame(this).setString((short)636, TableSession.getGame(this).formatNumber(l));
                            return;

                        case 131072: 
                        case 8388608: 
                        case 67108864: 
                            canBet = false;
                            awaitingResult = true;
                            TableSession.getGame(this).dispatchEventId((short)208);
                            break;

                        case 268435456: 
                        case 262144: 
                            canBet = false;
                            TableSession.getGame(this).dispatchEventId((short)220);
                            int i1 = GameScreen.parseNumber(TableSession.getGame(this).strings[636]);
                            // Lowering subtracts one large bet but never goes below the call
                            // amount. With call 100 and largeBet 100, shown 300 gives 200, while
                            // shown 150 gives 100 because 150 is not above 200.
                            int j1 = i1 > j + table.largeBet ? i1 - table.largeBet : j;
                            TableSession.getGame(this).setString((short)636, TableSession.getGame(this).formatNumber(j1));
                            return;

                        case 1048576: 
                        case 1073741824: 
                            canBet = false;
                            TableSession.getGame(this).dispatchEventId((short)214);
                            return;
                        }
                    }
                    return;
                }
            } else
            if(!flag || !inAltMode)
            {
                // In-game menu. menuState 0 is the list itself; states 1 and 2 are the
                // confirmation pages opened by items 3 and 1, and they use the same confirm and
                // back codes.
                switch(i)
                {
                case 536870912: 
                case 16384: 
                    if(menuState == 0)
                    {
                        menu.moveUp();
                        return;
                    }
                    break;

                case 131072: 
                case 8388608: 
                case 67108864: 
                    if(menuState == 0)
                    {
                        switch(menu.getSelectedIndex())
                        {
                        // Item 0 closes the menu and returns to the table.
                        case 0: // '\0'
                            resetTable();
                            break;

                        case 1: // '\001'
                            // Item 1 opens the leave confirmation, which is handled under
                            // menuState 2.
                            menuState = 2;
                            TableSession.getGame(this).clearFlagBit((short)1061);
                            TableSession.getGame(this).dispatchEventId((short)1059);
                            TableSession.getGame(this).setFlagBit((short)927);
                            TableSession.getGame(this).setString((short)794, TableSession.getGame(this).strings[385]);
                            TableSession.getGame(this).setString((short)758, TableSession.getGame(this).strings[17]);
                            TableSession.getGame(this).setString((short)760, TableSession.getGame(this).strings[4]);
                            TableSession.getGame(this).setString((short)761, TableSession.getGame(this).strings[5]);
                            TableSession.getGame(this).setFlagBit((short)1065);
                            TableSession.getGame(this).setFlagBit((short)1066);
                            break;

                        // The sound, animation and chat toggles each save gameState and relabel
                        // their own item in place. Turning sound off also stops playing sounds.
                        case 2: // '\002'
                            TableSession.getGame(this).gameState.soundEnabled = !TableSession.getGame(this).gameState.soundEnabled;
                            if(!TableSession.getGame(this).gameState.soundEnabled)
                                GameScreen.stopSounds();
                            TableSession.getGame(this).gameState.save();
                            menu.labels[2] = TableSession.getGame(this).gameState.soundEnabled ? TableSession.getGame(this).strings[358] : TableSession.getGame(this).strings[359];
                            menu.redraw();
                            break;

                        case 3: // '\003'
                            // Item 3 opens page 1; confirm does nothing there, so only the back
                            // codes close it.
                            menuState = 1;
                            TableSession.getGame(this).clearFlagBit((short)1061);
                            TableSession.getGame(this).dispatchEventId((short)1059);
                            TableSession.getGame(this).setFlagBit((short)927);
                            TableSession.getGame(this).setString((short)794, TableSession.getGame(this).strings[368]);
                            TableSession.getGame(this).setString((short)758, TableSession.getGame(this).strings[366]);
                            TableSession.getGame(this).setString((short)760, " ");
                            TableSession.getGame(this).setFlagBit((short)1065);
                            TableSession.getGame(this).setFlagBit((short)1066);
                            break;

                        // Item 4 builds the seat list, and inAltMode routes later codes to the
                        // list branch below.
                        case 4: // '\004'
                            updateSeatButtons(false);
                            inAltMode = true;
                            break;

                        case 5: // '\005'
                            TableSession.getGame(this).gameState.animationsEnabled = !TableSession.getGame(this).gameState.animationsEnabled;
                            TableSession.getGame(this).gameState.save();
                            menu.labels[5] = TableSession.getGame(this).gameState.animationsEnabled ? TableSession.getGame(this).strings[329] : TableSession.getGame(this).strings[330];
                            menu.redraw();
                            // The new animation setting is reported to the server as a -15
                            // message.
                            sendMessage(-15, 0);
                            break;

                        case 6: // '\006'
                            TableSession.getGame(this).gameState.chatEnabled = !TableSession.getGame(this).gameState.chatEnabled;
                            TableSession.getGame(this).gameState.save();
                            menu.labels[6] = TableSession.getGame(this).gameState.chatEnabled ? TableSession.getGame(this).strings[317] : TableSession.getGame(this).strings[318];
                            menu.redraw();
                            if(TableSession.getGame(this).gameState.chatEnabled)
                                TableSession.getGame(this).dispatchEventId((short)601);
                            else
                                TableSession.getGame(this).dispatchEventId((short)602);
                            break;
                        }
                        return;
                    }
                    // Leaving credits the local stack back: to onlineChips online, or to
                    // offlineChips offline except for gameType 2 and practice mode. gameState is
                    // saved before the session closes. Online, -2 goes out before disconnecting so
                    // that the server hears of it.
                    if(menuState == 2)
                    {
                        if(realMoney)
                        {
                            TableSession.getGame(this).gameState.onlineChips += table.seats[0].chips;
                            sendMessage(-2, 0);
                            ReliableUdpClient.disconnectAll();
                            connection = null;
                            connected = false;
                        } else
                        if(gameType != 2 && !TableSession.getGame(this).gameState.practiceMode)
                            TableSession.getGame(this).gameState.offlineChips += table.seats[0].chips;
                        TableSession.getGame(this).gameState.save();
                        TableSession.getGame(this).closeSession();
                        // gameType 2 fires 13; otherwise online tables outside practice mode fire
                        // 18, and all others fire 14.
                        if(gameType == 2)
                        {
                            TableSession.getGame(this).gameState.overlayMode = 0;
                            TableSession.getGame(this).dispatchEventId((short)13);
                        } else
                        {
                            TableSession.getGame(this).gameState.overlayMode = 0;
                            if(!TableSession.getGame(this).gameState.practiceMode && realMoney)
                                TableSession.getGame(this).dispatchEventId((short)18);
                            else
                                TableSession.getGame(this).dispatchEventId((short)14);
                        }
                        return;
                    }
                    break;

                case 1048576: 
                case 1073741824: 
                    if(menuState == 0)
                    {
                        menu.moveDown();
                        return;
                    }
                    break;

                // Back closes whichever confirmation page is open, or the whole menu when the list
                // is showing.
                case 16777216: 
                case 33554432: 
                    if(menuState == 1)
                    {
                        closeMenuOne();
                        return;
                    }
                    if(menuState == 2)
                    {
                        closeMenuTwo();
                        return;
                    }
                    resetTable();
                    break;
                }
            } else
            {
                // Seat list branch, used online while inAltMode is set. Its labels are player
                // names, so a selection is matched back to a seat by name.
                switch(i)
                {
                case 536870912: 
                case 16384: 
                    menu.moveUp();
                    return;

                case 131072: 
                case 8388608: 
                case 67108864: 
                {
                    byte byte2;
                    if((byte2 = (byte)menu.getSelectedIndex()) != -1)
                    {
                        for(char c3 = '\001'; c3 < '\006'; c3++)
                        {
                            // Seats 1 to 5 are compared by name, and the first seat with that name
                            // is used.
                            if(buttonLabels[byte2].compareTo(table.seats[c3].playerName) != 0)
                                continue;
                            int k1 = table.seats[c3].playerId;
                            // The player id is stored in the first free (-1) of the 25
                            // handHistory.cards entries. When all are taken the id is not stored,
                            // but the request is still sent.
                            for(char c4 = '\0'; c4 < '\031'; c4++)
                                if(handHistory.cards[c4] == -1)
                                {
                                    handHistory.cards[c4] = table.seats[c3].playerId;
                                    break;
                                }

                            // The list is rebuilt with flag true, which hides it and shows string
                            // 625, before the -11 request goes to the server.
                            updateSeatButtons(true);
                            sendMessage(-11, k1);
                            return;
                        }

                    }
                    break;
                }

                case 1048576: 
                case 1073741824: 
                    menu.moveDown();
                    return;

                case 16777216: 
                case 33554432: 
                    // Back returns to the main menu. handActive is set first and showMainMenu is
                    // forced, so it rebuilds the menu instead of returning early.
                    inAltMode = false;
                    handActive = true;
                    TableSession.getGame(this).setFlagBit((short)864);
                    showMainMenu(true);
                    return;
                }
            }
        }
    }

    /**
     * Clears the first of slots 0 to 4 that holds player id i, together with currentNotice.
     * currentNotice must already be set, and later slots with the same id are left alone.
     */
    private void removeNotice(int i)
    {
        for(char c = '\0'; c < '\005'; c++)
            if(seatNotices[c].playerId == i)
            {
                currentNotice.raised = false;
                currentNotice.playerId = 0;
                currentNotice.kind = -1;
                seatNotices[c].raised = false;
                seatNotices[c].playerId = 0;
                seatNotices[c].kind = -1;
                return;
            }

    }

    /**
     * Fills the seat list used for requests. A seat is askable when it is seated and requestable,
     * has a positive player id, and is neither hasFolded nor hasAllIn in handHistory. flag true
     * means a request was just sent, and in that case the list is always hidden.
     */
    private void updateSeatButtons(boolean flag)
    {
        byte byte0 = 0;
        for(byte byte1 = 1; byte1 < 6; byte1++)
            if(table.seats[byte1].seated && table.seats[byte1].requestable && table.seats[byte1].playerId > 0 && !handHistory.hasFolded(table.seats[byte1].playerId) && !handHistory.hasAllIn(table.seats[byte1].playerId))
                byte0++;

        // With more than 25 recorded players, the list is replaced by string 334.
        if(handHistory.count > 25 && !flag)
        {
            TableSession.getGame(this).setFlagBit((short)927);
            TableSession.getGame(this).setString((short)760, "");
            TableSession.getGame(this).setString((short)761, TableSession.getGame(this).strings[19]);
            TableSession.getGame(this).setFlagBit((short)866);
            TableSession.getGame(this).clearFlagBit((short)867);
            TableSession.getGame(this).setString((short)759, TableSession.getGame(this).strings[334]);
        } else
        {
            // buttonLabels holds at most five names because only seats 1 to 5 are scanned. Askable
            // names come first, and the count c passed to setItems covers both groups.
            if(byte0 > 0 && !flag)
            {
                if(buttonLabels != null)
                {
                    buttonLabels = null;
                    menu.labels = null;
                }
                buttonLabels = new String[5];
                char c = '\0';
                // players that can still be asked come first
                for(byte byte2 = 1; byte2 < 6; byte2++)
                {
                    int i = table.seats[byte2].playerId;
                    if(table.seats[byte2].seated && table.seats[byte2].requestable && table.seats[byte2].playerId > 0 && !handHistory.hasAllIn(i) && !handHistory.hasFolded(i))
                    {
                        buttonLabels[c] = table.seats[byte2].playerName;
                        c++;
                    }
                }

                for(byte byte3 = 1; byte3 < 6; byte3++)
                {
                    int j = table.seats[byte3].playerId;
                    if(table.seats[byte3].seated && (!table.seats[byte3].requestable || table.seats[byte3].playerId <= 0 || handHistory.hasAllIn(j) || handHistory.hasFolded(j)))
                    {
                        buttonLabels[c] = table.seats[byte3].playerName;
                        c++;
                    }
                }

                menu.setItems((byte)seatCount, buttonLabels, buttonIds, (byte)c, buttonIdsAlt);
                // Here setFirstVisible gets the askable count, while showMainMenu passes its full
                // item count.
                menu.setFirstVisible(byte0);
                TableSession.getGame(this).setString((short)758, TableSession.getGame(this).strings[331]);
                TableSession.getGame(this).setString((short)760, TableSession.getGame(this).strings[332]);
                TableSession.getGame(this).setString((short)761, TableSession.getGame(this).strings[19]);
                TableSession.getGame(this).clearFlagBit((short)866);
                TableSession.getGame(this).clearFlagBit((short)867);
                return;
            }
            // When no seat is askable or a request was just sent, the list area is hidden and
            // string 625 or 333 is shown instead.
            TableSession.getGame(this).setFlagBit((short)927);
            TableSession.getGame(this).setString((short)760, "");
            TableSession.getGame(this).setString((short)761, TableSession.getGame(this).strings[19]);
            TableSession.getGame(this).setFlagBit((short)866);
            TableSession.getGame(this).clearFlagBit((short)867);
            if(flag)
                TableSession.getGame(this).setString((short)759, TableSession.getGame(this).strings[625]);
            else
                TableSession.getGame(this).setString((short)759, TableSession.getGame(this).strings[333]);
        }
        // Flag 864 is cleared on both hidden paths, but not when the list is built, because that
        // path returns above.
        TableSession.getGame(this).clearFlagBit((short)864);
    }

    /**
     * Returns true when any of slots 0 to 4 holds a notice, that is, has a kind other than -1.
     */
    public final boolean hasNotices()
    {
        boolean flag = false;
        for(char c = '\0'; c < '\005'; c++)
            if(seatNotices[c].kind != -1)
            {
                flag = true;
                break;
            }

        return flag;
    }

    /**
     * Takes the first pending notice as currentNotice, stores its player id in noticeSeat, and
     * looks for that player among seats 1 to 5. Nothing is shown when no notice is pending or the
     * player has no seat, yet currentNotice and noticeSeat may already have changed. Request
     * notices (kind 0) use strings 337 to 339; answer notices use 340 or 341, depending on raised.
     */
    public final void showNotice()
    {
        byte byte0 = -1;
        for(char c1 = '\0'; c1 < '\005'; c1++)
            if(seatNotices[c1].kind != -1)
            {
                noticeSeat = seatNotices[c1].playerId;
                currentNotice = seatNotices[c1];
                for(byte byte1 = 1; byte1 < 6; byte1++)
                    if(table.seats[byte1].playerId == noticeSeat)
                    {
                        byte0 = byte1;
                        break;
                    }

                break;
            }

        if(noticeSeat != -1 && byte0 != -1)
            if(currentNotice.kind == 0)
            {
                String s = (new StringBuffer()).append(table.seats[byte0].playerName).append(" ").append(TableSession.getGame(this).strings[337]).toString();
                TableSession.getGame(this).setString((short)662, s);
                TableSession.getGame(this).setString((short)660, TableSession.getGame(this).strings[338]);
                TableSession.getGame(this).setString((short)661, TableSession.getGame(this).strings[339]);
                // Normally fires 632; while queued it fires 610 instead and sets pendingAction, so
                // a later handler replays 2048.
                if(!queued)
                    TableSession.getGame(this).dispatchEventId((short)632);
                else
                {
                    TableSession.getGame(this).dispatchEventId((short)610);
                    pendingAction = true;
                }
            } else
            {
                String s1;
                if(currentNotice.raised)
                    s1 = (new StringBuffer()).append(table.seats[byte0].playerName).append(" ").append(TableSession.getGame(this).strings[340]).toString();
                else
                    s1 = (new StringBuffer()).append(table.seats[byte0].playerName).append(" ").append(TableSession.getGame(this).strings[341]).toString();
                TableSession.getGame(this).setString((short)660, TableSession.getGame(this).strings[3]);
                TableSession.getGame(this).setString((short)661, " ");
                TableSession.getGame(this).setString((short)662, s1);
                if(queued)
                {
                    TableSession.getGame(this).dispatchEventId((short)610);
                    pendingAction = true;
                } else
                {
                    TableSession.getGame(this).dispatchEventId((short)632);
                }
            }
    }

    /**
     * Opens the in-game menu, or rebuilds it when flag forces this while handActive is true. The
     * menu has four items, or seven with extendedMenu, and the sound, animation and chat labels
     * reflect the current settings.
     */
    public final void showMainMenu(boolean flag)
    {
        if(handActive && !flag)
            return;
        handActive = true;
        inAltMode = false;
        boolean flag1 = TableSession.getGame(this).gameState.extendedMenu;
        int i = flag1 ? 7 : 4;
        TableSession.getGame(this).dispatchEventId((short)1018);
        TableSession.getGame(this).forceHide = false;
        GameScreen.stopSounds();
        if(buttonLabels != null)
            buttonLabels = null;
        buttonLabels = new String[i];
        buttonLabels[0] = TableSession.getGame(this).strings[16];
        buttonLabels[1] = TableSession.getGame(this).strings[17];
        buttonLabels[2] = TableSession.getGame(this).gameState.soundEnabled ? TableSession.getGame(this).strings[358] : TableSession.getGame(this).strings[359];
        buttonLabels[3] = TableSession.getGame(this).strings[366];
        if(flag1)
        {
            buttonLabels[4] = TableSession.getGame(this).strings[328];
            buttonLabels[5] = TableSession.getGame(this).gameState.animationsEnabled ? TableSession.getGame(this).strings[329] : TableSession.getGame(this).strings[330];
            buttonLabels[6] = TableSession.getGame(this).gameState.chatEnabled ? TableSession.getGame(this).strings[317] : TableSession.getGame(this).strings[318];
        }
        // buttonIds and buttonIdsAlt are built once and kept until resetTable drops them. Four ids
        // are written regardless of seatCount, so seatCount must be at least 4.
        if(buttonIds == null)
        {
            buttonIds = new short[seatCount];
            buttonIds[0] = 950;
            buttonIds[1] = 951;
            buttonIds[2] = 952;
            buttonIds[3] = 953;
            if(seatCount > 4)
                buttonIds[4] = 954;
        }
        if(buttonIdsAlt == null)
        {
            buttonIdsAlt = new short[2];
            buttonIdsAlt[0] = 938;
            buttonIdsAlt[1] = 943;
        }
        // The ScrollingList is created on first use and reused; setItems receives the seat count,
        // the labels, both id arrays and the item count.
        if(menu == null)
            menu = new ScrollingList(TableSession.getGame(this));
        menu.setItems((byte)seatCount, buttonLabels, buttonIds, (byte)i, buttonIdsAlt);
        menu.setFirstVisible(i);
        TableSession.getGame(this).setString((short)758, TableSession.getGame(this).strings[18]);
        TableSession.getGame(this).clearFlagBit((short)851);
        TableSession.getGame(this).clearFlagBit((short)938);
        TableSession.getGame(this).clearFlagBit((short)943);
        TableSession.getGame(this).clearFlagBit((short)927);
        TableSession.getGame(this).dispatchEventId((short)935);
        TableSession.getGame(this).setString((short)760, TableSession.getGame(this).strings[3]);
        TableSession.getGame(this).setString((short)761, TableSession.getGame(this).strings[19]);
        TableSession.getGame(this).clearFlagBit((short)866);
        TableSession.getGame(this).clearFlagBit((short)867);
        TableSession.getGame(this).setImage((short)854, "nullimage");
    }

    /**
     * Returns from a confirmation page to the list (menuState 0) and restores the labels. It also
     * clears the active effect slot and zeroes word 11 of object 1067.
     */
    private void closeMenuOne()
    {
        menuState = 0;
        TableSession.getGame(this).setString((short)794, " ");
        TableSession.getGame(this).dispatchEventId((short)1063);
        TableSession.getGame(this).setString((short)758, TableSession.getGame(this).strings[18]);
        TableSession.getGame(this).setString((short)760, TableSession.getGame(this).strings[3]);
        if(TableSession.getGame(this).activeEffectSlot > 0)
            TableSession.getGame(this).effects[TableSession.getGame(this).activeEffectSlot - 1] = null;
        int i = TableSession.getGame(this).getObjectIndex((short)1067);
        TableSession.getGame(this).objectData[i + 11] = 0;
        TableSession.getGame(this).clearFlagBit((short)927);
    }

    /**
     * Same as closeMenuOne, but it also restores string 761, which page 2 overwrote.
     */
    private void closeMenuTwo()
    {
        menuState = 0;
        TableSession.getGame(this).setString((short)794, " ");
        TableSession.getGame(this).dispatchEventId((short)1063);
        TableSession.getGame(this).setString((short)758, TableSession.getGame(this).strings[18]);
        TableSession.getGame(this).setString((short)760, TableSession.getGame(this).strings[3]);
        TableSession.getGame(this).setString((short)761, TableSession.getGame(this).strings[19]);
        if(TableSession.getGame(this).activeEffectSlot > 0)
            TableSession.getGame(this).effects[TableSession.getGame(this).activeEffectSlot - 1] = null;
        int i = TableSession.getGame(this).getObjectIndex((short)1067);
        TableSession.getGame(this).objectData[i + 11] = 0;
        TableSession.getGame(this).clearFlagBit((short)927);
    }

    /**
     * Closes the in-game menu: it shuts any confirmation page, clears handActive, hides the menu
     * widgets and drops the menu objects, so showMainMenu builds fresh ones.
     */
    public final void resetTable()
    {
        TableSession.getGame(this).setImage((short)854, "splash_screen");
        if(menuState == 1)
        {
            closeMenuOne();
        } else
        if(menuState == 2)
            closeMenuTwo();
        handActive = false;
        // inAltMode becomes true here, so onEvent reaches the list branch only after handActive is
        // set again; showMainMenu clears inAltMode when it does that.
        inAltMode = true;
        TableSession.getGame(this).forceHide = true;
        TableSession.getGame(this).setString((short)758, "");
        TableSession.getGame(this).removeEventId((short)935);
        TableSession.getGame(this).setFlagBit((short)851);
        TableSession.getGame(this).setFlagBit((short)927);
        TableSession.getGame(this).setString((short)760, " ");
        TableSession.getGame(this).setString((short)761, " ");
        TableSession.getGame(this).setFlagBit((short)864);
        if(menu != null)
            menu = null;
        if(buttonLabels != null)
            buttonLabels = null;
        if(buttonIds != null)
            buttonIds = null;
        if(buttonIdsAlt != null)
            buttonIdsAlt = null;
        // Online, a session that never got a seat fires 1017, while a disconnected one is wound up
        // through onConnectionLost with code 0, which credits chips and saves.
        if(mySeat == -1 && realMoney)
            TableSession.getGame(this).dispatchEventId((short)1017);
        else
        if(realMoney && disconnected)
            onConnectionLost(0);
    }

    /**
     * Clears string 636 and, if monster slot 0 is filled, empties it. activeMonsterSlot then drops
     * by one, or to 0 when it was 1 or less, and chatIndex is reset.
     */
    public final void clearSeatSlot()
    {
        TableSession.getGame(this).setString((short)636, " ");
        if(TableSession.getGame(this).monsters[0] != null)
        {
            TableSession.getGame(this).monsters[0] = null;
            if(TableSession.getGame(this).activeMonsterSlot > 1)
                TableSession.getGame(this).activeMonsterSlot--;
            else
                TableSession.getGame(this).activeMonsterSlot = 0;
            chatIndex = 0;
        }
    }

    /**
     * Seats a bot at index byte0 with i chips and seat type 2.
     */
    public final void seatBot(byte byte0, int i)
    {
        String s;
        // Outside the gameType 0 tutorial, random names are drawn until none matches another
        // seated seat from 1 to 5; seat 0 is not compared.
        if(!TableSession.getGame(this).gameState.tableSettings.tutorial || gameType != 0)
        {
            boolean flag;
            // pick random names until none of the other seats uses it
            do
            {
                flag = false;
                s = randomName();
                for(byte byte1 = 1; byte1 < 6; byte1++)
                    if(byte1 != byte0 && table.seats[byte1].seated && s.equals(table.seats[byte1].playerName))
                    {
                        flag = true;
                        break;
                    }

            } while(flag);
        } else
        {
            s = "Phil";
        }
        table.seats[byte0].startTurn(s, (byte)2, i, -1);
        // Only the tutorial bot gets its own icon image.
        if(TableSession.getGame(this).gameState.tableSettings.tutorial && gameType == 0)
            TableSession.getGame(this).setImage((short)301, "phil_player_icon");
    }

    /**
     * Builds a bot name of at most eight characters from AchievementBase's first and last name
     * lists.
     */
    public final String randomName()
    {
        AchievementBase achievementbase = new AchievementBase(TableSession.getGame(this));
        String s = "";
        // byte0 starts at 11 to force the first pass and then holds the length of the last name
        // built, so the loop repeats while that length is over 8.
        for(byte byte0 = 11; byte0 > 8; byte0 = (byte)s.length())
        {
            byte byte1 = (byte)Deck.randomBelow(33);
            String s1 = achievementbase.firstNames[byte1];
            byte byte2;
            // When randomBelow(100) gives a value under 50, that value is appended to the first
            // name; otherwise one of 21 last names is. A four-letter first name plus 37 makes six
            // characters and is kept, while five plus five letters makes ten and is drawn again.
            if((byte2 = (byte)Deck.randomBelow(100)) < 50)
            {
                s = (new StringBuffer()).append(s1).append(byte2).toString();
            } else
            {
                byte byte3 = (byte)Deck.randomBelow(21);
                s = (new StringBuffer()).append(s1).append(achievementbase.lastNames[byte3]).toString();
            }
        }

        return s;
    }

    /**
     * Rotates a server seat number so the local seat becomes 0. With mySeat 2, server seat 4 gives
     * 2, and server seat 1 gives -1, which becomes 6 - 1 = 5. Inputs far outside 0 to 5 can still
     * give results outside that range, so callers check the result.
     */
    private int relativeSeat(int i)
    {
        int j;
        if((j = i - mySeat) < 0)
            j = 6 - Math.abs(j);
        return j;
    }

    /**
     * Resets the showdown and deal flags, starts a hand and reads the full table state carried by
     * the join acknowledgement. It then marks the session connected and clears busy and
     * disconnected.
     */
    private void readJoinAck(DataInputStream datainputstream)
    {
        TableSession.getGame(this).showCursor();
        TableSession.getGame(this).dispatchEventId((short)1018);
        table.pendingShowdown = false;
        table.dealt = false;
        table.startHand();
        readTableState(datainputstream);
        connected = true;
        busy = false;
        disconnected = false;
    }

    /**
     * Handles an end of session sent by the server: it drops the connection, reads a reason string
     * and the new online chip balance, and saves. The reason is shown only on the first
     * disconnect; later calls stop after saving.
     */
    private void readDisconnect(DataInputStream datainputstream)
    {
        if(connection != null)
        {
            ReliableUdpClient.disconnectAll();
            connection = null;
        }
        TableSession.getGame(this).setFlagBit((short)122);
        String s = null;
        // If the reason cannot be read, s stays null, and neither the balance update nor the save
        // happens.
        try
        {
            s = datainputstream.readUTF();
            TableSession.getGame(this).gameState.onlineChips = datainputstream.readInt();
            TableSession.getGame(this).gameState.save();
        }
        catch(IOException _ex) { }
        if(disconnected)
        {
            return;
        } else
        {
            disconnected = true;
            TableSession.getGame(this).setString((short)384, s);
            TableSession.getGame(this).setString((short)634, TableSession.getGame(this).strings[3]);
            TableSession.getGame(this).clearFlagBit((short)603);
            TableSession.getGame(this).setString((short)635, " ");
            TableSession.getGame(this).dispatchEventId((short)1016);
            return;
        }
    }

    /**
     * Removes a remote player. Only local indices 1 to 5 are accepted, so seat 0 and unreadable
     * input (i stays -1) change nothing. The removed seat is unseated, its cards are refreshed and
     * four widget flags are set.
     */
    private void readSeatRemoved(DataInputStream datainputstream)
    {
        int i = -1;
        try
        {
            i = relativeSeat(datainputstream.readByte());
        }
        catch(IOException _ex) { }
        if(i > 0 && i < 6)
        {
            PlayerSeat playerseat;
            (playerseat = table.seats[i]).seated = false;
            playerseat.occupied = false;
            playerseat.refreshCards(true);
            TableSession.getGame(this).setFlagBit(playerseat.markerId);
            TableSession.getGame(this).setFlagBit(playerseat.sideId);
            TableSession.getGame(this).setFlagBit(playerseat.bannerId);
            TableSession.getGame(this).setFlagBit(playerseat.panelId);
        }
    }

    /**
     * Reads a full table snapshot and reconciles the seats. After one discarded seat byte come a
     * seat count and, per seat, a seat byte, name, occupied byte, chips, total bet, icon byte,
     * player id and requestable byte. Then follow the phase, dealer seat, current bet, small-blind
     * seat and amount, big-blind seat and amount, the pot, the board cards and, from phase 2, each
     * seat's hole cards.
     */
    private void readTableState(DataInputStream datainputstream)
    {
        byte byte0 = -1;
        byte byte1 = table.phase;
        // refreshed marks the seats present in this packet; the sweep after the try block relies
        // on it.
        for(byte byte2 = 0; byte2 < 6; byte2++)
            table.seats[byte2].refreshed = false;

        try
        {
            relativeSeat(datainputstream.readByte());
            byte byte3 = datainputstream.readByte();
            for(byte byte4 = 0; byte4 < byte3; byte4++)
            {
                int j = relativeSeat(datainputstream.readByte());
                // Seats outside 0 to 5 after rotation still have all seven fields read, so the
                // stream stays aligned.
                if(j < 0 || j >= 6)
                {
                    datainputstream.readUTF();
                    datainputstream.readByte();
                    datainputstream.readInt();
                    datainputstream.readInt();
                    datainputstream.readByte();
                    datainputstream.readInt();
                    datainputstream.readByte();
                    continue;
                }
                PlayerSeat playerseat4 = table.seats[j];
                String s = datainputstream.readUTF();
                byte byte5 = datainputstream.readByte();
                // The occupied byte is ignored for seat 0.
                if(j != 0)
                    playerseat4.occupied = byte5 == 1;
                playerseat4.chips = datainputstream.readInt();
                playerseat4.totalBet = datainputstream.readInt();
                playerseat4.iconIndex = datainputstream.readByte();
                // A seat first seen here is seated through startTurn and gets a seatType equal to
                // its index.
                if(!playerseat4.seated)
                {
                    playerseat4.seated = true;
                    playerseat4.startTurn(s, (byte)2, playerseat4.chips, playerseat4.iconIndex);
                    playerseat4.seatType = (byte)j;
                }
                playerseat4.refreshed = true;
                playerseat4.playerId = datainputstream.readInt();
                playerseat4.requestable = datainputstream.readByte() == 1;
                if(table.phase == 15)
                    playerseat4.refreshCards(true);
            }

            byte0 = datainputstream.readByte();
            // Moving from phase 12 or later into phases 2 to 11 starts a new hand and clears busy
            // for readActions.
            if(byte1 >= 12 && byte0 > 1 && byte0 <= 11)
            {
                table.startHand();
                busy = false;
            }
            int i = relativeSeat(datainputstream.readByte());
            table.currentBet = datainputstream.readInt();
            int j1 = relativeSeat(datainputstream.readByte());
            int k3 = datainputstream.readInt();
            table.smallBet = k3;
            int k1 = relativeSeat(datainputstream.readByte());
            int l3 = datainputstream.readInt();
            table.largeBet = l3;
            int l1 = datainputstream.readInt();
            // In phase 1 the blinds are shown in string 423 as the two formatted amounts joined by
            // " / ".
            if(byte0 == 1)
            {
                String s1 = (new StringBuffer()).append(TableSession.getGame(this).formatNumber(k3)).append(" / ").append(TableSession.getGame(this).formatNumber(l3)).toString();
                TableSession.getGame(this).setString((short)423, s1);
                TableSession.getGame(this).dispatchEventId((short)120);
            }
            // The dealer seat gets the dealer marker and, unless its status is 1, counts as
            // occupied.
            if(i >= 0 && i < 6)
            {
                TableSession.getGame(this).setImage(table.seats[i].markerId, "dealer_marker");
                TableSession.getGame(this).clearFlagBit(table.seats[i].markerId);
                if(table.seats[i].status != 1)
                    table.seats[i].occupied = true;
            }
            // The small blind is skipped when it names the same seat as the big blind.
            if(j1 != k1 && j1 > -1 && j1 < 6)
            {
                PlayerSeat playerseat;
                if((playerseat = table.seats[j1]).status != 1)
                    playerseat.occupied = true;
                if(playerseat.seated && playerseat.occupied)
                {
                    TableSession.getGame(this).setImage(playerseat.markerId, "small_blind_icon");
                    TableSession.getGame(this).clearFlagBit(playerseat.markerId);
                    // In phase 0, a seat still at status 0 posts its blind, or all its chips when
                    // short, and moves to status 8. The status check stops a repeated snapshot
                    // from posting the blind twice. For example, a small blind of 50 with 30 chips
                    // places 30.
                    if(byte0 == 0 && playerseat.status != 8 && playerseat.status == 0)
                    {
                        playerseat.status = 8;
                        if(playerseat.chips >= k3)
                            playerseat.placeBet(k3);
                        else
                            playerseat.placeBet(playerseat.chips);
                    }
                }
            }
            if(k1 > -1 && k1 < 6)
            {
                PlayerSeat playerseat2;
                if((playerseat2 = table.seats[k1]).status != 1)
                    playerseat2.occupied = true;
                if(playerseat2.seated && playerseat2.occupied)
                {
                    TableSession.getGame(this).setImage(playerseat2.markerId, "big_blind_icon");
                    TableSession.getGame(this).clearFlagBit(playerseat2.markerId);
                    if(byte0 == 0 && playerseat2.status != 8 && playerseat2.status == 0)
                    {
                        playerseat2.status = 8;
                        if(playerseat2.chips >= l3)
                            playerseat2.placeBet(l3);
                        else
                            playerseat2.placeBet(playerseat2.chips);
                    }
                }
            }
            table.pot = l1;
            TableSession.getGame(this).setString((short)631, TableSession.getGame(this).formatNumber(l1));
            byte byte6 = datainputstream.readByte();
            // Board card bytes are read only when the phase is above 0. Cards already on the board
            // are kept, and only cards past board.count are added.
            if(byte0 > 0 && byte6 > 0)
            {
                for(byte byte7 = 0; byte7 < byte6; byte7++)
                {
                    byte byte8 = datainputstream.readByte();
                    if(byte7 >= table.board.count)
                        table.board.add(byte8, true);
                }

            }
            // From phase 2, each listed seat has its cards read. Only cards beyond cardCount are
            // dealt, and only to seats still in the hand while the previous phase, which is stored
            // only at the end, is 11 or lower.
            if(byte0 >= 2)
            {
                byte byte9 = datainputstream.readByte();
                for(byte byte10 = 0; byte10 < byte9; byte10++)
                {
                    int i2 = relativeSeat(datainputstream.readByte());
                    byte byte11 = datainputstream.readByte();
                    if(i2 >= 0 && i2 < 6)
                    {
                        PlayerSeat playerseat3;
                        (playerseat3 = table.seats[i2]).refreshed = true;
                        for(int k = 0; k < byte11; k++)
                        {
                            byte byte12 = datainputstream.readByte();
                            if(k >= playerseat3.cardCount && playerseat3.occupied && playerseat3.status != 1 && playerseat3.actionIndex >= 0 && table.phase <= 11)
                                playerseat3.dealCard(byte12, true);
                        }

                    }
                }

            }
        }
        catch(IOException _ex) { }
        // Runs even after a read error. In phases above 2, an occupied seat missing from the
        // packet is unseated and its seatType selects one of six events; every unseated seat then
        // updates its view.
        for(byte byte13 = 0; byte13 < 6; byte13++)
        {
            PlayerSeat playerseat1;
            if(!(playerseat1 = table.seats[byte13]).refreshed && byte0 > 2 && playerseat1.occupied)
            {
                playerseat1.occupied = false;
                playerseat1.seated = false;
                // The seat is reached through its AchievementBase type to get at the game.
                AchievementBase achievementbase = playerseat1;
                switch(playerseat1.seatType)
                {
                case 0: // '\0'
                    achievementbase.game.dispatchEventId((short)563);
                    break;

                case 1: // '\001'
                    achievementbase.game.dispatchEventId((short)393);
                    break;

                case 2: // '\002'
                    achievementbase.game.dispatchEventId((short)309);
                    break;

                case 3: // '\003'
                    achievementbase.game.dispatchEventId((short)267);
                    break;

                case 4: // '\004'
                    achievementbase.game.dispatchEventId((short)351);
                    break;

                case 5: // '\005'
                    achievementbase.game.dispatchEventId((short)436);
                    break;
                }
            }
            if(!playerseat1.seated)
                playerseat1.updateSeatView();
        }

        // Flag 122 is set for every phase except 15. The phase is stored last, so it becomes -1
        // when the phase byte could not be read.
        if(byte0 != 15)
            TableSession.getGame(this).setFlagBit((short)122);
        table.phase = (byte)byte0;
    }

    /**
     * Applies a turn update: state bits, the acting seat and its betting context, the pot and pot
     * levels, per-seat status and chips, and the result of the previous actor's move. Updates for
     * phases above 11 stop after the first three fields.
     */
    private void readHandStart(DataInputStream datainputstream)
    {
        try
        {
            // Bit 4 of the flag byte sets awaitingInput, bit 2 sets bettingOpen and bit 1 sets
            // pendingShowdown, so a value of 5 sets the first and the last.
            byte byte0 = datainputstream.readByte();
            table.awaitingInput = (byte0 & 4) != 0;
            table.bettingOpen = (byte0 & 2) != 0;
            table.pendingShowdown = (byte0 & 1) != 0;
            byte byte2 = datainputstream.readByte();
            int i = datainputstream.readInt();
            if(byte2 > 11)
                return;
            boolean flag = datainputstream.readByte() == 1;
            byte byte1 = datainputstream.readByte();
            table.bettingCap = datainputstream.readInt();
            int l = relativeSeat(datainputstream.readByte());
            table.currentBet = datainputstream.readInt();
            int l1 = relativeSeat(mySeat);
            // A new turn begins only when all of these hold: the seat is valid and has no turn
            // yet, the flag byte is 0, byte1 is above 1, the int i is at most 0, turnCount is at
            // least 2, and the phase is 4, 7, 9 or 11. Otherwise the seat is only recorded as the
            // actor.
            if(l >= 0 && l < 6 && !table.seats[l].hasTurn && !flag && byte1 > 1 && i <= 0 && table.seats[l].turnCount >= 2 && (byte2 == 4 || byte2 == 7 || byte2 == 9 || byte2 == 11))
            {
                // If the new actor is the local player, queued chat marks pendingAction, and an
                // open notice dialog is closed so the turn can be taken.
                if(l == l1 && queued)
                    pendingAction = true;
                if(l == l1 && dealerPending)
                {
                    dealerPending = false;
                    TableSession.getGame(this).dispatchEventId((short)633);
                }
                table.actor = (byte)l;
                PlayerSeat playerseat;
                (playerseat = table.seats[table.actor]).startHand();
                playerseat.hasTurn = true;
                // On the local turn, dialog and action state are reset so onEvent starts at the
                // first button level. The current bet is shown, and the two button labels depend
                // on whether it is 0.
                if(table.actor == relativeSeat(mySeat))
                {
                    showingDialog = false;
                    awaitingResult = false;
                    actionCount = 0;
                    TableSession.getGame(this).setString((short)423, (new StringBuffer()).append(TableSession.getGame(this).strings[9]).append(" ").append(TableSession.getGame(this).formatNumber(table.currentBet)).toString());
                    TableSession.getGame(this).dispatchEventId((short)120);
                    if(table.currentBet == 0)
                    {
                        TableSession.getGame(this).setString((short)803, TableSession.getGame(this).strings[10]);
                        TableSession.getGame(this).setString((short)802, TableSession.getGame(this).strings[799]);
                    } else
                    if(table.currentBet > 0)
                    {
                        TableSession.getGame(this).setString((short)803, TableSession.getGame(this).strings[9]);
                        TableSession.getGame(this).setString((short)802, TableSession.getGame(this).strings[11]);
                    }
                } else
                {
                    TableSession.getGame(this).setFlagBit((short)169);
                }
            } else
            if(l >= 0 && l < 6)
                table.actor = (byte)l;
            // Only the actor keeps hasTurn.
            for(byte byte4 = 0; byte4 < 6; byte4++)
                if(byte4 != table.actor)
                    table.seats[byte4].hasTurn = false;

            table.phase = byte2;
            int j = datainputstream.readInt();
            table.pot = j;
            TableSession.getGame(this).setString((short)631, TableSession.getGame(this).formatNumber(j));
            table.potLevel = datainputstream.readByte();
            for(byte byte5 = 0; byte5 < 6; byte5++)
                table.potLevelBets[byte5] = datainputstream.readInt();

            // k collects the amount for the previous actor i1. It stays -1 when that seat is not
            // in the list, and the fold test below treats -1 as a fold.
            int k = -1;
            int i1 = relativeSeat(datainputstream.readByte());
            byte byte3 = datainputstream.readByte();
            for(byte byte7 = 0; byte7 < byte3; byte7++)
            {
                int j1 = relativeSeat(datainputstream.readByte());
                byte byte9 = datainputstream.readByte();
                int k1 = datainputstream.readInt();
                int l2 = datainputstream.readInt();
                // Entries for seats outside 0 to 5 are read in full and skipped.
                if(j1 < 0 || j1 >= 6)
                    continue;
                PlayerSeat playerseat2;
                (playerseat2 = table.seats[j1]).status = byte9;
                if(j1 == i1)
                    k = k1;
                playerseat2.chips = l2;
                TableSession.getGame(this).setString(playerseat2.stackLabelId, TableSession.getGame(this).formatNumber(playerseat2.chips));
            }

            // The previous actor's move is applied only when all of these hold: the actor changed
            // since lastRaiser, the seat is valid and seated, its status is not 8, and i is at
            // most 0. In phases 4 and up, its amount k is placed as a bet.
            if(i1 != table.lastRaiser && i1 >= 0 && i1 < 6 && table.seats[i1].status != 8 && table.seats[i1].seated && i <= 0)
            {
                PlayerSeat playerseat1 = table.seats[i1];
                if(byte2 >= 4)
                    playerseat1.placeBet(k);
                if(playerseat1.status == 1 || k < 0)
                {
                    playerseat1.markFolded();
                    playerseat1.refreshCards(true);
                }
                // When that actor was the local player, flags 169 and 202 are set, and the next
                // notice or a deferred 2048 is handled.
                if(i1 == relativeSeat(mySeat))
                {
                    TableSession.getGame(this).setFlagBit((short)169);
                    TableSession.getGame(this).setFlagBit((short)202);
                    if(hasNotices())
                        showNotice();
                    else
                    if(pendingAction)
                    {
                        pendingAction = false;
                        onEvent(2048);
                    }
                }
            }
            // lastRaiser is updated in every case, so the same move is not applied twice.
            table.lastRaiser = (byte)i1;
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    /**
     * Reads the showdown packet: a phase byte and a seat count, then for each seat an all-in byte,
     * the last bet and five hand bytes. busy lets this run only once; it is cleared when a hand
     * restarts (join acknowledgement, type 3, first message, or readTableState) or when a read
     * fails here.
     */
    private void readActions(DataInputStream datainputstream)
    {
        if(busy)
            return;
        busy = true;
        try
        {
            byte byte0 = datainputstream.readByte();
            byte byte1 = datainputstream.readByte();
            // Offline tables without showdownEnabled stop after the two header bytes.
            if(!table.showdownEnabled && !realMoney)
                return;
            // Only phase 12 carries seat data. Every seat is reset first, so seats missing from
            // the list are not left all-in.
            if(byte0 == 12)
            {
                for(byte byte3 = 0; byte3 < 6; byte3++)
                {
                    table.seats[byte3].allIn = false;
                    table.seats[byte3].lastBet = 0;
                }

                for(byte byte4 = 0; byte4 < byte1; byte4++)
                {
                    byte byte2 = (byte)relativeSeat(datainputstream.readByte());
                    if(byte2 < 0 || byte2 >= 6)
                    {
                        datainputstream.readByte();
                        datainputstream.readInt();
                        for(byte byte6 = 0; byte6 < 5; byte6++)
                            datainputstream.readByte();
                        continue;
                    }
                    table.seats[byte2].allIn = datainputstream.readByte() == 1;
                    table.seats[byte2].lastBet = datainputstream.readInt();
                    for(byte byte6 = 0; byte6 < 5; byte6++)
                        table.seats[byte2].hand[byte6] = datainputstream.readByte();

                }

                table.phase = 12;
            }
            // revealCards runs for any phase that gets this far.
            table.revealCards();
        }
        catch(IOException _ex)
        {
            busy = false;
            return;
        }
    }

    /**
     * Handles the end-of-hand sync. Phase 15 clears the board, hides each seated seat's widgets
     * and empties its cards and status. It then reads the delay, the pot and per-seat results:
     * occupied and all-in bytes, five hand bytes, a best-hand rank and five best cards. Other
     * phases read nothing more, and endTurn runs in both cases.
     */
    private void readTableSync(DataInputStream datainputstream)
    {
        try
        {
            byte byte0;
            if((byte0 = datainputstream.readByte()) == 15)
            {
                // Flag 122 is cleared only while the menu is closed.
                if(!handActive)
                    TableSession.getGame(this).clearFlagBit((short)122);
                table.board.clear();
                for(char c = '\0'; c < '\006'; c++)
                {
                    PlayerSeat playerseat;
                    if((playerseat = table.seats[c]).seated)
                    {
                        TableSession.getGame(this).setFlagBit(playerseat.nameId);
                        TableSession.getGame(this).setFlagBit(playerseat.stackId);
                        TableSession.getGame(this).setFlagBit(playerseat.cardsId);
                        TableSession.getGame(this).setFlagBit(playerseat.betId);
                        TableSession.getGame(this).setFlagBit(playerseat.avatarId);
                        TableSession.getGame(this).setFlagBit(playerseat.timerId);
                        playerseat.cardCount = 0;
                        playerseat.cardSlots[0] = -1;
                        playerseat.cardSlots[1] = -1;
                        playerseat.status = 0;
                    }
                }

                table.phase = byte0;
                table.delay = datainputstream.readInt();
                int i = datainputstream.readInt();
                table.pot = i;
                TableSession.getGame(this).setString((short)631, TableSession.getGame(this).formatNumber(i));
                byte byte1 = datainputstream.readByte();
                for(byte byte2 = 0; byte2 < byte1; byte2++)
                {
                    byte byte6 = (byte)relativeSeat(datainputstream.readByte());
                    // Out-of-range seats still consume their 13 bytes.
                    if(byte6 < 0 || byte6 >= 6)
                    {
                        datainputstream.readByte();
                        datainputstream.readByte();
                        for(byte byte3 = 0; byte3 < 5; byte3++)
                            datainputstream.readByte();
                        datainputstream.readByte();
                        for(byte byte4 = 0; byte4 < 5; byte4++)
                            datainputstream.readByte();
                        continue;
                    }
                    PlayerSeat playerseat1;
                    (playerseat1 = table.seats[byte6]).occupied = datainputstream.readByte() == 1;
                    playerseat1.allIn = datainputstream.readByte() == 1;
                    for(byte byte3 = 0; byte3 < 5; byte3++)
                        playerseat1.hand[byte3] = datainputstream.readByte();

                    playerseat1.bestHand.rank = datainputstream.readByte();
                    for(byte byte4 = 0; byte4 < 5; byte4++)
                        playerseat1.bestHand.cards[byte4] = datainputstream.readByte();

                }

            }
            table.endTurn();
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    /**
     * Shows an incoming chat line at the top of the chat area and marks chat as new. It requires
     * chat to be enabled, an online table and at least one chat line.
     */
    private void readChat(DataInputStream datainputstream)
    {
        if(datainputstream == null || !TableSession.getGame(this).gameState.chatEnabled || !TableSession.getGame(this).gameState.tableSettings.online)
            return;
        TableSession.getGame(this).dispatchEventId((short)66);
        try
        {
            byte byte0;
            if((byte0 = (byte)relativeSeat(datainputstream.readByte())) < 0 || byte0 >= 6)
            {
                return;
            } else
            {
                // The sender's name plus ": " goes into the chatTextIds slot, and the message text
                // goes into the chatNameIds slot.
                String s = (new StringBuffer()).append(table.seats[byte0].playerName).append(": ").toString();
                String s1 = datainputstream.readUTF();
                // scroll older chat lines up by one
                for(int j = chatLineCount - 1; j >= 0; j--)
                    if(j > 0)
                    {
                        TableSession.getGame(this).setString(chatTextIds[j], TableSession.getGame(this).strings[chatTextIds[j - 1]]);
                        TableSession.getGame(this).setString(chatNameIds[j], TableSession.getGame(this).strings[chatNameIds[j - 1]]);
                    }

                TableSession.getGame(this).setString(chatTextIds[0], s);
                TableSession.getGame(this).setString(chatNameIds[0], s1);
                // The chat image switches to chat_new and flag 600 is cleared, even if chat was
                // hidden.
                TableSession.getGame(this).setImage((short)600, "chat_new");
                TableSession.getGame(this).clearFlagBit((short)600);
                return;
            }
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    /**
     * Reads a request aimed at the local player: the target id, a discarded seat int and the
     * requester id. Packets for another target are ignored, and each requester id produces at most
     * one notice per session.
     */
    private void readRequest(DataInputStream datainputstream)
    {
        try
        {
            int i = datainputstream.readInt();
            relativeSeat(datainputstream.readInt());
            int k = datainputstream.readInt();
            if(table.seats[0].playerId != i)
                return;
            if(!seenRequests.contains(new Integer(k)))
            {
                seenRequests.addElement(new Integer(k));
                // The notice goes into the first of the five free slots. With all five taken it is
                // lost, but the id still counts as seen.
                for(int j = 0; j < 5; j++)
                {
                    if(seatNotices[j].kind == -1)
                    {
                        seatNotices[j].kind = 0;
                        seatNotices[j].playerId = k;
                        seatNotices[j].raised = false;
                        break;
                    }
                }

                // The notice is shown now only when no notice dialog is up and the local player is
                // not acting; otherwise it waits in its slot.
                if(hasNotices() && !dealerPending && table.actor != 0)
                    showNotice();
                return;
            }
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    /**
     * Reads an answer to the local player's request: the target id, the answer, a discarded seat
     * int and the responder id. An answer of 1 adds the responder to handHistory and raises the
     * notice; any other value removes the responder, and the notice is not raised.
     */
    private void readRequestAnswer(DataInputStream datainputstream)
    {
        if(datainputstream == null)
            return;
        try
        {
            int i = datainputstream.readInt();
            int k = datainputstream.readInt();
            relativeSeat(datainputstream.readInt());
            int j = datainputstream.readInt();
            if(table.seats[0].playerId != i)
                return;
            // The responder id is marked seen before the seat lookup. An answer from a player
            // without a seat is therefore dropped, and later answers from that id are ignored as
            // well.
            if(!seenInvites.contains(new Integer(j)))
            {
                seenInvites.addElement(new Integer(j));
                PlayerSeat playerseat = null;
                for(char c = '\0'; c < '\006'; c++)
                    if(table.seats[c].playerId == j)
                    {
                        playerseat = table.seats[c];
                        break;
                    }

                if(playerseat == null)
                    return;
                for(char c1 = '\0'; c1 < '\005'; c1++)
                {
                    if(seatNotices[c1].kind != -1)
                        continue;
                    seatNotices[c1].kind = 1;
                    seatNotices[c1].playerId = j;
                    if(k == 1)
                    {
                        seatNotices[c1].raised = true;
                        handHistory.add(j, playerseat.playerName);
                    } else
                    {
                        seatNotices[c1].raised = false;
                        handHistory.remove(j);
                    }
                    break;
                }

                if(hasNotices() && !dealerPending && table.actor != 0)
                    showNotice();
                return;
            }
            return;
        }
        catch(IOException _ex)
        {
            return;
        }
    }

    /**
     * Ends an online session after a network failure. The shown message carries the code and the
     * client's error text. Chips go back to onlineChips: the stake amount for the stake index if
     * no seat was ever assigned, otherwise the local stack, which is then zeroed before gameState
     * is saved.
     */
    private void onConnectionLost(int i)
    {
        String s = (new StringBuffer()).append("Lost network connection. Code:").append(i).toString();
        TableSession.getGame(this).showCursor();
        disconnected = true;
        if(connection != null)
        {
            s = (new StringBuffer()).append(s).append(connection.getErrorMessage()).toString();
            // -2 is attempted before disconnectAll; sendMessage sends it only while connected is
            // true.
            sendMessage(-2, 0);
            ReliableUdpClient.disconnectAll();
            connection = null;
        }
        TableSession.getGame(this).dispatchEventId((short)633);
        TableSession.getGame(this).dispatchEventId((short)609);
        TableSession.getGame(this).setString((short)634, TableSession.getGame(this).strings[3]);
        TableSession.getGame(this).clearFlagBit((short)603);
        TableSession.getGame(this).setString((short)635, " ");
        TableSession.getGame(this).setString((short)384, s);
        if(mySeat == -1)
        {
            AchievementBase achievementbase = new AchievementBase(TableSession.getGame(this));
            TableSession.getGame(this).gameState.onlineChips += achievementbase.amounts[TableSession.getGame(this).gameState.tableSettings.stakeIndex];
        } else
        {
            TableSession.getGame(this).gameState.onlineChips += table.seats[0].chips;
        }
        table.seats[0].chips = 0;
        TableSession.getGame(this).gameState.save();
        TableSession.getGame(this).dispatchEventId((short)1016);
        TableSession.getGame(this).dispatchEventId((short)110);
    }

    /**
     * Serialises one client message into a fresh buffer and sends it. Nothing is sent offline, and
     * before the join acknowledgement only -10 goes out. Every message begins with its type
     * written as an int, and IOExceptions are swallowed.
     */
    public final void sendMessage(int i, int j)
    {
        int l = -1;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(512);
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            if(!realMoney)
                return;
            if(!connected && i != -10)
                return;
            switch(i)
            {
            default:
                break;

            // -11 asks player j; the sender's seat and player id follow.
            case -11: 
                dataoutputstream.writeInt(-11);
                dataoutputstream.writeInt(j);
                dataoutputstream.writeInt(mySeat);
                dataoutputstream.writeInt(table.seats[0].playerId);
                connection.send(bytearrayoutputstream.toByteArray(), false);
                break;

            case -15: 
                dataoutputstream.writeInt(-15);
                dataoutputstream.writeInt(TableSession.getGame(this).gameState.animationsEnabled ? 1 : 0);
                dataoutputstream.writeInt(mySeat);
                dataoutputstream.writeInt(table.seats[0].playerId);
                connection.send(bytearrayoutputstream.toByteArray(), false);
                break;

            // -14 answers the request from noticeSeat with j (onEvent passes 1 to accept and 0 to
            // decline). It is skipped while noticeSeat is negative.
            case -14: 
                if(noticeSeat < 0)
                    break;
                dataoutputstream.writeInt(-14);
                dataoutputstream.writeInt(j);
                dataoutputstream.writeInt(mySeat);
                dataoutputstream.writeInt(table.seats[0].playerId);
                dataoutputstream.writeInt(noticeSeat);
                connection.send(bytearrayoutputstream.toByteArray(), false);
                break;

            // -10 writes the buy-in as a short, so only its low 16 bits are sent. The name comes
            // from gameState.playerName, not from the playerName field.
            case -10: 
                dataoutputstream.writeInt(-10);
                dataoutputstream.writeShort(TableSession.getGame(this).gameState.tableId);
                dataoutputstream.writeUTF(TableSession.getGame(this).gameState.playerName);
                if(TableSession.getGame(this).gameState.buyIn != 9999)
                    dataoutputstream.writeShort(TableSession.getGame(this).gameState.buyIn);
                else
                    dataoutputstream.writeShort(TableSession.getGame(this).gameState.defaultBuyIn);
                dataoutputstream.writeByte((byte)(TableSession.getGame(this).gameState.animationsEnabled ? 1 : 0));
                connection.send(bytearrayoutputstream.toByteArray(), false);
                break;

            // -8 reads the same chat entry that onEvent committed. messageId is incremented before
            // writing, so the first chat carries 1, and the entry is emptied after sending.
            case -8: 
                int i1 = TableSession.getGame(this).getObjectIndex((short)627);
                int k = TableSession.getGame(this).objectData[i1 + 9];
                ChatLine chatline;
                if((chatline = TableSession.getGame(this).monsters[k - 1]) == null)
                    return;
                String s;
                if((s = chatline.getText()).length() <= 0)
                    return;
                dataoutputstream.writeInt(-8);
                dataoutputstream.writeByte(mySeat);
                messageId = messageId + 1;
                dataoutputstream.writeInt(messageId);
                dataoutputstream.writeUTF(s);
                connection.send(bytearrayoutputstream.toByteArray(), false);
                chatline.setText("");
                break;

            case -2: 
                dataoutputstream.writeInt(-2);
                connection.send(bytearrayoutputstream.toByteArray(), false);
                break;

            // Type 1 sends the action amount chosen by j. 1 sends -1, 3 the call amount, 4
            // currentBet minus the actor's totalBet (200 and 50 give 150), 5 and 6 the totalBet,
            // and 7 the whole stack; any other j also sends -1. requestCounter is incremented
            // first, so each action gets a new number.
            case 1: // '\001'
                int j1 = table.currentBet;
                int k1 = table.seats[table.actor].totalBet;
                switch(j)
                {
                case 1: // '\001'
                    l = -1;
                    break;

                case 3: // '\003'
                    l = table.callAmount(table.actor);
                    break;

                case 4: // '\004'
                    l = j1 - k1;
                    break;

                case 5: // '\005'
                case 6: // '\006'
                    l = table.seats[table.actor].totalBet;
                    break;

                case 7: // '\007'
                    l = table.seats[table.actor].chips;
                    break;
                }
                dataoutputstream.writeInt(1);
                requestCounter = requestCounter + 1;
                dataoutputstream.writeInt(requestCounter);
                dataoutputstream.writeInt(l);
                connection.send(bytearrayoutputstream.toByteArray(), false);
                break;

            // Type 5 is sent with no body.
            case 5: // '\005'
                dataoutputstream.writeInt(5);
                connection.send(bytearrayoutputstream.toByteArray(), false);
                break;
            }
        }
        catch(IOException _ex) { }
    }

    /**
     * Static accessor used throughout the class to reach the game screen held by this session.
     */
    static GameScreen getGame(TableSession tablesession)
    {
        return tablesession.game;
    }

    private GameScreen game;
    /**
     * Number of menu button slots, read from attribute 948; it sizes buttonIds.
     */
    private int seatCount;
    public boolean autoPlay;
    /**
     * True once the server has accepted a message; it gates sendMessage and which incoming
     * messages are read.
     */
    private boolean connected;
    public boolean canBet;
    public HoldemTable table;
    /**
     * True after a rejection, a server disconnect or a lost connection; onEvent then accepts only
     * confirm codes.
     */
    private boolean disconnected;
    private String buttonLabels[];
    private short buttonIds[];
    private short buttonIdsAlt[];
    private ReliableUdpClient connection;
    /**
     * Set by the join acknowledgement; it stops repeated join messages.
     */
    private boolean joined;
    /**
     * Online only: tracks players linked through requests and answers, and the ids requested from
     * the seat list.
     */
    private HandTracker handHistory;
    /**
     * Records that a 2048 press is owed once the notice dialog or the turn allows it.
     */
    private boolean pendingAction;
    /**
     * Guards readActions so that a showdown packet is handled once per hand.
     */
    private boolean busy;
    private byte chatLineCount;
    private short chatTextIds[];
    private short chatNameIds[];
    /**
     * Five-slot initializer, replaced in the constructor by a six-slot array.
     */
    private SeatNotice seatNotices[] = new SeatNotice[5];
    /**
     * The notice currently being shown; null until showNotice first finds one.
     */
    private SeatNotice currentNotice;
    /**
     * Player id of currentNotice, despite the name; 0 until showNotice sets it.
     */
    private int noticeSeat;
    /**
     * Online, selects the seat list instead of the main menu while handActive is set.
     */
    private boolean inAltMode;
    /**
     * Sequence numbers for action messages and chat messages respectively.
     */
    private int requestCounter;
    private int messageId;
    /**
     * Ids already turned into notices by readRequest and readRequestAnswer.
     */
    private Vector seenRequests;
    private Vector seenInvites;
    /**
     * Copied from tableSettings.online at construction; onEvent reads the live setting instead.
     */
    public boolean realMoney;
    public byte gameType;
    public byte seatIndex;
    public byte tableLevel;
    /**
     * Server seat of the local player when online (-1 until assigned) and 0 offline; relativeSeat
     * rotates around it.
     */
    public byte mySeat;
    public String playerName;
    public int buyIn;
    public int bankroll;
    public boolean tournament;
    public boolean privateTable;
    private int seatPot[] = new int[6];
    private int seatStack[] = new int[6];
    private int seatRaise[] = new int[6];
    private int seatCall[] = new int[6];
    public boolean soundOn;
    public boolean tableLocked;
    public byte actionCount;
    private byte chatIndex;
    public boolean showingDialog;
    public boolean awaitingResult;
    public boolean forceHide;
    /**
     * 0 shows the menu list; 1 and 2 show its confirmation pages.
     */
    private byte menuState;
    private BattleAiController mainMenu;
    private BattleEventHandler rebuyMenu;
    /**
     * When true, confirm codes commit chat text and notices are deferred through event 610.
     */
    public boolean queued;
    /**
     * While true, the chat block is skipped, confirm and back codes answer the current notice, and
     * new notices wait in their slots.
     */
    public boolean dealerPending;
    /**
     * True while the in-game menu is open; onEvent then routes codes to the menu or the seat list.
     */
    public boolean handActive;

}
