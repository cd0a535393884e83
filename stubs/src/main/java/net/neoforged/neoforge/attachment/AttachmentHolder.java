// Stand-in for the host (NeoForge 1.21.1): keeps each attachment of one holder (entities extend it)
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
	public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

	private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getData(AttachmentType<T> type) {
		return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T setData(AttachmentType<T> type, T data) {
		// Null is stored as given in this stub; NeoForge rejects null data.
		return (T) attachments.put(type, data);
	}

	/** Each attachment that has been made, saved under its registered id. */
	protected final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
		Registry<AttachmentType<?>> types = BuiltInRegistries.byKey(NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
		CompoundTag tag = new CompoundTag();
		for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
			ResourceLocation id = types.getKey(entry.getKey());
			if (id != null && entry.getValue() instanceof INBTSerializable<?> data)
				tag.put(id.toString(), data.serializeNBT(provider));
		}
		return tag;
	}

	@SuppressWarnings("unchecked")
	protected final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
		Registry<AttachmentType<?>> types = BuiltInRegistries.byKey(NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
		for (String key : tag.getAllKeys()) {
			AttachmentType<?> type = types.get(ResourceLocation.parse(key));
			// An id with no registered type is skipped silently here, where NeoForge logs an
			// error.
			if (type != null && getData(type) instanceof INBTSerializable<?> data)
				((INBTSerializable<Tag>) data).deserializeNBT(provider, tag.get(key));
		}
	}
}
