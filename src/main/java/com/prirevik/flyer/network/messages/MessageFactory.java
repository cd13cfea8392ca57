/*
 * Decodes an incoming message of any known type. readMessage reads a type name from the stream,
 * looks it up in a fixed table of names to indexes, and calls the matching class's stream
 * constructor, which reads the rest of the body. An unknown name gives null rather than an
 * exception. The table is filled once in a static block and only read afterwards. One shared
 * instance is exposed through getInstance, and the private constructor stops other code from
 * creating more.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntMessageFactory;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MessageFactory implements GruntMessageFactory {
	private final static MessageFactory instance = new MessageFactory();
	/**
	 * Maps each message's full name to the case number used in readMessage, and the two must
	 * agree: HighScoresResponse1 maps to 30, and case 30 builds a HighScoresResponse. A key must
	 * equal its class's FULL_NAME for the lookup to succeed, as FacebookInfo1, Friend1 and
	 * HighScoresResponse1 do.
	 */
	private final static Map messageIndex = new HashMap();
	static {
		// Indexes run from 0 to 36 with no gaps or duplicates. Adding a type needs both a put here
		// and a case in readMessage.
		messageIndex.put("ClientInfo1", Integer.valueOf(0));
		messageIndex.put("Session1", Integer.valueOf(1));
		messageIndex.put("FacebookInfo1", Integer.valueOf(2));
		messageIndex.put("Friend1", Integer.valueOf(3));
		messageIndex.put("AdClick1", Integer.valueOf(4));
		messageIndex.put("PageView1", Integer.valueOf(5));
		messageIndex.put("ErrorReport1", Integer.valueOf(6));
		messageIndex.put("PushNotifClientInfo1", Integer.valueOf(7));
		messageIndex.put("PushNotifOpened1", Integer.valueOf(8));
		messageIndex.put("AndroidRequestNonce1", Integer.valueOf(9));
		messageIndex.put("AndroidRequestVerification1", Integer.valueOf(10));
		messageIndex.put("SuccessResponse1", Integer.valueOf(11));
		messageIndex.put("ErrorResponse1", Integer.valueOf(12));
		messageIndex.put("UserInfoUpdate1", Integer.valueOf(13));
		messageIndex.put("Score1", Integer.valueOf(14));
		messageIndex.put("ScoreSubmitResponse1", Integer.valueOf(15));
		messageIndex.put("RequestYourCoins1", Integer.valueOf(16));
		messageIndex.put("CoinsResponse1", Integer.valueOf(17));
		messageIndex.put("RequestHighScores1", Integer.valueOf(18));
		messageIndex.put("CoinsUsed1", Integer.valueOf(19));
		messageIndex.put("CoinsFound1", Integer.valueOf(20));
		messageIndex.put("CoinsAwarded1", Integer.valueOf(21));
		messageIndex.put("Run1", Integer.valueOf(22));
		messageIndex.put("RoundCompleted1", Integer.valueOf(23));
		messageIndex.put("Challenger1", Integer.valueOf(24));
		messageIndex.put("AndroidNonceResponse1", Integer.valueOf(25));
		messageIndex.put("AndroidVerificationResponse1", Integer.valueOf(26));
		messageIndex.put("SaveLoadTime1", Integer.valueOf(27));
		messageIndex.put("CheckForAwards1", Integer.valueOf(28));
		messageIndex.put("CheckForAwardsResponse1", Integer.valueOf(29));
		messageIndex.put("HighScoresResponse1", Integer.valueOf(30));
		messageIndex.put("Sessions1", Integer.valueOf(31));
		messageIndex.put("ErrorReports1", Integer.valueOf(32));
		messageIndex.put("RequestYourCompetition1", Integer.valueOf(33));
		messageIndex.put("CompetitionResponse1", Integer.valueOf(34));
		messageIndex.put("Runs1", Integer.valueOf(35));
		messageIndex.put("PageViews1", Integer.valueOf(36));
	}
	
	/**
	 * Returns the same object on every call. The factory keeps no per-call state, because the
	 * table is static and readMessage only reads it.
	 */
	public static MessageFactory getInstance() {
		return instance;
	}
	
	private MessageFactory() {}
	
	@Override
	public GruntMessage readMessage(GruntInputStream stream) throws IOException {
		// The type name is read first, so the stream must be positioned at the start of a message.
		// The constructor chosen below then consumes the body.
		String fullName = PackingUtils.unpackString(stream, 30);
		Integer index = (Integer)messageIndex.get(fullName);
		GruntMessage theMessage;
		// A name missing from the table yields null, and that message's body bytes stay unread in
		// the stream.
		if (index == null) {
			theMessage = null;
		} else {
			// Each case passes the stream to one class's constructor. An IOException from it, or a
			// RuntimeException such as FacebookInfo's unsupported-version error, passes straight
			// through to the caller.
			switch (index.intValue()) {
				case 0:
					theMessage = new ClientInfo(stream);
					break;
				case 1:
					theMessage = new Session(stream);
					break;
				case 2:
					theMessage = new FacebookInfo(stream);
					break;
				case 3:
					theMessage = new Friend(stream);
					break;
				case 4:
					theMessage = new AdClick(stream);
					break;
				case 5:
					theMessage = new PageView(stream);
					break;
				case 6:
					theMessage = new ErrorReport(stream);
					break;
				case 7:
					theMessage = new PushNotifClientInfo(stream);
					break;
				case 8:
					theMessage = new PushNotifOpened(stream);
					break;
				case 9:
					theMessage = new AndroidRequestNonce(stream);
					break;
				case 10:
					theMessage = new AndroidRequestVerification(stream);
					break;
				case 11:
					theMessage = new SuccessResponse(stream);
					break;
				case 12:
					theMessage = new ErrorResponse(stream);
					break;
				case 13:
					theMessage = new UserInfoUpdate(stream);
					break;
				case 14:
					theMessage = new Score(stream);
					break;
				case 15:
					theMessage = new ScoreSubmitResponse(stream);
					break;
				case 16:
					theMessage = new RequestYourCoins(stream);
					break;
				case 17:
					theMessage = new CoinsResponse(stream);
					break;
				case 18:
					theMessage = new RequestHighScores(stream);
					break;
				case 19:
					theMessage = new CoinsUsed(stream);
					break;
				case 20:
					theMessage = new CoinsFound(stream);
					break;
				case 21:
					theMessage = new CoinsAwarded(stream);
					break;
				case 22:
					theMessage = new Run(stream);
					break;
				case 23:
					theMessage = new RoundCompleted(stream);
					break;
				case 24:
					theMessage = new Challenger(stream);
					break;
				case 25:
					theMessage = new AndroidNonceResponse(stream);
					break;
				case 26:
					theMessage = new AndroidVerificationResponse(stream);
					break;
				case 27:
					theMessage = new SaveLoadTime(stream);
					break;
				case 28:
					theMessage = new CheckForAwards(stream);
					break;
				case 29:
					theMessage = new CheckForAwardsResponse(stream);
					break;
				case 30:
					theMessage = new HighScoresResponse(stream);
					break;
				case 31:
					theMessage = new Sessions(stream);
					break;
				case 32:
					theMessage = new ErrorReports(stream);
					break;
				case 33:
					theMessage = new RequestYourCompetition(stream);
					break;
				case 34:
					theMessage = new CompetitionResponse(stream);
					break;
				case 35:
					theMessage = new Runs(stream);
					break;
				case 36:
					theMessage = new PageViews(stream);
					break;
				// Not reached with the current table, since every stored index from 0 to 36 has a
				// case. It keeps theMessage definitely assigned.
				default:
					theMessage = null;
					break;
			}
		}
		
		return theMessage;
	}
	
}
