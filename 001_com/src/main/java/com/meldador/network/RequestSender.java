package com.meldador.network;

import com.meldador.core.net.ConnectionManager;

public final class RequestSender
{
   
   private ResponseHandler handler;
   private RequestQueue queue;
   
   private ConnectionManager session;
   
  
   public RequestSender(ResponseHandler handler, ConnectionManager s)
   {
      this.handler = handler;
      session = s;
      this.queue = session.getRequestQueue();
   }
   
   public final void send(String urlString)
   {
      String s = urlString;
      
      // Log the endpoint without its query, which carries the session id
      int queryStart = s.indexOf('?');
      System.out.println("HTTPSend: " + (queryStart == -1 ? s : s.substring(0, queryStart)));
      session.setBusy(true);
      long start_time = System.currentTimeMillis();
      queue.enqueue( s, handler, false);
      session.setBusy(false);
   }
   
   public final void cancel()
   {
      queue.cancelAll();      
   }
   
   public static XmlElement parseResponse(Request request)
   {
      XmlElement result = null;
      try
      {
         byte[] buffer = new byte[request.response.length];
         System.arraycopy(request.response, 0, buffer, 0, request.response.length);
         result = XmlElement.parse(buffer);
         
      }
      catch (Exception e)
      {
         System.out.println("error parsing bin xml from response");
         e.printStackTrace();
      }
      return result;
   }
}
