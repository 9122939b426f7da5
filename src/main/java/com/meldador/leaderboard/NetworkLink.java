/*
 * Runs a datagram session with one game server, with sequence numbers, acknowledgements, resends
 * and keep-alive pings. Each outgoing packet gets a 23-byte frame: length, the fixed 8-byte
 * header, time, type, options, sequence, player id and seat. The frame waits in a 16-slot ring
 * keyed by sequence & 0xf and is sent either at once or by the watchdog, which also resends,
 * discards and times out. connect starts run, which spawns the receive-loop thread and then runs
 * watchdog itself. handlePacket settles acknowledgements and pings and queues data payloads for
 * receive. Errors, a new connection and each queued payload are posted through
 * GameController.handleEvent with 7 as first argument.
 */
package com.meldador.leaderboard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/*
 * Network Disconnection Algorithm
 * 1) closeConnections
 * 2) set connection status to "not connected"
 * 3) try reconnecting (if within threshold)
 * 4) set error code, destroy connection and display error message to user if too many connection
 *    attempts were made (or it wasn't attempted)
 */
public final class NetworkLink implements Runnable
{
	/**
	 * Tag written after the length of each outgoing frame. handlePacket drops any packet whose
	 * next eight bytes differ from it.
	 */
	private final static byte[] header = {18, 24, 34, 117, 98, 47, 74, 101};
	/**
	 * Passed to Connector.open, asking the connection to raise timeout exceptions on stalled
	 * operations such as a blocked receive.
	 */
	private final static boolean timeouts = true;
	private static boolean bufferedMode = false;
	/**
	 * Left false, a receive timeout just starts the next pass of the receive loop instead of
	 * stopping the link with error 13.
	 */
	private final static boolean retryOnInterrupt = false;
	/**
	 * While this is set, an IOException in the receive loop is swallowed and the loop carries on.
	 */
	private final static boolean ignoreIoErrors = true;
	private final static boolean resetOnError = false;
	private final static boolean keepConnectionOnClose = false;
	private static boolean clientMode = true;
	private static boolean synchronous = false;
	/**
	 * Turning on dualChannel adds a 9-byte block (type 2, time, session id) to each frame and
	 * routes flagged frames over secondaryConnection.
	 */
	private static boolean dualChannel = false;
	
	private DatagramConnection connection;
	private DatagramConnection secondaryConnection;

	private String lastServer;
	private String currentServer;
	private String serverBuild;
	private String knownServer;
	private String knownBuild;
	
	private int resetCount;
	private int sessionId;
	private String serverHost;
    public int playerId;
    public int seatIndex;
    
	private boolean running;
	private boolean stopped;
	private boolean stopRequested;
	private boolean connectionLost;
	private boolean closing;
	private boolean receiving;
	private boolean connecting;
	/**
	 * Counts reconnect attempts. run's cleanup restarts the session while this is 1 to 4 and
	 * reports error 13 once it passes 4.
	 */
	private int retryCount;
	private boolean resetPending;
	
	/**
	 * Timestamps checked by the watchdog. It reacts to 10 s with no receive, 10 s with no game
	 * packet, 4 s or 25 s with no send, and 2 s with no acknowledgement.
	 */
	private long lastReceiveTime;
	private long lastGamePacketTime;
	private long lastSendTime;
	private long lastAckTime;
	/**
	 * Counts non-empty datagrams received and picks the rttSamples slot to overwrite
	 * (receivedCount & 7).
	 */
	private int receivedCount;
	
	/**
	 * Single-byte data payload sent to announce a server or session change seen after a reconnect.
	 */
	private static byte[] pingPayload = {(byte) 248};
	/**
	 * Ring of outgoing frames indexed by seq & 0xf. Sequences 16 apart share a slot, so only 16
	 * outstanding frames can be told apart.
	 */
	private byte[][] sendBuffers;
	/**
	 * Per-slot state: 1 means queued, each send adds one, and -1 means acknowledged or discarded.
	 * The watchdog resends a slot above 1 and gives up on one at 3 or more.
	 */
	private byte[] sendState;
	private boolean[] sendViaSecondary;
	private long[] sendTimes;
	/**
	 * Holds the last eight one-way delay estimates; rttSum keeps their running total.
	 */
	private long[] rttSamples;
	/**
	 * Local clock value that corresponds to the server's time zero. It stays -1 until the first
	 * acknowledgement, and sendPacket stamps frames relative to it.
	 */
	private long latencyBase;
	private int rttSum;
	private int localPort;
	private int bytesSent;
	private int bytesSentTotal;
	/**
	 * oldestSeq to lastSentSeq bounds the slots scanned by close, watchdog and run. pendingCount
	 * is 1 after a send and 0 after an acknowledgement. unackedCount counts frames scheduled but
	 * not yet sent.
	 */
	private int lastSentSeq;
	private int oldestSeq;
	private int pendingCount;
	private int unackedCount;

