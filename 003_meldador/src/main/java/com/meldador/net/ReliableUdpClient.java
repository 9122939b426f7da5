/*
 * Implements a sequenced, acknowledged message channel to a game server over datagram connections.
 * Outgoing packets (data from send, header-only requests from sendRequest, acknowledgements from
 * sendReply) are stored in a 16-slot ring indexed by sequence & 15. Each is then either sent at
 * once or counted as queued for a worker to flush. connect starts run on a new thread; that first
 * call spawns a second thread on the same object and runs the watchdog, which retransmits, flushes
 * the queue, sends keep-alives and raises timeout errors. The second thread opens the primary
 * connection and receives into handlePacket, which checks length and key, applies handshake
 * responses and hands data payloads to readers. Both threads share the flags and ring arrays, and
 * the receive thread's finally block closes everything and may rerun itself to reconnect.
 */
package com.meldador.net;

import com.meldador.config.GameConfig;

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

/**
 * One object is the Runnable for both worker threads, and the most recently constructed instance
 * is kept in a static field so disconnectAll can reach it.
 */
public final class ReliableUdpClient implements Runnable {
    
    // ---- Configuration ----
    private long timeOffset = 0;
    private static boolean debugMode = false;
    /**
     * Written after the length field of every outgoing packet and compared with bytes 2 to 9 of
     * every incoming one. The fixed 23-byte header (2+8+4+1+1+4+2+1) counts eight bytes for it.
     */
    private static final byte[] keyBytes = com.meldador.ui.ScreenFactory.keyData;
    /** Connection flag for datagram connections. */
    private static final boolean connectFlag = !GameConfig.optionFlagA2;
    /**
     * When false, the constructor allocates the 16-slot pending arrays, and handlePacket stores
     * payloads there for nextPendingStream. When true, handlePacket copies each payload straight
     * into readBuffer.
     */
    private static boolean bufferedReads = GameConfig.optionFlagB2;
    /**
     * When true and no recovery is under way (failureCount 0), an InterruptedIOException in the
     * receive loop stops the client and reports error 13.
     */
    private static final boolean reconnectOnInterrupt = GameConfig.optionFlagC2;
    /**
     * When false and failureCount is 0, an IOException in the receive loop stops the client with
     * error 13; when true, the loop simply goes round again.
     */
    private static final boolean reconnectOnIoError = !GameConfig.optionFlagD2;
    /**
     * When true, any failure inside sendPacket adds 2 to failureCount, marks the client
     * disconnected and stops it immediately before the exception is rethrown.
     */
    private static final boolean reconnectOnSendError = GameConfig.optionFlagE2;
    /**
     * closeConnections closes the primary connection only while receiving and when this is false;
     * the reference is dropped either way.
     */
    private static final boolean skipCloseOnStop = GameConfig.optionFlagF2;
    /**
     * When true, the primary connection opens the server URL and the secondary opens the local
     * port; when false, the roles are swapped.
     */
    private static boolean connectOutbound = !GameConfig.optionFlagG2;
    /**
     * When true, the receive thread flushes queued packets before each receive and the watchdog
     * only sleeps 150 ms per pass. sendPacket also re-queues instead of sending while a receive is
     * in progress.
     */
    private static boolean synchronousMode = GameConfig.optionFlagH2;
    /**
     * Adds a 9-byte extension (byte 2, int 0, sessionId) after the timestamp and opens a secondary
     * connection after the first handshake response. Packets flagged in needsSecondary are routed
     * over it.
     */
    private static boolean dualChannel = GameConfig.optionFlagI2;
    
    // ---- Connection state ----
    private DatagramConnection primaryConnection = null;
    private DatagramConnection secondaryConnection = null;
    /**
     * The empty string means no handshake response has arrived since the primary connection was
     * opened. run resets it on each open and keeps sending handshake requests while it stays
     * empty.
     */
    private String connectedIp = "";
    private String remoteIp = "";
    private String remoteKey;
    /**
     * Last accepted address and session id; when a later handshake response reports a different
     * pair, handlePacket adopts it and sends reconnectPayload.
     */
    private String knownIp;
    private String knownKey;
    private int timeoutCount = 0;
    /**
     * Taken from each handshake response and written into the dual-channel extension of later
     * packets.
     */
    private int sessionId = 0;
    private String serverAddress = null;
    
    // ---- Channel state ----
    public int channelId = -1;  
    public int channelType = -1;
    
    // ---- Lifecycle flags ----
    private boolean running = false;
    /**
     * True while no receive loop is active; connect starts a thread only in that state, and stop
     * returns early in it.
     */
    private boolean stopped = true;
    private boolean stopping = false;
    /**
     * Makes the watchdog and the receive loop exit; set by disconnect, by send failures and by the
     * watchdog's give-up paths.
     */
    private boolean disconnected = false;
    /**
     * Set by disconnect before stopping so that setError ignores errors raised during the shutdown
     * it started.
     */
    private boolean shuttingDown = false;
    private boolean receiving = false;
    /**
     * True only while Connector.open is running; the watchdog reports error 12 if it lasts more
     * than 12 seconds.
     */
    private boolean opening = false;
    /**
     * Drives automatic reconnects: the receive thread's finally reruns run while it is between 1
     * and 4, and gives up with error 13 above that. Each failed send adds 2 and each watchdog
     * failure adds 1. A new data packet resets it to 0.
     */
    private int failureCount = 0;
    private boolean disconnectOnAck = false;
    
