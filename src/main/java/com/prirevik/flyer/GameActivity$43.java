/*
 * Holds two static int tables indexed by enum ordinal, one for Game.ItemType and one for Round.
 * The switch in the run-end handler reads the Round table to pick its case.
 */
package com.prirevik.flyer;

import com.prirevik.flyer.game.Game;
import com.prirevik.flyer.network.messages.Round;

// Lookup tables mapping enum ordinals to switch case numbers
class GameActivity$43 {
   /**
    * Each table is sized to its enum's current number of constants, so every ordinal is a valid
    * index.
    */
   static final int[] $SwitchMap$com$prirevik$flyer$game$Game$ItemType = new int[Game.ItemType.values().length];
   static final int[] $SwitchMap$com$prirevik$flyer$network$messages$Round;

   static {
      // Catching NoSuchFieldError lets the class still load when a named constant is missing at
      // runtime; that entry simply stays 0.
      try {
         $SwitchMap$com$prirevik$flyer$game$Game$ItemType[Game.ItemType.SHOTGUN.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$prirevik$flyer$game$Game$ItemType[Game.ItemType.BOMB.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$prirevik$flyer$game$Game$ItemType[Game.ItemType.AUTOMATIC.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$prirevik$flyer$game$Game$ItemType[Game.ItemType.SHIELD.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Round.NONE is never set here, so its entry stays 0, which the switch treats as the default
      // case.
      $SwitchMap$com$prirevik$flyer$network$messages$Round = new int[Round.values().length];

      try {
         $SwitchMap$com$prirevik$flyer$network$messages$Round[Round.FIRST.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$prirevik$flyer$network$messages$Round[Round.SECOND.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$prirevik$flyer$network$messages$Round[Round.THIRD.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

   }
}