	/**
	 * connectLock is notified on every connect, disconnect and error; stopLock is notified when
	 * run finishes.
	 */
	private Object connectLock;
	private Object stopLock;
	
	private ByteArrayOutputStream sendBytes;
	private DataOutputStream sendOut;
	private ByteArrayOutputStream resendBytes;
	private DataOutputStream resendOut;

	private ByteArrayInputStream receiveBytes;
	private DataInputStream receiveIn;

	private boolean sendPending;
	public boolean connected;
	private boolean ready;
	private boolean idle;
	private boolean looping;
	private boolean waiting;
	private Thread worker;
	
	private int lastReceivedSeq;

	/**
	 * A single stream over readBuffer is handed out by receive and rewound for each packet. A
	 * caller must finish reading before calling receive again.
	 */
	private DataInputStream readStream;
	private byte[] readBuffer;

	/**
	 * Ring of 16 received payloads. handlePacket writes at queuedWrite and receive reads at
	 * queuedRead. The reader must stay within 16 packets of the writer, or unread slots are
	 * overwritten.
	 */
	private int queuedWrite;
	private int queuedRead;
	private byte[][] queuedPackets;
	private int[] queuedLengths;
	private int[] queuedSeqs;
	
	/**
	 * Most recently constructed link, which is the one shutdown acts on.
	 */
	private static NetworkLink instance;
	private String errorMessage;
	/**
	 * -1 means no error has been recorded. setError keeps only the first code until this is reset.
	 */
	private int errorCode;

	private static boolean initialized = false;

	public NetworkLink()
	{
		rttSamples = new long[8];

		// non-zero defaults
		errorCode = -1;
		stopped = true;
		lastServer = "";
		currentServer = "";
		playerId = -1;
		seatIndex = -1;
		lastAckTime = -1;
		latencyBase = -1;
		// Local port used for listening when not in client mode.
		localPort = 7000;
		readBuffer = new byte[512];
		lastReceiveTime = System.currentTimeMillis();
		lastSendTime = System.currentTimeMillis();
		lastGamePacketTime = lastReceiveTime;
		lastReceivedSeq = -1; // since first seq # is 0
		
		connectLock = new Object();
		stopLock = new Object();
		idle = true;
		readStream = new DataInputStream(new ByteArrayInputStream(readBuffer));
		sendBuffers = new byte[16][];
		sendState = new byte[16];
		sendViaSecondary = new boolean[16];
		sendTimes = new long[16];
		sendBytes = new ByteArrayOutputStream();
		sendOut = new DataOutputStream(sendBytes);
		resendBytes = new ByteArrayOutputStream();
		resendOut = new DataOutputStream(resendBytes);
		// non-buffered mode
		if(!bufferedMode)
		{
			queuedPackets = new byte[16][];
			queuedLengths = new int[16];
			queuedSeqs = new int[16];
		}
		instance = this;
	}

	/**
	 * Stores the host and clears loss and error state. A new worker starts only when the previous
	 * session has fully stopped; otherwise the call just updates these fields.
	 */
	public final void connect(String host, boolean clientMode)
	{
		serverHost = host;
		connectionLost = false;
		closing = false;
		lastReceivedSeq = -1;
		errorCode = -1;
		if(stopped)
		{
			running = true;
			worker = new Thread(this);
		}
		else
		{
			return;
		}
		worker.start();
	}

	/**
	 * Makes a last attempt to send every buffered frame from oldestSeq to lastSentSeq and ignores
	 * any failure. It then marks the link closing and lost, so both loops exit and later setError
	 * calls are ignored, and stops it.
	 */
	private void close(boolean force, boolean closeConnections, boolean deleteWorker)
	{
		if(!running)
			return;
		
		for(int i = oldestSeq; i <= lastSentSeq; i++)
		{
			try
			{
				if(sendBuffers[i & 0xf] != null)
					sendPacket(i);
			}
			catch(Exception ex)
			{
			}
		}
		closing = true;
		connectionLost = true;
		stop(force);
	}