    // ---- Timing ----
    private long lastInboundTime = 0;
    /**
     * Updated only for data and ack packets that pass every check, so handshake traffic alone does
     * not keep the game timeout away.
     */
    private long lastGameTime = 0;
    private long lastSendTime;
    private long lastQueueTime = -1;
    /**
     * Incremented per received datagram and used modulo 8 to pick the round-trip sample slot.
     */
    private int receivedCount;
    
    // ---- Reliability / retransmit ----
    private static byte[] reconnectPayload = new byte[]{-8};
    /**
     * Slot seq & 15 holds the built packet until it is acknowledged or abandoned, so sequences n
     * and n+16 share a slot. The array also serves as the monitor the watchdog waits on.
     */
    private byte[][] sentPackets = new byte[16][];
    /**
     * 1 means built but never sent, and each send adds 1; -1 means acknowledged or abandoned. A
     * packet that reaches 3 is dropped: the first send gives 2, a retransmit after 4 seconds gives
     * 3, and the next pass gives up.
     */
    private byte[] retryCounts = new byte[16];
    /**
     * Marks slots whose packet goes only over the secondary connection.
     */
    private boolean[] needsSecondary = new boolean[16];
    /**
     * Send time of each slot's latest transmission, used to time the handshake acknowledgement.
     */
    private long[] sendTimes = new long[16];
/**
 * Holds the last eight half round-trip times; rttSum is kept as their total by subtracting the old
 * sample before adding the new one.
 */
private long[] rttSamples = new long[8];
    /**
     * Stays -1 until the first acknowledged handshake. Afterwards sendPacket writes the
     * milliseconds elapsed since this value into each outgoing timestamp field.
     */
    private long echoTimestamp = -1L;
    private int rttSum = 0;

    // ---- Local endpoint ----
    private int localPort = 7000;
    /**
     * Both counters add the length of each sent packet and the length field of each accepted
     * incoming packet.
     */
    private int bytesSent = 0;
    
    // ---- Sequence numbers ----
    private int bytesTransferred = 0;
    /**
     * send and sendRequest take the current value and then increment it, so it names the next
     * number to assign. Scans run from oldestPending up to and including this value.
     */
    private int sequenceNumber = 0;
    /**
     * Set by sendPacket to the sequence just sent; retransmit and flush scans start here.
     */
    private int oldestPending = 0;
    /**
     * 1 after any send and 0 after a handshake acknowledgement; gates the retransmit branch and
     * the receive loop's handshake requests.
     */
    private int hasUnacked = 0;
    /**
     * Number of packets waiting in the ring with retry count 1; the flush loops zero it after each
     * scan.
     */
    private int queuedCount = 0;
    /**
     * Notified on every connection state change and error report.
     */
    private Object connectLock = new Object();
    /**
     * Notified by the receive thread when it clears running in its finally block.
     */
    private Object closeLock = new Object();
    /**
     * Shared by send and sendRequest, both synchronized on this, so a reset in one cannot cut into
     * the other's packet.
     */
    private ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();
    private DataOutputStream packetWriter = new DataOutputStream(packetBuffer);
    /**
     * Used only by sendPacket to build the wire copy with a fresh timestamp.
     */
    private ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
    private DataOutputStream sendWriter = new DataOutputStream(sendBuffer);
    
    // ---- Read/receive buffers ----
    private ByteArrayInputStream receiveStream;
    private DataInputStream receiveReader;
    private boolean initFlag = false;
    /** True once a session is established after the handshake. */
    public boolean connected = false;
    /**
     * Set by the watchdog when the last send is older than 31.25 s in synchronous mode, or while
     * waiting on the secondary connection. The receive thread then sends a request before its next
     * receive; every send clears it.
     */
    private boolean needsKeepAlive = false;
    /**
     * -1 means no error recorded; setError keeps only the first code until final shutdown resets
     * it.
     */
    private int errorCode = -1;
    /**
     * Together with loopRunning, decides whether a call to run becomes the watchdog or the receive
     * loop.
     */
    private boolean loopIdle = true;
    private boolean loopRunning = false;
    /**
     * True while the watchdog waits on sentPackets, so queuePacket knows a notify will wake it.
     */
    private boolean waiting = false;
    
    // ---- Worker thread ----
    private Thread worker = null;
    /**
     * Highest data sequence accepted; packets at or below it are dropped as duplicates. connect
     * resets it to -1.
     */
    private int lastRecvSeq = -1;
    
    // ---- Singleton accessor ----
    private static ReliableUdpClient instance;
    
    // ---- Error info ----
    private String errorMessage;
    
    // ---- Buffered-read state
    private byte[] readBuffer = new byte[512];
    /**
     * Reads over the whole 512-byte readBuffer; wrapPayload rewinds it, so each new payload reuses
     * the same stream object.
     */
    private DataInputStream readStream;
    /**
     * Ring of 16 received payloads; pendingCount counts all stored and pendingIndex all read, each
     * taken modulo 16 for the slot.
     */
    private byte[][] pendingPayloads;
    private int[] pendingLengths;
    private int[] pendingSeqs;
    private int pendingCount = 0;
    private int pendingIndex = 0;
    
