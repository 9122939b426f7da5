/*
 * Waits on a HelpScreen load, then lets the player pick an entry that sets world.avatarId and
 * starts an online bet, charging chips by bet variant. show() raises a loading indicator, sets
 * world.busy and creates the HelpScreen; confirm() lowers both and updates the strings.
 * selectedIndex and values are public and set outside this class; a select press acts only once
 * selectedIndex is above 0. hide() resets world only while the HelpScreen still exists.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.game.ScrollPicker;
import com.meldador.achievements.BaseWidget;
import com.meldador.achievements.BetRecord;
import com.meldador.leaderboard.HelpScreen;

public final class ItemMenu extends BaseMenu {
	/**
	 * Starts at -1; onKey() ignores select presses until it is above 0.
	 */
	public byte selectedIndex = -1;
	public int[] values;
	public String[] labels;
	public byte labelCount;
	
	public short[] keyIds, altKeyIds;
	
	public GameEngine game;
	
	private HelpScreen subMenu;
	
	public ItemMenu(GameEngine game) {
		this.game = game;
		
		actionCode = 10;
		
		// The slot count comes from attribute 0 of object 1024; at least 4 is needed for the
		// writes below, and a fifth id is added only above 4.
		labelCount = (byte) this.game.getObjectAttribute((short) 1024, (byte) 0);
		
		keyIds = new short[labelCount];
		keyIds[0] = 1026;
		keyIds[1] = 1027;
		keyIds[2] = 1028;
		keyIds[3] = 1029;
		if (labelCount > 4) {
			keyIds[4] = 1030;
		}
		
		altKeyIds = new short[2];
		altKeyIds[0] = 1014;
		altKeyIds[1] = 1019;
		
		list = new ScrollPicker(this.game);
		
		subMenu = null;
	}
	
	public final void show() {
		game.showLoadingIndicator();
		
		game.setEventString(758, game.strings[67]);
		game.showObject((short) 895);
		game.setEventString(759, game.strings[68]);
		game.showObject((short) 907);
		game.setEventString(760, "");
		game.setEventString(761, game.strings[383]);
		
		subMenu = new HelpScreen(game);
		game.world.busy = true;
	}
	
	public final void hide() {
		// subMenu is non-null only between show() and hide(), so the reset runs once per shown
		// menu.
		if (subMenu != null){
			game.hideLoadingIndicator();
			subMenu = null;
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
		
		game.setEventString(760, " ");
		game.setEventString(761, game.strings[19]);
		game.setEventString(759, game.strings[20]);
	}
	
	public final void onKey(int command) {
		int i = 0;
		Object result = null;
		BaseWidget widget = new BaseWidget(game);
		BetRecord bet;
		
		switch (command) {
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
			if (selectedIndex > 0) {
				i = list.select();
				
				game.world.avatarId = values[i];
								
				bet = new BetRecord(game);
				bet.online = true;
				bet.tableKind = 0;
				// The variant copies the current seat's variant, which also indexes the threshold
				// charged below.
				bet.variant = game.world.seat.variant;
				game.world.addBet(bet);
				
				// If thresholds[0] were 100, 80 chips would fire event 16 with nothing taken,
				// while 150 chips would lose thresholds[variant], be saved, and fire event 9.
				if (game.world.onlineChips < widget.thresholds[0]){
					game.world.subState = 0;
					game.handleEvent((short) 16);
				} else {
					game.world.onlineChips -= widget.thresholds[bet.variant];
					game.world.saveUserInfo();
					game.world.subState = 0;
					game.handleEvent((short) 9);
				}
			}
			break;
			
		// clear
		case 16777216:
			game.world.subState = 1;
			game.handleEvent((short) 10);
			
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