	// Queue a response to a received packet
	private synchronized boolean sendResponse(byte[] packet, int length, boolean force, boolean waitForAck) throws IOException
	{
		// The incoming frame is read only as far as its sequence number. The code then builds a
		// type-4 frame that echoes that sequence and carries the whole incoming packet as payload.
		ByteArrayInputStream bs = new ByteArrayInputStream(packet);
		DataInputStream is = new DataInputStream(bs);
		is.readShort();
		byte[] server=new byte[8];
		for(int i = 0; i < 8; i++)
			server[i] = is.readByte();

		is.readInt();
		is.readByte();
		is.readByte();
		int callSeq = is.readInt();
		
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream buffer = new DataOutputStream(bufStream);
		
		
		// A 30-byte incoming packet gives 23 + 30 = 53, plus 9 when dualChannel is set.
		int flagSize = 23;
		if(packet != null)
			flagSize += packet.length;

		if(dualChannel)
			flagSize += 9;
			
		buffer.writeShort(flagSize);
		buffer.write(header);
		buffer.writeInt(0); // time

		if(dualChannel)
		{
			buffer.writeByte(2);
			buffer.writeInt(0); // time
			buffer.writeInt(sessionId);
		}
		
		buffer.writeByte(4);
		buffer.writeByte(0); // options
		buffer.writeInt(callSeq);

		buffer.writeShort(playerId);
		buffer.writeByte(seatIndex);

		if(packet != null)
			buffer.write(packet);

		// Unlike send and sendPing, the counter is advanced before use, so this frame is filed
		// under the new lastSentSeq.
		lastSentSeq++;
		sendState[(lastSentSeq & 0xf)] = 1;

		sendBuffers[lastSentSeq & 0xf] = bufStream.toByteArray();

		if(dualChannel)
			sendViaSecondary[lastSentSeq & 0xf] = dualChannel;

		// This frame is never forced; it waits for the watchdog or the run loop to flush it.
		return scheduleSend(false, false, lastSentSeq);
	}
	
	// Send Ping
	private synchronized boolean sendPing(byte[] data, int pp, boolean waitForAck, boolean force) throws IOException
	{
		// Builds a type-1 frame with no payload in the shared sendBytes buffer. The dual-channel
		// block is left out when waitForAck is set.
		sendBytes.reset();

		int flagSize;
		flagSize = 23;
		if(dualChannel && !waitForAck)
			flagSize += 9;
		
		sendOut.writeShort(flagSize);
		sendOut.write(header);
		sendOut.writeInt(0); /* time */
		
		if(dualChannel && !waitForAck)
		{
			sendOut.writeByte(2);
			sendOut.writeInt(0); /* time */
			sendOut.writeInt(sessionId);
		}
		sendOut.writeByte(1);
		sendOut.writeByte(0); /* options */
		int seq = lastSentSeq++;
		sendOut.writeInt(seq);
		sendOut.writeShort(playerId);
		sendOut.writeByte(seatIndex); 

		sendState[(seq & 0xf)] = 1;
		sendBuffers[(seq & 0xf)] = sendBytes.toByteArray();

		if(dualChannel && !waitForAck)
			sendViaSecondary[(seq & 0xf)] = dualChannel && !waitForAck;

		// With force the frame goes out at once; otherwise it is left for the flush loop.
		return scheduleSend(waitForAck, force, seq);
	}

	// Send packet
	public final synchronized boolean send(byte[] data, boolean force)
	{
		// Data can be sent only after the first ping reply has set connected. Exceptions while
		// building the frame are swallowed and reported as false.
		if(!connected)
			return false;
		try
		{
			sendBytes.reset();
			DataOutputStream out = new DataOutputStream(sendBytes);
			int flagSize = 23;
			if(data != null)
				flagSize += data.length;

			if(dualChannel)
				flagSize += 9;
				
			out.writeShort(flagSize);
			out.write(header);
			out.writeInt(0); /* time */

			if(dualChannel)
			{
				out.writeByte(2);
				out.writeInt(0); /* time */
				out.writeInt(sessionId);
			}
			
			// handlePacket treats every type other than 1 the same way, as data.
			out.writeByte(0);
			out.writeByte(0); //options
			// seq takes the current counter and then advances it, so the first frame after a reset
			// is sequence 0.
			int seq = lastSentSeq++;
			out.writeInt(seq);
			out.writeShort(playerId);
			out.writeByte(seatIndex);
			if(data != null)
				out.write(data);

			sendState[seq & 0xf] = 1;
			sendBuffers[seq & 0xf] = sendBytes.toByteArray();
			if(dualChannel)
				sendViaSecondary[seq & 0xf] = dualChannel;

			return scheduleSend(false, false, seq);
		}
		catch(Exception ex)
		{
		}
		return false;
	}

	/**
	 * When forced, sends the frame now. Otherwise it counts the frame as unsent, restarts the 2 s
	 * acknowledgement timer and wakes a watchdog waiting on sendBuffers, so the flush does not sit
	 * out the 100 ms wait. The unforced path always returns true.
	 */
	private boolean scheduleSend(boolean wait, boolean force, int seq) throws IOException
	{
		if(force)
			return sendPacket(seq);
		
		unackedCount++;
		lastAckTime = System.currentTimeMillis();
		if(!synchronous && waiting)
		{
			synchronized(sendBuffers)
			{
				sendBuffers.notify();
			}
		}
		return true;
	}

