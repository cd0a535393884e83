// Stand-in for the host (Minecraft 1.21.1): key and mouse-button codes, key types and key names.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int MOUSE_BUTTON_MIDDLE = 2;

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type getType, int getValue) {
        /** The key's internal name, e.g. key.keyboard.q, key.keyboard.left.shift, key.mouse.left. */
        public String getName() {
            if (getType == Type.MOUSE) {
                return switch (getValue) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (getValue + 1);
                };
            }
            String keyName = switch (getValue) {
                case -1 -> null;
                case 32 -> "space";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 268 -> "home";
                case 269 -> "end";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                default -> getValue >= 290 && getValue <= 314 ? "f" + (getValue - 289)
                        : getValue >= 32 && getValue < 127 ? String.valueOf((char) Character.toLowerCase(getValue)) : null;
            };
            return keyName == null ? "key.keyboard.unknown" : "key.keyboard." + keyName;
        }

        /** The name shown to the player: the character for printable keys, else the words of the name. */
        public Component getDisplayName() {
            // Builds literal English text from the key name, so key.keyboard.left.shift shows
            // "Left Shift" and mouse button 3 shows "Button 4". Minecraft instead returns a
            // translatable component, so its text follows the game language.
            String name = getName();
            if (name.startsWith("key.mouse.")) {
                String button = name.substring("key.mouse.".length());
                return Component.literal(button.matches("\\d+") ? "Button " + button
                        : Character.toUpperCase(button.charAt(0)) + button.substring(1) + " Button");
            }
            String words = name.substring("key.keyboard.".length());
            StringBuilder text = new StringBuilder();
            for (String word : words.split("\\.")) {
                if (!text.isEmpty()) {
                    text.append(' ');
                }
                text.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.literal(text.toString());
        }
    }
}
