/*
 * Declares the mod's deferred block register under the kagurabachi_craft namespace and the holders
 * for its eight blocks, which become real blocks once register hands the register to the mod event
 * bus.
 */
package net.mcreator.kagurabachicraft.init;

import net.mcreator.kagurabachicraft.block.ClanRegistryBoardBlock;
import net.mcreator.kagurabachicraft.block.DatensekiOreBlock;
import net.mcreator.kagurabachicraft.block.DatensekiRefineryBlock;
import net.mcreator.kagurabachicraft.block.HishakuContractBoardBlock;
import net.mcreator.kagurabachicraft.block.KamunabiContractBoardBlock;
import net.mcreator.kagurabachicraft.block.MercenaryContractBoardBlock;
import net.mcreator.kagurabachicraft.block.SorceryBureauBoardBlock;
import net.mcreator.kagurabachicraft.block.TeamChihiroContractBoardBlock;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class KagurabachiCraftModBlocks {
    /**
     * The private constructor keeps this holder-only class from being instantiated.
     */
    private KagurabachiCraftModBlocks() {
    }

    public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks("kagurabachi_craft");

    /**
     * Each DeferredBlock is only a handle until registration fires, when the constructor reference
     * builds the block; the id becomes kagurabachi_craft plus the given path, for example
     * kagurabachi_craft:datenseki_ore.
     */
    public static final DeferredBlock<Block> DATENSEKI_ORE = REGISTRY.register("datenseki_ore", DatensekiOreBlock::new);
    public static final DeferredBlock<Block> DATENSEKI_REFINERY = REGISTRY.register("datenseki_refinery", DatensekiRefineryBlock::new);

    public static final DeferredBlock<Block> KAMUNABI_CONTRACT_BOARD = REGISTRY.register("kamunabi_contract_board", KamunabiContractBoardBlock::new);
    public static final DeferredBlock<Block> HISHAKU_CONTRACT_BOARD = REGISTRY.register("hishaku_contract_board", HishakuContractBoardBlock::new);
    public static final DeferredBlock<Block> TEAM_CHIHIRO_CONTRACT_BOARD = REGISTRY.register("team_chihiro_contract_board", TeamChihiroContractBoardBlock::new);
    public static final DeferredBlock<Block> MERCENARY_CONTRACT_BOARD = REGISTRY.register("mercenary_contract_board", MercenaryContractBoardBlock::new);
    public static final DeferredBlock<Block> SORCERY_BUREAU_BOARD = REGISTRY.register("sorcery_bureau_board", SorceryBureauBoardBlock::new);
    public static final DeferredBlock<Block> CLAN_REGISTRY_BOARD = REGISTRY.register("clan_registry_board", ClanRegistryBoardBlock::new);

    /**
     * Must be called with the mod event bus before registry events fire, or none of these blocks
     * get registered.
     */
    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }
}
