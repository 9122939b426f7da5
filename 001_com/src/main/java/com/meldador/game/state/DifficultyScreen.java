/*
 * Shows a vertical list of difficulty choices on an ItemGrid and turns the confirmed row into a
 * game trigger. The constructor picks the row labels from session.fullVersion and sizes the
 * element id list from a layout value. onEnter builds the grid and shows the surrounding elements,
 * and onExit hides them again. Every confirmed row sets session.transitionMode to 0 before it
 * triggers. The focus handlers read that field to choose between two pairs of triggers.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;

public final class DifficultyScreen extends BaseState {
   private byte count;
   private String[] labels;
   private short[] itemIds;
   private byte extraCount;
   private short[] extraIds;
   private GameCanvas game;

   public DifficultyScreen(GameCanvas canvas) {
      this.game = canvas;
      this.command = 8;
      // The full version gets four rows and the other build gets three, in which row 2 shows a
      // different string.
      if(this.game.session.fullVersion) {
         this.count = 4;
      } else {
         this.count = 3;
      }

      // extraCount comes from the layout and sizes itemIds. The four fixed writes below need it to
      // be at least 4, and a fifth id is added only when it is larger.
      this.extraCount = (byte)this.game.getLayoutValue((short)1012, (byte)0);
      this.labels = new String[this.count];
      this.labels[0] = canvas.strings[248];
      this.labels[1] = canvas.strings[249];
      if(this.game.session.fullVersion) {
         this.labels[2] = canvas.strings[247];
      } else {
         this.labels[2] = canvas.strings[251];
      }

      if(this.game.session.fullVersion) {
         this.labels[3] = canvas.strings[246];
      }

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
   }

   public final void onEnter() {
      // The grid is created here and not in the constructor, so list is only usable after onEnter;
      // onKeyPressed relies on it.
      this.list = new ItemGrid(this.game);
      this.list.setItems(this.extraCount, this.labels, this.itemIds, this.count, this.extraIds);
      this.game.setText(758, this.game.strings[245]);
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
         // Row 3 exists only in the full version. In the three-row build that index does nothing,
         // and so does any other unmatched index.
         switch(i = this.list.getSelectedIndex()) {
         case 0:
            this.game.session.transitionMode = 0;
            this.game.trigger((short)27);
            return;
         case 1:
            this.game.session.transitionMode = 0;
            this.game.trigger((short)22);
            return;
         case 2:
            this.game.session.transitionMode = 0;
            this.game.trigger((short)25);
            return;
         case 3:
            if(this.game.session.fullVersion) {
               this.game.session.transitionMode = 0;
               this.game.trigger((short)26);
               return;
            }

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
      // transitionMode 0, which each confirmed row sets, fires 1137 and then switches the mode to
      // 1, so later focus events use triggers 997 and 993.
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
