/*
 * Three-level difficulty rating carrying its star count.
 */
package net.mcreator.kagurabachicraft.combat.technique;

public enum TechniqueDifficulty {
	ONE_STAR(1),
	TWO_STARS(2),
	THREE_STARS(3);

	private final int stars;

	TechniqueDifficulty(int stars) {
		this.stars = stars;
	}

	public int stars() {
		return this.stars;
	}

	/**
	 * Filled stars print as "*" and empty ones as "-", so TWO_STARS gives "**-".
	 */
	public String renderStars() {
		return switch (this.stars) {
			case 1 -> "*--";
			case 2 -> "**-";
			default -> "***";
		};
	}
}
