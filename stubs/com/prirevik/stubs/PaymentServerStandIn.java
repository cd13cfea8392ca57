package com.prirevik.stubs;

import com.prirevik.flyer.network.XORConnectionWrapper;
import com.prirevik.grunt.translate.GruntBuilder;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntServer;
import com.prirevik.paymentprocessor.messages.ButtonURL;
import com.prirevik.paymentprocessor.messages.GetButtonURL;
import com.prirevik.paymentprocessor.messages.MessageFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the payment processor server (not part of this project), on the project's own grunt
 * classes: it answers a GetButtonURL with the payment page's address built from the request and
 * records it; it never reports a purchase as paid.
 */
public class PaymentServerStandIn {

    private final GruntServer server;
    private final int port;
    private final List<GetButtonURL> requests = new ArrayList<>();

    public PaymentServerStandIn() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new GruntBuilder(MessageFactory.getInstance()).setPort(port).setExecutor(Executors.newCachedThreadPool())
                .setConnectionWrapper(XORConnectionWrapper.class).setSendTimeout(60000).buildServer();
        server.setListener(GetButtonURL.class, (connection, message) -> {
            GetButtonURL request = (GetButtonURL) message;
            synchronized (this) {
                requests.add(request);
                notifyAll();
            }
            ButtonURL reply = new ButtonURL();
            reply.gameID = request.gameID;
            reply.productID = request.productID;
            reply.userID = request.userID;
            reply.uRL = "http://" + getAddress() + "/pay?game=" + request.gameID + "&product=" + request.productID
                    + "&user=" + request.userID + "&lang=" + request.userLanguage + "&time=" + request.time.getTime();
            reply.setAsReplyTo(request);
            try {
                connection.send(reply);
            } catch (GruntException e) {
                // the client has gone already
            }
        });
        server.start();
    }

    /** host:port, as the app's server setting takes it. */
    public String getAddress() {
        return "127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    public synchronized List<GetButtonURL> getRequests() {
        return new ArrayList<>(requests);
    }
}
