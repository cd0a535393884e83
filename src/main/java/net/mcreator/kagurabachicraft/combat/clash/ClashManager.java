/*
 * Runs clashes between players on the server. Players who ask for a clash within a short window
 * and stand close together are grouped, split into two teams, pinned in place facing the centre,
 * and fought out as a series of timed input rounds. Pending requests live in a static map. Each
 * clash's shared state (end time, team lists, round counters and wins) sits in the persistent data
 * of its strongest participant, the leader, and every participant carries the clash id and leader
 * UUID used to find it. Each server tick first groups pending players level by level, then drives
 * every clashing player: it re-pins them, ends the clash on escape, timeout or a missing leader,
 * and resolves overdue rounds. Rounds open in startNextQTERound, collect inputs through onQTEInput
 * and are scored in resolveQTERound, which loops back until a team has two wins or time runs out;
 * endClash then rewards, punishes and resets everyone.
 */
package net.mcreator.kagurabachicraft.combat.clash;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.mcreator.kagurabachicraft.combat.damage.PowerModifierEngine;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.clash.ClashQTEPacket;
import net.mcreator.kagurabachicraft.sorcery.sorceries.Kumeyuri.KumeyuriBanquetHelper;
import net.mcreator.kagurabachicraft.styles.runtime.StylePointRuntime;
import net.mcreator.kagurabachicraft.util.AttackData;
import net.mcreator.kagurabachicraft.util.DamageHelper;
import net.mcreator.kagurabachicraft.util.EffectUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registered on the event bus, so the static onServerTick handler runs on every server tick.
 */
@EventBusSubscriber
public class ClashManager {

    /**
     * Maps each player waiting to clash to the game time of their request; shared by all levels,
     * and cleared either by expiry or by joining a clash.
     */
    private static final Map<UUID, Long> PENDING_PLAYERS = new HashMap<>();

    /**
     * A request older than this many ticks is dropped: a request made at tick 1000 is still valid
     * at 1010 and removed at 1011, because the check is strictly greater.
     */
    private static final int CLASH_INITIATION_WINDOW_TICKS = 10;

    /**
     * Server only. A player who is already pending or in a clash is refused, so a repeated request
     * does not refresh the timestamp or extend the window.
     */
    public static void tryInitiateClash(Player player) {
        if (player.level().isClientSide() || PENDING_PLAYERS.containsKey(player.getUUID()) || player.getPersistentData().getBoolean("inClash")) {
            return;
        }

        player.getPersistentData().putBoolean("isPendingClash", true);
        PENDING_PLAYERS.put(player.getUUID(), player.level().getGameTime());
    }


    /**
     * A group larger than this keeps only its earliest requests.
     */
    private static final int MAX_CLASH_PLAYERS = 4;
    private static final int CLASH_DURATION_TICKS = 200; // 10 секунд
    /**
     * A team needs two round wins to end the clash early. With 40-tick rounds inside a 200-tick
     * clash, rounds resolve around ticks 41, 82, 123 and 164, so at most four rounds are scored
     * before the timeout.
     */
    private static final int QTE_ROUNDS_TO_WIN = 2;
    private static final int QTE_WINDOW_TICKS = 40;
    /**
     * Distance in blocks from the centre at which each team is placed, so the two sides stand 5
     * blocks apart.
     */
    private static final double CLASH_RADIUS = 2.5;

    /**
     * Sets up a clash against an invisible, invulnerable armor stand placed 3 blocks along the
     * player's look direction. The player is its own leader on team A and keeps its current spot,
     * while the stand fills team B.
     */
    public static void startSinglePlayerTestClash(ServerPlayer player) {
        ServerLevel world = player.serverLevel();

        Vec3 opponentPos = player.position().add(player.getLookAngle().scale(3.0));
        ArmorStand dummyOpponent = new ArmorStand(world, opponentPos.x, opponentPos.y, opponentPos.z);
        dummyOpponent.setInvisible(true);
        dummyOpponent.setInvulnerable(true);
        dummyOpponent.setNoGravity(true);
        world.addFreshEntity(dummyOpponent);

        UUID clashId = UUID.randomUUID();

        CompoundTag playerNbt = player.getPersistentData();
        playerNbt.putBoolean("inClash", true);
        playerNbt.putUUID("clashId", clashId);
        playerNbt.putUUID("clashLeader", player.getUUID());
        playerNbt.putString("clashTeam", "A");

        playerNbt.putDouble("clashPosX", player.getX());
        playerNbt.putDouble("clashPosY", player.getY());
        playerNbt.putDouble("clashPosZ", player.getZ());

        Vec3 lookTarget = dummyOpponent.position();
        Vec3 delta = lookTarget.subtract(player.position());
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90);
        playerNbt.putFloat("clashYaw", yaw);

