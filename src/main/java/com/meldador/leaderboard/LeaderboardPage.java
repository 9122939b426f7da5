/*
 * Fetches one page of a leaderboard and shows it as two columns on the SlotListState screen. The
 * constructor swaps two screen objects and builds the request from world state. counter picks the
 * board from rankValues and also decides how the second column is formatted. rankOffset is sent as
 * the time window and retries as the offset. handleResponse cancels the screen on an error status
 * and clears selectedCount. When a count node is present, it fills names and values from each 128
 * entry, then sets the count and confirms. An unparseable reply ends in onKey(0).
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.casino.state.SlotListState;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class LeaderboardPage implements ResponseHandler {
	public LeaderboardPage(GameEngine c) {
		client = c;

        client.hideObject((short) 770);
        client.setEventString(720, client.strings[237]);
        client.showObject((short) 807);

		String u = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL") + "/leaderboard/get_leaderboard";
		u += ("?sessionid=" + client.world.sessionId);

		u += ("&sendsup=false");

		u += ("&leaderboard=" + (client.world.rankValues[client.world.counter]));
		u += ("&time=" + client.world.rankOffset);
		u += ("&offset=" + client.world.retries);
		// Every request asks for a page of 20 entries.
		u += ("&total=" + ((new Integer(20)).toString()));
		client.world.handler = this;
		client.world.sendRequest(u);
	}

	public final boolean handleResponse(ServerResponse response) {
		int n;
		ResponseNode r, s, u;
		if ((r = ResponseParser.parse(response)) != null) {
            if( ((s = r.find(2, null)) != null) && (r.find(1, null).getInt() > 0)) {
            	((SlotListState) client.world.screens.current).onCancel();
            	return false;
            }
            // selectedCount is cleared before this check, so a reply without node 5 leaves the
            // screen with zero entries and no onConfirm call.
            u = r.find(5, null);
            ((SlotListState) client.world.screens.current).selectedCount = 0;
            if(u != null) {
                byte i = 0;
                // n, taken from node 5, sizes both columns and must cover every 128 entry, since i
                // indexes them.
                String[] t = new String[(n = u.getInt())];
                String[] d = new String[n];
                // walk the entries from the first one
                u = null;
                do {
                    // Passing the previous entry makes find return the next one, and null ends the
                    // walk.
                    u = r.find(128, u);
                    if (u != null) {
                        t[i] = u.find(1, null).getString();
                        // Board 0 shows node 3 as a formatted integer, and an empty string counts
                        // as 0.
                        if(client.world.counter == 0) {
                        	s = u.find(3, null);
                        	String sc = s.getString();
                        	if (sc.length() > 0)
                        		d[i] = client.formatNumber(Integer.parseInt(sc));
                        	else
                        		d[i] = client.formatNumber(0);
                        }
                        else if(client.world.counter == 1) {
                        	// Board 1 reads node 3 as hundredths and puts a point before the last
                        	// two digits. "1234" gives "12.34%", "5" gives "5.00%", "12" gives
                        	// ".12%", and an empty string gives "0.00%".
                        	s = u.find(3, null);
                        	String pc = s.getString();
                        	int l = pc.length();
                        	String r1 = new String();
                        	if(l == 1) {
                        		pc += ".00";
                        		pc += "%";
                        		r1 = pc;
                        	}
                        	else if(l > 1) {
                        		r1 = pc.substring(0, (l - 2));
                        		r1 += ".";
                        		r1 += pc.substring((l - 2));
                        		r1 += "%";
                        	}
                        	else
                        		r1 += "0.00%";
                        	d[i] = r1;
                        }
                        else
                        	d[i] = u.find(3, null).getString();
                        i++;
                    }
                } while (u != null);
                ((SlotListState) client.world.screens.current).labels = t;
                ((SlotListState) client.world.screens.current).secondLabels = d;
                ((SlotListState) client.world.screens.current).selectedCount = (byte) n;
                ((SlotListState) client.world.screens.current).onConfirm();
            }
		}
		else {
			client.world.onKey(0);
		}
		return false;
    }
	private GameEngine client;
}
