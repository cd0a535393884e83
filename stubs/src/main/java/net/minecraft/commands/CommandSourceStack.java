// Stand-in for the host (Minecraft 1.21.1): who runs a command, where, with which permission; keeps the messages sent back.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Keeps every success and failure message in lists, which Minecraft's class does not; the textName
 * argument is dropped, and sendSuccess ignores allowLogging, where Minecraft also broadcasts a
 * logged message to operators.
 */
public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerLevel level;
	private final Vec3 position;
	private final Entity entity;
	private final int permissionLevel;
	private final List<Component> successes = new ArrayList<>();
	private final List<Component> failures = new ArrayList<>();

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel, String textName) {
		this.server = server;
		this.level = level;
		this.position = position;
		this.entity = entity;
		this.permissionLevel = permissionLevel;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public Vec3 getPosition() {
		return position;
	}

	public Entity getEntity() {
		return entity;
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	public ServerPlayer getPlayer() {
		return entity instanceof ServerPlayer player ? player : null;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (entity instanceof ServerPlayer player)
			return player;
		throw new CommandSyntaxException("A player is required to run this command here");
	}

	/** A success message goes to the source (and to a player source as a chat line); it is kept for reading back. */
	public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
		Component text = message.get();
		successes.add(text);
		if (entity instanceof ServerPlayer player)
			player.sendSystemMessage(text);
	}

	public void sendFailure(Component message) {
		failures.add(message);
		if (entity instanceof ServerPlayer player)
			player.sendSystemMessage(message);
	}

	public List<Component> getFailures() {
		return failures;
	}
}
