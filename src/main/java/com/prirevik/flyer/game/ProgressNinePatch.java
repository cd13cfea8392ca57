/*
 * Builds one shared NinePatch the first time getInstance is called, using a texture taken from the
 * AssetManager. load must run and the manager must finish loading before that first call, because
 * the constructor reads the texture directly.
 */
package com.prirevik.flyer.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;

/**
 * The singleton NinePatch
 *
 */
public class ProgressNinePatch extends NinePatch {
    
    private static final String PATCH_FILE = "images/character/test_patch.png";
    private static AssetManager ASSET_MANAGER;
    private static ProgressNinePatch instance;
    
    private ProgressNinePatch() {
        // Eight pixels on each edge stay fixed, and only the centre stretches.
        super(ASSET_MANAGER.get(PATCH_FILE, Texture.class), 8, 8, 8, 8);
    }
    
    public static ProgressNinePatch getInstance() {
        if (instance == null) {
            instance = new ProgressNinePatch();
        }
        return instance;
    }
    
    /**
     * Loads the patch texture.
     * 
     * @param assetManager The asset mgr to load from.
     */
    public static void load(AssetManager assetManager) {
        ASSET_MANAGER = assetManager;
        assetManager.load(PATCH_FILE, Texture.class);
    }   
}
