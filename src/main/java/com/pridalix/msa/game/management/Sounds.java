package com.pridalix.msa.game.management;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Provides access to music and sounds
 *
 */
public class Sounds {
	/** Background music for server and menu */
	private Music bg, beeps;
	/** Background music for game */
	private Music game;
	/** Startt sound */
	private Music start;
	private Sound goodie;
	private Sound wall;
	private Sound virus;
	private Sound whoosh;
	private Sound success;
	private Sound fail;
	private Sound click1;
	private Sound click2;
	/** Governs whether sounds are enabled or not */
	private boolean enabled;


	Sounds() {
	}
	
	private boolean ensureMusic() {
		if (bg == null && Gdx.audio!=null) {
			bg = Gdx.audio.newMusic(Gdx.files.internal("sounds/background.mp3"));
			beeps = Gdx.audio.newMusic(Gdx.files.internal("sounds/beeps.mp3"));
			game = Gdx.audio.newMusic(Gdx.files.internal("sounds/game.mp3"));
			start = Gdx.audio.newMusic(Gdx.files.internal("sounds/start.mp3"));
			bg.setLooping(true);
			game.setLooping(true);
			beeps.setLooping(true);
			start.setLooping(false);
			
			bg.setVolume(0.5f);
			beeps.setVolume(0.2f);
			game.setVolume(0.4f);
		}
		return bg != null;
	}
	
	/**
	 * Starts playing the server music. Stops music that is currently playing and does nothing if the music is already playing.
	 */
	public void playMusicServer() {
		if (ensureMusic() && !bg.isPlaying()) {
			stopMusic();
			if (enabled) {
				bg.play();
				beeps.play();
			}
		}
	}
	
	/**
	 * Starts playing the game music. Stops music that is currently playing and does nothing if the music is already playing.
	 */
	public void playMusicGame() {
		if (ensureMusic() && !game.isPlaying()) {
			stopMusic();
			if (enabled)
				game.play();
		}
	}
	
	/**
	 * Starts playing the start music. Stops music that is currently playing.
	 */
	public void playStart() {
		ensureMusic();
		stopMusic();
		if (enabled)
			start.play();
	}

	/**
	 * Stops the currently playing music
	 */
	public void stopMusic() {
		if (ensureMusic()) {
			bg.stop();
			beeps.stop();
			game.stop();
			start.stop();
		}
	}
	
	/**
	 * Loads all sounds. Should be called to avoid lags during game play
	 */
	public void loadSounds() {
		if (goodie == null) 
			goodie = Gdx.audio.newSound(Gdx.files.internal("sounds/goodie.mp3"));
		if (wall == null) 
			wall = Gdx.audio.newSound(Gdx.files.internal("sounds/wall.mp3"));
		if (virus == null) 
			virus = Gdx.audio.newSound(Gdx.files.internal("sounds/virus.mp3"));
		if (whoosh == null) 
			whoosh = Gdx.audio.newSound(Gdx.files.internal("sounds/whoosh.mp3"));
		if (success == null) 
			success = Gdx.audio.newSound(Gdx.files.internal("sounds/success.mp3"));
		if (fail == null) 
			fail = Gdx.audio.newSound(Gdx.files.internal("sounds/fail.mp3"));
		if (click1 == null) 
			click1 = Gdx.audio.newSound(Gdx.files.internal("sounds/click.mp3"));
		if (click2 == null) 
			click2 = Gdx.audio.newSound(Gdx.files.internal("sounds/click2.mp3"));
	}
	
	/**
	 * Plays the sound for a goodie
	 */
	public void playGoodie() {
		if (goodie == null) 
			goodie = Gdx.audio.newSound(Gdx.files.internal("sounds/goodie.mp3"));
		if (this.enabled) goodie.play();
	}

	/**
	 * Plays the wall hit sound
	 */
	public void playWall() {
		if (wall == null) 
			wall = Gdx.audio.newSound(Gdx.files.internal("sounds/wall.mp3"));
		if (this.enabled) wall.play();
	}

	/**
	 * Plays the virus sound
	 */
	public void playVirus() {
		if (virus == null) 
			virus = Gdx.audio.newSound(Gdx.files.internal("sounds/virus.mp3"));
		if (this.enabled) virus.play();
	}

	/**
	 * Plays the whoosh sound at half volume
	 */
	public void playWhoosh() {
		if (whoosh == null) 
			whoosh = Gdx.audio.newSound(Gdx.files.internal("sounds/whoosh.mp3"));
		if (this.enabled) {
			long id = whoosh.play();
			whoosh.setVolume(id, 0.5f);
		}
	}
	
	public void playClick1() {
		if (click1 == null) 
			click1 = Gdx.audio.newSound(Gdx.files.internal("sounds/click.mp3"));
		if (this.enabled) click1.play();
	}
	
	public void playClick2() {
		if (click2 == null) 
			click2 = Gdx.audio.newSound(Gdx.files.internal("sounds/click2.mp3"));
		if (this.enabled) click2.play();
	}

	public void playFail() {
		if (fail == null) 
			fail = Gdx.audio.newSound(Gdx.files.internal("sounds/fail.mp3"));
		if (this.enabled) fail.play();
	}
	
	public void playSuccess() {
		if (success == null) 
			success = Gdx.audio.newSound(Gdx.files.internal("sounds/success.mp3"));
		if (this.enabled) success.play();
	}
	
	/**
	 * Enables or disables all sounds. Disabling also stops the music playing, enabling starts the server music.
	 */
	public void setEnabled(boolean b) {
		this.enabled = b;
		if (!b) this.stopMusic();
		else {
			playMusicServer();
		}
	}

}
