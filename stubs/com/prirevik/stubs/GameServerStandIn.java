package com.prirevik.stubs;

import com.prirevik.flyer.network.XORConnectionWrapper;
import com.prirevik.flyer.network.messages.AndroidNonceResponse;
import com.prirevik.flyer.network.messages.AndroidRequestNonce;
import com.prirevik.flyer.network.messages.AndroidRequestVerification;
import com.prirevik.flyer.network.messages.AndroidVerificationResponse;
import com.prirevik.flyer.network.messages.Challenger;
import com.prirevik.flyer.network.messages.CheckForAwards;
import com.prirevik.flyer.network.messages.CheckForAwardsResponse;
import com.prirevik.flyer.network.messages.ClientInfo;
import com.prirevik.flyer.network.messages.CoinsFound;
import com.prirevik.flyer.network.messages.CompetitionResponse;
import com.prirevik.flyer.network.messages.FacebookInfo;
import com.prirevik.flyer.network.messages.Friend;
import com.prirevik.flyer.network.messages.HighScoresResponse;
import com.prirevik.flyer.network.messages.MessageFactory;
import com.prirevik.flyer.network.messages.PageViews;
import com.prirevik.flyer.network.messages.RequestHighScores;
import com.prirevik.flyer.network.messages.RequestYourCompetition;
import com.prirevik.flyer.network.messages.RoundCompleted;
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
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server (not part of this project): a loopback server on the project's own
 * grunt classes that records every message it gets and computes its replies from them. Runs are
 * ranked against the runs it has received, and friends' challenges against the rounds it has
 * received. Purchases are not verified (no coins are granted) unless a test calls acceptPurchases;
 * awards come only from a test's call to award.
 */
public class GameServerStandIn {

    private final GruntServer server;
    private final int port;
    private final List<GruntMessage> received = new ArrayList<>();
    private final List<Run> runs = new ArrayList<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Long> nonces = new HashMap<>();
    private final Map<String, int[]> awards = new HashMap<>();
    private final Map<GruntMessage, Date> receivedAt = new IdentityHashMap<>();
    /** By device, the answer to coins found that came before the device's first run. */
    private final Map<String, Runnable> coinsBeforeRun = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private boolean acceptPurchases;

    public GameServerStandIn() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // One thread handles the messages in the order they arrive. A run and the coins found in it
        // come on two connections, so the coins may come first: they are answered with its rank
        // when the run comes.
        server = new GruntBuilder(MessageFactory.getInstance()).setPort(port).setExecutor(Executors.newSingleThreadExecutor(task -> {
                    Thread thread = new Thread(task, "game server stand-in");
                    thread.setDaemon(true);
                    return thread;
                }))
                .setConnectionWrapper(XORConnectionWrapper.class).setSendTimeout(60000).buildServer();
        for (Class<?> type : RECORDED) {
            server.setListener(type, (connection, message) -> record(message));
        }
        server.setListener(Run.class, (connection, message) -> {
            reply(connection, message, rank((Run) message));
            Runnable coinsAnswer = coinsBeforeRun.remove(((Run) message).deviceID);
            if (coinsAnswer != null) {
                coinsAnswer.run();
            }
        });
        server.setListener(Runs.class, (connection, message) -> {
            record(message);
            synchronized (this) {
                runs.addAll(((Runs) message).runs);
            }
        });
        server.setListener(CoinsFound.class, (connection, message) -> {
            Runnable coinsAnswer = () -> reply(connection, message, coinsFound((CoinsFound) message));
            if (hasRun(((CoinsFound) message).deviceID)) {
                coinsAnswer.run();
            } else {
                coinsBeforeRun.put(((CoinsFound) message).deviceID, coinsAnswer);
            }
        });
        server.setListener(ClientInfo.class, (connection, message) -> reply(connection, message, userInfo((ClientInfo) message)));
        server.setListener(RequestHighScores.class,
                (connection, message) -> reply(connection, message, highScores((RequestHighScores) message)));
        server.setListener(AndroidRequestNonce.class,
                (connection, message) -> reply(connection, message, nonce((AndroidRequestNonce) message)));
        server.setListener(AndroidRequestVerification.class,
                (connection, message) -> reply(connection, message, verify((AndroidRequestVerification) message)));
        server.setListener(RequestYourCompetition.class,
                (connection, message) -> reply(connection, message, competition((RequestYourCompetition) message)));
        server.setListener(CheckForAwards.class,
                (connection, message) -> reply(connection, message, awards((CheckForAwards) message)));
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

    /** Test call only: signed purchase data that carries a nonce this server gave counts as paid. */
    public synchronized void acceptPurchases() {
        acceptPurchases = true;
    }

    /** Test call only: coins, shotguns, bombs, automatics and shields awarded at the device's next check. */
    public synchronized void award(String deviceID, int... deltas) {
        awards.put(deviceID, deltas);
    }

