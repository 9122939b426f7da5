package com.meldador.leaderboard;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Queues HTTP requests in a four-slot ring and serves them one at a time on a single worker
 * thread; handlers are called on that thread.
 */
public final class AssetLoader implements Runnable
{
   private static AssetLoader instance = null;
   private ServerResponse[] requests;
   private int writeIndex = 0;
   private int readIndex = 0;
   private Object lock;
   private Thread worker;
   private boolean running = true;
   
   public static AssetLoader getInstance()
   {
      if (instance == null) instance = new AssetLoader();
      return instance;
   }
   
   private AssetLoader()
   {
      lock = new Object();
      // The queue is a ring of four slots
      requests = new ServerResponse[4];
      // Every slot holds an object from the start, so cancelAll can read cancelled on any slot
      // before the first enqueue.
      for (int i=0; i<4; i++)
      {
         requests[i] = new ServerResponse();
      }
   }
   
   public final void enqueue(final String url, ResponseHandler responseHandler, boolean depriortized)
   {
      ServerResponse request = new ServerResponse(0, url, null, responseHandler);
      // If queue lock can't be acquired immediately, queue may be in a state of flux.
      synchronized (lock)
      {  
         // Wait for a free slot so that pending requests are not overwritten.
         while (writeIndex - readIndex >= 4 && Thread.currentThread() != worker)
         {
            try
            {
               lock.wait();
            }
            catch (InterruptedException e) { }
         }
         // From the worker thread the wait is skipped, since only that thread advances readIndex.
         // Masking maps the growing counter onto the slots, e.g. writeIndex 6 uses slot 2.
         requests[writeIndex & 3] = request;
         writeIndex++;
         // The worker is started by the first enqueue; later calls only wake it.
         if (worker != null)
         {
            lock.notify();
         }
         else
         {
            // The worker thread loop is not running --> Start it.
            worker = new Thread(this);
            worker.start();
         }
      }
   }
   
   /**
    * Marks every request now in the ring as cancelled; requests enqueued afterwards are new
    * objects and are not affected.
    */
   public final void cancelAll()
   {
      // If the queue is in a state of flux, we need to wait until it isn't.
      synchronized (lock)
      {
         // Keep track of whether any request is getting canceled for the first time.
         // If none is, there is no reason to notify the current request's handler.
         boolean firstTime = !requests[readIndex & 3].cancelled;
         // Ensure all requests that might not have been running in their IO block are also canceled
         for (int i=0; i<4; i++)
         {
            if (!requests[i].cancelled) firstTime = true;
            requests[i].cancelled = true;
         }
         // Only the request at readIndex gets the cancel notice, and its handler sees just the
         // message bytes because deliver drops the code.
         lock.notify(); // If the worker thread has suspended itself, notify it.
         // Notify user that the user's queued requests are canceled.
         if (firstTime && readIndex < writeIndex && running) deliver(requests[readIndex & 3], -3, "User Canceled".getBytes());
      }
   }
   
