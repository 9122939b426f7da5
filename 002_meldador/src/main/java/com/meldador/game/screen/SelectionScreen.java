/*
 * Runs a two-step pick from a list described by the public fields names, values and selectCount,
 * while a MessageWindow and later a PopupWindow are shown. While state.windowOpen is true, select
 * keys are ignored. openMenu closes the window and shows the list, or shows the empty-list message
 * when selectCount is not positive. The first select stores the highlighted index and sets
 * pending; the second opens a PopupWindow for values[selected] and clears both.
 */
package com.meldador.game.screen;

import com.meldador.view.MessageWindow;
import com.meldador.view.PopupWindow;
import com.meldador.core.GameContext;
import com.meldador.ui.ActionMenu;
import com.meldador.ui.ChoiceBuffer;

public final class SelectionScreen extends BaseScreen {
	private GameContext engine;
	private MessageWindow messageWindow;
	private PopupWindow popup;
	public String[] names;
	public int[] values;
	private ChoiceBuffer choices;
	private boolean pending;
	public byte selectCount;
	private byte itemCount;
	private int selected;
	private short[] optionIds;
	private short[] optionValues;

	public SelectionScreen(GameContext e) {
		engine = e;
		nextScreen = 17;
		messageWindow = null;
		popup = null;
		values = null;
		choices = new ChoiceBuffer();
		// selected = -1 means nothing is chosen. selectCount starts at -1, so the list keys do
		// nothing until it is above zero.
		selected = -1;
		pending = false;
		selectCount = -1;
		itemCount = (byte) engine.readValue((short) 961, (byte) 0);
		optionIds = new short[itemCount];
		optionIds[0] = 963;
		optionIds[1] = 964;
		optionIds[2] = 965;
		optionIds[3] = 966;
		if (itemCount > 4) {
			optionIds[4] = 967;
		}
		optionValues = new short[2];
		optionValues[0] = 951;
		optionValues[1] = 956;
		// The menu is created in onEnter rather than here, so openMenu and the list keys depend on
		// onEnter having run first.
		menu = null;
	}

	public final void onEnter() {
		engine.setText(758, engine.texts[348]);
		engine.setText(760, " ");
		engine.setText(761, engine.texts[19]);
		engine.show((short) 879);
		engine.show((short) 880);
		engine.setText(759, engine.texts[322]);
		engine.show((short) 864);
		engine.show((short) 877);
		engine.openWindow();
		messageWindow = new MessageWindow(engine);
		// windowOpen stays true until openMenu, showHint or showNoItems clears it, and onKey
		// ignores select keys in the meantime.
		engine.state.windowOpen = true;
		SelectionScreen self = this;
		self.menu = new ActionMenu(self.engine);
		self.menu.setHighlightColor(255, 255, 0);
		self.menu.setShadeColor(128, 128, 128);
	}

	public final void onExit() {
		// The window is closed and the state reset only while a MessageWindow is still held;
		// openMenu drops that reference, so later exits skip this step.
		if (messageWindow != null) {
			engine.closeWindow();
			messageWindow = null;
			engine.state.reset();
		}
		engine.setText(758, "");
		engine.stopEvent((short) 948);
		engine.hide((short) 864);
		engine.hide((short) 940);
		engine.setText(760, " ");
		engine.setText(761, " ");
		engine.sendEvent((short) 1031);
		engine.hide((short) 877);
		GameContext.releaseScreen();
	}

	public final void onKey(int keys) {
		switch (keys) {
		case 16384:
		case 536870912:
			if (selectCount > 0) {
				menu.selectPrevious();
			}
			return;
		case 1048576:
		case 1073741824:
			if (selectCount > 0) {
				menu.selectNext();
			}
			return;
		case 131072:
		case 8388608:
		case 67108864:
			if (!engine.state.windowOpen) {
				// Example: with entry 2 highlighted, the first select sets selected to 2 and
				// pending to true. The second select opens a PopupWindow with values[2] and sets
				// windowOpen, then resets selected to -1 and pending to false.
				if (!pending && selected == -1 && selectCount > 0) {
					selected = menu.getSelected();
					pending = true;
					engine.setText(761, engine.texts[347]);
					engine.setText(384, engine.texts[349]);
					engine.sendEvent((short) 1030);
				} else if (selected != -1 && pending) {
					engine.setText(760, " ");
					engine.setText(761, " ");
					engine.setText(384, engine.texts[351]);
					popup = new PopupWindow(engine, choices, values[selected]);
					engine.state.windowOpen = true;
					selected = -1;
					pending = false;
				}
			}
			return;
		case 16777216:
		case 33554432:
			// With no choice pending, these keys reset the state and leave with mode 1 and event
			// 17. With a choice pending, they cancel it and restore the hints, showing texts[350]
			// only when the list is non-empty.
			if (!pending) {
				engine.state.reset();
				engine.state.transitionMode = 1;
				engine.sendEvent((short) 17);
			} else if (pending) {
				if (selectCount > 0) {
					engine.setText(760, engine.texts[350]);
				} else {
					engine.setText(760, " ");
				}
				engine.setText(761, engine.texts[19]);
				engine.sendEvent((short) 1031);
				pending = false;
				selected = -1;
			}
			return;
		}
	}

	// Chiude la finestra e mostra l'elenco, oppure il messaggio di elenco vuoto
	public final void openMenu() {
		engine.closeWindow();
		engine.state.windowOpen = false;
		if (selectCount > 0) {
			// Any earlier half-made choice is cleared before menu.setup loads the new names.
			pending = false;
			selected = -1;
			menu.setup(itemCount, names, optionIds, selectCount, optionValues);
			engine.setText(760, engine.texts[350]);
			engine.setText(761, engine.texts[19]);
			engine.hide((short) 877);
			engine.sendEvent((short) 1031);
			engine.show((short) 940);
			engine.sendEvent((short) 948);
		} else {
			pending = false;
			selected = -1;
			engine.sendEvent((short) 1031);
			showNoItems();
		}
		// Dropping messageWindow keeps onExit from closing the window and resetting the state a
		// second time.
		if (messageWindow != null) {
			messageWindow = null;
		}
		if (popup != null) {
			popup = null;
		}
	}

	/**
	 * Closes the window and changes the header and hint texts without touching the menu or any
	 * pending choice.
	 */
	public final void showHint() {
		engine.closeWindow();
		engine.state.windowOpen = false;
		engine.setText(759, engine.texts[324]);
		engine.setText(760, " ");
		engine.setText(761, engine.texts[19]);
	}

	/**
	 * Hides the list area and shows texts[327] in its place.
	 */
	public final void showNoItems() {
		engine.closeWindow();
		engine.state.windowOpen = false;
		engine.hide((short) 940);
		engine.sendEvent((short) 1031);
		engine.setText(759, engine.texts[327]);
		engine.show((short) 877);
		engine.setText(760, " ");
		engine.setText(761, engine.texts[19]);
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
