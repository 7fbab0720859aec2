// Stand-in for the AndEngine game engine: the finished state that every entity modifier keeps.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {

	private boolean mFinished;

	public boolean isFinished() {
		return this.mFinished;
	}

	public void reset() {
		this.mFinished = false;
	}

	protected void finish(final IEntity pItem) {
		this.mFinished = true;
		this.onModifierFinished(pItem);
	}

	/**
	 * Called once, on the step that finishes the modifier.
	 */
	protected void onModifierFinished(final IEntity pItem) {
	}
}
