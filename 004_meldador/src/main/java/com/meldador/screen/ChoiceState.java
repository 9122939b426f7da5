/*
 * Shows a choice list screen. The constructor sizes an id table from resource 1029 (four or five
 * entries) and creates the ActionMenu. enter opens a PanelView dialog and shows the list texts,
 * and confirm closes the dialog and fills the menu from names, ids, count and the two fixed
 * secondIds. onEvent moves the selection or picks an entry. The step value set before each goTo
 * decides where selectPrevious and selectNext lead.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.game.ActionMenu;
import com.meldador.view.PanelView;

public final class ChoiceState extends Screen {
  private short[] ids;

  private GameEngine context;
  private short[] secondIds;
  public byte count;
  private byte size;
  private PanelView dialog;
  public int[] indices;
  public String[] names;

  public ChoiceState(GameEngine engine) {
    context = engine;
    kind = 18;
    size= (byte) context.readValue((short) 1029,(byte) 0);
    ids = new short[size];
    ids[0] = 1031;
    ids[1] = 1032;
    ids[2] = 1033;
    ids[3] = 1034;
    // The fifth id is filled only when the count read above is more than four.
    if (size > 4) {
      ids[4] = 1035;
    }
    secondIds = new short[2];
    secondIds[0] = 1019;
    secondIds[1] = 1024;
    buttons = new ActionMenu(context);
    dialog =  null;
    indices = null;
    names = null;
  }

  public final void enter() {
    context.redraw();
    dialog = new PanelView(context);

    context.state.dialogOpen = true;

    context.setText(758,context.texts[233]);
    context.show((short) 920);
    context.setText(759,context.texts[235]);
    context.show((short) 932);
    context.setText(761,context.texts[19]);
    context.show((short) 934);
  }

  public final void exit() {
    if (dialog != null) {
      dialog = null;
      context.closeDialog();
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
    context.hide((short) 932);

    // names and count are public fields and are read exactly as they stand when confirm runs.
    buttons.setLabels(size, names, ids, count, secondIds);

    context.show((short) 1008);
    context.setText(760,context.texts[3]);
    context.setText(761,context.texts[19]);
    context.goTo((short) 1016);
  }


  public final void cancel() {
    context.closeDialog();
    context.state.dialogOpen = false;
    context.setText(759,context.texts[236]);
  }

  public final void onEvent(int type) {
    int index = 0;
    switch (type) {
    case 16384:
    case 536870912:
      buttons.moveUp();
      break;
    case 131072:
    case 8388608:
    case 67108864:
      // A pick stores the menu's selected index in shared state, sets step 0 and moves to screen
      // 20. A negative index leaves the screen unchanged.
      if ((index = buttons.selectedIndex()) >= 0) {
        context.state.index = index;
        context.state.step=0;
        context.goTo((short) 20);
      }
      break;
    case 1048576:
    case 1073741824:
      buttons.moveDown();
      break;
    // Backing out sets step 1 before returning to screen 18, so selectPrevious and selectNext then
    // use targets 1014 and 1010.
    case 16777216:
        context.state.dialogOpen  = false;
        context.state.step=1;
        context.goTo((short) 18);
      break;
    default:
        break;
    }
  }

  /**
   * Step 0 and step 1 select different targets; any other step does nothing, and the same holds in
   * selectNext.
   */
  public final void selectPrevious() {
    switch (context.state.step) {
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
