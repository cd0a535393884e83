// Stand-in for the host (Minecraft 1.21.1): the player this client controls, moved by the movement keys.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    private int noJumpDelay;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The server's player with this player's id (one process: what the client's packets reach), or null. */
    @Nullable
    private Player serverPlayer() {
        Level server = level() instanceof ClientLevel clientLevel ? clientLevel.getServerLevel() : null;
        Entity entity = server == null ? null : server.getEntity(getId());
        return entity instanceof Player player && player != this ? player : null;
    }

    /** What the mod tells this player on the client prints as the server's messages to the player do (no chat screen here). */
    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + getScoreboardName() + (actionBar ? " action bar" : "") + "] " + message.getString());
    }

    /** The permission level is the server player's (one process: the server knows this player's profile). */
    @Override
    public boolean hasPermissions(int level) {
        Player serverPlayer = serverPlayer();
        return serverPlayer != null && serverPlayer.hasPermissions(level);
    }

    /**
     * Sneaks while the sneak key is down (the server player too, as the player-command packet makes it), then ticks
     * (the motion the server marked has reached this player); then the server learns where this player is, unless it
     * placed its player elsewhere meanwhile (a teleport: the game's server awaits the client's confirmation).
     */
    @Override
    public void tick() {
        boolean sneaking = Minecraft.getInstance().options.keyShift.isDown();
        setShiftKeyDown(sneaking);
        Player serverPlayer = serverPlayer();
        Vec3 placed = null;
        if (serverPlayer != null) {
            serverPlayer.setShiftKeyDown(sneaking);
            serverPlayer.hurtMarked = false;
            placed = serverPlayer.position();
        }
        super.tick();
        if (serverPlayer != null && serverPlayer() == serverPlayer && serverPlayer.position().equals(placed)) {
            sendPosition(serverPlayer);
        }
    }

    /**
     * The move input follows the movement keys (each direction -1, 0 or 1, 0.3 of it while sneaking, then 0.98 of
     * that); the sprint key sprints while moving forward, no forward input or a wall ends it; the jump key jumps off
     * the ground (again 10 ticks later while held); then the player travels.
     */
    @Override
    public void aiStep() {
        Options options = Minecraft.getInstance().options;
        float scale = isShiftKeyDown() ? 0.3F : 1.0F;
        float forward = impulse(options.keyUp, options.keyDown) * scale;
        // No food, blindness or item-use check here, though the game also needs those before
        // sprinting.
        if (options.keySprint.isDown() && forward >= 0.8F) {
            setSprinting(true);
        }
        if (isSprinting() && (forward <= 1.0E-5F || horizontalCollision)) {
            setSprinting(false);
        }
        zza = forward * 0.98F;
        xxa = impulse(options.keyLeft, options.keyRight) * scale * 0.98F;
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        if (!options.keyJump.isDown()) {
            noJumpDelay = 0;
        } else if (onGround() && noJumpDelay == 0) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            // A flat 0.42 here; the game uses the jump strength attribute (0.42 by default) times
            // the block's jump factor, plus jump boost.
            setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
            if (isSprinting()) {
                setDeltaMovement(getDeltaMovement().add(-Mth.sin(yaw) * 0.2F, 0.0, Mth.cos(yaw) * 0.2F));
            }
            noJumpDelay = 10;
        }
        super.aiStep();
    }

    private static float impulse(KeyMapping positive, KeyMapping negative) {
        return positive.isDown() == negative.isDown() ? 0.0F : positive.isDown() ? 1.0F : -1.0F;
    }

    /**
     * The move input speeds the player up along its facing (on the ground by its movement speed, 1.3 times that
     * sprinting; in the air 0.02, sprinting 0.026), then it moves with gravity and drag.
     */
    @Override
    protected void travel() {
        Vec3 input = new Vec3(xxa, 0.0, zza);
        if (input.lengthSqr() >= 1.0E-7) {
            // Ground slipperiness is left out; the game multiplies ground speed by 0.216 over the
            // cube of the block's friction, which is 1 on a 0.6-friction block.
            float speed = onGround() ? (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3F : 1.0F)
                    : isSprinting() ? 0.025999999F : 0.02F;
            Vec3 push = (input.lengthSqr() > 1.0 ? input.normalize() : input).scale(speed);
            float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
            float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
            setDeltaMovement(getDeltaMovement().add(push.x * cos - push.z * sin, 0.0, push.z * cos + push.x * sin));
        }
        super.travel();
    }

    /**
     * What the sprint command and the move packet tell the server: the server player sprints as this one does, is
     * where this one is, on the ground as this one is (falling it gains fall distance, landing it takes the fall
     * damage), against the walls this one's move came against and the floor or ceiling that stopped a change of
     * height (the game's server runs the change of position against the same blocks, so standing still on a floor
     * is no collision); its motion is this one's unless the server changed it meanwhile.
     */
    private void sendPosition(Player serverPlayer) {
        serverPlayer.setSprinting(isSprinting());
        double dy = getY() - serverPlayer.getY();
        serverPlayer.setPos(getX(), getY(), getZ());
        if (onGround()) {
            float distance = serverPlayer.fallDistance;
            serverPlayer.resetFallDistance();
            if (distance > 0.0F) {
                serverPlayer.causeFallDamage(distance, 1.0F, serverPlayer.damageSources().fall());
            }
        } else if (dy < 0.0) {
            serverPlayer.fallDistance -= (float) dy;
        }
        serverPlayer.setOnGround(onGround());
        serverPlayer.horizontalCollision = horizontalCollision;
        serverPlayer.verticalCollision = verticalCollision && dy != 0.0;
        if (!serverPlayer.hurtMarked) {
            serverPlayer.setDeltaMovement(getDeltaMovement());
        }
    }

    /**
     * Closes the open menu and its screen; the server player closes its side too, as the close-container packet
     * would make it.
     */
    @Override
    public void closeContainer() {
        Player serverPlayer = serverPlayer();
        if (serverPlayer != null && serverPlayer.containerMenu.containerId == containerMenu.containerId) {
            serverPlayer.closeContainer();
        }
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
