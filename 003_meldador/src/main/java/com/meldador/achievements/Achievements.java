package com.meldador.achievements;

import com.meldador.config.GameScreen;
import com.meldador.config.GameConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Achievements tracks, saves and loads the achievement progress
// and queues achievements when they are triggered
public final class Achievements extends AchievementBase
{
    private boolean disabled = false;
    
    public int[] flags;
    public int unlocked = 0;
    
    private int pendingMask = 0;
    private byte progressFlags = 0;
    
    private boolean moved = false;
    private boolean specialMove = false;
    
    private boolean active = false;
    private boolean flagged = false;
    private boolean cleared = false;
    private boolean perfectRun = false;
    private boolean fastRun = false;
    private byte streakA = 0;
    private byte streakB = 0;
    private byte streakC = 0;
    private byte streakD = 0;
    private byte streakE = 0;
    
    //LOADING THE UNLOCKED acheivments
    public Achievements(GameScreen screen)
    {
        super(screen);
        this.disabled = GameState.profile.achievementsDisabled; // WHETHER ACHIEVEMENT TRACKING IS SWITCHED OFF
        unlocked = 0;
        pendingMask = 0;
        progressFlags = 0;
        moved = false;
        active = false;
        flagged = false;
        perfectRun = false;
        fastRun = false;
        streakA = 0;
        streakC = 0;
        streakD = 0;
        streakE = 0;
        this.flags = new int[23];
        for(char bit = 0; bit < this.flags.length; ++bit)
        {
            this.flags[bit] = (1 << bit);//ONE BIT FLAG PER ACHIEVEMENT
        }
        Achievements self = this;
    	//THE UNLOCKED acheivments are saved with Data streams as a BIT flag 
    	if(!GameConfig.trialEnabled)
    	{
	        try
	        {
	            final DataInputStream stream = GameScreen.loadRecordStream("achinfo");
	            if (stream != null)
	            {
	                self.unlocked = stream.readInt();
	                self.progressFlags = stream.readByte();
	                self.moved = stream.readBoolean();
	                self.active = stream.readBoolean();
	                self.flagged = stream.readBoolean();
	                self.cleared = stream.readBoolean();
	                self.perfectRun = stream.readBoolean();
	                self.fastRun = stream.readBoolean();
	                
	                self.streakA = stream.readByte();
	                self.streakB = stream.readByte();
	                self.streakC = stream.readByte();
	                self.streakD = stream.readByte();
	                stream.close();	
	            }
	            else
	            {
	                //NOTHING SAVED YET, WRITE THE DEFAULTS
	                self.save();
	            }
	        }
	        catch (IOException ex)
	        {
	            System.out.println("failed to load the acheivements from file");
	            ex.printStackTrace();
	        }
    	}
    }
    
