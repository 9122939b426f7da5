/*
 * Runs one poker table screen, either against local bots or against a game server, by driving a
 * Match (hand) and its six PlayerSeat entries through a GameEngine (ui) that shows elements and
 * fires triggers by numeric id. The constructor reads profile settings; show() builds the match
 * and either seats bots or opens a NetworkClient connection; hide() tears both down. Offline play
 * advances in onEnter, which is called repeatedly and paces bot turns with a countdown. Online
 * play advances as onEvent polls server messages and dispatches them to the on* readers, which
 * rewrite seats, pot, board and turn. Player input arrives through onKeyDown and onKeyEvent, which
 * apply bets directly through acceptBet and commitBet offline and send them with sendPacket
 * online, while the suspended flag switches key handling to the in-game menu built by showMenu and
 * closed by endHand.
 */
package com.meldador.game.state;

import com.meldador.core.NetworkClient;
import com.meldador.buddy.BuddyList;
import com.meldador.buddy.PagedMenu;
import com.meldador.buddy.Rect;
import com.meldador.achievement.AchievementData;
import com.meldador.achievement.Deck;
import com.meldador.achievement.Match;
import com.meldador.achievement.PlayerSeat;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;
import com.meldador.text.EditBox;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The list field used for the in-game menu is inherited from BaseMenu; every method here assumes
 * show() has already created hand.
 */
public final class PokerTable extends BaseMenu {
  /**
   * Set when the local player folds, goes all in, or confirms a bet at least equal to the stack,
   * and set offline by a confirm code while another seat is to act. onEnter then shortens bot
   * delays (3 ticks offline on a new turn, capped at 10 otherwise) and clears the flag when the
   * phase returns to 1.
   */
  public boolean actionPending;
  /**
   * True while the in-game menu is open; onKeyEvent then routes keys to the menu instead of the
   * table, and onEnter only collects garbage.
   */
  public boolean suspended;
  /**
   * Created fresh by show(); hide(), onEnter and the key handlers all dereference it, so show()
   * must run first.
   */
  public Match hand;
  /**
   * Copied from the profile's table type. Type 2 and challenge mode skip the usual bot seating and
   * churn, and type 2 also skips chip banking on leaving.
   */
  public byte tableType;
  /**
   * Stake level from the profile; it indexes AchievementData.coinGoals for buy-ins and is copied
   * into hand.blindLevel by show().
   */
  public byte seatIndex;
  public byte tableLimit;
  /**
   * Seat number assigned by the server and refreshed from the header of every accepted message. It
   * is -1 online until then and 0 offline. relativeSeat subtracts it, so the local player's own
   * server seat maps to 0.
   */
  public byte mySeat;
  public String playerName;
  public int startChips;
  public boolean tournamentMode;
  public boolean sitOutFlag;
  /**
   * While set, chat input is open: keys go to the chat box, and prompts and turn starts defer
   * themselves by setting showdownPending.
   */
  public boolean waitingForAction;
  /**
   * While set, a prompt from the winners queue is on screen and onKeyEvent treats the confirm and
   * menu codes as its answers; a new turn for the local player clears it.
   */
  public boolean rebuyPending;

  private GameEngine ui;
  /**
   * Read as a byte from UI attribute 1026; it sizes iconIds and is passed to PagedMenu.setItems.
   */
  private int maxPlayers;
  /**
   * False from connect until the first accepted server message. Until then onEvent discards every
   * message except type -10, and sendPacket sends only the -10 join packet.
   */
  private boolean ready;
  /**
   * The two-level button handlers in onKeyEvent act only while this is true and clear it on each
   * handled key; onKeyDown codes 55 and 56 set and clear it.
   */
  private boolean canAct;
  /**
   * Set when the connection is lost or closed. Key handling then only allows leaving, and endHand
   * reports the loss through onDisconnect once the menu closes.
   */
  private boolean disconnected;
  private String[] labels;
  private short[] iconIds;
  private short[] buttonIds;
  private NetworkClient connection;
  /**
   * Set by the -10 join reply. Until then network event 15 resends the join packet, and events 16
   * and 17 do not send a leave packet.
   */
  private boolean joined;
  /**
   * Player ids with names, created only for online play; showRebuyOptions leaves out seats whose
   * id it already holds.
   */
  private BuddyList muckLog;
  /**
   * Set when a prompt or the local player's turn takes over while chat input is open, so that chat
   * is reopened through onKeyEvent(2048) once the prompt closes or the turn's action has been
   * applied.
   */
  private boolean showdownPending;
  /**
   * Makes onPlayerStates run only once per round; it is cleared whenever the round is reset or a
   * read fails.
   */
  private boolean pendingReply;
  /**
   * Number of chat lines on screen, read from UI attribute 644; only the first four lines get
   * element ids.
   */
  private byte chatCount;
  private short[] chatNameIds;
  private short[] chatTextIds;
  /**
   * Queue of pending notices. Type -1 marks a free slot, type 0 a request the player answers with
   * packet -14, and type 1 an answer notice whose accepted flag picks the text.
   */
  private Rect[] winners = new Rect[5];
  /**
   * Slot most recently taken by showNextWinner; the answer handlers and removeWinner clear it
   * together with its queue slot.
   */
  private Rect currentWinner;
  /**
   * Id of the entry being shown; sendPacket(-14) sends it and skips sending when it is negative.
   */
  private int currentPlayerId;
  private boolean spectating;
  /**
   * Incremented before each action packet is written, so the first packet carries 1; chatSeq works
   * the same way for chat packets.
   */
  private int actionSeq;
  private int chatSeq;
  /**
   * Requester ids already queued from -13 messages, so a repeated message is ignored; ids from -12
   * messages go into handledPlayers the same way.
   */
  private Vector handledDeals;
  private Vector handledPlayers;
  private boolean online;
  /**
   * Ticks left before the seat to act gets its automatic bet in onEnter; it reaches -1 when it
   * fires.
   */
  private int raiseCountdown;
  private boolean timerRunning;
  /**
   * Set on the local player's new turn and cleared when an action is taken or the countdown fires.
   * In onEnter, a seat that is not kind 2 keeps the countdown running only while this is set.
   */
  private boolean turnActive;
  private int[] raiseCounts = new int[6];
  private int[] foldCounts = new int[6];
  private int[] handCounts = new int[6];
  private int[] showCounts = new int[6];
  /**
   * Holds 0 while no amount is being chosen; onKeyDown sets 4 for the call amount and 5 for the
   * whole stack. Together with passiveMode it selects which button level onKeyEvent handles.
   */
  private byte selectedAction;
  private byte lastAction;
  /**
   * Set when a first-level button is pressed, so later keys go to the second-level handlers.
   * endHand and closing chat then rebind showRaiseButtons instead of showBetButtons.
   */
  private boolean passiveMode;
  /**
   * Set by the second-level confirm codes. While set, further second-level keys are ignored until
   * a new turn or a cancel resets it.
   */
  private boolean inSequence;
  /**
   * Set once the trial limit is reached, so the exit starts only once and onEnter does nothing
   * afterwards.
   */
  private boolean pendingQuit = false;
  /**
   * 0 for the main menu list, 1 for the panel opened from entry 3, 2 for the confirmation opened
   * from entry 1; the menu codes use it to decide what to close.
   */
  private byte menuState = 0;

  /**
   * Reads the table settings from the profile and resets all state; no match or connection exists
   * until show() runs.
   */
  public PokerTable(GameEngine gameEngine) {
    GameUtil.collectGarbage();

    ui = gameEngine;
    ui.actionKeysEnabled = false;
    maxPlayers = (byte)ui.getAttribute((short)1026, (byte)0);

    // The online flag is copied once here, while several handlers read ui.profile.table.online
    // directly each time they run.
    online = ui.profile.table.online;
    suspended = false;
    canAct = true;
    disconnected = false;
    joined = false;
    spectating = false;
    waitingForAction = false;
    showdownPending = false;
    rebuyPending = false;
    pendingReply = false;
    winners = new Rect[6];

    // Marks the five queue slots as free.
    for (char index = 0; index < 5; ++index) {
      winners[index] = new Rect();
      winners[index].type = -1;
      winners[index].playerId = 0;
      winners[index].accepted = false;
    }

    muckLog = null;
    connection = null;
    ready = true;
    chatCount = 0;
    chatNameIds = null;
    chatTextIds = null;
    actionSeq = 0;
    chatSeq = 0;
    tableType = ui.profile.table.type;
    seatIndex = ui.profile.table.stakeLevel;

    // The nickname is preferred unless it is the placeholder "No Name", in which case the account
    // name is used; if both are the placeholder, playerName stays null.
    if (ui.profile.nickname.compareTo("No Name") != 0) {
      playerName = ui.profile.nickname;
    } else if (ui.profile.accountName.compareTo("No Name") != 0) {
      playerName = ui.profile.accountName;
    }

    mySeat = 0;

    // A customStartChips value of 9999 means no custom value, so the default is used;
    // sendPacket(-10) applies the same rule.
    if (ui.profile.customStartChips != 9999) {
      startChips = ui.profile.customStartChips;
    } else {
      startChips = ui.profile.defaultStartChips;
    }

    for (byte index = 0; index < 5; ++index) {
      raiseCounts[index] = 0;
    }

    for (byte type = 0; type < 6; ++type) {
      foldCounts[type] = 0;
      raiseCounts[type] = 0;
      handCounts[type] = 0;
      showCounts[type] = 0;
    }

    tournamentMode = false;
    sitOutFlag = false;
    int difficulty = ui.profile.difficulty;

    // Difficulties 1 to 7 fire triggers 86 to 92 in order (difficulty 3 fires 88); any other value
    // fires 85.
    switch (difficulty) {
    case 1:
      ui.trigger((short)86);
      break;
    case 2:
      ui.trigger((short)87);
      break;
    case 3:
      ui.trigger((short)88);
      break;
    case 4:
      ui.trigger((short)89);
      break;
    case 5:
      ui.trigger((short)90);
      break;
    case 6:
      ui.trigger((short)91);
      break;
    case 7:
      ui.trigger((short)92);
      break;
    default:
      ui.trigger((short)85);
    }

    selectedAction = 0;
    lastAction = 0;
    passiveMode = false;
    inSequence = false;
    list = null;
    labels = null;
    iconIds = null;
    buttonIds = null;
  }

  /**
   * Tears the table down: it clears the match and board, closes the menu if it is open, fires the
   * exit triggers and, online, shuts the client down and drops the connection.
   */
  public void hide() {
    hand.reset();
    hand.board.clear();

    // An open menu is closed through endHand so that its elements and key bindings are released.
    if (suspended) {
      endHand();
      suspended = false;
    }

    ui.trigger((short)119);
    ui.trigger((short)118);
    ui.trigger((short)641);
    ui.trigger((short)665);
    ui.stopLoading();
    ui.trigger((short)1097);

    // NetworkClient.shutdown is static, so it is called only when this table holds a connection.
    if (online && connection != null) {
      NetworkClient.shutdown();
      connection = null;
    }

    if (ui.editBoxCount != 0 && ui.editBoxes[ui.editBoxCount] != null) {
      ui.editBoxes[ui.editBoxCount] = null;
      ui.editBoxCount = 0;
    }

    GameUtil.trimMemory();
  }

