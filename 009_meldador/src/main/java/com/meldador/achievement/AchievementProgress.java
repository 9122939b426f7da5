package com.meldador.achievement;

import com.meldador.grid.GameEngine;

public final class AchievementProgress extends AchievementData
{
 public boolean changed;

 public  boolean  paused;
 public boolean finished;
 public byte mode;

 public byte phase;

 public byte tier;


 public AchievementProgress(GameEngine mGame) {
  super(mGame);
  changed = false;

  mode = 0;

  phase = 0;

  tier = 0;

  new String("");

  paused = false;

  finished = false;
 }

}
