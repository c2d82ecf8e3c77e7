/*
 * Outcome of a game or challenge; toString shows localized text keyed by lowercase name.
 */
package com.pridalix.msa.game.challenge;

import com.pridalix.msa.game.management.Management;

public enum Outcome {
	Won, Draw, Loss, Running;
	
	@Override
	public String toString()
	{
		return Management.getInstance().getTexts().get(this.name().toLowerCase());
	}

}
