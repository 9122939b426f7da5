/*
 * Lets the player pick one of twelve category slots in an ItemListView, starting at a position
 * worked out from the stored selected, last and best categories. In these fields 9999 means "not
 * set". Confirming saves the choice. In remote mode it opens a SubMenu2 dialog and marks the state
 * busy; otherwise it sets pendingExit and moves the state to 5. The dialog callbacks close the
 * dialog, set pendingExit and show a result message (item 943). The next confirm then leaves
 * through event 8, or through event 17 when entryMode is 25.
 */
package com.meldador.menu;

import com.meldador.board.ItemListView;
import com.meldador.core.GameContext;
import com.meldador.popup.SubMenu2;

final public class ModeScreen extends MenuScreen {

	private ItemListView itemList;
	private SubMenu2 subMenu = null;
	private short[] keyCodes;
	/**
	 * Once set, any confirm press only triggers the exit event instead of picking again.
	 */
	private boolean pendingExit = false;
	/**
	 * Set only by onDialogFailed. On the following exit it clears remote mode.
	 */
	private boolean forcedExit = false;
	private int savedIndex;
	private GameContext game;

	public ModeScreen(GameContext context) {

		this.game = context;

		if (game.state.entryMode == 25) {
			// Entry mode 25 gives this screen parent 17, matching the event 17 used for exits in
			// that mode.
			parentScreen = 17;
		} else {
			parentScreen = -1;
		}

		keyCodes = new short[12];
		keyCodes[0x0] = 918;
		keyCodes[0x1] = 919;
		keyCodes[0x2] = 920;
		keyCodes[0x3] = 921;
		keyCodes[0x4] = 922;
		keyCodes[0x5] = 923;
		keyCodes[0x6] = 924;
		keyCodes[0x7] = 925;
		keyCodes[0x8] = 926;
		keyCodes[0x9] = 927;
		keyCodes[0xa] = 928;
		keyCodes[0xb] = 929;
	}

	@Override
	public void enter() {
		// The list view is rebuilt on every entry, so its position is set again below rather than
		// kept from an earlier visit.
		itemList = new ItemListView(game, keyCodes, 12);

		game.setText(758, game.texts[63]);
		game.showItem((short) 881);
		game.showItem((short) 910);
		game.showItem((short) 916);
		game.showItem((short) 917);
		game.showItem((short) 930);

		game.hideItem((short) 943);

		game.setText(760, game.texts[3]);
		if (game.state.entryMode == 25)
			game.setText(761, game.texts[19]);
		else
			game.setText(761, game.texts[15]);

		game.showItem((short) 896);

		int defaultCategory = 0;
		int lastCat = game.state.lastCategory;
		int successfulCat = game.state.bestCategory;

		// 9999 marks a category that is not set
		if (game.state.remoteMode && game.state.selectedCategory != 9999) {
			defaultCategory = game.state.selectedCategory;
		} else if (game.state.remoteMode && game.state.selectedCategory == 9999 && successfulCat != -1
				&& successfulCat != 9999) {
			defaultCategory = successfulCat;
		} else {
			if (lastCat != game.state.selectedCategory && game.state.selectedCategory != 9999) {
				defaultCategory = game.state.selectedCategory;
			} else if (lastCat == 9999 && game.state.selectedCategory != 9999) {
				defaultCategory = game.state.selectedCategory;
			} else {
				defaultCategory = 0;
			}
		}

		itemList.position = defaultCategory;
		itemList.refresh();
	}

	@Override
	public void leave() {
		// If the dialog is still open, it is closed and the pending state operation is aborted
		// before the busy flag is cleared.
		if (subMenu != null) {
			subMenu = null;
			game.closeDialog();

			game.state.abort();
		}
		game.state.busy = false;
		game.hideItem((short) 881);
		game.hideItem((short) 910);
		game.hideItem((short) 896);
		GameContext.clearScreen();
	}

