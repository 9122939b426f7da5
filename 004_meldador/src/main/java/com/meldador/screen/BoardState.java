/*
 * Drives a board screen whose layout depends on the engine's board type. The constructor reads a
 * slot count from resource 795 and builds matching start and end id tables. buildBoard sets up the
 * ActionMenu, and enter fills the texts and opens either a ModeView or a SpinnerView. confirm and
 * cancel close that dialog, and on confirm a positive count pushes names and values into the menu.
 * onEvent moves the selection or cycles the item or variant; each cycle goes through rebuild,
 * which drops the view, menu and arrays and then calls buildBoard and enter again.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.game.ActionMenu;
import com.meldador.view.ModeView;
import com.meldador.view.SpinnerView;

public final class BoardState extends Screen {

  private GameEngine context;
  private int mode;
  private byte size;
  private short[] startIds;
  private short[] endIds;
  public byte count;
  private SpinnerView spinner;
  private ModeView modeView;
  public String[] names;
  public String[] values;


  public BoardState(GameEngine engine) {
    context = engine;
    mode = context.state.boardType;
    // Board type 28 gives kind 19; any other board type gives 18.
    kind = (mode == 28) ? 19 :
        18;
    // The slot count read here sizes both id tables; the eleventh and twelfth entries are filled
    // only when the count reaches 11 or 12.
    size= (byte) context.readValue((short) 795,(byte) 0);
    startIds = new short[size];
    startIds[0]=809;
    startIds[1]=812;
    startIds[2]=815;
    startIds[3]=818;
    startIds[4]=821;
    startIds[5]=824;
    startIds[6]=827;
    startIds[7]=830;
    startIds[8]=833;
    startIds[9]=836;
    if (size >= 11) {
      startIds[10]=839;
    }
    if (size >= 12) {
      startIds[11]=842;
    }
    // endIds runs in step with startIds, each end id one above its start id (809/810, 812/813 and
    // so on). confirm later hands startIds to setLabels and endIds to setValues.
    endIds = new short[size];
    endIds[0] = 810;
    endIds[1] = 813;
    endIds[2] = 816;
    endIds[3] = 819;
    endIds[4] = 822;
    endIds[5] = 825;
    endIds[6] = 828;
    endIds[7] = 831;
    endIds[8] = 834;
    endIds[9] = 837;
    if (size >= 11) {
      endIds[10] = 840;
    }
    if (size >= 12) {
      endIds[11]= 843;
    }
    names = null;
    values=null;
    buttons = null;
    buildBoard();
    // variantIndex is cleared after buildBoard, so a newly constructed board starts on the default
    // variant text when enter runs.
    context.state.variantIndex = 0;
    spinner = null;
    modeView = null;
  }

  /**
   * Builds a fresh ActionMenu on every call. Its item count is the difference of the two values
   * stored under resource 801; for example, 3 and 10 give 7.
   */
  private void buildBoard() {
    buttons = new ActionMenu(context);
    buttons.setBackground(175,247,104);
    buttons.setForeground(128,128,128);
    short from = (short)context.readValue((short) 801,(byte) 0);
    short to = (short)context.readValue((short) 801,(byte) 1);
    int length = to-from;
    buttons.configure((short) 800, length,
                      (short) 802, (short) 803);
    context.goTo((short) 802);
  }


  public final void enter() {
    context.redraw();
    if (mode == 28) {
      // Board type 28 titles the screen with the state's current item and shows elements 796 and
      // 798. Other types use a fixed text and hide those elements.
      context.setText(695,context.state.items[context.state.index]);
      context.show((short) 796);
      context.show((short) 798);
    } else {
      context.setText(695,context.texts[379]);
      context.hide((short) 796);
      context.hide((short) 798);
    }

    // variantIndex 1 to 3 selects texts 243 down to 241; 0 and any other value fall through to
    // text 240.
    switch (context.state.variantIndex) {
    case 1:
      context.setText(723,context.texts[243]);
      break;
    case 2:
      context.setText(723,context.texts[242]);
      break;
    case 3:
      context.setText(723,context.texts[241]);
      break;
    default:
      context.setText(723,context.texts[240]);
      break;
    }

    context.setText(721,context.texts[234]);

    context.setText(722,context.texts[19]);
    context.hide((short) 722);

    context.setText(720,context.texts[235]);
    context.show((short) 844);

    // Only one dialog view is held at a time: ModeView for board type 36 and SpinnerView
    // otherwise. exit and rebuild null whichever one is set.
    if (mode == 36) {
      modeView = new ModeView(context);
    } else {
      spinner = new SpinnerView(context);
    }

    context.state.dialogOpen = true;
    context.show((short) 794);
    context.goTo((short) 802);
  }

  /**
   * Closes and forgets whichever view is open and resets shared state. It then always closes the
   * dialog, clears dialogOpen and hides element 794 before releasing the engine.
   */
  public final void exit() {
    if (spinner != null) {
      spinner= null;
      context.closeDialog();
      context.state.reset();
    }

    if (modeView != null) {
      modeView= null;
      context.closeDialog();
      context.state.reset();
    }

      context.closeDialog();
      context.state.dialogOpen = false;
      context.hide((short) 794);
      GameEngine.release();
  }


  /**
   * With count from 1 to 19, the balance drops by the shortfall from 20; for example, count 15
   * costs 5. At 20 or more nothing is charged. With count 0 or below, only board type 28 charges
   * the full 20 and shows text 239.
   */
  public final void confirm() {
    context.closeDialog();
    context.state.dialogOpen = false;
    if (count > 0) {
      if (count < 20) {
        context.state.balance -= (20-count);
      }
      context.hide((short) 844);
      buttons.setLabels(size, names, startIds, count, null);
      buttons.setValues(values, endIds);
      context.show((short) 807);
      context.setText(722,context.texts[19]);
    } else if (mode == 28) {
      context.state.balance -= 20;
      context.setText(720,context.texts[239]);
    }
    context.show((short) 722);
  }

  public final void cancel() {
    context.closeDialog();
    context.state.dialogOpen = false;
    context.setText(720,context.texts[238]);
    context.show((short) 722);
  }

  /**
   * Several event codes share each action. Item stepping (65536/134217728 forward,
   * 262144/268435456 back) applies only to board type 28 and wraps around state.count: index
   * count-1 steps to 0, and 0 steps back to count-1.
   */
  public final void onEvent(int type) {
    switch (type) {
    case 16384:
    case 536870912:
      buttons.moveUp();
      break;
    case 65536:
    case 134217728:
      if (mode == 28) {
        context.state.index++;
        if (context.state.index >= context.state.count) {
          context.state.index = 0;
        }
        rebuild();
      }
      break;
    case 131072:
    case 8388608:
    case 67108864:
      // variantIndex cycles 0, 1, 2, 3 and back to 0. The new value takes effect when rebuild
      // calls enter.
      context.state.variantIndex++;
      if (context.state.variantIndex==4) {
        context.state.variantIndex=0;
      }
      rebuild();
      break;
    case 262144:
    case 268435456:
      if (mode == 28) {
        context.state.index--;
        if (context.state.index < 0) {
          context.state.index = context.state.count-1;
        }
        rebuild();
      }
      break;
    case 1048576:
    case 1073741824:
      buttons.moveDown();
      break;
    case 16777216:
      // Leaving resets shared state only while a dialog is open. It then routes to screen 19 for
      // type 28 or screen 18 for type 36; other types stay put.
      if (context.state.dialogOpen == true) {
        context.state.reset();
      }
      context.state.step=0;
      if (mode == 28) {
          context.goTo((short) 19);
      } else if (mode == 36) {
        context.goTo((short) 18);
      }
      break;
    default:
        break;
    }
  }

  /**
   * Tears down the view, menu and arrays before buildBoard and enter run, so enter opens a fresh
   * view that shows the updated index or variant.
   */
  private void rebuild() {
    if (spinner != null) {
      spinner= null;
      context.closeDialog();
      context.state.reset();
    }

    if (modeView != null) {
      modeView= null;
      context.closeDialog();
      context.state.reset();
    }

    if (buttons != null) {
      buttons = null;
    }
    if (names != null) {
      names = null;
    }
    if (values != null) {
      values = null;
    }
    buildBoard();
    enter();
  }

  /**
   * Only step 0 is handled, here and in selectNext; any other step does nothing.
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
