/*
 * Fetches the player's leaderboard statistics and loads them into the current StatsState as label
 * and value rows. The constructor sets both soft-key commands, shows a waiting message and
 * registers itself before sending the session-scoped request. handle reports a flagged reply
 * through showError, and otherwise fills the rows and calls showReconnected.
 */
package com.meldador.network;

import com.meldador.core.GameCanvas;
import com.meldador.game.state.StatsState;

public final class LeaderboardStatsHandler implements ResponseHandler
{
   private GameCanvas game;
   
   public LeaderboardStatsHandler(GameCanvas game)
   {
      this.game = game;
      this.game.setLeftCommand((short) 757);
      this.game.showMessage(720, this.game.texts[237]);
      this.game.setRightCommand((short) 794);
      
      String final_base_url = "http://server.example/gameserver"
      + "/leaderboard/get_stats";
      
      String partial_base_url = "?sessionid=" + this.game.server.sessionId;
      
      this.game.server.responseHandler = this;
      this.game.server.sendRequest(final_base_url + partial_base_url);
   }
   
   public final boolean handle(Request request) {
      XmlElement root = RequestSender.parseResponse(request);
      if (root != null) {
         if (root.getChild(2, null) != null && root.getChild(1, null).getInt() > 0) {
            this.game.server.showError(0);
         } else {
            XmlElement stats = root.getChild(3, null);
            StatsState statsState = (StatsState)this.game.server.screens.current;
            // Reset first so that the screen shows no rows when the reply has no child 3.
            statsState.rowCount = 0;
            if (stats != null) {
               int k = stats.getInt();
               String[] labels = new String[k];
               String[] values = new String[k];
               XmlElement record = null;
               byte index = 0;
               
               while ((record = root.getChild(128, record)) != null) {
                  // Labels are local texts, not server data: row 0 uses texts[252], row 1 uses
                  // texts[253], and so on; only child 2 of each record is read.
                  labels[index] = this.game.texts[252 + index];
                  values[index] = record.getChild(2, null).getText();
                  index = (byte)(index + 1);
               }
               
               statsState.labels = labels;
               statsState.values = values;
               statsState.rowCount = (byte)k;
               statsState.showReconnected();
            }
         }
      } else {
         this.game.server.showError(0);
      }
      
      return false;
   }
}
