package net.mcreator.kagurabachicraft;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.mcreator.kagurabachicraft.network.KagurabachiCraftModVariables;
import net.mcreator.kagurabachicraft.ui.PlayerStatsUpdater;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInConsole;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The mod loaded once per test JVM through the stand-in console, as the program starts it: the console, the server,
 * its level and the one player. {@link #reset()} puts the player back to a fresh state between tests.
 */
public final class ModHarness {
	/**
	 * Static fields initialise in textual order, so the console is built before the loader result,
	 * server, level and player are read from it; all five are created once per class loader.
	 */
	public static final StandInConsole CONSOLE = new StandInConsole();
	public static final StandInLoader.Result LOADED = CONSOLE.loaded();
	public static final MinecraftServer SERVER = CONSOLE.server();
	public static final ServerLevel LEVEL = CONSOLE.level();
	/** The console's player, an operator (permission 4). */
	public static final ServerPlayer PLAYER = CONSOLE.player();

	/**
	 * Only static helpers; never instantiated.
	 */
	private ModHarness() {
	}

	/** Runs one console line (a /command as the player, tick N, key NAME, give, use, ...). */
	public static String run(String line) {
		return CONSOLE.run(line);
	}

	/** The player's variables (the mod's attachment). */
	public static KagurabachiCraftModVariables.PlayerVariables vars() {
		return PLAYER.getData(KagurabachiCraftModVariables.PLAYER_VARIABLES);
	}

	/** A command source of the player with the given permission level (0 = plain player, 2 = operator). */
	public static CommandSourceStack source(int permission) {
		// The player is both position and entity, so @s and ~ resolve to the player; the given
		// permission overrides the player's operator level 4 for this source.
		return new CommandSourceStack(SERVER, LEVEL, PLAYER.position(), PLAYER, permission, PLAYER.getScoreboardName());
	}

	/** Runs a command (without the slash) from the source; returns the command's result (0 on a parse or run error). */
	public static int command(CommandSourceStack source, String command) {
		return SERVER.getCommands().performPrefixedCommand(source, command);
	}

	/**
	 * Fresh player: full health and food, at the spawn, still, no effects, empty hand, fresh mod variables and persistent data
	 * (server and client side), no menu or screen, on the console's floor as it was laid (techniques break it).
	 */
	public static void reset() {
		// Copied first because removeEffect changes the active-effect map, and iterating it live
		// would throw ConcurrentModificationException.
		for (MobEffectInstance effect : new ArrayList<>(PLAYER.getActiveEffects()))
			PLAYER.removeEffect(effect.getEffect());
		// Relays a 33 by 33 floor, grass at y -1 over stone at y -2; flag 3 sends block updates
		// and syncs clients.
		for (int x = -16; x <= 16; x++)
			for (int z = -16; z <= 16; z++) {
				LEVEL.setBlock(new BlockPos(x, -1, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
				LEVEL.setBlock(new BlockPos(x, -2, z), Blocks.STONE.defaultBlockState(), 3);
			}
		// Centred on block (0, 0), feet at y 0 on the grass.
		PLAYER.moveTo(0.5, 0, 0.5);
		PLAYER.setDeltaMovement(Vec3.ZERO);
		PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		// Both the server copy and the client copy are replaced, or the HUD would still show the
		// previous test's values.
		PLAYER.setData(KagurabachiCraftModVariables.PLAYER_VARIABLES, new KagurabachiCraftModVariables.PlayerVariables());
		Minecraft.getInstance().player.setData(KagurabachiCraftModVariables.PLAYER_VARIABLES, new KagurabachiCraftModVariables.PlayerVariables());
		// Must follow the variable reset and precede setHealth: the new max health is derived
		// here, and healing to the old maximum could leave the player above or below full.
		PlayerStatsUpdater.execute(PLAYER); // the stats of the fresh level (max health, SE), as at login
		PLAYER.setHealth(PLAYER.getMaxHealth());
		PLAYER.getFoodData().setFoodLevel(20);
		// Server and client persistent data are both emptied, for the same reason as the
		// variables.
		clear(PLAYER.getPersistentData());
		clear(Minecraft.getInstance().player.getPersistentData());
		PLAYER.closeContainer();
		Minecraft.getInstance().setScreen(null);
	}

	/** What the console prints (the player's chat lines, sounds) while the action runs. */
	public static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Auto-flush is on, so every line reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			// Restored in finally, so a failing action does not leave later tests printing into
			// this buffer.
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** What one HUD frame draws: its texts, and an entry "item" for each item icon. */
	public static List<String> drawnHud() {
		List<String> drawn = new ArrayList<>();
		Minecraft mc = Minecraft.getInstance();
		// Each override records and then delegates, so the frame is still drawn as it would be
		// without capture.
		GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
			@Override
			public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
				drawn.add(text);
				return super.drawString(font, text, x, y, color, dropShadow);
			}

			@Override
			public void renderItem(ItemStack stack, int x, int y) {
				drawn.add("item");
				super.renderItem(stack, x, y);
			}
		};
		// Only the Pre event is posted; anything drawn on the Post event is not captured.
		NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, mc.getTimer()));
		return drawn;
	}

	/** Removes every entity of the level but the players. */
	public static void discardEntities() {
		// Copied first because discard removes entities from the level while it is being iterated.
		List<Entity> all = new ArrayList<>();
		LEVEL.getAllEntities().forEach(all::add);
		for (Entity e : all)
			if (!(e instanceof Player))
				e.discard();
	}

	private static void clear(CompoundTag data) {
		// Keys are copied because remove changes the key set being iterated.
		for (String key : new ArrayList<>(data.getAllKeys()))
			data.remove(key);
	}
}
