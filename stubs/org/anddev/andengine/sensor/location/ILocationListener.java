// Stand-in for the AndEngine game engine: a listener of the location sensor (a type only here).
package org.anddev.andengine.sensor.location;

public interface ILocationListener {
}
