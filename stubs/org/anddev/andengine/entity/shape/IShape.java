// Stand-in for the AndEngine game engine: an entity with a size. The position is its top left
// corner, and it is scaled and rotated about its centre.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;

public interface IShape extends IEntity {

	float getWidth();

	float getHeight();

	float getWidthScaled();

	float getHeightScaled();
}
