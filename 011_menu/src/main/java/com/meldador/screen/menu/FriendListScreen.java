/*
 * Shows entries taken from a FriendList and lets one be chosen through a two-step prompt. show
 * creates a FriendListRequest and a MenuController and shows a waiting state. refresh then loads
 * count and the public arrays into the menu, or showEmpty picks a message from the request's
 * status. selectedIndex, confirming and pending form a small state machine: idle is
 * -1/false/false, and a confirm opens either a pending notice or a confirming prompt. The null
 * arrays set here must be assigned before a confirm arrives with count above zero, because onKey
 * indexes them. hide cancels a request that is still held.
 */
package com.meldador.screen.menu;

import com.meldador.core.Game;
import com.meldador.net.FriendListRequest;
import com.meldador.screen.FriendList;
import com.meldador.screen.MenuController;
import com.meldador.screen.store.PriceTable;
import com.meldador.screen.store.Purchase;

public final class FriendListScreen extends Screen {
	
	private Game game;

	private FriendListRequest overlay;

	private int selectedIndex = -1;
	public byte count;
	private byte itemCount;

	private short[] labelIds;
	private short[] hintIds;
	private short[] altIds;

	private FriendList options;

	private boolean confirming = false;
	private boolean pending = false;

	private int rankThreshold;

	public String[] labels;
	public String[] names;
	public String[] owners;
	public int[] costs;
	public int[] values;
	public int[] levels;
	public int status;
	public boolean[] flags;

	public FriendListScreen(Game game) {
		this.game = game;
		kind = 18;
		overlay = null;
		// rankThreshold is the first value of a new PriceTable. onKey uses it twice: as the level
		// above which a low rank gets the pending notice, and as the rank split between actions 16
		// and 9.
		rankThreshold = new PriceTable(this.game).values[0];
		options = new FriendList();

		this.count = options.count;

		// itemCount comes from slot 0 of property 962 and sizes both labelIds and hintIds. Four
		// ids are always written; the fifth and sixth are written only when itemCount exceeds 4
		// and 5.
		this.itemCount = (byte) this.game.getProperty((short) 962, (byte) 0);
		labelIds = new short[this.itemCount];

		labelIds[0] = 967;
		labelIds[1] = 972;
		labelIds[2] = 977;
		labelIds[3] = 982;

		if (this.itemCount > 4) {
			labelIds[4] = 987;
		}
		if (this.itemCount > 5) {
			labelIds[5] = 992;
		}

		// labels holds count entries, copied one by one from options.names. count is the public
		// field taken from options.count, so it must not be raised above that without replacing
		// labels.
		labels = new String[this.count];
		for (byte i = 0; i < this.count; i++) {
			labels[i] = options.names[i];
		}
		names = null;

		altIds = null;

		hintIds = new short[this.itemCount];
		hintIds[0] = 966;
		hintIds[1] = 971;
		hintIds[2] = 976;
		hintIds[3] = 981;

		if (this.itemCount > 4) {
			hintIds[4] = 986;
		}
		if (this.itemCount > 5) {
			hintIds[5] = 991;
		}

		values = null;
		owners = null;
		costs = null;
		levels = null;
		flags = null;
	}

	public final void show() {
		this.game.showWaiting();

		this.game.setText(758, this.game.texts[321]);
		this.game.setText(760, " ");
		this.game.setText(761, this.game.texts[19]);

		this.game.showElement((short) 866);
		this.game.showElement((short) 867);

		this.game.setText(759, this.game.texts[322]);
		this.game.showElement((short) 864);

		// overlay stays non-null from here until hide, and showEmpty reads overlay.status, so
		// showEmpty depends on show having run first.
		overlay = new FriendListRequest(this.game);
		this.game.runAction((short) 957);

		menu = new MenuController(this.game);
		menu.setSelectedColor(255, 255, 0);
		menu.setNormalColor(128, 128, 128);
		int w = this.game.getProperty((short) 994, (byte) 0);
		// h is slot 1 minus slot 0 of property 994; for example, 40 and 160 give 120 for
		// setScrollBar.
		int h = this.game.getProperty((short) 994, (byte) 1) - w;

		menu.setScrollBar((short) 993, h, (short) 995, (short) 996);
		this.game.runAction((short) 995);

		this.game.hideElement((short) 993);
		this.game.hideElement((short) 999);
		this.game.hideElement((short) 1000);
	}

	public final void hide() {
		// hide clears overlay, so a second hide skips hideWaiting and cancelRequest.
		if (overlay != null) {
			overlay = null;
			this.game.hideWaiting();
			this.game.profile.cancelRequest();
		}

		this.game.hideElement((short) 864);
		this.game.runAction((short) 958);
		this.game.showElement((short) 866);

		Game.finishScreen();
	}

