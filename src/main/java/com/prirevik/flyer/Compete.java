/*
 * Runs the competition and leaderboard screens of the game. The constructor builds the trial and
 * completed dialogs, a hidden full-screen leaderboard overlay and a leaderboard prompt, then
 * restores any cached competition and leaderboard messages so the screens show the last known
 * state before the network answers. Fresh competition data comes from a Facebook friends request,
 * which is turned into a RequestYourCompetition and sent through the network provider; the reply
 * is written to a private cache file and rendered by loadCompetition. Static GameActivity fields
 * such as ROUND and CHALLENGER are shared with the dialogs and must be set before showTrialDialog
 * or showCompletedDialog run.
 */
package com.prirevik.flyer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.prirevik.flyer.network.messages.Challenger;
import com.prirevik.flyer.network.messages.CompetitionResponse;
import com.prirevik.flyer.network.messages.Friend;
import com.prirevik.flyer.network.messages.HighScoresResponse;
import com.prirevik.flyer.network.messages.MessageFactory;
import com.prirevik.flyer.network.messages.Platform;
import com.prirevik.flyer.network.messages.RequestHighScores;
import com.prirevik.flyer.network.messages.RequestYourCompetition;
import com.prirevik.flyer.network.messages.Round;
import com.prirevik.flyer.network.messages.Score;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Compete {
	final GameActivity gameActivity;
	private final Facebook facebook;
	final AsyncFacebookRunner asyncFacebookRunner;
	/**
	 * Reused for every cache write; it is reset before each serialisation so bytes from an earlier
	 * message never end up in the file.
	 */
	final GruntOutputStream outS;
	final LayoutInflater inflater;
	final Typeface font;
	final Dialog trialDialog;
	final Dialog completedDialog;
	private final TextView completedYourName;
	private final TextView completedTheirName;
	private final TextView completedYourScore;
	private final TextView completedTheirScore;
	private final View mainLayout;
	private final View leaderboardView;
	final TextView leaderboardPosition;
	private final LinearLayout yourTurnInnerLayout;
	private final LinearLayout theirTurnInnerLayout;
	private final LinearLayout runnersInnerLayout;
	final Dialog leaderboardDialog;
	/**
	 * Name of a file in the app's private storage holding one serialised CompetitionResponse; the
	 * constructor reads it back at start-up.
	 */
	private static final String COMPETITION_CACHE_FILE = "competitionCache";
	/**
	 * Private-storage file holding a serialised HighScoresResponse; it is package-visible, unlike
	 * the competition cache name.
	 */
	static final String LEADERBOARD_CACHE_FILE = "leaderboardCache";
	private boolean competeMenuShowing;
	private boolean leaderboardShowing;
	/**
	 * Raw list of Score objects from the last HighScoresResponse; the leaderboard adapter reads
	 * this field on every call, so reassigning it changes what rows show on the next bind.
	 */
	List scores;
	/**
	 * Null until the first cached or network competition is loaded; the leaderboard adapter checks
	 * for null before using it.
	 */
	CompetitionResponse competition;
	/**
	 * Page passed to showLeaderboardDialog, stored before the prompt is shown.
	 */
	Pages underlyingPage;

	public Dialog getTrialDialog() {
		return trialDialog;
	}

	public Dialog getCompletedDialog() {
		return completedDialog;
	}

	public View getLeaderboardView() {
		return leaderboardView;
	}

	public boolean isCompeteMenuShowing() {
		return competeMenuShowing;
	}

	public boolean isLeaderboardShowing() {
		return leaderboardShowing;
	}

	/**
	 * Pauses the game before showing the non-cancelable trial dialog. The background depends on
	 * GameActivity.ROUND: FIRST, SECOND and THIRD each get their own wings image, and any other
	 * value leaves the background as it was.
	 */
	public void showTrialDialog(Pages from) {
		gameActivity.pauseGame();
		switch (GameActivity.ROUND) {
		case FIRST:
			trialDialog.findViewById(R.id.trialDialog).setBackgroundResource(R.drawable.single_wings);
			break;
		case SECOND:
			trialDialog.findViewById(R.id.trialDialog).setBackgroundResource(R.drawable.double_wings);
			break;
		case THIRD:
			trialDialog.findViewById(R.id.trialDialog).setBackgroundResource(R.drawable.triple_wings);
			break;
		}
		trialDialog.show();
		gameActivity.onPageView(from, Pages.TRIAL_MENU);
	}

	/**
	 * Reads GameActivity.NAME, CHALLENGE_HIGH_SCORE and CHALLENGER, so CHALLENGER must be set
	 * before this runs.
	 */
	public void showCompletedDialog(Pages from) {
		completedYourName.setText(GameActivity.NAME);
		completedYourScore.setText(String.valueOf(GameActivity.CHALLENGE_HIGH_SCORE));
		completedTheirName.setText(GameActivity.CHALLENGER.name);
		completedTheirScore.setText(String.valueOf(GameActivity.CHALLENGER.theirScore));
		// Only a strictly higher score counts as a win: with 120 against 120 the lose header and
		// the challenge-again button are shown.
		if (GameActivity.CHALLENGE_HIGH_SCORE > GameActivity.CHALLENGER.theirScore.intValue()) {
			completedDialog.findViewById(R.id.resultLayout).setBackgroundResource(R.drawable.header_win);
			((ImageButton) completedDialog.findViewById(R.id.challengeAgainButton))
					.setImageResource(R.drawable.reclaim_button);
		} else {
			completedDialog.findViewById(R.id.resultLayout).setBackgroundResource(R.drawable.header_lose);
			((ImageButton) completedDialog.findViewById(R.id.challengeAgainButton))
					.setImageResource(R.drawable.challenge_again_button);
		}
		completedDialog.show();
		gameActivity.onPageView(from, Pages.COMPLETED_MENU);
	}

	/**
	 * Works asynchronously. onPageView below is recorded at once, before the friends list arrives.
	 * The four error callbacks do nothing, so on failure the lists keep whatever was loaded last,
	 * possibly from the cache.
	 */
	public void showCompeteView(final Pages from) {
		asyncFacebookRunner.request("me/friends", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String result, Object state) {
				try {
					final JSONObject response = new JSONObject(result);
					final RequestYourCompetition req = new RequestYourCompetition();
					req.deviceID = gameActivity.getDeviceID();
					req.platform = Platform.ANDROID;
					req.friends = new LinkedList();
					// Every entry in "data" must carry "id" and "name". A missing key throws
					// JSONException, which abandons the whole request, and nothing is sent.
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject friendJSON = array.getJSONObject(i);
						Friend friend = new Friend();
						friend.facebookID = friendJSON.getString("id");
						friend.name = friendJSON.getString("name");
						req.friends.add(friend);
					}
					gameActivity.getNetworkProvider().sendMessage(req, false, new GruntListener<CompetitionResponse>() {
						@Override
						public void onReceive(GruntConnection conn, CompetitionResponse msg) {
							try {
								// MODE_PRIVATE replaces the previous cache file, so it only ever
								// holds the latest reply.
								FileOutputStream fos = gameActivity.openFileOutput(COMPETITION_CACHE_FILE, Context.MODE_PRIVATE);
								outS.reset();
								msg.writeAll(outS);
								fos.write(outS.toByteArray());
								fos.close();
							} catch (IOException e) {
								gameActivity.error("Compete", "Failed to save message: " + msg.getFullName(), e);
								ErrorReporter.getInstance().handleSilentException(e);
							}
							// The UI is refreshed even when saving the cache failed, so a storage
							// error only costs the offline copy.
							loadCompetition(msg);
							// The connection is closed after its single reply has been handled.
							conn.close();
						}
					}, CompetitionResponse.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
		gameActivity.onPageView(from, Pages.COMPETE_MENU);
	}

	/**
	 * The overlay is made visible before the request is sent, so it first shows whatever the
	 * adapter already holds, such as the cached scores. The request asks for 50 entries starting
	 * at index 0, and Compete$2 receives the reply.
	 */
	public void showLeaderboard(Pages from) {
		leaderboardView.setVisibility(View.VISIBLE);
		leaderboardShowing = true;
		RequestHighScores req = new RequestHighScores();
		req.count = 50;
		req.startIndex = 0;
		gameActivity.getNetworkProvider().sendMessage(req, false, new Compete$2(this), HighScoresResponse.class);
		gameActivity.onPageView(from, Pages.LEADERBOARD_MENU);
	}

	public void hideLeaderboard() {
		leaderboardShowing = false;
		leaderboardView.setVisibility(View.GONE);
	}

	/**
	 * The title is rebuilt with the rank each time, e.g. rank 3 gives "You are #3 of the daily top
	 * 50 flyers!…". Until this runs, the dialog built in the constructor shows the unformatted
	 * template.
	 */
	public void showLeaderboardDialog(Pages from, int rank) {
		underlyingPage = from;
		leaderboardDialog.setTitle(String.format(
				"You are #%s of the daily top 50 flyers! Would you like to view your standing now?", rank));
		leaderboardDialog.show();
		gameActivity.onPageView(from, Pages.LEADERBOARD_PROMPT);
	}

	/**
	 * Fields are filled first and the cache files are read last, because loadCompetition and
	 * loadLeaderboard write into the views found here.
	 */
	public Compete(final GameActivity gameActivity, final Facebook facebook, View mainLayout) {
		this.gameActivity = gameActivity;
		this.facebook = facebook;
		this.asyncFacebookRunner = new AsyncFacebookRunner(facebook);
		this.outS = new GruntOutputStream();
		inflater = (LayoutInflater) gameActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		font = gameActivity.getFont();
		trialDialog = new Dialog(gameActivity, R.style.FullHeightDialog);
		trialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		trialDialog.setCancelable(false);
		trialDialog.setContentView(R.layout.trial_dialog);
		((ImageButton) trialDialog.findViewById(R.id.playButton)).setOnClickListener(new Compete$3(this, gameActivity));
		completedDialog = new Dialog(gameActivity, R.style.FullHeightDialog);
		completedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		completedDialog.setCancelable(false);
		completedDialog.setContentView(R.layout.completed_dialog);
		completedYourName = (TextView) completedDialog.findViewById(R.id.yourName);
		completedYourName.setTypeface(font);
		completedTheirName = (TextView) completedDialog.findViewById(R.id.theirName);
		completedTheirName.setTypeface(font);
		completedYourScore = (TextView) completedDialog.findViewById(R.id.yourScore);
		completedYourScore.setTypeface(font);
		completedTheirScore = (TextView) completedDialog.findViewById(R.id.theirScore);
		completedTheirScore.setTypeface(font);
		((ImageButton) completedDialog.findViewById(R.id.challengeAgainButton))
				.setOnClickListener(new Compete$4(this, gameActivity));
		this.mainLayout = mainLayout;
		// Inflated without a parent, then attached to the activity at full size through
		// addContentView and kept GONE until showLeaderboard.
		leaderboardView = inflater.inflate(R.layout.leaderboard, null, true);
		leaderboardView.setVisibility(View.GONE);
		gameActivity.addContentView(leaderboardView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Rank label in the main layout; loadCompetition sets its text and visibility, and
		// leaderboard row binds can make it visible again.
		leaderboardPosition = ((TextView) mainLayout.findViewById(R.id.yourRank));
		leaderboardPosition.setTypeface(font);
		yourTurnInnerLayout = ((LinearLayout) mainLayout.findViewById(R.id.yourTurnInnerLayout));
		theirTurnInnerLayout = ((LinearLayout) mainLayout.findViewById(R.id.theirTurnInnerLayout));
		runnersInnerLayout = ((LinearLayout) mainLayout.findViewById(R.id.runnersInnerLayout));
		((TextView) mainLayout.findViewById(R.id.yourRankLabel)).setTypeface(font);
		((TextView) mainLayout.findViewById(R.id.yourRank)).setTypeface(font);
		((TextView) mainLayout.findViewById(R.id.yourTurnLabel)).setTypeface(font);
		((TextView) mainLayout.findViewById(R.id.theyChallengedYouLabel)).setTypeface(font);
		((TextView) mainLayout.findViewById(R.id.theyChallengedTheirOwnsLabel)).setTypeface(font);
		((TextView) mainLayout.findViewById(R.id.theirTurnGame)).setTypeface(font);
		mainLayout.findViewById(R.id.leaderboardButton).setOnClickListener(new Compete$5(this, facebook, gameActivity));
		// Built once and reused. Its buttons and cancel listener are Compete$8, Compete$7 and
		// Compete$6, and showLeaderboardDialog replaces the title before each show.
		leaderboardDialog = new AlertDialog.Builder(gameActivity)
				.setTitle("You are #%s of the daily top 50 flyers! Would you like to view your standing now?")
				.setIcon(0).setCancelable(true)
				.setPositiveButton("Yes", new Compete$8(this, gameActivity, facebook))
				.setNegativeButton("No", new Compete$7(this, gameActivity))
				.setOnCancelListener(new Compete$6(this, gameActivity)).create();
		// A missing cache file raises FileNotFoundException, which just means nothing is cached
		// yet. Otherwise the whole file is copied into memory in 1024-byte chunks before any
		// message is parsed.
		try {
			FileInputStream fis = gameActivity.openFileInput(COMPETITION_CACHE_FILE);
			if (fis != null)
				try {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] storageBuf = new byte[1024];
					int bytesRead;
					while ((bytesRead = fis.read(storageBuf)) != -1) {
						buf.write(storageBuf, 0, bytesRead);
					}
					fis.close();
					byte[] inBytes = buf.toByteArray();
					buf.close();
					GruntInputStream inS = new GruntInputStream(inBytes);
					// Messages are read in order and skipped until the first CompetitionResponse,
					// which is loaded and ends the loop. If the stream runs out first, nothing is
					// loaded.
					while (inS.available() > 0) {
						GruntMessage message = MessageFactory.getInstance().readMessage(inS);
						if ((message != null) && ((message instanceof CompetitionResponse))) {
							loadCompetition((CompetitionResponse) message);
							break;
						}
					}
					inS.close();
				} catch (IOException e) {
					gameActivity.error("NetworkProvider", "Failed to read in stored messages", e);
					ErrorReporter.getInstance().handleSilentException(e);
					// An unreadable cache is deleted so the same failure does not repeat on every
					// start.
					gameActivity.deleteFile(COMPETITION_CACHE_FILE);
				}
		} catch (FileNotFoundException ignored) {
			// no cached competition yet
		}
		// Same restore sequence as above, for the leaderboard cache and the first
		// HighScoresResponse in it.
		try {
			FileInputStream fis = gameActivity.openFileInput(LEADERBOARD_CACHE_FILE);
			if (fis != null)
				try {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] storageBuf = new byte[1024];
					int bytesRead;
					while ((bytesRead = fis.read(storageBuf)) != -1) {
						buf.write(storageBuf, 0, bytesRead);
					}
					fis.close();
					byte[] inBytes = buf.toByteArray();
					buf.close();
					GruntInputStream inS = new GruntInputStream(inBytes);
					while (inS.available() > 0) {
						GruntMessage message = MessageFactory.getInstance().readMessage(inS);
						if ((message != null) && ((message instanceof HighScoresResponse))) {
							loadLeaderboard((HighScoresResponse) message);
							break;
						}
					}
					inS.close();
				} catch (IOException e) {
					gameActivity.error("NetworkProvider", "Failed to read in stored messages", e);
					ErrorReporter.getInstance().handleSilentException(e);
					gameActivity.deleteFile(LEADERBOARD_CACHE_FILE);
				}
		} catch (FileNotFoundException ignored) {
			// no cached leaderboard yet
		}
	}

	/**
	 * Each of the three sections (your turn, their turn, runners) is shown only when its list is
	 * non-empty, and each is rebuilt from scratch with removeAllViews. An empty list hides the
	 * header, help label and inner layout instead of clearing the rows. A lastActionTime later
	 * than now, as with a skewed clock, shows "just now" instead of a future span.
	 */
	final void loadCompetition(CompetitionResponse comp) {
		competition = comp;

		long now = System.currentTimeMillis();
		// A position of 0 or less hides the label with INVISIBLE, which keeps its space in the
		// layout.
		if (competition.leadboardPosition.intValue() > 0) {
			leaderboardPosition.setText("#" + competition.leadboardPosition);
			leaderboardPosition.setVisibility(View.VISIBLE);
		} else {
			leaderboardPosition.setVisibility(View.INVISIBLE);
		}
		if (competition.yourTurn.size() > 0) {
			yourTurnInnerLayout.setVisibility(View.VISIBLE);
			mainLayout.findViewById(R.id.yourTurnHeader).setVisibility(View.VISIBLE);
			mainLayout.findViewById(R.id.yourTurnHelpLabel).setVisibility(View.VISIBLE);
			yourTurnInnerLayout.removeAllViews();
			for (Challenger challenger : (List<Challenger>) competition.yourTurn) {
				View go = this.inflater.inflate(R.layout.scores_item, null);
				TextView name = ((TextView) go.findViewById(R.id.name));
				name.setText(challenger.name);
				name.setTypeface(font);
				TextView highScore = ((TextView) go.findViewById(R.id.highscore));
				highScore.setText(String.valueOf(challenger.highScore));
				highScore.setTypeface(font);
				TextView date = ((TextView) go.findViewById(R.id.date));
				// Relative time with minimum resolution 0 and all units abbreviated, e.g. an
				// action three minutes before now gives a short "3 min. ago" style string.
				date.setText(challenger.lastActionTime.getTime() > now ? "just now" : DateUtils.getRelativeTimeSpanString(
						challenger.lastActionTime.getTime(), now, 0, DateUtils.FORMAT_ABBREV_ALL));
				date.setTypeface(font);
				// The opponent's score is shown only when positive. Otherwise the score view keeps
				// the visibility it has in the row layout.
				if (challenger.theirScore.intValue() > 0) {
					TextView theirScore = ((TextView) go.findViewById(R.id.score));
					theirScore.setText(String.valueOf(challenger.theirScore));
					theirScore.setTypeface(font);
					theirScore.setVisibility(View.VISIBLE);
				}
				// The row's tag carries its Challenger so the click listener can tell which
				// opponent was tapped.
				go.setTag(challenger);
				go.setOnClickListener(new Compete$9(this));
				yourTurnInnerLayout.addView(go);
			}
		} else {
			yourTurnInnerLayout.setVisibility(View.GONE);
			mainLayout.findViewById(R.id.yourTurnHeader).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.yourTurnHelpLabel).setVisibility(View.GONE);
		}
		if (competition.theirTurn.size() > 0) {
			theirTurnInnerLayout.setVisibility(View.VISIBLE);
			mainLayout.findViewById(R.id.theyChallengedYouHeader).setVisibility(View.VISIBLE);
			mainLayout.findViewById(R.id.theyChallengedYouHelpLabel).setVisibility(View.VISIBLE);
			theirTurnInnerLayout.removeAllViews();
			for (Challenger challenger : (List<Challenger>) competition.theirTurn) {
				View waiting = this.inflater.inflate(R.layout.scores_item, null);
				TextView name = ((TextView) waiting.findViewById(R.id.name));
				name.setText(challenger.name);
				name.setTypeface(font);
				TextView highScore = ((TextView) waiting.findViewById(R.id.highscore));
				highScore.setText(String.valueOf(challenger.highScore));
				highScore.setTypeface(font);
				TextView date = ((TextView) waiting.findViewById(R.id.date));
				date.setText(challenger.lastActionTime.getTime() > now ? "just now" : DateUtils.getRelativeTimeSpanString(
						challenger.lastActionTime.getTime(), now, 0, DateUtils.FORMAT_ABBREV_ALL));
				date.setTypeface(font);
				// In this section the score view shows challenger.yourScore, always made visible.
				// The rows get no click listener.
				TextView theirScore = ((TextView) waiting.findViewById(R.id.score));
				theirScore.setText(String.valueOf(challenger.yourScore));
				theirScore.setTypeface(font);
				theirScore.setVisibility(View.VISIBLE);
				waiting.setTag(challenger);
				theirTurnInnerLayout.addView(waiting);
			}
		} else {
			theirTurnInnerLayout.setVisibility(View.GONE);
			mainLayout.findViewById(R.id.theyChallengedYouHeader).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.theyChallengedYouHelpLabel).setVisibility(View.GONE);
		}
		if (competition.runners.size() > 0) {
			runnersInnerLayout.setVisibility(View.VISIBLE);
			mainLayout.findViewById(R.id.theyChallengedTheirOwnLabel).setVisibility(View.VISIBLE);
			mainLayout.findViewById(R.id.theyChallengedTheirOwnHelpLabel).setVisibility(View.VISIBLE);
			runnersInnerLayout.removeAllViews();
			for (Challenger challenger : (List<Challenger>) competition.runners) {
				View waiting = this.inflater.inflate(R.layout.scores_item, null);
				TextView name = ((TextView) waiting.findViewById(R.id.name));
				name.setText(challenger.name);
				name.setTypeface(font);
				TextView highScore = ((TextView) waiting.findViewById(R.id.highscore));
				highScore.setText(String.valueOf(challenger.highScore));
				highScore.setTypeface(font);
				TextView date = ((TextView) waiting.findViewById(R.id.date));
				date.setText(challenger.lastActionTime.getTime() > now ? "just now" : DateUtils.getRelativeTimeSpanString(
						challenger.lastActionTime.getTime(), now, 0, DateUtils.FORMAT_ABBREV_ALL));
				date.setTypeface(font);
				// Both scores must be positive to show the pair. For example, theirs 300 against
				// yours 250 highlights your score with the points_stolen_you background. If either
				// score is 0, only the challenge icon appears.
				if ((challenger.theirScore.intValue() > 0) && (challenger.yourScore.intValue() > 0)) {
					TextView yourScore = ((TextView) waiting.findViewById(R.id.yourScore));
					yourScore.setText("your score: " + challenger.yourScore);
					yourScore.setTypeface(font);
					yourScore.setVisibility(View.VISIBLE);
					if (challenger.theirScore.intValue() > challenger.yourScore.intValue()) {
						yourScore.setBackgroundResource(R.drawable.points_stolen_you);
					}
					TextView theirScore = ((TextView) waiting.findViewById(R.id.theirScore));
					theirScore.setText("their score: " + challenger.theirScore);
					theirScore.setTypeface(font);
					theirScore.setVisibility(View.VISIBLE);
				} else {
					waiting.findViewById(R.id.challengeIcon).setVisibility(View.VISIBLE);
				}
				waiting.setTag(challenger);
				// The static CHALLENGER and ROUND are set before onPlayButtonClicked and
				// showTrialDialog, because showTrialDialog picks its background from ROUND.
				waiting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						GameActivity.CHALLENGER = (Challenger) v.getTag();
						GameActivity.ROUND = Round.FIRST;
						gameActivity.onPlayButtonClicked(v);
						showTrialDialog(Pages.COMPETE_MENU);
					}
				});
				runnersInnerLayout.addView(waiting);
			}
		} else {
			runnersInnerLayout.setVisibility(View.GONE);
			mainLayout.findViewById(R.id.theyChallengedTheirOwnLabel).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.theyChallengedTheirOwnHelpLabel).setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces scores and installs a new adapter on the leaderboard list. The adapter reads the
	 * scores field rather than a copy.
	 */
	final void loadLeaderboard(HighScoresResponse scoresResponse) {
		this.scores = scoresResponse.scores;
		ListView scoresView = ((ListView) leaderboardView.findViewById(R.id.leaderboardContent));
		scoresView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return scores.size();
			}

			@Override
			public Object getItem(int i) {
				return scores.get(i);
			}

			@Override
			public long getItemId(int i) {
				// Row ids are just positions, so they change if the list order changes.
				return i;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}

			@Override
			public View getView(int i, View convertView, ViewGroup viewGroup) {
				Score score = (Score) scores.get(i);
				View result;
				// Typefaces are set only when a row is first inflated. Recycled views keep them,
				// so later binds only update text and visibility.
				if (convertView == null) {
					result = inflater.inflate(R.layout.scores_item, null);
					result.findViewById(R.id.yourRank).setVisibility(View.VISIBLE);
					result.findViewById(R.id.challengeIcon).setVisibility(View.VISIBLE);
					((TextView) result.findViewById(R.id.yourRank)).setTypeface(font);
					((TextView) result.findViewById(R.id.name)).setTypeface(font);
					((TextView) result.findViewById(R.id.highscore)).setTypeface(font);
					((TextView) result.findViewById(R.id.date)).setTypeface(font);
				} else {
					result = convertView;
				}
				((TextView) result.findViewById(R.id.yourRank)).setText(String.valueOf(i + 1));
				// Each row bind also makes the main layout's rank label visible, unless
				// loadCompetition hid it for a non-positive position.
				if (competition == null || competition.leadboardPosition.intValue() > 0)
					leaderboardPosition.setVisibility(View.VISIBLE);
				((TextView) result.findViewById(R.id.name)).setText(score.scoreName);
				((TextView) result.findViewById(R.id.highscore)).setText(String.valueOf(score.scoreValue));
				// The clock is read per row, so the relative dates stay current as rows scroll
				// into view.
				long now = System.currentTimeMillis();
				((TextView) result.findViewById(R.id.date)).setText(score.scoreDate.getTime() > now ? "just now"
						: DateUtils.getRelativeTimeSpanString(score.scoreDate.getTime(), now, 0, DateUtils.FORMAT_ABBREV_ALL));
				// The tag holds the row's Facebook id for the item click listener.
				result.setTag(score.facebookID);
				// players who already challenged you can't be challenged again
				boolean allowChallenges = true;
				// Each row scans theirTurn linearly: 50 rows against 10 pending challengers is up
				// to 500 id comparisons on a full pass.
				if (competition != null) {
					for (Challenger challenger : (List<Challenger>) competition.theirTurn) {
						if (challenger.facebookID.equals(score.facebookID)) {
							allowChallenges = false;
							break;
						}
					}
				}
				// Both branches set the icon's visibility, so a recycled row never keeps the icon
				// state of its previous score. The player's own entry and anyone in theirTurn get
				// INVISIBLE, which keeps the row's layout aligned.
				if (!score.facebookID.equals(GameActivity.FACEBOOK_ID) && allowChallenges) {
					result.findViewById(R.id.challengeIcon).setVisibility(View.VISIBLE);
				} else {
					result.findViewById(R.id.challengeIcon).setVisibility(View.INVISIBLE);
				}
				return result;
			}
		});
		// Compete$12 handles taps on leaderboard rows.
		scoresView.setOnItemClickListener(new Compete$12(this));
	}
}
