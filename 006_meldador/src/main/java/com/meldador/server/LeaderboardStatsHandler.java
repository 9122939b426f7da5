/*
 * Asks the game server for leaderboard stats and loads the reply into the options screen that is
 * currently shown. The constructor sets some client flags and a string, registers this object as
 * the world's response handler and only then sends the request, so the reply comes back to handle.
 * handle parses the reply and resets the world state to 0 if parsing fails or the server reports
 * an error. Otherwise each type-128 entry supplies a value, paired with a fixed label from
 * client.strings, and the screen is confirmed.
 */
package com.meldador.server;

import com.meldador.engine.GameActivity;
import com.meldador.game.round.OptionsScreen;

public final class LeaderboardStatsHandler implements ResponseHandler {
    public LeaderboardStatsHandler(GameActivity c) {
        client = c;

        client.setFlag((short) 791);
        client.setString(720, client.strings[237]);
        client.clearFlag((short) 828);

        String u = "http://api.example/gameserver" + "/leaderboard/get_stats";
        u += ("?sessionid=" + client.world.sessionId);
        // Registered before the request goes out, so a reply that arrives quickly still reaches
        // this handler.
        client.world.responseHandler = this;
        ResponseParser p = new ResponseParser(client.world);
        p.request(u);
    }

    public final boolean handle(Response response) {
        int n;
        ResponseNode r, s, u;

        if ((r = ResponseParser.parse(response)) != null) {
            // A child 2 together with a positive child 1 counts as an error, and the screen is
            // left unfilled.
            if( ((s = r.findChild(2, null)) != null) && (r.findChild(1, null).intValue() > 0)) {
                client.world.setState(0);
                return false;
            }
            // Child 3 holds the entry count, and it sizes both arrays.
            u = r.findChild(3, null);
            ((OptionsScreen) client.world.menu.screen).itemCount = 0;
            if(u != null) {
                byte i = 0;
                String[] t = new String[(n = u.intValue())];
                String[] d = new String[n];
                // walk the entries from the first one
                u = null;
                do {
                    u = r.findChild(128, u);
                    if (u != null) {
                        // Labels come from client.strings in order, starting at index 252: entry 0
                        // gets strings[252] and entry 2 gets strings[254].
                        t[i] = client.strings[i + 252];
                        d[i] = u.findChild(2, null).text();
                        i++;
                    }
                } while (u != null);
                ((OptionsScreen) client.world.menu.screen).labels = t;
                ((OptionsScreen) client.world.menu.screen).values = d;
                ((OptionsScreen) client.world.menu.screen).itemCount = (byte) n;
                ((OptionsScreen) client.world.menu.screen).onConfirm();
           }
            return false;
        }
        else {
            client.world.setState(0);
        }
        // handle returns false on every path.
        return false;
    }
    private GameActivity client;
}
