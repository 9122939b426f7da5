/*
 * Lists friends as opponents, then takes the player through a chips check and a cost confirmation
 * before starting an online bet. show() raises a loading indicator, creates a ScoreBoard and sets
 * up a single-item ScrollPicker; confirm() later fills the list from the names copied out of
 * ChoiceList, or calls showMessage() when there are none. The public arrays costs, prices,
 * descriptions, statuses and levels start null and must be filled before a select press reaches a
 * friend. onKey() runs a small state machine over selectedFriend, confirming and warned: browsing,
 * then either a low-chips warning or a cost prompt, and on confirmation a BetRecord is added to
 * world and event 16 or 9 fires.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.game.ChoiceList;
import com.meldador.game.ScrollPicker;
import com.meldador.achievements.BaseWidget;
import com.meldador.achievements.BetRecord;
import com.meldador.leaderboard.ScoreBoard;

public final class FriendMenu extends BaseMenu {
	/**
	 * Taken from ChoiceList.count in the constructor; it sizes names and gates every list action.
	 */
	public byte friendCount;
	public String[] names, descriptions, statuses;
	public int[] costs, levels, prices;
	public boolean[] owned;
	public int onlineIndex;

	private GameEngine game;

	private byte keyCount;
	private short[] onlineKeys, offlineKeys, altKeys;
	/**
	 * warned is set after the low-chips warning and confirming after the cost prompt; both false
	 * with selectedFriend at -1 means browsing.
	 */
	private boolean warned, confirming;
	/**
	 * selectedFriend stays -1 except during a warning or a confirmation; minCost is thresholds[0]
	 * of a BaseWidget, read once here.
	 */
	private int selectedFriend, minCost;
	private ScoreBoard board;
	private ChoiceList choices;

	public FriendMenu(GameEngine game) {
		this.game = game;

		actionCode = 18;

		board = null;
		minCost = new BaseWidget(this.game).thresholds[0];

		choices = new ChoiceList();

		selectedFriend = -1;
		confirming = false;

		friendCount = choices.count;

		keyCount = (byte) this.game.getObjectAttribute((short) 1051, (byte) 0);

		// Four entries are written regardless, so attribute 0 of object 1051 must be at least 4;
		// ids for slots five and six are added only when there are that many.
		onlineKeys = new short[keyCount];
		onlineKeys[0] = 1056;
		onlineKeys[1] = 1061;
		onlineKeys[2] = 1066;
		onlineKeys[3] = 1071;
		if (keyCount > 4) {
			onlineKeys[4] = 1076;
		}
		if (keyCount > 5) {
			onlineKeys[5] = 1081;
		}

		names = new String[friendCount];
		for (byte i = 0; i < friendCount; i++) {
			names[i] = choices.names[i];
		}

		altKeys = null;

		offlineKeys = new short[keyCount];
		offlineKeys[0] = 1055;
		offlineKeys[1] = 1060;
		offlineKeys[2] = 1065;
		offlineKeys[3] = 1070;
		if (keyCount > 4) {
			offlineKeys[4] = 1075;
		}
		if (keyCount > 5) {
			offlineKeys[5] = 1080;
		}

		statuses = null;
		costs = null;
		descriptions = null;
		levels = null;
		prices = null;
		owned = null;
	}

	public final void show() {
		game.showLoadingIndicator();

		game.setEventString(758, game.strings[321]);
		game.setEventString(760, " ");
		game.setEventString(761, game.strings[19]);

		game.showObject((short) 909);
		game.showObject((short) 910);

		game.setEventString(759, game.strings[322]);
		game.showObject((short) 907);

		board = new ScoreBoard(game);

		game.handleEvent((short) 1046);

		list = new ScrollPicker(game);

		list.setFocusColor(255, 255, 0);
		list.setTextColor(128, 128, 128);

		short firstY = (game.getObjectAttribute((short) 1083, (byte) 0));
		short lastY = (game.getObjectAttribute((short) 1083, (byte) 1));
		// Row spacing is the difference of two attributes of object 1083; for values 40 and 64 it
		// is 24.
		int lineHeight = lastY - firstY;

		list.setSingleItem((short) 1082, lineHeight,
				(short) 1084,
				(short) 1085);
		game.handleEvent((short) 1084);

		game.hideObject((short) 1082);
		game.hideObject((short) 1088);
		game.hideObject((short) 1089);
	}

	public final void hide() {
		// board is non-null only between show() and hide(), so the indicator is hidden and world
		// reset once per shown menu.
		if (board != null) {
			board = null;
			game.hideLoadingIndicator();
			game.world.reset();
		}

		game.hideObject((short) 907);
		game.handleEvent((short) 1047);
		game.showObject((short) 909);

		GameEngine.clearImageCache();
	}

	public final void onKey(int command) {
		switch (command) {

		case 16384:
		case 536870912:
			if (friendCount > 0 && selectedFriend == -1) {
				list.moveDown();
				// select() is read only to show or hide object 909 for the new position;
				// selectedFriend goes back to -1 so the browsing state is unchanged.
				selectedFriend = list.select();
				if (selectedFriend >= 0) {
					game.showObject((short) 909);
				} else {
					game.hideObject((short) 909);
				}

				selectedFriend = -1;
			}
			break;

		case 1048576:
		case 1073741824:
			if (friendCount > 0 && selectedFriend == -1) {
				list.moveUp();
				selectedFriend = list.select();
				if (selectedFriend >= 0) {
					game.showObject((short) 909);
				} else {
					game.hideObject((short) 909);
				}
				selectedFriend = -1;
			}

			break;

		// select
		case 131072:
		case 8388608:
		case 67108864:
			// Select presses are ignored while world.busy is set.
			if (game.world.busy) {
				return;
			}

			// select opponent...
			if (selectedFriend == -1 && !confirming && !warned) {

				if (friendCount > 0) {
					selectedFriend = list.select();
					// A cost of -1 marks an entry that cannot be picked; the press is dropped and
					// browsing resumes.
					if (selectedFriend != -1 && costs[selectedFriend] > -1) {
						// Warns only when chips fall short of a price above minCost: with minCost
						// 200, chips 500 and price 1000 warn, while price 150 goes to the cost
						// prompt even with 50 chips.
						if (game.world.onlineChips < prices[selectedFriend]
								&& prices[selectedFriend] > minCost) {
							warned = true;
							game.world.busy = false;

							game.setEventString(760,
									game.strings[3]);
							game.setEventString(761,
									" ");
							game.setEventString(384,
									game.strings[342]);

							game.handleEvent((short) 1094);
						} else {
							game.world.busy = false;
							// The prompt joins the friend's name, description and formatted price
							// with fixed strings.
							String message = names[selectedFriend] + " "
									+ game.strings[343] + " "
									+ descriptions[selectedFriend] + " "
									+ game.strings[344] + " "
									+ game.strings[345]
									+ game.formatNumber(prices[selectedFriend])
									+ ". " + game.strings[346];
							game.setEventString(761,
									game.strings[347]);
							game.setEventString(384, message);
							this.confirming = true;

							game.handleEvent((short) 1094);
						}
					} else {
						selectedFriend = -1;
						break;
					}
				}
			} else if (selectedFriend != -1 && !confirming && warned) {
				// user has confirmed the insufficient balance warning for
				// opponent selection
				game.setEventString(760,
						game.strings[326]);
				game.setEventString(761,
						game.strings[19]);
				game.handleEvent((short) 1095);
				// Both values are reset so the next select press starts browsing again.
				this.selectedFriend = -1;
				this.warned = false;
				return;
			} else if (selectedFriend != -1 && confirming && !warned) {
				// user has confirmed the cost of selection
				game.world.status = statuses[selectedFriend];
				game.world.avatarId = costs[selectedFriend];
				game.world.multiplayer = true;

				BetRecord bet = new BetRecord(game);
				bet.online = true;
				bet.tableKind = 0;
				// The friend's level, narrowed to a byte, becomes the bet variant.
				bet.variant = (byte) levels[selectedFriend];
				game.world.addBet(bet);

				game.world.subState = 0;

				// With fewer chips than minCost event 16 fires, otherwise 9; event 1095 follows in
				// both cases.
				if (game.world.onlineChips < minCost) {
					game.handleEvent((short) 16);
				} else {
					game.handleEvent((short) 9);
				}

				game.handleEvent((short) 1095);
			}
			break;

		// clear
		case 16777216:
		case 33554432:
			// busy is cleared on any clear press; while warned, neither branch matches and nothing
			// else happens.
			game.world.busy = false;
			// cancel opponent selection...
			if (selectedFriend == -1 && !confirming && !warned) {
				game.world.subState = 1;
				game.handleEvent((short) 18);
				game.showObject((short) 909);
				return;
			} else if (selectedFriend != -1 && confirming && !warned) {
				// cancel confirmation, user doesn't want to pay cost of bet...
				game.setEventString(760,
						game.strings[326]);
				game.setEventString(761,
						game.strings[19]);
				game.handleEvent((short) 1095);
				this.selectedFriend = -1;
				this.confirming = false;
				return;
			}

			break;
		}
	}

	public final void confirm() {
		game.hideLoadingIndicator();
		game.world.busy = false;

		if (friendCount > 0) {
			// populate list box
			list.load(keyCount, names, onlineKeys, friendCount, null);
			list.setNames((byte) onlineIndex, offlineKeys, "friend_online",
					"friend_offline");

			game.hideObject((short) 907);
			game.showObject((short) 1040);
			game.handleEvent((short) 1050);

			// Read only to choose the string for 760 and whether to show object 909.
			selectedFriend = list.select();
			if (selectedFriend >= 0) {
				game.setEventString(760,
						game.strings[326]);
				game.showObject((short) 909);
			} else {
				game.setEventString(760, "");
			}

			// show page buttons when there is more than one friend
			if (friendCount > 1) {
				game.showObject((short) 1082);
				game.showObject((short) 1088);
				game.showObject((short) 1089);
			}

			// Reset after the check so the next select press starts in the browsing state.
			selectedFriend = -1;
			return;
		} else {
			showMessage();
		}
	}

	public final void showMessage() {
		game.hideLoadingIndicator();
		game.world.busy = false;

		int messageKey = 324;

		// Status 111 picks string 615, 156 picks 327, and any other value keeps 324; board must be
		// non-null, so this runs only after show().
		if (board.status == 111) {
			messageKey = 615;
		} else if (board.status == 156) {
			messageKey = 327;
		}

		game.setEventString(759, game.strings[messageKey]);

		game.handleEvent((short) 1046);
	}

	public final void onUp() {
		int phase = game.world.subState;

		// Phase 0 fires 1149 and phase 1 fires 1045; any other subState does nothing.
		if (phase == 0) {
			game.handleEvent((short) 1149);
		} else if (phase == 1) {
			game.handleEvent((short) 1045);
		}
	}

	public final void onDown() {
		int phase = game.world.subState;

		if (phase == 0) {
			game.handleEvent((short) 1148);
		} else if (phase == 1) {
			game.handleEvent((short) 1041);
		}
	}
}
