/*
 * Each message is sent by a background task that builds a fresh connection, opens it, sends that
 * one message and closes it. The constructor splits a host or host:port address once, and every
 * later send uses that host and port. All tasks run on one single-thread executor, so sends happen
 * one at a time in the order sendMessage was called.
 */
package com.prirevik.paymentprocessor;

import android.content.Context;
import android.util.Log;

import com.prirevik.flyer.network.XORConnectionWrapper;
import com.prirevik.grunt.translate.DummyGruntConnectionListener;
import com.prirevik.grunt.translate.GruntBuilder;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.paymentprocessor.messages.MessageFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends messages to the payment processor server, one connection per message, off the calling
 * thread. Replies are not awaited.
 */
public class PaymentNetworkProvider {
    static final String TAG = PaymentNetworkProvider.class.getName();

    final String host;
    final int port;
    /**
     * The same executor is also handed to each connection through setExecutor.
     */
    private final Executor sendExecutor = Executors.newSingleThreadExecutor();

    public PaymentNetworkProvider(Context context, String address) {
        // For example, "host:9000" gives port 9000, and "host" or "host:" gives port 10020,
        // because split drops trailing empty strings. Two or more colons throw
        // IllegalArgumentException, and a non-numeric port makes parseInt throw
        // NumberFormatException.
        String[] addressParts = address.split(":");
        if (addressParts.length == 2) {
            this.host = addressParts[0];
            this.port = Integer.parseInt(addressParts[1]);
        } else if (addressParts.length == 1) {
            this.host = addressParts[0];
            this.port = 10020;
        } else {
            throw new IllegalArgumentException("Invalid server address");
        }
    }

    public void sendMessage(final GruntMessage message) {
        this.sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GruntConnection connection = null;
                try {
                    // A new connection is built for every message, so no connection state carries
                    // over between sends.
                    connection = new GruntBuilder(MessageFactory.getInstance())
                            .setAddress(host)
                            .setPort(port)
                            .setExecutor(sendExecutor)
                            .setConnectionListener(DummyGruntConnectionListener.getInstance())
                            .setConnectTimeout(40000)
                            .setSendTimeout(40000)
                            .setConnectionWrapper(XORConnectionWrapper.class)
                            .buildConnection();
                    connection.open();
                    connection.send(message);
                } catch (GruntException e) {
                    // Only GruntException is caught; the message is logged and dropped, not
                    // retried.
                    Log.w(TAG, "Failed to send message: " + message.getFullName(), e);
                } finally {
                    // close runs whether open or send failed, but it is skipped when
                    // buildConnection threw, because connection is still null then.
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        });
    }
}
