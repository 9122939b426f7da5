/*
 * Lists the languages returned by GameUtil.listLanguages as a menu. On a select key it applies the
 * chosen language and moves to screen 34 when secondaryOption is set, or to screen 0 otherwise,
 * through state.applyScreen. The language id array is a static field of GameUtil: onEnter fills
 * it, onKey reads it, and onExit calls GameUtil.release.
 */
package com.meldador.game.screen;

import com.meldador.OMApp;
import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;
import com.meldador.ui.ActionMenu;

public final class LanguageScreen extends BaseScreen {
	private GameContext engine;
	private String[] labels;
	private byte itemCount;
	private short[] optionIds;
	private byte count;
	private short[] ids;

	public LanguageScreen(GameContext e) {
		engine = e;
		nextScreen = -1;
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
		// Refreshed on every entry. Each id serves both as the index into nameTable[0] for its
		// label and as the value passed to setLanguage.
		GameUtil.languageIds = GameUtil.listLanguages(OMApp.instance);
		count = (byte) GameUtil.languageIds.length;
		labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = GameUtil.nameTable[0][GameUtil.languageIds[i]];
		}
		menu.setup(itemCount, labels, optionIds, count, ids);
		engine.setText(758, " ");
		engine.show((short) 864);
		engine.show((short) 940);
		engine.sendEvent((short) 948);
		engine.setText(760, "ok");
		engine.setText(761, " ");
		engine.hide((short) 880);
		engine.show((short) 879);
	}

	public final void onExit() {
		engine.setText(758, "");
		engine.stopEvent((short) 948);
		engine.hide((short) 864);
		engine.hide((short) 940);
		engine.setText(760, " ");
		engine.setText(761, " ");
		GameUtil.release();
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
			// The same index j selects both the label shown and the language id applied, because
			// both arrays share one order.
			engine.setLanguage(GameUtil.languageIds[j]);
			if (engine.state.secondaryOption) {
				engine.state.screenId = 34;
				engine.state.applyScreen();
			} else {
				engine.state.screenId = 0;
				engine.state.applyScreen();
			}
			return;
		}
	}

	public final void onLeft() {
		// Resets transitionMode to 0 in the shared state; with mode 0 the test below sends 1085.
		engine.state.transitionMode = 0;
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
		// Resets transitionMode to 0, so the test below sends 1084.
		engine.state.transitionMode = 0;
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
