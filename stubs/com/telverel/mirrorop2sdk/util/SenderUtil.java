/*
 * Stand-in for the sender SDK's SenderUtil, which no registry serves: a small sender that talks
 * to a receiver over one TCP link (see com.telverel.receiver.ReceiverStandIn for the other end).
 * Every request is a command number and its data; the receiver answers each with an int, which
 * is what these methods return.
 */
package com.telverel.mirrorop2sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SenderUtil {
    public static final int CMD_LOGIN = 1;
    public static final int CMD_START_SEND = 2;
    public static final int CMD_VIDEO = 3;
    public static final int CMD_AUDIO = 4;
    public static final int CMD_STOP_SEND = 5;
    public static final int CMD_LOGOUT = 6;
    /** Returned when there is no link, or it broke or timed out before the answer. */
    public static final int ERR_NOT_CONNECTED = -1;
    private static final int TIMEOUT_MS = 10000;

    public interface OnConnectCloseListener {
        void onConnectClose();
    }

    private Socket mSocket = null;
    private DataOutputStream mOut = null;
    private LinkedBlockingQueue<Integer> mAnswers = null;

    /**
     * Connects and logs in; fills what the receiver tells of itself and returns its host name.
     * The listener is told when the receiver closes the link, not when logout() does.
     */
    public synchronized String login(String host, int port, String userName, BaseStationCapability capability,
                                     BaseStationProperty property, final OnConnectCloseListener listener) throws IOException {
        logout();
        final Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        String hostName;
        try {
            out.writeInt(CMD_LOGIN);
            out.writeUTF(userName);
            out.flush();
            hostName = in.readUTF();
            capability.usPreferredWidth = in.readInt();
            capability.usPreferredHeight = in.readInt();
            property.ProtocolType = in.readInt();
            socket.setSoTimeout(0);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        final LinkedBlockingQueue<Integer> answers = new LinkedBlockingQueue<Integer>();
        mSocket = socket;
        mOut = out;
        mAnswers = answers;
        new Thread("SenderUtil-reader") {
            @Override
            public void run() {
                try {
                    while (true)
                        answers.put(in.readInt());
                } catch (Exception e) {
                    answers.offer(ERR_NOT_CONNECTED); // wakes a request waiting on the link
                    boolean closedByReceiver;
                    synchronized (SenderUtil.this) {
                        closedByReceiver = mSocket == socket;
                        if (closedByReceiver)
                            closeLink();
                    }
                    if (closedByReceiver && listener != null)
                        listener.onConnectClose();
                }
            }
        }.start();
        return hostName;
    }

    public synchronized boolean isConnected() {
        return mSocket != null;
    }

    public synchronized void logout() {
        if (mSocket == null)
            return;
        try {
            mOut.writeInt(CMD_LOGOUT);
            mOut.flush();
        } catch (IOException e) {
            // the link is going anyway
        }
        closeLink();
    }

    private void closeLink() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // nothing more to close
        }
        mSocket = null;
        mOut = null;
        mAnswers = null;
    }

    public int startSend(int width, int height, byte split, int videoCodec, int sampleRate, int channels, int bitsPerSample, int audioCodec) {
        return request(CMD_START_SEND, new int[]{width, height, split, videoCodec, sampleRate, channels, bitsPerSample, audioCodec}, null, 0, 0);
    }

    public int sendVideo(byte[] data, int length, int width, int height, int codec, int flags) {
        return request(CMD_VIDEO, new int[]{codec, width, height, flags}, data, 0, length);
    }

    public int sendAudio(byte[] data, int offset, int length) {
        return request(CMD_AUDIO, new int[0], data, offset, length);
    }

    public int stopSend() {
        return request(CMD_STOP_SEND, new int[0], null, 0, 0);
    }

    private synchronized int request(int command, int[] values, byte[] data, int offset, int length) {
        if (mSocket == null)
            return ERR_NOT_CONNECTED;
        try {
            mOut.writeInt(command);
            for (int value : values)
                mOut.writeInt(value);
            if (data != null) {
                mOut.writeInt(length);
                mOut.write(data, offset, length);
            }
            mOut.flush();
            Integer answer = mAnswers.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return answer == null ? ERR_NOT_CONNECTED : answer;
        } catch (IOException e) {
            return ERR_NOT_CONNECTED;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ERR_NOT_CONNECTED;
        }
    }
}
