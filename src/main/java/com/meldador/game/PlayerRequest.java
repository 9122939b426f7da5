/*
 * Holds one player request: its kind, starting at -1, its player id and an accepted flag.
 */
package com.meldador.game;

public final class PlayerRequest
{
    public int kind;
    public int playerId;
    public boolean accepted;

    public PlayerRequest()
    {
        kind = -1;
        playerId = 0;
        accepted = false;
    }
}
