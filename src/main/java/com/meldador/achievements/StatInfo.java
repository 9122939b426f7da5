/*
 * Keeps thirteen lifetime counters of the player's hand events and stores them in the "statinfo"
 * record as thirteen ints in a fixed order. The constructor loads the record, or creates it when
 * it is missing, unless trial mode is on or the object was built with state 0. recordAction
 * increments one counter by code and rewrites the whole record.
 */
package com.meldador.achievements;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class StatInfo
{
    public int walks, calls, allIns, steals, checks, folds, sessions, rebuys, bluffs, hands, showdowns, raises;
    private int wins;
    /**
     * True when the constructor received state 0; it only stops the load and create step there.
     */
    private boolean disabled;

    public StatInfo(int gameState)
    {
        disabled = false;
        disabled = gameState == 0;
        hands = wins = folds = checks = calls = raises = allIns = bluffs = showdowns = steals = walks = rebuys = sessions = 0;
        if(!GameUtils.trialEnabled && !disabled)
        {
            // Load the saved counters, or create the record when none exists yet
            java.io.DataInputStream dataInputStream = GameEngine.openRecordStream("statinfo");
            // The read order must match the write order in save; a short record ends in an
            // IOException.
            if(dataInputStream != null)
            {
                try
                {
                    hands = dataInputStream.readInt();
                    wins = dataInputStream.readInt();
                    folds = dataInputStream.readInt();
                    checks = dataInputStream.readInt();
                    calls = dataInputStream.readInt();
                    raises = dataInputStream.readInt();
                    allIns = dataInputStream.readInt();
                    bluffs = dataInputStream.readInt();
                    showdowns = dataInputStream.readInt();
                    steals = dataInputStream.readInt();
                    walks = dataInputStream.readInt();
                    rebuys = dataInputStream.readInt();
                    sessions = dataInputStream.readInt();
                    dataInputStream.close();
                    return;
                }
                catch(java.io.IOException ioexception)
                {
                    System.out.println("failed to load the statinfo file");
                    ioexception.printStackTrace();
                    return;
                }
            }
            // Writes all-zero counters so that the record exists for the next load.
            save();
        }
    }

    /**
     * Serialises all thirteen counters and replaces the stored record. On an IOException it logs
     * and keeps the old record.
     */
    private void save()
    {
        java.io.DataOutputStream dataOutputStream;
        java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
        dataOutputStream = new java.io.DataOutputStream(byteArrayOutputStream);
        try
        {
            dataOutputStream.writeInt(hands);
            dataOutputStream.writeInt(wins);
            dataOutputStream.writeInt(folds);
            dataOutputStream.writeInt(checks);
            dataOutputStream.writeInt(calls);
            dataOutputStream.writeInt(raises);
            dataOutputStream.writeInt(allIns);
            dataOutputStream.writeInt(bluffs);
            dataOutputStream.writeInt(showdowns);
            dataOutputStream.writeInt(steals);
            dataOutputStream.writeInt(walks);
            dataOutputStream.writeInt(rebuys);
            dataOutputStream.writeInt(sessions);
            // DataOutputStream writes straight into the byte buffer, so the buffer is complete
            // before it is handed over.
            GameEngine.saveRecord(byteArrayOutputStream, "statinfo");
            dataOutputStream.close();
            return;
        }
        catch(java.io.IOException ioexception)
        {
            System.out.println("failed to save stat information");
            ioexception.printStackTrace();
            return;
        }
    }

    /**
     * Codes 0 to 12 increment one counter each, in the same order as the record; any other code
     * changes and saves nothing.
     */
    public final void recordAction(int gameState)
    {
        switch(gameState)
        {
            case 0:
                hands++;
                break;
            case 1:
                wins++;
                break;
            case 2:
                folds++;
                break;
            case 3:
                checks++;
                break;
            case 4:
                calls++;
                break;
            case 5:
                raises++;
                break;
            case 6:
                allIns++;
                break;
            case 7:
                bluffs++;
                break;
            case 8:
                showdowns++;
                break;
            case 9:
                steals++;
                break;
            case 10:
                walks++;
                break;
            case 11:
                rebuys++;
                break;
            case 12:
                sessions++;
                break;
            default:
                break;
        }
        // Saving happens on every valid code, whatever the disabled or trial state is.
        if(gameState >= 0 && gameState < 13)
        {
            save();
        }
    }

}
