/*
 * Runs a multi-level poker tournament. One PokerTableController plays the current table, while
 * this class keeps a 30-entry roster in parallel name, chip and seat-value arrays whose entries
 * always move together. A phase number drives the flow: onEnter, onKey, onCommand, onEvent and
 * hide each switch on it, and the handlers move it forward, for example from the resume prompt (1)
 * to play (2), the level message (3) and the standings (8). Between levels, rankPlayers and
 * buildSeatOrder reorder the roster and a fresh controller is seated from row 0 of seatOrder.
 * saveState and load write and read three records in exactly matching field order.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.game.GameController;
import com.meldador.achievements.Achievements;
import com.meldador.achievements.BaseWidget;
import com.meldador.achievements.BetRecord;
import com.meldador.achievements.CardUtils;
import com.meldador.achievements.CommunityCards;
import com.meldador.achievements.HandState2;
import com.meldador.achievements.PlayerSeat;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Menu state for one tournament run. The engine reference is set once in the constructor, and
 * every prompt, image and record goes through it.
 */
public final class TourneyManager extends BaseMenu {
   private GameEngine engine;
   /**
    * Slot 0 is the local player and is set from world.playerName in the constructor, before
    * reseating, in setupHandDisplay and in load. Only slots 1 to 29 are written to the save
    * record.
    */
   private String[] playerNames = new String[30];
   /**
    * Chip count for each roster slot; every slot starts at loader.buyIn. rankPlayers refreshes the
    * seated entries from the live table and sorts slots 1 to 29 by this value, carrying name and
    * seat value along.
    */
   private int[] chipCounts = new int[30];
   /**
    * Passed as the fourth argument to PlayerSeat.sit. Slot 0 takes world.savedIcon unless that
    * equals 9999, in which case it takes world.chosenIcon; the other slots take
    * CardUtils.randomBelow(12).
    */
   private byte[] seatValues = new byte[30];
   /**
    * Maps [table][seat] to a roster slot. After buildSeatOrder with at least one table, row 0
    * reads 0,1,2,3,4,5, so seat s holds slot s. Only row 0 is read when seating players or copying
    * stacks back.
    */
   private byte[][] seatOrder = new byte[10][6];
   /**
    * Counts levels. It starts at 0, rises by one at each level change, and selects which
    * loader.seatCountN and stageLimitN values getSeatCount and getStageLimit return.
    */
   private short variant;
   /**
    * Phases: 0 fresh start, 1 resume prompt, 2 play, 3 level-change message, 4 final-table win
    * message, 5 message before the bonus match, 6 bonus match, 7 closing result, 8 standings.
    */
   private int phase;
   /**
    * Standings shown by setupHandDisplay, with -1 meaning the place is unset. On the final table
    * it holds seat numbers, which equal roster slots because row 0 of seatOrder maps seat s to
    * slot s.
    */
   public byte[] finishOrder = new byte[6];
   /**
    * Starts at 5 and is reset to 5 at each level change. setupHandDisplay lowers it by one for
    * each of the first six roster slots that still holds chips.
    */
   public byte dealerIndex;
   /**
    * Number of replacements made by rankPlayers. It is also the offset of the next candidate from
    * the end of the roster (29 - swapCount). It is reset before each level change, and the chip
    * sharing then counts it down.
    */
   private byte swapCount;
   /**
    * Replaced whenever a level starts, a bonus match starts or a save is loaded. hide sets it to
    * null once it has saved.
    */
   public PokerTableController currentRound;

   /**
    * Builds a fresh tournament. It registers a BetRecord with the world, creates the controller,
    * fills the roster with unique names and buy-in stacks, and lays out level 0 with
    * buildSeatOrder. Nothing is seated until onEnter or tryEnter runs.
    */
   public TourneyManager(GameEngine engine) {
      this.engine = engine;
      this.engine.clearMenuWidgets();
      this.actionCode = 13;
      this.phase = 0;
      this.variant = 0;
      this.dealerIndex = 5;
      this.finishOrder = new byte[6];

      for(byte place = 0; place < 6; ++place) {
         this.finishOrder[place] = -1;
      }

      this.swapCount = 0;
      // The same BetRecord setup is repeated in onKey for phase 5, which additionally sets
      // showIntro.
      boolean networkEnabled = this.engine.world.network.online;
      BetRecord betRecord = new BetRecord(engine);
      betRecord.online = networkEnabled;
      betRecord.philMode = false;
      betRecord.tableKind = 2;
      betRecord.weight = (byte)this.engine.world.loader.variantId;
      betRecord.variant = this.engine.world.network.variant;
      this.engine.world.setBetRecord(betRecord);
      this.currentRound = new PokerTableController(engine);
      this.engine.handleEvent((short) 119);

      // First pass: every slot gets a placeholder name and the buy-in stack. The placeholders
      // matter because the uniqueness check below compares against all 30 names, including slots
      // not yet filled.
      for(byte index = 0; index < 30; ++index) {
         if (index == 0) {
            this.playerNames[index] = this.engine.world.playerName;
         } else {
            this.playerNames[index] = "NoName";
         }

         this.chipCounts[index] = this.engine.world.loader.buyIn;
         this.seatValues[index] = 0;
      }

      for(byte round = 0; round < 10; ++round) {
         for(byte seat = 0; seat < 6; ++seat) {
            this.seatOrder[round][seat] = 0;
         }
      }

      if (this.engine.world.savedIcon != 9999) {
         this.seatValues[0] = (byte)this.engine.world.savedIcon;
      } else {
         this.seatValues[0] = (byte)this.engine.world.chosenIcon;
      }

      // Second pass: slot 0 keeps the player's name. Every other slot draws from randomName until
      // the result matches none of the 30 current entries, which rules out both repeats and a
      // clash with the player's own name.
      for(byte index = 0; index < 30; ++index) {
         if (index != 0) {
            // draw random names until one is not taken yet
            nameLoop:
            while(true) {
               String name = this.currentRound.randomName();

               for(byte other = 0; other < 30; ++other) {
                  if (this.playerNames[other].compareTo(name) == 0) {
                     continue nameLoop;
                  }
               }

               this.playerNames[index] = name;
               break;
            }
         } else {
            this.playerNames[index] = this.engine.world.playerName;
         }

         // The draw is made for every index, but only slots other than 0 store it, so slot 0 keeps
         // its icon.
         int rating = CardUtils.randomBelow(12);
         if (index != 0) {
            this.seatValues[index] = (byte)rating;
         }
      }

      // Lays out level 0 using loader.seatCount0, because variant is 0 at this point.
      this.buildSeatOrder();
   }

   /**
    * Shows the controller, then raises one event per table index: 93 plus the index for 0 to 9
    * (table 4 raises 97, for example), and 93 for any other index.
    */
   public final void show() {
      this.currentRound.show();
      switch(this.engine.world.loader.tableIndex) {
      case 0:
         this.engine.handleEvent((short) 93);
         break;
      case 1:
         this.engine.handleEvent((short) 94);
         break;
      case 2:
         this.engine.handleEvent((short) 95);
         break;
      case 3:
         this.engine.handleEvent((short) 96);
         break;
      case 4:
         this.engine.handleEvent((short) 97);
         break;
      case 5:
         this.engine.handleEvent((short) 98);
         break;
      case 6:
         this.engine.handleEvent((short) 99);
         break;
      case 7:
         this.engine.handleEvent((short) 100);
         break;
      case 8:
         this.engine.handleEvent((short) 101);
         break;
      case 9:
         this.engine.handleEvent((short) 102);
         break;
      default:
         this.engine.handleEvent((short) 93);
      }

   }

   /**
    * Skips saving in phase 1, where writing would replace the stored record with the unplayed
    * fresh state. It also skips phase 7, where the tournament has ended and its records were
    * deleted. Otherwise it saves, hides the controller and drops it.
    */
   public final void hide() {
      if (this.currentRound != null && this.phase != 1 && this.phase != 7) {
         this.saveState();
         this.currentRound.hide();
         this.currentRound = null;
      }

      this.engine.handleEvent((short) 119);
      this.engine.handleEvent((short) 121);
      this.engine.hideObject((short) 693);
      this.engine.handleEvent((short) 724);
      this.engine.clearMenuWidgets();
      GameEngine.clearImageCache();
   }

