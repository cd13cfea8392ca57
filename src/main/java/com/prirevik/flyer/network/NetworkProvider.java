/*
 * Sends protocol messages to a game server over short-lived connections and keeps those it cannot
 * deliver in an app-private file for a later attempt. Every send runs as a task on one background
 * thread. The task opens a connection unless a game is running. It then replays the stored backlog
 * through sendBufferedMessages, sends the new messages, and closes the connection when no reply
 * listener was given. If no connection is opened or a send fails and saving is requested, the
 * messages are serialized and appended to the file, which the next successful send drains and
 * deletes.
 */
package com.prirevik.flyer.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.network.messages.ErrorReport;
import com.prirevik.flyer.network.messages.ErrorReports;
import com.prirevik.flyer.network.messages.MessageFactory;
import com.prirevik.flyer.network.messages.PageView;
import com.prirevik.flyer.network.messages.PageViews;
import com.prirevik.flyer.network.messages.Run;
import com.prirevik.flyer.network.messages.Runs;
import com.prirevik.flyer.network.messages.Session;
import com.prirevik.flyer.network.messages.Sessions;
import com.prirevik.grunt.translate.GruntBuilder;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntConnectionListener;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.acra.ErrorReporter;

public class NetworkProvider {
    /**
     * Name of the file holding serialized undelivered messages; it is appended to on failure and
     * deleted after being replayed.
     */
    private static final String STORAGE_FILE = "messageBuffer";
    static final String TAG = NetworkProvider.class.getName();

    final String host;
    final int port;
    final GruntConnectionListener connectionListener;
    final GameActivity gameActivity;
    /**
     * Reusable serialization buffer, touched only from tasks on sendExecutor, whose single thread
     * keeps its uses from overlapping.
     */
    final GruntOutputStream outS;
    /**
     * Given to every connection and used to post onFail callbacks; Android's Handler() binds to
     * the constructing thread's Looper, so the constructor must run on a thread that has one.
     */
    final Handler handler;
    /**
     * One worker thread, so queued sends run strictly one after another in submission order.
     */
    private final Executor sendExecutor;

