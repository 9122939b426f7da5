/*
 * Shows the lobby menu. When logged in it has four entries, including an extra fourth choice;
 * otherwise it has three, and the third entry's text changes. The constructor builds the labels
 * and element ids, and enter fills the scroll list and footer. Selecting an entry sets transition
 * 0 and starts that entry's action. onPrev and onNext then read transition to choose their
 * actions.
 */
package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.core.GameContext;

public final class LobbyMenuScreen extends MenuScreen{
	private GameContext context;	
	private String[] labels;
	private short[] labelIds;
	private byte labelCount;
	private short[] altIds;
	/**
	 * Number of visible list slots, read from entry 0 of parameter 990; it also sizes labelIds.
	 */
	private byte idCount;

	public LobbyMenuScreen(GameContext ctx) {
		this.context = ctx;
		this.commandId = 8;	
		if (this.context.state.loggedIn){
			this.labelCount = 4;
		}
		else this.labelCount=3;
		this.idCount=(byte)this.context.getParam((short)990, (byte)0);	
		this.labels = new String[this.labelCount];
		this.labels[0] = this.context.texts[248];
		this.labels[1] = this.context.texts[249];
		if (this.context.state.loggedIn){
			this.labels[2] = this.context.texts[247];	
		}
		else{
			this.labels[2] = this.context.texts[251];	
		}		
		if (this.context.state.loggedIn){
			this.labels[3] = this.context.texts[246];
		}

		this.labelIds = new short[this.idCount];		
		this.labelIds[0] = 992;
		this.labelIds[1] = 993;
		this.labelIds[2] = 994;
		this.labelIds[3] = 995;
		// The fifth id is filled only when parameter 990 allows more than four slots.
		if (this.idCount > 4) {
			this.labelIds[4] = 996;
		}		
		this.altIds = new short[2];		
		this.altIds[0] = 980;
		this.altIds[1] = 985;
	}

	public final void enter() {
		// A new ScrollMenu is built on every enter, so any earlier list position is not kept.
		super.list = new ScrollMenu(this.context);		
		super.list.setup(this.idCount, this.labels, this.labelIds, this.labelCount, this.altIds);
		this.context.setText(758, this.context.texts[245]);
		this.context.show((short)881);
		this.context.show((short)969);
		this.context.startAction((short)977);
		this.context.setText(760, this.context.texts[3]);
		this.context.setText(761, this.context.texts[19]);
	}

	public final void exit() {		
		this.context.setText(758, "");		
		this.context.stopAction((short)977);
		this.context.hide((short)881);
		this.context.hide((short)969);
		this.context.setText(760, " ");
		this.context.setText(761, " ");
		GameContext.cleanup();
	}

	public final void onKeyDown(int n) {
		int n2 = 0;

		switch (n) {
			case 16384:
			case 536870912: {
				super.list.moveDown();
				break;
			}
			case 1048576:
			case 1073741824: {
				super.list.moveUp();
				break;
			}
			case 131072:
			case 8388608:
			case 67108864:
			{
				// Choice 3 is ignored unless the player is logged in, which matches the list
				// having only three entries otherwise.
				switch (n2 = super.list.select()) {
					case 0: {
						this.context.state.transition=0;
						this.context.startAction((short)27);
						break;
					}
					case 1: {
						this.context.state.transition=0;
						this.context.startAction((short)22);
						break;
					}
					case 2:{
						this.context.state.transition=0;
						this.context.startAction((short)25);
						break;
					}
					case 3:{
						if (this.context.state.loggedIn){
							this.context.state.transition=0;
							this.context.startAction((short)26);
						}
						break;
					}
				}
				break;					
			}
		}
	}

	public final void onPrev() {
		// From transition 0, the first back starts 1121 and moves to transition 1, so a later call
		// starts 975.
		switch (this.context.state.transition) {
		case 0:
			this.context.startAction((short)1121);
			this.context.state.transition = 1;
			break;
		case 1:
			this.context.startAction((short)975);
			break;
		}
	}

	public final void onNext() {
		switch (this.context.state.transition) {
		case 0:
			this.context.startAction((short)1120);
			break;
		case 1:
			this.context.startAction((short)971);
			break;
		}
	}

}
