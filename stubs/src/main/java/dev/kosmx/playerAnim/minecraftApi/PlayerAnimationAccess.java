// Stand-in for the player-animation library: per-player animation stack and data, and the event to add layers to a new player.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    public static final Event REGISTER_ANIMATION_EVENT = new Event();
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    /** The player's data; made on first ask, when the register event runs for the player's new stack. */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        PlayerAssociatedAnimationData data = DATA.get(player);
        // The library fires the register event when the player is made; here it fires on the first
        // lookup, so a player never looked up never gets its layers.
        if (data == null) {
            data = new PlayerAssociatedAnimationData(new AnimationStack());
            DATA.put(player, data);
            REGISTER_ANIMATION_EVENT.invoke(player, data.getAnimationStack());
        }
        return data;
    }

    @FunctionalInterface
    public interface AnimationRegister {
        void registerAnimation(AbstractClientPlayer player, AnimationStack animationStack);
    }

    public static final class Event {
        private final List<AnimationRegister> listeners = new ArrayList<>();

        public void register(AnimationRegister listener) {
            listeners.add(listener);
        }

        void invoke(AbstractClientPlayer player, AnimationStack stack) {
            for (AnimationRegister listener : listeners) {
                listener.registerAnimation(player, stack);
            }
        }
    }

    public static final class PlayerAssociatedAnimationData {
        private final AnimationStack stack;
        private final Map<ResourceLocation, Object> data = new HashMap<>();

        PlayerAssociatedAnimationData(AnimationStack stack) {
            this.stack = stack;
        }

        public AnimationStack getAnimationStack() {
            return stack;
        }

        public Object get(ResourceLocation id) {
            return data.get(id);
        }

        public void set(ResourceLocation id, Object value) {
            data.put(id, value);
        }
    }
}
