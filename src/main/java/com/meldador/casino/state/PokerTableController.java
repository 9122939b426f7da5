/*
 * Runs one poker table screen, either offline against generated bots or online through a
 * NetworkLink. show() builds a fresh HandState2, then either opens the connection and waits for a
 * join reply or seats the player and bots. onEnter() is the repeated driver: it adds or removes
 * bot seats, times bot turns and places their bets. onKey() and onCommand() turn input into player
 * actions or sit-out menu choices. onEvent() decodes server messages into seat, pot and board
 * state, sendMessage() encodes outgoing ones, seatOffset() rotates server seats so the local
 * player is seat 0, and hide() tears everything down.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.game.ChoiceList;
import com.meldador.game.PlayerRequest;
import com.meldador.game.ScrollPicker;
import com.meldador.achievements.BaseWidget;
import com.meldador.achievements.CardUtils;
import com.meldador.achievements.HandState2;
import com.meldador.achievements.PlayerSeat;
import com.meldador.leaderboard.NetworkLink;
import com.meldador.ui.EditBox;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * list and menuLabels are non-null only between setWaiting or showBuyInMenu and the next
 * leaveTable or show, and onKey reads them only in its sitting-out and spectating branches.
 */
public final class PokerTableController extends BaseMenu {
   // 0 = main pause menu, 1 = options sub-dialog, 2 = quit confirmation
   private byte menuState = 0;
   private GameEngine screen;
   /**
    * Widget ids for the visible rows of the scroll list, sized by slotCount and built once by
    * setWaiting.
    */
   private short[] menuIds;
   private String[] menuLabels;
   private byte lastChoice;
   /**
    * Number of visible list rows, read once in the constructor from the first attribute of object
    * 1024.
    */
   private int slotCount;
   /**
    * Hand state for all six seats; show() replaces it with a new HandState2 on every call, so it
    * is null until show() has run.
    */
   public HandState2 table;
   /**
    * 0 while no sub-action is chosen; commands 5 and 11 set 4 and 5 and prefill the amount, and
    * every finished or cancelled action resets it to 0. onKey uses 0 together with raiseLocked to
    * send keys to doRaisePrompt.
    */
   private byte actionChoice;
   /**
    * Set by the first handled key in doRaisePrompt and cleared when a new turn is armed; while it
    * is false onKey sends keys to doRaisePrompt, afterwards to doCallPrompt until callLocked is
    * set.
    */
   private boolean raiseLocked;
   private boolean callLocked;
   private int[] seatBets = new int[6];
   private int[] seatStacks = new int[6];
   private int[] seatCommits = new int[6];
   private int[] seatTotals = new int[6];
   /**
    * Server-side seat of the local player: 0 offline, -1 online until a server message supplies
    * it. seatOffset rotates every server seat around it.
    */
   public byte mySeat;
   private byte chatLineCount;
   private short[] chatNameIds;
   private short[] chatMessageIds;
   /**
    * allIn and dealing are public, so other classes can read or set them.
    */
   public boolean allIn;
   /**
    * Set by all-in calls and raises, by folds and by offline confirm keys during bot turns;
    * cleared at stage 1 and when the local turn is armed. While set, onEnter shortens bot
    * countdowns.
    */
   public boolean dealing;
   /**
    * Calls of onEnter left before the active bot acts; it drops by one per call while
    * countdownActive is set.
    */
   private int actCountdown;
   /**
    * Set when the local seat's turn is armed; seats whose actionType is not 2 are only timed while
    * it is set.
    */
   private boolean turnStarted;
   private boolean countdownActive;
   private boolean gameOver = false;
   private NetworkLink network;
   private boolean ready;
   private boolean online;
   public byte variant;
   public byte tableType;
   private PlayerRequest[] requests = new PlayerRequest[5];
   /**
    * While set, onKey hands confirm keys and key 16777216 to doDismissRequest.
    */
   public boolean awaitingShowdown;
   public boolean showHand;
   /**
    * Works as the open flag of the chat box in onKey and showCallPrompt: a prompt arriving while
    * it is set is deferred through actionPending.
    */
   public boolean canCheck;
   /**
    * True while the sit-out menu is up; most keys in onKey then drive the menu list instead of the
    * table.
    */
   public boolean sittingOut;
   public int playerIcon;
   private boolean joined;
   private boolean spectating;
   /**
    * Enables the turn prompts in onKey; each handled prompt key clears it, and commands 55 and 56
    * set and clear it.
    */
   private boolean canAct;
   /**
    * Online-only ChoiceList, created in show(); showBuyInMenu asks it which players are already
    * done, and the request handlers record or remove player ids in it.
    */
   private ChoiceList history;
   /**
    * Player id of the request being shown; sendMessage(-14) sends nothing while it is negative.
    */
   private int requestPlayerId;
   /**
    * Refers to the same PlayerRequest object as the requests slot being shown (set by
    * showCallPrompt), so clearing its fields also frees that slot.
    */
   private PlayerRequest currentRequest;
   /**
    * Sequence numbers for action and chat messages; both are pre-incremented, so the first message
    * of each kind carries 1.
    */
   private int seqOut;
   private int chatSeq;
   private boolean disconnected;
   /**
    * Sender and responder ids already handled during this visit; a repeated request or answer from
    * the same id is ignored until show() creates new vectors.
    */
   private Vector seenRequests;
   private Vector seenOffers;
   /**
    * Set when a prompt or turn arrives while the chat box is open; the deferred step runs
    * onKey(2048) once, after the prompt is dismissed or the player acts.
    */
   private boolean actionPending;
   public byte currentRound;
   public String playerName;
   private short[] menuSubIds;
   /**
    * Stops onSeatStates from processing one showdown twice; it is cleared wherever nextRound()
    * starts a new round and when a read fails.
    */
   private boolean readingState;

   /**
    * Only copies settings from world and resets flags; the HandState2, the network link and the
    * online chat and request structures are created later by show().
    */
   public PokerTableController(GameEngine screen) {
      GameUtils.resetTimer();
      this.screen = screen;
      this.screen.vkEnabled = false;
      this.slotCount = (byte)this.screen.getObjectAttribute((short)1024, (byte)0);
      this.online = this.screen.world.rules.online;
      this.sittingOut = false;
      this.canAct = true;
      this.disconnected = false;
      this.joined = false;
      this.spectating = false;
      this.canCheck = false;
      this.actionPending = false;
      this.awaitingShowdown = false;
      this.readingState = false;
      this.requests = new PlayerRequest[6];

      // Slots 0 to 4 start empty (kind -1, id 0, not accepted); hasPendingRequests and the request
      // handlers treat kind -1 as a free slot.
      for(int slot = 0; slot < 5; ++slot) {
         this.requests[slot] = new PlayerRequest();
         this.requests[slot].kind = -1;
         this.requests[slot].playerId = 0;
         this.requests[slot].accepted = false;
      }

      this.history = null;
      this.network = null;
      this.ready = true;
      this.chatLineCount = 0;
      this.chatNameIds = null;
      this.chatMessageIds = null;
      this.seqOut = 0;
      this.chatSeq = 0;
      this.tableType = this.screen.world.rules.tableKind;
      this.variant = this.screen.world.rules.variant;
      // Uses the saved player name first and the pending name second; a name equal to the literal
      // "No Name" is skipped, and if both match it, playerName stays null.
      if (this.screen.world.playerName.compareTo("No Name") != 0) {
         this.playerName = this.screen.world.playerName;
      } else if (this.screen.world.pendingName.compareTo("No Name") != 0) {
         this.playerName = this.screen.world.pendingName;
      }

      this.mySeat = 0;
      // A savedIcon of 9999 falls back to chosenIcon; the join message in sendMessage(-10) applies
      // the same rule.
      if (this.screen.world.savedIcon != 9999) {
         this.playerIcon = this.screen.world.savedIcon;
      } else {
         this.playerIcon = this.screen.world.chosenIcon;
      }

      for(int seat = 0; seat < 5; ++seat) {
         this.seatBets[seat] = 0;
      }

      for(int seat = 0; seat < 6; ++seat) {
         this.seatStacks[seat] = 0;
         this.seatBets[seat] = 0;
         this.seatCommits[seat] = 0;
         this.seatTotals[seat] = 0;
      }

      this.showHand = false;
      this.allIn = false;
      // Selection n from 1 to 7 fires event 85 + n, so 3 fires 88; any other value fires 85.
      switch(this.screen.world.listSelection) {
      case 1:
         this.screen.handleEvent((short)86);
         break;
      case 2:
         this.screen.handleEvent((short)87);
         break;
      case 3:
         this.screen.handleEvent((short)88);
         break;
      case 4:
         this.screen.handleEvent((short)89);
         break;
      case 5:
         this.screen.handleEvent((short)90);
         break;
      case 6:
         this.screen.handleEvent((short)91);
         break;
      case 7:
         this.screen.handleEvent((short)92);
         break;
      default:
         this.screen.handleEvent((short)85);
      }

      this.actionChoice = 0;
      this.lastChoice = 0;
      this.raiseLocked = false;
      this.callLocked = false;
      // The menu structures start null and are built on demand by setWaiting.
      this.list = null;
      this.menuLabels = null;
      this.menuIds = null;
      this.menuSubIds = null;
   }

   /**
    * Clears hand and board, closes the sit-out menu if it is up, fires the closing events and,
    * online, shuts the link down; the network is touched only when it is non-null, so calling this
    * with no connection is fine.
    */
   public final void hide() {
      this.table.reset();
      this.table.board.reset();
      if (this.sittingOut) {
         this.leaveTable();
         this.sittingOut = false;
      }

      this.screen.handleEvent((short)119);
      this.screen.handleEvent((short)118);
      this.screen.handleEvent((short)640);
      this.screen.handleEvent((short)664);
      this.screen.hideLoadingIndicator();
      this.screen.handleEvent((short)1095);
      if (this.online && this.network != null) {
         NetworkLink.shutdown();
         this.network = null;
      }

      // Drops the touch widget in the active slot and resets the slot index so the next screen
      // starts with none.
      if (this.screen.activeTouchSlot != 0 && this.screen.touchWidgets[this.screen.activeTouchSlot] != null) {
         this.screen.touchWidgets[this.screen.activeTouchSlot] = null;
         this.screen.activeTouchSlot = 0;
      }

      GameUtils.runGc();
   }

