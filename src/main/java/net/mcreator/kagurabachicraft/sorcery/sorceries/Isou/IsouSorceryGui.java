/*
 * Builds the menu entry for Isou: a name key, an amethyst shard icon, and one entry per ability.
 * Each entry holds its HUD icon, name and description keys, key hint, cost text and cooldown text.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Isou;

import java.util.List;

import net.mcreator.kagurabachicraft.sorcery.SorceryGuiInfo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Isou 术式的 GUI 信息定义。
 *
 * <p>纯数据类，不包含任何游戏逻辑。仅负责构建 {@link SorceryGuiInfo}。
 */
public final class IsouSorceryGui {
    private IsouSorceryGui() {}

    /**
     * 为 Isou 术式创建 GUI 信息对象。
     *
     * @param sorcery Isou 术式实例，用于读取已注册的槽位图标
     * @return 完整的 {@link SorceryGuiInfo}
     */
    public static SorceryGuiInfo createGuiInfo(IsouSorcery sorcery) {
        // Cost and cooldown texts are literals that mirror IsouConfig at 20 ticks per second. 35
        // ticks is 1.75s, 300 is 15.0s, 80 is 4.0s, and 4.0 per tick is 80.0 SE/s. Changing
        // IsouConfig does not update these strings, so both must be edited together.
        return new SorceryGuiInfo(
                "kagurabachi_craft.sorcery.isou.name",
                new ItemStack(Items.AMETHYST_SHARD),
                List.of(
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getPrimaryIcon(),
                                "kagurabachi_craft.sorcery.isou.ability.primary.name",
                                "R + LMB",
                                "kagurabachi_craft.sorcery.isou.ability.primary.description",
                                "250.0 SE",
                                "1.75s"
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getSecondaryIcon(),
                                "kagurabachi_craft.sorcery.isou.ability.secondary.name",
                                "R + RMB",
                                "kagurabachi_craft.sorcery.isou.ability.secondary.description",
                                "80.0 SE/s",
                                "15.0s"
                        ),
                        new SorceryGuiInfo.AbilityInfo(
                                sorcery.getHudInfo().getUtilityIcon(),
                                "kagurabachi_craft.sorcery.isou.ability.utility.name",
                                "R + Shift",
                                "kagurabachi_craft.sorcery.isou.ability.utility.description",
                                "500.0 SE",
                                "4.0s"
                        )
                )
        );
    }
}
