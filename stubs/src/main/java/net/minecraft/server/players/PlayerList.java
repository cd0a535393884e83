// Stand-in for the host (Minecraft 1.21.1): the players on the server.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Map<UUID, Integer> ops = new HashMap<>();
	/** Each player's data, saved when it logs out (the game writes it to the world's player data). */
	private final Map<UUID, CompoundTag> saved = new HashMap<>();
	/** Each player's advancement progress, kept across respawns and relogs (the game saves it with the world). */
	private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

	public PlayerList(MinecraftServer server) {
	}

	/** A player joins: it gets its connection and its advancements know it, is listed here, is added to its level, and the login event fires. */
	public void placeNewPlayer(ServerPlayer player) {
		add(player);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	private void add(ServerPlayer player) {
		if (player.connection == null)
			player.connection = new ServerGamePacketListenerImpl(player);
		player.getAdvancements().setPlayer(player);
		players.add(player);
		player.level().addFreshEntity(player);
	}

	/** Loads what the player's last logout saved, if anything (before it joins). */
	public void load(ServerPlayer player) {
		if (saved.containsKey(player.getUUID()))
			player.load(saved.get(player.getUUID()));
	}

	/** A player logs out: the logout event fires, the player is saved, and it leaves the list and its level. */
	public void remove(ServerPlayer player) {
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		saved.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
		players.remove(player);
		player.level().removeEntity(player);
		player.setRemoved(Entity.RemovalReason.DISCARDED);
	}

	/** A dead player respawns as a new player object: the old one leaves, the new one joins, and the respawn event fires. */
	public void respawn(ServerPlayer dead, ServerPlayer player) {
		players.remove(dead);
		dead.level().removeEntity(dead);
		dead.setRemoved(Entity.RemovalReason.KILLED);
		add(player);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
	}

	public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
		return advancements.computeIfAbsent(player.getUUID(), uuid -> new PlayerAdvancements());
	}

	/** Makes the profile an operator of level 4 (all commands). */
	public void op(GameProfile profile) {
		// Always level 4 here; the game gives the server's configured operator level.
		ops.put(profile.getId(), 4);
	}

	public void deop(GameProfile profile) {
		ops.remove(profile.getId());
	}

	public int getOpLevel(GameProfile profile) {
		return ops.getOrDefault(profile.getId(), 0);
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players)
			if (player.getUUID().equals(uuid))
				return player;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players)
			if (player.getScoreboardName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	/**
	 * The overlay flag is ignored here; the game shows overlay messages above the hotbar, not in
	 * chat.
	 */
	public void broadcastSystemMessage(Component message, boolean overlay) {
		for (ServerPlayer player : players)
			player.sendSystemMessage(message);
	}
}
