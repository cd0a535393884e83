/*
 * Describes what one resolved hit does to both fighters: a damage multiplier or outright
 * cancellation, horizontal and vertical push for target and attacker, lock ticks for each side, a
 * guard-break flag, an air-refresh flag and an optional scene event. Each static factory reads
 * impulse, launchPower and lockTicks from a ReactionProfile and applies its own fixed scales and
 * floors. All fields are final, so tuned, withSceneEvent and upgradeToGuardBreak each return a new
 * instance.
 */
package net.mcreator.kagurabachicraft.combat.reaction;

import javax.annotation.Nullable;

public final class ReactionOutcome {
	private final ReactionBaseOutcome baseOutcome;
	private final float damageMultiplier;
	/**
	 * The factories that set this (deflect, parry, systemClash) also set the multiplier to 0, and
	 * tuned leaves the multiplier unscaled when it is true.
	 */
	private final boolean cancelDamage;
	private final float targetHorizontalImpulse;
	private final float targetVerticalImpulse;
	private final float attackerHorizontalImpulse;
	private final float attackerVerticalImpulse;
	private final int targetLockTicks;
	private final int attackerLockTicks;
	private final boolean breakGuard;
	private final boolean grantMajorAirRefreshAttacker;
	@Nullable
	private final ReactionSceneEvent sceneEvent;

	private ReactionOutcome(ReactionBaseOutcome baseOutcome, float damageMultiplier, boolean cancelDamage,
			float targetHorizontalImpulse, float targetVerticalImpulse, float attackerHorizontalImpulse, float attackerVerticalImpulse,
			int targetLockTicks, int attackerLockTicks, boolean breakGuard, boolean grantMajorAirRefreshAttacker,
			@Nullable ReactionSceneEvent sceneEvent) {
		this.baseOutcome = baseOutcome;
		this.damageMultiplier = damageMultiplier;
		this.cancelDamage = cancelDamage;
		this.targetHorizontalImpulse = targetHorizontalImpulse;
		this.targetVerticalImpulse = targetVerticalImpulse;
		this.attackerHorizontalImpulse = attackerHorizontalImpulse;
		this.attackerVerticalImpulse = attackerVerticalImpulse;
		this.targetLockTicks = targetLockTicks;
		this.attackerLockTicks = attackerLockTicks;
		this.breakGuard = breakGuard;
		this.grantMajorAirRefreshAttacker = grantMajorAirRefreshAttacker;
		this.sceneEvent = sceneEvent;
	}

	/**
	 * Full profile impulse sideways and 35% of launchPower upward, e.g. SWORD_LIGHT gives 0.78 and
	 * 0.35 × 0.35 ≈ 0.12; no lock, no scene.
	 */
	public static ReactionOutcome normalHit(ReactionProfile profile, float damageMultiplier) {
		return new ReactionOutcome(ReactionBaseOutcome.NORMAL_HIT, damageMultiplier, false,
				profile.impulse(), profile.launchPower() * 0.35F, 0.0F, 0.0F, 0, 0, false, false, null);
	}

	/**
	 * Lift has a floor of 0.45, so SWORD_LIGHT's launchPower 0.35 still lifts at 0.45.
	 */
	public static ReactionOutcome launch(ReactionProfile profile, @Nullable ReactionSceneEvent sceneEvent) {
		return new ReactionOutcome(ReactionBaseOutcome.LAUNCH, 1.0F, false,
				profile.impulse() * 0.80F, Math.max(0.45F, profile.launchPower()), 0.0F, 0.0F,
				profile.lockTicks(), 0, false, true, sceneEvent);
	}

	/**
	 * Lock ticks have a floor of 10, so DUAL_LIGHT's 5 become 10.
	 */
	public static ReactionOutcome carry(ReactionProfile profile, @Nullable ReactionSceneEvent sceneEvent) {
		return new ReactionOutcome(ReactionBaseOutcome.CARRY, 1.05F, false,
				profile.impulse() * 1.10F, profile.launchPower() * 0.45F, 0.0F, 0.0F,
				Math.max(10, profile.lockTicks()), 0, false, false, sceneEvent);
	}

	/**
	 * The flag picks GUARD_BREAK with multiplier 0.45 or GUARD_SLIDE with 0.62 and is stored as
	 * breakGuard; lift is a fixed 0.18 for every profile.
	 */
	public static ReactionOutcome guardSlide(ReactionProfile profile, boolean breakGuard, @Nullable ReactionSceneEvent sceneEvent) {
		return new ReactionOutcome(breakGuard ? ReactionBaseOutcome.GUARD_BREAK : ReactionBaseOutcome.GUARD_SLIDE,
				breakGuard ? 0.45F : 0.62F, false,
				profile.impulse() * 0.85F, 0.18F, 0.0F, 0.0F,
				Math.max(8, profile.lockTicks()), 0, breakGuard, false, sceneEvent);
	}

	/**
	 * Damage is cancelled and only the attacker is pushed and locked, for at least 6 ticks.
	 */
	public static ReactionOutcome deflect(ReactionProfile profile) {
		return new ReactionOutcome(ReactionBaseOutcome.DEFLECT, 0.0F, true,
				0.0F, 0.0F, profile.impulse() * 0.90F, 0.12F,
				0, Math.max(6, profile.lockTicks()), false, false, null);
	}

	public static ReactionOutcome parry(ReactionProfile profile) {
		return new ReactionOutcome(ReactionBaseOutcome.PARRY, 0.0F, true,
				0.0F, 0.0F, profile.impulse() * 1.05F, 0.18F,
				0, Math.max(10, profile.lockTicks()), false, true, null);
	}

	public static ReactionOutcome systemClash(ReactionProfile profile) {
		return systemClash(profile, null);
	}

