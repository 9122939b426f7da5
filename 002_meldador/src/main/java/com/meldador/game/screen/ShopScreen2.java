/*
 * Offers six fixed entries whose costs come from ItemLabels and enables as many of them as the
 * player's credits cover. On a select key it stores a BattleConfig for the chosen index and moves
 * on. nextScreen is fixed at construction: 18 when state.origin is 26 or 20, otherwise 14.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.poker.table.BattleConfig;
import com.meldador.poker.table.ItemLabels;
import com.meldador.ui.ActionMenu;

public final class ShopScreen2 extends BaseScreen {
	private GameContext engine;
	private byte itemCount;
	private short[] optionIds;
	private String[] labels;
	private byte visibleCount;
	private short[] ids;
	private int[] stats;

	public ShopScreen2(GameContext e) {
		engine = e;
		if (engine.state.origin == 26 || engine.state.origin == 20) {
			nextScreen = 18;
		} else {
			nextScreen = 14;
		}
		ItemLabels item = null;
		// i holds the balance, taken from altCredits in altMode and from credits otherwise; it is
		// used only to count enabled entries.
		int i = 0;
		if (engine.state.altMode) {
			i = engine.state.altCredits;
		} else {
			i = engine.state.credits;
		}
		visibleCount = 0;
		labels = new String[6];
		item = new ItemLabels(engine);
		stats = new int[6];
		stats[0] = item.costs[0];
		labels[0] = engine.texts[21];
		// Entry 0 is always counted, and each later entry adds one when the balance reaches its
		// cost. For example, with costs of 100, 200, 300, 400 and 500 for entries 1 to 5 and a
		// balance of 250, visibleCount is 3.
		visibleCount++;
		stats[1] = item.costs[1];
		labels[1] = engine.texts[22];
		if (i >= item.costs[1]) {
			visibleCount++;
		}
		stats[2] = item.costs[2];
		labels[2] = engine.texts[23];
		if (i >= item.costs[2]) {
			visibleCount++;
		}
		stats[3] = item.costs[3];
		labels[3] = engine.texts[24];
		if (i >= item.costs[3]) {
			visibleCount++;
		}
		stats[4] = item.costs[4];
		labels[4] = engine.texts[25];
		if (i >= item.costs[4]) {
			visibleCount++;
		}
		stats[5] = item.costs[5];
		labels[5] = engine.texts[26];
		if (i >= item.costs[5]) {
			visibleCount++;
		}
		itemCount = (byte) engine.readValue((short) 961, (byte) 0);
		optionIds = new short[itemCount];
		optionIds[0] = 963;
		optionIds[1] = 964;
		optionIds[2] = 965;
		optionIds[3] = 966;
		if (itemCount > 4) {
			optionIds[4] = 967;
		}
		ids = new short[2];
		ids[0] = 951;
		ids[1] = 956;
		menu = new ActionMenu(engine);
	}

	public final void onEnter() {
		// All six labels are loaded, then setEnabledCount applies the count worked out in the
		// constructor; credits that change after construction do not alter it.
		menu.setup(itemCount, labels, optionIds, (byte) 6, ids);
		menu.setEnabledCount(visibleCount);
		engine.setText(758, engine.texts[27]);
		engine.show((short) 864);
		engine.setText(760, engine.texts[3]);
		engine.setText(761, engine.texts[19]);
		engine.show((short) 940);
		engine.sendEvent((short) 948);
	}

	public final void onExit() {
		engine.stopEvent((short) 948);
		engine.hide((short) 864);
		engine.setText(760, " ");
		engine.setText(761, " ");
		engine.hide((short) 940);
		GameContext.releaseScreen();
	}

	public final void onKey(int keys) {
		int id = 0;
		BattleConfig config = null;
		switch (keys) {
		case 16384:
		case 536870912:
			menu.selectPrevious();
			return;
		case 1048576:
		case 1073741824:
			menu.selectNext();
			return;
		case 131072:
		case 8388608:
		case 67108864:
			if ((id = menu.getSelected()) != -1) {
				config = new BattleConfig(engine);
				// offset is three times the index, so entry 4 gives offset 12.
				config.offset = (byte) (id * 3);
				config.index = (byte) id;
				engine.state.setBattleConfig(config);
				engine.state.resumed = false;
				// In extended altMode this goes on with mode 1 and event 11 and leaves credits
				// untouched. In normal mode it subtracts stats[id] and sends event 9 with mode 0
				// when credits are at least stats[0], and sends event 16 otherwise. In altMode
				// without extended, nothing is sent after the config is stored.
				if (engine.state.extended && engine.state.altMode) {
					engine.state.transitionMode = 1;
					engine.sendEvent((short) 11);
				} else {
					if (!engine.state.altMode) {
						if (engine.state.credits >= stats[0]) {
							engine.state.credits -= stats[id];
							engine.state.save();
							engine.state.transitionMode = 0;
							engine.sendEvent((short) 9);
						} else {
							engine.state.transitionMode = 0;
							engine.sendEvent((short) 16);
						}
					}
				}
			}
			return;
		case 16777216:
			// This key returns to 18 in altMode and to 14 otherwise, both with mode 1.
			if (engine.state.altMode) {
				engine.state.transitionMode = 1;
				engine.sendEvent((short) 18);
			} else {
				engine.state.transitionMode = 1;
				engine.sendEvent((short) 14);
			}
			return;
		}
	}

	public final void onLeft() {
		int o;
		if ((o = engine.state.transitionMode) != 0) {
			if (o == 1) {
				engine.sendEvent((short) 946);
			}
		} else {
			// In mode 0, onLeft sends 1085 and then sets mode 1, so the next call sends 946;
			// onRight never changes the mode.
			engine.sendEvent((short) 1085);
			engine.state.transitionMode = 1;
		}
	}

	public final void onRight() {
		int o;
		if ((o = engine.state.transitionMode) != 0) {
			if (o == 1) {
				engine.sendEvent((short) 942);
			}
		} else {
			engine.sendEvent((short) 1084);
		}
	}
}
