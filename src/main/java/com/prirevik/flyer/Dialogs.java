/*
 * Builds and owns the dialogs the game activity shows over its main screen: splash, options, coin
 * purchase, pause, items, retry with share buttons, rating, share prompt and exit, all created
 * once in the constructor. Each show method stores the page underneath in one shared field and
 * reports the move to the activity, and cancel or button handlers report the move back to that
 * page. The retry dialog's email, SMS, Twitter and Facebook buttons hold the sharing logic, and
 * the share prompt reaches it by simulating clicks on them. Facebook credentials are restored from
 * user preferences at construction and saved again after a new authorization, which also fetches
 * the profile and sends it through the activity's network provider. Tapping a coin pack sends a
 * message to the payment server and starts a purchase through the billing service.
 */
package com.prirevik.flyer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.prirevik.flyer.billing.BillingService;
import com.prirevik.flyer.game.Game.ItemType;
import com.prirevik.flyer.network.messages.FacebookInfo;
import com.prirevik.flyer.network.messages.Platform;
import com.prirevik.paymentprocessor.PaymentNetworkProvider;
import com.prirevik.paymentprocessor.messages.GetButtonURL;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every dialog must be created on the activity's UI thread because the constructor calls show() on
 * the splash dialog and builds views from layouts.
 */
public class Dialogs {

  /**
   * Which share channel the high-score prompt offers, read by ordinal from user preferences. NONE
   * turns the prompt off, so it has no icon, name or destination page.
   */
  private static enum SharePrompt {
    NONE(0, 0, null), FACEBOOK(R.drawable.facebook_32, R.string.facebook, Pages.FACEBOOK_BUTTON), TWITTER(
      R.drawable.twitter_32, R.string.twitter, Pages.TWITTER_BUTTON), SMS(R.drawable.sms_32, R.string.sms,
      Pages.SMS_BUTTON), EMAIL(R.drawable.email_32, R.string.email, Pages.EMAIL_BUTTON);

    /**
     * Maps a stored ordinal back to a constant by indexing values(), so declaration order is part
     * of the stored format: 0 is NONE and 2 is TWITTER. An ordinal outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SharePrompt getSharePrompt(int ordinal) {
      return SharePrompt.values()[ordinal];
    }

    /**
     * Drawable resource shown as the share prompt's icon. It is 0 for NONE, which the builder
     * treats as no icon.
     */
    private final int imageID;

    private final int nameID;

    /**
     * Page reported as the destination when the user accepts the share prompt.
     */
    private final Pages destinationPage;

    private SharePrompt(int imageID, int nameID, Pages destinationPage) {
      this.imageID = imageID;
      this.nameID = nameID;
      this.destinationPage = destinationPage;
    }

    public int getImage() {
      return imageID;
    }

    public String getName() {
      // Resolves the string resource each time it is called, so the name follows the current
      // locale.
      return GameActivity.getStringResource(nameID);
    }

    public Pages getPage() {
      return destinationPage;
    }
  }

  /**
   * Activity that hosts every dialog, serves as their context, and receives all page-change
   * reports.
   */
  private final GameActivity gameActivity;
  /**
   * Facebook session whose token and expiry are restored from preferences in the constructor, then
   * saved back after a successful authorize.
   */
  private final Facebook facebook;
  /**
   * Runs the "me" profile request asynchronously and is built around the same session object.
   */
  final AsyncFacebookRunner asyncFacebookRunner;
  /**
   * Counts how often the pause or items dialog actually opened. It is reset only through
   * resetTimesPaused().
   */
  private int timesPaused;

  private Typeface font;
  /**
   * Set to null by cancelSplash(), so the splash can be shown and cancelled only once per
   * instance.
   */
  private Dialog splashDialog;
  private final Dialog pauseDialog;
  final Dialog retryDialog;
  private final Dialog rateDialog;
  final Dialog exitDialog;
  final Dialog shareDialog;
  /**
   * Chosen once from preferences in the constructor. The share dialog's title and icon are fixed
   * at that moment, even if this field changes later.
   */
  SharePrompt sharePrompt;
  private static final String SHARE_PROMPT_KEY = "Share Prompt";
  private static final String RATED_KEY = "Rated Token";
  /**
   * Page underneath the dialog most recently shown. Each show method overwrites it, and the
   * options, coin, rate and award handlers report a return to it, so stacking two dialogs loses
   * the first one's page.
   */
  Pages underlyingPage;
  final Dialog optionsDialog;
  final Dialog buyCoinsDialog;
  final Dialog itemsDialog;
  /**
   * Sends GetButtonURL messages to the payment server address supplied by the activity.
   */
  private PaymentNetworkProvider paymentProvider;

