/*
 * Fetches the player's statistics from the leaderboard server and shows them in the current
 * CharacterSelectMenu. The constructor shows the waiting display, registers itself as the
 * controller's handler and sends get_stats with the session id. When the reply returns through the
 * controller, an unparsable or error reply triggers onKey(0); otherwise each tagged entry fills
 * parallel label and value arrays and the menu reloads.
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.casino.state.CharacterSelectMenu;

public final class LeaderboardStats implements ResponseHandler
{

    private GameEngine canvas;

    public LeaderboardStats(GameEngine canvas)
    {
        this.canvas = canvas;
        canvas.hideObject((short) 770);
        canvas.setEventString(720, canvas.strings[237]);
        canvas.showObject((short) 807);
        String serverUrl = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL");
        String url = (new StringBuffer()).append(serverUrl).append("/leaderboard/get_stats").toString();
        String query = (new StringBuffer()).append("?sessionid=").append(canvas.world.sessionId).toString();
        canvas.world.handler = this;
        canvas.world.sendRequest((new StringBuffer()).append(url).append(query).toString());
    }

    public final boolean handleResponse(ServerResponse response)
    {
        ResponseNode root;
        ResponseNode node = null;
        if ((root = ResponseParser.parse(response)) == null)
        {
            canvas.world.onKey(0);
            return false;
        }
        if ((node = root.find(2, null)) != null)
        {
            // If node 2 is present, node 1 is read as the error code, and a positive code ends
            // processing.
            int errorCode = (node = root.find(1, null)).getInt();
            if (errorCode > 0)
            {
                canvas.world.onKey(0);
                return false;
            }
        }
        node = root.find(3, null);
        // The current screen must be a CharacterSelectMenu; slotCount is zeroed first, so a reply
        // without a count node leaves no slots and skips reload.
        CharacterSelectMenu menu = (CharacterSelectMenu) canvas.world.screens.current;
        menu.slotCount = 0;
        if (node != null)
        {
            int count = node.getInt();
            String[] rows = (new String[count]);
            String[] values = (new String[count]);
            ResponseNode entry = null;
            for (byte rowIndex = 0; (entry = root.find(128, entry)) != null; rowIndex++)
            {
                // Row labels are local strings, with row 0 reading strings[252]; values come from
                // each entry's child 2.
                rows[rowIndex] = canvas.strings[rowIndex + 252];
                values[rowIndex] = entry.find(2, null).getString();
            }

            menu.labels = rows;
            menu.values = values;
            menu.slotCount = (byte) count;
            menu.reload();
        }
        return false;
    }
}
