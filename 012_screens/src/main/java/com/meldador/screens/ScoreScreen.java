/*
 * Opens a ScoreList panel on entry and keeps a ListMenu with the same row and extra ids as the
 * options list. Confirm records a new entry at the current record's tier, then either charges for
 * it and goes to screen 9, or goes to 16 when chips fall short. submit closes the panel and swaps
 * the header texts, and leave closes any open panel and hides the views.
 */
package com.meldador.screens;

import com.meldador.engine.GameCanvas;
import com.meldador.game.ListMenu;
import com.meldador.game.scoring.Record;
import com.meldador.game.scoring.Scoring;
import com.meldador.widgets.ScoreList;

public final class ScoreScreen extends BaseState {

	public GameCanvas host;
	public String[] labels;
	public short[] ids;
	/**
	 * Confirm is ignored while this is 0 or below, as it is at the start.
	 */
	public byte selectedIndex = -1;
	public short[] extraIds;
	public byte itemCount;
	private ScoreList panel;
	public int[] values;

	public ScoreScreen(GameCanvas host) {
		this.host = host;
		screenId = 10;

		// The count at 1013 must be at least 4, and the fifth id is set only when the count is
		// above 4.
		itemCount = (byte)this.host.readValue((short)1013, (byte)0);
		ids = new short[itemCount];
		ids[0] = 1015;
		ids[1] = 1016;
		ids[2] = 1017;
		ids[3] = 1018;
		if(itemCount > 4) {
			ids[4] = 1019;
		}

		extraIds = new short[2];
		extraIds[0] = 1003;
		extraIds[1] = 1008;

		listView = new ListMenu(this.host);
		panel = null;
	}

	public final void enter() {
		host.refresh();

		host.setText(758, host.strings[67]);
		host.show((short) 884);
		host.setText(759, host.strings[68]);
		host.show((short) 896);
		host.setText(760, "");
		host.setText(761, host.strings[383]);

		panel = new ScoreList(host);
		host.state.panelOpen = true;
	}

	public final void leave() {
		if(panel != null) {
			host.closePanel();
			panel = null;
			host.state.release();
		}

		host.reset((short) 1000);
		host.hide((short) 884);
		host.hide((short) 992);
		host.hide((short) 896);
		host.setText(760, " ");
		host.setText(761, " ");
		GameCanvas.clearKeys();
	}

	public final void submit() {
		host.closePanel();
		host.state.panelOpen = false;

		host.setText(760, " ");
		host.setText(761, host.strings[19]);
		host.setText(759, host.strings[20]);
	}

	public final void onKeyPressed(int key) {
		int index;

		// A new Scoring is built on every key press, for its costs table.
		Scoring scoring = new Scoring(host);

		switch(key) {
			case 16384:
			case 536870912:
				listView.moveUp();
				return;

			case 131072:
			case 8388608:
			case 67108864:

				if(selectedIndex <= 0) {
					return;
				}

				index = listView.selectedIndex();
				// values is indexed by the list's row, so it must hold an entry for each row.
				host.state.selectedRecord = values[index];

				Record record = new Record(host);
				record.valid = true;
				record.kind = 0;
				record.tier = host.state.currentRecord.tier;
				host.state.addRecord(record);

				// The record is added before the funds check, so it stays even when the screen
				// moves to 16 without a charge. Otherwise the tier's cost is taken from chips and
				// saved; for example, 500 chips and a cost of 200 leave 300.
				if(host.state.chips < scoring.costs[0]) {
					host.state.selection = 0;
					host.goTo((short) 16);
					return;
				}

				host.state.chips -= scoring.costs[record.tier];
				host.state.save();
				host.state.selection = 0;
				host.goTo((short) 9);
				return;

			case 1048576:
			case 1073741824:
				listView.moveDown();
				return;

			case 16777216:
				// Back sets selection 1 and re-enters screen 10, which is this screen's own id.
				host.state.selection = 1;
				host.goTo((short) 10);
				break;

			default: break;
		}
	}

	public final void onUp() {
		switch(host.state.selection) {
			case 0:
				host.goTo((short) 1138);
				break;

			case 1:
				host.goTo((short) 998);
				break;

			default: break;
		}
	}

	public final void onDown() {
		switch(host.state.selection) {
			case 0:
				host.goTo((short) 1137);
				break;

			case 1:
				host.goTo((short) 994);
				break;

			default: break;
		}
	}
}
