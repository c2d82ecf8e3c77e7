package com.pridalix.msa.game.mode;

import com.pridalix.msa.game.management.Management;

/**
 * Enumeration of all customizable parameters.
 * A game mode might fix all parameters or only leave one open
 */
public enum GameOption {
    Curvature, Difficulty, MaximalSpeed;
    /**
     * Looked up by the constant's name, so the texts need the keys Curvature, Difficulty and
     * MaximalSpeed.
     */
    public String toString() {
        return Management.getInstance().getTexts().get(name());
    }
}
