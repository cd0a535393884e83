/*
 * Publishes combat interaction intents into an entity's persistent NBT on the server side, and
 * turns a reaction request into an interaction outcome. Each publish method writes one compound
 * under "kbc_combat_interaction_published_intent" and an absolute expiry tick under
 * "kbc_combat_interaction_published_until_tick". A new publish overwrites the previous one, so an
 * entity holds one published intent at a time. Runtime objects are kept apart, in a list whose
 * entries are tagged with a publisher key so that each publisher can replace only its own entries.
 * The NBT key names are written as string literals in several methods and have to match across
 * them.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRequest;
import net.mcreator.kagurabachicraft.combat.reaction.StylePairReactionMatrix;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class InteractionEngine {
	/**
	 * Window lengths in game ticks after the publish tick, for light and heavy attack intents. The
	 * same value sets both window_end and the stored expiry tick.
	 */
	private static final int LIGHT_INTENT_TICKS = 7;
	private static final int HEAVY_INTENT_TICKS = 10;
	/**
	 * These keys appear only in runtime-object tags. The publisher key is the field
	 * replacePublishedRuntimeObjects matches on to decide which entries to drop.
	 */
	private static final String RUNTIME_OBJECT_PUBLISHER = "publisher";
	private static final String RUNTIME_OBJECT_ID = "runtime_object_id";
	private static final String RUNTIME_OBJECT_ORIGIN_X = "origin_x";
	private static final String RUNTIME_OBJECT_ORIGIN_Y = "origin_y";
	private static final String RUNTIME_OBJECT_ORIGIN_Z = "origin_z";
	private static final String RUNTIME_OBJECT_DIRECTION_X = "direction_x";
	private static final String RUNTIME_OBJECT_DIRECTION_Y = "direction_y";
	private static final String RUNTIME_OBJECT_DIRECTION_Z = "direction_z";

	private InteractionEngine() {}

	/**
	 * Collects the cluster using the attacker profile and calls the resolver only when the cluster
	 * exists and reports an interaction. Otherwise it returns a pass-through result that still
	 * carries the cluster, which may be null.
	 */
	public static InteractionResolution resolve(ReactionRequest request, ReactionProfile attackerProfile, ReactionProfile defenderProfile, StylePairReactionMatrix.Rule pairRule) {
		InteractionCluster cluster = InteractionCollector.collect(request, attackerProfile);
		if (cluster == null || !cluster.hasInteraction())
			return new InteractionResolution(cluster, InteractionResult.passThrough());
		return new InteractionResolution(cluster, InteractionResolver.resolve(cluster, attackerProfile, defenderProfile, pairRule));
	}

	/**
	 * Does nothing for a null entity or on a client level. It starts from AttackData's base
	 * interaction data and then stamps the window. Example: a light publish at game tick 100 gives
	 * window 99..107 and expiry 107, while a heavy publish gives 99..110. Because the window opens
	 * one tick before now, the publish tick lies strictly inside it.
	 */
	public static void publishLivingAttackIntent(LivingEntity entity, @Nullable String attackId, boolean heavy) {
		if (entity == null || entity.level().isClientSide())
			return;
		CompoundTag published = AttackData.buildInteractionData(entity, attackId, null);
		long now = entity.level().getGameTime();
		// A null attack id is stored as an empty string rather than being passed into the tag.
		published.putString("attack_id", attackId == null ? "" : attackId);
		published.putLong("window_start", now - 1L);
		published.putLong("window_end", now + (heavy ? HEAVY_INTENT_TICKS : LIGHT_INTENT_TICKS));
		// Only heavy intents set a profile id here, chosen from the detected style with the heavy
		// flag. Light intents keep whatever the base data already holds.
		if (heavy)
			published.putString("profile_id", InteractionProfiles.forStyle(CombatStyleDetector.detectStyle(entity), true).name());
		// This replaces any earlier published intent on the entity. The expiry is stored beside it
		// as an absolute game tick.
		entity.getPersistentData().put("kbc_combat_interaction_published_intent", published);
		entity.getPersistentData().putLong("kbc_combat_interaction_published_until_tick", now + (heavy ? HEAVY_INTENT_TICKS : LIGHT_INTENT_TICKS));
	}

	/**
	 * Convenience overload that copies every tuning value from the registered profile and then
	 * delegates. The profile's sceneWeight goes in as the scene bias. The caller still supplies
	 * the shape, verbs and duration.
	 */
	public static void publishCustomIntent(LivingEntity entity, @Nullable String attackId, InteractionProfileId profileId, InteractionIntentShape shape, Set<InteractionVerb> verbs, int durationTicks) {
		InteractionProfile profile = InteractionProfiles.get(profileId);
		publishCustomIntent(entity, attackId, profileId, shape,
				profile.power(), profile.integrity(), profile.redirectability(), profile.splitBias(), profile.clinchBias(), profile.pinBias(), profile.carryStrength(), profile.guardPressure(), profile.shearPower(), profile.priorityBand(),
				profile.sceneWeight(), profile.scenePreset(), verbs, durationTicks);
	}

	/**
	 * Builds the whole tag from explicit values instead of from AttackData base data. The duration
	 * is clamped to at least one tick: a duration of 0 or less at tick 100 gives window 99..101
	 * and expiry 101. The style is always re-detected from the entity, not taken from the
	 * arguments.
	 */
	public static void publishCustomIntent(LivingEntity entity, @Nullable String attackId, InteractionProfileId profileId, InteractionIntentShape shape,
			float power, float integrity, float redirectability, float splitBias, float clinchBias, float pinBias, float carryStrength, float guardPressure, float shearPower, int priorityBand,
			float sceneBias, InteractionSceneType scenePreset, Set<InteractionVerb> verbs, int durationTicks) {
		if (entity == null || entity.level().isClientSide())
			return;
		// Here the profile is used only for the fallback verb list below.
		InteractionProfile profile = InteractionProfiles.get(profileId);
		long now = entity.level().getGameTime();
		CompoundTag published = new CompoundTag();
		published.putString("attack_id", attackId == null ? "" : attackId);
		published.putString("profile_id", profileId.name());
		published.putLong("window_start", now - 1L);
		published.putLong("window_end", now + Math.max(1, durationTicks));
		published.putString("shape_kind", shape.kind().name());
		published.putDouble("radius", shape.radius());
		published.putDouble("length", shape.length());
		published.putFloat("power", power);
		published.putFloat("integrity", integrity);
		published.putFloat("redirectability", redirectability);
		published.putFloat("split_bias", splitBias);
		published.putFloat("clinch_bias", clinchBias);
		published.putFloat("pin_bias", pinBias);
		published.putFloat("carry_strength", carryStrength);
		published.putFloat("guard_pressure", guardPressure);
		published.putFloat("shear_power", shearPower);
		published.putInt("priority_band", priorityBand);
		published.putFloat("scene_bias", sceneBias);
		published.putString("scene_preset", scenePreset.name());
		published.putString("style", CombatStyleDetector.detectStyle(entity).name());
		ListTag rawVerbs = new ListTag();
		// A null or empty verb set falls back to the profile's own verbs.
		for (InteractionVerb verb : verbs == null || verbs.isEmpty() ? profile.verbs() : verbs)
			rawVerbs.add(StringTag.valueOf(verb.name()));
		published.put("verbs", rawVerbs);
		entity.getPersistentData().put("kbc_combat_interaction_published_intent", published);
		entity.getPersistentData().putLong("kbc_combat_interaction_published_until_tick", now + Math.max(1, durationTicks));
	}

	/**
	 * Publishes a short guard or parry window built from the style's non-heavy profile, with
	 * values shifted toward defence. It writes the same keys as publishCustomIntent but on top of
	 * AttackData base data.
	 */
	public static void publishDefensiveIntent(LivingEntity entity, boolean parryReady) {
		if (entity == null || entity.level().isClientSide())
			return;
		CombatStyleDetector.CombatStyle style = CombatStyleDetector.detectStyle(entity);
		InteractionProfileId profileId = InteractionProfiles.forStyle(style, false);
		InteractionProfile profile = InteractionProfiles.get(profileId);
		CompoundTag published = AttackData.buildInteractionData(entity, "defensive_guard", null);
		long now = entity.level().getGameTime();
		// The verbs are copied so that adding to them leaves the profile's set untouched.
		// EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the
		// profile's verbs must not be such a set.
		EnumSet<InteractionVerb> verbs = EnumSet.copyOf(profile.verbs());
		verbs.add(InteractionVerb.DEFLECT);
		verbs.add(InteractionVerb.FIELD);
		verbs.add(InteractionVerb.ANCHOR);
		verbs.add(InteractionVerb.ABSORB);
		verbs.add(InteractionVerb.REDIRECTABLE);
		// Only a hand style or an open parry window gains the clinch verb.
		if (style == CombatStyleDetector.CombatStyle.HAND || parryReady)
			verbs.add(InteractionVerb.CLINCH_CAPABLE);
		published.putString("attack_id", parryReady ? "defensive_parry_window" : "defensive_guard");
		published.putString("profile_id", profileId.name());
		published.putLong("window_start", now - 1L);
		// A parry lasts 4 ticks past now and a guard lasts 2. Example: a parry at tick 200 gives
		// window 199..204 and expiry 204.
		published.putLong("window_end", now + (parryReady ? 4L : 2L));
		published.putString("shape_kind", InteractionIntentShape.Kind.FIELD.name());
		// The shape is always written as FIELD. The radius is at least 1.0. The length is 70% of
		// the profile's default but never below 1.6: a default of 4.0 gives 2.8, and a default of
		// 2.0 gives 1.4, which is raised to 1.6.
		published.putDouble("radius", Math.max(1.0D, profile.defaultShape().radius()));
		published.putDouble("length", Math.max(1.6D, profile.defaultShape().length() * 0.7D));
		// A parry raises power by 5% and a guard lowers it by 10%. Integrity, redirectability and
		// guard pressure get flat additions, while the split, pin, carry, shear and scene values
		// are scaled down.
		published.putFloat("power", profile.power() * (parryReady ? 1.05F : 0.9F));
		published.putFloat("integrity", profile.integrity() + (parryReady ? 0.25F : 0.15F));
		published.putFloat("redirectability", profile.redirectability() + 0.35F);
		published.putFloat("split_bias", profile.splitBias() * 0.5F);
		// A hand style gets a clinch bias of at least 1.0 and other styles at least 0.35. A higher
		// profile value is kept.
		published.putFloat("clinch_bias", Math.max(profile.clinchBias(), style == CombatStyleDetector.CombatStyle.HAND ? 1.0F : 0.35F));
		published.putFloat("pin_bias", profile.pinBias() * 0.5F);
		published.putFloat("carry_strength", profile.carryStrength() * 0.45F);
		published.putFloat("guard_pressure", profile.guardPressure() + 0.25F);
		published.putFloat("shear_power", profile.shearPower() * 0.55F);
		// The band is at least 2 for a parry and 1 for a guard. A higher profile band wins.
		published.putInt("priority_band", Math.max(profile.priorityBand(), parryReady ? 2 : 1));
		published.putFloat("scene_bias", profile.sceneWeight() * 0.55F);
		published.putString("scene_preset", profile.scenePreset().name());
		published.putString("style", style.name());
		ListTag rawVerbs = new ListTag();
		for (InteractionVerb verb : verbs)
			rawVerbs.add(StringTag.valueOf(verb.name()));
		published.put("verbs", rawVerbs);
		entity.getPersistentData().put("kbc_combat_interaction_published_intent", published);
		entity.getPersistentData().putLong("kbc_combat_interaction_published_until_tick", now + (parryReady ? 4L : 2L));
	}

	/**
	 * Removes both the intent and its expiry. Unlike the publish methods, it has no client-side
	 * check.
	 */
	public static void clearPublishedIntent(LivingEntity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().remove("kbc_combat_interaction_published_intent");
		entity.getPersistentData().remove("kbc_combat_interaction_published_until_tick");
	}

	/**
	 * Keeps copies of every entry from other publishers, then appends copies of the new non-null,
	 * non-empty tags. Each new tag is stamped with the publisher key, which writes into the
	 * caller's tag before the copy, so a later call can find and drop it. A null list acts like an
	 * empty one and just removes this publisher's entries. If nothing remains, the list key is
	 * deleted. A null owner, a client level, or a null or blank key makes the method do nothing.
	 */
	public static void replacePublishedRuntimeObjects(LivingEntity owner, String publisherKey, List<CompoundTag> runtimeObjects) {
		if (owner == null || owner.level().isClientSide() || publisherKey == null || publisherKey.isBlank())
			return;
		CompoundTag nbt = owner.getPersistentData();
		// A missing key yields an empty list, so the first publish takes the same path as later
		// ones.
		ListTag existing = nbt.getList("kbc_combat_interaction_runtime_objects", Tag.TAG_COMPOUND);
		ListTag updated = new ListTag();
		for (int i = 0; i < existing.size(); i++) {
			CompoundTag runtimeTag = existing.getCompound(i);
			if (!publisherKey.equals(runtimeTag.getString(RUNTIME_OBJECT_PUBLISHER)))
				updated.add(runtimeTag.copy());
		}
		if (runtimeObjects != null) {
			for (CompoundTag runtimeTag : runtimeObjects) {
				if (runtimeTag == null || runtimeTag.isEmpty())
					continue;
				runtimeTag.putString(RUNTIME_OBJECT_PUBLISHER, publisherKey);
				updated.add(runtimeTag.copy());
			}
		}
		if (updated.isEmpty())
			nbt.remove("kbc_combat_interaction_runtime_objects");
		else
			nbt.put("kbc_combat_interaction_runtime_objects", updated);
	}

	/**
	 * An empty replacement list drops only this publisher's entries and leaves every other entry
	 * in place.
	 */
	public static void clearPublishedRuntimeObjects(LivingEntity owner, String publisherKey) {
		replacePublishedRuntimeObjects(owner, publisherKey, List.of());
	}

	/**
	 * Returns a standalone runtime-object tag without storing it; callers hand it to
	 * replacePublishedRuntimeObjects. The start and end ticks are absolute and written as given,
	 * with no clamping. Null publisher, object and attack ids become empty strings. The verbs must
	 * be non-null here, since unlike publishCustomIntent there is no fallback.
	 */
	public static CompoundTag buildRuntimeObjectIntent(String publisherKey, String runtimeObjectId, @Nullable String attackId, InteractionProfileId profileId, CombatStyleDetector.CombatStyle style,
			InteractionIntentShape shape, float power, float integrity, float redirectability, float splitBias, float clinchBias, float pinBias, float carryStrength, float guardPressure, float shearPower,
			int priorityBand, float sceneBias, InteractionSceneType scenePreset, Set<InteractionVerb> verbs, Vec3 origin, Vec3 direction, long startTick, long endTick) {
		CompoundTag runtimeTag = new CompoundTag();
		runtimeTag.putString(RUNTIME_OBJECT_PUBLISHER, publisherKey == null ? "" : publisherKey);
		runtimeTag.putString(RUNTIME_OBJECT_ID, runtimeObjectId == null ? "" : runtimeObjectId);
		runtimeTag.putString("attack_id", attackId == null ? "" : attackId);
		runtimeTag.putString("profile_id", profileId.name());
		runtimeTag.putString("style", style.name());
		runtimeTag.putString("shape_kind", shape.kind().name());
		runtimeTag.putDouble("radius", shape.radius());
		runtimeTag.putDouble("length", shape.length());
		runtimeTag.putFloat("power", power);
		runtimeTag.putFloat("integrity", integrity);
		runtimeTag.putFloat("redirectability", redirectability);
		runtimeTag.putFloat("split_bias", splitBias);
		runtimeTag.putFloat("clinch_bias", clinchBias);
		runtimeTag.putFloat("pin_bias", pinBias);
		runtimeTag.putFloat("carry_strength", carryStrength);
		runtimeTag.putFloat("guard_pressure", guardPressure);
		runtimeTag.putFloat("shear_power", shearPower);
		runtimeTag.putInt("priority_band", priorityBand);
		runtimeTag.putFloat("scene_bias", sceneBias);
		runtimeTag.putString("scene_preset", scenePreset.name());
		runtimeTag.putLong("window_start", startTick);
		runtimeTag.putLong("window_end", endTick);
		runtimeTag.putDouble(RUNTIME_OBJECT_ORIGIN_X, origin.x);
		runtimeTag.putDouble(RUNTIME_OBJECT_ORIGIN_Y, origin.y);
		runtimeTag.putDouble(RUNTIME_OBJECT_ORIGIN_Z, origin.z);
		runtimeTag.putDouble(RUNTIME_OBJECT_DIRECTION_X, direction.x);
		runtimeTag.putDouble(RUNTIME_OBJECT_DIRECTION_Y, direction.y);
		runtimeTag.putDouble(RUNTIME_OBJECT_DIRECTION_Z, direction.z);
		ListTag rawVerbs = new ListTag();
		for (InteractionVerb verb : verbs)
			rawVerbs.add(StringTag.valueOf(verb.name()));
		runtimeTag.put("verbs", rawVerbs);
		return runtimeTag;
	}

	/**
	 * Overload that fills the shape and all tuning values from the registered profile, with
	 * sceneWeight used as the scene bias.
	 */
	public static CompoundTag buildRuntimeObjectIntent(String publisherKey, String runtimeObjectId, @Nullable String attackId, InteractionProfileId profileId, CombatStyleDetector.CombatStyle style,
			Set<InteractionVerb> verbs, Vec3 origin, Vec3 direction, long startTick, long endTick) {
		InteractionProfile profile = InteractionProfiles.get(profileId);
		return buildRuntimeObjectIntent(publisherKey, runtimeObjectId, attackId, profileId, style,
				profile.defaultShape(), profile.power(), profile.integrity(), profile.redirectability(), profile.splitBias(), profile.clinchBias(), profile.pinBias(), profile.carryStrength(), profile.guardPressure(), profile.shearPower(),
				profile.priorityBand(), profile.sceneWeight(), profile.scenePreset(), verbs, origin, direction, startTick, endTick);
	}
}
