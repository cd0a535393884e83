// Stand-in for the host (Minecraft 1.21.1): the advancements the server knows, loaded from the data files on the classpath.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.StandInLoader;

public class ServerAdvancementManager {
	private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

	/** Every file data/NAMESPACE/advancement/PATH.json is the advancement NAMESPACE:PATH, with the criteria it names. */
	public ServerAdvancementManager() {
		StandInLoader.dataFiles("advancement").forEach((id, file) -> {
			try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(file)) {
				JsonObject advancement = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				JsonObject criteria = advancement.getAsJsonObject("criteria");
				// Only criterion names are read; Minecraft decodes the whole advancement,
				// including parent, display, rewards and requirements.
				add(new AdvancementHolder(id, new ArrayList<>(criteria.keySet())));
			} catch (IOException e) {
				throw new IllegalStateException("cannot read advancement file " + file, e);
			}
		});
	}

	public void add(AdvancementHolder holder) {
		advancements.put(holder.id(), holder);
	}

	public AdvancementHolder get(ResourceLocation id) {
		return advancements.get(id);
	}

	public Collection<AdvancementHolder> getAllAdvancements() {
		return advancements.values();
	}
}