	// returns true if it sent packet and false if it needed to skip it
	private boolean sendPacket(int seq) throws IOException
	{
		// Returns false when the link is not running. A slot already marked -1 counts as sent.
		if(!running)
			return false;
		
		if(sendState[seq & 0xf] == -1)
			return true;
		
		try
		{
			byte[] buf = sendBuffers[seq & 0xf];
			// While the receive loop is active in synchronous mode, the frame is queued again and
			// reported as skipped.
			if(receiving && synchronous && (!dualChannel || secondaryConnection != null))
			{
				scheduleSend(false, false, seq);
				return false;
			}				
			
			sendTimes[seq & 0xf] = System.currentTimeMillis();
			Datagram datagram = connection.newDatagram(buf.length);
			// a client-mode connection already addresses its datagrams (MicroEmulator rejects the URL form here)
			if(!clientMode)
				datagram.setAddress("datagram://" + serverHost); // for client
			// Copies the length and header (bytes 0 to 9), writes a fresh time stamp over bytes 10
			// to 13, then copies the rest. With latencyBase 95100 and a clock of 96100, the stamp
			// is 1000.
			resendBytes.reset();
			resendOut.write(buf, 0, 10);
			if(latencyBase == -1)
				resendOut.writeInt(0); // message start timestamp
			else
				resendOut.writeInt((int) (System.currentTimeMillis() - latencyBase)); // message start timestamp
				
			resendOut.write(buf, 14, buf.length - 14);
			datagram.setData(resendBytes.toByteArray(), 0, buf.length);

			// packets flagged for the secondary channel go over it
			if(sendViaSecondary[seq & 0xf] && dualChannel)
			{
				if(secondaryConnection != null)
					secondaryConnection.send(datagram);
			}
			else
			{
				connection.send(datagram);
			}
			
			datagram.reset();
			sendPending = false;
			// State 1 becomes 2 after the first send and 3 after one resend, and the watchdog
			// discards a slot once it reaches 3.
			sendState[seq & 0xf]++;
			lastSendTime = System.currentTimeMillis();
			// oldestSeq moves to the frame just sent, and pendingCount 1 lets the watchdog look
			// for resends after 4 s.
			oldestSeq = seq;
			pendingCount = 1;
			bytesSent += buf.length;
			bytesSentTotal += buf.length;
			return true;
		}
		catch(IOException ex)
		{
			// With resetOnError clear, failures are only passed on to the caller.
			if(resetOnError)
			{
				retryCount += 2;
				connectionLost = true;
				stop(true);
			}
			throw ex;
		}
		catch(Exception ex)
		{
			// reset connection
			if(resetOnError)
			{
				retryCount += 2;
				connectionLost = true;
				stop(true);
			}
			throw ex;
		}
	}
	
