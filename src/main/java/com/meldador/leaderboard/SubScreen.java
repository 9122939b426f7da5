/*
 * Fetches the list of leaderboards from list_leaderboards and loads it into the main menu and the
 * game controller. The constructor sets event string 759, registers the object as the world's
 * handler and sends the session-scoped request. handleResponse checks the status and reads the
 * entry count from the tag-3 child. It then fills the menu's labels and ids from each tag-128
 * child, and hands copies of both arrays to the controller as names and rankValues before
 * confirming the menu.
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.casino.state.MainMenu;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.game.GameController;

public final class SubScreen implements ResponseHandler {
    private GameEngine client;
    
    public SubScreen(GameEngine client) {
        this.client = client;
        this.client.setEventString(759, this.client.strings[235]);
        
        String baseUrl = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL");
        String url = baseUrl + "/leaderboard/list_leaderboards";
        url += "?sessionid=" + this.client.world.sessionId;
        this.client.world.handler = this;
        this.client.world.sendRequest(url);
    }

    
    public boolean handleResponse(ServerResponse response) {
        ResponseNode root = ResponseParser.parse(response);
        if (root != null) {
            ResponseNode node = null;
            node = root.find(2, node);
        	
            // A positive status code means the request failed
            if (node != null && root.find(1, null).getInt() > 0) {
                ((MainMenu)this.client.world.screens.current).showMessage();
                return false;
            }

            node = null;
            node = root.find(3, node);
            // A missing tag-3 child or a count below 1 leaves the menu unfilled and shows its
            // message instead.
            if (node == null) {
                ((MainMenu)this.client.world.screens.current).showMessage();
                return false;
            }

            int count = node.getInt();
            // attempts takes the count before it is checked, so even a count of 0 or less is
            // stored.
            this.client.world.attempts = count;
            if (count < 1) {
                ((MainMenu)this.client.world.screens.current).showMessage();
                return false;
            }

            ((MainMenu)this.client.world.screens.current).labels = new String[count];
            ((MainMenu)this.client.world.screens.current).selection = new int[count];
            ((MainMenu)this.client.world.screens.current).labelCount = (byte)count;
            byte index = 0;
            ResponseNode entry = null;

            do {
                // Entries are walked in order through successive tag-128 children, each giving its
                // id in tag 2 and its label in tag 1.
                if ((entry = root.find(128, entry)) != null) {
                    // The id is parsed with Integer.parseInt rather than getInt, so non-numeric id
                    // text throws NumberFormatException out of this method instead of reading as
                    // 0.
                    String idText = entry.find(2, null).getString();
                    ((MainMenu)this.client.world.screens.current).selection[index] = Integer.parseInt(idText);
                    ((MainMenu)this.client.world.screens.current).labels[index] = entry.find(1, null).getString();
                    // Entries past the first two use localized labels
                    if (index > 1) {
                        ((MainMenu)this.client.world.screens.current).labels[index] = this.client.strings[index + 254 - 2];
                    }

                    // For example, index 2 takes strings[254] and index 3 takes strings[255],
                    // replacing the server's label.
                    ++index;
                }
            } while (entry != null);

            // The controller receives new arrays rather than the menu's own: the first two labels
            // are copied into fresh strings, and later ones are taken again from the string table.
            int[] idsCopy = new int[count];
            int[] ids = ((MainMenu)this.client.world.screens.current).selection;
            String[] labelsCopy = new String[count];
            String[] labels = ((MainMenu)this.client.world.screens.current).labels;

            for (byte i = 0; i < count; ++i) {
                if (i > 1) {
                    labelsCopy[i] = this.client.strings[i + 254 - 2];
                } else {
                    labelsCopy[i] = new String(labels[i]);
                }

                idsCopy[i] = ids[i];
            }

            GameController controller = this.client.world;
            String[] names = labelsCopy;
            int[] levels = idsCopy;
            int total = count;
            // attempts is set to the same count again, and rankValues and names are replaced by
            // the copies before the menu confirms.
            controller.attempts = total;
            if (controller.rankValues != null) {
                controller.rankValues = null;
            }

            controller.rankValues = levels;
            if (controller.names != null) {
                controller.names = null;
            }

            controller.names = names;
            ((MainMenu)this.client.world.screens.current).confirm();
        } else {
            // A reply that fails to parse ends in onKey(0).
            this.client.world.onKey(0);
        }

        return false;
    }
}
