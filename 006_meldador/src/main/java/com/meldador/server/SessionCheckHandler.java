package com.meldador.server;

import com.meldador.engine.GameActivity;
import com.meldador.engine.core.GameConstants;
import com.meldador.game.round.NameEntryMenu;

public final class SessionCheckHandler implements ResponseHandler {
    public final boolean handle(Response response) {
        ResponseNode r, s, m;
        int n = 0;
        if ((r = ResponseParser.parse(response)) != null) {
            if ((((s = r.findChild(1, null)) != null) && ((n = s.intValue()) > 0))
                && ((m = r.findChild(2, null)) != null)) {
                client.hideHourglass();
                if (n == 111) {
                    client.setString(762, ((GameConstants) null).strings[615]);
                } else {
                    client.setString(762, m.text());
                }
                client.clearFlag((short) 932);
                ((NameEntryMenu) client.world.menu.screen).edit();
                return false;
            }
            if (((m = r.findChild(13, null)) != null) && (n == 0)) {
                client.world.reset();
            }
            if (n == 0) {
                client.world.setState(2);
            }
        } else {
            client.world.setState(0);
        }
        return false;
    }

    private GameActivity client;
}
