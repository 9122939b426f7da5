/*
 * Runs a list screen whose behaviour depends on host.state.kind, read once in the constructor. For
 * kind 28, elements 747 and 749 are shown and a cyclable choice is displayed; other kinds hide
 * them. Kind 36 opens an ItemPicker panel and every other kind opens an Overlay. The constructor
 * fixes the label and value ids, initLayout builds a fresh ListMenu, and enter fills the texts and
 * opens the panel. submit fills the list from labels, values and filled. Key presses cycle
 * host.state.level and, for kind 28, host.state.choiceIndex, and each change rebuilds the screen
 * through rebuild.
 */
package com.meldador.screens;

import com.meldador.engine.GameCanvas;
import com.meldador.game.ListMenu;
import com.meldador.widgets.ItemPicker;
import com.meldador.widgets.Overlay;

public final class CarouselScreen extends BaseState {

	private GameCanvas host;
	private int variant;
	private byte itemCount;
	public String[] labels;
	public String[] values;
    private short[] labelIds;
    private short[] valueIds;
	public byte filled;
	private Overlay overlay;
	private ItemPicker pickerView;

	public CarouselScreen(GameCanvas host) {
		this.host = host;

		// Kind 28 maps to screen id 19, and every other kind maps to 18.
		variant = this.host.state.kind;
		if(variant == 28) {
			screenId = 19;
		} else {
			screenId = 18;
		}

		// Indices 0 to 9 are always written, so the count read from 746 must be at least 10. Slots
		// 10 and 11 are filled only for counts of 11 and 12, and a count above 12 leaves the extra
		// ids at zero.
		itemCount = (byte)this.host.readValue((short) 746, (byte) 0);
		labelIds = new short[itemCount];
		labelIds[0] = 760;
		labelIds[1] = 763;
		labelIds[2] = 766;
		labelIds[3] = 769;
		labelIds[4] = 772;
		labelIds[5] = 775;
		labelIds[6] = 778;
		labelIds[7] = 781;
		labelIds[8] = 784;
		labelIds[9] = 787;
		if(itemCount >= 11) {
			labelIds[10] = 790;
		}
		if(itemCount >= 12) {
			labelIds[11] = 793;
		}

		valueIds = new short[itemCount];
		valueIds[0] = 761;
		valueIds[1] = 764;
		valueIds[2] = 767;
		valueIds[3] = 770;
		valueIds[4] = 773;
		valueIds[5] = 776;
		valueIds[6] = 779;
		valueIds[7] = 782;
		valueIds[8] = 785;
		valueIds[9] = 788;
		if(itemCount >= 11) {
			valueIds[10] = 791;
		}
		if(itemCount >= 12) {
			valueIds[11] = 794;
		}

		labels = null;
		values = null;

		listView = null;
		initLayout();

		// Level is reset after initLayout, so enter starts on the default level text,
		// strings[240].
		this.host.state.level = 0;

		overlay = null;
		pickerView = null;
	}

	private void initLayout() {
		short firstIndex;
		int count;
		short lastIndex;

		listView = new ListMenu(host);

		listView.setHighlightColor(175, 247, 104);
		listView.setDimColor(128, 128, 128);

		firstIndex = host.readValue((short) 752, (byte) 0);
		lastIndex = host.readValue((short) 752, (byte) 1);
		// The visible range spans the two values read from 752; for example, 3 and 9 give a count
		// of 6.
		count = lastIndex - firstIndex;
		listView.setRange((short) 751, count, (short) 753, (short) 754);
		host.goTo((short) 753);
	}

	public final void enter() {
		host.refresh();

		// Kind 28 labels 695 with the current choice, so choiceIndex must lie within
		// host.state.choices.
		if(variant == 28) {
			host.setText(695, host.state.choices[host.state.choiceIndex]);
			host.show((short) 747);
			host.show((short) 749);
		} else {
			host.setText(695, host.strings[379]);
			host.hide((short) 747);
			host.hide((short) 749);
		}

		// Levels 1 to 3 pick strings 243 down to 241, and 0 or any other value falls back to
		// strings[240].
		switch(host.state.level) {
			case 1:
				host.setText(723, host.strings[243]);
				break;

			case 2:
				host.setText(723, host.strings[242]);
				break;

			case 3:
				host.setText(723, host.strings[241]);
				break;

			default: host.setText(723, host.strings[240]);
				break;
		}

		host.setText(721, host.strings[234]);
		host.setText(722, host.strings[19]);
		host.hide((short) 722);

		host.setText(720, host.strings[235]);
		host.show((short) 795);

		// Exactly one panel is created per enter, and leave and rebuild null whichever one is set.
		if(variant == 36) {
			pickerView = new ItemPicker(host);
		} else {
			overlay = new Overlay(host);
		}

		host.state.panelOpen = true;

		host.show((short) 745);
		host.goTo((short) 753);
	}

