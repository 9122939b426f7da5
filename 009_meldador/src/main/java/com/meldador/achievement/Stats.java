/*
 * Keeps 13 play counters and stores them as one record named "statinfo": thirteen ints in field
 * order, written and read with DataOutputStream and DataInputStream. The constructor loads the
 * record, or writes a zero record when none exists; each valid incrementStat adds one to a counter
 * and rewrites the whole record. The read order in the constructor and the write order in
 * saveStats must stay identical.
 */
package com.meldador.achievement;

import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Stats {
    /**
     * Declaration order equals the record order and the incrementStat ids.
     */
    public int handsPlayed;
    private int handsWon;
    public int foldCount;
    public int checkCount;
    public int callCount;
    public int raiseCount;
    public int allInCount;
    public int showdownCount;
    public int bluffCount;
    public int winCount;
    public int tieCount;
    public int chipsWonCount;
    public int chipsLostCount;

    /**
     * True when the constructor got demo 0; it only stops the constructor from loading or creating
     * the record.
     */
    private boolean disabled;

    /**
     * Starts all counters at 0 and, unless GameUtil.storageDisabled or disabled is set, loads them
     * from "statinfo".
     */
    public Stats(int demo) {
        disabled = demo == 0;

        handsPlayed = 0;
        handsWon = 0;
        foldCount = 0;
        checkCount = 0;
        callCount = 0;
        raiseCount = 0;
        allInCount = 0;
        showdownCount = 0;
        bluffCount = 0;
        winCount = 0;
        tieCount = 0;
        chipsWonCount = 0;
        chipsLostCount = 0;
        if ((GameUtil.storageDisabled) || (disabled)) {
            return;
        }
        DataInputStream dis;
        // A missing record yields null from loadRecord and falls through to writing a fresh zero
        // record.
        if ((dis = GameEngine.loadRecord("statinfo")) != null) {
            try {
                // Reads must follow saveStats' write order exactly; a shorter record makes readInt
                // throw EOFException.
                handsPlayed = dis.readInt();
                handsWon = dis.readInt();
                foldCount = dis.readInt();
                checkCount = dis.readInt();
                callCount = dis.readInt();
                raiseCount = dis.readInt();
                allInCount = dis.readInt();
                showdownCount = dis.readInt();
                bluffCount = dis.readInt();
                winCount = dis.readInt();
                tieCount = dis.readInt();
                chipsWonCount = dis.readInt();
                chipsLostCount = dis.readInt();
                dis.close();
            } catch (IOException e) {
                System.out.println("failed to load the statinfo file");
                e.printStackTrace();
            }
        } else {
            saveStats();
        }
    }

    /**
     * Serialises all 13 counters into a byte buffer and hands it to saveRecord; in this class only
     * the constructor checks the storage flags.
     */
    private void saveStats() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(handsPlayed);
            dos.writeInt(handsWon);
            dos.writeInt(foldCount);
            dos.writeInt(checkCount);
            dos.writeInt(callCount);
            dos.writeInt(raiseCount);
            dos.writeInt(allInCount);
            dos.writeInt(showdownCount);
            dos.writeInt(bluffCount);
            dos.writeInt(winCount);
            dos.writeInt(tieCount);
            dos.writeInt(chipsWonCount);
            dos.writeInt(chipsLostCount);
            // The buffer is complete here: DataOutputStream writes each int straight to the
            // ByteArrayOutputStream.
            GameEngine.saveRecord(baos, "statinfo");
            dos.close();
        } catch (IOException e) {
            System.out.println("failed to save stat information");
            e.printStackTrace();
        }
    }

    // stat ids 0..12 follow the order of the counters above
    public final void incrementStat(int stat) {
        // Plain int addition, so a counter at Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        switch (stat) {
            case 0:
                handsPlayed += 1;
                break;
            case 1:
                handsWon += 1;
                break;
            case 2:
                foldCount += 1;
                break;
            case 3:
                checkCount += 1;
                break;
            case 4:
                callCount += 1;
                break;
            case 5:
                raiseCount += 1;
                break;
            case 6:
                allInCount += 1;
                break;
            case 7:
                showdownCount += 1;
                break;
            case 8:
                bluffCount += 1;
                break;
            case 9:
                winCount += 1;
                break;
            case 10:
                tieCount += 1;
                break;
            case 11:
                chipsWonCount += 1;
                break;
            case 12:
                chipsLostCount += 1;
        }
        // Only ids 0..12 save; any other id changes nothing and writes nothing. Each valid call
        // rewrites the whole record.
        if ((stat >= 0) && (stat < 13)) {
            saveStats();
        }
    }
}
