package com.meldador.menu;

import com.meldador.board.data.RowLayout;
import com.meldador.core.GameContext;

/**
 * Scrolling window of rowCount rows over a 23-entry achievement table. offset stays within 0..23 -
 * rowCount.
 */
public final class AchievementPage extends MenuScreen {

  // Number of displayed rows.
  private byte rowCount;

  // Achievement table and unlock mask.
  private RowLayout rowLayout;

  // Focus IDs for the rows' achievement name.
  private short[] idsA;

  // Focus IDs for the rows' first text.
  private short[] idsB;

  // Focus IDs for the rows' second text.
  private short[] idsC;

  // Scroll step: slider range divided over (23 - rowCount) positions.
  private int step;

  // First displayed index (0..23 - rowCount).
  private int offset;
  private GameContext context;

  public AchievementPage(GameContext ctx) {
    context = ctx;

    commandId = 21;
    rowLayout = new RowLayout(context);
  }

  /** Called when this page is entered. */
  public final void enter() {
    // Reset the display index and set up the row slots.
    offset = 0;

    // Register focus IDs for the rows.
    rowCount = (byte) context.getValue((short) 1070, (byte) 0);

    // rowCount must be at least 3, because slots 0 to 2 are filled unconditionally. Focus IDs
    // exist only for slots up to 4.
    idsA = new short[rowCount];
    idsA[0] = 1073;
    idsA[1] = 1076;
    idsA[2] = 1079;
    if (rowCount > 3) {
      idsA[3] = 1082;
    }
    if (rowCount > 4) {
      idsA[4] = 1085;
    }

    idsB = new short[rowCount];
    idsB[0] = 783;
    idsB[1] = 785;
    idsB[2] = 787;
    if (rowCount > 3) {
      idsB[3] = 789;
    }
    if (rowCount > 4) {
      idsB[4] = 791;
    }

    idsC = new short[rowCount];
    idsC[0] = 784;
    idsC[1] = 786;
    idsC[2] = 788;
    if (rowCount > 3) {
      idsC[3] = 790;
    }
    if (rowCount > 4) {
      idsC[4] = 792;
    }

    refreshRows();

    // Header label; hide 802 and show the back button.
    context.setText(724, context.texts[316]);
    context.hide((short) 802);
    context.setText(727, context.texts[19]);
    context.show((short) 803);

    context.show((short) 797);
    context.show((short) 1069);

    // Slider stepped so full range spans (23 - rowCount) scroll positions.
    short valA = context.getValue((short) 805, (byte) 0);
    short valB = context.getValue((short) 805, (byte) 1);
    // Integer division truncates. For example, slider values 0 and 180 with rowCount 5 give 180 /
    // 18 = 10 per position. rowCount must stay below 23.
    step = (valB - valA) / (23 - rowCount);

    context.activate((short) 806);
  }

  /** Called when this page is left. */
  public final void exit() {
    context.hide((short) 802);
    context.hide((short) 803);
    context.hide((short) 797);
    context.hide((short) 1069);

    GameContext.finish();
  }

  /** Repaints the rowCount display rows from the achievement table starting at offset. */
  private void refreshRows() {
    int rowIdx = 0;
    int flagWord = 0;
    RowLayout layout = null;

    for (char display = 0; display < rowCount; display++) {
      // Each table entry is a single-bit flag. The same value drives the unlock test and both text
      // lookups.
      rowIdx = rowLayout.flags[display + offset];

      layout = rowLayout;
      flagWord = rowLayout.flags[display + offset];

      boolean unlocked = (layout.mask & flagWord) != 0;
      if (unlocked) {
        // Unlocked: show the achievement's key.
        context.show(idsA[display]);
        int bitPosition = rowIdx;
        String flag = null;
        // Any value not listed, including one that is not a power of two, falls through default
        // into the first label group.
        switch (bitPosition) {
          default:
          case 1:
          case 2:
          case 4:
          case 8:
          case 16:
          case 32:
          case 64:
          case 128:
          case 256:
          case 512:
            flag = "tourney_complete";
            break;
          case 1024:
            flag = "the_champ";
            break;
          case 2048:
            flag = "the_master";
            break;
          case 4096:
            flag = "big_spender";
            break;
          case 8192:
            flag = "bad_beat";
            break;
          case 16384:
            flag = "really_bad_beat";
            break;
          case 32768:
            flag = "stone_face";
            break;
          case 65536:
            flag = "switchboard";
            break;
          case 131072:
            flag = "loose_cannon";
            break;
          case 262144:
            flag = "bully";
            break;
          case 524288:
            flag = "hot_streak";
            break;
          case 1048576:
            flag = "call_station";
            break;
          case 2097152:
            flag = "all_comers";
            break;
          case 4194304:
            flag = "reckless";
            break;
          case 8388608:
            flag = "over_achiever";
            break;
        }
        context.setText(idsA[display], flag);
      } else {
        // Locked rows are still shown, with a fixed placeholder in place of the name.
        context.show(idsA[display]);
        context.setText(idsA[display], "Locked");
      }

      context.setText(idsC[display], context.texts[RowLayout.stringIndexA(rowIdx)]);
      context.setText(idsB[display], context.texts[RowLayout.stringIndexB(rowIdx)]);
    }
  }

  /** Invoked when a key is pressed during this Page instance. */
  public final void onKeyDown(int keyCode) {
    switch (keyCode) {
      case 16384:
      case 536870912:
        offset++;
        // Past the last window the view wraps back to the top. 806 marks the first position and
        // 807 the last. The slider counter moves only on in-between steps.
        if (offset + rowCount > 23) {
          offset = 0;

          context.activate((short) 806);
        } else if (offset + rowCount == 23) {
          context.activate((short) 807);
        } else {

          context.counters[context.indexOf(804) + 3] += step;
        }

        refreshRows();
        return;
      case 1048576:
      case 1073741824:
        offset--;

        // Mirror of the down case: going below 0 wraps to the last window, 23 - rowCount.
        if (offset < 0) {
          offset = 23 - rowCount;

          context.activate((short) 807);
        } else if (offset == 0) {
          context.activate((short) 806);
        } else {

          context.counters[context.indexOf(804) + 3] -= step;
        }

        refreshRows();
        break;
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