        CompoundTag dummyNbt = dummyOpponent.getPersistentData();
        // The stand gets the clash id so that findEntitiesInClash returns it and endClash discards
        // it; only players are driven each tick, so the stand never drives the clash itself.
        dummyNbt.putBoolean("inClash", true);
        dummyNbt.putUUID("clashId", clashId);

        playerNbt.putLong("clashEndTime", world.getGameTime() + CLASH_DURATION_TICKS);

        ListTag teamA_uuids = new ListTag();
        teamA_uuids.add(StringTag.valueOf(player.getUUID().toString()));
        playerNbt.put("teamA", teamA_uuids);

        ListTag teamB_uuids = new ListTag();
        // The stand's UUID is listed in team B, but endClash resolves only ServerPlayers from
        // these lists, so team B ends up empty there and a win for A damages no one.
        teamB_uuids.add(StringTag.valueOf(dummyOpponent.getUUID().toString()));
        playerNbt.put("teamB", teamB_uuids);

        // Amplifier 255 for the whole clash, with particles and icon hidden; together with the
        // per-tick teleport it holds the player still.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CLASH_DURATION_TICKS, 255, false, false, false));
        PacketDistributor.sendToPlayersInDimension(world, new net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("clash_idle", player.getId(), true));

        startNextQTERound(clashId, world);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // End times are compared against the overworld clock, read once per tick.
        long currentTime = event.getServer().overworld().getGameTime();

