// Stand-in for the AndEngine game engine: settings of the location sensor (a type only here).
package org.anddev.andengine.sensor.location;

public class LocationSensorOptions {
}
