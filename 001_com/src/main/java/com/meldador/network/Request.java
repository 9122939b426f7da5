package com.meldador.network;

public final class Request
{
   public String url;
   public byte[] body;
   public byte[] response;
   public boolean cancelled;
   public ResponseHandler handler;
   
   public Request()
   {
      
   }
   
   public Request(int type, String url, byte[] body, ResponseHandler handler)
   {
      this.url = url;
      this.body = body;
      this.cancelled = false;
      this.handler = handler;
   }
}
