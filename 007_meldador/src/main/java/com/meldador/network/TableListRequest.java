package com.meldador.network;

import com.meldador.core.GameSession;
import com.meldador.ui.screens.TableListScreen;

public final class TableListRequest implements TableListCallback {

    private GameSession session;

    public TableListRequest(GameSession gameSession) {
	session = gameSession;
	session.setLabel(759, session.texts[68]);
	String url = "http://gameserver.example/gameserver" + "/game_tables/getTableList";
	url += "?sessionid=" + session.network.sessionId;
	url += "&server_address=";
	url += session.network.serverAddress;
	url += "&tier_level=";
	url += session.network.account.tierLevel;
	session.network.callback = this;
	session.network.request(url);
    }

    public final boolean onResponse(Response response) {
	Element xml = ResponseParser.parse(response);
	if (xml != null) {
	    Element error = xml.getChild(2, null);
	    if (error != null) {
		if (xml.getChild(1, null).intValue() > 0) {
		    ((TableListScreen) (session.network.screenManager.current)).showError();
		    return false;
		}
	    }
	    Element tableListElement = xml.getChild(3, null);
	    if (tableListElement == null) {
		((TableListScreen) (session.network.screenManager.current)).showError();
		return false;
	    }
	    int count = tableListElement.intValue();
	    if (count < 1) {
		((TableListScreen) (session.network.screenManager.current)).showError();
		return false;
	    }
	    ((TableListScreen) (session.network.screenManager.current)).tableNames = new String[count];
	    ((TableListScreen) (session.network.screenManager.current)).tableIds = new int[count];
	    ((TableListScreen) (session.network.screenManager.current)).tableCount = (byte) count;
	    int counter = 0;
	    Element elm1 = null;
	    do {
		elm1 = xml.getChild(128, elm1);
		if (elm1 != null) {
		    String tableId = elm1.getChild(1, null).text();
		    ((TableListScreen) (session.network.screenManager.current)).tableIds[counter] = Integer
			    .parseInt(tableId);
		    ((TableListScreen) (session.network.screenManager.current)).tableNames[counter] = session.texts[62]
			    + " "
			    + tableId
			    + " ("
			    + elm1.getChild(2, null).text()
			    + "/"
			    + elm1.getChild(3, null).text() + ") ";
		    counter++;
		}
	    } while (elm1 != null);

	    final TableListScreen tableList = ((TableListScreen) (session.network.screenManager.current));
	    tableList.session.clear();
	    tableList.session.network.busy = false;
	    tableList.session.setTitle((short) 864);
	    tableList.list.setItems(tableList.listId, tableList.tableNames, tableList.itemIcons, tableList.tableCount,
		    tableList.listStyle);
	    tableList.session.setMenu((short) 927);
	    tableList.session.setLabel(760, tableList.session.texts[3]);
	    tableList.session.setLabel(761, tableList.session.texts[19]);
	    tableList.session.setScreen((short) 935);
	    return false;
	}
	System.out.println("didn't even get a web list response");
	session.network.onFailure(0);
	return false;
    }
}