    /**
     * Accepts "host:port" or a bare "host": "host:9000" gives port 9000, "host" gives 10010, and
     * "a:b:c" splits into three parts and is rejected; a non-numeric port makes parseInt throw
     * NumberFormatException.
     */
    public NetworkProvider(GameActivity gameActivity, String address) {
        this.gameActivity = gameActivity;
        String[] addressParts = address.split(":");
        if (addressParts.length == 2) {
            this.host = addressParts[0];
            this.port = Integer.parseInt(addressParts[1]);
        } else if (addressParts.length == 1) {
            this.host = addressParts[0];
            this.port = 10010;
        } else {
            throw new IllegalArgumentException("Invalid server address");
        }

        // Each worker wraps its runnable so an exception escaping it is logged instead of going
        // uncaught on the thread.
        this.sendExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                        } catch (Exception e) {
                            Log.e(TAG, "Problem in Executor Thread", e);
                        }

                    }
                });
            }
        });
        this.connectionListener = new GruntConnectionListener() {
            @Override
            public void onOpen(GruntConnection connection) {
                Log.i(TAG, "Connection to " + host + ":" + port + " opened");
            }

            @Override
            public void onClose(GruntConnection connection) {
                Log.i(TAG, "Connection to " + host + ":" + port + " closed");
            }
        };
        this.handler = new Handler();
        this.outS = new GruntOutputStream();
    }

    /**
     * Batch send with the defaults: failures are saved for retry, and there is no reply listener
     * and no failure callback.
     */
    public void sendMessages(final List<GruntMessage> messages) {
        this.sendMessages(messages, true, null, null, null);
    }

    /**
     * Queues a batch send. With saveAndRetry, an undeliverable batch is appended to the buffer
     * file and failures are only logged at info level; without it, failures are also reported
     * through ACRA and the batch is dropped. A non-null listener is attached to each message for
     * replies of type msgType and keeps the connection open, and onFail is posted to handler
     * whenever no usable connection remains.
     */
    public void sendMessages(final List<GruntMessage> messages, final boolean saveAndRetry, final GruntListener listener, final Class msgType, final Runnable onFail) {
        this.sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GruntConnection connection = null;
                try {
                    // While a game is running no connection is opened, so connection stays null
                    // and the batch goes straight to the save and onFail path.
                    if (!gameActivity.isGameRunning()) {
                        GruntBuilder builder = new GruntBuilder(MessageFactory.getInstance());
                        connection = builder
                                .setAddress(host)
                                .setPort(port)
                                .setHandler(handler)
                                .setConnectTimeout(40000)
                                .setSendTimeout(40000)
                                .setConnectionWrapper(XORConnectionWrapper.class)
                                .setConnectionListener(connectionListener)
                                .buildConnection();
                        connection.open();
                    }
                } catch (GruntException e) {
                    if (saveAndRetry) {
                        Log.i(TAG, "Failed to open connection to send messages");
                    } else {
                        Log.w(TAG, "Failed to open connection to send messages");
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                    connection = null;
                }
                if (connection != null) {
                    try {
                        // Buffered messages go first: a reply to these may close the connection.
                        sendBufferedMessages(connection);
                        for (GruntMessage msg : messages) {
                            if (listener != null) {
                                msg.setListener(msgType, listener);
                            }
                            connection.send(msg);
                        }
                    } catch (GruntException e) {
                        if (saveAndRetry) {
                            Log.i(TAG, "Failed to send messages");
                        } else {
                            Log.w(TAG, "Failed to send messages", e);
                            ErrorReporter.getInstance().handleSilentException(e);
                        }
                        // A failed send closes and drops the connection so the batch falls through
                        // to saving; if the failure came from replaying the backlog, the buffer
                        // file was not deleted, so that backlog stays queued, including any part
                        // already sent before the failure.
                        connection.close();
                        connection = null;
                    }
                }
                // Runs whenever no open connection remains: opening failed, opening was skipped
                // during a game, or a send failed. MODE_APPEND places the batch after any earlier
                // backlog, and outS is reset first so bytes from a previous task are not written
                // again.
                if (saveAndRetry && connection == null) {
                    try (FileOutputStream outputStream = gameActivity.openFileOutput(STORAGE_FILE, Context.MODE_APPEND)) {
                        outS.reset();
                        for (GruntMessage msg : messages) {
                            msg.writeAll(outS);
                        }
                        outputStream.write(outS.toByteArray());
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to save messages", e);
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }
                // With a listener the connection stays open for the reply, otherwise it is closed
                // here; onFail fires whether or not the batch was saved.
                if (listener == null && connection != null) {
                    connection.close();
                } else if (onFail != null && connection == null) {
                    handler.post(onFail);
                }
            }
        });
    }

    /**
     * Single-message send with the defaults: saved for retry on failure, no listener.
     */
    public void sendMessage(final GruntMessage message) {
        this.sendMessage(message, true, null, null);
    }

    /**
     * Same flow as the batch variant but for one message and without a failure callback; here the
     * listener is attached before the backlog is replayed.
     */
    public void sendMessage(final GruntMessage message, final boolean saveAndRetry, final GruntListener listener, final Class msgType) {
        this.sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GruntConnection connection = null;
                try {
                    if (!gameActivity.isGameRunning()) {
                        GruntBuilder builder = new GruntBuilder(MessageFactory.getInstance());
                        connection = builder
                                .setAddress(host)
                                .setPort(port)
                                .setHandler(handler)
                                .setConnectTimeout(40000)
                                .setSendTimeout(40000)
                                .setConnectionWrapper(XORConnectionWrapper.class)
                                .setConnectionListener(connectionListener)
                                .buildConnection();
                        connection.open();
                    }
                } catch (GruntException e) {
                    if (saveAndRetry) {
                        Log.i(TAG, "Failed to open connection to send message: " + message.getFullName());
                    } else {
                        Log.w(TAG, "Failed to open connection to send message: " + message.getFullName());
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                    connection = null;
                }
                if (connection != null) {
                    try {
                        if (listener != null) {
                            message.setListener(msgType, listener);
                        }
                        // Buffered messages go first: a reply to this one may close the connection.
                        sendBufferedMessages(connection);
                        connection.send(message);
                    } catch (GruntException e) {
                        if (saveAndRetry) {
                            Log.i(TAG, "Failed to send message: " + message.getFullName());
                        } else {
                            Log.w(TAG, "Failed to send message: " + message.getFullName(), e);
                            ErrorReporter.getInstance().handleSilentException(e);
                        }
                        connection.close();
                        connection = null;
                    }
                }
                // Appends the serialized message after any existing backlog in the file.
                if (saveAndRetry && connection == null) {
                    try (FileOutputStream outputStream = gameActivity.openFileOutput(STORAGE_FILE, Context.MODE_APPEND)) {
                        outS.reset();
                        message.writeAll(outS);
                        outputStream.write(outS.toByteArray());
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to save message: " + message.getFullName(), e);
                        ErrorReporter.getInstance().handleSilentException(e);
                    }
                }
                // Left open when a listener is waiting for a reply.
                if (listener == null && connection != null) {
                    connection.close();
                }
            }
        });
    }

    /**
     * Replays the stored backlog over an open connection. The whole file is read into memory and
     * parsed message by message. Session, Run, PageView and ErrorReport messages are each gathered
     * into one container, and any other message is kept individually. The individual messages go
     * first in file order, then the four containers, and then the file is deleted. A
     * GruntException from any send propagates before the delete, leaving the file in place for the
     * next attempt.
     */
    final void sendBufferedMessages(GruntConnection connection) throws GruntException {
        FileInputStream inputStream = null;
        try {
            inputStream = gameActivity.openFileInput(STORAGE_FILE);
        } catch (FileNotFoundException e) {
        }
        if (inputStream != null) {
            ErrorReports errorReports = null;
            Runs runs = null;
            List<GruntMessage> otherMessages = null;
            Sessions sessions = null;
            PageViews pageViews = null;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int read;
                byte[] buffer = new byte[1024];
                while ((read = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                inputStream.close();
                byte[] data = output.toByteArray();
                output.close();
                GruntInputStream inS = new GruntInputStream(data);
                // Parses until the in-memory data is used up; any message the factory returns as
                // null is skipped.
                while (inS.available() > 0) {
                    GruntMessage msg = MessageFactory.getInstance().readMessage(inS);
                    if (msg != null) {
                        if (msg instanceof Session) {
                            if (sessions == null) {
                                sessions = new Sessions();
                            }
                            sessions.sessions.add((Session) msg);
                        } else if (msg instanceof Run) {
                            if (runs == null) {
                                runs = new Runs();
                            }
                            runs.runs.add((Run) msg);
                        } else if (msg instanceof PageView) {
                            if (pageViews == null) {
                                pageViews = new PageViews();
                            }
                            pageViews.pageViews.add((PageView) msg);
                        } else if (msg instanceof ErrorReport) {
                            if (errorReports == null) {
                                errorReports = new ErrorReports();
                            }
                            errorReports.errorReports.add((ErrorReport) msg);
                        } else {
                            if (otherMessages == null) {
                                otherMessages = new LinkedList<>();
                            }
                            otherMessages.add(msg);
                        }
                    }
                }
                inS.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to read in stored messages", e);
                ErrorReporter.getInstance().handleSilentException(e);
                gameActivity.deleteFile(STORAGE_FILE);
            }
            if (otherMessages != null) {
                for (GruntMessage msg : otherMessages) {
                    connection.send(msg);
                }
            }
            if (sessions != null) {
                connection.send(sessions);
            }
            if (runs != null) {
                connection.send(runs);
            }
            if (pageViews != null) {
                connection.send(pageViews);
            }
            if (errorReports != null) {
                connection.send(errorReports);
            }
            gameActivity.deleteFile(STORAGE_FILE);
        }
    }
}
