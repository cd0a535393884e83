package net.mcreator.kagurabachicraft.progression.advancement;

/**
 * Distinguishes two advancement transitions that must not be treated alike:
 * "the player earned an advancement" and "this mod is granting progression state itself".
 */
public final class AdvancementSyncContext {
	private static final ThreadLocal<Integer> INTERNAL_GRANT_DEPTH = ThreadLocal.withInitial(() -> 0);

	private AdvancementSyncContext() {
	}

	public static boolean isInternalGrant() {
		return INTERNAL_GRANT_DEPTH.get() > 0;
	}

	/**
	 * A depth counter, not a flag, so nested grants stay internal until the outermost one ends.
	 * The finally block restores the depth even when the action throws and clears the thread value
	 * at zero.
	 */
	public static void runInternalGrant(Runnable action) {
		INTERNAL_GRANT_DEPTH.set(INTERNAL_GRANT_DEPTH.get() + 1);
		try {
			action.run();
		} finally {
			int next = INTERNAL_GRANT_DEPTH.get() - 1;
			if (next <= 0)
				INTERNAL_GRANT_DEPTH.remove();
			else
				INTERNAL_GRANT_DEPTH.set(next);
		}
	}
}