   /**
    * A new HandState2 is made on every call, so no state from an earlier visit carries over.
    * Online the method opens the connection and returns with mySeat -1 and ready false until the
    * join reply arrives; offline it seats the player and bots.
    */
   public final void show() {
      GameUtils.resetTimer();
      this.list = null;
      this.menuLabels = null;
      this.menuIds = null;
      this.menuSubIds = null;
      this.table = new HandState2(this.screen);
      this.table.variant = this.variant;
      this.screen.setEventString(634, " ");
      this.screen.setEventString(635, this.screen.strings[244]);
      this.screen.showObject((short)178);
      this.table.highBet = 0;
      this.screen.setEventString(631, this.screen.formatNumber(0));
      this.screen.handleEvent((short)120);
      this.refreshChatButton();
      // Online setup: chat widgets, connection, and the duplicate filters for requests.
      if (this.online) {
         this.mySeat = -1;
         this.screen.showLoadingIndicator();
         this.screen.setEventString(384, this.screen.strings[616]);
         this.screen.handleEvent((short)1093);
         this.history = new ChoiceList();
         // Chat line text slots come from shortData at offset 8 of objects 654, 651, 648 and 645
         // for names and 655, 652, 649 and 646 for messages; index 0 is the line onChatReceived
         // writes new text into, and only as many slots as chatLineCount are filled.
         this.chatLineCount = (byte)this.screen.getObjectAttribute((short)643, (byte)0);
         this.chatNameIds = new short[this.chatLineCount];
         if (this.chatLineCount > 0) {
            this.chatNameIds[0] = this.screen.shortData[this.screen.getObjectByIndex(654) + 8];
         }

         if (this.chatLineCount > 1) {
            this.chatNameIds[1] = this.screen.shortData[this.screen.getObjectByIndex(651) + 8];
         }

         if (this.chatLineCount > 2) {
            this.chatNameIds[2] = this.screen.shortData[this.screen.getObjectByIndex(648) + 8];
         }

         if (this.chatLineCount > 3) {
            this.chatNameIds[3] = this.screen.shortData[this.screen.getObjectByIndex(645) + 8];
         }

         this.chatMessageIds = new short[this.chatLineCount];
         if (this.chatLineCount > 0) {
            this.chatMessageIds[0] = this.screen.shortData[this.screen.getObjectByIndex(655) + 8];
         }

         if (this.chatLineCount > 1) {
            this.chatMessageIds[1] = this.screen.shortData[this.screen.getObjectByIndex(652) + 8];
         }

         if (this.chatLineCount > 2) {
            this.chatMessageIds[2] = this.screen.shortData[this.screen.getObjectByIndex(649) + 8];
         }

         if (this.chatLineCount > 3) {
            this.chatMessageIds[3] = this.screen.shortData[this.screen.getObjectByIndex(646) + 8];
         }

         this.screen.handleEvent((short)637);
         this.screen.setEventString(394, this.playerName + ": ");
         if (this.screen.world.chatEnabled) {
            this.screen.setImageByName((short)514, "chat_old_qwerty_ts");
            this.screen.showObject((short)514);
         } else {
            this.screen.hideObject((short)514);
         }

         this.screen.world.inputOpen = false;
         // activeSeat -1 means no seat is to act, which keeps onCommand and onKey from treating
         // any seat as active before the first server update.
         this.table.activeSeat = -1;
         if (this.network == null) {
            this.network = new NetworkLink();
         }

         // Host and port are joined as "host:port"; the join message itself (-10) is sent from
         // onEvent when link code 15 arrives and the table is not yet joined.
         this.network.connect(this.screen.world.host + ":" + this.screen.world.port, false);
         this.network.playerId = this.screen.world.avatarId;
         this.network.seatIndex = this.mySeat;
         // With ready false, sendMessage sends only -10 and onEvent accepts only an incoming -10
         // until the server answers.
         this.ready = false;
         // New 25-capacity vectors each visit, so duplicate detection holds for one visit only.
         this.seenRequests = new Vector(25);
         this.seenOffers = new Vector(25);
         return;
      }

      this.screen.hideObject((short)514);
      this.table.hideAll();
      if (this.online) {
         return;
      }

      // Offline setup: the player sits at seat 0 and bots fill some of the other seats.
      this.mySeat = 0;
      BaseWidget widget = new BaseWidget(this.screen);
      // Normal tables: seat 0 gets the player with the variant's starting stack, and each of seats
      // 1 to 4 gets a bot unless CardUtils.next(5) returns 0; seat 5 always starts empty.
      if (this.tableType != 2 && !this.screen.world.rules.philMode) {
         this.table.seats[0].sit(this.playerName, (byte)0, widget.startingStacks[this.variant], -1);

         for(byte seat = 1; seat <= 5; ++seat) {
            if (CardUtils.next(5) != 0 && seat != 5) {
               this.seatPlayer(seat, widget.startingStacks[this.variant]);
            } else {
               // A seat is left empty by clearing its inactive flag, the same flag this class sets
               // when it seats someone and clears when a seat is emptied.
               this.table.seats[seat].inactive = false;
            }
         }

         return;
      }

      // Phil mode on table type 0 is heads-up: the player in seat 0 and "Phil" in seat 3, each
      // with 5000.
      if (this.tableType == 0 && this.screen.world.rules.philMode) {
         this.table.seats[0].sit(this.playerName, (byte)0, 5000, -1);
         this.seatPlayer((byte)3, 5000);
      }
   }

   /**
    * Forwards up-navigation as event 1149, only while world.subState is 0; onDown does the same
    * with event 1148.
    */
   public final void onUp() {
      if (this.screen.world.subState == 0) {
         this.screen.handleEvent((short)1149);
      }

   }

   public final void onDown() {
      if (this.screen.world.subState == 0) {
         this.screen.handleEvent((short)1148);
      }

   }

   /**
    * Works as the table's repeated driver: each call may end the trial, manage bot seats offline,
    * and then either arm the local player's turn during betting or count down and play a bot's
    * turn. Bot timing depends on repeated calls, since actCountdown drops by one per call.
    */
   public final void onEnter() {
      // Trial limit: after more than three hands the game is stopped once, and gameOver then ends
      // every later call at once.
      if (this.table.handCount > 3 && GameUtils.trialEnabled && !this.gameOver) {
         this.gameOver = true;
         GameEngine.stopSound();
         this.screen.handleEvent((short)52);
         return;
      }

      if (this.gameOver) {
         return;
      }

      // Online play stops here; seat changes, turns and bets arrive as server messages instead.
      if (this.online) {
         return;
      }

      // While sitting out only the timer is reset, so the hand does not move on.
      if (this.sittingOut) {
         GameUtils.resetTimer();
         return;
      }

      PlayerSeat mine = this.table.seats[0];
      if (!mine.inactive && this.table.stage >= 0) {
         this.table.stage = 17;
      }

      if (this.tableType != 2 && !this.screen.world.rules.philMode) {
         BaseWidget widget = new BaseWidget(this.screen);

         for(byte seat = 1; seat < 6; ++seat) {
            PlayerSeat player = this.table.seats[seat];
            // An occupied bot seat that is out of the current hand, past stage 4 and not on turn
            // may leave: it needs a 1 in 20000 draw and a stack above twice the starting stack, so
            // with a starting stack of 1000 a stack of 2001 qualifies and 2000 does not.
            if (player.inactive && !player.active && this.table.stage > 4 && this.table.activeSeat != seat) {
               // rarely lets a rich bot leave the table
               if (CardUtils.next(20000) == 0 && player.stack > widget.startingStacks[this.variant] << 1) {
                  player.inactive = false;
                  player.active = false;
                  player.stack = 0;
                  player.turnIndex = -1;
                  this.screen.handleEvent((short)79);
                  this.screen.hideObject(player.cardOneId);
                  this.screen.hideObject(player.cardTwoId);
               }
            } else if ((this.table.stage > 2 || this.table.countActive() < 3) && !player.inactive && !player.active
                  && (CardUtils.next(200) == 0 || this.table.countActive() < 3)) {
               // Empty seats are refilled once the stage is past 2 or fewer than three players are
               // active; with three or more active a seat fills only on a 1 in 200 draw, with
               // fewer it always fills.
               this.seatPlayer(seat, widget.startingStacks[this.variant]);
            }
         }
      } else if (this.tableType == 0 && this.screen.world.rules.philMode && this.table.seats[0].stack > 0 && this.table.stage == 1 && this.table.countActive() == 1) {
         // Phil mode: once the player has chips but is the only active seat at stage 1, the table
         // moves to stage 18 and pauses for 150 ticks.
         this.table.stage = 18;
         this.table.pauseTicks = 150;
      }

      // Stage 1 clears dealing, so fast bot timing from the previous hand does not carry into the
      // new one.
      if (this.table.stage == 1) {
         this.dealing = false;
         if (this.table.activeSeat != 0) {
            this.screen.setEventString(634, this.screen.strings[627]);
            this.screen.showObject((short)177);
         }
      }

      // Betting phase: arm the local turn or set up the active bot's countdown; while pauseTicks
      // is positive nothing here runs.
      if (this.table.isBetting()) {
         if (this.table.pauseTicks > 0) {
            return;
         }

         if (this.table.actionRequired) {
            byte active = this.table.activeSeat;
            // Arms the local turn: locks and choice are reset and the call amount is shown;
            // resultAmount 0 picks labels from strings 10 and 799, a positive amount from strings
            // 9 and 11.
            if (active == this.mySeat) {
               this.turnStarted = true;
               this.dealing = false;
               this.raiseLocked = false;
               this.callLocked = false;
               this.actionChoice = 0;
               this.screen.setEventString(423, this.screen.strings[9] + " " + this.screen.formatNumber(this.table.resultAmount));
               this.screen.handleEvent((short)151);
               if (this.table.resultAmount == 0) {
                  this.screen.setEventString(803, this.screen.strings[10]);
                  this.screen.setEventString(802, this.screen.strings[799]);
               } else if (this.table.resultAmount > 0) {
                  this.screen.setEventString(803, this.screen.strings[9]);
                  this.screen.setEventString(802, this.screen.strings[11]);
               }

               this.screen.setEventString(634, " ");
            }

            // For a seat with actionType 2 the countdown becomes 19 plus a CardUtils.next(171)
            // draw, so a draw of 40 gives 59 calls of onEnter; offline with dealing set it is cut
            // to 3.
            if (this.table.seats[active].actionType == 2) {
               this.actCountdown = 19;
               int extraDelay = CardUtils.next(171);
               this.actCountdown += extraDelay;
               if (this.dealing && !this.screen.world.rules.online) {
                  this.actCountdown = 3;
               }

               this.countdownActive = true;
            }

            // Offline with dealing clear, a bot on turn runs finishHand and the prompt (string
            // 627, object 177) is shown; when seat 0 is on turn, event 205 fires and the action
            // buttons appear.
            if (active == 0 || !this.dealing && !this.online) {
               if (active != 0) {
                  this.table.seats[active].finishHand();
                  if (!this.dealing) {
                     this.screen.setEventString(634, this.screen.strings[627]);
                     this.screen.showObject((short)177);
                     return;
                  }
               } else if (active == 0) {
                  this.screen.handleEvent((short)205);
                  this.showActionButtons();
               }
            }

            return;
         }
      } else {
         // Outside betting the active bot's countdown runs; the trial limit and any pause stop it
         // first.
         if (this.table.handCount > 3 && GameUtils.trialEnabled) {
            return;
         }

         if (this.table.pauseTicks > 0) {
            return;
         }

         byte active = this.table.activeSeat;
         // With no active seat the turn timing is reset.
         if (active == -1) {
            this.turnStarted = false;
            this.countdownActive = false;
            if (this.dealing) {
               return;
            }
         } else {
            byte actionType = this.table.seats[active].actionType;
            // With dealing set, a countdown above 10 is cut to 10 when an action is required, so
            // the bot acts sooner.
            if (this.dealing && this.actCountdown > 10) {
               if (this.table.actionRequired) {
                  this.turnStarted = false;
                  this.actCountdown = 10;
               }

               return;
            }

            // Seats whose actionType is not 2 are only timed after turnStarted is set.
            if (actionType != 2 && !this.turnStarted) {
               this.countdownActive = false;
               return;
            }

            // The decrement comes after the test, so a countdown of 3 fires on the fourth call: 3,
            // 2, 1 are counted down and the call that finds 0 plays the turn.
            if (this.countdownActive && this.actCountdown-- <= 0) {
               this.turnStarted = false;
               this.countdownActive = false;
               this.table.beginTurn(active);
               boolean placed = false;

               // Up to three tries at a bet taken from the seat's sidePot, capAmount while the
               // board is empty and capAmountAlt once it has cards; placeBet returning false means
               // the table refused the amount.
               for(int attempt = 0; attempt < 3; ++attempt) {
                  PlayerSeat player = this.table.seats[active];
                  byte boardCount = (byte)player.table.board.cardCount;
                  int bet = boardCount == 0 ? player.sidePot.capAmount() : player.sidePot.capAmountAlt();
                  if (bet > 0) {
                     // Example: roundBet 100, a cap of 1130 and a big blind of 200 give a raise of
                     // 1030, trimmed to 1000, so the bet becomes 1100; a raise equal to the stack
                     // or no larger than the big blind is kept as is.
                     int raise = bet - this.table.seats[active].roundBet;
                     // round raises down to a multiple of the big blind unless going all-in
                     if (raise != this.table.seats[active].stack && raise > this.table.bigBlind) {
                        raise -= raise % this.table.bigBlind;
                     }

                     bet = raise + this.table.seats[active].roundBet;
                  }

                  if (this.table.placeBet(bet)) {
                     this.table.seats[active].commitBet(bet);
                     placed = true;
                     break;
                  }
               }

               // If all three tries are refused the seat bets -1, the same value the fold command
               // passes offline.
               if (!placed) {
                  this.table.placeBet(-1);
                  this.table.seats[active].commitBet(-1);
               }

               return;
            }
         }
      }
   }