	/**
	 * Validates and dispatches one datagram. A packet is dropped silently when its length field is
	 * below 10 or above 512, or when its header differs.
	 */
	private void handlePacket(byte[] packet) throws Exception
	{
		if(packet.length <= 0)
			return; // empty packet
		
		lastReceiveTime = System.currentTimeMillis();
		
		receiveBytes = new ByteArrayInputStream(packet);
		receiveIn = new DataInputStream(receiveBytes);
		short length = receiveIn.readShort();
		if(length < 10 || length > 512)
			return;

		bytesSent += length;
		bytesSentTotal += length;

		for(int i = 0; i < 8; i++)
			if(header[i] != receiveIn.readByte())
				return;

		long rtime = receiveIn.readInt();

		byte type = receiveIn.readByte();

		// A ping carries the server address as four ints, a session id, and the sequence it
		// acknowledges (-1 for none).
		if(type == 1) // ping
		{
			resetCount = 0;
			byte options = receiveIn.readByte();
			// Options 1 asks for an echo, which is sent as a queued type-4 frame.
			if(1 == options)
				sendResponse(packet, 4, false, false);

			StringBuffer buf = new StringBuffer();
			buf.append(receiveIn.readInt()).append('.');
			buf.append(receiveIn.readInt()).append('.');
			buf.append(receiveIn.readInt()).append('.');
			buf.append(receiveIn.readInt());
			String server = buf.toString();

			buf.setLength(0);
			sessionId = receiveIn.readInt();
			String build = buf.append(sessionId).toString();
			int ctx = receiveIn.readInt();
			// An empty lastServer marks the first ping of the session. The server is recorded
			// (also as the known one on a first attempt) and the link reports itself connected.
			if(lastServer.equals(""))
			{
				lastServer = server;
				if(retryCount == 0)
				{
					knownServer = server;
					knownBuild = build;
				}
				System.currentTimeMillis();
				if(dualChannel)
				{
					try{
						if(!clientMode)
							secondaryConnection = (DatagramConnection)Connector.open("datagram://" + serverHost, Connector.READ_WRITE, timeouts);
						else
							secondaryConnection = (DatagramConnection)Connector.open("datagram://:" + localPort, Connector.READ_WRITE, timeouts);
	
						sendPing(null, 1, false, true);
					}catch(Exception ex) {
						throw new Exception(); //Bad address
					}
				}
					
				setConnected(true);
				
			}
			// Check if local storage of server/build information needs to be updated
			if(!lastServer.equals("") || retryCount != 0)
			{
				currentServer = server;
				serverBuild = build;
				if (knownServer == null || knownServer.compareTo(currentServer) != 0 || knownBuild.compareTo(serverBuild) != 0)
				{
					knownServer = currentServer;
					knownBuild = serverBuild;
					lastServer = currentServer;
					send(pingPayload, false);
				}
			}

			// An acknowledgement frees the slot, puts half the round trip into the 8-sample window
			// and recomputes latencyBase. For a frame sent 200 ms ago, with server time 5000 at
			// local 100000, rtt is 100 and latencyBase is 95100.
			if(ctx != -1 && sendState[ctx & 0xf] != -1)
			{
				sendState[ctx & 0xf] = -1; // mark as done; we got it
				sendBuffers[ctx & 0xf] = null; // free memory
				pendingCount = 0;
				long curr = System.currentTimeMillis();
				long keepTime = curr - sendTimes[ctx & 0xf];
				long rtt = keepTime / 2;
				rttSum -= rttSamples[receivedCount & 0x7];
				rttSum += rtt;
				rttSamples[receivedCount & 0x7] = rtt;
				latencyBase = System.currentTimeMillis() - ((rtime) - ((keepTime >> 1)));
				if(resetPending)
					connectionLost = true;
			}
		}
		else
		{
			byte options = receiveIn.readByte();
			if(1 == options)
				sendResponse(packet, 4, false, false);

			// Non-ping frames overwrite playerId and seatIndex with the values in the packet.
			int callSeq = receiveIn.readInt();
			playerId = receiveIn.readShort();
			seatIndex = receiveIn.readByte();

			if(playerId == -1)
				return; // Ack Only

			lastGamePacketTime = System.currentTimeMillis();

			if(callSeq > lastReceivedSeq) // Make sure this isn't an old packet
			{
				byte[] buff;
				// The payload starts after the 23-byte frame head, so a length of 23 gives an
				// empty payload.
				buff = new byte[length - 23];
				System.arraycopy(packet, 23, buff, 0, buff.length);

				if(bufferedMode)
				{
					wrapPacket(buff, buff.length);
				}
				else
				{
					if (!bufferedMode)
					{
						// The payload is queued for receive and announced with event (7, 8, 0).
						queuedPackets[queuedWrite & 0xf] = buff;
						queuedLengths[queuedWrite & 0xf] = buff.length;
						queuedSeqs[queuedWrite & 0xf] = callSeq;
						queuedWrite++;
						com.meldador.control.GameController.handleEvent(7, 8, 0);
					}
				}

				// Go to next expected packet
				lastReceivedSeq = callSeq;
				// A data packet that arrives after a reconnect clears the retry count.
				if(!connectionLost && retryCount != 0)
					retryCount = 0;
			}
		}
	}
	
