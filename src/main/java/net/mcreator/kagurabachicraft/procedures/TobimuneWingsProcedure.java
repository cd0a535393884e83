/*
 * Declares a no-argument execute method whose body is empty.
 */
package net.mcreator.kagurabachicraft.procedures;

public class TobimuneWingsProcedure {
	public static void execute() {
	}
}
