/*
 * Shows a "+N" bonus popup in bonusHud and restarts its animation. A bonus that arrives while the
 * previous popup is still animating is added to the value already shown.
 */
package com.prirevik.flyer;

import android.view.View;

class GameActivity$7 implements Runnable {
   final GameActivity activity;
   final int bonus;

   GameActivity$7(GameActivity activity, int bonus) {
      this.activity = activity;
      this.bonus = bonus;
   }

   public void run() {
      int bonus = this.bonus;
      // While a previous bonus is still animating, add its value ("+N") to the new one
      if(this.activity.bonusHud.getAnimation() != null && !this.activity.bonusHud.getAnimation().hasEnded() && this.activity.bonusHud.getText() != null) {
         try {
            // substring(1) drops the leading "+": if "+30" is still animating and a bonus of 20
            // arrives, the popup shows "+50"; if parsing fails, only the new bonus is shown.
            bonus += Integer.parseInt(this.activity.bonusHud.getText().toString().substring(1));
         } catch (Exception e) {
            ;
         }
      }

      this.activity.bonusHud.setVisibility(View.VISIBLE);
      this.activity.bonusHud.setText("+" + bonus);
      // The current animation is cleared first so the shared bonusAnimation restarts from the
      // beginning instead of carrying on.
      this.activity.bonusHud.clearAnimation();
      this.activity.bonusHud.startAnimation(this.activity.bonusAnimation);
   }
}