   /**
    * Runs three steps in order. It copies live stacks back through row 0 of seatOrder, so it must
    * run before the controller is replaced. It fills busted slots 0 to 5 from the end of the
    * roster. It then sorts slots 1 to 29 by chips, largest first, leaving slot 0 in place. Because
    * the next level seats slots 0 to 5, the five largest stacks join the player.
    */
   private void rankPlayers() {
      if (this.currentRound != null) {
         for(byte seat = 0; seat < 6; ++seat) {
            this.chipCounts[this.seatOrder[0][seat]] = this.currentRound.table.seats[seat].stack;
         }
      }

      // replace busted players of the first six slots with players from the end of the list
      for(byte slot = 0; slot < 6; ++slot) {
         // Example: slot 3 has 0 chips and swapCount is 0, so slot 29 is tried. If slot 29 also
         // has 0, swapCount becomes 1 and the decrement makes the loop test slot 3 again, this
         // time against slot 28.
         if (this.chipCounts[slot] == 0) {
            byte replacement = (byte)(29 - this.swapCount);
            if (this.chipCounts[replacement] == 0) {
               --slot;
               ++this.swapCount;
            } else {
               // The three-field swap keeps each entrant's name, chips and seat value together.
               // The busted entrant moves to the candidate's place near the end.
               String name = this.playerNames[slot];
               int chips = this.chipCounts[slot];
               byte value = this.seatValues[slot];
               this.playerNames[slot] = this.playerNames[replacement];
               this.chipCounts[slot] = this.chipCounts[replacement];
               this.seatValues[slot] = this.seatValues[replacement];
               this.playerNames[replacement] = name;
               this.chipCounts[replacement] = chips;
               this.seatValues[replacement] = value;
               ++this.swapCount;
            }
         }
      }

      // 29 passes over the adjacent pairs (1,2) to (28,29) are enough to sort 29 entries. The
      // strict less-than leaves equal stacks in their current order.
      for(byte pass = 1; pass < 30; ++pass) {
         for(byte slot = 1; slot < 29; ++slot) {
            if (this.chipCounts[slot] < this.chipCounts[slot + 1]) {
               String name = this.playerNames[slot];
               int chips = this.chipCounts[slot];
               byte value = this.seatValues[slot];
               this.playerNames[slot] = this.playerNames[slot + 1];
               this.chipCounts[slot] = this.chipCounts[slot + 1];
               this.seatValues[slot] = this.seatValues[slot + 1];
               this.playerNames[slot + 1] = name;
               this.chipCounts[slot + 1] = chips;
               this.seatValues[slot + 1] = value;
            }
         }
      }

   }

   /**
    * Assigns consecutive roster slots to getSeatCount() tables of six, with table 0 seat 0 fixed
    * to slot 0. Example: with two tables, row 0 gets slots 0 to 5 and row 1 gets 6 to 11. Rows
    * beyond the table count keep their earlier contents.
    */
   private void buildSeatOrder() {
      this.seatOrder[0][0] = 0;
      byte nextPlayer = 1;
      byte tableCount = this.getSeatCount();

      for(byte table = 0; table < tableCount; ++table) {
         for(byte seat = 0; seat < 6; ++seat) {
            if (table != 0 || seat != 0) {
               this.seatOrder[table][seat] = nextPlayer++;
            }
         }
      }

   }

   /**
    * Gives the record name for a table index: a fixed label for 0 to 9, " " for negative indices,
    * and "tone" above 9. The two table records add "_game" and "_players" to this label.
    */
   public static String getTableLabel(int tableIndex) {
      return tableIndex < 0 ? " " : tableIndex == 0 ? "tdone" : (tableIndex == 1 ? "tdtwo" : (tableIndex == 2 ? "tdthree" : (tableIndex == 3 ? "tdfour" : (tableIndex == 4 ? "tdfive" : (tableIndex == 5 ? "tdsix" : (tableIndex == 6 ? "tdseven" : (tableIndex == 7 ? "tdeight" : (tableIndex == 8 ? "tdnine" : (tableIndex == 9 ? "tdten" : "tone")))))))));
   }

   /**
    * Reports whether the main record can be opened, closing it at once. A failing close still
    * counts as found. It always answers false while GameUtils.trialEnabled is set.
    */
   private static boolean hasSaveFile(String label) {
      if (GameUtils.trialEnabled) {
         return false;
      } else {
         boolean found = false;
         DataInputStream stream;
         if ((stream = GameEngine.openRecordStream(label)) != null) {
            try {
               stream.close();
            } catch (Exception ignored) {
            }

            found = true;
         }

         return found;
      }
   }

   /**
    * Clears this table's bit in world.gems and persists it, then deletes all three records.
    * saveState sets the same bit when it writes, so the bit tracks whether a save exists. Example:
    * table 3 clears the bit with value 8.
    */
   private void deleteSaves() {
      String label = getTableLabel(this.engine.world.loader.tableIndex);
      this.engine.world.gems &= ~(1 << this.engine.world.loader.tableIndex);
      this.engine.world.saveUserInfo();
      GameEngine.deleteRecord(label);
      GameEngine.deleteRecord(label + "_game");
      GameEngine.deleteRecord(label + "_players");
   }

