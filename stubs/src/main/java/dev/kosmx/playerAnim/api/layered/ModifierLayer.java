// Stand-in for the player-animation library: a layer holding one animation, which can be replaced (with a fade).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import javax.annotation.Nullable;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    @Nullable
    private T animation;
    @Nullable
    private AbstractFadeModifier fade;

    public ModifierLayer() {
    }

    @Nullable
    public T getAnimation() {
        return animation;
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, @Nullable T newAnimation) {
        // Swaps at once; the library blends old into new over the fade's length.
        this.animation = newAnimation;
        this.fade = fadeModifier;
    }

    @Override
    public void tick() {
        if (animation != null) {
            animation.tick();
        }
    }

    @Override
    public boolean isActive() {
        return animation != null && animation.isActive();
    }
}
