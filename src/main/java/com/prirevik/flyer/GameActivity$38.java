/*
 * Grunt listener bound to the activity whose onReceive takes no action on either the connection or
 * the received message.
 */
package com.prirevik.flyer;

import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

class GameActivity$38 implements GruntListener {
   final GameActivity activity;

   GameActivity$38(GameActivity activity) {
      this.activity = activity;
   }

   public void onReceive(GruntConnection connection, GruntMessage received) {
   }
}
