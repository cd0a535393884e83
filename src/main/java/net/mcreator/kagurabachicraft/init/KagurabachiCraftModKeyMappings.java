package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.handlers.input.LockOnKeyHandler;
import net.mcreator.kagurabachicraft.movement.dodge.DodgeOnKeyPressedProcedure;
import net.mcreator.kagurabachicraft.network.AuraFarmingMessage;
import net.mcreator.kagurabachicraft.network.CombatModeMessage;
import net.mcreator.kagurabachicraft.network.DanceMessage;
import net.mcreator.kagurabachicraft.network.DebugKeyMessage;
import net.mcreator.kagurabachicraft.network.ExtraJumpMessage;
import net.mcreator.kagurabachicraft.network.KagurabachiCameraMessage;
import net.mcreator.kagurabachicraft.network.OpenPlayerStatsMenuMessage;
import net.mcreator.kagurabachicraft.network.OpenSettingsMessage;
import net.mcreator.kagurabachicraft.network.SorceryModeMessage;
import net.mcreator.kagurabachicraft.network.ToggleKatanaDrawMessage;
import net.mcreator.kagurabachicraft.network.UseStyleMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only mod-bus subscriber for the mod's action keys. Each key sends its key message with
 * eventType 0 when pressed and eventType 1 with the held time in ms when released; the server
 * side of each message decides which of the two it acts on.
 */
