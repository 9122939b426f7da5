/*
 * Shows rows of label and value text in a scrolling ActionMenu whose content is fetched by a
 * ListPanel, or by a TablePanel when the variant is 36. The variant is read once from
 * session.screenType. Variant 28 also shows a title that left and right cycle through. onEnter
 * starts a fetch and marks the session as loading; confirm() and cancel() end it, and the row
 * arrays and selectedCount must be filled before confirm(). Changing the title or the detail page
 * calls reload(), which drops the panel, menu and rows and runs setupLayout and onEnter again.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.ui.ActionMenu;
import com.meldador.view.ListPanel;
import com.meldador.view.TablePanel;

public final class ScrollMenuState extends BaseScreen {

  private GameContext ctx;
  private int variant;
  private byte count;
  /**
   * Filled from outside before confirm(); reset to null on reload.
   */
  public String[] rowTexts;
  public String[] rowValues;
  private short[] labelIds;
  private short[] valueIds;

  /**
   * Number of fetched rows; confirm() uses it for both the menu size and the points charge.
   */
  public byte selectedCount;

  private ListPanel listScreen;
  private TablePanel tableScreen;

  public ScrollMenuState(GameContext ctx) {
    this.ctx = ctx;
    
    variant = this.ctx.session.screenType;

    if (variant == 28) {
      // Matches the screen the back key activates for each variant.
      this.nextScreen = 19;
    } else {
      this.nextScreen = 18;
    }

    this.count = (byte) this.ctx.resourceValue((short) 739, (byte) 0);

    // Label and value ids advance in steps of 3, each value id being its label id plus one; slots
    // 10 and 11 are written only when count reaches 11 or 12.
    this.labelIds = new short[this.count];
    this.labelIds[0] = 753;
    this.labelIds[1] = 756;
    this.labelIds[2] = 759;
    this.labelIds[3] = 762;
    this.labelIds[4] = 765;
    this.labelIds[5] = 768;
    this.labelIds[6] = 771;
    this.labelIds[7] = 774;
    this.labelIds[8] = 777;
    this.labelIds[9] = 780;
    if (this.count >= 11) {
      this.labelIds[10] = 783;
    }
    if (this.count >= 12) {
      this.labelIds[11] = 786;
    }

    this.valueIds = new short[this.count];
    this.valueIds[0] = 754;
    this.valueIds[1] = 757;
    this.valueIds[2] = 760;
    this.valueIds[3] = 763;
    this.valueIds[4] = 766;
    this.valueIds[5] = 769;
    this.valueIds[6] = 772;
    this.valueIds[7] = 775;
    this.valueIds[8] = 778;
    this.valueIds[9] = 781;
    if (this.count >= 11) {
      this.valueIds[10] = 784;
    }
    if (this.count >= 12) {
      this.valueIds[11] = 787;
    }

    this.rowTexts = null;
    this.rowValues = null;
    this.menu = null;

    setupLayout();

    // Starts the detail cycle at page 0, which shows texts[240].
    this.ctx.session.detailPage = 0;

    this.listScreen = null;
    this.tableScreen = null;
  }

  private void setupLayout() {
    this.menu = new ActionMenu(this.ctx);
    this.menu.setActiveColor(175, 247, 104);
    this.menu.setInactiveColor(128, 128, 128);

    int x1 = this.ctx.resourceValue((short) 745, (byte) 0);
    int x2 = this.ctx.resourceValue((short) 745, (byte) 1);

    // Scroll bar width is the gap between the two x positions stored in resource 745.
    int width = x2 - x1;
    this.menu.setScrollBar((short) 744, width, (short) 746, (short) 747);

    this.ctx.activate((short) 746);
  }

  public void onEnter() {
    this.ctx.showBusy();

    if (variant == 28) {
      this.ctx.setText(695, this.ctx.session.titles[(this.ctx.session).titleIndex]);
      this.ctx.showElement((short) 740);
      this.ctx.showElement((short) 742);
    } else {
      this.ctx.setText(695, this.ctx.texts[379]);
      this.ctx.hideElement((short) 740);
      this.ctx.hideElement((short) 742);
    }

    // Page 1 shows 243, page 2 shows 242 and page 3 shows 241; page 0 falls to the default.
    switch (this.ctx.session.detailPage) {
    case 1:
      this.ctx.setText(723, this.ctx.texts[243]);
      break;
    case 2:
      this.ctx.setText(723, this.ctx.texts[242]);
      break;
    case 3:
      this.ctx.setText(723, this.ctx.texts[241]);
      break;
    default:
      this.ctx.setText(723, this.ctx.texts[240]);
    }

    this.ctx.setText(721, this.ctx.texts[234]);
    this.ctx.setText(722, this.ctx.texts[19]);
    this.ctx.hideElement((short) 722);

    this.ctx.setText(720, this.ctx.texts[235]);
    this.ctx.showElement((short) 788);

    // The busy indicator stays up until the panel reports back through confirm() or cancel().
    if (variant == 36) {
      this.tableScreen = new TablePanel(this.ctx);
    } else {
      this.listScreen = new ListPanel(this.ctx);
    }

    this.ctx.session.loading = true;
    this.ctx.showElement((short) 738);
    this.ctx.activate((short) 746);
  }

  public void onExit() {
    // Cancels the pending request of whichever panel still exists before clearing the loading
    // state.
    if (this.listScreen != null) {
      this.listScreen = null;
      this.ctx.hideBusy();
      this.ctx.session.cancelRequest();
    }
    if (this.tableScreen != null) {
      this.tableScreen = null;
      this.ctx.hideBusy();
      this.ctx.session.cancelRequest();
    }

    this.ctx.hideBusy();
    this.ctx.session.loading = false;
    this.ctx.hideElement((short) 738);
    GameContext.cleanup();
  }

  public void confirm() {
    this.ctx.hideBusy();
    this.ctx.session.loading = false;
    // Fewer than 20 rows reduce points by the shortfall; e.g. 15 rows cost 5.
    if (this.selectedCount > 0) {
      if (this.selectedCount < 20) {
        this.ctx.session.points -= 20 - this.selectedCount;
      }

      this.ctx.hideElement((short) 788);

      this.menu.setItems(this.count, this.rowTexts, this.labelIds, this.selectedCount, null);
      this.menu.setValues(this.rowValues, this.valueIds);

      this.ctx.showElement((short) 751);

      this.ctx.setText(722, this.ctx.texts[19]);
    } else if (variant == 28) {
      this.ctx.session.points -= 20;

      this.ctx.setText(720, this.ctx.texts[239]);
    }
    this.ctx.showElement((short) 722);
  }

  public void cancel() {
    this.ctx.hideBusy();
    this.ctx.session.loading = false;

    this.ctx.setText(720, this.ctx.texts[238]);
    this.ctx.showElement((short) 722);
  }

  public void onKey(int key) {
    switch (key) {
    case 16384:
    case 536870912:
      this.menu.selectPrevious();
      break;
    case 65536:
    case 134217728:
      // Moves to the next title, wrapping to 0 at titleCount; e.g. with 3 titles index 2 becomes
      // 0.
      if (variant == 28) {
        this.ctx.session.titleIndex += 1;
        if ((this.ctx.session).titleIndex >= (this.ctx.session).titleCount) {
          (this.ctx.session).titleIndex = 0;
        }

        reload();
      }
      return;
    case 131072:
    case 8388608:
    case 67108864:
      // Confirm cycles the detail page 0, 1, 2, 3, 0 and refetches.
      this.ctx.session.detailPage += 1;
      if (this.ctx.session.detailPage == 4) {
        this.ctx.session.detailPage = 0;
      }

      reload();
      break;
    case 262144:
    case 268435456:
      if (variant == 28) {
        this.ctx.session.titleIndex -= 1;
        // Moving before the first title wraps to the last.
        if ((this.ctx.session).titleIndex < 0) {
          (this.ctx.session).titleIndex = (this.ctx.session.titleCount - 1);
        }

        reload();
      }
      return;
    case 1048576:
    case 1073741824:
      this.menu.selectNext();
      break;
    case 16777216:
      // Stops an unfinished fetch before leaving; variants other than 28 and 36 only reset focus.
      if (this.ctx.session.loading) {
        this.ctx.session.cancelRequest();
      }

      this.ctx.session.focus = 0;

      if (variant == 28) {
        this.ctx.activate((short) 19);
      } else if (variant == 36) {
        this.ctx.activate((short) 18);
      }
    }
  }

  private void reload() {
    if (this.listScreen != null) {
      this.listScreen = null;
      this.ctx.hideBusy();
      this.ctx.session.cancelRequest();
    }
    if (this.tableScreen != null) {
      this.tableScreen = null;
      this.ctx.hideBusy();
      this.ctx.session.cancelRequest();
    }
    if (this.menu != null) {
      this.menu = null;
    }
    if (this.rowTexts != null) {
      this.rowTexts = null;
    }
    if (this.rowValues != null) {
      this.rowValues = null;
    }

    // Rebuilding the layout before onEnter gives the new fetch a fresh menu.
    setupLayout();
    onEnter();
  }

  /**
   * Left and right act only when focus is 0.
   */
  public void onLeft() {
    int w = this.ctx.session.focus;
    if (w == 0)
      this.ctx.activate((short) 1085);
  }

  public void onRight() {
    int w = this.ctx.session.focus;
    if (w == 0)
      this.ctx.activate((short) 1084);
  }
}