  /**
   * Builds a new Match every time it is shown and resets the pot display, then either connects to
   * the server or seats bots for a local game.
   */
  public void show() {
    GameUtil.collectGarbage();
    list = null;
    labels = null;
    iconIds = null;
    buttonIds = null;
    // A new Match discards everything from a previous visit, and its blind level comes from the
    // stake level.
    hand = new Match(ui);
    hand.blindLevel = seatIndex;
    ui.setText(634, " ");
    ui.setText(635, ui.strings[244]);
    ui.show((short)156);
    hand.pot = 0;
    ui.setText(631, ui.formatNumber(0));
    ui.trigger((short)120);
    refreshUi();

    if (online) {
      // Online, the seat stays -1 until the server's first reply sets mySeat.
      mySeat = -1;
      ui.resetScreen();
      ui.setText(384, ui.strings[616]);
      ui.trigger((short)1095);
      muckLog = new BuddyList();
      // Each chat line's name and text element ids are read at offset 8 of their container
      // elements. Index 0 is the line onChatMessage writes the newest message to, and lines beyond
      // the fourth get no id.
      chatCount = (byte)ui.getAttribute((short)644, (byte)0);
      chatNameIds = new short[chatCount];

      if (chatCount > 0) {
        chatNameIds[0] = ui.elementData[ui.findElement(655) + 8];
      }

      if (chatCount > 1) {
        chatNameIds[1] = ui.elementData[ui.findElement(652) + 8];
      }

      if (chatCount > 2) {
        chatNameIds[2] = ui.elementData[ui.findElement(649) + 8];
      }

      if (chatCount > 3) {
        chatNameIds[3] = ui.elementData[ui.findElement(646) + 8];
      }

      chatTextIds = new short[chatCount];

      if (chatCount > 0) {
        chatTextIds[0] = ui.elementData[ui.findElement(656) + 8];
      }

      if (chatCount > 1) {
        chatTextIds[1] = ui.elementData[ui.findElement(653) + 8];
      }

      if (chatCount > 2) {
        chatTextIds[2] = ui.elementData[ui.findElement(650) + 8];
      }

      if (chatCount > 3) {
        chatTextIds[3] = ui.elementData[ui.findElement(647) + 8];
      }

      ui.trigger((short)638);
      // The chat input prefix is the player's name followed by a colon.
      ui.setText(394, new StringBuffer().append(playerName).append(": ").toString());

      if (ui.profile.chatEnabled) {
        ui.setImage((short)492, "chat_old_qwerty_ts");
        ui.show((short)492);
      } else {
        ui.hide((short)492);
      }

      ui.profile.autoJoin = false;
      // A turnSeat of -1 means no seat is to act.
      hand.turnSeat = -1;

      // An existing client is reused. The address is host:port from the profile, and the seat
      // passed along is still -1 at this point.
      if (connection == null) {
        connection = new NetworkClient();
      }

      connection.connect(new StringBuffer().append(ui.profile.serverHost).append(":").append(ui.profile.serverPort).toString(), false);
      connection.sessionId = ui.profile.sessionId;
      connection.seat = mySeat;
      // ready stays false until the join reply, so onEvent ignores every other message before it.
      ready = false;
      // Ids of processed -13 and -12 messages. They persist for this visit, so each id is handled
      // only once.
      handledDeals = new Vector(25);
      handledPlayers = new Vector(25);
    } else {
      ui.hide((short)492);
      hand.start();

      if (!online) {
        mySeat = 0;
        AchievementData stats = new AchievementData(ui);

        // Type 2 seats nobody here. Challenge mode on type 0 gives the player and a fixed-name bot
        // in seat 3 5000 chips each.
        if (tableType == 2 || ui.profile.table.challengeMode) {
          if (tableType == 0 && ui.profile.table.challengeMode) {
            hand.seats[0].init(playerName, (byte)0, 5000, -1);
            seatBot((byte)3, 5000);
          }
        } else {
          // Normal tables: the player buys in for the stake's coin goal, and seats 1 to 4 each get
          // a bot unless Deck.randomInt(5) returns 0. Seat 5 starts empty, and onEnter may fill it
          // later.
          hand.seats[0].init(playerName, (byte)0, stats.coinGoals[seatIndex], -1);

          for (byte index = 1; index <= 5; ++index) {
            if (Deck.randomInt(5) != 0 && index != 5) {
              seatBot(index, stats.coinGoals[seatIndex]);
            } else {
              hand.seats[index].seated = false;
            }
          }
        }
      }
    }
  }

  /**
   * Does something only in view mode 0, where it fires trigger 1151; onNext fires 1150 under the
   * same condition.
   */
  public void onPrev() {
    int perspective = ui.profile.viewMode;

    if (perspective == 0) {
      ui.trigger((short)1151);
    }
  }

  public void onNext() {
    int perspective = ui.profile.viewMode;

    if (perspective == 0) {
      ui.trigger((short)1150);
    }
  }

  /**
   * Per-tick driver for the offline game. It enforces the trial limit, adds and removes bots,
   * announces each new turn and, once a bot's countdown expires, asks that seat for a bet and
   * applies it. It returns early online and while the menu is open, because server messages or the
   * menu are in charge then.
   */
  public void onEnter() {
    // In the trial version the exit starts once more than three hands have been counted;
    // pendingQuit stops later ticks from repeating it.
    if (hand.handCount > 3 && GameUtil.trialVersion && !pendingQuit) {
      pendingQuit = true;
      ui.prepareExit();
      ui.trigger((short)52);
      return;
    }

    if (pendingQuit) {
      return;
    }

    if (online) {
      return;
    }

    if (suspended) {
      GameUtil.collectGarbage();
      return;
    }

    PlayerSeat self = hand.seats[0];

    // Losing the player's seat forces phase 17, unless the phase is negative.
    if (!self.seated && hand.phase >= 0) {
      hand.phase = 17;
    }

    if (tableType == 2 || ui.profile.table.challengeMode) {
      // In challenge mode the match moves to phase 18 after a 150-tick delay when the player still
      // has chips and is the only active player in phase 1.
      if (tableType == 0 && ui.profile.table.challengeMode && hand.seats[0].chipTotal > 0 && hand.phase == 1 &&
          hand.activePlayerCount() == 1) {
        hand.phase = 18;
        hand.delay = 150;
      }
    } else {
      // Normal tables churn bots on every tick, using the stake's coin goal as their chip count.
      AchievementData gameData = new AchievementData(ui);

      for (byte i = 1; i < 6; ++i) {
        PlayerSeat other = hand.seats[i];

        // Only seated seats out of the current hand, after phase 4 and not on turn, may leave;
        // their chips, hand index, bet element and card element are cleared.
        if (other.seated && !other.inHand && hand.phase > 4 && hand.turnSeat != i) {
          // A bot holding more than twice the buy-in occasionally leaves the table
          if (Deck.randomInt(20000) == 0 && other.chipTotal > gameData.coinGoals[seatIndex] << 1) {
            other.seated = false;
            other.inHand = false;
            other.chipTotal = 0;
            other.handIndex = -1;
            ui.trigger((short)79);
            ui.hide(other.betElement);
            ui.hide(other.firstCardElement);
          }
        } else if ((hand.phase > 2 || hand.activePlayerCount() < 3) && !other.seated && !other.inHand &&
                   (Deck.randomInt(200) == 0 || hand.activePlayerCount() < 3)) {
          seatBot(i, gameData.coinGoals[seatIndex]);
        }
      }
    }

    byte round = hand.phase;

    // Phase 1 clears actionPending and, when another seat is to act, shows the waiting text.
    if (round == 1) {
      actionPending = false;

      if (hand.turnSeat != 0) {
        ui.setText(634, ui.strings[627]);
        ui.show((short)155);
      }
    }

    // While a turn is pending, nothing happens until hand.delay runs out; the first tick of a new
    // turn sets up the seat and then returns.
    if (hand.isTurnPending()) {
      if (hand.delay > 0) {
        return;
      }

      if (hand.newTurn) {
        byte currentSeat;

        // For the local player this resets the selection state and puts string 9 and the call
        // amount on element 423.
        if ((currentSeat = hand.turnSeat) == mySeat) {
          turnActive = true;
          actionPending = false;
          passiveMode = false;
          inSequence = false;
          selectedAction = 0;
          ui.setText(423, new StringBuffer().append(ui.strings[9]).append(" ").append(ui.formatNumber(hand.callAmount)).toString());
          ui.trigger((short)151);

          // A call amount of 0 switches elements 803 and 802 to strings 10 and 799, and a positive
          // amount switches them to strings 9 and 11; a negative amount leaves them unchanged.
          if (hand.callAmount == 0) {
            ui.setText(803, ui.strings[10]);
            ui.setText(802, ui.strings[799]);
          } else if (hand.callAmount > 0) {
            ui.setText(803, ui.strings[9]);
            ui.setText(802, ui.strings[11]);
          }

          ui.setText(634, " ");
        }

        byte kind = hand.seats[currentSeat].kind;

        if (kind == 2) {
          // Bots wait a random time before acting
          raiseCountdown = 19;
          raiseCountdown += Deck.randomInt(171);

          if (actionPending && !ui.profile.table.online) {
            raiseCountdown = 3;
          }

          timerRunning = true;
        }

        // Seat 0 gets the bet buttons. Another seat starts its turn only while actionPending is
        // clear; otherwise the bot just waits on its countdown.
        if (currentSeat == 0 || !actionPending && !online) {
          if (currentSeat != 0) {
            hand.seats[currentSeat].startTurn();

            if (!actionPending) {
              ui.setText(634, ui.strings[627]);
              ui.show((short)155);
              return;
            }
          } else if (currentSeat == 0) {
            ui.trigger((short)183);
            showBetButtons();
          }
        }

        return;
      }
    } else {
      // Play stops here once the trial limit has been reached.
      if (hand.handCount > 3 && GameUtil.trialVersion) {
        return;
      }

      if (hand.delay > 0) {
        return;
      }

      byte turnSeat;

      // When no seat is to act, the countdown stops.
      if ((turnSeat = hand.turnSeat) == -1) {
        turnActive = false;
        timerRunning = false;

        if (actionPending) {
          return;
        }
      } else {
        byte kind = hand.seats[turnSeat].kind;

        // While actionPending is set and more than 10 ticks are left, the countdown does not move;
        // only a new turn cuts it to 10 so the bots can proceed.
        if (actionPending && raiseCountdown > 10) {
          if (hand.newTurn) {
            turnActive = false;
            raiseCountdown = 10;
          }

          return;
        }

        if (kind != 2 && !turnActive) {
          timerRunning = false;
          return;
        }

        // The countdown is tested before it is decremented, so a value of 3 fires on the fourth
        // tick, as 3, 2 and 1 fail the check and 0 passes it.
        if (timerRunning && raiseCountdown-- <= 0) {
          turnActive = false;
          timerRunning = false;
          hand.beginBotAction(turnSeat);
          boolean callResult = false;

          // Up to three tries: the seat's view proposes a preflop bet when the board has no cards
          // and a postflop bet otherwise, and the first amount acceptBet takes is committed.
          for (byte action = 0; action < 3; ++action) {
            PlayerSeat botSeat = hand.seats[turnSeat];
            byte cards = (byte)botSeat.table.board.cardCount;
            int autoBet = cards == 0 ? botSeat.seatView.preflopBet() : botSeat.seatView.postflopBet();

            if (autoBet > 0) {
              // Example with big blind 20, betTotal 10 and a proposal of 75: the difference 65 is
              // neither the whole stack nor at most 20, so it is cut to 60 and the bet becomes 70.
              int adjustedBet = autoBet - hand.seats[turnSeat].betTotal;

              // Round raises down to a multiple of the big blind unless going all in
              if (adjustedBet != hand.seats[turnSeat].chipTotal && adjustedBet > hand.bigBlind) {
                adjustedBet -= adjustedBet % hand.bigBlind;
              }

              autoBet = adjustedBet + hand.seats[turnSeat].betTotal;
            }

            if (hand.acceptBet(autoBet)) {
              hand.seats[turnSeat].commitBet(autoBet);
              callResult = true;
              break;
            }
          }

          // If all three proposals are refused, the seat commits -1, the same value the fold
          // command commits offline.
          if (!callResult) {
            hand.acceptBet(-1);
            hand.seats[turnSeat].commitBet(-1);
          }

          return;
        }
      }
    }
  }

