// Stand-in for the player-animation library: a fade between two animations over a number of ticks.
package dev.kosmx.playerAnim.api.layered.modifier;

public abstract class AbstractFadeModifier {
    protected final int length;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    /** The weight of the new animation, tick by tick, by the given easing. */
    public static AbstractFadeModifier functionalFadeIn(int length, EasingFunction easing) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, TransformType type, float progress) {
                return easing.ease(modelName, type, progress);
            }
        };
    }

    protected abstract float getAlpha(String modelName, TransformType type, float progress);

    public enum TransformType {
        POSITION
    }

    @FunctionalInterface
    public interface EasingFunction {
        float ease(String modelName, TransformType type, float value);
    }
}
