// Stand-in for the AndEngine game engine: changes an entity over time, step by step.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public interface IEntityModifier {

	void onUpdate(float pSecondsElapsed, IEntity pItem);

	boolean isFinished();

	/**
	 * Makes the modifier start over.
	 */
	void reset();
}