	public final void leave() {

		if(overlay != null) {
			overlay = null;
			host.closePanel();
			host.state.release();
		}

		if(pickerView != null) {
			pickerView = null;
			host.closePanel();
			host.state.release();
		}

		host.closePanel();
		host.state.panelOpen = false;

		host.hide((short) 745);
		GameCanvas.clearKeys();
	}

	public final void submit() {
		host.closePanel();
		host.state.panelOpen = false;

		// A positive filled below 20 charges 20 - filled credit, so 15 costs 5 and 20 or more
		// costs nothing; the list is then populated with the filled entries and their values. With
		// nothing filled, only kind 28 charges the full 20 and shows strings[239].
		if(filled > 0) {
			if(filled < 20) {
				host.state.credit -= 20 - filled;
			}

			host.hide((short) 795);
			listView.populate(itemCount, labels, labelIds, filled, null);
			listView.setValues(values, valueIds);
			host.show((short) 758);
			host.setText(722, host.strings[19]);
		} else {
			if(variant == 28) {
				host.state.credit -= 20;
				host.setText(720, host.strings[239]);
			}
		}

		host.show((short) 722);
	}

	public final void cancel() {
		host.closePanel();
		host.state.panelOpen = false;

		host.setText(720, host.strings[238]);
		host.show((short) 722);
	}

	public final void onKeyPressed(int key) {

		switch(key) {
			// These two codes move the highlight up, and the pair handled further down moves it
			// down.
			case 16384:
			case 536870912:
				listView.moveUp();
				return;

			case 65536:
			case 134217728:

				// choiceIndex wraps around choiceCount: with 5 choices, 4 advances to 0, and on
				// the opposite pair of codes 0 steps back to 4. Other kinds reach break without
				// doing anything.
				if(variant == 28) {
					host.state.choiceIndex++;
					if(host.state.choiceIndex >= host.state.choiceCount) {
						host.state.choiceIndex = 0;
					}

					rebuild();
					return;
				}

				break;

			case 131072:
			case 8388608:
			case 67108864:

				// Level cycles through 0 to 3: from 3 the increment reaches 4 and wraps to 0.
				host.state.level++;
				if(host.state.level == 4) {
					host.state.level = 0;
				}

				rebuild();
				return;

			case 262144:
			case 268435456:

				if(variant == 28) {
					host.state.choiceIndex--;
					if(host.state.choiceIndex < 0) {
						host.state.choiceIndex = host.state.choiceCount - 1;
					}

					rebuild();
					return;
				}

				break;

			case 1048576:
			case 1073741824:
				listView.moveDown();
				return;

			case 16777216:

				// The state is released only while a panel is open. Kind 28 then goes to 19, kind
				// 36 to 18, and any other kind stays put.
				if(host.state.panelOpen) {
					host.state.release();
				}

				host.state.selection = 0;

				if(variant == 28) {
					host.goTo((short) 19);
					return;
				}

				if(variant == 36) {
					host.goTo((short) 18);
				}

				break;

			default: break;
		}
	}

	/**
	 * Each open panel is closed and its state released before enter creates a new one. Labels and
	 * values are dropped along with the list, then initLayout runs before enter, which focuses the
	 * 753 range that initLayout sets up.
	 */
	private void rebuild() {

		if(overlay != null) {
			overlay = null;
			host.closePanel();
			host.state.release();
		}

		if(pickerView != null) {
			pickerView = null;
			host.closePanel();
			host.state.release();
		}

		if(listView != null) {
			listView = null;
		}

		if(labels != null) {
			labels = null;
		}

		if(values != null) {
			values = null;
		}

		initLayout();
		enter();
	}

	/**
	 * Only selection 0 moves focus: to 1138 on up and to 1137 on down.
	 */
	public final void onUp() {
		switch(host.state.selection) {
			case 0:
				host.goTo((short) 1138);
				break;

			default: break;
		}
	}

	public final void onDown() {
		switch(host.state.selection) {
			case 0:
				host.goTo((short) 1137);
				break;

			default: break;
		}
	}
}
