/*
 * Shows the list of up to ten play categories and works out how many of them the player has
 * unlocked, using the bit flags in the game state and, from the fourth entry on, the player's chip
 * count. enter() hands the labels, layout codes and that count to a ScrollMenu. The first confirm
 * builds a StatsRecord and a BetRecord from two data rows for the chosen entry, stores them in the
 * game state and opens a summary panel (item 998), setting busy. A second confirm charges the
 * entry fee and runs the start event, or the short-of-chips event. A back press while busy closes
 * the panel.
 */
package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.board.records.BetRecord;
import com.meldador.board.records.ChipLevels;
import com.meldador.board.records.StatsRecord;
import com.meldador.core.AppFlags;
import com.meldador.core.GameContext;

final public class CategoryScreen extends MenuScreen {

	private byte size;
	private byte count;
	/**
	 * Number of entries that passed their unlock test, not the index of the last one. It is passed
	 * to the menu as its selectable bound.
	 */
	private byte unlockedCount;
	private String[] labels;
	private short[] codes;
	private short[] values;
	private GameContext game;
	/**
	 * True while the summary panel is open. It turns the next confirm into "pay and start" and the
	 * next back press into "close panel".
	 */
	private boolean busy = false;

	public CategoryScreen(GameContext context) {

		this.game = context;

		parentScreen = 0xe;

		// The entry count comes from the third byte of resource block 659. Only indices 0 to 9 get
		// a label, so any larger count leaves the extra labels null.
		count = (byte) game.resources[game.resourceOffset(659) + 2];

		labels = new String[count];

		final int highestCategory = game.state.unlockedCategories;
		final int playerCurrentChips = game.state.chips;
		unlockedCount = 0;
		for (int i = 0; i < count; i++) {
			switch (i) {
			case 0:
				labels[i] = game.texts[0x80];
				unlockedCount++;
				break;

			case 1:
				labels[i] = game.texts[0x81];
				// Each flag test is true only when that one bit is set. For example, flags 0b101
				// unlock entry 1 but not entry 2.
				if ((highestCategory & 1) >= 1) {
					unlockedCount++;
				}
				break;
			case 2:
				labels[i] = game.texts[0x82];
				if ((highestCategory & 2) >= 2) {
					unlockedCount++;
				}
				break;
			case 3:
				labels[i] = game.texts[0x83];
				// The chip threshold is column 4 of the same row that keyPressed later reads as
				// this category's entry fee, scaled by 250. The player must already hold the fee:
				// a stored 8 means at least 2000 chips.
				if ((playerCurrentChips >= game.readValue((short) 666, (byte) 4) * 250)
						&& ((highestCategory & 4) >= 4)) {
					unlockedCount++;
				}
				break;
			case 4:
				labels[i] = game.texts[0x84];
				if ((playerCurrentChips >= game.readValue((short) 668, (byte) 4) * 250)
						&& ((highestCategory & 8) >= 8)) {
					unlockedCount++;
				}
				break;
			case 5:
				labels[i] = game.texts[0x85];
				if ((playerCurrentChips >= game.readValue((short) 670, (byte) 4) * 250)
						&& ((highestCategory & 0x10) >= 16)) {
					unlockedCount++;
				}
				break;
			case 6:
				labels[i] = game.texts[0x86];
				if ((playerCurrentChips >= game.readValue((short) 672, (byte) 4) * 250)
						&& ((highestCategory & 0x20) >= 32)) {
					unlockedCount++;
				}
				break;
			case 7:
				labels[i] = game.texts[0x87];
				if ((playerCurrentChips >= game.readValue((short) 674, (byte) 4) * 250)
						&& ((highestCategory & 0x40) >= 64)) {
					unlockedCount++;
				}
				break;
			case 8:
				labels[i] = game.texts[0x88];
				if ((playerCurrentChips >= game.readValue((short) 676, (byte) 4) * 250)
						&& ((highestCategory & 0x80) >= 128)) {
					unlockedCount++;
				}
				break;
			case 9:
				labels[i] = game.texts[0x89];
				if ((playerCurrentChips >= game.readValue((short) 678, (byte) 4) * 250)
						&& ((highestCategory & 0x100) >= 256)) {
					unlockedCount++;
				}
				break;
			}
		}
		// Demo mode overrides the count computed above, so only the first entry stays selectable.
		if (AppFlags.demoMode)
			unlockedCount = 1;

		size = (byte) (game.readValue((short) 990, (byte) 0x0));

		// Indices 0 to 3 are written unconditionally, so the value read from row 990 must be at
		// least 4.
		codes = new short[size];
		codes[0x0] = 992;
		codes[0x1] = 993;
		codes[0x2] = 994;
		codes[0x3] = 995;

		if (size > 4) {
			codes[0x4] = 996;
		}

		values = new short[2];
		values[0] = 980;
		values[1] = 985;

		list = new ScrollMenu(game);
		// Selection stops at the list ends instead of wrapping around.
		list.wrap = false;
	}

