// Stand-in for the player-animation library: animations by id, read from the classpath (assets/<ns>/player_animation/<path>.json).
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private PlayerAnimationRegistry() {
    }

    /** The animation with that id, or null when the mod ships no such file. */
    @Nullable
    public static IPlayable getAnimation(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/player_animation/" + id.getPath() + ".json";
        if (PlayerAnimationRegistry.class.getClassLoader().getResource(path) == null) {
            return null;
        }
        return () -> new PlayingAnimation(id);
    }

    /** An animation started from the registry, with its first-person settings; it runs until its layer replaces it. */
    public static final class PlayingAnimation implements IAnimation {
        private final ResourceLocation id;
        private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
        private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

        PlayingAnimation(ResourceLocation id) {
            this.id = id;
        }

        public ResourceLocation id() {
            return id;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public IAnimation setFirstPersonMode(FirstPersonMode mode) {
            this.firstPersonMode = mode;
            return this;
        }

        @Override
        public IAnimation setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
            this.firstPersonConfiguration = configuration;
            return this;
        }
    }
}
