/*
 * Runs real servers on loopback ports, including threaded TCP, UDP and NIO TCP. A connection built
 * by GruntBuilder sends them a RequestHighScores, and the test checks that the reply reaches the
 * listener set on that request. answerRequests installs the server side, and requestAndAwait
 * drives the client and turns the reply into a number, so 55 means success and -1 means a timeout.
 * Further tests check that stopped servers and closed connections free their ports, that a UDP
 * server skips a message it cannot decode and can itself ask the client a question, and that the
 * send timeout limits only sends. One cached thread pool is the executor for every server and
 * connection.
 */
package com.prirevik.grunt.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirevik.flyer.network.XORConnectionWrapper;
import com.prirevik.flyer.network.messages.ErrorReport;
import com.prirevik.flyer.network.messages.HighScoresResponse;
import com.prirevik.flyer.network.messages.MessageFactory;
import com.prirevik.flyer.network.messages.RequestHighScores;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.Closeable;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A request sent by a built client reaches a server over loopback, and the server's reply reaches
 * the listener set on the request.
 */
public class GruntLoopbackTest {
    /**
     * Shared executor for all servers and connections; a cached pool adds threads as blocking
     * tasks need them.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** The server answers a RequestHighScores with a HighScoresResponse echoing its start index. */
    private void answerRequests(GruntServer server) {
        // Listeners are keyed by message class, and the reply's startIndex is startIndex plus
        // count, so the client's 5 and 50 come back as 55.
        server.setListener(RequestHighScores.class, (connection, message) -> {
            HighScoresResponse reply = new HighScoresResponse();
            reply.startIndex = ((RequestHighScores) message).startIndex + ((RequestHighScores) message).count;
            // Marks the reply as answering this request, which is how the listener set on the
            // request (not on the connection) receives it.
            reply.setAsReplyTo(message);
            try {
                connection.send(reply);
            } catch (GruntException e) {
                // The listener cannot throw the checked GruntException, so the exception is
                // wrapped.
                throw new RuntimeException(e);
            }
        });
        // Started only after the listener is in place, so no early request goes unanswered.
        server.start();
    }

    /**
     * Connects to loopback on the given port with the XOR wrapper and sends 5 and 50. It returns
     * the reply's startIndex, or -1 if no reply arrives within 10 seconds.
     */
    private int requestAndAwait(GruntBuilder builder, int port) throws Exception {
        GruntConnection connection = builder.setAddress("127.0.0.1").setPort(port).setExecutor(executor)
                .setConnectTimeout(5000).setConnectionWrapper(XORConnectionWrapper.class).buildConnection();
        connection.open();
        LinkedBlockingQueue<HighScoresResponse> replies = new LinkedBlockingQueue<>();
        RequestHighScores request = new RequestHighScores();
        request.startIndex = 5;
        request.count = 50;
        // The listener sits on the request, so only a reply tied to this request is queued.
        request.setListener(HighScoresResponse.class, (conn, message) -> replies.add((HighScoresResponse) message));
        connection.send(request);
        HighScoresResponse reply = replies.poll(10, TimeUnit.SECONDS);
        // The connection is closed whether or not a reply came.
        connection.close();
        return reply == null ? -1 : reply.startIndex;
    }

