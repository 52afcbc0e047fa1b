/*
 * Stand-in for the receiver, a display device that can't be had here. A plain Java program that
 * speaks SenderUtil's protocol: it answers a login with its name, preferred size and protocol
 * type, refuses a startSend larger than its preferred size, writes each video frame to the output
 * folder as a numbered file (.jpg for JPEG, .h264 for H.264) and counts the audio bytes.
 *
 *   java -cp target/classes com.telverel.receiver.ReceiverStandIn [--port 8000] [--out frames]
 *        [--width 1920] [--height 1080] [--protocol 30] [--name Receiver]
 *
 * Tests start it in-process, on port 0 for a free one.
 */
package com.telverel.receiver;

import com.telverel.mirrorop2sdk.util.SenderUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ReceiverStandIn implements Closeable {
    public static final int REFUSED = -2;
    private static final int CODEC_JPEG = 4;

    private final File mOutDir;
    private final int mWidth;
    private final int mHeight;
    private final int mProtocolType;
    private final String mName;
    private final ServerSocket mServer;
    private final List<Socket> mLinks = new CopyOnWriteArrayList<Socket>();
    private final AtomicInteger mFrames = new AtomicInteger();
    private final AtomicLong mAudioBytes = new AtomicLong();

    public ReceiverStandIn(int port, File outDir, int width, int height, int protocolType, String name) throws IOException {
        mOutDir = outDir;
        mWidth = width;
        mHeight = height;
        mProtocolType = protocolType;
        mName = name;
        mOutDir.mkdirs();
        mServer = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("ReceiverStandIn") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket link = mServer.accept();
                        mLinks.add(link);
                        new Thread("ReceiverStandIn-link") {
                            @Override
                            public void run() {
                                serve(link);
                            }
                        }.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        acceptor.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public int getFrameCount() {
        return mFrames.get();
    }

    public long getAudioBytes() {
        return mAudioBytes.get();
    }

    /** Closes every link, as a receiver does when it is turned off. */
    public void dropLinks() throws IOException {
        for (Socket link : mLinks)
            link.close();
    }

    @Override
    public void close() throws IOException {
        mServer.close();
        dropLinks();
    }

    private void serve(Socket link) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()));
            while (true) {
                int command = in.readInt();
                if (command == SenderUtil.CMD_LOGIN) {
                    System.out.println("login from " + in.readUTF());
                    out.writeUTF(mName);
                    out.writeInt(mWidth);
                    out.writeInt(mHeight);
                    out.writeInt(mProtocolType);
                } else if (command == SenderUtil.CMD_START_SEND) {
                    int width = in.readInt();
                    int height = in.readInt();
                    in.readInt(); // split
                    in.readInt(); // video codec
                    for (int i = 0; i < 4; i++)
                        in.readInt(); // audio sample rate, channels, bits per sample, codec
                    boolean taken = width <= mWidth && height <= mHeight;
                    System.out.println("startSend " + width + "x" + height + (taken ? "" : " refused"));
                    out.writeInt(taken ? 0 : REFUSED);
                } else if (command == SenderUtil.CMD_VIDEO) {
                    int frameCodec = in.readInt();
                    in.readInt(); // width
                    in.readInt(); // height
                    in.readInt(); // flags
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    int number = mFrames.incrementAndGet();
                    String name = String.format("frame-%05d.%s", number, frameCodec == CODEC_JPEG ? "jpg" : "h264");
                    FileOutputStream file = new FileOutputStream(new File(mOutDir, name));
                    file.write(frame);
                    file.close();
                    out.writeInt(number);
                } else if (command == SenderUtil.CMD_AUDIO) {
                    int length = in.readInt();
                    in.readFully(new byte[length]);
                    mAudioBytes.addAndGet(length);
                    out.writeInt(length);
                } else if (command == SenderUtil.CMD_STOP_SEND) {
                    out.writeInt(0);
                } else {
                    break; // logout
                }
                out.flush();
            }
        } catch (EOFException e) {
            // the sender went away
        } catch (IOException e) {
            // the link was dropped
        } finally {
            mLinks.remove(link);
            try {
                link.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8000 /* MOPGlobal.AWIND_KEY_SERVER_PORT */, width = 1920, height = 1080, protocol = 30;
        File out = new File("frames");
        String name = "Receiver";
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            if (args[i].equals("--port")) port = Integer.parseInt(value);
            else if (args[i].equals("--out")) out = new File(value);
            else if (args[i].equals("--width")) width = Integer.parseInt(value);
            else if (args[i].equals("--height")) height = Integer.parseInt(value);
            else if (args[i].equals("--protocol")) protocol = Integer.parseInt(value);
            else if (args[i].equals("--name")) name = value;
        }
        ReceiverStandIn receiver = new ReceiverStandIn(port, out, width, height, protocol, name);
        System.out.println(name + " listening on " + receiver.getPort() + ", frames to " + out.getAbsolutePath());
    }
}
