/*
 * Sends the chosen avatar to the server's set_avatar endpoint and acts on the reply. The
 * constructor registers the object as the world's response handler and then sends the request.
 * handleResponse reports a reply that fails to parse with onKey(0), keeps a positive tag-1 status
 * in code and cancels the current bonus-select screen, or otherwise signals onKey(5).
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.casino.state.BonusSelectState;

public final class PromptDialog implements ResponseHandler
{
    public int code;
    private GameEngine canvas;

    public PromptDialog(GameEngine canvas)
    {
        this.canvas = canvas;
        code = 0;
        String serverUrl = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL");
        String url = (new StringBuffer()).append(serverUrl).append("/game_users/set_avatar").toString();
        String query = (new StringBuffer()).append("?sessionid=").append(canvas.world.sessionId).append("&avatar=").append(canvas.world.chosenIcon).toString();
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
        // A missing tag-1 child, or one whose text getInt turns into 0 because it isn't numeric,
        // falls through to onKey(5).
        if ((node = root.find(1, null)) != null && node.getInt() > 0)
        {
            code = node.getInt();
            ((BonusSelectState) canvas.world.screens.current).onCancel();
            return false;
        }
        canvas.world.onKey(5);
        return false;
    }
}
