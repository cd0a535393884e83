// Stand-in for the host (Minecraft 1.21.1): a ray from one point to another and which blocks stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final Block block;
	private final Fluid fluid;
	private final Entity entity;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
		this.entity = entity;
	}

	public Vec3 getFrom() {
		return from;
	}

	public Vec3 getTo() {
		return to;
	}

	/** Whether the ray stops at a block in this state (full cubes only in the stand-in). */
	public boolean stopsAt(BlockState state) {
		// Waterlogged blocks never stop an OUTLINE ray here, unlike the game.
		return block == Block.COLLIDER ? state.blocksMotion() : !state.isAir() && state.getFluidState().isEmpty();
	}

	public enum Block {
		/** Blocks with a collision box stop the ray. */
		COLLIDER,
		/** Blocks with an outline (any block but air and fluids) stop the ray. */
		OUTLINE
	}

	public enum Fluid {
		/** Fluids do not stop the ray. */
		NONE
	}
}
