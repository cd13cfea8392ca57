package com.prirevik.flyer;

import android.content.Context;

import com.prirevik.flyer.network.messages.HighScoresResponse;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;

import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.ErrorReporter;

class Compete$2 implements GruntListener<HighScoresResponse> {
   final Compete compete;

   Compete$2(Compete compete) {
      this.compete = compete;
   }

   /**
    * Caches the high scores in "leaderboardCache" for the next start, then shows them; a failed
    * write is reported but the fresh scores are still shown.
    */
   public void onReceive(GruntConnection<HighScoresResponse> connection, HighScoresResponse message) {
      try {
         // MODE_PRIVATE overwrites the file, so each save replaces the whole cache.
         FileOutputStream fos = this.compete.gameActivity.openFileOutput(Compete.LEADERBOARD_CACHE_FILE, Context.MODE_PRIVATE);
         // outS is shared, and reset drops whatever an earlier message left in it.
         this.compete.outS.reset();
         message.writeAll(this.compete.outS);
         fos.write(this.compete.outS.toByteArray());
         fos.close();
      } catch (IOException e) {
         this.compete.gameActivity.error("Compete", "Failed to save message: " + message.getFullName(), e);
         ErrorReporter.getInstance().handleSilentException(e);
      }

      // Runs whether or not the cache was written, so the fresh scores are always shown.
      this.compete.loadLeaderboard(message);
      connection.close();
   }
}
