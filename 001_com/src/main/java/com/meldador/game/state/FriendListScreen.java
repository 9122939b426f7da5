/*
 * Shows a friend list on an ItemGrid with a slider, and lets the player join a friend's table
 * after a confirmation dialog by submitting a BetRequest. onEnter starts a FriendsListHandler and
 * shows a wait indicator. refresh fills the grid from the public row arrays, or falls back to
 * showStatus when the list is empty. Key input drives a small state machine over pendingIndex,
 * confirming and insufficientFunds: idle, a confirmation dialog, or a not-enough-balance notice.
 * onExit aborts any outstanding request, and the focus handlers pick their triggers from
 * session.transitionMode.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;
import com.meldador.ui.SeatLog;
import com.meldador.poker.table.BetRequest;
import com.meldador.poker.table.ChipValues;
import com.meldador.network.FriendsListHandler;

public final class FriendListScreen extends BaseState {
   private FriendsListHandler subMenu;
   public byte size;
   private short[] labelIds;
   private short[] hintIds;
   /**
    * unitIds, descriptions, classes, keys and prices start null and are indexed by grid row on
    * confirm, so each must hold one entry per row before a confirm. A negative unitIds entry makes
    * its row unselectable.
    */
   public int[] unitIds;
   public String[] descriptions;
   public String[] names;
   public int[] classes;
   public String[] keys;
   public int[] prices;
   public boolean[] enabled;
   /**
    * Passed to setLabels in refresh, narrowed to a byte.
    */
   public int selectedRow;
   private byte count;
   private SeatLog playerList;
   private int minCost;
   /**
    * Holds -1 when no dialog is open, and the row index while the confirmation or funds dialog
    * refers to a row. The scroll handlers also borrow it briefly to test the selection and then
    * reset it.
    */
   private int pendingIndex;
   private boolean insufficientFunds;
   private boolean confirming;
   private short[] selectionIds;
   private GameCanvas game;

   public FriendListScreen(GameCanvas g) {
      this.game = g;
      this.command = 18;
      this.subMenu = null;
      ChipValues cv = new ChipValues(this.game);
      // minCost is the first ChipValues cost. It is the threshold for both the funds check and the
      // choice of trigger after joining.
      this.minCost = cv.costs[0];
      this.playerList = new SeatLog();
      this.pendingIndex = -1;
      this.confirming = false;
      // size is the SeatLog entry count and fixes the length of names.
      this.size = this.playerList.count;
      // count comes from the layout and must be at least 4 for the fixed writes below. Slots 5 and
      // 6 are filled only when count allows them.
      this.count = (byte)this.game.getLayoutValue((short)1039, (byte)0);
      this.labelIds = new short[this.count];
      this.labelIds[0] = 1044;
      this.labelIds[1] = 1049;
      this.labelIds[2] = 1054;
      this.labelIds[3] = 1059;
      if(this.count > 4) {
         this.labelIds[4] = 1064;
      }

      if(this.count > 5) {
         this.labelIds[5] = 1069;
      }

      this.names = new String[this.size];

      for(byte i = 0; i < this.size; ++i) {
         this.names[i] = this.playerList.names[i];
      }

      this.selectionIds = null;
      this.hintIds = new short[this.count];
      this.hintIds[0] = 1043;
      this.hintIds[1] = 1048;
      this.hintIds[2] = 1053;
      this.hintIds[3] = 1058;
      if(this.count > 4) {
         this.hintIds[4] = 1063;
      }

      if(this.count > 5) {
         this.hintIds[5] = 1068;
      }

      this.keys = null;
      this.unitIds = null;
      this.descriptions = null;
      this.classes = null;
      this.prices = null;
      this.enabled = null;
   }

   public final void onEnter() {
      this.game.showWaitIndicator();
      this.game.setText(758, this.game.strings[321]);
      this.game.setText(760, " ");
      this.game.setText(761, this.game.strings[19]);
      this.game.showElement((short)897);
      this.game.showElement((short)898);
      this.game.setText(759, this.game.strings[322]);
      this.game.showElement((short)895);
      this.subMenu = new FriendsListHandler(this.game);
      this.game.trigger((short)1034);
      this.list = new ItemGrid(this.game);
      this.list.setSelectedColor(255, 255, 0);
      this.list.setNormalColor(128, 128, 128);
      short min = this.game.getLayoutValue((short)1071, (byte)0);
      short max = this.game.getLayoutValue((short)1071, (byte)1);
      // The slider range is the span between the two layout values; for example, 10 and 110 give
      // 100.
      int r = max - min;
      this.list.setSlider((short)1070, r, (short)1072, (short)1073);
      this.game.trigger((short)1072);
      this.game.hideElement((short)1070);
      this.game.hideElement((short)1076);
      this.game.hideElement((short)1077);
   }

   public final void onExit() {
      // A non-null subMenu means the handler is still active, so only then is the wait indicator
      // hidden and the session request aborted.
      if(this.subMenu != null) {
         this.subMenu = null;
         this.game.hideWaitIndicator();
         this.game.session.abortRequest();
      }

      this.game.hideElement((short)895);
      this.game.trigger((short)1035);
      this.game.showElement((short)897);
      GameCanvas.releaseResources();
   }

   public final void onKeyPressed(int a) {
      switch(a) {
      case 16384:
      case 536870912:
         // Scrolling is ignored when the list is empty or while a dialog holds pendingIndex.
         if(this.size <= 0 || this.pendingIndex != -1) {
            return;
         }

         this.list.scrollUp();
         // The selection is read only to show or hide element 897. pendingIndex then goes back to
         // -1 so no dialog appears open.
         this.pendingIndex = this.list.getSelectedIndex();
         if(this.pendingIndex >= 0) {
            this.game.showElement((short)897);
         } else {
            this.game.hideElement((short)897);
         }

         this.pendingIndex = -1;
         break;
      case 131072:
      case 8388608:
      case 67108864:
         // A session request in flight blocks confirm entirely.
         if(this.game.session.requestPending) {
            return;
         }

         if(this.pendingIndex == -1 && !this.confirming && !this.insufficientFunds) {
            if(this.size <= 0) {
               break;
            }

            this.pendingIndex = this.list.getSelectedIndex();
            // A missing selection or a negative unit id cancels the pick without any message.
            if(this.pendingIndex == -1 || this.unitIds[this.pendingIndex] <= -1) {
               this.pendingIndex = -1;
               break;
            }

            // Funds count as short only when the balance is below the price and the price is above
            // minCost. For example, balance 50, price 100 and minCost 20 open the notice, while a
            // price of 15 passes at any balance.
            if(this.game.session.balance < this.prices[this.pendingIndex] && this.prices[this.pendingIndex] > this.minCost) {
               this.insufficientFunds = true;
               this.game.session.requestPending = false;
               this.game.setText(760, this.game.strings[3]);
               this.game.setText(761, " ");
               this.game.setText(384, this.game.strings[342]);
               this.game.trigger((short)1082);
               return;
            }

            this.game.session.requestPending = false;
            // The dialog text joins the friend's name, description and formatted price between
            // fixed strings.
            String msg = this.names[this.pendingIndex] + " " + this.game.strings[343] + " " + this.descriptions[this.pendingIndex] + " " + this.game.strings[344] + " " + this.game.strings[345] + this.game.formatAmount(this.prices[this.pendingIndex]) + ". " + this.game.strings[346];
            this.game.setText(761, this.game.strings[347]);
            this.game.setText(384, msg);
            this.confirming = true;
            this.game.trigger((short)1082);
            return;
         }

         // A second confirm on the funds notice just closes it and returns to idle.
         if(this.pendingIndex != -1 && !this.confirming && this.insufficientFunds) {
            this.game.setText(760, this.game.strings[326]);
            this.game.setText(761, this.game.strings[19]);
            this.game.trigger((short)1083);
            this.pendingIndex = -1;
            this.insufficientFunds = false;
            return;
         }

         // A second confirm on the confirmation dialog joins the table. The friend key, table id
         // and joiningTable flag go into the session before the request is submitted.
         if(this.pendingIndex != -1 && this.confirming && !this.insufficientFunds) {
            this.game.session.friendKey = this.keys[this.pendingIndex];
            this.game.session.tableId = this.unitIds[this.pendingIndex];
            this.game.session.joiningTable = true;
            BetRequest req = new BetRequest(this.game);
            req.valid = true;
            req.position = 0;
            req.stakeLevel = (byte)this.classes[this.pendingIndex];
            this.game.session.submit(req);
            this.game.session.transitionMode = 0;
            // After submitting, trigger 16 fires when the balance is below minCost, and trigger 9
            // fires otherwise.
            if(this.game.session.balance < this.minCost) {
               this.game.trigger((short)16);
            } else {
               this.game.trigger((short)9);
            }

            this.game.trigger((short)1083);
         }
         break;
      case 1048576:
      case 1073741824:
         if(this.size <= 0 || this.pendingIndex != -1) {
            return;
         }

         this.list.scrollDown();
         this.pendingIndex = this.list.getSelectedIndex();
         if(this.pendingIndex >= 0) {
            this.game.showElement((short)897);
         } else {
            this.game.hideElement((short)897);
         }

         this.pendingIndex = -1;
         break;
      case 16777216:
      case 33554432:
         this.game.session.requestPending = false;
         // Back with no dialog open leaves the screen, and back in the confirmation dialog closes
         // it. During the funds notice, back only clears requestPending.
         if(this.pendingIndex == -1 && !this.confirming && !this.insufficientFunds) {
            this.game.session.transitionMode = 1;
            this.game.trigger((short)18);
            this.game.showElement((short)897);
            return;
         }

         if(this.pendingIndex != -1 && this.confirming && !this.insufficientFunds) {
            this.game.setText(760, this.game.strings[326]);
            this.game.setText(761, this.game.strings[19]);
            this.game.trigger((short)1083);
            this.pendingIndex = -1;
            this.confirming = false;
         }
      }

   }

   public final void refresh() {
      this.game.hideWaitIndicator();
      this.game.session.requestPending = false;
      if(this.size > 0) {
         // names is passed with labelIds and size, so the grid shows one row per SeatLog entry.
         this.list.setItems(this.count, this.names, this.labelIds, this.size, null);
         this.list.setLabels((byte)this.selectedRow, this.hintIds, "friend_online", "friend_offline");
         this.game.hideElement((short)895);
         this.game.showElement((short)1028);
         this.game.trigger((short)1038);
         this.pendingIndex = this.list.getSelectedIndex();
         if(this.pendingIndex >= 0) {
            this.game.setText(760, this.game.strings[326]);
            this.game.showElement((short)897);
         } else {
            this.game.setText(760, "");
         }

         // The slider and its two companion elements appear only when there is more than one row.
         if(this.size > 1) {
            this.game.showElement((short)1070);
            this.game.showElement((short)1076);
            this.game.showElement((short)1077);
         }

         this.pendingIndex = -1;
      } else {
         this.showStatus();
      }

   }

   /**
    * Picks one of three status texts by subMenu.count and shows it. It reads subMenu, so it is
    * only valid while the handler created in onEnter is still set.
    */
   public final void showStatus() {
      this.game.hideWaitIndicator();
      this.game.session.requestPending = false;
      int id = 324;
      if(this.subMenu.count == 111) {
         id = 615;
      } else if(this.subMenu.count == 156) {
         id = 327;
      }

      this.game.setText(759, this.game.strings[id]);
      this.game.trigger((short)1034);
   }

   public final void onFocusGained() {
      // transitionMode 0 fires 1137 and 1 fires 1033; any other value fires nothing.
      int sav = this.game.session.transitionMode;
      if(sav == 0) {
         this.game.trigger((short)1137);
      } else if(sav == 1) {
         this.game.trigger((short)1033);
      }

   }

   public final void onFocusLost() {
      int sav = this.game.session.transitionMode;
      if(sav == 0) {
         this.game.trigger((short)1136);
      } else if(sav == 1) {
         this.game.trigger((short)1029);
      }

   }
}
