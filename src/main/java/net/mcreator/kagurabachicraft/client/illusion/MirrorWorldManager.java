/*
 * Client-side effect that temporarily rewrites blocks in a sphere around a center point, cut to a
 * vertical band, in the client level, and later puts the original blocks back. activate records
 * the area, saves every block state in it into originalBlocks, and writes a substitute from
 * MIRROR_MATERIALS or a fallback into mirroredBlocks and the level. It then reflects those
 * substitutes across the horizontal plane through the center. tick adds particles and rare chimes
 * while the effect is active. deactivate writes originalBlocks back and clears both maps, so every
 * change must be recorded in originalBlocks before it is made.
 */
package net.mcreator.kagurabachicraft.client.illusion;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Sistema de Mirror World.
 * Espelha completamente o ambiente com materiais diferentes e atmosfera surreal.
 */
@OnlyIn(Dist.CLIENT)
public class MirrorWorldManager {
    
    /**
     * Holds the state each position had before any change, keyed by immutable position;
     * restoreOriginalBlocks writes exactly these entries back.
     */
    private final Map<BlockPos, BlockState> originalBlocks = new HashMap<>();
    /**
     * First holds the substitute placed at each position, then gets overwritten with the reflected
     * state; applyVerticalMirroring reads it as the source of the flip.
     */
    private final Map<BlockPos, BlockState> mirroredBlocks = new HashMap<>();
    private boolean active = false;
    /**
     * The area is the sphere of radius around center, limited to y from center.y - height/2 to
     * center.y + height/2; with center y 64 and height 4 (or 5, since division truncates) that is
     * y 62 to 66.
     */
    private BlockPos center = BlockPos.ZERO;
    private int radius = 0;
    private int height = 0;
    private long duration = 0;
    
    // Estado dos controles (invertidos no mirror world)
    private boolean controlsInverted = false;
    
    // Mapeamento de materiais originais para espelhados
    private static final Map<BlockState, BlockState> MIRROR_MATERIALS = new HashMap<>();
    
    static {
        // Substituições originais -> espelhadas (como se fossem reflexos)
        MIRROR_MATERIALS.put(Blocks.STONE.defaultBlockState(), Blocks.QUARTZ_BLOCK.defaultBlockState());
        // Keys are default states, but getMirrorMaterial matches on the block only, so any state
        // of these blocks picks the paired substitute.
        MIRROR_MATERIALS.put(Blocks.DIRT.defaultBlockState(), Blocks.WHITE_CONCRETE.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.WHITE_WOOL.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.COBBLESTONE.defaultBlockState(), Blocks.SMOOTH_QUARTZ.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.OAK_WOOD.defaultBlockState(), Blocks.GLASS.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.OAK_LOG.defaultBlockState(), Blocks.GLASS.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.OAK_PLANKS.defaultBlockState(), Blocks.GLASS_PANE.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.SAND.defaultBlockState(), Blocks.WHITE_CONCRETE_POWDER.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.GRAVEL.defaultBlockState(), Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.WATER.defaultBlockState(), Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
        MIRROR_MATERIALS.put(Blocks.LAVA.defaultBlockState(), Blocks.RED_STAINED_GLASS.defaultBlockState());
    }
    
    /**
     * Ativa o efeito de Mirror World.
     */
    public void activate(BlockPos center, int radius, int height, long duration) {
        // Restoring the old area first keeps the save below from recording already substituted
        // blocks as originals.
        if (active) {
            deactivate();
        }
        
        this.active = true;
        this.center = center;
        this.radius = radius;
        this.height = height;
        this.duration = duration;
        this.controlsInverted = true;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        // Salva blocos originais antes de espelhar
        saveAndMirrorBlocks(mc.level);
        
        // Partículas de ativação espetaculares
        createActivationEffects(mc.level);
        
        // Sons de ativação distorcidos
        mc.level.playSound(mc.player, center, SoundEvents.GLASS_BREAK, SoundSource.AMBIENT, 2.0f, 0.5f);
        mc.level.playSound(mc.player, center, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.AMBIENT, 1.5f, 1.8f);
    }
    
    /**
     * Desativa o efeito de Mirror World.
     */
    public void deactivate() {
        // Calling this while inactive does nothing, so repeated calls are harmless.
        if (!active) return;
        
        Minecraft mc = Minecraft.getInstance();
        // Returning here keeps active true and both maps filled, so a later call with a loaded
        // level can still restore the blocks.
        if (mc.level == null) return;
        
        // Restaura blocos originais
        restoreOriginalBlocks(mc.level);
        
        // Reverte controles
        controlsInverted = false;
        
        // Partículas de desativação
        createDeactivationEffects(mc.level);
        
        // Limpa dados
        originalBlocks.clear();
        mirroredBlocks.clear();
        // center is not reset, so the closing sound below plays at the area that was just
        // restored.
        active = false;
        
        // Som de desativação
        mc.level.playSound(mc.player, center, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.AMBIENT, 1.0f, 1.2f);
    }
    
    /**
     * Atualiza o efeito a cada tick.
     */
    public void tick() {
        // Does nothing until activate has run and until after deactivate.
        if (!active) return;
        
        Minecraft mc = Minecraft.getInstance();
        // A missing player or level skips the whole tick, including the particles.
        if (mc.level == null || mc.player == null) return;
        
        // Efeitos de partículas contínuos
        createMirrorEffects(mc.level);
        
        // Sons ambiente distorcidos
        if (Math.random() < 0.002) { // 0.2% chance por tick
            // Each offset spans minus to plus radius horizontally and plus or minus height/2
            // vertically; with radius 5 and center x 100, x falls between 95 and 105.
            double randomX = center.getX() + (Math.random() - 0.5) * radius * 2;
            double randomY = center.getY() + (Math.random() - 0.5) * height;
            double randomZ = center.getZ() + (Math.random() - 0.5) * radius * 2;
            
            mc.level.playSound(mc.player, 
                BlockPos.containing(randomX, randomY, randomZ),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.3f, 1.0f + (float)Math.random() * 0.5f);
        }
    }
    
    /**
     * Salva blocos originais e aplica materiais espelhados.
     */
    private void saveAndMirrorBlocks(ClientLevel level) {
        // Starting from empty maps means only the current area is restored later.
        originalBlocks.clear();
        mirroredBlocks.clear();
        
        // Processa área em camadas para criar efeito de espelhamento vertical
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                // Same band as described for center, using truncated height/2.
                for (int y = center.getY() - height/2; y <= center.getY() + height/2; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    
                    // Verifica se está dentro do raio esférico
                    if (pos.distSqr(center) > radius * radius) continue;
                    
                    BlockState originalState = level.getBlockState(pos);
                    originalBlocks.put(pos.immutable(), originalState);
                    
                    // Aplica material espelhado
                    BlockState mirrorState = getMirrorMaterial(originalState);
                    // Both maps are filled before the setBlock, and flag 2 is used for every write
                    // in this class.
                    mirroredBlocks.put(pos.immutable(), mirrorState);
                    
                    // Substitui o bloco
                    level.setBlock(pos, mirrorState, 2);
                }
            }
        }
        