	/**
	 * Runs on the first worker thread until the link stops or is lost, taking at most one timer
	 * action per pass. It checks, in order: connect timeout (12 s), acknowledgement stall (2 s
	 * while receiving), resend scan (4 s since a send), keep-alive ping (25 s), the synchronous
	 * send flag (31.25 s), then silence on receive and on game packets (10 s each). It then
	 * flushes queued frames or waits up to 100 ms on sendBuffers.
	 */
	private void watchdog()
	{
		looping = true;
		long curr = 0;
		int tries = 0;
		while(running && !connectionLost)
		{
			
			try
			{
				if(stopped)
				{
					System.out.println("not checking state cause it was stopped");
					// don't check timers while the thread isn't running
				}
				else
				{
					curr = System.currentTimeMillis();

					if(connecting && curr-lastReceiveTime > 12000)
					{
						// setError comes before close because close sets closing, and setError
						// ignores errors once closing is set.
						setError(12, "Couldn't open a DC");
						lastReceiveTime = curr;
						retryCount = 0;
						close(true, false, false);
					}
					else if(unackedCount > 0 && (curr - lastAckTime) > 2000 && (!dualChannel || secondaryConnection != null))
					{
						lastAckTime = System.currentTimeMillis();
						if(receiving)
						{
							// couldn't send within timeframe
							retryCount++;
							connectionLost = true;
							stop(true);
							setError(9, "Too much time elapsed since last able to send message");
						}
					}
					else if(pendingCount != 0 && (curr - lastSendTime) > 4000)
					{
						// look for pending items
						for(int i = oldestSeq; i <= lastSentSeq; i++)
						{
							// A slot already sent twice (state 3 or more) is dropped. If it is
							// sequence 0, the server never answered at all.
							if(sendState[i & 0xf] >= 3)
							{
								if(i ==0)
								{
									setError(9, "Never got a packet back from server.");
									close(true,false,false);
									break;
								}
								
								
								byte[] buf = sendBuffers[i & 0xf];
								// Byte 14 is the type when no dual-channel block is present.
								// Dropped echoes (4) and pings (1) raise no error; dropped data
								// raises error 11.
								byte packetType = buf[14];
								if(packetType != 4 && packetType != 1)
								{
									setError(11, "Tried sending packet " + i + " too many times");
								}
								// already tried to resend too many times
								sendState[i & 0xf] = -1; // mark as discarded
								sendBuffers[i & 0xf] = null; // throw away old packet to reduce memory load
								break;
							}
							else if(sendState[i & 0xf] > 1)
							{
								if(synchronous)
								{
									lastSendTime = System.currentTimeMillis();
									scheduleSend(false, false, i);
									break;
								}
								else if(dualChannel)
								{
									if(secondaryConnection != null)
									{
										sendPacket(i);
										break;
									}
									lastSendTime = System.currentTimeMillis();
									scheduleSend(false, false, i);
									break;
								}
								else
								{
									sendPacket(i);
									break;
								}
							}
						}
					}
					else if((curr - lastSendTime) > 25000)
					{
						lastSendTime = System.currentTimeMillis();
						sendPing(null, 1, false, synchronous);
					}
					else if((synchronous || (dualChannel && secondaryConnection == null)) && (curr - lastSendTime) > 31250)
					{
						sendPending = true;
					}
					else
					{
						// Ten seconds without any receive triggers a probe ping, but right after a
						// reconnect it ends the session instead.
						if(curr - lastReceiveTime > 10000)
						{
							lastReceiveTime = System.currentTimeMillis();
							// haven't received a packet -- just send one to try to make sure the connection isn't dead
							if(retryCount != 0)
							{
								setError(9, "Re-aquired DC but never got another data packet");
								retryCount = 0;
								close(true, false, false);
							}
							else
								sendPing(null, 1, false, synchronous);
								
						}
						else if(curr - lastGamePacketTime > 10000)
						{
							lastGamePacketTime = System.currentTimeMillis();
							if(retryCount != 0)
							{
								setError(10, "Re-aquired DC but never got another game packet");
								close(true, false, false);
							}
							else
							{
								setError(10, "Been too long since last game packet");
								close(false, false, false);
							}
						}
					}
				}

				// send queued packets, or wait for new ones
				if (!synchronous)
				{
					// In asynchronous mode every slot still in state 1 is sent, and then
					// unackedCount is cleared.
					if(unackedCount > 0 && (!dualChannel || secondaryConnection != null))
					{
						for(int i = oldestSeq; i <= lastSentSeq; i++)
						{
							if(sendState[i & 0xf] == 1)
							{
								unackedCount--;
								sendPacket(i);
							}
						}
						unackedCount = 0;
					}
					else
					{
						synchronized(sendBuffers)
						{
							waiting = true;
							sendBuffers.wait(100);
						}
						waiting = false;
					}
				}
				else
				{
					Thread.sleep(150);
				}
			}
			catch(Exception ex)
			{
				// tries is never reset, so the seventh exception overall counts as a reconnect
				// attempt and stops the link.
				if(tries++ > 5)
				{
					retryCount++;
					connectionLost = true;
					stop(true);
					break;
				}
			}
		}
		// Setting idle true and looping false lets a later call to run start a new watchdog.
		idle = true;
		looping = false;
	}
	