	@Override
	public void enter() {
		list.setup(size, labels, codes, count, values);
		list.setSelectableFrom(unlockedCount);
		// The disabled mask comes straight from the game state and is applied on top of the
		// selectable bound.
		list.disabledMask = game.state.disabledCategories;
		list.draw();

		game.setText(758, game.texts[0xbe]);

		game.showItem((short) 881);
		game.showItem((short) 969);
		game.runEvent((short) 977);

		game.setText(760, game.texts[0x3]);
		game.setText(761, game.texts[0x13]);
	}

	@Override
	public void leave() {
		game.setText(758, "");
		game.stopEvent((short) 977);

		game.hideItem((short) 881);
		game.hideItem((short) 969);
		game.setText(760, " ");
		game.setText(761, " ");
		// The summary panel is hidden here too, so leaving while busy does not leave it on screen.
		game.hideItem((short) 998);
		AppFlags.reset();
	}

	@Override
	public void keyPressed(int key) {
		switch (key) {
		case 16384:
		case 536870912:
			// While the summary panel is open, navigation keys fall through to the break and do
			// nothing.
			if (!busy) {
				list.selectPrevious();
				return;
			}
			break;

		case 131072:
		case 8388608:
		case 67108864:
			if (!busy) {
				int selected = list.getSelected();
				// A result of -1 means no entry is selected, so nothing is opened and the key is
				// ignored.
				if (selected != -1) {
					busy = true;
					StatsRecord record = new StatsRecord(game);
					BetRecord bet = new BetRecord(game);
					bet.active = false;
					bet.kind = 2;
					int infoRow = 0;
					int statsRow = 0;
					int titleIndex = 128;
					// Each category uses the consecutive pair of rows 660+2n and 661+2n and the
					// title text 128+n. Category 4, for example, uses rows 668 and 669 and title
					// 132.
					switch (selected) {
					case 0:
						infoRow = 660;
						statsRow = 661;
						titleIndex = 128;
						break;
					case 1:
						infoRow = 662;
						statsRow = 663;
						titleIndex = 129;
						break;
					case 2:
						infoRow = 664;
						statsRow = 665;
						titleIndex = 130;
						break;
					case 3:
						infoRow = 666;
						statsRow = 667;
						titleIndex = 131;
						break;
					case 4:
						infoRow = 668;
						statsRow = 669;
						titleIndex = 132;
						break;
					case 5:
						infoRow = 670;
						statsRow = 671;
						titleIndex = 133;
						break;
					case 6:
						infoRow = 672;
						statsRow = 673;
						titleIndex = 134;
						break;
					case 7:
						infoRow = 674;
						statsRow = 675;
						titleIndex = 135;
						break;
					case 8:
						infoRow = 676;
						statsRow = 677;
						titleIndex = 136;
						break;
					case 9:
						infoRow = 678;
						statsRow = 679;
						titleIndex = 137;
						break;
					default:
						break;
					}
					record.id = (short) selected;
					game.readValue((short) infoRow, (byte) 0);
					record.opponent = game.readValue((short) infoRow, (byte) 1);
					record.table = game.readValue((short) infoRow, (byte) 2);
					// The stake level is 2·id−1 for id above 0, else 0. Category 3 gives level 5,
					// which indexes the min and max stake tables shown below.
					bet.stakeLevel = record.id > 0 ? (byte) ((record.id << 1) - 1) : (byte) 0;
					bet.table = (byte) record.table;
					game.readValue((short) infoRow, (byte) 3);
					// chip amounts are stored in units of 250
					record.entryFee = game.readValue((short) infoRow, (byte) 4) * 250;
					record.firstPrize = game.readValue((short) infoRow, (byte) 5) * 250;
					record.secondPrize = game.readValue((short) infoRow, (byte) 6) * 250;
					record.thirdPrize = game.readValue((short) infoRow, (byte) 7) * 250;
					record.fourthPrize = game.readValue((short) infoRow, (byte) 8) * 250;
					record.fifthPrize = game.readValue((short) infoRow, (byte) 9) * 250;
					record.rounds = game.readValue((short) statsRow, (byte) 0);
					record.handLimit = game.readValue((short) statsRow, (byte) 1);
					record.betMin = game.readValue((short) statsRow, (byte) 2);
					record.betMax = game.readValue((short) statsRow, (byte) 3);
					record.betStep = game.readValue((short) statsRow, (byte) 4);
					record.timeLimit = game.readValue((short) statsRow, (byte) 5);
					record.aiLevel = game.readValue((short) statsRow, (byte) 6);
					record.bonusChance = game.readValue((short) statsRow, (byte) 7);
					record.rewardRate = game.readValue((short) statsRow, (byte) 8);
					record.targetChips = game.readValue((short) statsRow, (byte) 9);
					if (game.state.category != null) {
						game.state.category = null;
					}
					// The new record replaces any earlier one in the shared state, and the fee
					// step below reads its id and entryFee.
					game.state.category = record;
					game.state.setBet(bet);
					game.setText(804, game.texts[titleIndex]);
					ChipLevels levels = new ChipLevels(game);
					game.setText(770, Integer.toString(record.rounds));
					game.setText(771, game.formatNumber(record.entryFee));
					game.setText(772, game.formatNumber(levels.minStakes[bet.stakeLevel]) + " / "
							+ game.formatNumber(levels.maxStakes[bet.stakeLevel]));
					game.setText(774, game.formatNumber(record.firstPrize));
					game.setText(775, game.formatNumber(record.secondPrize));
					game.setText(776, game.formatNumber(record.thirdPrize));
					game.showItem((short) 998);
					return;
				}
				break;
			}
			// no entry fee is charged when a saved record exists for this category
			if (GameContext.findSave(SavedGames.keyFor(game.state.category.id)) == null) {
				// Short of chips: the fee is not deducted, keyMode drops to 0 and event 16 runs
				// instead of the start event.
				if (game.state.chips < game.state.category.entryFee) {
					game.state.keyMode = 0;
					game.runEvent((short) 16);
					return;
				}
				game.state.chips -= game.state.category.entryFee;
				// The chip balance is saved right after the deduction, before the start event
				// runs.
				game.state.save();
			}
			game.state.keyMode = 0;
			game.runEvent((short) 15);
			return;

		case 1048576:
		case 1073741824:
			if (!busy) {
				list.selectNext();
				return;
			}
			break;

		case 16777216:
		case 33554432:
			if (!busy) {
				// With no panel open, back leaves the screen through event 14. Otherwise it only
				// closes the panel and stays on the list.
				game.state.keyMode = 1;
				game.runEvent((short) 14);
				return;
			}
			busy = false;
			game.state.keyMode = 1;
			game.hideItem((short) 998);
			break;

		default:
			break;
		}
	}

	@Override
	public void updateLeftKey() {
		int mode = game.state.keyMode;
		// Mode 0 runs event 1121 once and then switches to mode 1, so the next update uses event
		// 975.
		if (mode == 0) {
			game.runEvent((short) 1121);
			game.state.keyMode = 1;
			return;
		}
		if (mode == 1) {
			game.runEvent((short) 975);
		}
	}

	@Override
	public void updateRightKey() {
		int mode = game.state.keyMode;
		byte previous = game.state.previousScreen;
		if (mode == 0) {
			game.runEvent((short) 1120);
			// After event 1120, mode goes back to 1 unless the previous screen was 23 or 24. In
			// that case the mode stays 0.
			if (previous != 24 && previous != 23) {
				game.state.keyMode = 1;
				return;
			}
		} else if (mode == 1) {
			game.runEvent((short) 971);
		}
	}

}
