// Stand-in for the host (NeoForge 1.21.1): the console program: loads the mod, runs a server with one level and one player, reads commands
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Reads lines from standard input: {@code /command} runs a command as the player; {@code tick N}; {@code key NAME}
 * presses a key mapping for one tick; {@code give ID}; {@code use}; {@code summon ID}; {@code hit}; {@code state};
 * and the verbs that the README lists (turning, moving, keys, screens, life and permission).
 */
public final class StandInConsole {
	private final StandInLoader.Result loaded;
	private final MinecraftServer server;
	private final ServerLevel level;
	/** The current player: a respawn or a relog makes a new one. */
	private ServerPlayer player;
	private Entity lastSummoned;
	/** The key mappings held down now (by {@code key NAME N} while it runs, and by {@code hold}). */
	private final Set<KeyMapping> held = new LinkedHashSet<>();
	/** The rotation and hotbar slot that the server last had from the client. */
	private float sentYRot;
	private float sentXRot;
	private int sentSlot;

	public StandInConsole() {
		loaded = StandInLoader.load();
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
		connect(new ServerPlayer(server, level, profile), new ClientLevel(level.dimension(), level));
		server.getPlayerList().op(profile);
		server.getPlayerList().placeNewPlayer(player);
	}

	public static void main(String[] args) throws Exception {
		StandInConsole console = new StandInConsole();
		System.out.println("ready: /command, tick, key, hold, release, give, use, summon, hit, state, look, tp, setblock, block, break, hotbar,"
				+ " scroll, swap, screen, click, press, type, close, respawn, relog, op, deop, entities, client, quit");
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
		if (player.isDeadOrDying() && Set.of("key", "hold", "use", "hit", "break").contains(words[0])) // the death screen takes no such input
			return "you are dead (respawn first)";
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
				held.add(key);
				input(key.getKey(), true);
				for (int i = 0; i < ticks; i++)
					tick();
				input(key.getKey(), false);
				held.remove(key);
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
			case "summon" -> { // summon ID [REASON]: spawned as the summon command does (COMMAND), or for the reason named
				String[] summonArgs = arg.split("\\s+");
				Registry<EntityType<?>> types = BuiltInRegistries.byKey(Registries.ENTITY_TYPE);
				if (!types.containsKey(id(summonArgs[0])))
					return "no entity type " + summonArgs[0];
				MobSpawnType reason = summonArgs.length > 1 ? MobSpawnType.valueOf(summonArgs[1].toUpperCase()) : MobSpawnType.COMMAND;
				Entity entity = types.get(id(summonArgs[0])).spawn(player.serverLevel(), BlockPos.containing(player.getX() + 2, player.getY(), player.getZ()), reason);
				if (entity == null || player.serverLevel().getEntity(entity.getId()) != entity)
					return "summon cancelled";
				lastSummoned = entity;
				return "summoned " + arg + " id " + entity.getId();
			}
			case "hit" -> {
				if (lastSummoned == null || lastSummoned.isRemoved())
					return "nothing to hit (summon first)";
				LivingEntity living = lastSummoned instanceof LivingEntity l ? l : null;
				String before = living == null ? "" : ": health " + living.getHealth() + " -> ";
				// There is no reach check; the game's server rejects attacks beyond the entity
				// interaction range. Here the last summoned entity is hit at any distance, whether
				// looked at or not.
				player.attack(lastSummoned);
				return "hit " + lastSummoned.getId() + before + (living == null ? "" : living.getHealth())
						+ (lastSummoned.isRemoved() ? " (removed)" : "");
			}
			case "state" -> {
				return state();
			}
			case "hold" -> {
				KeyMapping key = findKey(arg);
				held.add(key);
				input(key.getKey(), true);
				return "holding " + key.getName();
			}
			case "release" -> {
				KeyMapping key = findKey(arg);
				input(key.getKey(), false);
				held.remove(key);
				return "released " + key.getName();
			}
			case "look" -> { // look YAW PITCH, as the mouse turns the client's player; the move packet tells the server
				String[] angles = arg.split("\\s+");
				LocalPlayer clientPlayer = Minecraft.getInstance().player;
				clientPlayer.setYRot(Float.parseFloat(angles[0]));
				clientPlayer.setXRot(Float.parseFloat(angles[1]));
				clientPlayer.setYHeadRot(clientPlayer.getYRot());
				send();
				return "looking yaw " + player.getYRot() + " pitch " + player.getXRot();
			}
			case "tp" -> { // tp X Y Z: standing on a block that stops motion, else in the air
				String[] xyz = arg.split("\\s+");
				ServerLevel level = player.serverLevel(); // the player's level, as the game's input acts there
				player.teleportTo(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
				player.setDeltaMovement(Vec3.ZERO);
				Minecraft.getInstance().player.setDeltaMovement(Vec3.ZERO); // the teleport packet stops the client's player too
				player.resetFallDistance();
				player.setOnGround(level.getBlockState(BlockPos.containing(player.getX(), player.getY() - 0.01, player.getZ())).blocksMotion());
				follow();
				return "at " + player.position() + (player.onGround() ? " on the ground" : " in the air");
			}
			case "setblock" -> { // setblock X Y Z ID
				String[] at = arg.split("\\s+");
				if (!BuiltInRegistries.BLOCK.containsKey(id(at[3])))
					return "no block " + at[3];
				BlockPos pos = new BlockPos(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
				player.serverLevel().setBlock(pos, BuiltInRegistries.BLOCK.get(id(at[3])).defaultBlockState(), 3);
				return "block at " + pos + ": " + BuiltInRegistries.BLOCK.getKey(player.serverLevel().getBlockState(pos).getBlock());
			}
			case "block" -> { // block X Y Z: the block there, in the player's level
				String[] at = arg.split("\\s+");
				BlockPos pos = new BlockPos(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
				return "block at " + pos + ": " + BuiltInRegistries.BLOCK.getKey(player.serverLevel().getBlockState(pos).getBlock());
			}
			case "break" -> {
				return breakBlock();
			}
			case "hotbar" -> { // the digit key N, as the game takes it (the slot changes at the next tick's key handling)
				InputConstants.Key digit = InputConstants.Type.KEYSYM.getOrCreate('0' + Integer.parseInt(arg));
				input(digit, true);
				input(digit, false);
				tick();
				return "selected slot " + Minecraft.getInstance().player.getInventory().selected + " (server " + player.getInventory().selected + ")";
			}
			case "scroll" -> { // scroll N: the wheel turns N notches (up: the slot before, down (negative): the slot after)
				int notches = Integer.parseInt(arg);
				Inventory inventory = Minecraft.getInstance().player.getInventory();
				Screen screen = Minecraft.getInstance().screen;
				for (int i = 0; i < Math.abs(notches); i++)
					if (screen != null)
						screen.mouseScrolled(mouseX(), mouseY(), 0, Math.signum(notches));
					else if (!NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent()).isCanceled())
						inventory.selected = Math.floorMod(inventory.selected - Integer.signum(notches), 9);
				tick();
				return "selected slot " + inventory.selected + " (server " + player.getInventory().selected + ")";
			}
			case "swap" -> { // the swap-hands key; the server swaps the hands
				// The hands change at once, with no key press and no swap event; NeoForge posts a
				// swap-items event that can cancel the swap.
				ItemStack offhand = player.getItemInHand(InteractionHand.OFF_HAND);
				player.setItemInHand(InteractionHand.OFF_HAND, player.getItemInHand(InteractionHand.MAIN_HAND));
				player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
				return "main hand " + item(player.getMainHandItem()) + ", off hand " + item(player.getOffhandItem());
			}
			case "screen" -> {
				return screen();
			}
			case "click" -> { // click TEXT (the first widget whose label contains it) or click X Y; the left button there
				String[] xy = arg.split("\\s+");
				if (xy.length == 2 && xy[0].matches("-?[\\d.]+") && xy[1].matches("-?[\\d.]+"))
					return click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
				Screen screen = Minecraft.getInstance().screen;
				if (screen != null)
					for (GuiEventListener child : screen.children())
						if (child instanceof AbstractWidget widget && widget.getMessage().getString().contains(arg))
							return click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
				return "no widget " + arg;
			}
			case "press" -> { // press KEY: a key name (1, a, escape, enter, f1, left.shift) or a key code
				InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode(arg));
				input(key, true);
				input(key, false);
				return "pressed " + key.getName() + "; screen: " + screenName();
			}
			case "type" -> {
				Screen screen = Minecraft.getInstance().screen;
				if (screen == null)
					return "no screen";
				for (char c : arg.toCharArray())
					screen.charTyped(c, 0);
				return "typed " + arg;
			}
			case "close" -> {
				if (Minecraft.getInstance().screen == null)
					return "no screen";
				InputConstants.Key escape = InputConstants.Type.KEYSYM.getOrCreate(256);
				input(escape, true);
				input(escape, false);
				return "screen: " + screenName();
			}
			case "respawn" -> {
				return respawn();
			}
			case "relog" -> {
				return relog();
			}
			case "op" -> {
				server.getPlayerList().op(player.getGameProfile());
				return "operator level " + player.getPermissionLevel();
			}
			case "deop" -> {
				server.getPlayerList().deop(player.getGameProfile());
				return "operator level " + player.getPermissionLevel();
			}
			case "entities" -> {
				return entities();
			}
			case "client" -> {
				return client();
			}
			default -> {
				return "unknown: " + line;
			}
		}
	}

