/*
 * Fetches the player's own rankings for the server's selected time period and loads them into the
 * current SlotSelectScreen. The constructor sets the soft keys, shows a waiting message, registers
 * itself and sends the session id and the period as query parameters. handle cancels the screen on
 * a flagged reply. Otherwise it builds parallel name and value arrays from the tag-128 records,
 * appending a text suffix to each numeric rank, then stores them and calls confirm.
 */
package com.meldador.network;

import com.meldador.core.GameCanvas;
import com.meldador.game.state.SlotSelectScreen;

public final class MyRankingsHandler
implements ResponseHandler
{
	private GameCanvas game;
	
	public MyRankingsHandler(GameCanvas g)
	{
		this.game = g;
		this.game.setLeftCommand((short) 757);
		this.game.showMessage(720, this.game.texts[237]);
		this.game.setRightCommand((short) 794);
		String final_base_url = "http://server.example/gameserver" + 
			"/leaderboard/my_rankings";
		
		String partial_base_url = "?sessionid=" + this.game.server.sessionId;
		partial_base_url        = partial_base_url + "&time=";
		String time_period =(new Integer(this.game.server.timePeriod)).toString();
		
		game.server.responseHandler = this;
		game.server.sendRequest(final_base_url + partial_base_url + time_period);
		
	}
	
	public final boolean handle(Request request)
	{
		XmlElement rsp = RequestSender.parseResponse(request);
		
		if (rsp != null) {
			if (rsp.getChild(2, null) != null && rsp.getChild(1, null).getInt() > 0) {				
				SlotSelectScreen state = (SlotSelectScreen)game.server.screens.current;
				state.cancel();
			} else {
				XmlElement ranks = rsp.getChild(3, null);
				SlotSelectScreen state = (SlotSelectScreen)game.server.screens.current;
				// Cleared before parsing; it becomes the row count only once the records are read,
				// and it stays 0 when child 3 is missing.
				state.selected = 0;
				if (ranks != null) {
					int count = ranks.getInt();
					String[] names = new String[count];
					String[] values = new String[count];
					XmlElement record = null;
					byte index = 0;
					
					while ((record = rsp.getChild(128, record)) != null) {
						names[index] = record.getChild(1, null).getText();
												
						// The first two rows keep the server's name; from row 2 on, the label is a
						// local text, with row 2 giving texts[254] and row 3 giving texts[255].
						if (index > 1){
							names[index] = this.game.texts[(254+index-2)];
						}
						
						
						String rank;
						if((rank=record.getChild(3, null).getText()).compareTo("N/A") == 0)
						{
							// N/A passes through with no suffix.
							values[index] = rank;
						}
						else
						{	
							// Pick the ordinal suffix from the last one or two digits
							byte len = (byte) rank.length();
							String strLen1 = rank.substring(len-1,len);
							String strLen2 = " ";
							// For a one-digit rank strLen2 stays a single space, so it never
							// matches 11, 12 or 13.
							if (len >= 2 ) {
								strLen2 = rank.substring(len-2,len);
							} 
							
							// For example, 23 gives texts[626] and 113 gives texts[622]; 2 and 42
							// give texts[621]; 12 and 7 give texts[622]; 1 and 21 give texts[620];
							// 11 and 111 give texts[622].
							if ((strLen1.compareTo("3") == 0) && (strLen2.compareTo("13") != 0)) {
								values[index] = rank + this.game.texts[626];
							} else if ((strLen1.compareTo("3") == 0) && (strLen2.compareTo("13") == 0)) {
								values[index] = rank + this.game.texts[622];
							} else if ((strLen1.compareTo("2") == 0) && (strLen2.compareTo("12") != 0) ) {
								values[index] = rank + this.game.texts[621];
							} else if ((strLen1.compareTo("2") == 0) && (strLen2.compareTo("12") == 0)) {
								values[index] = rank + this.game.texts[622];
							} else if ((strLen1.compareTo("1") != 0) ) {
								values[index] = rank + this.game.texts[622];
							} else if ((strLen1.compareTo("1") == 0) && (len == 1)) {
								values[index] = rank + this.game.texts[620];
							} else if ((strLen1.compareTo("1") == 0) && (strLen2.compareTo("11") == 0) && (len > 1)) {
								values[index] = rank + this.game.texts[622];
							} else if ((strLen1.compareTo("1") == 0) && (strLen2.compareTo("11") != 0) && (len > 1)) {
								values[index] = rank + this.game.texts[620];
							} else {
								values[index] = rank + this.game.texts[622];
							}
						}
						index++;
					}
					
					state.names  = names;
					state.values = values;
					state.selected = (byte)count;
					state.confirm();
				}
			}
		} else {
			this.game.server.showError(0);
		}
		
		return false;
	}
}
