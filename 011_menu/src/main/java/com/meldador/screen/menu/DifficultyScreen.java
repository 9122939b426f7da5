/*
 * Shows a four-row menu and records the chosen row in the shared game profile. The constructor
 * fixes the labels and two id arrays, and show hands them to a fresh MenuController along with
 * header and footer texts. On a confirm key, the selected row sets profile.challenge and
 * profile.section, then runs its own action. hide undoes show's texts and elements and calls
 * Game.finishScreen. onLeft and onRight branch on profile.section.
 */
package com.meldador.screen.menu;

import com.meldador.core.Game;
import com.meldador.screen.MenuController;

public final class DifficultyScreen extends Screen {
	private Game game;

	private String[] labels;

	private byte count;
	private byte altCount;

	private short[] ids;
	private short[] altIds;

	public DifficultyScreen(Game game) {
		this.game = game;
		kind = 8;
		// altCount comes from slot 0 of property 936 and sizes ids. Slots 0 to 3 are written
		// unconditionally, so the property must be at least 4; a fifth id is added only when it is
		// above 4.
		altCount = (byte) game.getProperty((short) 936, (byte) 0);
		count = 4;

		labels = new String[count];
		labels[0] = game.texts[432];
		labels[1] = game.texts[232];
		labels[2] = game.texts[379];
		labels[3] = game.texts[325];

		ids = new short[altCount];
		ids[0] = 938;
		ids[1] = 939;
		ids[2] = 940;
		ids[3] = 941;

		if (altCount > 4) {
			ids[4] = 942;
		}

		altIds = new short[2];
		altIds[0] = 926;
		altIds[1] = 931;

		menu = new MenuController(game);
	}

	public final void show() {
		// altCount and count are passed separately, so the id array can be longer than the four
		// labels.
		menu.setItems(altCount, labels, ids, count, altIds);
		game.setText(758, game.texts[231]);
		game.showElement((short) 851);
		game.showElement((short) 915);
		game.runAction((short) 923);
		game.setText(760, this.game.texts[3]);
		game.setText(761, this.game.texts[19]);
	}

	public final void hide() {
		game.setText(758, "");
		game.stopAction((short) 923);
		game.hideElement((short) 851);
		game.hideElement((short) 915);
		game.setText(760, " ");
		game.setText(761, " ");

		Game.finishScreen();
	}

	public final void onKey(int keyCode) {
		int selected;

		switch (keyCode) {
		case 16384:
		case 536870912:
			menu.selectPrevious();
			break;
		case 131072:
		case 8388608:
		case 67108864:
			// Each row sets both profile fields before its action runs. Only row 0 turns challenge
			// on, and only row 2 sets section to 0. Any other selection falls into the empty
			// default and nothing happens.
			selected = menu.getSelected();

			switch (selected) {
			case 0:
				game.profile.challenge = true;
				game.profile.section = 1;
				game.runAction((short) 10);
				break;
			case 1:
				game.profile.challenge = false;
				game.profile.section = 1;
				game.runAction((short) 19);
				break;
			case 2:
				game.profile.challenge = false;
				game.profile.section = 0;
				game.runAction((short) 41);
				break;
			case 3:
				game.profile.challenge = false;
				game.profile.section = 1;
				game.runAction((short) 31);
				break;
			default:
			}
			break;
		case 1048576:
		case 1073741824:
			menu.selectNext();
			break;
		default:
		}
	}

	public final void onLeft() {
		int where;
		where = game.profile.section;
		// At section 0, onLeft also moves section to 1, so a second call takes the 921 branch;
		// onRight never changes section.
		if (where == 0) {
			game.runAction((short) 1060);
			game.profile.section = 1;
		} else if (where == 1) {
			game.runAction((short) 921);
		}
	}

	public final void onRight() {
		int where;
		where = game.profile.section;
		if (where == 0) {
			game.runAction((short) 1059);
		} else if (where == 1) {
			game.runAction((short) 917);
		}
	}
}
