/*
 * Shows a priced list that charges the player for an entry. The constructor builds the same four-
 * or five-entry id table from resource 1029, enter opens a ChoiceDialog, and onEvent handles moves
 * and the pick. A pick records an action for the current player's seat. It then goes to screen 16
 * when cash is below the first price; otherwise it deducts that seat's price from cash and goes to
 * screen 9. step decides the targets of selectPrevious and selectNext.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.game.ActionMenu;
import com.meldador.poker.ActionRecord;
import com.meldador.poker.PlayerData;
import com.meldador.view.ChoiceDialog;

public final class ListState extends Screen {
  public short[] ids;

  public GameEngine context;

  public short[] otherIds;
  /**
   * The pick branch in onEvent runs only while this value is above 0.
   */
  public byte selected = -1;
  public byte size;
  private ChoiceDialog dialog;
  public String[] names;
  public int[] prices;

  public ListState(GameEngine engine) {
    context = engine;
    kind = 10;
    size = (byte) context.readValue((short) 1029,(byte) 0);
    ids = new short[size];
    ids[0] = 1031;
    ids[1] = 1032;
    ids[2] = 1033;
    ids[3] = 1034;
    if (size > 4) {
      ids[4] = 1035;
    }
    otherIds = new short[2];
    otherIds[0] = 1019;
    otherIds[1] = 1024;
    buttons = new ActionMenu(context);
    dialog = null;
  }

  public final void enter() {
    context.redraw();
    context.setText(758,context.texts[67]);
    context.show((short) 920);
    context.setText(759,context.texts[68]);
    context.show((short) 932);
    context.setText(760,"");
    context.setText(761,context.texts[383]);

    dialog = new ChoiceDialog(context);
    context.state.dialogOpen = true;
  }

  public final void exit() {
    if (dialog != null) {
      context.closeDialog();
      dialog = null;
      context.state.reset();
    }

    context.enable((short) 1016);
    context.hide((short) 920);
    context.hide((short) 1008);
    context.hide((short) 932);
    context.setText(760," ");
    context.setText(761," ");

    GameEngine.release();
  }

  public final void confirm() {
    context.closeDialog();
    context.state.dialogOpen = false;
    context.setText(760," ");
    context.setText(761,context.texts[19]);
    context.setText(759,context.texts[20]);
  }

  public final void onEvent(int type) {
    int index = 0;
     // A new PlayerData is built for every event, whatever its type; only the pick branch reads
     // its prices.
     PlayerData player = new PlayerData(context);
    switch (type) {
    case 16384:
    case 536870912:
      buttons.moveUp();
      break;
    case 131072:
    case 8388608:
    case 67108864:
      if (selected > 0) {
        index = buttons.selectedIndex();
        // prices is indexed by the menu's selected index, so it needs an entry at that position.
        context.state.selectedPrice = prices[index];
        ActionRecord record = new ActionRecord(context);
        record.valid = true;
        record.kind = 0;
        record.seat = context.state.currentPlayer.seat;
        context.state.recordAction(record);

        // Not enough cash for the cheapest entry
        if (context.state.cash < player.prices[0]) {
          context.state.step=0;
          context.goTo((short) 16);
        } else {
          // The check above compares against prices[0], but the charge uses the price for the
          // record's seat. For example, cash 50 with prices[0] at 20 and seat 1 priced at 30
          // leaves 20.
          context.state.cash -= player.prices[record.seat];
          context.state.refreshName();
          context.state.step=0;
          context.goTo((short) 9);
        }
      }
      break;
    case 1048576:
    case 1073741824:
      buttons.moveDown();
      break;
    // Backing out sets step 1 before returning to screen 10, which switches selectPrevious and
    // selectNext to targets 1014 and 1010.
    case 16777216:
      context.state.step = 1;
      context.goTo((short) 10);
      break;
    default:
      break;
    }
  }

  public final void selectPrevious() {
    switch(context.state.step) {
    case 0:
      context.goTo((short) 1155);

      break;
    case 1:
      context.goTo((short) 1014);
      break;
    default:
      break;
    }
  }


  public final void selectNext() {
    switch (context.state.step) {
    case 0:
      context.goTo((short) 1154);
      break;
    case 1:
      context.goTo((short) 1010);

      break;
    default:
      break;
    }
  }
}
