/*
 * Shows a scrolling window over 23 achievements. enter() sizes the window from property 1111,
 * binds a title, progress and count component to each row, fills the rows through refreshRows()
 * and computes the per-row scroll step. onEvent() moves offset by one row with wrap-around, moves
 * the scroll indicator and refills the rows. Each row index plus offset selects an entry of
 * AchievementData.order, and that value is both tested against unlockedMask and used to pick the
 * row's title and texts.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.game.poker.AchievementData;

public final class AchievementScreen extends GameScreen {

	private GameEngine table;

	private AchievementData achievementList;

	/**
	 * Index into achievementList.order of the first visible row, kept between 0 and 23 minus
	 * visibleCount.
	 */
	private int offset;

	private byte visibleCount;

	private short[] titleIds;
	private short[] valueIds;
	private short[] countIds;

	private int step;

	public AchievementScreen(GameEngine engine) {
		table = engine;
		messageId = 21;

		achievementList = new AchievementData(table);
	}

	@Override
	public void enter() {
		offset = 0;
		// The first three row ids below are assigned unconditionally, so this property must give
		// at least three rows; a fourth and fifth row are bound only when it gives more.
		visibleCount = (byte) table.getProperty((short) 1111, (byte) 0);
		titleIds = new short[visibleCount];
		titleIds[0] = 1114;
		titleIds[1] = 1117;
		titleIds[2] = 1120;
		if (visibleCount > 3) {
			titleIds[3] = 1123;
		}
		if (visibleCount > 4) {
			titleIds[4] = 1126;
		}

		valueIds = new short[visibleCount];
		valueIds[0] = 783;
		valueIds[1] = 785;
		valueIds[2] = 787;
		if (visibleCount > 3) {
			valueIds[3] = 789;
		}
		if (visibleCount > 4) {
			valueIds[4] = 791;
		}

		countIds = new short[visibleCount];
		countIds[0] = 784;
		countIds[1] = 786;
		countIds[2] = 788;
		if (visibleCount > 3) {
			countIds[3] = 790;
		}
		if (visibleCount > 4) {
			countIds[4] = 792;
		}
		refreshRows();

		table.setText(724, table.texts[316]);
		table.hide((short) 853);
		table.setText(727, table.texts[19]);
		table.show((short) 854);
		table.show((short) 848);
		table.show((short) 1110);

		// scroll distance per row over the 23 achievements
		short scrollMinY = table.getProperty((short) 857, (byte) 0);
		short scrollMaxY = table.getProperty((short) 857, (byte) 1);
		// The scroll range is split over the number of positions the window can move. Example: min
		// 100, max 280 and five rows give 180 / 18 = 10 per row.
		step = (scrollMaxY - scrollMinY) / (23 - visibleCount);
		table.trigger((short) 858);
	}

	@Override
	public void exit() {
		table.hide((short) 853);
		table.hide((short) 854);
		table.hide((short) 848);
		table.hide((short) 1110);
		GameEngine.leaveScreen();
	}

	private void refreshRows() {
		// Each order value is a single bit, as the switch cases show, so ANDing it with
		// unlockedMask tests just that achievement; count and progress texts are filled for locked
		// and unlocked rows alike.
		for (byte i = 0; i < visibleCount; i++) {

			// get the achievement by offset
			int achievement = achievementList.order[i + offset];

			// was this achievement achieved?
			boolean achieved = (achievementList.unlockedMask & (achievementList.order[(i + offset)])) != 0;

			if (achieved) {
				table.show((short) titleIds[i]);

				// set title
				String str_key = null;
				// All ten bits from 1 to 512 share the "tourney_complete" key, as does any value
				// not listed.
				switch (achievement) {
				case 1:
				case 2:
				case 4:
				case 8:
				case 16:
				case 32:
				case 64:
				case 128:
				case 256:
				case 512:
					str_key = "tourney_complete";
					break;
				case 1024:
					str_key = "the_champ";
					break;
				case 2048:
					str_key = "the_master";
					break;
				case 4096:
					str_key = "big_spender";
					break;
				case 8192:
					str_key = "bad_beat";
					break;
				case 16384:
					str_key = "really_bad_beat";
					break;
				case 32768:
					str_key = "stone_face";
					break;
				case 65536:
					str_key = "switchboard";
					break;
				case 131072:
					str_key = "loose_cannon";
					break;
				case 262144:
					str_key = "bully";
					break;
				case 524288:
					str_key = "hot_streak";
					break;
				case 1048576:
					str_key = "call_station";
					break;
				case 2097152:
					str_key = "all_comers";
					break;
				case 4194304:
					str_key = "reckless";
					break;
				case 8388608:
					str_key = "over_achiever";
					break;
				default:
					str_key = "tourney_complete";
					break;
				}
				// Locked rows stay visible too; only their title changes, to "Locked".
				table.setText(titleIds[i], str_key);
			} else {
				// not achieved
				table.show((short) titleIds[i]);

				// set locked title
				table.setText(titleIds[i], "Locked");
			}

			// set count
			table.setText(countIds[i], table.texts[AchievementData.countTextId(achievement)]);

			// set progress
			table.setText(valueIds[i], table.texts[AchievementData.progressTextId(achievement)]);
		}
	}

	@Override
	public void onEvent(int key) {
		switch (key) {
		case 16384:
		case 536870912:
			offset++;
			// Example with five rows: the last window starts at 18. Moving from 17 to 18 fires
			// 859, and moving from 18 to 19 wraps to 0 and fires 858, the same trigger enter()
			// fires for the start position. Only moves between these ends shift slot 3 of
			// component 856 by step.
			if (offset + visibleCount > 23) {
				offset = 0;
				table.trigger((short) 858);
			} else if (offset + visibleCount == 23) {
				table.trigger((short) 859);
			} else {
				table.componentData[table.componentIndex(856) + 3] += step;
			}
			refreshRows();
			return;
		case 1048576:
		case 1073741824:
			offset--;
			// Upward mirror: going below 0 jumps to the last window with 859, reaching 0 fires
			// 858, and other moves subtract step.
			if (offset < 0) {
				offset = 23 - visibleCount;
				table.trigger((short) 859);
			} else if (offset == 0) {
				table.trigger((short) 858);
			} else {
				table.componentData[table.componentIndex(856) + 3] -= step;
			}
			refreshRows();
			break;
		default:
			break;
		}
	}

	@Override
	public void selectPrevious() {
		// Only secondaryMenuIds 0 fires a trigger here.
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1155);
			break;
		}
	}

	@Override
	public void selectNext() {
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1154);
			break;
		}
	}
}
