package com.prirevik.flyer;

import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class Compete$8 implements DialogInterface.OnClickListener, Facebook.DialogListener {
   final Compete compete;
   final GameActivity activity;
   final Facebook facebook;

   Compete$8(Compete compete, GameActivity activity, Facebook facebook) {
      this.compete = compete;
      this.activity = activity;
      this.facebook = facebook;
   }

   /**
    * "Yes" on the leaderboard prompt: the prompt only shows to players who are not signed in, so
    * they sign in first and see the leaderboard once that succeeds; who signed in is then fetched
    * and kept, so the prompt does not come back.
    */
   public void onClick(DialogInterface dialog, int which) {
      if (this.facebook.isSessionValid()) {
         // A valid session skips the sign-in dialog; values is null on this path.
         this.onComplete(null);
      } else {
         this.facebook.authorize(this.activity, new String[] {"email", "user_birthday", "publish_actions"}, this);
      }
   }

   public void onComplete(Bundle values) {
      // The token and its expiry are kept in the user preferences.
      this.activity.getUserPreferences().edit().putString("Facebook Access Token", this.facebook.getAccessToken())
         .putLong("Facebook Access Expires", this.facebook.getAccessExpires()).commit();
      // Fetching the profile stores who signed in, which keeps the prompt from showing again.
      this.activity.dialogs.requestProfile();
      this.activity.onPageView(Pages.LEADERBOARD_PROMPT, Pages.LEADERBOARD_MENU);
      this.compete.showLeaderboard(Pages.LEADERBOARD_PROMPT);
   }

   /**
    * A sign-in error leaves the player where they are, with no page view.
    */
   public void onFacebookError(FacebookError e) {
   }

   public void onError(DialogError e) {
   }

   /**
    * Backing out of sign-in counts the same as "No".
    */
   public void onCancel() {
      this.activity.onPageView(Pages.LEADERBOARD_PROMPT, this.compete.underlyingPage);
   }
}