	/**
	 * run has two roles, chosen by idle and looping. The first call on the worker resets the
	 * timers, starts a second thread on this same object and becomes the watchdog. That second
	 * thread finds idle false and runs the receive loop below.
	 */
	public final void run()
	{
		if(idle && !looping) {
			idle = false;

			// reset states
			lastReceiveTime = System.currentTimeMillis();
			lastSendTime = System.currentTimeMillis();
			lastGamePacketTime = lastReceiveTime;
			lastAckTime=lastReceiveTime;

			Thread packetMonitor = new Thread(this);
			packetMonitor.start();
			
			watchdog();
			return;
		}
		
		try
		{
			// From here on, stop and close wait for this loop to finish.
			stopped = false;
			
			while(running && !stopRequested)
			{
				System.out.println("stopped: " + stopped);
				Thread.yield();
				if(connection == null)
				{
					// reset states
					lastReceiveTime = System.currentTimeMillis();
					lastSendTime = System.currentTimeMillis();
					lastGamePacketTime = lastReceiveTime;
					lastAckTime=lastReceiveTime;
					
					// start connection
					connecting = true;
					// Client mode opens a socket addressed to serverHost; otherwise the socket
					// listens on localPort.
					if(clientMode)
						connection = (DatagramConnection)Connector.open("datagram://" + serverHost, Connector.READ_WRITE, timeouts);
					else
						connection = (DatagramConnection)Connector.open("datagram://:" + localPort, Connector.READ_WRITE, timeouts);
					connecting = false;

					// Clearing lastServer makes the next ping reply count as the first of the
					// session.
					lastServer = "";
				}
				try
				{
					// Until a ping reply sets lastServer, each pass sends a forced handshake ping,
					// unless an earlier one is still unacknowledged.
					if(connectionLost)
						break;
					// PING
					if(lastServer.compareTo("") == 0 && pendingCount == 0)
						sendPing(null, 1, true, true);

					if(connectionLost)
						break;
					Thread.yield();

					// In synchronous mode, or in dual-channel mode before the second socket opens,
					// this thread rather than the watchdog flushes queued frames. With nothing
					// queued, it sends a ping once the watchdog has raised sendPending.
					if(synchronous || (dualChannel && (secondaryConnection == null)) )
					{
						// if there's un-sent messages try to send them
						if(unackedCount > 0)
						{
							// if there's un-sent packets
							for(int i = oldestSeq; i <= lastSentSeq; i++)
							{
								if(sendState[i & 0xf] == 1)
								{
									unackedCount--;
									sendPacket(i);
								}
							}
							unackedCount = 0;
						}
						else if(sendPending)
						{
							// otherwise, just try to send a ping
							sendPing(null, 1, true, true);
						}
					}

					System.currentTimeMillis();

					receiving = true;
					while(receiving)
					{
						// Each datagram holds up to 500 bytes. receive blocks until data arrives,
						// the timeout fires or closeConnections closes the socket.
						Datagram packet = connection.newDatagram(500);
						packet = null;
						packet = connection.newDatagram(500);
						connection.receive(packet);
						byte[] buffer = packet.getData();

						// check for empty packet
						if(buffer.length <= 0)
						{
							receiving = false;
							continue;
						}
						else
							receivedCount++;

						
						if(connectionLost)
							break;
						handlePacket(buffer);
						packet.reset();
					}
					if(connectionLost)
					{
						break;
					}
				}
				catch (InterruptedIOException ex)
				{
					// With retryOnInterrupt clear, a receive timeout just starts the next pass.
					receiving = false;
					connecting = false;
					if(retryOnInterrupt && retryCount == 0)
					{
						stop(true);
						setError(13, "Interrupted: " + ex.toString());
					}
				}
				catch (IOException ex)
				{
					receiving = false;
					connecting = false;
					if(!ignoreIoErrors && retryCount == 0)
					{
						stop(true);
						setError(13, "I0Exception: " + ex.toString());
					}
				}
			}
		}
		catch (ConnectionNotFoundException ex)
		{
			receiving = false;
			connecting = false;
			// Errors are reported only on a first attempt; during a reconnect the cleanup below
			// decides what to report.
			if(retryCount == 0)
			{
				stop(true);
				setError(12, "Not Found: " + ex.toString());
			}
		}
		catch (SecurityException ex)
		{
			receiving = false;
			connecting = false;
			if(retryCount == 0)
			{
				stop(true);
				setError(13, "Not Allowed: " + ex.toString());
			}
		}
		catch (Throwable ex)
		{
			receiving = false;
			connecting = false;
			if(retryCount == 0)
			{
				stop(true);
				setError(13, "Exception: " + ex.toString());
			}
		}
		finally
		{
			// Cleanup runs on every exit: the sockets are closed, the link is marked stopped and
			// disconnected, and stopLock waiters are woken.
			receiving = false;
			System.out.println("about to stop connection");
			if (connection != null) {
				 try{connection.close();}catch (Throwable ex) {}
				 connection = null;
			}
			
			if (dualChannel) {
				try{
					 if (secondaryConnection != null)
							secondaryConnection.close();
				 }catch (Throwable ex) {}
				 secondaryConnection = null;}
			
				
			stopped = true;
			stopRequested = false;
			connected = false;
			synchronized(stopLock)
			{
				running = false;
				stopLock.notify();
			}
			// A retryCount of 1 to 4 restarts the session by calling run again on this thread. If
			// the watchdog has already ended, that call starts a fresh watchdog and receive
			// thread; otherwise it goes straight back into the receive loop.
			if(retryCount != 0 && retryCount <= 4)
			{
				running = true;
				connectionLost = false;
				run();
				return;
			}
			// Otherwise all sequence and session state is cleared, so the next connect starts from
			// sequence 0.
			lastSentSeq = 0;
			oldestSeq = 0;
			pendingCount = 0;
			unackedCount = 0;
			seatIndex = 0;
			playerId = 0;
			resetPending = false;			
			
			lastServer = "";
			latencyBase = -1;
			
			errorCode = -1; // so the error can be set
			
			// A clean stop reports disconnection; a stop after failed retries reports error 13
			// instead.
			if(retryCount == 0)
				setConnected(false);
			else
			{
				errorCode = -1; // so the error can be set
				setError(13, "Too many attempts to reconnect made.");
			}
			retryCount = 0;
		}
	}
	
