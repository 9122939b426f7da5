/*
 * Lets the player pick one of eight values on a ReelController and stores it in
 * session.optionValue. onEnter creates the reel and seeds it with the saved value. Confirm takes
 * two presses: the first saves the value and shows a confirmation message, and the second leaves
 * with transitionMode 1 and trigger 17.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ReelController;

public final class OptionsScreen extends BaseState {
   /**
    * True between the press that saves and the press that leaves.
    */
   private boolean pendingSubmit;
   private ReelController list2;
   private short[] itemIds;
   private int selected;
   private GameCanvas game;

   public OptionsScreen(GameCanvas g) {
      this.pendingSubmit = false;
      this.command = 17;
      this.game = g;
      // Eight element ids, one per reel position. The same count of 8 is passed again to the
      // ReelController.
      this.itemIds = new short[8];
      this.itemIds[0] = 974;
      this.itemIds[1] = 975;
      this.itemIds[2] = 976;
      this.itemIds[3] = 977;
      this.itemIds[4] = 978;
      this.itemIds[5] = 979;
      this.itemIds[6] = 980;
      this.itemIds[7] = 981;
   }

   public final void onEnter() {
      // A new reel is built on each entry, so its starting value comes from the session and not
      // from the previous visit.
      this.list2 = new ReelController(this.game, this.itemIds, 8);
      this.game.setText(758, this.game.strings[375]);
      this.game.showElement((short)883);
      this.game.showElement((short)958);
      this.game.showElement((short)964);
      this.game.showElement((short)973);
      this.game.showElement((short)982);
      this.game.setText(760, this.game.strings[3]);
      this.game.setText(761, this.game.strings[19]);
      this.list2.value = this.game.session.optionValue;
      this.list2.update();
      this.game.setText(761, this.game.strings[19]);
      this.game.showElement((short)897);
      this.game.showElement((short)898);
   }

   public final void onExit() {
      this.game.hideElement((short)883);
      this.game.hideElement((short)895);
      this.game.hideElement((short)958);
      this.game.hideElement((short)898);
      GameCanvas.releaseResources();
   }

   public final void onKeyPressed(int a) {
      switch(a) {
      case 16384:
      case 536870912:
         this.list2.scrollUp();
         break;
      // Two codes step the reel forward and two step it back, while the up and down codes scroll
      // it.
      case 65536:
      case 134217728:
         this.list2.next();
         break;
      case 131072:
      case 8388608:
      case 67108864:
         // On the first press the reel value is saved to the session, the reel elements are hidden
         // and message 377 is shown. Only the second press leaves.
         if(!this.pendingSubmit) {
            this.selected = this.list2.value;
            this.game.session.optionValue = this.selected;
            this.game.session.save();
            this.game.hideElement((short)964);
            this.game.hideElement((short)973);
            this.game.hideElement((short)982);
            this.game.setText(759, this.game.strings[377]);
            this.game.showElement((short)895);
            this.game.setText(760, this.game.strings[3]);
            this.game.setText(761, this.game.strings[19]);
            this.pendingSubmit = true;
            return;
         }

         this.pendingSubmit = false;
         this.game.session.transitionMode = 1;
         this.game.trigger((short)17);
         break;
      case 262144:
      case 268435456:
         this.list2.previous();
         break;
      case 1048576:
      case 1073741824:
         this.list2.scrollDown();
      }

   }

   public final void onFocusGained() {
      int sav = this.game.session.transitionMode;
      // Triggers fire only when transitionMode is 1.
      if(sav != 0 && sav == 1) {
         this.game.trigger((short)963);
      }

   }

   public final void onFocusLost() {
      int sav = this.game.session.transitionMode;
      if(sav != 0 && sav == 1) {
         this.game.trigger((short)959);
      }

   }
}
