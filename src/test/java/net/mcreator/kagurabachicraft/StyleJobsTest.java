package net.mcreator.kagurabachicraft;

import static net.mcreator.kagurabachicraft.ModHarness.drawnHud;
import static net.mcreator.kagurabachicraft.ModHarness.LEVEL;
import static net.mcreator.kagurabachicraft.ModHarness.PLAYER;
import static net.mcreator.kagurabachicraft.ModHarness.SERVER;
import static net.mcreator.kagurabachicraft.ModHarness.run;
import static net.mcreator.kagurabachicraft.ModHarness.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.mcreator.kagurabachicraft.client.ClientStyleState;
import net.mcreator.kagurabachicraft.combat.attacks.dualkatana.ExecuteDualKatanaCrossSlashProcedure;
import net.mcreator.kagurabachicraft.network.SelectStylePacket;
import net.mcreator.kagurabachicraft.styles.config.StylesConfig;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Styles, jobs J77-J78: style points earned by hits in combat mode, their decay and the rank panel the HUD draws; the
 * style selection payload.
 */
class StyleJobsTest {
	ServerPlayer rival;

	@BeforeEach
	void fresh() {
		ModHarness.reset();
		rival = new ServerPlayer(SERVER, LEVEL, new GameProfile(UUID.nameUUIDFromBytes("Rival".getBytes()), "Rival"));
		rival.moveTo(0.5, 0, 2.5, 180f, 0f); // two blocks in front of the player, facing him
		LEVEL.addFreshEntity(rival);
	}

	@AfterEach
	void clear() {
		rival.discard();
		ModHarness.reset();
		ClientStyleState.reset();
	}

	/** The rival player (players always earn style) takes a hit from the player. */
	void hitRival() {
		rival.invulnerableTime = 0;
		rival.setHealth(rival.getMaxHealth());
		rival.hurt(LEVEL.damageSources().playerAttack(PLAYER), 5f);
	}

	/**
	 * J77: in combat mode a hit earns style points (damage, combo and new-type bonus), which reach the client and the
	 * rank panel; they decay each tick; out of combat mode a hit earns none and no panel is drawn.
	 */
	@Test
	void stylePointsAndHud() {
		hitRival();
		assertEquals(0, PLAYER.getPersistentData().getDouble("kbc_style_points"));

		run("key combat_mode");
		hitRival();
		double points = PLAYER.getPersistentData().getDouble("kbc_style_points");
		assertTrue(points > 50, "points " + points); // 5 damage + combo + 50 for a new attack type
		assertEquals(points, ClientStyleState.currentStylePoints, 1e-6);
		assertTrue(drawnHud().contains(String.format("Style %.0f/1100", points)));

		run("tick 20");
		assertTrue(PLAYER.getPersistentData().getDouble("kbc_style_points") < points);

		run("key combat_mode");
		assertTrue(drawnHud().stream().noneMatch(t -> t.startsWith("Style ")));
	}

	/** In combat mode the killing blow earns its combo points, and the kill the finisher bonus. */
	@Test
	void killingBlowAndFinisherEarnStyle() {
		run("key combat_mode");
		rival.hurt(LEVEL.damageSources().playerAttack(PLAYER), 30f);
		assertFalse(rival.isAlive());
		double points = PLAYER.getPersistentData().getDouble("kbc_style_points");
		assertTrue(points >= StylesConfig.FINISHER_BONUS + StylesConfig.DIVERSITY_BONUS + 20, "points " + points);
	}

	/** The dual katana cross slash marks its heavy attack where the style combo reads it, so the next hit counts "Heavy". */
	@Test
	void dualCrossSlashCountsAsHeavy() {
		run("key combat_mode");
		ExecuteDualKatanaCrossSlashProcedure.execute(LEVEL, PLAYER);
		assertTrue(rival.getHealth() < rival.getMaxHealth(), "rival not hit");
		hitRival();
		String types = PLAYER.getPersistentData().getString("kbc_style_combo_attack_types");
		assertTrue(types.contains("Heavy"), "types " + types);
	}

	/** A light attack marks its type where the style combo reads it, so the next hit counts "Light". */
	@Test
	void lightAttackCountsAsLight() {
		run("key combat_mode");
		run("key attack");
		run("tick 12");
		assertTrue(rival.getHealth() < rival.getMaxHealth(), "rival not hit");
		hitRival();
		String types = PLAYER.getPersistentData().getString("kbc_style_combo_attack_types");
		assertTrue(types.contains("Light"), "types " + types);
	}

	/** J78: the style selection payload sets the player's style. */
	@Test
	void styleSelection() {
		PacketDistributor.sendToServer(new SelectStylePacket("Iai_White_Purity"));
		assertEquals("Iai_White_Purity", vars().StyleType);
	}
}
