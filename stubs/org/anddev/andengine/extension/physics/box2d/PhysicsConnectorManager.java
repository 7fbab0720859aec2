// Stand-in for the AndEngine game engine: the physics connectors of a physics world.
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

import org.anddev.andengine.entity.shape.IShape;

public class PhysicsConnectorManager extends ArrayList<PhysicsConnector> {

	/**
	 * null when no connector holds the shape.
	 */
	public PhysicsConnector findPhysicsConnectorByShape(final IShape pShape) {
		for (final PhysicsConnector connector : this) {
			if (connector.getShape() == pShape) {
				return connector;
			}
		}
		return null;
	}

	public Body findBodyByShape(final IShape pShape) {
		final PhysicsConnector connector = this.findPhysicsConnectorByShape(pShape);
		return connector == null ? null : connector.getBody();
	}

	void onUpdate() {
		for (final PhysicsConnector connector : this) {
			connector.onUpdate();
		}
	}
}
