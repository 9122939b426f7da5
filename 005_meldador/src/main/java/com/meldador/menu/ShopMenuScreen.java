/*
 * Shows a shop of eight item slots through ItemListView. enter restores the highlighted item from
 * state.selectedItem. Confirming takes two presses: the first saves the position and shows a
 * notice, and the second starts action 17 with transition 1.
 */
package com.meldador.menu;

import com.meldador.board.ItemListView;
import com.meldador.core.GameContext;

public final class ShopMenuScreen extends MenuScreen
{
	private ItemListView items;
	private short[] itemIds;
	private int savedPosition;
	private GameContext context;
	private boolean pending;

	public ShopMenuScreen(GameContext context) {
		super();
		this.commandId = 17;
		this.pending = false;
		this.context = context;
		// The eight ids run from 952 to 959, and enter passes the same count to the view.
		this.itemIds = new short[8];
		this.itemIds[0] = 952;
		this.itemIds[1] = 953;
		this.itemIds[2] = 954;
		this.itemIds[3] = 955;
		this.itemIds[4] = 956;
		this.itemIds[5] = 957;
		this.itemIds[6] = 958;
		this.itemIds[7] = 959;
	}

	public final void enter() {
		this.items = new ItemListView(this.context, this.itemIds, 8);
		this.context.setText(758, this.context.texts[375]);
		this.context.show((short)881);
		this.context.show((short)944);
		this.context.show((short)950);
		this.context.show((short)951);
		this.context.show((short)960);
		this.context.setText(760, this.context.texts[3]);
		this.context.setText(761, this.context.texts[19]);
		// The saved selection is set before refresh so the view draws it highlighted.
		this.items.selected = this.context.state.selectedItem;
		this.items.refresh();
		this.context.setText(761, this.context.texts[19]);
		this.context.show((short)895);
		this.context.show((short)896);
	}

	public final void exit() {
		this.context.hide((short)881);
		this.context.hide((short)893);
		this.context.hide((short)944);
		this.context.hide((short)896);
		GameContext.cleanup();
	}

	public final void onKeyDown(int n) {
		switch (n) {
			case 16384:
			case 536870912: {
				this.items.moveUp();
				break;
			}
			case 262144:
			case 268435456: {
				this.items.movePrevious();
				break;
			}
			case 65536:
			case 134217728: {
				this.items.moveNext();
				break;
			}
			case 1048576:
			case 1073741824: {
				this.items.moveDown();
				break;
			}
			case 131072:
			case 8388608:
			case 67108864: {
				// The first confirm persists the position, hides panels 950, 951 and 960 and shows
				// text 377. The cursor keys still move the view while pending is set.
				if (!this.pending) {
					this.savedPosition = this.items.selected;
					this.context.state.selectedItem = this.savedPosition;
					this.context.state.save();
					this.context.hide((short)950);
					this.context.hide((short)951);
					this.context.hide((short)960);
					this.context.setText(759, this.context.texts[377]);
					this.context.show((short)893);
					this.context.setText(760, this.context.texts[3]);
					this.context.setText(761, this.context.texts[19]);
					this.pending = true;
					break;
				}
				// The second confirm clears pending so that a return to this screen starts from
				// the first step again.
				this.pending = false;
				this.context.state.transition = 1;
				this.context.startAction((short)17);
				break;
			}
		}
	}

	public final void onPrev() {
		switch (this.context.state.transition) {
			// Only transition 1 starts an action.
			default: {
				return;
			}
			case 1: {
				this.context.startAction((short)949);
				break;
			}
		}
	}

	public final void onNext() {
		switch (this.context.state.transition) {
			default: {
				return;
			}
			case 1: {
				this.context.startAction((short)945);
				break;
			}
		}
	}

}
