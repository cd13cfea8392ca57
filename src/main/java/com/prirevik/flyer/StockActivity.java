/*
 * Shows the store screen with the player's coin total and four buy buttons. onCreate loads the
 * layout, finds every view and attaches the click listeners, then fills the coin label and sets
 * which buttons are enabled. Those last two calls must come after the lookups, because they use
 * the view fields directly. The coin count always comes from GameActivity.getCoins() and is read
 * only at creation, so the screen does not change if coins change later.
 */
package com.prirevik.flyer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class StockActivity extends Activity {
    /************************************/
    /*** MEMBER VARIABLES             ***/
    /************************************/

    // Pricing Constants
    static final int SHIELD_COST = 10000;
    static final int SHOTGUN_COST = 3000;
    static final int MACHINE_GUN_COST = 5000;
    static final int BOMB_COST = 1500;

    private Button buyShield;
    private Button buyShotgun;
    private Button buyMachineGun;
    private Button buyBombs;
    
    private TextView coinsView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store);
        
        // Set up references for all the views
        coinsView = (TextView) findViewById(R.id.coinsView);
        
        // Purchases are not handled yet; the buttons do nothing when clicked.
        buyBombs = (Button) findViewById(R.id.buyBombs);
        buyBombs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        buyMachineGun = (Button) findViewById(R.id.buyMachineGun);
        buyMachineGun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        buyShotgun = (Button) findViewById(R.id.buyShotgun);
        buyShotgun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        buyShield = (Button) findViewById(R.id.buyShield);
        buyShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        updateCoinsView();
        updateButtons();     
    }
    
    /**
     * Reads the shared coin count each time it runs, so the label shows the value at the moment of
     * the call, e.g. "COINS: 4200".
     */
    private void updateCoinsView() {
        coinsView.setText("COINS: " + GameActivity.getCoins());
    }

    /**
     * Enables each button only when the coins cover its cost constant. For example, 4000 coins
     * enables shotgun (3000) and bombs (1500) but disables machine gun (5000) and shield (10000).
     * Exactly matching a cost, such as 1500, is enough.
     */
    private void updateButtons() {
        int coins = GameActivity.getCoins();
        buyShield.setEnabled(coins >= SHIELD_COST);
        buyShotgun.setEnabled(coins >= SHOTGUN_COST);
        buyMachineGun.setEnabled(coins >= MACHINE_GUN_COST);
        buyBombs.setEnabled(coins >= BOMB_COST);
    }
}
