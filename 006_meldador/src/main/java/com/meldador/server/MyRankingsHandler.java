/*
 * Asks the server for the player's rankings, sending the session id and the world time, and fills
 * the titles and descriptions of an OptionsScreen2. The constructor prepares the client, registers
 * itself as the world's response handler and then sends the request. If the reply reports an
 * error, the screen is cancelled. If parsing fails, the world state is reset to 0. Otherwise each
 * entry's rank text gets a suffix string, chosen from its last one or two characters, before the
 * screen is confirmed.
 */
package com.meldador.server;

import com.meldador.engine.GameActivity;
import com.meldador.game.round.OptionsScreen2;

public final class MyRankingsHandler implements ResponseHandler {
	public MyRankingsHandler(GameActivity c) {
		client = c;

        client.setFlag((short) 791);
        client.setString(720, client.strings[237]);
        client.clearFlag((short) 828);

		String u = "http://api.example/gameserver" + "/leaderboard/my_rankings";

		u += ("?sessionid=" + client.world.sessionId);
		// The world time goes into the query as its decimal string.
		u += ("&time=" + (new Integer(client.world.time)).toString());

		client.world.responseHandler = this;
		ResponseParser p = new ResponseParser(client.world);
		p.request(u);
	}

	public final boolean handle(Response response) {
		int n;
		ResponseNode r, s, u;
		if ((r = ResponseParser.parse(response)) != null) {
            if( ((s = r.findChild(2, null)) != null) && (r.findChild(1, null).intValue() > 0)) {
            	((OptionsScreen2) client.world.menu.screen).cancel();
            	return false;
            }
            u = r.findChild(3, null);
            ((OptionsScreen2) client.world.menu.screen).selected = 0;
            if(u != null) {
                byte i = 0;
                String[] t = new String[(n = u.intValue())];
                String[] d = new String[n];
                // walk the entries from the first one
                u = null;
                do {
                    u = r.findChild(128, u);
                    if (u != null) {
                        // Only the first two entries (i of 0 and 1) keep the server's title from
                        // child 1.
                        t[i] = u.findChild(1, null).text();
                        if(i > 1) {
                        	// From the third entry on, the title is replaced by a fixed string:
                        	// i=2 gives strings[254] and i=3 gives strings[255].
                        	t[i] = client.strings[i + 254 - 2];
                        }
                        // Child 3 holds the rank text, and a suffix is appended to it below.
                        d[i] = u.findChild(3, null).text();

                        // The text "N/A" is kept as it is, with no suffix.
                        if(d[i].compareTo("N/A") == 0)
                        {
                        	;//do absolutely nothing
                        }
                        else
                        {
                        	byte len = (byte)d[i].length();
                        	// s1 is the last character of the rank. s2 is the last two characters,
                        	// or a single space for a one-character rank, so s2 can only match
                        	// "11", "12" or "13" when the rank has at least two characters.
                        	String s1 = d[i].substring(len - 1, len);
                          String s2 = " ";
                        	if(len >= 2) {
                        	  byte len2;
                        	  len2 = (byte)d[i].length();
                        	  s2 = d[i].substring(len2 - 2, len2);
                        	}
                        	// The checks run in order, and the first match wins. "23" gets
                        	// strings[626], "113" gets strings[622], "22" gets strings[621], "12"
                        	// gets strings[622], "5" gets strings[622], "1" and "21" get
                        	// strings[620], and "111" gets strings[622].
                        	if(s1.compareTo("3") == 0 && s2.compareTo("13") != 0)
                        		d[i] += client.strings[626];
                        	else if(s1.compareTo("3") == 0 && s2.compareTo("13") == 0)
                        		d[i] += client.strings[622];
                        	else if(s1.compareTo("2") == 0 && s2.compareTo("12") != 0)
                        		d[i] += client.strings[621];
                        	else if(s1.compareTo("2") == 0 && s2.compareTo("12") == 0)
                          d[i] += client.strings[622];
                        	else if(s1.compareTo("1") != 0)
                        		d[i] += client.strings[622];
                        	else if(s1.compareTo("1") == 0 && len == 1)
                        		d[i] += client.strings[620];
                        	else if(s1.compareTo("1") == 0 && s2.compareTo("11") == 0 && len > 1)
                        		d[i] += client.strings[622];
                        	else if(s1.compareTo("1") == 0 && s2.compareTo("11") != 0 && len > 1)
                        		d[i] += client.strings[620];
                          else
                            d[i] += client.strings[622];
                        }
                        // i advances only for entries that were found, so it ends at the number of
                        // entries read.
                        i++;
                    }
                } while (u != null);
                ((OptionsScreen2) client.world.menu.screen).titles = t;
                ((OptionsScreen2) client.world.menu.screen).descriptions = d;
                ((OptionsScreen2) client.world.menu.screen).selected = (byte) n;
                ((OptionsScreen2) client.world.menu.screen).confirm();
            }
		}
		else {
			// The reply could not be parsed, so the world state is reset to 0.
			client.world.setState(0);
		}
		return false;
    }
	private GameActivity client;
}