    /**
     * Port 0 asks the system for a free port; the socket is closed on return so the server under
     * test can bind it.
     */
    private static int freeTcpPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Binds the port, waiting up to a second for the thread blocked on the closed socket to let it go. */
    private static void bindSoon(int port, boolean udp) throws Exception {
        // Up to 100 tries 10 ms apart, about one second, and the last BindException is rethrown.
        for (int tries = 1; ; tries++) {
            try {
                (udp ? (Closeable) new DatagramSocket(port) : new ServerSocket(port)).close();
                return;
            } catch (BindException e) {
                if (tries == 100) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void tcpRequestGetsReply() throws Exception {
        // Client and server both use the XOR wrapper, so they read each other's bytes.
        int port = freeTcpPort();
        GruntServer server = new GruntBuilder(MessageFactory.getInstance()).setPort(port).setExecutor(executor)
                .setConnectionWrapper(XORConnectionWrapper.class).setSendTimeout(10000).buildServer();
        answerRequests(server);
        assertEquals(55, requestAndAwait(new GruntBuilder(MessageFactory.getInstance()), port));
        server.stop();
    }

    @Test
    public void udpRequestGetsReply() throws Exception {
        // A free UDP port is found the same way, with a DatagramSocket that closes at once.
        int port;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        GruntServer server = new GruntBuilder(MessageFactory.getInstance()).setUDP(true).setPort(port)
                .setExecutor(executor).buildServer();
        answerRequests(server);
        assertEquals(55, requestAndAwait(new GruntBuilder(MessageFactory.getInstance()).setUDP(true), port));
        server.stop();
    }

    @Test
    public void nioServerAnswersTcpClient() throws Exception {
        int port = freeTcpPort();
        // The NIO server is built directly rather than through GruntBuilder, with the same XOR
        // wrapper the client uses.
        GruntServer server = new GruntNIOTCPServer(port, MessageFactory.getInstance(), executor,
                DummyGruntConnectionListener.getInstance(), XORConnectionWrapper.class, 10000, false, 2);
        answerRequests(server);
        assertEquals(55, requestAndAwait(new GruntBuilder(MessageFactory.getInstance()), port));
        server.stop();
    }

    /** A stopped server or closed UDP connection gives up its port once its thread has left the closed socket. */
    @Test
    public void stoppedServersReleaseTheirPorts() throws Exception {
        int port = freeTcpPort();
        GruntServer server = new GruntBuilder(MessageFactory.getInstance()).setPort(port).setExecutor(executor).buildServer();
        // Start then stop immediately; the port must become bindable again within bindSoon's one
        // second.
        server.start();
        server.stop();
        bindSoon(port, false);

        server = new GruntBuilder(MessageFactory.getInstance()).setUDP(true).setPort(port).setExecutor(executor).buildServer();
        server.start();
        server.stop();
        bindSoon(port, true);

        GruntUDPConnection connection = (GruntUDPConnection) new GruntBuilder(MessageFactory.getInstance()).setUDP(true)
                .setAddress("127.0.0.1").setPort(port).setExecutor(executor).buildConnection();
        connection.open();
        // The client socket's local port is read so that a closed UDP connection can be shown to
        // free it.
        int localPort = connection.socket.getLocalPort();
        connection.close();
        bindSoon(localPort, true);

        server = new GruntNIOTCPServer(port, MessageFactory.getInstance(), executor,
                DummyGruntConnectionListener.getInstance(), XORConnectionWrapper.class, 0, false, 2);
        answerRequests(server);
        assertEquals(55, requestAndAwait(new GruntBuilder(MessageFactory.getInstance()), port));
        // A second, raw client is left connected and idle while the server stops.
        Socket client = new Socket("127.0.0.1", port);
        // If the server does not close this socket, read fails after 5 seconds instead of hanging.
        client.setSoTimeout(5000);
        // Gives the server time to accept the raw client before stopping.
        Thread.sleep(100);
        server.stop();
        // -1 means the stop closed the accepted connection from the server side.
        assertEquals(-1, client.getInputStream().read());
        client.close();
        bindSoon(port, false);
    }

    /** A UDP server passes over a message it does not know, and its own message's listener hears the client's reply. */
    @Test
    public void udpServerSkipsUnknownMessagesAndHearsReplies() throws Exception {
        int port;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        LinkedBlockingQueue<HighScoresResponse> replies = new LinkedBlockingQueue<>();
        GruntServer server = new GruntBuilder(MessageFactory.getInstance()).setUDP(true).setPort(port)
                .setExecutor(executor).buildServer();
        // The server answers a request by asking the client its own question with startIndex 7,
        // and listens on that question for the answer.
        server.setListener(RequestHighScores.class, (connection, message) -> {
            RequestHighScores question = new RequestHighScores();
            question.startIndex = 7;
            question.setListener(HighScoresResponse.class, (conn, reply) -> replies.add((HighScoresResponse) reply));
            try {
                connection.send(question);
            } catch (GruntException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        GruntConnection connection = new GruntBuilder(MessageFactory.getInstance()).setUDP(true).setAddress("127.0.0.1")
                .setPort(port).setExecutor(executor).buildConnection();
        // The client answers any RequestHighScores it receives by echoing startIndex in a reply
        // tied to that request.
        connection.setListener(RequestHighScores.class, (conn, message) -> {
            HighScoresResponse reply = new HighScoresResponse();
            reply.startIndex = ((RequestHighScores) message).startIndex;
            reply.setAsReplyTo(message);
            try {
                conn.send(reply);
            } catch (GruntException e) {
                throw new RuntimeException(e);
            }
        });
        connection.open();
        // The name "Unknown1" is not in the factory, and both writers send no body; the server
        // must pass over it and still handle the next datagram.
        connection.send(new GruntMessage("Unknown1") {
            @Override
            public void writeDataV1(GruntOutputStream out) {
            }

            @Override
            public void writeData(GruntOutputStream out) {
            }
        });
        // A default request triggers the server's question, and the final 7 proves the path server
        // to client to server.
        connection.send(new RequestHighScores());
        HighScoresResponse reply = replies.poll(10, TimeUnit.SECONDS);
        connection.close();
        server.stop();
        assertEquals(7, reply == null ? -1 : reply.startIndex);
    }

    /** The send timeout leaves an idle connection open, and ends a send that the peer never takes in. */
    @Test(timeout = 30000)
    public void sendTimeoutBoundsSendsOnly() throws Exception {
        int port = freeTcpPort();
        GruntServer server = new GruntBuilder(MessageFactory.getInstance()).setPort(port).setExecutor(executor)
                .setConnectionWrapper(XORConnectionWrapper.class).setSendTimeout(300).buildServer();
        answerRequests(server);
        GruntConnection connection = new GruntBuilder(MessageFactory.getInstance()).setAddress("127.0.0.1").setPort(port)
                .setExecutor(executor).setSendTimeout(300).setConnectionWrapper(XORConnectionWrapper.class).buildConnection();
        LinkedBlockingQueue<HighScoresResponse> replies = new LinkedBlockingQueue<>();
        connection.setListener(HighScoresResponse.class, (conn, message) -> replies.add((HighScoresResponse) message));
        connection.open();
        // Idles for 1000 ms, longer than the 300 ms send timeout, to show that an idle connection
        // is not dropped.
        Thread.sleep(1000);
        connection.send(new RequestHighScores());
        assertTrue(replies.poll(10, TimeUnit.SECONDS) != null);
        connection.close();
        server.stop();

        // This socket is bound but never accepts or reads, so sent bytes fill the buffers and a
        // send eventually blocks past 300 ms.
        try (ServerSocket stalled = new ServerSocket(0)) {
            connection = new GruntBuilder(MessageFactory.getInstance()).setAddress("127.0.0.1").setPort(stalled.getLocalPort())
                    .setExecutor(executor).setSendTimeout(300).buildConnection();
            connection.open();
            ErrorReport report = new ErrorReport();
            // 1 << 20 = 1,048,576 characters per report, which fills the buffers in a few sends.
            char[] text = new char[1 << 20];
            Arrays.fill(text, 'x');
            report.deviceID = new String(text);
            try {
                // The loop ends only through GruntException, and the test's 30-second timeout
                // fails it if none comes.
                while (true) {
                    connection.send(report);
                }
            } catch (GruntException e) {
                // the peer took nothing in, so a send timed out
            }
        }
    }
}
