/*
 * Builds short text labels for sorcery ability keybinds used in GUI text, item tooltips and HUD
 * slots. It reads the player's current bindings on every call, so the labels follow any rebinding.
 * A fixed marker string or an AbilitySlot picks a KeyMapping, and getReadableKeyName turns it into
 * text. In readable mode mouse buttons are shortened to LMB, RMB or MMB; in compact mode the key's
 * internal name, or failing that its display name, is mapped to a token of a few characters. The
 * first three slots are shown as combos of the sorcery-mode key with the attack, use or sneak key,
 * and a missing or blank name becomes "?".
 */
package net.mcreator.kagurabachicraft.client;

import net.mcreator.kagurabachicraft.init.KagurabachiCraftModKeyMappings;
import net.mcreator.kagurabachicraft.sorcery.ability.AbilitySlot;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SorceryGuiKeybindHelper {
	private SorceryGuiKeybindHelper() {
	}

	/**
	 * Maps fixed marker strings to labels built from the live bindings. For example, "R + RMB"
	 * joins the sorcery-mode key's name with the use key's name, so a sorcery-mode key rebound to
	 * G gives "G + RMB". A null marker gives "?", and an unknown marker is returned unchanged as
	 * literal text.
	 */
	public static String getKeybindDisplayString(String keybindMarker) {
		if (keybindMarker == null)
			return "?";
		return switch (keybindMarker) {
			case "R + LMB" -> joinCombo(getReadableKeyName(KagurabachiCraftModKeyMappings.SORCERY_MODE, false),
					getReadableKeyName(getMinecraft().options.keyAttack, false));
			case "R + RMB" -> joinCombo(getReadableKeyName(KagurabachiCraftModKeyMappings.SORCERY_MODE, false),
					getReadableKeyName(getMinecraft().options.keyUse, false));
			case "R + Shift" -> joinCombo(getReadableKeyName(KagurabachiCraftModKeyMappings.SORCERY_MODE, false),
					getReadableKeyName(getMinecraft().options.keyShift, false));
			case "SPECIAL" -> getReadableKeyName(ClientAccess.getSpecialMoveKey(), false);
			case "SUPPORTIVE_1" -> getReadableKeyName(ClientAccess.getSupportiveSkill1Key(), false);
			case "SUPPORTIVE_2" -> getReadableKeyName(ClientAccess.getSupportiveSkill2Key(), false);
			default -> keybindMarker;
		};
	}

	/**
	 * HUD labels are compact and show only the attack, use or sneak key for the first three slots,
	 * with no sorcery-mode prefix. A null slot throws NullPointerException from the switch.
	 */
	public static String getHudSlotKeybindLabel(AbilitySlot slot) {
		return switch (slot) {
			case PRIMARY -> getReadableKeyName(getMinecraft().options.keyAttack, true);
			case SECONDARY -> getReadableKeyName(getMinecraft().options.keyUse, true);
			case UTILITY -> getReadableKeyName(getMinecraft().options.keyShift, true);
			case SPECIAL -> getReadableKeyName(ClientAccess.getSpecialMoveKey(), true);
			case SUPPORTIVE_1 -> getReadableKeyName(ClientAccess.getSupportiveSkill1Key(), true);
			case SUPPORTIVE_2 -> getReadableKeyName(ClientAccess.getSupportiveSkill2Key(), true);
		};
	}

	/**
	 * Uses the same slot-to-key mapping as the HUD labels but in readable form, and gives the
	 * first three slots the same combos as the "R + ..." markers of getKeybindDisplayString.
	 */
	public static String getTooltipSlotKeybindLabel(AbilitySlot slot) {
		return switch (slot) {
			case PRIMARY -> joinCombo(getReadableKeyName(KagurabachiCraftModKeyMappings.SORCERY_MODE, false),
					getReadableKeyName(getMinecraft().options.keyAttack, false));
			case SECONDARY -> joinCombo(getReadableKeyName(KagurabachiCraftModKeyMappings.SORCERY_MODE, false),
					getReadableKeyName(getMinecraft().options.keyUse, false));
			case UTILITY -> joinCombo(getReadableKeyName(KagurabachiCraftModKeyMappings.SORCERY_MODE, false),
					getReadableKeyName(getMinecraft().options.keyShift, false));
			case SPECIAL -> getReadableKeyName(ClientAccess.getSpecialMoveKey(), false);
			case SUPPORTIVE_1 -> getReadableKeyName(ClientAccess.getSupportiveSkill1Key(), false);
			case SUPPORTIVE_2 -> getReadableKeyName(ClientAccess.getSupportiveSkill2Key(), false);
		};
	}

	private static Minecraft getMinecraft() {
		return Minecraft.getInstance();
	}

	private static String joinCombo(String first, String second) {
		return first + " + " + second;
	}

	/**
	 * A null key and a blank translated name both give "?", so callers always get a non-empty
	 * string.
	 */
	private static String getReadableKeyName(KeyMapping key, boolean compact) {
		if (key == null)
			return "?";
		String displayName = key.getTranslatedKeyMessage().getString();
		if (displayName == null || displayName.isBlank())
			return "?";
		return compact ? normalizeCompact(key, displayName) : normalizeReadable(displayName);
	}

	/**
	 * Only the three mouse-button names are shortened, so any other display name, such as a letter
	 * key, passes through as shown in controls.
	 */
	private static String normalizeReadable(String displayName) {
		return switch (displayName) {
			case "Left Button" -> "LMB";
			case "Right Button" -> "RMB";
			case "Middle Button" -> "MMB";
			default -> displayName;
		};
	}

	/**
	 * The internal name (e.g. "key.mouse.left") is checked first because it does not depend on the
	 * game language. A blank internal name falls back to matching the display name.
	 */
	private static String normalizeCompact(KeyMapping key, String displayName) {
		String internalName = key.getKey().getName();
		if (internalName == null || internalName.isBlank())
			return fallbackCompact(displayName);
		return switch (internalName) {
			case "key.mouse.left" -> "LMB";
			case "key.mouse.right" -> "RMB";
			case "key.mouse.middle" -> "MMB";
			case "key.keyboard.left.shift", "key.keyboard.right.shift" -> "Shift";
			case "key.keyboard.left.control", "key.keyboard.right.control" -> "Ctrl";
			case "key.keyboard.left.alt", "key.keyboard.right.alt" -> "Alt";
			case "key.keyboard.space" -> "Space";
			default -> compactFromInternalName(internalName, displayName);
		};
	}

	/**
	 * After the "key.keyboard." prefix is removed, single characters are upper-cased ("q" becomes
	 * "Q"), "f1" to "f99" are upper-cased ("f12" becomes "F12"), and named punctuation and
	 * navigation keys map to symbols or short words. An internal name "key.mouse.4" gives "M4",
	 * and any other name falls back to the display name.
	 */
	private static String compactFromInternalName(String internalName, String displayName) {
		if (internalName.startsWith("key.keyboard.")) {
			String keyToken = internalName.substring("key.keyboard.".length());
			if (keyToken.length() == 1)
				return keyToken.toUpperCase();
			if (keyToken.matches("f\\d{1,2}"))
				return keyToken.toUpperCase();
			if (keyToken.matches("\\d"))
				return keyToken;
			return switch (keyToken) {
				case "minus" -> "-";
				case "equals" -> "=";
				case "comma" -> ",";
				case "period" -> ".";
				case "slash" -> "/";
				case "semicolon" -> ";";
				case "apostrophe" -> "'";
				case "left.bracket" -> "[";
				case "right.bracket" -> "]";
				case "backslash" -> "\\";
				case "grave.accent" -> "`";
				case "tab" -> "Tab";
				case "enter" -> "Enter";
				case "escape" -> "Esc";
				case "backspace" -> "Bksp";
				case "delete" -> "Del";
				case "insert" -> "Ins";
				case "home" -> "Home";
				case "end" -> "End";
				case "page.up" -> "PgUp";
				case "page.down" -> "PgDn";
				case "up" -> "Up";
				case "down" -> "Down";
				case "left" -> "Left";
				case "right" -> "Right";
				default -> fallbackCompact(displayName);
			};
		}
		if (internalName.startsWith("key.mouse.")) {
			String mouseToken = internalName.substring("key.mouse.".length());
			if (mouseToken.matches("\\d+"))
				return "M" + mouseToken;
		}
		return fallbackCompact(displayName);
	}

	/**
	 * Matches on the localized display name. For example, "Button 5" gives "M5" and any name of up
	 * to four characters is upper-cased ("Tab" gives "TAB"). A longer unknown name becomes "?", so
	 * HUD labels stay short.
	 */
	private static String fallbackCompact(String displayName) {
		return switch (displayName) {
			case "Left Button" -> "LMB";
			case "Right Button" -> "RMB";
			case "Middle Button" -> "MMB";
			case "Left Shift", "Right Shift" -> "Shift";
			case "Left Control", "Right Control" -> "Ctrl";
			case "Left Alt", "Right Alt" -> "Alt";
			case "Space" -> "Space";
			default -> {
				if (displayName.startsWith("Button "))
					yield "M" + displayName.substring("Button ".length());
				if (displayName.length() == 1)
					yield displayName.toUpperCase();
				if (displayName.length() <= 4)
					yield displayName.toUpperCase();
				yield "?";
			}
		};
	}
}
