/*
 * Shows a fixed four-row main menu on an ItemGrid and turns the confirmed row into a state
 * trigger. The grid is built once in the constructor and refilled on each onEnter. onExit hides
 * the same elements that onEnter shows. Each choice sets session.joiningTable and
 * session.transitionMode before triggering, and the focus handlers read transitionMode to pick
 * their triggers.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;

public final class ModeSelectScreen extends BaseState {
   private GameCanvas game;
   private byte count;
   private String[] labels;
   private short[] itemIds;
   private byte extraCount;
   private short[] extraIds;

   public ModeSelectScreen(GameCanvas canvas) {
      this.game = canvas;
      this.command = 8;
      // extraCount comes from the layout, sizes itemIds, and must be at least 4 for the fixed
      // writes below.
      this.extraCount = (byte)this.game.getLayoutValue((short)1012, (byte)0);
      this.count = 4;
      this.labels = new String[this.count];
      this.labels[0] = canvas.strings[432];
      this.labels[1] = canvas.strings[232];
      this.labels[2] = canvas.strings[379];
      this.labels[3] = canvas.strings[325];
      this.itemIds = new short[this.extraCount];
      this.itemIds[0] = 1014;
      this.itemIds[1] = 1015;
      this.itemIds[2] = 1016;
      this.itemIds[3] = 1017;
      if(this.extraCount > 4) {
         this.itemIds[4] = 1018;
      }

      this.extraIds = new short[2];
      this.extraIds[0] = 1002;
      this.extraIds[1] = 1007;
      // The grid lives as long as the screen; onEnter only replaces its items.
      this.list = new ItemGrid(canvas);
   }

   public final void onEnter() {
      this.list.setItems(this.extraCount, this.labels, this.itemIds, this.count, this.extraIds);
      this.game.setText(758, this.game.strings[231]);
      this.game.showElement((short)883);
      this.game.showElement((short)991);
      this.game.trigger((short)999);
      this.game.setText(760, this.game.strings[3]);
      this.game.setText(761, this.game.strings[19]);
   }

   public final void onExit() {
      this.game.setText(758, "");
      this.game.cancel((short)999);
      this.game.hideElement((short)883);
      this.game.hideElement((short)991);
      this.game.setText(760, " ");
      this.game.setText(761, " ");
      GameCanvas.releaseResources();
   }

   public final void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case 16384:
      case 536870912:
         this.list.scrollUp();
         break;
      case 131072:
      case 8388608:
      case 67108864:
         int i;
         switch(i = this.list.getSelectedIndex()) {
         case 0:
            // Only row 0 sets joiningTable to true, and every other row clears it. Rows 0, 1 and 3
            // use transitionMode 1, while row 2 uses 0.
            this.game.session.joiningTable = true;
            this.game.session.transitionMode = 1;
            this.game.trigger((short)10);
            return;
         case 1:
            this.game.session.joiningTable = false;
            this.game.session.transitionMode = 1;
            this.game.trigger((short)19);
            return;
         case 2:
            this.game.session.joiningTable = false;
            this.game.session.transitionMode = 0;
            this.game.trigger((short)41);
            return;
         case 3:
            this.game.session.joiningTable = false;
            this.game.session.transitionMode = 1;
            this.game.trigger((short)31);
            return;
         default:
            return;
         }
      case 1048576:
      case 1073741824:
         this.list.scrollDown();
         break;
      default:
      }

   }

   public final void onFocusGained() {
      // transitionMode 0 fires 1137 and then becomes 1, so later focus changes use triggers 997
      // and 993.
      int sav = this.game.session.transitionMode;
      if(sav == 0) {
         this.game.trigger((short)1137);
         this.game.session.transitionMode = 1;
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
