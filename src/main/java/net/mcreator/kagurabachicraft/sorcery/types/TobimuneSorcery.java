/*
 * Implements the Tobimune sorcery: four abilities (a charged strike or feather spell, a channelled
 * dash, a feather cloud and a toggled Suzaku form) plus the event hooks that support them. State
 * is shared through the player's persistent NBT: the target coordinates, the dash start tick and
 * the Suzaku flag, which `onTick` reads every tick to drain SE. The `FeatherVolumeManager` volume
 * links the utility cloud to two other paths: left-click strikes inside it and damage cancellation
 * with a short teleport. Nested subscribers register a client-to-server payload, attach a client
 * handler at client setup, and listen for player damage.
 */
package net.mcreator.kagurabachicraft.sorcery.types;

import java.util.List;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModItems;
import net.mcreator.kagurabachicraft.init.KagurabachiCraftModParticleTypes;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.procedures.ExecuteTobimunePrimaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteTobimuneSecondaryProcedure;
import net.mcreator.kagurabachicraft.procedures.ExecuteTobimuneUtilityProcedure;
import net.mcreator.kagurabachicraft.procedures.FeatherVolumeManager;
import net.mcreator.kagurabachicraft.sorcery.AbstractSorcery;
import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryHudInfo;
import net.mcreator.kagurabachicraft.sorcery.ability.Ability;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.mcreator.kagurabachicraft.sorcery.types.tobimune.TobimuneClientHandler;
import net.mcreator.kagurabachicraft.sorcery.types.tobimune.UpdateTobimuneTargetPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class TobimuneSorcery extends AbstractSorcery {
    public static final String ID = "Tobimune";

    public static final double PRIMARY_COST = 250.0;         // Cost for Feather Step spell creation
    public static final int PRIMARY_COOLDOWN_TICKS = 20;     // 1s Cooldown for Spell Creation

    /**
     * At 20 ticks per second, 5.0 per tick equals the 100.0 SE/s shown in the GUI text, and 600
     * ticks matches its 30.0s cooldown.
     */
    public static final double SECONDARY_COST_PER_TICK = 5.0;
    public static final int SECONDARY_MAX_DURATION_TICKS = 100; // 5 seconds
    public static final int SECONDARY_COOLDOWN_TICKS = 600;

    /**
     * 500 cooldown ticks is the 25.0s listed in the GUI; likewise 20.0 SE per tick below equals
     * the listed 400.0 SE/s.
     */
    public static final double UTILITY_COST = 2000.0;
    public static final int UTILITY_COOLDOWN_TICKS = 500;


    public static final double SPECIAL_COST_PER_TICK = 20.0; // Suzaku active
    private static final int SPECIAL_TOGGLE_COOLDOWN = 10; // 0.5s toggle cooldown

    public TobimuneSorcery() {
        super(ID);
    }

    /**
     * True only when the main-hand stack is the Tobimune item and its sheathed component is 0. A
     * stack lacking the component defaults to 0, so it counts as unsheathed. Only the primary and
     * secondary abilities check this.
     */
    private boolean canUseTobimuneAbility(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        return mainHand.is(KagurabachiCraftModItems.TOBIMUNE.get())
                && mainHand.getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) == 0;
    }

    @Override
    protected void defineAbilities() {
        // --- PRIMARY: Feather Step (Create Spell) ---
        registerAbility(new Ability(AbilitySlot.PRIMARY, ActivationType.CHARGE, PRIMARY_COST, PRIMARY_COOLDOWN_TICKS, (player, phase, choice) -> {
            // The weapon check runs before the phase split, so a failed check skips the particle
            // preview as well as the release.
            if (!canUseTobimuneAbility(player)) return;

            if (phase == Ability.ActivationPhase.TICK) {
                // Visual indicator of target location
                if (player.level() instanceof ServerLevel level) {
                    CompoundTag nbt = player.getPersistentData();
                    // Missing NBT keys read back as 0.0, so a player with no stored target yields
                    // Vec3.ZERO.
                    Vec3 targetPos = new Vec3(
                            nbt.getDouble("tobimuneTargetX"),
                            nbt.getDouble("tobimuneTargetY"),
                            nbt.getDouble("tobimuneTargetZ")
                    );

                    // Vec3.ZERO serves as the "no target" marker, so no preview particles are sent
                    // until coordinates are stored.
                    if (!targetPos.equals(Vec3.ZERO)) {
                        boolean isSuzaku = nbt.getBoolean("tobimuneSuzakuActive");

                        // Spawn custom feather particle
                        level.sendParticles(KagurabachiCraftModParticleTypes.CROW_FEATHER.get(),
                                targetPos.x, targetPos.y + 0.5, targetPos.z,
                                5, 0.2, 0.2, 0.2, 0.02);

                        if (isSuzaku) {
                            // Suzaku adds fire to the target spot
                            level.sendParticles(ParticleTypes.FLAME,
                                    targetPos.x, targetPos.y + 0.5, targetPos.z,
                                    3, 0.2, 0.2, 0.2, 0.01);
                        }
                    }

                }
            }
            else if (phase == Ability.ActivationPhase.RELEASE) {

                // On release, a teleport strike inside the player's feather volume takes priority.
                // The feather spell procedure runs only when that strike returns false.
                boolean specialAttackSuccess = handleLeftClickAttack(player);

                // If no entity is targeted, fallback to creating the feather spell.
                if (!specialAttackSuccess) {
                    ExecuteTobimunePrimaryProcedure.execute(player);
                }
            }
        }));

        // --- SECONDARY: Crow Rush ---
        registerAbility(new Ability(AbilitySlot.SECONDARY, ActivationType.CHANNEL, SECONDARY_COST_PER_TICK, SECONDARY_COOLDOWN_TICKS, (player, phase, choice) -> {
            if (!canUseTobimuneAbility(player)) return;

            CompoundTag nbt = player.getPersistentData();
            if (phase == Ability.ActivationPhase.PRESS) {
                // Records the press time in game ticks so the TICK phase can measure how long the
                // channel has lasted.
                nbt.putLong("tobimuneSecondaryStartTick", player.level().getGameTime());
                player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 0.8f, 1.5f);
            } else if (phase == Ability.ActivationPhase.TICK) {
                long startTime = nbt.getLong("tobimuneSecondaryStartTick");
                // Max duration 5 seconds
                if (player.level().getGameTime() > startTime + SECONDARY_MAX_DURATION_TICKS) {
                    // The channel ends once more than 100 ticks have passed. For example, with a
                    // start of 1000, the check first passes at 1101. That tick forces a RELEASE
                    // and skips the procedure.
                    triggerAbility(player, AbilitySlot.SECONDARY, Ability.ActivationPhase.RELEASE);
                    return;
                }

                ExecuteTobimuneSecondaryProcedure.execute(player);

            } else if (phase == Ability.ActivationPhase.RELEASE) {
                // Aerial Stall (Counter-gravity before dropping)
                player.setDeltaMovement(player.getDeltaMovement().multiply(0.1, 1.0, 0.1));
                player.level().playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 0.5f, 1.8f);
            }
        }));

        // --- UTILITY: Raven's Nest (Feather Cloud) ---
        registerAbility(new Ability(AbilitySlot.UTILITY, ActivationType.CLICK, UTILITY_COST, UTILITY_COOLDOWN_TICKS, (player, phase, choice) -> {
            // No weapon check applies here, and the phase is ignored, so the procedure runs for
            // every phase the framework passes in.
            ExecuteTobimuneUtilityProcedure.execute(player);
        }));

        // --- SPECIAL: Suzaku (Toggle) ---
        registerAbility(new Ability(AbilitySlot.SPECIAL, ActivationType.TOGGLE, SPECIAL_COST_PER_TICK, SPECIAL_TOGGLE_COOLDOWN, (player, phase, choice) -> {
            // Each invocation flips the Suzaku flag regardless of the held item; the ongoing drain
            // happens in onTick, not here.
            handleSpecialToggle(player);

        }));


    }


    @Override
    public void onTick(Player player) {
        // The base tick runs first; the volume tick and Suzaku drain follow, and each fires only
        // while its state is present.
        super.onTick(player);
        CompoundTag nbt = player.getPersistentData();

        if (FeatherVolumeManager.get(player) != null) {
            ExecuteTobimuneUtilityProcedure.tick(player);
        }

        // Suzaku Persistent Logic
        if (nbt.getBoolean("tobimuneSuzakuActive")) {
            handleSpecialTick(player);
        }

    }


    /**
     * Returns true only after a teleport strike actually happens. It returns false on the client,
     * outside the player's own volume, when no entity lies in the aiming cone, or for a
     * non-ServerPlayer.
     */
    private boolean handleLeftClickAttack(Player player) {
        if (player.level().isClientSide()) return false;

        FeatherVolumeManager.FeatherVolume volume = FeatherVolumeManager.get(player);
        // The player must be standing in one of the volume's filled blocks for a strike to be
        // possible.
        if (volume == null || !volume.filledBlocks.contains(player.blockPosition())) {
            return false;
        }

        Vec3 startPos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();

        // A 256-block radius box collects candidates; the filter then keeps only living entities
        // other than the player whose block position lies inside the volume.
        List<LivingEntity> entitiesInVolume = player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(player.position(), player.position()).inflate(256),
                e -> e.isAlive() && !e.is(player) && volume.filledBlocks.contains(e.blockPosition()));

        LivingEntity finalTarget = null;
        // Holds the best dot product found so far, so the loop keeps the entity nearest the
        // crosshair.
        double minAngle = -Double.MAX_VALUE;

        // Pick the entity closest to the crosshair (highest dot product)
        for (LivingEntity entity : entitiesInVolume) {
            Vec3 directionToEntity = entity.getEyePosition().subtract(startPos).normalize();
            double angle = lookVec.dot(directionToEntity);
            // A dot product above 0.95 limits targets to roughly an 18 degree cone around the look
            // direction.
            if (angle > 0.95 && angle > minAngle) {
                minAngle = angle;
                finalTarget = entity;
            }
        }

        if (finalTarget != null) {
            if (player instanceof ServerPlayer sp) {

                // The arrival point lies 1.8 blocks short of the target along the player-to-target
                // line. For example, with the player at (0,0,0) and the target at (10,0,0), the
                // player lands at (8.2,0,0).
                Vec3 directionToTarget = finalTarget.position().subtract(player.position()).normalize();
                Vec3 teleportPos = finalTarget.position().subtract(directionToTarget.scale(1.8));

                // 2. Make the player look at the entity's center
                Vec3 lookAtPos = finalTarget.getBoundingBox().getCenter();
                Vec3 lookDir = lookAtPos.subtract(teleportPos).normalize();
                // Converts the direction into Minecraft yaw, where 0 faces +Z. For example, a
                // lookDir of (1,0,0) gives atan2(0,1)=0, so the yaw becomes -90.
                float yaw = (float) Mth.wrapDegrees(Mth.atan2(lookDir.z, lookDir.x) * (180D / Math.PI) - 90.0F);
                // The pitch uses -y, so a target above the arrival point gives a negative pitch,
                // which looks upward.
                float pitch = (float) Mth.wrapDegrees(Mth.atan2(-lookDir.y, Math.sqrt(lookDir.x * lookDir.x + lookDir.z * lookDir.z)) * (180D / Math.PI));

                // 3. Teleport and attack
                sp.teleportTo(sp.serverLevel(), teleportPos.x, teleportPos.y, teleportPos.z, yaw, pitch);
                // The attack comes after the teleport, so it is made from the new position.
                player.attack(finalTarget);

                // 4. Visuals and Sounds
                player.level().playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.4f);
                return true;
            }

        }

        return false;
    }

    /**
     * Flips the persistent Suzaku flag, playing a matching sound and chat message for each
     * direction.
     */
    private void handleSpecialToggle(Player player) {
        CompoundTag nbt = player.getPersistentData();
        boolean isActive = nbt.getBoolean("tobimuneSuzakuActive");

        if (isActive) {
            nbt.putBoolean("tobimuneSuzakuActive", false);

            player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8f, 1.0f);

            // The § prefixes are legacy chat colour codes for the message text.
            if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.literal("§cSuzaku Deactivated."), false);
        } else {
            nbt.putBoolean("tobimuneSuzakuActive", true);

            player.level().playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.6f, 1.4f);

            if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.literal("§6Suzaku Activated!"), false);
        }
    }

    private void handleSpecialTick(Player player) {
        // If current SE is below one tick's cost of 20 and the player is not in creative mode,
        // Suzaku switches itself off.
        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        // Check if we can still afford it
        if (vars.currentSE < SPECIAL_COST_PER_TICK && !player.isCreative()) {

            // Going through the toggle, not a direct flag write, also plays the extinguish sound
            // and sends the deactivation message.
            handleSpecialToggle(player);
            return;
        }

        // Drain SE
        if (!player.isCreative()) consumeSE(player, SPECIAL_COST_PER_TICK);

        // Apply Effects
        if (!player.hasEffect(MobEffects.REGENERATION)) {
            // Applies Regeneration IV (amplifier 3) for 40 ticks with no particles but a visible
            // icon. It is added only while the player has no regeneration at all, so any existing
            // regeneration, even a weaker one, blocks it until that effect ends.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 3, false, false, true));
        }

    }

    @Override
    protected SorceryHudInfo createHudInfo() {
        return new SorceryHudInfo(
                new ItemStack(Items.FEATHER),
                new ItemStack(Items.FLINT_AND_STEEL),
                new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.BLAZE_ROD),
                ItemStack.EMPTY,
                new ItemStack(Items.NETHER_STAR)
        );
    }

    @Override
    protected SorceryGuiInfo createGuiInfo() {
        // The cost and cooldown strings are literals, so changing the constants above does not
        // update this screen.
        return new SorceryGuiInfo(
                "§8Tobimune",
                new ItemStack(KagurabachiCraftModItems.TOBIMUNE.get()),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getPrimaryIcon(), "Feather Step", "Hold R + LMB", "Creates a feather cluster. Releasing teleports you to it.","250.0 SE","1.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSecondaryIcon(), "Crow Rush", "Hold R + RMB", "Dash forward, leaving a damaging trail of feathers.","100.0 SE/s","30.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getUtilityIcon(), "Raven's Nest", "R + Shift", "Creates a cloud of feathers. Taking damage inside teleports you to safety.","2000.0 SE","25.0s"),
                        new SorceryGuiInfo.AbilityInfo(getHudInfo().getSpecialIcon(), "Suzaku", "G", "Toggle a phoenix form, granting regeneration and imbuing attacks with fire.","400.0 SE/s","Toggle")
                )
        );
    }

    /**
     * On the mod bus, registers the target-update payload as client-to-server, decoded with its
     * stream codec and handled by its handle method.
     */
    @EventBusSubscriber(modid = "kagurabachi_craft",  bus = EventBusSubscriber.Bus.MOD)
    public static class TobimuneRegistrar {
        @SubscribeEvent
        public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
            final PayloadRegistrar registrar = event.registrar("kagurabachi_craft");

            registrar.playToServer(
                    UpdateTobimuneTargetPacket.TYPE,
                    UpdateTobimuneTargetPacket.STREAM_CODEC,
                    UpdateTobimuneTargetPacket::handle
            );
        }
    }

    /**
     * Client-only: at client setup it registers TobimuneClientHandler's static listeners on the
     * game event bus.
     */
    @EventBusSubscriber(modid = "kagurabachi_craft", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class ClientRegistrar {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            NeoForge.EVENT_BUS.register(TobimuneClientHandler.class);
        }
    }

    /**
     * Without a bus argument this subscribes to the game event bus, where damage events fire.
     */
    @EventBusSubscriber
    public static class TobimuneEvents {

        @SubscribeEvent
        public static void onLivingDamage(LivingDamageEvent.Pre event) {
            if (!(event.getEntity() instanceof Player player)) return;
            // Runs only on the server, so the damage change and teleport happen once per hit.
            if (player.level().isClientSide()) return;

            FeatherVolumeManager.FeatherVolume volume = FeatherVolumeManager.get(player);
            // From here, any hit taken while standing in a filled block of one's own volume is
            // reduced to zero, even if no landing spot is found below.
            if (volume == null || !volume.filledBlocks.contains(player.blockPosition())) return;

            // Player is in the volume and about to take damage
            event.setNewDamage(0); // --- MITIGATE ALL DAMAGE ---

            // --- PERFORM EMERGENCY TELEPORT ---
            player.level().playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.5f);

            // Find a random safe spot nearby
            for (int i = 0; i < 20; i++) {
                // Up to 20 random tries pick an angle in [0, 2π) and a distance from 3 to 7 blocks
                // at the player's current height.
                double angle = player.getRandom().nextDouble() * 2 * Math.PI;
                double distance = 3 + player.getRandom().nextDouble() * 4;
                double tpX = player.getX() + Math.cos(angle) * distance;
                double tpZ = player.getZ() + Math.sin(angle) * distance;
                double tpY = player.getY();
                // The double constructor floors the coordinates to the containing block.
                BlockPos.MutableBlockPos testPos = new BlockPos.MutableBlockPos(tpX, tpY, tpZ);

                // Scans the starting level and the four blocks beneath it, moving down one block
                // per step.
                for (int j = 0; j < 5; j++) {
                    BlockState groundState = player.level().getBlockState(testPos.below());
                    // A valid spot needs a solid, motion-blocking floor and empty collision shapes
                    // in both the body and head cells.
                    if (groundState.isSolid() && groundState.blocksMotion()) {
                        BlockState bodyState = player.level().getBlockState(testPos);
                        BlockState headState = player.level().getBlockState(testPos.above());
                        if (bodyState.getCollisionShape(player.level(), testPos).isEmpty() && headState.getCollisionShape(player.level(), testPos.above()).isEmpty()) {
                            if (player instanceof ServerPlayer sp) {
                                // Centres the player on the block in X and Z, keeps their facing,
                                // and clears fall distance so the drop does not hurt.
                                sp.connection.teleport(testPos.getX() + 0.5, testPos.getY(), testPos.getZ() + 0.5, player.getYRot(), player.getXRot());
                                player.fallDistance = 0;
                            }
                            // The first valid spot ends the search. If all 100 checks fail, the
                            // player stays in place with the damage already cancelled.
                            return; // Teleported successfully
                        }
                    }
                    testPos.move(Direction.DOWN);
                }
            }
        }
    }
}
