/*
 * Listener for the reply to the run submission, which only closes the connection once a
 * ScoreSubmitResponse arrives.
 */
package com.prirevik.flyer;

import com.prirevik.flyer.network.messages.ScoreSubmitResponse;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;

class GameActivity$4$1 implements GruntListener<ScoreSubmitResponse> {
   final GameActivity$4 parent;

   GameActivity$4$1(GameActivity$4 parent) {
      this.parent = parent;
   }

   public void onReceive(GruntConnection<ScoreSubmitResponse> connection, ScoreSubmitResponse message) {
      connection.close();
   }
}
