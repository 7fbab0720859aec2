// Stand-in for the AndEngine game engine: runs modifiers side by side; it finishes when the last
// of them does.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {

	private final IEntityModifier[] mModifiers;

	public ParallelEntityModifier(final IEntityModifier... pModifiers) {
		this.mModifiers = pModifiers;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.isFinished()) {
			return;
		}
		boolean allFinished = true;
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.onUpdate(pSecondsElapsed, pItem);
			allFinished &= modifier.isFinished();
		}
		if (allFinished) {
			this.finish(pItem);
		}
	}

	@Override
	public void reset() {
		super.reset();
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}
}
