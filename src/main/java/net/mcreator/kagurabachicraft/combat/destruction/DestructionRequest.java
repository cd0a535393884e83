/*
 * Holds the inputs of one block-destruction action: level, profile, optional attacker, origin,
 * direction, radius, length, an item-drop flag, a block-cap override and explicit candidate
 * positions. A request is created only through the nested Builder; `builder(level, profile)` fixes
 * the two required fields and any setter left uncalled keeps the Builder's default. `build()`
 * cleans the values once: it normalizes the direction, clamps radius and length to zero or above,
 * and freezes the candidates. The finished request only exposes getters and cannot be changed.
 */
package net.mcreator.kagurabachicraft.combat.destruction;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DestructionRequest {
	private final Level level;
	@Nullable private final Entity attacker;
	private final DestructionProfile profile;
	private final Vec3 origin;
	private final Vec3 direction;
	private final double radius;
	private final double length;
	private final boolean dropItems;
	private final int maxBlocksOverride;
	private final Set<BlockPos> explicitCandidates;

	private DestructionRequest(Builder builder) {
		this.level = builder.level;
		this.attacker = builder.attacker;
		this.profile = builder.profile;
		this.origin = builder.origin;
		// A squared length of at most 1e-6 (a length of at most 0.001) becomes Vec3.ZERO; any
		// longer vector is scaled to unit length, so (0,-2,0) becomes (0,-1,0).
		this.direction = builder.direction.lengthSqr() > 1.0e-6D ? builder.direction.normalize() : Vec3.ZERO;
		// Negative sizes clamp to zero, so a radius of -3 is stored as 0; the same holds for
		// length.
		this.radius = Math.max(0.0D, builder.radius);
		this.length = Math.max(0.0D, builder.length);
		this.dropItems = builder.dropItems;
		this.maxBlocksOverride = builder.maxBlocksOverride;
		// The copy keeps later builder calls from changing a built request; the LinkedHashSet
		// keeps insertion order and drops duplicates, and the wrapper rejects changes.
		this.explicitCandidates = Collections.unmodifiableSet(new LinkedHashSet<>(builder.explicitCandidates));
	}

	public static Builder builder(Level level, DestructionProfile profile) {
		return new Builder(level, profile);
	}

	public Level level() {
		return level;
	}

	@Nullable
	public Entity attacker() {
		return attacker;
	}

	public DestructionProfile profile() {
		return profile;
	}

	public Vec3 origin() {
		return origin;
	}

	public Vec3 direction() {
		return direction;
	}

	public double radius() {
		return radius;
	}

	public double length() {
		return length;
	}

	public boolean dropItems() {
		return dropItems;
	}

	public int maxBlocksOverride() {
		return maxBlocksOverride;
	}

	public Set<BlockPos> explicitCandidates() {
		return explicitCandidates;
	}

	public static final class Builder {
		private final Level level;
		private final DestructionProfile profile;
		@Nullable private Entity attacker;
		private Vec3 origin = Vec3.ZERO;
		/**
		 * Unless the caller sets one, the direction points straight down.
		 */
		private Vec3 direction = new Vec3(0.0D, -1.0D, 0.0D);
		private double radius = 0.0D;
		private double length = 0.0D;
		private boolean dropItems = false;
		private int maxBlocksOverride = 0;
		private final Set<BlockPos> explicitCandidates = new LinkedHashSet<>();

		private Builder(Level level, DestructionProfile profile) {
			this.level = level;
			this.profile = profile;
		}

		public Builder attacker(@Nullable Entity attacker) {
			this.attacker = attacker;
			return this;
		}

		public Builder origin(Vec3 origin) {
			this.origin = origin;
			return this;
		}

		public Builder direction(Vec3 direction) {
			this.direction = direction;
			return this;
		}

		public Builder radius(double radius) {
			this.radius = radius;
			return this;
		}

		public Builder length(double length) {
			this.length = length;
			return this;
		}

		public Builder dropItems(boolean dropItems) {
			this.dropItems = dropItems;
			return this;
		}

		public Builder maxBlocksOverride(int maxBlocksOverride) {
			this.maxBlocksOverride = maxBlocksOverride;
			return this;
		}

		public Builder addCandidate(BlockPos pos) {
			// `immutable()` stores a fixed position, so a mutable position the caller keeps
			// reusing cannot change entries already in the set; equal positions are kept only
			// once.
			explicitCandidates.add(pos.immutable());
			return this;
		}

		public Builder addCandidates(Collection<BlockPos> candidates) {
			for (BlockPos pos : candidates) {
				explicitCandidates.add(pos.immutable());
			}
			return this;
		}

		public DestructionRequest build() {
			return new DestructionRequest(this);
		}
	}
}