        // Pending requests are grouped before active clashes run, so a clash formed this tick is
        // already pinned during the same tick.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            resolvePendingClashes(level);
        }

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            CompoundTag nbt = player.getPersistentData();
            // Every participant is driven separately. Once one of them ends the clash,
            // resetPlayerState clears inClash for all, so the remaining players in this loop are
            // skipped.
            if (nbt.getBoolean("inClash")) {
                handleActiveClashTick(player, nbt, currentTime);
            }
        }
    }

    private static void resolvePendingClashes(ServerLevel world) {
        if (PENDING_PLAYERS.isEmpty()) return;

        List<UUID> toRemove = new ArrayList<>();
        PENDING_PLAYERS.forEach((uuid, time) -> {
            // Expiry compares this level's clock against the time stored from the requester's
            // level.
            if (world.getGameTime() - time > CLASH_INITIATION_WINDOW_TICKS) {
                Player p = world.getServer().getPlayerList().getPlayer(uuid);
                if (p != null) p.getPersistentData().remove("isPendingClash");
                toRemove.add(uuid);
            }
        });
        // Removals are collected first, because removing entries inside forEach would change the
        // map while it is being iterated.
        toRemove.forEach(PENDING_PLAYERS::remove);

        List<ServerPlayer> clashCandidates = new ArrayList<>();
        for (UUID uuid : PENDING_PLAYERS.keySet()) {
            ServerPlayer p = world.getServer().getPlayerList().getPlayer(uuid);
            // Only players in this level who are alive and still flagged are considered; the rest
            // stay in the map until they expire.
            if (p != null && p.serverLevel() == world && !p.isDeadOrDying() && p.getPersistentData().getBoolean("isPendingClash")) {
                clashCandidates.add(p);
            }
        }

        if (clashCandidates.size() < 2) return;

        // Each pass removes at least one candidate, either a started group or a lone initiator, so
        // the loop always ends.
        while (clashCandidates.size() >= 2) {
            // The initiator is whichever candidate comes first in the map's key order, not the
            // earliest request.
            ServerPlayer initiator = clashCandidates.get(0);
            List<ServerPlayer> currentClashGroup = new ArrayList<>();
            currentClashGroup.add(initiator);

            for (int i = 1; i < clashCandidates.size(); i++) {
                ServerPlayer candidate = clashCandidates.get(i);
                // A squared distance under 256 means within 16 blocks of the initiator; candidates
                // are not checked against each other.
                if (initiator.distanceToSqr(candidate) < 256) {
                    currentClashGroup.add(candidate);
                }
            }

            if (currentClashGroup.size() >= 2) {
                // With six nearby players, sorting by request time keeps the four earliest; the
                // other two remain candidates and may form their own clash in a later pass.
                if (currentClashGroup.size() > MAX_CLASH_PLAYERS) {
                    currentClashGroup.sort(Comparator.comparingLong(p -> PENDING_PLAYERS.get(p.getUUID())));
                    // subList returns a view backed by the sorted list, so the later sort in
                    // startClash reorders that view.
                    currentClashGroup = currentClashGroup.subList(0, MAX_CLASH_PLAYERS);
                }

                startClash(currentClashGroup, world);

                currentClashGroup.forEach(p -> {
                    PENDING_PLAYERS.remove(p.getUUID());
                    clashCandidates.remove(p);
                });
            } else {

                // A lone initiator leaves the candidate list but stays pending, so it can still
                // match with someone on a later tick inside its window.
                clashCandidates.remove(initiator);
            }
        }
    }

    private static void handleActiveClashTick(ServerPlayer player, CompoundTag nbt, long currentTime) {
        // Re-pins the player to the stored spot and yaw every tick, keeping the current pitch.
        player.teleportTo(player.serverLevel(), nbt.getDouble("clashPosX"), nbt.getDouble("clashPosY"), nbt.getDouble("clashPosZ"), nbt.getFloat("clashYaw"), player.getXRot());

        UUID clashId = nbt.getUUID("clashId");
        ServerPlayer leader = findLeader(clashId, player.serverLevel());

        // An escape request ends the clash for every participant, not only for this player.
        if (nbt.getBoolean("wantsToEscapeClash")) {
            endClash(clashId, player.serverLevel());
            return;
        }

        // clashEndTime is kept on the leader, and endClash sets it to zero there; a missing leader
        // ends the clash at once.
        if (leader == null || currentTime > leader.getPersistentData().getLong("clashEndTime")) {
            endClash(clashId, player.serverLevel());
            return;
        }

        CompoundTag leaderNbt = leader.getPersistentData();
        long roundEndTime = leaderNbt.getLong("clashRoundEndTime");
        // An overdue round is resolved on the first participant tick after its window closes.
        // resolveQTERound then opens a new round with a fresh end time, so the other participants
        // in the same tick do not resolve it again.
        if (leaderNbt.getBoolean("clashRoundPending") && currentTime > roundEndTime) {
            resolveQTERound(clashId, player.serverLevel());
        }
    }

    /**
     * Strength is simply the sorcery level; higher values sort first and lead the clash.
     */
    private static double getClashStrength(Player player) {
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        return vars.sorceryLevel;
    }

    private static void startClash(List<ServerPlayer> participants, ServerLevel world) {

        // Every participant gets clashCancelledAttack and loses the pending flag before the sort.
        participants.forEach(p -> {
            p.getPersistentData().putBoolean("clashCancelledAttack", true);
            p.getPersistentData().remove("isPendingClash");
        });

        // Sorted strongest first, so index 0 becomes the leader and anchors team A.
        participants.sort(Comparator.comparingDouble(ClashManager::getClashStrength).reversed());

        Map<String, List<ServerPlayer>> teams = new HashMap<>();
        teams.put("A", new ArrayList<>());
        teams.put("B", new ArrayList<>());

        // With strengths 9, 7, 5 and 3, the 4-player split is A = {9, 3} against B = {7, 5}; with
        // three players the strongest stands alone against the other two. Sizes outside 2 to 4
        // never reach this point.
        switch (participants.size()) {
            case 2 -> {
                teams.get("A").add(participants.get(0));
                teams.get("B").add(participants.get(1));
            }
            case 3 -> {
                teams.get("A").add(participants.get(0));
                teams.get("B").add(participants.get(1));
                teams.get("B").add(participants.get(2));
            }
            case 4 -> {
                teams.get("A").add(participants.get(0));
                teams.get("A").add(participants.get(3));
                teams.get("B").add(participants.get(1));
                teams.get("B").add(participants.get(2));
            }
        }

        UUID clashId = UUID.randomUUID();
        ServerPlayer leader = participants.get(0);
        // The centre is the mean of all positions, and the clash axis runs from the strongest
        // player to the second strongest.
        Vec3 center = participants.stream().map(Entity::position).reduce(Vec3.ZERO, Vec3::add).scale(1.0 / participants.size());
        Vec3 clashAxis = participants.get(1).position().subtract(participants.get(0).position()).normalize();

        // Генерируем диагональный слэш
        Vec3 slashDirection = clashAxis.cross(new Vec3(0, 1, 0)).normalize(); // Линия, перпендикулярная оси удара
        int slashLength = 15; // Длина диагонального слэша в блоках
        int pointsAlongSlash = 5; // Сколько "ударов" будет в каждом слэше
        double destructionRadius = 3.0;

        // Offsets are i / 5 * 15, which gives 3, 6, 9, 12 and 15 blocks along the slash. Each is
        // mirrored on both sides of the centre, for ten effects at a random height 2 to 10 blocks
        // above it.
        for (int i = 1; i <= pointsAlongSlash; i++) {
            Vec3 pointOffset = slashDirection.scale((double) i / pointsAlongSlash * slashLength);
            double height = center.y() + 2 + world.getRandom().nextDouble() * 8.0; // Рандомная высота над клэшем

            Vec3 effectBasePoint = new Vec3(center.x(), height, center.z());

            // Бьем в два противоположных конца слэша
            EffectUtils.createFallingBlockEffect(world, effectBasePoint.add(pointOffset), destructionRadius, 0.8, 0.5, 0, 0, leader);
            EffectUtils.createFallingBlockEffect(world, effectBasePoint.subtract(pointOffset), destructionRadius, 0.8, 0.5, 0, 0, leader);
        }

        // Participant tags are written first; the leader-only tags below are not touched by
        // setupPlayerForClash.
        setupClashPositions(participants, teams, center, clashAxis, clashId, leader);

        // The leader stores all clash-wide state. The team lists are saved as UUID strings and
        // read back in endClash with tag type 8 (string).
        CompoundTag leaderNbt = leader.getPersistentData();
        leaderNbt.putUUID("clashId", clashId);
        leaderNbt.putLong("clashEndTime", world.getGameTime() + CLASH_DURATION_TICKS);

        ListTag teamA_uuids = new ListTag();
        teams.get("A").forEach(p -> teamA_uuids.add(StringTag.valueOf(p.getUUID().toString())));
        leaderNbt.put("teamA", teamA_uuids);

        ListTag teamB_uuids = new ListTag();
        teams.get("B").forEach(p -> teamB_uuids.add(StringTag.valueOf(p.getUUID().toString())));
        leaderNbt.put("teamB", teamB_uuids);


        startNextQTERound(clashId, world);
    }

    private static void setupClashPositions(List<ServerPlayer> participants, Map<String, List<ServerPlayer>> teams, Vec3 center, Vec3 clashAxis, UUID clashId, ServerPlayer leader) {
        // side is horizontal and perpendicular to the clash axis. All members of a team share one
        // spot, with team A at +2.5 and team B at -2.5 along it.
        Vec3 side = clashAxis.cross(new Vec3(0, 1, 0)).normalize();
        for (ServerPlayer member : teams.get("A")) {
            Vec3 pos = center.add(side.scale(CLASH_RADIUS));
            setupPlayerForClash(member, pos, center, clashId, leader, "A");
        }
        for (ServerPlayer member : teams.get("B")) {
            Vec3 pos = center.add(side.scale(-CLASH_RADIUS));
            setupPlayerForClash(member, pos, center, clashId, leader, "B");
        }
    }


    private static void setupPlayerForClash(ServerPlayer player, Vec3 pos, Vec3 lookTargetCenter, UUID clashId, ServerPlayer leader, String team) {
        // Only the horizontal part of the delta feeds the yaw, so the added eye height has no
        // effect on it.
        Vec3 lookTarget = lookTargetCenter.add(0, player.getEyeHeight(), 0);
        Vec3 delta = lookTarget.subtract(pos);
        // Converts to Minecraft yaw, where 0 faces +Z: a target straight along +Z gives atan2 = 90
        // degrees and yaw 0, and a target along +X gives yaw -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90);

        CompoundTag nbt = player.getPersistentData();
        nbt.putBoolean("inClash", true);
        nbt.putUUID("clashId", clashId);
        nbt.putUUID("clashLeader", leader.getUUID());
        nbt.putString("clashTeam", team);
        nbt.putDouble("clashPosX", pos.x);
        // Y comes from the centre; since side has no vertical part, this equals pos.y.
        nbt.putDouble("clashPosY", lookTargetCenter.y);
        nbt.putDouble("clashPosZ", pos.z);
        nbt.putFloat("clashYaw", yaw);

        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CLASH_DURATION_TICKS, 255, false, false, false));
        PacketDistributor.sendToPlayersInDimension((ServerLevel) player.level(), new net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("clash_idle", player.getId(), true));
    }

    private static void startNextQTERound(UUID clashId, ServerLevel world) {
        ServerPlayer leader = findLeader(clashId, world);
        if (leader == null) return;

        CompoundTag leaderNbt = leader.getPersistentData();
        // The round number is computed before the win check but stored only if the clash
        // continues.
        int currentRound = leaderNbt.getInt("clashRound") + 1;

        // The win check comes first, so once a team has two wins, the next call ends the clash
        // instead of opening a round.
        if (leaderNbt.getInt("teamAWins") >= QTE_ROUNDS_TO_WIN || leaderNbt.getInt("teamBWins") >= QTE_ROUNDS_TO_WIN) {
            endClash(clashId, world);
            return;
        }

        leaderNbt.putInt("clashRound", currentRound);
        // Each round accepts input for 40 ticks. The success counters are reset here, and the
        // pending flag allows scoring in onQTEInput.
        leaderNbt.putLong("clashRoundEndTime", world.getGameTime() + QTE_WINDOW_TICKS);
        leaderNbt.putInt("roundSuccessA", 0);
        leaderNbt.putInt("roundSuccessB", 0);
        leaderNbt.putBoolean("clashRoundPending", true);

        // Each player participant gets its input flag cleared and a fresh QTE zone; the test stand
        // gets neither.
        findEntitiesInClash(clashId, world).stream().filter(e -> e instanceof ServerPlayer).forEach(p -> {
            p.getPersistentData().putBoolean("roundInputReceived", false);
            sendQTEPacket((ServerPlayer) p);
        });
    }


    /**
     * Each call counts as one success for the caller's team, at most once per round.
     */
    public static void onQTEInput(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.getBoolean("inClash") || nbt.getBoolean("roundInputReceived")) return;

        // The flag is set before the leader checks, so an input that arrives while no round is
        // pending still uses up the player's input until the next round resets it.
        nbt.putBoolean("roundInputReceived", true);
        ServerPlayer leader = findLeader(nbt.getUUID("clashId"), (ServerLevel) player.level());
        if (leader == null || !leader.getPersistentData().getBoolean("clashRoundPending")) return;

        CompoundTag leaderNbt = leader.getPersistentData();
        String team = nbt.getString("clashTeam");
        // Any team other than "A" scores for B.
        if (team.equals("A")) {
            leaderNbt.putInt("roundSuccessA", leaderNbt.getInt("roundSuccessA") + 1);
        } else {
            leaderNbt.putInt("roundSuccessB", leaderNbt.getInt("roundSuccessB") + 1);
        }
    }

    private static void resolveQTERound(UUID clashId, ServerLevel world) {
        ServerPlayer leader = findLeader(clashId, world);
        if (leader == null) return;
        CompoundTag leaderNbt = leader.getPersistentData();
        leaderNbt.putBoolean("clashRoundPending", false);

        int successesA = leaderNbt.getInt("roundSuccessA");
        int successesB = leaderNbt.getInt("roundSuccessB");

        // The team with more inputs wins the round. With three players, two on B answering against
        // one on A gives B the round 2 to 1. A tie, including 0 to 0, awards nothing.
        if (successesA > successesB) {
            leaderNbt.putInt("teamAWins", leaderNbt.getInt("teamAWins") + 1);
        } else if (successesB > successesA) {
            leaderNbt.putInt("teamBWins", leaderNbt.getInt("teamBWins") + 1);
        } // При равенстве ничего не происходит

        // Loops back into startNextQTERound, which either opens the next round or ends the clash.
        startNextQTERound(clashId, world);
    }

    private static void endClash(UUID clashId, ServerLevel world) {
        ServerPlayer leader = findLeader(clashId, world);
        // Without a leader there are no scores to read, so participants are simply reset and
        // non-player entities such as the test stand are removed.
        if (leader == null) {
            findEntitiesInClash(clashId, world).forEach(entity -> {
                if (entity instanceof ServerPlayer player) {
                    resetPlayerState(player);
                } else {
                    entity.discard();
                }
            });
            return;
        }
        // A zero end time marks a clash that has already ended, so repeated calls from several
        // participants in one tick do nothing more.
        if (leader.getPersistentData().getLong("clashEndTime") == 0) return;

        CompoundTag leaderNbt = leader.getPersistentData();
        leaderNbt.putLong("clashEndTime", 0);

        List<ServerPlayer> teamA = new ArrayList<>();
        List<ServerPlayer> teamB_players = new ArrayList<>();
        // The team lists are resolved to ServerPlayers in this level; offline players and
        // non-players are skipped.
        ListTag teamA_uuids = leaderNbt.getList("teamA", 8);
        ListTag teamB_uuids = leaderNbt.getList("teamB", 8);
        teamA_uuids.forEach(tag -> {
            Entity e = world.getEntity(UUID.fromString(tag.getAsString()));
            if (e instanceof ServerPlayer p) teamA.add(p);
        });
        teamB_uuids.forEach(tag -> {
            Entity e = world.getEntity(UUID.fromString(tag.getAsString()));
            if (e instanceof ServerPlayer p) teamB_players.add(p);
        });

        int winsA = leaderNbt.getInt("teamAWins");
        int winsB = leaderNbt.getInt("teamBWins");

        // When the wins are equal, both lists are still assigned, but the winsA != winsB guard
        // skips all rewards and penalties.
        List<ServerPlayer> winners = (winsA > winsB) ? teamA : teamB_players;
        List<ServerPlayer> losers = (winsA > winsB) ? teamB_players : teamA;

        if (winsA != winsB) {
            for (ServerPlayer winner : winners) {
                net.mcreator.kagurabachicraft.combat.condition.CombatConditionRuntime.addAdrenaline(winner, 6.0f, world.getGameTime());
                StylePointRuntime.addStylePoints(winner, 500.0D);
                PacketDistributor.sendToPlayersInDimension(world, new net.mcreator.kagurabachicraft.combat.state.SetupAnimationsHandler.KagurabachiCraftModAnimationMessage("clash_finish", winner.getId(), false));

                // Every winner hits every loser, so a loser facing two winners takes the finishing
                // damage twice; the base damage of 30 goes through DamageHelper as sword damage.
                for (ServerPlayer loser : losers) {
                    KumeyuriBanquetHelper.onClashWinCounter(winner, loser, world.getGameTime());
                    float finalDamage = DamageHelper.calculate(winner, 30.0, DamageHelper.DamageType.SWORD);
                    AttackData.dealDamage(winner, loser, finalDamage, "legacy_clash_finish", null);
                }
            }

            for (ServerPlayer loser : losers) {
                // Losers get a -4 power modifier and Mining Fatigue II, both lasting 60 ticks.
                PowerModifierEngine.setTimedModifier(loser, "clash_lost", -4.0f, 60L, loser.level().getGameTime());
                loser.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 1));
            }
        }

        // Resets all participants, which also removes their Slowness.
        findEntitiesInClash(clashId, world).forEach(entity -> {
            if (entity instanceof ServerPlayer player) {
                resetPlayerState(player);
            } else {
                entity.discard();
            }
        });

        // Slowness III for the losers is applied after the reset, because resetPlayerState removes
        // MOVEMENT_SLOWDOWN and would otherwise wipe it out.
        if (winsA != winsB) {
            losers.forEach(loser -> loser.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2)));
        }
    }

    /**
     * Clears every clash tag on the player, including the leader-only ones, removes Slowness,
     * hides the QTE prompt and points the camera back at the player.
     */
    private static void resetPlayerState(ServerPlayer player) {
        CompoundTag nbt = player.getPersistentData();
        nbt.remove("inClash");
        nbt.remove("clashId");
        nbt.remove("clashLeader");
        nbt.remove("clashTeam");
        nbt.remove("clashPosX");
        nbt.remove("clashPosY");
        nbt.remove("clashPosZ");
        nbt.remove("clashYaw");
        nbt.remove("wantsToEscapeClash");
        nbt.remove("roundInputReceived");
        nbt.remove("teamAWins");
        nbt.remove("teamBWins");
        nbt.remove("clashRound");
        nbt.remove("clashEndTime");
        nbt.remove("teamA");
        nbt.remove("teamB");
        nbt.remove("clashRoundPending");
        nbt.remove("clashCancelledAttack");
        nbt.remove("isPendingClash");

        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        PacketDistributor.sendToPlayer(player, new ClashQTEPacket(false, 0, 0));
        player.connection.send(new ClientboundSetCameraPacket(player));
    }

    private static List<LivingEntity> findEntitiesInClash(UUID clashId, ServerLevel world) {
        // Walks every entity in the level on each call and keeps the living ones whose clashId
        // matches; findLeader and endClash both call it, so its cost grows with the number of
        // entities in the level.
        return StreamSupport.stream(world.getEntities().getAll().spliterator(), false).filter(e -> e instanceof LivingEntity && e.getPersistentData().contains("clashId") && e.getPersistentData().getUUID("clashId").equals(clashId)).map(e -> (LivingEntity) e).collect(Collectors.toList());
    }

    /**
     * Returns the leader named by the first player participant whose clashLeader resolves to a
     * ServerPlayer in this level; returns null when clashId is null or no participant's leader
     * resolves.
     */
    private static ServerPlayer findLeader(UUID clashId, ServerLevel world) {
        if (clashId == null) return null;
        for (LivingEntity entity : findEntitiesInClash(clashId, world)) {
            if (entity instanceof ServerPlayer player) {
                CompoundTag nbt = player.getPersistentData();
                if (nbt.contains("clashLeader")) {
                    Entity leaderEntity = world.getEntity(nbt.getUUID("clashLeader"));
                    if (leaderEntity instanceof ServerPlayer) {
                        return (ServerPlayer) leaderEntity;
                    }
                }
            }
        }
        return null;
    }


    private static void sendQTEPacket(ServerPlayer player) {
        KagurabachiCraftModVariables.PlayerVariables vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        int sorceryLevel = vars.sorceryLevel;

        // The zone width grows by 0.005 per sorcery level from 0.1 at level 1 and is capped at
        // 0.2: level 11 gives 0.15, and level 21 or higher gives 0.2.
        float successZoneWidth = 0.1f + (float) ((sorceryLevel - 1) * 0.005);
        successZoneWidth = Math.min(0.2f, successZoneWidth);

        // The start is drawn from [0, 1 - width), so the zone always fits inside 0 to 1; with a
        // width of 0.2 it starts below 0.8.
        float successZoneStart = player.getRandom().nextFloat() * (1.0f - successZoneWidth);

        PacketDistributor.sendToPlayer(player, new ClashQTEPacket(true, successZoneStart, successZoneWidth));
    }
}