	public final void onKey(int keyCode) {
		switch (keyCode) {
		case 16384:
		case 536870912:
			// Moving only works with entries and no open prompt. selectedIndex is borrowed to read
			// the new selection and toggle element 866, then reset to -1 to stay idle.
			if (count > 0 && selectedIndex == -1) {
				menu.selectPrevious();
				selectedIndex = menu.getSelected();
				if (selectedIndex >= 0) {
					game.showElement((short) 866);
				} else {
					game.hideElement((short) 866);
				}

				selectedIndex = -1;
			}
			break;
		case 131072:
		case 8388608:
		case 67108864:
			// While profile.busy is set, every confirm key is ignored.
			if (game.profile.busy) {
				return;
			}

			if (selectedIndex == -1 && !confirming && !pending) {
				if (count > 0) {
					selectedIndex = menu.getSelected();

					// A missing selection, or an entry whose value is -1 or lower, returns without
					// opening a prompt.
					if (selectedIndex == -1 || values[selectedIndex] <= -1) {
						return;
					}

					// The pending notice needs both a rank below the entry's level and a level
					// above rankThreshold. With a threshold of 5 and a rank of 3, a level of 8
					// gives the notice, while a level of 4 builds the confirming text from label,
					// owner and formatted level.
					if (game.profile.rank < levels[selectedIndex] && levels[selectedIndex] > rankThreshold) {
						pending = true;

						game.profile.busy = false;

						game.setText(760, game.texts[3]);
						game.setText(761, " ");
						game.setText(384, game.texts[342]);
						game.runAction((short) 1005);
					} else {
						game.profile.busy = false;
						String text = labels[selectedIndex] + " " + game.texts[343] + " " + owners[selectedIndex] + " " + game.texts[344] + " " + game.texts[345] + game.formatNumber(levels[selectedIndex]) + ". " + game.texts[346];

						game.setText(761, game.texts[347]);
						game.setText(384, text);
						confirming = true;

						game.runAction((short) 1005);
					}
				} else {
					return;
				}
			} else if (selectedIndex != -1 && !confirming && pending) {
				game.setText(760, game.texts[326]);
				game.setText(761, game.texts[19]);

				game.runAction((short) 1006);
				selectedIndex = -1;
				pending = false;
			} else if (selectedIndex != -1 && confirming && !pending) {
				// With the prompt open, confirm copies the entry's name and value into the profile
				// and queues a type-0 Purchase. It then sets section 0 and runs 16 or 9 depending
				// on rank, before 1006; selectedIndex and confirming are left as they are.
				game.profile.selectedName = names[selectedIndex];
				game.profile.selectedId = values[selectedIndex];

				game.profile.challenge = true;

				Purchase purch = new Purchase(game);
				purch.enabled = true;
				purch.type = 0;
				// The cast keeps only the low byte, so a cost of 200 becomes -56.
				purch.amount = (byte) costs[selectedIndex];

				game.profile.addPurchase(purch);
				game.profile.section = 0;
				if (game.profile.rank < rankThreshold) {
					game.runAction((short) 16);
				} else {
					game.runAction((short) 9);
				}
				game.runAction((short) 1006);
			}
			break;
		case 1048576:
		case 1073741824:
			if (count > 0 && selectedIndex == -1) {
				menu.selectNext();
				selectedIndex = menu.getSelected();
				if (selectedIndex >= 0) {
					game.showElement((short) 866);
				} else {
					game.hideElement((short) 866);
				}

				selectedIndex = -1;
			}
			break;
		case 16777216:
		case 33554432:
			// Back always clears busy. In the idle state it runs action 18 at section 1; in the
			// confirming state it closes the prompt and returns to idle. A pending notice has no
			// branch here.
			game.profile.busy = false;
			if (selectedIndex == -1 && !confirming && !pending) {
				game.profile.section = 1;
				game.runAction((short) 18);
				game.showElement((short) 866);
			} else if (selectedIndex != -1 && confirming && !pending) {
				game.setText(760, game.texts[326]);
				game.setText(761, game.texts[19]);

				game.runAction((short) 1006);
				selectedIndex = -1;
				confirming = false;
			}
			break;
		default:
			break;
		}
	}

	public final void refresh() {
		this.game.hideWaiting();
		game.profile.busy = false;

		if (count > 0) {
			// The scroll elements appear only with more than one entry, and selectedIndex is reset
			// afterwards so the screen starts idle.
			menu.setItems(itemCount, labels, labelIds, count, null);
			menu.setStatusIcons((byte) status, hintIds, "friend_online", "friend_offline");

			this.game.hideElement((short) 864);
			this.game.showElement((short) 951);
			this.game.runAction((short) 961);

			selectedIndex = menu.getSelected();

			if (selectedIndex >= 0) {
				this.game.setText(760, this.game.texts[326]);
				this.game.showElement((short) 866);
			} else {
				this.game.setText(760, "");
			}

			if (count > 1) {
				this.game.showElement((short) 993);
				this.game.showElement((short) 999);
				this.game.showElement((short) 1000);
			}

			selectedIndex = -1;
		} else {
			showEmpty();
		}
	}

	public final void showEmpty() {
		this.game.hideWaiting();
		game.profile.busy = false;

		// The message defaults to text 324; request status 111 selects 615 and status 156 selects
		// 327.
		int which = 324;

		if (overlay.status == 111) {
			which = 615;
		} else if (overlay.status == 156) {
			which = 327;
		}

		this.game.setText(759, this.game.texts[which]);
		this.game.runAction((short) 957);
	}

	/**
	 * Unlike the team and difficulty screens, neither direction changes profile.section here.
	 */
	public final void onLeft() {
		int where;
		where = game.profile.section;
		if (where == 0) {
			game.runAction((short) 1060);
		} else if (where == 1) {
			game.runAction((short) 956);
		}
	}

	public final void onRight() {
		int where;

		where = game.profile.section;
		if (where == 0) {
			game.runAction((short) 1059);
		} else if (where == 1) {
			game.runAction((short) 952);
		}
	}

}
