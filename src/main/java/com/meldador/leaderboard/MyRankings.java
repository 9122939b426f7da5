/*
 * Fetches the player's rankings from the leaderboard server and shows them in the current
 * SlotListState. The constructor shows the waiting display, registers itself as the controller's
 * handler and sends my_rankings with the session id and rankOffset as the time parameter. In
 * handleResponse, each tagged entry yields a rank label and a position with an ordinal suffix,
 * both kept in parallel arrays, then onConfirm runs. An unparsable reply triggers the controller's
 * onKey(0), and a positive error code cancels the slot list directly.
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.casino.state.SlotListState;

public final class MyRankings implements ResponseHandler
{
    private GameEngine canvas;

    public MyRankings(GameEngine canvas)
    {
        this.canvas = canvas;
        canvas.hideObject((short) 770);
        canvas.setEventString(720, canvas.strings[237]);
        canvas.showObject((short) 807);
        String serverUrl = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL");
        String url = (new StringBuffer()).append(serverUrl).append("/leaderboard/my_rankings").toString();
        String query = (new StringBuffer()).append("?sessionid=").append(canvas.world.sessionId).toString();
        String s4 = (new StringBuffer()).append(query).append("&time=").toString();
        // rankOffset is appended as decimal text, so an offset of 2 gives "&time=2".
        String s3 = (new StringBuffer()).append(s4).append((new Integer(canvas.world.rankOffset)).toString()).toString();
        canvas.world.handler = this;
        canvas.world.sendRequest((new StringBuffer()).append(url).append(s3).toString());
    }

    public final boolean handleResponse(ServerResponse response)
    {
        ResponseNode root;
        ResponseNode node = null;
        ResponseNode parsed = null;
        if ((root = ResponseParser.parse(response)) == null)
        {
            canvas.world.onKey(0);
            return false;
        }
        if ((node = root.find(2, null)) != null)
        {
            int errorCode = (node = root.find(1, null)).getInt();
            if (errorCode > 0)
            {
                ((SlotListState) canvas.world.screens.current).onCancel();
                return false;
            }
        }
        parsed = root.find(3, null);
        // The current screen must be a SlotListState; selectedCount is zeroed first, so a reply
        // without a count node leaves an empty list and skips onConfirm.
        SlotListState menu = (SlotListState) canvas.world.screens.current;
        menu.selectedCount = 0;
        if (parsed != null)
        {
            int size = parsed.getInt();
            String[] rankNumbers = new String[size];
            String[] suffixes = new String[size];
            ResponseNode entry = null;
            byte index = 0;
            // Entries are read in reply order; index must stay below size, the count node's value.
            while ((entry = root.find(128, entry)) != null)
            {
                rankNumbers[index] = entry.find(1, null).getString();
                // The first two rows keep the server's label from child 1; from the third on, a
                // local string replaces it, with index 2 reading strings[254] and index 3 reading
                // strings[255].
                if (index > 1)
                {
                    rankNumbers[index] = canvas.strings[index + 254 - 2];
                }
                String positionString = entry.find(3, null).getString();
                // A position of "N/A" is shown with no suffix.
                if (positionString.compareTo("N/A") == 0)
                {
                    suffixes[index] = positionString;
                }
                else
                {
                    // The ordinal suffix depends on the last one or two digits of the position
                    byte len = (byte) positionString.length();
                    String lastDigit = positionString.substring(len - 1, len);
                    String secondToLastDigit = " ";
                    if (len >= 2)
                    {
                        secondToLastDigit = positionString.substring(len - 2, len);
                    }
                    // Suffix choice traced: "23" ends in 3 and its last two are not 13, giving
                    // strings[626]; "13" gets strings[622]; "2" and "42" get strings[621]; "12"
                    // and "5" get strings[622]; "1" and "21" get strings[620]; "11" gets
                    // strings[622]. For one-digit positions secondToLastDigit stays " ", which
                    // matches neither teen value.
                    if (lastDigit.compareTo("3") == 0 && secondToLastDigit.compareTo("13") != 0)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[626]).toString();
                    }
                    else if (lastDigit.compareTo("3") == 0 && secondToLastDigit.compareTo("13") == 0)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[622]).toString();
                    }
                    else if (lastDigit.compareTo("2") == 0 && secondToLastDigit.compareTo("12") != 0)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[621]).toString();
                    }
                    else if (lastDigit.compareTo("2") == 0 && secondToLastDigit.compareTo("12") == 0)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[622]).toString();
                    }
                    else if (lastDigit.compareTo("1") != 0)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[622]).toString();
                    }
                    else if (lastDigit.compareTo("1") == 0 && len == 1)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[620]).toString();
                    }
                    else if (lastDigit.compareTo("1") == 0 && secondToLastDigit.compareTo("11") == 0 && len > 1)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[622]).toString();
                    }
                    else if (lastDigit.compareTo("1") == 0 && secondToLastDigit.compareTo("11") != 0 && len > 1)
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[620]).toString();
                    }
                    else
                    {
                        suffixes[index] = (new StringBuffer()).append(positionString).append(canvas.strings[622]).toString();
                    }
                }
                index++;
            }
            menu.labels = rankNumbers;
            menu.secondLabels = suffixes;
            // size, not the number of entries read, sets the list length.
            menu.selectedCount = (byte) size;
            menu.onConfirm();
        }
        return false;
    }
}
