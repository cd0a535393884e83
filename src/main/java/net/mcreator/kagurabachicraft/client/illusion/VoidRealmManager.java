package net.mcreator.kagurabachicraft.client.illusion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.mcreator.kagurabachicraft.movement.runtime.ActorMovementRuntime;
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
 * Gestionnaire du monde du Néant pour le rendu visuel uniquement
 * Gère temporairement la transformation visuelle du monde en "néant"
 * avec des îlots comme seuls emplacements accessibles
 */
@OnlyIn(Dist.CLIENT)
public class VoidRealmManager {
    
    private final Map<BlockPos, BlockState> originalBlocks = new HashMap<>();
    private final Set<BlockPos> voidIslands = new HashSet<>();
    private boolean active = false;
    private BlockPos center = BlockPos.ZERO;
    private int radius = 0;
    private int height = 0;
    private long duration = 0;
    
    // Configuration du néant
    private static final int MIN_ISLANDS = 15;
    private static final int MAX_ISLANDS = 25;
    private static final int MIN_ISLAND_SIZE = 3;
    private static final int MAX_ISLAND_SIZE = 8;
    
    /**
     * Active le monde du néant visuellement
     */
    public void activate(BlockPos center, int radius, int height, long duration) {
        // A second activation first restores the previous area, so the saved map never mixes
        // blocks from two centres.
        if (active) {
            deactivate();
        }
        
        // State is set before the level check, so with no level loaded the manager reports active
        // while nothing was cleared; deactivate and tick then use these values.
        active = true;
        this.center = center;
        this.radius = radius;
        this.height = height;
        this.duration = duration;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        // Sauvegarder tous les blocs originaux
        saveAndClearBlocks(mc.level);
        
        // Générer les îlots accessibles
        generateVoidIslands(mc.level);
        
        // Créer les effets visuels du néant
        createActivationEffects(mc.level);
        
        // Son d'activation du néant
        mc.level.playSound(mc.player, center, SoundEvents.WITHER_AMBIENT, 
                          SoundSource.AMBIENT, 2.0f, 0.3f);
    }
    
    /**
     * Désactive le monde du néant et restaure le monde original
     */
    public void deactivate() {
        if (!active) return;
        
        Minecraft mc = Minecraft.getInstance();
        // With no level, deactivate returns before clearing, leaving active true and the saved
        // blocks kept for a later call.
        if (mc.level == null) return;
        
        // Restaurer tous les blocs originaux
        restoreOriginalBlocks(mc.level);
        
        // Effets de restauration
        createDeactivationEffects(mc.level);
        
        // Nettoyer les données
        originalBlocks.clear();
        voidIslands.clear();
        // Cleared only after restoring, since restoreOriginalBlocks reads both collections.
        active = false;
        
        // Son de désactivation
        mc.level.playSound(mc.player, center, SoundEvents.EXPERIENCE_ORB_PICKUP, 
                          SoundSource.AMBIENT, 1.0f, 1.0f);
    }
    
    /**
     * Tick du monde du néant
     */
    public void tick() {
        if (!active) return;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        
        // Effets ambiants du néant
        createVoidEffects(mc.level);
        
        // Vérifier si le joueur tombe dans le vide
        checkPlayerFallback(mc);
        
        // Sons ambiants du néant
        if (Math.random() < 0.005) { // 0.5% de chance par tick
            // Sound position is spread over a cube of side 2*radius across and height tall around
            // the centre, which may fall outside the cleared sphere.
            double randomX = center.getX() + (Math.random() - 0.5) * radius * 2;
            double randomY = center.getY() + (Math.random() - 0.5) * height;
            double randomZ = center.getZ() + (Math.random() - 0.5) * radius * 2;
            
            mc.level.playSound(mc.player, BlockPos.containing(randomX, randomY, randomZ), 
                              SoundEvents.SOUL_ESCAPE.value(), SoundSource.AMBIENT, 0.3f, 0.5f + (float)Math.random() * 0.5f);
        }
    }
    
