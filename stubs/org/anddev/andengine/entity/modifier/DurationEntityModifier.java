// Stand-in for the AndEngine game engine: an entity modifier that runs for a given time.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public abstract class DurationEntityModifier extends EntityModifier {

	protected final float mDuration;
	private float mSecondsElapsed;

	public DurationEntityModifier(final float pDuration) {
		this.mDuration = pDuration;
	}

	/**
	 * The last step is cut to the time that is left, so the modifier ends at its exact end value.
	 */
	@Override
	public void onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.isFinished()) {
			return;
		}
		final float before = this.mSecondsElapsed;
		this.mSecondsElapsed = Math.min(before + pSecondsElapsed, this.mDuration);
		this.onManagedUpdate(this.mSecondsElapsed - before, pItem);
		if (this.mSecondsElapsed >= this.mDuration) {
			this.finish(pItem);
		}
	}

	@Override
	public void reset() {
		super.reset();
		this.mSecondsElapsed = 0;
	}

	/**
	 * The part of the duration that has passed, from 0 to 1.
	 */
	protected float getProgress() {
		return this.mSecondsElapsed / this.mDuration;
	}

	/**
	 * The value at the current progress, going from pFrom to exactly pTo.
	 */
	protected float interpolate(final float pFrom, final float pTo) {
		final float progress = this.getProgress();
		return pFrom * (1 - progress) + pTo * progress;
	}

	protected abstract void onManagedUpdate(float pSecondsElapsed, IEntity pItem);
}
