/*
 * Asks the game server for the current session's leaderboard statistics and shows them on the
 * active SetupScreen. The constructor updates client state, registers itself as the game state's
 * listener and sends the request. onResponse parses the reply. An unparsable reply, or one whose
 * status child is positive, is reported as event 0. Otherwise each entry keyed 128 becomes a label
 * and value pair, and the screen is resumed.
 */
package com.meldador.net;

import com.meldador.config.GameScreen;
import com.meldador.game.screen.SetupScreen;

public final class LeaderboardStatsHandler implements ResponseCallback {
    private GameScreen client;
    
    public LeaderboardStatsHandler(GameScreen client) {
        this.client = client;
        this.client.setFlagBit((short)738);
        this.client.setStringAt(720, this.client.strings[237]);
        this.client.clearFlagBit((short)775);
        String baseUrl = "http://server.example/gameserver";
        String url = baseUrl + "/leaderboard/get_stats";
        url += "?sessionid=" + this.client.gameState.sessionId;
        this.client.gameState.listener = this;
        this.client.gameState.send(url);
    }

    public boolean onResponse(Response response) {
        ResponseNode root = ResponseParser.parse(response);
        if (root != null) {
            ResponseNode node = null;
            node = root.getChild(2, node);
            // A positive status code means the request failed
            if (node != null && root.getChild(1, null).getInt() > 0) {
                this.client.gameState.onEvent(0);
                return false;
            }

            node = null;
            node = root.getChild(3, node);
            SetupScreen screen = (SetupScreen)this.client.gameState.display.screen;
            // This is cleared first, so a reply without a count child leaves the screen empty and
            // onResume is not called.
            screen.itemCount = 0;
            if (node != null) {
                int count = node.getInt();
                String[] labels = new String[count];
                String[] values = new String[count];
                byte index = 0;
                node = null;

                do {
                    // Passing the previous match continues the search, and the loop ends when
                    // getChild returns null.
                    if ((node = root.getChild(128, node)) != null) {
                        // Labels come from client strings by position, so the first entry takes
                        // strings[252] and the second strings[253].
                        labels[index] = this.client.strings[index + 252];
                        values[index] = node.getChild(2, null).getString();
                        ++index;
                    }
                } while (node != null);

                screen.labels = labels;
                screen.values = values;
                // The item count comes from the count child, not from how many entries were read.
                screen.itemCount = (byte)count;
                screen.onResume();
            }
        } else {
            this.client.gameState.onEvent(0);
        }

        return false;
    }
}