	/**
	 * Stores the flag and wakes connectLock waiters. Only on connect does it post event (7, 15,
	 * 1).
	 */
	private void setConnected(boolean connected)
	{
		this.connected = connected;

		synchronized(connectLock)
		{
			connectLock.notify();
		}
		
		if(connected)
		{
			com.meldador.control.GameController.handleEvent(7, 15, 1);
		}
	}
	
	/**
	 * Always wakes connectLock waiters. It stores and posts (7, code, 0) only for the first error
	 * since errorCode was last reset to -1, and for none while closing.
	 */
	private void setError(int code, String message)
	{
		synchronized(connectLock)
		{
			connectLock.notify();
		}
		
		if(errorCode != -1 || closing)
			return;
		
		errorCode = code;
		errorMessage = message;
		
		com.meldador.control.GameController.handleEvent(7, code, 0);
	}
	
	public final String getError()
	{
		return errorMessage;
	}


	// to kill DC immediately
	public static void shutdown()
	{
		// Does nothing before any link has been constructed; otherwise it force-closes the latest
		// one.
		if(instance == null)
			return;
		// request a disconnect
		instance.close(true, false, false);
	}


	/**
	 * The primary socket is closed only while a receive may be blocking on it, which makes that
	 * receive throw so the loop can exit. The reference is dropped in every case.
	 */
	private void closeConnections()
	{
		// make sure no threads are currently blocking on a socket receive
		if(receiving && !keepConnectionOnClose)
		{
			try
			{
				if(connection != null)
					connection.close();
			}
			catch(Throwable ex)
			{
			}
		}
		connection = null;
		
		if(dualChannel)
		{
			try
			{
				if(secondaryConnection != null)
					secondaryConnection.close();
			}
			catch(Throwable ex)
			{
			}
			secondaryConnection = null;
		}
	}
	
	/**
	 * Requests a stop only once. With now set, the sockets are closed at once. Otherwise a final
	 * ping goes out and the caller polls every 50 ms, closing the sockets after 61 polls (about 3
	 * s) if run has not finished.
	 */
	private void stop(boolean now)
	{
		System.out.println("stop!!");
		// if it's stopped or in the process of stopping then return
		if(stopped || stopRequested)
			return;
		
		stopRequested = true;
		
		// kill connection immediately if it's requested
		if(now)
		{
			closeConnections();
			return;
		}
		
		// send un-sent messages
		try
		{
			if(connected && receiving && !synchronous && !dualChannel)
				sendPing(null, 1, false, true);
		}
		catch(Exception ex) {}

		int waitTil = 0;
		while(!stopped)
		{
			// wait for the connection thread to stop
			Thread.yield();
			
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException ex)
			{
			}
			
			if(waitTil++ >= 60)
			{
				// if DC doesn't finish in 3 seconds, force it closed
				closeConnections();
				break;
			}
		}
	}
	
	/**
	 * Returns the next queued payload as a stream, or null when buffered mode is on or nothing is
	 * waiting. The same stream and buffer are reused, so each result is valid only until the next
	 * call.
	 */
	public final DataInputStream receive()
	{
		if((bufferedMode || queuedWrite <= queuedRead))
			return null;
		
		int ptr = queuedRead++;
		return wrapPacket(queuedPackets[ptr & 0xf], queuedLengths[ptr & 0xf]);
	}
	
	/**
	 * Copies the payload to the start of readBuffer and rewinds readStream to position 0. The
	 * stream still spans all 512 bytes, so anything read past size is left over from earlier
	 * packets.
	 */
	private DataInputStream wrapPacket(byte[] content, int size)
	{
		// convert the buffer array to a stream
		System.arraycopy(content, 0, readBuffer, 0, size);
		try
		{
			readStream.reset();
		}
		catch(IOException ex) {}

		return readStream;	
	}
}
