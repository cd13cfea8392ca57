package com.prirevik.flyer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.android.Facebook;
import com.prirevik.flyer.billing.BillingService;
import com.prirevik.flyer.game.Game;
import com.prirevik.flyer.game.LayoutInformation;
import com.prirevik.flyer.network.NetworkProvider;
import com.prirevik.flyer.network.messages.Challenger;
import com.prirevik.flyer.network.messages.CheckForAwards;
import com.prirevik.flyer.network.messages.CheckForAwardsResponse;
import com.prirevik.flyer.network.messages.ClientInfo;
import com.prirevik.flyer.network.messages.ErrorReport;
import com.prirevik.flyer.network.messages.PageView;
import com.prirevik.flyer.network.messages.Platform;
import com.prirevik.flyer.network.messages.Round;
import com.prirevik.flyer.network.messages.Session;
import com.prirevik.flyer.network.messages.SuccessResponse;
import com.prirevik.flyer.network.messages.UserInfoUpdate;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.promoter.DeviceManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;

/**
 * Hosts the game: the libGDX view under the HUD, the main menu (play, compete and boosts pages)
 * and the dialogs. It keeps the player's coins, items, high score and settings in its preferences,
 * and talks to the game server.
 *
 * No anonymous classes or enum switches here: javac would number them onto the GameActivity$N
 * pieces, which are classes of their own.
 */
public class GameActivity extends AndroidApplication implements IActivityRequestHandler {

	// Item stock, coins and progress; loaded from and saved to the preferences.
	public static int SHOTGUNS;
	public static int BOMBS;
	public static int AUTOMATICS;
	public static int SHIELDS;
	static int COINS;
	static int HIGH_SCORE;
	public static boolean TUTORIAL_COMPLETED;
	public static boolean MENU_SHOWING;
	public static boolean MUSIC_MUTE;
	public static boolean SOUNDS_MUTE;
	/**
	 * "0" means no one has signed in; a leaderboard row with this id is the player's own.
	 */
	static String FACEBOOK_ID = "0";
	static String NAME = "";
	static int PLAY_NUMBER;

	// The friend challenge in progress, if any.
	static Round ROUND = Round.NONE;
	static Challenger CHALLENGER;
	static int CHALLENGE_HIGH_SCORE;

	public static Game game;

	/**
	 * Set first thing in onCreate; getStringResource cannot be used before then.
	 */
	private static Context context;

	// Preference keys.
	private static final String PREFERENCES = "User";
	private static final String COINS_KEY = "Coins";
	private static final String SHOTGUNS_KEY = "Shotguns";
	private static final String BOMBS_KEY = "Bombs";
	private static final String AUTOMATICS_KEY = "Automatics";
	private static final String SHIELDS_KEY = "Shields";
	private static final String HIGH_SCORE_KEY = "High Score";
	private static final String TUTORIAL_KEY = "Tutorial Completed";
	private static final String MUSIC_MUTE_KEY = "Music Mute";
	private static final String SOUNDS_MUTE_KEY = "Sounds Mute";
	private static final String FACEBOOK_ID_KEY = "Facebook ID";
	private static final String NAME_KEY = "Name";
	private static final String PLAY_NUMBER_KEY = "Play Number";

	// Settings naming the servers; the string resources hold the defaults.
	static final String GAME_SERVER = GameActivity.class.getName() + ".GAME_SERVER";
	static final String PAYMENT_SERVER = GameActivity.class.getName() + ".PAYMENT_SERVER";

	// Pages of the main menu's flipper.
	private static final int PLAY_PAGE = 0;
	private static final int COMPETE_PAGE = 1;

	Compete compete;
	Dialogs dialogs;
	String deviceID;
	List<GruntMessage> cachedMessages = new LinkedList<GruntMessage>();
	NetworkProvider networkProvider;
	int sessionID;
	Date startTime = new Date();
	private Date sessionStartTime;
	private Facebook facebook;
	private BillingService billingService;
	private int coinsForRound;

