/*
 * Holds one request and its outcome: the URL, an optional body, the reply bytes that
 * ResponseParser.parse reads, a cancelled flag and the handler it belongs to.
 */
package com.meldador.leaderboard;

public final class ServerResponse
{
   public String url;
   public byte[] body;
   public byte[] response;
   public boolean cancelled;
   public ResponseHandler handler;
   
   public ServerResponse()
   {
      
   }
   
   public ServerResponse(int type, String url, byte[] body, ResponseHandler handler)
   {
      this.url = url;
      this.body = body;
      this.cancelled = false;
      this.handler = handler;
   }
}