  /**
   * Sent with every coin purchase request. If neither field has been assigned, they go out as null
   * and "0".
   */
  String userEmail;
  long userID;

  public Dialog getOptionsDialog() {
    return optionsDialog;
  }

  public Dialog getBuyCoinsDialog() {
    return buyCoinsDialog;
  }

  public Dialog getPauseDialog() {
    return pauseDialog;
  }

  public Dialog getItemsDialog() {
    return itemsDialog;
  }

  public Dialog getRetryDialog() {
    return retryDialog;
  }

  /**
   * Resets the pause counter. Both showPauseDialog and showItemsDialog increment it.
   */
  public void resetTimesPaused() {
    timesPaused = 0;
  }

  public int getTimesPaused() {
    return timesPaused;
  }

  /**
   * Shows the dialog before recording the page and reporting it, which is the same order the other
   * show methods use.
   */
  public void showSplash(Pages underlyingPage) {
    splashDialog.show();
    this.underlyingPage = underlyingPage;
    gameActivity.onPageView(underlyingPage, Pages.SPLASH);
  }

  /**
   * Cancels the splash and drops the reference, so calling showSplash again after this throws
   * NullPointerException.
   */
  public void cancelSplash() {
    splashDialog.cancel();
    splashDialog = null;
  }

  public void showOptionsDialog(Pages underlyingPage) {
    optionsDialog.show();
    this.underlyingPage = underlyingPage;
    gameActivity.onPageView(underlyingPage, Pages.OPTIONS_MENU);
  }

  public void showBuyCoinsDialog(Pages underlyingPage) {
    buyCoinsDialog.show();
    this.underlyingPage = underlyingPage;
    gameActivity.onPageView(underlyingPage, Pages.BUY_COINS_MENU);
  }

  /**
   * Sets the activity's static menu flag even when the retry dialog blocks the pause menu. Pause
   * and retry exclude each other: each one checks whether the other is showing before it opens.
   */
  public void showPauseDialog(Pages underlyingPage) {
    GameActivity.MENU_SHOWING = true;
    if (!retryDialog.isShowing()) {
      pauseDialog.show();
      timesPaused++;
      this.underlyingPage = underlyingPage;
      gameActivity.onPageView(underlyingPage, Pages.PAUSE_MENU);
    }
  }

  /**
   * Opening the items menu also counts toward timesPaused. Like the pause menu, it stays closed
   * while the retry dialog is showing.
   */
  public void showItemsDialog(Pages underlyingPage) {
    GameActivity.MENU_SHOWING = true;
    if (!retryDialog.isShowing()) {
      itemsDialog.show();
      timesPaused++;
      this.underlyingPage = underlyingPage;
      gameActivity.onPageView(underlyingPage, Pages.ITEMS_MENU);
    }
  }

  public void showRetryDialog(Pages underlyingPage) {
    GameActivity.MENU_SHOWING = true;
    if (!pauseDialog.isShowing()) {
      // Copies the retry window's current attributes and widens them to MATCH_PARENT in both
      // directions. They are applied after show(), once the window is displayed, so the dialog
      // fills the screen.
      WindowManager.LayoutParams bparams = new WindowManager.LayoutParams();
      bparams.copyFrom(retryDialog.getWindow().getAttributes());
      bparams.width = WindowManager.LayoutParams.MATCH_PARENT;
      bparams.height = WindowManager.LayoutParams.MATCH_PARENT;
      retryDialog.show();
      retryDialog.getWindow().setAttributes(bparams);
      this.underlyingPage = underlyingPage;
      gameActivity.onPageView(underlyingPage, Pages.RETRY_MENU);
    }
  }

  /**
   * Once the user has pressed either button on the rate dialog, RATED_KEY is true and the dialog
   * never appears again. Dismissing it with back leaves the flag unset, so it can return.
   */
  public void showRateDialog(Pages underlyingPage) {
    SharedPreferences prefs = gameActivity.getUserPreferences();
    if (prefs.getBoolean(RATED_KEY, false)) {
      return;
    }
    this.underlyingPage = underlyingPage;
    rateDialog.show();
    gameActivity.onPageView(underlyingPage, Pages.RATE_PROMPT);
  }