	View gameView;
	View mainLayout;
	View hudView;
	TextView scoreHud;
	TextView retryCurrentScore;
	TextView coinsHud;
	TextView boostsCoinCount;
	TextView bonusHud;
	Animation bonusAnimation;
	View bombWhiteOut;
	View progressBar;
	View shotgunSelector;
	View bombSelector;
	View automaticSelector;
	View shieldSelector;
	TextView shotgunSelectorCount;
	TextView bombSelectorCount;
	TextView automaticSelectorCount;
	TextView shieldSelectorCount;
	TextView boostsShotgunCount;
	TextView boostsBombCount;
	TextView boostsAutomaticCount;
	TextView boostsShieldCount;
	private ViewFlipper flipper;
	private GameActivity$FlipperTouchListener flipperTouchListener;

	public static int getCoins() {
		return COINS;
	}

	/**
	 * Id 0 names no resource (the share prompt's NONE) and gives an empty string.
	 */
	static String getStringResource(int resId) {
		return resId == 0 ? "" : context.getString(resId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		loadState();
		// deviceID tags every message sent below, so it is read before the first send.
		deviceID = new DeviceManager(this).getDeviceID();

		// Grunt replies are delivered on the looper of the thread that creates the provider.
		networkProvider = new NetworkProvider(this, getServerAddress(GAME_SERVER, R.string.game_server));
		// Crash reports go to the game server, or wait in its message buffer.
		ErrorReporter.getInstance().setReportSender(this::sendErrorReport);
		// The server's answer names the session that the runs are recorded under, and the user that
		// coin purchases are made for. Sent first, it also carries the messages that waited: its
		// connection stays open until the answer has come.
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.deviceID = deviceID;
		clientInfo.platform = Platform.ANDROID;
		networkProvider.sendMessage(clientInfo, false, (connection, message) -> {
			UserInfoUpdate update = (UserInfoUpdate) message;
			sessionID = update.sessionID;
			// dialogs is only created further down, but this reply comes on this thread's looper
			// after onCreate has returned.
			dialogs.userEmail = update.userEmail;
			dialogs.userID = update.userID;
			connection.close();
		}, UserInfoUpdate.class);
		facebook = new Facebook(getString(R.string.facebook_app_id));
		billingService = new BillingService(this);
		// Created before the view, as initializeForView hosts it.
		game = new Game(this);

		setContentView(R.layout.game);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The game uses neither sensor, so their listeners are left off.
		config.useAccelerometer = false;
		config.useCompass = false;
		gameView = initializeForView(game, config);
		((ViewGroup) findViewById(R.id.gameView)).addView(gameView);
		// Needs the content view set above.
		findViews();

		dialogs = new Dialogs(this, facebook, billingService);
		// Needs dialogs, and bindViews below needs both dialogs and compete.
		retryCurrentScore = (TextView) dialogs.getRetryDialog().findViewById(R.id.score_returned);
		compete = new Compete(this, facebook, mainLayout);
		bindViews();

		// Start on the menu behind the progress bar, until the game calls doneLoading.
		MENU_SHOWING = true;
		showProgressBar(true);
		refreshCoins();
		refreshItems();
	}

	private void sendErrorReport(CrashReportData data) {
		ErrorReport report = new ErrorReport();
		report.deviceID = deviceID;
		report.platform = Platform.ANDROID;
		report.errorTime = new Date();
		for (Map.Entry<ReportField, String> field : data.entrySet()) {
			// Null fields are left out of the report; keys are the ReportField names.
			if (field.getValue() != null) {
				report.reportData.put(field.getKey().name(), field.getValue());
			}
		}
		networkProvider.sendMessage(report);
	}

	private void findViews() {
		hudView = findViewById(R.id.hud);
		mainLayout = findViewById(R.id.mainMenu);
		flipper = (ViewFlipper) mainLayout;
		scoreHud = (TextView) findViewById(R.id.scoreHud);
		coinsHud = (TextView) findViewById(R.id.coinsHud);
		bonusHud = (TextView) findViewById(R.id.bonusHud);
		bonusAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus);
		bombWhiteOut = findViewById(R.id.bombWhiteOut);
		progressBar = findViewById(R.id.progressBar);
		shotgunSelector = findViewById(R.id.shotgunSelector);
		bombSelector = findViewById(R.id.bombSelector);
		automaticSelector = findViewById(R.id.automaticSelector);
		shieldSelector = findViewById(R.id.shieldSelector);
		shotgunSelectorCount = (TextView) findViewById(R.id.shotgunSelectorCount);
		bombSelectorCount = (TextView) findViewById(R.id.bombSelectorCount);
		automaticSelectorCount = (TextView) findViewById(R.id.automaticSelectorCount);
		shieldSelectorCount = (TextView) findViewById(R.id.shieldSelectorCount);
		boostsCoinCount = (TextView) findViewById(R.id.boostsCoinCount);
		boostsShotgunCount = (TextView) findViewById(R.id.boostsShotgunCount);
		boostsBombCount = (TextView) findViewById(R.id.boostsBombCount);
		boostsAutomaticCount = (TextView) findViewById(R.id.boostsAutomaticCount);
		boostsShieldCount = (TextView) findViewById(R.id.boostsShieldCount);
	}

