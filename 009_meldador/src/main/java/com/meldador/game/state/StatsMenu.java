/*
 * Shows twelve statistics as label and value pairs in a PagedMenu. The constructor reads a Stats
 * object (1 for mode 1, 0 otherwise), builds the strings and sets up colours, the slider and key
 * bindings. In mode 1 show fills the list at once. Other modes first open a MenuDialog. onRefresh
 * then closes it and fills the list, while onReturn closes it and shows text 266 instead. ready
 * gates the scroll keys until the list is filled.
 */
package com.meldador.game.state;

import com.meldador.core.MenuDialog;
import com.meldador.buddy.PagedMenu;
import com.meldador.achievement.Stats;
import com.meldador.grid.GameEngine;

public final class StatsMenu extends BaseMenu {
	private GameEngine game;
	private MenuDialog dialog;
	private short[] labelIds;
	private short[] valueIds;
	private Stats stats;
	private byte rows;
	/**
	 * Always 12 entries, no matter how many rows the layout gives.
	 */
	public byte count;
	public String[] labels;
	public String[] values;
	private boolean ready;
	private boolean showMenu;

	public StatsMenu(GameEngine engine, int mode) {
		this.game = engine;
		// sendAction runs action 21, the same action the 16777216 key runs.
		this.actionId = 21;
		this.ready = false;
		this.dialog = null;
		if (mode == 1) {
			this.stats = new Stats(1);
			this.showMenu = false;
		} else {
			this.stats = new Stats(0);
			this.showMenu = true;
		}
		this.count = 12;
		// Visible row slots come from layout value 828. Ten ids are filled unchecked, so at least
		// 10 rows are needed. Slots 11 to 13 get ids only when the layout has room.
		this.rows = (byte) this.game.layoutValue((short)828, (byte)0);
		this.labelIds = new short[this.rows];
		this.labelIds[0] = 829;
		this.labelIds[1] = 830;
		this.labelIds[2] = 831;
		this.labelIds[3] = 832;
		this.labelIds[4] = 833;
		this.labelIds[5] = 834;
		this.labelIds[6] = 835;
		this.labelIds[7] = 836;
		this.labelIds[8] = 837;
		this.labelIds[9] = 838;
		if (this.rows >= 11) {
			this.labelIds[10] = 839;
		}
		if (this.rows >= 12) {
			this.labelIds[11] = 840;
		}
		if (this.rows >= 13) {
			this.labelIds[12] = 841;
		}
		this.valueIds = new short[this.rows];
		this.valueIds[0] = 842;
		this.valueIds[1] = 843;
		this.valueIds[2] = 844;
		this.valueIds[3] = 845;
		this.valueIds[4] = 846;
		this.valueIds[5] = 847;
		this.valueIds[6] = 848;
		this.valueIds[7] = 849;
		this.valueIds[8] = 850;
		this.valueIds[9] = 851;
		if (this.rows >= 11) {
			this.valueIds[10] = 852;
		}
		if (this.rows >= 12) {
			this.valueIds[11] = 853;
		}
		if (this.rows >= 13) {
			this.valueIds[12] = 854;
		}
		this.labels = new String[this.count];
		this.labels[0] = this.game.strings[252];
		this.labels[1] = this.game.strings[254];
		this.labels[2] = this.game.strings[255];
		this.labels[3] = this.game.strings[256];
		this.labels[4] = this.game.strings[257];
		this.labels[5] = this.game.strings[258];
		this.labels[6] = this.game.strings[259];
		this.labels[7] = this.game.strings[260];
		this.labels[8] = this.game.strings[261];
		this.labels[9] = this.game.strings[262];
		this.labels[10] = this.game.strings[263];
		this.labels[11] = this.game.strings[264];
		this.values = new String[this.count];
		// Values are captured once here, so later changes to the statistics show only in a new
		// instance.
		this.values[0] = new Integer(this.stats.handsPlayed).toString();
		this.values[1] = new Integer(this.stats.foldCount).toString();
		this.values[2] = new Integer(this.stats.checkCount).toString();
		this.values[3] = new Integer(this.stats.callCount).toString();
		this.values[4] = new Integer(this.stats.raiseCount).toString();
		this.values[5] = new Integer(this.stats.allInCount).toString();
		this.values[6] = new Integer(this.stats.showdownCount).toString();
		this.values[7] = new Integer(this.stats.bluffCount).toString();
		this.values[8] = new Integer(this.stats.winCount).toString();
		this.values[9] = new Integer(this.stats.tieCount).toString();
		this.values[10] = new Integer(this.stats.chipsWonCount).toString();
		this.values[11] = new Integer(this.stats.chipsLostCount).toString();
		this.list = new PagedMenu(this.game);
		// Both colours are given as red, green, blue components.
		this.list.setSelectColor(175, 247, 104);
		this.list.setTextColor(192, 192, 192);
		short top = this.game.layoutValue((short)821, (byte)0);
		short bottom = this.game.layoutValue((short)821, (byte)1);
		// The slider span is the distance between the layout's two 821 values. For example, 40 and
		// 200 give 160.
		int spread = bottom - top;
		this.list.setSlider((short)820, spread, (short)822, (short)823);
		this.game.runAction((short)822);
		this.game.bindKey((short)763, (short)58);
		this.game.bindKey((short)770, (short)59);
	}