    public final void save()
    {
    	//WRITING TO BYTE OUTPUTSTREAM
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buffer);
        try
        {
            out.writeInt(this.unlocked);
            out.writeByte((byte)this.progressFlags);
            out.writeBoolean(this.moved);
            out.writeBoolean(this.active);
            out.writeBoolean(this.flagged);
            out.writeBoolean(this.cleared);
            out.writeBoolean(this.perfectRun);
            out.writeBoolean(this.fastRun);
            out.writeByte(this.streakA);
            out.writeByte(this.streakB);
            out.writeByte(this.streakC);
            out.writeByte(this.streakD);
            GameScreen.saveRecord(buffer, "achinfo");
            out.close();
        }
        catch (IOException ex)
        {
            System.out.println("error in saving the acheivements");
            ex.printStackTrace();
        }
    }

    public final void queueFlag(final int flag)
    {
        if (this.disabled)
        {
            return;
        }
        if ((this.unlocked & flag) == 0x0)//ONLY QUEUE A BIT FLAG THAT IS NOT UNLOCKED YET
        {
            this.pendingMask |= flag;
        }
    }
    
    public final boolean hasPending()
    {
        return this.pendingMask > 0 && !this.disabled;
    }
    
    //MAPS AN ACHIEVEMENT BIT FLAG TO THE INDEX OF ITS FIRST TEXT, -1 IF UNKNOWN
    public static int getBaseId(final int flag)
    {
    	int id = 0;
        switch (flag)
        {
        case 1:
            id = 267;
            break;
            
        case 2:
        	id = 269;
        	break;
        
        case 4:
        	id = 271;
        	break;
        
        case 8:
        	id = 273;
        	break;
        
        case 16:
        	id = 275;
        	break;
        
        case 32:
        	id = 277;
        	break;
        
        case 64:
        	id = 279;
        	break;
        
        case 128:
        	id = 281;
        	break;
        
        case 256:
        	id = 283;
        	break;
        
        case 512:
        	id = 285;
        	break;
        
        case 1024:
        	id = 287;
        	break;
        
        case 2048:
        	id = 289;
        	break;
        
        case 4096:
        	id = 291;
        	break;
        
        case 8192:
        	id = 293;
        	break;
        
        case 16384:
        	id = 295;
        	break;
        
        case 32768:
        	id = 297;
        	break;
        
        case 65536:
        	id = 299;
        	break;
        
        case 131072:
        	id = 301;
        	break;
        
        case 262144:
        	id = 303;
        	break;
        
        case 524288:
        	id = 305;
        	break;
        
        case 1048576:
        	id = 307;
        	break;
        
        case 2097152:
        	id = 309;
        	break;
        
        case 4194304:
        	id = 311;
        	break;
        
        case 8388608:
        	id = 313;
        	break;
        	
        default:
        	id = -1;
        	break;
          
        }
        return id;
    }
    
    
    //MAPS AN ACHIEVEMENT BIT FLAG TO THE INDEX OF ITS SECOND TEXT, -1 IF UNKNOWN
    public static int getAltId(final int flag)
    {
    	int id = 0;
        switch (flag)
        {
        case 1:
            id = 268;
            break;

        case 2:
        	id = 270;
        	break;

        case 4:
        	id = 272;
        	break;
 
        case 8:
        	id = 274;
        	break;

        case 16:
        	id = 276;
        	break;

        case 32:
        	id = 278;
            break;

        case 64:
        	id = 280;
        	break;

        case 128:
        	id = 282;
        	break;

        case 256:
        	id = 284;
        	break;

        case 512:
        	id = 286;
        	break;

        case 1024:
        	id = 288;
        	break;

        case 2048:
        	id = 290;
        	break;

        case 4096:
        	id = 292;   
        	break;

        case 8192:
        	id = 294;
        	break;

        case 16384:
        	id = 296;
        	break;

        case 32768:
        	id = 298;
        	break;

        case 65536:
        	id = 300;
        	break;

        case 131072:
        	id = 302;
        	break;

        case 262144:
        	id = 304;
        	break;

        case 524288:
        	id = 306;
        	break;

        case 1048576:
        	id = 308;
        	break;

        case 2097152:
        	id = 310;
        	break;

        case 4194304:
        	id = 312;
        	break;

        case 8388608:
            id = 314;
            break;
        
        default:
        	id = -1;
        	break;
          
        }
        return id;
    }
    
    
    
    public final void unlockPending()
    {
        if (this.pendingMask > 0)
        {//SHOWS AND UNLOCKS THE FIRST PENDING ACHIEVEMENT THAT HAS KNOWN TEXTS
            int i = 0;
            while (i < 23) 
            {
            	if ((this.pendingMask & this.flags[i]) != 0)
            	{
	                int baseId2 = getBaseId(this.flags[i]);
	                int id2 = getAltId(this.flags[i]);
	                if (baseId2 >= 0 && id2 >= 0)
	                {
	                    GameState.setTextParam(756, GameState.texts[baseId2]);
	                    GameState.setTextParam(757, GameState.texts[id2]);
	                    GameState.showMessage((short)844);
	                    this.pendingMask &= ~this.flags[i];
	                    this.unlocked |= this.flags[i];
	                    save();
	                    return;
	                }
            	}
            	i++;
            }

        }
    }
    
    public final void reset()
    {
        if (this.disabled)
        {
            return;
        }
        this.active = true;
        this.moved = false;
        this.specialMove = false;
        this.flagged = true;
        this.perfectRun = false;
        this.fastRun = false;
        this.streakA = 0;
        this.streakC = 0;
        this.streakE = 0;
    }
    
    public final void updateProgress(final int i)
    {
        switch (i)
        {
            case 2:
            {
                if ((this.progressFlags & 0x1) == 0x0)
                {
                    this.progressFlags |= 0x1;
                    save();
                }
                break;
            }
            case 5:
            {
                if ((this.progressFlags & 0x2) == 0x0)
                {
                    this.progressFlags |= 0x2;
                    save();
                }
                break;
            }
            case 8:
            {
                if ((this.progressFlags & 0x4) == 0x0)
                {
                    this.progressFlags |= 0x4;
                    save();
                }
                break;
            }
            case 9:
            {
                if ((this.progressFlags & 0x8) == 0x0)
                {
                    this.progressFlags |= 0x8;
                    save();
                }
            }
        }
        if ((this.progressFlags & 0x1) > 0 && (this.progressFlags & 0x2) > 0x0 && (this.progressFlags & 0x4) > 0 && (this.progressFlags & 0x8) > 0)//ALL FOUR PROGRESS BITS SET UNLOCKS THE ACHEIVEMNT
        {
            this.queueFlag(2048);
        }
    }
    
    public final boolean isProgressSet(final int i)
    {
        switch (i)
        {
            case 2:
            {
                return (this.progressFlags & 0x1) > 0;
            }
            case 5:
            {
                return (this.progressFlags & 0x2) > 0;
            }
            case 8:
            {
                return (this.progressFlags & 0x4) > 0;
            }
            case 9:
            {
                return (this.progressFlags & 0x8) > 0;
            }
            default:
            {
                return false;
            }
        }
    }
    
    public final void onAction(final int i, final HoldemTable t)
    {
        if (this.disabled)
        {
            return;
        }
        switch (i)
        {
            case 1:
            {
                this.flagged = false;
                this.streakA = 0;
                this.streakB = 0;
                this.streakC = 0;
                this.specialMove = false;
                this.moved = false;
                return;
            }
            case 3:
            {
                if (this.flagged)
                {
                    ++this.streakA;
                }
                this.streakB = 0;
                this.streakC = 0;
                this.specialMove = false;
                this.moved = false;
                return;
            }
            case 4:
            {
                ++this.streakB;
                if (this.streakB >= 10)
                {
                    this.queueFlag(65536);
                }
                this.streakC = 0;
                this.specialMove = false;
                this.moved = false;
                return;
            }
            case 6:
            {
                this.flagged = false;
                this.streakA = 0;
                this.streakB = 0;
                this.specialMove = false;
                this.moved = false;
                ++this.streakC;
                if (this.streakC >= 3)
                {
                    this.queueFlag(131072);
                }
                ++this.streakE;
                if (this.streakE >= 6)
                {
                    this.queueFlag(262144);
                    return;
                }
                return;
            }
            case 7:
            {
                this.flagged = false;
                this.streakA = 0;
                this.streakB = 0;
                this.streakC = 0;
                this.moved = true;
                if (t.phase == 4)
                {
                    this.specialMove = true;
                    return;
                }
                break;
            }
        }
    }
    
    public final void checkStreaks(final HoldemTable t)
    {
        if (this.disabled)
        {
            return;
        }
        boolean perfectUnlocked = false;
        boolean fastUnlocked = false;
        boolean opponentsEven = true;
        final PlayerSeat player;
        if (!(player = t.seats[0]).inHand)
        {
            this.active = false;
            return;
        }
        if ((this.unlocked & 0x2000) != 0x0)
        {
            perfectUnlocked = true;
        }
        if ((this.unlocked & 0x4000) != 0x0)
        {
            fastUnlocked = true;
        }
        if (perfectUnlocked && fastUnlocked)
        {
            return;
        }
        for (byte seat = 1; seat < 6; ++seat)
        {
            if (t.seats[seat].inHand && t.compareHands((byte)0, (byte)seat, false) != 0)
            {
                opponentsEven = false;
                break;
            }
        }
        if (this.active && !opponentsEven && t.phase >= 10)
        {
            if (!perfectUnlocked)
            {
                this.perfectRun = true;
            }
            if (this.moved && !fastUnlocked)
            {
                this.fastRun = true;
                return;
            }
        }
        else if (this.active && !opponentsEven && t.phase < 10)
        {
            this.active = false;
        }
    }
    
    public final void checkBonuses(final HoldemTable t)
    {
        if (this.disabled)
        {
            return;
        }
        char seatsInHand = '\0';
        for (char index = '\0'; index < '\u0006'; ++index)
        {
            if (t.seats[index].inHand)
            {
                ++seatsInHand;
            }
        }
        final PlayerSeat player;
        if ((player = t.seats[0]).inHand)
        {
            if (this.flagged && player.winnings > 0)
            {
                this.queueFlag(1048576);
            }
            if (seatsInHand >= 3 && player.winnings > 0)
            {
                this.queueFlag(2097152);
            }
            if (player.winnings > 0 && GameState.profile.bankroll + player.chips + player.winnings >= 3000000)
            {
                this.queueFlag(4096);
            }
            if (seatsInHand >= 2 && t.pot > 100000 && player.winnings > 0 && player.hand.rank == 0)
            {
                this.queueFlag(32768);
            }
            if (player.winnings > 0)
            {
                ++this.streakD;
                if (this.streakD > 3)
                {
                    this.queueFlag(524288);
                }
            }
            if (this.specialMove && player.winnings > 0)
            {
                this.queueFlag(4194304);
            }
            if (this.perfectRun && player.winnings == 0)
            {
                this.queueFlag(8192);
            }
            if (this.fastRun && player.winnings == 0)
            {
                this.queueFlag(16384);
            }
        }
        if (player.winnings <= 0)
        {
            this.streakD = 0;
        }
    }
}
