/*
 * Carries a page of high-score entries plus a start index and moves them to and from the grunt
 * stream. The tagged layout writes the score list as a group: a count, then one column at a time
 * behind a 16 tag (every value, then every date, name, user ID and external ID). The V1 layout
 * writes the count and then each Score's own V1 record in turn. Both readers pass the count
 * through checkGroupSize before allocating the list. Readers and writers must keep the same column
 * order.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HighScoresResponse extends GruntMessage {
	private static final String FULL_NAME = "HighScoresResponse1";
	public Integer startIndex = 0;
	/**
	 * Raw list whose elements are cast to Score when read and written, so any other element type
	 * causes a ClassCastException in the write methods.
	 */
	public List scores = new ArrayList(0);
	
	public HighScoresResponse() {
		super(FULL_NAME);
	}
	
	/**
	 * An empty stream gives a V1 message with startIndex 0 and no scores. A first byte that is
	 * neither 42 nor 43 throws.
	 */
	public HighScoresResponse(GruntInputStream stream) throws IOException {
		super(FULL_NAME, stream);
		
		// Version header: 42 followed by three zero bytes marks V1, 43 marks the current format
		if (stream.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		} else {
			int version = stream.read();
			if (version == 42) {
				if (stream.read() != 0) { return; }
				if (stream.read() != 0) { return; }
				if (stream.read() != 0) { return; }
				setVersion(GruntVersion.V1);
				this.innerReadV1(stream, true);
				return;
			} else if (version == 43) {
				// pass through
			} else {
				throw new RuntimeException("Incompatable grunt version '" + version + "'");
			}
		}
		
		innerRead(stream);
	}
	
	protected void innerRead(GruntInputStream stream) throws IOException {
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.startIndex = PackingUtils.unpackInt(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				// This enterGroup matches the enterGroup and exitGroup calls around the group in
				// writeData.
				stream.enterGroup();
				// The count is checked before any list is built. For example, a count of 5 with
				// only 3 bytes left throws an IOException, and so does a negative count.
				int scoresCount = checkGroupSize(PackingUtils.unpackInt(stream), stream);
				// Entries are created first so each column loop below fills the same objects in
				// list order. A column that is absent leaves that field as Score's constructor set
				// it.
				this.scores = new ArrayList(scoresCount);
				for (int i = 0; i < scoresCount; i++) {
					Score score = new Score();
					this.scores.add(score);
				}
				// The group is stored column by column: each field for every score in turn
				if (stream.available() != 0) {
					switch (shouldReadNext(16, stream)) {
					case READ:
						Iterator iterator = this.scores.iterator();
						while (iterator.hasNext()) {
							Score score = (Score)iterator.next();
							// Reads exactly scoresCount ints in list order. With 3 entries, for
							// example, the next three packed ints become their scoreValue.
							score.scoreValue = PackingUtils.unpackInt(stream);
						}
						break;
					case RETURN:
						return;
					default:
						break;
					}
				}
				
				if (stream.available() != 0) {
					switch (shouldReadNext(16, stream)) {
					case READ:
						Iterator iterator = this.scores.iterator();
						while (iterator.hasNext()) {
							Score score = (Score)iterator.next();
							score.scoreDate = new Date(PackingUtils.unpackLong(stream));
						}
						break;
					case RETURN:
						return;
					default:
						break;
					}
				}
				
				if (stream.available() != 0) {
					switch (shouldReadNext(16, stream)) {
					case READ:
						Iterator iterator = this.scores.iterator();
						while (iterator.hasNext()) {
							Score score = (Score)iterator.next();
							score.scoreName = PackingUtils.unpackString(stream);
						}
						break;
					case RETURN:
						return;
					default:
						break;
					}
				}
				
				if (stream.available() != 0) {
					switch (shouldReadNext(16, stream)) {
					case READ:
						Iterator iterator = this.scores.iterator();
						while (iterator.hasNext()) {
							Score score = (Score)iterator.next();
							score.userID = PackingUtils.unpackLong(stream);
						}
						break;
					case RETURN:
						return;
					default:
						break;
					}
				}
				
				if (stream.available() != 0) {
					switch (shouldReadNext(16, stream)) {
					case READ:
						Iterator iterator = this.scores.iterator();
						while (iterator.hasNext()) {
							Score score = (Score)iterator.next();
							score.facebookID = PackingUtils.unpackString(stream);
						}
						break;
					case RETURN:
						return;
					default:
						break;
					}
				}
				
				stream.exitGroup();
				break;
			default:
				break;
			}
		}
	}
	
	protected void innerReadV1(GruntInputStream stream, boolean skipPrefix) throws IOException {
		// The start index comes first, then the count behind a 42 marker. Each entry is then
		// decoded by Score.innerReadV1 with skipPrefix false, mirroring writeDataV1, which writes
		// each entry with its own writeDataV1.
		if (skipPrefix || ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42))) {
			this.startIndex = PackingUtils.unpackInt(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			int scoresCount = checkGroupSize(PackingUtils.unpackInt(stream), stream);
			this.scores = new ArrayList(scoresCount);
			for (int i = 0; i < scoresCount; i++) {
				Score score = new Score();
				score.innerReadV1(stream, false);
				this.scores.add(score);
			}
		} else { return; }
	}
	
	/**
	 * Returns the size unchanged when it lies between 0 and the bytes still available, so the
	 * capacity later given to ArrayList never exceeds the remaining input length.
	 */
	private static int checkGroupSize(int size, GruntInputStream stream) throws IOException {
		// every score in a group takes at least one byte of the remaining input
		if (size < 0 || size > stream.available()) {
			throw new IOException("Invalid group size " + size);
		}
		return size;
	}
	
	@Override
	public void writeData(GruntOutputStream stream) throws IOException {
		stream.write(16);
		PackingUtils.packInt(stream, this.startIndex);
		stream.write(16);
		stream.enterGroup();
		PackingUtils.packInt(stream, this.scores.size());
		stream.write(16);
		// scores.scoreValue
		Iterator itr_scores_scoreValue;
		itr_scores_scoreValue = this.scores.iterator();
		while (itr_scores_scoreValue.hasNext()) {
			Score score = (Score)itr_scores_scoreValue.next();
			PackingUtils.packInt(stream, score.scoreValue);
		}
		stream.write(16);
		// scores.scoreDate
		Iterator itr_scores_scoreDate;
		itr_scores_scoreDate = this.scores.iterator();
		while (itr_scores_scoreDate.hasNext()) {
			Score score = (Score)itr_scores_scoreDate.next();
			// Every entry's scoreDate must be non-null, since getTime is called on it.
			PackingUtils.packLong(stream, score.scoreDate.getTime());
		}
		stream.write(16);
		// scores.scoreName
		Iterator itr_scores_scoreName;
		itr_scores_scoreName = this.scores.iterator();
		while (itr_scores_scoreName.hasNext()) {
			Score score = (Score)itr_scores_scoreName.next();
			PackingUtils.packString(stream, score.scoreName);
		}
		stream.write(16);
		// scores.userID
		Iterator itr_scores_userID;
		itr_scores_userID = this.scores.iterator();
		while (itr_scores_userID.hasNext()) {
			Score score = (Score)itr_scores_userID.next();
			PackingUtils.packLong(stream, score.userID);
		}
		stream.write(16);
		// scores.facebookID
		Iterator itr_scores_facebookID;
		itr_scores_facebookID = this.scores.iterator();
		while (itr_scores_facebookID.hasNext()) {
			Score score = (Score)itr_scores_facebookID.next();
			PackingUtils.packString(stream, score.facebookID);
		}
		stream.exitGroup();
	}
	
	@Override
	public void writeDataV1(GruntOutputStream stream) throws IOException {
		PackingUtils.packInt(stream, 42);
		PackingUtils.packInt(stream, this.startIndex);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packInt(stream, this.scores.size());
		Iterator itr_scores;
		itr_scores = this.scores.iterator();
		while (itr_scores.hasNext()) {
			Score score = (Score)itr_scores.next();
			score.writeDataV1(stream);
		}
	}
}
