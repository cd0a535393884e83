// Stand-in for the player-animation library: a running animation (its first-person settings, its tick and whether it is active).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

public interface IAnimation {
    boolean isActive();

    /** One game tick of the player who plays it. */
    default void tick() {
    }

    default IAnimation setFirstPersonMode(FirstPersonMode mode) {
        return this;
    }

    default IAnimation setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
        return this;
    }
}
