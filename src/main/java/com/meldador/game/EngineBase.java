/*
 * Plain holder of online state, a session token and player names.
 */
package com.meldador.game;

public class EngineBase
{
    public boolean online;
    public String sessionToken;
    public String playerName;
    public String pendingName;
    public String displayName;
}
