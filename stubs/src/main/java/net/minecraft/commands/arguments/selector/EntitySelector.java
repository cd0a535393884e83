// Stand-in for the host (Minecraft 1.21.1): a parsed entity target (@s, @p, @a, @e, @r or a player name).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
	private final String text;

	public EntitySelector(String text) {
		this.text = text;
	}

	public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
		if (text.equals("@e")) {
			List<Entity> all = new ArrayList<>();
			for (ServerLevel level : source.getServer().getAllLevels())
				level.getAllEntities().forEach(all::add);
			return all;
		}
		if (text.equals("@s"))
			return source.getEntity() != null ? List.of(source.getEntity()) : List.of();
		return findPlayers(source);
	}

	public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
		List<ServerPlayer> players = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
		Vec3 at = source.getPosition();
		switch (text) {
			case "@s":
				return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
			case "@a":
			case "@e":
				return players;
			case "@p":
				return players.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(at.x, at.y, at.z))).map(List::of).orElse(List.of());
			case "@r":
				return players.isEmpty() ? List.of() : List.of(players.get(source.getLevel().getRandom().nextInt(players.size())));
			default:
				// Only a player name is matched here; Minecraft's selector also resolves a UUID
				// string to an entity.
				ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(text);
				return named != null ? List.of(named) : List.of();
		}
	}
}
