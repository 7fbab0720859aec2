// Stand-in for the AndEngine game engine: turns an entity by an angle from wherever it stands,
// in degrees.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class RotationByModifier extends DurationEntityModifier {

	private final float mRotation;

	public RotationByModifier(final float pDuration, final float pRotation) {
		super(pDuration);
		this.mRotation = pRotation;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		pItem.setRotation(pItem.getRotation() + this.mRotation * pSecondsElapsed / this.mDuration);
	}
}
