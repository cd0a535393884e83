// Stand-in for the host (Minecraft 1.21.1): how one kind of synced entity value is copied.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
	T copy(T value);

	static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) {
		return copier::apply;
	}
}