    /**
     * Sauvegarde tous les blocs originaux et les remplace par de l'air
     */
    private void saveAndClearBlocks(ClientLevel level) {
        originalBlocks.clear();
        
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                for (int y = center.getY() - height/2; y <= center.getY() + height/2; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    
                    // Vérifier si dans la sphère du domaine
                    if (pos.distSqr(center) <= radius * radius) {
                        BlockState originalState = level.getBlockState(pos);
                        
                        // Ne pas sauvegarder l'air ou les blocs déjà vides
                        if (!originalState.isAir()) {
                            originalBlocks.put(pos.immutable(), originalState);
                            
                            // Remplacer par de l'air visuellement
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Génère des îlots accessibles dans le domaine
     */
    private void generateVoidIslands(ClientLevel level) {
        voidIslands.clear();
        Random random = new Random();
        
        // Picks 15 to 25 islands inclusive; the +1 makes MAX_ISLANDS reachable.
        int islandCount = MIN_ISLANDS + random.nextInt(MAX_ISLANDS - MIN_ISLANDS + 1);
        
        for (int i = 0; i < islandCount; i++) {
            // Position aléatoire pour l'îlot
            double angle = random.nextDouble() * 2 * Math.PI;
            // Distance runs from 10 to radius - 10, so islands sit in a ring that avoids the
            // centre and the rim; with radius 30 that is 10..30-10 = 10..20 blocks out. A radius
            // below 20 makes the factor negative, so distance can fall under 10.
            double distance = 10 + random.nextDouble() * (radius - 20);
            
            int islandX = center.getX() + (int)(Math.cos(angle) * distance);
            int islandZ = center.getZ() + (int)(Math.sin(angle) * distance);
            // nextInt(height / 2) needs height of at least 2, or it throws; the result spans
            // -height/4 up to height/4 - 1, e.g. height 40 gives -10..9 around the centre Y.
            int islandY = center.getY() + random.nextInt(height / 2) - height / 4;
            
            BlockPos islandCenter = new BlockPos(islandX, islandY, islandZ);
            
            // Créer un îlot de taille aléatoire
            int islandSize = MIN_ISLAND_SIZE + random.nextInt(MAX_ISLAND_SIZE - MIN_ISLAND_SIZE + 1);
            createIsland(level, islandCenter, islandSize, random);
        }
    }
    
    /**
     * Crée un îlot d'un matériau solide aléatoire comme emplacement accessible
     */
    private void createIsland(ClientLevel level, BlockPos islandCenter, int size, Random random) {
        // Matériaux possibles pour les îlots
        BlockState[] islandMaterials = {
            Blocks.STONE.defaultBlockState(),
            Blocks.COBBLESTONE.defaultBlockState(),
            Blocks.MOSSY_COBBLESTONE.defaultBlockState(),
            Blocks.OBSIDIAN.defaultBlockState(),
            Blocks.END_STONE.defaultBlockState()
        };
        
        // One material is chosen per island, so each island is uniform.
        BlockState islandMaterial = islandMaterials[random.nextInt(islandMaterials.length)];
        
        // Générer une forme d'îlot irrégulière
        for (int x = -size; x <= size; x++) {
            for (int y = -size/2; y <= size/2; y++) {
                for (int z = -size; z <= size; z++) {
                    BlockPos blockPos = islandCenter.offset(x, y, z);
                    
                    // Forme ellipsoïdale avec bruit pour l'irrégularité
                    double distanceNormalized = Math.sqrt(
                        (double)(x*x)/(size*size) + 
                        (double)(y*y)/(size/2*(size/2)) + 
                        (double)(z*z)/(size*size)
                    );
                    
                    // Ajouter du bruit pour rendre l'îlot plus irrégulier
                    double noise = (random.nextDouble() - 0.5) * 0.3;
                    
                    // Fresh noise is drawn for every cell, so the same island shape is not
                    // reproducible and the edge is ragged by up to ±0.15 of the normalized radius.
                    if (distanceNormalized + noise <= 1.0) {
                        level.setBlock(blockPos, islandMaterial, 2);
                        voidIslands.add(blockPos.immutable());
                    }
                }
            }
        }
    }
    
    /**
     * Restaure tous les blocs originaux
     */
    private void restoreOriginalBlocks(ClientLevel level) {
        // Saved blocks are written first; island cells then get their saved block back, or air
        // where the void left none.
        for (Map.Entry<BlockPos, BlockState> entry : originalBlocks.entrySet()) {
            level.setBlock(entry.getKey(), entry.getValue(), 2);
        }
        
        // Supprimer les îlots créés
        for (BlockPos islandPos : voidIslands) {
            level.setBlock(islandPos, originalBlocks.getOrDefault(islandPos, Blocks.AIR.defaultBlockState()), 2);
        }
    }
    
    /**
     * Effets d'activation du monde du néant
     */
    private void createActivationEffects(ClientLevel level) {
        // Explosion de particules sombres
        for (int i = 0; i < 200; i++) {
            // Particles here use radius as the full spread, so they cover only half the area's
            // width on X and Z.
            double offsetX = (Math.random() - 0.5) * radius;
            double offsetY = (Math.random() - 0.5) * height;
            double offsetZ = (Math.random() - 0.5) * radius;
            
            level.addParticle(ParticleTypes.PORTAL,
                center.getX() + offsetX,
                center.getY() + offsetY,
                center.getZ() + offsetZ,
                (Math.random() - 0.5) * 0.3,
                (Math.random() - 0.5) * 0.3,
                (Math.random() - 0.5) * 0.3);
            
            level.addParticle(ParticleTypes.SOUL,
                center.getX() + offsetX,
                center.getY() + offsetY,
                center.getZ() + offsetZ,
                (Math.random() - 0.5) * 0.2,
                -0.1,
                (Math.random() - 0.5) * 0.2);
        }
    }
    
    /**
     * Effets de désactivation du monde du néant
     */
    private void createDeactivationEffects(ClientLevel level) {
        // Particules de restauration
        for (int i = 0; i < 100; i++) {
            double offsetX = (Math.random() - 0.5) * radius;
            double offsetY = (Math.random() - 0.5) * height;
            double offsetZ = (Math.random() - 0.5) * radius;
            
            level.addParticle(ParticleTypes.HAPPY_VILLAGER,
                center.getX() + offsetX,
                center.getY() + offsetY,
                center.getZ() + offsetZ,
                0, 0.1, 0);
        }
    }
    
    /**
     * Effets ambiants du monde du néant
     */
    private void createVoidEffects(ClientLevel level) {
        // Particules d'âmes errantes
        if (Math.random() < 0.3) {
            double randomX = center.getX() + (Math.random() - 0.5) * radius * 2;
            double randomY = center.getY() + (Math.random() - 0.5) * height;
            double randomZ = center.getZ() + (Math.random() - 0.5) * radius * 2;
            
            level.addParticle(ParticleTypes.SOUL,
                randomX, randomY, randomZ,
                (Math.random() - 0.5) * 0.1,
                -0.05,
                (Math.random() - 0.5) * 0.1);
        }
        
        // Particules de portail occasionnelles
        if (Math.random() < 0.1) {
            double randomX = center.getX() + (Math.random() - 0.5) * radius * 2;
            double randomY = center.getY() + (Math.random() - 0.5) * height;
            double randomZ = center.getZ() + (Math.random() - 0.5) * radius * 2;
            
            level.addParticle(ParticleTypes.PORTAL,
                randomX, randomY, randomZ,
                (Math.random() - 0.5) * 0.2,
                (Math.random() - 0.5) * 0.2,
                (Math.random() - 0.5) * 0.2);
        }
    }
    
    /**
     * Vérifie si le joueur tombe dans le vide et le téléporte vers le bloc d'îlot le plus proche
     */
    private void checkPlayerFallback(Minecraft mc) {
        if (mc.player == null) return;
        
        // Vérifier si le joueur est trop bas (tombe dans le vide)
        if (mc.player.getY() < center.getY() - height) {
            // Trouver le bloc d'îlot le plus proche
            BlockPos nearestIsland = findNearestIsland(mc.player.blockPosition());
            
            // With no island cells recorded the player keeps falling and no teleport happens.
            if (nearestIsland != null) {
                // Téléporter le joueur au-dessus du bloc le plus proche
                mc.player.setPos(nearestIsland.getX(), nearestIsland.getY() + 2, nearestIsland.getZ());
                
                // Effet de téléportation
                ActorMovementRuntime.setVelocity(mc.player, 0, 0.5, 0); // Petit saut vers le haut
                
                // Son de téléportation
                mc.level.playSound(mc.player, nearestIsland, SoundEvents.ENDERMAN_TELEPORT, 
                                  SoundSource.PLAYERS, 0.8f, 1.2f);
                
                // Particules de téléportation
                for (int i = 0; i < 20; i++) {
                    double offsetX = (Math.random() - 0.5) * 2;
                    double offsetZ = (Math.random() - 0.5) * 2;
                    
                    mc.level.addParticle(ParticleTypes.PORTAL,
                        nearestIsland.getX() + offsetX, nearestIsland.getY() + 1, nearestIsland.getZ() + offsetZ,
                        (Math.random() - 0.5) * 0.2, (Math.random() * 0.2), (Math.random() - 0.5) * 0.2);
                }
            }
        }
    }
    
    /**
     * Trouve le bloc d'îlot le plus proche
     */
    private BlockPos findNearestIsland(BlockPos playerPos) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        
        for (BlockPos islandPos : voidIslands) {
            // Squared distance is enough for comparison and avoids a square root; ties keep the
            // first cell found, which depends on HashSet order.
            double distance = islandPos.distSqr(playerPos);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = islandPos;
            }
        }
        
        return nearest;
    }
    
    /**
     * Vérifie si le monde du néant est actif
     */
    public boolean isActive() {
        return active;
    }
    
    /**
     * Obtient une copie de l'ensemble des blocs d'îlots du néant
     */
    public Set<BlockPos> getVoidIslands() {
        // A copy is returned so callers cannot change the set that restoring clears.
        return new HashSet<>(voidIslands);
    }
}
