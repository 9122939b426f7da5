/*
 * Shows two toggles, or four when state.extended is set, with labels that reflect the current
 * boolean flags in state. A select key flips the highlighted flag, saves the state, rewrites that
 * label in place and calls menu.refresh. Another key sets transitionMode 1 and sends event 17.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.ui.ActionMenu;

public final class OptionsScreen extends BaseScreen {
	private GameContext engine;
	private byte itemCount;
	private short[] optionIds;
	private String[] labels;
	private byte activeCount;
	private short[] ids;

	public OptionsScreen(GameContext e) {
		engine = e;
		nextScreen = 17;
		// Must be at least 4 because four option ids are always filled.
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
		// activeCount is 2 or 4 and labels is sized to match, so labels[2] and labels[3] exist
		// only in extended mode.
		if (!engine.state.extended)
			activeCount = 2;
		else
			activeCount = 4;
		labels = new String[activeCount];
		if (engine.state.primaryOption)
			labels[0] = engine.texts[358];
		else
			labels[0] = engine.texts[359];
		if (engine.state.secondaryOption)
			labels[1] = engine.texts[360];
		else
			labels[1] = engine.texts[361];
		if (engine.state.extended) {
			if (engine.state.thirdOption)
				labels[2] = engine.texts[317];
			else
				labels[2] = engine.texts[318];
			if (engine.state.fourthOption)
				labels[3] = engine.texts[329];
			else
				labels[3] = engine.texts[330];
		}
		menu.setup(itemCount, labels, optionIds, activeCount, ids);
		engine.setText(758, engine.texts[357]);
		engine.show((short) 864);
		engine.show((short) 940);
		engine.sendEvent((short) 948);
		engine.setText(760, engine.texts[424]);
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
		int selection;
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
			switch ((selection = menu.getSelected())) {
			case 0:
				engine.state.primaryOption = !engine.state.primaryOption;
				// Switching primaryOption off also calls GameContext.primaryOptionOff; switching
				// it on makes no extra call.
				if (!engine.state.primaryOption) {
				    GameContext.primaryOptionOff();
				}
				// Each toggle saves at once, and onExit does not save, so nothing is lost by
				// leaving.
				engine.state.save();
				// The label is rebuilt from the new value; for example, going from true to false
				// picks texts[359]. It is written into the array given to menu.setup, and
				// menu.refresh follows.
				labels[0] = engine.state.primaryOption ? engine.texts[358] : engine.texts[359];
				menu.refresh();
				break;
			case 1:
				engine.state.secondaryOption = !engine.state.secondaryOption;
				engine.state.save();
				labels[1] = engine.state.secondaryOption ? engine.texts[360] : engine.texts[361];
				menu.refresh();
				break;
			case 2:
				// Indexes 2 and 3 exist only in extended mode, so without it these cases change
				// nothing.
				if (engine.state.extended) {
					engine.state.thirdOption = !engine.state.thirdOption;
					engine.state.save();
					labels[2] = engine.state.thirdOption ? engine.texts[317] : engine.texts[318];
					menu.refresh();
				}
				break;
			case 3:
				if (engine.state.extended) {
					engine.state.fourthOption = !engine.state.fourthOption;
					engine.state.save();
					labels[3] = engine.state.fourthOption ? engine.texts[329] : engine.texts[330];
					menu.refresh();
				}
				break;
			}
			return;
		case 16777216:
			// Setting mode 1 before event 17 makes onLeft and onRight send 946 and 942.
			engine.state.transitionMode = 1;
			engine.sendEvent((short) 17);
			return;
		}
	}

	public final void onLeft() {
		int o;
		// Only mode 1 sends an event; mode 0 does nothing here.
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
