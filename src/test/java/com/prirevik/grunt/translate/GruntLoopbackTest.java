package com.prirevik.grunt.translate;

import static org.junit.Assert.assertEquals;

import com.prirevik.flyer.network.XORConnectionWrapper;
import com.prirevik.flyer.network.messages.HighScoresResponse;
import com.prirevik.flyer.network.messages.MessageFactory;
import com.prirevik.flyer.network.messages.RequestHighScores;

import java.net.DatagramSocket;
import java.net.ServerSocket;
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
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** The server answers a RequestHighScores with a HighScoresResponse echoing its start index. */
    private void answerRequests(GruntServer server) {
        server.setListener(RequestHighScores.class, (connection, message) -> {
            HighScoresResponse reply = new HighScoresResponse();
            reply.startIndex = ((RequestHighScores) message).startIndex + ((RequestHighScores) message).count;
            reply.setAsReplyTo(message);
            try {
                connection.send(reply);
            } catch (GruntException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
    }

    private int requestAndAwait(GruntBuilder builder, int port) throws Exception {
        GruntConnection connection = builder.setAddress("127.0.0.1").setPort(port).setExecutor(executor)
                .setConnectTimeout(5000).setConnectionWrapper(XORConnectionWrapper.class).buildConnection();
        connection.open();
        LinkedBlockingQueue<HighScoresResponse> replies = new LinkedBlockingQueue<>();
        RequestHighScores request = new RequestHighScores();
        request.startIndex = 5;
        request.count = 50;
        request.setListener(HighScoresResponse.class, (conn, message) -> replies.add((HighScoresResponse) message));
        connection.send(request);
        HighScoresResponse reply = replies.poll(10, TimeUnit.SECONDS);
        connection.close();
        return reply == null ? -1 : reply.startIndex;
    }

    private static int freeTcpPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void tcpRequestGetsReply() throws Exception {
        int port = freeTcpPort();
        GruntServer server = new GruntBuilder(MessageFactory.getInstance()).setPort(port).setExecutor(executor)
                .setConnectionWrapper(XORConnectionWrapper.class).setSendTimeout(10000).buildServer();
        answerRequests(server);
        assertEquals(55, requestAndAwait(new GruntBuilder(MessageFactory.getInstance()), port));
        server.stop();
    }

    @Test
    public void udpRequestGetsReply() throws Exception {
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
        GruntServer server = new GruntNIOTCPServer(port, MessageFactory.getInstance(), executor,
                DummyGruntConnectionListener.getInstance(), XORConnectionWrapper.class, 10000, false, 2);
        answerRequests(server);
        assertEquals(55, requestAndAwait(new GruntBuilder(MessageFactory.getInstance()), port));
        server.stop();
    }
}
