/*
 * Keeps a per-player storehouse record inside the player's persistent NBT: an island position,
 * lists of registered items, entities and blocks, and the id of the last object touched. Each
 * register method reads the list for its kind, checks a cap, appends a compound entry and writes
 * the list back. The getters rebuild entries as RegisteredItem, RegisteredEntity and
 * RegisteredBlock snapshots, and the remove methods delete the first entry whose id or storehouse
 * position matches. The class caches nothing itself, so every call reads the current NBT of the
 * player passed in.
 */
package net.mcreator.kagurabachicraft.sorcery.sorceries.Storehouse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StorehouseManager {
    /**
     * Keys are taken from StorehouseNbtKeys. Changing those values changes where saved data is
     * looked up, and entries written under the old names would no longer be found.
     */
    private static final String KEY_REGISTERED_ITEMS = StorehouseNbtKeys.REGISTERED_ITEMS;
    private static final String KEY_REGISTERED_ENTITIES = StorehouseNbtKeys.REGISTERED_ENTITIES;
    private static final String KEY_REGISTERED_BLOCKS = StorehouseNbtKeys.REGISTERED_BLOCKS;
    private static final String KEY_ISLAND_POS = StorehouseNbtKeys.ISLAND_POS;
    private static final String KEY_LAST_ACCESSED = StorehouseNbtKeys.LAST_ACCESSED;

    // Вспомогательные классы
    public static class RegisteredItem {
        /**
         * Read-only view of one stored item entry. itemId is the random id made at registration,
         * not anything on the stack, and registrationTime is wall-clock milliseconds.
         */
        public final UUID itemId;
        public final ItemStack itemStack;
        public final long registrationTime;

        public RegisteredItem(UUID itemId, ItemStack itemStack, long registrationTime) {
            this.itemId = itemId;
            this.itemStack = itemStack;
            this.registrationTime = registrationTime;
        }
    }

    /**
     * Snapshot of one entity entry: entityId is the entity's own UUID, entityType the string form
     * of its type, entityData its full saved NBT, and storehousePos the position given at
     * registration.
     */
    public static class RegisteredEntity {
        public final UUID entityId;
        public final String entityType;
        public final CompoundTag entityData;
        public final BlockPos storehousePos;
        public final long registrationTime;

        public RegisteredEntity(UUID entityId, String entityType, CompoundTag entityData,
                                BlockPos storehousePos, long registrationTime) {
            this.entityId = entityId;
            this.entityType = entityType;
            this.entityData = entityData;
            this.storehousePos = storehousePos;
            this.registrationTime = registrationTime;
        }
    }

    /**
     * Snapshot of one block entry. Block entries carry no id, so storehousePos is what removeBlock
     * matches on.
     */
    public static class RegisteredBlock {
        public final BlockPos originalPos;
        public final BlockState blockState;
        public final BlockPos storehousePos;
        public final long registrationTime;

        public RegisteredBlock(BlockPos originalPos, BlockState blockState,
                               BlockPos storehousePos, long registrationTime) {
            this.originalPos = originalPos;
            this.blockState = blockState;
            this.storehousePos = storehousePos;
            this.registrationTime = registrationTime;
        }
    }

    // Методы для работы со складом
    public static BlockPos getIslandPosition(Player player) {
        // Returns the stored position when one exists. Otherwise it derives one from the UUID and
        // stores it, so later calls for the same player return the same position without
        // recomputing.
        CompoundTag nbt = player.getPersistentData();

        if (nbt.contains(KEY_ISLAND_POS)) {
            CompoundTag islandTag = nbt.getCompound(KEY_ISLAND_POS);
            return new BlockPos(
                    islandTag.getInt("x"),
                    islandTag.getInt("y"),
                    islandTag.getInt("z")
            );
        }

        // Вычисляем позицию на основе UUID игрока
        UUID uuid = player.getUUID();
        // Java's % keeps the sign, so each remainder lies in -99999..99999 and the result in
        // -1999..1999. For example, a remainder of 12345 gives 12345*2000/100000 = 246, and -50000
        // gives -1000. The product stays well within int range (99999*2000 is about 2e8).
        int x = (int) (uuid.getMostSignificantBits() % 100000) * 2000 / 100000;
        int z = (int) (uuid.getLeastSignificantBits() % 100000) * 2000 / 100000;

        // Derived positions always use Y 64.
        BlockPos pos = new BlockPos(x, 64, z);
        setIslandPosition(player, pos);
        return pos;
    }

    /**
     * Overwrites any earlier position with a compound of three ints; getIslandPosition reads back
     * the same x, y and z names.
     */
    public static void setIslandPosition(Player player, BlockPos pos) {
        CompoundTag nbt = player.getPersistentData();
        CompoundTag islandTag = new CompoundTag();
        islandTag.putInt("x", pos.getX());
        islandTag.putInt("y", pos.getY());
        islandTag.putInt("z", pos.getZ());
        nbt.put(KEY_ISLAND_POS, islandTag);
    }

    public static boolean registerItem(Player player, ItemStack itemStack) {
        if (itemStack.isEmpty()) {
            return false;
        }

        CompoundTag nbt = player.getPersistentData();
        // Type 10 is the NBT compound id, so only compound elements are returned. When the key is
        // missing, an empty list comes back, which is why the list is put back under the key after
        // appending.
        ListTag itemsList = nbt.getList(KEY_REGISTERED_ITEMS, 10);

        // Ограничение - максимум 100 предметов на игрока
        if (itemsList.size() >= 100) {
            return false;
        }

        // Создаем запись о предмете
        UUID itemId = UUID.randomUUID();
        CompoundTag itemTag = new CompoundTag();
        itemTag.putUUID("id", itemId);

        // Используем ItemStack.save() для сериализации в Tag
        Tag itemNbt = itemStack.save(player.registryAccess());
        itemTag.put("item", itemNbt);

        itemTag.putLong("time", System.currentTimeMillis());

        itemsList.add(itemTag);
        nbt.put(KEY_REGISTERED_ITEMS, itemsList);

        // Registering an item or an entity updates the last-accessed id; registerBlock does not.
        setLastAccessed(player, itemId);
        return true;
    }

    public static boolean registerEntity(Player player, Entity entity, BlockPos storehousePos) {
        // Null or dead entities are rejected before any NBT is touched.
        if (entity == null || !entity.isAlive()) {
            return false;
        }

        CompoundTag nbt = player.getPersistentData();
        ListTag entitiesList = nbt.getList(KEY_REGISTERED_ENTITIES, 10);

        // Ограничение - максимум 50 сущностей на игрока
        if (entitiesList.size() >= 50) {
            return false;
        }

        // Сохраняем полные данные сущности
        UUID entityId = entity.getUUID();
        CompoundTag entityTag = new CompoundTag();
        entityTag.putUUID("id", entityId);
        entityTag.putString("type", entity.getType().toString());

        // Сохраняем все данные сущности (NBT)
        CompoundTag entityData = new CompoundTag();
        // If save reports failure, the method returns before anything is appended, so no partial
        // entry is left. The cap of 50 has already been checked by then.
        if (!entity.save(entityData)) {
            return false;
        }
        entityTag.put("data", entityData);

        entityTag.putInt("storehouse_x", storehousePos.getX());
        entityTag.putInt("storehouse_y", storehousePos.getY());
        entityTag.putInt("storehouse_z", storehousePos.getZ());
        entityTag.putLong("time", System.currentTimeMillis());

        entitiesList.add(entityTag);
        nbt.put(KEY_REGISTERED_ENTITIES, entitiesList);

        setLastAccessed(player, entityId);
        return true;
    }

    public static boolean registerBlock(Player player, BlockPos originalPos,
                                        BlockState blockState, BlockPos storehousePos) {
        // Air and bedrock are refused outright; the list cap is 200 entries.
        if (blockState.isAir() || blockState.is(Blocks.BEDROCK)) {
            return false;
        }

        CompoundTag nbt = player.getPersistentData();
        ListTag blocksList = nbt.getList(KEY_REGISTERED_BLOCKS, 10);

        // Ограничение - максимум 200 блоков на игрока
        if (blocksList.size() >= 200) {
            return false;
        }

        CompoundTag blockTag = new CompoundTag();

        // Используем NbtUtils для сериализации BlockPos и BlockState
        blockTag.put("original_pos", NbtUtils.writeBlockPos(originalPos));
        blockTag.put("state", NbtUtils.writeBlockState(blockState));
        blockTag.put("storehouse_pos", NbtUtils.writeBlockPos(storehousePos));
        blockTag.putLong("time", System.currentTimeMillis());

        blocksList.add(blockTag);
        nbt.put(KEY_REGISTERED_BLOCKS, blocksList);

        return true;
    }

    public static boolean isItemRegistered(Player player, UUID itemId) {
        CompoundTag nbt = player.getPersistentData();
        ListTag itemsList = nbt.getList(KEY_REGISTERED_ITEMS, 10);

        for (int i = 0; i < itemsList.size(); i++) {
            CompoundTag itemTag = itemsList.getCompound(i);
            // Linear scan over every entry, comparing against the id written by putUUID at
            // registration.
            if (itemTag.getUUID("id").equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEntityRegistered(Player player, UUID entityId) {
        CompoundTag nbt = player.getPersistentData();
        ListTag entitiesList = nbt.getList(KEY_REGISTERED_ENTITIES, 10);

        for (int i = 0; i < entitiesList.size(); i++) {
            CompoundTag entityTag = entitiesList.getCompound(i);
            if (entityTag.getUUID("id").equals(entityId)) {
                return true;
            }
        }
        return false;
    }

    public static List<RegisteredItem> getRegisteredItems(Player player) {
        List<RegisteredItem> items = new ArrayList<>();
        CompoundTag nbt = player.getPersistentData();
        ListTag itemsList = nbt.getList(KEY_REGISTERED_ITEMS, 10);

        for (int i = 0; i < itemsList.size(); i++) {
            CompoundTag itemTag = itemsList.getCompound(i);
            UUID itemId = itemTag.getUUID("id");
            // Используем ItemStack.parseOptional для десериализации с RegistryAccess
            ItemStack itemStack = ItemStack.parseOptional(
                    player.registryAccess(),
                    itemTag.getCompound("item")
            );
            long time = itemTag.getLong("time");
            items.add(new RegisteredItem(itemId, itemStack, time));
        }

        return items;
    }

    public static List<RegisteredEntity> getRegisteredEntities(Player player) {
        List<RegisteredEntity> entities = new ArrayList<>();
        CompoundTag nbt = player.getPersistentData();
        ListTag entitiesList = nbt.getList(KEY_REGISTERED_ENTITIES, 10);

        for (int i = 0; i < entitiesList.size(); i++) {
            CompoundTag entityTag = entitiesList.getCompound(i);
            UUID entityId = entityTag.getUUID("id");
            String entityType = entityTag.getString("type");
            CompoundTag entityData = entityTag.getCompound("data");
            // Entity entries keep their storehouse position as three separate ints rather than
            // through NbtUtils, so this read must use the same three names that registerEntity
            // writes.
            BlockPos storehousePos = new BlockPos(
                    entityTag.getInt("storehouse_x"),
                    entityTag.getInt("storehouse_y"),
                    entityTag.getInt("storehouse_z")
            );
            long time = entityTag.getLong("time");
            entities.add(new RegisteredEntity(entityId, entityType, entityData, storehousePos, time));
        }

        return entities;
    }

    public static List<RegisteredBlock> getRegisteredBlocks(Player player) {
        List<RegisteredBlock> blocks = new ArrayList<>();
        CompoundTag nbt = player.getPersistentData();
        ListTag blocksList = nbt.getList(KEY_REGISTERED_BLOCKS, 10);

        for (int i = 0; i < blocksList.size(); i++) {
            CompoundTag blockTag = blocksList.getCompound(i);

            // Используем NbtUtils для десериализации BlockPos и BlockState
            BlockPos originalPos = NbtUtils.readBlockPos(blockTag, "original_pos")
                    .orElse(BlockPos.ZERO);

            // The state is resolved against the block registry from the player's registry access;
            // lookupOrThrow throws if that registry is absent.
            BlockState blockState = NbtUtils.readBlockState(
                    player.registryAccess().lookupOrThrow(Registries.BLOCK),
                    blockTag.getCompound("state")
            );

            BlockPos storehousePos = NbtUtils.readBlockPos(blockTag, "storehouse_pos")
                    .orElse(BlockPos.ZERO);

            long time = blockTag.getLong("time");
            blocks.add(new RegisteredBlock(originalPos, blockState, storehousePos, time));
        }

        return blocks;
    }

    public static boolean removeItem(Player player, UUID itemId) {
        CompoundTag nbt = player.getPersistentData();
        ListTag itemsList = nbt.getList(KEY_REGISTERED_ITEMS, 10);

        // Only the first matching entry is removed, and the method returns at once, so the index
        // shift caused by remove never skips an element.
        for (int i = 0; i < itemsList.size(); i++) {
            CompoundTag itemTag = itemsList.getCompound(i);
            if (itemTag.getUUID("id").equals(itemId)) {
                itemsList.remove(i);
                nbt.put(KEY_REGISTERED_ITEMS, itemsList);
                return true;
            }
        }
        return false;
    }

    public static boolean removeEntity(Player player, UUID entityId) {
        CompoundTag nbt = player.getPersistentData();
        ListTag entitiesList = nbt.getList(KEY_REGISTERED_ENTITIES, 10);

        for (int i = 0; i < entitiesList.size(); i++) {
            CompoundTag entityTag = entitiesList.getCompound(i);
            if (entityTag.getUUID("id").equals(entityId)) {
                entitiesList.remove(i);
                nbt.put(KEY_REGISTERED_ENTITIES, entitiesList);
                return true;
            }
        }
        return false;
    }

    public static boolean removeBlock(Player player, BlockPos storehousePos) {
        CompoundTag nbt = player.getPersistentData();
        ListTag blocksList = nbt.getList(KEY_REGISTERED_BLOCKS, 10);

        for (int i = 0; i < blocksList.size(); i++) {
            CompoundTag blockTag = blocksList.getCompound(i);

            // Используем NbtUtils для десериализации BlockPos
            BlockPos pos = NbtUtils.readBlockPos(blockTag, "storehouse_pos")
                    .orElse(BlockPos.ZERO);

            // Unreadable positions become BlockPos.ZERO, so a call for the origin can also remove
            // such an entry.
            if (pos.equals(storehousePos)) {
                blocksList.remove(i);
                nbt.put(KEY_REGISTERED_BLOCKS, blocksList);
                return true;
            }
        }
        return false;
    }

    public static UUID getLastAccessed(Player player) {
        CompoundTag nbt = player.getPersistentData();
        // Returns null when no object has been recorded yet, so callers must check the result
        // before using it.
        if (nbt.contains(KEY_LAST_ACCESSED)) {
            return nbt.getUUID(KEY_LAST_ACCESSED);
        }
        return null;
    }

    public static void setLastAccessed(Player player, UUID objectId) {
        CompoundTag nbt = player.getPersistentData();
        nbt.putUUID(KEY_LAST_ACCESSED, objectId);
    }
}
