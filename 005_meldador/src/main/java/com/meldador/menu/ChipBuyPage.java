package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.board.data.BetRecord;
import com.meldador.board.data.ChipLevels;
import com.meldador.core.GameContext;

/**
 * Lets the player pick one of six chip tiers. Tiers whose price the balance reaches are counted
 * into enabledCount.
 */
public final class ChipBuyPage extends MenuScreen {

  // Number of tiers the balance reaches (the first tier always counts).
  private byte enabledCount;

  // Parallel arrays: display label and price per tier.
  private String[] labels;
  private int[] thresholds;

  // Number of visible list rows.
  private byte buttonCount;

  // Focus IDs for list rows.
  private short[] buttonIds;

  // Extra focus IDs passed to the list.
  private short[] altIds;
  private GameContext context;

  public ChipBuyPage(GameContext ctx) {
    context = ctx;

    // Command id depends on the game mode.
    if (context.game.gameMode != 26
        && context.game.gameMode != 20) {
      commandId = 14;
    } else {
      commandId = 18;
    }

    // Decide wallet mode and collect tier prices from ChipLevels.
    boolean cashMode = context.game.cashMode;
    int balance = cashMode ? context.game.cash : context.game.chips;

    enabledCount = 0;
    labels = new String[6];

    ChipLevels levels = new ChipLevels(context);

    // The first tier always counts, regardless of balance.
    thresholds = new int[6];
    thresholds[0] = levels.values[0];
    labels[0] = context.texts[21];
    enabledCount++;

    // Populate remaining tiers and check affordability.
    thresholds[1] = levels.values[1];
    labels[1] = context.texts[22];
    // Each tier is checked on its own, so the count equals the number of prices reached. With
    // prices 100, 500 and 1000 and a balance of 600, the first three tiers give 2.
    if (balance >= levels.values[1]) {
      enabledCount++;
    }

    thresholds[2] = levels.values[2];
    labels[2] = context.texts[23];
    if (balance >= levels.values[2]) {
      enabledCount++;
    }

    thresholds[3] = levels.values[3];
    labels[3] = context.texts[24];
    if (balance >= levels.values[3]) {
      enabledCount++;
    }

    thresholds[4] = levels.values[4];
    labels[4] = context.texts[25];
    if (balance >= levels.values[4]) {
      enabledCount++;
    }

    thresholds[5] = levels.values[5];
    labels[5] = context.texts[26];
    if (balance >= levels.values[5]) {
      enabledCount++;
    }

    buttonCount = (byte) context.getValue((short) 990, (byte) 0);

    // Register the list rows.
    buttonIds = new short[buttonCount];
    // buttonCount must be at least 4, because slots 0 to 3 are written unconditionally.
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
    // All 6 labels are listed; enabledCount is passed on to the list.
    list.setup(buttonCount, labels, buttonIds, (byte) 6, altIds);
    list.setSelectableFrom(enabledCount);

    // Prompt text and activate list controls.
    context.setText(758, context.texts[27]);
    context.show((short) 881);
    context.setText(760, context.texts[3]);
    context.setText(761, context.texts[19]);

    context.show((short) 969);
    context.activate((short) 977);
  }

  /** Called when this page is left. */
  public final void exit() {
    context.deactivate((short) 977);
    context.hide((short) 881);
    context.setText(760, " ");
    context.setText(761, " ");
    context.hide((short) 969);

    GameContext.finish();
  }

  /** Invoked when a key is pressed during this Page instance. */
  public final void onKeyDown(int keyCode) {
    int listIdx = 0;
    switch (keyCode) {
      case 131072:
      case 8388608:
      case 67108864:
        // A result of -1 means no row was chosen, and nothing is recorded.
        if ((listIdx = list.select()) == -1) {
          break;
        }

        // Record the chosen tier as the bet.
        BetRecord bet;
        (bet = new BetRecord(context)).stake = (byte) (listIdx * 3);

        bet.choice = (byte) listIdx;

        context.game.placeBet(bet);
        context.game.raising = false;

        // Tournament in cash mode: continue in phase 1.
        if (context.game.tourneyMode && context.game.cashMode) {
          context.game.phase = 1;
          context.activate((short) 11);
          return;
        }

        // Chips mode: debit the tier price and advance; below the first tier's price, go elsewhere.
        if (!context.game.cashMode) {
          // This is checked before the debit, so a balance under the first tier's price leaves
          // chips untouched.
          if (context.game.chips < thresholds[0]) {
            context.game.phase = 0;
            context.activate((short) 16);
            return;
          }

          context.game.chips -= thresholds[listIdx];
          context.game.advance();
          context.game.phase = 0;
          context.activate((short) 9);
          return;
        }
        // In cash mode outside a tournament, the bet is placed but no page is activated.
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
        // Back sets phase 1 for both wallets; cash returns to 18 and chips to 14.
        if (context.game.cashMode) {
          context.game.phase = 1;
          context.activate((short) 18);
          return;
        }

        context.game.phase = 1;
        context.activate((short) 14);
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
        // The phase is set after activating 1121, so the next prev press takes the 975 branch.
        context.game.phase = 1;
        return;
      case 1:
        context.activate((short) 975);
        return;
    }
  }


  /** Invoked when the next button is pressed. */
  public final void onNext() {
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
