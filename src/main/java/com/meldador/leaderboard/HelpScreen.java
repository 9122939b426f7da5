/*
 * Requests the list of game tables for the session's server address and tier, and fills the
 * ItemMenu on screen from the reply. The constructor sets an event string, registers itself as the
 * world's handler and sends the request. handleResponse confirms the menu without data on an error
 * status, a missing count node or a count below one. Otherwise it builds one label and one numeric
 * id per table entry, reloads the menu's list and raises the follow-up events. An unparseable
 * reply ends in onKey(0).
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.casino.state.ItemMenu;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class HelpScreen implements ResponseHandler {

    private GameEngine session;

    public HelpScreen(GameEngine gameSession) {
	session = gameSession;
	session.setEventString(759, session.strings[68]);
	String url = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL") + "/game_tables/getTableList";
	url += "?sessionid=" + session.world.sessionId;
	url += "&server_address=";
	url += session.world.serverAddress;
	url += "&tier_level=";
	url += session.world.tierLevel;
	session.world.handler = this;
	session.world.sendRequest(url);
    }

    public final boolean handleResponse(ServerResponse response) {
	ResponseNode xml = ResponseParser.parse(response);
	if (xml != null) {
	    ResponseNode error = xml.find(2, null);
	    if (error != null) {
		// An error node alone does not end the exchange; the status node must also be above zero.
		if (xml.find(1, null).getInt() > 0) {
		    ((ItemMenu) (session.world.screens.current)).confirm();
		    return false;
		}
	    }
	    ResponseNode tableListElement = xml.find(3, null);
	    if (tableListElement == null) {
		((ItemMenu) (session.world.screens.current)).confirm();
		return false;
	    }
	    // count sizes both arrays and is also stored as selectedIndex. It must be at least the
	    // number of 128 entries, since counter indexes those arrays.
	    int count = tableListElement.getInt();
	    if (count < 1) {
		((ItemMenu) (session.world.screens.current)).confirm();
		return false;
	    }
	    ((ItemMenu) (session.world.screens.current)).labels = new String[count];
	    ((ItemMenu) (session.world.screens.current)).values = new int[count];
	    ((ItemMenu) (session.world.screens.current)).selectedIndex = (byte) count;
	    int counter = 0;
	    ResponseNode elm1 = null;
	    do {
		// Passing the previous match makes find return the next 128 entry, and the loop ends once
		// find returns null.
		elm1 = xml.find(128, elm1);
		if (elm1 != null) {
		    // The table id must be a decimal string because it is parsed into values. With id 12,
		    // node 2 "3" and node 3 "8", the label is strings[62] followed by " 12 (3/8) ".
		    String tableId = elm1.find(1, null).getString();
		    ((ItemMenu) (session.world.screens.current)).values[counter] = Integer
			    .parseInt(tableId);
		    ((ItemMenu) (session.world.screens.current)).labels[counter] = session.strings[62]
			    + " "
			    + tableId
			    + " ("
			    + elm1.find(2, null).getString()
			    + "/"
			    + elm1.find(3, null).getString() + ") ";
		    counter++;
		}
	    } while (elm1 != null);

	    final ItemMenu tableList = ((ItemMenu) (session.world.screens.current));
	    // The loading indicator is hidden and busy cleared only after both arrays are filled.
	    tableList.game.hideLoadingIndicator();
	    tableList.game.world.busy = false;
	    tableList.game.hideObject((short) 907);
	    tableList.list.load(tableList.labelCount, tableList.labels, tableList.keyIds, tableList.selectedIndex,
		    tableList.altKeyIds);
	    tableList.game.showObject((short) 1003);
	    tableList.game.setEventString(760, tableList.game.strings[3]);
	    tableList.game.setEventString(761, tableList.game.strings[19]);
	    tableList.game.handleEvent((short) 1011);
	    return false;
	}
	System.out.println("didn't even get a web list response");
	session.world.onKey(0);
	return false;
    }
}