  /**
   * Does nothing when the stored prompt is NONE. Here the page view is reported before the dialog
   * is shown, the reverse of the other show methods.
   */
  public void showSharePrompt(Pages underlyingPage) {
    if (sharePrompt == SharePrompt.NONE) {
      return;
    }
    this.underlyingPage = underlyingPage;
    gameActivity.onPageView(underlyingPage, Pages.SHARE_PROMPT);
    shareDialog.show();
  }

  public void showExitDialog(Pages underlyingPage) {
    this.underlyingPage = underlyingPage;
    exitDialog.show();
    gameActivity.onPageView(underlyingPage, Pages.EXIT_PROMPT);
  }

  /**
   * Builds a new one-off alert on every call. Its positive button has an empty handler, and
   * pressing it just dismisses the alert.
   */
  public void showAwardedDialog(Pages underlyingPage, String message) {
    this.underlyingPage = underlyingPage;
    new AlertDialog.Builder(gameActivity).setTitle("Congratulations!").setIcon(0).setCancelable(true)
      .setMessage(message).setPositiveButton("Awesome!", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
      }).create().show();
    gameActivity.onPageView(underlyingPage, Pages.AWARD_PROMPT);
  }

  /**
   * Builds every dialog in a fixed order, and the order matters: the retry dialog's share buttons
   * must exist before the share prompt, whose Ok handler clicks them. The single
   * AlertDialog.Builder is reused for the rate, share and exit dialogs, so each later dialog
   * overwrites the title, icon, buttons and cancel listener, and only the exit dialog gets a
   * neutral button.
   */
  public Dialogs(final GameActivity gameActivity, final Facebook facebook, final BillingService service) {
    this.gameActivity = gameActivity;
    this.facebook = facebook;
    this.asyncFacebookRunner = new AsyncFacebookRunner(facebook);
    this.paymentProvider = new PaymentNetworkProvider(gameActivity, gameActivity.getPaymentServerAddress());
    // A missing preference defaults to 0, which is NONE, so the share prompt stays off until an
    // ordinal has been stored.
    sharePrompt = SharePrompt.getSharePrompt(gameActivity.getUserPreferences().getInt(SHARE_PROMPT_KEY, 0));
    font = gameActivity.getFont();
    // Restores the Facebook session saved by the authorize callback below. A null token or a 0
    // expiry means nothing was saved, so that setter is skipped.
    String accessToken = gameActivity.getUserPreferences().getString("Facebook Access Token", null);
    long accessExpires = gameActivity.getUserPreferences().getLong("Facebook Access Expires", 0);

    if (accessToken != null) {
      facebook.setAccessToken(accessToken);
    }

    if (accessExpires != 0) {
      facebook.setAccessExpires(accessExpires);
    }
    // Asks the SDK to extend the restored token, passing no listener, so the outcome is not
    // observed here.
    facebook.extendAccessToken(gameActivity, null);

    splashDialog = new Dialog(gameActivity, R.style.FullHeightDialog);
    splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    splashDialog.setContentView(R.layout.splash);
    splashDialog.setCancelable(false);
    // The splash is shown during construction with ANDROID recorded as the page underneath, before
    // any other dialog exists.
    showSplash(Pages.ANDROID);
    optionsDialog = new Dialog(gameActivity, R.style.FullHeightDialogWithInput);
    optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    optionsDialog.setCancelable(true);
    optionsDialog.setContentView(R.layout.options_menu);
    // Back or cancel reports the return to the page underneath. The menu flag is cleared only
    // while a game is running, so with no game the menus are still treated as showing.
    optionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        if (GameActivity.game != null && GameActivity.game.isPlaying()) {
          GameActivity.MENU_SHOWING = false;
        } else {
          GameActivity.MENU_SHOWING = true;
        }
        gameActivity.onPageView(Pages.OPTIONS_MENU, underlyingPage);
      }
    });
    ((Button) optionsDialog.findViewById(R.id.bk)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.onPageView(Pages.OPTIONS_MENU, underlyingPage);
        optionsDialog.cancel();
      }

    });

    buyCoinsDialog = new Dialog(gameActivity, R.style.FullHeightDialogWithInput);
    buyCoinsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    buyCoinsDialog.setCancelable(true);
    buyCoinsDialog.setContentView(R.layout.buy_coins_menu);

    // Fills the four coin-pack rows from the parallel amount and cost constants. Index i of each
    // array belongs to the same pack, so the arrays must keep equal length and order.
    int[] quantityIDs = { R.id.quantity1, R.id.quantity2, R.id.quantity3, R.id.quantity4 };
    int[] quantityValues = { BUY_COIN_AMOUNT_1, BUY_COIN_AMOUNT_2, BUY_COIN_AMOUNT_3, BUY_COIN_AMOUNT_4 };
    for (int i = 0; i < quantityIDs.length; i++) {
      TextView quantityView = (TextView) buyCoinsDialog.findViewById(quantityIDs[i]);
      quantityView.setText(String.valueOf(quantityValues[i]));
      quantityView.setTypeface(font);
    }

    int[] costIDs = { R.id.cost1, R.id.cost2, R.id.cost3, R.id.cost4 };
    String[] costValues = { BUY_COIN_COST_1, BUY_COIN_COST_2, BUY_COIN_COST_3, BUY_COIN_COST_4 };
    // Bounded by quantityIDs.length, which equals costIDs.length because both arrays have four
    // entries.
    for (int i = 0; i < quantityIDs.length; i++) {
      TextView costView = (TextView) buyCoinsDialog.findViewById(costIDs[i]);
      costView.setText(costValues[i]);
      costView.setTypeface(font);
    }

    buyCoinsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        if (GameActivity.game != null && GameActivity.game.isPlaying()) {
          GameActivity.MENU_SHOWING = false;
        } else {
          GameActivity.MENU_SHOWING = true;
        }

        gameActivity.onPageView(Pages.BUY_COINS_MENU, underlyingPage);
      }
    });

    ((Button) buyCoinsDialog.findViewById(R.id.bk)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.onPageView(Pages.BUY_COINS_MENU, underlyingPage);
        buyCoinsDialog.cancel();
      }
    });

    ((RelativeLayout) buyCoinsDialog.findViewById(R.id.buy1)).setOnClickListener(new View.OnClickListener() {

      // Each pack's handler reports the confirm page, sends the payment-server message with the
      // coin amount as the product id, and then asks the billing service to buy that amount at its
      // display price. The other three packs repeat this with their own constants.
      public void onClick(View v) {
        gameActivity.onPageView(Pages.BUY_COINS_MENU, Pages.BUY_COINS_CONFIRM);
        sendGetButtonURL(Long.toString(BUY_COIN_AMOUNT_1));
        service.requestPurchase(BUY_COIN_AMOUNT_1, BUY_COIN_COST_1);
      }

    });

    ((RelativeLayout) buyCoinsDialog.findViewById(R.id.buy2)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.onPageView(Pages.BUY_COINS_MENU, Pages.BUY_COINS_CONFIRM);
        sendGetButtonURL(Long.toString(BUY_COIN_AMOUNT_2));
        service.requestPurchase(BUY_COIN_AMOUNT_2, BUY_COIN_COST_2);
      }

    });
    ((RelativeLayout) buyCoinsDialog.findViewById(R.id.buy3)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.onPageView(Pages.BUY_COINS_MENU, Pages.BUY_COINS_CONFIRM);
        sendGetButtonURL(Long.toString(BUY_COIN_AMOUNT_3));
        service.requestPurchase(BUY_COIN_AMOUNT_3, BUY_COIN_COST_3);
      }

    });

    ((RelativeLayout) buyCoinsDialog.findViewById(R.id.buy4)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.onPageView(Pages.BUY_COINS_MENU, Pages.BUY_COINS_CONFIRM);
        sendGetButtonURL(Long.toString(BUY_COIN_AMOUNT_4));
        service.requestPurchase(BUY_COIN_AMOUNT_4, BUY_COIN_COST_4);
      }

    });

    // Not cancelable, so back cannot close the pause menu. It also has no handlers here.
    pauseDialog = new Dialog(gameActivity, R.style.FullHeightDialogWithInput);
    pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    pauseDialog.setCancelable(false);
    pauseDialog.setContentView(R.layout.pause_menu);

    itemsDialog = new Dialog(gameActivity, R.style.FullHeightDialogWithInput);
    itemsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    itemsDialog.setCancelable(true);
    itemsDialog.setContentView(R.layout.items_menu);

    // Each item button plays the click sound, uses its item through the activity, and closes the
    // items menu. The four handlers differ only in ItemType.
    Button bombButton = (Button) itemsDialog.findViewById(R.id.dialog_bomb);
    bombButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.useItem(ItemType.BOMB);
        itemsDialog.cancel();
      }
    });

    Button shieldButton = (Button) itemsDialog.findViewById(R.id.dialog_shield);
    shieldButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.useItem(ItemType.SHIELD);
        itemsDialog.cancel();
      }
    });

    Button automaticButton = (Button) itemsDialog.findViewById(R.id.dialog_automatic);
    automaticButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.useItem(ItemType.AUTOMATIC);
        itemsDialog.cancel();
      }
    });

    Button shotgunButton = (Button) itemsDialog.findViewById(R.id.dialog_shotgun);
    shotgunButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.useItem(ItemType.SHOTGUN);
        itemsDialog.cancel();
      }
    });

    // Not cancelable. Its TextView score_returned supplies the score text that the email, Twitter
    // and Facebook messages format in.
    retryDialog = new Dialog(gameActivity, R.style.FullHeightDialogWithInput);
    retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    retryDialog.setCancelable(false);
    retryDialog.setContentView(R.layout.retry_menu);

    // One Intent instance is shared by every launch handler in this class. Each handler sets its
    // own data URI before calling startActivity, while extras added by earlier handlers stay on
    // it.
    final Intent intent = new Intent(Intent.ACTION_VIEW);

    final Button emailButton = (Button) retryDialog.findViewById(R.id.email);
    emailButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.onPageView(Pages.RETRY_MENU, Pages.EMAIL);
        // The empty mailto: URI leaves the recipient open. The score is read from the retry dialog
        // at click time, so the message carries whatever score is currently displayed.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(
          Intent.EXTRA_TEXT,
          String
            .format(
              " I've been playing Bugduster, a free game on Google Play. I just scored %s!  Download it here and see if you can beat me: http://goo.gl/qP7LW",
              ((TextView) retryDialog.findViewById(R.id.score_returned)).getText()));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Free Android game: Bugduster. Check it out!");
        // If no app can handle the intent, ActivityNotFoundException is swallowed and the tap does
        // nothing. Every launch handler in this class does the same.
        try {
          gameActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
          return;
        }
      }
    });

    final Button smsButton = (Button) retryDialog.findViewById(R.id.sms);
    smsButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.onPageView(Pages.RETRY_MENU, Pages.SMS);
        intent.setData(Uri.parse("sms:"));
        intent
          .putExtra(
            "sms_body",
            "I've been playing Bugduster, a free game on Google Play. Check it out at: http://goo.gl/AEhUN");
        try {
          gameActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
          return;
        }
      }
    });

    final Button facebookButton = (Button) retryDialog.findViewById(R.id.facebook);

    facebookButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.onPageView(Pages.RETRY_MENU, Pages.FACEBOOK);
        // Without a valid session, it authorizes first and opens the share dialog only from
        // onComplete. Cancel and error callbacks are empty, so a failed login silently skips
        // sharing.
        if (!facebook.isSessionValid()) {
          facebook.authorize(gameActivity, new String[] { "email", "user_birthday", "publish_actions" },
            new DialogListener() {

              @Override
              public void onCancel() {
              }

              @Override
              public void onComplete(Bundle values) {
                // Saves the new token and expiry under the same keys the constructor reads, so the
                // session survives a restart.
                SharedPreferences.Editor edit = gameActivity.getUserPreferences().edit();
                edit.putString("Facebook Access Token", facebook.getAccessToken());
                edit.putLong("Facebook Access Expires", facebook.getAccessExpires());
                edit.commit();
                requestProfile();
                showFacebookShare();
              }

              @Override
              public void onError(DialogError e) {
              }

              @Override
              public void onFacebookError(FacebookError e) {
              }

            });
        } else {
          showFacebookShare();
        }
      }
    });

    final Button twitterButton = (Button) retryDialog.findViewById(R.id.twitter);
    twitterButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gameActivity.playClickSound();
        gameActivity.onPageView(Pages.RETRY_MENU, Pages.TWITTER);
        intent.setData(Uri
          .parse(String
            .format(
              "https://twitter.com/intent/tweet?text=Just scored %s on Bugduster! #Bugduster You can get the free game on Google Play here&url=http://goo.gl/Xy784",
              ((TextView) retryDialog.findViewById(R.id.score_returned)).getText())));
        try {
          gameActivity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
          return;
        }
      }
    });

    // Both buttons set RATED_KEY, so either choice stops the prompt for good. Ok also reports GAME
    // as the next page and opens the store listing.
    AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
    rateDialog = builder.setTitle("Receive 5,000 coins free by giving Bugduster a 5-star rating on Google Play! Rate now!").setIcon(0)
      .setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          gameActivity.getUserPreferences().edit().putBoolean(RATED_KEY, true).commit();
          gameActivity.onPageView(Pages.RATE_PROMPT, Pages.GAME);
          intent.setData(Uri.parse("market://details?id=com.prirevik.flyer"));
          try {
            gameActivity.startActivity(intent);
          } catch (ActivityNotFoundException ex) {
            return;
          }
        }
      }).setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          gameActivity.getUserPreferences().edit().putBoolean(RATED_KEY, true).commit();
          gameActivity.onPageView(Pages.RATE_PROMPT, underlyingPage);
        }

      }).setOnCancelListener(new DialogInterface.OnCancelListener() {

        // Cancelling reports a return to the page underneath but leaves RATED_KEY unset.
        public void onCancel(DialogInterface dialog) {
          gameActivity.onPageView(Pages.RATE_PROMPT, underlyingPage);
        }

      }).create();

    // The channel name and icon are resolved once here from the prompt chosen at construction.
    String shareTitle = String.format("You just got a high score! Would you like to share it via %s?",
      sharePrompt.getName());
    shareDialog = builder.setTitle(shareTitle).setIcon(sharePrompt.getImage()).setCancelable(true)
      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          gameActivity.onPageView(Pages.SHARE_PROMPT, sharePrompt.getPage());
          // Clicks the matching retry-dialog button, so sharing runs the same code path and
          // reports the same page events as a manual tap. NONE does nothing, and showSharePrompt
          // never shows the dialog in that state anyway.
          switch (sharePrompt) {
            case NONE:
              break;
            case FACEBOOK:
              facebookButton.performClick();
              break;
            case TWITTER:
              twitterButton.performClick();
              break;
            case SMS:
              smsButton.performClick();
              break;
            case EMAIL:
              emailButton.performClick();
              break;
          }
        }
      }).setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // With a game object present, the return page is GAME; otherwise it is RETRY_MENU. The
          // exit dialog's No and cancel handlers use the same rule.
          gameActivity.onPageView(Pages.SHARE_PROMPT, GameActivity.game != null ? Pages.GAME
            : Pages.RETRY_MENU);
        }

      }).setOnCancelListener(new DialogInterface.OnCancelListener() {

        public void onCancel(DialogInterface dialog) {
          gameActivity.onPageView(Pages.SHARE_PROMPT, GameActivity.game != null ? Pages.GAME : Pages.RETRY_MENU);
        }

      }).create();

    exitDialog = builder
      .setTitle("Are you sure you want to exit?")
      .setIcon(0)
      .setCancelable(true)
      .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          gameActivity.onPageView(Pages.EXIT_PROMPT, Pages.GAME);
          // Closes the pause dialog through the activity before finishing it.
          gameActivity.dismissPauseDialog();
          gameActivity.finish();
        }
      }).setNegativeButton("No", new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
          gameActivity.onPageView(Pages.EXIT_PROMPT, GameActivity.game != null ? Pages.GAME : Pages.RETRY_MENU);
        }

      }).setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          gameActivity.onPageView(Pages.EXIT_PROMPT, GameActivity.game != null ? Pages.GAME : Pages.RETRY_MENU);
        }
      }).setNeutralButton("More Games", new DialogInterface.OnClickListener() {

        // Reports MORE_GAMES and opens the developer's page in the store app through the shared
        // intent.
        public void onClick(DialogInterface dialog, int which) {

          gameActivity.onPageView(Pages.EXIT_PROMPT, Pages.MORE_GAMES);
          intent.setData(Uri.parse("market://developer?id=ExampleStudio"));
          try {
            gameActivity.startActivity(intent);
          } catch (ActivityNotFoundException ex) {
            return;
          }
        }
      }).create();
  }

  /**
   * Has to receive the activity's results so the Facebook SDK can complete an authorize started
   * from the retry dialog.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    facebook.authorizeCallback(requestCode, resultCode, data);
  }

  /**
   * Fetches the signed-in user's profile, keeps their id and name, and sends it to the server.
   */
  final void requestProfile() {
    // The response arrives through RequestListener. Every failure callback except JSON parsing is
    // empty, so network and API errors are dropped.
    asyncFacebookRunner.request("me", new RequestListener() {

      @Override
      public void onComplete(String response, Object state) {
        JSONObject json;
        try {
          // Any missing field throws JSONException and stops the message from being sent.
          // setIDandName runs before most fields are read, so the activity may be updated even
          // when sending fails.
          json = new JSONObject(response);
          gameActivity.setIDandName(json.getString("id"), json.getString("first_name"),
            json.getString("last_name"));
          FacebookInfo facebookMessage = new FacebookInfo();
          facebookMessage.deviceID = gameActivity.getDeviceID();
          facebookMessage.platform = Platform.ANDROID;
          facebookMessage.name = json.getString("name");
          facebookMessage.firstName = json.getString("first_name");
          facebookMessage.lastName = json.getString("last_name");
          facebookMessage.userName = json.getString("username");
          facebookMessage.facebookID = json.getString("id");
          facebookMessage.email = json.getString("email");
          // Date.parse converts the birthday text to epoch milliseconds, which are copied into the
          // message's existing Date object.
          facebookMessage.birthday.setTime(Date.parse(json.getString("birthday")));
          facebookMessage.gender = json.getString("gender");
          gameActivity.getNetworkProvider().sendMessage(facebookMessage);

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
  }

  /**
   * Opens the SDK's feed dialog with a fixed link, picture, name and caption. The description is
   * formatted from the retry dialog's score at call time, and all outcome callbacks are empty.
   */
  final void showFacebookShare() {
    Bundle params = new Bundle();
    params.putString("link", "http://goo.gl/JgvAr");
    params.putString("picture", "http://game.example/img/icon_96.png");
    params.putString("name", "Bugduster - Free");
    params.putString("caption", "Android App");
    params
      .putString(
        "description",
        String
          .format(
            "I just scored %s in Bugduster! How far can you fly? Play the free game on your Android phone to find out!",
            ((TextView) retryDialog.findViewById(R.id.score_returned)).getText()));
    facebook.dialog(gameActivity, "feed", params, new DialogListener() {
      @Override
      public void onComplete(Bundle values) {
      }

      @Override
      public void onFacebookError(FacebookError e) {
      }

      @Override
      public void onError(DialogError e) {
      }

      @Override
      public void onCancel() {
      }
    });

  }

  /**
   * Display prices, shown in the coin rows and passed to requestPurchase along with the matching
   * amount.
   */
  private static final String BUY_COIN_COST_1 = "$0.99";
  private static final String BUY_COIN_COST_2 = "$2.99";
  private static final String BUY_COIN_COST_3 = "$9.99";
  private static final String BUY_COIN_COST_4 = "$34.99";
  /**
   * Coin amounts per pack. Each is shown in its row, sent as the product id, and passed to
   * requestPurchase.
   */
  private static final int BUY_COIN_AMOUNT_1 = 15000;
  private static final int BUY_COIN_AMOUNT_2 = 60000;
  private static final int BUY_COIN_AMOUNT_3 = 200000;
  private static final int BUY_COIN_AMOUNT_4 = 700000;

  /**
   * Builds the payment-server request with a fixed game id, the coin amount as product id, the
   * current time, the stored user email and id, and the device's language code.
   */
  private void sendGetButtonURL(String amount) {
    GetButtonURL url = new GetButtonURL();
    url.gameID = "BUGDUSTER";
    url.productID = amount;
    url.time.setTime(System.currentTimeMillis());
    url.userEmail = userEmail;
    url.userID = Long.toString(userID);
    url.userLanguage = Locale.getDefault().getLanguage();

    paymentProvider.sendMessage(url);
  }

}
