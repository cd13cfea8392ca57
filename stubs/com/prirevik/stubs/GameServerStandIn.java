package com.prirevik.stubs;

import com.prirevik.flyer.network.XORConnectionWrapper;
import com.prirevik.flyer.network.messages.AndroidNonceResponse;
import com.prirevik.flyer.network.messages.AndroidRequestNonce;
import com.prirevik.flyer.network.messages.AndroidRequestVerification;
import com.prirevik.flyer.network.messages.AndroidVerificationResponse;
import com.prirevik.flyer.network.messages.ClientInfo;
import com.prirevik.flyer.network.messages.CoinsFound;
import com.prirevik.flyer.network.messages.HighScoresResponse;
import com.prirevik.flyer.network.messages.MessageFactory;
import com.prirevik.flyer.network.messages.PageViews;
import com.prirevik.flyer.network.messages.RequestHighScores;
import com.prirevik.flyer.network.messages.Run;
import com.prirevik.flyer.network.messages.Runs;
import com.prirevik.flyer.network.messages.Score;
import com.prirevik.flyer.network.messages.ScoreSubmitResponse;
import com.prirevik.flyer.network.messages.UserInfoUpdate;
import com.prirevik.grunt.translate.GruntBuilder;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game server (not part of this project): a loopback server on the project's own
 * grunt classes that records every message it gets and computes its replies from them. Runs are
 * ranked against the runs it has received; purchases are never verified (no coins are granted).
 */
public class GameServerStandIn {

    private final GruntServer server;
    private final int port;
    private final List<GruntMessage> received = new ArrayList<>();
    private final List<Run> runs = new ArrayList<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public GameServerStandIn() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new GruntBuilder(MessageFactory.getInstance()).setPort(port).setExecutor(Executors.newCachedThreadPool())
                .setConnectionWrapper(XORConnectionWrapper.class).setSendTimeout(60000).buildServer();
        for (Class<?> type : RECORDED) {
            server.setListener(type, (connection, message) -> record(message));
        }
        server.setListener(Run.class, (connection, message) -> reply(connection, message, rank((Run) message)));
        server.setListener(Runs.class, (connection, message) -> {
            record(message);
            synchronized (this) {
                runs.addAll(((Runs) message).runs);
            }
        });
        server.setListener(CoinsFound.class, (connection, message) -> reply(connection, message, coinsFound((CoinsFound) message)));
        server.setListener(ClientInfo.class, (connection, message) -> reply(connection, message, userInfo((ClientInfo) message)));
        server.setListener(RequestHighScores.class,
                (connection, message) -> reply(connection, message, highScores((RequestHighScores) message)));
        server.setListener(AndroidRequestNonce.class,
                (connection, message) -> reply(connection, message, nonce((AndroidRequestNonce) message)));
        server.setListener(AndroidRequestVerification.class,
                (connection, message) -> reply(connection, message, unpaid()));
        server.start();
    }

    private static final Class<?>[] RECORDED = { PageViews.class,
            com.prirevik.flyer.network.messages.PageView.class, com.prirevik.flyer.network.messages.Session.class,
            com.prirevik.flyer.network.messages.Sessions.class, com.prirevik.flyer.network.messages.RoundCompleted.class,
            com.prirevik.flyer.network.messages.FacebookInfo.class, com.prirevik.flyer.network.messages.ErrorReport.class,
            com.prirevik.flyer.network.messages.ErrorReports.class, com.prirevik.flyer.network.messages.CoinsUsed.class,
            com.prirevik.flyer.network.messages.SaveLoadTime.class };

    /** host:port, as the app's server setting takes it. */
    public String getAddress() {
        return "127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    /** The messages of the given type received so far, in order. */
    public synchronized <T extends GruntMessage> List<T> getReceived(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (GruntMessage message : received) {
            if (type.isInstance(message)) {
                result.add(type.cast(message));
            }
        }
        return result;
    }

    private synchronized void record(GruntMessage message) {
        received.add(message);
        notifyAll();
    }

    /** Waits up to the given time for a message of the type; null if none came. */
    public synchronized <T extends GruntMessage> T await(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (getReceived(type).isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        List<T> found = getReceived(type);
        return found.isEmpty() ? null : found.get(0);
    }

    private void reply(GruntConnection connection, GruntMessage request, GruntMessage reply) {
        record(request);
        reply.setAsReplyTo(request);
        try {
            connection.send(reply);
        } catch (GruntException e) {
            // the client has gone already
        }
    }

    /** 1 + the number of received runs that scored more. */
    private synchronized ScoreSubmitResponse rank(Run run) {
        runs.add(run);
        ScoreSubmitResponse response = new ScoreSubmitResponse();
        response.rank = rankOf(run.score);
        return response;
    }

    private int rankOf(int score) {
        int rank = 1;
        for (Run other : runs) {
            if (other.score > score) {
                rank++;
            }
        }
        return rank;
    }

    private synchronized ScoreSubmitResponse coinsFound(CoinsFound found) {
        int balance = coins.getOrDefault(found.deviceID, 0);
        coins.put(found.deviceID, found.updateCount ? found.numCoinsTotal : balance + found.numCoinsFound);
        int best = -1;
        for (Run run : runs) {
            if (run.deviceID.equals(found.deviceID)) {
                best = Math.max(best, run.score);
            }
        }
        ScoreSubmitResponse response = new ScoreSubmitResponse();
        response.rank = best < 0 ? 0 : rankOf(best);
        return response;
    }

    private synchronized UserInfoUpdate userInfo(ClientInfo info) {
        int session = sessions.getOrDefault(info.deviceID, 0) + 1;
        sessions.put(info.deviceID, session);
        UserInfoUpdate update = new UserInfoUpdate();
        update.coinCount = coins.getOrDefault(info.deviceID, 0);
        update.userID = (long) info.deviceID.hashCode();
        update.userEmail = "";
        int best = 0;
        for (Run run : runs) {
            if (run.deviceID.equals(info.deviceID)) {
                best = Math.max(best, run.score);
            }
        }
        update.highScore = best;
        update.sessionID = session;
        update.serverTime = System.currentTimeMillis();
        update.pendingCompetitions = 0;
        update.showAds = true;
        return update;
    }

    private synchronized HighScoresResponse highScores(RequestHighScores request) {
        List<Run> sorted = new ArrayList<>(runs);
        sorted.sort(Comparator.comparing((Run run) -> run.score).reversed());
        HighScoresResponse response = new HighScoresResponse();
        response.startIndex = request.startIndex;
        for (int i = request.startIndex; i < Math.min(sorted.size(), request.startIndex + request.count); i++) {
            Run run = sorted.get(i);
            Score score = new Score();
            score.scoreValue = run.score;
            score.scoreDate = run.endTime;
            score.scoreName = run.deviceID;
            score.userID = (long) run.deviceID.hashCode();
            score.facebookID = "0";
            response.scores.add(score);
        }
        return response;
    }

    /** Nothing is ever verified: no coins, nothing to confirm. */
    private AndroidVerificationResponse unpaid() {
        AndroidVerificationResponse response = new AndroidVerificationResponse();
        response.showAds = true;
        return response;
    }

    private synchronized AndroidNonceResponse nonce(AndroidRequestNonce request) {
        AndroidNonceResponse response = new AndroidNonceResponse();
        response.nonce = random.nextLong();
        response.notifyIDs = request.notifyIDs;
        response.coins = coins.getOrDefault(request.deviceID, 0);
        response.showAds = true;
        return response;
    }
}