	public final void show() {
		this.game.setText(724, this.game.strings[251]);
		
		this.game.setText(727, this.game.strings[19]);
		this.game.showElement((short)818);
		this.game.hideElement((short)817);
		this.game.showElement((short)812);
		// showMenu is false only in mode 1, which skips the dialog and allows scrolling right
		// away.
		if (!this.showMenu) {
			this.list.setItems(this.rows, this.labels, this.labelIds,
					this.count, null);
			this.list.setValues(this.values, this.valueIds);
			this.game.showElement((short)827);
			this.ready = true;
		} else {
			this.dialog = new MenuDialog(this.game);
			this.game.openDialog();
			this.game.setText(725,
					this.game.strings[265]);
			this.game.showElement((short)816);
		}
	}

	public final void hide() {
		// Only non-null while the dialog opened in show is still held. Closing it also resets the
		// session.
		if (this.dialog != null) {
			this.dialog = null;
			this.game.closeDialog();
			this.game.session.reset();
		}
		this.game.setText(727, " ");
		this.game.hideElement((short)818);
		this.game.hideElement((short)812);
		this.game.hideElement((short)827);
		this.game.hideElement((short)816);
		GameEngine.menuClosed();
	}

	public final void onKeyEvent(int evt) {
		switch (evt) {
		case 16384:
		case 536870912:
			// Scrolling does nothing until show or onRefresh has filled the list.
			if (this.ready)
				this.list.next();
			break;
		case 1048576:
		case 1073741824:
			if (this.ready)
				this.list.previous();
			break;
		case 16777216:
			// Navigation 0 makes onPrev and onNext run actions 1151 and 1150.
			this.game.session.navigation = 0;
			this.game.runAction((short)21);
			break;
		}
	}

	/**
	 * Closes the dialog without filling the list, so ready stays false and scrolling remains off.
	 */
	public final void onReturn() {
		this.game.closeDialog();
		this.game.setText(725,
				this.game.strings[266]);

		this.game.hideElement((short)827);
		this.game.showElement((short)816);
	}

	/**
	 * Fills the list from the values captured at construction and enables scrolling.
	 */
	public final void onRefresh() {
		this.game.closeDialog();
		this.list.setItems(this.rows, this.labels, this.labelIds, this.count,
				null);
		this.list.setValues(this.values, this.valueIds);
		this.game.hideElement((short)816);
		this.game.showElement((short)827);
		this.ready = true;
	}

	public final void onNext() {
		int action;
		if ((action = this.game.session.navigation) == 0) {
			this.game.runAction((short)1150);
		}
	}

	public final void onPrev() {
		int action;
		if ((action = this.game.session.navigation) == 0) {
			this.game.runAction((short)1151);
		}
	}
}