   /**
    * Writes or deletes the saved tournament. Any phase other than 4, 7 and 8 writes. Phase 7
    * deletes. Phases 4 and 8 write only on a bonus table whose step is not yet done, with at most
    * one active seat and seat 0 holding chips; every other phase 4 or 8 case deletes.
    */
   private void saveState() {
      Achievements achievements = new Achievements(this.engine);
      short tableIndex = this.engine.world.loader.tableIndex;
      // tables 2, 5, 8 and 9 end with a bonus match
      boolean bonusTable = (1 << tableIndex & 0x324) != 0;
      if (bonusTable && (this.currentRound.table.countActive() != 1 || this.currentRound.table.seats[0].stack != 0) && !achievements.isStepDone(tableIndex) || this.phase != 8 && this.phase != 4) {
         if (this.phase == 7) {
            this.deleteSaves();
            return;
         }

         // Reached in phase 4 or 8 only on an unfinished bonus table. If more than one seat is
         // active or seat 0 is empty, the records go instead of being written.
         if (bonusTable && (this.phase == 8 || this.phase == 4) && (this.currentRound.table.countActive() > 1 || this.currentRound.table.seats[0].stack == 0)) {
            this.deleteSaves();
            return;
         }

         if (this.currentRound != null && this.currentRound.sittingOut) {
            this.currentRound.leaveTable();
         }

         // Sets the table's gems bit before writing, the counterpart of the bit deleteSaves
         // clears.
         this.engine.world.gems |= 1 << tableIndex;
         this.engine.world.saveUserInfo();
         String label = getTableLabel(tableIndex);

         try {
            // Main record layout: short variant, boolean showIntro, int phase, 29 names, 30 chip
            // counts, 30 seat values, 60 seatOrder bytes, dealerIndex, 6 finishOrder bytes, then a
            // flag saying whether table records follow. readSavedStage relies on the first three
            // fields staying first.
            ByteArrayOutputStream stateBytes = new ByteArrayOutputStream(2048);
            DataOutputStream stateOut = new DataOutputStream(stateBytes);
            stateOut.writeShort(this.variant);
            stateOut.writeBoolean(this.engine.world.network.showIntro);
            if (this.engine.world.network.showIntro && this.phase == 6) {
               stateOut.writeInt(6);
            } else {
               stateOut.writeInt(this.phase);
            }

            // Slot 0 is skipped because load refills it from world.playerName.
            for(byte index = 1; index < 30; ++index) {
               stateOut.writeUTF(this.playerNames[index]);
            }

            for(byte index = 0; index < 30; ++index) {
               stateOut.writeInt(this.chipCounts[index]);
            }

            for(byte index = 0; index < 30; ++index) {
               stateOut.writeByte(this.seatValues[index]);
            }

            for(byte round = 0; round < 10; ++round) {
               for(byte seat = 0; seat < 6; ++seat) {
                  stateOut.writeByte(this.seatOrder[round][seat]);
               }
            }

            stateOut.writeByte(this.dealerIndex);

            for(byte place = 0; place < 6; ++place) {
               stateOut.writeByte(this.finishOrder[place]);
            }

            // This flag is written last because load reads it only after all roster fields, to
            // decide whether to open the two table records.
            stateOut.writeBoolean(this.currentRound != null);
            // The buffer is handed over before close. DataOutputStream writes straight through to
            // its ByteArrayOutputStream, so every byte is already in the buffer.
            GameEngine.saveRecord(stateBytes, label);
            stateOut.close();
            if (this.currentRound != null) {
               // Game record: the controller's flags, round and seat, then table counters, blinds,
               // pot, best combos for each seat, side pots, eligibility grid and flags. load reads
               // these back in the same order.
               ByteArrayOutputStream gameBytes = new ByteArrayOutputStream(2048);
               DataOutputStream gameOut = new DataOutputStream(gameBytes);
               gameOut.writeBoolean(this.currentRound.dealing);
               gameOut.writeByte(this.currentRound.tableType);
               gameOut.writeByte(this.currentRound.variant);
               gameOut.writeByte(this.currentRound.currentRound);
               gameOut.writeByte(this.currentRound.mySeat);
               gameOut.writeInt(this.currentRound.playerIcon);
               gameOut.writeUTF(this.currentRound.playerName);
               gameOut.writeBoolean(this.currentRound.showHand);
               gameOut.writeBoolean(this.currentRound.allIn);
               HandState2 table = this.currentRound.table;
               gameOut.writeInt(table.mode);
               gameOut.writeByte(table.stage);
               gameOut.writeInt(table.pauseTicks);
               gameOut.writeInt(table.levelHands);
               gameOut.writeBoolean(table.reshuffle);
               gameOut.writeInt(table.variant);
               gameOut.writeInt(table.blindLevel);
               gameOut.writeInt(table.idleLimit);
               gameOut.writeInt(table.periodicInterval);
               gameOut.writeByte(table.dealer);
               // A negative seat index is stored as 7. load treats any byte above 6 as -1, and the
               // same pairing is used for firstBettor, activeSeat, lastActor and lastActed below.
               if (table.smallBlindSeat < 0) {
                  gameOut.writeByte(7);
               } else {
                  gameOut.writeByte(table.smallBlindSeat);
               }

               if (table.bigBlindSeat < 0) {
                  gameOut.writeByte(7);
               } else {
                  gameOut.writeByte(table.bigBlindSeat);
               }

               gameOut.writeInt(table.pot);
               gameOut.writeInt(table.smallBlind);
               gameOut.writeInt(table.bigBlind);
               gameOut.writeInt(table.highBet);

               for(byte seat = 0; seat < 6; ++seat) {
                  gameOut.writeInt(table.bestCombo[seat]);
               }

               if (table.firstBettor < 0) {
                  gameOut.writeByte(7);
               } else {
                  gameOut.writeByte(table.firstBettor);
               }

               gameOut.writeInt(table.betActions);
               gameOut.writeInt(table.betCount);
               gameOut.writeInt(table.roundIndex);

               for(byte index = 0; index < 5; ++index) {
                  gameOut.writeInt(table.seatPots[index]);
               }

               for(byte index = 0; index < 5; ++index) {
                  gameOut.writeInt(table.potWinnerCount[index]);
               }

               for(byte row = 0; row < 5; ++row) {
                  for(byte column = 0; column < 6; ++column) {
                     gameOut.writeByte(table.potEligible[row][column]);
                  }
               }

               // Negative actionCount, resultAmount and roundStart are stored as 0, so load gives
               // them back as 0, not as their negative value.
               if (table.actionCount < 0) {
                  gameOut.writeByte(0);
               } else {
                  gameOut.writeByte(table.actionCount);
               }

               if (table.resultAmount < 0) {
                  gameOut.writeInt(0);
               } else {
                  gameOut.writeInt(table.resultAmount);
               }

               if (table.roundStart < 0) {
                  gameOut.writeInt(0);
               } else {
                  gameOut.writeInt(table.roundStart);
               }

               if (table.activeSeat < 0) {
                  gameOut.writeByte(7);
               } else {
                  gameOut.writeByte(table.activeSeat);
               }

               if (table.lastActor < 0) {
                  gameOut.writeByte(7);
               } else {
                  gameOut.writeByte(table.lastActor);
               }

               if (table.lastActed < 0) {
                  gameOut.writeByte(7);
               } else {
                  gameOut.writeByte(table.lastActed);
               }

               gameOut.writeBoolean(table.lastToAct);
               gameOut.writeBoolean(table.isFirstHand);

               for(byte seat = 0; seat < 6; ++seat) {
                  gameOut.writeBoolean(table.eliminated[seat]);
               }

               gameOut.writeBoolean(table.allowRaise);
               GameEngine.saveRecord(gameBytes, label + "_game");
               gameOut.close();
               // Player record, one block per seat: name, stack, icon, two flags, round bet,
               // phase, dealt count, showdown flag and action count, followed by the cards. The
               // board and deck come after the sixth seat.
               ByteArrayOutputStream playerBytes = new ByteArrayOutputStream(2048);
               DataOutputStream playerOut = new DataOutputStream(playerBytes);

               for(byte seatIndex = 0; seatIndex < 6; ++seatIndex) {
                  PlayerSeat seat = this.currentRound.table.seats[seatIndex];
                  playerOut.writeUTF(seat.playerName);
                  playerOut.writeInt(seat.stack);
                  playerOut.writeByte((byte)seat.iconIndex);
                  playerOut.writeBoolean(seat.inactive);
                  playerOut.writeBoolean(seat.active);
                  // A negative round bet is stored as 1, and load turns a stored 1 back into -1.
                  if (seat.roundBet < 0) {
                     playerOut.writeInt(1);
                  } else {
                     playerOut.writeInt(seat.roundBet);
                  }

                  playerOut.writeInt(seat.phase);
                  playerOut.writeInt(seat.cardsDealt);
                  playerOut.writeBoolean(seat.showdown);
                  playerOut.writeInt(seat.actionsTaken);

                  // missing cards are stored as 53
                  for(byte cardIndex = 0; cardIndex < seat.cardsDealt; ++cardIndex) {
                     byte card;
                     if ((card = seat.playerCards[cardIndex]) == -1) {
                        card = 53;
                     }

                     playerOut.writeInt(card);
                  }

                  // Only cardsDealt hole cards are written, which is why load reads the dealt
                  // count before the cards. The revealed and kicker arrays always take five ints
                  // each, with -1 stored as 53, and load treats anything above 52 as -1.
                  for(byte cardIndex = 0; cardIndex < 5; ++cardIndex) {
                     if (seat.revealed[cardIndex] == -1) {
                        playerOut.writeInt(53);
                     } else {
                        playerOut.writeInt(seat.revealed[cardIndex]);
                     }
                  }

                  // A rank of -1 is stored as 10, and load maps 10 back to -1.
                  if (seat.hand.rankValue == -1) {
                     playerOut.writeInt(10);
                  } else {
                     playerOut.writeInt(seat.hand.rankValue);
                  }

                  for(byte cardIndex = 0; cardIndex < 5; ++cardIndex) {
                     if (seat.hand.kickers[cardIndex] == -1) {
                        playerOut.writeInt(53);
                     } else {
                        playerOut.writeInt(seat.hand.kickers[cardIndex]);
                     }
                  }
               }

               CommunityCards board = this.currentRound.table.board;
               playerOut.writeInt(board.cardCount);

               for(byte cardIndex = 0; cardIndex < board.cardCount; ++cardIndex) {
                  playerOut.writeInt(board.cards[cardIndex]);
               }

               // The full 52-entry order and the position are written, so load can put back both
               // the deck's order and how far into it play had gone.
               CardUtils deck = this.currentRound.table.deck;
               playerOut.writeInt(deck.position);

               for(byte cardIndex = 0; cardIndex < 52; ++cardIndex) {
                  playerOut.writeInt(deck.order[cardIndex]);
               }

               GameEngine.saveRecord(playerBytes, label + "_players");
               playerOut.close();
            }
         } catch (Exception e) {
            System.out.println("error saving tourney game data");
            e.printStackTrace();
         }
      } else {
         this.deleteSaves();
      }
   }

   /**
    * Reads only the header of the main record, skipping variant and showIntro, to get the saved
    * phase. It returns 0 in trial mode, when the record is missing or when reading fails, so those
    * cases look like a save made in phase 0.
    */
   private int readSavedStage() {
      String label = getTableLabel(this.engine.world.loader.tableIndex);
      DataInputStream stream = GameEngine.openRecordStream(label);
      if (stream != null && !GameUtils.trialEnabled) {
         int savedPhase;
         try {
            stream.readShort();
            stream.readBoolean();
            savedPhase = stream.readInt();
            stream.close();
         } catch (Exception e) {
            savedPhase = 0;
            System.out.println("error reading the saved tourney state");
            e.printStackTrace();
         }

         return savedPhase;
      } else {
         return 0;
      }
   }

