package com.meldador.server;

import com.meldador.engine.GameActivity;
import com.meldador.game.round.OptionsScreen2;

public final class LeaderboardHandler implements ResponseHandler {
	public LeaderboardHandler(GameActivity c) {
		client = c;

        client.setFlag((short) 791);
        client.setString(720, client.strings[237]);
        client.clearFlag((short) 828);

		String u = "http://api.example/gameserver" + "/leaderboard/get_leaderboard";
		u += ("?sessionid=" + client.world.sessionId);

		u += ("&sendsup=false");

		u += ("&leaderboard=" + (client.world.leaderboards[client.world.leaderboardIndex]));
		u += ("&time=" + client.world.time);
		u += ("&offset=" + client.world.offset);
		u += ("&total=" + ((new Integer(20)).toString()));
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
            u = r.findChild(5, null);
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
                        t[i] = u.findChild(1, null).text();
                        if(client.world.leaderboardIndex == 0) {
                        	s = u.findChild(3, null);
                        	String sc = s.text();
                        	if (sc.length() > 0)
                        		d[i] = client.formatNumber(Integer.parseInt(sc));
                        	else
                        		d[i] = client.formatNumber(0);
                        }
                        else if(client.world.leaderboardIndex == 1) {
                        	s = u.findChild(3, null);
                        	String pc = s.text();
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
                        	d[i] = u.findChild(3, null).text();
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
			client.world.setState(0);
		}
		return false;
    }
	private GameActivity client;
}