	/** One tick: the server's, then the client's (with one frame); while a key is held it takes the game's 50 ms. */
	private void tick() {
		long start = System.nanoTime();
		server.tickServer(() -> true);
		follow();
		Minecraft.getInstance().tick();
		// one frame a tick, so the mod's HUD, screens and renderers run (they draw nothing)
		Minecraft.getInstance().gameRenderer.render(Minecraft.getInstance().getTimer(), true);
		send();
		if (!held.isEmpty())
			LockSupport.parkNanos(start + 50_000_000L - System.nanoTime());
	}

	/**
	 * The client's player stands where the server's player is (the host would sync it by packets), takes the motion
	 * the server marked (hurtMarked: the motion packet) and the server player's values of the synced attributes (the
	 * attributes packet). It keeps its own rotation and hotbar slot, unless the server changed them since the client
	 * sent them (as a teleport does).
	 */
	private void follow() {
		LocalPlayer clientPlayer = Minecraft.getInstance().player;
		boolean turned = player.getYRot() != sentYRot || player.getXRot() != sentXRot;
		clientPlayer.moveTo(player.getX(), player.getY(), player.getZ(), turned ? player.getYRot() : clientPlayer.getYRot(),
				turned ? player.getXRot() : clientPlayer.getXRot());
		if (player.hurtMarked)
			clientPlayer.setDeltaMovement(player.getDeltaMovement());
		for (AttributeInstance synced : player.getAttributes().getSyncableAttributes())
			clientPlayer.getAttribute(synced.getAttribute()).replaceFrom(synced);
		clientPlayer.yBodyRot = player.yBodyRot;
		if (turned)
			clientPlayer.yHeadRot = player.yHeadRot;
		if (player.getInventory().selected != sentSlot)
			clientPlayer.getInventory().selected = player.getInventory().selected;
		send();
	}

