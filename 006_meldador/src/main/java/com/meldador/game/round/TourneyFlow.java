/*
 * Runs a hold'em tournament screen for one save slot, tracking a field of 30 entries (name, chip
 * stack, position value) and seating the six entries mapped to table 0 in a RoundController that
 * plays the hands. onHide moves a phase number forward as hands finish: it pays prizes, re-sorts
 * the field between levels and rebuilds the table. onKey reacts to dialog keys in the waiting
 * phases. saveState stores the run as three records per slot (tournament, table, seats), and the
 * phase-1 branch of onKey must read them back in the same field order. deleteSaveFiles removes all
 * three records and clears the slot's bit in usedSlots.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;
import com.meldador.wheel.GameState;
import com.meldador.holdem.Announcer;
import com.meldador.holdem.CardHand;
import com.meldador.holdem.CommandMessage;
import com.meldador.holdem.Deck;
import com.meldador.holdem.GameView;
import com.meldador.holdem.HoldemTable;
import com.meldador.holdem.PlayerSeat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TourneyFlow extends Screen {
   private GameActivity host;
   /**
    * Field of 30 entries, indexed the same way in playerNames, stacks and seatPositions.
    * sortByStacks swaps all three arrays together and saveState writes them side by side, so the
    * three must stay in step.
    */
   private String[] playerNames = new String[30];
   private int[] stacks = new int[30];
   /**
    * Per-entry value passed as the last startRound argument. Generated entries get a random value
    * from 0 to 11, and entry 0 takes world.seatPosA or seatPosB.
    */
   private byte[] seatPositions = new byte[30];
   /**
    * seatMap[table][seat] holds the index of the entry sitting there. Only row 0 is seated in
    * play, and when the level has at least one table buildSeatMap gives that row entries 0 to 5.
    */
   private byte[][] seatMap = new byte[10][6];
   /**
    * Current level. It selects which profile seatCountN and maxSeatsN values apply, and outside 0
    * to 4 the lookups fall back to 0 tables and a threshold of 1.
    */
   private short levelIndex;
   /**
    * Screen state driven by onHide and onKey: 0 checks for a save, 1 waits on the resume dialog, 2
    * plays the tournament, 3 waits on the level-change dialog, 4, 5 and 7 wait on message dialogs,
    * 6 plays the two-seat match set up from phase 5, and 8 shows the standings.
    */
   private int phase;
   /**
    * Standings: finishOrder[place] is an entry index, or -1 while unset. arrangeSeating fills it,
    * and the result labels read playerNames through it.
    */
   public byte[] finishOrder = new byte[6];
   /**
    * Starts at 5 and is set back to 5 at each level change. On multi-table levels arrangeSeating
    * lowers it once per ranked entry.
    */
   public byte lastRank;
   /**
    * Counts entries moved or skipped to the back of the field by sortByStacks. The level change
    * resets it and then uses the value sortByStacks leaves to split the bonus pool between tied
    * entries.
    */
   private byte tieCount;
   /**
    * Controller for the table in play. It is replaced by a new one at each level change, at the
    * start of the two-seat match and when a save is loaded, and onExit nulls it after saving.
    */
   public RoundController table;


   /**
    * Builds a fresh field. Every entry starts with the profile buy-in as its stack, entry 0 gets
    * the world player name, and entries 1 to 29 get distinct random names and random position
    * values. The tables for level 0 are then laid out.
    */
   public TourneyFlow(GameActivity host) {
      this.host = host;
      this.host.clearLayers();
      super.actionCode = 13;
      this.phase = 0;
      this.levelIndex = 0;
      // Five is the value lastRank is reset to at every level change as well.
      this.lastRank = 5;
      this.finishOrder = new byte[6];

      for(char i = 0; i < 6; ++i) {
         this.finishOrder[i] = -1;
      }

      this.tieCount = 0;
      // Sends a hidden kind-2 command carrying the profile type and the speed setting, enabled by
      // the fast-mode setting. onKey phase 5 sends the same command with forced set.
      boolean fastMode = this.host.world.settings.fastMode;
      CommandMessage message;
      (message = new CommandMessage(host)).enabled = fastMode;
      message.visible = false;
      message.kind = 2;
      message.seat = (byte)this.host.world.profile.type;
      message.amount = this.host.world.settings.speed;
      this.host.world.send(message);
      // The controller is created before the name loop because table.randomName supplies the
      // generated names.
      this.table = new RoundController(host);
      this.host.fireEventById((short)134);
      String name = "NoName";

      // This first pass fills every slot with a placeholder, so the duplicate check below can
      // compare against all 30 names without meeting null.
      for(byte i = 0; i < 30; ++i) {
         if(i == 0) {
            this.playerNames[i] = this.host.world.playerName;
         } else {
            this.playerNames[i] = "NoName";
         }

         this.stacks[i] = this.host.world.profile.buyIn;
         this.seatPositions[i] = 0;
      }

      for(byte i = 0; i < 10; ++i) {
         for(byte j = 0; j < 6; ++j) {
            this.seatMap[i][j] = 0;
         }
      }

      // seatPosA is used unless it equals 9999, in which case seatPosB is taken for the local
      // entry.
      if(this.host.world.seatPosA != 9999) {
         this.seatPositions[0] = (byte)this.host.world.seatPosA;
      } else {
         this.seatPositions[0] = (byte)this.host.world.seatPosB;
      }

      for(byte i = 0; i < 30; ++i) {
         if(i != 0) {
            // draw random names until one is not taken yet
            boolean duplicate = true;

            while(duplicate) {
               duplicate = false;
               name = this.table.randomName();

               // The check runs over all 30 slots, including those still holding the placeholder,
               // so a drawn name is rejected if it matches any name already given or the
               // placeholder itself.
               for(byte j = 0; j < 30; ++j) {
                  if(this.playerNames[j].compareTo(name) == 0) {
                     duplicate = true;
                     break;
                  }
               }
            }

            this.playerNames[i] = name;
         } else {
            this.playerNames[i] = this.host.world.playerName;
         }

         // A value below 12 is drawn for every entry, but entry 0 keeps the position value chosen
         // above.
         int position = Deck.randomBelow(12);
         if(i != 0) {
            this.seatPositions[i] = (byte)position;
         }
      }

      // Once at least one table is configured, this maps table 0 to entries 0 to 5, and onHide
      // phase 0 seats those entries.
      this.buildSeatMap();
   }

   /**
    * Enters the controller and fires one event per slot: 81 plus the slot index for slots 0 to 9,
    * and 81 for any other slot.
    */
   public final void onEnter() {
      this.table.onEnter();
      switch(this.host.world.profile.slotIndex) {
      case 0:
         this.host.fireEventById((short)81);
         return;
      case 1:
         this.host.fireEventById((short)82);
         return;
      case 2:
         this.host.fireEventById((short)83);
         return;
      case 3:
         this.host.fireEventById((short)84);
         return;
      case 4:
         this.host.fireEventById((short)85);
         return;
      case 5:
         this.host.fireEventById((short)86);
         return;
      case 6:
         this.host.fireEventById((short)87);
         return;
      case 7:
         this.host.fireEventById((short)88);
         return;
      case 8:
         this.host.fireEventById((short)89);
         return;
      case 9:
         this.host.fireEventById((short)90);
         return;
      default:
         this.host.fireEventById((short)81);
      }
   }

   public final void onExit() {
      // The save-and-teardown step is skipped in phase 1, where the resume dialog is open, and in
      // phase 7, where the saves were already deleted. In those phases the controller is left as
      // it is. The event and flag calls below run in every phase.
      if(this.table != null && this.phase != 1 && this.phase != 7) {
         this.saveState();
         this.table.onExit();
         this.table = null;
      }

      this.host.fireEventById((short)134);
      this.host.fireEventById((short)136);
      this.host.setFlag((short)714);
      this.host.fireEventById((short)744);
      this.host.fireEventById((short)95);
      this.host.fireEventById((short)94);
      this.host.clearLayers();
      GameActivity.flushSounds();
   }

   /**
    * Updates the field after play and orders it for the next level. Chip counts from table 0 are
    * copied into stacks, busted entries among the first six are swapped to the back, and entries 1
    * to 29 are bubble-sorted by stack, largest first. Index 0 takes no part in the sort.
    */
   private void sortByStacks() {
      if(this.table != null) {
         for(byte i = 0; i < 6; ++i) {
            // Seat i of table 0 holds entry seatMap[0][i], so that seat's chips go back to that
            // entry.
            this.stacks[this.seatMap[0][i]] = this.table.table.seats[i].chipCount;
         }
      }

      // move busted players of the first table to the back of the field
      for(byte i = 0; i < 6; ++i) {
         if(this.stacks[i] == 0) {
            // Busted entries fill the field from index 29 downward, and tieCount is the offset of
            // the next back slot to try.
            byte last = (byte)(29 - this.tieCount);
            // If the back slot already holds zero, the same i is retried one slot further forward.
            // For example, with entries 29 and 28 both at zero, a busted entry 3 lands at index 27
            // and tieCount ends at 3.
            if(this.stacks[last] == 0) {
               --i;
               ++this.tieCount;
            } else {
               String name = this.playerNames[i];
               int stack = this.stacks[i];
               byte position = this.seatPositions[i];
               this.playerNames[i] = this.playerNames[last];
               this.stacks[i] = this.stacks[last];
               this.seatPositions[i] = this.seatPositions[last];
               this.playerNames[last] = name;
               this.stacks[last] = stack;
               this.seatPositions[last] = (byte)position;
               ++this.tieCount;
            }
         }
      }

      // Twenty-nine passes over indices 1 to 28 are enough to finish a bubble sort of entries 1 to
      // 29. Equal stacks are never swapped, so tied entries keep their relative order.
      for(byte pass = 1; pass < 30; ++pass) {
         for(byte i = 1; i < 29; ++i) {
            if(this.stacks[i] < this.stacks[i + 1]) {
               String name = this.playerNames[i];
               int stack = this.stacks[i];
               byte position = this.seatPositions[i];
               this.playerNames[i] = this.playerNames[i + 1];
               this.stacks[i] = this.stacks[i + 1];
               this.seatPositions[i] = this.seatPositions[i + 1];
               this.playerNames[i + 1] = name;
               this.stacks[i + 1] = stack;
               this.seatPositions[i + 1] = (byte)position;
            }
         }
      }
   }

   /**
    * Numbers the seats of the first seatCountForLevel tables with consecutive entry indices,
    * keeping table 0 seat 0 for entry 0. For example, with 2 tables row 0 becomes 0 to 5 and row 1
    * becomes 6 to 11. Rows past the table count keep their earlier contents.
    */
   private void buildSeatMap() {
      this.seatMap[0][0] = 0;
      byte next = 1;
      byte tables = this.seatCountForLevel();

      for(byte t = 0; t < tables; ++t) {
         for(byte s = 0; s < 6; ++s) {
            if(t != 0 || s != 0) {
               this.seatMap[t][s] = next;
               ++next;
            }
         }
      }

   }

   /**
    * Maps save slots 0 to 9 to the base name of their records. A negative slot gives a single
    * space and any other value gives the fallback name. The same base name, with _game and
    * _players appended, names the slot's other two records.
    */
   public static String slotName(int slot) {
      if(slot < 0) {
         return " ";
      } else {
         String name;
         switch(slot) {
         case 0:
            name = "tdone";
            break;
         case 1:
            name = "tdtwo";
            break;
         case 2:
            name = "tdthree";
            break;
         case 3:
            name = "tdfour";
            break;
         case 4:
            name = "tdfive";
            break;
         case 5:
            name = "tdsix";
            break;
         case 6:
            name = "tdseven";
            break;
         case 7:
            name = "tdeight";
            break;
         case 8:
            name = "tdnine";
            break;
         case 9:
            name = "tdten";
            break;
         default:
            name = "tone";
         }

         return name;
      }
   }

   /**
    * Reports whether the named record can be opened, by opening and closing it. The result is
    * false whenever storage is disabled, and a failure while closing still counts as existing.
    */
   private static boolean saveFileExists(String name) {
      if(GameConfig.storageDisabled) {
         return false;
      } else {
         boolean exists = false;
         DataInputStream in;
         if((in = GameActivity.openRecord(name)) != null) {
            try {
               in.close();
            } catch (Exception e) {
               ;
            }

            exists = true;
         }

         return exists;
      }
   }

   /**
    * Clears the current slot's bit in usedSlots and persists the world, then deletes the slot's
    * base, _game and _players records.
    */
   private void deleteSaveFiles() {
      String name = slotName(this.host.world.profile.slotIndex);
      this.host.world.usedSlots &= ~(1 << this.host.world.profile.slotIndex);
      this.host.world.persist();
      GameActivity.deleteRecord(name);
      GameActivity.deleteRecord((new StringBuffer()).append(name).append("_game").toString());
      GameActivity.deleteRecord((new StringBuffer()).append(name).append("_players").toString());
   }

   /**
    * Either writes the run to the slot's records or deletes them, depending on phase and outcome.
    * In phases other than 4 and 8 it saves, except in phase 7, where it deletes. In phases 4 and 8
    * it keeps a save only for a mask slot the Announcer has not yet marked, with the local player
    * as the only seat holding chips, and deletes the records otherwise.
    */
   private void saveState() {
      Announcer announcer = new Announcer(this.host);
      short slot = this.host.world.profile.slotIndex;
      // slots that unlock the bonus match against Phil
      boolean bonusSlot = (1 << slot & 0x324) != 0;

      if(bonusSlot && (this.table.table.countSeatsWithChips() != 1 || this.table.table.seats[0].chipCount != 0) && !announcer.isAnnounced(slot) || this.phase != 8 && this.phase != 4) {
         if(this.phase == 7) {
            this.deleteSaveFiles();
         } else if(bonusSlot && (this.phase == 8 || this.phase == 4) && (this.table.table.countSeatsWithChips() > 1 || this.table.table.seats[0].chipCount == 0)) {
            this.deleteSaveFiles();
         } else {
            if(this.table != null && this.table.menuOpen) {
               this.table.closeMenu();
            }

            // The slot is marked as holding a save before any record is written.
            this.host.world.usedSlots |= 1 << slot;
            this.host.world.persist();
            String name = slotName(slot);

            try {
               ByteArrayOutputStream stateBytes = new ByteArrayOutputStream(2048);
               DataOutputStream out;
               (out = new DataOutputStream(stateBytes)).writeShort(this.levelIndex);
               out.writeBoolean(this.host.world.settings.tourney);
               // Both branches write the same number, since the first branch is taken only when
               // phase is 6.
               if(this.host.world.settings.tourney && this.phase == 6) {
                  out.writeInt(6);
               } else {
                  out.writeInt(this.phase);
               }

               for(byte i = 1; i < 30; ++i) {
                  out.writeUTF(this.playerNames[i]);
               }

               for(byte i = 0; i < 30; ++i) {
                  out.writeInt(this.stacks[i]);
               }

               for(byte i = 0; i < 30; ++i) {
                  out.writeByte(this.seatPositions[i]);
               }

               for(byte i = 0; i < 10; ++i) {
                  for(byte j = 0; j < 6; ++j) {
                     out.writeByte(this.seatMap[i][j]);
                  }
               }

               out.writeByte(this.lastRank);

               for(byte i = 0; i < 6; ++i) {
                  out.writeByte(this.finishOrder[i]);
               }

               out.writeBoolean(this.table != null);
               // The bytes are already in the buffer at this point, because DataOutputStream
               // writes straight through to the ByteArrayOutputStream, so handing it to saveRecord
               // before close loses nothing.
               GameActivity.saveRecord(stateBytes, name);
               out.close();

               if(this.table != null) {
                  ByteArrayOutputStream gameBytes = new ByteArrayOutputStream(2048);
                  DataOutputStream gameOut;
                  (gameOut = new DataOutputStream(gameBytes)).writeBoolean(this.table.roundOver);
                  gameOut.writeByte(this.table.opponentType);
                  gameOut.writeByte(this.table.difficulty);
                  gameOut.writeByte(this.table.startSeat);
                  gameOut.writeByte(this.table.localSeat);
                  gameOut.writeInt(this.table.startingChips);
                  gameOut.writeUTF(this.table.playerName);
                  gameOut.writeBoolean(this.table.hasMoved);
                  gameOut.writeBoolean(this.table.sessionReady);
                  HoldemTable game = this.table.table;
                  gameOut.writeInt(game.gameMode);
                  gameOut.writeByte(game.phase);
                  gameOut.writeInt(game.timer);
                  gameOut.writeInt(game.handCount);
                  gameOut.writeBoolean(game.tableReady);
                  gameOut.writeInt(game.raiseCount);
                  gameOut.writeInt(game.blindLevel);
                  gameOut.writeInt(game.rebuyDelay);
                  gameOut.writeInt(game.blindRaiseInterval);
                  gameOut.writeByte(game.dealerSeat);
                  // 7 marks an unset seat
                  if(game.raiserSeat < 0) {
                     gameOut.writeByte(7);
                  } else {
                     gameOut.writeByte(game.raiserSeat);
                  }

                  if(game.bigBlindSeat < 0) {
                     gameOut.writeByte(7);
                  } else {
                     gameOut.writeByte(game.bigBlindSeat);
                  }

                  gameOut.writeInt(game.toCall);
                  gameOut.writeInt(game.smallBlind);
                  gameOut.writeInt(game.bigBlind);
                  gameOut.writeInt(game.pot);

                  for(byte i = 0; i < 6; ++i) {
                     gameOut.writeInt(game.bestHandRank[i]);
                  }

                  if(game.firstBettor < 0) {
                     gameOut.writeByte(7);
                  } else {
                     gameOut.writeByte(game.firstBettor);
                  }

                  gameOut.writeInt(game.actionCount);
                  gameOut.writeInt(game.blindActionCount);
                  gameOut.writeInt(game.streetIndex);

                  for(byte i = 0; i < 5; ++i) {
                     gameOut.writeInt(game.potAmounts[i]);
                  }

                  for(byte i = 0; i < 5; ++i) {
                     gameOut.writeInt(game.potSeatCounts[i]);
                  }

                  for(byte i = 0; i < 5; ++i) {
                     for(byte j = 0; j < 6; ++j) {
                        gameOut.writeByte(game.potSeats[i][j]);
                     }
                  }

                  // potIndex, currentBet and matchedBet are stored as 0 when negative, so a
                  // negative value reads back as 0.
                  if(game.potIndex < 0) {
                     gameOut.writeByte(0);
                  } else {
                     gameOut.writeByte(game.potIndex);
                  }

                  if(game.currentBet < 0) {
                     gameOut.writeInt(0);
                  } else {
                     gameOut.writeInt(game.currentBet);
                  }

                  if(game.matchedBet < 0) {
                     gameOut.writeInt(0);
                  } else {
                     gameOut.writeInt(game.matchedBet);
                  }

                  if(game.actingSeat < 0) {
                     gameOut.writeByte(7);
                  } else {
                     gameOut.writeByte(game.actingSeat);
                  }

                  if(game.lastSeat < 0) {
                     gameOut.writeByte(7);
                  } else {
                     gameOut.writeByte(game.lastSeat);
                  }

                  if(game.lastActed < 0) {
                     gameOut.writeByte(7);
                  } else {
                     gameOut.writeByte(game.lastActed);
                  }

                  gameOut.writeBoolean(game.bettingClosed);
                  gameOut.writeBoolean(game.roundOver);

                  for(byte i = 0; i < 6; ++i) {
                     gameOut.writeBoolean(game.folded[i]);
                  }

                  gameOut.writeBoolean(game.pendingLayout);
                  GameActivity.saveRecord(gameBytes, (new StringBuffer()).append(name).append("_game").toString());
                  gameOut.close();
                  ByteArrayOutputStream playerBytes = new ByteArrayOutputStream(2048);
                  DataOutputStream playersOut = new DataOutputStream(playerBytes);

                  // Seat record, per seat: title, chips, icon, waiting and active flags, total
                  // bet, bet step, cards dealt, folded flag and last bet. Then come cardsDealt
                  // hole cards, five board cards, the hand rank and five hand cards. After the six
                  // seats come the board and the 52-card deck order with its position.
                  for(byte i = 0; i < 6; ++i) {
                     PlayerSeat seat = this.table.table.seats[i];
                     playersOut.writeUTF(seat.title);
                     playersOut.writeInt(seat.chipCount);
                     playersOut.writeByte((byte)seat.iconIndex);
                     playersOut.writeBoolean(seat.waiting);
                     playersOut.writeBoolean(seat.active);
                     // A negative total bet is stored as 1, and the loader reads a stored 1 back
                     // as -1.
                     if(seat.totalBet < 0) {
                        playersOut.writeInt(1);
                     } else {
                        playersOut.writeInt(seat.totalBet);
                     }

                     playersOut.writeInt(seat.betStep);
                     playersOut.writeInt(seat.cardsDealt);
                     playersOut.writeBoolean(seat.folded);
                     playersOut.writeInt(seat.lastBet);

                     // 53 marks a missing card
                     for(byte c = 0; c < seat.cardsDealt; ++c) {
                        // The loader turns any card value above 52 back into -1, and it deals back
                        // only cards 0 to 51.
                        byte card;
                        if((card = seat.holeCards[c]) == -1) {
                           card = 53;
                        }

                        playersOut.writeInt(card);
                     }

                     for(byte c = 0; c < 5; ++c) {
                        if(seat.boardCards[c] == -1) {
                           playersOut.writeInt(53);
                        } else {
                           playersOut.writeInt(seat.boardCards[c]);
                        }
                     }

                     // A rank of -1 is stored as 10, and the loader maps 10 back to -1.
                     if(seat.pot.rank == -1) {
                        playersOut.writeInt(10);
                     } else {
                        playersOut.writeInt(seat.pot.rank);
                     }

                     for(byte c = 0; c < 5; ++c) {
                        if(seat.pot.cards[c] == -1) {
                           playersOut.writeInt(53);
                        } else {
                           playersOut.writeInt(seat.pot.cards[c]);
                        }
                     }
                  }

                  CardHand board = this.table.table.board;
                  // Only cardCount board entries follow the count, matching the count-led read in
                  // the loader.
                  playersOut.writeInt(board.cardCount);

                  for(byte i = 0; i < board.cardCount; ++i) {
                     playersOut.writeInt(board.cardIds[i]);
                  }

                  Deck deck = this.table.table.deck;
                  playersOut.writeInt(deck.position);

                  for(byte i = 0; i < 52; ++i) {
                     playersOut.writeInt(deck.order[i]);
                  }

                  GameActivity.saveRecord(playerBytes, (new StringBuffer()).append(name).append("_players").toString());
                  playersOut.close();
               }
            } catch (Exception e) {
               System.out.println("error saving tourney game data");
               e.printStackTrace();
            }

         }
      } else {
         this.deleteSaveFiles();
      }
   }

   /**
    * Peeks at the phase int, the third field of the tournament record, skipping the level short
    * and the tourney flag. It returns 0 when there is no record, when storage is disabled, or when
    * reading fails.
    */
   private int readSavedPhase() {
      String name = slotName(this.host.world.profile.slotIndex);
      DataInputStream in = GameActivity.openRecord(name);
      if(in != null && !GameConfig.storageDisabled) {
         int savedPhase;
         try {
            in.readShort();
            in.readBoolean();
            savedPhase = in.readInt();
            in.close();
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
    * Threshold for leaving the current level: onHide ends the level once the number of seats with
    * chips is at or below this value. Levels outside 0 to 4 give 1.
    */
   private byte maxPlayersForLevel() {
      int maxPlayers = 1;
      switch(this.levelIndex) {
      case 0:
         maxPlayers = this.host.world.profile.maxSeats0;
         break;
      case 1:
         maxPlayers = this.host.world.profile.maxSeats1;
         break;
      case 2:
         maxPlayers = this.host.world.profile.maxSeats2;
         break;
      case 3:
         maxPlayers = this.host.world.profile.maxSeats3;
         break;
      case 4:
         maxPlayers = this.host.world.profile.maxSeats4;
      }

      return (byte)maxPlayers;
   }

   /**
    * Number of tables at the current level, taken from profile seatCount0 to seatCount4; other
    * levels give 0. A result of 1 marks the single-table stage, where onHide pays prizes and
    * arrangeSeating ranks by table seat.
    */
   public final byte seatCountForLevel() {
      int seatCount = 0;
      switch(this.levelIndex) {
      case 0:
         seatCount = this.host.world.profile.seatCount0;
         break;
      case 1:
         seatCount = this.host.world.profile.seatCount1;
         break;
      case 2:
         seatCount = this.host.world.profile.seatCount2;
         break;
      case 3:
         seatCount = this.host.world.profile.seatCount3;
         break;
      case 4:
         seatCount = this.host.world.profile.seatCount4;
      }

      return (byte)seatCount;
   }

   /**
    * Advances the run according to phase. Phase 0 and phases 2 and 6 are handled below, and every
    * other phase only fires events 95 and 94, leaving the next step to onKey.
    */
   public final void onHide() {
      byte tablePhase = -1;
      short slot = this.host.world.profile.slotIndex;
      if(this.table != null && this.table.table != null) {
         tablePhase = this.table.table.phase;
      }

      switch(this.phase) {
      case 0:
         // A profile that has not been resumed and has a save in its slot gets the resume dialog
         // and moves to phase 1. Otherwise level 0 starts at once from the constructor's field.
         if(!this.host.world.profile.resumed && saveFileExists(slotName(this.host.world.profile.slotIndex))) {
            this.host.objectData[this.host.getObjectIndex(93) + 2] = 0;
            this.host.objectData[this.host.getObjectIndex(93) + 3] = 0;
            this.host.cameraX = 0;
            this.host.cameraY = 0;
            this.host.fireEventById((short)95);
            this.host.fireEventById((short)94);
            this.host.fireEventById((short)133);
            int money = this.host.world.money;
            int buyIn = this.host.world.profile.buyIn;
            int savedPhase = this.readSavedPhase();
            GameView view = new GameView(this.host);
            // The dialog texts 679 and 676 depend on the saved phase and on whether money covers
            // the buy-in. Phase 6 uses strings 618 and 193, or 619 and 19. Phase 7 sets neither.
            // Any other phase uses 191 and 193, or 433 and 19.
            if(savedPhase != 6 && savedPhase != 8 && savedPhase != 7) {
               // Money counts as short only when it is below the buy-in and the buy-in also
               // exceeds view.limits[0].
               if(money < buyIn && buyIn > view.limits[0]) {
                  if(money < buyIn && buyIn > view.limits[0]) {
                     this.host.setString(679, this.host.strings[433]);
                     this.host.setString(676, this.host.strings[19]);
                  }
               } else {
                  this.host.setString(679, this.host.strings[191]);
                  this.host.setString(676, this.host.strings[193]);
               }
            } else if(savedPhase != 8 && savedPhase != 7) {
               if(money < buyIn && buyIn > view.limits[0]) {
                  this.host.setString(679, this.host.strings[619]);
                  this.host.setString(676, this.host.strings[19]);
               } else {
                  this.host.setString(679, this.host.strings[618]);
                  this.host.setString(676, this.host.strings[193]);
               }
            } else if(savedPhase >= 8) {
               Announcer announcer = new Announcer(this.host);
               if((1 << slot & 0x324) != 0 && !announcer.isAnnounced(slot) && savedPhase != 7 && savedPhase != 8) {
                  if(money < buyIn && buyIn > view.limits[0]) {
                     this.host.setString(679, this.host.strings[619]);
                     this.host.setString(676, this.host.strings[19]);
                  } else {
                     this.host.setString(679, this.host.strings[618]);
                     this.host.setString(676, this.host.strings[193]);
                  }
               } else if(money < buyIn && buyIn > view.limits[0]) {
                  if(money < buyIn && buyIn > view.limits[0]) {
                     this.host.setString(679, this.host.strings[433]);
                     this.host.setString(676, this.host.strings[19]);
                  }
               } else {
                  this.host.setString(679, this.host.strings[191]);
                  this.host.setString(676, this.host.strings[193]);
               }
            }

            this.host.clearFlag((short)730);
            this.host.setString(675, this.host.strings[192]);
            this.host.clearFlag((short)731);
            this.host.fireEventById((short)743);
            // Phase 1 hands the next step to onKey, which waits for the player's choice.
            this.phase = 1;
         } else {
            this.levelIndex = 0;

            // Seat 0 starts with kind 0 and the others with kind 2, and each seat takes the name,
            // stack and position value of the entry seatMap puts there. tryRebuy and the level
            // change use the same loop.
            for(char seat = 0; seat < 6; ++seat) {
               int kind = seat == 0?0:2;
               this.table.table.seats[seat].startRound(this.playerNames[this.seatMap[0][seat]], (byte)kind, this.stacks[this.seatMap[0][seat]], this.seatPositions[this.seatMap[0][seat]]);
            }

            this.phase = 2;
            // Starting a new run removes any save left in this slot.
            this.deleteSaveFiles();
         }
         break;
      case 2:
      case 6:
         if(this.table != null) {
            // Until the table reaches phase 16 the controller keeps handling the frame, and
            // nothing below runs.
            if(tablePhase != 16) {
               this.table.onHide();
               return;
            }

            int remaining = this.table.table.countSeatsWithChips();
            // The local player went broke in normal play. On the single-table stage the prize
            // depends on how many seats still hold chips: 1 pays prize2, 2 pays prize3, 3 pays
            // prize4, 4 pays reward, and more pays nothing. The standings follow.
            if(this.table.table.seats[0].chipCount <= 0 && this.phase == 2) {
               if(this.seatCountForLevel() == 1) {
                  int prize;
                  switch(remaining) {
                  case 1:
                     prize = this.host.world.profile.prize2;
                     break;
                  case 2:
                     prize = this.host.world.profile.prize3;
                     break;
                  case 3:
                     prize = this.host.world.profile.prize4;
                     break;
                  case 4:
                     prize = this.host.world.profile.reward;
                     break;
                  default:
                     prize = 0;
                  }

                  this.host.world.money += prize;
                  this.host.world.persist();
               }

               this.arrangeSeating();
               this.phase = 8;
               break;
            }

            // This branch is entered unless phase is 6 or the tourney setting is on while exactly
            // one seat holds chips. That case skips to the final-result block below.
            if(this.phase != 6 && !this.host.world.settings.tourney || remaining != 1) {
               // The level ends once the seats with chips are at or below the level threshold, or
               // only one is left. In phase 6 or tourney mode this test never passes, so play
               // simply continues.
               if(this.phase != 6 && !this.host.world.settings.tourney && (remaining <= this.maxPlayersForLevel() || remaining == 1) && (remaining <= 1 || remaining <= this.maxPlayersForLevel())) {
                  // Last seat standing on the single-table stage: prize1 and the slot's bit in
                  // wonSlots are granted only if the local player holds chips.
                  if(remaining == 1 && this.seatCountForLevel() == 1) {
                     if(this.table.table.seats[0].chipCount > 0) {
                        this.host.world.money += this.host.world.profile.prize1;
                        this.host.world.wonSlots |= 1 << this.host.world.profile.slotIndex;
                        this.host.world.persist();
                     }

                     this.host.fireEventById((short)95);
                     this.host.fireEventById((short)94);
                     if(this.host.layers[0] != null) {
                        this.host.layers[0] = null;
                     }

                     // The message index is 149 plus the slot for slots 0 to 9, and 149 for any
                     // other slot.
                     int message = 149;
                     short winSlot;
                     switch(winSlot = this.host.world.profile.slotIndex) {
                     case 0:
                        message = 149;
                        break;
                     case 1:
                        message = 150;
                        break;
                     case 2:
                        message = 151;
                        break;
                     case 3:
                        message = 152;
                        break;
                     case 4:
                        message = 153;
                        break;
                     case 5:
                        message = 154;
                        break;
                     case 6:
                        message = 155;
                        break;
                     case 7:
                        message = 156;
                        break;
                     case 8:
                        message = 157;
                        break;
                     case 9:
                        message = 158;
                     }

                     this.host.setString(675, this.host.strings[3]);
                     this.host.clearFlag((short)730);
                     this.host.setString(676, " ");
                     this.host.setString(679, this.host.strings[message]);
                     this.host.fireEventById((short)743);
                     Announcer announcer = new Announcer(this.host);
                     // The save is kept only for a mask slot not yet announced where the local
                     // player is the last seat with chips. Phase 8 later checks the same kind of
                     // condition to offer the match.
                     if((1 << winSlot & 0x324) != 0 && this.table.table.countSeatsWithChips() == 1 && this.table.table.seats[0].chipCount > 0 && !announcer.isAnnounced(winSlot)) {
                        this.saveState();
                     } else {
                        this.deleteSaveFiles();
                     }

                     this.phase = 4;
                     break;
                  }

                  // Level change, taken when at least one table existed at the level being left.
                  if(remaining <= this.maxPlayersForLevel() && this.seatCountForLevel() >= 1) {
                     this.tieCount = 0;
                     ++this.levelIndex;
                     if(this.seatCountForLevel() != 0) {
                        this.sortByStacks();
                        // Entries sitting exactly on levelStack share a pool of levelStack for
                        // each seat that went broke. For example, with a buy-in of 1000 moving to
                        // level 2, levelStack is 2000, and with four seats still holding chips the
                        // pool is 2000 times 2, or 4000.
                        int levelStack = this.host.world.profile.buyIn * this.levelIndex;
                        int bonusPool = levelStack * (6 - this.table.table.countSeatsWithChips());

                        for(byte i = 1; i < 6; ++i) {
                           // While tieCount is above 1, each matching entry draws a random share
                           // below the remaining pool and tieCount drops by one. Once tieCount is
                           // 1 or less, a matching entry takes the whole remainder.
                           if(this.stacks[i] == levelStack) {
                              if(this.tieCount > 1) {
                                 int share = Deck.randomBelow(bonusPool);
                                 this.stacks[i] += share;
                                 bonusPool -= share;
                                 --this.tieCount;
                              } else {
                                 this.stacks[i] += bonusPool;
                              }
                           }
                        }

                        this.lastRank = 5;

                        for(byte i = 0; i < 6; ++i) {
                           this.finishOrder[i] = -1;
                        }
                     }

                     // After the sort, entries 1 to 5 hold the five largest stacks, so when the
                     // new level has tables, table 0 seats the local entry beside them.
                     this.buildSeatMap();
                     if(this.table != null) {
                        this.table.onExit();
                        this.table = null;
                     }

                     // Each level gets a fresh controller, and the old one is exited first so its
                     // teardown runs.
                     this.table = new RoundController(this.host);
                     this.host.fireEventById((short)134);
                     this.table.onEnter();
                     this.table.menuOpen = true;
                     this.host.fireEventById((short)95);
                     this.host.fireEventById((short)94);
                     this.playerNames[0] = this.host.world.playerName;

                     for(byte seat = 0; seat < 6; ++seat) {
                        int kind = seat == 0?0:2;
                        this.table.table.seats[seat].startRound(this.playerNames[this.seatMap[0][seat]], (byte)kind, this.stacks[this.seatMap[0][seat]], this.seatPositions[this.seatMap[0][seat]]);
                     }

                     this.host.fireEventById((short)95);
                     this.host.fireEventById((short)94);
                     this.table.menuOpen = true;
                     if(this.host.layers[0] != null) {
                        this.host.layers[0] = null;
                     }

                     String title = this.host.strings[189];
                     // Picks one of 25 tip texts: a draw of 0 gives string 194, and draws 1 to 24
                     // give strings 195 to 218.
                     int tip = Deck.randomBelow(25);
                     int message;
                     switch(tip) {
                     case 1:
                        message = 195;
                        break;
                     case 2:
                        message = 196;
                        break;
                     case 3:
                        message = 197;
                        break;
                     case 4:
                        message = 198;
                        break;
                     case 5:
                        message = 199;
                        break;
                     case 6:
                        message = 200;
                        break;
                     case 7:
                        message = 201;
                        break;
                     case 8:
                        message = 202;
                        break;
                     case 9:
                        message = 203;
                        break;
                     case 10:
                        message = 204;
                        break;
                     case 11:
                        message = 205;
                        break;
                     case 12:
                        message = 206;
                        break;
                     case 13:
                        message = 207;
                        break;
                     case 14:
                        message = 208;
                        break;
                     case 15:
                        message = 209;
                        break;
                     case 16:
                        message = 210;
                        break;
                     case 17:
                        message = 211;
                        break;
                     case 18:
                        message = 212;
                        break;
                     case 19:
                        message = 213;
                        break;
                     case 20:
                        message = 214;
                        break;
                     case 21:
                        message = 215;
                        break;
                     case 22:
                        message = 216;
                        break;
                     case 23:
                        message = 217;
                        break;
                     case 24:
                        message = 218;
                        break;
                     default:
                        message = 194;
                     }

                     this.host.setString(675, this.host.strings[3]);
                     this.host.setString(676, " ");
                     // The dialog text joins the level title from string 189 with the chosen tip,
                     // separated by two spaces.
                     String text = (new StringBuffer()).append(title).append("  ").append(this.host.strings[message]).toString();
                     this.host.setString(679, text);
                     this.host.fireEventById((short)743);
                     this.host.fireEventById((short)133);
                     // The new level's starting state is saved at once, and phase 3 then waits for
                     // the dialog to be confirmed.
                     this.saveState();
                     this.phase = 3;
                     break;
                  }

                  // The threshold was not reached, so the table's phase is reset to 1 and the
                  // controller carries on playing.
                  this.table.table.phase = 1;
                  break;
               }

               this.table.table.phase = 1;
               return;
            }

            // Final result, reached when one seat holds chips in phase 6 or in tourney mode. The
            // message index is 161 plus three times the slot for a win, and 160 plus three times
            // the slot otherwise. The saves are deleted and phase 7 waits for a key.
            this.host.fireEventById((short)95);
            this.host.fireEventById((short)94);
            if(this.table.table.seats[0].chipCount > 0) {
               byte tourneySlot = (byte)this.host.world.profile.slotIndex;
               Announcer announcer;
               (announcer = new Announcer(this.host)).select(tourneySlot);
               announcer.play();
               short bonus = 0;
               int message = 0;
               // On a win, slots 0 to 8 read their bonus from data entry 696 plus twice the slot,
               // while slot 9 gets no bonus.
               switch(tourneySlot) {
               case 0:
                  message = 161;
                  bonus = this.host.getDataByte((short)696, (byte)4);
                  break;
               case 1:
                  message = 164;
                  bonus = this.host.getDataByte((short)698, (byte)4);
                  break;
               case 2:
                  message = 167;
                  bonus = this.host.getDataByte((short)700, (byte)4);
                  break;
               case 3:
                  message = 170;
                  bonus = this.host.getDataByte((short)702, (byte)4);
                  break;
               case 4:
                  message = 173;
                  bonus = this.host.getDataByte((short)704, (byte)4);
                  break;
               case 5:
                  message = 176;
                  bonus = this.host.getDataByte((short)706, (byte)4);
                  break;
               case 6:
                  message = 179;
                  bonus = this.host.getDataByte((short)708, (byte)4);
                  break;
               case 7:
                  message = 182;
                  bonus = this.host.getDataByte((short)710, (byte)4);
                  break;
               case 8:
                  message = 185;
                  bonus = this.host.getDataByte((short)712, (byte)4);
                  break;
               case 9:
                  message = 188;
               }

               // Each unit of the bonus adds 250 to money, so a value of 4 adds 1000.
               this.host.world.money += bonus * 250;
               this.host.world.persist();
               this.host.setString(679, this.host.strings[message]);
               this.host.fireEventById((short)743);
            } else {
               if(this.host.layers[0] != null) {
                  this.host.layers[0] = null;
               }

               int message = 0;
               switch(this.host.world.profile.slotIndex) {
               case 0:
                  message = 160;
                  break;
               case 1:
                  message = 163;
                  break;
               case 2:
                  message = 166;
                  break;
               case 3:
                  message = 169;
                  break;
               case 4:
                  message = 172;
                  break;
               case 5:
                  message = 175;
                  break;
               case 6:
                  message = 178;
                  break;
               case 7:
                  message = 181;
                  break;
               case 8:
                  message = 184;
                  break;
               case 9:
                  message = 187;
               }

               this.host.setString(679, this.host.strings[message]);
               this.host.fireEventById((short)743);
            }

            this.host.setString(675, this.host.strings[3]);
            this.host.setString(676, " ");
            this.deleteSaveFiles();
            this.phase = 7;
         }
         break;
      default:
         this.host.fireEventById((short)95);
         this.host.fireEventById((short)94);
         break;
      }
   }

   /**
    * Key releases go to the controller only while hands are being played, in phases 2 and 6.
    */
   public final void onKeyUp(int key) {
      switch(this.phase) {
      case 2:
      case 6:
         if(this.table != null) {
            this.table.onKeyUp(key);
         }
      default:
      }
   }

   /**
    * Key 16 opens the table menu during play, key 17 saves at once, and every other key does
    * nothing.
    */
   public final void onKeyDown(int key) {
      switch(key) {
      case 16:
         if(this.phase != 2 && (this.phase != 6 || this.table == null)) {
            return;
         }

         this.table.openMenu(false);
         return;
      case 17:
         this.saveState();
         return;
      case 18:
         return;
      default:
      }
   }

   /**
    * Starts a new run when the player can pay the buy-in. The buy-in is deducted, the old save is
    * deleted, and level 0 is seated from the current field, which is not regenerated. Otherwise
    * result is set to 0, and event 16 fires if the buy-in is within view.limits[0], event 13 if
    * not.
    */
   private void tryRebuy() {
      GameState world;
      int money = (world = this.host.world).money;
      int buyIn = world.profile.buyIn;
      GameView view = new GameView(this.host);
      if(money >= buyIn) {
         world.money -= this.host.world.profile.buyIn;
         world.persist();
         this.deleteSaveFiles();
         this.host.setString(675, this.host.strings[3]);
         this.host.setFlag((short)731);
         this.host.fireEventById((short)744);
         this.host.fireEventById((short)135);
         this.levelIndex = 0;

         for(byte seat = 0; seat < 6; ++seat) {
            int kind = seat == 0?0:2;
            this.table.table.seats[seat].startRound(this.playerNames[this.seatMap[0][seat]], (byte)kind, this.stacks[this.seatMap[0][seat]], this.seatPositions[this.seatMap[0][seat]]);
         }

         this.phase = 2;
         this.host.fireEventById((short)99);
      } else if(buyIn <= view.limits[0]) {
         world.result = 0;
         this.host.fireEventById((short)16);
      } else {
         world.result = 0;
         this.host.fireEventById((short)13);
      }
   }

   /**
    * Handles a key press according to phase. The dialog phases act only on the codes 8388608,
    * 67108864 and 131072, and phases 2 and 6 pass keys to the controller. The cases that break out
    * of the switch end by setting result to 0 and firing event 13.
    */
   public final void onKey(int key) {
      GameState world = this.host.world;
      short slot = world.profile.slotIndex;
      switch(this.phase) {
      case 1:
         // In the resume dialog, any of those three codes restores the save, 16777216 starts over
         // through tryRebuy, 33554432 leaves, and any other key is ignored.
         if(key != 8388608 && key != 67108864 && key != 131072) {
            if(key == 16777216) {
               this.tryRebuy();
               return;
            }

            if(key == 33554432) {
               break;
            }

            return;
         }

         this.host.setString(675, this.host.strings[3]);
         this.host.setString(676, " ");
         this.host.setFlag((short)731);
         this.host.fireEventById((short)744);

         try {
            String name = slotName(this.host.world.profile.slotIndex);
            // Fields must be read in exactly the order saveState wrote them, so any change to one
            // side needs the same change on the other.
            byte[] stateData = GameActivity.loadRecord(name);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(stateData));
            // With storage disabled, event 13 fires and nothing is read, but the steps after the
            // try block still run.
            if(GameConfig.storageDisabled) {
               this.host.fireEventById((short)13);
            } else {
               this.levelIndex = in.readShort();
               this.host.world.settings.tourney = in.readBoolean();
               this.phase = in.readInt();
               // Entry 0's name was not stored, so it is taken from the world player name.
               this.playerNames[0] = this.host.world.playerName;

               for(byte i = 1; i < 30; ++i) {
                  this.playerNames[i] = in.readUTF();
               }

               for(byte i = 0; i < 30; ++i) {
                  this.stacks[i] = in.readInt();
               }

               for(byte i = 0; i < 30; ++i) {
                  this.seatPositions[i] = in.readByte();
               }

               for(byte i = 0; i < 10; ++i) {
                  for(byte j = 0; j < 6; ++j) {
                     this.seatMap[i][j] = in.readByte();
                  }
               }

               this.lastRank = in.readByte();

               for(byte i = 0; i < 6; ++i) {
                  this.finishOrder[i] = in.readByte();
               }

               boolean hasGame = in.readBoolean();
               in.close();
               if(hasGame) {
                  byte[] gameData = GameActivity.loadRecord((new StringBuffer()).append(name).append("_game").toString());
                  DataInputStream gameIn = new DataInputStream(new ByteArrayInputStream(gameData));
                  if(this.table != null) {
                     // The earlier controller is dropped without onExit before the restored one is
                     // built.
                     this.table = null;
                  }

                  this.table = new RoundController(this.host);
                  this.host.fireEventById((short)134);
                  this.table.onEnter();
                  this.table.roundOver = gameIn.readBoolean();
                  this.table.opponentType = gameIn.readByte();
                  this.table.difficulty = gameIn.readByte();
                  this.table.startSeat = gameIn.readByte();
                  this.table.localSeat = gameIn.readByte();
                  this.table.startingChips = gameIn.readInt();
                  this.table.playerName = gameIn.readUTF();
                  this.table.hasMoved = gameIn.readBoolean();
                  this.table.sessionReady = gameIn.readBoolean();
                  HoldemTable game;
                  (game = this.table.table).restored = true;
                  game.needsRefresh = true;
                  game.pendingDeal = false;
                  game.pendingAction = false;
                  game.gameMode = gameIn.readInt();
                  game.phase = gameIn.readByte();
                  game.timer = gameIn.readInt();
                  game.handCount = gameIn.readInt();
                  game.tableReady = gameIn.readBoolean();
                  game.raiseCount = gameIn.readInt();
                  game.blindLevel = gameIn.readInt();
                  game.rebuyDelay = gameIn.readInt();
                  game.blindRaiseInterval = gameIn.readInt();
                  game.dealerSeat = gameIn.readByte();
                  byte raiserSeat;
                  // Any stored seat index above 6, such as the 7 written for an unset seat,
                  // becomes -1.
                  if((raiserSeat = gameIn.readByte()) > 6) {
                     raiserSeat = -1;
                  }

                  game.raiserSeat = raiserSeat;
                  byte bigBlindSeat;
                  if((bigBlindSeat = gameIn.readByte()) > 6) {
                     bigBlindSeat = -1;
                  }

                  game.bigBlindSeat = bigBlindSeat;
                  game.toCall = gameIn.readInt();
                  game.smallBlind = gameIn.readInt();
                  game.bigBlind = gameIn.readInt();
                  game.pot = gameIn.readInt();
                  // The pot label is refreshed from the restored pot.
                  this.host.setString(631, this.host.formatNumber(game.pot));

                  for(byte i = 0; i < 6; ++i) {
                     game.bestHandRank[i] = gameIn.readInt();
                  }

                  byte firstBettor;
                  if((firstBettor = gameIn.readByte()) > 6) {
                     firstBettor = -1;
                  }

                  game.firstBettor = firstBettor;
                  game.actionCount = gameIn.readInt();
                  game.blindActionCount = gameIn.readInt();
                  game.streetIndex = gameIn.readInt();

                  for(byte i = 0; i < 5; ++i) {
                     game.potAmounts[i] = gameIn.readInt();
                  }

                  for(byte i = 0; i < 5; ++i) {
                     game.potSeatCounts[i] = gameIn.readInt();
                  }

                  for(byte i = 0; i < 5; ++i) {
                     for(byte j = 0; j < 6; ++j) {
                        game.potSeats[i][j] = gameIn.readByte();
                     }
                  }

                  game.potIndex = gameIn.readByte();
                  game.currentBet = gameIn.readInt();
                  game.matchedBet = gameIn.readInt();
                  byte actingSeat;
                  if((actingSeat = gameIn.readByte()) > 6) {
                     actingSeat = -1;
                  }

                  game.actingSeat = actingSeat;
                  byte lastSeat;
                  if((lastSeat = gameIn.readByte()) > 6) {
                     lastSeat = -1;
                  }

                  game.lastSeat = lastSeat;
                  byte lastActed;
                  if((lastActed = gameIn.readByte()) > 6) {
                     lastActed = -1;
                  }

                  game.lastActed = lastActed;
                  game.bettingClosed = gameIn.readBoolean();
                  game.roundOver = gameIn.readBoolean();

                  for(byte i = 0; i < 6; ++i) {
                     game.folded[i] = gameIn.readBoolean();
                  }

                  game.pendingLayout = gameIn.readBoolean();
                  gameIn.close();
                  game.resetTableView();
                  // Restored cards are shown face up only when the table's phase is 2.
                  boolean faceUp = game.phase == 2;
                  int[] boardCards = new int[5];

                  for(byte i = 0; i < 5; ++i) {
                     boardCards[i] = 0;
                  }

                  int[] handCards = new int[5];

                  for(byte i = 0; i < 5; ++i) {
                     boardCards[i] = 0;
                  }

                  byte[] playerData = GameActivity.loadRecord((new StringBuffer()).append(name).append("_players").toString());
                  DataInputStream playersIn = new DataInputStream(new ByteArrayInputStream(playerData));

                  // The per-seat read mirrors the seat record. The first hole card goes to
                  // firstCard, and any later ones overwrite secondCard.
                  for(byte seatIndex = 0; seatIndex < 6; ++seatIndex) {
                     int firstCard = -1;
                     int secondCard = -1;
                     String title = playersIn.readUTF();
                     int chips = playersIn.readInt();
                     byte icon = playersIn.readByte();
                     boolean waiting = playersIn.readBoolean();
                     boolean active = playersIn.readBoolean();
                     int totalBet;
                     if((totalBet = playersIn.readInt()) == 1) {
                        totalBet = -1;
                     }

                     int betStep = playersIn.readInt();
                     int cardsDealt = playersIn.readInt();
                     boolean folded = playersIn.readBoolean();
                     int lastBet = playersIn.readInt();

                     for(byte c = 0; c < cardsDealt; ++c) {
                        if(c == 0) {
                           firstCard = playersIn.readInt();
                        } else {
                           secondCard = playersIn.readInt();
                        }
                     }

                     for(byte c = 0; c < 5; ++c) {
                        boardCards[c] = playersIn.readInt();
                        // Values above 52, such as the 53 written for a missing card, become -1.
                        if(boardCards[c] > 52) {
                           boardCards[c] = -1;
                        }
                     }

                     int rank;
                     if((rank = playersIn.readInt()) == 10) {
                        rank = -1;
                     }

                     for(byte c = 0; c < 5; ++c) {
                        handCards[c] = playersIn.readInt();
                        if(handCards[c] > 52) {
                           handCards[c] = -1;
                        }
                     }

                     // A seat that is neither waiting nor active keeps its current object and only
                     // gets its title back. Every other seat is rebuilt from a new PlayerSeat.
                     if(!waiting && !active) {
                        this.table.table.seats[seatIndex].title = title;
                     } else {
                        if(this.table.table.seats[seatIndex] != null) {
                           this.table.table.seats[seatIndex] = null;
                        }

                        PlayerSeat seat = new PlayerSeat(this.table.table, seatIndex);
                        seat.startRound(title, (byte)(seatIndex == 0?0:2), chips, icon);
                        // cardsDealt is zeroed so the addCard calls below count the restored hole
                        // cards again.
                        seat.cardsDealt = 0;
                        seat.waiting = waiting;
                        seat.active = active;
                        seat.totalBet = totalBet;
                        seat.betStep = betStep;
                        seat.getBetPlate(totalBet);
                        seat.folded = folded;
                        seat.lastBet = lastBet;
                        seat.wins = -1;
                        // Only card ids 0 to 51 are dealt back, and any other value leaves the
                        // hole slot at -1.
                        if(firstCard > -1 && firstCard < 52) {
                           seat.addCard(firstCard, faceUp);
                        } else {
                           seat.holeCards[0] = -1;
                        }

                        if(secondCard > -1 && secondCard < 52) {
                           seat.addCard(secondCard, faceUp);
                        } else {
                           seat.holeCards[1] = -1;
                        }

                        for(byte c = 0; c < 5; ++c) {
                           seat.boardCards[c] = (byte)boardCards[c];
                        }

                        seat.pot.rank = rank;

                        for(byte c = 0; c < 5; ++c) {
                           seat.pot.cards[c] = handCards[c];
                        }

                        // Inactive seats refresh with true and active seats with false.
                        if(active) {
                           seat.refresh(false);
                        } else {
                           seat.refresh(true);
                        }

                        this.table.table.seats[seatIndex] = seat;
                     }
                  }

                  int boardCount = playersIn.readInt();
                  CardHand board;
                  (board = this.table.table.board).cardCount = 0;

                  for(byte i = 0; i < boardCount; ++i) {
                     int card;
                     if((card = playersIn.readInt()) > -1 && card < 52) {
                        board.addCard((byte)card, faceUp);
                     } else {
                        board.cardIds[i] = -1;
                     }
                  }

                  Deck deck;
                  (deck = this.table.table.deck).position = playersIn.readInt();

                  for(byte i = 0; i < 52; ++i) {
                     deck.order[i] = playersIn.readInt();
                  }

                  this.table.table.refreshMarkers();
                  // A table saved in phase 12 restarts its timer at 149 and settles the pots and
                  // shows the cards again. One saved in phase 15 restarts at 150 and announces the
                  // winners.
                  switch(game.phase) {
                  case 12:
                     game.timer = 150;
                     game.timer--;
                     game.awardPots();
                     game.showCards();
                     break;
                  case 15:
                     game.timer = 150;
                     game.announceWinners();
                     break;
                  default:
                     break;
                  }

                  game.started = this.table.roundOver;
                  playersIn.close();
               }

               // Restores the screen for the saved phase. Phase 5 shows the showEliminated message
               // again, phase 6 restores the image at 303 and the tourney setting, and phase 8
               // rebuilds the standings.
               switch(this.phase) {
               case 5:
                  this.showEliminated();
                  break;
               case 6:
                  this.host.setImageByName((short)303, "phil_player_icon");
                  this.host.world.settings.tourney = true;
                  break;
               case 8:
                  this.arrangeSeating();
                  break;
               default:
                  break;
               }
            }
         } catch (Exception e) {
            System.out.println("error reading from tourney save file");
         }

         this.host.fireEventById((short)135);
         // The save is deleted after every resume attempt, including any record written by the
         // phase handlers just above.
         this.deleteSaveFiles();
         this.host.fireEventById((short)99);
         return;
      case 2:
      case 6:
         if(this.table != null) {
            this.table.onKey(key);
            return;
         }

         return;
      case 3:
         // Confirming the level-change dialog closes it, clears the table's menuOpen flag and
         // returns to phase 2.
         if(key != 8388608 && key != 67108864 && key != 131072) {
            return;
         }

         this.host.fireEventById((short)135);
         this.host.fireEventById((short)744);
         if(this.host.layers[0] != null) {
            this.host.layers[0] = null;
         }

         if(this.table != null) {
            this.table.menuOpen = false;
            this.host.fireEventById((short)99);
         }

         this.phase = 2;
         return;
      case 4:
         // Confirming the phase 4 message moves to the standings in phase 8.
         if(key != 8388608 && key != 67108864 && key != 131072) {
            return;
         }

         this.host.fireEventById((short)744);
         if(this.host.layers[0] != null) {
            this.host.layers[0] = null;
         }

         this.phase = 8;
         this.arrangeSeating();
         return;
      case 5:
         // Confirming sets up a two-seat match. The command is sent again with forced set, and a
         // fresh controller seats the local player at seat 0 and a fixed opponent at seat 3, each
         // with the buy-in as stack. Phase 6 then starts.
         if(key != 67108864 && key != 8388608 && key != 131072) {
            return;
         }

         this.host.fireEventById((short)744);
         if(this.host.layers[0] != null) {
            this.host.layers[0] = null;
         }

         boolean fastMode = world.settings.fastMode;
         CommandMessage message;
         (message = new CommandMessage(this.host)).enabled = fastMode;
         message.visible = false;
         message.kind = 2;
         message.seat = (byte)world.profile.type;
         message.amount = world.settings.speed;
         message.forced = true;
         world.send(message);
         if(this.table != null) {
            this.table = null;
         }

         this.table = new RoundController(this.host);
         this.host.fireEventById((short)134);
         this.table.onEnter();
         this.playerNames[0] = world.playerName;
         this.table.table.seats[0].startRound(this.playerNames[0], (byte)0, world.profile.buyIn, this.seatPositions[0]);
         this.table.table.seats[3].startRound("Phil", (byte)2, world.profile.buyIn, -1);
         this.host.setImageByName((short)303, "phil_player_icon");
         this.host.setFlag((short)714);
         this.phase = 6;
         return;
      case 7:
         // Confirming the final message deletes any save and leaves the screen with result 0.
         if(key != 8388608 && key != 67108864 && key != 131072) {
            return;
         }

         this.deleteSaveFiles();
         this.host.fireEventById((short)744);
         if(this.host.layers[0] != null) {
            this.host.layers[0] = null;
         }

         world.result = 0;
         this.host.fireEventById((short)13);
         return;
      case 8:
         // From the standings, a mask slot not yet announced, with the local player still holding
         // chips, leads to the phase 5 message. Any other case leaves the screen with result 0.
         if(key != 8388608 && key != 67108864 && key != 131072) {
            return;
         }

         Announcer announcer = new Announcer(this.host);
         if((1 << slot & 0x324) != 0 && this.table.table.seats[0].chipCount > 0 && !announcer.isAnnounced(slot)) {
            this.host.setFlag((short)714);
            this.showEliminated();
            this.phase = 5;
            return;
         }
         break;
      default:
         return;
      }

      world.result = 0;
      this.host.fireEventById((short)13);
   }

   /**
    * Event 1115 fires only while world.result is 0.
    */
   public final void onLeft() {
      if(this.host.world.result == 0) {
         this.host.fireEventById((short)1115);
      }

   }

   /**
    * Events 95 and 94 always fire, and event 1114 follows only while world.result is 0.
    */
   public final void onRight() {
      this.host.fireEventById((short)95);
      this.host.fireEventById((short)94);
      if(this.host.world.result == 0) {
         this.host.fireEventById((short)1114);
      }

   }

   /**
    * Fills finishOrder and publishes the standings. Ranked names go to strings 663 to 673 in odd
    * steps, and prize1 to prize4, reward and 0 go to 664 to 674 in even steps. It then keeps or
    * deletes the save with the same rule as the phase 4 win and clears flag 714.
    */
   private void arrangeSeating() {
      if(this.table != null) {
         this.table.menuOpen = true;
      }

      this.host.fireEventById((short)95);
      this.host.fireEventById((short)94);
      this.playerNames[0] = this.host.world.playerName;
      // On multi-table levels the sorted field itself is the standings, with each of the first six
      // entries ranking at its own index.
      if(this.seatCountForLevel() > 1) {
         this.sortByStacks();

         for(byte i = 5; i >= 0; --i) {
            if(this.stacks[i] == 0) {
               ++i;
            } else {
               this.finishOrder[i] = i;
               --this.lastRank;
            }
         }
      } else if(this.table != null) {
         HoldemTable game = this.table.table;
         byte[] order = new byte[6];
         byte taken = 0;

         // fill unranked places with the remaining players that still have chips
         for(byte place = 5; place >= 0; --place) {
            if(this.finishOrder[place] != -1) {
               order[place] = this.finishOrder[place];
            } else {
               byte skipped = 0;

               for(byte seat = 0; seat < 6; ++seat) {
                  if(game.seats[seat].chipCount > 0) {
                     if(skipped >= taken) {
                        order[place] = seat;
                        ++taken;
                        break;
                     }

                     ++skipped;
                  }
               }
            }
         }

         // Six bubble-sort passes put the places in descending order of seat chip count, so place
         // 0 holds the largest stack. Equal counts are never swapped.
         for(byte pass = 0; pass < 6; ++pass) {
            for(byte i = 0; i < 5; ++i) {
               if(game.seats[order[i + 1]].chipCount > game.seats[order[i]].chipCount) {
                  byte swap = order[i];
                  order[i] = order[i + 1];
                  order[i + 1] = swap;
               }
            }
         }

         for(byte i = 0; i < 6; ++i) {
            this.finishOrder[i] = order[i];
         }
      }

      this.host.fireEventById((short)133);
      if(this.host.layers[0] != null) {
         this.host.layers[0] = null;
      }

      this.host.setString(663, this.playerNames[this.finishOrder[0]]);
      this.host.setString(665, this.playerNames[this.finishOrder[1]]);
      this.host.setString(667, this.playerNames[this.finishOrder[2]]);
      this.host.setString(669, this.playerNames[this.finishOrder[3]]);
      this.host.setString(671, this.playerNames[this.finishOrder[4]]);
      this.host.setString(673, this.playerNames[this.finishOrder[5]]);
      this.host.setString(664, this.host.formatNumber(this.host.world.profile.prize1));
      this.host.setString(666, this.host.formatNumber(this.host.world.profile.prize2));
      this.host.setString(668, this.host.formatNumber(this.host.world.profile.prize3));
      this.host.setString(670, this.host.formatNumber(this.host.world.profile.prize4));
      this.host.setString(672, this.host.formatNumber(this.host.world.profile.reward));
      this.host.setString(674, this.host.formatNumber(0));
      short slot = this.host.world.profile.slotIndex;
      // strings[slot + 128] gives the slot's title text, so slot 3 uses string 131.
      this.host.setString(804, this.host.strings[slot + 128]);
      Announcer announcer = new Announcer(this.host);
      if((1 << slot & 0x324) != 0 && this.table.table.countSeatsWithChips() == 1 && this.table.table.seats[0].chipCount > 0 && !announcer.isAnnounced(slot)) {
         this.saveState();
      } else {
         this.deleteSaveFiles();
      }

      this.host.clearFlag((short)714);
   }

   /**
    * Shows message 159 plus three times the slot, for slots 0 to 9, as dialog text 679, then calls
    * saveState, whose phase rules decide whether the slot keeps a save.
    */
   private void showEliminated() {
      this.host.fireEventById((short)95);
      this.host.fireEventById((short)94);
      if(this.host.layers[0] != null) {
         this.host.layers[0] = null;
      }

      byte slot = (byte)this.host.world.profile.slotIndex;
      switch(slot) {
      case 0:
         this.host.setString(679, this.host.strings[159]);
         break;
      case 1:
         this.host.setString(679, this.host.strings[162]);
         break;
      case 2:
         this.host.setString(679, this.host.strings[165]);
         break;
      case 3:
         this.host.setString(679, this.host.strings[168]);
         break;
      case 4:
         this.host.setString(679, this.host.strings[171]);
         break;
      case 5:
         this.host.setString(679, this.host.strings[174]);
         break;
      case 6:
         this.host.setString(679, this.host.strings[177]);
         break;
      case 7:
         this.host.setString(679, this.host.strings[180]);
         break;
      case 8:
         this.host.setString(679, this.host.strings[183]);
         break;
      case 9:
         this.host.setString(679, this.host.strings[186]);
      }

      this.host.setString(675, this.host.strings[3]);
      this.host.setString(676, " ");
      this.host.fireEventById((short)743);
      this.saveState();
   }
}
