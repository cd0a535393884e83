/*
 * Carries lock-on requests from a client to the server and applies them to two keys in the
 * player's persistent NBT: a target entity id and an active flag. The codec writes the action enum
 * and then the target id as a plain int, and reads them back in that order. The handler ignores
 * packets not going client-to-server, queues the work on the server thread, resolves the sending
 * player and dispatches on the action. Within these handlers only SYNC stores a target id, and
 * only after the server checks the entity.
 */
package net.mcreator.kagurabachicraft.network;

import net.mcreator.kagurabachicraft.combat.targeting.LockOnManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Network packet for the lock-on targeting system
 */
public record LockOnPacket(Action action, int targetId) implements CustomPacketPayload
{
	public static final Type<LockOnPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", "lock_on"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LockOnPacket> STREAM_CODEC = StreamCodec.of(
			(buf, packet) -> write(buf, packet),
			buf -> read(buf)
	);

	public enum Action
	{
		TOGGLE, CYCLE_LEFT, CYCLE_RIGHT, SYNC, RELEASE
	}

	/**
	 * Convenience constructor for actions that need no target; the -1 it fills in is treated by
	 * handleSync like any non-positive id, which clears the lock.
	 */
	public LockOnPacket(Action action)
	{
		this(action, -1);
	}

	/**
	 * Field order here must match read below: the enum first, then a four-byte int.
	 */
	private static void write(RegistryFriendlyByteBuf buf, LockOnPacket packet)
	{
		buf.writeEnum(packet.action);
		buf.writeInt(packet.targetId);
	}

	private static LockOnPacket read(RegistryFriendlyByteBuf buf)
	{
		Action action = buf.readEnum(Action.class);
		int targetId = buf.readInt();
		return new LockOnPacket(action, targetId);
	}

	@Override public Type<LockOnPacket> type()
	{
		return TYPE;
	}

	public static void handleServer(LockOnPacket packet, IPayloadContext context)
	{
		if(!ModNetworking.isServerbound(context)) return;
		// enqueueWork moves the NBT edits from the network thread onto the server thread, where
		// the rest of the game logic reads the same data.
		context.enqueueWork(() -> {
			var player = ModNetworking.serverPlayer(context);
			if(player == null) return;

			switch(packet.action)
			{
				case TOGGLE ->
				{
					// Toggle lock-on on/off
					handleToggle(player);
				}
				case CYCLE_LEFT ->
				{
					// Cycle to previous target
					handleCycleLeft(player);
				}
				case CYCLE_RIGHT ->
				{
					// Cycle to next target
					handleCycleRight(player);
				}
				case SYNC ->
				{
					// Store the target sent by the client
					handleSync(player, packet.targetId);
				}
				case RELEASE ->
				{
					// Release lock-on
					handleRelease(player);
				}
			}
		});
	}

	/**
	 * Decides from the stored id. A missing key reads as 0 through getInt, so with no target the
	 * flag is simply set true and no id is stored. With a positive id, e.g. 57, the id is removed
	 * and the flag set false.
	 */
	private static void handleToggle(ServerPlayer player)
	{
		var nbt = player.getPersistentData();
		int currentTarget = nbt.getInt("kbc_lock_on_target_id");

		if(currentTarget > 0)
		{
			// Release target
			nbt.remove("kbc_lock_on_target_id");
			nbt.putBoolean("kbc_lock_on_active", false);
		}
		else
		{
			// Initialize lock-on mode
			nbt.putBoolean("kbc_lock_on_active", true);
		}
	}

	private static void handleCycleLeft(ServerPlayer player)
	{
	}

	private static void handleCycleRight(ServerPlayer player)
	{
	}

	/**
	 * Accepts a client-chosen target only when the id is positive, LockOnManager reports lock
	 * enabled for this player, and the entity exists in the player's level, is alive and is at
	 * most 32 blocks away. Example: id 12 at 40 blocks passes the first test but fails the range
	 * check, so the stored keys stay as they were; id 0 or a disabled lock clears them.
	 */
	private static void handleSync(ServerPlayer player, int targetId)
	{
		// Sync server state with client
		var nbt = player.getPersistentData();

		if(targetId > 0 && LockOnManager.isTargetLockEnabled(player))
		{
			// Verify entity exists, is alive and is within range
			var entity = player.level().getEntity(targetId);
			// The 32.0 bound is inclusive: an entity exactly 32 blocks away is still accepted.
			if(entity != null && entity.isAlive() && player.distanceTo(entity) <= 32.0)
			{
				nbt.putInt("kbc_lock_on_target_id", targetId);
				nbt.putBoolean("kbc_lock_on_active", true);
			}
		}
		else
		{
			nbt.remove("kbc_lock_on_target_id");
			nbt.putBoolean("kbc_lock_on_active", false);
		}
	}

	/**
	 * Clears both keys whatever the current state, matching the release branch of handleToggle.
	 */
	private static void handleRelease(ServerPlayer player)
	{
		var nbt = player.getPersistentData();
		nbt.remove("kbc_lock_on_target_id");
		nbt.putBoolean("kbc_lock_on_active", false);
	}
}
