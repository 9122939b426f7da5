/*
 * Shows a loading state while a SubScreen is created, then fills a ScrollPicker with labels and
 * lets a choice store its index in world.counter. show() sets world.busy and the loading objects;
 * confirm() clears them and loads the list, while showMessage() clears them and only sets string
 * 236. labels and labelCount are public and start unset, so they must be filled before confirm().
 * onUp() and onDown() dispatch on world.subState.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.game.ScrollPicker;
import com.meldador.leaderboard.SubScreen;

public final class MainMenu extends BaseMenu {
	public int[] selection;
	public String[] labels;
	public byte labelCount;
	private byte slotCount;
	
	private GameEngine game;
	private short keyIds[], altKeyIds[];
	private SubScreen subScreen;
	
	public MainMenu(GameEngine game) {
		this.game = game;
		
		actionCode = 18;
		
		// The slot count comes from attribute 0 of object 1024; the four writes below need at
		// least 4, and a fifth id is added only above 4.
		slotCount = (byte) this.game.getObjectAttribute((short) 1024, (byte) 0);
		
		keyIds = new short[slotCount];
		keyIds[0] = 1026;
		keyIds[1] = 1027;
		keyIds[2] = 1028;
		keyIds[3] = 1029;
		if (slotCount > 4) {
			keyIds[4] = 1030;
		}
		
		altKeyIds = new short[2];
		altKeyIds[0] = 1014;
		altKeyIds[1] = 1019;
		
		list = new ScrollPicker(this.game);
		
		subScreen = null;
		selection = null;
		labels = null;
	}
	
	public final void show() {
		game.showLoadingIndicator();
		subScreen = new SubScreen(game);
		game.world.busy = true;
		
		game.setEventString(758, game.strings[233]);
		game.showObject((short) 895);
		
		game.setEventString(759, game.strings[235]);
		game.showObject((short) 907);
		
		game.setEventString(761, game.strings[19]);
		game.showObject((short) 909);
	}
	
	public final void hide() {
		// subScreen is non-null only between show() and hide(), so the indicator is hidden and
		// world reset once per shown menu.
		if (subScreen != null) {
			subScreen = null;
			game.hideLoadingIndicator();
			game.world.reset();
		}
		
		game.triggerSpecialEvent((short) 1011);
		
		game.hideObject((short) 895);
		game.hideObject((short) 1003);
		game.hideObject((short) 907);
		game.setEventString(760, " ");
		game.setEventString(761, " ");
		
		GameEngine.clearImageCache();
	}
	
	public final void confirm() {
		game.hideLoadingIndicator();
		game.world.busy = false;
		game.hideObject((short) 907);
		
		// Uses the labels and labelCount filled from outside; this is the only place the list gets
		// its entries.
		list.load(slotCount, labels, keyIds, labelCount, altKeyIds);
		
		game.showObject((short) 1003);
		game.setEventString(760, game.strings[3]);
		game.setEventString(761, game.strings[19]);
		
		game.handleEvent((short) 1011);
	}
	
	public final void showMessage() {
		game.hideLoadingIndicator();
		game.world.busy = false;
		
		game.setEventString(759, game.strings[236]);
	}
	
	public final void onKey(int cmd) {
		int i = 0;
		
		switch (cmd) {
		case 16384:
		case 536870912:
			list.moveDown();
			break;
			
		case 1048576:
		case 1073741824:
			list.moveUp();
			break;
			
		// select
		case 131072:
		case 8388608:
		case 67108864:
			i = list.select();
			// A negative index from select() is ignored; otherwise the index goes to world.counter
			// and event 20 fires with subState 0.
			if (i >= 0){
				game.world.counter = i;
				game.world.subState = 0;
				game.handleEvent((short) 20);
			}
			
			break;
			
		// clear
		case 16777216:
			// Clear drops busy even if the load has not finished, then leaves with subState 1
			// through event 18.
			game.world.busy = false;
			game.world.subState = 1;
			game.handleEvent((short) 18);
			
			break;
		}
	}	
	
	public final void onUp() {
		int phase = game.world.subState;
		
		// Phase 0 fires 1149 and phase 1 fires 1009; any other subState does nothing.
		if (phase == 0) {
			game.handleEvent((short) 1149);
		} else if (phase == 1) {
			game.handleEvent((short) 1009);
		}
	}
	
	public final void onDown() {
		int phase = game.world.subState;
		
		if (phase == 0) {
			game.handleEvent((short) 1148);
		} else if (phase == 1) {
			game.handleEvent((short) 1005);
		}
	}
}
