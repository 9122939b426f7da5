package com.meldador.net;

import com.meldador.config.GameScreen;
import com.meldador.game.GameController;
import com.meldador.game.screen.ItemSelectScreen;

public final class LeaderboardListHandler implements ResponseCallback {
    private GameScreen client;
    
    public LeaderboardListHandler(GameScreen client) {
        this.client = client;
        this.client.setStringAt(759, this.client.strings[235]);
        
        String baseUrl = "http://server.example/gameserver";
        String url = baseUrl + "/leaderboard/list_leaderboards";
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
                ((ItemSelectScreen)this.client.gameState.display.screen).cancel();
                return false;
            }

            node = null;
            node = root.getChild(3, node);
            if (node == null) {
                ((ItemSelectScreen)this.client.gameState.display.screen).cancel();
                return false;
            }

            int count = node.getInt();
            this.client.gameState.leaderboardCount = count;
            if (count < 1) {
                ((ItemSelectScreen)this.client.gameState.display.screen).cancel();
                return false;
            }

            ((ItemSelectScreen)this.client.gameState.display.screen).labels = new String[count];
            ((ItemSelectScreen)this.client.gameState.display.screen).values = new int[count];
            ((ItemSelectScreen)this.client.gameState.display.screen).count = (byte)count;
            byte index = 0;
            ResponseNode entry = null;

            do {
                if ((entry = root.getChild(128, entry)) != null) {
                    String idText = entry.getChild(2, null).getString();
                    ((ItemSelectScreen)this.client.gameState.display.screen).values[index] = Integer.parseInt(idText);
                    ((ItemSelectScreen)this.client.gameState.display.screen).labels[index] = entry.getChild(1, null).getString();
                    // Entries past the first two use localized labels
                    if (index > 1) {
                        ((ItemSelectScreen)this.client.gameState.display.screen).labels[index] = this.client.strings[index + 254 - 2];
                    }

                    ++index;
                }
            } while (entry != null);

            int[] idsCopy = new int[count];
            int[] ids = ((ItemSelectScreen)this.client.gameState.display.screen).values;
            String[] labelsCopy = new String[count];
            String[] labels = ((ItemSelectScreen)this.client.gameState.display.screen).labels;

            for (byte i = 0; i < count; ++i) {
                if (i > 1) {
                    labelsCopy[i] = this.client.strings[i + 254 - 2];
                } else {
                    labelsCopy[i] = new String(labels[i]);
                }

                idsCopy[i] = ids[i];
            }

            GameController controller = this.client.gameState;
            String[] names = labelsCopy;
            int[] levels = idsCopy;
            int total = count;
            controller.leaderboardCount = total;
            if (controller.levels != null) {
                controller.levels = null;
            }

            controller.levels = levels;
            if (controller.names != null) {
                controller.names = null;
            }

            controller.names = names;
            ((ItemSelectScreen)this.client.gameState.display.screen).confirm();
        } else {
            this.client.gameState.onEvent(0);
        }

        return false;
    }
}
