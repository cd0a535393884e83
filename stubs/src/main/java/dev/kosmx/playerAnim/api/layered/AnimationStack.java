// Stand-in for the player-animation library: a player's animation layers by priority.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AnimationStack {
    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }

    /** Ticks every layer (the player's tick does this). */
    public void tick() {
        for (Layer layer : layers) {
            layer.animation().tick();
        }
    }

    /** The layers, lowest priority first (the console's `client` verb prints what they play). */
    public List<IAnimation> layers() {
        return layers.stream().map(Layer::animation).toList();
    }

    private record Layer(int priority, IAnimation animation) {
    }
}
