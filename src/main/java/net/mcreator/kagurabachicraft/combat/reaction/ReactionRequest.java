/*
 * Carries everything about one incoming hit that the reaction code reads: who is hit, the optional
 * attacker, the damage source and amount, a caller-supplied time value, an optional attack id and
 * the target's guard state. All fields are final and set once in the constructor.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ReactionRequest {
	private final LivingEntity target;
	@Nullable
	private final LivingEntity attacker;
	private final DamageSource source;
	private final float incomingDamage;
	private final long now;
	@Nullable
	private final String attackId;
	/**
	 * Three independent flags: blocking right now, able to block, able to parry; nothing here
	 * checks that they agree.
	 */
	private final boolean targetBlocking;
	private final boolean targetCanBlock;
	private final boolean targetCanParry;

	public ReactionRequest(LivingEntity target, @Nullable LivingEntity attacker, DamageSource source, float incomingDamage, long now,
			@Nullable String attackId, boolean targetBlocking, boolean targetCanBlock, boolean targetCanParry) {
		this.target = target;
		this.attacker = attacker;
		this.source = source;
		this.incomingDamage = incomingDamage;
		this.now = now;
		this.attackId = attackId;
		this.targetBlocking = targetBlocking;
		this.targetCanBlock = targetCanBlock;
		this.targetCanParry = targetCanParry;
	}

	public LivingEntity target() {
		return target;
	}

	@Nullable
	public LivingEntity attacker() {
		return attacker;
	}

	public DamageSource source() {
		return source;
	}

	public float incomingDamage() {
		return incomingDamage;
	}

	public long now() {
		return now;
	}

	@Nullable
	public String attackId() {
		return attackId;
	}

	public boolean targetBlocking() {
		return targetBlocking;
	}

	public boolean targetCanBlock() {
		return targetCanBlock;
	}

	public boolean targetCanParry() {
		return targetCanParry;
	}
}
