package com.meldador.menu;

import com.meldador.core.AppFlags;
import com.meldador.core.GameContext;

/**
 * Shows the end-of-round balance, counts it up toward 1000, and settles the current wallet on a
 * key press.
 */
public final class ResultPage extends MenuScreen {

  // True cash-mode wallet, false for chip-mode wallet (cached from game context).
  private boolean cashMode;

  // Cleared once the shown balance reaches 1000 or a result is accepted.
  private boolean canRaise;
  private GameContext context;

  public ResultPage(GameContext ctx) {
    context = ctx;

    canRaise = true;

    // Command id depends on the game mode.
    switch (context.game.gameMode) {
      case 18:
        commandId = 10;
        break;
      case 20:
        commandId = 11;
        break;
      case 21:
        commandId = 14;
        break;
      case 22:
      case 23:
        commandId = 13;
        break;
      default:
        commandId = -1;
        break;
    }

    // Cache wallet mode so settle and render share the same decision.
    cashMode = context.game.cashMode;
  }

  /** Called when this page is entered. */
  public final void enter() {
    // Pick the headline text and the matching balance.
    int headline;
    headline = cashMode ? 148 : 147;
    int display = cashMode ? context.game.cash : context.game.chips;

    // Banner text 145 unless the current wallet is already settled.
    int leading;
    // Uses 145 while the current wallet is unsettled and 146 once settle has run for it.
    if (cashMode && !context.game.cashSettled || !cashMode && !context.game.chipsSettled) {
      leading = 145;
    } else {
      leading = 146;
    }

    // Paint banner and buttons.
    context.setText(145, context.texts[leading]);
    context.setText(677, context.texts[headline]);
    context.setText(678, context.formatChips(display));

    context.setText(675, context.texts[3]);
    context.setText(676, context.texts[19]);
    context.show((short) 696);
    context.show((short) 697);
    context.activate((short) 701);
  }

  /** Called when this page is left. */
  public final void exit() {
    context.activate((short) 702);
    context.clear();

    // Resets the counter slot 11 places after 703's index.
    context.counters[context.indexOf(703) + 11] = 0;

    AppFlags.flush();
  }

  /** Raises the balance by 10 per call until the shown value reaches 1000. */
  public final void onShow() {
    int display = cashMode ? context.game.cash : context.game.chips;
    // The clamp applies only to the shown value and the 1000 test; the wallet is not changed here.
    if (display < 0) {
      display = 0;
    }

    // Once display hits 1000 the counting stops.
    if (display < 1000 && canRaise) {
      // The wallet still gains the full 10 on the last step, so it can end above the 1000 shown.
      // For example, 995 becomes 1005 and is displayed as 1000.
      if (cashMode) {
        context.game.cash += 10;
      } else {
        context.game.chips += 10;
      }

      int tentative;
      if (display + 10 < 1000) {
        tentative = display + 10;
      } else {
        tentative = 1000;

        canRaise = false;
      }

      display = tentative;

      context.setText(678, context.formatChips(display));
    }
  }

  /** Sets the final balance for the current wallet and marks it settled. */
  private void settle(boolean isChips) {
    // Cash mode.
    if (cashMode) {
      // true gives the lower outcome (cash 0); false gives the full 1000.
      if (isChips) {
        context.game.cash = 0;
      } else {
        context.game.cash = 1000;
      }

      context.game.cashRounds++;
      context.game.cashSettled = true;
    } else {
      // Chip mode: the outcome depends on the game mode.
      byte gameId;
      switch (gameId = context.game.gameMode) {
        case 18:
        case 21:
          if (isChips) {
            context.game.chips = 0;
          } else {
            context.game.chips = 1000;
          }
          break;
        case 22:
          if (isChips) {
            // For example, a value of 2 gives 1000 - 500 = 500.
            context.game.chips = 1000 - (byte) context.getValue((short) 660, (byte) 0) * 250;
          } else {
            context.game.chips = 1000;
          }
          break;
        case 23:
          if (isChips) {
            // Uses the bank balance, and the bank is flagged dirty in either case.
            context.game.chips = 1000 - context.game.bank.balance;
          } else {
            context.game.chips = 1000;
          }

          context.game.bank.dirty = true;
          break;
      }

      // Modes without a case keep their chips, but they are still counted and marked settled.
      context.game.chipRounds++;

      context.game.chipsSettled = true;
    }

    context.game.advance();
  }

  /** Invoked when a key is pressed during this Page instance. */
  public final void onKeyDown(int keyCode) {
    switch (keyCode) {
      case 67108864:
      case 8388608:
      case 131072:
        // Stops the onShow count-up before settle overwrites the balance.
        canRaise = false;

        context.game.phase = 0;

        settle(true);

        byte mode;
        if ((mode = context.game.stats.status) == 2) {
          context.activate((short) 15);
          return;
        }

        context.activate((short) 9);
        return;

      case 16777216:
      case 33554432:
        // Sets the full 1000 outcome, then hands control to the rules engine instead of activating
        // a page.
        settle(false);

        context.game.rules.engine.update(context);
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
    }
  }


  /** Invoked when the next button is pressed. */
  public final void onNext() {
    switch (context.game.phase) {
      case 0:
        context.activate((short) 1120);
        return;
    }

  }

}