    /**
     * Starts every timer at construction time so the watchdog's timeouts count from here until run
     * resets them.
     */
    public ReliableUdpClient() {
        lastInboundTime = System.currentTimeMillis();
        lastSendTime = System.currentTimeMillis();
        lastGameTime = lastInboundTime;
        readStream = new DataInputStream(new ByteArrayInputStream(readBuffer));
        if (!bufferedReads) {
            pendingPayloads = new byte[16][];
            pendingLengths = new int[16];
            pendingSeqs = new int[16];
        }
        instance = this;
    }
    
    /**
     * Connects to the given server address and starts the worker thread.
     */
    public final void connect(String address, boolean reconnect) {
        serverAddress = address;
        System.out.println("serverAddress=" + serverAddress);
        // Clears the results of any earlier session so a new one starts with no error, no shutdown
        // in progress and no sequence received.
        disconnected = false;
        shuttingDown = false;
        lastRecvSeq = -1;
        errorCode = -1;
        // If a receive loop is still active, only serverAddress and the reset fields change, and
        // no thread is started.
        if (stopped) {
            running = true;
            worker = new Thread(this);
        } else {
            return;
        }
        worker.start();
    }
    
    /**
     * Retransmits pending packets and shuts down the client.
     */
    private void disconnect(boolean graceful, boolean retryPending, boolean finalSend) {
        if (!running) return;
        
        // Sends once more every slot from oldestPending to sequenceNumber that still holds a
        // packet. Failures are swallowed so shutdown always continues.
        for (int seq = oldestPending; seq <= sequenceNumber; seq++) {
            try {
                if (sentPackets[seq & 15] != null) {
                    sendPacket(seq);
                }
            } catch (Exception ignored) {
            }
        }
        
        // shuttingDown is set before stop so that errors raised while stopping are not reported.
        shuttingDown = true;
        disconnected = true;
        stop(graceful);
    }
    
    /**
     * Sends an application-level ACK (sync code 4) for the given sequence.
     * Layout: [2 length][8 key][4 timestamp][1 syncCode][1 ackFlag]
     *         [4 sequence][2 channelId][1 channelType][payload]
     */
    private synchronized boolean sendReply(byte[] payload, int extra, boolean skipSecondary, boolean sendNow) throws IOException {
        // The payload argument is the whole received packet; its header is read only to take the
        // sequence number at byte offset 16.
        ByteArrayInputStream in = new ByteArrayInputStream(payload);
        DataInputStream reader = new DataInputStream(in);
        reader.readShort();           // totalLength
        byte[] key = new byte[8];     // skip key
        for (int k = 0; k < 8; k++) key[k] = reader.readByte();
        reader.readInt();             // timestamp
        reader.readByte();            // syncCode
        reader.readByte();            // ackFlag
        int seqValue = reader.readInt(); // sequence to ack
        
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int len = 23; // fixed header with channels
        // The received packet is appended whole after the header. Acknowledging a 30-byte packet
        // gives a length of 53, or 62 with dualChannel.
        if (payload != null) len += payload.length;
        if (dualChannel) len += 9;   // 1 + 4 + 4
        out.writeShort(len);          // totalLength
        out.write(keyBytes);          // key
        out.writeInt(0);              // timestamp
        if (dualChannel) {
            out.writeByte(2);
            out.writeInt(0);
            out.writeInt(sessionId);
        }
        out.writeByte(4);             // syncCode = ACK
        out.writeByte(0);             // ackFlag
        out.writeInt(seqValue);       // sequence being acknowledged
        out.writeShort(channelId);    // channel id
        out.writeByte(channelType);   // channel type
        if (payload != null) out.write(payload);
        
        // The reply is stored under the incremented sequence number and queued for a worker rather
        // than sent inline.
        sequenceNumber++;
        retryCounts[sequenceNumber & 15] = 1;
        sentPackets[sequenceNumber & 15] = bytes.toByteArray();
        if (dualChannel) {
            needsSecondary[sequenceNumber & 15] = dualChannel;
        }
        return queuePacket(false, false, sequenceNumber);
    }

    /**
     * Builds a header-only request with sync code 1, which the receive loop sends as the handshake
     * and the watchdog and stop send as keep-alives. skipSecondary omits the dual-channel
     * extension and keeps the packet on the primary connection. sendNow sends it at once instead
     * of queuing it.
     */
    private synchronized boolean sendRequest(byte[] payload, int extra, boolean skipSecondary, boolean sendNow) throws IOException {
        // The buffer is shared with send, so it must be emptied before each build.
        packetBuffer.reset();
        int len = 23; // fixed header with channels
        if (dualChannel && !skipSecondary) len += 9;
        packetWriter.writeShort(len);
        packetWriter.write(keyBytes);
        packetWriter.writeInt(0);
        if (dualChannel && !skipSecondary) {
            packetWriter.writeByte(2);
            packetWriter.writeInt(0);
            packetWriter.writeInt(sessionId);
        }
        packetWriter.writeByte(1);
        packetWriter.writeByte(0);
        int seq = sequenceNumber++;
        packetWriter.writeInt(seq);
        packetWriter.writeShort(channelId);
        packetWriter.writeByte(channelType);
        retryCounts[seq & 15] = 1;
        sentPackets[seq & 15] = packetBuffer.toByteArray();
        if (dualChannel && !skipSecondary) {
            needsSecondary[seq & 15] = dualChannel && !skipSecondary;
        }
        return queuePacket(skipSecondary, sendNow, seq);
    }
    