@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KagurabachiCraftModKeyMappings {
	/**
	 * Held together with attack, use or sneak for the sorcery slots; the GUI labels it "R". Combat
	 * and sorcery mode also flip on the client at once, since client input code reads the flags.
	 */
	public static final KeyMapping SORCERY_MODE = new MessageKeyMapping("key.kagurabachi_craft.sorcery_mode", GLFW.GLFW_KEY_R, (type, ms) -> {
		// The message goes out before the local flip, so the server sees the same press the client
		// has already applied.
		PacketDistributor.sendToServer(new SorceryModeMessage(type, ms));
		SorceryModeMessage.pressAction(Minecraft.getInstance().player, type, ms);
	});
	public static final KeyMapping COMBAT_MODE = new MessageKeyMapping("key.kagurabachi_craft.combat_mode", GLFW.GLFW_KEY_C, (type, ms) -> {
		PacketDistributor.sendToServer(new CombatModeMessage(type, ms));
		CombatModeMessage.pressAction(Minecraft.getInstance().player, type, ms);
	});
	/**
	 * Signature techniques: a tap fires the selected one, holding opens the selector (see
	 * KeyEventListener). The technique list labels this key "Tab".
	 */
	public static final KeyMapping USE_STYLE = new MessageKeyMapping("key.kagurabachi_craft.use_style", GLFW.GLFW_KEY_TAB,
			(type, ms) -> PacketDistributor.sendToServer(new UseStyleMessage(type, ms)));
	/**
	 * Only the press acts; the release (eventType 1) is ignored and nothing is sent from this
	 * lambda.
	 */
	public static final KeyMapping DODGE = new MessageKeyMapping("key.kagurabachi_craft.dodge", GLFW.GLFW_KEY_LEFT_ALT, (type, ms) -> {
		// The dodge reads the movement keys on the client and sends only a direction.
		if (type == 0)
			DodgeOnKeyPressedProcedure.execute(Minecraft.getInstance().player);
	});
	public static final KeyMapping EXTRA_JUMP = new MessageKeyMapping("key.kagurabachi_craft.extra_jump", GLFW.GLFW_KEY_SPACE,
			(type, ms) -> PacketDistributor.sendToServer(new ExtraJumpMessage(type, ms)));
	public static final KeyMapping TOGGLE_KATANA_DRAW = new MessageKeyMapping("key.kagurabachi_craft.toggle_katana_draw", GLFW.GLFW_KEY_B,
			(type, ms) -> PacketDistributor.sendToServer(new ToggleKatanaDrawMessage(type, ms)));
	public static final KeyMapping AURA_FARMING = new MessageKeyMapping("key.kagurabachi_craft.aura_farming", GLFW.GLFW_KEY_H,
			(type, ms) -> PacketDistributor.sendToServer(new AuraFarmingMessage(type, ms)));
	public static final KeyMapping DANCE = new MessageKeyMapping("key.kagurabachi_craft.dance", GLFW.GLFW_KEY_J,
			(type, ms) -> PacketDistributor.sendToServer(new DanceMessage(type, ms)));
	public static final KeyMapping KAGURABACHI_CAMERA = new MessageKeyMapping("key.kagurabachi_craft.kagurabachi_camera", GLFW.GLFW_KEY_O,
			(type, ms) -> PacketDistributor.sendToServer(new KagurabachiCameraMessage(type, ms)));
	public static final KeyMapping OPEN_PLAYER_STATS = new MessageKeyMapping("key.kagurabachi_craft.open_player_stats", GLFW.GLFW_KEY_K,
			(type, ms) -> PacketDistributor.sendToServer(new OpenPlayerStatsMenuMessage(type, ms)));
	public static final KeyMapping OPEN_SETTINGS = new MessageKeyMapping("key.kagurabachi_craft.open_settings", GLFW.GLFW_KEY_M,
			(type, ms) -> PacketDistributor.sendToServer(new OpenSettingsMessage(type, ms)));
	public static final KeyMapping DEBUG_KEY = new MessageKeyMapping("key.kagurabachi_craft.debug_key", GLFW.GLFW_KEY_U,
			(type, ms) -> PacketDistributor.sendToServer(new DebugKeyMessage(type, ms)));

	/**
	 * A signature tap must be shorter than this; holding USE_STYLE this long opens the selector.
	 */
	private static final int USE_STYLE_HOLD_MS = 200;

	/**
	 * A mapping left out of this list never appears in the controls screen and never receives
	 * setDown.
	 */
	@SubscribeEvent
	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		event.register(SORCERY_MODE);
		event.register(COMBAT_MODE);
		event.register(USE_STYLE);
		event.register(DODGE);
		event.register(EXTRA_JUMP);
		event.register(TOGGLE_KATANA_DRAW);
		event.register(AURA_FARMING);
		event.register(DANCE);
		event.register(KAGURABACHI_CAMERA);
		event.register(OPEN_PLAYER_STATS);
		event.register(OPEN_SETTINGS);
		event.register(DEBUG_KEY);
		// LockOnKeyHandler listens on the game bus, so its mappings are registered from here.
		LockOnKeyHandler.registerKeyMappings(event);
	}

	/**
	 * eventType 0 on the press and 1 with the held milliseconds on the release.
	 */
	@FunctionalInterface
	private interface KeyAction {
		/**
		 * pressedms is always 0 on the press, so only the release carries a held time.
		 */
		void run(int eventType, int pressedms);
	}

	/**
	 * Turns setDown calls into edge events, so a repeated setDown with the same value runs no
	 * action.
	 */
	private static class MessageKeyMapping extends KeyMapping {
		private final KeyAction action;
		/**
		 * The last state seen, compared with each new one to find press and release edges.
		 */
		private boolean isDownOld = false;
		/**
		 * Stays 0 until the first press, so the tick listener reads it only while the key is down.
		 */
		private long lastPress = 0;
		/**
		 * Cleared on every press so the hold event can fire once per press.
		 */
		private boolean holdSent = false;

		MessageKeyMapping(String name, int keyCode, KeyAction action) {
			// Every mapping here shares this one controls category.
			super(name, keyCode, "key.categories.kagurabachi_craft");
			this.action = action;
		}

		@Override
		public void setDown(boolean isDown) {
			// The base state is set first, so code reading isDown() from inside an action sees the
			// new value.
			super.setDown(isDown);
			if (isDownOld != isDown && isDown) {
				// Stamped before the action runs so the release and the tick listener measure from
				// the same press.
				lastPress = System.currentTimeMillis();
				holdSent = false;
				action.run(0, 0);
			} else if (isDownOld != isDown && !isDown) {
				// Held time is the wall-clock difference, e.g. pressed at 1000 and released at
				// 1350 gives 350.
				action.run(1, (int) (System.currentTimeMillis() - lastPress));
			}
			isDownOld = isDown;
		}
	}

	/**
	 * No bus is named, so this listens on the game bus, unlike the mod-bus outer class.
	 */
	@EventBusSubscriber(value = Dist.CLIENT)
	public static class KeyEventListener {
		@SubscribeEvent
		public static void onClientTick(ClientTickEvent.Post event) {
			// A held USE_STYLE sends eventType 2 once, which opens the technique selector.
			if (USE_STYLE instanceof MessageKeyMapping key && key.isDown() && !key.holdSent && Minecraft.getInstance().screen == null) {
				// Pressed at 1000 and checked at 1210 gives held 210, which passes the 200 ms
				// threshold.
				int held = (int) (System.currentTimeMillis() - key.lastPress);
				if (held >= USE_STYLE_HOLD_MS) {
					// Set before sending so later ticks of the same hold send nothing more; the
					// release still sends eventType 1.
					key.holdSent = true;
					PacketDistributor.sendToServer(new UseStyleMessage(2, held));
				}
			}
		}
	}
}
