/*
 * Shows a four-entry menu whose confirm key sets options.hosting and options.mode and then sends
 * one of four actions. The constructor builds the labels and id tables and the ActionMenu once.
 * enter pushes them into the menu and sets the titles and buttons, and exit undoes those texts,
 * stops action 1016 and releases the screen.
 */
package com.meldador.screen;

import com.meldador.core.GameEngine;
import com.meldador.game.ActionMenu;

public final class HostSetupScreen extends GameScreen {
   private GameEngine host;
   private String[] labels;
   private short[] ids;
   private byte count;
   private short[] subIds;
   private byte subCount;

   public HostSetupScreen(GameEngine engine) {
      this.host = engine;
      this.messageId = 8;
      // The value under 1029 sizes ids. Entries 0 to 3 are always written and entry 4 only when it
      // exceeds 4, while labels always has four entries.
      this.subCount = (byte)engine.readValue((short)1029, (byte)0);
      this.count = 4;
      this.labels = new String[this.count];
      this.labels[0] = engine.texts[432];
      this.labels[1] = engine.texts[232];
      this.labels[2] = engine.texts[379];
      this.labels[3] = engine.texts[325];
      this.ids = new short[this.subCount];
      this.ids[0] = 1031;
      this.ids[1] = 1032;
      this.ids[2] = 1033;
      this.ids[3] = 1034;
      if(this.subCount > 4) {
         this.ids[4] = 1035;
      }

      this.subIds = new short[2];
      this.subIds[0] = 1019;
      this.subIds[1] = 1024;
      // The menu is built once here, so a later enter call reuses it and only refills its items.
      this.buttons = new ActionMenu(engine);
   }

   public final void enter() {
      this.buttons.setItems(this.subCount, this.labels, this.ids, this.count, this.subIds);
      this.host.setText(758, this.host.texts[231]);
      this.host.showButton((short)920);
      this.host.showButton((short)1008);
      this.host.sendAction((short)1016);
      this.host.setText(760, this.host.texts[3]);
      this.host.setText(761, this.host.texts[19]);
   }

   public final void exit() {
      this.host.setText(758, "");
      this.host.stopAction((short)1016);
      this.host.hideButton((short)920);
      this.host.hideButton((short)1008);
      this.host.setText(760, " ");
      this.host.setText(761, " ");
      GameEngine.releaseScreen();
   }

   public final void onEvent(int key) {
      // offset is always 0, so the entries set mode to 1, 1, 0 and 1. Only entry 0 sets hosting to
      // true.
      byte offset = 0;
      switch(key) {
      case 131072:
      case 8388608:
      case 67108864:
         switch(this.buttons.getSelected()) {
         case 0:
            this.host.options.hosting = true;
            this.host.options.mode = offset + 1;
            this.host.sendAction((short)10);
            return;
         case 1:
            this.host.options.hosting = false;
            this.host.options.mode = offset + 1;
            this.host.sendAction((short)19);
            return;
         case 2:
            this.host.options.hosting = false;
            this.host.options.mode = offset;
            this.host.sendAction((short)41);
            return;
         case 3:
            this.host.options.hosting = false;
            this.host.options.mode = offset + 1;
            this.host.sendAction((short)31);
            return;
         // A selection outside 0 to 3, including no selection, changes nothing.
         default:
            return;
         }
      case 1048576:
      case 1073741824:
         this.buttons.moveDown();
         return;
      case 16384:
      case 536870912:
         // The up keys fall through to an empty default, so nothing more happens after moveUp.
         this.buttons.moveUp();
      default:
      }
   }

   public final void selectPrevious() {
      int current;
      // In mode 0 this sends 1155 and also switches mode to 1, so the next call sends 1014.
      // selectNext sends 1154 or 1010 but never changes the mode.
      if((current = this.host.options.mode) == 0) {
         this.host.sendAction((short)1155);
         this.host.options.mode = 1;
      } else if(current == 1) {
         this.host.sendAction((short)1014);
      }

   }

   public final void selectNext() {
      int current;
      if((current = this.host.options.mode) == 0) {
         this.host.sendAction((short)1154);
      } else if(current == 1) {
         this.host.sendAction((short)1010);
      }

   }
}
