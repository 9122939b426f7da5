package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.core.AppFlags;
import com.meldador.core.GameContext;

/**
 * Main mode list. labels and actionCodes are parallel arrays, sized before they are filled.
 */
public final class GameModePage extends MenuScreen {

  // Number of visible list rows.
  private byte buttonCount;

  // Focus IDs for list rows.
  private short[] buttonIds;
  // Menu option labels.
  private String[] labels;

  // Extra focus IDs passed to the list.
  private short[] altIds;
  // Action codes for each menu option, in the same order as labels.
  private short[] actionCodes;
  // Number of menu entries.
  private byte labelCount;
  private GameContext context;

  public GameModePage(GameContext ctx) {
    context = ctx;
    context.clear();
    context.locked = true;

    commandId = -1;

    // Build dynamic menu labels based on tournament mode.
    labelCount = 5;

    if (context.game.tourneyMode) {
      labelCount++;
    }

    if (AppFlags.showExtra) {
      labelCount++;
    }

    if (!AppFlags.demo) {
      labelCount++;
    }


    int labelIdx = 0;
    labels = new String[labelCount];

    actionCodes = new short[labelCount];
    // In tournament mode entry 0 is 18 and entry 1 is 14. Otherwise 14 sits at entry 0, which is
    // why the 14 code is written through labelIdx.
    if (context.game.tourneyMode) {
      labels[0] = context.texts[6];
      actionCodes[labelIdx++] = 18;

      labels[1] = context.texts[7];
    } else {
      labels[0] = context.texts[805];
    }

    actionCodes[labelIdx++] = 14;

    labels[labelIdx] = context.texts[245];
    actionCodes[labelIdx++] = 21;

    labels[labelIdx] = context.texts[221];
    actionCodes[labelIdx++] = 17;

    if (!AppFlags.demo) {
      labels[labelIdx] = context.texts[408];
      actionCodes[labelIdx++] = 42;
    }

    labels[labelIdx] = context.texts[366];
    actionCodes[labelIdx++] = 37;

    labels[labelIdx] = context.texts[367];
    actionCodes[labelIdx++] = 38;

    if (AppFlags.showExtra) {
      labels[labelIdx] = AppFlags.extraLabel;
      // This is always the last entry, so labelIdx is not advanced.
      actionCodes[labelIdx] = 48;
    }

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
    // Initialize the scroll list with the mode selection menu.
    list.setup(buttonCount, labels, buttonIds, labelCount, altIds);


    // Prompt text (text index 8).
    context.setText(758, context.texts[8]);
    context.show((short) 881);


    context.show((short) 969);

    // Activate list controls.
    context.activate((short) 977);

    // Configure accept / cancel buttons for selection mode.
    context.setText(760, context.texts[3]);
    context.show((short) 895);
    context.setText(761, context.texts[430]);
    context.show((short) 896);

    if (AppFlags.demo) {
      context.show((short) 884);
    }

  }

  /** Called when this page is left. */
  public final void exit() {
    context.setText(758, "");
    context.deactivate((short) 977);
    context.hide((short) 881);
    context.hide((short) 969);
    context.setText(760, " ");
    context.setText(761, " ");

    context.hide((short) 884);

    AppFlags.flush();
  }

  /** Invoked when a key is pressed during this Page instance. */
  public final void onKeyDown(int keyCode) {
    switch (keyCode) {
      case 131072:
      case 8388608:
      case 67108864:
        int listIdx = list.select();

        context.game.phase = 1;


        // The wallet flag is set before activation, so the activated action already sees it. Other
        // codes leave cashMode unchanged.
        if (actionCodes[listIdx] == 18) {
          context.game.cashMode = true;
        } else if (actionCodes[listIdx] == 14) {
          context.game.cashMode = false;
        }

        // Activate the selected option's action code.
        context.activate(actionCodes[listIdx]);
        break;
      case 16384:
      case 536870912:
        list.moveDown();
        return;
      case 1048576:
      case 1073741824:
        list.moveUp();
        return;
      case 16777216:
        context.activate((short) 50);
        return;
      default:
        break;
    }
  }


  /** Invoked when the prev button is pressed. */
  public final void onPrev() {
    switch (context.game.phase) {
      case 0:
        context.activate((short) 1121);
        return;
      case 1:
        context.activate((short) 975);
        return;
    }
  }


  /** Invoked when the next button is pressed. */
  public final void onNext() {
    int totAdv = context.game.phase;
    // returnCode 38 overrides the phase and forces it to 0, so next goes to 1120.
    if (context.game.returnCode == 38) {
      totAdv = 0;
      context.game.phase = 0;
    }

    switch (totAdv) {
      case 0:
        context.activate((short) 1120);
        return;
      case 1:
        context.activate((short) 971);
        return;
    }

  }

}
