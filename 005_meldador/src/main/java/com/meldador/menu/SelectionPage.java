package com.meldador.menu;

import com.meldador.OMApp;
import com.meldador.board.ScrollMenu;
import com.meldador.core.AppFlags;
import com.meldador.core.GameContext;

/**
 * Lists entries chosen by AppFlags.pickIndices; the chosen value itself is the action code that
 * gets activated.
 */
public final class SelectionPage extends MenuScreen {

  // Number of visible list rows.
  private byte buttonCount;

  // Parallel arrays: focus ID and label text per row.
  private short[] buttonIds;
  private String[] labels;

  // Extra focus IDs passed to the list.
  private short[] altIds;
  private byte labelCount;
  private GameContext context;

  public SelectionPage(GameContext ctx) {
    context = ctx;
    commandId = -1;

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
    // AppFlags.pickIndices returns the indices of the entries to list.
    AppFlags.selected = AppFlags.pickIndices(OMApp.appContext);

    // Build label array from the AppFlags name table for the selected indices.
    labelCount = (byte) AppFlags.selected.length;
    labels = new String[labelCount];
    for (int i = 0; i < labelCount; i++) {
      labels[i] = AppFlags.names[0][AppFlags.selected[i]];
    }

    list.setup(buttonCount, labels, buttonIds, labelCount, altIds);

    // Prompt text and activate list controls.
    context.setText(758, " ");
    context.show((short) 881);
    context.show((short) 969);
    context.activate((short) 977);

    // Configure accept / cancel buttons for selection mode.
    context.setText(760, "ok");
    context.setText(761, " ");
    context.hide((short) 896);
    context.show((short) 895);

  }

  /** Called when this page is left. */
  public final void exit() {
    context.setText(758, "");
    context.deactivate((short) 977);
    context.hide((short) 881);
    context.hide((short) 969);
    context.setText(760, " ");
    context.setText(761, " ");

    AppFlags.flush();
  }

  /** Invoked when a key is pressed during this Page instance. */
  public final void onKeyDown(int keyCode) {
    switch (keyCode) {
      case 131072:
      case 8388608:
      case 67108864:
        int listIdx;
        listIdx = list.select();

        // gameOver is read after the activation, so the activated action can change it. returnCode
        // 34 marks a finished game and 0 marks any other case.
        context.activate(AppFlags.selected[listIdx]);
        if (context.game.gameOver) {
          context.game.returnCode = 34;
          context.game.finishRound();
          break;
        }
        context.game.returnCode = 0;
        context.game.finishRound();
        break;
      case 16384:
      case 536870912:
        list.moveDown();
        break;
      case 1048576:
      case 1073741824:
        list.moveUp();
        break;
      default:
        break;
    }
  }


  /** Invoked when the prev button is pressed. */
  public final void onPrev() {
    // The phase is forced to 0 first, so prev always activates 1121.
    context.game.phase = 0;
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
    // The phase is forced to 0 first, so next always activates 1120.
    context.game.phase = 0;

    switch (context.game.phase) {
      case 0:
        context.activate((short) 1120);
        return;
      case 1:
        context.activate((short) 971);
        return;
    }

  }

}
