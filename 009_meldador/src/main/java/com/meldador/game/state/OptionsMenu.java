/*
 * Shows the settings as toggles in a PagedMenu: sound and vibration always, and online alerts and
 * visibility only while online. The constructor sets up the row and value ids. show rebuilds the
 * labels from the session, and onKeyEvent scrolls, or toggles the selected setting, saves it,
 * relabels it and redraws. Key 16777216 sets navigation 1 and runs action 17.
 */
package com.meldador.game.state;

import com.meldador.buddy.PagedMenu;
import com.meldador.grid.GameEngine;

public final class OptionsMenu extends BaseMenu {
	private GameEngine game;
	private String[] labels;
	private short[] labelIds;
	private short[] valueIds;
	private byte rows;
	private byte count;

	public OptionsMenu(GameEngine game) {
		this.game = game;
		// sendAction runs action 17, the same action the 16777216 key runs.
		this.actionId = 17;
		// The visible row count comes from layout value 1026. The code fills four label ids
		// without a check, so the layout must give at least 4 rows. A fifth id is added only above
		// 4.
		this.rows = (byte) this.game.layoutValue((short)1026, (byte)0);
		this.labelIds = new short[this.rows];
		this.labelIds[0] = 1028;
		this.labelIds[1] = 1029;
		this.labelIds[2] = 1030;
		this.labelIds[3] = 1031;
		if (this.rows > 4)
			this.labelIds[4] = 1032;
		this.valueIds = new short[2];
		this.valueIds[0] = 1016;
		this.valueIds[1] = 1021;
		this.list = new PagedMenu(this.game);
	}

	public final void show() {
		// The entry count is fixed at each show, giving 2 entries offline or 4 online, and the
		// labels are re-read from the session every time.
		if (!this.game.session.online) {
			this.count = 2;
		} else {
			this.count = 4;
		}
		this.labels = new String[this.count];
		if (this.game.session.soundEnabled) {
			this.labels[0] = this.game.strings[358];

		} else {
			this.labels[0] = this.game.strings[359];

		}
		if (this.game.session.vibrationEnabled) {
			this.labels[1] = this.game.strings[360];

		} else {
			this.labels[1] = this.game.strings[361];

		}
		if (this.game.session.online) {
			if (this.game.session.onlineAlerts)
				this.labels[2] = this.game.strings[317];
			else
				this.labels[2] = this.game.strings[318];
			if (this.game.session.onlineVisible)
				this.labels[3] = this.game.strings[329];
			else
				this.labels[3] = this.game.strings[330];
		}
		// The visible rows and the entry count are passed separately, so the list can page when
		// there are more entries than rows.
		this.list.setItems(this.rows, this.labels, this.labelIds, this.count,
				this.valueIds);
		this.game.setText(758, this.game.strings[357]);

		this.game.showElement((short)897);
		this.game.showElement((short)1005);
		// Action 1013 is started here and stopped in hide.
		this.game.runAction((short)1013);
		this.game.setText(760, this.game.strings[424]);

		this.game.setText(761, this.game.strings[19]);

		this.game.showElement((short)912);
	}

	public final void hide() {
		this.game.setText(758, "");
		this.game.stopAction((short)1013);
		this.game.hideElement((short)897);
		this.game.hideElement((short)1005);
		this.game.setText(760, " ");
		this.game.setText(761, " ");
		this.game.hideElement((short)1034);
		GameEngine.menuClosed();
	}

	public final void onKeyEvent(int evt) {
		switch (evt) {
		case 16384:
		case 536870912:
			this.list.next();
			break;
		case 1048576:
		case 1073741824:
			this.list.previous();
			break;
		case 131072:
		case 8388608:
		case 67108864:
			// Cases 2 and 3 are guarded by online, because offline the label array holds only two
			// entries.
			switch (this.list.selectCurrent()) {
			case 0:
				this.game.session.soundEnabled = (!this.game.session.soundEnabled);
				// Turning sound off stops any playing sound immediately.
				if (!this.game.session.soundEnabled)
					GameEngine.stopSound();
				this.game.session.save();
				this.labels[0] = (this.game.session.soundEnabled ? this.game.strings[358]
						: this.game.strings[359]);

				this.list.redraw();
				break;
			case 1:
				this.game.session.vibrationEnabled = (!this.game.session.vibrationEnabled);
				this.game.session.save();
				this.labels[1] = (this.game.session.vibrationEnabled ? this.game.strings[360]
						: this.game.strings[361]);

				this.list.redraw();
				break;
			case 2:
				if (this.game.session.online) {
					this.game.session.onlineAlerts = (!this.game.session.onlineAlerts);
					this.game.session.save();
					this.labels[2] = (this.game.session.onlineAlerts ? this.game.strings[317]
							: this.game.strings[318]);

					this.list.redraw();
				}
				break;
			case 3:
				if (this.game.session.online) {
					this.game.session.onlineVisible = (!this.game.session.onlineVisible);
					this.game.session.save();
					this.labels[3] = (this.game.session.onlineVisible ? this.game.strings[329]
							: this.game.strings[330]);

					this.list.redraw();
				}
				break;
			}
			break;
		case 16777216:
			// Navigation 1 makes onPrev and onNext run actions 1011 and 1007.
			this.game.session.navigation = 1;
			this.game.runAction((short)17);
		}
	}

	public final void onPrev() {
		int action;
		if ((action = this.game.session.navigation) == 1) {
			this.game.runAction((short)1011);
		}
	}

	public final void onNext() {
		int action;
		if ((action = this.game.session.navigation) == 1) {
			this.game.runAction((short)1007);
		}
	}
}
