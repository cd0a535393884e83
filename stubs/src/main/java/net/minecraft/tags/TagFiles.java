// Stand-in for the host (Minecraft 1.21.1): tag contents read from the data files on the classpath
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tag is the file data/NAMESPACE/tags/REGISTRY/PATH.json with {"values": [...]}; an entry "#ns:other"
 * takes in another tag of the same registry. A tag without a file is empty.
 */
public final class TagFiles {
	private static final Map<String, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

	private TagFiles() {
	}

	public static boolean contains(TagKey<?> tag, ResourceLocation id) {
		return id != null && values(tag.registry().location().getPath(), tag.location(), new HashSet<>()).contains(id);
	}

	private static Set<ResourceLocation> values(String registry, ResourceLocation tag, Set<ResourceLocation> visiting) {
		String file = "data/" + tag.getNamespace() + "/tags/" + registry + "/" + tag.getPath() + ".json";
		Set<ResourceLocation> cached = CACHE.get(file);
		if (cached != null) {
			return cached;
		}
		Set<ResourceLocation> result = new HashSet<>();
		if (visiting.add(tag)) {
			try (InputStream in = TagFiles.class.getClassLoader().getResourceAsStream(file)) {
				if (in != null) {
					for (JsonElement value : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
						String entry = value.getAsString();
						if (entry.startsWith("#")) {
							result.addAll(values(registry, ResourceLocation.parse(entry.substring(1)), visiting));
						} else {
							result.add(ResourceLocation.parse(entry));
						}
					}
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException("cannot read tag file " + file, e);
			}
		}
		CACHE.put(file, result);
		return result;
	}
}
