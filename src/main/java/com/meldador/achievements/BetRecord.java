/*
 * Extends BaseWidget with a few flags and byte settings, all reset to false or 0 after the
 * superclass constructor has built the shared tables.
 */
package com.meldador.achievements;

import com.meldador.engine.GameEngine;

public final class BetRecord extends BaseWidget
{
 public boolean online;

 public  boolean  showIntro;
 public boolean philMode;
 public byte tableKind;

 public byte variant;

 public byte weight;


 public BetRecord(GameEngine mGame) {
  super(mGame);
  online = false;

  tableKind = 0;

  variant = 0;

  weight = 0;

  new String("");

  showIntro = false;

  philMode = false;
 }

}
