/*
 * Shows an OptionDialog on entry. Once submit runs, it lists the option labels in a ListMenu, and
 * the confirmed row becomes host.state.choiceIndex before moving to screen 20. The constructor
 * fixes four or five row ids from the count stored at 1013, plus two extra ids that are passed to
 * the list. leave closes any open dialog, resets 1000 and hides the panels.
 */
package com.meldador.screens;

import com.meldador.engine.GameCanvas;
import com.meldador.game.ListMenu;
import com.meldador.widgets.OptionDialog;

public final class OptionsScreen extends BaseState {

	private GameCanvas host;
    private byte itemCount;
    public String[] labels;
    private short[] ids;
    public int[] values;
    public byte count;
    private short[] extraIds;
    private OptionDialog dialog;

	public OptionsScreen(GameCanvas host) {
		this.host = host;
		screenId = 18;

        // Rows 0 to 3 are always written, so the count must be at least 4; a fifth id is set only
        // when the count exceeds 4.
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
        dialog = null;
        values = null;
        labels = null;
	}

	public final void enter() {
		host.refresh();

        dialog = new OptionDialog(host);
		host.state.panelOpen = true;

        host.setText(758, host.strings[233]);
        host.show((short) 884);
        host.setText(759, host.strings[235]);
        host.show((short) 896);
        host.setText(761, host.strings[19]);
        host.show((short) 898);
	}

	public final void leave() {
        if(dialog != null) {
            dialog = null;
			host.closePanel();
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
		host.hide((short) 896);

		// The list is built from labels and count as they stand at this moment; the constructor
		// leaves labels null and count at zero.
		listView.populate(itemCount, labels, ids, count, extraIds);
		host.show((short) 992);
		host.setText(760, host.strings[3]);
        host.setText(761, host.strings[19]);
		host.goTo((short) 1000);
    }

	public final void cancel() {
        host.closePanel();
        host.state.panelOpen = false;

		// Cancel leaves the list unpopulated and only changes the message in 759.
		host.setText(759, host.strings[236]);
	}

    public final void onKeyPressed(int key) {
		int index;
        switch(key) {
            case 16384:
		    case 536870912:
				listView.moveUp();
				return;

           	case 131072:
		    case 8388608:
		    case 67108864:
                // Confirm acts only on a selectedIndex of 0 or more, resetting selection to 0
                // before going to 20.
                index = listView.selectedIndex();
                if(index >= 0) {
                    host.state.choiceIndex = index;
                    host.state.selection = 0;
                    host.goTo((short) 20);
					return;
                }
                break;

            case 1048576:
		    case 1073741824:
				listView.moveDown();
				return;

            case 16777216:
                // Back sets selection 1 and returns to screen 18, which is this screen's own id.
                host.state.panelOpen = false;
                host.state.selection = 1;
                host.goTo((short) 18);
                break;

            default: break;
        }
    }

	/**
	 * Selection 0 moves focus to 1138 on up and 1137 on down; selection 1 moves it to 998 and 994.
	 */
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