   /**
    * Handles UI commands; each one except 20 is ignored while no seat is active. myTurn compares
    * activeSeat with mySeat offline but with seatOffset(mySeat) online, which is always 0.
    */
   public final void onCommand(int command) {
      boolean isOnline = this.screen.world.rules.online;
      if (this.table.activeSeat >= 0 || command == 20) {
         PlayerSeat seat = null;
         int toCall = 0;
         int stack = 0;
         boolean myTurn = false;
         if (this.table.activeSeat >= 0) {
            seat = this.table.seats[this.table.activeSeat];
            toCall = this.table.amountToCall(this.mySeat);
            stack = seat.stack;
            if (isOnline) {
               myTurn = this.table.activeSeat == this.seatOffset(this.mySeat);
            } else {
               myTurn = this.table.activeSeat == this.mySeat;
            }
         }

         switch(command) {
         case 1:
            this.table.recording = true;
            return;
         case 2:
            this.actCountdown = 0;
            return;
         case 3:
            if (!isOnline) {
               this.screen.handleEvent((short)190);
               return;
            }

            this.screen.handleEvent((short)190);
            this.actionChoice = 0;
            // When a raise was in progress the amount text is blanked and touch widget 0 dropped,
            // moving activeTouchSlot down by one, or to 0 when it was 1 or less.
            if (this.raiseLocked) {
               this.screen.setEventString(636, " ");
               if (this.screen.touchWidgets[0] != null) {
                  this.screen.touchWidgets[0] = null;
                  if (this.screen.activeTouchSlot > 1) {
                     --this.screen.activeTouchSlot;
                  } else {
                     this.screen.activeTouchSlot = 0;
                  }

                  this.lastChoice = 0;
               }
            }

            this.raiseLocked = false;
            this.callLocked = false;
            this.screen.resetTouchSlots();
            this.refreshChatButton();
            return;
         case 5: {
            if (!myTurn) {
               return;
            }

            this.actionChoice = 4;
            this.callLocked = false;
            // Prefills the amount with the cost to call, capped at the stack: a call of 300 with a
            // 200 stack shows 200, and a negative amount shows 0.
            int amount = toCall > stack ? stack : toCall;
            this.screen.setEventString(636, this.screen.formatNumber(amount > 0 ? amount : 0));
            return;
         }
         case 6: {
            if (!myTurn) {
               return;
            }

            int amount = toCall > stack ? stack : toCall;
            // A call that uses the whole stack sets dealing, as do an all-in raise (command 12)
            // and a fold (command 8).
            if (amount == stack) {
               this.dealing = true;
            }

            if (amount < 0) {
               amount = 0;
            }

            this.actionChoice = 0;
            this.raiseLocked = false;
            this.callLocked = false;
            this.turnStarted = false;
            // Offline the bet goes straight into the table; online only option 3 is sent, and
            // sendMessage works out the amount from the table itself.
            if (!isOnline) {
               this.table.placeBet(amount);
               seat.commitBet(amount);
            } else {
               this.sendMessage(1, 3);
            }

            this.screen.resetTouchSlots();
            this.refreshChatButton();
            return;
         }
         case 7:
            if (!myTurn) {
               return;
            }

            this.actionChoice = 0;
            this.raiseLocked = false;
            this.callLocked = false;
            return;
         case 8:
            if (!myTurn) {
               return;
            }

            // Fold: seat 0 leaves the hand locally. Online the seat's cards and bet are cleared at
            // once, with roundBet -1 and phase 1, the phase onPlayerUpdate treats as folded,
            // before option 1 sends -1.
            this.table.seats[0].active = false;
            this.actionChoice = 0;
            this.raiseLocked = false;
            this.callLocked = false;
            this.screen.handleEvent((short)239);
            this.screen.handleEvent((short)206);
            this.dealing = true;
            if (isOnline) {
               seat.cardsDealt = 0;
               seat.playerCards[0] = -1;
               seat.playerCards[1] = -1;
               seat.fold();
               seat.redraw(true);
               seat.roundBet = -1;
               seat.phase = 1;
               this.sendMessage(1, 1);
            } else {
               this.table.placeBet(-1);
               seat.commitBet(-1);
            }

            this.screen.resetTouchSlots();
            this.refreshChatButton();
            return;
         case 9:
            this.actionChoice = 0;
            this.raiseLocked = false;
            this.callLocked = false;
            return;
         case 11:
            if (!myTurn) {
               return;
            }

            this.actionChoice = 5;
            this.callLocked = false;
            this.screen.setEventString(636, this.screen.formatNumber(stack));
            return;
         case 12: {
            if (!myTurn) {
               return;
            }

            this.screen.handleEvent((short)239);
            this.screen.handleEvent((short)206);
            // The raise is read back from string slot 636, which the prompts edit; an amount at or
            // over the stack becomes an all-in of exactly the stack.
            int amount = GameEngine.parseNumber(this.screen.strings[636]);
            if (amount >= stack) {
               amount = stack;
               this.dealing = true;
            }

            this.actionChoice = 0;
            this.raiseLocked = false;
            this.callLocked = false;
            this.turnStarted = false;
            if (!isOnline) {
               this.table.placeBet(amount);
               seat.commitBet(amount);
            } else {
               // Online the amount is stored in roundBet first, because sendMessage option 6 reads
               // it from the active seat.
               this.screen.setEventString(634, " ");
               seat.roundBet = amount;
               this.sendMessage(1, 6);
            }

            this.screen.resetTouchSlots();
            this.refreshChatButton();
            return;
         }
         case 20:
            // Offline on tables other than type 2 and without autoPlay, the player's remaining
            // stack is added to world.gamesPlayed and zeroed before the save.
            if (!isOnline && this.tableType != 2 && !this.screen.world.autoPlay) {
               this.screen.world.gamesPlayed += this.table.seats[0].stack;
               this.table.seats[0].stack = 0;
               this.screen.world.save();
            }

            if (this.tableType != 2) {
               this.screen.world.subState = 0;
               if (isOnline) {
                  this.screen.handleEvent((short)18);
                  return;
               }

               this.screen.handleEvent((short)14);
            }
            break;
         case 35:
            this.table.reshuffle = true;
            return;
         case 37:
            this.screen.setImageByName((short)514, "chat_old");
            this.screen.showObject((short)514);
            return;
         case 55:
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
    * Type 7 carries link events: code 8 delivers a message, 9, 10 and 12 report a lost connection
    * with that code, and 15 sends the join request if not yet joined. Types 16 and 17 leave the
    * table.
    */
   public final void onEvent(int type, int code) {
      switch(type) {
      case 7:
         switch(code) {
         case 8:
            // Each incoming message starts with a type byte and a seat byte; a negative seat is
            // followed by a short, a byte and a text that is shown as the error, and the link is
            // marked disconnected.
            DataInputStream in = this.network.receive();
            if (in != null) {
               try {
                  byte messageType = in.readByte();
                  String logMessage = "incomin msg:" + messageType;
                  // Until ready, only the join reply (-10) is processed; other messages are
                  // dropped after their type byte.
                  if (!this.ready && messageType != -10) {
                     return;
                  }

                  this.screen.hideLoadingIndicator();
                  this.screen.handleEvent((short)1095);
                  byte seat = in.readByte();
                  if (seat < 0) {
                     in.readShort();
                     in.readByte();
                     String message = in.readUTF();
                     this.screen.setEventString(384, message);
                     this.screen.setEventString(634, this.screen.strings[3]);
                     this.screen.setEventString(635, "");
                     this.disconnected = true;
                     this.screen.handleEvent((short)1093);
                     return;
                  }

                  // Each accepted message refreshes mySeat, the player id and the variant, so the
                  // local seat can change with any message.
                  this.mySeat = seat;
                  this.network.playerId = in.readShort();
                  this.table.variant = in.readByte();
                  this.network.seatIndex = this.mySeat;
                  // The first accepted message starts a new round and clears readingState before
                  // dispatch.
                  if (!this.ready) {
                     this.table.nextRound();
                     this.readingState = false;
                  }

                  this.ready = true;
                  this.disconnected = false;
                  switch(messageType) {
                  case -13:
                     this.onIncomingRequest(in);
                     break;
                  case -12:
                     this.onRequestResponse(in);
                     break;
                  // Join reply: marks the table joined and resets for a fresh round before reading
                  // the full table state.
                  case -10:
                     this.joined = true;
                     this.screen.hideLoadingIndicator();
                     this.screen.handleEvent((short)1095);
                     this.table.isFirstHand = false;
                     this.table.pendingCancel = false;
                     this.table.nextRound();
                     this.onTableState(in);
                     this.ready = true;
                     this.readingState = false;
                     this.disconnected = false;
                     break;
                  case -9:
                  case -6:
                     this.onKick(in);
                     break;
                  case -8:
                     this.onChatReceived(in);
                     break;
                  case -2:
                     this.onSeatCleared(in);
                     break;
                  case 1:
                     if (this.ready) {
                        this.onPlayerUpdate(in);
                     }
                     break;
                  case 2:
                     this.onTableState(in);
                     break;
                  // Type 3 starts a new round with no active seat and then reads a table state as
                  // type 2 does.
                  case 3:
                     this.table.isFirstHand = false;
                     this.table.pendingCancel = false;
                     this.table.nextRound();
                     this.readingState = false;
                     this.table.activeSeat = -1;
                     this.onTableState(in);
                     break;
                  case 4:
                     this.onSeatStates(in);
                     break;
                  case 6:
                     this.onStateSync(in);
                     break;
                  // Type 7 zeroes seat 0's stack and swaps object 153 for object 170.
                  case 7:
                     this.table.seats[0].stack = 0;
                     this.screen.hideObject((short)153);
                     this.screen.showObject((short)170);
                     this.screen.handleEvent((short)173);
                     break;
                  default:
                     break;
                  }
               } catch (IOException e) {
               }
            }

            return;
         case 9:
            this.onConnectionLost(9);
            return;
         case 10:
            this.onConnectionLost(10);
            break;
         case 12:
            this.onConnectionLost(12);
            return;
         case 15:
            if (!this.joined) {
               this.sendMessage(-10, 0);
               return;
            }
            break;
         default:
            break;
         }

         return;
      case 16:
      // Online with a live, joined link, leaving sends -2, closes the link and shows the
      // disconnect texts; online without such a link nothing happens. Offline it opens the sit-out
      // menu.
      case 17:
         if (this.online) {
            if (this.network != null && this.network.connected && this.joined) {
               this.sendMessage(-2, 0);
               NetworkLink.shutdown();
               this.network = null;
               this.disconnected = true;
               this.screen.setEventString(384, this.screen.strings[617]);
               this.screen.setEventString(634, this.screen.strings[3]);
               this.screen.showObject((short)177);
               this.screen.setEventString(635, " ");
               this.screen.handleEvent((short)1094);
               this.screen.handleEvent((short)122);
               return;
            }
            break;
         }

         this.setWaiting(false);
         break;
      default:
         break;
      }
   }

   /**
    * Routes each key by state, in this order: disconnected, no active seat, autoPlay stages,
    * offline end of hand, chat box, request prompt, own turn, and finally the sit-out or
    * spectating menus. Keys are compared as raw code values.
    */
   public final void onKey(int key) {
      boolean isOnline = this.screen.world.rules.online;
      byte active = this.table.activeSeat;
      // Disconnected online, only 8388608, 67108864 and 131072 do anything: they send event 20,
      // which onCommand handles even with no active seat.
      if (isOnline && this.disconnected) {
         if (key == 8388608 || key == 67108864 || key == 131072) {
            this.screen.handleEvent((short)1095);
            this.screen.sendEvent((short)20);
         }

         return;
      }

      // With no active seat before stage 12, only 16777216, 2048, 33554432 and 67108864 go on,
      // unless the player is sitting out.
      if (active < 0 && this.table.stage < 12 && key != 16777216 && key != 2048 && key != 33554432 && key != 67108864 && !this.sittingOut) {
         return;
      }

      // autoPlay pauses at stages 3 and 6; a confirm key moves to 4 or 7. Only 16777216 and
      // 33554432 continue past this block.
      if (!this.sittingOut && this.screen.world.autoPlay && (this.table.stage == 3 || this.table.stage == 6)) {
         if (key == 67108864 || key == 8388608 || key == 131072) {
            if (this.table.stage == 3) {
               this.table.stage = 4;
            } else {
               this.table.stage = 7;
            }

            this.table.awaitingTap = false;
            this.screen.setEventString(634, this.screen.strings[627]);
            this.screen.showObject((short)177);
            this.screen.hideObject((short)740);
         }

         if (key != 16777216 && key != 33554432) {
            return;
         }
      }

      // Offline, once the stage reaches 12, a confirm key ends the pause and sets reshuffle.
      if (!isOnline && (key == 67108864 || key == 131072 || key == 8388608) && this.table.stage >= 12 && !this.sittingOut) {
         this.table.pauseTicks = 0;
         this.table.reshuffle = true;
         if (!isOnline) {
            this.screen.hideObject((short)177);
         }

         return;
      }

      // Offline, a confirm key while a bot is on turn in stages 4 to 11 sets dealing, which
      // shortens later bot countdowns in onEnter.
      if (active != 0 && !isOnline && (key == 67108864 || key == 131072 || key == 8388608) && !this.sittingOut && this.table.stage >= 4 && this.table.stage <= 11) {
         this.dealing = true;
         if (!isOnline) {
            this.screen.hideObject((short)177);
         }
      }

      if (this.table.stage >= 4 && this.table.stage <= 11 || key == 16777216 || key == 67108864 || key == 131072 || key == 8388608 || key == 2048 || key == 33554432 || this.sittingOut) {
         // Online with chat enabled and no request prompt up, the chat box takes the key when
         // canCheck is set, or when key 2048 arrives while it is clear.
         if (!this.sittingOut && this.screen.world.chatEnabled && !this.awaitingShowdown && isOnline && (this.canCheck || !this.canCheck && key == 2048)) {
            EditBox chatBox = null;
            short boxIndex;
            // shortData at offset 9 of object 658 holds the chat box's touch slot plus one, so 0
            // means there is no box.
            if (this.screen.activeTouchSlot != 0 && (boxIndex = this.screen.shortData[this.screen.getObjectByIndex(658) + 9]) > 0) {
               chatBox = this.screen.touchWidgets[boxIndex - 1];
            }

            // With canCheck clear, 2048 or 67108864 open the chat box unless it is seat 0's turn
            // in stages 4 to 11, and the action buttons are hidden while it is open.
            if (!this.sittingOut && isOnline && !this.canCheck && (key == 2048 || key == 67108864)
                  && (this.table.activeSeat != 0 || this.table.stage < 4 || this.table.stage > 11)) {
               this.screen.handleEvent((short)639);
               this.screen.showObject((short)658);
               if (this.online) {
                  this.screen.removeTouchSlot((short)514);
               }

               this.hideActionButtons();
               return;
            }

            // Key 16777216 closes the box, clears canCheck and actionPending, and restores the
            // action or raise buttons if seat 0 is on turn.
            if (!this.sittingOut && isOnline && this.canCheck && key == 16777216) {
               this.screen.handleEvent((short)640);
               this.screen.hideObject((short)658);
               this.canCheck = false;
               this.actionPending = false;
               this.refreshChatButton();
               if (this.table.activeSeat == 0) {
                  if (!this.raiseLocked) {
                     this.showActionButtons();
                     return;
                  }

                  if (this.raiseLocked) {
                     this.showRaiseButtons();
                  }
               }

               return;
            }

            // A confirm key while the box is open finishes editing and sends the text as a -8
            // message if it is not empty.
            if (!this.sittingOut && isOnline && this.canCheck && (key == 8388608 || key == 67108864 || key == 131072) && chatBox != null) {
               chatBox.finishEditing();
               if (chatBox.getText().length() >= 1) {
                  this.sendMessage(-8, 0);
               }
            }

            return;
         }

         // A pending request prompt takes confirm keys and 16777216 before the turn handling
         // below.
         if (!this.sittingOut && this.awaitingShowdown && (key == 8388608 || key == 16777216 || key == 67108864 || key == 131072)) {
            this.doDismissRequest(key);
            return;
         }

         // When seat 0 is not on turn, only 16777216, 33554432 and 2048 go further.
         if (active != 0 && key != 16777216 && key != 33554432 && key != 2048 && !this.sittingOut) {
            return;
         }

         if (!this.sittingOut) {
            // 16777216 and 33554432 open the sit-out menu; any other key stops here unless seat 0
            // is on turn and its seatType matches its index.
            if (key == 16777216 || key == 33554432 || active < 0 || active != this.table.seats[active].seatType) {
               if (key != 16777216 && key != 33554432) {
                  return;
               }

               this.setWaiting(false);
               return;
            }

            // The first key of a turn goes to doRaisePrompt, later ones to doCallPrompt until
            // callLocked is set; canAct must be true for either, and each prompt clears it.
            if (this.actionChoice == 0 && !this.raiseLocked) {
               if (this.canAct) {
                  this.doRaisePrompt(key);
               }

               return;
            }

            if (!this.callLocked) {
               if (this.canAct) {
                  this.doCallPrompt(key);
               }

               return;
            }
         } else if (!isOnline || !this.spectating) {
            // Sit-out menu: in state 0 the keys move through the list and act on the chosen row;
            // states 1 and 2 are dialogs closed by 16777216 or 33554432, and a confirm in state 2
            // leaves the table.
            switch(key) {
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
                  // Rows follow setWaiting's label order: 0 calls leaveTable, 1 opens the state 2
                  // dialog, 2 toggles sound, 3 opens the state 1 dialog, and rows 4 to 6 exist
                  // only with extendedMenu.
                  switch(this.list.select()) {
                  case 0:
                     this.leaveTable();
                     return;
                  case 1:
                     this.menuState = 2;
                     this.screen.showObject((short)1138);
                     this.screen.handleEvent((short)1136);
                     this.screen.hideObject((short)1003);
                     this.screen.setEventString(794, this.screen.strings[385]);
                     this.screen.setEventString(758, this.screen.strings[17]);
                     this.screen.setEventString(760, this.screen.strings[4]);
                     this.screen.setEventString(761, this.screen.strings[5]);
                     this.screen.hideObject((short)1142);
                     this.screen.hideObject((short)1143);
                     return;
                  case 2:
                     // Each toggle is saved at once and its row label swapped to match.
                     this.screen.world.soundEnabled = !this.screen.world.soundEnabled;
                     if (!this.screen.world.soundEnabled) {
                        GameEngine.stopSound();
                     }

                     this.screen.world.save();
                     this.list.labels[2] = this.screen.world.soundEnabled ? this.screen.strings[358] : this.screen.strings[359];
                     this.list.refresh();
                     return;
                  case 3:
                     this.menuState = 1;
                     this.screen.showObject((short)1138);
                     this.screen.handleEvent((short)1136);
                     this.screen.hideObject((short)1003);
                     this.screen.setEventString(794, this.screen.strings[368]);
                     this.screen.setEventString(758, this.screen.strings[366]);
                     this.screen.setEventString(760, " ");
                     this.screen.hideObject((short)1142);
                     this.screen.hideObject((short)1143);
                     return;
                  case 4:
                     this.showBuyInMenu(false);
                     this.spectating = true;
                     return;
                  case 5:
                     this.screen.world.muted = !this.screen.world.muted;
                     this.screen.world.save();
                     this.list.labels[5] = this.screen.world.muted ? this.screen.strings[329] : this.screen.strings[330];
                     this.list.refresh();
                     // The new mute setting is also sent to the server as a -15 message.
                     this.sendMessage(-15, 0);
                     return;
                  case 6:
                     this.screen.world.chatEnabled = !this.screen.world.chatEnabled;
                     this.screen.world.save();
                     this.list.labels[6] = this.screen.world.chatEnabled ? this.screen.strings[317] : this.screen.strings[318];
                     this.list.refresh();
                     if (this.screen.world.chatEnabled) {
                        this.screen.handleEvent((short)515);
                        return;
                     }

                     this.screen.handleEvent((short)516);
                     return;
                  default:
                     return;
                  }
               }

               // Confirming in state 2: online the seat's stack is added to world.onlineChips and
               // -2 is sent before the link closes; offline on tables other than type 2 without
               // autoPlay the stack goes to gamesPlayed. The next screen event depends on table
               // type and online state.
               if (this.menuState == 2) {
                  if (this.online) {
                     this.screen.world.onlineChips += this.table.seats[0].stack;
                     this.sendMessage(-2, 0);
                     NetworkLink.shutdown();
                     this.network = null;
                     this.ready = false;
                  } else if (this.tableType != 2 && !this.screen.world.autoPlay) {
                     this.screen.world.gamesPlayed += this.table.seats[0].stack;
                  }

                  this.screen.world.save();
                  GameEngine.stopSound();
                  if (this.tableType == 2) {
                     this.screen.world.subState = 0;
                     this.screen.handleEvent((short)13);
                     break;
                  }

                  this.screen.world.subState = 0;
                  if (!this.screen.world.autoPlay && this.online) {
                     this.screen.handleEvent((short)18);
                     break;
                  }

                  this.screen.handleEvent((short)14);
                  return;
               }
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
               if (this.menuState == 1) {
                  this.closeMenuA();
                  return;
               }

               if (this.menuState == 2) {
                  this.closeMenuB();
                  return;
               }

               // From the main list these keys end sitting out through leaveTable.
               this.leaveTable();
               break;
            default:
               break;
            }

            return;
         } else if (isOnline && this.spectating) {
            // Spectating list: picking a name finds the seat with that playerName, stores its id
            // in the first free (-1) entry among 25 history.ids, refreshes the list and sends -11
            // with the id.
            switch(key) {
            case 16384:
            case 536870912:
               this.list.moveUp();
               return;
            case 131072:
            case 8388608:
            case 67108864: {
               byte choice = (byte)this.list.select();
               if (choice != -1) {
                  for(int seat = 1; seat < 6; ++seat) {
                     // Names are matched as text, so two seats with the same name resolve to the
                     // lower seat.
                     if (this.menuLabels[choice].compareTo(this.table.seats[seat].playerName) == 0) {
                        int playerId = this.table.seats[seat].playerId;
                        int requestId = this.table.seats[seat].playerId;

                        for(int slot = 0; slot < 25; ++slot) {
                           if (this.history.ids[slot] == -1) {
                              this.history.ids[slot] = requestId;
                              break;
                           }
                        }

                        this.showBuyInMenu(true);
                        this.sendMessage(-11, playerId);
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
               // Backing out returns to the sit-out menu; force is passed because sittingOut is
               // set just before.
               this.spectating = false;
               this.sittingOut = true;
               this.screen.hideObject((short)907);
               this.setWaiting(true);
               return;
            default:
               break;
            }
         }

         return;
      }
   }

   /**
    * Answers the shown request. Confirm keys accept a kind 0 request (history record, -14 with
    * option 1) or just free the slot for other kinds; key 16777216 rejects a kind 0 request with
    * option 0. Afterwards, if seat 0 is not on turn, the next queued request is shown or a
    * deferred 2048 key is replayed.
    */
   private void doDismissRequest(int key) {
      switch(key) {
      case 131072:
      case 8388608:
      case 67108864:
         if (this.currentRequest.kind == 0) {
            for(int seat = 0; seat < 6; ++seat) {
               // Acts only if the sender still holds one of the six seats.
               if (this.table.seats[seat].playerId == this.currentRequest.playerId) {
                  this.requestPlayerId = this.currentRequest.playerId;
                  this.history.record(this.requestPlayerId, this.table.seats[seat].playerName);
                  this.sendMessage(-14, 1);
                  this.clearRequest(this.requestPlayerId);
                  break;
               }
            }
         } else {
            for(int slot = 0; slot < 5; ++slot) {
               if (this.requests[slot].playerId == this.currentRequest.playerId && this.requests[slot].kind == this.currentRequest.kind) {
                  this.requests[slot].kind = -1;
                  this.requests[slot].playerId = 0;
                  this.requests[slot].accepted = false;
                  this.currentRequest.kind = -1;
                  this.currentRequest.playerId = 0;
                  this.currentRequest.accepted = false;
                  break;
               }
            }
         }

         this.screen.handleEvent((short)664);
         this.awaitingShowdown = false;
         if (this.table.activeSeat != 0) {
            if (this.hasPendingRequests()) {
               this.showCallPrompt();
               return;
            }

            // A key deferred while the chat box was open is replayed once.
            if (this.actionPending) {
               this.onKey(2048);
               this.actionPending = false;
               return;
            }
         }
         break;
      // Rejection applies only to kind 0; for other kinds this key does nothing.
      case 16777216:
         if (this.currentRequest.kind == 0) {
            for(int seat = 0; seat < 6; ++seat) {
               if (this.table.seats[seat].playerId == this.requestPlayerId) {
                  this.sendMessage(-14, 0);
                  this.history.remove(this.requestPlayerId);
                  this.clearRequest(this.requestPlayerId);
                  break;
               }
            }

            this.screen.handleEvent((short)664);
            if (this.table.activeSeat != 0) {
               if (this.hasPendingRequests()) {
                  this.showCallPrompt();
                  return;
               }

               if (this.actionPending) {
                  this.onKey(2048);
                  this.actionPending = false;
               }
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Edits and confirms the amount in string slot 636: 16384 and 536870912 go back to the action
    * buttons, 65536 and 134217728 add one big blind up to the stack, 262144 and 268435456 take one
    * off but not below the call amount, and a confirm key locks the choice.
    */
   private void doCallPrompt(int key) {
      PlayerSeat mine = this.table.seats[0];
      int toCall = this.table.amountToCall(0);
      int stack = mine.stack;
      switch(key) {
      case 16384:
      case 536870912:
         this.canAct = false;
         this.screen.handleEvent((short)266);
         this.screen.setEventString(634, " ");
         this.showActionButtons();
         this.actionChoice = 0;
         return;
      case 65536:
      case 134217728: {
         this.canAct = false;
         this.screen.handleEvent((short)260);
         // Example: 400 shown, big blind 100, stack 450: 500 is capped to 450.
         int amount = GameEngine.parseNumber(this.screen.strings[636]) + this.table.bigBlind;
         if (amount > stack) {
            amount = stack;
         }

         this.screen.setEventString(636, this.screen.formatNumber(amount));
         return;
      }
      case 131072:
      case 8388608:
      case 67108864:
         this.canAct = false;
         // callLocked stops onKey from sending more keys here until the next turn clears it.
         this.callLocked = true;
         this.screen.handleEvent((short)241);
         this.hideActionButtons();
         break;
      case 262144:
      case 268435456: {
         this.canAct = false;
         this.screen.handleEvent((short)253);
         int current = GameEngine.parseNumber(this.screen.strings[636]);
         // Example: call 200, big blind 100: 400 becomes 300, while 250 drops straight to 200
         // because it is not above 300.
         int amount = current > toCall + this.table.bigBlind ? current - this.table.bigBlind : toCall;
         this.screen.setEventString(636, this.screen.formatNumber(amount));
         return;
      }
      case 1048576:
      case 1073741824:
         this.canAct = false;
         this.screen.handleEvent((short)247);
         return;
      default:
         break;
      }
   }

   /**
    * Takes the first key of a turn; each handled key sets raiseLocked and clears canAct. 16384 and
    * 536870912 put seat 0 into phase 1 and out of the hand; 65536 and 134217728 fire the bet
    * button event of every other seat with a non-zero phase; 1048576 and 1073741824 also show the
    * raise buttons.
    */
   private void doRaisePrompt(int inputKey) {
      PlayerSeat mine = this.table.seats[0];
      switch(inputKey) {
      case 16384:
      case 536870912:
         this.raiseLocked = true;
         this.canAct = false;
         this.table.seats[0].active = false;
         this.table.seats[0].phase = 1;
         this.screen.handleEvent((short)233);
         this.hideActionButtons();
         break;
      case 65536:
      case 134217728:
         this.raiseLocked = true;
         this.canAct = false;
         this.screen.handleEvent((short)226);

         for(byte seat = 0; seat < 6; ++seat) {
            if (this.table.seats[seat].phase != 0 && seat != mine.seatType) {
               this.screen.handleEvent(this.table.seats[seat].betButtonId);
            }
         }

         this.screen.handleEvent((short)151);
         return;
      case 262144:
      case 268435456:
         this.raiseLocked = true;
         this.canAct = false;
         this.screen.handleEvent((short)219);
         this.hideActionButtons();
         return;
      case 1048576:
      case 1073741824:
         this.raiseLocked = true;
         this.canAct = false;
         this.screen.handleEvent((short)212);
         this.screen.setEventString(634, this.screen.strings[3]);
         this.screen.showObject((short)177);
         this.showRaiseButtons();
         return;
      default:
         break;
      }
   }

   /**
    * Frees the first slot holding playerId together with currentRequest; if no slot matches,
    * currentRequest is left as it is.
    */
   private void clearRequest(int playerId) {
      for(int slot = 0; slot < 5; ++slot) {
         if (this.requests[slot].playerId == playerId) {
            this.currentRequest.accepted = false;
            this.currentRequest.playerId = 0;
            this.currentRequest.kind = -1;
            this.requests[slot].accepted = false;
            this.requests[slot].playerId = 0;
            this.requests[slot].kind = -1;
            return;
         }
      }

   }

   /**
    * Builds the spectating list. A seat is eligible when occupied, seated, with a positive player
    * id and not marked done in history; eligible names come first and the other occupied seats
    * follow, so setFirstVisible(eligible) divides them. refreshOnly skips the rebuild and only
    * sets the texts.
    */
   private void showBuyInMenu(boolean refreshOnly) {
      byte eligible = 0;

      for(byte seat = 1; seat < 6; ++seat) {
         if (this.table.seats[seat].inactive && this.table.seats[seat].seated && this.table.seats[seat].playerId > 0 && !this.history.isSeatDone(this.table.seats[seat].playerId)
               && !this.history.isOfferDone(this.table.seats[seat].playerId)) {
            ++eligible;
         }
      }

      // With more than 25 history entries, strings 19 and 334 are shown in place of the list.
      if (this.history.count > 25 && !refreshOnly) {
         this.screen.hideObject((short)1003);
         this.screen.setEventString(760, "");
         this.screen.setEventString(761, this.screen.strings[19]);
         this.screen.hideObject((short)909);
         this.screen.showObject((short)910);
         this.screen.setEventString(759, this.screen.strings[334]);
      } else {
         if (eligible > 0 && !refreshOnly) {
            if (this.menuLabels != null) {
               this.menuLabels = null;
               this.list.labels = null;
            }

            // Five labels are enough: the two passes together take each occupied seat among 1 to 5
            // at most once, because the second pass takes exactly the occupied seats the first
            // rejected.
            this.menuLabels = new String[5];
            byte count = 0;

            // eligible players are listed first, the rest after them
            for(byte seat = 1; seat < 6; ++seat) {
               int playerId = this.table.seats[seat].playerId;
               if (this.table.seats[seat].inactive && this.table.seats[seat].seated && this.table.seats[seat].playerId > 0 && !this.history.isOfferDone(playerId)
                     && !this.history.isSeatDone(playerId)) {
                  this.menuLabels[count] = this.table.seats[seat].playerName;
                  ++count;
               }
            }

            for(byte seat = 1; seat < 6; ++seat) {
               int playerId = this.table.seats[seat].playerId;
               if (this.table.seats[seat].inactive
                     && (!this.table.seats[seat].seated || this.table.seats[seat].playerId <= 0 || this.history.isOfferDone(playerId) || this.history.isSeatDone(playerId))) {
                  this.menuLabels[count] = this.table.seats[seat].playerName;
                  ++count;
               }
            }

            this.list.load((byte)this.slotCount, this.menuLabels, this.menuIds, count, this.menuSubIds);
            this.list.setFirstVisible(eligible);
            this.screen.setEventString(758, this.screen.strings[331]);
            this.screen.setEventString(760, this.screen.strings[332]);
            this.screen.setEventString(761, this.screen.strings[19]);
            this.screen.showObject((short)909);
            this.screen.showObject((short)910);
            return;
         }

         // No eligible player, or refreshOnly: the list is hidden and a message shown, string 625
         // when refreshOnly and 333 otherwise.
         this.screen.hideObject((short)1003);
         this.screen.setEventString(760, "");
         this.screen.setEventString(761, this.screen.strings[19]);
         this.screen.hideObject((short)909);
         this.screen.showObject((short)910);
         if (refreshOnly) {
            this.screen.setEventString(759, this.screen.strings[625]);
         } else {
            this.screen.setEventString(759, this.screen.strings[333]);
         }
      }

      this.screen.showObject((short)907);
   }

   /**
    * True when any of slots 0 to 4 holds a kind other than -1.
    */
   public final boolean hasPendingRequests() {
      boolean pending = false;

      for(int slot = 0; slot < 5; ++slot) {
         if (this.requests[slot].kind != -1) {
            pending = true;
            break;
         }
      }

      return pending;
   }

   /**
    * Shows the first queued request. The sender is looked up among seats 1 to 5; if none matches,
    * nothing is shown and the slot stays queued. Kind 0 uses strings 337 to 339, kind 1 uses 340
    * or 341 by accepted. With canCheck set the prompt goes through event 641 and actionPending is
    * set, otherwise through event 663.
    */
   public final void showCallPrompt() {
      byte seatIndex = -1;

      for(int slot = 0; slot < 5; ++slot) {
         if (this.requests[slot].kind != -1) {
            this.requestPlayerId = this.requests[slot].playerId;
            this.currentRequest = this.requests[slot];

            for(byte seat = 1; seat < 6; ++seat) {
               if (this.table.seats[seat].playerId == this.requestPlayerId) {
                  seatIndex = seat;
                  break;
               }
            }
            break;
         }
      }

      if (this.requestPlayerId != -1 && seatIndex != -1) {
         if (this.currentRequest.kind == 0) {
            String text = this.table.seats[seatIndex].playerName + " " + this.screen.strings[337];
            this.screen.setEventString(662, text);
            this.screen.setEventString(660, this.screen.strings[338]);
            this.screen.setEventString(661, this.screen.strings[339]);
            if (!this.canCheck) {
               this.screen.handleEvent((short)663);
               return;
            }

            this.screen.handleEvent((short)641);
            this.actionPending = true;
         } else {
            String text;
            if (this.currentRequest.accepted) {
               text = this.table.seats[seatIndex].playerName + " " + this.screen.strings[340];
            } else {
               text = this.table.seats[seatIndex].playerName + " " + this.screen.strings[341];
            }

            this.screen.setEventString(660, this.screen.strings[3]);
            this.screen.setEventString(661, " ");
            this.screen.setEventString(662, text);
            if (this.canCheck) {
               this.screen.handleEvent((short)641);
               this.actionPending = true;
               return;
            }

            this.screen.handleEvent((short)663);
         }
      }

   }

   /**
    * Re-adds the chat touch slot after touch slots are reset; offline there is no chat slot.
    */
   private void refreshChatButton() {
      if (this.online) {
         this.screen.addTouchSlot((short)514, (short)63);
      }

   }

   /**
    * Calls hideActionButtons first so only one button set is registered at a time;
    * showRaiseButtons uses a different set of four plus a fifth slot (255).
    */
   private void showActionButtons() {
      this.hideActionButtons();
      this.screen.vkEnabled = true;
      this.screen.addTouchSlot((short)209, (short)58);
      this.screen.addTouchSlot((short)215, (short)60);
      this.screen.addTouchSlot((short)222, (short)61);
      this.screen.addTouchSlot((short)229, (short)59);
   }

   private void showRaiseButtons() {
      this.hideActionButtons();
      this.screen.vkEnabled = true;
      this.screen.addTouchSlot((short)243, (short)58);
      this.screen.addTouchSlot((short)250, (short)60);
      this.screen.addTouchSlot((short)257, (short)61);
      this.screen.addTouchSlot((short)262, (short)59);
      this.screen.addTouchSlot((short)255, (short)64);
   }

   /**
    * Removes all nine slots of both sets and turns vkEnabled off.
    */
   private void hideActionButtons() {
      this.screen.vkEnabled = false;
      this.screen.removeTouchSlot((short)243);
      this.screen.removeTouchSlot((short)250);
      this.screen.removeTouchSlot((short)257);
      this.screen.removeTouchSlot((short)262);
      this.screen.removeTouchSlot((short)255);
      this.screen.removeTouchSlot((short)209);
      this.screen.removeTouchSlot((short)215);
      this.screen.removeTouchSlot((short)222);
      this.screen.removeTouchSlot((short)229);
   }

   /**
    * Opens the sit-out menu; a second call while sitting out is ignored unless force is set.
    */
   public final void setWaiting(boolean force) {
      if (this.sittingOut && !force) {
         return;
      }

      this.screen.resetTouchSlots();
      this.sittingOut = true;
      this.spectating = false;
      boolean extended = this.screen.world.extendedMenu;
      // Seven rows with extendedMenu, otherwise four.
      int itemCount = extended ? 7 : 4;
      this.screen.handleEvent((short)1095);
      this.screen.keysHeld = false;
      GameEngine.stopSound();
      if (this.menuLabels != null) {
         this.menuLabels = null;
      }

      this.menuLabels = new String[itemCount];
      this.menuLabels[0] = this.screen.strings[16];
      this.menuLabels[1] = this.screen.strings[17];
      this.menuLabels[2] = this.screen.world.soundEnabled ? this.screen.strings[358] : this.screen.strings[359];
      this.menuLabels[3] = this.screen.strings[366];
      if (extended) {
         this.menuLabels[4] = this.screen.strings[328];
         this.menuLabels[5] = this.screen.world.muted ? this.screen.strings[329] : this.screen.strings[330];
         this.menuLabels[6] = this.screen.world.chatEnabled ? this.screen.strings[317] : this.screen.strings[318];
      }

      // menuIds is sized by slotCount and gets ids 1026 to 1029, plus 1030 when there are more
      // than four rows; it is built once and kept until leaveTable drops it.
      if (this.menuIds == null) {
         this.menuIds = new short[this.slotCount];
         this.menuIds[0] = 1026;
         this.menuIds[1] = 1027;
         this.menuIds[2] = 1028;
         this.menuIds[3] = 1029;
         if (this.slotCount > 4) {
            this.menuIds[4] = 1030;
         }
      }

      if (this.menuSubIds == null) {
         this.menuSubIds = new short[2];
         this.menuSubIds[0] = 1014;
         this.menuSubIds[1] = 1019;
      }

      // The list object is created once and reused until leaveTable drops it.
      if (this.list == null) {
         this.list = new ScrollPicker(this.screen);
      }

      this.list.load((byte)this.slotCount, this.menuLabels, this.menuIds, (byte)itemCount, this.menuSubIds);
      // setFirstVisible gets the row count here, while showBuyInMenu passes its eligible count.
      this.list.setFirstVisible(itemCount);
      this.screen.setEventString(758, this.screen.strings[18]);
      this.screen.showObject((short)895);
      this.screen.showObject((short)1014);
      this.screen.showObject((short)1019);
      this.screen.showObject((short)1003);
      this.screen.handleEvent((short)1011);
      this.screen.setEventString(760, this.screen.strings[3]);
      this.screen.setEventString(761, this.screen.strings[19]);
      this.screen.showObject((short)909);
      this.screen.showObject((short)910);
   }

   /**
    * Returns from a dialog to the main list in state 0: resets the headline texts, frees the
    * widget in activeSubSlot and zeroes shortData at offset 11 of object 1144; closeMenuB also
    * restores string 761.
    */
   private void closeMenuA() {
      this.menuState = 0;
      this.screen.setEventString(794, " ");
      this.screen.handleEvent((short)1140);
      this.screen.setEventString(758, this.screen.strings[18]);
      this.screen.setEventString(760, this.screen.strings[3]);
      if (this.screen.activeSubSlot > 0) {
         this.screen.menuWidgets[this.screen.activeSubSlot - 1] = null;
      }

      this.screen.shortData[this.screen.getObjectByIndex(1144) + 11] = 0;
      this.screen.showObject((short)1003);
   }

   private void closeMenuB() {
      this.menuState = 0;
      this.screen.setEventString(794, " ");
      this.screen.handleEvent((short)1140);
      this.screen.setEventString(758, this.screen.strings[18]);
      this.screen.setEventString(760, this.screen.strings[3]);
      this.screen.setEventString(761, this.screen.strings[19]);
      if (this.screen.activeSubSlot > 0) {
         this.screen.menuWidgets[this.screen.activeSubSlot - 1] = null;
      }

      this.screen.shortData[this.screen.getObjectByIndex(1144) + 11] = 0;
      this.screen.showObject((short)1003);
   }

   /**
    * Ends sitting out: closes any open dialog, restores the action or raise buttons if seat 0 is
    * on turn, hides the menu and drops its list and arrays. Online, a missing seat (mySeat -1)
    * fires event 1094, and a lost link runs the lost-connection steps.
    */
   public final void leaveTable() {
      if (this.menuState == 1) {
         this.closeMenuA();
      } else if (this.menuState == 2) {
         this.closeMenuB();
      }

      this.sittingOut = false;
      this.spectating = true;
      this.screen.keysHeld = true;
      this.screen.resetTouchSlots();
      this.refreshChatButton();
      if (this.table.activeSeat == 0) {
         if (!this.raiseLocked) {
            this.showActionButtons();
         } else if (this.raiseLocked) {
            this.showRaiseButtons();
         }
      }

      this.screen.setEventString(758, "");
      this.screen.triggerSpecialEvent((short)1011);
      this.screen.hideObject((short)895);
      this.screen.hideObject((short)1003);
      this.screen.setEventString(760, " ");
      this.screen.setEventString(761, " ");
      this.screen.hideObject((short)907);
      if (this.list != null) {
         this.list = null;
      }

      if (this.menuLabels != null) {
         this.menuLabels = null;
      }

      if (this.menuIds != null) {
         this.menuIds = null;
      }

      if (this.menuSubIds != null) {
         this.menuSubIds = null;
      }

      if (this.mySeat == -1 && this.online) {
         this.screen.handleEvent((short)1094);
         return;
      }

      if (this.online && this.disconnected) {
         this.onConnectionLost(0);
      }

   }

   /**
    * Seats a bot with a random name that no other occupied seat among 1 to 5 holds, drawing again
    * on any clash; in Phil mode on table type 0 the name is "Phil" and a matching icon is set.
    */
   private void seatPlayer(byte seat, int stack) {
      String name;
      if (!this.screen.world.rules.philMode || this.tableType != 0) {
         boolean duplicate;
         do {
            duplicate = false;
            name = this.randomName();

            for(byte other = 1; other < 6; ++other) {
               if (other != seat && this.table.seats[other].inactive && name.equals(this.table.seats[other].playerName)) {
                  duplicate = true;
                  break;
               }
            }
         } while(duplicate);
      } else {
         name = "Phil";
      }

      this.table.seats[seat].sit(name, (byte)2, stack, -1);
      if (this.screen.world.rules.philMode && this.tableType == 0) {
         this.screen.setImageByName((short)304, "phil_player_icon");
      }

   }

   /**
    * Draws names until one is at most 8 characters; the starting length of 11 forces at least one
    * draw. Each draw is a prefix plus either the drawn number, when it is below 50, or a suffix. A
    * 6-letter prefix with 42 gives 8 characters and is kept; with a 4-letter suffix it gives 10
    * and another draw follows.
    */
   public final String randomName() {
      BaseWidget widget = new BaseWidget(this.screen);
      String name = "";

      for(byte length = 11; length > 8; length = (byte)name.length()) {
         byte prefixIndex = (byte)CardUtils.next(33);
         String prefix = widget.namePrefixes[prefixIndex];
         byte number = (byte)CardUtils.next(100);
         if (number < 50) {
            name = prefix + number;
         } else {
            byte suffixIndex = (byte)CardUtils.next(21);
            name = prefix + widget.nameSuffixes[suffixIndex];
         }
      }

      return name;
   }

   // converts a server seat number into a seat relative to this player
   private int seatOffset(int serverSeat) {
      // Example with mySeat 2: server seat 0 gives -2 and then 4, server seat 5 gives 3, and
      // server seat 2 gives 0, so the local player is always seat 0. With mySeat -1 the result is
      // one more than the server seat, so 5 maps to 6, which callers reject by checking the range
      // 0 to 5.
      int offset = serverSeat - this.mySeat;
      if (offset < 0) {
         offset = 6 - Math.abs(offset);
      }

      return offset;
   }

   /**
    * Closes the link, then reads a message and the player's chip balance and saves it; the message
    * is shown only if the table was not already disconnected.
    */
   private void onKick(DataInputStream in) {
      if (this.network != null) {
         NetworkLink.shutdown();
         this.network = null;
      }

      this.screen.hideObject((short)153);
      String message = null;

      try {
         message = in.readUTF();
         this.screen.world.onlineChips = in.readInt();
         this.screen.world.save();
      } catch (IOException e) {
      }

      if (this.disconnected) {
         return;
      }

      this.disconnected = true;
      this.screen.setEventString(384, message);
      this.screen.setEventString(634, this.screen.strings[3]);
      this.screen.showObject((short)177);
      this.screen.setEventString(635, " ");
      this.screen.handleEvent((short)1093);
   }

   /**
    * Empties the seat named by the server and hides its images; seat 0 and out-of-range values are
    * ignored, so the local seat is never cleared this way.
    */
   private void onSeatCleared(DataInputStream in) {
      int seat = -1;

      try {
         seat = this.seatOffset(in.readByte());
      } catch (IOException e) {
      }

      if (seat > 0 && seat < 6) {
         PlayerSeat player = this.table.seats[seat];
         player.inactive = false;
         player.active = false;
         player.redraw(true);
         this.screen.hideObject(player.dealtCardsId);
         this.screen.hideObject(player.seatFrameId);
         this.screen.hideObject(player.seatIconId);
         this.screen.hideObject(player.seatStateId);
      }

   }

   /**
    * Reads a full table snapshot: players, stage, dealer and blinds, pot, board cards and, from
    * stage 2, dealt cards. Each seat read is marked pending, and afterwards any active seat
    * missing from the snapshot is removed once the stage is past 2. table.stage is replaced last,
    * so the checks inside compare against the old stage.
    */
   private void onTableState(DataInputStream in) {
      byte stage = -1;
      byte previousStage = this.table.stage;

      for(byte seat = 0; seat < 6; ++seat) {
         this.table.seats[seat].pending = false;
      }

      try {
         this.seatOffset(in.readByte());
         byte playerCount = in.readByte();

         for(byte n = 0; n < playerCount; ++n) {
            int seat = this.seatOffset(in.readByte());
            // Unknown seats are skipped field by field: the name, then 15 bytes for the active
            // flag (1), stack (4), bet (4), icon (1), id (4) and seated flag (1).
            if (seat < 0 || seat >= 6) {
               in.readUTF();
               in.readFully(new byte[15]);
               continue;
            }

            PlayerSeat player = this.table.seats[seat];
            String name = in.readUTF();
            byte activeFlag = in.readByte();
            // Seat 0 keeps its own active flag; only other seats take it from the server.
            if (seat != 0) {
               player.active = activeFlag == 1;
            }

            player.stack = in.readInt();
            player.roundBet = in.readInt();
            player.iconIndex = in.readByte();
            // An empty seat is taken with the received name and icon, and its seatType is set to
            // the seat index.
            if (!player.inactive) {
               player.inactive = true;
               player.sit(name, (byte)2, player.stack, player.iconIndex);
               player.seatType = (byte)seat;
            }

            player.pending = true;
            player.playerId = in.readInt();
            player.seated = in.readByte() == 1;
            if (this.table.stage == 15) {
               player.redraw(true);
            }
         }

         stage = in.readByte();
         // Coming from stage 12 or later into stages 2 to 11 starts a new round.
         if (previousStage >= 12 && stage > 1 && stage <= 11) {
            this.table.nextRound();
            this.readingState = false;
         }

         int dealer = this.seatOffset(in.readByte());
         this.table.resultAmount = in.readInt();
         int smallSeat = this.seatOffset(in.readByte());
         int smallBlind = in.readInt();
         this.table.smallBlind = smallBlind;
         int bigSeat = this.seatOffset(in.readByte());
         int bigBlind = in.readInt();
         this.table.bigBlind = bigBlind;
         int pot = in.readInt();
         if (stage == 1) {
            String blinds = this.screen.formatNumber(smallBlind) + " / " + this.screen.formatNumber(bigBlind);
            this.screen.setEventString(423, blinds);
            this.screen.handleEvent((short)151);
         }

         if (dealer >= 0 && dealer < 6) {
            this.screen.setImageByName(this.table.seats[dealer].dealtCardsId, "dealer_marker");
            this.screen.showObject(this.table.seats[dealer].dealtCardsId);
            if (this.table.seats[dealer].phase != 1) {
               this.table.seats[dealer].active = true;
            }
         }

         // Blinds are posted locally only at stage 0 for a seat in phase 0, which then moves to
         // phase 8 so it is not posted twice; a short stack posts all it has, so a small blind of
         // 50 with 30 left commits 30. The small blind is skipped when it shares a seat with the
         // big blind.
         if (smallSeat != bigSeat && smallSeat > -1 && smallSeat < 6) {
            PlayerSeat player = this.table.seats[smallSeat];
            if (player.phase != 1) {
               player.active = true;
            }

            if (player.inactive && player.active) {
               this.screen.setImageByName(player.dealtCardsId, "small_blind_icon");
               this.screen.showObject(player.dealtCardsId);
               if (stage == 0 && player.phase != 8 && player.phase == 0) {
                  player.phase = 8;
                  if (player.stack >= smallBlind) {
                     player.commitBet(smallBlind);
                  } else {
                     player.commitBet(player.stack);
                  }
               }
            }
         }

         if (bigSeat > -1 && bigSeat < 6) {
            PlayerSeat player = this.table.seats[bigSeat];
            if (player.phase != 1) {
               player.active = true;
            }

            if (player.inactive && player.active) {
               this.screen.setImageByName(player.dealtCardsId, "big_blind_icon");
               this.screen.showObject(player.dealtCardsId);
               if (stage == 0 && player.phase != 8 && player.phase == 0) {
                  player.phase = 8;
                  if (player.stack >= bigBlind) {
                     player.commitBet(bigBlind);
                  } else {
                     player.commitBet(player.stack);
                  }
               }
            }
         }

         this.table.highBet = pot;
         this.screen.setEventString(631, this.screen.formatNumber(pot));
         byte boardCount = in.readByte();
         // Only cards past those already on the board are added: with 3 shown and 4 received, only
         // the fourth is added.
         if (stage > 0 && boardCount > 0) {
            for(byte card = 0; card < boardCount; ++card) {
               byte value = in.readByte();
               if (card >= this.table.board.cardCount) {
                  this.table.board.addCard(value, true);
               }
            }
         }

         if (stage >= 2) {
            byte handCount = in.readByte();

            for(byte n = 0; n < handCount; ++n) {
               int seat = this.seatOffset(in.readByte());
               byte cardCount = in.readByte();
               if (seat >= 0 && seat < 6) {
                  PlayerSeat player = this.table.seats[seat];
                  player.pending = true;

                  for(int card = 0; card < cardCount; ++card) {
                     byte value = in.readByte();
                     // A received card is added only past the cards already dealt, to an active
                     // seat that has not folded (phase 1) and has a turn index, while the old
                     // stage is 11 or less.
                     if (card >= player.cardsDealt && player.active && player.phase != 1 && player.turnIndex >= 0 && this.table.stage <= 11) {
                        player.addCard(value, true);
                     }
                  }
               }
            }
         }
      } catch (IOException e) {
      }

      for(byte seat = 0; seat < 6; ++seat) {
         PlayerSeat player = this.table.seats[seat];
         // A seat active locally but missing from the snapshot is emptied, and an event chosen by
         // its seatType (0 to 5) is fired.
         if (!player.pending && stage > 2 && player.active) {
            player.active = false;
            player.inactive = false;
            switch(player.seatType) {
            case 0:
               player.engine.handleEvent((short)483);
               break;
            case 1:
               player.engine.handleEvent((short)396);
               break;
            case 2:
               player.engine.handleEvent((short)312);
               break;
            case 3:
               player.engine.handleEvent((short)270);
               break;
            case 4:
               player.engine.handleEvent((short)354);
               break;
            case 5:
               player.engine.handleEvent((short)439);
               break;
            default:
               break;
            }
         }

         if (!player.inactive) {
            player.showTurn();
         }
      }

      // Object 153 stays visible only at stage 15.
      if (stage != 15) {
         this.screen.hideObject((short)153);
      }

      this.table.stage = stage;
   }

   /**
    * Applies a turn update: flag bits, stage, pot, active seat, per-seat pots, and phase, bet and
    * stack for each listed seat. An update with a stage above 11 is dropped after its first three
    * fields.
    */
   private void onPlayerUpdate(DataInputStream in) {
      try {
         byte flags = in.readByte();
         // Bit 4 sets allowRaise, bit 2 actionRequired and bit 1 isFirstHand; flags 6 sets the
         // first two and clears isFirstHand.
         this.table.allowRaise = (flags & 4) != 0;
         this.table.actionRequired = (flags & 2) != 0;
         this.table.isFirstHand = (flags & 1) != 0;
         byte stage = in.readByte();
         int delay = in.readInt();
         if (stage > 11) {
            return;
         }

         boolean skipTurn = in.readByte() == 1;
         byte playersLeft = in.readByte();
         this.table.pot = in.readInt();
         int active = this.seatOffset(in.readByte());
         this.table.resultAmount = in.readInt();
         int me = this.seatOffset(this.mySeat);
         // A turn is handed out only when the seat does not already hold it, no skip is asked,
         // more than one player is left, no delay is pending, the seat has at least two cards, and
         // the stage is 4, 7, 9 or 11.
         if (active >= 0 && active < 6 && !this.table.seats[active].hasTurn && !skipTurn && playersLeft > 1 && delay <= 0 && this.table.seats[active].cardsDealt >= 2
               && (stage == 4 || stage == 7 || stage == 9 || stage == 11)) {
            // If the chat box is open when this player's turn arrives, the turn is deferred
            // through actionPending.
            if (active == me && this.canCheck) {
               this.actionPending = true;
            }

            if (active == me && this.awaitingShowdown) {
               this.awaitingShowdown = false;
               this.screen.handleEvent((short)664);
            }

            this.table.activeSeat = (byte)active;
            PlayerSeat player = this.table.seats[this.table.activeSeat];
            player.finishHand();
            player.hasTurn = true;
            if (this.table.activeSeat == this.seatOffset(this.mySeat)) {
               this.raiseLocked = false;
               this.callLocked = false;
               this.actionChoice = 0;
               this.screen.setEventString(423, this.screen.strings[9] + " " + this.screen.formatNumber(this.table.resultAmount));
               this.screen.handleEvent((short)151);
               if (this.table.resultAmount == 0) {
                  this.screen.setEventString(803, this.screen.strings[10]);
                  this.screen.setEventString(802, this.screen.strings[799]);
               } else if (this.table.resultAmount > 0) {
                  this.screen.setEventString(803, this.screen.strings[9]);
                  this.screen.setEventString(802, this.screen.strings[11]);
               }

               this.showActionButtons();
            } else {
               this.screen.hideObject((short)202);
               this.hideActionButtons();
            }
         } else if (active >= 0 && active < 6) {
            // Otherwise only activeSeat moves, without starting a turn.
            this.table.activeSeat = (byte)active;
         }

         // Only the active seat keeps hasTurn, so a repeated update does not start the same turn
         // twice.
         for(byte seat = 0; seat < 6; ++seat) {
            if (seat != this.table.activeSeat) {
               this.table.seats[seat].hasTurn = false;
            }
         }

         this.table.stage = stage;
         int pot = in.readInt();
         this.table.highBet = pot;
         this.screen.setEventString(631, this.screen.formatNumber(pot));
         this.table.actionCount = in.readByte();

         for(byte seat = 0; seat < 6; ++seat) {
            this.table.seatPots[seat] = in.readInt();
         }

         int lastBet = -1;
         int actor = this.seatOffset(in.readByte());
         byte updateCount = in.readByte();

         for(byte n = 0; n < updateCount; ++n) {
            int seat = this.seatOffset(in.readByte());
            // Skips 9 bytes for an unknown seat: phase (1), bet (4) and stack (4).
            if (seat < 0 || seat >= 6) {
               in.readFully(new byte[9]);
               continue;
            }

            byte phase = in.readByte();
            int bet = in.readInt();
            int stack = in.readInt();
            PlayerSeat player = this.table.seats[seat];
            player.phase = phase;
            if (seat == actor) {
               lastBet = bet;
            }

            player.stack = stack;
            this.screen.setEventString(player.stackLabelId, this.screen.formatNumber(player.stack));
         }

         // The last actor's bet is applied once: only when the actor differs from lastActor, is
         // not in phase 8 (set when a blind is posted), holds its seat and no delay is pending.
         // Bets are committed from stage 4 on, and phase 1 or a negative bet folds the seat.
         if (actor != this.table.lastActor && actor >= 0 && actor < 6 && this.table.seats[actor].phase != 8 && this.table.seats[actor].inactive && delay <= 0) {
            PlayerSeat player = this.table.seats[actor];
            if (stage >= 4) {
               player.commitBet(lastBet);
            }

            if (player.phase == 1 || lastBet < 0) {
               player.fold();
               player.redraw(true);
            }

            // When the actor is this player, the turn UI is taken down and a queued request or a
            // deferred key is handled.
            if (actor == this.seatOffset(this.mySeat)) {
               this.screen.hideObject((short)202);
               this.screen.hideObject((short)235);
               if (this.hasPendingRequests()) {
                  this.showCallPrompt();
               } else if (this.actionPending) {
                  this.actionPending = false;
                  this.onKey(2048);
               }

               this.hideActionButtons();
            }
         }

         this.table.lastActor = (byte)actor;
      } catch (IOException e) {
      }

   }

   /**
    * Reads showdown results once per round, since readingState blocks repeats until a new round or
    * a read error clears it. At stage 12 each listed seat gets its showdown flag, action count and
    * five revealed cards; revealHands then runs at any stage.
    */
   private void onSeatStates(DataInputStream in) {
      if (this.readingState) {
         return;
      }

      this.readingState = true;

      try {
         byte stage = in.readByte();
         byte count = in.readByte();
         if (!this.table.recording && !this.online) {
            return;
         }

         if (stage == 12) {
            for(byte seat = 0; seat < 6; ++seat) {
               this.table.seats[seat].showdown = false;
               this.table.seats[seat].actionsTaken = 0;
            }

            for(byte n = 0; n < count; ++n) {
               byte seat = (byte)this.seatOffset(in.readByte());
               if (seat < 0 || seat >= 6) {
                  // Skips 10 bytes for an unknown seat: showdown flag (1), action count (4) and
                  // five cards.
                  in.readFully(new byte[10]);
                  continue;
               }

               this.table.seats[seat].showdown = in.readByte() == 1;
               this.table.seats[seat].actionsTaken = in.readInt();

               for(byte card = 0; card < 5; ++card) {
                  this.table.seats[seat].revealed[card] = in.readByte();
               }
            }

            this.table.stage = 12;
         }

         this.table.revealHands();
      } catch (IOException e) {
         this.readingState = false;
      }

   }

   /**
    * At stage 15 clears the board and every occupied seat's cards and phase, then reads the pause
    * length, the pot and each listed seat's result: active and showdown flags, five revealed
    * cards, hand rank and five kickers.
    */
   private void onStateSync(DataInputStream in) {
      try {
         byte stage = in.readByte();
         if (stage == 15) {
            if (!this.sittingOut) {
               this.screen.showObject((short)153);
            }

            this.table.board.reset();

            for(int seat = 0; seat < 6; ++seat) {
               PlayerSeat player = this.table.seats[seat];
               if (player.inactive) {
                  this.screen.hideObject(player.cardOneId);
                  this.screen.hideObject(player.cardOneBackId);
                  this.screen.hideObject(player.seatHideA);
                  this.screen.hideObject(player.cardTwoId);
                  this.screen.hideObject(player.cardTwoBackId);
                  this.screen.hideObject(player.seatHideB);
                  player.cardsDealt = 0;
                  player.playerCards[0] = -1;
                  player.playerCards[1] = -1;
                  player.phase = 0;
               }
            }

            this.table.stage = stage;
            this.table.pauseTicks = in.readInt();
            int pot = in.readInt();
            this.table.highBet = pot;
            this.screen.setEventString(631, this.screen.formatNumber(pot));
            byte count = in.readByte();

            for(byte n = 0; n < count; ++n) {
               byte seat = (byte)this.seatOffset(in.readByte());
               if (seat < 0 || seat >= 6) {
                  // Skips 13 bytes for an unknown seat: two flags, five cards, the rank and five
                  // kickers.
                  in.readFully(new byte[13]);
                  continue;
               }

               PlayerSeat player = this.table.seats[seat];
               player.active = in.readByte() == 1;
               player.showdown = in.readByte() == 1;

               for(byte card = 0; card < 5; ++card) {
                  player.revealed[card] = in.readByte();
               }

               player.hand.rankValue = in.readByte();

               for(byte card = 0; card < 5; ++card) {
                  player.hand.kickers[card] = in.readByte();
               }
            }
         }

         this.table.payoutWinners();   // the winner panel (153) from the results just read; refreshState only recounts turn flags
      } catch (IOException e) {
      }

   }

   /**
    * Ignored unless chat is enabled and the rules are online.
    */
   private void onChatReceived(DataInputStream in) {
      if (in != null && this.screen.world.chatEnabled && this.screen.world.rules.online) {
         this.screen.handleEvent((short)78);

         try {
            byte seat = (byte)this.seatOffset(in.readByte());
            if (seat < 0 || seat >= 6) {
               return;
            }

            String name = this.table.seats[seat].playerName + ": ";
            String message = in.readUTF();

            // scroll older lines up by one
            for(int line = this.chatLineCount - 1; line >= 0; --line) {
               if (line > 0) {
                  this.screen.setEventString(this.chatNameIds[line], this.screen.strings[this.chatNameIds[line - 1]]);
                  this.screen.setEventString(this.chatMessageIds[line], this.screen.strings[this.chatMessageIds[line - 1]]);
               }
            }

            this.screen.setEventString(this.chatNameIds[0], name);
            this.screen.setEventString(this.chatMessageIds[0], message);
            this.screen.setImageByName((short)514, "chat_new");
            this.screen.showObject((short)514);
         } catch (IOException e) {
         }
      }
   }

   /**
    * Queues a request addressed to this player's id as kind 0 in the first free slot; repeated
    * senders are ignored for the visit, and with all five slots busy the request is dropped. The
    * prompt shows at once unless another prompt is up or seat 0 is on turn.
    */
   private void onIncomingRequest(DataInputStream in) {
      try {
         int targetId = in.readInt();
         this.seatOffset(in.readInt());
         int senderId = in.readInt();
         if (this.table.seats[0].playerId != targetId) {
            return;
         }

         if (!this.seenRequests.contains(new Integer(senderId))) {
            this.seenRequests.addElement(new Integer(senderId));

            for(int slot = 0; slot < 5; ++slot) {
               if (this.requests[slot].kind == -1) {
                  this.requests[slot].kind = 0;
                  this.requests[slot].playerId = senderId;
                  this.requests[slot].accepted = false;
                  break;
               }
            }

            if (this.hasPendingRequests() && !this.awaitingShowdown && this.table.activeSeat != 0) {
               this.showCallPrompt();
            }
         }
      } catch (IOException e) {
      }
   }

   /**
    * Queues another player's answer as kind 1; accepted == 1 records them in history, any other
    * value removes them. Answers from an id not seated at any of the six seats are dropped, as are
    * repeats.
    */
   private void onRequestResponse(DataInputStream in) {
      if (in == null) {
         return;
      }

      try {
         int targetId = in.readInt();
         int accepted = in.readInt();
         this.seatOffset(in.readInt());
         int responderId = in.readInt();
         if (this.table.seats[0].playerId != targetId) {
            return;
         }

         if (!this.seenOffers.contains(new Integer(responderId))) {
            this.seenOffers.addElement(new Integer(responderId));
            PlayerSeat responder = null;

            // responder ends null when no seat matches: each mismatch nulls it before the next
            // step, and once seat reaches 6 the bound check ends the loop before another
            // assignment.
            for(int seat = 0; seat < 6 && (responder = this.table.seats[seat]).playerId != responderId; ++seat) {
               responder = null;
            }

            if (responder == null) {
               return;
            }

            for(int slot = 0; slot < 5; ++slot) {
               if (this.requests[slot].kind != -1) {
                  continue;
               }

               this.requests[slot].kind = 1;
               this.requests[slot].playerId = responderId;
               if (accepted == 1) {
                  this.requests[slot].accepted = true;
                  this.history.record(responderId, responder.playerName);
               } else {
                  this.requests[slot].accepted = false;
                  this.history.remove(responderId);
               }
               break;
            }

            if (this.hasPendingRequests() && !this.awaitingShowdown && this.table.activeSeat != 0) {
               this.showCallPrompt();
            }
         }
      } catch (IOException e) {
      }
   }

   /**
    * Marks the link lost, sends -2 if a link object exists, shows the code and any link error, and
    * refunds chips: the variant's starting stack when no seat was ever assigned, otherwise seat
    * 0's stack, which is then zeroed and saved.
    */
   private void onConnectionLost(int code) {
      String message = "Lost network connection. Code:" + code;
      this.screen.hideLoadingIndicator();
      this.disconnected = true;
      if (this.network != null) {
         message = message + this.network.getError();
         this.sendMessage(-2, 0);
         NetworkLink.shutdown();
         this.network = null;
      }

      this.screen.handleEvent((short)664);
      this.screen.handleEvent((short)640);
      this.screen.setEventString(634, this.screen.strings[3]);
      this.screen.showObject((short)177);
      this.screen.setEventString(635, " ");
      this.screen.setEventString(384, message);
      if (this.mySeat == -1) {
         BaseWidget widget = new BaseWidget(this.screen);
         this.screen.world.onlineChips += widget.startingStacks[this.screen.world.rules.variant];
      } else {
         this.screen.world.onlineChips += this.table.seats[0].stack;
      }

      this.table.seats[0].stack = 0;
      this.screen.world.save();
      this.screen.handleEvent((short)1093);
      this.screen.handleEvent((short)122);
   }

   /**
    * Encodes one message into a new buffer and sends it; nothing is sent offline, and before ready
    * only -10 goes out. Each message starts with its type written as an int.
    */
   private void sendMessage(int type, int option) {
      int amount = -1;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
      DataOutputStream out = new DataOutputStream(buffer);

      try {
         if (!this.online) {
            return;
         }

         if (!this.ready && type != -10) {
            return;
         }

         switch(type) {
         case -15:
            out.writeInt(-15);
            out.writeInt(this.screen.world.muted ? 1 : 0);
            out.writeInt(this.mySeat);
            out.writeInt(this.table.seats[0].playerId);
            this.network.send(buffer.toByteArray(), false);
            return;
         case -14:
            // -14 answers a request (option 1 accepts, 0 rejects) and carries mySeat, the player's
            // own id and requestPlayerId.
            if (this.requestPlayerId < 0) {
               return;
            }

            out.writeInt(-14);
            out.writeInt(option);
            out.writeInt(this.mySeat);
            out.writeInt(this.table.seats[0].playerId);
            out.writeInt(this.requestPlayerId);
            this.network.send(buffer.toByteArray(), false);
            return;
         case -11:
            out.writeInt(-11);
            out.writeInt(option);
            out.writeInt(this.mySeat);
            out.writeInt(this.table.seats[0].playerId);
            this.network.send(buffer.toByteArray(), false);
            return;
         // The join message carries avatar id, name, icon (with the same 9999 fallback as the
         // constructor) and mute flag.
         case -10:
            out.writeInt(-10);
            out.writeShort(this.screen.world.avatarId);
            out.writeUTF(this.screen.world.playerName);
            if (this.screen.world.savedIcon != 9999) {
               out.writeShort(this.screen.world.savedIcon);
            } else {
               out.writeShort(this.screen.world.chosenIcon);
            }

            out.writeByte((byte)(this.screen.world.muted ? 1 : 0));
            this.network.send(buffer.toByteArray(), false);
            return;
         case -8: {
            // The chat box is found through shortData offset 9 of object 658, minus one; an empty
            // text sends nothing, and a sent text clears the box.
            EditBox chatBox = this.screen.touchWidgets[this.screen.shortData[this.screen.getObjectByIndex(658) + 9] - 1];
            if (chatBox == null) {
               return;
            }

            String text = chatBox.getText();
            if (text.length() > 0) {
               out.writeInt(-8);
               out.writeByte(this.mySeat);
               out.writeInt(++this.chatSeq);
               out.writeUTF(text);
               this.network.send(buffer.toByteArray(), false);
               chatBox.setText("");
            }

            return;
         }
         case -2:
            out.writeInt(-2);
            this.network.send(buffer.toByteArray(), false);
            return;
         // Action message: type 1, a sequence number and an amount picked by option from the
         // active seat: 1 gives -1, 3 the call amount, 4 the call total minus the round bet, 5 and
         // 6 the roundBet, 7 the stack, and any other option -1.
         case 1: {
            int callTotal = this.table.resultAmount;
            int roundBet = this.table.seats[this.table.activeSeat].roundBet;
            switch(option) {
            case 1:
               amount = -1;
               break;
            case 3:
               amount = this.table.amountToCall(this.table.activeSeat);
               break;
            case 4:
               amount = callTotal - roundBet;
               break;
            case 5:
            case 6:
               amount = this.table.seats[this.table.activeSeat].roundBet;
               break;
            case 7:
               amount = this.table.seats[this.table.activeSeat].stack;
               break;
            default:
               break;
            }

            out.writeInt(1);
            out.writeInt(++this.seqOut);
            out.writeInt(amount);
            this.network.send(buffer.toByteArray(), false);
            return;
         }
         case 5:
            out.writeInt(5);
            this.network.send(buffer.toByteArray(), false);
            return;
         default:
            return;
         }
      } catch (IOException e) {
      }
   }
}