    /**
     * Builds and sends an application data packet to the server.
     * Layout: [2 length][8 key][4 timestamp][1 syncCode][1 ackFlag]
     *         [4 sequence][2 channelId][1 channelType][payload]
     */
    public final synchronized boolean send(byte[] payload, boolean sendNow) {
        // Returns false until a handshake response has set connected, and on any exception while
        // building. Otherwise it returns true, because the packet is always queued rather than
        // sent here.
        if (!connected) return false;
        try {
            packetBuffer.reset();
            DataOutputStream out = new DataOutputStream(packetBuffer);
            int len = 23; // fixed header with channels
            if (payload != null) len += payload.length;
            if (dualChannel) len += 9;
            out.writeShort(len);      // totalLength
            out.write(keyBytes);      // key
            out.writeInt(0);          // timestamp
            if (dualChannel) {
                out.writeByte(2);
                out.writeInt(0);
                out.writeInt(sessionId);
            }
            out.writeByte(0);         // syncCode = DATA
            out.writeByte(0);         // ackFlag
            // The packet's own sequence number is written into the header, and the same value
            // selects its ring slot.
            int seq = sequenceNumber++;
            out.writeInt(seq);        // sequence
            out.writeShort(channelId); // channel id
            out.writeByte(channelType); // channel type
            if (payload != null) out.write(payload);
            retryCounts[seq & 15] = 1;
            sentPackets[seq & 15] = packetBuffer.toByteArray();
            if (dualChannel) {
                needsSecondary[seq & 15] = dualChannel;
            }
            return queuePacket(false, false, seq);
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * With sendNow, it sends at once and returns sendPacket's result. Otherwise the packet stays
     * in its slot with retry count 1, which is how flush loops find it, and only queuedCount and
     * lastQueueTime change.
     */
    private boolean queuePacket(boolean skipSecondary, boolean sendNow, int seq) {
        if (sendNow) {
            return sendPacket(seq);
        } else {
            queuedCount++;
            lastQueueTime = System.currentTimeMillis();
            // Wakes the watchdog early from its 100 ms wait so a queued packet goes out without
            // waiting for the timeout.
            if (!synchronousMode && waiting) {
                synchronized (sentPackets) {
                    sentPackets.notify();
                }
            }
            return true;
        }
    }
    
    /**
     * Writes a packet to the datagram connection (wrapped in its own try/catch
     * for error handling).
     */
    private boolean sendPacket(int seq) {
        try {
            try {
                // Returns false once the client is no longer running; an acknowledged slot (-1)
                // counts as success with nothing sent.
                if (!running) return false;
                if (retryCounts[seq & 15] == -1) return true;
                byte[] packet = sentPackets[seq & 15];
                // While the receive thread is inside its receive loop in synchronous mode, the
                // packet is put back in the queue. That thread flushes it before its next receive.
                if (receiving && synchronousMode && (!dualChannel || secondaryConnection != null)) {
                    queuePacket(false, false, seq);
                    return false;
                }
                sendTimes[seq & 15] = System.currentTimeMillis();
                Datagram datagram;
                (datagram = primaryConnection.newDatagram(packet.length)).setAddress(new StringBuffer().append("datagram://").append(serverAddress).toString());
                sendBuffer.reset();
                // Copies bytes 0 to 9 (length and key), writes a new 4-byte timestamp, then copies
                // from offset 14 on. For a 30-byte packet that is 10 + 4 + 16 = 30 bytes, so the
                // stored packet keeps its old timestamp and only the wire copy changes.
                sendWriter.write(packet, 0, 10);
                if (echoTimestamp == -1L) {
                    sendWriter.writeInt(0);
                } else {
                    sendWriter.writeInt((int) (System.currentTimeMillis() - echoTimestamp));
                }
                sendWriter.write(packet, 14, packet.length - 14);
                datagram.setData(sendBuffer.toByteArray(), 0, packet.length);
                // Packets flagged for the secondary channel are sent only on the secondary
                // connection.
                if (needsSecondary[seq & 15] && dualChannel) {
                    if (secondaryConnection != null) {
                        secondaryConnection.send(datagram);
                    }
                } else {
                    primaryConnection.send(datagram);
                }
                datagram.reset();
                needsKeepAlive = false;
                // After the first send the count goes from 1 to 2; the watchdog uses this to tell
                // sent packets from queued ones.
                retryCounts[seq & 15]++;
                lastSendTime = System.currentTimeMillis();
                // Later retransmit and flush scans start from the packet just sent.
                oldestPending = seq;
                hasUnacked = 1;
                bytesSent += packet.length;
                bytesTransferred += packet.length;
                return true;
            } catch (IOException ioe) {
                if (reconnectOnSendError) {
                    failureCount += 2;
                    disconnected = true;
                    stop(true);
                }
                throw ioe;
            } catch (Exception ex) {
                if (reconnectOnSendError) {
                    failureCount += 2;
                    disconnected = true;
                    stop(true);
                }
                throw ex;
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows checked exceptions unchanged, so the watchdog's and run's catch
            // blocks see the original type.
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Handles a received packet from the server.
     * Server-to-client layout:
     *   [2 length][8 key][4 timestamp][1 syncCode][1 ackFlag][4 seq]
     *   [2 channelId][1 channelType][payload]
     * Handshake layout (syncCode 1):
     *   [2 length][8 key][4 timestamp][1 syncCode=1][1 ackFlag][4x4 address]
     *   [4 sessionId][4 acked seq]
     */
    private void handlePacket(byte[] packet) {
        try {
            if (packet.length <= 0) return;
            lastInboundTime = System.currentTimeMillis();
            receiveStream = new ByteArrayInputStream(packet);
            receiveReader = new DataInputStream(receiveStream);
            
            short length;
            // Rejects packets whose length field is below 10 or above 512, the size of readBuffer.
            if ((length = receiveReader.readShort()) < 10 || length > 512) return;
            bytesSent += length;
            bytesTransferred += length;
            
            // Any mismatch in the eight key bytes silently drops the packet.
            for (int index = 0; index < 8; index++) {
                if (keyBytes[index] != receiveReader.readByte()) return;
            }
            
            long timestamp = receiveReader.readInt();
            // Only the first packet sets timeOffset: its timestamp minus local time in whole
            // seconds.
            if (timeOffset == 0L) {
                timeOffset = timestamp - System.currentTimeMillis() / 1000L;
            }
            byte syncCode;
            
            // Sync code 1 is a handshake response; every other code is handled below as data or
            // acknowledgement.
            if ((syncCode = receiveReader.readByte()) == 1) {
                // ---- Handshake response ----
                timeoutCount = 0;
                // An ack flag of 1 queues a reply that carries back this whole packet.
                if (1 == receiveReader.readByte()) {
                    sendReply(packet, 4, false, false);
                }
                
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(receiveReader.readInt());
                buffer.append('.');
                buffer.append(receiveReader.readInt());
                buffer.append('.');
                buffer.append(receiveReader.readInt());
                buffer.append('.');
                buffer.append(receiveReader.readInt());
                String ip = buffer.toString();
                buffer.setLength(0);
                
                sessionId = receiveReader.readInt();
                // The session id as decimal text forms the key compared with knownKey.
                String key = buffer.append(sessionId).toString();
                int unused = 0;
                
                int ackSeq = receiveReader.readInt();
                // On the first response since the connection opened, the address is recorded and
                // remembered as known unless a recovery is in progress. With dualChannel, the
                // secondary connection is opened and a request sent on it; any failure there is
                // rethrown as a plain Exception.
                if (connectedIp.equals("")) {
                    connectedIp = ip;
                    if (failureCount == 0) {
                        knownIp = ip;
                        knownKey = key;
                    }
                    
                    long elapsed = System.currentTimeMillis();

                    if (dualChannel) {
                        try {
                            if (!connectOutbound) {
                                secondaryConnection = (DatagramConnection) Connector.open(new StringBuffer().append("datagram://").append(serverAddress).toString(), 3, connectFlag);
                            } else {
                                secondaryConnection = (DatagramConnection) Connector.open(new StringBuffer().append("datagram://:").append(localPort).toString(), 3, connectFlag);
                            }
                            sendRequest(null, 1, false, true);
                        } catch (Exception ex) {
                            throw new Exception();
                        }
                    }
                    setConnected(true);
                }
                
                // A response whose address or session id differs from the remembered pair replaces
                // it and triggers a reconnectPayload data packet.
                if (!connectedIp.equals("") || failureCount != 0) {
                    remoteIp = ip;
                    remoteKey = key;
                    if (knownIp.compareTo(remoteIp) != 0 || knownKey.compareTo(remoteKey) != 0) {
                        knownIp = remoteIp;
                        knownKey = remoteKey;
                        connectedIp = remoteIp;
                        send(reconnectPayload, false);
                    }
                }
                
                // ackSeq names the acknowledged request, and -1 means none. For a reply 120 ms
                // after sending, halfElapsed is 60; that replaces the oldest sample in rttSum, and
                // echoTimestamp becomes now minus (timestamp minus 60).
                if (ackSeq != -1 && retryCounts[ackSeq & 15] != -1) {
                    retryCounts[ackSeq & 15] = -1;
                    sentPackets[ackSeq & 15] = null;
                    hasUnacked = 0;
                    
                    long elapsed = System.currentTimeMillis() - sendTimes[ackSeq & 15];
                    long halfElapsed = elapsed / 2;
                    rttSum = (int) (rttSum - rttSamples[receivedCount & 7]);
                    rttSum = (int) (rttSum + halfElapsed);
                    rttSamples[receivedCount & 7] = halfElapsed;
                    echoTimestamp = System.currentTimeMillis() - (timestamp - (elapsed >> 1));
                    
                    if (disconnectOnAck) {
                        disconnected = true;
                    }
                }
                return;
            }
            
            // ---- Data packet (syncCode 0) or ACK packet (syncCode 4) ----
            if (1 == receiveReader.readByte()) { // ack requested
                sendReply(packet, 4, false, false);
            }
            int seq = receiveReader.readInt();
            channelId = receiveReader.readShort();
            channelType = receiveReader.readByte();
            if (channelId == -1) return;
            // The length must cover the 23-byte header without exceeding the received bytes.
            if (length < 23 || length > packet.length) return;
            
            lastGameTime = System.currentTimeMillis();
            // Only sequences above the last accepted one are delivered. A length of 40 gives a
            // 17-byte payload copied from offset 23.
            if (seq > lastRecvSeq) {
                int payloadLength;
                byte[] payload = new byte[payloadLength = length - 23];
                System.arraycopy(packet, 23, payload, 0, payloadLength);
                // Each stored payload posts event (7, 8, 0) to AppCanvas; nextPendingStream later
                // reads the payloads in arrival order.
                if (!bufferedReads) {
                    pendingPayloads[pendingCount & 15] = payload;
                    pendingLengths[pendingCount & 15] = payloadLength;
                    pendingSeqs[pendingCount & 15] = seq;
                    pendingCount++;
                    com.meldador.ui.AppCanvas.sendEvent(7, 8, 0);
                } else {
                    wrapPayload(payload, payloadLength);
                }
                lastRecvSeq = seq;
                // A fresh data packet ends a recovery by clearing failureCount.
                if (!disconnected && failureCount != 0) {
                    failureCount = 0;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Watchdog loop that monitors connection health, retransmits unacked
     * packets, and flushes queued packets.
     */
    private void watchdog() {
        loopRunning = true;
        int retries = 0;
        while (running && !disconnected) {
            try {
                // Only the first matching branch runs each pass, so the open timeout takes
                // priority over the stuck queue, then retransmits, idle requests and inbound
                // timeouts.
                if (!stopped) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (opening && currentTimeMillis - lastInboundTime > 12000L) {
                        setError(12, "Couldn't open a DC");
                        lastInboundTime = currentTimeMillis;
                        failureCount = 0;
                        disconnect(true, false, false);
                    } else if (queuedCount > 0 && currentTimeMillis - lastQueueTime > 2000L && (!dualChannel || secondaryConnection != null)) {
                        lastQueueTime = System.currentTimeMillis();
                        if (receiving) {
                            failureCount++;
                            disconnected = true;
                            stop(true);
                            setError(9, "Too much time elapsed since last able to send message");
                        }
                    } else if (hasUnacked != 0 && currentTimeMillis - lastSendTime > 4000L) {
                        for (int seq = oldestPending; seq <= sequenceNumber; seq++) {
                            if (retryCounts[seq & 15] >= 3) {
                                if (seq == 0) {
                                    setError(9, "Never got a packet back from server.");
                                    disconnect(true, false, false);
                                    break;
                                }
                                byte[] packet = sentPackets[seq & 15];
                                // Byte 14 is the sync code in the layout without the extension;
                                // abandoning a request (1) or acknowledgement (4) raises no error.
                                byte syncCode = packet[14];
                                if (syncCode != 4 && syncCode != 1) {
                                    setError(11, new StringBuffer().append("Tried sending packet ").append(seq).append(" too many times").toString());
                                }
                                retryCounts[seq & 15] = -1;
                                sentPackets[seq & 15] = null;
                                break;
                            }
                            if (retryCounts[seq & 15] > 1) {
                                if (synchronousMode) {
                                    lastSendTime = System.currentTimeMillis();
                                    queuePacket(false, false, seq);
                                    break;
                                }
                                if (dualChannel) {
                                    if (secondaryConnection != null) {
                                        sendPacket(seq);
                                        break;
                                    }
                                    lastSendTime = System.currentTimeMillis();
                                    queuePacket(false, false, seq);
                                    break;
                                }
                                sendPacket(seq);
                                break;
                            }
                        }
                    } else if (currentTimeMillis - lastSendTime > 25000L) {
                        lastSendTime = System.currentTimeMillis();
                        sendRequest(null, 1, false, synchronousMode);
                    } else if ((!synchronousMode && (!dualChannel || secondaryConnection != null)) || currentTimeMillis - lastSendTime <= 31250L) {
                        if (currentTimeMillis - lastInboundTime > 10000L) {
                            lastInboundTime = System.currentTimeMillis();
                            if (failureCount != 0) {
                                setError(9, "Re-aquired DC but never got another data packet");
                                failureCount = 0;
                                disconnect(true, false, false);
                            } else {
                                sendRequest(null, 1, false, synchronousMode);
                            }
                        } else if (currentTimeMillis - lastGameTime > 10000L) {
                            lastGameTime = System.currentTimeMillis();
                            if (failureCount != 0) {
                                setError(10, "Re-aquired DC but never got another game packet");
                                disconnect(true, false, false);
                            } else {
                                setError(10, "Been too long since last game packet");
                                disconnect(false, false, false);
                            }
                        }
                    } else {
                        needsKeepAlive = true;
                    }
                } else {
                    System.out.println("not checking state cause it was stopped");
                }
                
                // Sends every slot from oldestPending to sequenceNumber whose retry count is 1,
                // then zeroes queuedCount. With nothing queued, it waits up to 100 ms for
                // queuePacket's notify.
                if (!synchronousMode) {
                    if (queuedCount > 0 && (!dualChannel || secondaryConnection != null)) {
                        for (int seq = oldestPending; seq <= sequenceNumber; seq++) {
                            if (retryCounts[seq & 15] == 1) {
                                --queuedCount;
                                sendPacket(seq);
                            }
                        }
                        queuedCount = 0;
                    } else {
                        synchronized (sentPackets) {
                            waiting = true;
                            sentPackets.wait(100L);
                        }
                        waiting = false;
                    }
                } else {
                    Thread.sleep(150L);
                }
            } catch (Exception ex) {
                // Six exceptions are tolerated (retries 0 to 5); the seventh, counted over the
                // thread's whole life, stops the client with one more failure.
                if (retries++ > 5) {
                    failureCount++;
                    disconnected = true;
                    stop(true);
                    break;
                }
            }
        }
        // Marks the watchdog role free again so a later run call can take it.
        loopIdle = true;
        loopRunning = false;
    }
    
    /**
     * Main entry point. On the first call, starts a second thread on this
     * runnable and runs the watchdog in the current one; otherwise runs the
     * receive loop.
     */
    public final void run() {
        // The first call takes the watchdog role. The thread it starts sees loopIdle false and
        // runs the receive loop below.
        if (loopIdle && !loopRunning) {
            loopIdle = false;
            lastInboundTime = System.currentTimeMillis();
            lastSendTime = System.currentTimeMillis();
            lastGameTime = lastInboundTime;
            lastQueueTime = lastInboundTime;
            new Thread(this).start();
            watchdog();
            return;
        }
        try {
            stopped = false;
            while (running && !stopping) {
                System.out.println(new StringBuffer().append("stopped: ").append(stopped).toString());
                Thread.yield();
                // The primary connection is reopened whenever it is null. Timers reset first so
                // the opening time itself does not trip the watchdog.
                if (primaryConnection == null) {
                    lastInboundTime = System.currentTimeMillis();
                    lastSendTime = System.currentTimeMillis();
                    lastGameTime = lastInboundTime;
                    lastQueueTime = lastInboundTime;
                    opening = true;
                    if (connectOutbound) {
                        primaryConnection = (DatagramConnection) Connector.open(new StringBuffer().append("datagram://").append(serverAddress).toString(), 3, connectFlag);
                    } else {
                        primaryConnection = (DatagramConnection) Connector.open(new StringBuffer().append("datagram://:").append(localPort).toString(), 3, connectFlag);
                    }
                    opening = false;
                    // Clearing connectedIp makes the next handshake response count as the first
                    // one on this connection.
                    connectedIp = "";
                }
                
                try {
                    if (disconnected) return;
                    
                    // Sends a handshake request straight away on the primary connection while none
                    // is outstanding.
                    if (connectedIp.compareTo("") == 0 && hasUnacked == 0) {
                        sendRequest(null, 1, true, true);
                    }
                    
                    if (disconnected) return;
                    Thread.yield();
                    
                    // In synchronous mode, or before the secondary connection exists, this thread
                    // flushes the queue or sends a pending keep-alive before receiving.
                    if (synchronousMode || (dualChannel && secondaryConnection == null)) {
                        if (queuedCount > 0) {
                            for (int seq = oldestPending; seq <= sequenceNumber; seq++) {
                                if (retryCounts[seq & 15] == 1) {
                                    --queuedCount;
                                    sendPacket(seq);
                                }
                            }
                            queuedCount = 0;
                        } else if (needsKeepAlive) {
                            sendRequest(null, 1, true, true);
                        }
                    }
                    
                    long timestamp = System.currentTimeMillis();
                    receiving = true;
                    while (receiving) {
                        // Each receive uses a fresh 500-byte datagram; an empty result leaves the
                        // inner loop, and the outer loop goes round again.
                        Datagram datagram = primaryConnection.newDatagram(500);
                        long startTime = System.currentTimeMillis();
                        long receiveStart = 0L;
                        primaryConnection.receive(datagram);
                        byte[] data;
                        if ((data = datagram.getData()).length <= 0) {
                            receiving = false;
                            continue;
                        }
                        ++receivedCount;
                        if (disconnected) break;
                        handlePacket(data);
                        datagram.reset();
                        try { Thread.sleep(5L); } catch (Exception ignored) {}
                    }
                    if (disconnected) return;
                } catch (InterruptedIOException ex) {
                    Throwable cause = ex;
                    ex.printStackTrace();
                    receiving = false;
                    opening = false;
                    if (reconnectOnInterrupt && failureCount == 0) {
                        stop(true);
                        setError(13, new StringBuffer().append("Interrupted: ").append(cause.toString()).toString());
                    }
                } catch (IOException ex) {
                    Throwable cause = ex;
                    ex.printStackTrace();
                    receiving = false;
                    opening = false;
                    if (!reconnectOnIoError && failureCount == 0) {
                        stop(true);
                        setError(13, new StringBuffer().append("I0Exception: ").append(cause.toString()).toString());
                    }
                }
            }
        } catch (ConnectionNotFoundException ex) {
            Throwable cause = ex;
            ex.printStackTrace();
            receiving = false;
            opening = false;
            if (failureCount == 0) {
                stop(true);
                setError(12, new StringBuffer().append("Not Found: ").append(cause.toString()).toString());
            }
        } catch (SecurityException ex) {
            Throwable cause = ex;
            ex.printStackTrace();
            receiving = false;
            opening = false;
            if (failureCount == 0) {
                stop(true);
                setError(13, new StringBuffer().append("Not Allowed: ").append(cause.toString()).toString());
            }
        } catch (Throwable ex) {
            Throwable cause = ex;
            ex.printStackTrace();
            receiving = false;
            opening = false;
            if (failureCount == 0) {
                stop(true);
                setError(13, new StringBuffer().append("Exception: ").append(cause.toString()).toString());
            }
        } finally {
            receiving = false;

            System.out.println("about to stop connection");
            
            if (primaryConnection != null) {
                try { primaryConnection.close(); } catch (Throwable ignored) {}
            }
            primaryConnection = null;
            
            if (dualChannel) {
                try {
                    if (secondaryConnection != null) secondaryConnection.close();
                } catch (Throwable ignored) {}
                secondaryConnection = null;
            }
            
            stopped = true;
            stopping = false;
            connected = false;
            synchronized (closeLock) {
                running = false;
                closeLock.notify();
            }
            
            // With 1 to 4 failures, the same thread calls run again to reconnect; the watchdog
            // role is already taken, so it re-enters the receive loop.
            if (failureCount != 0 && failureCount <= 4) {
                running = true;
                disconnected = false;
                run();
                return;
            }
            
            // Final shutdown resets sequences, channel state and timing, then reports either a
            // plain disconnect or error 13 for too many reconnects.
            oldestPending = 0;
            sequenceNumber = 0;
            hasUnacked = 0;
            queuedCount = 0;
            channelType = 0;
            channelId = 0;
            disconnectOnAck = false;
            connectedIp = "";
            echoTimestamp = -1L;
            errorCode = -1;
            if (failureCount == 0) {
                setConnected(false);
            } else {
                errorCode = -1;
                setError(13, "Too many attempts to reconnect made.");
            }
            failureCount = 0;
        }
    }
    
    // ---- Callbacks ----
    
    private void setConnected(boolean connected) {
        this.connected = connected;
        synchronized (connectLock) {
            connectLock.notify();
        }
        if (this.connected) {
            com.meldador.ui.AppCanvas.sendEvent(7, 15, 1);
        }
    }
    
    /**
     * Only the first error since the last reset is kept and posted as event (7, code, 0), and none
     * while shutting down. connectLock is notified regardless.
     */
    private void setError(int code, String message) {
        synchronized (connectLock) {
            connectLock.notify();
        }
        if (this.errorCode == -1 && !shuttingDown) {
            this.errorCode = code;
            this.errorMessage = message;
            com.meldador.ui.AppCanvas.sendEvent(7, this.errorCode, 0);
        }
    }
    
    public final String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Shuts down the active connection, if any.
     */
    public static void disconnectAll() {
        if (instance == null) return;
        instance.disconnect(true, false, false);
    }
    
    // ---- Shutdown helpers ----
    
    /** Closes the datagram connections and drops the references. */
    private void closeConnections() {
        // A blocked receive is released by closing its connection, unless skipCloseOnStop is set.
        if (receiving && !skipCloseOnStop) {
            try {
                if (primaryConnection != null) primaryConnection.close();
            } catch (Throwable ignored) {}
        }
        primaryConnection = null;
        if (dualChannel) {
            try {
                if (secondaryConnection != null) secondaryConnection.close();
            } catch (Throwable ignored) {}
            secondaryConnection = null;
        }
    }
    
    /** Initiates an orderly shutdown, optionally closing connections immediately. */
    private void stop(boolean immediate) {
        System.out.println("stop!!");
        // Repeated calls are ignored while a stop is in progress or the loop is already stopped.
        if (stopped || stopping) return;
        stopping = true;
        int waited = 0;
        
        // An immediate stop closes the connections and returns; stopping stays true until the
        // receive thread's finally clears it.
        if (immediate) {
            closeConnections();
            return;
        }
        
        try {
            // A graceful stop first sends one last request, but only when connected in plain
            // asynchronous single-channel mode.
            if (connected && receiving && !synchronousMode && !dualChannel) {
                sendRequest(null, 1, false, true);
            }
        } catch (Exception ignored) {}
        
        // Waits in 50 ms steps for the receive thread to finish. After 61 checks (about 3 s), it
        // closes the connections and stops waiting.
        while (!stopped) {
            Thread.yield();
            try { Thread.sleep(50L); } catch (InterruptedException e) {}
            if (waited++ >= 60) { closeConnections(); break; }
        }
    }
    // ---- Buffered-read helpers ----
    
    /** Returns the next pending inbound payload as a DataInputStream, or null. */
    public final DataInputStream nextPendingStream() {
        // Returns null when payloads go straight into readBuffer or when every stored payload has
        // been read.
        if (!bufferedReads && pendingCount > pendingIndex) {
            int index = pendingIndex++;
            return wrapPayload(pendingPayloads[index & 15], pendingLengths[index & 15]);
        }
        return null;
    }
    
    /**
     * Copies the payload into readBuffer and rewinds readStream to its start. Each call overwrites
     * what the previous caller was reading.
     */
    private DataInputStream wrapPayload(byte[] payload, int length) {
        System.arraycopy(payload, 0, readBuffer, 0, length);
        try { readStream.reset(); } catch (IOException ignored) {}
        return readStream;
    }

    /**
     * Type erasure turns the cast into a no-op, so any Throwable is thrown without a checked
     * declaration. The RuntimeException return type only lets callers write throw sneakyThrow(t);
     * it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