   /**
    * Returns the active-seat count at which onEnter moves to the next level, taken from the loader
    * for variants 0 to 4. Any other variant gives 1.
    */
   private byte getStageLimit() {
      int limit = 1;
      switch(this.variant) {
      case 0:
         limit = this.engine.world.loader.stageLimit0;
         break;
      case 1:
         limit = this.engine.world.loader.stageLimit1;
         break;
      case 2:
         limit = this.engine.world.loader.stageLimit2;
         break;
      case 3:
         limit = this.engine.world.loader.stageLimit3;
         break;
      case 4:
         limit = this.engine.world.loader.stageLimit4;
      }

      return (byte)limit;
   }

   /**
    * Returns the number of tables at the current level, taken from the loader for variants 0 to 4;
    * any other variant gives 0. A count of 1 marks the final table, where prizes and the win path
    * apply, and 0 makes a level change skip ranking and sharing.
    */
   public final byte getSeatCount() {
      int count = 0;
      switch(this.variant) {
      case 0:
         count = this.engine.world.loader.seatCount0;
         break;
      case 1:
         count = this.engine.world.loader.seatCount1;
         break;
      case 2:
         count = this.engine.world.loader.seatCount2;
         break;
      case 3:
         count = this.engine.world.loader.seatCount3;
         break;
      case 4:
         count = this.engine.world.loader.seatCount4;
      }

      return (byte)count;
   }

