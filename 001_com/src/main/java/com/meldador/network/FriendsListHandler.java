/*
 * Requests the player's friend list from the game server and fills the current screen with the
 * reply. The constructor shows a waiting message, registers this handler on the shared server
 * object and sends the request with the session id. handle parses the XML reply; the server's
 * screenId picks the target: 32 fills a SelectionState with names and points, and any other value
 * fills a FriendListScreen with per-friend details. Both paths size their arrays from child 3's
 * integer, then read the tag-128 records in order, and call showEmpty when the reply is flagged or
 * lists nothing.
 */
package com.meldador.network;

import com.meldador.core.GameCanvas;
import com.meldador.game.state.FriendListScreen;
import com.meldador.game.state.SelectionState;

public final class FriendsListHandler
implements ResponseHandler
{
	private GameCanvas game;
	/**
	 * Set from child 1 of the reply, and only on the friend-screen path.
	 */
	public int count = 0;
	
	public FriendsListHandler(GameCanvas g)
	{
		this.game = g;
		this.game.showMessage(759, this.game.texts[322]);
		
		String final_base_url = "http://server.example/gameserver" + 
			"/game_users/find_friends";
		
		String partial_base_url = "?sessionid=" + this.game.server.sessionId;
		
		// Registered before sending so that the reply is routed to handle below.
		game.server.responseHandler = this;
		game.server.sendRequest(final_base_url + partial_base_url);
		
	}
	
	public final boolean handle(Request request)
	{
		XmlElement rsp = RequestSender.parseResponse(request);
		// Defaults to 31, so any screenId other than 32 takes the friend-screen path.
		int i = 31;
		
		if (this.game.server.screenId == 31) i = 31;
		else if (this.game.server.screenId == 32) i = 32;
		
		if(i == 31) {
			FriendListScreen curScreen = 
				(FriendListScreen)this.game.server.screens.current;
			if (rsp != null) {			
				count = rsp.getChild(1, null).getInt();   
				
				// Child 2 present together with a positive child 1 is treated as a failed lookup
				// and shows an empty list.
				if (rsp.getChild(2, null) != null
						&& count > 0)
				{
					curScreen.showEmpty();
					curScreen.friendCount = 0;
				}
				else
				{
					XmlElement list = rsp.getChild(3, null);
					if (list == null) {                     
						curScreen.showEmpty();
						curScreen.friendCount = 0;
						return false;
					} else {
						
						// The array sizes come from this number, and each record then fills the
						// next slot, starting at 0.
						int count = list.getInt();
						if(count < 1) {                        
							curScreen.showEmpty();
							curScreen.friendCount = 0;
							return false;
						}
						
						curScreen.sessionKeys = new String[count];
						curScreen.screenNames = new String[count];
						curScreen.avatarIds = new int[count];
						curScreen.online = new boolean[count];
						curScreen.standingNames = new String[count];
						curScreen.standings = new int[count];
						curScreen.victoryPoints = new int[count];
						curScreen.friendCount = (byte)count;
						curScreen.onlineCount = 0;
						
						XmlElement record = null;
						int index = 0;
						String sessionid = "";
						int vpw  = 0;
						int intstatus = 0;  
						
						// getChild is called with the previous record on each round, and the loop
						// stops once it returns null.
						while ((record = rsp.getChild(128, record)) != null) {
							
							// This is an exact, case-sensitive match against "online", and only
							// matching entries raise onlineCount.
							curScreen.online[index] = (record.getChild(1, null).getText().compareTo("online") == 0);
							if (curScreen.online[index]) {
								curScreen.onlineCount++;
							}
							
							curScreen.screenNames[index] = record.getChild(2, null).getText();
							curScreen.avatarIds[index] = record.getChild(3, null).getInt();
							sessionid = record.getChild(4, null).getText();
							intstatus = record.getChild(5, null).getInt();
							curScreen.standings[index] = intstatus;
							// Standings 1 to 5 map to texts 22 to 26, so 3 gives texts[24]; 0 or
							// any other value gives texts[21].
							switch (intstatus) {
							case 1:
								curScreen.standingNames[index] = this.game.texts[22];
								break;
							case 2:
								curScreen.standingNames[index] = this.game.texts[23];
								break;
							case 3:
								curScreen.standingNames[index] = this.game.texts[24];
								break;
							case 4:
								curScreen.standingNames[index] = this.game.texts[25];
								break;
							case 5:
								curScreen.standingNames[index] = this.game.texts[26];
								break;
							default: curScreen.standingNames[index] = this.game.texts[21];
							break;
							}
							
							curScreen.victoryPoints[index] = record.getChild(6, null).getInt();
							vpw = record.getChild(7, null).getInt();
							
							curScreen.sessionKeys[index] = sessionid;
							index++;
						}
						
						curScreen.showFriends();
					}
				}
				
			} else {
				this.game.server.showError(0);
			}
		} else {
			
			// Here names come from child 4, the same field the friend path keeps as a session key,
			// and points come from child 7.
			SelectionState curScreen = (SelectionState)game.server.screens.current;
			if (rsp != null) {
				if (rsp.getChild(2, null) != null && rsp.getChild(1, null).getInt() > 0)
				{
					curScreen.showEmpty();
					curScreen.count = 0;
				}
				else
				{			
					XmlElement list = rsp.getChild(3, null);
					if (list == null) {
						curScreen.showEmpty();
						curScreen.count = 0;
						return false;
					}
					
					int count = list.getInt();
					
					if(count < 1) {
						curScreen.showEmpty();
						curScreen.count = 0;
						return false;
					}
					
					curScreen.count = (byte)count;
					curScreen.names = new String[count];
					curScreen.points = new int[count];
					
					XmlElement record = null;
					int index = 0;
					
					while ((record = rsp.getChild(128, record)) != null) {
						curScreen.names[index] = record.getChild(4, null).getText();
						curScreen.points[index] = record.getChild(7, null).getInt();
						index++;
					}
					
					curScreen.cancelSelection();
				}
				
			} else {
				this.game.server.showError(0);
			}
		}
		
		return false;
	}
}