	@Override
	public void keyPressed(int key) {
		switch (key) {
		case 16384:
		case 536870912:

			itemList.selectPrevious();
			return;

		case 65536:
		case 134217728:

			itemList.pagePrevious();
			return;

		case 131072:
		case 8388608:
		case 67108864:

			// While the dialog is open and no exit is pending, confirm is swallowed. It acts only
			// after a dialog callback has set pendingExit.
			if (subMenu != null || pendingExit) {
				if (pendingExit) {
					if (game.state.entryMode != 25) {
						if (forcedExit && game.state.remoteMode) {
							game.state.remoteMode = false;
						}
						game.runEvent((short) 8);
					} else {
						game.runEvent((short) 17);
					}
				}
				return;
			}

			// The selection is saved before either branch, so it survives even if the dialog later
			// fails.
			savedIndex = itemList.position;
			game.state.selectedCategory = savedIndex;
			game.state.save();

			if (game.state.remoteMode) {
				game.hideItem((short) 916);
				game.hideItem((short) 917);
				game.hideItem((short) 930);

				game.setText(764, game.texts[0x40]);
				game.showItem((short) 943);

				game.setText(760, "");
				game.setText(761, "");

				if (subMenu != null) {
					game.closeDialog();
					subMenu = null;
				}

				subMenu = new SubMenu2(game);

				// The busy flag blocks the back key until a dialog callback clears it.
				game.state.busy = true;
				game.repaint();

				pendingExit = false;
			} else {
				pendingExit = true;
				// Outside remote mode the choice is recorded as the last category at once. Remote
				// mode records it only in onDialogFinished.
				game.state.lastCategory = game.state.selectedCategory;
				if (subMenu != null) {
					game.closeDialog();
					subMenu = null;
				}
				game.state.setState(5);
			}

			return;

		case 262144:
		case 268435456:

			itemList.pageNext();
			return;

		case 1048576:
		case 1073741824:

			itemList.selectNext();
			return;

		case 16777216:
		case 33554432:

			// Back is ignored while the dialog holds the busy flag.
			if (!game.state.busy) {
				if (game.state.entryMode != 25) {
					game.runEvent((short) 43);
				} else {
					game.runEvent((short) 17);
				}
			}
			return;
		}
	}

	@Override
	public void onDialogFailed() {
		pendingExit = true;
		forcedExit = true;

		game.state.busy = false;

		if (subMenu != null) {
			game.closeDialog();
			subMenu = null;
		}

		if (game.state.entryMode == 25) {
			game.setText(760, game.texts[3]);
			game.setText(761, game.texts[19]);
		} else {
			game.setText(760, game.texts[0xc0]);
			game.setText(761, game.texts[0xf]);
		}

		game.hideItem((short) 916);
		game.hideItem((short) 917);
		game.hideItem((short) 930);

		// subMenu is already null at this point. So entry mode 25 shows message 0x1ab, and every
		// other mode shows 0x1a9 because forcedExit was just set.
		if ((subMenu != null && subMenu.status > 0 && subMenu.status != 111)
				|| (subMenu == null && game.state.entryMode == 25)) {

			game.setText(764, game.texts[0x1ab]);
		} else if (game.state.entryMode != 25 && forcedExit) {

			game.setText(764, game.texts[0x1a9]);
		}
		game.showItem((short) 943);
	}

	@Override
	public void onDialogFinished() {
		pendingExit = true;

		game.state.busy = false;
		game.closeDialog();
		if (subMenu != null) {
			subMenu = null;
		}

		if (game.state.remoteMode) {
			// Only a completed remote dialog makes the chosen category the last one, and it is
			// saved at once.
			game.state.lastCategory = game.state.selectedCategory;
			game.state.save();
		}

		game.setText(760, game.texts[0x3]);
		if (game.state.entryMode == 25)
			game.setText(761, game.texts[0x13]);
		else
			game.setText(761, game.texts[0xf]);

		game.hideItem((short) 916);
		game.hideItem((short) 917);
		game.hideItem((short) 930);

		game.setText(764, game.texts[0x1aa]);
		game.showItem((short) 943);
	}

	@Override
	public void updateLeftKey() {
		if (game.state.keyMode == 0) {
			game.runEvent((short) 1121);
		} else if (game.state.keyMode == 1) {

			game.runEvent((short) 915);
		}
	}

	@Override
	public void updateRightKey() {
		int mode = game.state.keyMode;
		// Coming back from screen 38 forces key mode 0, both for this update and in the stored
		// state.
		if (game.state.previousScreen == 38) {
			mode = 0;
			game.state.keyMode = 0;
		}
		if (mode == 0) {
			game.runEvent((short) 1120);
		} else if (mode == 1) {

			game.runEvent((short) 911);
		}
	}

}
