/*
 * Runs a friends screen where the player picks a friend from a scroll list and confirms a bet
 * against them. The constructor copies roster names and element ids. enter starts a NetworkSearch
 * and shows a waiting placeholder. pause later fills the list, or calls showStatus when the roster
 * is empty. Key presses drive a small dialog state held in selected, confirming and insufficient.
 * A first select opens a confirm or a not-enough-chips message, a second select acts on it, and
 * back closes it. The transition value written on key presses decides which actions onPrev and
 * onNext start.
 */
package com.meldador.menu;

import com.meldador.board.Roster;
import com.meldador.board.ScrollMenu;
import com.meldador.board.bet.BetRecord;
import com.meldador.board.bet.ChipLevels;
import com.meldador.core.GameContext;
import com.meldador.online.NetworkSearch;

public final class FriendMenuScreen extends MenuScreen {
	/* Menu items */
	public String[] names;
	public int mode;
	private short[] valueIds;
	private short[] labelIds;
	public int betLevels[];
	private short[] spareIds;
	private NetworkSearch search;
	/**
	 * List position held by an open dialog, or -1 when no dialog is open. The move keys only work
	 * while it is -1.
	 */
	private int selected;
	private GameContext context;
	/**
	 * Number of roster entries; zero makes pause show a status text instead of the list.
	 */
	public byte count;
	private byte labelCount;
	/**
	 * The constructor leaves this array and its neighbours null, and a select press on a non-empty
	 * list reads them, so they must be filled before that press.
	 */
	public int[] costs;
	public int[] amounts;
	public String[] costTexts;
	/**
	 * Marks which dialog is open. onKeyDown sets confirming or insufficient only when neither is
	 * set, so at most one is true at a time.
	 */
	private boolean confirming;
	private boolean insufficient;
	/**
	 * Cost of the cheapest chip level, taken from the first entry of ChipLevels.costs.
	 */
	private int minBet;
	public String[] subLabels;
	public boolean[] enabled;
	private Roster roster;

	public FriendMenuScreen(GameContext ctx) {
		this.context = ctx;
		this.commandId = 18;
		this.search = null;
		ChipLevels c = new ChipLevels(this.context);
		// This threshold is used twice: in the not-enough-chips test and in choosing the action
		// that follows a placed bet.
		minBet=c.costs[0];

		roster = new Roster();
		selected = -1;
		confirming = false;

		// Setup labels for submenu
		count = roster.count;
		// Entry 0 of parameter 1016 sizes both id tables. The fifth id is filled only when that
		// count exceeds four, and the sixth only when it exceeds five.
		labelCount = (byte) context.getParam((short)1016, (byte)0);

		labelIds = new short[labelCount];
		labelIds[0] = 1021;
		labelIds[1] = 1026;
		labelIds[2] = 1031;
		labelIds[3] = 1036;
		if (labelCount > 4) {
			labelIds[4] = 1041;
		}
		if (labelCount > 5) {
			labelIds[5] = 1046;
		}

		names = new String[count];
		for (byte i = 0; i < count; i++) {
			this.names[i] = roster.names[i];
		}

		spareIds = null;

		valueIds = new short[labelCount];
		valueIds[0] = 1020;
		valueIds[1] = 1025;
		valueIds[2] = 1030;
		valueIds[3] = 1035;
		if (labelCount > 4) {
			valueIds[4] = 1040;
		}
		if (labelCount > 5) {
			valueIds[5] = 1045;
		}

		subLabels = null;

		amounts = null;
		costTexts = null;
		betLevels = null;
		costs = null;
		enabled = null;
	}

	public final void enter() {
		context.beginUpdate();
		context.setText(758, context.texts[321]);
		context.setText(760, " ");
		context.setText(761, context.texts[19]);

		context.show((short)895);
		context.show((short)896);
		context.setText(759, context.texts[322]);
		context.show((short)893);

		// A non-null search also tells exit that it must end the update and reset shared state.
		this.search = new NetworkSearch(context);
		context.startAction((short)1011);		
		super.list = new ScrollMenu(this.context);
		super.list.setSelectedColor(255,255,0);
		super.list.setNormalColor(128,128,128);
		// The single item spans high minus low from parameter 1048; for example, entries 2 and 7
		// give a span of 5.
		short low=context.getParam((short)1048, (byte)0);
		short high=context.getParam((short)1048, (byte)1);

		super.list.setSingleItem((short)1047, high-low, (short)1049, (short) 1050);
		context.startAction((short)1049);
		// These elements stay hidden until pause finds more than one friend.
		context.hide((short)1047);
		context.hide((short)1053);
		context.hide((short)1054);
	}

	public final void exit() {
		 // Only the first exit after enter ends the update and resets state, because search is set
		 // to null here.
		 if (this.search != null) {		 
			this.search = null;
			context.endUpdate();			
			context.state.reset();					
		}
		context.hide((short)893);
		context.startAction((short)1012);
		context.show((short)895);
		GameContext.cleanup();
	}

