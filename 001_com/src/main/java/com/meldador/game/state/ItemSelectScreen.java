/*
 * Lists tables on an ItemGrid and joins the chosen one by submitting a BetRequest. onEnter shows a
 * wait indicator, creates a TableListHandler and marks a session request pending. refresh clears
 * that waiting state. onExit aborts the request only if the handler is still set. Confirm charges
 * the stake cost against the session balance and saves it before triggering the next state.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;
import com.meldador.poker.table.BetRequest;
import com.meldador.poker.table.ChipValues;
import com.meldador.handler.TableListHandler;

public final class ItemSelectScreen extends BaseState {
   private TableListHandler overlay;
   public byte count;
   public String[] labels;
   /**
    * Maps grid rows to table ids, so it must have an entry for the selected row.
    */
   public int[] values;
   public short[] itemIds;
   public short[] extraIds;
   /**
    * Starts at -1, and confirm is ignored while it is 0 or below. It must be set above 0 from
    * outside before a join can happen.
    */
   public byte selectedIndex = -1;
   public GameCanvas game;

   public ItemSelectScreen(GameCanvas canvas) {
      this.game = canvas;
      this.command = 10;
      // count comes from the layout and must be at least 4 for the fixed ids below.
      this.count = (byte)this.game.getLayoutValue((short)1012, (byte)0);
      this.itemIds = new short[this.count];
      this.itemIds[0] = 1014;
      this.itemIds[1] = 1015;
      this.itemIds[2] = 1016;
      this.itemIds[3] = 1017;
      if(this.count > 4) {
         this.itemIds[4] = 1018;
      }

      this.extraIds = new short[2];
      this.extraIds[0] = 1002;
      this.extraIds[1] = 1007;
      this.list = new ItemGrid(this.game);
      this.overlay = null;
   }

   public final void onEnter() {
      this.game.showWaitIndicator();
      this.game.setText(758, this.game.strings[67]);
      this.game.showElement((short)883);
      this.game.setText(759, this.game.strings[68]);
      this.game.showElement((short)895);
      this.game.setText(760, "");
      this.game.setText(761, this.game.strings[383]);
      this.overlay = new TableListHandler(this.game);
      // requestPending stays true until refresh clears it.
      this.game.session.requestPending = true;
   }

   public final void onExit() {
      if(this.overlay != null) {
         this.game.hideWaitIndicator();
         this.overlay = null;
         this.game.session.abortRequest();
      }

      this.game.cancel((short)999);
      this.game.hideElement((short)883);
      this.game.hideElement((short)991);
      this.game.hideElement((short)895);
      this.game.setText(760, " ");
      this.game.setText(761, " ");
      GameCanvas.releaseResources();
   }

   public final void refresh() {
      this.game.hideWaitIndicator();
      this.game.session.requestPending = false;
      this.game.setText(760, " ");
      this.game.setText(761, this.game.strings[19]);
      this.game.setText(759, this.game.strings[20]);
   }

   public final void onKeyPressed(int keyCode) {
      // A new ChipValues is built on every key press to read the cost table.
      ChipValues chips = new ChipValues(this.game);
      switch(keyCode) {
      case 16384:
      case 536870912:
         this.list.scrollUp();
         break;
      case 131072:
      case 8388608:
      case 67108864:
         if(this.selectedIndex <= 0) {
            return;
         }

         int idx = this.list.getSelectedIndex();
         this.game.session.tableId = this.values[idx];
         BetRequest req = new BetRequest(this.game);
         req.valid = true;
         req.position = 0;
         // The stake level comes from the session's current table, not from the selected row.
         req.stakeLevel = this.game.session.table.stakeLevel;
         this.game.session.submit(req);
         // Below the cheapest cost, trigger 16 fires and nothing is charged. Otherwise the cost
         // for the stake level is deducted and saved; for example, balance 500 and cost 100 leave
         // 400.
         if(this.game.session.balance < chips.costs[0]) {
            this.game.session.transitionMode = 0;
            this.game.trigger((short)16);
         } else {
            this.game.session.balance -= chips.costs[req.stakeLevel];
            this.game.session.save();
            this.game.session.transitionMode = 0;
            this.game.trigger((short)9);
         }
         break;
      case 1048576:
      case 1073741824:
         this.list.scrollDown();
         break;
      case 16777216:
         // Only this one back code leaves the screen, using transitionMode 1 and trigger 10.
         this.game.session.transitionMode = 1;
         this.game.trigger((short)10);
         break;
      default:
      }

   }

   public final void onFocusGained() {
      int sav = this.game.session.transitionMode;
      if(sav == 0) {
         this.game.trigger((short)1137);
      } else if(sav == 1) {
         this.game.trigger((short)997);
      }

   }

   public final void onFocusLost() {
      int sav = this.game.session.transitionMode;
      if(sav == 0) {
         this.game.trigger((short)1136);
      } else if(sav == 1) {
         this.game.trigger((short)993);
      }

   }
}