    private synchronized void record(GruntMessage message) {
        received.add(message);
        receivedAt.put(message, new Date());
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

    /** The best score run on the device, -1 if none. */
    private int best(String deviceID) {
        int best = -1;
        for (Run run : runs) {
            if (run.deviceID.equals(deviceID)) {
                best = Math.max(best, run.score);
            }
        }
        return best;
    }

    private synchronized boolean hasRun(String deviceID) {
        return best(deviceID) >= 0;
    }

    /** The last Facebook user the device signed in with, null if none. */
    private FacebookInfo facebookInfo(String deviceID) {
        FacebookInfo found = null;
        for (FacebookInfo info : getReceived(FacebookInfo.class)) {
            if (info.deviceID.equals(deviceID)) {
                found = info;
            }
        }
        return found;
    }

    private synchronized ScoreSubmitResponse coinsFound(CoinsFound found) {
        int balance = coins.getOrDefault(found.deviceID, 0);
        coins.put(found.deviceID, found.updateCount ? found.numCoinsTotal : balance + found.numCoinsFound);
        int best = best(found.deviceID);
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
        FacebookInfo user = facebookInfo(info.deviceID);
        update.userEmail = user == null ? "" : user.email;
        update.highScore = Math.max(0, best(info.deviceID));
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
            FacebookInfo user = facebookInfo(run.deviceID);
            score.scoreName = user == null ? run.deviceID : user.name;
            score.userID = (long) run.deviceID.hashCode();
            score.facebookID = user == null ? "0" : user.facebookID;
            response.scores.add(score);
        }
        return response;
    }

    /**
     * Unpaid (no coins, nothing to confirm) unless a test has called acceptPurchases; then each
     * purchased order of signed data carrying the device's nonce gives its product's coins.
     */
    private synchronized AndroidVerificationResponse verify(AndroidRequestVerification request) {
        AndroidVerificationResponse response = new AndroidVerificationResponse();
        try {
            JSONObject data = new JSONObject(request.signedData);
            if (acceptPurchases && Long.valueOf(data.getLong("nonce")).equals(nonces.get(request.deviceID))) {
                JSONArray orders = data.getJSONArray("orders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    if (order.getInt("purchaseState") == 0) {
                        response.coinDelta += Integer.parseInt(order.getString("productId"));
                        response.notifyIds.add(order.getString("notificationId"));
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // not purchase data: unpaid
        }
        response.showAds = response.coinDelta == 0;
        return response;
    }

    /** One challenger per friend, placed by who has played rounds against whom. */
    private synchronized CompetitionResponse competition(RequestYourCompetition request) {
        CompetitionResponse response = new CompetitionResponse();
        int best = best(request.deviceID);
        response.leadboardPosition = best < 0 ? 0 : rankOf(best);
        FacebookInfo me = facebookInfo(request.deviceID);
        for (Friend friend : (List<Friend>) request.friends) {
            Challenger challenger = new Challenger();
            challenger.name = friend.name;
            challenger.facebookID = friend.facebookID;
            boolean played = false;
            boolean theyPlayed = false;
            for (RoundCompleted round : getReceived(RoundCompleted.class)) {
                FacebookInfo player = facebookInfo(round.deviceID);
                if (round.deviceID.equals(request.deviceID) && round.challengedFacebookID.equals(friend.facebookID)) {
                    played = true;
                    challenger.yourScore = Math.max(challenger.yourScore, round.score);
                } else if (me != null && player != null && player.facebookID.equals(friend.facebookID)
                        && round.challengedFacebookID.equals(me.facebookID)) {
                    theyPlayed = true;
                    challenger.theirScore = Math.max(challenger.theirScore, round.score);
                } else {
                    continue;
                }
                challenger.lastActionTime = receivedAt.get(round);
            }
            for (Run run : runs) {
                FacebookInfo player = facebookInfo(run.deviceID);
                if (player != null && player.facebookID.equals(friend.facebookID)) {
                    challenger.highScore = Math.max(challenger.highScore, run.score);
                }
            }
            (played == theyPlayed ? response.runners : played ? response.theirTurn : response.yourTurn).add(challenger);
        }
        return response;
    }

    private synchronized CheckForAwardsResponse awards(CheckForAwards check) {
        CheckForAwardsResponse response = new CheckForAwardsResponse();
        int[] deltas = awards.remove(check.deviceID);
        if (deltas != null) {
            response.coinDelta = deltas[0];
            response.shotgunsDelta = deltas[1];
            response.bombsDelta = deltas[2];
            response.automaticsDelta = deltas[3];
            response.shieldsDelta = deltas[4];
        }
        return response;
    }

    private synchronized AndroidNonceResponse nonce(AndroidRequestNonce request) {
        AndroidNonceResponse response = new AndroidNonceResponse();
        response.nonce = random.nextLong();
        nonces.put(request.deviceID, response.nonce);
        response.notifyIDs = request.notifyIDs;
        response.coins = coins.getOrDefault(request.deviceID, 0);
        response.showAds = true;
        return response;
    }
}
