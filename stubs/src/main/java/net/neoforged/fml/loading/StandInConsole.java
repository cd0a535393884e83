// Stand-in for the host (NeoForge 1.21.1): the console program: loads the mod, runs a server with one level and one player, reads commands
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Reads lines from standard input: {@code /command} runs a command as the player; {@code tick N}; {@code key NAME}
 * presses a key mapping for one tick; {@code give ID}; {@code use}; {@code summon ID}; {@code hit}; {@code state}.
 */
public final class StandInConsole {
	private final StandInLoader.Result loaded;
	private final MinecraftServer server;
	private final ServerLevel level;
	private final ServerPlayer player;
	private Entity lastSummoned;

	public StandInConsole(String modPackage) {
		loaded = StandInLoader.load(modPackage);
		server = new MinecraftServer();
		level = new ServerLevel(server, Level.OVERWORLD, 0L);
		server.addLevel(level);
		for (int x = -16; x <= 16; x++)
			for (int z = -16; z <= 16; z++) { // grass over stone, as terrain is (stone for techniques that take up rock)
				level.setBlock(new BlockPos(x, -1, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
				level.setBlock(new BlockPos(x, -2, z), Blocks.STONE.defaultBlockState(), 3);
			}
		level.setDefaultSpawnPos(BlockPos.ZERO, 0f);
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
		player = new ServerPlayer(server, level, profile);
		NetworkRegistry.connect(player);
		ClientLevel clientLevel = new ClientLevel(level.dimension(), level);
		LocalPlayer clientPlayer = new LocalPlayer(clientLevel, profile);
		clientPlayer.setId(player.getId());
		clientLevel.addFreshEntity(clientPlayer);
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.level = clientLevel;
		minecraft.player = clientPlayer;
		follow();
		server.getPlayerList().op(profile);
		server.getPlayerList().placeNewPlayer(player);
	}

	public static void main(String[] args) throws Exception {
		StandInConsole console = new StandInConsole(args.length > 0 ? args[0] : "net.mcreator.kagurabachicraft");
		System.out.println("ready: /command, tick N, key NAME, give ID [COUNT], use, summon ID, hit, state, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.strip();
			if (line.equals("quit"))
				break;
			if (line.isEmpty())
				continue;
			try {
				System.out.println(console.run(line));
			} catch (RuntimeException | LinkageError e) {
				System.out.println("error: " + e);
			}
		}
	}

	public StandInLoader.Result loaded() {
		return loaded;
	}

	public MinecraftServer server() {
		return server;
	}

	public ServerLevel level() {
		return level;
	}

	public ServerPlayer player() {
		return player;
	}

	/** Runs one console line and returns what it prints. */
	public String run(String line) {
		if (line.startsWith("/")) // what the command answers reaches the player, who prints it
			return "result " + server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "tick" -> {
				int n = arg.isEmpty() ? 1 : Integer.parseInt(arg);
				for (int i = 0; i < n; i++)
					tick();
				return "ticked " + n + " (server tick " + server.getTickCount() + ")";
			}
			case "key" -> {
				String[] keyArgs = arg.split("\\s+");
				KeyMapping key = findKey(keyArgs[0]);
				int ticks = keyArgs.length > 1 ? Integer.parseInt(keyArgs[1]) : 1;
				int code = key.getKey().getValue();
				KeyMapping.click(key.getKey());
				KeyMapping.set(key.getKey(), true);
				NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 1));
				for (int i = 0; i < ticks; i++)
					tick();
				KeyMapping.set(key.getKey(), false);
				NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0));
				return "pressed " + key.getName() + " for " + ticks + " tick(s)";
			}
			case "give" -> { // give ID [COUNT]
				String[] giveArgs = arg.split("\\s+");
				if (!BuiltInRegistries.ITEM.containsKey(id(giveArgs[0])))
					return "no item " + arg;
				int count = giveArgs.length > 1 ? Integer.parseInt(giveArgs[1]) : 1;
				player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(id(giveArgs[0])), count));
				return "main hand: " + arg;
			}
			case "use" -> {
				return use();
			}
			case "summon" -> {
				Registry<EntityType<?>> types = BuiltInRegistries.byKey(Registries.ENTITY_TYPE);
				if (!types.containsKey(id(arg)))
					return "no entity type " + arg;
				EntityType<?> type = types.get(id(arg));
				Entity entity = type.create(level);
				entity.moveTo(player.getX() + 2, player.getY(), player.getZ());
				if (!level.addFreshEntity(entity))
					return "summon cancelled";
				lastSummoned = entity;
				return "summoned " + arg + " id " + entity.getId();
			}
			case "hit" -> {
				if (lastSummoned == null || lastSummoned.isRemoved())
					return "nothing to hit (summon first)";
				LivingEntity living = lastSummoned instanceof LivingEntity l ? l : null;
				String before = living == null ? "" : ": health " + living.getHealth() + " -> ";
				player.attack(lastSummoned);
				return "hit " + lastSummoned.getId() + before + (living == null ? "" : living.getHealth())
						+ (lastSummoned.isRemoved() ? " (removed)" : "");
			}
			case "state" -> {
				return state();
			}
			default -> {
				return "unknown: " + line;
			}
		}
	}

	private void tick() {
		server.tickServer(() -> true);
		follow();
		Minecraft.getInstance().tick();
		// one frame a tick, so the mod's HUD, screens and renderers run (they draw nothing)
		Minecraft.getInstance().gameRenderer.render(Minecraft.getInstance().getTimer(), true);
	}

	/** The client's player stands where the server's player is (the host would sync it by packets). */
	private void follow() {
		LocalPlayer clientPlayer = Minecraft.getInstance().player;
		clientPlayer.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
		clientPlayer.setDeltaMovement(player.getDeltaMovement());
		clientPlayer.yHeadRot = player.yHeadRot;
		clientPlayer.yBodyRot = player.yBodyRot;
	}

	/**
	 * A right click with the main hand, as the game does it: on the block looked at (within 5 blocks) the block acts
	 * first, then the item on the block; if neither acts, the item is used in the air. The client clicks first, and
	 * a click it cancels never reaches the server.
	 */
	private String use() {
		LocalPlayer clientPlayer = Minecraft.getInstance().player;
		ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
		Vec3 eye = player.getEyePosition();
		BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(5)), ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE, player));
		if (hit.getType() == HitResult.Type.BLOCK) {
			if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(clientPlayer)).isCanceled()
					|| NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player)).isCanceled())
				return "use on block cancelled";
			InteractionResult result = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
			if (result == InteractionResult.PASS && !stack.isEmpty())
				result = stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
			if (result != InteractionResult.PASS)
				return "use on block " + hit.getBlockPos() + ": " + result;
		}
		if (stack.isEmpty()) {
			NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(clientPlayer));
			return "use: empty hand";
		}
		if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(clientPlayer)).isCanceled()
				|| NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player)).isCanceled())
			return "use cancelled";
		return "use: " + stack.getItem().use(level, player, InteractionHand.MAIN_HAND).getResult();
	}

	/** The player's health and position, every attachment the mod registered, and the persistent data. */
	private String state() {
		StringBuilder out = new StringBuilder();
		out.append("health ").append(player.getHealth()).append(" at ").append(player.position()).append('\n');
		Registry<AttachmentType<?>> attachments = BuiltInRegistries.byKey(NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
		for (ResourceLocation id : attachments.keySet())
			if (player.getData(attachments.get(id)) instanceof INBTSerializable<?> data)
				out.append(id).append(' ').append(data.serializeNBT(player.registryAccess())).append('\n');
		Tag persistent = player.getPersistentData();
		return out.append("persistent ").append(persistent).toString();
	}

	private static KeyMapping findKey(String name) {
		for (KeyMapping key : KeyMapping.all())
			if (key.getName().equals(name) || key.getName().endsWith("." + name))
				return key;
		throw new IllegalArgumentException("no key mapping " + name);
	}

	private static ResourceLocation id(String text) {
		return text.contains(":") ? ResourceLocation.parse(text) : ResourceLocation.fromNamespaceAndPath("kagurabachi_craft", text);
	}
}