	/** What the client's packets tell the server: its rotation (the move packet) and its hotbar slot (the carried-item packet). */
	private void send() {
		LocalPlayer clientPlayer = Minecraft.getInstance().player;
		player.setYRot(clientPlayer.getYRot());
		player.setXRot(clientPlayer.getXRot());
		player.yHeadRot = clientPlayer.yHeadRot;
		player.getInventory().selected = clientPlayer.getInventory().selected;
		sentYRot = player.getYRot();
		sentXRot = player.getXRot();
		sentSlot = player.getInventory().selected;
	}

	/**
	 * A key or mouse button goes down or up, as the game's keyboard and mouse handlers take it: with a screen open it
	 * goes to the screen, else to the key mappings bound to it; then the key event fires (for a mouse button, the
	 * mouse-button event). With no screen, a digit key selects its hotbar slot.
	 */
	private void input(InputConstants.Key key, boolean down) {
		Minecraft minecraft = Minecraft.getInstance();
		Screen screen = minecraft.screen;
		int code = key.getValue();
		boolean mouse = key.getType() == InputConstants.Type.MOUSE;
		if (!down)
			KeyMapping.set(key, false);
		if (screen == null && down) {
			KeyMapping.click(key);
			KeyMapping.set(key, true);
		} else if (screen != null && mouse) {
			if (down)
				screen.mouseClicked(mouseX(), mouseY(), code);
			else
				screen.mouseReleased(mouseX(), mouseY(), code);
		} else if (screen != null && down) {
			screen.keyPressed(code, 0, 0);
		}
		NeoForge.EVENT_BUS.post(mouse ? new InputEvent.MouseButton.Post(code, down ? 1 : 0) : new InputEvent.Key(code, down ? 1 : 0));
		if (screen == null && down && !mouse && code >= '1' && code <= '9')
			minecraft.player.getInventory().selected = code - '1';
	}