   /**
    * In phase 0 it either offers to resume or starts level 0. In phases 2 and 6 it lets the
    * controller run until the table stage reaches 16, then settles a player bust, a final win, a
    * level change, a bonus result, or sends the table back to stage 1. Other phases do nothing
    * here.
    */
   public final void onEnter() {
      byte stage = -1;
      short tableIndex = this.engine.world.loader.tableIndex;
      if (this.currentRound != null && this.currentRound.table != null) {
         stage = this.currentRound.table.stage;
      }

      switch(this.phase) {
      case 0:
         // A save is offered only while loader.pending is clear. The two prompt strings depend on
         // the saved phase and on whether the balance in world.gamesPlayed is below the buy-in
         // while the buy-in exceeds thresholds[0].
         if (!this.engine.world.loader.pending && hasSaveFile(getTableLabel(this.engine.world.loader.tableIndex))) {
            this.engine.handleEvent((short) 118);
            int gamesPlayed = this.engine.world.gamesPlayed;
            int buyIn = this.engine.world.loader.buyIn;
            int savedPhase = this.readSavedStage();
            BaseWidget widget = new BaseWidget(this.engine);
            if (savedPhase != 6 && savedPhase != 8 && savedPhase != 7) {
               if (gamesPlayed < buyIn && buyIn > widget.thresholds[0]) {
                  if (gamesPlayed < buyIn && buyIn > widget.thresholds[0]) {
                     this.engine.setEventString(679, this.engine.strings[433]);
                     this.engine.setEventString(676, this.engine.strings[19]);
                  }
               } else {
                  this.engine.setEventString(679, this.engine.strings[191]);
                  this.engine.setEventString(676, this.engine.strings[193]);
               }
            } else if (savedPhase != 8 && savedPhase != 7) {
               if (gamesPlayed < buyIn && buyIn > widget.thresholds[0]) {
                  this.engine.setEventString(679, this.engine.strings[619]);
                  this.engine.setEventString(676, this.engine.strings[19]);
               } else {
                  this.engine.setEventString(679, this.engine.strings[618]);
                  this.engine.setEventString(676, this.engine.strings[193]);
               }
            } else if (savedPhase >= 8) {
               Achievements achievements = new Achievements(this.engine);
               if ((1 << tableIndex & 0x324) != 0 && !achievements.isStepDone(tableIndex) && savedPhase != 7 && savedPhase != 8) {
                  if (gamesPlayed < buyIn && buyIn > widget.thresholds[0]) {
                     this.engine.setEventString(679, this.engine.strings[619]);
                     this.engine.setEventString(676, this.engine.strings[19]);
                  } else {
                     this.engine.setEventString(679, this.engine.strings[618]);
                     this.engine.setEventString(676, this.engine.strings[193]);
                  }
               } else if (gamesPlayed < buyIn && buyIn > widget.thresholds[0]) {
                  if (gamesPlayed < buyIn && buyIn > widget.thresholds[0]) {
                     this.engine.setEventString(679, this.engine.strings[433]);
                     this.engine.setEventString(676, this.engine.strings[19]);
                  }
               } else {
                  this.engine.setEventString(679, this.engine.strings[191]);
                  this.engine.setEventString(676, this.engine.strings[193]);
               }
            }

            this.engine.showObject((short) 710);
            this.engine.setEventString(675, this.engine.strings[192]);
            this.engine.showObject((short) 711);
            this.engine.handleEvent((short) 723);
            this.phase = 1;
            return;
         }

         // With no resume prompt, level 0 starts at once: seat 0 sits as type 0 and the others as
         // type 2 from row 0 of seatOrder, and any earlier records are deleted.
         this.variant = 0;

         for(byte seat = 0; seat < 6; ++seat) {
            byte seatType = (byte)(seat == 0 ? 0 : 2);
            this.currentRound.table.seats[seat].sit(this.playerNames[this.seatOrder[0][seat]], seatType, this.chipCounts[this.seatOrder[0][seat]], this.seatValues[this.seatOrder[0][seat]]);
         }

         this.phase = 2;
         this.deleteSaves();
         return;
      case 2:
      case 6:
         if (this.currentRound != null) {
            // Until the table stage reaches 16, input goes to the controller's own onEnter.
            // Everything below runs only at that stage.
            if (stage != 16) {
               this.currentRound.onEnter();
               return;
            }

            int seated = this.currentRound.table.countActive();
            // The player has busted during ordinary play. On the final table the prize depends on
            // the active-seat count: 3 left pays bonus3, and 5 or more pays nothing. The standings
            // then open in phase 8.
            if (this.currentRound.table.seats[0].stack <= 0 && this.phase == 2) {
               if (this.getSeatCount() == 1) {
                  int prize;
                  switch(seated) {
                  case 1:
                     prize = this.engine.world.loader.bonus1;
                     break;
                  case 2:
                     prize = this.engine.world.loader.bonus2;
                     break;
                  case 3:
                     prize = this.engine.world.loader.bonus3;
                     break;
                  case 4:
                     prize = this.engine.world.loader.bonus4;
                     break;
                  default:
                     prize = 0;
                  }

                  this.engine.world.gamesPlayed += prize;
                  this.engine.world.saveUserInfo();
               }

               this.setupHandDisplay();
               this.phase = 8;
               return;
            }

            // Ordinary play, or any run with more than one seat left, enters the block below. A
            // bonus match or showIntro run with exactly one seat left is settled after it.
            if (this.phase != 6 && !this.engine.world.network.showIntro || seated != 1) {
               // Passes only in ordinary play when the active count is at most the stage limit or
               // exactly 1. Otherwise the table stage is set back to 1.
               if (this.phase != 6 && !this.engine.world.network.showIntro && (seated <= this.getStageLimit() || seated == 1) && (seated <= 1 || seated <= this.getStageLimit())) {
                  // Last seat at the final table. The reward and the won-table bit are granted
                  // only if seat 0 still has chips. The message is string 149 plus the table index
                  // (table 6 shows 155). The record is kept only when a bonus match is still due.
                  if (seated == 1 && this.getSeatCount() == 1) {
                     if (this.currentRound.table.seats[0].stack > 0) {
                        this.engine.world.gamesPlayed += this.engine.world.loader.rewardBase;
                        this.engine.world.wonTables |= 1 << this.engine.world.loader.tableIndex;
                        this.engine.world.saveUserInfo();
                     }

                     if (this.engine.menuWidgets[0] != null) {
                        this.engine.menuWidgets[0] = null;
                     }

                     int messageIndex = 149;
                     short finishedTable;
                     switch(finishedTable = this.engine.world.loader.tableIndex) {
                     case 0:
                        messageIndex = 149;
                        break;
                     case 1:
                        messageIndex = 150;
                        break;
                     case 2:
                        messageIndex = 151;
                        break;
                     case 3:
                        messageIndex = 152;
                        break;
                     case 4:
                        messageIndex = 153;
                        break;
                     case 5:
                        messageIndex = 154;
                        break;
                     case 6:
                        messageIndex = 155;
                        break;
                     case 7:
                        messageIndex = 156;
                        break;
                     case 8:
                        messageIndex = 157;
                        break;
                     case 9:
                        messageIndex = 158;
                     }

                     this.engine.setEventString(675, this.engine.strings[3]);
                     this.engine.showObject((short) 710);
                     this.engine.setEventString(676, " ");
                     this.engine.setEventString(679, this.engine.strings[messageIndex]);
                     this.engine.handleEvent((short) 723);
                     Achievements achievements = new Achievements(this.engine);
                     if ((1 << finishedTable & 0x324) != 0 && this.currentRound.table.countActive() == 1 && this.currentRound.table.seats[0].stack > 0 && !achievements.isStepDone(finishedTable)) {
                        this.saveState();
                     } else {
                        this.deleteSaves();
                     }

                     this.phase = 4;
                     return;
                  }

                  // Level change. variant rises before getSeatCount and the sharing below read it.
                  // rankPlayers still reads the old controller through the old row 0 of seatOrder,
                  // so this order of steps must hold.
                  if (seated <= this.getStageLimit() && this.getSeatCount() >= 1) {
                     this.swapCount = 0;
                     ++this.variant;
                     if (this.getSeatCount() != 0) {
                        this.rankPlayers();
                        // Example: buy-in 1000 and new variant 2 give levelStack 2000, and with
                        // four seats active the pool is 2 × 2000 = 4000. Each of slots 1 to 5
                        // holding exactly levelStack gets a random part while swapCount is above
                        // 1; after that the remaining pool is added.
                        int levelStack = this.engine.world.loader.buyIn * this.variant;
                        int pool = levelStack * (6 - this.currentRound.table.countActive());

                        // share the chips of the busted players among the survivors
                        for(byte slot = 1; slot < 6; ++slot) {
                           if (this.chipCounts[slot] == levelStack) {
                              if (this.swapCount > 1) {
                                 int share = CardUtils.randomBelow(pool);
                                 this.chipCounts[slot] += share;
                                 pool -= share;
                                 --this.swapCount;
                              } else {
                                 this.chipCounts[slot] += pool;
                              }
                           }
                        }

                        // Standings and dealerIndex start over for the new level.
                        this.dealerIndex = 5;

                        for(byte place = 0; place < 6; ++place) {
                           this.finishOrder[place] = -1;
                        }
                     }

                     // Seating is rebuilt after ranking, then a fresh controller replaces the old
                     // one and slots 0 to 5 sit down. sittingOut stays true until onKey in phase 3
                     // clears it.
                     this.buildSeatOrder();
                     if (this.currentRound != null) {
                        this.currentRound.hide();
                        this.currentRound = null;
                     }

                     this.currentRound = new PokerTableController(this.engine);
                     this.engine.handleEvent((short) 119);
                     this.currentRound.show();
                     this.currentRound.sittingOut = true;
                     this.playerNames[0] = this.engine.world.playerName;

                     for(byte seat = 0; seat < 6; ++seat) {
                        byte seatType = (byte)(seat == 0 ? 0 : 2);
                        this.currentRound.table.seats[seat].sit(this.playerNames[this.seatOrder[0][seat]], seatType, this.chipCounts[this.seatOrder[0][seat]], this.seatValues[this.seatOrder[0][seat]]);
                     }

                     this.currentRound.sittingOut = true;
                     if (this.engine.menuWidgets[0] != null) {
                        this.engine.menuWidgets[0] = null;
                     }

                     String prefix = this.engine.strings[189];
                     int tipIndex;
                     // Picks a random tip: a randomBelow(25) result from 1 to 24 selects string
                     // 194 plus that value (7 gives 201), and any other result gives 194. The tip
                     // is appended to string 189 after two spaces.
                     switch(CardUtils.randomBelow(25)) {
                     case 1:
                        tipIndex = 195;
                        break;
                     case 2:
                        tipIndex = 196;
                        break;
                     case 3:
                        tipIndex = 197;
                        break;
                     case 4:
                        tipIndex = 198;
                        break;
                     case 5:
                        tipIndex = 199;
                        break;
                     case 6:
                        tipIndex = 200;
                        break;
                     case 7:
                        tipIndex = 201;
                        break;
                     case 8:
                        tipIndex = 202;
                        break;
                     case 9:
                        tipIndex = 203;
                        break;
                     case 10:
                        tipIndex = 204;
                        break;
                     case 11:
                        tipIndex = 205;
                        break;
                     case 12:
                        tipIndex = 206;
                        break;
                     case 13:
                        tipIndex = 207;
                        break;
                     case 14:
                        tipIndex = 208;
                        break;
                     case 15:
                        tipIndex = 209;
                        break;
                     case 16:
                        tipIndex = 210;
                        break;
                     case 17:
                        tipIndex = 211;
                        break;
                     case 18:
                        tipIndex = 212;
                        break;
                     case 19:
                        tipIndex = 213;
                        break;
                     case 20:
                        tipIndex = 214;
                        break;
                     case 21:
                        tipIndex = 215;
                        break;
                     case 22:
                        tipIndex = 216;
                        break;
                     case 23:
                        tipIndex = 217;
                        break;
                     case 24:
                        tipIndex = 218;
                        break;
                     default:
                        tipIndex = 194;
                     }

                     this.engine.setEventString(675, this.engine.strings[3]);
                     this.engine.setEventString(676, " ");
                     String message = prefix + "  " + this.engine.strings[tipIndex];
                     this.engine.setEventString(679, message);
                     this.engine.handleEvent((short) 723);
                     this.engine.handleEvent((short) 118);
                     // The record is written while phase is still 2, so resuming this save goes
                     // straight back to play rather than to the level message.
                     this.saveState();
                     this.phase = 3;
                     return;
                  }

                  this.currentRound.table.stage = 1;
                  return;
               }

               this.currentRound.table.stage = 1;
               return;
            }

            // A bonus match won with chips in seat 0 records the step. The prize is 250 times
            // attribute 4 of an object chosen per table, so an attribute of 3 adds 750; table 9
            // adds nothing. The win message is 161 plus three per table index, and a loss shows
            // 160 plus three per index.
            if (this.currentRound.table.seats[0].stack > 0) {
               byte finishedTable = (byte)this.engine.world.loader.tableIndex;
               Achievements achievements = new Achievements(this.engine);
               achievements.recordStep(finishedTable);
               achievements.save();
               short bonus = 0;
               int messageIndex = 0;
               switch(finishedTable) {
               case 0:
                  messageIndex = 161;
                  bonus = this.engine.getObjectAttribute((short) 675, (byte)4);
                  break;
               case 1:
                  messageIndex = 164;
                  bonus = this.engine.getObjectAttribute((short) 677, (byte)4);
                  break;
               case 2:
                  messageIndex = 167;
                  bonus = this.engine.getObjectAttribute((short) 679, (byte)4);
                  break;
               case 3:
                  messageIndex = 170;
                  bonus = this.engine.getObjectAttribute((short) 681, (byte)4);
                  break;
               case 4:
                  messageIndex = 173;
                  bonus = this.engine.getObjectAttribute((short) 683, (byte)4);
                  break;
               case 5:
                  messageIndex = 176;
                  bonus = this.engine.getObjectAttribute((short) 685, (byte)4);
                  break;
               case 6:
                  messageIndex = 179;
                  bonus = this.engine.getObjectAttribute((short) 687, (byte)4);
                  break;
               case 7:
                  messageIndex = 182;
                  bonus = this.engine.getObjectAttribute((short) 689, (byte)4);
                  break;
               case 8:
                  messageIndex = 185;
                  bonus = this.engine.getObjectAttribute((short) 691, (byte)4);
                  break;
               case 9:
                  messageIndex = 188;
               }

               this.engine.world.gamesPlayed += bonus * 250;
               this.engine.world.saveUserInfo();
               this.engine.setEventString(679, this.engine.strings[messageIndex]);
               this.engine.handleEvent((short) 723);
            } else {
               if (this.engine.menuWidgets[0] != null) {
                  this.engine.menuWidgets[0] = null;
               }

               int messageIndex = 0;
               switch(this.engine.world.loader.tableIndex) {
               case 0:
                  messageIndex = 160;
                  break;
               case 1:
                  messageIndex = 163;
                  break;
               case 2:
                  messageIndex = 166;
                  break;
               case 3:
                  messageIndex = 169;
                  break;
               case 4:
                  messageIndex = 172;
                  break;
               case 5:
                  messageIndex = 175;
                  break;
               case 6:
                  messageIndex = 178;
                  break;
               case 7:
                  messageIndex = 181;
                  break;
               case 8:
                  messageIndex = 184;
                  break;
               case 9:
                  messageIndex = 187;
               }

               this.engine.setEventString(679, this.engine.strings[messageIndex]);
               this.engine.handleEvent((short) 723);
            }

            // Either outcome ends the tournament: the records are deleted and phase 7 waits for a
            // key.
            this.engine.setEventString(675, this.engine.strings[3]);
            this.engine.setEventString(676, " ");
            this.deleteSaves();
            this.phase = 7;
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Forwards commands to the controller only in phases 2 and 6.
    */
   public final void onCommand(int command) {
      switch(this.phase) {
      case 2:
      case 6:
         if (this.currentRound != null) {
            this.currentRound.onCommand(command);
         }
      default:
      }
   }

   /**
    * Event 16 clears the controller's waiting flag, event 17 saves the tournament, and all other
    * events are ignored.
    */
   public final void onEvent(int event, int value) {
      switch(event) {
      case 16:
         if (this.phase == 2 || this.phase == 6 && this.currentRound != null) {
            this.currentRound.setWaiting(false);
         }
         break;
      case 17:
         this.saveState();
         break;
      case 18:
      }

   }

   /**
    * Starts a new tournament paid from world.gamesPlayed. With enough balance it subtracts
    * loader.buyIn, deletes any old save, seats level 0 and enters phase 2. Otherwise it resets
    * subState and raises event 16 when the buy-in is at most thresholds[0], else 13. Example: a
    * balance of 500 against a buy-in of 1000 fails.
    */
   private void tryEnter() {
      GameController world = this.engine.world;
      int gamesPlayed = world.gamesPlayed;
      int buyIn = world.loader.buyIn;
      BaseWidget widget = new BaseWidget(this.engine);
      if (gamesPlayed >= buyIn) {
         world.gamesPlayed -= this.engine.world.loader.buyIn;
         world.saveUserInfo();
         this.deleteSaves();
         this.engine.setEventString(675, this.engine.strings[3]);
         this.engine.hideObject((short) 711);
         this.engine.handleEvent((short) 724);
         this.engine.handleEvent((short) 120);
         this.variant = 0;

         for(byte seat = 0; seat < 6; ++seat) {
            byte seatType = (byte)(seat == 0 ? 0 : 2);
            this.currentRound.table.seats[seat].sit(this.playerNames[this.seatOrder[0][seat]], seatType, this.chipCounts[this.seatOrder[0][seat]], this.seatValues[this.seatOrder[0][seat]]);
         }

         this.phase = 2;
      } else if (buyIn <= widget.thresholds[0]) {
         world.subState = 0;
         this.engine.handleEvent((short) 16);
      } else {
         world.subState = 0;
         this.engine.handleEvent((short) 13);
      }

   }

   /**
    * The same three key codes advance phases 1, 3, 4, 5, 7 and 8. Any path that breaks out of the
    * switch resets subState and raises event 13; in phases 2 and 6 keys go to the controller.
    */
   public final void onKey(int key) {
      GameController world = this.engine.world;
      short tableIndex = world.loader.tableIndex;
      switch(this.phase) {
      case 1:
         // Resumes: load restores the roster and table, and then the records are deleted. A record
         // exists again only after the next saveState.
         if (key == 8388608 || key == 67108864 || key == 131072) {
            this.engine.setEventString(675, this.engine.strings[3]);
            this.engine.setEventString(676, " ");
            this.engine.hideObject((short) 711);
            this.engine.handleEvent((short) 724);
            this.load();
            this.engine.handleEvent((short) 120);
            this.deleteSaves();
            return;
         }

         if (key == 16777216) {
            this.tryEnter();
            return;
         }

         // This key leaves through the shared exit below; any other key is ignored in phase 1.
         if (key == 33554432) {
            break;
         }
         return;
      case 2:
      case 6:
         if (this.currentRound != null) {
            this.currentRound.onKey(key);
         }
         return;
      case 3:
         // Dismissing the level message lets the new table play: sittingOut is cleared and the
         // phase returns to 2.
         if (key == 8388608 || key == 67108864 || key == 131072) {
            this.engine.handleEvent((short) 120);
            this.engine.handleEvent((short) 724);
            if (this.engine.menuWidgets[0] != null) {
               this.engine.menuWidgets[0] = null;
            }

            if (this.currentRound != null) {
               this.currentRound.sittingOut = false;
            }

            this.phase = 2;
         }
         return;
      case 4:
         // Dismissing the win message opens the standings in phase 8.
         if (key == 8388608 || key == 67108864 || key == 131072) {
            this.engine.handleEvent((short) 724);
            if (this.engine.menuWidgets[0] != null) {
               this.engine.menuWidgets[0] = null;
            }

            this.phase = 8;
            this.setupHandDisplay();
         }
         return;
      case 5:
         // Starts the bonus match: a new BetRecord with showIntro set, a fresh controller, the
         // player in seat 0 and one opponent in seat 3, both with loader.buyIn chips. Phase 6 then
         // routes play to the controller.
         if (key == 67108864 || key == 8388608 || key == 131072) {
            this.engine.handleEvent((short) 724);
            if (this.engine.menuWidgets[0] != null) {
               this.engine.menuWidgets[0] = null;
            }

            boolean networkEnabled = world.network.online;
            BetRecord betRecord = new BetRecord(this.engine);
            betRecord.online = networkEnabled;
            betRecord.philMode = false;
            betRecord.tableKind = 2;
            betRecord.weight = (byte)world.loader.variantId;
            betRecord.variant = world.network.variant;
            betRecord.showIntro = true;
            world.setBetRecord(betRecord);
            if (this.currentRound != null) {
               this.currentRound = null;
            }

            this.currentRound = new PokerTableController(this.engine);
            this.engine.handleEvent((short) 119);
            this.currentRound.show();
            this.playerNames[0] = world.playerName;
            this.currentRound.table.seats[0].sit(this.playerNames[0], (byte)0, world.loader.buyIn, this.seatValues[0]);
            this.currentRound.table.seats[3].sit("Phil", (byte)2, world.loader.buyIn, -1);
            this.engine.setImageByName((short) 304, "phil_player_icon");
            this.engine.hideObject((short) 693);
            this.phase = 6;
         }
         return;
      case 7:
         if (key == 8388608 || key == 67108864 || key == 131072) {
            this.deleteSaves();
            this.engine.handleEvent((short) 724);
            if (this.engine.menuWidgets[0] != null) {
               this.engine.menuWidgets[0] = null;
            }

            world.subState = 0;
            this.engine.handleEvent((short) 13);
         }
         return;
      // After the standings, an unfinished bonus table with chips in seat 0 moves to the pre-match
      // message in phase 5. Every other case leaves through the shared exit.
      case 8:
         if (key != 8388608 && key != 67108864 && key != 131072) {
            return;
         }

         Achievements achievements = new Achievements(this.engine);
         if ((1 << tableIndex & 0x324) != 0 && this.currentRound.table.seats[0].stack > 0 && !achievements.isStepDone(tableIndex)) {
            this.engine.hideObject((short) 693);
            this.showBustMessage();
            this.phase = 5;
            return;
         }
         break;
      default:
         return;
      }

      world.subState = 0;
      this.engine.handleEvent((short) 13);
   }

   /**
    * Raises event 1149 only while world.subState is 0.
    */
   public final void onUp() {
      if (this.engine.world.subState == 0) {
         this.engine.handleEvent((short) 1149);
      }

   }

   /**
    * Raises event 1148 only while world.subState is 0.
    */
   public final void onDown() {
      if (this.engine.world.subState == 0) {
         this.engine.handleEvent((short) 1148);
      }

   }

   /**
    * Fills the six standings rows and prize labels, sets the table image and shows object 693. It
    * then saves or deletes under the same bonus-table test used elsewhere. With several tables the
    * ranked roster gives the order; on the final table seats are ordered by stack.
    */
   private void setupHandDisplay() {
      this.playerNames[0] = this.engine.world.playerName;
      if (this.getSeatCount() > 1) {
         this.rankPlayers();

         // After rankPlayers has sorted the roster, each of places 0 to 5 simply takes its own
         // slot.
         for(byte place = 5; place >= 0; --place) {
            if (this.chipCounts[place] == 0) {
               this.finishOrder[place] = place;
            } else {
               this.finishOrder[place] = place;
               --this.dealerIndex;
            }
         }
      } else if (this.currentRound != null) {
         HandState2 table = this.currentRound.table;
         byte[] order = new byte[6];
         byte filled = 0;

         // Unset places, from the bottom up, take seats that still hold chips in seat order: the
         // n-th unset place takes the n-th such seat. Example: with chips in seats 0 and 4 and
         // places 5 and 4 unset, place 5 gets seat 0 and place 4 gets seat 4. Extra unset places
         // stay 0.
         for(byte place = 5; place >= 0; --place) {
            if (this.finishOrder[place] != -1) {
               order[place] = this.finishOrder[place];
            } else {
               byte alive = 0;

               for(byte seat = 0; seat < 6; ++seat) {
                  if (table.seats[seat].stack > 0) {
                     if (alive >= filled) {
                        order[place] = seat;
                        ++filled;
                        break;
                     }

                     ++alive;
                  }
               }
            }
         }

         // order by remaining stack, largest first
         for(byte pass = 0; pass < 6; ++pass) {
            // Six passes over five adjacent pairs sort the six places by seat stack, largest
            // first; equal stacks keep their order.
            for(byte place = 0; place < 5; ++place) {
               if (table.seats[order[place + 1]].stack > table.seats[order[place]].stack) {
                  byte swap = order[place];
                  order[place] = order[place + 1];
                  order[place + 1] = swap;
               }
            }
         }

         for(byte place = 0; place < 6; ++place) {
            this.finishOrder[place] = order[place];
         }
      }

      this.engine.handleEvent((short) 118);
      if (this.engine.menuWidgets[0] != null) {
         this.engine.menuWidgets[0] = null;
      }

      // Names go to the odd strings 663 to 673 and amounts to the even strings 664 to 674:
      // rewardBase for first place, bonus1 to bonus4 for the next four, and 0 for sixth.
      this.engine.setEventString(663, this.playerNames[this.finishOrder[0]]);
      this.engine.setEventString(665, this.playerNames[this.finishOrder[1]]);
      this.engine.setEventString(667, this.playerNames[this.finishOrder[2]]);
      this.engine.setEventString(669, this.playerNames[this.finishOrder[3]]);
      this.engine.setEventString(671, this.playerNames[this.finishOrder[4]]);
      this.engine.setEventString(673, this.playerNames[this.finishOrder[5]]);
      this.engine.setEventString(664, this.engine.formatNumber(this.engine.world.loader.rewardBase));
      this.engine.setEventString(666, this.engine.formatNumber(this.engine.world.loader.bonus1));
      this.engine.setEventString(668, this.engine.formatNumber(this.engine.world.loader.bonus2));
      this.engine.setEventString(670, this.engine.formatNumber(this.engine.world.loader.bonus3));
      this.engine.setEventString(672, this.engine.formatNumber(this.engine.world.loader.bonus4));
      this.engine.setEventString(674, this.engine.formatNumber(0));
      String image = "basement_image";
      short tableIndex;
      switch(tableIndex = this.engine.world.loader.tableIndex) {
      case 0:
         image = "basement_image";
         break;
      case 1:
         image = "local_card_room_image";
         break;
      case 2:
         image = "dublin_image";
         break;
      case 3:
         image = "macau_image";
         break;
      case 4:
         image = "atlantic_city_image";
         break;
      case 5:
         image = "los_angeles_image";
         break;
      case 6:
         image = "london_image";
         break;
      case 7:
         image = "sun_city_image";
         break;
      case 8:
         image = "monte_carlo_image";
         break;
      case 9:
         image = "las_vegas_image";
      }

      this.engine.setImageByName((short) 694, image);
      Achievements achievements = new Achievements(this.engine);
      // The record is kept only when this table's bonus match is still due, with one seat active
      // and chips in seat 0; otherwise it is deleted.
      if ((1 << tableIndex & 0x324) != 0 && this.currentRound.table.countActive() == 1 && this.currentRound.table.seats[0].stack > 0 && !achievements.isStepDone(tableIndex)) {
         this.saveState();
      } else {
         this.deleteSaves();
      }

      this.engine.showObject((short) 693);
   }

   /**
    * Reverses saveState field for field. When the flag says table state was saved, it builds a new
    * controller and restores flags, table fields, seats, board and deck, then reopens the screen
    * for the saved phase. In trial mode it only raises event 13. An exception prints a message and
    * leaves fields already read in place.
    */
   private void load() {
      try {
         String label = getTableLabel(this.engine.world.loader.tableIndex);
         byte[] stateData = GameEngine.loadRecordBytes(label);
         DataInputStream stateIn = new DataInputStream(new ByteArrayInputStream(stateData));
         if (GameUtils.trialEnabled) {
            this.engine.handleEvent((short) 13);
         } else {
            this.variant = stateIn.readShort();
            this.engine.world.network.showIntro = stateIn.readBoolean();
            this.phase = stateIn.readInt();
            // Slot 0 is not in the record, so it is taken from the current player.
            this.playerNames[0] = this.engine.world.playerName;

            for(byte index = 1; index < 30; ++index) {
               this.playerNames[index] = stateIn.readUTF();
            }

            for(byte index = 0; index < 30; ++index) {
               this.chipCounts[index] = stateIn.readInt();
            }

            for(byte index = 0; index < 30; ++index) {
               this.seatValues[index] = stateIn.readByte();
            }

            for(byte round = 0; round < 10; ++round) {
               for(byte seat = 0; seat < 6; ++seat) {
                  this.seatOrder[round][seat] = stateIn.readByte();
               }
            }

            this.dealerIndex = stateIn.readByte();

            for(byte place = 0; place < 6; ++place) {
               this.finishOrder[place] = stateIn.readByte();
            }

            boolean hasRound = stateIn.readBoolean();
            stateIn.close();
            if (hasRound) {
               byte[] gameData = GameEngine.loadRecordBytes(label + "_game");
               DataInputStream gameIn = new DataInputStream(new ByteArrayInputStream(gameData));
               if (this.currentRound != null) {
                  this.currentRound = null;
               }

               this.currentRound = new PokerTableController(this.engine);
               this.engine.handleEvent((short) 119);
               this.currentRound.show();
               this.currentRound.dealing = gameIn.readBoolean();
               this.currentRound.tableType = gameIn.readByte();
               this.currentRound.variant = gameIn.readByte();
               this.currentRound.currentRound = gameIn.readByte();
               this.currentRound.mySeat = gameIn.readByte();
               this.currentRound.playerIcon = gameIn.readInt();
               this.currentRound.playerName = gameIn.readUTF();
               this.currentRound.showHand = gameIn.readBoolean();
               this.currentRound.allIn = gameIn.readBoolean();
               HandState2 table = this.currentRound.table;
               // These flags are set before the saved values are read, and reshuffle is then
               // overwritten by the stored value.
               table.recording = true;
               table.reshuffle = true;
               table.actionRequired = false;
               table.pendingCancel = false;
               table.mode = gameIn.readInt();
               table.stage = gameIn.readByte();
               table.pauseTicks = gameIn.readInt();
               table.levelHands = gameIn.readInt();
               table.reshuffle = gameIn.readBoolean();
               table.variant = gameIn.readInt();
               table.blindLevel = gameIn.readInt();
               table.idleLimit = gameIn.readInt();
               table.periodicInterval = gameIn.readInt();
               table.dealer = gameIn.readByte();
               // seats above 6 were stored for "no seat"
               byte seatValue;
               if ((seatValue = gameIn.readByte()) > 6) {
                  seatValue = -1;
               }

               table.smallBlindSeat = seatValue;
               if ((seatValue = gameIn.readByte()) > 6) {
                  seatValue = -1;
               }

               table.bigBlindSeat = seatValue;
               table.pot = gameIn.readInt();
               table.smallBlind = gameIn.readInt();
               table.bigBlind = gameIn.readInt();
               table.highBet = gameIn.readInt();
               // The high bet is sent to string 631 as soon as it is read.
               this.engine.setEventString(631, this.engine.formatNumber(table.highBet));

               for(byte seat = 0; seat < 6; ++seat) {
                  table.bestCombo[seat] = gameIn.readInt();
               }

               if ((seatValue = gameIn.readByte()) > 6) {
                  seatValue = -1;
               }

               table.firstBettor = seatValue;
               table.betActions = gameIn.readInt();
               table.betCount = gameIn.readInt();
               table.roundIndex = gameIn.readInt();

               for(byte index = 0; index < 5; ++index) {
                  table.seatPots[index] = gameIn.readInt();
               }

               for(byte index = 0; index < 5; ++index) {
                  table.potWinnerCount[index] = gameIn.readInt();
               }

               for(byte row = 0; row < 5; ++row) {
                  for(byte column = 0; column < 6; ++column) {
                     table.potEligible[row][column] = gameIn.readByte();
                  }
               }

               table.actionCount = gameIn.readByte();
               table.resultAmount = gameIn.readInt();
               table.roundStart = gameIn.readInt();
               if ((seatValue = gameIn.readByte()) > 6) {
                  seatValue = -1;
               }

               table.activeSeat = seatValue;
               if ((seatValue = gameIn.readByte()) > 6) {
                  seatValue = -1;
               }

               table.lastActor = seatValue;
               if ((seatValue = gameIn.readByte()) > 6) {
                  seatValue = -1;
               }

               table.lastActed = seatValue;
               table.lastToAct = gameIn.readBoolean();
               table.isFirstHand = gameIn.readBoolean();

               for(byte seat = 0; seat < 6; ++seat) {
                  table.eliminated[seat] = gameIn.readBoolean();
               }

               table.allowRaise = gameIn.readBoolean();
               gameIn.close();
               table.reset();
               // True when the saved table stage is 2; it is passed to every addCard call below
               // for seats and board.
               boolean secondStage = table.stage == 2;
               int[] revealedCards = new int[5];
               int[] kickerCards = new int[5];
               byte[] playerData = GameEngine.loadRecordBytes(label + "_players");
               DataInputStream playersIn = new DataInputStream(new ByteArrayInputStream(playerData));

               for(byte seatIndex = 0; seatIndex < 6; ++seatIndex) {
                  int firstCard = -1;
                  int secondCard = -1;
                  String name = playersIn.readUTF();
                  int stack = playersIn.readInt();
                  byte iconIndex = playersIn.readByte();
                  boolean betting = playersIn.readBoolean();
                  boolean active = playersIn.readBoolean();
                  int roundBet;
                  if ((roundBet = playersIn.readInt()) == 1) {
                     roundBet = -1;
                  }

                  int seatPhase = playersIn.readInt();
                  int cardsDealt = playersIn.readInt();
                  boolean showdown = playersIn.readBoolean();
                  int actionsTaken = playersIn.readInt();

                  // Only two hole cards are kept: index 0 goes to firstCard and any later index to
                  // secondCard.
                  for(byte cardIndex = 0; cardIndex < cardsDealt; ++cardIndex) {
                     if (cardIndex == 0) {
                        firstCard = playersIn.readInt();
                     } else {
                        secondCard = playersIn.readInt();
                     }
                  }

                  for(byte cardIndex = 0; cardIndex < 5; ++cardIndex) {
                     revealedCards[cardIndex] = playersIn.readInt();
                     if (revealedCards[cardIndex] > 52) {
                        revealedCards[cardIndex] = -1;
                     }
                  }

                  int rankValue;
                  if ((rankValue = playersIn.readInt()) == 10) {
                     rankValue = -1;
                  }

                  for(byte cardIndex = 0; cardIndex < 5; ++cardIndex) {
                     kickerCards[cardIndex] = playersIn.readInt();
                     if (kickerCards[cardIndex] > 52) {
                        kickerCards[cardIndex] = -1;
                     }
                  }

                  // A seat with both flags false keeps its existing PlayerSeat and takes only the
                  // saved name. Any other seat is replaced by a new PlayerSeat, seated as type 0
                  // for seat 0 and type 2 otherwise.
                  if (!betting && !active) {
                     this.currentRound.table.seats[seatIndex].playerName = name;
                  } else {
                     if (this.currentRound.table.seats[seatIndex] != null) {
                        this.currentRound.table.seats[seatIndex] = null;
                     }

                     PlayerSeat restored = new PlayerSeat(this.currentRound.table, seatIndex);
                     restored.sit(name, (byte)(seatIndex == 0 ? 0 : 2), stack, iconIndex);
                     // cardsDealt is set to 0 before hole cards are re-added through addCard. A
                     // card outside 0 to 51 is written as -1 directly instead of being added.
                     restored.cardsDealt = 0;
                     restored.inactive = betting;
                     restored.active = active;
                     restored.roundBet = roundBet;
                     restored.phase = seatPhase;
                     restored.betPlateKey(roundBet);
                     restored.showdown = showdown;
                     restored.actionsTaken = actionsTaken;
                     restored.lastAction = -1;
                     if (firstCard > -1 && firstCard < 52) {
                        restored.addCard(firstCard, secondStage);
                     } else {
                        restored.playerCards[0] = -1;
                     }

                     if (secondCard > -1 && secondCard < 52) {
                        restored.addCard(secondCard, secondStage);
                     } else {
                        restored.playerCards[1] = -1;
                     }

                     for(byte cardIndex = 0; cardIndex < 5; ++cardIndex) {
                        restored.revealed[cardIndex] = (byte)revealedCards[cardIndex];
                     }

                     restored.hand.rankValue = rankValue;

                     for(byte cardIndex = 0; cardIndex < 5; ++cardIndex) {
                        restored.hand.kickers[cardIndex] = kickerCards[cardIndex];
                     }

                     // redraw gets false for active seats and true for the others.
                     if (active) {
                        restored.redraw(false);
                     } else {
                        restored.redraw(true);
                     }

                     this.currentRound.table.seats[seatIndex] = restored;
                  }
               }

               // cardCount is cleared and board cards are re-added one by one. An out-of-range
               // entry is written as -1 at its index without being added.
               int boardCount = playersIn.readInt();
               CommunityCards board = this.currentRound.table.board;
               board.cardCount = 0;

               for(byte cardIndex = 0; cardIndex < boardCount; ++cardIndex) {
                  int card;
                  if ((card = playersIn.readInt()) > -1 && card < 52) {
                     board.addCard((byte)card, secondStage);
                  } else {
                     board.cards[cardIndex] = -1;
                  }
               }

               CardUtils deck = this.currentRound.table.deck;
               deck.position = playersIn.readInt();

               for(byte cardIndex = 0; cardIndex < 52; ++cardIndex) {
                  deck.order[cardIndex] = playersIn.readInt();
               }

               this.currentRound.table.showMarkers();
               // Stages 12 and 15 restart with pauseTicks at 150, which becomes 149 for stage 12
               // after the decrement. Stage 12 then awards pots and reveals hands; stage 15 pays
               // winners.
               switch(table.stage) {
               case 12:
                  table.pauseTicks = 150;
                  --table.pauseTicks;
                  table.awardPots();
                  table.revealHands();
                  break;
               case 15:
                  table.pauseTicks = 150;
                  table.payoutWinners();
               }

               playersIn.close();
            }

            // Phase 5 reshows the pre-match message, phase 6 restores the opponent icon and
            // showIntro, and phase 8 rebuilds the standings.
            switch(this.phase) {
            case 5:
               this.showBustMessage();
               break;
            case 6:
               this.engine.setImageByName((short) 304, "phil_player_icon");
               this.engine.world.network.showIntro = true;
               break;
            case 8:
               this.setupHandDisplay();
            }

         }
      } catch (Exception e) {
         System.out.println("error reading from tourney save file");
      }
   }

   /**
    * Shows the message before the bonus match, string 159 plus three per table index (table 5
    * gives 174), then calls saveState. When called from onKey the phase is still 8 at that moment,
    * so saveState applies its phase 4 and 8 rules.
    */
   private void showBustMessage() {
      if (this.engine.menuWidgets[0] != null) {
         this.engine.menuWidgets[0] = null;
      }

      byte tableIndex = (byte)this.engine.world.loader.tableIndex;
      switch(tableIndex) {
      case 0:
         this.engine.setEventString(679, this.engine.strings[159]);
         break;
      case 1:
         this.engine.setEventString(679, this.engine.strings[162]);
         break;
      case 2:
         this.engine.setEventString(679, this.engine.strings[165]);
         break;
      case 3:
         this.engine.setEventString(679, this.engine.strings[168]);
         break;
      case 4:
         this.engine.setEventString(679, this.engine.strings[171]);
         break;
      case 5:
         this.engine.setEventString(679, this.engine.strings[174]);
         break;
      case 6:
         this.engine.setEventString(679, this.engine.strings[177]);
         break;
      case 7:
         this.engine.setEventString(679, this.engine.strings[180]);
         break;
      case 8:
         this.engine.setEventString(679, this.engine.strings[183]);
         break;
      case 9:
         this.engine.setEventString(679, this.engine.strings[186]);
      }

      this.engine.setEventString(675, this.engine.strings[3]);
      this.engine.setEventString(676, " ");
      this.engine.handleEvent((short) 723);
      this.saveState();
   }
}
