/*
 * Main menu screen. enter shows a waiting message while a SubMenu is created, and pause swaps it
 * for the footer texts. A select press places a bet at the current bet level and charges its chip
 * cost. The back key sets transition 1 and starts action 10. exit tears down the SubMenu state
 * only if one exists.
 */
package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.board.bet.BetRecord;
import com.meldador.board.bet.ChipLevels;
import com.meldador.core.GameContext;
import com.meldador.online.SubMenu;

public final class MainMenuScreen extends MenuScreen {
	
	public String[] labels;
	public short[]	labelIds;
	public short altIds[];
	private SubMenu subMenu;
	public GameContext host;
	/**
	 * Amount for each list position, read on a select press; the constructor leaves it null.
	 */
	public int[] values;
	public byte labelCount;
	/**
	 * Starts at -1, and select presses are ignored until it is set above zero.
	 */
	public byte selectedIndex;	
	
	
	public MainMenuScreen(GameContext ctx){		
		this.selectedIndex=-1;
		this.host=ctx;
		this.commandId=10;
		this.labelCount=(byte)this.host.getParam((short)990, (byte)0);
		this.labelIds=new short[ this.labelCount];	
		labelIds[0]=992;
		labelIds[1]=993;
		labelIds[2]=994;
		labelIds[3]=995;
		if (this.labelCount>4){
			labelIds[4]=996;
		}		
		
		this.altIds=new short[2];
		altIds[0] = 980;
		altIds[1] = 985;		
		super.list = new ScrollMenu(this.host);
		this.subMenu = null;
	}
	
	public final void enter() {
		host.beginUpdate();
		host.setText(758, host.texts[67]);
		host.show((short)881);
		host.setText(759, host.texts[68]);
		host.show((short)893);
		host.setText(760, "");
		host.setText(761, host.texts[383]);		
		this.subMenu=new SubMenu(host);						
		// waiting stays true until pause clears it.
		host.state.waiting=true;
	}

	
	public final void exit() {		
		// clean up submenu
		if (this.subMenu != null) {
			host.endUpdate();
			this.subMenu = null;
			host.state.reset();
		}
		host.stopAction((short)977);
		host.hide((short)881);
		host.hide((short)969);
		host.hide((short)893);
		host.setText(760, " ");
		host.setText(761, " ");
		GameContext.cleanup();
	}

	public final void pause() {
		host.endUpdate();
		host.state.waiting=false;
		host.setText(760, " ");
		host.setText(761, host.texts[19]);
		host.setText(759, host.texts[20]);
	}

	public final void onKeyDown(int key) {
		int selectedChoice = 0;
		Object menuCommand = null;
		// A fresh ChipLevels is built on every key press to supply the costs used in the charge
		// below.
		ChipLevels chipLevels=new ChipLevels(host);

		switch (key) {
			case 16384:
			case 536870912:
				super.list.moveDown();
				break;
			case 1048576:
			case 1073741824:
				super.list.moveUp();
				break;
			case 131072:
			case 8388608:
			case 67108864:
				if (selectedIndex <= 0) {
					break;
				}
				selectedChoice = super.list.select();
				host.state.selectedAmount=values[selectedChoice];
				BetRecord r=new BetRecord(host);
				r.valid=true;
				r.state=0;
				r.level=host.state.currentBet.level;
				host.state.placeBet(r);
				// Players below the cheapest level go to action 16 without being charged.
				// Otherwise the cost of the bet's level is taken and saved; for example, 30 chips
				// with a level cost of 25 leave 5.
				if (host.state.chips < chipLevels.costs[0]) {
						host.state.transition=0;						
						host.startAction((short)16);
					} else {
						host.state.chips -= chipLevels.costs[r.level];
						host.state.save();
						host.state.transition=0;
						host.startAction((short)9);
				}
				break;
			// This is the only back key handled here.
			case 16777216:
			host.state.transition=1;
			host.startAction((short)10);					
			break;
			
		}
	}
	
	public final void onPrev() {
		switch (host.state.transition) {
			case 0:
				host.startAction((short)1121);
				break;
			case 1:
				host.startAction((short)975);
				break;
			default:
				break;
		}
	}

	public final void onNext() {

		switch (host.state.transition) {
			case 0:
				host.startAction((short)1120);
				break;
			case 1:
				host.startAction((short)971);
				break;
			default:
				break;	
		}
	}	

}
