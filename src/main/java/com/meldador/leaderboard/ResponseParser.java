/*
 * Connects the leaderboard requests to the engine's asset loader. send queues a URL together with
 * the handler given at construction, and cancel drops every queued request. The static parse turns
 * a ServerResponse's bytes into a ResponseNode tree, or into null when they cannot be read.
 */
package com.meldador.leaderboard;

import com.meldador.engine.GameEngine;

public final class ResponseParser
{
   
   private ResponseHandler handler;
   private AssetLoader queue;
   
   private GameEngine session;
   
  
   public ResponseParser(ResponseHandler handler, GameEngine s)
   {
      this.handler = handler;
      session = s;
      this.queue = session.getAssetLoader();
   }
   
   public final void send(String urlString)
   {
      String s = urlString;
      
      // Log the endpoint without its query, which carries the session id
      int queryStart = s.indexOf('?');
      System.out.println("HTTPSend: " + (queryStart == -1 ? s : s.substring(0, queryStart)));
      // Debug mode is switched on only for the duration of the enqueue call.
      session.setDebugMode(true);
      long start_time = System.currentTimeMillis();
      queue.enqueue( s, handler, false);
      session.setDebugMode(false);
   }
   
   public final void cancel()
   {
      queue.cancelAll();      
   }
   
   public static ResponseNode parse(ServerResponse request)
   {
      ResponseNode result = null;
      try
      {
         // Parsing works on a copy of the response bytes.
         byte[] buffer = new byte[request.response.length];
         System.arraycopy(request.response, 0, buffer, 0, request.response.length);
         result = ResponseNode.parse(buffer);
         
      }
      catch (Exception e)
      {
         System.out.println("error parsing bin xml from response");
         e.printStackTrace();
      }
      return result;
   }
}
