package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.core.GameContext;

/**
 * Option list whose labels and action codes are parallel arrays. Both are rebuilt on every enter,
 * so a change of tournament mode is picked up.
 */
public final class ConfirmPage extends MenuScreen {

  // Focus IDs for list rows.
  private byte buttonCount;
  private short[] buttonIds;

  // Menu option labels and their corresponding action codes.
  private byte labelCount;
  private short[] altIds;
  private String[] labels;
  private GameContext context;

  private short[] values;

  public ConfirmPage(GameContext ctx) {
    context = ctx;
    commandId = 8;

    // Register the list rows.
    buttonCount = (byte) context.getValue((short) 990, (byte) 0);

    // buttonCount must be at least 4, because slots 0 to 3 are written unconditionally.
    buttonIds = new short[buttonCount];
    buttonIds[0] = 992;
    buttonIds[1] = 993;
    buttonIds[2] = 994;
    buttonIds[3] = 995;
    if (buttonCount > 4) {
      buttonIds[4] = 996;
    }

    altIds = new short[2];
    altIds[0] = 980;
    altIds[1] = 985;
    list = new ScrollMenu(context);
  }

  /** Called when this page is entered. */
  public final void enter() {
    // Build dynamic menu labels based on tournament mode.
    if (!context.game.tourneyMode) {
      labelCount = 4;
    } else {
      labelCount = 5;
    }

    labels = new String[labelCount];
    values = new short[labelCount];

    // Populate menu items.
    labels[0] = context.texts[219];
    values[0] = 6;

    labels[1] = context.texts[220];
    values[1] = 7;

    labels[2] = context.texts[378];
    values[2] = 39;

    // Tournament mode inserts 34 before 35, so 35 is always the last entry.
    if (!context.game.tourneyMode) {
      labels[3] = context.texts[357];
      values[3] = 35;
    } else {
      labels[3] = context.texts[348];
      values[3] = 34;

      labels[4] = context.texts[357];
      values[4] = 35;
    }

    // Initialize the scroll list with the menu entries.
    list.setup(buttonCount, labels, buttonIds, labelCount, altIds);

    // Prompt text and activate list controls.
    context.setText(758, context.texts[221]);
    context.show((short) 881);
    context.show((short) 969);
    context.activate((short) 977);

    // Configure accept / cancel buttons for selection mode.
    context.setText(760, context.texts[3]);
    context.setText(761, context.texts[19]);
    context.show((short) 896);

  }

  /** Called when this page is left. */
  public final void exit() {
    context.setText(758, "");
    context.deactivate((short) 977);
    context.hide((short) 881);
    context.hide((short) 969);
    context.setText(760, " ");
    context.setText(761, " ");
    context.hide((short) 998);

    GameContext.finish();
  }

  /** Invoked when a key is pressed during this Page instance. */
  public final void onKeyDown(int keyCode) {
    switch (keyCode) {
      case 131072:
      case 8388608:
      case 67108864:
        int listIdx = list.select();

        // The selected row index picks the action code from values, which has the same order as
        // labels.
        context.activate(values[listIdx]);

        break;
      case 16384:
      case 536870912:
        list.moveDown();
        return;
      case 1048576:
      case 1073741824:
        list.moveUp();
        return;
      default:
        break;
    }
  }


  /** Invoked when the prev button is pressed. */
  public final void onPrev() {
    // Only phase 1 reacts; prev and next do nothing in any other phase.
    switch (context.game.phase) {
      case 1:
        context.activate((short) 975);
        return;
      default:
        return;
    }
  }


  /** Invoked when the next button is pressed. */
  public final void onNext() {
    switch (context.game.phase) {
      case 1:
        context.activate((short) 971);
        return;
      default:
        return;
    }
  }


}
