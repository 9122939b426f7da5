package com.meldador.network;

public interface ResponseHandler
{
   boolean handle(Request request);
}
