/*
 * Tracks a player's achievements as single-bit flags and stores them in the "achinfo" record. The
 * stored record holds the unlocked bits, level-progress bits and per-hand counters. The hooks
 * onTurnEvent, onMove and checkThresholds update per-hand state from a Match and call
 * queueAchievement, which adds a bit to the pending mask unless it is already unlocked.
 * unlockPending shows one pending achievement per call, using getPrimaryId and getSecondaryId to
 * find its two texts, then moves the bit into unlockedMask and saves. reset() re-arms the per-hand
 * flags, and the constructor must read fields in the order save() writes them.
 */
package com.meldador.achievement;

import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AchievementManager extends AchievementData
{

 // Achievements are switched off
 private boolean  disabled;

 /**
  * Entry k holds 1 << k for k from 0 to 22, so unlockPending can test each achievement bit in
  * ascending order.
  */
 public int[] bitMasks;
 // Bit flags of the achievements already unlocked
 public int  unlockedMask;
 // Bit flags of the achievements waiting to be shown
 private int bitMask;
 /**
  * The low four bits record which of levels 2, 5, 8 and 9 markProgress has seen, and they are
  * saved with the achievements.
  */
 private byte bytes;

 /**
  * Event 7 sets this and every other handled event clears it; onMove reads it to arm
  * pendingAllInLoss.
  */
 private boolean  lastActionAllIn;
 /**
  * Set only when event 7 arrives while match.stage is exactly 4; it is not saved, so it starts
  * false after a restart.
  */
 private boolean  lateAllIn;
 /**
  * Stays true from reset() until seat 0 stops betting, or until onMove finds a differing seat
  * before stage 10.
  */
 private boolean  trackingHand;
 private boolean  passiveHand;
 private boolean  savedFlag;
 /**
  * onMove arms this flag and pendingBigLoss, and checkThresholds turns them into 16384 and 8192
  * when seat 0's streetBet is zero; only reset() clears them.
  */
 private boolean  pendingBigLoss;
 private boolean  pendingAllInLoss;
 private byte passiveStreak;
 private byte callStreak;
 private byte raiseStreak;
 private byte winStreak;
 /**
  * Counts event 6 calls since the last reset(); unlike the streaks, it is not saved.
  */
 private byte raiseCount;

 public AchievementManager(GameEngine mGame) {
    super(mGame);

    // Read once; when it is set, queueAchievement and the three event hooks do nothing, and
    // hasPending reports false.
    disabled = mGame.profile.achievementsOff;

   unlockedMask = 0;
   bitMask = 0;
   bytes = 0;
    lastActionAllIn = false;
    trackingHand = false;
    passiveHand = false;
    pendingBigLoss = false;
    pendingAllInLoss = false;
   passiveStreak = 0;
    raiseStreak = 0;
    winStreak = 0;
    raiseCount = 0;

   bitMasks = new int[23];

    for(char c1 = '\0'; c1 < '\027'; c1++) {
      bitMasks[c1] = 1 << c1;
    }
   // With storage off, the defaults above stay in place and nothing is read or written here.
   if(!GameUtil.noStorage) 
    try {
     // A null stream means no record exists yet, so the defaults are saved at once to create it.
     DataInputStream dataInputStream = GameEngine.openRecord("achinfo");
     if(dataInputStream != null) {
     unlockedMask = dataInputStream.readInt();

     bytes= dataInputStream.readByte();

      lastActionAllIn = dataInputStream.readBoolean();
      trackingHand = dataInputStream.readBoolean();
      passiveHand = dataInputStream.readBoolean();
      savedFlag = dataInputStream.readBoolean();
      pendingBigLoss = dataInputStream.readBoolean();
      pendingAllInLoss = dataInputStream.readBoolean();
      passiveStreak = dataInputStream.readByte();
      callStreak = dataInputStream.readByte();
      raiseStreak = dataInputStream.readByte();
      winStreak = dataInputStream.readByte();
       dataInputStream.close();
     } else {
       save();
     }
   }
    catch(IOException ioException) {
      // Fields read before the failure keep their loaded values, and the rest keep the defaults
      // set above.
      System.out.println("failed to load the acheivements from file");
      ioException.printStackTrace();
    }
 }


 public final void save() {
   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
   DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
   try {
     // The layout is an int, a byte, six booleans and four bytes, and it must match the
     // constructor's read order exactly; raiseCount and lateAllIn are not stored.
     dataOutputStream.writeInt(unlockedMask);
   dataOutputStream.writeByte(bytes);
    dataOutputStream.writeBoolean(lastActionAllIn);
     dataOutputStream.writeBoolean(trackingHand);
     dataOutputStream.writeBoolean(passiveHand);
     dataOutputStream.writeBoolean(savedFlag);
     dataOutputStream.writeBoolean(pendingBigLoss);
    dataOutputStream.writeBoolean(pendingAllInLoss);
    dataOutputStream.writeByte(passiveStreak);
     dataOutputStream.writeByte(callStreak);
    dataOutputStream.writeByte(raiseStreak);
     dataOutputStream.writeByte(winStreak);

     // DataOutputStream writes straight through to the byte buffer, so the record is complete
     // before the stream is closed.
     GameEngine.saveRecord(byteArrayOutputStream, "achinfo");
     dataOutputStream.close();
   }
   catch(IOException ioException) {
     System.out.println("error in saving the acheivements");
     ioException.printStackTrace();
   }
 }

 public final void queueAchievement(int mask) {
   if(disabled) {
     return;
   }
   // A mask is queued only if it shares no bit with unlockedMask, so each achievement is shown at
   // most once; queuing it again before it is shown just sets the same bit.
   if((unlockedMask & mask) == 0) {
     bitMask |= mask;
   }
 }

 public final boolean hasPending() {
   return bitMask <= 0 || disabled ? false : true;
 }

 /**
  * Maps bit 1 << k, for k from 0 to 23, to text index 267 + 2k; for example, 4 (k = 2) gives 271.
  * Any other value, including a mask with several bits, gives -1.
  */
 public static int getPrimaryId(int achievement) {
   byte b = 0;
    switch (achievement) {
      case 1 :
        achievement = 267;
      break;
       case 2 :
           achievement = 269;
       break;

       case 4 :
           achievement = 271;
           break;
       case 8 :
           achievement = 273;
           break;
       case 16 :
           achievement = 275;
           break;
       case 32 :
           achievement = 277;
           break;
       case 64 :
           achievement = 279;
           break;
       case 128 :
           achievement = 281;
           break;
       case 256 :
           achievement = 283;
           break;
       case 512 :
           achievement = 285;
           break;
       case 1024 :
           achievement = 287;
           break;
       case 2048 :
           achievement = 289;
           break;
       case 4096 :
           achievement = 291;
           break;
       case 8192 :
           achievement = 293;
           break;
       case 16384:
           achievement = 295;
           break;
       case 32768 :
           achievement = 297;
           break;
       case 65536:
           achievement = 299;
           break;
       case 131072 :
           achievement = 301;
           break;
       case 262144 :
           achievement = 303;
           break;
       case 524288 :
           achievement = 305;
           break;
       case 1048576 :
           achievement = 307;
           break;
       case 2097152 :
           achievement = 309;
           break;
       case 4194304 :
           achievement = 311;
           break;
       case 8388608 :
           achievement = 313;
           break;
       default:
           achievement = -1;
           break;

   }
   return achievement;
 }


 /**
  * Uses the same mapping shifted by one, so 1 << k gives 268 + 2k; for example, 8388608 (k = 23)
  * gives 314, and unmapped values give -1.
  */
 public static int getSecondaryId(int achievement) {
   byte b = 0;

      switch (achievement) {
          case 1:
              achievement = 268;
              break;


          case 2:
              achievement = 270;
              break;

          case 4:
              achievement = 272;
              break;
          case 8:
              achievement = 274;
              break;
          case 16:
              achievement = 276;
              break;
          case 32:
              achievement = 278;
              break;
          case 64:
              achievement = 280;
              break;
          case 128:
              achievement = 282;
              break;
          case 256:
              achievement = 284;
              break;
          case 512:
              achievement = 286;
              break;
          case 1024:
              achievement = 288;
              break;
          case 2048:
              achievement = 290;
              break;
          case 4096:
              achievement = 292;
              break;
          case 8192:
              achievement = 294;
              break;
          case 16384:
              achievement = 296;
              break;
          case 32768:
              achievement = 298;
              break;
          case 65536:
              achievement = 300;
              break;
          case 131072:
              achievement = 302;
              break;
          case 262144:
              achievement = 304;
              break;
          case 524288:
              achievement = 306;
              break;
          case 1048576:
              achievement = 308;
              break;
          case 2097152:
              achievement = 310;
              break;
          case 4194304:
              achievement = 312;
              break;
          case 8388608:
              achievement = 314;

              break;
          default:
              achievement = -1;
              break;
      }

   return achievement;
 }

 // Shows the first pending achievement and marks it as unlocked
 public final void unlockPending() {
   int n = 0;
   int i = 0;


   // Bits are scanned from the lowest, so when several are pending the lowest is shown first and
   // the others wait for later calls.
   if(bitMask > 0) {
     for(char c = '\0'; c < '\027'; c++) {
       if((bitMask & bitMasks[c]) != 0) {
         int primaryId = getPrimaryId(bitMasks[c]);
         int secondaryId = getSecondaryId(bitMasks[c]);
         // Every bit from 0 to 22 has both ids, so this check passes for any bit the loop finds.
         if(primaryId >= 0 && secondaryId >= 0) {
           game.setString(756, game.texts[primaryId]);
           game.setString(757, game.texts[secondaryId]);

           game.showMessage((short) 877);
           // XOR with all ones is a bitwise NOT, so this clears only this bit from the pending
           // mask.
           bitMask &= bitMasks[c] ^ 0xFFFFFFFF;
           unlockedMask |= bitMasks[c];

           // Saves immediately because the pending mask is never stored, while the unlocked bit
           // must survive a restart.
           save();

           return;
         }
       }
     }
   }
 }

 /**
  * Clears per-hand state, and sets passiveHand and trackingHand true for later events to knock
  * down; callStreak and winStreak are left alone, so they carry across hands.
  */
 public final void reset() {
   if(disabled) {
     return;
   }
    passiveHand = true;
    lastActionAllIn = false;
    lateAllIn = false;
    trackingHand = true;
    pendingBigLoss = false;
    pendingAllInLoss = false;
    passiveStreak = 0;
    raiseStreak = 0;
    raiseCount = 0;
 }

 /**
  * Each of levels 2, 5, 8 and 9 sets one bit of bytes and saves only the first time it is seen;
  * any other level leaves the bits unchanged.
  */
 public final void markProgress(int level) {
   switch(level) {
     case 2 :
       if((bytes & 0x1) > 0) {

       } else {
         bytes |= 1;
         save();
       }
       break;
     case 5 :
       if((bytes & 0x2) > 0) {

       } else {
         bytes |= 2;
         save();
       }
       break;
    case 8 :
      if((bytes & 0x4) > 0) {

      } else {
        bytes |= 4;
        save();
      }
      break;
    case 9 :
      if((bytes & 0x8) > 0) {

      } else {
        bytes |= 8;
        save();
      }
    break;
   }

   // This runs on every call, even for an unlisted level, so once all four bits are set each call
   // queues 2048 again; queueAchievement ignores it after the unlock.
   if((bytes & 0x1) > 0 && (bytes & 0x2) > 0 && (bytes & 0x4) > 0 && (bytes & 0x8) > 0) {
     queueAchievement(2048);
   }
 }

 /**
  * Read-only counterpart of markProgress, and any level other than 2, 5, 8 or 9 gives false.
  */
 public final boolean isProgressSet(int level) {
   boolean set = false;
   switch(level) {
     case 2 :
       if((bytes & 0x1) > 0) set = true;
       break;
     case 5 :
       if((bytes & 0x2) > 0) set = true;
       break;
     case 8 :
       if((bytes & 0x4) > 0) set = true;
       break;
     case 9 :
       if((bytes & 0x8) > 0) set = true;
       break;
     default :
       set = false;
       break;
   }

   return set;
 }

 /**
  * Event codes other than 1, 3, 4, 6 and 7 leave all state unchanged.
  */
 public final void onTurnEvent(int event, Match match) {
   if(disabled) {
     return;
   }

   switch(event) {
     case 1 :
       passiveHand = false;
       passiveStreak = 0;
       callStreak = 0;
       raiseStreak = 0;
       lateAllIn = false;
       lastActionAllIn = false;
       return;
     case 3 :
       // passiveStreak grows only while no event 1, 6 or 7 has arrived since reset().
       if(passiveHand) {
         passiveStreak++;
       }
       callStreak = 0;
       raiseStreak = 0;
       lateAllIn = false;
       lastActionAllIn = false;
       return;
     case 4 :
       callStreak++;
       // callStreak is not cleared by reset(), so ten event 4s in a row, even across hands, queue
       // 65536 on the tenth; events 1, 3, 6 and 7 break the run.
       if(callStreak >= 10) {
         queueAchievement(65536);
       }
       raiseStreak = 0;
       lateAllIn = false;
       lastActionAllIn = false;
       return;
     case 6 :
       passiveHand = false;
       passiveStreak = 0;
       callStreak = 0;
       lateAllIn = false;
       lastActionAllIn = false;
       // raiseStreak counts consecutive event 6s and queues on the third, while raiseCount counts
       // all event 6s since reset() and queues 262144 on the sixth.
       if(++raiseStreak >= 3) {
         queueAchievement(131072);
       }
       if(++raiseCount >= 6) {
         queueAchievement(262144);
         return;
       }
       break;
     case 7 :
       passiveHand = false;
       passiveStreak = 0;
       callStreak = 0;
       raiseStreak = 0;
       lastActionAllIn = true;
       if(match.stage == 4) {
         lateAllIn = true;
       }
       break;
   }
 }

 public final void onMove(Match match) {
   if(disabled) {
     return;
   }

   PlayerSeat playerSeat = null;

   // Seat 0 is the tracked seat; once it stops betting, tracking ends until the next reset().
   PlayerSeat player = match.seats[0];
   if(!player.betting) {
     trackingHand = false;
     return;
   }
   boolean bigLossUnlocked = (unlockedMask & 0x2000) != 0;
   boolean allInLossUnlocked = (unlockedMask & 0x4000) != 0;
   // When both 8192 and 16384 are already unlocked, nothing below could queue anything new.
   if(bigLossUnlocked && allInLossUnlocked) return;
   boolean opponentDiffers = false;
   for(int i = 1; i < 6; i++) {
     playerSeat = match.seats[i];
     if(playerSeat.betting) {
       // A single betting opponent with a nonzero compareSeats result against seat 0 is enough,
       // and the scan stops at the first one.
       if(match.compareSeats((byte)0, (byte)i, false) != 0) {
         opponentDiffers = true;
         break;
       }
     }
   }
   // From stage 10 on, a differing opponent arms the pending flags; before stage 10 it ends
   // tracking, so later calls in the same hand cannot arm them.
   if(trackingHand && opponentDiffers && match.stage >= 10) {
     if(!bigLossUnlocked) pendingBigLoss = true;
     if(lastActionAllIn && !allInLossUnlocked) pendingAllInLoss = true;
   } else if(trackingHand && opponentDiffers && match.stage < 10) trackingHand = false;
 }

 public final void checkThresholds(Match match) {
   if(disabled) {
     return;
   }
   // Seat 0 is included in this count, so activeSeats >= 3 means seat 0 plus at least two other
   // betting seats.
   byte activeSeats = 0;
   PlayerSeat seat = null;
   PlayerSeat player = match.seats[0];
   for(byte index = 0; index < 6; index++) {
     seat = match.seats[index];
     if(seat.betting) activeSeats++;
   }
   if(player.betting) {
     if(passiveHand && player.streetBet > 0) {
       queueAchievement(1048576);
     }

     if(activeSeats >= 3 && player.streetBet > 0) {
       queueAchievement(2097152);
     }

     if(player.streetBet > 0) {
       // For example, chipTotal 1,000,000 plus profile chips 1,500,000 plus streetBet 600,000
       // gives 3,100,000, which reaches the threshold for 4096.
       int total = player.chipTotal + (game.profile.chips + player.streetBet);
       if(total >= 3000000) {
         queueAchievement(4096);
       }
     }

     if(activeSeats >= 2 && match.pot > 100000 && player.streetBet > 0 && player.bettingPlate.amount == 0) {
       queueAchievement(32768);
     }

     if(player.streetBet > 0) {
       // winStreak persists across hands and is written by save(); on the fourth consecutive call
       // with a positive streetBet it reaches 4 and queues 524288.
       winStreak++;
       if(winStreak > 3) {
         queueAchievement(524288);
       }
     }

     if(lateAllIn && player.streetBet > 0) {
       queueAchievement(4194304);
     }

     // The pending flags stay set after queuing, so every call before the next reset() queues
     // again, which does nothing once the achievement is unlocked.
     if(pendingBigLoss && player.streetBet == 0) {

       queueAchievement(8192);
     }
     if(pendingAllInLoss && player.streetBet == 0) {

       queueAchievement(16384);
     }
   }
   // This runs whether or not seat 0 is betting, so any call with a streetBet of zero or less
   // breaks the streak.
   if(!(player.streetBet > 0)) winStreak = 0;
 }

}