	/**
	 * Both sides get the same values; lock ticks use integer halving with a floor of 6, so
	 * lockTicks 14 gives 7 and 10 gives 6.
	 */
	public static ReactionOutcome systemClash(ReactionProfile profile, @Nullable ReactionSceneEvent sceneEvent) {
		return new ReactionOutcome(ReactionBaseOutcome.SYSTEM_CLASH, 0.0F, true,
				profile.impulse() * 0.45F, 0.12F, profile.impulse() * 0.45F, 0.12F,
				Math.max(6, profile.lockTicks() / 2), Math.max(6, profile.lockTicks() / 2), false, true, sceneEvent);
	}

	public static ReactionOutcome partialClash(ReactionProfile profile, float damageScale) {
		return partialClash(profile, damageScale, null);
	}

	/**
	 * The caller's scale is clamped to 0.20–0.90, so 1.5 becomes 0.90 and 0.1 becomes 0.20.
	 */
	public static ReactionOutcome partialClash(ReactionProfile profile, float damageScale, @Nullable ReactionSceneEvent sceneEvent) {
		float effectiveDamageScale = Math.max(0.20F, Math.min(0.90F, damageScale));
		return new ReactionOutcome(ReactionBaseOutcome.STAGGER, effectiveDamageScale, false,
				Math.max(0.72F, profile.impulse() * 0.95F), Math.max(0.14F, profile.launchPower() * 0.38F),
				0.0F, 0.0F, Math.max(6, profile.lockTicks() / 2), 0, false, false, sceneEvent);
	}

	/**
	 * Zero or negative scales count as 1.0. Lock bonuses may be negative and each sum is clamped
	 * to 0–20, so 14 + 10 gives 20 and 6 − 10 gives 0. forceGuardBreak can set the flag but never
	 * clear it.
	 */
	public ReactionOutcome tuned(float damageScale, float impulseScale, int targetLockBonusTicks, int attackerLockBonusTicks, boolean forceGuardBreak,
			@Nullable ReactionSceneModifier scenePreset) {
		float effectiveDamageScale = damageScale <= 0.0F ? 1.0F : damageScale;
		float effectiveImpulseScale = impulseScale <= 0.0F ? 1.0F : impulseScale;
		float tunedDamageMultiplier = cancelDamage ? damageMultiplier : damageMultiplier * effectiveDamageScale;
		ReactionSceneEvent tunedScene = sceneEvent;
		// A preset only rebuilds an existing scene with the same origin, direction, radius and
		// length; otherwise the current scene is kept.
		if (sceneEvent != null && scenePreset != null && scenePreset != ReactionSceneModifier.NONE) {
			tunedScene = new ReactionSceneEvent(scenePreset, sceneEvent.origin(), sceneEvent.direction(), sceneEvent.radius(), sceneEvent.length());
		}
		return new ReactionOutcome(baseOutcome, tunedDamageMultiplier, cancelDamage,
				targetHorizontalImpulse * effectiveImpulseScale, targetVerticalImpulse * effectiveImpulseScale,
				attackerHorizontalImpulse * effectiveImpulseScale, attackerVerticalImpulse * effectiveImpulseScale,
				Math.min(20, Math.max(0, targetLockTicks + targetLockBonusTicks)),
				Math.min(20, Math.max(0, attackerLockTicks + attackerLockBonusTicks)),
				breakGuard || forceGuardBreak, grantMajorAirRefreshAttacker, tunedScene);
	}

	public ReactionOutcome withSceneEvent(@Nullable ReactionSceneEvent replacementSceneEvent) {
		return new ReactionOutcome(baseOutcome, damageMultiplier, cancelDamage,
				targetHorizontalImpulse, targetVerticalImpulse, attackerHorizontalImpulse, attackerVerticalImpulse,
				targetLockTicks, attackerLockTicks, breakGuard, grantMajorAirRefreshAttacker, replacementSceneEvent);
	}

	/**
	 * Returns a fresh guardSlide with breakGuard true, so this outcome's multiplier, impulses,
	 * locks and flags are dropped; only its scene carries over, re-preset as in tuned.
	 */
	public ReactionOutcome upgradeToGuardBreak(ReactionProfile profile, @Nullable ReactionSceneModifier scenePreset) {
		ReactionSceneEvent upgradedScene = sceneEvent;
		if (sceneEvent != null && scenePreset != null && scenePreset != ReactionSceneModifier.NONE) {
			upgradedScene = new ReactionSceneEvent(scenePreset, sceneEvent.origin(), sceneEvent.direction(), sceneEvent.radius(), sceneEvent.length());
		}
		return guardSlide(profile, true, upgradedScene);
	}

	public ReactionBaseOutcome baseOutcome() {
		return baseOutcome;
	}

	public float damageMultiplier() {
		return damageMultiplier;
	}

	public boolean cancelDamage() {
		return cancelDamage;
	}

	public float targetHorizontalImpulse() {
		return targetHorizontalImpulse;
	}

	public float targetVerticalImpulse() {
		return targetVerticalImpulse;
	}

	public float attackerHorizontalImpulse() {
		return attackerHorizontalImpulse;
	}

	public float attackerVerticalImpulse() {
		return attackerVerticalImpulse;
	}

	public int targetLockTicks() {
		return targetLockTicks;
	}

	public int attackerLockTicks() {
		return attackerLockTicks;
	}

	public boolean breakGuard() {
		return breakGuard;
	}

	public boolean grantMajorAirRefreshAttacker() {
		return grantMajorAirRefreshAttacker;
	}

	/**
	 * Null from normalHit, deflect, parry and the no-scene clash overloads; tuned never adds one.
	 */
	@Nullable
	public ReactionSceneEvent sceneEvent() {
		return sceneEvent;
	}
}
