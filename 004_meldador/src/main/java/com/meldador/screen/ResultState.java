/*
 * Fills a result screen from shared state: level and cash are formatted by the engine, and wins
 * and losses are shown as plain numbers. It then moves to element 766 when nicknames are on or 765
 * otherwise. exit moves to 764 and releases the engine.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;

public final class ResultState extends Screen {

  private GameEngine context;

  public ResultState(GameEngine engine) {
    context = engine;
    kind = 21;
  }

  public final void enter() {
    context.setText(680,context.format(context.state.level));
    context.setText(681,new Integer(context.state.wins).toString());
    context.setText(675," ");
    context.show((short) 747);
    context.setText(676,context.texts[19]);
    context.setText(682,context.format(context.state.cash));
    context.setText(683,new Integer(context.state.losses).toString());
    if (context.state.useNickname) {
      context.goTo((short) 766);
    } else {
      context.goTo((short) 765);
    }
  }

  public final void exit() {

    context.goTo((short) 764);
    GameEngine.release();
  }

  /**
   * Only step 0 moves anywhere: to 1155 here and to 1154 in selectNext.
   */
  public final void selectPrevious() {
    switch (context.state.step) {
    case 0:
      context.goTo((short) 1155);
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
    default:
      break;
    }
  }
}
