/*
 * Asks the server for the list of game tables for this session, server address and tier level,
 * then shows them as choices in the ModeSelectMenu's panel. The constructor sets a string,
 * registers itself as the world's response handler and sends the request. When the reply holds a
 * table count of at least 1, handle builds a label and a numeric score for each table, updates
 * game flags and strings, and fires an event. An error, a missing count or a count below 1 calls
 * confirm() on the menu instead. A reply that cannot be parsed is logged and resets the world
 * state to 0.
 */
package com.meldador.server;

import com.meldador.engine.GameActivity;
import com.meldador.game.round.ModeSelectMenu;

public final class TableListHandler implements ResponseHandler {
    public TableListHandler(GameActivity c) {
        client = c;
        // String 759 is set before the request is sent.
        client.setString(759, client.strings[68]);
        String u = "http://api.example/gameserver" + "/game_tables/getTableList";
        u += ("?sessionid=" + client.world.sessionId);
        u += ("&server_address=" + client.world.serverAddress);
        u += ("&tier_level=" + client.world.tierInfo.level);
        // The handler is registered before request(), so the reply is routed back to handle.
        client.world.responseHandler = this;
        ResponseParser p = new ResponseParser(client.world);
        p.request(u);
    }

    public final boolean handle(Response response) {
        ResponseNode r, s, u;
        int i, n;
        if ((r = ResponseParser.parse(response)) != null) {
            // Because of short-circuit evaluation, n holds the child 3 count whenever the else
            // branch runs. A child 2 with a non-positive child 1 falls through to the count
            // checks, which overwrite n.
            if((((s = r.findChild(2, null)) != null)
                && ((n= r.findChild(1, null).intValue()) > 0))
                || ((u = r.findChild(3, null)) == null)
                || ((n = u.intValue()) < 1)) {
                ((ModeSelectMenu) client.world.menu.screen).confirm();
                return false;
            } else {
                ((ModeSelectMenu) client.world.menu.screen).labels = new String[n];
                ((ModeSelectMenu) client.world.menu.screen).scores = new int[n];
                ((ModeSelectMenu) client.world.menu.screen).selection = (byte) n;
                // Entries fill the labels and scores arrays from index 0, which were sized by the
                // count n.
                i = 0;
                // walk the table entries from the first one
                u = null;
                // The panel shown after this loop reads labels and selection, so every entry must
                // be stored first.
                do {
                    u = r.findChild(128, u);
                    if (u != null) {
                    	// The text of child 1 is both parsed as the score and shown in the label.
                    	// For example, with "50", "3" and "4" the label becomes strings[62] + " 50
                    	// (3/4) ". Text that is not a number makes Integer.parseInt throw
                    	// NumberFormatException.
                    	String sc = u.findChild(1, null).text();
                        ((ModeSelectMenu) client.world.menu.screen).scores[i] =
                            Integer.parseInt(sc);
                        ((ModeSelectMenu) client.world.menu.screen)
                            .labels[i] = (client.strings[62]) + " "
                                + sc + " (" + u.findChild(2, null).text()
                                + "/" + u.findChild(3, null).text() + ") ";
                        // i is incremented only when an entry exists, so it counts the tables
                        // stored.
                        i++;
                    }
                } while (u != null);
                ((ModeSelectMenu) client.world.menu.screen).game.hideHourglass();
				((ModeSelectMenu) client.world.menu.screen).game.world.ready = false;
                ((ModeSelectMenu) client.world.menu.screen).game.setFlag((short) 917);
                ((ModeSelectMenu) client.world.menu.screen).panel.show(
                    ((ModeSelectMenu) client.world.menu.screen).count,
                    ((ModeSelectMenu) client.world.menu.screen).labels,
                    ((ModeSelectMenu) client.world.menu.screen).keyIds,
                    ((ModeSelectMenu) client.world.menu.screen).selection,
                    ((ModeSelectMenu) client.world.menu.screen).optionIds);
                ((ModeSelectMenu) client.world.menu.screen).game
                    .clearFlag((short) 968);
                ((ModeSelectMenu) client.world.menu.screen).game
                    .setString(760,
                        (((ModeSelectMenu) client.world.menu.screen).game
                            .strings[3]));
                ((ModeSelectMenu) client.world.menu.screen).game
                    .setString(761,
                        (((ModeSelectMenu) client.world.menu.screen).game
                            .strings[19]));
                ((ModeSelectMenu) client.world.menu.screen).game
                	.fireEventById((short) 976);
                // handle returns false here, as it does on every other path.
                return false;
            }
        } else {
            // This message goes to standard output only, and the state reset on the next line does
            // the actual handling.
            System.out.println("didn't even get a web list response");
            client.world.setState(0);
        }
        return false;
    }

	private GameActivity client;
}
