/*
 * Each server-side player tick, works out which attack direction the player is aiming and sends
 * changes to that player's client. Aiming is active while a heavy attack charges, or while a
 * SELECTOR ability of the player's sorcery charges. On the first aiming tick the look angles are
 * stored as a reference; on the first tick after aiming stops, the reference is cleared and the
 * direction reset to "none". Sorcery aiming maps the look offset onto eight directions or
 * "forward". Heavy attacks compare against separate heavyAttackInitial* keys that are read here
 * but not written. Direction packets go out only on changes, plus one selector HUD packet when
 * sorcery aiming starts.
 */
package net.mcreator.kagurabachicraft.procedures;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModDataComponents;
import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.network.UpdateDirectionalAttackStatePacket;
import net.mcreator.kagurabachicraft.network.UpdateSelectorHudPacket;
import net.mcreator.kagurabachicraft.sorcery.ISorcery;
import net.mcreator.kagurabachicraft.sorcery.SelectorInfo;
import net.mcreator.kagurabachicraft.sorcery.SorceryRegistry;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.mcreator.kagurabachicraft.sorcery.ability.ActivationType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public class DirectionalAttackHandler {

    /**
     * The order follows the atan2 angle in 45-degree steps starting at 0 degrees. Positive pitch
     * means looking down, so 90 degrees (index 2) is "down" and -90 degrees (index 6 after
     * masking) is "up".
     */
    private static final String[] DIRECTIONS = {"right", "down_right", "down", "down_left", "left", "up_left", "up", "up_right"};

    /**
     * All three thresholds are in degrees. The sword threshold applies to a pitch change, the
     * unarmed down threshold to absolute pitch, and the swing threshold to a yaw change.
     */
    private static final float SWORD_VERTICAL_THRESHOLD = 35.0f;
    private static final float UNARMED_DOWN_THRESHOLD = 70.0f;
    private static final float UNARMED_SWING_THRESHOLD = 25.0f;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide)
            return;

        CompoundTag nbt = player.getPersistentData();

        var vars = player.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
        ISorcery sorcery = SorceryRegistry.get(vars.SorceryType);

        AbilitySlot chargingSelectorSlot = null;
        if (sorcery != null) {
            for (AbilitySlot slot : AbilitySlot.values()) {
                // The first charging slot whose ability is a SELECTOR wins; charging slots with
                // other activation types are ignored.
                if (nbt.getBoolean(sorcery.getIsChargingKey(slot))) {
                    // A slot with no ability counts as not a selector.
                    boolean isSelector = sorcery.getAbility(slot).map(a -> a.activationType() == ActivationType.SELECTOR).orElse(false);
                    if (isSelector) {
                        chargingSelectorSlot = slot;
                        break;
                    }
                }
            }
        }

        boolean isChargingHeavy = nbt.getBoolean("isChargingHeavyAttack");
        boolean isAimingSorcery = (chargingSelectorSlot != null);
        boolean isAiming = isChargingHeavy || isAimingSorcery;

        if (!isAiming) {
            // Reset only on the falling edge, so an idle player does not trigger a packet every
            // tick.
            if (nbt.getBoolean("wasAimingLastTick")) {
                nbt.putBoolean("wasAimingLastTick", false);
                nbt.remove("selectorInitialYaw");
                nbt.remove("selectorInitialPitch");
                nbt.putString("selectedDirectionalAttack", "none");

                if (player instanceof ServerPlayer serverPlayer) {
                    PacketDistributor.sendToPlayer(serverPlayer, new UpdateDirectionalAttackStatePacket(false, "none", false, false));
                }
            }
            return;
        }

        // On the rising edge the reference angles are captured once. The HUD packet is sent only
        // for sorcery aiming, which implies sorcery is non-null here.
        if (!nbt.getBoolean("wasAimingLastTick")) {
            nbt.putBoolean("wasAimingLastTick", true);
            nbt.putFloat("selectorInitialYaw", player.getYRot());
            nbt.putFloat("selectorInitialPitch", player.getXRot());

            if (isAimingSorcery) {
                SelectorInfo info = sorcery.getSelectorInfo(chargingSelectorSlot);
                if (player instanceof ServerPlayer serverPlayer) {
                    PacketDistributor.sendToPlayer(serverPlayer, new UpdateSelectorHudPacket(info));
                }
            }
        }

        boolean isSwordDrawnOutput = false;
        String currentAttack;

        if (isAimingSorcery) {
            // wrapDegrees keeps the yaw difference in -180..180 so turning across the ±180 seam
            // does not jump. Pitch is already bounded, so it needs no wrapping.
            float deltaYaw = net.minecraft.util.Mth.wrapDegrees(player.getYRot() - nbt.getFloat("selectorInitialYaw"));
            float deltaPitch = player.getXRot() - nbt.getFloat("selectorInitialPitch");

            // A dead zone of 20 degrees of combined yaw and pitch offset keeps the choice at
            // "forward".
            if (Math.sqrt(deltaYaw * deltaYaw + deltaPitch * deltaPitch) < 20) {
                currentAttack = "forward";
            } else {
                // Mth.atan2 returns radians. For example, deltaYaw -30 and deltaPitch -30 give
                // -135 degrees; round(-3.0) = -3, and -3 & 7 = 5 gives "up_left". The mask maps
                // negative indices onto the array.
                double angle = Math.toDegrees(net.minecraft.util.Mth.atan2(deltaPitch, deltaYaw));
                int index = (int) Math.round(angle / 45.0);
                currentAttack = DIRECTIONS[index & 7];
            }
        } else {
            var swordTag = ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "swords");
            boolean isSwordDrawn = player.getMainHandItem().is(ItemTags.create(swordTag));

            // A SHEATHED_COMPONENT value of 1 means sheathed; an item without the component
            // defaults to 0 and counts as drawn.
            isSwordDrawn = isSwordDrawn && player.getMainHandItem().getOrDefault(KagurabachiCraftModDataComponents.SHEATHED_COMPONENT, 0) != 1;
            isSwordDrawnOutput = isSwordDrawn;

            if (isSwordDrawn) {
                // A negative change means the player looked up. Within ±35 degrees the previous
                // selection is kept, which may still be "none". A missing reference key reads as
                // 0.
                float pitchChange = player.getXRot() - nbt.getFloat("heavyAttackInitialPitch");
                if (pitchChange < -SWORD_VERTICAL_THRESHOLD) {
                    currentAttack = "up";
                } else if (pitchChange > SWORD_VERTICAL_THRESHOLD) {
                    currentAttack = "down";
                } else {
                    currentAttack = nbt.getString("selectedDirectionalAttack");
                }
            } else {
                // Unarmed uses absolute pitch, so looking more than 70 degrees down picks "down"
                // regardless of the starting angle.
                if (player.getXRot() > UNARMED_DOWN_THRESHOLD) {
                    currentAttack = "down";
                } else {
                    float yawChange = net.minecraft.util.Mth.wrapDegrees(player.getYRot() - nbt.getFloat("heavyAttackInitialYaw"));
                    if (Math.abs(yawChange) > UNARMED_SWING_THRESHOLD) {
                        // A negative yaw change means the player turned left.
                        currentAttack = (yawChange < 0) ? "left" : "right";
                    } else {
                        currentAttack = "forward";
                    }
                }
            }
        }

        String previousAttack = nbt.getString("selectedDirectionalAttack");
        // The sword flag stays false on the sorcery path; the client is told only when the
        // selection differs from last tick.
        if (!previousAttack.equals(currentAttack)) {
            nbt.putString("selectedDirectionalAttack", currentAttack);

            if (player instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new UpdateDirectionalAttackStatePacket(true, currentAttack, isSwordDrawnOutput, isAimingSorcery));
            }
        }
    }
}
