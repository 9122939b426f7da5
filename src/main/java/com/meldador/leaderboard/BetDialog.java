/*
 * Asks the server to drop one friend id and, when the reply reports no error, removes that id from
 * the buddy list and from the options of the betting screen currently shown, then confirms that
 * screen. The constructor registers the object as the world's handler and sends the request.
 * handleResponse calls onKey(0) for an unparseable reply, cancelBet for an error status, and
 * otherwise takes the removal path.
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.game.ChoiceList;
import com.meldador.casino.state.BettingScreen;

public final class BetDialog implements ResponseHandler
{
    private GameEngine canvas;
    private ChoiceList buddies;
    private int id;

    public BetDialog(GameEngine canvas, ChoiceList buddies, int id)
    {
        this.canvas = canvas;
        this.buddies = buddies;
        this.id = id;
        String serverUrl = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL");
        String url = (new StringBuffer()).append(serverUrl).append("/game_users/remove_friend").toString();
        // The session id and the friend id are appended to the query as they are, the id as a
        // plain decimal.
        String query = (new StringBuffer()).append("?sessionid=").append(canvas.world.sessionId).append("&friend=").append(id).toString();
        canvas.world.handler = this;
        canvas.world.sendRequest((new StringBuffer()).append(url).append(query).toString());
    }

    public final boolean handleResponse(ServerResponse response)
    {
        ResponseNode root;
        ResponseNode node;
        if ((root = ResponseParser.parse(response)) == null)
        {
            canvas.world.onKey(0);
            return false;
        }
        BettingScreen screen = (BettingScreen) canvas.world.screens.current;
        // A status node (1) above zero means the server refused, so the pending bet is cancelled
        // and nothing is removed.
        if ((node = root.find(1, null)) != null && node.getInt() > 0)
        {
            screen.cancelBet();
            return false;
        }
        buddies.remove(id);
        // drop the removed friend from the list on screen
        byte count = 0;
        // Compacts labels and amounts in place and keeps their order. With amounts {5, 7, 9} and
        // id 7, the first two slots become {5, 9} and optionCount drops to 2. Slots past the new
        // count keep their old values.
        for (byte i = 0; i < screen.optionCount; i++)
        {
            if (screen.amounts[i] != id)
            {
                screen.labels[count] = screen.labels[i];
                screen.amounts[count] = screen.amounts[i];
                count++;
            }
        }
        screen.optionCount = count;
        screen.confirmBet();
        return false;
    }
}
