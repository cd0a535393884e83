// Stand-in for the host (Minecraft 1.21.1): rotation axes giving joml quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
	Axis XP = a -> new Quaternionf().rotationX(a);
	Axis YP = a -> new Quaternionf().rotationY(a);
	Axis ZP = a -> new Quaternionf().rotationZ(a);

	Quaternionf rotation(float radians);

	default Quaternionf rotationDegrees(float degrees) {
		return rotation(degrees * (float) (Math.PI / 180.0));
	}
}
