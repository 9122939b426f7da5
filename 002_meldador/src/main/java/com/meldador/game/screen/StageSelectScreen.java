/*
 * Builds the main list of destinations once, in the constructor, pairing each label with an event
 * id in actions; a select key sets transitionMode 1 and sends the chosen event. Which entries
 * appear depends on state.extended, GameUtil.restricted and GameUtil.hasExtraEntry. The
 * constructor also calls engine.prepareMenu and sets menuActive before building the list.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;
import com.meldador.ui.ActionMenu;

public final class StageSelectScreen extends BaseScreen {
	private GameContext engine;
	private byte itemCount;
	private short[] optionIds;
	private String[] labels;
	private byte count;
	private short[] ids;
	private short[] actions;

	public StageSelectScreen(GameContext e) {
		engine = e;
		engine.prepareMenu();
		engine.menuActive = true;
		nextScreen = -1;
		int i = 0;
		// The base of 5 covers one leading entry plus the four fixed ones, and each flag adds one.
		// For example, extended, not restricted and no extra entry gives 7 entries with actions
		// 18, 14, 21, 17, 42, 37 and 38.
		count = 5;
		if (engine.state.extended) {
			count++;
		}
		if (GameUtil.hasExtraEntry) {
			count++;
		}
		if (!GameUtil.restricted) {
			count++;
		}
		labels = new String[count];
		actions = new short[count];
		if (engine.state.extended) {
			labels[i] = engine.texts[6];
			actions[i++] = (short) 18;
			labels[i] = engine.texts[7];
		} else {
			labels[i] = engine.texts[805];
		}
		// Both branches end here, so whichever entry was labelled last gets action 14.
		actions[i++] = (short) 14;
		labels[i] = engine.texts[245];
		actions[i++] = (short) 21;
		labels[i] = engine.texts[221];
		actions[i++] = (short) 17;
		if (!GameUtil.restricted) {
			labels[i] = engine.texts[408];
			actions[i++] = (short) 42;
		}
		labels[i] = engine.texts[366];
		actions[i++] = (short) 37;
		labels[i] = engine.texts[367];
		actions[i++] = (short) 38;
		if (GameUtil.hasExtraEntry) {
			labels[i] = GameUtil.extraEntryLabel;
			// This is the last slot, so i is not advanced.
			actions[i] = (short) 48;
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
		menu.setup(itemCount, labels, optionIds, count, ids);
		engine.setText(758, engine.texts[8]);
		engine.show((short) 864);
		engine.show((short) 940);
		engine.sendEvent((short) 948);
		engine.setText(760, engine.texts[3]);
		engine.show((short) 879);
		engine.setText(761, engine.texts[430]);
		engine.show((short) 880);
		if (GameUtil.restricted) {
			engine.show((short) 868);
		}
	}

	public final void onExit() {
		engine.setText(758, "");
		engine.stopEvent((short) 948);
		engine.hide((short) 864);
		engine.hide((short) 940);
		engine.setText(760, " ");
		engine.setText(761, " ");
		engine.hide((short) 868);
		GameUtil.release();
	}

	public final void onKey(int keys) {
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
			int j = menu.getSelected();
			engine.state.transitionMode = 1;
			// Action 18 sets altMode and action 14 clears it; ShopScreen2 reads altMode to choose
			// between altCredits and credits.
			if (actions[j] == 18) {
				engine.state.altMode = true;
			} else if (actions[j] == 14) {
				engine.state.altMode = false;
			}
			engine.sendEvent(actions[j]);
			return;
		case 16777216:
			// This key sends event 50 without changing transitionMode.
			engine.sendEvent((short) 50);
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
			engine.sendEvent((short) 1085);
		}
	}

	public final void onRight() {
		int extra = engine.state.transitionMode;
		// While screenId is 38, the mode is forced to 0 in the shared state too, so 1084 is sent.
		if (engine.state.screenId == 38) {
			extra = 0;
			engine.state.transitionMode = 0;
		}
		if (extra != 0) {
			if (extra == 1) {
				engine.sendEvent((short) 942);
			}
		} else {
			engine.sendEvent((short) 1084);
		}
	}
}
