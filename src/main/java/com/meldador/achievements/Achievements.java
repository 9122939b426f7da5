package com.meldador.achievements;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Achievements extends BaseWidget {
    public int unlocked;
    private int pending;
    private byte stepFlags;
    private boolean sawSpecial;
    private boolean clean;
    private boolean active;
    private boolean reserved;
    private boolean bonusOne;
    private boolean bonusTwo;
    private byte streak;
    private byte consecutiveHits;
    private byte misses;
    private byte lowTurns;
    private byte roundCount;
    public int[] bitValues;
    private boolean disabled;
    private boolean perfectCandidate;

    public Achievements(GameEngine engine) {
        super(engine);
        this.disabled = false;
        this.disabled = this.game.world.achievementsOff;
        this.unlocked = 0;
        this.pending = 0;
        this.stepFlags = 0;
        this.sawSpecial = false;
        this.clean = false;
        this.active = false;
        this.bonusOne = false;
        this.bonusTwo = false;
        this.streak = 0;
        this.misses = 0;
        this.lowTurns = 0;
        this.roundCount = 0;
        this.bitValues = new int[23];
        for (char bit = '\0'; bit < '\027'; ++bit) this.bitValues[bit] = 1 << bit;
        Achievements self = this;
        if (!GameUtils.trialEnabled) {
            DataInputStream stream = null;
            try {
                // Load the saved progress, or create the record if there is none yet
                if ((stream = GameEngine.openRecordStream("achinfo")) != null) {
                    self.unlocked        = stream.readInt();
                    self.stepFlags       = stream.readByte();
                    self.sawSpecial      = stream.readBoolean();
                    self.clean           = stream.readBoolean();
                    self.active          = stream.readBoolean();
                    self.reserved        = stream.readBoolean();
                    self.bonusOne        = stream.readBoolean();
                    self.bonusTwo        = stream.readBoolean();
                    self.streak          = stream.readByte();
                    self.consecutiveHits = stream.readByte();
                    self.misses          = stream.readByte();
                    self.lowTurns        = stream.readByte();
                    stream.close();
                } else {
                    self.save();
                }
            } catch (IOException ex) {
                System.out.println("failed to load the acheivements from file");
                ex.printStackTrace();
            }
        }
    }

    public final void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream      out   = new DataOutputStream(bytes);
        try {
            out.writeInt(this.unlocked);
            out.writeByte(this.stepFlags);
            out.writeBoolean(this.sawSpecial);
            out.writeBoolean(this.clean);
            out.writeBoolean(this.active);
            out.writeBoolean(this.reserved);
            out.writeBoolean(this.bonusOne);
            out.writeBoolean(this.bonusTwo);
            out.writeByte(this.streak);
            out.writeByte(this.consecutiveHits);
            out.writeByte(this.misses);
            out.writeByte(this.lowTurns);
            GameEngine.saveRecord(bytes, "achinfo");
            out.close();
        } catch (IOException ex) {
            System.out.println("error in saving the acheivements");
            ex.printStackTrace();
        }
    }

    public final void unlock(int bit) {
        if (this.disabled) return;
        if ((this.unlocked & bit) != 0) return;
        this.pending |= bit;
    }

    public final boolean hasPending() {
        if (this.pending > 0 && !this.disabled) return true;
        return false;
    }

    public static int primaryId(int bit) {
        switch (bit) {
            case 1:
                return 267;
            case 2:
                return 269;
            case 4:
                return 271;
            case 8:
                return 273;
            case 16:
                return 275;
            case 32:
                return 277;
            case 64:
                return 279;
            case 128:
                return 281;
            case 256:
                return 283;
            case 512:
                return 285;
            case 1024:
                return 287;
            case 2048:
                return 289;
            case 4096:
                return 291;
            case 8192:
                return 293;
            case 16384:
                return 295;
            case 32768:
                return 297;
            case 65536:
                return 299;
            case 131072:
                return 301;
            case 262144:
                return 303;
            case 524288:
                return 305;
            case 1048576:
                return 307;
            case 2097152:
                return 309;
            case 4194304:
                return 311;
            case 8388608:
                return 313;
        }
        return -1;
    }

    public static int secondaryId(int bit) {
        switch (bit) {
            case 1:
                return 268;
            case 2:
                return 270;
            case 4:
                return 272;
            case 8:
                return 274;
            case 16:
                return 276;
            case 32:
                return 278;
            case 64:
                return 280;
            case 128:
                return 282;
            case 256:
                return 284;
            case 512:
                return 286;
            case 1024:
                return 288;
            case 2048:
                return 290;
            case 4096:
                return 292;
            case 8192:
                return 294;
            case 16384:
                return 296;
            case 32768:
                return 298;
            case 65536:
                return 300;
            case 131072:
                return 302;
            case 262144:
                return 304;
            case 524288:
                return 306;
            case 1048576:
                return 308;
            case 2097152:
                return 310;
            case 4194304:
                return 312;
            case 8388608:
                return 314;
        }
        return -1;
    }

    public final void claimPending() {
        if (this.pending > 0)
        {
            // Announce only the first pending achievement per call
            for (char index = 0; index < 23; ++index)
            {
                if ((this.pending & this.bitValues[index]) == 0) continue;
                int titleId = primaryId(this.bitValues[index]);
                int descId = secondaryId(this.bitValues[index]);
                if (titleId < 0 || descId < 0) continue;
                this.game.setEventString(756, this.game.strings[titleId]);
                this.game.setEventString(757, this.game.strings[descId]);
                this.game.handleEvent((short)876);
                this.pending &= ~this.bitValues[index];
                this.unlocked |= this.bitValues[index];
                this.save();
                break;
            }
        }
    }

    public final void reset() {
        if (this.disabled) return;
        this.active = true;
        this.sawSpecial = false;
        this.perfectCandidate = false;
        this.clean = true;
        this.bonusOne = false;
        this.bonusTwo = false;
        this.streak = 0;
        this.misses = 0;
        this.roundCount = 0;
    }
    public final void recordStep(int step) {
        switch (step) {
            case 2:
                if ((this.stepFlags & 1) == 0) {
                    this.stepFlags |= 1;
                    this.save();
                    break;
                }
                break;
            case 5:
                if ((this.stepFlags & 2) == 0) {
                    this.stepFlags |= 2;
                    this.save();
                    break;
                }
                break;
            case 8:
                if ((this.stepFlags & 4) == 0) {
                    this.stepFlags |= 4;
                    this.save();
                    break;
                }
                break;
            case 9:
                if ((this.stepFlags & 8) == 0) {
                    this.stepFlags |= 8;
                    this.save();
                    break;
                }
                break;
        }
        if ((this.stepFlags & 1) > 0 &&
                (this.stepFlags & 2) > 0 &&
                (this.stepFlags & 4) > 0 &&
                (this.stepFlags & 8) > 0) {
            this.unlock(2048);
        }
    }
    public final boolean isStepDone(int step) {
        boolean done = false;
        switch (step) {
            case 2:
                if ((this.stepFlags & 1) > 0) done = true;
                break;
            case 5:
                if ((this.stepFlags & 2) > 0) done = true;
                break;
            case 8:
                if ((this.stepFlags & 4) > 0) done = true;
                break;
            case 9:
                if ((this.stepFlags & 8) > 0) done = true;
        }
        return done;
    }
    public final void onTurn(int action, HandState2 hand) {
        if (this.disabled) return;
        switch (action) {
            case 1:
                this.active = false;
                this.streak = 0;
                this.consecutiveHits = 0;
                this.misses = 0;
                this.perfectCandidate = false;
                this.sawSpecial = false;
                break;
            case 3:
                if (this.active) {
                    ++this.streak;
                }
                this.consecutiveHits = 0;
                this.misses = 0;
                this.perfectCandidate = false;
                this.sawSpecial = false;
                break;
            case 4:
                ++this.consecutiveHits;
                if (this.consecutiveHits >= 10) {
                    this.unlock(65536);
                }
                this.misses = 0;
                this.perfectCandidate = false;
                this.sawSpecial = false;
                break;
            case 6:
                this.active = false;
                this.streak = 0;
                this.consecutiveHits = 0;
                this.perfectCandidate = false;
                this.sawSpecial = false;
                ++this.misses;
                if (this.misses >= 3) {
                    this.unlock(131072);
                }
                ++this.roundCount;
                if (this.roundCount >= 6) {
                    this.unlock(262144);
                    break;
                }
                break;
            case 7:
                this.active = false;
                this.streak = 0;
                this.consecutiveHits = 0;
                this.misses = 0;
                this.sawSpecial = true;
                if (hand.stage == 4) {
                    this.perfectCandidate = true;
                }
        }
    }
    public final void checkRound(HandState2 hand) {
        if (this.disabled) return;
        int ownsFirst  = 0;
        int ownsSecond = 0;
        int allEqual   = 1;
        PlayerSeat seat = hand.seats[0];
        if (!seat.active) {
            this.clean = false;
            return;
        }
        if ((this.unlocked & 8192) != 0) ownsFirst = 1;
        if ((this.unlocked & 16384) != 0) ownsSecond = 1;
        if (!(ownsFirst == 0 || ownsSecond == 0)) return;
        for (byte seatIndex = 1; seatIndex < 6; ++seatIndex) {
            if (!hand.seats[seatIndex].active) continue;
            if (hand.compare((byte)0, seatIndex, false) == 0) continue;
            allEqual = 0;
            break;
        }
        if (this.clean && allEqual == 0 && hand.stage >= 10) {
            if (ownsFirst == 0) {
                this.bonusOne = true;
            }
            if (this.sawSpecial && ownsSecond == 0) {
                this.bonusTwo = true;
            }
        } else if (this.clean && allEqual == 0 && hand.stage < 10) {
            this.clean = false;
        }
    }

    public final void checkAwards(HandState2 hand) {
        if (this.disabled) return;
        char activeSeats = '\u0000';
        int  seatIndex   = 0;
        while (seatIndex < 6) {
            if (hand.seats[seatIndex].active) ++activeSeats;
            ++seatIndex;
        }
        PlayerSeat seat = hand.seats[0];
        if (seat.active) {
            if (this.active && seat.actionsTaken > 0) {
                this.unlock(1048576);
            }
            if (activeSeats >= 3 && seat.actionsTaken > 0) {
                this.unlock(2097152);
            }
            if (seat.actionsTaken > 0) {
                int total = this.game.world.gamesPlayed + seat.stack + seat.actionsTaken;
                if (total >= 3000000) {
                    this.unlock(4096);
                }
            }
            if (activeSeats >= 2 && hand.highBet > 100000 && seat.actionsTaken > 0 && seat.hand.rankValue == 0) {
                this.unlock(32768);
            }
            if (seat.actionsTaken > 0) {
                ++this.lowTurns;
                if (this.lowTurns > 3) {
                    this.unlock(524288);
                }
            }
            if (this.perfectCandidate && seat.actionsTaken > 0) {
                this.unlock(4194304);
            }
            if (this.bonusOne && seat.actionsTaken == 0) {
                this.unlock(8192);
            }
            if (this.bonusTwo && seat.actionsTaken == 0) {
                this.unlock(16384);
            }
        }
        if (seat.actionsTaken <= 0) {
            this.lowTurns = 0;
        }
    }
}