   public final void run()
   {
      while (running)
      {
         try
         {
            // Sleep a moment and yield
            Thread.yield();
            Thread.sleep(20);
         }
         catch (Exception e) { }
         
         // Cancelled requests still pass through this branch; the finally block advances readIndex
         // for them.
         if (readIndex < writeIndex)
         {
            ServerResponse request = requests[readIndex & 3];
            String endpoint = request.url;
            byte[] body = request.body;
            // Append "&random=AAAAA" to break cache
            int questionMarkIndex = endpoint.indexOf('?');
            // nextInt() % 12 lies in -11 to 11, so each character is between 'b' (98) and 'x'
            // (120). The suffix is added only when the URL already has a query string.
            if (questionMarkIndex != -1)
            {
               StringBuffer r = new StringBuffer(5);
               Random generator = new Random();
               for (int i=0; i<5; i++)
               {
                  // Add a pseudo-random char around 'm'
                  r.append( (char)(109 + (generator.nextInt() % 12)) );
               }
               endpoint = endpoint + "&random=" + r.toString();
            }
            boolean shouldIncrementReadIndex = false;                
            HttpConnection connection = null;
            DataInputStream dataIn = null;
            try
            {
               // The single-pass loop lets each break jump straight to the finally block.
               do
               {
                  if (request.cancelled) break; // Stop if the request was canceled
                  // Open the connection
                  connection = (HttpConnection)Connector.open(endpoint);
                  Thread.yield();
                  if (connection == null) throw new Exception("Couldn't open connection.");
                  // Set stuff on the conn
                  if (body == null) connection.setRequestMethod(HttpConnection.GET);
                  else connection.setRequestMethod(HttpConnection.POST);
                  connection.setRequestProperty("Accept_Language", "en-US");
                  connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                  connection.setRequestProperty("Connection", "close");
                  
                  if (request.cancelled) break; // Stop if the request was canceled
                  // Write the body (if any)
                  if (body != null)
                  {
                     DataOutputStream dataOut = ((OutputConnection)connection).openDataOutputStream();
                     // Write the data
                     dataOut.write(body);
                     // End the body
                     dataOut.close();
                  }
                  // Get the response code
                  int responseCode = connection.getResponseCode(); // blocking
                  // A non-200 status reports -4 with the code as text, and the body is not read.
                  if (responseCode != 200)
                  {
                     if (request.cancelled) break; // Stop if the request was canceled
                     deliver(request, -4, ( "Response Code: " + responseCode).getBytes());
                     break;
                  }
                  
                  try
                  {
                     Thread.sleep(150);
                  }
                  catch (InterruptedException e)
                  {

                  }

                  // Get the data in
                  dataIn = ((InputConnection)connection).openDataInputStream();
                  String contentLength;
                  // Stop if the request was canceled
                  if (request.cancelled) break;
                  // -2 means no Content-Length header and -1 an unparsable one; both use the fixed
                  // 10000-byte buffer.
                  int length = -2;
                  
                  try
                  {
                     contentLength = connection.getHeaderField("Content-Length");
                     if (contentLength != null) length = Integer.parseInt(contentLength);
                  }
                  catch (Exception e)
                  {
                     length = -1;
                  }
                  // Stop if the request was canceled
                  if (request.cancelled) break;
                  
                  byte[] response;
                  
                  if (length > 0)
                  {
                     response = new byte[length];
                     try
                     {
                        // If the stream ends early, the rest of the array stays zero and is
                        // delivered as it is.
                        dataIn.readFully(response);
                     }
                     catch (EOFException e) { } // An early end of stream is not treated as a failure
                  }
                  else
                  {
                     response = new byte[10000];
                     int bytesRead = 0;
                     try
                     {
                        // At most 10000 bytes are read; anything longer is cut off.
                        int n;
                        while (bytesRead < 10000 && (n = dataIn.read(response, bytesRead, 10000 - bytesRead)) != -1) bytesRead += n;
                     }
                     catch (EOFException e) { } // An early end of stream is not treated as a failure
                     if (bytesRead >= 0)
                     {
                        // A full buffer is trimmed at its first zero byte; with none, firstI stops
                        // at 10000 and every byte is kept.
                        if (bytesRead == 10000)
                        {
                           // Find the first null character
                           int firstI = -1;
                           while (++firstI < 10000 && response[firstI] != 0x00);
                           bytesRead = firstI;
                        }
                        byte[] temp = new byte[bytesRead];
                        System.arraycopy(response, 0, temp, 0, bytesRead);
                        response = temp;
                     }
                  }
                  
                  if (request.cancelled) break; // Stop if the request was canceled
                  closeQuietly(connection, dataIn);
                  if (request.cancelled) break; // Stop if the request was canceled
                  // Increment the readIndex before giving the data back. If the request is canceled by the worker thread, we don't want to cancel ourselves.
                  shouldIncrementReadIndex = true;
                  readIndex++;
                  // Deliver the intended response
                  deliver(request, 0, response);
               }
               while (false);
            }
            catch (IOException cf)
            {
               if (!request.cancelled) deliver(request, -1, cf.toString().getBytes());
            }
            catch (Exception e)
            {
               if (!request.cancelled) deliver(request, -2, e.toString().getBytes());
            }
            finally
            {
               // If we never got the intended response, increment the readIndex in the finally unless it was incremented before.
               if (!shouldIncrementReadIndex) readIndex++;
               synchronized (lock)
               {
                  // Wakes enqueue calls that are waiting for a free slot.
                  lock.notifyAll();
               }
               closeQuietly(connection, dataIn);
            }
         }
         else
         {
            // Wait until a new request is queued.
            synchronized (lock)
            {
               // Check the blocking condition again in the sync block.
               while (readIndex >= writeIndex && running)
               {
                  // The wait has no timeout; only a notify from enqueue or cancelAll ends it.
                  try
                  {
                     Thread.yield();
                     Thread.sleep(20);
                     lock.wait();
                  }
                  catch (InterruptedException e) { }
               }
            }
         }
      }
   }
   
   /**
    * Closes the stream before the connection; any failure is swallowed, so the finally block can
    * repeat the close after the success path already did it.
    */
   private static void closeQuietly(HttpConnection connection,DataInputStream in) {
      try {
         if (in != null) in.close();
         if (connection != null) connection.close();
      } catch (Exception ignored) {
      }
   }
   
   private static void deliver(ServerResponse request, int resultCode, byte[] response)
   {
      // Store the response bytes; the result code is not kept
      request.response = response;
      // A handler exception is printed and dropped so the worker loop keeps running.
      try
      {
         request.handler.handleResponse(request);
      }
      catch (Throwable throwable) { throwable.printStackTrace(); }
   }
}
