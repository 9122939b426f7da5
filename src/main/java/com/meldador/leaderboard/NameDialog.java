/*
 * Sends the pending display name to the server and acts on the status in the reply. A positive
 * status with a message hides the loading indicator, shows that message (or a fixed string for
 * code 111) and cancels the NameInputState. A zero status moves on through onKey(2), resetting the
 * world first when node 13 is present. An unparseable reply ends in onKey(0).
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.casino.state.NameInputState;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class NameDialog implements ResponseHandler {
    public NameDialog(GameEngine c) {
        client = c;
        String u = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL") + "/game_users/set_name";
        u += ("?sessionid=" + client.world.sessionId);
        // Only spaces are turned into '+'; every other character goes into the query as it is.
        u += ("&name=" + client.world.pendingName.replace(' ', '+'));
        client.world.handler = this;
        client.world.sendRequest(u);
    }

    public final boolean handleResponse(ServerResponse response) {
        ResponseNode r, s, m;
        // n starts at 0, so a reply without a status node is handled as success.
        int n = 0;
        if ((r = ResponseParser.parse(response)) != null) {
            if ((((s = r.find(1, null)) != null) && ((n = s.getInt()) > 0))
                && ((m = r.find(2, null)) != null)) {
                client.hideLoadingIndicator();
                if (n == 111) {
                    client.setEventString(762, client.strings[615]);
                } else {
                    client.setEventString(762, m.getString());
                }
                client.showObject((short) 911);
                ((NameInputState) client.world.screens.current).onCancel();
                return false;
            }
            if (((m = r.find(13, null)) != null) && (n == 0)) {
                client.world.reset();
            }
            // A positive status without a message node reaches this point with n above zero and
            // triggers no callback at all.
            if (n == 0) {
                client.world.onKey(2);
            }
        } else {
            client.world.onKey(0);
        }
        return false;
    }

    private GameEngine client;
}
