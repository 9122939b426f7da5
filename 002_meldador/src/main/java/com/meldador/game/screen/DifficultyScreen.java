/*
 * Builds a menu of three or four entries, depending on state.extended, each paired with an event
 * id in targets. Up and down keys move the highlight, and a select key sends the highlighted
 * entry's event. onEnter rebuilds labels and targets on every visit, so a change to extended
 * between visits shows up.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.ui.ActionMenu;

public final class DifficultyScreen extends BaseScreen {
	private byte itemCount;
	private GameContext engine;
	private String[] labels;
	private short[] targets;
	private short[] optionIds;
	private byte count;
	private short[] ids;

	public DifficultyScreen(GameContext e) {
		engine = e;
		nextScreen = 8;
		// readValue(961) sets the number of option slots. It must be at least 4, because four ids
		// are always filled; the fifth is filled only when there is room.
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
		if (!engine.state.extended) {
			count = 4;
		} else {
			count = 5;
		}
		// count ends as 3 or 4. For example, extended gives 5 - 1 = 4 entries with targets 6, 7,
		// 34 and 35, while basic mode gives 6, 7 and 35.
		count--;
		labels = new String[count];
		targets = new short[count];
		labels[0] = engine.texts[219];
		targets[0] = 6;
		labels[1] = engine.texts[220];
		targets[1] = 7;
		if (!engine.state.extended) {
			labels[2] = engine.texts[357];
			targets[2] = 35;
		} else {
			labels[2] = engine.texts[348];
			targets[2] = (short) 34;
			labels[3] = engine.texts[357];
			targets[3] = 35;
		}
		menu.setup(itemCount, labels, optionIds, count, ids);
		engine.setText(758, engine.texts[221]);
		engine.show((short) 864);
		engine.show((short) 940);
		engine.sendEvent((short) 948);
		engine.setText(760, engine.texts[3]);
		engine.setText(761, engine.texts[19]);
		engine.show((short) 880);
	}

	public final void onExit() {
		engine.setText(758, "");
		engine.stopEvent((short) 948);
		engine.hide((short) 864);
		engine.hide((short) 940);
		engine.setText(760, " ");
		engine.setText(761, " ");
		engine.hide((short) 969);
		GameContext.releaseScreen();
	}

	public final void onKey(int keys) {
		int j;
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
			j = menu.getSelected();
			// The selected index picks from targets, which is filled in the same order as labels.
			engine.sendEvent(targets[j]);
			return;
		}
	}

	public final void onLeft() {
		int o;
		// Only mode 1 sends an event here; mode 0 does nothing on this screen.
		if ((o = engine.state.transitionMode) != 0) {
			if (o == 1) {
				engine.sendEvent((short) 946);
			}
		}
	}

	public final void onRight() {
		int o;
		if ((o = engine.state.transitionMode) != 0) {
			if (o == 1) {
				engine.sendEvent((short) 942);
			}
		}
	}
}