	private void bindViews() {
		hudView.getViewTreeObserver().addOnGlobalLayoutListener(new GameActivity$8(this));
		flipperTouchListener = new GameActivity$FlipperTouchListener(this);
		flipper.setOnTouchListener(flipperTouchListener);

		findViewById(R.id.buyShotgunBoost).setOnClickListener(new GameActivity$9(this));
		findViewById(R.id.buyBombBoost).setOnClickListener(v -> buyItem(Game.ItemType.BOMB));
		findViewById(R.id.buyAutomaticBoost).setOnClickListener(v -> buyItem(Game.ItemType.AUTOMATIC));
		findViewById(R.id.buyShieldBoost).setOnClickListener(v -> buyItem(Game.ItemType.SHIELD));

		dialogs.getPauseDialog().findViewById(R.id.resumeButton).setOnClickListener(v -> resumeGame(Pages.PAUSE_MENU));
		dialogs.getPauseDialog().findViewById(R.id.exitButton)
				.setOnClickListener(v -> dialogs.showExitDialog(Pages.PAUSE_MENU));
		dialogs.getItemsDialog().setOnCancelListener(dialog -> resumeGame(Pages.ITEMS_MENU));
		dialogs.getRetryDialog().findViewById(R.id.playAgainButton).setOnClickListener(this::onPlayButtonClicked);
		dialogs.getRetryDialog().findViewById(R.id.mainMenuButton).setOnClickListener(v -> showMainMenu(Pages.RETRY_MENU));

		CompoundButton musicToggle = (CompoundButton) dialogs.getOptionsDialog().findViewById(R.id.musicToggle);
		// Checked means playing, the inverse of the mute flag. It is set before the listener is
		// added, so loading the state does not save it again.
		musicToggle.setChecked(!MUSIC_MUTE);
		musicToggle.setOnCheckedChangeListener((button, on) -> {
			MUSIC_MUTE = !on;
			saveState();
			game.changeMusicMute();
		});
		CompoundButton soundsToggle = (CompoundButton) dialogs.getOptionsDialog().findViewById(R.id.soundsToggle);
		soundsToggle.setChecked(!SOUNDS_MUTE);
		soundsToggle.setOnCheckedChangeListener((button, on) -> {
			SOUNDS_MUTE = !on;
			saveState();
		});
	}

	private String getServerAddress(String setting, int resId) {
		// For example, a GAME_SERVER property set on the process wins over R.string.game_server.
		return System.getProperty(setting, getString(resId));
	}

