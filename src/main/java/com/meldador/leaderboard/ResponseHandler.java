/*
 * Callback contract through which a server response is passed to its handler.
 */
package com.meldador.leaderboard;

public interface ResponseHandler
{
   boolean handleResponse(ServerResponse response);
}
