/*
 * Shows a menu of up to ten entries built from resource tables and lets the player pick one, view
 * its stats and pay for it. The constructor decides how many entries are enabled from the session
 * unlock mask and money. onEnter then hands the labels, element ids and that count to the
 * ActionMenu. onKey runs in two phases tracked by active: while browsing, the keys move the
 * selection or confirm an entry. Confirming fills a SaveSlotData and BattleConfig into the session
 * and shows the detail panel 969. A second confirm charges the price and moves on, and cancel
 * returns to browsing.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;
import com.meldador.ui.ActionMenu;
import com.meldador.poker.table.BattleConfig;
import com.meldador.poker.table.ItemLabels;
import com.meldador.poker.table.SaveSlotData;

public final class SaveMenuState extends BaseScreen {
  
  private GameContext ctx;
  private String[] labels;
  /**
   * Count handed to menu.setEnabledCount; it is a tally of passing entries rather than a bit mask,
   * and trial mode overrides it.
   */
  private byte enabledCount;
  /**
   * Element ids used as the menu's key slots; holds four or five ids depending on keyCount.
   */
  private short[] keys;
  private byte itemCount;
  private short[] ids;
  private byte keyCount;
  /**
   * True while the detail panel for a chosen entry is shown; in that phase up and down are ignored
   * and confirm means buy.
   */
  private boolean active = false;

  public SaveMenuState(GameContext ctx) {
    this.ctx = ctx;
    
    // Same screen id that the browse-phase cancel key activates.
    nextScreen = 14;
    
    // Entry count is the byte two positions past the start of resource 654; only indices 0 to 9
    // get a label below.
    itemCount = (byte) ((ctx.resourceData)[ctx.resourceOffset(654) + 2]);

    this.labels = new String[this.itemCount];

    int enableMaskForMenu = ctx.session.unlockMask;
    int currency = ctx.session.money;

    // Entry 0 is always enabled; later entries need their unlock bit and, from entry 3 on, enough money.
    this.enabledCount = 0;
    int n = 0;
    for (char i = 0; i < this.itemCount; i++) {
      n = 0;
      switch (i) {
      case 0:
        this.labels[i] = ctx.texts[128];
        n = 1;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 1:
        this.labels[i] = ctx.texts[129];
        n = (enableMaskForMenu & 1) >= 1 ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 2:
        this.labels[i] = ctx.texts[130];
        n = (enableMaskForMenu & 2) >= 2 ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 3:
        this.labels[i] = ctx.texts[131];
        // The money threshold is field 4 of the entry's base resource times 250, the same value
        // later stored as data.price; e.g. a stored 8 requires 2000.
        n = (currency >= ctx.resourceValue((short) 661, (byte) 4) * 250 &&
            (enableMaskForMenu & 4) >= 4) ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 4:
        this.labels[i] = ctx.texts[132];
        n = (currency >= ctx.resourceValue((short) 663, (byte) 4) * 250 &&
            (enableMaskForMenu & 8) >= 8) ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 5:
        this.labels[i] = ctx.texts[133];
        n = (currency >= ctx.resourceValue((short) 665, (byte) 4) * 250 &&
            (enableMaskForMenu & 16) >= 16) ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 6:
        this.labels[i] = ctx.texts[134];
        n = (currency >= ctx.resourceValue((short) 667, (byte) 4) * 250 &&
            (enableMaskForMenu & 32) >= 32) ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 7:
        this.labels[i] = ctx.texts[135];
        n = (currency >= ctx.resourceValue((short) 669, (byte) 4) * 250 &&
            (enableMaskForMenu & 64) >= 64) ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 8:
        this.labels[i] = ctx.texts[136];
        n = (currency >= ctx.resourceValue((short) 671, (byte) 4) * 250 &&
            (enableMaskForMenu & 128) >= 128) ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
        break;
      case 9:
        this.labels[i] = ctx.texts[137];
        n = (currency >= ctx.resourceValue((short) 673, (byte) 4) * 250 &&
            (enableMaskForMenu & 256) >= 256) ? 1 : 0;
        this.enabledCount = (byte) (this.enabledCount + n);
      }
    }

    // Trial mode limits the enabled count to 1, whatever the unlocks and money allow.
    if (GameUtil.trialMode) {
      this.enabledCount = 1;
    }

    // keyCount comes from resource 961; ids 963 to 966 are always written and 967 only when more
    // than four slots exist.
    this.keyCount = (byte) ctx.resourceValue((short) 961, (byte) 0);
    this.keys = new short[this.keyCount];
    this.keys[0] = 963;
    this.keys[1] = 964;
    this.keys[2] = 965;
    this.keys[3] = 966;
    if (this.keyCount > 4) {
      this.keys[4] = 967;
    }

    this.ids = new short[2];
    this.ids[0] = 951;
    this.ids[1] = 956;

    this.menu = new ActionMenu(ctx);
    this.menu.showCursor = false;
  }

  public void onEnter() {
    this.menu.setItems(this.keyCount,
        this.labels,
        this.keys,
        this.itemCount,
        this.ids);

    this.menu.setEnabledCount(this.enabledCount);

    // Restores the selection saved in the session so re-entering keeps the cursor on the same
    // entry.
    this.menu.selectedIndex = ctx.session.menuSelection;
    this.menu.layout();

    ctx.setText(758, ctx.texts[190]);

    ctx.showElement((short) 864);
    ctx.showElement((short) 940);
    ctx.activate((short) 948);

    ctx.setText(760, ctx.texts[3]);
    ctx.setText(761, ctx.texts[19]);
  }

  public void onExit() {
    // Undoes onEnter on the same ids; 760 and 761 are blanked with a space, 758 with an empty
    // string.
    ctx.setText(758, "");
    ctx.deactivate((short) 948);
    ctx.hideElement((short) 864);
    ctx.hideElement((short) 940);

    ctx.setText(760, " ");
    ctx.setText(761, " ");

    // Hides the detail panel too, in case the screen is left while it is open.
    ctx.hideElement((short) 969);

    GameUtil.refresh();
  }

  /**
   * Each case lists key codes that trigger the same action.
   */
  public void onKey(int key) {
    BattleConfig bc = null;
    SaveSlotData data = null;
    ItemLabels items = null;
    switch (key) {
    case 16384:
    case 536870912:
      if (!this.active) {
        this.menu.selectPrevious();
      }
      break;
    case 131072:
    case 8388608:
    case 67108864:
      if (!this.active) {
        int i = this.menu.getSelected();
        // -1 means nothing is selected, so confirm does nothing.
        if (i != -1) {
          this.active = true;
          data = new SaveSlotData(this.ctx);
          bc = new BattleConfig(this.ctx);
          bc.enabled = false;
          bc.mode = 2;
          int baseIndex = 0;
          int configIndex = 0;
          int idx = 128;
          // Entry i uses base resource 655 + 2i, config resource 656 + 2i and text 128 + i; e.g. i
          // = 3 gives 661, 662 and 131, matching the thresholds checked in the constructor.
          switch (i) {
          case 0:
            baseIndex = 655;
            configIndex = 656;
            idx = 128;
            break;
          case 1:
            baseIndex = 657;
            configIndex = 658;
            idx = 129;
            break;
          case 2:
            baseIndex = 659;
            configIndex = 660;
            idx = 130;
            break;
          case 3:
            baseIndex = 661;
            configIndex = 662;
            idx = 131;
            break;
          case 4:
            baseIndex = 663;
            configIndex = 664;
            idx = 132;
            break;
          case 5:
            baseIndex = 665;
            configIndex = 666;
            idx = 133;
            break;
          case 6:
            baseIndex = 667;
            configIndex = 668;
            idx = 134;
            break;
          case 7:
            baseIndex = 669;
            configIndex = 670;
            idx = 135;
            break;
          case 8:
            baseIndex = 671;
            configIndex = 672;
            idx = 136;
            break;
          case 9:
            baseIndex = 673;
            configIndex = 674;
            idx = 137;
          }

          data.index = (short) i;
          this.ctx.resourceValue((short) baseIndex, (byte) 0);
          data.category = this.ctx.resourceValue((short) baseIndex, (byte) 1);
          data.grade = this.ctx.resourceValue((short) baseIndex, (byte) 2);
          // Entry n > 0 maps to item slot 2n - 1.
          bc.itemIndex = (byte) (data.index > 0 ? (data.index << 1) - 1 : 0);
          bc.grade = (byte) data.grade;
          this.ctx.resourceValue((short) baseIndex, (byte) 3);

          // Base fields 4 to 9 are stored in units of 250; e.g. a stored 3 becomes 750.
          data.price = (this.ctx.resourceValue((short) baseIndex, (byte) 4) * 250);
          data.experience = (this.ctx.resourceValue((short) baseIndex, (byte) 5) * 250);
          data.playTime = (this.ctx.resourceValue((short) baseIndex, (byte) 6) * 250);
          data.rank = (this.ctx.resourceValue((short) baseIndex, (byte) 7) * 250);
          data.reward = (this.ctx.resourceValue((short) baseIndex, (byte) 8) * 250);
          data.upkeep = (this.ctx.resourceValue((short) baseIndex, (byte) 9) * 250);

          // Config fields 0 to 9 are copied unscaled.
          data.level = this.ctx.resourceValue((short) configIndex, (byte) 0);
          data.power = this.ctx.resourceValue((short) configIndex, (byte) 1);
          data.speed = this.ctx.resourceValue((short) configIndex, (byte) 2);
          data.stamina = this.ctx.resourceValue((short) configIndex, (byte) 3);
          data.technique = this.ctx.resourceValue((short) configIndex, (byte) 4);
          data.defense = this.ctx.resourceValue((short) configIndex, (byte) 5);
          data.agility = this.ctx.resourceValue((short) configIndex, (byte) 6);
          data.morale = this.ctx.resourceValue((short) configIndex, (byte) 7);
          data.luck = this.ctx.resourceValue((short) configIndex, (byte) 8);
          data.potential = this.ctx.resourceValue((short) configIndex, (byte) 9);

          if (this.ctx.session.selectedSlot != null) {
            this.ctx.session.selectedSlot = null;
          }
          // The new slot replaces any earlier selection before the config is applied.
          this.ctx.session.selectedSlot = data;
          this.ctx.session.applyConfig(bc);

          this.ctx.setText(804, this.ctx.texts[idx]);

          items = new ItemLabels(this.ctx);

          this.ctx.setText(770,
              new Integer(data.level).toString());

          this.ctx.setText(771,
              this.ctx.formatNumber(data.price));

          // Shows current and maximum values for the item slot picked through bc.itemIndex.
          this.ctx.setText(772,
              this.ctx.formatNumber(items.currentValues[bc.itemIndex]) + " / " + this.ctx.formatNumber(items.maxValues[bc.itemIndex]));

          this.ctx.setText(774, this.ctx.formatNumber(data.experience));
          this.ctx.setText(775, this.ctx.formatNumber(data.playTime));
          this.ctx.setText(776, this.ctx.formatNumber(data.rank));

          this.ctx.showElement((short) 969);
          return;
        }

      } else {
        // On the second confirm, an entry that findEntry already knows is not charged again.
        boolean hasInBag = GameContext.findEntry(Lookup.keyFor(this.ctx.session.selectedSlot.index)) != null;
        if (!hasInBag) {
          // Without enough money, screen 16 is activated and active stays true, so the detail
          // panel remains the current phase.
          if (this.ctx.session.money < this.ctx.session.selectedSlot.price) {
            this.ctx.session.focus = 0;
            this.ctx.activate((short) 16);
            return;
          }

          // Money is deducted and the session saved before screen 15 is activated.
          this.ctx.session.money -= this.ctx.session.selectedSlot.price;
          this.ctx.session.save();
        }

        this.ctx.session.focus = 0;
        this.ctx.activate((short) 15);

        break;
      }
      break;
    case 1048576:
    case 1073741824:
      if (!this.active) {
        this.menu.selectNext();
      }
      break;
    case 16777216:
    case 33554432:
      // Cancel while browsing leaves for screen 14; while the panel is open it only closes the
      // panel and returns to browsing.
      if (!this.active) {
        this.ctx.session.focus = 1;
        this.ctx.activate((short) 14);
        return;
      }

      this.active = false;
      this.ctx.session.focus = 1;
      this.ctx.hideElement((short) 969);
    }
  }

  public void onLeft() {
    // Focus 0 activates 1085 and moves focus to 1; focus 1 activates 946.
    int w = this.ctx.session.focus;
    if (w == 0) {
      this.ctx.activate((short) 1085);
      this.ctx.session.focus = 1;
    } else if (w == 1) {
      this.ctx.activate((short) 946);
    }
  }

  public void onRight() {
    int w = this.ctx.session.focus;
    byte op = this.ctx.session.mode;
    if (w == 0) {
      this.ctx.activate((short) 1084);
      // Session modes 23 and 24 keep focus at 0 after activating 1084.
      if ((op == 24) || (op == 23))
        return;
      this.ctx.session.focus = 1;
    } else if (w == 1) {
      this.ctx.activate((short) 942);
    }
  }
}