	String getPaymentServerAddress() {
		return getServerAddress(PAYMENT_SERVER, R.string.payment_server);
	}

	SharedPreferences getUserPreferences() {
		return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private void loadState() {
		SharedPreferences prefs = getUserPreferences();
		COINS = prefs.getInt(COINS_KEY, 0);
		SHOTGUNS = prefs.getInt(SHOTGUNS_KEY, 0);
		BOMBS = prefs.getInt(BOMBS_KEY, 0);
		AUTOMATICS = prefs.getInt(AUTOMATICS_KEY, 0);
		SHIELDS = prefs.getInt(SHIELDS_KEY, 0);
		HIGH_SCORE = prefs.getInt(HIGH_SCORE_KEY, 0);
		// The end of a run turns the tutorial back on while the high score is below level one, so
		// the flag is only kept together with such a score.
		TUTORIAL_COMPLETED = prefs.getBoolean(TUTORIAL_KEY, false) && HIGH_SCORE >= 400;
		MUSIC_MUTE = prefs.getBoolean(MUSIC_MUTE_KEY, false);
		SOUNDS_MUTE = prefs.getBoolean(SOUNDS_MUTE_KEY, false);
		// Same default as the field, "0", so no one is signed in.
		FACEBOOK_ID = prefs.getString(FACEBOOK_ID_KEY, "0");
		NAME = prefs.getString(NAME_KEY, "");
		PLAY_NUMBER = prefs.getInt(PLAY_NUMBER_KEY, 0);
	}

	private void saveState() {
		// Every change rewrites all keys. apply writes in the background; the statics already hold
		// the new values.
		getUserPreferences().edit().putInt(COINS_KEY, COINS).putInt(SHOTGUNS_KEY, SHOTGUNS).putInt(BOMBS_KEY, BOMBS)
				.putInt(AUTOMATICS_KEY, AUTOMATICS).putInt(SHIELDS_KEY, SHIELDS).putInt(HIGH_SCORE_KEY, HIGH_SCORE)
				.putBoolean(TUTORIAL_KEY, TUTORIAL_COMPLETED).putBoolean(MUSIC_MUTE_KEY, MUSIC_MUTE)
				.putBoolean(SOUNDS_MUTE_KEY, SOUNDS_MUTE).putString(FACEBOOK_ID_KEY, FACEBOOK_ID).putString(NAME_KEY, NAME)
				.putInt(PLAY_NUMBER_KEY, PLAY_NUMBER).apply();
	}

	Typeface getFont() {
		return Typeface.DEFAULT;
	}

	public NetworkProvider getNetworkProvider() {
		return networkProvider;
	}

	public String getDeviceID() {
		return deviceID;
	}

	/**
	 * While a run is going on, messages are kept for later rather than sent.
	 */
	public boolean isGameRunning() {
		// game is null until onCreate creates it; a paused run counts as not running.
		return game != null && !game.isPaused();
	}

	void setIDandName(String id, String firstName, String lastName) {
		FACEBOOK_ID = id;
		// Kept as "first last", with one space.
		NAME = firstName + " " + lastName;
		saveState();
	}

	/**
	 * While a run is going on, or the server can't be reached, the page view waits in the message
	 * buffer for the next message that gets through.
	 */
	void onPageView(Pages from, Pages to) {
		PageView pageView = new PageView();
		pageView.deviceID = deviceID;
		pageView.platform = Platform.ANDROID;
		pageView.page = to.name();
		pageView.source = from.name();
		pageView.viewTime = new Date();
		networkProvider.sendMessage(pageView);
	}

	// Coins, items and scores

	void setCoinTotal(int total) {
		COINS = total;
		saveState();
	}

	void setHighScore(int score) {
		if (score > HIGH_SCORE) {
			HIGH_SCORE = score;
			// A new high score is when the player is asked to rate the game and to share the score.
			dialogs.showRateDialog(Pages.RETRY_MENU);
			dialogs.showSharePrompt(Pages.RETRY_MENU);
		}
		// Saved after every run, as the run may also have finished the tutorial.
		saveState();
	}

	int getCoinsForRound() {
		return coinsForRound;
	}

	private void refreshCoins() {
		String coinText = String.valueOf(COINS);
		coinsHud.setText(coinText);
		boostsCoinCount.setText(coinText);
	}

	private void refreshItems() {
		for (Game.ItemType item : Game.ItemType.values()) {
			refreshItem(item);
		}
	}

	private void refreshItem(Game.ItemType item) {
		// kind is the case number that GameActivity$43's table gives the item's ordinal; any value
		// outside 1 to 4 refreshes nothing.
		int kind = GameActivity$43.$SwitchMap$com$prirevik$flyer$game$Game$ItemType[item.ordinal()];
		if (kind == 1) {
			// Posted to the UI thread, as updateItem is also called from the game's thread.
			runOnUiThread(new GameActivity$39(this));
		} else if (kind == 2) {
			runOnUiThread(new GameActivity$40(this));
		} else if (kind == 3) {
			runOnUiThread(new GameActivity$41(this));
		} else if (kind == 4) {
			runOnUiThread(new GameActivity$42(this));
		}
	}

	private static int getPrice(Game.ItemType item) {
		if (item == Game.ItemType.SHIELD) {
			return StockActivity.SHIELD_COST;
		} else if (item == Game.ItemType.SHOTGUN) {
			return StockActivity.SHOTGUN_COST;
		} else if (item == Game.ItemType.AUTOMATIC) {
			return StockActivity.MACHINE_GUN_COST;
		}
		// Any other item, BOMB included, costs BOMB_COST.
		return StockActivity.BOMB_COST;
	}

	/**
	 * Buys one item with coins, if there are enough.
	 */
	void buyItem(Game.ItemType item) {
		playClickSound();
		int price = getPrice(item);
		// With too few coins, only the click sound plays.
		if (COINS < price) {
			return;
		}
		// The coins are taken before the item is added; each step saves the state.
		setCoinTotal(COINS - price);
		refreshCoins();
		updateItem(item, 1);
	}

	void useItem(Game.ItemType item) {
		// Runs on the game's render thread, where the run's state lives.
		postRunnable(() -> game.useItem(item));
	}

	// Screens

	void showProgressBar(boolean showing) {
		// May be called from the game's thread.
		runOnUiThread(new GameActivity$37(this, showing));
	}

	private void showMainMenu(Pages from) {
		if (dialogs.getRetryDialog().isShowing()) {
			dialogs.getRetryDialog().dismiss();
		}
		MENU_SHOWING = true;
		hudView.setVisibility(View.GONE);
		// Always returns to the play page, whichever page was last shown.
		flipper.setDisplayedChild(PLAY_PAGE);
		mainLayout.setVisibility(View.VISIBLE);
		game.playGeneralMusic();
		onPageView(from, Pages.ANDROID);
	}

	void showMainMenuCompete() {
		hudView.setVisibility(View.GONE);
		flipper.setDisplayedChild(COMPETE_PAGE);
		compete.showCompeteView(Pages.GAME);
	}

	public void flipLeft(View view) {
		flipper.showPrevious();
		onFlipped();
	}

	public void flipRight(View view) {
		flipper.showNext();
		onFlipped();
	}

	private void onFlipped() {
		if (flipper.getDisplayedChild() == COMPETE_PAGE) {
			compete.showCompeteView(Pages.ANDROID);
		}
		// One flip per swipe: the next can start once this one has had time to show.
		flipper.postDelayed(() -> flipperTouchListener.changingScreen = false, 500);
	}

	/**
	 * Starts a new run, from the main menu, the retry dialog or a challenge.
	 */
	public void onPlayButtonClicked(View view) {
		playClickSound();
		if (dialogs.getRetryDialog().isShowing()) {
			dialogs.getRetryDialog().dismiss();
		}
		mainLayout.setVisibility(View.GONE);
		hudView.setVisibility(View.VISIBLE);
		// Cleared so that the exit dialog from back names the game as the page.
		MENU_SHOWING = false;
		startTime = new Date();
		// Counts every run started and is saved at once.
		PLAY_NUMBER++;
		saveState();
		// Reset before start, as the last run may have left the player dead.
		game.reset();
		game.start();
		onPageView(Pages.ANDROID, Pages.GAME);
	}

	public void onBuyCoinsButtonClicked(View view) {
		playClickSound();
		dialogs.showBuyCoinsDialog(Pages.ANDROID);
	}

	public void onOptionsButtonClicked(View view) {
		playClickSound();
		dialogs.showOptionsDialog(Pages.ANDROID);
	}

	public void onPauseButtonClicked(View view) {
		pauseGame();
		dialogs.showPauseDialog(Pages.GAME);
	}

	public void onItemsButtonClicked(View view) {
		pauseGame();
		dialogs.showItemsDialog(Pages.GAME);
	}

	/**
	 * Stops the run where it is, with its sounds.
	 */
	void pauseGame() {
		game.pause();
		game.stopPlaneLoop();
		game.pauseMusic();
	}

	private void resumeGame(Pages from) {
		// Also called when resuming from the items dialog.
		dismissPauseDialog();
		MENU_SHOWING = false;
		game.start();
		onPageView(from, Pages.GAME);
	}

	void dismissPauseDialog() {
		dialogs.getPauseDialog().dismiss();
	}

	void playClickSound() {
		game.playClickSound();
	}

	void setLayoutInformation() {
		LayoutInformation.setItemLayoutInformation(getRectInGame(shotgunSelector), getRectInGame(bombSelector),
				getRectInGame(automaticSelector), getRectInGame(shieldSelector));
	}

	void setProgressInformation() {
		View progress = hudView.findViewById(R.id.hudProgress);
		Rect rect = getRectInGame(progress);
		LayoutInformation.setProgressUpdates(rect.left, rect.top, rect.width(), rect.height());
	}

	/**
	 * The view's place in the game view's coordinates, which are those of the game's touches.
	 */
	private Rect getRectInGame(View view) {
		int[] location = new int[2];
		int[] origin = new int[2];
		view.getLocationOnScreen(location);
		gameView.getLocationOnScreen(origin);
		// For example, a view at (120, 300) on screen and a game view at (0, 50) give a rect
		// starting at (120, 250).
		int left = location[0] - origin[0];
		int top = location[1] - origin[1];
		return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
	}

	@Override
	public void onBackPressed() {
		// Back first closes the leaderboard, then pauses a live run, and only otherwise offers to
		// exit.
		if (compete.isLeaderboardShowing()) {
			compete.hideLeaderboard();
		} else if (game.isPlaying() && !game.isPaused()) {
			onPauseButtonClicked(null);
		} else {
			// The exit dialog records the menu or the game as its source, by MENU_SHOWING.
			dialogs.showExitDialog(MENU_SHOWING ? Pages.ANDROID : Pages.GAME);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from the dialogs are handed on to them.
		dialogs.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start opens the session span that onStop sends.
		sessionStartTime = new Date();
	}

	/**
	 * The player leaves the app: the session, from when they came in until now, goes to the server,
	 * or waits in the message buffer like a run.
	 */
	@Override
	protected void onStop() {
		Session session = new Session();
		session.deviceID = deviceID;
		session.platform = Platform.ANDROID;
		session.sessionID = sessionID;
		session.startTime = sessionStartTime;
		session.endTime = new Date();
		networkProvider.sendMessage(session, true, new GameActivity$38(this), SuccessResponse.class);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		billingService.unbind();
		super.onDestroy();
	}

	// What the game asks for, from its thread

	public void doneLoading() {
		// Called from the game's thread; the menu work is posted to the UI thread.
		showProgressBar(false);
		runOnUiThread(() -> {
			dialogs.cancelSplash();
			showMainMenu(Pages.SPLASH);
			CheckForAwards check = new CheckForAwards();
			check.deviceID = deviceID;
			check.platform = Platform.ANDROID;
			// Awards are checked once loading is done, so their dialog shows over the main menu.
			networkProvider.sendMessage(check, false, (connection, message) -> {
				onAwards((CheckForAwardsResponse) message);
				connection.close();
			}, CheckForAwardsResponse.class);
		});
	}

	/**
	 * Adds the coins and items that the server awards, and tells the player of them.
	 */
	private void onAwards(CheckForAwardsResponse awards) {
		StringBuilder message = new StringBuilder();
		// Parallel arrays: one index names one award, and a null item marks coins.
		int[] deltas = { awards.coinDelta, awards.shotgunsDelta, awards.bombsDelta, awards.automaticsDelta,
				awards.shieldsDelta };
		String[] names = { "coins", "shotguns", "bombs", "automatics", "shields" };
		Game.ItemType[] items = { null, Game.ItemType.SHOTGUN, Game.ItemType.BOMB, Game.ItemType.AUTOMATIC,
				Game.ItemType.SHIELD };
		for (int i = 0; i < deltas.length; i++) {
			// Zero deltas are skipped; any other delta is applied and listed as it is. For
			// example, coins 50 and bombs 2 give "You have been awarded 50 coins, 2 bombs!".
			if (deltas[i] == 0) {
				continue;
			}
			if (items[i] == null) {
				setCoinTotal(COINS + deltas[i]);
				refreshCoins();
			} else {
				updateItem(items[i], deltas[i]);
			}
			message.append(message.length() == 0 ? "You have been awarded " : ", ").append(deltas[i]).append(' ')
					.append(names[i]);
		}
		// No dialog when nothing was awarded.
		if (message.length() > 0) {
			dialogs.showAwardedDialog(Pages.ANDROID, message.append('!').toString());
		}
	}

	public void showPauseDialog() {
		runOnUiThread(() -> dialogs.showPauseDialog(Pages.GAME));
	}

	public void updateScore(int score) {
		runOnUiThread(new GameActivity$5(this, score));
	}

	public void resetCoinsForRound() {
		coinsForRound = 0;
	}

	public void updateBonus(int bonus) {
		runOnUiThread(new GameActivity$7(this, bonus));
	}

	/**
	 * The total is kept at once, as the game adds the next coin to it before the screen shows it.
	 */
	public void updateCoins(int coinTotal) {
		COINS = coinTotal;
		runOnUiThread(new GameActivity$6(this, coinTotal));
	}

	public void addCoinsForRound(int coins) {
		// Adds up over the run until resetCoinsForRound clears it.
		coinsForRound += coins;
	}

	/**
	 * The stock changes at once, as the game reads it on its thread; the views follow.
	 */
	public void updateItem(Game.ItemType item, int delta) {
		if (item == Game.ItemType.SHIELD) {
			SHIELDS += delta;
		} else if (item == Game.ItemType.SHOTGUN) {
			SHOTGUNS += delta;
		} else if (item == Game.ItemType.AUTOMATIC) {
			AUTOMATICS += delta;
		} else if (item == Game.ItemType.BOMB) {
			BOMBS += delta;
		}
		saveState();
		refreshItem(item);
	}

	public void whiteOutScreen() {
		runOnUiThread(new GameActivity$36(this));
	}

	public void showRetryDialog(long duration, int score, int coinTotal, int distance, int kills, String causeOfDeath,
			int coinCount, int lifeRingsUsed) {
		// GameActivity$4 takes score before duration, the reverse of this method's order.
		runOnUiThread(new GameActivity$4(this, score, duration, distance, kills, causeOfDeath, coinCount, lifeRingsUsed));
	}
}
