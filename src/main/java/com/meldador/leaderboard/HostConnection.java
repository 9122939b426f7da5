package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.game.GameController;

/**
 * Logs in and copies the session and server details from the reply onto the world, then signals
 * key 1 on success or key 0 on failure.
 */
public final class HostConnection implements ResponseHandler
{
    private GameEngine canvas;

    public HostConnection(GameEngine canvas)
    {
        this.canvas = canvas;
        String s = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL");
        canvas.world.handler = this;
        canvas.world.sendRequest((new StringBuffer()).append(s).append("/game_users/login").toString());
    }

    // reply: 1 status, 2 message, 4 session id, 5 game server host, 6 its port,
    // 7 server address, 8 tier level, 9 has account, 10 has records,
    // 11 the name and 12 the icon the server holds for the player (-1: none yet),
    // 13 the online entries of the profile and table menus
    public final boolean handleResponse(ServerResponse response)
    {
        GameController world = canvas.world;
        ResponseNode root = ResponseParser.parse(response);
        // A missing or positive status counts as a failed login.
        if (root == null || root.find(1, null) == null || root.find(1, null).getInt() > 0)
        {
            world.onKey(0);
            return false;
        }
        // A missing field makes find return null and the chained call throw, so a partial reply is
        // a failed login; fields assigned before the missing one stay set.
        try
        {
            world.sessionId = root.find(4, null).getString();
            world.host = root.find(5, null).getString();
            world.port = root.find(6, null).getInt();
            world.serverAddress = root.find(7, null).getString();
            world.tierLevel = root.find(8, null).getInt();
            world.hasAccount = root.find(9, null).getInt() == 1;
            world.hasRecords = root.find(10, null).getInt() == 1;
            world.displayName = root.find(11, null).getString();
            world.serverIcon = root.find(12, null).getInt();
            world.extendedMenu = root.find(13, null).getInt() == 1;
        }
        catch (NullPointerException e)
        {
            world.onKey(0);
            return false;
        }
        world.onKey(1);
        return false;
    }
}
