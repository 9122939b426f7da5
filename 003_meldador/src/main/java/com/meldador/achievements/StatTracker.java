/*
 * Keeps thirteen gameplay counters, indexed 0 to 12 as in the field comments, and persists them as
 * a record named statinfo. The constructor loads the record when storage is enabled, or writes a
 * zeroed record when none exists. recordEvent then bumps one counter and saves all thirteen at
 * once. The constructor's reads and save's writes must follow the same field order.
 */
package com.meldador.achievements;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatTracker {
    
    public int foldCount; // 0
    private int checkCount; // 1
    public int callCount; // 2
    public int raiseCount; // 3
    public int allInCount; // 4
    public int showdownCount; // 5
    public int winCount; // 6
    public int loseCount; // 7
    public int splitPotCount; // 8
    public int bluffCount; // 9
    public int handCount; // 10
    public int chipCount; // 11
    public int timeoutCount; // 12
    
    private boolean skipStorage;
    
    public StatTracker(int saveMode) {
	// saveMode 0 turns off loading and the initial save only; recordEvent still saves whatever
	// this flag and trialEnabled hold.
	skipStorage = (saveMode == 0);
	foldCount = 0;
	checkCount = 0;
	callCount = 0;
	raiseCount = 0;
	allInCount = 0;
	showdownCount = 0;
	winCount = 0;
	loseCount = 0;
	splitPotCount = 0;
	bluffCount = 0;
	handCount = 0;
	chipCount = 0;
	timeoutCount = 0;
	if (!GameConfig.trialEnabled && !skipStorage) {
	    DataInputStream is;
	    if ((is = GameScreen.loadRecordStream("statinfo")) != null) {
		// If a read fails midway, the counters already read keep their loaded values and the rest
		// stay 0.
		try {
		    foldCount = is.readInt();
		    checkCount = is.readInt();
		    callCount = is.readInt();
		    raiseCount = is.readInt();
		    allInCount = is.readInt();
		    showdownCount = is.readInt();
		    winCount = is.readInt();
		    loseCount = is.readInt();
		    splitPotCount = is.readInt();
		    bluffCount = is.readInt();
		    handCount = is.readInt();
		    chipCount = is.readInt();
		    timeoutCount = is.readInt();
		    is.close();
		} catch (IOException e) {
		    System.out.println("failed to load the statinfo file");
		    e.printStackTrace();
		}
	    } else {
		// With no record yet, this writes thirteen zeros so that later loads find one.
		save();
	    }
	}	
    }
    
    

    private void save() {
	// Thirteen 4-byte ints make a 52-byte record. DataOutputStream writes straight into bos, so
	// the record is complete before saveRecord is called.
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(bos);
	try {
	    dos.writeInt(foldCount);
	    dos.writeInt(checkCount);
	    dos.writeInt(callCount);
	    dos.writeInt(raiseCount);
	    dos.writeInt(allInCount);
	    dos.writeInt(showdownCount);
	    dos.writeInt(winCount);
	    dos.writeInt(loseCount);
	    dos.writeInt(splitPotCount);
	    dos.writeInt(bluffCount);
	    dos.writeInt(handCount);
	    dos.writeInt(chipCount);
	    dos.writeInt(timeoutCount);
	    GameScreen.saveRecord(bos, "statinfo");
	    dos.close();		
	} catch (IOException e) {
	    System.out.println("failed to save stat information");
	    e.printStackTrace();
	}
	
    }



    public final void recordEvent(int statId) {
	switch (statId) {
            case 0:
        	foldCount++;
        	break;
            case 1:
        	checkCount++;
        	break;
            case 2:
        	callCount++;
        	break;
            case 3:
        	raiseCount++;
        	break;
            case 4:
        	allInCount++;
        	break;
            case 5:
        	showdownCount++;
        	break;
            case 6:
        	winCount++;
        	break;
            case 7:
        	loseCount++;
        	break;
            case 8:
        	splitPotCount++;
        	break;
            case 9:
        	bluffCount++;
        	break;
            case 10:
        	handCount++;
        	break;
            case 11:
        	chipCount++;
        	break;
            case 12:
        	timeoutCount++;
        	break;
	}
	// An id outside 0 to 12 changes nothing and skips the save; every valid event rewrites the
	// whole record.
	if (statId >= 0 && statId < 13) {
	    save();
	}
    }
    



}
