/*
 * Shows one lobby screen whose content depends on the type given to the constructor. Types 1, 2
 * and 3 have a single entry. Type 0 builds a list of six to eight text ids, depending on whether
 * the extra lobby is shown and whether the player is logged in. Left and right keys step index
 * within count, and refreshLabel rewrites the title and label 794 and toggles the arrows 1114 and
 * 1115. Both refreshLabel and exit clear the same slot and element field.
 */
package com.meldador.menu;

import com.meldador.core.AppFlags;
import com.meldador.core.GameContext;

public final class LobbyListScreen extends MenuScreen {
	private GameContext context;
	private int lobbyType;
	private byte count;
	private byte index;
	private short[] labelIds;

	public LobbyListScreen(GameContext ctx, int type) {
		this.context = ctx;
		this.commandId = 8;
		this.lobbyType = type;
		this.index = 0;
		if (this.lobbyType == 1) {
			this.count = 1;
			this.labelIds = new short[this.count];
			this.labelIds[0] = 374;
		}
		else if (this.lobbyType == 2) {
			this.count = 1;
			this.labelIds = new short[this.count];
			this.labelIds[0] = 409;
		}
		else if (this.lobbyType == 0) {
			if (this.context.state.loggedIn)
				this.context.setText(371,AppFlags.replace("{Offline Lobby}",AppFlags.getText((short)7),AppFlags.getText((short)371)));
			else this.context.setText(371, AppFlags.replace("{Offline Lobby}", AppFlags.getText((short)805), AppFlags.getText((short)371)));
			// Example count: logged in with the extra lobby gives 8, with ids 368, 369, 370, 371,
			// 372, 373, 806 and then 824 or 825. Logged out without the extra lobby gives 6.
			this.count = 6;
			if (AppFlags.showExtraLobby) {
				++this.count;
			}
			if (this.context.state.loggedIn) {
				++this.count;
			}
			int i = 0;
			this.labelIds = new short[this.count];
			this.labelIds[i++] = 368;
			this.labelIds[i++] = 369;
			this.labelIds[i++] = 370;
			this.labelIds[i++] = 371;
			if (this.context.state.loggedIn)
				this.labelIds[i++] = 372;
			this.labelIds[i++] = 373;
			this.labelIds[i++] = 806;
			if (AppFlags.showExtraLobby) {
				// i is not advanced here, because this is the last slot.
				this.labelIds[i] = ((AppFlags.extraLobbyActive) ? (short)824 : (short)825);
			}
		}
		else if (this.lobbyType == 3) {
			this.count = 1;
			this.labelIds = new short[this.count];
			this.labelIds[0] = ((AppFlags.extraLobbyActive) ? (short)826 : (short)827);
		}
	}

	public final void enter() {
		this.context.hide((short)1114);
		this.context.hide((short)1115);
		// Type 0 starts at index 0, so only the right arrow 1115 is shown.
		if (this.lobbyType == 0) {
			String s = this.context.texts[366] + ": " + this.context.texts[435] + " " + this.context.texts[436];
			this.context.setText(758, s);
			this.context.show((short)1115);
		}
		else if (this.lobbyType == 1) {
			this.context.setText(758, this.context.texts[367]);
		}
		else if (this.lobbyType == 2) {
			this.context.setText(758, this.context.texts[408]);
		}
		else if (this.lobbyType == 3) {
			this.context.setText(758, AppFlags.extraLobbyTitle);
			// Type 3 marks the lobby active, and exit clears the flag.
			this.context.state.lobbyActive = true;
		}
		this.context.setText(794,this.context.texts[this.labelIds[0]]);
	    this.context.startAction((short)1108);
		if (this.lobbyType==3){			
			// For type 3 the soft-key texts depend on whether the extra lobby is active.
			this.context.setText(760,((AppFlags.extraLobbyActive)?this.context.texts[831]:this.context.texts[4]));
			this.context.setText(761,((AppFlags.extraLobbyActive)?this.context.texts[19]:this.context.texts[5]));
		}
		else{
			this.context.setText(760, " ");
			this.context.setText(761, this.context.texts[19]);
		}

	}

	public final void exit() {
		this.context.state.lobbyActive = false;
		this.context.startAction((short)1112);
		this.context.startAction((short)1109);
		// This clears the slot after slotBase and field 11 of element 1116, the same reset that
		// refreshLabel applies after each step.
		this.context.slots[this.context.slotBase + 1] = null;
		this.context.elementData[this.context.findElement(1116) + 11] = 0;
		AppFlags.release();
	}

	public final void onKeyDown(int n) {
		switch (n) {
			case 268435456: {
				// index stays within 0 to count-1, and single-entry lobbies ignore both keys.
				if (this.count > 1 && this.index > 0) {
					--this.index;
					refreshLabel();
				}
				break;
			}
			case 134217728: {
				if (this.count > 1 && this.index < this.count - 1) {
					++this.index;
					refreshLabel();
				}
				break;
			}
		}
	}

	private void refreshLabel() {
		String s = null;
		int n;
		// Maps the index to a subtitle text: 1 to 7 map to 437 to 443, and 0 falls to 436, which
		// matches the title enter shows first.
		switch (this.index) {
			case 1: {
				n = 437;
				break;
			}
			case 2: {
				n = 438;
				break;
			}
			case 3: {
				n = 439;
				break;
			}
			case 4: {
				n = 440;
				break;
			}
			case 5: {
				n = 441;
				break;
			}
			case 6: {
				n = 442;
				break;
			}
			case 7: {
				n = 443;
				break;
			}
			default:
				n = 436;
				break;
		}
		s = this.context.texts[n];
		// The left arrow shows when a lower index exists and the right arrow when a higher one
		// does.
		if (this.index > 0&&this.count>0) {
			this.context.show((short)1114);
		}
		else this.context.hide((short)1114);
		if (this.index < this.count - 1&&this.count>0) {
			this.context.show((short)1115);
		}
		else this.context.hide((short)1115);
		s = this.context.texts[366] + ": " + this.context.texts[435] + " " + s;
		this.context.setText(758, s);
		s=this.context.texts[this.labelIds[this.index]];
		this.context.setText(794,s);
		// Any exception from this reset is swallowed, so the label change stands.
		try{
		this.context.slots[this.context.slotBase + 1] = null;
		this.context.elementData[this.context.findElement(1116) + 11] = 0;
		}catch(Exception e){

		}
	}

	public final void onPrev() {
		// Only transition 1 starts an action.
		switch (this.context.state.transition) {
			case 1:
				this.context.startAction((short)1107);
				break;
			default:
				break;
		}
	}

	public final void onNext() {
		switch (this.context.state.transition) {
			case 1:
				this.context.startAction((short)1103);
				break;
			default:
				break;
		}
	}	

}
