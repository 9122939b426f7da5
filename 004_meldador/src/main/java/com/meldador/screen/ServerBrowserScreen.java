/*
 * Offers a choice of eight options through a ChoiceMenu and then continues with options.mode = 1
 * and action 17. enter builds the menu on each visit and restores its index from
 * options.lastChoice. onEvent uses a two-press confirm: the first press records the choice, resets
 * the options and shows a prompt, and the second press sends the action. exit hides the buttons
 * and releases the screen.
 */
package com.meldador.screen;

import com.meldador.core.GameEngine;
import com.meldador.game.ChoiceMenu;

public final class ServerBrowserScreen extends GameScreen {
   private ChoiceMenu list;
   private short[] itemIds;
   private int selection;
   private GameEngine host;
   private boolean pending;

   public ServerBrowserScreen(GameEngine engine) {
      this.messageId = 17;
      this.pending = false;
      this.host = engine;
      // The eight item ids must match the count 8 passed to ChoiceMenu in enter.
      this.itemIds = new short[8];
      this.itemIds[0] = 991;
      this.itemIds[1] = 992;
      this.itemIds[2] = 993;
      this.itemIds[3] = 994;
      this.itemIds[4] = 995;
      this.itemIds[5] = 996;
      this.itemIds[6] = 997;
      this.itemIds[7] = 998;
   }

   public final void enter() {
      this.list = new ChoiceMenu(this.host, this.itemIds, 8);
      this.host.setText(758, this.host.texts[375]);
      this.host.showButton((short)920);
      this.host.showButton((short)983);
      this.host.showButton((short)989);
      this.host.showButton((short)990);
      this.host.showButton((short)999);
      this.host.setText(760, this.host.texts[3]);
      this.host.setText(761, this.host.texts[19]);
      // Restoring lastChoice reopens the list on the entry chosen on the previous visit.
      this.list.index = this.host.options.lastChoice;
      this.list.show();
      this.host.setText(761, this.host.texts[19]);
      this.host.showButton((short)934);
      this.host.showButton((short)935);
   }

   public final void exit() {
      this.host.hideButton((short)920);
      this.host.hideButton((short)932);
      this.host.hideButton((short)983);
      this.host.hideButton((short)935);
      GameEngine.releaseScreen();
   }

   public final void onEvent(int key) {
      switch(key) {
      case 131072:
      case 8388608:
      case 67108864:
         // first press stores the choice, second press continues
         if(!this.pending) {
            ChoiceMenu menu = this.list;
            this.selection = menu.index;
            this.host.options.lastChoice = this.selection;
            // The choice is saved in lastChoice before options.reset runs, so it persists only if
            // reset leaves that field alone.
            this.host.options.reset();
            this.host.hideButton((short)989);
            this.host.hideButton((short)990);
            this.host.hideButton((short)999);
            this.host.setText(759, this.host.texts[377]);
            this.host.showButton((short)932);
            this.host.setText(760, this.host.texts[3]);
            this.host.setText(761, this.host.texts[19]);
            this.pending = true;
            return;
         }

         // pending is cleared before the action is sent, so a later confirm press starts over with
         // a first press.
         this.pending = false;
         this.host.options.mode = 1;
         this.host.sendAction((short)17);
         break;
      // Unlike the other setup screens, the keys 1048576 and 1073741824 call cancel here instead
      // of moving down, and moveDown uses 65536 and 134217728.
      case 65536:
      case 134217728:
         this.list.moveDown();
         break;
      case 262144:
      case 268435456:
         this.list.confirm();
         break;
      case 1048576:
      case 1073741824:
         this.list.cancel();
         break;
      case 16384:
      case 536870912:
         this.list.moveUp();
      }

   }

   public final void selectPrevious() {
      int current;
      // Only mode 1 passes the check, sending 988 here and 984 in selectNext.
      if((current = this.host.options.mode) != 0 && current == 1) {
         this.host.sendAction((short)988);
      }

   }

   public final void selectNext() {
      int current;
      if((current = this.host.options.mode) != 0 && current == 1) {
         this.host.sendAction((short)984);
      }

   }
}