        // Inverte verticalmente alguns blocos para efeito de mundo espelhado
        applyVerticalMirroring(level);
    }
    
    /**
     * Aplica espelhamento vertical parcial.
     */
    private void applyVerticalMirroring(ClientLevel level) {
        // Collecting all reflected states first means each read comes from mirroredBlocks as it
        // was before the flip; writing in place would let the upper half copy back already flipped
        // lower blocks.
        Map<BlockPos, BlockState> tempBlocks = new HashMap<>();
        
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                for (int y = center.getY() - height/2; y <= center.getY() + height/2; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    
                    if (pos.distSqr(center) > radius * radius) continue;
                    
                    // Posição espelhada verticalmente em torno do centro
                    int mirroredY = center.getY() + (center.getY() - y);
                    // Reflection about the center height: with center y 64, y 62 maps to 66 and 66
                    // maps to 62, so each column of the area is turned upside down.
                    BlockPos mirroredPos = new BlockPos(x, mirroredY, z);
                    
                    // Verifica se a posição espelhada está dentro dos limites
                    if (mirroredPos.distSqr(center) <= radius * radius && 
                        mirroredY >= center.getY() - height/2 && mirroredY <= center.getY() + height/2) {
                        
                        // The state comes from mirroredBlocks, which already holds the substitute
                        // for every position in the sphere.
                        BlockState currentState = mirroredBlocks.get(pos);
                        if (currentState != null) {
                            tempBlocks.put(mirroredPos, currentState);
                        }
                    }
                }
            }
        }
        
        // Aplica o espelhamento
        for (Map.Entry<BlockPos, BlockState> entry : tempBlocks.entrySet()) {
            // Every reflected position lies inside the same sphere and band that was saved, so
            // restoreOriginalBlocks also covers these writes.
            level.setBlock(entry.getKey(), entry.getValue(), 2);
            mirroredBlocks.put(entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Obtém o material espelhado para um bloco original.
     */
    private BlockState getMirrorMaterial(BlockState original) {
        // Procura na tabela de mapeamento
        for (Map.Entry<BlockState, BlockState> entry : MIRROR_MATERIALS.entrySet()) {
            // Each block appears once as a key, so HashMap order does not affect the result;
            // blocks outside the table that are not air fall through to a per-block random pick,
            // glass with probability 0.7 and quartz otherwise, which can differ on each
            // activation.
            if (original.getBlock() == entry.getKey().getBlock()) {
                return entry.getValue();
            }
        }
        
        // Fallbacks baseados no tipo de bloco
        if (original.isAir()) {
            // Air stays air, so empty space inside the sphere is not filled.
            return original; // Mantém ar como está
        } else if (original.getBlock() == Blocks.WATER || original.getBlock() == Blocks.LAVA) {
            return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
        } else {
            // Material aleatório espelhado
            return Math.random() < 0.7 ? Blocks.GLASS.defaultBlockState() : Blocks.QUARTZ_BLOCK.defaultBlockState();
        }
    }
    
    /**
     * Restaura todos os blocos originais.
     */
    private void restoreOriginalBlocks(ClientLevel level) {
        // Writes back the states saved by saveAndMirrorBlocks, which covers both substituted and
        // reflected positions.
        for (Map.Entry<BlockPos, BlockState> entry : originalBlocks.entrySet()) {
            level.setBlock(entry.getKey(), entry.getValue(), 2);
        }
    }
    
    /**
     * Cria partículas de ativação espetaculares.
     */
    private void createActivationEffects(ClientLevel level) {
        // Explosão de cristais e reflexos
        for (int i = 0; i < 300; i++) {
            // Offsets here span only plus or minus radius/2 horizontally, half the spread used in
            // tick; 300 iterations add 600 particles at once.
            double offsetX = (Math.random() - 0.5) * radius;
            double offsetY = (Math.random() - 0.5) * height;
            double offsetZ = (Math.random() - 0.5) * radius;
            
            // Partículas de cristal que espelham
            level.addParticle(ParticleTypes.CRIT,
                center.getX() + offsetX, center.getY() + offsetY, center.getZ() + offsetZ,
                (Math.random() - 0.5) * 0.5, (Math.random() - 0.5) * 0.5, (Math.random() - 0.5) * 0.5);
            
            // Partículas mágicas
            level.addParticle(ParticleTypes.ENCHANT,
                center.getX() + offsetX, center.getY() + offsetY, center.getZ() + offsetZ,
                (Math.random() - 0.5) * 0.2, Math.random() * 0.2, (Math.random() - 0.5) * 0.2);
        }
    }
    
    /**
     * Cria partículas de desativação.
     */
    private void createDeactivationEffects(ClientLevel level) {
        // Efeito gentil de dissipação
        for (int i = 0; i < 150; i++) {
            // Each iteration puts both particles at the same point, giving 300 particles over the
            // same half-radius spread.
            double offsetX = (Math.random() - 0.5) * radius;
            double offsetY = (Math.random() - 0.5) * height;
            double offsetZ = (Math.random() - 0.5) * radius;
            
            level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                center.getX() + offsetX, center.getY() + offsetY, center.getZ() + offsetZ,
                0, 0.1, 0);
            
            level.addParticle(ParticleTypes.TOTEM_OF_UNDYING,
                center.getX() + offsetX, center.getY() + offsetY, center.getZ() + offsetZ,
                (Math.random() - 0.5) * 0.1, Math.random() * 0.1, (Math.random() - 0.5) * 0.1);
        }
    }
    
    /**
     * Cria partículas contínuas do mirror world.
     */
    private void createMirrorEffects(ClientLevel level) {
        // This roll and the one below are independent, so on a given tick there may be no
        // particle, one, or both.
        if (Math.random() < 0.4) { // 40% chance por tick
            double randomX = center.getX() + (Math.random() - 0.5) * radius * 2;
            double randomY = center.getY() + (Math.random() - 0.5) * height;
            double randomZ = center.getZ() + (Math.random() - 0.5) * radius * 2;
            
            // Partículas que sugerem reflexo
            level.addParticle(ParticleTypes.ENCHANT,
                randomX, randomY, randomZ,
                (Math.random() - 0.5) * 0.1, Math.random() * 0.05, (Math.random() - 0.5) * 0.1);
        }
        
        if (Math.random() < 0.2) { // 20% chance por tick
            double randomX = center.getX() + (Math.random() - 0.5) * radius * 2;
            double randomY = center.getY() + (Math.random() - 0.5) * height;
            double randomZ = center.getZ() + (Math.random() - 0.5) * radius * 2;
            
            level.addParticle(ParticleTypes.CRIT,
                randomX, randomY, randomZ,
                (Math.random() - 0.5) * 0.2, (Math.random() - 0.5) * 0.2, (Math.random() - 0.5) * 0.2);
        }
    }
    
    // Getters
    public boolean isActive() { return active; }
    /**
     * True from activate until a deactivate that finds a loaded level.
     */
    public boolean areControlsInverted() { return controlsInverted; }
    public BlockPos getCenter() { return center; }
    public int getRadius() { return radius; }
    
    /**
     * Verifica se uma posição está dentro da área do mirror world.
     */
    public boolean isPlayerInMirrorZone(BlockPos playerPos) {
        if (!active) return false;
        // Only the squared distance is checked, so positions above or below the height band still
        // count as inside when within the radius.
        return playerPos.distSqr(center) <= radius * radius;
    }
}