  /**
   * Handles numbered commands from the UI. Offline, bets go straight into the match through
   * acceptBet and commitBet; online, the action is sent with sendPacket and the server's next
   * messages update the table.
   */
  public void onKeyDown(int keyCode) {
    boolean networkGame = ui.profile.table.online;

    // Commands are ignored while no seat is to act, except code 20. The cases that use seat (6, 8
    // and 12) can rely on it being non-null, because only code 20 gets past this check without a
    // turn.
    if (hand.turnSeat >= 0 || keyCode == 20) {
      PlayerSeat seat = null;
      int potTotal = 0;
      int seatStack = 0;
      boolean hasActiveSeat = false;

      if (hand.turnSeat >= 0) {
        seat = hand.seats[hand.turnSeat];
        // potTotal is what the local player must add to call, and seatStack is the chip count of
        // the seat to act.
        potTotal = hand.amountToCall((int)mySeat);
        seatStack = seat.chipTotal;

        // Online, turnSeat is compared with that seat's seatNumber; offline, it is compared with
        // mySeat.
        if (networkGame) {
          hasActiveSeat = hand.turnSeat == hand.seats[hand.turnSeat].seatNumber;
        } else {
          hasActiveSeat = hand.turnSeat == mySeat;
        }
      }

      switch (keyCode) {
      case 1:
        hand.resultsEnabled = true;
        return;

      case 2:
        // Setting the countdown to zero makes the next onEnter tick run the bot's action.
        raiseCountdown = 0;
        return;

      case 3:
        // Offline only the trigger fires. Online the typed amount and the first edit box are also
        // dropped and the button state is reset.
        if (!networkGame) {
          ui.trigger((short)168);
          return;
        }

        ui.trigger((short)168);
        selectedAction = 0;

        if (passiveMode) {
          ui.setText(636, " ");

          if (ui.editBoxes[0] != null) {
            ui.editBoxes[0] = null;

            if (ui.editBoxCount > 1) {
              --ui.editBoxCount;
            } else {
              ui.editBoxCount = 0;
            }

            lastAction = 0;
          }
        }

        passiveMode = false;
        inSequence = false;
        ui.clearKeyBindings();
        refreshUi();
        return;

      case 5:
        if (!hasActiveSeat) {
          return;
        }

        selectedAction = 4;
        inSequence = false;
        // Shows the amount to call capped at the stack and never below 0; for example, 80 to call
        // with 50 chips shows 50.
        int potShare = potTotal > seatStack ? seatStack : potTotal;
        ui.setText(636, ui.formatNumber(potShare > 0 ? potShare : 0));
        return;

      case 6:
        if (!hasActiveSeat) {
          return;
        }

        // Calling takes the smaller of the amount to call and the stack; when that is the whole
        // stack, actionPending speeds up the bots. Online only action 3 is sent, and sendPacket
        // recomputes the amount itself.
        int allInAmount = potTotal > seatStack ? seatStack : potTotal;

        if (allInAmount == seatStack) {
          actionPending = true;
        }

        if (allInAmount < 0) {
          allInAmount = 0;
        }

        selectedAction = 0;
        passiveMode = false;
        inSequence = false;
        turnActive = false;

        if (!networkGame) {
          hand.acceptBet(allInAmount);
          seat.commitBet(allInAmount);
        } else {
          sendPacket(1, 3);
        }

        ui.clearKeyBindings();
        refreshUi();
        return;

      case 7:
        if (!hasActiveSeat) {
          return;
        }

        selectedAction = 0;
        passiveMode = false;
        inSequence = false;
        return;

      case 8:
        // Folding takes seat 0 out of the hand. Online the cards are cleared locally and betTotal
        // -1 marks the fold before action 1 is sent; offline -1 is committed.
        hand.seats[0].inHand = false;
        selectedAction = 0;
        passiveMode = false;
        inSequence = false;
        ui.trigger((short)217);
        ui.trigger((short)184);
        actionPending = true;

        if (networkGame) {
          seat.cardCount = 0;
          seat.cards[0] = -1;
          seat.cards[1] = -1;
          seat.resetCards();
          seat.hideCards(true);
          seat.betTotal = -1;
          seat.action = 1;
          sendPacket(1, 1);
        } else {
          hand.acceptBet(-1);
          seat.commitBet(-1);
        }

        ui.clearKeyBindings();
        refreshUi();
        return;

      case 9:
        selectedAction = 0;
        passiveMode = false;
        inSequence = false;
        return;

      case 11:
        if (!hasActiveSeat) {
          return;
        }

        selectedAction = 5;
        inSequence = false;
        // Puts the whole stack into the amount field.
        ui.setText(636, ui.formatNumber(seatStack));
        return;

      case 12:
        if (!hasActiveSeat) {
          return;
        }

        ui.trigger((short)217);
        ui.trigger((short)184);
        // The typed amount is clamped to the stack; for example, 800 typed with 500 chips bets 500
        // and sets actionPending. Online it is stored in betTotal, because sendPacket reads the
        // amount for action 6 from there.
        int entered = GameEngine.parseNumber(ui.strings[636]);

        if (entered >= seatStack) {
          entered = seatStack;
          actionPending = true;
        }

        selectedAction = 0;
        passiveMode = false;
        inSequence = false;
        turnActive = false;

        if (!networkGame) {
          hand.acceptBet(entered);
          seat.commitBet(entered);
        } else {
          ui.setText(634, " ");
          seat.betTotal = entered;
          sendPacket(1, 6);
        }

        ui.clearKeyBindings();
        refreshUi();
        return;

      case 20:
        // Leaving banks the remaining chips into offlineChips for offline, non-tutorial games
        // outside type 2. It then fires trigger 18 online or 14 offline; type 2 tables skip both
        // steps.
        if (!networkGame && tableType != 2 && !ui.profile.tutorialMode) {
          ui.profile.offlineChips += hand.seats[0].chipTotal;
          hand.seats[0].chipTotal = 0;
          ui.profile.save();
        }

        if (tableType != 2) {
          ui.profile.viewMode = 0;

          if (networkGame) {
            ui.trigger((short)18);
            return;
          }

          ui.trigger((short)14);
        }
        break;

      case 35:
        hand.skipRequested = true;
        return;

      case 37:
        ui.setImage((short)492, "chat_old");
        ui.show((short)492);
        return;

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
   * Handles network events (type 7) and events 16 and 17. Payload 8 reads one server message: a
   * type byte, then a header of seat, session id and blind level, then a body parsed by the
   * handler for that type.
   */
  public void onEvent(int eventType, int payload) {
    switch (eventType) {
    case 7:
      switch (payload) {
      case 8:
        DataInputStream reader = connection.poll();

        if (reader != null) {
          try {
            byte msgType = reader.readByte();
            new StringBuffer().append("incomin msg:").append(msgType).toString();

            // Before the join reply, only a -10 message is accepted; anything else is dropped
            // unread.
            if (!ready && msgType != -10) {
              return;
            }

            ui.stopLoading();
            ui.trigger((short)1097);
            byte seatNumber = reader.readByte();

            // A negative seat marks an error reply: the rest of the header is skipped, its text is
            // shown, and the table is left disconnected.
            if (seatNumber < 0) {
              reader.readShort();
              reader.readByte();
              String errorMessage = reader.readUTF();
              ui.setText(384, errorMessage);
              ui.setText(634, ui.strings[3]);
              ui.setText(635, "");
              disconnected = true;
              ui.trigger((short)1095);
              return;
            }

            // Every accepted message refreshes the local seat, session id and blind level, and
            // keeps the client's seat in step.
            mySeat = seatNumber;
            connection.sessionId = reader.readShort();
            hand.blindLevel = reader.readByte();
            connection.seat = mySeat;

            // The first message accepted after connecting resets the round before it is applied.
            if (!ready) {
              hand.resetRound();
              pendingReply = false;
            }

            ready = true;
            disconnected = false;

            switch (msgType) {
            case -13:
              onWinnerAdded(reader);
              break;

            case -12:
              onPotAdded(reader);
              break;

            case -10:
              // The join reply resets the round and reads the full table state, after which
              // sendPacket sends every packet type.
              joined = true;
              ui.stopLoading();
              ui.trigger((short)1097);
              hand.actionFlag = false;
              hand.syncFlag = false;
              hand.resetRound();
              onTableState(reader);
              ready = true;
              pendingReply = false;
              disconnected = false;
              break;

            case -9:
            case -6:
              onServerMessage(reader);
              break;

            case -8:
              onChatMessage(reader);
              break;

            case -2:
              onSeatLeft(reader);
              break;

            case 1:
              if (ready) {
                onHandStart(reader);
              }
              break;

            case 2:
              onTableState(reader);
              break;

            case 3:
              // Type 3 is a full resync: the round state and the turn are reset before the table
              // state is read.
              hand.actionFlag = false;
              hand.syncFlag = false;
              hand.resetRound();
              pendingReply = false;
              hand.turnSeat = -1;
              onTableState(reader);
              break;

            case 4:
              onPlayerStates(reader);
              break;

            case 6:
              onRoundState(reader);
              break;

            case 7:
              // Type 7 empties the local player's chips and swaps element 614 for 632.
              hand.seats[0].chipTotal = 0;
              ui.hide((short)614);
              ui.show((short)632);
              ui.trigger((short)635);
              break;

            default:
              break;
            }
          } catch (IOException error) {
            ;
          }
        }

        return;

      case 9:
        // Events 9, 10 and 12 report a lost connection and pass their number on as the code shown
        // to the player.
        onDisconnect(9);
        return;

      case 10:
        onDisconnect(10);
        break;

      case 12:
        onDisconnect(12);
        return;

      case 15:
        // Event 15 resends the join packet until the reply arrives.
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
      // Events 16 and 17: online with a joined connection they send a leave packet, close the
      // client and show the closed message; online without one they do nothing; offline they open
      // the menu.
      if (online) {
        if (connection != null && connection.connected && joined) {
          sendPacket(-2, 0);
          NetworkClient.shutdown();
          connection = null;
          disconnected = true;
          ui.setText(384, ui.strings[617]);
          ui.setText(634, ui.strings[3]);
          ui.show((short)155);
          ui.setText(635, " ");
          ui.trigger((short)1096);
          ui.trigger((short)122);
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
   * Routes raw key codes in priority order: disconnected screen, tutorial taps, skipping results,
   * chat input, the prompt queue, the two levels of bet buttons, and finally the in-game menu
   * while suspended. Each block returns when it consumes a key, so moving blocks changes which one
   * wins a key.
   */
  public void onKeyEvent(int keyCode) {
    boolean networkGame = ui.profile.table.online;
    byte turnSeat = hand.turnSeat;

    if (networkGame && disconnected) {
      // Once disconnected, only the confirm codes (8388608, 67108864 and 131072, which select menu
      // entries and accept prompts below) do anything, and they leave for state 20.
      if (keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072) {
        ui.trigger((short)1097);
        ui.goToState((short)20);
      }

      return;
    }

    // With no seat to act before phase 12, only four codes get through unless the menu is open.
    if (turnSeat < 0 && hand.phase < 12 && keyCode != 16777216 &&
        keyCode != 2048 && keyCode != 33554432 && keyCode != 67108864 &&
        !suspended) {
      return;
    }

    // Tutorial pauses in phases 3 and 6 advance to 4 and 7 on a confirm code; only the two menu
    // codes 16777216 and 33554432 continue past this block.
    if (!suspended && ui.profile.tutorialMode && (hand.phase == 3 || hand.phase == 6)) {
      if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
        if (hand.phase == 3) {
          hand.phase = 4;
        } else {
          hand.phase = 7;
        }

        hand.waitingForTap = false;
        ui.setText(634, ui.strings[627]);
        ui.show((short)155);
        ui.hide((short)741);
      }

      if (keyCode != 16777216 && keyCode != 33554432) {
        return;
      }
    }

    // Offline in the results phases (12 and later), a confirm code cuts the delay and asks the
    // match to skip ahead.
    if (!networkGame && (keyCode == 67108864 || keyCode == 131072 || keyCode == 8388608) &&
        hand.phase >= 12 && !suspended) {
      hand.delay = 0;
      hand.skipRequested = true;

      if (!networkGame) {
        ui.hide((short)155);
      }

      return;
    }

    // Offline, a confirm code during betting while another seat acts sets actionPending, so the
    // bots act within a few ticks.
    if (turnSeat != 0 && !networkGame &&
        (keyCode == 67108864 || keyCode == 131072 || keyCode == 8388608) &&
        !suspended && hand.phase >= 4 && hand.phase <= 11) {
      actionPending = true;

      if (!networkGame) {
        ui.hide((short)155);
      }
    }

    // Outside betting phases 4 to 11, only the listed codes go further.
    if (!(hand.phase >= 4 && hand.phase <= 11 || keyCode == 16777216 || keyCode == 67108864 ||
          keyCode == 131072 || keyCode == 8388608 || keyCode == 2048 || keyCode == 33554432 || suspended)) {
      return;
    }

    // Chat input
    if (!suspended && ui.profile.chatEnabled && !rebuyPending && networkGame &&
        (waitingForAction || !waitingForAction && keyCode == 2048)) {
      EditBox chatBox = null;
      short boxIndex;

      // The chat box index is stored 1-based at offset 9 of element 659; 0 means there is no box.
      if (ui.editBoxCount != 0 && (boxIndex = ui.elementData[ui.findElement(659) + 9]) > 0) {
        chatBox = ui.editBoxes[boxIndex - 1];
      }

      // Chat opens on code 2048 or 67108864, but not during the local player's betting turn, and
      // the buttons are hidden while it is open.
      if (!suspended && networkGame && !waitingForAction &&
          (keyCode == 2048 || keyCode == 67108864) &&
          (hand.turnSeat != 0 || hand.phase < 4 || hand.phase > 11)) {
        ui.trigger((short)640);
        ui.show((short)659);

        if (online) {
          ui.unbindKey((short)492);
        }

        hideButtons();
        return;
      }

      // A menu code closes chat and, on the player's turn, restores whichever button level was
      // active.
      if (!suspended && networkGame && waitingForAction && keyCode == 16777216) {
        ui.trigger((short)641);
        ui.hide((short)659);
        waitingForAction = false;
        showdownPending = false;
        refreshUi();

        if (hand.turnSeat == 0) {
          if (!passiveMode) {
            showBetButtons();
            return;
          }

          if (passiveMode) {
            showRaiseButtons();
          }
        }

        return;
      }

      // A confirm code commits the box and sends its text when it is not empty; sendPacket clears
      // the box afterwards.
      if (!suspended && networkGame && waitingForAction &&
          (keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072) &&
          chatBox != null) {
        chatBox.commit();

        if (chatBox.getText().length() >= 1) {
          sendPacket(-8, 0);
        }
      }

      return;
    }

    // Buddy request or reply dialog
    if (!suspended && rebuyPending &&
        (keyCode == 8388608 || keyCode == 16777216 || keyCode == 67108864 || keyCode == 131072)) {
      if (rebuyPending) {
        switch (keyCode) {
        case 131072:
        case 8388608:
        case 67108864:
          if (currentWinner.type == 0) {
            for (byte idx = 0; idx < 6; ++idx) {
              // lastBet holds the player id read from table-state messages, so it is matched
              // against the entry's id.
              if (hand.seats[idx].lastBet == currentWinner.playerId) {
                currentPlayerId = currentWinner.playerId;
                muckLog.add(currentPlayerId, hand.seats[idx].playerName);
                sendPacket(-14, 1);
                removeWinner(currentPlayerId);
                break;
              }
            }
          } else {
            for (byte idx = 0; idx < 5; ++idx) {
              if (winners[idx].playerId == currentWinner.playerId && winners[idx].type == currentWinner.type) {
                winners[idx].type = -1;
                winners[idx].playerId = 0;
                winners[idx].accepted = false;
                currentWinner.type = -1;
                currentWinner.playerId = 0;
                currentWinner.accepted = false;
                break;
              }
            }
          }

          ui.trigger((short)665);
          rebuyPending = false;

          // Once a prompt closes and it is not the player's turn, the next queued entry is shown,
          // or chat is reopened if it was open before.
          if (hand.turnSeat != 0) {
            if (hasPendingWinners()) {
              showNextWinner();
              return;
            }

            if (showdownPending) {
              onKeyEvent(2048);
              showdownPending = false;
              return;
            }
          }
          break;

        // A menu code declines a type 0 entry: it sends -14 with 0 and removes the id from
        // muckLog.
        case 16777216:
          if (currentWinner.type == 0) {
            for (byte idx = 0; idx < 6; ++idx) {
              if (hand.seats[idx].lastBet == currentPlayerId) {
                sendPacket(-14, 0);
                muckLog.remove(currentPlayerId);
                removeWinner(currentPlayerId);
                break;
              }
            }

            ui.trigger((short)665);

            if (hand.turnSeat != 0) {
              if (hasPendingWinners()) {
                showNextWinner();
                return;
              }

              if (showdownPending) {
                onKeyEvent(2048);
                showdownPending = false;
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

    // From here on, only the player's own turn or the menu codes matter.
    if (turnSeat != 0 && keyCode != 16777216 && keyCode != 33554432 && keyCode != 2048 && !suspended) {
      return;
    }

    if (!suspended) {
      // Menu codes open the menu, and any other key is dropped when no seat, or a seat whose
      // seatNumber differs, is to act.
      if (keyCode == 16777216 || keyCode == 33554432 || turnSeat < 0 || turnSeat != hand.seats[turnSeat].seatNumber) {
        if (keyCode != 16777216 && keyCode != 33554432) {
          return;
        }

        showMenu(false);
        return;
      }

      // First level: each handled pair of codes fires its trigger and sets passiveMode, so later
      // keys use the second level. The 16384 pair also takes seat 0 out of the hand with action 1,
      // and the 1048576 pair shows the raise buttons.
      if (selectedAction == 0 && !passiveMode) {
        if (canAct) {
          PlayerSeat ownSeat = hand.seats[0];

          switch (keyCode) {
          case 16384:
          case 536870912:
            passiveMode = true;
            canAct = false;
            hand.seats[0].inHand = false;
            hand.seats[0].action = 1;
            ui.trigger((short)211);
            hideButtons();
            break;

          case 65536:
          case 134217728:
            passiveMode = true;
            canAct = false;
            ui.trigger((short)204);

            // Reveal triggers fire for every other seat that has a non-zero action.
            for (byte idx = 0; idx < 6; ++idx) {
              if (hand.seats[idx].action != 0 && idx != ownSeat.seatNumber) {
                ui.trigger(hand.seats[idx].revealElement);
              }
            }

            ui.trigger((short)151);
            return;

          case 262144:
          case 268435456:
            passiveMode = true;
            canAct = false;
            ui.trigger((short)197);
            hideButtons();
            return;

          case 1048576:
          case 1073741824:
            passiveMode = true;
            canAct = false;
            ui.trigger((short)190);
            ui.setText(634, ui.strings[3]);
            ui.show((short)155);
            showRaiseButtons();
            return;

          default:
            break;
          }
        }

        return;
      }

      // Second level: the amount in field 636 is moved in big-blind steps, confirmed, or abandoned
      // by returning to the first level.
      if (!inSequence) {
        if (canAct) {
          PlayerSeat ownSeat = hand.seats[0];
          int toCall = hand.amountToCall(0);
          int ownStack = ownSeat.chipTotal;

          switch (keyCode) {
          case 16384:
          case 536870912:
            canAct = false;
            ui.trigger((short)244);
            ui.setText(634, " ");
            showBetButtons();
            selectedAction = 0;
            return;

          case 65536:
          case 134217728:
            canAct = false;
            ui.trigger((short)238);
            // Raising adds one big blind, capped at the stack: 40 shown with big blind 20 and 50
            // chips becomes 50.
            int raised = GameEngine.parseNumber(ui.strings[636]) + hand.bigBlind;

            if (raised > ownStack) {
              raised = ownStack;
            }

            ui.setText(636, ui.formatNumber(raised));
            return;

          case 131072:
          case 8388608:
          case 67108864:
            canAct = false;
            // inSequence blocks further second-level keys after the confirm.
            inSequence = true;
            ui.trigger((short)219);
            hideButtons();
            break;

          case 262144:
          case 268435456:
            canAct = false;
            ui.trigger((short)231);
            int current = GameEngine.parseNumber(ui.strings[636]);
            // Lowering subtracts one big blind but never goes under the amount to call: with 30 to
            // call and big blind 20, 60 becomes 40, while 45 becomes 30.
            int lowered = current > toCall + hand.bigBlind ? current - hand.bigBlind : toCall;
            ui.setText(636, ui.formatNumber(lowered));
            return;

          case 1048576:
          case 1073741824:
            canAct = false;
            ui.trigger((short)225);
            return;

          default:
            break;
          }
        }

        return;
      }
    } else {
      // In-game menu
      if (suspended && (!networkGame || !spectating)) {
        switch (keyCode) {
        case 16384:
        case 536870912:
          if (menuState == 0) {
            list.up();
            return;
          }
          break;

        case 131072:
        case 8388608:
        case 67108864:
          if (menuState == 0) {
            switch (list.selectedIndex()) {
            case 0:
              endHand();
              return;

            case 1:
              menuState = 2;
              ui.show((short)1140);
              ui.trigger((short)1138);
              ui.hide((short)1005);
              ui.setText(794, ui.strings[385]);
              ui.setText(758, ui.strings[17]);
              ui.setText(760, ui.strings[4]);
              ui.setText(761, ui.strings[5]);
              ui.hide((short)1144);
              ui.hide((short)1145);
              return;

            case 2:
              // Toggling sound off stops any playing sounds; the setting is saved and entry 2 is
              // relabelled.
              ui.profile.soundEnabled = !ui.profile.soundEnabled;

              if (!ui.profile.soundEnabled) {
                GameEngine.stopSounds();
              }

              ui.profile.save();
              list.labels[2] = ui.profile.soundEnabled ? ui.strings[358] : ui.strings[359];
              list.redraw();
              return;

            case 3:
              menuState = 1;
              ui.show((short)1140);
              ui.trigger((short)1138);
              ui.hide((short)1005);
              ui.setText(794, ui.strings[368]);
              ui.setText(758, ui.strings[366]);
              ui.setText(760, " ");
              ui.hide((short)1144);
              ui.hide((short)1145);
              return;

            case 4:
              // Opens the list of other players and sets spectating, so the next keys go to that
              // list.
              showRebuyOptions(false);
              spectating = true;
              return;

            case 5:
              ui.profile.buddyRequestsEnabled = !ui.profile.buddyRequestsEnabled;
              ui.profile.save();
              list.labels[5] = ui.profile.buddyRequestsEnabled ? ui.strings[329] : ui.strings[330];
              list.redraw();
              sendPacket(-15, 0);
              return;

            case 6:
              ui.profile.chatEnabled = !ui.profile.chatEnabled;
              ui.profile.save();
              list.labels[6] = ui.profile.chatEnabled ? ui.strings[317] : ui.strings[318];
              list.redraw();

              if (ui.profile.chatEnabled) {
                ui.trigger((short)493);
                return;
              }

              ui.trigger((short)494);
              return;

            default:
              return;
            }
          }

          // Confirming the leave banks the stack: online into onlineChips before the leave packet
          // and shutdown, offline into offlineChips only outside type 2 and the tutorial. Type 2
          // exits through trigger 13, online non-tutorial play through 18, and anything else
          // through 14.
          if (menuState == 2) {
            if (online) {
              ui.profile.onlineChips += hand.seats[0].chipTotal;
              sendPacket(-2, 0);
              NetworkClient.shutdown();
              connection = null;
              ready = false;
            } else if (tableType != 2 && !ui.profile.tutorialMode) {
              ui.profile.offlineChips += hand.seats[0].chipTotal;
            }

            ui.profile.save();
            ui.prepareExit();

            if (tableType == 2) {
              ui.profile.viewMode = 0;
              ui.trigger((short)13);
              break;
            }

            ui.profile.viewMode = 0;

            if (!ui.profile.tutorialMode && online) {
              ui.trigger((short)18);
              break;
            }

            ui.trigger((short)14);
            return;
          }
          break;

        case 1048576:
        case 1073741824:
          if (menuState == 0) {
            list.down();
            return;
          }
          break;

        // Menu codes close an open panel first, and resume play only from the main list.
        case 16777216:
        case 33554432:
          if (menuState == 1) {
            hideMenuA();
            return;
          }

          if (menuState == 2) {
            hideMenuB();
            return;
          }

          endHand();
          break;

        default:
          break;
        }

        return;
      }

      // Player list: selecting a name finds the seat with that name, stores its id in the first
      // free muckLog slot (-1 marks free, 25 slots), refreshes the panel and sends -11 with the
      // id; menu codes go back to the main menu.
      if (suspended && networkGame && spectating) {
        switch (keyCode) {
        case 16384:
        case 536870912:
          list.up();
          return;

        case 131072:
        case 8388608:
        case 67108864:
          byte selectedIndex;

          if ((selectedIndex = (byte)list.selectedIndex()) != -1) {
            for (byte idx = 1; idx < 6; ++idx) {
              if (labels[selectedIndex].compareTo(hand.seats[idx].playerName) == 0) {
                int selectedCode = hand.seats[idx].lastBet;
                int playerId = hand.seats[idx].lastBet;

                for (char slot = 0; slot < 25; ++slot) {
                  if (muckLog.slotIds[slot] == -1) {
                    muckLog.slotIds[slot] = playerId;
                    break;
                  }
                }

                showRebuyOptions(true);
                sendPacket(-11, selectedCode);
                return;
              }
            }
          }
          break;

        case 1048576:
        case 1073741824:
          list.down();
          return;

        case 16777216:
        case 33554432:
          spectating = false;
          suspended = true;
          ui.hide((short)909);
          // showMenu(true) forces a rebuild even though suspended is still set.
          showMenu(true);
          return;

        default:
          break;
        }
      }
    }
  }

  /**
   * Frees the first queue slot holding playerId and clears currentWinner with it; if no slot
   * matches, nothing changes.
   */
  private void removeWinner(int playerId) {
    for (char index = 0; index < 5; ++index) {
      if (winners[index].playerId == playerId) {
        currentWinner.accepted = false;
        currentWinner.playerId = 0;
        currentWinner.type = -1;
        winners[index].accepted = false;
        winners[index].playerId = 0;
        winners[index].type = -1;
        return;
      }
    }
  }

  /**
   * Fills the player-list panel. Seats 1 to 5 count as pending when seated, registered and holding
   * a positive id not yet in muckLog. Without manualTrigger it shows a limit message once muckLog
   * counts more than 25, otherwise the list when any seat is pending, otherwise a no-one message;
   * with manualTrigger it always takes the message branch with string 625.
   */
  private void showRebuyOptions(boolean manualTrigger) {
    byte pendingCount = 0;

    for (byte playerIdx = 1; playerIdx < 6; ++playerIdx) {
      if (hand.seats[playerIdx].seated && hand.seats[playerIdx].registered &&
          hand.seats[playerIdx].lastBet > 0 && !muckLog.contains(hand.seats[playerIdx].lastBet) &&
          !muckLog.containsSlot(hand.seats[playerIdx].lastBet)) {
        ++pendingCount;
      }
    }

    if (muckLog.count > 25 && !manualTrigger) {
      ui.hide((short)1005);
      ui.setText(760, "");
      ui.setText(761, ui.strings[19]);
      ui.hide((short)911);
      ui.show((short)912);
      ui.setText(759, ui.strings[334]);
    } else if (pendingCount > 0 && !manualTrigger) {
      if (labels != null) {
        labels = null;
        list.labels = null;
      }

      labels = new String[5];
      char labelIndex = 0;

      // Selectable players first, then the rest
      for (byte seatIdx = 1; seatIdx < 6; ++seatIdx) {
        int playerBet = hand.seats[seatIdx].lastBet;

        if (hand.seats[seatIdx].seated && hand.seats[seatIdx].registered &&
            hand.seats[seatIdx].lastBet > 0 && !muckLog.containsSlot(playerBet) &&
            !muckLog.contains(playerBet)) {
          labels[labelIndex] = hand.seats[seatIdx].playerName;
          ++labelIndex;
        }
      }

      for (byte seatIdx = 1; seatIdx < 6; ++seatIdx) {
        int playerBet = hand.seats[seatIdx].lastBet;

        if (hand.seats[seatIdx].seated && (!hand.seats[seatIdx].registered ||
            hand.seats[seatIdx].lastBet <= 0 || muckLog.containsSlot(playerBet) ||
            muckLog.contains(playerBet))) {
          labels[labelIndex] = hand.seats[seatIdx].playerName;
          ++labelIndex;
        }
      }

      // pendingCount is passed as the selectable count, matching the number of names the first
      // loop put at the top.
      list.setItems((byte)maxPlayers, labels, iconIds, (byte)labelIndex, buttonIds);
      list.setSelectable(pendingCount);
      ui.setText(758, ui.strings[331]);
      ui.setText(760, ui.strings[332]);
      ui.setText(761, ui.strings[19]);
      ui.show((short)911);
      ui.show((short)912);
      return;
    } else {
      ui.hide((short)1005);
      ui.setText(760, "");
      ui.setText(761, ui.strings[19]);
      ui.hide((short)911);
      ui.show((short)912);

      if (manualTrigger) {
        ui.setText(759, ui.strings[625]);
      } else {
        ui.setText(759, ui.strings[333]);
      }
    }

    ui.show((short)909);
  }

  /**
   * Returns true when any of the five slots is occupied.
   */
  public boolean hasPendingWinners() {
    boolean found = false;

    for (char index = 0; index < 5; ++index) {
      if (winners[index].type != -1) {
        found = true;
        break;
      }
    }

    return found;
  }

  /**
   * Shows the first occupied slot, naming the seat whose id matches. If no seat 1 to 5 matches,
   * currentWinner still moves to that slot but nothing is shown. With chat open the prompt goes
   * through trigger 642 and sets showdownPending; otherwise trigger 664 shows it.
   */
  public void showNextWinner() {
    byte matchIndex = -1;

    for (char index = 0; index < 5; ++index) {
      if (winners[index].type != -1) {
        currentPlayerId = winners[index].playerId;
        currentWinner = winners[index];

        for (byte targetIndex = 1; targetIndex < 6; ++targetIndex) {
          if (hand.seats[targetIndex].lastBet == currentPlayerId) {
            matchIndex = targetIndex;
            break;
          }
        }

        break;
      }
    }

    if (currentPlayerId != -1 && matchIndex != -1) {
      String message;

      // Type 0 asks a question with two answer labels; type 1 reports with string 340 when
      // accepted and 341 otherwise.
      if (currentWinner.type == 0) {
        message = new StringBuffer().append(hand.seats[matchIndex].playerName).append(" ").append(ui.strings[337]).toString();
        ui.setText(662, message);
        ui.setText(660, ui.strings[338]);
        ui.setText(661, ui.strings[339]);

        if (!waitingForAction) {
          ui.trigger((short)664);
        } else {
          ui.trigger((short)642);
          showdownPending = true;
        }
      } else {
        if (currentWinner.accepted) {
          message = new StringBuffer().append(hand.seats[matchIndex].playerName).append(" ").append(ui.strings[340]).toString();
        } else {
          message = new StringBuffer().append(hand.seats[matchIndex].playerName).append(" ").append(ui.strings[341]).toString();
        }

        ui.setText(660, ui.strings[3]);
        ui.setText(661, " ");
        ui.setText(662, message);

        if (waitingForAction) {
          ui.trigger((short)642);
          showdownPending = true;
        } else {
          ui.trigger((short)664);
        }
      }
    }
  }

  /**
   * Online it calls bindKey(492, 63); offline it does nothing.
   */
  private void refreshUi() {
    if (online) {
      ui.bindKey((short)492, (short)63);
    }
  }

  /**
   * Both button sets unbind all nine bindings first, so switching sets never leaves bindings from
   * the other one.
   */
  private void showBetButtons() {
    hideButtons();
    ui.actionKeysEnabled = true;
    ui.bindKey((short)187, (short)58);
    ui.bindKey((short)193, (short)60);
    ui.bindKey((short)200, (short)61);
    ui.bindKey((short)207, (short)59);
  }

  private void showRaiseButtons() {
    hideButtons();
    ui.actionKeysEnabled = true;
    ui.bindKey((short)221, (short)58);
    ui.bindKey((short)228, (short)60);
    ui.bindKey((short)235, (short)61);
    ui.bindKey((short)240, (short)59);
    ui.bindKey((short)233, (short)64);
  }

  private void hideButtons() {
    ui.actionKeysEnabled = false;
    ui.unbindKey((short)221);
    ui.unbindKey((short)228);
    ui.unbindKey((short)235);
    ui.unbindKey((short)240);
    ui.unbindKey((short)233);
    ui.unbindKey((short)187);
    ui.unbindKey((short)193);
    ui.unbindKey((short)200);
    ui.unbindKey((short)207);
  }

  /**
   * Opens the in-game menu. It is ignored while already suspended unless forced; otherwise it
   * stops sounds, disables input and builds 4 entries, or 7 with the profile's extended menu, in
   * the order the index cases in onKeyEvent expect.
   */
  public void showMenu(boolean forceShow) {
    if (suspended && !forceShow) {
      return;
    }

    ui.clearKeyBindings();
    suspended = true;
    spectating = false;
    boolean onlineFlow = ui.profile.extendedMenu;
    int visibleCount = onlineFlow ? 7 : 4;

    ui.trigger((short)1097);
    ui.inputEnabled = false;
    GameEngine.stopSounds();

    if (labels != null) {
      labels = null;
    }

    labels = new String[visibleCount];
    labels[0] = ui.strings[16];
    labels[1] = ui.strings[17];
    labels[2] = ui.profile.soundEnabled ? ui.strings[358] : ui.strings[359];
    labels[3] = ui.strings[366];

    if (onlineFlow) {
      labels[4] = ui.strings[328];
      labels[5] = ui.profile.buddyRequestsEnabled ? ui.strings[329] : ui.strings[330];
      labels[6] = ui.profile.chatEnabled ? ui.strings[317] : ui.strings[318];
    }

    // Icons and buttons are created once and reused until endHand drops them; the fifth icon is
    // set only when maxPlayers exceeds 4.
    if (iconIds == null) {
      iconIds = new short[maxPlayers];
      iconIds[0] = 1028;
      iconIds[1] = 1029;
      iconIds[2] = 1030;
      iconIds[3] = 1031;

      if (maxPlayers > 4) {
        iconIds[4] = 1032;
      }
    }

    if (buttonIds == null) {
      buttonIds = new short[2];
      buttonIds[0] = 1016;
      buttonIds[1] = 1021;
    }

    if (list == null) {
      list = new PagedMenu(ui);
    }

    list.setItems((byte)maxPlayers, labels, iconIds, (byte)visibleCount, buttonIds);
    list.setSelectable(visibleCount);
    ui.setText(758, ui.strings[18]);
    ui.show((short)897);
    ui.show((short)1016);
    ui.show((short)1021);
    ui.show((short)1005);
    ui.trigger((short)1013);
    ui.setText(760, ui.strings[3]);
    ui.setText(761, ui.strings[19]);
    ui.show((short)911);
    ui.show((short)912);
  }

  /**
   * Returns from a panel to the main list: it drops the top overlay and zeroes field 11 of element
   * 1146. hideMenuB does the same and also resets element 761.
   */
  private void hideMenuA() {
    menuState = 0;
    ui.setText(794, " ");
    ui.trigger((short)1142);
    ui.setText(758, ui.strings[18]);
    ui.setText(760, ui.strings[3]);

    if (ui.overlayCount > 0) {
      ui.overlays[ui.overlayCount - 1] = null;
    }

    ui.elementData[ui.findElement(1146) + 11] = 0;
    ui.show((short)1005);
  }

  private void hideMenuB() {
    menuState = 0;
    ui.setText(794, " ");
    ui.trigger((short)1142);
    ui.setText(758, ui.strings[18]);
    ui.setText(760, ui.strings[3]);
    ui.setText(761, ui.strings[19]);

    if (ui.overlayCount > 0) {
      ui.overlays[ui.overlayCount - 1] = null;
    }

    ui.elementData[ui.findElement(1146) + 11] = 0;
    ui.show((short)1005);
  }

  /**
   * Closes the menu and resumes play. It closes any panel, re-enables input, restores the button
   * level for the player's turn and releases the menu objects, which showMenu recreates. Online it
   * then fires 1096 while still unseated, or reports a pending disconnect.
   */
  public void endHand() {
    if (menuState == 1) {
      hideMenuA();
    } else if (menuState == 2) {
      hideMenuB();
    }

    suspended = false;
    spectating = true;
    ui.inputEnabled = true;
    ui.clearKeyBindings();
    refreshUi();

    if (hand.turnSeat == 0) {
      if (!passiveMode) {
        showBetButtons();
      } else if (passiveMode) {
        showRaiseButtons();
      }
    }

    ui.setText(758, "");
    ui.release((short)1013);
    ui.hide((short)897);
    ui.hide((short)1005);
    ui.setText(760, " ");
    ui.setText(761, " ");
    ui.hide((short)909);

    if (list != null) {
      list = null;
    }

    if (labels != null) {
      labels = null;
    }

    if (iconIds != null) {
      iconIds = null;
    }

    if (buttonIds != null) {
      buttonIds = null;
    }

    if (mySeat == -1 && online) {
      ui.trigger((short)1096);
    } else if (online && disconnected) {
      onDisconnect(0);
    }
  }

  /**
   * Seats a kind 2 player with buyIn chips. Names are redrawn until no other seated seat among 1
   * to 5 has the same one; seat 0 is not checked. Challenge mode on type 0 uses a fixed name and
   * icon instead.
   */
  private void seatBot(byte index, int buyIn) {
    String candidateName = null;

    if (ui.profile.table.challengeMode && tableType == 0) {
      candidateName = "Phil";
    } else {
      boolean duplicate;

      do {
        duplicate = false;
        candidateName = randomName();

        for (byte seatIdx = 1; seatIdx < 6; ++seatIdx) {
          if (seatIdx != index && (hand.seats[seatIdx].seated && candidateName.equals(hand.seats[seatIdx].playerName))) {
            duplicate = true;
            break;
          }
        }
      } while (duplicate);
    }

    hand.seats[index].init(candidateName, (byte)2, buyIn, -1);

    if (ui.profile.table.challengeMode && tableType == 0) {
      ui.setImage((short)282, "phil_player_icon");
    }
  }

  /**
   * Builds a name from one of 33 titles plus either the drawn number (when it is below 50) or one
   * of 21 descriptions, retrying until the name is at most 8 characters long; the starting value
   * 11 only makes the loop run. For example, a 5-letter title plus 37 gives 7 characters and is
   * kept, while a 6-letter title plus a 4-letter description is redrawn.
   */
  public String randomName() {
    AchievementData gameData = new AchievementData(ui);
    String botName = "";
    byte maxLength = 11;

    while (maxLength > 8) {
      byte titleIdx = (byte)Deck.randomInt(33);
      String baseName = gameData.titles[titleIdx];
      byte variant = (byte)Deck.randomInt(100);

      botName = variant < 50 ? new StringBuffer().append(baseName).append(variant).toString() :
          new StringBuffer().append(baseName).append(gameData.descriptions[(byte)Deck.randomInt(21)]).toString();
      maxLength = (byte)botName.length();
    }

    return botName;
  }

  // Converts a server seat number into a seat number relative to the local player
  private int relativeSeat(int seatIndex) {
    // Example with mySeat 4: server seat 1 gives -3 and so 3, seat 4 gives 0, and seat 5 gives 1.
    // With mySeat 0, a byte of -1 gives 5.
    int relative = seatIndex - mySeat;

    if (relative < 0) {
      relative = 6 - Math.abs(relative);
    }

    return relative;
  }

  /**
   * Handles types -9 and -6: it closes the client first, then reads a message and the new
   * onlineChips balance, saves the balance, and shows the message unless already disconnected.
   */
  private void onServerMessage(DataInputStream reader) {
    if (connection != null) {
      NetworkClient.shutdown();
      connection = null;
    }

    ui.hide((short)614);
    String errorMessage = null;

    try {
      errorMessage = reader.readUTF();
      ui.profile.onlineChips = reader.readInt();
      ui.profile.save();
    } catch (IOException error) {
      ;
    }

    if (!disconnected) {
      disconnected = true;
      ui.setText(384, errorMessage);
      ui.setText(634, ui.strings[3]);
      ui.show((short)155);
      ui.setText(635, " ");
      ui.trigger((short)1095);
    }
  }

  /**
   * Clears a departing seat; a result of 0 (the local player) or a failed read (-1) is ignored.
   */
  private void onSeatLeft(DataInputStream reader) {
    int absoluteSeat = -1;

    try {
      absoluteSeat = relativeSeat(reader.readByte());
    } catch (IOException error) {
      ;
    }

    if (absoluteSeat > 0 && absoluteSeat < 6) {
      PlayerSeat leavingSeat = hand.seats[absoluteSeat];
      leavingSeat.seated = false;
      leavingSeat.inHand = false;
      leavingSeat.hideCards(true);
      ui.hide(leavingSeat.markerElement);
      ui.hide(leavingSeat.frameElement);
      ui.hide(leavingSeat.nameElement);
      ui.hide(leavingSeat.avatarElement);
    }
  }

  /**
   * Applies a full table snapshot in this byte order: players, phase, dealer and blinds, pot,
   * board, hole cards. Seats not listed are removed afterwards, and the new phase is stored last
   * so every check inside still sees the previous phase.
   */
  private void onTableState(DataInputStream reader) {
    byte pokerState = -1;
    byte previousState = hand.phase;

    for (byte seatIdx = 0; seatIdx < 6; ++seatIdx) {
      hand.seats[seatIdx].synced = false;
    }

    try {
      // The first seat byte is read only to advance the stream.
      relativeSeat(reader.readByte());
      byte playerCount = reader.readByte();

      for (byte playerIdx = 0; playerIdx < playerCount; ++playerIdx) {
        int relativeSeatIndex = relativeSeat(reader.readByte());
        String nameFromPacket = reader.readUTF();
        byte connectionState = reader.readByte();

        // Unknown seats still carry chips, bet, avatar, id and the registered flag, so 4+4+1+4+1
        // bytes are skipped and the next player starts at the right byte.
        if (relativeSeatIndex < 0 || relativeSeatIndex >= 6) {
          reader.readInt();
          reader.readInt();
          reader.readByte();
          reader.readInt();
          reader.readByte();
          continue;
        }

        PlayerSeat seatData = hand.seats[relativeSeatIndex];

        // The local seat's in-hand flag is not taken from this packet.
        if (relativeSeatIndex != 0) {
          seatData.inHand = connectionState == 1;
        }

        seatData.chipTotal = reader.readInt();
        seatData.betTotal = reader.readInt();
        seatData.avatar = reader.readByte();

        // A newly listed seat is initialised as kind 2, like the bots, with the server's avatar
        // and its relative index as seatNumber.
        if (!seatData.seated) {
          seatData.seated = true;
          seatData.init(nameFromPacket, (byte)2, seatData.chipTotal, seatData.avatar);
          seatData.seatNumber = (byte)relativeSeatIndex;
        }

        seatData.synced = true;
        seatData.lastBet = reader.readInt();
        seatData.registered = reader.readByte() == 1;

        if (hand.phase == 15) {
          seatData.hideCards(true);
        }
      }

      pokerState = reader.readByte();

      // Moving from a results phase (12 or later) back to phases 2 to 11 means a new hand, so the
      // round is reset first.
      if (previousState >= 12 && pokerState > 1 && pokerState <= 11) {
        hand.resetRound();
        pendingReply = false;
      }

      int dealerSeat = relativeSeat(reader.readByte());
      hand.callAmount = reader.readInt();
      int smallBlindSeatIndex = relativeSeat(reader.readByte());
      int smallBlindAmount = reader.readInt();
      hand.smallBlind = smallBlindAmount;
      int bigBlindSeatIndex = relativeSeat(reader.readByte());
      int bigBlindAmount = reader.readInt();
      hand.bigBlind = bigBlindAmount;
      int potValue = reader.readInt();

      // In phase 1 the blinds are shown as small / big, for example 10 / 20.
      if (pokerState == 1) {
        String blindDisplay = new StringBuffer().append(ui.formatNumber(smallBlindAmount)).append(" / ").append(ui.formatNumber(bigBlindAmount)).toString();
        ui.setText(423, blindDisplay);
        ui.trigger((short)151);
      }

      if (dealerSeat >= 0 && dealerSeat < 6) {
        ui.setImage(hand.seats[dealerSeat].markerElement, "dealer_marker");
        ui.show(hand.seats[dealerSeat].markerElement);

        if (hand.seats[dealerSeat].action != 1) {
          hand.seats[dealerSeat].inHand = true;
        }
      }

      // Blinds are posted locally only in phase 0 and only once per seat, with action 8 marking a
      // posted blind. A short stack posts what it has, for example 6 chips for a small blind of
      // 10. A small blind on the same seat as the big blind is skipped.
      if (smallBlindSeatIndex != bigBlindSeatIndex && smallBlindSeatIndex > -1 && smallBlindSeatIndex < 6) {
        PlayerSeat smallBlindSeat = hand.seats[smallBlindSeatIndex];

        if (smallBlindSeat.action != 1) {
          smallBlindSeat.inHand = true;
        }

        if (smallBlindSeat.seated && smallBlindSeat.inHand) {
          ui.setImage(smallBlindSeat.markerElement, "small_blind_icon");
          ui.show(smallBlindSeat.markerElement);

          if (pokerState == 0 && smallBlindSeat.action != 8 && smallBlindSeat.action == 0) {
            smallBlindSeat.action = 8;

            if (smallBlindSeat.chipTotal >= smallBlindAmount) {
              smallBlindSeat.commitBet(smallBlindAmount);
            } else {
              smallBlindSeat.commitBet(smallBlindSeat.chipTotal);
            }
          }
        }
      }

      if (bigBlindSeatIndex > -1 && bigBlindSeatIndex < 6) {
        PlayerSeat bigBlindSeat = hand.seats[bigBlindSeatIndex];

        if (bigBlindSeat.action != 1) {
          bigBlindSeat.inHand = true;
        }

        if (bigBlindSeat.seated && bigBlindSeat.inHand) {
          ui.setImage(bigBlindSeat.markerElement, "big_blind_icon");
          ui.show(bigBlindSeat.markerElement);

          if (pokerState == 0 && bigBlindSeat.action != 8 && bigBlindSeat.action == 0) {
            bigBlindSeat.action = 8;

            if (bigBlindSeat.chipTotal >= bigBlindAmount) {
              bigBlindSeat.commitBet(bigBlindAmount);
            } else {
              bigBlindSeat.commitBet(bigBlindSeat.chipTotal);
            }
          }
        }
      }

      hand.pot = potValue;
      ui.setText(631, ui.formatNumber(potValue));
      byte communityCount = reader.readByte();

      // Only board cards beyond the ones already shown are added, so repeated snapshots do not
      // duplicate them.
      if (pokerState > 0 && communityCount > 0) {
        for (byte cardIdx = 0; cardIdx < communityCount; ++cardIdx) {
          byte communityCard = reader.readByte();

          if (cardIdx >= hand.board.cardCount) {
            hand.board.addCard((byte)communityCard, true);
          }
        }
      }

      if (pokerState >= 2) {
        byte holeCount = reader.readByte();

        for (byte holeIdx = 0; holeIdx < holeCount; ++holeIdx) {
          int seatIdxPacket = relativeSeat(reader.readByte());
          byte cardCount = reader.readByte();

          if (seatIdxPacket >= 0 && seatIdxPacket < 6) {
            PlayerSeat seatData = hand.seats[seatIdxPacket];
            seatData.synced = true;

            for (int cardIdx = 0; cardIdx < cardCount; ++cardIdx) {
              byte cardValue = reader.readByte();

              // Hole cards are added only beyond a seat's current count, and only for seats still
              // in the hand that have not folded (action 1), have a hand index, and while the
              // previous phase is at most 11.
              if (cardIdx >= seatData.cardCount && seatData.inHand && seatData.action != 1 &&
                  seatData.handIndex >= 0 && hand.phase <= 11) {
                seatData.addCard(cardValue, true);
              }
            }
          }
        }
      }
    } catch (IOException error) {
      ;
    }

    for (byte seatIdx = 0; seatIdx < 6; ++seatIdx) {
      PlayerSeat seatData = hand.seats[seatIdx];

      // Players missing from the update have left the table
      if (!seatData.synced && pokerState > 2 && seatData.inHand) {
        seatData.inHand = false;
        seatData.seated = false;

        switch (seatData.seatNumber) {
        case 0:
          seatData.game.trigger((short)461);
          break;

        case 1:
          seatData.game.trigger((short)374);
          break;

        case 2:
          seatData.game.trigger((short)290);
          break;

        case 3:
          seatData.game.trigger((short)248);
          break;

        case 4:
          seatData.game.trigger((short)332);
          break;

        case 5:
          seatData.game.trigger((short)417);
          break;

        default:
          break;
        }
      }

      // Every seat that is not seated after the update is cleared, including seats that were never
      // used.
      if (!seatData.seated) {
        seatData.clear();
      }
    }

    if (pokerState != 15) {
      ui.hide((short)614);
    }

    // If reading failed before the phase byte, the phase becomes -1.
    hand.phase = (byte)pokerState;
  }

  /**
   * Applies a turn update (type 1): flags, phase and countdown, the seat to act, pot and side
   * pots, each player's action and stack, and finally the last actor's bet. A phase above 11 stops
   * reading right after the countdown.
   */
  private void onHandStart(DataInputStream reader) {
    try {
      byte flags = reader.readByte();
      // Flag bits: 4 sets revealFlag, 2 sets newTurn and 1 sets actionFlag; a value of 6 sets the
      // first two.
      hand.revealFlag = (flags & 4) != 0;
      hand.newTurn = (flags & 2) != 0;
      hand.actionFlag = (flags & 1) != 0;
      byte poolState = reader.readByte();
      int countdown = reader.readInt();

      if (poolState > 11) {
        return;
      }

      boolean hasDealer = reader.readByte() == 1;
      byte actionCount = reader.readByte();
      hand.minRaise = reader.readInt();
      int activeSeat = relativeSeat(reader.readByte());
      hand.callAmount = reader.readInt();
      // relativeSeat(mySeat) is always 0, so these checks compare against seat 0.
      int myRelativeSeat = relativeSeat(mySeat);

      // The turn is handed over with buttons only for a seat not already holding it, with at least
      // two cards, no dealer flag, more than one action, an expired countdown and phase 4, 7, 9 or
      // 11. Otherwise turnSeat still moves, but nothing else happens.
      if (activeSeat >= 0 && activeSeat < 6 &&
          !hand.seats[activeSeat].hasTurn && !hasDealer && actionCount > 1 && countdown <= 0 &&
          hand.seats[activeSeat].maxCards >= 2 &&
          (poolState == 4 || poolState == 7 || poolState == 9 || poolState == 11)) {
        if (activeSeat == myRelativeSeat && waitingForAction) {
          showdownPending = true;
        }

        if (activeSeat == myRelativeSeat && rebuyPending) {
          rebuyPending = false;
          ui.trigger((short)665);
        }

        hand.turnSeat = (byte)activeSeat;
        PlayerSeat seatData = hand.seats[hand.turnSeat];
        seatData.startTurn();
        seatData.hasTurn = true;

        if (hand.turnSeat == relativeSeat(mySeat)) {
          passiveMode = false;
          inSequence = false;
          selectedAction = 0;
          ui.setText(423, new StringBuffer().append(ui.strings[9]).append(" ").append(ui.formatNumber(hand.callAmount)).toString());
          ui.trigger((short)151);

          if (hand.callAmount == 0) {
            ui.setText(803, ui.strings[10]);
            ui.setText(802, ui.strings[799]);
          } else if (hand.callAmount > 0) {
            ui.setText(803, ui.strings[9]);
            ui.setText(802, ui.strings[11]);
          }

          showBetButtons();
        } else {
          ui.hide((short)180);
          hideButtons();
        }
      } else if (activeSeat >= 0 && activeSeat < 6) {
        hand.turnSeat = (byte)activeSeat;
      }

      // Only the seat to act keeps hasTurn.
      for (byte seatIdx = 0; seatIdx < 6; ++seatIdx) {
        if (seatIdx != hand.turnSeat) {
          hand.seats[seatIdx].hasTurn = false;
        }
      }

      hand.phase = (byte)poolState;
      int potValue = reader.readInt();
      hand.pot = potValue;
      ui.setText(631, ui.formatNumber(potValue));
      hand.potCount = reader.readByte();

      // Six side-pot amounts follow, one int each.
      for (byte idx = 0; idx < 6; ++idx) {
        hand.sidePots[idx] = reader.readInt();
      }

      int callCost = -1;
      int lastActor = relativeSeat(reader.readByte());
      byte playerCount = reader.readByte();

      for (byte idx = 0; idx < playerCount; ++idx) {
        int targetIndex = relativeSeat(reader.readByte());
        byte pendingStake = reader.readByte();
        int betSize = reader.readInt();
        int stackSize = reader.readInt();

        if (targetIndex < 0 || targetIndex >= 6) {
          continue;
        }

        PlayerSeat seatData = hand.seats[targetIndex];
        seatData.action = pendingStake;

        if (targetIndex == lastActor) {
          callCost = betSize;
        }

        seatData.chipTotal = stackSize;
        ui.setText(seatData.chipsElement, ui.formatNumber(seatData.chipTotal));
      }

      // The last actor's bet is applied once: only when the actor differs from the one stored last
      // time, is seated, is not posting a blind (action 8), and the countdown has expired. betSize
      // is committed from phase 4 on, and a fold or a negative bet hides the cards.
      if (lastActor != hand.lastActor && lastActor >= 0 && lastActor < 6 &&
          hand.seats[lastActor].action != 8 && hand.seats[lastActor].seated && countdown <= 0) {
        PlayerSeat seatData = hand.seats[lastActor];

        if (poolState >= 4) {
          seatData.commitBet(callCost);
        }

        if (seatData.action == 1 || callCost < 0) {
          seatData.resetCards();
          seatData.hideCards(true);
        }

        // After the local player's own action is applied, the action UI goes away, and a queued
        // prompt or the chat that was open comes back.
        if (lastActor == relativeSeat(mySeat)) {
          ui.hide((short)180);
          ui.hide((short)213);

          if (hasPendingWinners()) {
            showNextWinner();
          } else if (showdownPending) {
            showdownPending = false;
            onKeyEvent(2048);
          }

          hideButtons();
        }
      }

      // Stored so that the next message does not apply the same action again.
      hand.lastActor = (byte)lastActor;
    } catch (IOException error) {
      ;
    }
  }

  /**
   * Reads the showdown results (type 4). For subtype 12 it resets every seat's win state, reads
   * each listed seat's winner flag, winnings and five best cards, and sets phase 12; it then shows
   * the results.
   */
  private void onPlayerStates(DataInputStream reader) {
    if (pendingReply) {
      return;
    }

    // Set before reading, so a second copy of the message is ignored until the round is reset; a
    // read failure clears it for a retry.
    pendingReply = true;

    try {
      byte messageType = reader.readByte();
      byte stateCount = reader.readByte();

      if (!hand.resultsEnabled && !online) {
        return;
      }

      if (messageType == 12) {
        for (byte idx = 0; idx < 6; ++idx) {
          hand.seats[idx].winner = false;
          hand.seats[idx].winnings = 0;
        }

        for (byte currentIdx = 0; currentIdx < stateCount; ++currentIdx) {
          byte seatIdx = (byte)relativeSeat(reader.readByte());

          // Unknown seats skip 1+4+5 bytes to keep the stream aligned.
          if (seatIdx < 0 || seatIdx >= 6) {
            reader.readByte();
            reader.readInt();

            for (byte colorIdx = 0; colorIdx < 5; ++colorIdx) {
              reader.readByte();
            }

            continue;
          }

          hand.seats[seatIdx].winner = reader.readByte() == 1;
          hand.seats[seatIdx].winnings = reader.readInt();

          for (byte colorIdx = 0; colorIdx < 5; ++colorIdx) {
            hand.seats[seatIdx].bestCards[colorIdx] = reader.readByte();
          }
        }

        hand.phase = 12;
      }

      hand.showResults();
    } catch (IOException error) {
      pendingReply = false;
    }
  }

  /**
   * Type 6. Phase 15 clears the board and each seated player's bet, cards and markers, then reads
   * the delay, the pot and, per seat, the in-hand and winner flags, five best cards, a rank and
   * five hand cards. Other phases only read the phase byte, and updateRound runs either way.
   */
  private void onRoundState(DataInputStream reader) {
    try {
      byte phase = reader.readByte();

      if (phase == 15) {
        if (!suspended) {
          ui.show((short)614);
        }

        hand.board.clear();

        for (byte idx = 0; idx < 6; ++idx) {
          PlayerSeat seat = hand.seats[idx];

          if (seat.seated) {
            ui.hide(seat.betElement);
            ui.hide(seat.betLabelElement);
            ui.hide(seat.handRankElement);
            ui.hide(seat.firstCardElement);
            ui.hide(seat.secondCardElement);
            ui.hide(seat.winnerElement);
            seat.cardCount = 0;
            seat.cards[0] = -1;
            seat.cards[1] = -1;
            seat.action = 0;
          }
        }

        hand.phase = phase;
        hand.delay = reader.readInt();
        int payloadAmount = reader.readInt();
        hand.pot = payloadAmount;
        ui.setText(631, ui.formatNumber(payloadAmount));
        byte playerCount = reader.readByte();

        for (byte seatIdx = 0; seatIdx < playerCount; ++seatIdx) {
          byte targetSeat = (byte)relativeSeat(reader.readByte());

          // Unknown seats skip 13 bytes (1+1+5+1+5).
          if (targetSeat < 0 || targetSeat >= 6) {
            reader.readByte();
            reader.readByte();

            for (byte idx = 0; idx < 5; ++idx) {
              reader.readByte();
            }

            reader.readByte();

            for (byte idx = 0; idx < 5; ++idx) {
              reader.readByte();
            }

            continue;
          }

          PlayerSeat seat = hand.seats[targetSeat];
          seat.inHand = reader.readByte() == 1;
          seat.winner = reader.readByte() == 1;

          for (byte idx = 0; idx < 5; ++idx) {
            seat.bestCards[idx] = reader.readByte();
          }

          seat.handResult.rank = reader.readByte();

          for (byte idx = 0; idx < 5; ++idx) {
            seat.handResult.cards[idx] = reader.readByte();
          }
        }
      }

      hand.updateRound();
    } catch (IOException error) {
      ;
    }
  }

  private void onChatMessage(DataInputStream reader) {
    if (reader != null && ui.profile.chatEnabled && ui.profile.table.online) {
      ui.trigger((short)78);

      try {
        byte senderSeat = (byte)relativeSeat(reader.readByte());

        if (senderSeat < 0 || senderSeat >= 6) {
          return;
        }

        String pendingMessage = new StringBuffer().append(hand.seats[senderSeat].playerName).append(": ").toString();
        String messageText = reader.readUTF();

        // Scroll older lines up by one
        for (int index = chatCount - 1; index >= 0; --index) {
          if (index > 0) {
            ui.setText(chatNameIds[index], ui.strings[chatNameIds[index - 1]]);
            ui.setText(chatTextIds[index], ui.strings[chatTextIds[index - 1]]);
          }
        }

        ui.setText(chatNameIds[0], pendingMessage);
        ui.setText(chatTextIds[0], messageText);
        ui.setImage((short)492, "chat_new");
        ui.show((short)492);
      } catch (IOException error) {
        ;
      }
    }
  }

  /**
   * Type -13 reads a target id, a seat (only to advance the stream) and a requester id. It acts
   * only when the target is the local player's id, queues each requester once as a type 0 slot,
   * and shows it at once unless a prompt is open or it is the player's turn. With all five slots
   * taken the entry is dropped, though its id still counts as handled.
   */
  private void onWinnerAdded(DataInputStream reader) {
    try {
      int targetId = reader.readInt();
      relativeSeat(reader.readInt());
      int requesterId = reader.readInt();

      if (hand.seats[0].lastBet != targetId) {
        return;
      }

      if (!handledDeals.contains(new Integer(requesterId))) {
        handledDeals.addElement(new Integer(requesterId));

        for (int slotIndex = 0; slotIndex < 5; ++slotIndex) {
          if (winners[slotIndex].type == -1) {
            winners[slotIndex].type = 0;
            winners[slotIndex].playerId = requesterId;
            winners[slotIndex].accepted = false;
            break;
          }
        }

        if (hasPendingWinners() && !rebuyPending && hand.turnSeat != 0) {
          showNextWinner();
        }
      }
    } catch (IOException error) {
      ;
    }
  }

  /**
   * Type -12 works like onWinnerAdded, but queues a type 1 entry; a result of 1 marks it accepted
   * and adds the id and name to muckLog, while any other value removes the id.
   */
  private void onPotAdded(DataInputStream reader) {
    if (reader == null) {
      return;
    }

    try {
      int targetId = reader.readInt();
      int handVal = reader.readInt();
      relativeSeat(reader.readInt());
      int potId = reader.readInt();

      if (hand.seats[0].lastBet != targetId) {
        return;
      }

      if (!handledPlayers.contains(new Integer(potId))) {
        handledPlayers.addElement(new Integer(potId));
        PlayerSeat seatData = null;

        // Searches seats 0 to 5 for the id. The loop update clears seatData before moving on, so
        // it ends as null when nothing matches and the message is ignored.
        for (char idx = 0; idx < 6 && (seatData = hand.seats[idx]).lastBet != potId; seatData = null, ++idx) {
        }

        if (seatData == null) {
          return;
        }

        for (char slotIdx = 0; slotIdx < 5; ++slotIdx) {
          if (winners[slotIdx].type != -1) {
            continue;
          }

          winners[slotIdx].type = 1;
          winners[slotIdx].playerId = potId;

          if (handVal == 1) {
            winners[slotIdx].accepted = true;
            muckLog.add(potId, seatData.playerName);
          } else {
            winners[slotIdx].accepted = false;
            muckLog.remove(potId);
          }

          break;
        }

        if (hasPendingWinners() && !rebuyPending && hand.turnSeat != 0) {
          showNextWinner();
        }
      }
    } catch (IOException error) {
      ;
    }
  }

  /**
   * Reports a lost connection with its code and the client's last error, sends a leave packet
   * while the client still exists, and banks chips: the stake's buy-in if no seat was assigned,
   * otherwise the local stack, which is then zeroed and saved.
   */
  private void onDisconnect(int reason) {
    String disconnectMessage = new StringBuffer().append("Lost network connection. Code:").append(reason).toString();

    ui.stopLoading();
    disconnected = true;

    if (connection != null) {
      disconnectMessage = new StringBuffer().append(disconnectMessage).append(connection.lastError()).toString();
      sendPacket(-2, 0);
      NetworkClient.shutdown();
      connection = null;
    }

    ui.trigger((short)665);
    ui.trigger((short)641);
    ui.setText(634, ui.strings[3]);
    ui.show((short)155);
    ui.setText(635, " ");
    ui.setText(384, disconnectMessage);

    // Refund the buy-in if no seat was assigned yet
    if (mySeat == -1) {
      AchievementData playerStats = new AchievementData(ui);
      ui.profile.onlineChips += playerStats.coinGoals[ui.profile.table.stakeLevel];
    } else {
      ui.profile.onlineChips += hand.seats[0].chipTotal;
    }

    hand.seats[0].chipTotal = 0;
    ui.profile.save();
    ui.trigger((short)1095);
    ui.trigger((short)122);
  }

  /**
   * Serialises one packet with DataOutputStream, starting with its type as an int, and sends it.
   * Offline nothing is sent, and before the join reply only -10 goes out.
   */
  private void sendPacket(int packetType, int payload) {
    int outgoingPot = -1;
    ByteArrayOutputStream creator = new ByteArrayOutputStream(512);
    DataOutputStream writer = new DataOutputStream(creator);

    try {
      if (!online) {
        return;
      }

      if (!ready && packetType != -10) {
        return;
      }

      switch (packetType) {
      case -15:
        writer.writeInt(-15);
        writer.writeInt(ui.profile.buddyRequestsEnabled ? 1 : 0);
        writer.writeInt(mySeat);
        writer.writeInt(hand.seats[0].lastBet);
        connection.send(creator.toByteArray(), false);
        return;

      case -14:
        // -14 carries the answer (1 accepts, 0 declines), the seat, the player's own id and
        // currentPlayerId; nothing is sent while currentPlayerId is negative.
        if (currentPlayerId < 0) {
          break;
        }

        writer.writeInt(-14);
        writer.writeInt(payload);
        writer.writeInt(mySeat);
        writer.writeInt(hand.seats[0].lastBet);
        writer.writeInt(currentPlayerId);
        connection.send(creator.toByteArray(), false);
        return;

      case -11:
        writer.writeInt(-11);
        writer.writeInt(payload);
        writer.writeInt(mySeat);
        writer.writeInt(hand.seats[0].lastBet);
        connection.send(creator.toByteArray(), false);
        return;

      // -10 joins with the session id as a short, the nickname, the start chips as a short (9999
      // selects the default) and the request setting as a byte.
      case -10:
        writer.writeInt(-10);
        writer.writeShort(ui.profile.sessionId);
        writer.writeUTF(ui.profile.nickname);

        if (ui.profile.customStartChips != 9999) {
          writer.writeShort(ui.profile.customStartChips);
        } else {
          writer.writeShort(ui.profile.defaultStartChips);
        }

        writer.writeByte((byte)(ui.profile.buddyRequestsEnabled ? 1 : 0));
        connection.send(creator.toByteArray(), false);
        return;

      case -8:
        // The chat box index is 1-based at offset 9 of element 659. An empty text sends nothing,
        // and the box is cleared after sending.
        EditBox msgBox = ui.editBoxes[ui.elementData[ui.findElement(659) + 9] - 1];

        if (msgBox == null) {
          return;
        }

        String chatMsg = msgBox.getText();

        if (chatMsg.length() > 0) {
          writer.writeInt(-8);
          writer.writeByte(mySeat);
          writer.writeInt(++chatSeq);
          writer.writeUTF(chatMsg);
          connection.send(creator.toByteArray(), false);
          msgBox.setText("");
          return;
        }

        return;

      case -2:
        writer.writeInt(-2);
        connection.send(creator.toByteArray(), false);
        return;

      // Type 1 sends the action sequence number and an amount chosen by payload: 1 folds with -1,
      // 3 sends the amount to call, 4 sends callAmount minus the seat's betTotal (100 and 40 give
      // 60), 5 and 6 send betTotal, 7 sends the whole stack, and anything else sends -1.
      case 1:
        int potValue = hand.callAmount;
        int playerStake = hand.seats[hand.turnSeat].betTotal;

        switch (payload) {
        case 1:
          outgoingPot = -1;
          break;

        case 3:
          outgoingPot = hand.amountToCall((int)hand.turnSeat);
          break;

        case 4:
          outgoingPot = potValue - playerStake;
          break;

        case 5:
        case 6:
          outgoingPot = hand.seats[hand.turnSeat].betTotal;
          break;

        case 7:
          outgoingPot = hand.seats[hand.turnSeat].chipTotal;
          break;

        default:
          break;
        }

        writer.writeInt(1);
        writer.writeInt(++actionSeq);
        writer.writeInt(outgoingPot);
        connection.send(creator.toByteArray(), false);
        return;

      case 5:
        writer.writeInt(5);
        connection.send(creator.toByteArray(), false);
        return;

      default:
        return;
      }
    } catch (IOException error) {
      ;
    }
  }
}