	public final void onKeyDown(int key) {
		switch (key) {
			case 16384:
			case 536870912:
				// The move keys act only with a non-empty list and no dialog open. selected is
				// borrowed to read the new position, which shows or hides element 895. It is then
				// set back to -1 so no dialog counts as open.
				if (count > 0 && selected == -1) {
					super.list.moveDown();
					selected = super.list.select();
					if (selected >= 0) {
						context.show((short)895);
					} else {
						context.hide((short)895);
					}
					selected = -1;
				}
				break;
			case 1048576:
			case 1073741824:
				if (count > 0 && selected == -1) {
					super.list.moveUp();
					selected = super.list.select();
					if (selected >= 0) {
						context.show((short)895);
					} else {
						context.hide((short)895);
					}
					selected = -1;
				}
				break;
			case 131072:
			case 8388608:
			case 67108864:
				// Select presses are ignored while the shared state is waiting.
				if (context.state.waiting) {
					break;
				}
				// Order new bet.
				if (selected == -1 && !confirming && !insufficient) {
					if (count > 0) {
						selected = super.list.select();
						// A position of -1, or an amount below zero, leaves the press with no
						// effect.
						if (selected != -1 && amounts[selected]>-1) {
							// Too few chips blocks the bet only when the cost is above the
							// minimum. With 50 chips, a cost of 100 and a minimum of 20, the
							// warning opens. A cost equal to the minimum goes on to the confirm
							// dialog.
							if (context.state.chips < costs[selected]&&costs[selected]>minBet) {
								this.insufficient = true;
								context.state.waiting=false;
								context.setText(760, context.texts[3]);
								context.setText(761, " ");
								String m = context.texts[342];
								context.setText(384, m);
								context.startAction((short)1059);
								break;
							}

							this.confirming = true;
							context.state.waiting=false;
							String m = names[selected] + " " 
								+ context.texts[343] + " " + costTexts[selected] 
								+ " " + context.texts[344] + " " + context.texts[345] + context.formatAmount(costs[selected]) + ". " 
								+ context.texts[346];								
							context.setText(761, context.texts[347]);
							context.setText(384, m);
							context.startAction((short)1059);

						} else {
							break;
						}

					}
				}				
				// Press OK.
				else if (selected != -1 && !this.confirming && this.insufficient) {
					context.setText(760, context.texts[326]);
					context.setText(761, context.texts[19]);
					context.startAction((short)1060);
					selected = -1;
					this.insufficient = false;
					
				}
				// Confirm the bet.
				else if (selected != -1 && this.confirming&& !this.insufficient) {
					// Confirming stores the friend and amount in shared state and places a bet at
					// the row's level. It also sets transition 0, so onPrev and onNext use their
					// first actions.
					context.state.selectedFriend = subLabels[selected];
					context.state.selectedAmount=amounts[selected];
					context.state.challengeMode = true;

					BetRecord r=new BetRecord(context);
					r.valid=true;
					r.state=0;
					r.level=(byte)betLevels[selected];
					context.state.placeBet(r);
					context.state.transition=0;
					// With chips below the minimum, for example 10 against 20, action 16 starts
					// instead of 9.
					if (context.state.chips<this.minBet){			
						context.startAction((short)16);
					}
					else{
						context.startAction((short)9);
					}
					context.startAction((short)1060);					

				}
				break;
			case 16777216:
			case 33554432:
					context.state.waiting=false;
					// Back with no dialog open leaves the screen with transition 1. Back on the
					// confirm dialog only closes it. Back on the warning changes nothing beyond
					// clearing waiting.
					if (this.selected == -1 && !this.confirming&& !this.insufficient) {					
						context.state.transition=1;
						context.startAction((short)18);
						context.show((short)895);
					} else if (selected != -1 && this.confirming&& !this.insufficient) {
						context.setText(760, context.texts[326]);
						context.setText(761, context.texts[19]);
						context.startAction((short)1060);
						selected = -1;
						this.confirming=false;
					} 									
					break;
			default:
				break;
		}
	}

	public final void pause() {
		context.endUpdate();
		context.state.waiting=false;
		// Builds the list from names, with online or offline labels chosen by mode. With no
		// friends it falls back to showStatus.
		if (count > 0) {
			super.list.setup(labelCount, names, labelIds, count, null);
			super.list.setLabels((byte)this.mode,valueIds,"friend_online","friend_offline");
			context.hide((short)893);
			context.show((short)1005);
			context.startAction((short)1015);
			selected = super.list.select();
			if (selected >= 0) {
				context.setText(760, context.texts[326]);
				context.show((short)895);
			}
			else {
				context.setText(760,"");
			}
			// These are the elements enter hid; they appear only when there are two or more
			// friends.
			if (count > 1) {
				context.show((short)1047);
				context.show((short)1053);
				context.show((short)1054);
			}
			selected = -1;
		}
		else {
			this.showStatus();
		}
	}

	public final void showStatus() {
		context.endUpdate();
		context.state.waiting=false;
		// Text 324 is the default, and two specific search status codes switch it to text 615 or
		// 327. This reads search, so it needs enter to have run and exit not yet.
		int i = 324;
		if (this.search.status == 111) {
			i = 615;
		} else if (this.search.status == 156) {
			i = 327;
		}
		context.setText(759, context.texts[i]);
		context.startAction((short)1011);
	}

	public final void onPrev() {
		// Transition 0, written when a bet is placed, and transition 1, written when backing out,
		// each pick an action. Any other value starts nothing.
		switch (context.state.transition) {
		case 0:
			context.startAction((short)1121);
			break;
		case 1:
			context.startAction((short)1010);
			break;
		default:
			break;
		}
	}

	public final void onNext() {
		switch (context.state.transition) {
		case 0:
			context.startAction((short)1120);
			break;
		case 1:
			context.startAction((short)1006);
			break;
		default:
			break;
		}
	}

}
