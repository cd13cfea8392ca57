/*
 * Turns touches into player actions. A touch on one of the four item buttons from
 * LayoutInformation uses that item. Otherwise, a touch on the left half of the screen makes the
 * player fly up and is tracked as a jump pointer, and a touch on the right half starts shooting.
 * Touches do nothing while the player is dead or the tutorial is unfinished. touchUp drops the
 * player only after the last jump pointer lifts. Key, mouse and scroll events are ignored, and
 * every handler returns false.
 */
package com.prirevik.flyer.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.structures.GameComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to player inputs such as touches or key inputs
 * 
 */
public class InputListener extends GameComponent implements InputProcessor {
	
	private static final String ITEMS_FILE = "images/items/items.pack";
    
    private static AssetManager ASSET_MANAGER;

	private boolean itemsShowing;
	private int shootPointer;
	private List jumpPointers = new ArrayList();
	private PlayerCharacter player;
	
	public InputListener(PlayerCharacter player) {
		this.player = player;
		itemsShowing = false;
	}

	@Override
	public void update(float deltaTime) {}

	/**
	 * if player isn't dead and the tutorial is finished: handle item touches
	 * to see if that item should be used and handle flying up otherwise
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (!player.isDead() && GameActivity.TUTORIAL_COMPLETED) {
			
		    // The position is read again from Gdx.input for this pointer, so the button tests and
		    // the half-screen test both use that position.
		    x = Gdx.input.getX(pointer);
			y = Gdx.input.getY(pointer);
			
			// The button rectangles are null until the layout has been set, so they are tested
			// only after this check. The first button hit returns at once, which means a touch on
			// a button never also flies or shoots.
			if (LayoutInformation.getHasItemLayoutBeenSet()) {
				if (LayoutInformation.shotgunButtonRect.contains(x, y)) {
		            player.useShotgun();
					return false;
		        }
		        
				if (LayoutInformation.bombButtonRect.contains(x, y)) {
		            player.useBomb();
					return false;
		        }
		        
				if (LayoutInformation.automaticButtonRect.contains(x, y)) {
		            player.useAutomatic();
					return false;
		        }
		        
				if (LayoutInformation.shieldButtonRect.contains(x, y)) {
		            player.useShield();
					return false;
		        }
			}
			
			// The split uses integer division: on a 1920-wide screen, x values from 0 to 959 fly
			// up and x values from 960 upward shoot.
			if (x < DEVICE_HELPER.getScreenWidth() / 2) {
				player.flyUp();
				
				// Each pointer is stored once, so a single remove in touchUp fully clears it.
				if (!jumpPointers.contains(pointer)) jumpPointers.add(pointer);
			} else {
			    if (!player.hasShield()) {
			        player.setShooting(true);
			    }
			}
		}
		
		return false;
	}

	/**
	 * If there aren't any pointers against the screen, drop the player
	 * 
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		
		// Integer.valueOf makes this remove the element by value, not by index. If two fingers are
		// down on the left, lifting one keeps the player flying, and lifting the second drops it.
		if (jumpPointers.remove(Integer.valueOf(pointer)) && jumpPointers.size() == 0) {
			player.drop();
		}
		
		if (pointer == shootPointer) shootPointer = -1;
		
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {

		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		return false;
	}

	@Override
	public boolean keyTyped(char character) {

		return false;
	}

	/**
	 * Dragging does not affect the player
	 * 
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Gdx.input.getX(pointer);
		DEVICE_HELPER.getScreenWidth();
		
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {

		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {

		return false;
	}

	public void reset() {}
	
	/**
     * Loads the items spritesheet
     * 
     * @param assetManager The asset manager to load from.
     */
    public static void load(AssetManager assetManager) {
		ASSET_MANAGER = assetManager;
        assetManager.load(ITEMS_FILE, TextureAtlas.class);
    }

	@Override
	public void draw(SpriteBatch spriteBatch) {
		
	}
}
