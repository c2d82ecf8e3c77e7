package com.pridalix.msa.game;

import com.pridalix.msa.game.management.Management;

/**
 * Player profile holding control, vibration and sound settings.
 */
public class Login {
  private int id;
  private String name;
  /**
   * Stored as an int, so leading zeros of a pin are not kept.
   */
  private int pin;
  private boolean switchPitch;
  private boolean switchRoll;
  private boolean vibrate;
  private boolean sound;
  
  /**
   * Applies the sound flag to the global sound manager at once, so the most recently constructed
   * Login sets sound.
   */
  public Login(int id, String name, int pin, boolean switchPitch, boolean switchRoll,boolean vibrate, boolean sound) {
    this.id = id;
    this.name = name;
    this.pin = pin;
    this.switchPitch = switchPitch;
    this.switchRoll = switchRoll;
    this.vibrate = vibrate;
    this.sound = sound;
    Management.getInstance().getSounds().setEnabled(sound);
  }
  
  public boolean isSound() {
    return sound;
  }

  /**
   * @param sound the sound to set
   */
  public void setSound(boolean sound) {
    // Only this setter also updates the sound manager. The other setters just store their value.
    this.sound = sound;
    Management.getInstance().getSounds().setEnabled(sound);
  }

  /**
   * @param id the id to set
   */
  public void setId(int id) {
    this.id = id;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @param pin the pin to set
   */
  public void setPin(int pin) {
    this.pin = pin;
  }

  /**
   * @param switchPitch the switchPitch to set
   */
  public void setSwitchPitch(boolean switchPitch) {
    this.switchPitch = switchPitch;
  }
  
  /**
   * @param switchRoll the switchRoll to set
   */
  public void setSwitchRoll(boolean switchRoll) {
    this.switchRoll = switchRoll;
  }
  
  /**
   * @param vibrate the vibrate to set
   */
  public void setVibrate(boolean vibrate) {
    this.vibrate = vibrate;
  }
  
  /**
   * @return the id
   */
  public int getId() {
    return id;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @return the pin
   */
  public int getPin() {
    return pin;
  }
  
  /**
   * @return the switchPitch
   */
  public boolean isSwitchPitch() {
    return switchPitch;
  }

  /**
   * @return the switchRoll
   */
  public boolean isSwitchRoll() {
    return switchRoll;
  }
  
  /**
   * @return the vibrate
   */
  public boolean isVibrate() {
    return vibrate;
  }
}
