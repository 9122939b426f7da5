/*
 * Runs one poker table screen, either offline against locally simulated bots or online against a
 * server that owns the game state. The constructor and enter() read the profile and build a fresh
 * TableView; offline, update() drives each tick through table.advance() and counts down a per-bot
 * delay before asking the seat's AI for a bet. Online, update() does nothing: onNetworkEvent()
 * decodes each server message by its type byte into the read methods, which rotate server seat
 * numbers so the local player is seat 0, and sendPacket() encodes the replies. Key input goes
 * through onEvent(), and command ids go through onCommand(). Several flags decide which branch of
 * those handlers runs: idle, dialogMode and inviteMode for the pause menu, and betMode,
 * actionMenuOpen and betConfirm for the betting controls.
 */
package com.meldador.screen;

import com.meldador.core.GameEngine;
import com.meldador.core.GameOptions;
import com.meldador.game.ActionMenu;
import com.meldador.game.LevelList;
import com.meldador.game.PendingPot;
import com.meldador.poker.PlayerData;
import com.meldador.poker.PlayerSeat;
import com.meldador.poker.RandomUtil;
import com.meldador.poker.TableView;
import com.meldador.net.NetworkConnection;
import com.meldador.ui.ChatLine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PokerTable extends GameScreen {
  private GameEngine client;
  /**
   * Read once from engine value 1029; it is passed as the style byte to every menu.setup call and
   * also sets the length of menuIconIds.
   */
  private int menuStyle;
  /**
   * Set when the local player has acted or gone all-in. While it is set offline, update() shortens
   * the bots' thinking delay, to 3 ticks at turn start and to at most 10 ticks otherwise.
   */
  public boolean actionDone;
  /**
   * False from the moment the connection is opened until the server's first message of type -10
   * arrives. While false, onNetworkEvent drops every other message type and sendPacket sends only
   * the join packet.
   */
  private boolean synced;
  /**
   * Each handled key in the action and bet menus clears this, so further keys are ignored until
   * command 55 sets it again; command 56 clears it.
   */
  private boolean inputEnabled;
  public TableView table;
  /**
   * Set after a server refusal, a disconnect message or a lost connection. While set on an online
   * table, onEvent only accepts keys 8388608, 67108864 and 131072, which leave for screen 20.
   */
  private boolean disconnected;
  private String[] menuItems;
  private short[] menuIconIds;
  private short[] menuButtonIds;
  private NetworkConnection connection;
  /**
   * Becomes true on the first -10 reply. Until then, network event 15 keeps sending the join
   * packet, and events 16 and 17 skip the leave packet.
   */
  private boolean joined;
  private LevelList levelList;
  /**
   * Remembers that the chat panel should be reopened, through onEvent(2048), once a request popup
   * or the local turn no longer covers it.
   */
  private boolean reopenChat;
  public boolean chatOpen;
  public boolean requestShown;
  private boolean showdownDone;
  /**
   * Number of visible chat rows, at most four are wired up; row 0 holds the newest message.
   */
  private byte chatLineCount;
  /**
   * Text element ids for the sender name of each chat row, read from the layout data in enter().
   */
  private short[] chatNameIds;
  /**
   * Text element ids for the message of each chat row, paired index by index with chatNameIds.
   */
  private short[] chatTextIds;
  /**
   * Queue of friend requests and replies. A slot with type -1 is free, type 0 is an incoming
   * request and type 1 is a reply to our own invite. Only the first five slots are ever used.
   */
  private PendingPot[] pendingRequests = new PendingPot[5];
  /**
   * The queued slot currently shown in the request popup; its fields are reset when the popup is
   * answered.
   */
  private PendingPot currentRequest;
  /**
   * User id of the player behind currentRequest. Packet -14 is skipped while it is negative.
   */
  private int currentRequestId;
  /**
   * While idle on an online table, selects the invite list instead of the pause menu for key
   * handling.
   */
  private boolean inviteMode;
  /**
   * Incremented before each action packet is written, so every action sent carries a new number.
   */
  private int actionSequence;
  /**
   * Incremented before each chat packet is written, in the same way as actionSequence.
   */
  private int chatSequence;
  /**
   * Sender ids whose invite has already been queued, so a repeated invite from the same player is
   * queued only once per table session.
   */
  private Vector seenInvites;
  /**
   * Sender ids whose reply has already been queued, used like seenInvites.
   */
  private Vector seenReplies;
  /**
   * Copied from the table config at construction; it selects the network paths throughout.
   */
  private boolean online;
  /**
   * True while the pause menu or one of its dialogs is open. update() then returns early, and
   * onEvent routes keys to the menu.
   */
  public boolean idle;
  public byte gameMode;
  public byte stakeLevel;
  public byte tableType;
  /**
   * Seat number the server assigned to us; it is 0 offline and -1 online until the first accepted
   * message sets it.
   */
  public byte mySeat;
  public String playerName;
  public int avatarId;
  /**
   * Ticks left before the current bot bets; it is decremented once per update() while aiThinking
   * is set.
   */
  private int aiDelay;
  /**
   * Set when a bot's turn begins; the bot acts only while this is set.
   */
  private boolean aiThinking;
  /**
   * Set when the local seat's turn is set up, and cleared once an action is sent or a bot acts.
   */
  private boolean turnStarted;
  private int[] seatCounters = new int[6];
  private int[] seatTotals = new int[6];
  private int[] seatScores = new int[6];
  private int[] seatMarks = new int[6];
  public boolean resultShown;
  public boolean summaryShown;
  /**
   * 0 when no bet amount is being edited, 4 after command 5 (prefilled with the call amount) and 5
   * after command 11 (prefilled with all chips). A non-zero value sends keys to the bet-editing
   * branch of onEvent.
   */
  private byte betMode;
  private byte editState;
  /**
   * Set when one of the action keys is handled. It also sends later keys to the bet-editing
   * branch.
   */
  private boolean actionMenuOpen;
  /**
   * Set by the confirm keys in bet editing. Once set, bet-editing keys are no longer handled until
   * a command clears it.
   */
  private boolean betConfirm;
  /**
   * Latched once a trial session reaches its hand limit, after which update() does nothing.
   */
  private boolean sessionEnded = false;
  /**
   * 0 while the pause menu list has focus, 1 while the options dialog is open and 2 while the quit
   * confirmation is open.
   */
  private byte dialogMode = 0;

  public PokerTable(GameEngine client) {
    GameOptions.collectGarbage();
    this.client = client;
    menuStyle = (byte) this.client.getValue((short) 1029, (byte) 0);
    online = this.client.profile.tableConfig.online;
    idle = false;
    inputEnabled = true;
    disconnected = false;
    joined = false;
    inviteMode = false;
    chatOpen = false;
    reopenChat = false;
    requestShown = false;
    showdownDone = false;
    pendingRequests = new PendingPot[6];
    for (int k = 0; k < 5; k++) {
      pendingRequests[k] = new PendingPot();
      pendingRequests[k].type = -1;
      pendingRequests[k].userId = 0;
      pendingRequests[k].accepted = false;
    }
    levelList = null;
    connection = null;
    synced = true;
    chatLineCount = 0;
    chatNameIds = null;
    chatTextIds = null;
    actionSequence = 0;
    chatSequence = 0;
    gameMode = this.client.profile.tableConfig.mode;
    stakeLevel = this.client.profile.tableConfig.stake;
    // The nickname is preferred, then the user name. If both are the literal "No Name", playerName
    // stays null.
    if (this.client.profile.nickname.compareTo("No Name") != 0) {
      playerName = this.client.profile.nickname;
    } else if (this.client.profile.userName.compareTo("No Name") != 0) {
      playerName = this.client.profile.userName;
    }
    this.mySeat = 0;
    // An avatar id of 9999 selects the profile's default avatar instead; sendPacket applies the
    // same rule to the join packet.
    if (this.client.profile.avatarId != 9999) {
      avatarId = this.client.profile.avatarId;
    } else {
      avatarId = this.client.profile.defaultAvatarId;
    }
    for (int k = 0; k < 5; k++) {
      seatCounters[k] = 0;
    }
    for (int k = 0; k < 6; k++) {
      seatTotals[k] = 0;
      seatCounters[k] = 0;
      seatScores[k] = 0;
      seatMarks[k] = 0;
    }
    resultShown = false;
    summaryShown = false;
    // Table themes 1 to 7 run actions 74 to 80 in order, for example theme 3 runs 76. Any other
    // theme value, including 0, runs 73.
    switch (this.client.profile.tableTheme) {
      case 1:
        this.client.runAction((short) 74);
        break;
      case 2:
        this.client.runAction((short) 75);
        break;
      case 3:
        this.client.runAction((short) 76);
        break;
      case 4:
        this.client.runAction((short) 77);
        break;
      case 5:
        this.client.runAction((short) 78);
        break;
      case 6:
        this.client.runAction((short) 79);
        break;
      case 7:
        this.client.runAction((short) 80);
        break;
      default:
        this.client.runAction((short) 73);
        break;
    }
    betMode = 0;
    editState = 0;
    actionMenuOpen = false;
    betConfirm = false;
    // The menu and its arrays are dropped here so that showActionMenu() builds them fresh the
    // first time the pause menu opens.
    menu = null;
    menuItems = null;
    menuIconIds = null;
    menuButtonIds = null;
  }

  /**
   * Tears the table down when leaving the screen: clears the table, closes an open pause menu,
   * runs the teardown actions and, online only, drops the connection. The connection is closed
   * through the static NetworkConnection.disconnect() before the reference is cleared.
   */
  public final void exit() {
    table.reset();
    table.boardCards.clear();
    if (idle) {
      hideActionMenu();
      idle = false;
    }
    client.runAction((short) 135);
    client.runAction((short) 134);
    client.runAction((short) 677);
    client.runAction((short) 701);
    client.closePopup();
    client.runAction((short) 1101);
    if (online && connection != null) {
      NetworkConnection.disconnect();
      connection = null;
    }
    // Drops the text field at slot textFieldCount and resets the count to zero, but only when the
    // count is non-zero and that slot is filled.
    if (client.textFieldCount != 0 && client.textFields[client.textFieldCount] != null) {
      client.textFields[client.textFieldCount] = null;
      client.textFieldCount = 0;
    }
    client.runAction((short) 95);
    client.runAction((short) 94);
    GameOptions.releaseResources();
  }

  /**
   * Builds a new TableView on every entry and resets the pot label to zero. On an online table it
   * then opens the connection and returns; otherwise it seats the local player and bots straight
   * away.
   */
  public final void enter() {
    GameOptions.collectGarbage();
    menu = null;
    menuItems = null;
    menuIconIds = null;
    menuButtonIds = null;
    this.table = new TableView(client);
    this.table.stake = stakeLevel;
    client.setText(634, " ");
    client.setText(635, client.texts[244]);
    client.show((short) 672);
    this.table.pot = 0;
    client.setText(631, client.formatNumber(0));
    client.runAction((short) 136);
    client.runAction((short) 98);
    if (online) {
      // Online, the seat is unknown until the server answers; onConnectionLost uses -1 to refund
      // the buy-in rather than table chips.
      this.mySeat = -1;
      client.showLoading();
      client.setText(384, client.texts[616]);
      client.runAction((short) 1099);
      if (!idle) {
        client.runAction((short) 1095);
      }
      levelList = new LevelList();
      // The row count comes from engine value 680. Each row's name and text element ids sit at
      // offset 8 of layout elements 691/692, 688/689, 685/686 and 682/683, and are filled only for
      // rows that exist. For example, a count of 2 fills only rows 0 and 1.
      chatLineCount = (byte) client.getValue((short) 680, (byte) 0);
      chatNameIds = new short[chatLineCount];
      if (chatLineCount > 0) {
        chatNameIds[0] = client.elementData[client.indexOf(691) + 8];
      }
      if (chatLineCount > 1) {
        chatNameIds[1] = client.elementData[client.indexOf(688) + 8];
      }
      if (chatLineCount > 2) {
        chatNameIds[2] = client.elementData[client.indexOf(685) + 8];
      }
      if (chatLineCount > 3) {
        chatNameIds[3] = client.elementData[client.indexOf(682) + 8];
      }
      chatTextIds = new short[chatLineCount];
      if (chatLineCount > 0) {
        chatTextIds[0] = client.elementData[client.indexOf(692) + 8];
      }
      if (chatLineCount > 1) {
        chatTextIds[1] = client.elementData[client.indexOf(689) + 8];
      }
      if (chatLineCount > 2) {
        chatTextIds[2] = client.elementData[client.indexOf(686) + 8];
      }
      if (chatLineCount > 3) {
        chatTextIds[3] = client.elementData[client.indexOf(683) + 8];
      }
      client.runAction((short) 674);
      client.setText(394, playerName + ": ");
      // The chat icon is shown only when chat is enabled in the profile; readChat later swaps its
      // image to signal new lines.
      if (client.profile.chatEnabled) {
        client.setImage((short) 668, "chat_old");
        client.show((short) 668);
      } else {
        client.hide((short) 668);
      }
      client.profile.notified = false;
      this.table.currentSeat = -1;
      if (connection == null) {
        connection = new NetworkConnection();
      }
      // Connects to host:port from the profile. The local ids are copied onto the connection, and
      // synced is cleared so that only the join reply is accepted at first.
      connection.open(client.profile.host + ":" + client.profile.port, false);
      connection.userId = client.profile.userId;
      connection.seat = this.mySeat;
      synced = false;
      // The de-duplication sets start empty for each table entry, with room for 25 ids before
      // growing.
      seenInvites = new Vector(25);
      seenReplies = new Vector(25);
      return;
    }
    client.hide((short) 668);
    // Offline path: the hand starts before any seat is filled, and the seats are filled below.
    this.table.startHand();
    if (online) {
      return;
    }
    this.mySeat = 0;
    PlayerData data = new PlayerData(client);
    // In a normal offline game the local player takes seat 0 with the stake's buy-in. Seats 1 to 4
    // each get a bot with a 4 in 5 chance (nextInt(5) != 0), and seat 5 always starts empty. For
    // example, with a stake level of 1, every player gets data.buyIns[1] chips.
    if (gameMode != 2 && !client.profile.tableConfig.tutorial) {
      this.table.seats[0].startRound(playerName, (byte) 0, data.buyIns[stakeLevel], -1);
      for (byte seat = 1; seat <= 5; seat++) {
        if (RandomUtil.nextInt(5) != 0 && seat != 5) {
          addBot(seat, data.buyIns[stakeLevel]);
        } else {
          this.table.seats[seat].seated = false;
        }
      }
      return;
    }
    // The tutorial in game mode 0 seats the player against a single bot at seat 3, each with 5000
    // chips; addBot names that bot Phil.
    if (gameMode == 0 && client.profile.tableConfig.tutorial) {
      this.table.seats[0].startRound(playerName, (byte) 0, 5000, -1);
      addBot((byte) 3, 5000);
    }
  }

  /**
   * Runs action 1155 only when there is no saved resume state, that is when resumeState is 0.
   */
  public final void onHide() {
    if (client.profile.resumeState == 0) {
      client.runAction((short) 1155);
    }
  }

  /**
   * Mirror of onHide: runs action 1154 only when resumeState is 0.
   */
  public final void onShow() {
    if (client.profile.resumeState == 0) {
      client.runAction((short) 1154);
    }
  }

  /**
   * Offline per-tick game loop. Online tables return immediately because the server drives play
   * through onNetworkEvent. In trial mode, once more than three hands have been played, input is
   * cleared and action 52 runs a single time; every later tick then returns at the sessionEnded
   * check.
   */
  public final void update() {
    if (this.table.handCount > 3 && GameOptions.trialVersion && !sessionEnded) {
      sessionEnded = true;
      client.clearInput();
      client.runAction((short) 52);
      return;
    }
    if (sessionEnded) {
      return;
    }
    if (online) {
      return;
    }
    if (idle) {
      GameOptions.collectGarbage();
      return;
    }
    // If the local player has lost the seat during a running hand, stage 17 is forced.
    if (!this.table.seats[0].seated && this.table.stage >= 0) {
      this.table.stage = 17;
    }
    // Outside the tutorial, bots come and go between hands. A seated bot that is out of the hand
    // and not on turn, after stage 4, leaves with a 1 in 20000 chance per tick, and only when it
    // holds more than twice the buy-in (the shift by 1 doubles it). For example, with a buy-in of
    // 1000 it needs over 2000 chips.
    if (gameMode != 2 && !client.profile.tableConfig.tutorial) {
      PlayerData data = new PlayerData(client);
      for (int k = 1; k < 6; k++) {
        PlayerSeat seat = this.table.seats[k];
        if (seat.seated && !seat.inHand && this.table.stage > 4 && this.table.currentSeat != k) {
          // a rich bot occasionally leaves the table between hands
          if (RandomUtil.nextInt(20000) == 0 && seat.chips > data.buyIns[stakeLevel] << 1) {
            seat.seated = false;
            seat.inHand = false;
            seat.chips = 0;
            seat.position = -1;
            client.runAction((short) 67);
            client.hide(seat.card1Id);
            client.hide(seat.betLabelId);
          }
        } else if ((this.table.stage > 2 || this.table.activePlayers() < 3) && !seat.seated && !seat.inHand
            && (RandomUtil.nextInt(200) == 0 || this.table.activePlayers() < 3)) {
          addBot((byte) k, data.buyIns[stakeLevel]);
        }
      }
    } else if (gameMode == 0 && client.profile.tableConfig.tutorial && this.table.seats[0].chips > 0
        && this.table.stage == 1 && this.table.activePlayers() == 1) {
      this.table.stage = 18;
      this.table.delay = 150;
    }
    // Stage 1 starts a betting round, so the local acted flags are reset. When another seat is to
    // act, the waiting text is shown.
    if (this.table.stage == 1) {
      actionDone = false;
      this.table.localActed = false;
      if (this.table.currentSeat != 0) {
        client.setText(634, client.texts[627]);
        client.show((short) 671);
      }
    }
    // advance() returning true with turnReady set means a new turn begins. A positive table delay
    // postpones everything else to a later tick.
    if (this.table.advance()) {
      if (this.table.delay > 0) {
        return;
      }
      if (this.table.turnReady) {
        byte current;
        // For the local seat the turn flags are reset and the call label is set. The button labels
        // are chosen by callAmount: texts 10 and 799 when nothing is owed, texts 9 and 11 when
        // callAmount is positive.
        if ((current = this.table.currentSeat) == this.mySeat) {
          turnStarted = true;
          actionDone = false;
          this.table.localActed = false;
          actionMenuOpen = false;
          betConfirm = false;
          betMode = 0;
          client.setText(423, client.texts[9] + " " + client.formatNumber(this.table.callAmount));
          client.runAction((short) 167);
          if (this.table.callAmount == 0) {
            client.setText(803, client.texts[10]);
            client.setText(802, client.texts[799]);
          } else if (this.table.callAmount > 0) {
            client.setText(803, client.texts[9]);
            client.setText(802, client.texts[11]);
          }
          client.setText(634, " ");
        }
        // Controller 2 is the value addBot and readTableState give to non-local seats. The delay
        // is 19 plus 0 to 170 ticks, so 19 to 189; it drops to 3 once the local player has acted
        // offline.
        if (this.table.seats[current].controller == 2) {
          aiDelay = 19;
          aiDelay += RandomUtil.nextInt(171);
          if (actionDone && !client.profile.tableConfig.online) {
            aiDelay = 3;
          }
          aiThinking = true;
        }
        // When it is not the local seat and the local player has not acted yet, the other seat's
        // turn is started and the waiting text is shown. When the local seat is on turn, action
        // 200 runs instead.
        if (current == 0 || !actionDone && !online) {
          if (current != 0) {
            this.table.seats[current].beginTurn();
            if (!actionDone) {
              client.setText(634, client.texts[627]);
              client.show((short) 671);
              return;
            }
          } else if (current == 0) {
            client.runAction((short) 200);
          }
        }
        return;
      }
    } else {
      // advance() returned false, so this is the idle phase of a turn, in which the bot countdown
      // and the bot's bet happen.
      if (this.table.handCount > 3 && GameOptions.trialVersion) {
        return;
      }
      if (this.table.delay > 0) {
        return;
      }
      byte current;
      // With no seat on turn, the bot and turn flags are reset.
      if ((current = this.table.currentSeat) == -1) {
        turnStarted = false;
        aiThinking = false;
        if (actionDone) {
          return;
        }
      } else {
        byte controller = this.table.seats[current].controller;
        // Once the local player has acted, a long bot delay is cut to 10 ticks when the next turn
        // is ready, and this tick ends.
        if (actionDone && aiDelay > 10) {
          if (this.table.turnReady) {
            turnStarted = false;
            aiDelay = 10;
          }
          return;
        }
        // A seat that is not a bot, and whose turn was not set up locally, leaves nothing to do.
        if (controller != 2 && !turnStarted) {
          aiThinking = false;
          return;
        }
        // The post-decrement makes the bot act on the tick that finds aiDelay at 0 or below. For
        // example, aiDelay 19 is checked at 19, 18 and so on down to 0, so the bet comes on the
        // 20th tick.
        if (aiThinking && aiDelay-- <= 0) {
          turnStarted = false;
          aiThinking = false;
          this.table.prepareAi(current);
          boolean placed = false;
          // The AI gets up to three tries: preflopBet() while the board is empty, otherwise
          // postflopBet(). A positive amount has its raise part rounded down to a multiple of the
          // big blind, unless the raise is exactly the remaining chips (all-in) or no larger than
          // one big blind. For example, bet 100, AI amount 675 and big blind 100 give raise 575,
          // rounded to 500, so the total is 600.
          for (int attempt = 0; attempt < 3; attempt++) {
            PlayerSeat seat = this.table.seats[current];
            byte boardCount = (byte) seat.table.boardCards.count;
            int amount;
            if ((amount = boardCount == 0 ? seat.ai.preflopBet() : seat.ai.postflopBet()) > 0) {
              // round the raise down to a multiple of the big blind
              int raise;
              if ((raise = amount - this.table.seats[current].bet) != this.table.seats[current].chips
                  && raise > this.table.bigBlind) {
                raise -= raise % this.table.bigBlind;
              }
              amount = raise + this.table.seats[current].bet;
            }
            if (this.table.placeBet(amount)) {
              this.table.seats[current].act(amount);
              placed = true;
              break;
            }
          }
          // If placeBet rejected all three tries, the bot folds, shown by the amount -1.
          if (!placed) {
            this.table.placeBet(-1);
            this.table.seats[current].act(-1);
          }
          return;
        }
      }
    }
  }

  /**
   * Handles UI commands. Commands are processed only while some seat is on turn, except command 20
   * (leave), which is always handled. On an online table myTurn compares the current seat with
   * that seat's own seatIndex; offline it compares it with mySeat.
   */
  public final void onCommand(int command) {
    boolean onlineTable = client.profile.tableConfig.online;
    if (this.table.currentSeat >= 0 || command == 20) {
      PlayerSeat seat = null;
      int toCall = 0;
      int chips = 0;
      boolean myTurn = false;
      if (this.table.currentSeat >= 0) {
        seat = this.table.seats[this.table.currentSeat];
        toCall = this.table.amountToCall((int) this.mySeat);
        chips = seat.chips;
        if (onlineTable) {
          myTurn = this.table.currentSeat == this.table.seats[this.table.currentSeat].seatIndex;
        } else {
          myTurn = this.table.currentSeat == this.mySeat;
        }
      }
      switch (command) {
        case 1:
          this.table.revealReady = true;
          return;
        case 2:
          aiDelay = 0;
          return;
        case 3:
          if (!onlineTable) {
            client.runAction((short) 185);
            return;
          }
          // Online, closing the bet entry also clears the amount label. It drops text field 0 and
          // lowers the field count by one, or resets it to zero if one or fewer fields remain.
          client.runAction((short) 185);
          betMode = 0;
          if (actionMenuOpen) {
            client.setText(636, " ");
            if (client.textFields[0] != null) {
              client.textFields[0] = null;
              if (client.textFieldCount > 1) {
                client.textFieldCount--;
              } else {
                client.textFieldCount = 0;
              }
              editState = 0;
            }
          }
          actionMenuOpen = false;
          betConfirm = false;
          return;
        case 5: {
          if (!myTurn) {
            return;
          }
          betMode = 4;
          betConfirm = false;
          int amount;
          // Prefills the amount with what the player owes, capped at their chips and floored at 0.
          // For example, owing 300 with 200 chips shows 200.
          int shown = (amount = toCall > chips ? chips : toCall) > 0 ? amount : 0;
          client.setText(636, client.formatNumber(shown));
          return;
        }
        case 6: {
          if (!myTurn) {
            return;
          }
          int amount;
          // Call: the amount is what is owed, capped at the chips. When the capped amount equals
          // the chips, the call is all-in and the local acted flags are set.
          if ((amount = toCall > chips ? chips : toCall) == chips) {
            actionDone = true;
            this.table.localActed = true;
          }
          if (amount < 0) {
            amount = 0;
          }
          betMode = 0;
          actionMenuOpen = false;
          betConfirm = false;
          turnStarted = false;
          // Offline the call is applied directly. Online, action code 3 is sent and sendPacket
          // recomputes the amount with amountToCall for the current seat.
          if (!onlineTable) {
            this.table.placeBet(amount);
            seat.act(amount);
            return;
          }
          sendPacket(1, 3);
          return;
        }
        case 7:
          if (!myTurn) {
            return;
          }
          betMode = 0;
          actionMenuOpen = false;
          betConfirm = false;
          return;
        case 8:
          // Fold takes seat 0 out of the hand at once. Online the cards are cleared locally, bet
          // -1 and state 1 are recorded, and action code 1 is sent, which carries the amount -1.
          this.table.seats[0].inHand = false;
          betMode = 0;
          actionMenuOpen = false;
          betConfirm = false;
          client.runAction((short) 234);
          client.runAction((short) 201);
          actionDone = true;
          this.table.localActed = true;
          if (onlineTable) {
            seat.cardCount = 0;
            seat.cards[0] = -1;
            seat.cards[1] = -1;
            seat.clearCards();
            seat.hideCards(true);
            seat.bet = -1;
            seat.state = 1;
            sendPacket(1, 1);
            return;
          }
          this.table.placeBet(-1);
          seat.act(-1);
          return;
        case 9:
          betMode = 0;
          actionMenuOpen = false;
          betConfirm = false;
          return;
        case 11:
          if (!myTurn) {
            return;
          }
          betMode = 5;
          betConfirm = false;
          // The all-in entry prefills the amount with every chip the seat holds.
          client.setText(636, client.formatNumber(chips));
          return;
        case 12: {
          if (!myTurn) {
            return;
          }
          client.runAction((short) 234);
          client.runAction((short) 201);
          int amount;
          // The typed amount is read from text 636. Anything at or above the chip count becomes
          // exactly the chip count and counts as all-in.
          if ((amount = GameEngine.parseNumber(client.texts[636])) >= chips) {
            amount = chips;
            actionDone = true;
            this.table.localActed = true;
          }
          betMode = 0;
          actionMenuOpen = false;
          betConfirm = false;
          turnStarted = false;
          if (!onlineTable) {
            this.table.placeBet(amount);
            seat.act(amount);
            return;
          }
          client.setText(634, " ");
          seat.bet = amount;
          sendPacket(1, 6);
          return;
        }
        case 20:
          // Leaving an offline table outside mode 2 and the guided mode moves the table chips back
          // into the profile and saves, so they are not lost.
          if (!onlineTable && gameMode != 2 && !client.profile.guided) {
            client.profile.chips += this.table.seats[0].chips;
            this.table.seats[0].chips = 0;
            client.profile.save();
          }
          // Outside mode 2 the resume state is cleared and the next screen action is picked: 18
          // for online, 14 for offline.
          if (gameMode != 2) {
            client.profile.resumeState = 0;
            if (onlineTable) {
              client.runAction((short) 18);
            } else {
              client.runAction((short) 14);
            }
          }
          client.runAction((short) 95);
          client.runAction((short) 94);
          break;
        case 35:
          this.table.advanceRequested = true;
          return;
        case 37:
          client.setImage((short) 668, "chat_old");
          client.show((short) 668);
          return;
        case 55:
          inputEnabled = true;
          return;
        case 56:
          inputEnabled = false;
          return;
        default:
          break;
      }
    }
  }

  /**
   * Dispatches network callbacks. Source 7 carries connection events, and event 8 means a message
   * is ready. Sources 16 and 17 leave an online table, or open the pause menu offline.
   */
  public final void onNetworkEvent(int source, int event) {
    switch (source) {
      case 7:
        switch (event) {
          case 8: {
            DataInputStream stream = connection.nextMessage();
            if (stream != null) {
              try {
                // Every message starts with a type byte and a seat byte. A negative seat is a
                // refusal that carries a short, a byte and a text message; otherwise a user id
                // short and a stake byte follow, and then the type-specific body.
                byte type = stream.readByte();
                new StringBuffer().append("incomin msg:").append(type).toString();
                // Until the join reply arrives, anything except type -10 is dropped, before any
                // popup is closed.
                if (!synced && type != -10) {
                  return;
                }
                client.closePopup();
                client.runAction((short) 1101);
                byte seatIndex;
                if ((seatIndex = stream.readByte()) < 0) {
                  // negative seat: the server refused us and sends a message
                  stream.readShort();
                  stream.readByte();
                  String message = stream.readUTF();
                  client.setText(384, message);
                  client.setText(634, client.texts[3]);
                  client.setText(635, "");
                  disconnected = true;
                  client.runAction((short) 1099);
                  if (!idle) {
                    client.runAction((short) 1095);
                  }
                  return;
                }
                // Each accepted message refreshes the assigned seat, user id and stake, so they
                // follow the server if they change.
                this.mySeat = seatIndex;
                connection.userId = stream.readShort();
                this.table.stake = stream.readByte();
                connection.seat = this.mySeat;
                // The first message accepted after joining starts a fresh hand before its body is
                // applied.
                if (!synced) {
                  this.table.newHand();
                  showdownDone = false;
                }
                synced = true;
                disconnected = false;
                switch (type) {
                  // Types -13 and -12 carry friend traffic, -10 answers the join, -9 and -6
                  // disconnect, -8 is chat and -2 reports a player who left. The positive types
                  // carry the turn, table state, new hand, showdown and hand end.
                  case -13:
                    readFriendRequest(stream);
                    break;
                  case -12:
                    readFriendReply(stream);
                    break;
                  case -10:
                    joined = true;
                    client.closePopup();
                    client.runAction((short) 1101);
                    this.table.roundActive = false;
                    this.table.waiting = false;
                    this.table.newHand();
                    readTableState(stream);
                    synced = true;
                    showdownDone = false;
                    disconnected = false;
                    break;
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
                    // Turn updates are applied only after the join has been synced.
                    if (synced) {
                      readTurn(stream);
                    }
                    break;
                  case 2:
                    readTableState(stream);
                    break;
                  case 3:
                    // A new hand resets round flags, the showdown guard and the current seat
                    // before the table state is read, so readTableState sees a clean hand.
                    this.table.roundActive = false;
                    this.table.waiting = false;
                    client.runAction((short) 99);
                    this.table.newHand();
                    showdownDone = false;
                    this.table.currentSeat = -1;
                    readTableState(stream);
                    break;
                  case 4:
                    readShowdown(stream);
                    break;
                  case 6:
                    readHandEnd(stream);
                    break;
                  case 7:
                    // Type 7 empties the local stack and shows element 169 in place of 444.
                    this.table.seats[0].chips = 0;
                    client.hide((short) 444);
                    client.show((short) 169);
                    client.runAction((short) 172);
                    break;
                  default:
                    break;
                }
              } catch (IOException e) {
              }
            }
            return;
          }
          // Events 9, 10 and 12 all end the session through onConnectionLost, with the event
          // number as the code shown to the player.
          case 9:
            onConnectionLost(9);
            return;
          case 10:
            onConnectionLost(10);
            break;
          case 12:
            onConnectionLost(12);
            return;
          case 15:
            // Event 15 repeats the join request until the server has confirmed it.
            if (!joined) {
              sendPacket(-10, 0);
              return;
            }
            break;
          default:
            break;
        }
        return;
      case 16:
      case 17:
        // On an online table that has joined over a live connection, the leave packet is sent
        // before disconnecting, and the disconnected message is shown. An online table that has
        // not joined yet does nothing here.
        if (online) {
          if (connection != null && connection.connected && joined) {
            sendPacket(-2, 0);
            NetworkConnection.disconnect();
            connection = null;
            disconnected = true;
            client.setText(384, client.texts[617]);
            client.setText(634, client.texts[3]);
            client.show((short) 671);
            client.setText(635, " ");
            client.runAction((short) 1100);
            client.runAction((short) 138);
            return;
          }
          break;
        }
        showActionMenu(false);
        break;
      default:
        break;
    }
  }

  /**
   * Key handler. The checks run in order: disconnected tables, ignored keys, tutorial hints,
   * offline skips, chat, request popups, the action and bet menus, and finally the pause menu and
   * invite list. Each branch returns once it has handled a key, so the order decides which one
   * wins.
   */
  public final void onEvent(int key) {
    boolean onlineTable = client.profile.tableConfig.online;
    byte current = this.table.currentSeat;
    if (onlineTable && disconnected) {
      if (key == 8388608 || key == 67108864 || key == 131072) {
        client.runAction((short) 1101);
        client.changeScreen((short) 20);
      }
      return;
    }
    // With no seat on turn before stage 12, only keys 16777216, 2048, 33554432 and 67108864 get
    // through, unless the pause menu is open.
    if (current < 0 && this.table.stage < 12 && key != 16777216 && key != 2048 && key != 33554432
        && key != 67108864 && !idle) {
      return;
    }
    // In guided play, stages 3 and 6 wait on a hint. Keys 67108864, 8388608 or 131072 move them to
    // stages 4 and 7. Every other key except 16777216 and 33554432 is swallowed here.
    if (!idle && client.profile.guided && (this.table.stage == 3 || this.table.stage == 6)) {
      if (key == 67108864 || key == 8388608 || key == 131072) {
        if (this.table.stage == 3) {
          this.table.stage = 4;
        } else {
          this.table.stage = 7;
        }
        this.table.hintActive = false;
        client.setText(634, client.texts[627]);
        client.show((short) 671);
        client.hide((short) 776);
      }
      if (key != 16777216 && key != 33554432) {
        return;
      }
    }
    // Offline, after the betting stages (stage 12 and up), the same three keys skip the remaining
    // delay and ask the table to advance.
    if (!onlineTable && (key == 67108864 || key == 131072 || key == 8388608) && this.table.stage >= 12 && !idle) {
      this.table.delay = 0;
      this.table.advanceRequested = true;
      client.runAction((short) 99);
      if (!onlineTable) {
        client.hide((short) 671);
      }
      return;
    }
    // Offline, pressing those keys while another seat acts in stages 4 to 11 sets actionDone.
    // update() then shortens the bots' delays.
    if (current != 0 && !onlineTable && (key == 67108864 || key == 131072 || key == 8388608) && !idle
        && this.table.stage >= 4 && this.table.stage <= 11) {
      actionDone = true;
      this.table.localActed = true;
      client.runAction((short) 99);
      if (!onlineTable) {
        client.hide((short) 671);
      }
    }
    if (this.table.stage >= 4 && this.table.stage <= 11 || key == 16777216 || key == 67108864 || key == 131072
        || key == 8388608 || key == 2048 || key == 33554432 || idle) {
      // Online chat handling takes over while the chat panel is open, or when key 2048 opens it.
      // It requires chat to be enabled and no request popup to be shown.
      if (!idle && client.profile.chatEnabled && !requestShown && onlineTable
          && (chatOpen || !chatOpen && key == 2048)) {
        ChatLine chatLine = null;
        short fieldIndex;
        // Layout element 695 stores at offset 9 a 1-based index into client.textFields. A value of
        // 0 means the chat has no input field.
        if (client.textFieldCount != 0 && (fieldIndex = client.elementData[client.indexOf(695) + 9]) > 0) {
          chatLine = client.textFields[fieldIndex - 1];
        }
        if (!idle && onlineTable && !chatOpen && (key == 2048 || key == 67108864)
            && (this.table.currentSeat != 0 || this.table.stage < 4 && this.table.stage > 11)) {
          client.runAction((short) 676);
          client.show((short) 695);
          return;
        }
        if (!idle && onlineTable && chatOpen && key == 16777216) {
          client.runAction((short) 677);
          client.hide((short) 695);
          chatOpen = false;
          reopenChat = false;
          return;
        }
        // Confirming commits the typed line, and the line is sent only if it is non-empty.
        // sendPacket reads the same field again and empties it after sending.
        if (!idle && onlineTable && chatOpen && (key == 8388608 || key == 67108864 || key == 131072)
            && chatLine != null) {
          chatLine.commit();
          if (chatLine.getText().length() >= 1) {
            sendPacket(-8, 0);
          }
        }
        return;
      }
      // While a request popup is shown, only keys 8388608, 16777216, 67108864 and 131072 are
      // handled, and all of them close the popup.
      if (!idle && requestShown && (key == 8388608 || key == 16777216 || key == 67108864 || key == 131072)) {
        if (requestShown) {
          switch (key) {
            case 131072:
            case 8388608:
            case 67108864:
              // Accepting an incoming request (type 0) adds the sender to levelList, sends -14
              // with 1 and frees the slot. The sender must be found among the seated players for
              // this to happen.
              if (currentRequest.type == 0) {
                for (int k = 0; k < 6; k++) {
                  if (this.table.seats[k].userId == currentRequest.userId) {
                    currentRequestId = currentRequest.userId;
                    levelList.add(currentRequestId, this.table.seats[k].name);
                    sendPacket(-14, 1);
                    clearRequest(currentRequestId);
                    break;
                  }
                }
              } else {
                for (int k = 0; k < 5; k++) {
                  if (pendingRequests[k].userId == currentRequest.userId
                      && pendingRequests[k].type == currentRequest.type) {
                    pendingRequests[k].type = -1;
                    pendingRequests[k].userId = 0;
                    pendingRequests[k].accepted = false;
                    currentRequest.type = -1;
                    currentRequest.userId = 0;
                    currentRequest.accepted = false;
                    break;
                  }
                }
              }
              client.runAction((short) 701);
              requestShown = false;
              // When the local player is not on turn, the next queued request is shown; if none is
              // queued, the chat panel is reopened if it was open before.
              if (this.table.currentSeat != 0) {
                if (hasPendingRequest()) {
                  showNextRequest();
                  return;
                }
                if (reopenChat) {
                  onEvent(2048);
                  reopenChat = false;
                  return;
                }
              }
              break;
            // Declining an incoming request sends -14 with 0 and removes the sender from
            // levelList. Declining has no effect on a reply popup except closing the branch.
            case 16777216:
              if (currentRequest.type == 0) {
                for (int k = 0; k < 6; k++) {
                  if (this.table.seats[k].userId == currentRequestId) {
                    sendPacket(-14, 0);
                    levelList.remove(currentRequestId);
                    clearRequest(currentRequestId);
                    break;
                  }
                }
                client.runAction((short) 701);
                requestShown = false;
                if (this.table.currentSeat != 0) {
                  if (hasPendingRequest()) {
                    showNextRequest();
                    return;
                  }
                  if (reopenChat) {
                    onEvent(2048);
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
      // While another seat is on turn, only keys 16777216, 33554432 and 2048 pass, unless the
      // pause menu is open.
      if (current != 0 && key != 16777216 && key != 33554432 && key != 2048 && !idle) {
        return;
      }
      if (!idle) {
        // Keys 16777216 and 33554432 open the pause menu. Any other key is ignored when the
        // current seat's seatIndex does not match.
        if (key == 16777216 || key == 33554432 || current != this.table.seats[current].seatIndex) {
          if (key != 16777216 && key != 33554432) {
            return;
          }
          showActionMenu(false);
          return;
        }
        // With no bet being edited, each pair of key codes triggers one action and disables input
        // until command 55. The first pair also marks seat 0 as out of the hand with state 1.
        if (betMode == 0 && !actionMenuOpen) {
          if (inputEnabled) {
            PlayerSeat localSeat = this.table.seats[0];
            switch (key) {
              case 16384:
              case 536870912:
                actionMenuOpen = true;
                inputEnabled = false;
                this.table.seats[0].inHand = false;
                this.table.seats[0].state = 1;
                client.runAction((short) 228);
                break;
              case 65536:
              case 134217728:
                actionMenuOpen = true;
                inputEnabled = false;
                client.runAction((short) 221);
                // Runs the reveal action of every other seat that has a non-zero state.
                for (byte k = 0; k < 6; k++) {
                  if (this.table.seats[k].state != 0 && k != localSeat.seatIndex) {
                    client.runAction(this.table.seats[k].revealActionId);
                  }
                }
                client.runAction((short) 167);
                return;
              case 262144:
              case 268435456:
                actionMenuOpen = true;
                inputEnabled = false;
                client.runAction((short) 214);
                return;
              case 1048576:
              case 1073741824:
                actionMenuOpen = true;
                inputEnabled = false;
                client.runAction((short) 207);
                client.setText(634, client.texts[3]);
                client.show((short) 671);
                return;
              default:
                break;
            }
          }
          return;
        }
        // Bet editing: keys adjust the amount in text 636 in steps of one big blind, and the
        // confirm keys set betConfirm. Once betConfirm is set, nothing in this branch runs until a
        // command clears it.
        if (!betConfirm) {
          if (inputEnabled) {
            PlayerSeat localSeat = this.table.seats[0];
            int minBet = this.table.amountToCall(0);
            int chips = localSeat.chips;
            switch (key) {
              case 16384:
              case 536870912:
                inputEnabled = false;
                client.runAction((short) 261);
                client.setText(634, " ");
                betMode = 0;
                return;
              case 65536:
              case 134217728: {
                inputEnabled = false;
                client.runAction((short) 255);
                int amount;
                // Raising adds one big blind, capped at the chips. For example, 900 with big blind
                // 200 and 1000 chips becomes 1000.
                if ((amount = GameEngine.parseNumber(client.texts[636]) + this.table.bigBlind) > chips) {
                  amount = chips;
                }
                client.setText(636, client.formatNumber(amount));
                return;
              }
              case 131072:
              case 8388608:
              case 67108864:
                inputEnabled = false;
                betConfirm = true;
                client.runAction((short) 236);
                break;
              case 262144:
              case 268435456: {
                inputEnabled = false;
                client.runAction((short) 248);
                int entered;
                // Lowering subtracts one big blind but never goes below what must be called. For
                // example, with minBet 200 and big blind 100: 500 becomes 400, while 250 becomes
                // 200 because 250 is not above 300.
                int amount = (entered = GameEngine.parseNumber(client.texts[636])) > minBet + this.table.bigBlind
                    ? entered - this.table.bigBlind
                    : minBet;
                client.setText(636, client.formatNumber(amount));
                return;
              }
              case 1048576:
              case 1073741824:
                inputEnabled = false;
                client.runAction((short) 242);
                return;
              default:
                break;
            }
          }
          return;
        }
      } else {
        // Pause menu keys are used when the table is offline or the invite list is closed. Up and
        // down move the selection only while no dialog is open.
        if (idle && (!onlineTable || !inviteMode)) {
          switch (key) {
            case 16384:
            case 536870912:
              if (dialogMode == 0) {
                menu.moveUp();
                return;
              }
              break;
            case 131072:
            case 8388608:
            case 67108864:
              if (dialogMode == 0) {
                // The selections follow the item order built in showActionMenu. Item 0 closes the
                // menu, 1 opens the quit dialog, 2 toggles sound, 3 opens the options dialog, 4
                // opens the invite list, 5 toggles friend requests and tells the server, and 6
                // toggles chat.
                switch (menu.getSelected()) {
                  case 0:
                    hideActionMenu();
                    return;
                  case 1:
                    dialogMode = 2;
                    client.show((short) 1144);
                    client.runAction((short) 1142);
                    client.hide((short) 1008);
                    client.setText(794, client.texts[385]);
                    client.setText(758, client.texts[17]);
                    client.setText(760, client.texts[4]);
                    client.setText(761, client.texts[5]);
                    client.hide((short) 1148);
                    client.hide((short) 1149);
                    return;
                  case 2:
                    client.profile.soundOn = !client.profile.soundOn;
                    if (!client.profile.soundOn) {
                      GameEngine.stopSound();
                    }
                    client.profile.save();
                    menu.items[2] = client.profile.soundOn ? client.texts[358] : client.texts[359];
                    menu.refresh();
                    return;
                  case 3:
                    dialogMode = 1;
                    client.show((short) 1144);
                    client.runAction((short) 1142);
                    client.hide((short) 1008);
                    client.setText(794, client.texts[368]);
                    client.setText(758, client.texts[366]);
                    client.setText(760, " ");
                    client.hide((short) 1148);
                    client.hide((short) 1149);
                    return;
                  case 4:
                    showInviteMenu(false);
                    inviteMode = true;
                    return;
                  case 5:
                    client.profile.friendRequests = !client.profile.friendRequests;
                    client.profile.save();
                    menu.items[5] = client.profile.friendRequests ? client.texts[329] : client.texts[330];
                    menu.refresh();
                    sendPacket(-15, 0);
                    return;
                  case 6:
                    client.profile.chatEnabled = !client.profile.chatEnabled;
                    client.profile.save();
                    menu.items[6] = client.profile.chatEnabled ? client.texts[317] : client.texts[318];
                    menu.refresh();
                    if (client.profile.chatEnabled) {
                      client.runAction((short) 669);
                      return;
                    }
                    client.runAction((short) 670);
                    return;
                  default:
                    return;
                }
              }
              // Confirming the quit dialog returns the table chips. Online they go to onlineChips,
              // after which the leave packet is sent and the connection is dropped. Offline they
              // go to chips, except in mode 2 or guided play. The next screen action is 13 for
              // mode 2, 18 for an online non-guided game and 14 otherwise.
              if (dialogMode == 2) {
                if (online) {
                  client.profile.onlineChips += this.table.seats[0].chips;
                  sendPacket(-2, 0);
                  NetworkConnection.disconnect();
                  connection = null;
                  synced = false;
                } else if (gameMode != 2 && !client.profile.guided) {
                  client.profile.chips += this.table.seats[0].chips;
                }
                client.profile.save();
                client.clearInput();
                if (gameMode == 2) {
                  client.profile.resumeState = 0;
                  client.runAction((short) 13);
                  break;
                }
                client.profile.resumeState = 0;
                if (!client.profile.guided && online) {
                  client.runAction((short) 18);
                  break;
                }
                client.runAction((short) 14);
                return;
              }
              break;
            case 1048576:
            case 1073741824:
              if (dialogMode == 0) {
                menu.moveDown();
                return;
              }
              break;
            case 16777216:
            case 33554432:
              // Back keys close whichever dialog is open; with no dialog open, they close the
              // whole menu.
              if (dialogMode == 1) {
                closeOptionsDialog();
                return;
              }
              if (dialogMode == 2) {
                closeQuitDialog();
                return;
              }
              hideActionMenu();
              break;
            default:
              break;
          }
          return;
        }
        if (idle && onlineTable && inviteMode) {
          switch (key) {
            case 16384:
            case 536870912:
              menu.moveUp();
              return;
            case 131072:
            case 8388608:
            case 67108864: {
              byte selected;
              // The selected name is matched against the names in seats 1 to 5. Its user id goes
              // into the first of 25 pendingIds slots holding -1, and the list is redrawn before
              // packet -11 carries that id.
              if ((selected = (byte) menu.getSelected()) != -1) {
                for (int k = 1; k < 6; k++) {
                  if (menuItems[selected].compareTo(this.table.seats[k].name) == 0) {
                    int userId = this.table.seats[k].userId;
                    // remember the invitation in the first free slot
                    for (int slot = 0; slot < 25; slot++) {
                      if (levelList.pendingIds[slot] == -1) {
                        levelList.pendingIds[slot] = userId;
                        break;
                      }
                    }
                    showInviteMenu(true);
                    sendPacket(-11, userId);
                    return;
                  }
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
              // Backing out of the invite list returns to the pause menu. force is needed because
              // idle is still true at this point.
              inviteMode = false;
              idle = true;
              client.hide((short) 932);
              showActionMenu(true);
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
   * Frees the first slot whose user id matches and also resets currentRequest. If no slot matches,
   * nothing changes, including currentRequest.
   */
  private void clearRequest(int userId) {
    for (int k = 0; k < 5; k++) {
      if (pendingRequests[k].userId == userId) {
        currentRequest.accepted = false;
        currentRequest.userId = 0;
        currentRequest.type = -1;
        pendingRequests[k].accepted = false;
        pendingRequests[k].userId = 0;
        pendingRequests[k].type = -1;
        return;
      }
    }
  }

  /**
   * Shows the invite list. Players count as invitable when they are seated at seats 1 to 5, marked
   * invitable, have a positive user id, and are neither in levelList nor pending. With invited
   * true the list is not rebuilt, and a message is shown instead.
   */
  private void showInviteMenu(boolean invited) {
    byte invitable = 0;
    for (byte k = 1; k < 6; k++) {
      if (this.table.seats[k].seated && this.table.seats[k].invitable && this.table.seats[k].userId > 0
          && !this.levelList.contains(this.table.seats[k].userId)
          && !this.levelList.isPending(this.table.seats[k].userId)) {
        invitable++;
      }
    }
    // When levelList already holds more than 25 entries, a message is shown instead of the list.
    if (this.levelList.count > 25 && !invited) {
      client.hide((short) 1008);
      client.setText(760, "");
      client.setText(761, client.texts[19]);
      client.hide((short) 934);
      client.show((short) 935);
      client.setText(759, client.texts[334]);
    } else {
      if (invitable > 0 && !invited) {
        if (menuItems != null) {
          menuItems = null;
          menu.items = null;
        }
        // Five entries cover seats 1 to 5. Invitable names are filled first and the remaining
        // seated players after them, so the count passed to setEnabledCount matches the leading
        // block of invitable names.
        menuItems = new String[5];
        int itemCount = 0;
        // invitable players first, the others after them
        for (byte k = 1; k < 6; k++) {
          int userId = this.table.seats[k].userId;
          if (this.table.seats[k].seated && this.table.seats[k].invitable && this.table.seats[k].userId > 0
              && !this.levelList.isPending(userId) && !this.levelList.contains(userId)) {
            menuItems[itemCount] = this.table.seats[k].name;
            itemCount++;
          }
        }
        for (byte k = 1; k < 6; k++) {
          int userId = this.table.seats[k].userId;
          if (this.table.seats[k].seated
              && (!this.table.seats[k].invitable || this.table.seats[k].userId <= 0
                  || this.levelList.isPending(userId) || this.levelList.contains(userId))) {
            menuItems[itemCount] = this.table.seats[k].name;
            itemCount++;
          }
        }
        menu.setup((byte) menuStyle, menuItems, menuIconIds, (byte) itemCount, menuButtonIds);
        menu.setEnabledCount(invitable);
        client.setText(758, client.texts[331]);
        client.setText(760, client.texts[332]);
        client.setText(761, client.texts[19]);
        client.show((short) 934);
        client.show((short) 935);
        return;
      }
      client.hide((short) 1008);
      client.setText(760, "");
      client.setText(761, client.texts[19]);
      client.hide((short) 934);
      client.show((short) 935);
      // With no one to invite, the text shown depends on whether an invite was just sent (text
      // 625) or not (text 333).
      if (invited) {
        client.setText(759, client.texts[625]);
      } else {
        client.setText(759, client.texts[333]);
      }
    }
    client.show((short) 932);
  }

  /**
   * True as soon as any of the five slots holds a type other than -1.
   */
  public final boolean hasPendingRequest() {
    boolean found = false;
    for (int k = 0; k < 5; k++) {
      if (pendingRequests[k].type != -1) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Makes the first occupied slot the current request and looks for its sender among seats 1 to 5.
   * If no seat matches, no popup is shown, although currentRequest already points to the slot.
   */
  public final void showNextRequest() {
    byte seatIndex = -1;
    for (int k = 0; k < 5; k++) {
      if (pendingRequests[k].type != -1) {
        currentRequestId = pendingRequests[k].userId;
        currentRequest = pendingRequests[k];
        byte seat = 1;
        while (true) {
          if (seat >= 6) {
            break;
          }
          if (this.table.seats[seat].userId == currentRequestId) {
            seatIndex = seat;
            break;
          }
          seat++;
        }
        break;
      }
    }
    if (currentRequestId != -1 && seatIndex != -1) {
      // An incoming request shows the sender's name and two answer labels. A reply shows whether
      // the invite was accepted, with a single label.
      if (currentRequest.type == 0) {
        String message = this.table.seats[seatIndex].name + " " + client.texts[337];
        client.setText(662, message);
        client.setText(660, client.texts[338]);
        client.setText(661, client.texts[339]);
        // When the chat panel is open, action 678 runs instead of 700 and reopenChat is set, so
        // the chat returns after the popup is answered.
        if (!chatOpen) {
          client.runAction((short) 700);
          return;
        }
        client.runAction((short) 678);
        reopenChat = true;
      } else {
        String message;
        if (currentRequest.accepted) {
          message = this.table.seats[seatIndex].name + " " + client.texts[340];
        } else {
          message = this.table.seats[seatIndex].name + " " + client.texts[341];
        }
        client.setText(660, client.texts[3]);
        client.setText(661, " ");
        client.setText(662, message);
        if (chatOpen) {
          client.runAction((short) 678);
          reopenChat = true;
          return;
        }
        client.runAction((short) 700);
      }
    }
  }

  /**
   * Opens the pause menu. It does nothing if the menu is already open, unless force is set. Client
   * input and sound are stopped while it is open.
   */
  public final void showActionMenu(boolean force) {
    if (idle && !force) {
      return;
    }
    idle = true;
    inviteMode = false;
    boolean extended = client.profile.onlineMenu;
    // The extended profile menu adds invite, friend request and chat entries, giving seven items
    // instead of four.
    int itemCount = extended ? 7 : 4;
    client.runAction((short) 1101);
    client.inputActive = false;
    GameEngine.stopSound();
    if (menuItems != null) {
      menuItems = null;
    }
    menuItems = new String[itemCount];
    menuItems[0] = client.texts[16];
    menuItems[1] = client.texts[17];
    // The sound, friend request and chat entries show the current profile setting and are
    // relabelled when toggled in onEvent.
    menuItems[2] = client.profile.soundOn ? client.texts[358] : client.texts[359];
    menuItems[3] = client.texts[366];
    if (extended) {
      menuItems[4] = client.texts[328];
      menuItems[5] = client.profile.friendRequests ? client.texts[329] : client.texts[330];
      menuItems[6] = client.profile.chatEnabled ? client.texts[317] : client.texts[318];
    }
    // The icon and button arrays are built only when missing; hideActionMenu drops them, so they
    // are rebuilt on each opening.
    if (menuIconIds == null) {
      menuIconIds = new short[menuStyle];
      menuIconIds[0] = 1031;
      menuIconIds[1] = 1032;
      menuIconIds[2] = 1033;
      menuIconIds[3] = 1034;
      if (menuStyle > 4) {
        menuIconIds[4] = 1035;
      }
    }
    if (menuButtonIds == null) {
      menuButtonIds = new short[2];
      menuButtonIds[0] = 1019;
      menuButtonIds[1] = 1024;
    }
    if (menu == null) {
      menu = new ActionMenu(client);
    }
    menu.setup((byte) menuStyle, menuItems, menuIconIds, (byte) itemCount, menuButtonIds);
    menu.setEnabledCount(itemCount);
    client.setText(758, client.texts[18]);
    client.show((short) 920);
    client.show((short) 1019);
    client.show((short) 1024);
    client.show((short) 1008);
    client.runAction((short) 1016);
    client.setText(760, client.texts[3]);
    client.setText(761, client.texts[19]);
    client.show((short) 934);
    client.show((short) 935);
  }

  /**
   * Returns from the options dialog to the menu list. It clears the top popup slot and zeroes the
   * field at offset 11 of element 1150.
   */
  private void closeOptionsDialog() {
    dialogMode = 0;
    client.setText(794, " ");
    client.runAction((short) 1146);
    client.setText(758, client.texts[18]);
    client.setText(760, client.texts[3]);
    if (client.popupCount > 0) {
      client.popups[client.popupCount - 1] = null;
    }
    client.elementData[client.indexOf(1150) + 11] = 0;
    client.show((short) 1008);
  }

  /**
   * Same as closeOptionsDialog, but also resets text 761, which the quit dialog replaces.
   */
  private void closeQuitDialog() {
    dialogMode = 0;
    client.setText(794, " ");
    client.runAction((short) 1146);
    client.setText(758, client.texts[18]);
    client.setText(760, client.texts[3]);
    client.setText(761, client.texts[19]);
    if (client.popupCount > 0) {
      client.popups[client.popupCount - 1] = null;
    }
    client.elementData[client.indexOf(1150) + 11] = 0;
    client.show((short) 1008);
  }

  /**
   * Closes the pause menu after closing any open dialog, and drops the menu objects so
   * showActionMenu rebuilds them next time. It sets inviteMode, which onEvent only checks while
   * idle.
   */
  public final void hideActionMenu() {
    if (dialogMode == 1) {
      closeOptionsDialog();
    } else if (dialogMode == 2) {
      closeQuitDialog();
    }
    idle = false;
    inviteMode = true;
    client.inputActive = true;
    client.setText(758, "");
    client.stopAction((short) 1016);
    client.hide((short) 920);
    client.hide((short) 1008);
    client.setText(760, " ");
    client.setText(761, " ");
    client.hide((short) 932);
    if (menu != null) {
      menu = null;
    }
    if (menuItems != null) {
      menuItems = null;
    }
    if (menuIconIds != null) {
      menuIconIds = null;
    }
    if (menuButtonIds != null) {
      menuButtonIds = null;
    }
    // On an online table that has no seat yet, action 1100 runs and nothing else. A table that was
    // disconnected while the menu was open gets its connection-lost handling now, with code 0.
    if (this.mySeat == -1 && online) {
      client.runAction((short) 1100);
      return;
    }
    if (online && disconnected) {
      onConnectionLost(0);
    }
  }

  /**
   * Seats a bot with controller 2 at the given seat. Outside the mode 0 tutorial it redraws random
   * names until none of the other seated bots at seats 1 to 5 has the same name.
   */
  private void addBot(byte seatIndex, int chips) {
    String name;
    if (!client.profile.tableConfig.tutorial || gameMode != 0) {
      boolean taken;
      do {
        taken = false;
        name = randomBotName();
        for (byte k = 1; k < 6; k++) {
          if (k != seatIndex && this.table.seats[k].seated && name.equals(this.table.seats[k].name)) {
            taken = true;
            break;
          }
        }
      } while (taken);
    } else {
      name = "Phil";
    }
    this.table.seats[seatIndex].startRound(name, (byte) 2, chips, -1);
    if (client.profile.tableConfig.tutorial && gameMode == 0) {
      client.setImage((short) 530, "phil_player_icon");
    }
  }

  public final String randomBotName() {
    PlayerData data = new PlayerData(client);
    String name = "";
    // Starting with length 11 forces at least one draw, and the loop repeats until the name is 8
    // characters or shorter. Each name is one of 33 base names plus either a number from 0 to 49
    // or one of 21 suffixes. For example, a 6-letter base plus 42 gives 8 characters and is kept.
    for (byte length = 11; length > 8; length = (byte) name.length()) {
      byte nameIndex = (byte) RandomUtil.nextInt(33);
      String baseName = data.botNames[nameIndex];
      byte number;
      if ((number = (byte) RandomUtil.nextInt(100)) < 50) {
        name = baseName + number;
      } else {
        byte suffixIndex = (byte) RandomUtil.nextInt(21);
        name = baseName + data.nameSuffixes[suffixIndex];
      }
    }
    return name;
  }

  // server seat numbers are rotated so that the local player sits at 0
  private int toLocalSeat(int seat) {
    // For example, with mySeat 4: server seat 4 becomes 0, seat 5 becomes 1, and seat 1 gives -3,
    // which becomes 3. The result stays within 0 to 5 when both inputs are within 0 to 5.
    int local;
    if ((local = seat - this.mySeat) < 0) {
      local = 6 - Math.abs(local);
    }
    return local;
  }

  /**
   * Handles a server disconnect. It closes the connection and stores the chip balance the server
   * reports. The message is shown only on the first disconnect; if reading fails, the message
   * stays null.
   */
  private void readDisconnect(DataInputStream stream) {
    if (connection != null) {
      NetworkConnection.disconnect();
      connection = null;
    }
    client.hide((short) 444);
    String message = null;
    try {
      message = stream.readUTF();
      client.profile.onlineChips = stream.readInt();
      client.profile.save();
    } catch (IOException e) {
    }
    if (disconnected) {
      return;
    }
    disconnected = true;
    client.setText(384, message);
    client.setText(634, client.texts[3]);
    client.show((short) 671);
    client.setText(635, " ");
    client.runAction((short) 1099);
    if (!idle) {
      client.runAction((short) 1095);
      client.runAction((short) 99);
    }
  }

  /**
   * Clears a seat the server reports as vacated. Only seats 1 to 5 are cleared, so the local seat
   * 0 is never removed this way.
   */
  private void readPlayerLeft(DataInputStream stream) {
    int seatIndex = -1;
    try {
      seatIndex = toLocalSeat(stream.readByte());
    } catch (IOException e) {
    }
    if (seatIndex > 0 && seatIndex < 6) {
      PlayerSeat seat;
      (seat = table.seats[seatIndex]).seated = false;
      seat.inHand = false;
      seat.hideCards(true);
      client.hide(seat.markerId);
      client.hide(seat.avatarImageId);
      client.hide(seat.nameLabelId);
      client.hide(seat.frameId);
    }
  }

  /**
   * Applies a full table snapshot, in this order: an ignored seat byte, the players, the stage,
   * the dealer, the call amount, both blinds, the pot, the board and the hole cards. Every seat is
   * first marked absent, and only seats listed in the message become present again.
   */
  private void readTableState(DataInputStream stream) {
    byte stage = -1;
    byte previousStage = this.table.stage;
    for (byte k = 0; k < 6; k++) {
      this.table.seats[k].present = false;
    }
    try {
      toLocalSeat(stream.readByte());
      byte playerCount = stream.readByte();
      for (byte k = 0; k < playerCount; k++) {
        int seatIndex = toLocalSeat(stream.readByte());
        PlayerSeat seat = this.table.seats[seatIndex];
        String name = stream.readUTF();
        byte inHand = stream.readByte();
        // The local seat's in-hand flag is left to local actions such as a fold, not to the
        // snapshot.
        if (seatIndex != 0) {
          seat.inHand = inHand == 1;
        }
        seat.chips = stream.readInt();
        seat.bet = stream.readInt();
        seat.avatar = stream.readByte();
        // A newly listed player is seated with controller 2 and given its seat index once; later
        // snapshots only refresh chips, bet and avatar.
        if (!seat.seated) {
          seat.seated = true;
          seat.startRound(name, (byte) 2, seat.chips, seat.avatar);
          seat.seatIndex = (byte) seatIndex;
        }
        seat.present = true;
        seat.userId = stream.readInt();
        seat.invitable = stream.readByte() == 1;
        if (this.table.stage == 15) {
          seat.hideCards(true);
        }
      }
      stage = stream.readByte();
      // Moving from a finished stage (12 or later) back to a betting stage 2 to 11 starts a new
      // hand locally.
      if (previousStage >= 12 && stage > 1 && stage <= 11) {
        this.table.newHand();
        showdownDone = false;
      }
      int dealerSeat = toLocalSeat(stream.readByte());
      this.table.callAmount = stream.readInt();
      int smallBlindSeat = toLocalSeat(stream.readByte());
      int smallBlind = stream.readInt();
      this.table.smallBlind = smallBlind;
      int bigBlindSeat = toLocalSeat(stream.readByte());
      int bigBlind = stream.readInt();
      this.table.bigBlind = bigBlind;
      int pot = stream.readInt();
      if (stage == 1) {
        String blinds = client.formatNumber(smallBlind) + " / " + client.formatNumber(bigBlind);
        client.setText(423, blinds);
        client.runAction((short) 167);
      }
      if (dealerSeat >= 0 && dealerSeat < 6) {
        client.setImage(this.table.seats[dealerSeat].markerId, "dealer_marker");
        client.show(this.table.seats[dealerSeat].markerId);
        if (this.table.seats[dealerSeat].state != 1) {
          this.table.seats[dealerSeat].inHand = true;
        }
      }
      if (smallBlindSeat != bigBlindSeat && smallBlindSeat > -1 && smallBlindSeat < 6) {
        PlayerSeat seat;
        if ((seat = this.table.seats[smallBlindSeat]).state != 1) {
          seat.inHand = true;
        }
        if (seat.seated && seat.inHand) {
          client.setImage(seat.markerId, "small_blind_icon");
          client.show(seat.markerId);
          // At stage 0 each blind is posted once. State 8 marks it as posted so the next snapshot
          // does not post it again, and the post is capped at the seat's chips. For example, a big
          // blind of 200 with 150 chips posts 150.
          if (stage == 0 && seat.state != 8 && seat.state == 0) {
            seat.state = 8;
            if (seat.chips >= smallBlind) {
              seat.act(smallBlind);
            } else {
              seat.act(seat.chips);
            }
          }
        }
      }
      if (bigBlindSeat > -1 && bigBlindSeat < 6) {
        PlayerSeat seat;
        if ((seat = this.table.seats[bigBlindSeat]).state != 1) {
          seat.inHand = true;
        }
        if (seat.seated && seat.inHand) {
          client.setImage(seat.markerId, "big_blind_icon");
          client.show(seat.markerId);
          if (stage == 0 && seat.state != 8 && seat.state == 0) {
            seat.state = 8;
            if (seat.chips >= bigBlind) {
              seat.act(bigBlind);
            } else {
              seat.act(seat.chips);
            }
          }
        }
      }
      this.table.pot = pot;
      client.setText(631, client.formatNumber(pot));
      byte boardCount = stream.readByte();
      if (stage > 0 && boardCount > 0) {
        for (byte k = 0; k < boardCount; k++) {
          byte card = stream.readByte();
          // Board and hole cards already shown are skipped by index, so repeated snapshots only
          // add the new cards.
          if (k >= this.table.boardCards.count) {
            this.table.boardCards.addCard((byte) card, true);
          }
        }
      }
      if (stage >= 2) {
        byte handCount = stream.readByte();
        for (byte k = 0; k < handCount; k++) {
          int seatIndex = toLocalSeat(stream.readByte());
          byte cards = stream.readByte();
          if (seatIndex >= 0 && seatIndex < 6) {
            PlayerSeat seat;
            (seat = this.table.seats[seatIndex]).present = true;
            for (int c = 0; c < cards; c++) {
              byte card = stream.readByte();
              if (c >= seat.cardCount && seat.inHand && seat.state != 1 && seat.position >= 0
                  && this.table.stage <= 11) {
                seat.addCard(card, true);
              }
            }
          }
        }
      }
    } catch (IOException e) {
    }
    // After stage 2, a player still in the hand but missing from the snapshot is unseated, and the
    // action matching its seat index runs. Any unseated seat is cleared.
    for (byte k = 0; k < 6; k++) {
      PlayerSeat seat;
      if (!(seat = this.table.seats[k]).present && stage > 2 && seat.inHand) {
        seat.inHand = false;
        seat.seated = false;
        switch (seat.seatIndex) {
          case 0:
            seat.engine.runAction((short) 631);
            break;
          case 1:
            seat.engine.runAction((short) 355);
            break;
          case 2:
            seat.engine.runAction((short) 265);
            break;
          case 3:
            seat.engine.runAction((short) 493);
            break;
          case 4:
            seat.engine.runAction((short) 310);
            break;
          case 5:
            seat.engine.runAction((short) 401);
            break;
          default:
            break;
        }
      }
      if (!seat.seated) {
        seat.clear();
      }
    }
    if (stage != 15) {
      client.hide((short) 444);
    }
    this.table.stage = (byte) stage;
  }

  /**
   * Applies a turn update. A flags byte is followed by the stage and a wait time; for stages above
   * 11 nothing more is read. Otherwise the message gives who acts next, the pot, the side pots and
   * the latest chip changes, and the most recent actor's move is played out.
   */
  private void readTurn(DataInputStream stream) {
    try {
      byte flags = stream.readByte();
      // Bit 4 sets allInFlag, bit 2 sets turnReady and bit 1 sets roundActive. For example, flags
      // 6 sets allInFlag and turnReady but not roundActive.
      this.table.allInFlag = (flags & 4) != 0;
      this.table.turnReady = (flags & 2) != 0;
      this.table.roundActive = (flags & 1) != 0;
      byte stage = stream.readByte();
      int waitTime = stream.readInt();
      if (stage > 11) {
        return;
      }
      boolean acted = stream.readByte() == 1;
      byte actionCount = stream.readByte();
      this.table.minRaise = stream.readInt();
      int nextSeat = toLocalSeat(stream.readByte());
      this.table.callAmount = stream.readInt();
      // toLocalSeat(mySeat) is always 0, so these checks compare against the local seat.
      int localSeat = toLocalSeat(this.mySeat);
      // A turn is started only once per seat. The seat must not already have the turn, nothing
      // must have been acted yet, more than one action must be possible, there must be no wait,
      // the seat must have counted at least two turn ticks, and the stage must be 4, 7, 9 or 11.
      if (!this.table.seats[nextSeat].hasTurn && !acted && actionCount > 1 && waitTime <= 0
          && this.table.seats[nextSeat].turnTicks >= 2
          && (stage == 4 || stage == 7 || stage == 9 || stage == 11)) {
        if (nextSeat == localSeat && chatOpen) {
          reopenChat = true;
        }
        if (nextSeat == localSeat && requestShown) {
          requestShown = false;
          client.runAction((short) 701);
        }
        this.table.currentSeat = (byte) nextSeat;
        PlayerSeat seat;
        (seat = this.table.seats[this.table.currentSeat]).beginTurn();
        seat.hasTurn = true;
        if (this.table.currentSeat == toLocalSeat(this.mySeat)) {
          actionMenuOpen = false;
          betConfirm = false;
          betMode = 0;
          client.setText(423, client.texts[9] + " " + client.formatNumber(this.table.callAmount));
          client.runAction((short) 167);
          if (this.table.callAmount == 0) {
            client.setText(803, client.texts[10]);
            client.setText(802, client.texts[799]);
          } else if (this.table.callAmount > 0) {
            client.setText(803, client.texts[9]);
            client.setText(802, client.texts[11]);
          }
        } else {
          client.hide((short) 197);
        }
      } else if (nextSeat >= 0 && nextSeat < 6) {
        this.table.currentSeat = (byte) nextSeat;
      }
      // Only the current seat keeps hasTurn, which makes the start-of-turn check above fire again
      // when the turn moves on.
      for (byte k = 0; k < 6; k++) {
        if (k != this.table.currentSeat) {
          this.table.seats[k].hasTurn = false;
        }
      }
      this.table.stage = (byte) stage;
      int pot = stream.readInt();
      this.table.pot = pot;
      client.setText(631, client.formatNumber(pot));
      this.table.roundIndex = stream.readByte();
      for (byte k = 0; k < 6; k++) {
        this.table.sidePots[k] = stream.readInt();
      }
      int lastBet = -1;
      // The actor's bet is taken from the update list entry for the same seat, and stays -1 if
      // that seat is missing from the list.
      int actorSeat = toLocalSeat(stream.readByte());
      byte updateCount = stream.readByte();
      for (byte k = 0; k < updateCount; k++) {
        int seatIndex = toLocalSeat(stream.readByte());
        byte state = stream.readByte();
        int bet = stream.readInt();
        int chips = stream.readInt();
        PlayerSeat seat;
        (seat = this.table.seats[seatIndex]).state = state;
        if (seatIndex == actorSeat) {
          lastBet = bet;
        }
        seat.chips = chips;
        client.setText((int) seat.chipsLabelId, client.formatNumber(seat.chips));
      }
      // The actor's move is played out only when a new actor appears, the blind was not just
      // posted (state 8), and there is no wait. A fold or a negative bet also clears the actor's
      // cards.
      if (actorSeat != this.table.lastActor && actorSeat >= 0 && actorSeat < 6
          && this.table.seats[actorSeat].state != 8 && this.table.seats[actorSeat].seated && waitTime <= 0) {
        PlayerSeat seat = this.table.seats[actorSeat];
        if (stage >= 4) {
          seat.act(lastBet);
        }
        if (seat.state == 1 || lastBet < 0) {
          seat.clearCards();
          seat.hideCards(true);
        }
        // Once the local player has acted, the action controls are hidden, and any request queued
        // during the turn is shown, or else the chat is reopened.
        if (actorSeat == toLocalSeat(this.mySeat)) {
          client.hide((short) 197);
          client.hide((short) 230);
          if (hasPendingRequest()) {
            showNextRequest();
          } else if (reopenChat) {
            reopenChat = false;
            onEvent(2048);
          }
        }
      }
      this.table.lastActor = (byte) actorSeat;
      return;
    } catch (IOException e) {
      return;
    }
  }

  /**
   * Reads the showdown result once per hand; the guard is reset whenever a new hand starts. If
   * reading fails, the guard is released so the next showdown message is processed.
   */
  private void readShowdown(DataInputStream stream) {
    if (showdownDone) {
      return;
    }
    showdownDone = true;
    try {
      byte stage = stream.readByte();
      byte count = stream.readByte();
      if (!this.table.revealReady && !online) {
        return;
      }
      if (this.table.revealReady) {
        client.runAction((short) 119);
        this.table.revealReady = false;
      }
      // At stage 12 every seat's result is reset, then each listed seat gets its show flag, its
      // winnings and its five best cards.
      if (stage == 12) {
        for (byte k = 0; k < 6; k++) {
          this.table.seats[k].showsCards = false;
          this.table.seats[k].winnings = 0;
        }
        for (byte k = 0; k < count; k++) {
          byte seatIndex = (byte) toLocalSeat(stream.readByte());
          this.table.seats[seatIndex].showsCards = stream.readByte() == 1;
          this.table.seats[seatIndex].winnings = stream.readInt();
          for (byte j = 0; j < 5; j++) {
            this.table.seats[seatIndex].bestHand[j] = stream.readByte();
          }
        }
        this.table.stage = 12;
      }
      this.table.showShowdown();
      return;
    } catch (IOException e) {
      showdownDone = false;
      return;
    }
  }

  /**
   * Ends the hand. At stage 15 the board and every seated player's cards and labels are cleared,
   * then the delay, the pot and each listed seat's result and hand rank are read. finishHand()
   * runs for any stage as long as the read succeeds.
   */
  private void readHandEnd(DataInputStream stream) {
    try {
      byte stage = stream.readByte();
      client.runAction((short) 99);
      if (stage == 15) {
        if (!idle) {
          client.show((short) 444);
        }
        this.table.boardCards.clear();
        for (int k = 0; k < 6; k++) {
          PlayerSeat seat;
          if ((seat = this.table.seats[k]).seated) {
            client.hide(seat.card1Id);
            client.hide(seat.card2Id);
            client.hide(seat.handLabelId);
            client.hide(seat.betLabelId);
            client.hide(seat.actionLabelId);
            client.hide(seat.winLabelId);
            seat.cardCount = 0;
            seat.cards[0] = -1;
            seat.cards[1] = -1;
            seat.state = 0;
          }
        }
        this.table.stage = stage;
        this.table.delay = stream.readInt();
        int pot = stream.readInt();
        this.table.pot = pot;
        client.setText(631, client.formatNumber(pot));
        byte count = stream.readByte();
        for (byte k = 0; k < count; k++) {
          byte seatIndex = (byte) toLocalSeat(stream.readByte());
          PlayerSeat seat;
          (seat = this.table.seats[seatIndex]).inHand = stream.readByte() == 1;
          seat.showsCards = stream.readByte() == 1;
          for (byte j = 0; j < 5; j++) {
            seat.bestHand[j] = stream.readByte();
          }
          seat.handRank.rank = stream.readByte();
          for (byte j = 0; j < 5; j++) {
            seat.handRank.cards[j] = stream.readByte();
          }
        }
      }
      this.table.finishHand();
      return;
    } catch (IOException e) {
      return;
    }
  }

  /**
   * Adds a chat line. It only runs while chat is enabled on an online table, and ignores seat
   * numbers outside 0 to 5.
   */
  private void readChat(DataInputStream stream) {
    if (stream != null && client.profile.chatEnabled && client.profile.tableConfig.online) {
      client.runAction((short) 66);
      try {
        byte seatIndex;
        if ((seatIndex = (byte) toLocalSeat(stream.readByte())) < 0 || seatIndex >= 6) {
          return;
        }
        String sender = this.table.seats[seatIndex].name + ": ";
        String text = stream.readUTF();
        // scroll the older lines up by one
        for (int line = chatLineCount - 1; line >= 0; line--) {
          if (line > 0) {
            client.setText((int) chatNameIds[line], client.texts[chatNameIds[line - 1]]);
            client.setText((int) chatTextIds[line], client.texts[chatTextIds[line - 1]]);
          }
        }
        client.setText((int) chatNameIds[0], sender);
        client.setText((int) chatTextIds[0], text);
        client.setImage((short) 668, "chat_new");
        client.show((short) 668);
        return;
      } catch (IOException e) {
        return;
      }
    }
  }

  /**
   * Queues an incoming friend request. The message carries the target user, a seat (read but
   * unused) and the sender. It is ignored unless it is addressed to the local user, and a sender
   * already in seenInvites is not queued again. When all five slots are taken, the request is not
   * stored.
   */
  private void readFriendRequest(DataInputStream stream) {
    try {
      int targetId = stream.readInt();
      toLocalSeat(stream.readInt());
      int senderId = stream.readInt();
      if (table.seats[0].userId != targetId) {
        return;
      }
      if (!seenInvites.contains(new Integer(senderId))) {
        seenInvites.addElement(new Integer(senderId));
        for (int k = 0; k < 5; k++) {
          if (pendingRequests[k].type == -1) {
            pendingRequests[k].type = 0;
            pendingRequests[k].userId = senderId;
            pendingRequests[k].accepted = false;
            break;
          }
        }
        // The popup is shown right away only when none is showing and the local player is not on
        // turn; otherwise it waits for readTurn or for the current popup to close.
        if (hasPendingRequest() && !requestShown && table.currentSeat != 0) {
          showNextRequest();
        }
        return;
      }
      return;
    } catch (IOException e) {
      return;
    }
  }

  /**
   * Queues the answer to one of our invites. An answer of 1 adds the sender to levelList; any
   * other value removes them. The sender must be seated at the table, and each sender's reply is
   * handled once.
   */
  private void readFriendReply(DataInputStream stream) {
    if (stream == null) {
      return;
    }
    try {
      int targetId = stream.readInt();
      int answer = stream.readInt();
      toLocalSeat(stream.readInt());
      int senderId = stream.readInt();
      if (table.seats[0].userId != targetId) {
        return;
      }
      if (!seenReplies.contains(new Integer(senderId))) {
        seenReplies.addElement(new Integer(senderId));
        PlayerSeat sender = null;
        int k = 0;
        for (; k < 6 && (sender = table.seats[k]).userId != senderId; sender = null, k++) {
        }
        if (sender == null) {
          return;
        }
        int slot = 0;
        while (slot < 5) {
          if (pendingRequests[slot].type != -1) {
            slot++;
            continue;
          }
          pendingRequests[slot].type = 1;
          pendingRequests[slot].userId = senderId;
          if (answer == 1) {
            pendingRequests[slot].accepted = true;
            levelList.add(senderId, sender.name);
          } else {
            pendingRequests[slot].accepted = false;
            levelList.remove(senderId);
          }
          break;
        }
        if (hasPendingRequest() && !requestShown && table.currentSeat != 0) {
          showNextRequest();
        }
        return;
      }
      return;
    } catch (IOException e) {
      return;
    }
  }

  /**
   * Shows the lost-connection message with its code, plus the connection status if a connection
   * exists. A leave packet is sent before disconnecting.
   */
  private void onConnectionLost(int code) {
    String message = "Lost network connection. Code:" + code;
    client.closePopup();
    disconnected = true;
    if (connection != null) {
      message = message + connection.getStatus();
      sendPacket(-2, 0);
      NetworkConnection.disconnect();
      connection = null;
    }
    client.runAction((short) 701);
    client.runAction((short) 677);
    client.setText(634, client.texts[3]);
    client.show((short) 671);
    client.setText(635, " ");
    client.setText(384, message);
    // Chips go back to the profile. A player who never got a seat (mySeat -1) is refunded the
    // stake's buy-in, and anyone else gets their table chips. The table stack is then zeroed, so
    // the chips are not counted twice.
    if (this.mySeat == -1) {
      PlayerData data = new PlayerData(client);
      client.profile.onlineChips += data.buyIns[client.profile.tableConfig.stake];
    } else {
      client.profile.onlineChips += table.seats[0].chips;
    }
    table.seats[0].chips = 0;
    client.profile.save();
    client.runAction((short) 1099);
    if (!idle) {
      client.runAction((short) 1095);
      client.runAction((short) 99);
    }
    client.runAction((short) 138);
  }

  /**
   * Encodes one outgoing packet, always starting with an int type. Nothing is sent offline, and
   * before the join is synced only the join packet (-10) goes out.
   */
  private void sendPacket(int type, int value) {
    int amount = -1;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
    DataOutputStream out = new DataOutputStream(buffer);
    try {
      if (!online) {
        return;
      }
      if (!synced && type != -10) {
        return;
      }
      switch (type) {
        case -15: {
          out.writeInt(-15);
          out.writeInt(client.profile.friendRequests ? 1 : 0);
          out.writeInt(this.mySeat);
          out.writeInt(table.seats[0].userId);
          connection.send(buffer.toByteArray(), false);
          return;
        }
        case -14: {
          // The friend answer is sent only when there is a request user id; the answer value comes
          // before our seat, our user id and that id.
          if (currentRequestId < 0) {
            break;
          }
          out.writeInt(-14);
          out.writeInt(value);
          out.writeInt(this.mySeat);
          out.writeInt(table.seats[0].userId);
          out.writeInt(currentRequestId);
          connection.send(buffer.toByteArray(), false);
          return;
        }
        case -11: {
          out.writeInt(-11);
          out.writeInt(value);
          out.writeInt(this.mySeat);
          out.writeInt(table.seats[0].userId);
          connection.send(buffer.toByteArray(), false);
          return;
        }
        case -10: {
          out.writeInt(-10);
          // The join packet carries our user id, nickname, avatar (with 9999 replaced by the
          // default avatar) and the friend request setting.
          out.writeShort(client.profile.userId);
          out.writeUTF(client.profile.nickname);
          if (client.profile.avatarId != 9999) {
            out.writeShort(client.profile.avatarId);
          } else {
            out.writeShort(client.profile.defaultAvatarId);
          }
          out.writeByte((byte) (client.profile.friendRequests ? 1 : 0));
          connection.send(buffer.toByteArray(), false);
          return;
        }
        case -8: {
          ChatLine chatLine;
          // The chat text is taken from the field that element 695 points to. It is sent with our
          // seat and a new chat sequence number, and the field is emptied after sending.
          if ((chatLine = client.textFields[client.elementData[client.indexOf(695) + 9] - 1]) == null) {
            return;
          }
          String text;
          if ((text = chatLine.getText()).length() > 0) {
            out.writeInt(-8);
            out.writeByte(this.mySeat);
            out.writeInt(++chatSequence);
            out.writeUTF(text);
            connection.send(buffer.toByteArray(), false);
            chatLine.setText("");
            return;
          }
          return;
        }
        case -2: {
          out.writeInt(-2);
          connection.send(buffer.toByteArray(), false);
          return;
        }
        case 1: {
          int callAmount = table.callAmount;
          int bet = table.seats[table.currentSeat].bet;
          // Maps the action code to the amount sent. 1 (fold) sends -1, 3 sends amountToCall for
          // the current seat and 4 sends callAmount minus the seat's bet. 5 and 6 send the seat's
          // bet, and 7 sends all its chips; any other code sends -1.
          switch (value) {
            case 1:
              amount = -1;
              break;
            case 3:
              amount = table.amountToCall((int) table.currentSeat);
              break;
            case 4:
              amount = callAmount - bet;
              break;
            case 5:
            case 6:
              amount = table.seats[table.currentSeat].bet;
              break;
            case 7:
              amount = table.seats[table.currentSeat].chips;
              break;
            default:
              break;
          }
          out.writeInt(1);
          out.writeInt(++actionSequence);
          out.writeInt(amount);
          connection.send(buffer.toByteArray(), false);
          return;
        }
        case 5: {
          out.writeInt(5);
          connection.send(buffer.toByteArray(), false);
          return;
        }
        default:
          return;
      }
      return;
    } catch (IOException e) {
      return;
    }
  }
}