	/** The left button at a point of the GUI (the mouse moves there first). */
	private String click(double x, double y) {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.mouseHandler.setPos(x * minecraft.getWindow().getScreenWidth() / minecraft.getWindow().getGuiScaledWidth(),
				y * minecraft.getWindow().getScreenHeight() / minecraft.getWindow().getGuiScaledHeight());
		InputConstants.Key left = InputConstants.Type.MOUSE.getOrCreate(0);
		input(left, true);
		input(left, false);
		return "clicked " + x + " " + y + "; screen: " + screenName();
	}

	private static double mouseX() {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
	}

	private static double mouseY() {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
	}

	/** A key's code from its name (1, a, escape, enter, space, tab, f1, left.shift) or its number. */
	private static int keyCode(String name) {
		for (int code = 32; code < 349; code++)
			if (InputConstants.Type.KEYSYM.getOrCreate(code).getName().equals("key.keyboard." + name.toLowerCase()))
				return code;
		if (!name.matches("\\d+"))
			throw new IllegalArgumentException("no key " + name);
		return Integer.parseInt(name);
	}

	/** The block that the player looks at, within 5 blocks. */
	private BlockHitResult lookedAt() {
		Vec3 eye = player.getEyePosition();
		ServerLevel level = player.serverLevel(); // the player's level, as the game's input acts there
		// Reach is a fixed 5 blocks here; the game reads the player's block interaction range, 4.5
		// by default.
		return level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
	}

