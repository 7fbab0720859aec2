// Stand-in for the AndEngine game engine: makes Box2D bodies for shapes, in metres of the
// physics world.
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.shape.IShape;

public class PhysicsFactory {

	/**
	 * Every body is built at the default ratio; AndEngine's PhysicsFactory also has overloads that
	 * take a ratio.
	 */
	private static final float RATIO = PhysicsWorld.PIXEL_TO_METER_RATIO_DEFAULT;

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity,
			final float pFriction) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		return fixtureDef;
	}

	/**
	 * A static body holding an edge from the line's start to its end.
	 */
	public static Body createLineBody(final PhysicsWorld pPhysicsWorld, final Line pLine,
			final FixtureDef pFixtureDef) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.StaticBody;
		final EdgeShape edge = new EdgeShape();
		edge.set(pLine.getX() / RATIO, pLine.getY() / RATIO,
				(pLine.getX() + pLine.getWidth()) / RATIO, (pLine.getY() + pLine.getHeight()) / RATIO);
		return createBody(pPhysicsWorld, bodyDef, edge, pFixtureDef);
	}

	/**
	 * A box of the shape's scaled size, centred and turned as the shape is.
	 */
	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IShape pShape,
			final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final PolygonShape box = new PolygonShape();
		box.setAsBox(pShape.getWidthScaled() / 2 / RATIO, pShape.getHeightScaled() / 2 / RATIO);
		return createBody(pPhysicsWorld, bodyDefAtCentre(pShape, pBodyType), box, pFixtureDef);
	}

	/**
	 * A circle as wide as the shape's scaled width, centred on the shape.
	 */
	public static Body createCircleBody(final PhysicsWorld pPhysicsWorld, final IShape pShape,
			final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final CircleShape circle = new CircleShape();
		circle.setRadius(pShape.getWidthScaled() / 2 / RATIO);
		return createBody(pPhysicsWorld, bodyDefAtCentre(pShape, pBodyType), circle, pFixtureDef);
	}

	private static BodyDef bodyDefAtCentre(final IShape pShape, final BodyType pBodyType) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set((pShape.getX() + pShape.getWidth() / 2) / RATIO,
				(pShape.getY() + pShape.getHeight() / 2) / RATIO);
		bodyDef.angle = (float) Math.toRadians(pShape.getRotation());
		return bodyDef;
	}

	/**
	 * The fixture definition is shared between bodies, so its shape is set for this body only.
	 */
	private static Body createBody(final PhysicsWorld pPhysicsWorld, final BodyDef pBodyDef,
			final Shape pShape, final FixtureDef pFixtureDef) {
		final Body body = pPhysicsWorld.createBody(pBodyDef);
		pFixtureDef.shape = pShape;
		body.createFixture(pFixtureDef);
		pFixtureDef.shape = null;
		pShape.dispose();
		return body;
	}
}
