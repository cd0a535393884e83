/*
 * Builds an InteractionCluster for one reaction request by gathering every intent that may contest
 * the attacker's hit. The primary intent comes first, then an intent for a defender who attacked
 * within the last few ticks, then runtime objects published in the persistent data of attacker and
 * target, and last the nearby entities and their objects found in a box around the primary. Every
 * addition goes through maybeAdd, so duplicates are dropped and the list stops at six entries.
 * Intents are decoded from NBT compounds, and each missing or wrongly typed field falls back to
 * the default of its InteractionProfile.
 */
package net.mcreator.kagurabachicraft.combat.interaction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.mcreator.kagurabachicraft.combat.CombatStyleDetector;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionProfile;
import net.mcreator.kagurabachicraft.combat.reaction.ReactionRequest;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class InteractionCollector {

    /**
     * Cap on the whole participant list, primary included, so at most five other intents join;
     * each loop checks it after every add and stops early.
     */
    private static final int MAX_PARTICIPANTS = 6;
    /**
     * Added to the primary's reach to size the entity scan box in collect.
     */
    private static final double EXTRA_SCAN_RADIUS = 5.0;
    /**
     * Ticks since the defender's recorded last attack tick within which a defender intent is
     * built; with the last attack at 100, tick 106 passes and tick 107 returns null.
     */
    private static final long MELEE_SYNTHETIC_WINDOW = 6L;

    private InteractionCollector() {
    }

    /**
     * Fill order decides who gets the limited places: primary, defender, the attacker's runtime
     * objects, the target's runtime objects, then world candidates sorted by band, power and
     * distance. Earlier sources win when the cap is reached, and later duplicates of them are
     * discarded.
     */
    public static InteractionCluster collect(ReactionRequest request, ReactionProfile profile) {
        InteractionIntent primary = createPrimaryIntent(request);
        List<InteractionIntent> participants = new ArrayList<>();
        participants.add(primary);

        // May be null when the defender has not attacked recently; maybeAdd ignores null.
        maybeAdd(participants, createSyntheticDefenderIntent(request));
        for (InteractionIntent runtimeObject : collectPublishedRuntimeObjectIntents(request.attacker(), request.now(), primary, request.target())) {
            maybeAdd(participants, runtimeObject);
            if (participants.size() >= MAX_PARTICIPANTS) {
                break;
            }
        }
        // The target's objects are skipped entirely when the attacker's objects already filled the
        // list.
        if (participants.size() < MAX_PARTICIPANTS) {
            for (InteractionIntent runtimeObject : collectPublishedRuntimeObjectIntents(request.target(), request.now(), primary, request.target())) {
                maybeAdd(participants, runtimeObject);
                if (participants.size() >= MAX_PARTICIPANTS) {
                    break;
                }
            }
        }

        // Reach is the longer of the shape length and the diameter, plus the extra margin; a shape
        // of length 3 and radius 1 gives max(3, 2) + 5 = 8.
        double scanRadius = Math.max(primary.shape().length(), primary.shape().radius() * 2.0) + EXTRA_SCAN_RADIUS;
        // The box spans the primary's origin to its focus point and grows by the scan radius on
        // every side.
        AABB box = new AABB(primary.origin(), primary.focusPoint()).inflate(scanRadius);
        List<InteractionIntent> candidates = new ArrayList<>();
        for (Entity entity : request.target().level().getEntities(null, box)) {
            // Attacker, target and the damage source's direct entity are skipped before either
            // branch below, so their runtime objects are also not read again here.
            if (entity == request.attacker() || entity == request.target() || entity == request.source().getDirectEntity()) {
                continue;
            }
            InteractionIntent candidate = createCandidateIntent(entity, request.now());
            // A world candidate must be active now, overlap the primary and not be friendly to
            // either side before it can compete.
            if (candidate != null && candidate.isActiveAt(request.now()) && intersects(primary, candidate)) {
                if (!shouldIgnoreFriendly(primary, request.target(), candidate)) {
                    candidates.add(candidate);
                }
            }
            // Runtime objects of any living entity in the box are read even when that entity's own
            // intent was null or rejected; filtering for them happens inside
            // collectPublishedRuntimeObjectIntents.
            if (entity instanceof LivingEntity living) {
                for (InteractionIntent runtimeObject : collectPublishedRuntimeObjectIntents(living, request.now(), primary, request.target())) {
                    candidates.add(runtimeObject);
                }
            }
        }

        // Highest priority band first, then strongest, then closest to the primary focus point.
        candidates.sort(Comparator
                .comparingInt(InteractionIntent::priorityBand).reversed()
                .thenComparing(Comparator.comparingDouble(InteractionIntent::power).reversed())
                .thenComparingDouble(candidate -> candidate.focusPoint().distanceToSqr(primary.focusPoint())));

        // Candidates are taken in sorted order, so on overflow the weakest and farthest are the
        // ones left out.
        for (InteractionIntent candidate : candidates) {
            maybeAdd(participants, candidate);
            if (participants.size() >= MAX_PARTICIPANTS) {
                break;
            }
        }
        // The cluster is flagged when any participant, not only the primary, was built by style
        // inference.
        boolean fallbackInferenceUsed = participants.stream().anyMatch(InteractionIntent::fallbackInferenceUsed);
        // List.copyOf hands the cluster an unmodifiable list, so later changes to the local list
        // cannot reach it.
        return new InteractionCluster(primary, List.copyOf(participants), fallbackInferenceUsed);
    }

    /**
     * Null is a normal outcome of the intent builders and is ignored; every other candidate is
     * compared against all current participants, at most six.
     */
    private static void maybeAdd(List<InteractionIntent> participants, @Nullable InteractionIntent candidate) {
        if (candidate == null) {
            return;
        }
        boolean duplicate = participants.stream().anyMatch(existing -> isDuplicate(existing, candidate));
        if (!duplicate) {
            participants.add(candidate);
        }
    }

    /**
     * Three rules make two intents the same: one shared source entity; an equal publisher key and
     * runtime object id; or one owner where both intents are sourced from that owner itself and
     * carry no runtime id. The last rule compares source to owner by reference.
     */
    private static boolean isDuplicate(InteractionIntent first, InteractionIntent second) {
        if (first.sourceEntity() != null && second.sourceEntity() != null && first.sourceEntity().is(second.sourceEntity())) {
            return true;
        }
        if (first.runtimePublisherKey() != null
                && second.runtimePublisherKey() != null
                && first.runtimeObjectId() != null
                && second.runtimeObjectId() != null
                && first.runtimePublisherKey().equals(second.runtimePublisherKey())
                && first.runtimeObjectId().equals(second.runtimeObjectId())) {
            return true;
        }
        return first.owner() != null
                && second.owner() != null
                && first.owner().is(second.owner())
                && first.sourceEntity() == first.owner()
                && second.sourceEntity() == second.owner()
                && first.runtimeObjectId() == null
                && second.runtimeObjectId() == null;
    }

    /**
     * Ownerless candidates are never ignored. A candidate is dropped when its owner is the
     * primary's owner or allied to it, or when it is allied to the defender without being the
     * defender.
     */
    private static boolean shouldIgnoreFriendly(InteractionIntent primary, LivingEntity defender, InteractionIntent candidate) {
        if (candidate.owner() == null) {
            return false;
        }
        // Candidates owned by the attacker or its allies are dropped so they never contest its
        // hit. The attacker's own published objects do not pass through this check.
        if (primary.owner() != null && (candidate.owner().is(primary.owner()) || candidate.owner().isAlliedTo(primary.owner()))) {
            return true;
        }
        // The defender's own intents stay so it can contest the hit; only the defender's allies
        // are dropped.
        return !candidate.owner().is(defender) && candidate.owner().isAlliedTo(defender);
    }

    /**
     * With no attacker the primary is a generic body intent placed on the target (radius 0.8,
     * length 2.0, power 1.0, verbs DEFLECT and REDIRECTABLE, window now-1 to now+4). Otherwise it
     * is decoded from the attacker's interaction data with inference allowed.
     */
    private static InteractionIntent createPrimaryIntent(ReactionRequest request) {
        LivingEntity attacker = request.attacker();
        CompoundTag interaction = AttackData.getInteractionData(request.source());
        // A null id becomes empty, which also turns off power inference in fromInteractionTag.
        String attackId = request.attackId() == null ? "" : request.attackId();
        if (attacker == null) {
            InteractionProfile profile = InteractionProfiles.get(InteractionProfileId.GENERIC);
            return new InteractionIntent(
                    request.target(),
                    request.target(),
                    attackId,
                    CombatStyleDetector.detectStyle(request.target()),
                    InteractionProfileId.GENERIC,
                    InteractionIntentShape.body(0.8, 2.0),
                    1.0F,
                    profile.integrity(),
                    profile.redirectability(),
                    profile.splitBias(),
                    profile.clinchBias(),
                    profile.pinBias(),
                    profile.carryStrength(),
                    profile.guardPressure(),
                    profile.shearPower(),
                    profile.priorityBand(),
                    profile.sceneWeight(),
                    profile.scenePreset(),
                    false,
                    java.util.Set.copyOf(EnumSet.of(InteractionVerb.DEFLECT, InteractionVerb.REDIRECTABLE)),
                    request.target().position(),
                    request.target().getLookAngle(),
                    request.now() - 1L,
                    request.now() + 4L,
                    null,
                    null
            );
        }
        // Passing allowInference as true marks a style-built fallback as inferred when the tag is
        // empty, and lets a non-blank attack id raise the tag's power.
        return fromInteractionTag(attacker, attacker, attackId, request.now(), interaction, true, false);
    }

    /**
     * Decodes each compound in the owner's published list and keeps those that are active, overlap
     * the primary and pass the friendly rule. A null owner or an empty list yields an empty
     * immutable list.
     */
    private static List<InteractionIntent> collectPublishedRuntimeObjectIntents(
            @Nullable LivingEntity owner,
            long now,
            InteractionIntent primary,
            LivingEntity defender
    ) {
        if (owner == null) {
            return List.of();
        }
        // A missing key or a list of another element type reads as an empty list, so this returns
        // early.
        ListTag values = owner.getPersistentData().getList("kbc_combat_interaction_runtime_objects", Tag.TAG_COMPOUND);
        if (values.isEmpty()) {
            return List.of();
        }
        List<InteractionIntent> results = new ArrayList<>();
        for (int index = 0; index < values.size(); index++) {
            InteractionIntent candidate = fromRuntimeObjectTag(owner, values.getCompound(index), now);
            // Runtime objects must be active now, overlap the primary and, unless published by the
            // primary's owner, not be friendly. Otherwise they are never added.
            if (candidate != null && candidate.isActiveAt(now) && intersects(primary, candidate)
                    && (owner == primary.owner() || !shouldIgnoreFriendly(primary, defender, candidate))) {
                results.add(candidate);
            }
        }
        return results;
    }

    @Nullable
    private static InteractionIntent createSyntheticDefenderIntent(ReactionRequest request) {
        LivingEntity defender = request.target();
        CompoundTag data = defender.getPersistentData();
        // A missing key reads as 0, so a defender that never attacked is rejected from tick 7
        // onward.
        long lastAttackTick = data.getLong("kbc_combat_last_attack_tick");
        if (request.now() - lastAttackTick > MELEE_SYNTHETIC_WINDOW) {
            return null;
        }
        CompoundTag interaction = data.getCompound("kbc_combat_interaction_published_intent");
        long expiresAt = data.getLong("kbc_combat_interaction_published_until_tick");
        // Using >= keeps the published intent valid on its expiry tick itself.
        if (!interaction.isEmpty() && expiresAt >= request.now()) {
            return fromInteractionTag(defender, defender, interaction.getString("attack_id"), request.now(), interaction, false, false);
        }
        // No attack id and no charge are known here, so the uncharged profile for the detected
        // style is used.
        return buildStyleIntent(defender, "", false, request.now(), 6, true);
    }

    @Nullable
    private static InteractionIntent createCandidateIntent(Entity entity, long now) {
        if (entity instanceof InteractionIntentProvider provider) {
            InteractionIntent intent = provider.createInteractionIntent();
            if (intent != null && intent.isActiveAt(now)) {
                return intent;
            }
        }
        if (entity instanceof LivingEntity living) {
            CompoundTag data = living.getPersistentData();
            long expiresAt = data.getLong("kbc_combat_interaction_published_until_tick");
            // A missing expiry reads as 0, so entities that never published anything are skipped
            // here.
            if (expiresAt < now) {
                return null;
            }
            CompoundTag interaction = data.getCompound("kbc_combat_interaction_published_intent");
            if (interaction.isEmpty()) {
                return null;
            }
            return fromInteractionTag(living, living, interaction.getString("attack_id"), now, interaction, false, false);
        }
        return null;
    }

    /**
     * Infers an intent from the entity's detected combat style alone: profile defaults for every
     * value, origin at the eyes, and a window from now-1 to now+lifeTicks. It carries no runtime
     * publisher or object id.
     */
    private static InteractionIntent buildStyleIntent(
            LivingEntity entity,
            String attackId,
            boolean charged,
            long now,
            int lifeTicks,
            boolean fallbackInferenceUsed
    ) {
        InteractionProfileId profileId = InteractionProfiles.forStyle(CombatStyleDetector.detectStyle(entity), charged);
        InteractionProfile profile = InteractionProfiles.get(profileId);
        // The 1.0E-6 threshold avoids normalizing a zero look vector; +Z is used instead.
        Vec3 direction = entity.getLookAngle().lengthSqr() > 1.0E-6 ? entity.getLookAngle().normalize() : new Vec3(0.0, 0.0, 1.0);
        return new InteractionIntent(
                entity,
                entity,
                attackId == null ? "" : attackId,
                CombatStyleDetector.detectStyle(entity),
                profileId,
                profile.defaultShape(),
                profile.power(),
                profile.integrity(),
                profile.redirectability(),
                profile.splitBias(),
                profile.clinchBias(),
                profile.pinBias(),
                profile.carryStrength(),
                profile.guardPressure(),
                profile.shearPower(),
                profile.priorityBand(),
                profile.sceneWeight(),
                profile.scenePreset(),
                fallbackInferenceUsed,
                profile.verbs(),
                entity.getEyePosition(),
                direction,
                now - 1L,
                now + lifeTicks,
                null,
                null
        );
    }

    /**
     * A null or empty tag falls back to a six-tick style intent, marked as inferred when either
     * flag is set. Otherwise each field is read from the tag only when present with the expected
     * NBT type; a radius stored as an int, for example, reverts to the profile default.
     */
    private static InteractionIntent fromInteractionTag(
            LivingEntity owner,
            @Nullable Entity sourceEntity,
            String attackId,
            long now,
            @Nullable CompoundTag interaction,
            boolean allowInference,
            boolean fallbackInferenceUsed
    ) {
        if (interaction == null || interaction.isEmpty()) {
            return buildStyleIntent(owner, attackId, false, now, 6, fallbackInferenceUsed || allowInference);
        }

        InteractionProfileId profileId = parseProfileId(interaction.getString("profile_id"));
        InteractionProfile profile = InteractionProfiles.get(profileId);
        InteractionIntentShape.Kind shapeKind = parseShapeKind(interaction.getString("shape_kind"));
        InteractionIntentShape shape = new InteractionIntentShape(
                shapeKind,
                interaction.contains("radius", Tag.TAG_DOUBLE) ? interaction.getDouble("radius") : profile.defaultShape().radius(),
                interaction.contains("length", Tag.TAG_DOUBLE) ? interaction.getDouble("length") : profile.defaultShape().length()
        );
        // Velocity is used only for a moving source distinct from the owner; every caller in this
        // class passes the owner as source, so here the direction is the owner's normalized look
        // or +Z.
        Vec3 direction = owner.getLookAngle();
        if (sourceEntity != null && sourceEntity != owner && sourceEntity.getDeltaMovement().lengthSqr() > 1.0E-6) {
            direction = sourceEntity.getDeltaMovement().normalize();
        } else if (direction.lengthSqr() <= 1.0E-6) {
            direction = new Vec3(0.0, 0.0, 1.0);
        } else {
            direction = direction.normalize();
        }

        // With a non-null source the origin is its position rather than the owner's eye position.
        Vec3 origin = sourceEntity != null ? sourceEntity.position() : owner.getEyePosition();
        java.util.Set<InteractionVerb> verbs = readVerbs(interaction.getList("verbs", Tag.TAG_STRING), profile.verbs());
        // Default window starts two ticks back and lasts at least four ticks; a profile with
        // runtimeTicks 2 ends at now+4, one with 10 at now+10.
        long startTick = interaction.contains("window_start", Tag.TAG_LONG) ? interaction.getLong("window_start") : (now - 2L);
        long endTick = interaction.contains("window_end", Tag.TAG_LONG) ? interaction.getLong("window_end") : (now + Math.max(4, profile.runtimeTicks()));
        float power = interaction.contains("power", Tag.TAG_FLOAT) ? interaction.getFloat("power") : profile.power();
        // Inference can only raise power: a tag power of 3.0 with an inferred 5.0 yields 5.0,
        // while an inferred 2.0 keeps 3.0.
        if (allowInference && attackId != null && !attackId.isBlank()) {
            power = Math.max(power, InteractionProfiles.inferPower(owner, attackId, profileId));
        }
        return new InteractionIntent(
                owner,
                sourceEntity,
                attackId == null ? "" : attackId,
                parseStyle(interaction.getString("style"), owner),
                profileId,
                shape,
                power,
                interaction.contains("integrity", Tag.TAG_FLOAT) ? interaction.getFloat("integrity") : profile.integrity(),
                interaction.contains("redirectability", Tag.TAG_FLOAT) ? interaction.getFloat("redirectability") : profile.redirectability(),
                interaction.contains("split_bias", Tag.TAG_FLOAT) ? interaction.getFloat("split_bias") : profile.splitBias(),
                interaction.contains("clinch_bias", Tag.TAG_FLOAT) ? interaction.getFloat("clinch_bias") : profile.clinchBias(),
                interaction.contains("pin_bias", Tag.TAG_FLOAT) ? interaction.getFloat("pin_bias") : profile.pinBias(),
                interaction.contains("carry_strength", Tag.TAG_FLOAT) ? interaction.getFloat("carry_strength") : profile.carryStrength(),
                interaction.contains("guard_pressure", Tag.TAG_FLOAT) ? interaction.getFloat("guard_pressure") : profile.guardPressure(),
                interaction.contains("shear_power", Tag.TAG_FLOAT) ? interaction.getFloat("shear_power") : profile.shearPower(),
                interaction.contains("priority_band", Tag.TAG_INT) ? interaction.getInt("priority_band") : profile.priorityBand(),
                interaction.contains("scene_bias", Tag.TAG_FLOAT) ? interaction.getFloat("scene_bias") : profile.sceneWeight(),
                parseSceneType(interaction.getString("scene_preset"), profile.scenePreset()),
                fallbackInferenceUsed,
                verbs,
                origin,
                direction,
                startTick,
                endTick,
                null,
                null
        );
    }

    /**
     * Runtime objects have no source entity, so duplicates are found through the publisher and
     * object id alone, and they are never marked as inferred. Position and direction come from
     * stored coordinates; missing coordinates read as 0.0.
     */
    @Nullable
    private static InteractionIntent fromRuntimeObjectTag(LivingEntity owner, CompoundTag entry, long now) {
        if (entry == null || entry.isEmpty()) {
            return null;
        }
        InteractionProfileId profileId = parseProfileId(entry.getString("profile_id"));
        InteractionProfile profile = InteractionProfiles.get(profileId);
        InteractionIntentShape.Kind shapeKind = parseShapeKind(entry.getString("shape_kind"));
        InteractionIntentShape shape = new InteractionIntentShape(
                shapeKind,
                entry.contains("radius", Tag.TAG_DOUBLE) ? entry.getDouble("radius") : profile.defaultShape().radius(),
                entry.contains("length", Tag.TAG_DOUBLE) ? entry.getDouble("length") : profile.defaultShape().length()
        );
        Vec3 origin = new Vec3(entry.getDouble("origin_x"), entry.getDouble("origin_y"), entry.getDouble("origin_z"));
        Vec3 direction = new Vec3(entry.getDouble("direction_x"), entry.getDouble("direction_y"), entry.getDouble("direction_z"));
        // A zero stored direction falls back to the owner's normalized look, then to +Z.
        if (direction.lengthSqr() <= 1.0E-6) {
            direction = owner.getLookAngle().lengthSqr() > 1.0E-6 ? owner.getLookAngle().normalize() : new Vec3(0.0, 0.0, 1.0);
        } else {
            direction = direction.normalize();
        }
        java.util.Set<InteractionVerb> verbs = readVerbs(entry.getList("verbs", Tag.TAG_STRING), profile.verbs());
        // The default start here is one tick back, not the two used for interaction tags.
        long startTick = entry.contains("window_start", Tag.TAG_LONG) ? entry.getLong("window_start") : (now - 1L);
        long endTick = entry.contains("window_end", Tag.TAG_LONG) ? entry.getLong("window_end") : (now + Math.max(4, profile.runtimeTicks()));
        // Absent publisher or runtime_object_id keys read as empty strings, which isDuplicate
        // treats as non-null values that can match.
        return new InteractionIntent(
                owner,
                null,
                entry.getString("attack_id"),
                parseStyle(entry.getString("style"), owner),
                profileId,
                shape,
                entry.contains("power", Tag.TAG_FLOAT) ? entry.getFloat("power") : profile.power(),
                entry.contains("integrity", Tag.TAG_FLOAT) ? entry.getFloat("integrity") : profile.integrity(),
                entry.contains("redirectability", Tag.TAG_FLOAT) ? entry.getFloat("redirectability") : profile.redirectability(),
                entry.contains("split_bias", Tag.TAG_FLOAT) ? entry.getFloat("split_bias") : profile.splitBias(),
                entry.contains("clinch_bias", Tag.TAG_FLOAT) ? entry.getFloat("clinch_bias") : profile.clinchBias(),
                entry.contains("pin_bias", Tag.TAG_FLOAT) ? entry.getFloat("pin_bias") : profile.pinBias(),
                entry.contains("carry_strength", Tag.TAG_FLOAT) ? entry.getFloat("carry_strength") : profile.carryStrength(),
                entry.contains("guard_pressure", Tag.TAG_FLOAT) ? entry.getFloat("guard_pressure") : profile.guardPressure(),
                entry.contains("shear_power", Tag.TAG_FLOAT) ? entry.getFloat("shear_power") : profile.shearPower(),
                entry.contains("priority_band", Tag.TAG_INT) ? entry.getInt("priority_band") : profile.priorityBand(),
                entry.contains("scene_bias", Tag.TAG_FLOAT) ? entry.getFloat("scene_bias") : profile.sceneWeight(),
                parseSceneType(entry.getString("scene_preset"), profile.scenePreset()),
                false,
                verbs,
                origin,
                direction,
                startTick,
                endTick,
                entry.getString("publisher"),
                entry.getString("runtime_object_id")
        );
    }

    /**
     * A sphere test between focus points: the longer of the two lengths plus both radii plus 1.5.
     * Lengths 3 and 1 with radii 0.5 and 0.8 give 5.8, and the squared distance is checked against
     * 33.64, which avoids a square root.
     */
    private static boolean intersects(InteractionIntent primary, InteractionIntent candidate) {
        Vec3 origin = primary.focusPoint();
        Vec3 center = candidate.focusPoint();
        double combinedRadius = Math.max(primary.shape().length(), candidate.shape().length()) + primary.shape().radius() + candidate.shape().radius() + 1.5;
        return origin.distanceToSqr(center) <= combinedRadius * combinedRadius;
    }

    /**
     * Unknown verb names and entries that are not strings are skipped. When nothing valid remains,
     * the profile's verbs are used; otherwise an immutable copy is returned.
     */
    private static java.util.Set<InteractionVerb> readVerbs(ListTag values, java.util.Set<InteractionVerb> fallback) {
        if (values == null || values.isEmpty()) {
            return fallback;
        }
        EnumSet<InteractionVerb> out = EnumSet.noneOf(InteractionVerb.class);
        for (Tag value : values) {
            if (value instanceof StringTag stringTag) {
                try {
                    out.add(InteractionVerb.valueOf(stringTag.getAsString()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return out.isEmpty() ? fallback : java.util.Set.copyOf(out);
    }

    /**
     * An empty or unknown name makes valueOf throw, and GENERIC is used; catching Exception also
     * covers a null name.
     */
    private static InteractionProfileId parseProfileId(String raw) {
        try {
            return InteractionProfileId.valueOf(raw);
        } catch (Exception ignored) {
            return InteractionProfileId.GENERIC;
        }
    }

    /**
     * Unreadable shape kinds default to BODY, while radius and length still come from the tag or
     * the profile.
     */
    private static InteractionIntentShape.Kind parseShapeKind(String raw) {
        try {
            return InteractionIntentShape.Kind.valueOf(raw);
        } catch (Exception ignored) {
            return InteractionIntentShape.Kind.BODY;
        }
    }

    /**
     * An unreadable stored style is replaced by the owner's style detected now.
     */
    private static CombatStyleDetector.CombatStyle parseStyle(String raw, LivingEntity owner) {
        try {
            return CombatStyleDetector.CombatStyle.valueOf(raw);
        } catch (Exception ignored) {
            return CombatStyleDetector.detectStyle(owner);
        }
    }

    /**
     * An unreadable scene name keeps the preset of the resolved profile.
     */
    private static InteractionSceneType parseSceneType(String raw, InteractionSceneType fallback) {
        try {
            return InteractionSceneType.valueOf(raw);
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