	/** A player breaks the block looked at: the break event, which may cancel it, then the block goes (with its drops). */
	private String breakBlock() {
		BlockHitResult hit = lookedAt();
		if (hit.getType() != HitResult.Type.BLOCK)
			return "no block in reach";
		BlockPos pos = hit.getBlockPos();
		ServerLevel level = player.serverLevel(); // the player's level, as the game's input acts there
		BlockState state = level.getBlockState(pos);
		if (state.getDestroySpeed(level, pos) < 0 && !player.isCreative())
			return "cannot break " + BuiltInRegistries.BLOCK.getKey(state.getBlock());
		if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled())
			return "break cancelled";
		// The block goes at once; the game takes ticks that depend on the block's hardness and the
		// tool.
		level.destroyBlock(pos, !player.isCreative(), player);
		return "broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos;
	}

	/**
	 * The client's side of a login or a respawn: a new local player in the client level, with the server player's
	 * id, place and rotation (what the login and respawn packets carry); the client's payloads now go to it.
	 */
	private void connect(ServerPlayer newPlayer, ClientLevel clientLevel) {
		Minecraft minecraft = Minecraft.getInstance();
		player = newPlayer;
		NetworkRegistry.connect(player);
		LocalPlayer clientPlayer = new LocalPlayer(clientLevel, player.getGameProfile());
		clientPlayer.setId(player.getId());
		clientPlayer.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
		clientPlayer.yHeadRot = player.getYRot();
		clientPlayer.getInventory().selected = player.getInventory().selected;
		if (minecraft.player != null)
			clientLevel.removeEntity(minecraft.player);
		clientLevel.addFreshEntity(clientPlayer);
		minecraft.level = clientLevel;
		minecraft.player = clientPlayer;
		follow();
	}

	/**
	 * The Respawn button: a new player object at the spawn takes the dead one's id; the clone event (death) fires,
	 * the client gets its new player, and the server places it (the respawn event).
	 */
	private String respawn() {
		if (!player.isDeadOrDying())
			return "not dead";
		ServerPlayer old = player;
		ServerPlayer respawned = new ServerPlayer(server, level, old.getGameProfile());
		respawned.setId(old.getId());
		NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, old, true));
		connect(respawned, Minecraft.getInstance().level.getServerLevel() == level ? Minecraft.getInstance().level
				: new ClientLevel(level.dimension(), level));
		server.getPlayerList().respawn(old, respawned);
		return "respawned at " + player.position() + ", health " + player.getHealth();
	}

	/** The player logs out (the logout event; the player is saved) and in again (a new player loaded from it; the login event). */
	private String relog() {
		ServerLevel playerLevel = player.serverLevel();
		server.getPlayerList().remove(player);
		ServerPlayer loaded = new ServerPlayer(server, playerLevel, player.getGameProfile());
		server.getPlayerList().load(loaded);
		connect(loaded, new ClientLevel(playerLevel.dimension(), playerLevel));
		server.getPlayerList().placeNewPlayer(loaded);
		return "logged in again at " + player.position() + ", health " + player.getHealth();
	}

	private static String screenName() {
		Screen screen = Minecraft.getInstance().screen;
		return screen == null ? "none" : screen.getClass().getName() + " \"" + screen.getTitle().getString() + "\"";
	}

	/** The open screen and each widget: its label (or class) and box. */
	private static String screen() {
		Screen screen = Minecraft.getInstance().screen;
		StringBuilder out = new StringBuilder("screen: ").append(screenName());
		for (GuiEventListener child : screen == null ? List.<GuiEventListener>of() : screen.children()) {
			String label = child instanceof AbstractWidget widget ? widget.getMessage().getString() : "";
			out.append("\n  ").append(label.isEmpty() ? child.getClass().getSimpleName() : "\"" + label + "\"");
			if (child instanceof AbstractWidget widget)
				out.append(" at ").append(widget.getX()).append(' ').append(widget.getY()).append(" size ").append(widget.getWidth()).append('x')
						.append(widget.getHeight());
			if (child instanceof EditBox box)
				out.append(" value \"").append(box.getValue()).append(box.isFocused() ? "\" (focused)" : "\"");
		}
		return out.toString();
	}

	/**
	 * A right click with the main hand, as the game does it: on the block looked at (within 5 blocks) the block acts
	 * first, then the item on the block; if neither acts, the item is used in the air. The client clicks first, and
	 * a click it cancels never reaches the server.
	 */
	private String use() {
		LocalPlayer clientPlayer = Minecraft.getInstance().player;
		ServerLevel level = player.serverLevel(); // the player's level, as the game's input acts there
		ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
		BlockHitResult hit = lookedAt();
		if (hit.getType() == HitResult.Type.BLOCK) {
			if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(clientPlayer)).isCanceled()
					|| NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player)).isCanceled())
				return "use on block cancelled";
			// The game first offers the held item to the block and skips the block's own action
			// while sneaking with an item; here useWithoutItem always runs first.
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

	/**
	 * The player's health and position, every attachment the mod registered, the persistent data, the effects and the
	 * inventory's non-empty slots.
	 */
	private String state() {
		StringBuilder out = new StringBuilder();
		out.append("health ").append(player.getHealth()).append(" at ").append(player.position()).append(" in ")
				.append(player.level().dimension().location()).append('\n');
		Registry<AttachmentType<?>> attachments = BuiltInRegistries.byKey(NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
		for (ResourceLocation id : attachments.keySet())
			if (player.getData(attachments.get(id)) instanceof INBTSerializable<?> data)
				out.append(id).append(' ').append(data.serializeNBT(player.registryAccess())).append('\n');
		Tag persistent = player.getPersistentData();
		out.append("persistent ").append(persistent).append('\n').append("effects ").append(effects(player)).append('\n');
		Inventory inventory = player.getInventory();
		out.append("inventory (selected slot ").append(inventory.selected).append("):");
		for (int slot = 0; slot < inventory.getContainerSize(); slot++)
			if (!inventory.getItem(slot).isEmpty())
				out.append(' ').append(slot).append('=').append(item(inventory.getItem(slot)));
		out.append("\nadvancements done:");
		for (AdvancementHolder advancement : server.getAdvancements().getAllAdvancements())
			if (player.getAdvancements().getOrStartProgress(advancement).isDone())
				out.append(' ').append(advancement.id());
		return out.toString();
	}

	private static String item(ItemStack stack) {
		return stack.isEmpty() ? "empty" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
	}

	/** Each effect: id, amplifier, ticks left. */
	private static String effects(LivingEntity entity) {
		StringBuilder out = new StringBuilder("[");
		for (MobEffectInstance effect : entity.getActiveEffects())
			out.append(out.length() > 1 ? ", " : "").append(BuiltInRegistries.byKey(Registries.MOB_EFFECT).getKey(effect.getEffect().value()))
					.append(' ').append(effect.getAmplifier()).append(' ').append(effect.getDuration());
		return out.append(']').toString();
	}

	/** Each entity within 32 blocks of the player: id, type, position, health, effects, a mob's target. */
	private String entities() {
		StringBuilder out = new StringBuilder();
		for (Entity entity : player.level().getAllEntities()) {
			if (entity == player || entity.distanceTo(player) > 32)
				continue;
			out.append(out.isEmpty() ? "" : "\n").append(entity.getId()).append(' ')
					.append(BuiltInRegistries.byKey(Registries.ENTITY_TYPE).getKey(entity.getType()))
					.append(String.format(" at %.2f %.2f %.2f", entity.getX(), entity.getY(), entity.getZ()));
			if (entity instanceof LivingEntity living)
				out.append(" health ").append(living.getHealth()).append('/').append(living.getMaxHealth()).append(" effects ").append(effects(living));
			if (entity instanceof Mob mob && mob.getTarget() != null)
				out.append(" target ").append(mob.getTarget().getId());
		}
		return out.isEmpty() ? "no entities within 32 blocks" : out.toString();
	}

	/** The client's side: the open screen, the camera, the client player's rotation, slot, persistent data and effects. */
	private static String client() {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer clientPlayer = minecraft.player;
		return "screen: " + screenName() + "\ncamera " + minecraft.options.getCameraType() + ", yaw " + clientPlayer.getYRot() + " pitch "
				+ clientPlayer.getXRot() + ", selected slot " + clientPlayer.getInventory().selected + "\npersistent "
				+ clientPlayer.getPersistentData() + "\neffects " + effects(clientPlayer) + "\npost effect "
				+ (minecraft.gameRenderer.currentEffect() == null ? "none" : minecraft.gameRenderer.currentEffect().getName()) + "\nanimations"
				+ animations(clientPlayer);
	}

	/** What the player's animation layers play now (an animation that has run its length is no longer active). */
	private static String animations(LocalPlayer clientPlayer) {
		StringBuilder out = new StringBuilder();
		for (IAnimation layer : PlayerAnimationAccess.getPlayerAssociatedData(clientPlayer).getAnimationStack().layers())
			if (layer instanceof ModifierLayer<?> modifier && modifier.getAnimation() instanceof PlayerAnimationRegistry.PlayingAnimation playing)
				out.append(' ').append(playing.id()).append(layer.isActive() ? " (playing)" : " (ended)");
		return out.isEmpty() ? " none" : out.toString();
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
