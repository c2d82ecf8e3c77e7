package com.pridalix.msa.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The skin of the menus. Like {@link Skin#Skin(FileHandle)} it loads the json and the atlas of the
 * same name, if there is one.
 */
public class ExtendedSkin extends Skin {

	public ExtendedSkin(FileHandle skinFile) {
		super(skinFile);
	}
}
