// Stand-in for the player-animation library: animations by id, read from the classpath (assets/<ns>/player_animation/<path>.json).
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private PlayerAnimationRegistry() {
    }

    /** The animation with that id, or null when the mod ships no such file; its length is the file's emote.endTick (in ticks). */
    @Nullable
    public static IPlayable getAnimation(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/player_animation/" + id.getPath() + ".json";
        // Reads the file on every call; the library loads all animations once at resource reload.
        try (InputStream in = PlayerAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            int length = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("emote").get("endTick").getAsInt();
            return () -> new PlayingAnimation(id, length);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read animation file " + path, e);
        }
    }

    /** An animation started from the registry, with its first-person settings; it is active for its length, counted in ticks. */
    public static final class PlayingAnimation implements IAnimation {
        private final ResourceLocation id;
        private final int length;
        private int ticks;
        private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
        private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

        PlayingAnimation(ResourceLocation id, int length) {
            this.id = id;
            this.length = length;
        }

        public ResourceLocation id() {
            return id;
        }

        @Override
        public void tick() {
            ticks++;
        }

        @Override
        public boolean isActive() {
            // Only counts ticks; nothing is posed.
            return ticks < length;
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
