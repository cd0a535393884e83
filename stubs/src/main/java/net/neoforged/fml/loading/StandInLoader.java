// Stand-in for the host (NeoForge 1.21.1): the mod loader: constructs the @Mod class, registers its subscribers, fires registration and setup
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod its descriptor names: scans the classes beside it (a class that fails to load is reported and skipped),
 * registers every {@link EventBusSubscriber} class on the bus it names (client and server subscribers alike, since
 * both sides run in this process), constructs the {@link Mod} class with a fresh mod bus, then fires the registration
 * events, the setup events and the client registration events on that bus. A listener that throws is reported and the
 * load goes on with the next event.
 */
public final class StandInLoader {
	private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
	/** Registries fired first, in this order (blocks and entity types before the items that use them). */
	private static final List<String> REGISTRY_ORDER = List.of("sound_event", "data_component_type", "mob_effect", "block",
			"entity_type", "item", "particle_type", "menu", "creative_mode_tab");

	private StandInLoader() {
	}

	/** What the load did: the mod, its subscriber classes, and every problem met on the way. */
	public record Result(ModContainer container, List<Class<?>> subscribers, List<String> problems) {
	}

	/**
	 * Loads the mod that META-INF/neoforge.mods.toml describes: the {@link Mod} class, in the same class path root as
	 * the file, whose id the file's [[mods]] entry names.
	 */
	public static Result load() {
		List<String> problems = new ArrayList<>();
		Bootstrap.bootStrap();
		URL descriptor = StandInLoader.class.getClassLoader().getResource(MODS_TOML);
		if (descriptor == null)
			throw new IllegalStateException("no " + MODS_TOML + " on the class path");
		String modId = modId(descriptor);
		String url = descriptor.toString();
		List<Class<?>> classes = classes(files(url.substring(0, url.length() - MODS_TOML.length()), ""), problems);
		IEventBus modBus = BusBuilder.builder().build();
		List<Class<?>> subscribers = new ArrayList<>();
		Class<?> modClass = null;
		for (Class<?> cls : classes) {
			try {
				if (cls.isAnnotationPresent(Mod.class) && cls.getAnnotation(Mod.class).value().equals(modId))
					modClass = cls;
				EventBusSubscriber subscriber = cls.getAnnotation(EventBusSubscriber.class);
				if (subscriber == null)
					continue;
				(subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
				subscribers.add(cls);
			} catch (RuntimeException | LinkageError e) {
				problems.add("subscriber " + cls.getName() + ": " + e);
			}
		}
		if (modClass == null)
			throw new IllegalStateException("no @Mod(\"" + modId + "\") class beside " + descriptor);
		ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), modBus);
		container.setInstance(construct(modClass, container));

		for (ResourceKey<? extends Registry<?>> key : registryKeys())
			post(modBus, new RegisterEvent(key), problems);
		post(modBus, new EntityAttributeCreationEvent(), problems);
		post(modBus, new RegisterSpawnPlacementsEvent(), problems);
		post(modBus, new ModifyDefaultComponentsEvent(), problems);
		post(modBus, new FMLCommonSetupEvent(), problems);
		Minecraft minecraft = Minecraft.getInstance();
		post(modBus, new RegisterKeyMappingsEvent(minecraft.options), problems);
		post(modBus, new EntityRenderersEvent.RegisterLayerDefinitions(), problems);
		post(modBus, new EntityRenderersEvent.RegisterRenderers(), problems);
		post(modBus, new RegisterParticleProvidersEvent(minecraft.particleEngine), problems);
		post(modBus, new RegisterMenuScreensEvent(), problems);
		post(modBus, new RegisterGuiLayersEvent(), problems);
		post(modBus, new FMLClientSetupEvent(), problems);
		post(modBus, new RegisterPayloadHandlersEvent(), problems);
		for (String problem : problems)
			System.err.println("[stand-in loader] " + problem);
		return new Result(container, subscribers, problems);
	}

	private static void post(IEventBus bus, Event event, List<String> problems) {
		try {
			bus.post(event);
		} catch (RuntimeException | LinkageError e) {
			problems.add(event.getClass().getName() + ": " + e);
		}
	}

	private static Object construct(Class<?> modClass, ModContainer container) {
		try {
			// NeoForge requires a mod class to have exactly one public constructor; here the first
			// one returned is used, with no check on how many there are.
			Constructor<?> constructor = modClass.getConstructors()[0];
			Class<?>[] types = constructor.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				if (types[i] == IEventBus.class)
					args[i] = container.getEventBus();
				else if (types[i] == ModContainer.class)
					args[i] = container;
				else if (types[i] == Dist.class)
					args[i] = Dist.CLIENT;
				else
					throw new IllegalStateException("cannot pass a " + types[i].getName() + " to " + constructor);
			}
			return constructor.newInstance(args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("constructing " + modClass.getName() + " failed", e.getCause() != null ? e.getCause() : e);
		}
	}

	/** Every registry key the host knows (the constants of Registries and NeoForgeRegistries.Keys), the usual ones first. */
	private static List<ResourceKey<? extends Registry<?>>> registryKeys() {
		List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
		for (Class<?> holder : List.of(Registries.class, NeoForgeRegistries.Keys.class))
			for (Field field : holder.getFields()) {
				try {
					if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof ResourceKey<?> key)
						keys.add(castKey(key));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		keys.sort((a, b) -> Integer.compare(rank(a), rank(b)));
		return keys;
	}

	@SuppressWarnings("unchecked")
	private static ResourceKey<? extends Registry<?>> castKey(ResourceKey<?> key) {
		return (ResourceKey<? extends Registry<?>>) key;
	}

	private static int rank(ResourceKey<?> key) {
		int i = REGISTRY_ORDER.indexOf(key.location().getPath());
		return i < 0 ? REGISTRY_ORDER.size() : i;
	}

	/** The mod id of the descriptor's [[mods]] entry (its modId = "..." line). */
	private static String modId(URL descriptor) {
		try (InputStream in = descriptor.openStream()) {
			boolean inMods = false;
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				line = line.strip();
				// The descriptor is read line by line rather than parsed as TOML. Only the first
				// modId line in a [[mods]] table counts, and its quotes are simply removed.
				// NeoForge reads the file as TOML and loads every [[mods]] entry.
				if (line.startsWith("["))
					inMods = line.equals("[[mods]]");
				else if (inMods && line.startsWith("modId"))
					return line.substring(line.indexOf('=') + 1).strip().replace("\"", "");
			}
		} catch (IOException e) {
			throw new IllegalStateException("reading " + descriptor + " failed", e);
		}
		throw new IllegalStateException("no [[mods]] modId in " + descriptor);
	}

	/** The data files of one kind: every data/NAMESPACE/FOLDER/PATH.json on the class path (its name), by its id NAMESPACE:PATH. */
	public static Map<ResourceLocation, String> dataFiles(String folder) {
		Map<ResourceLocation, String> files = new LinkedHashMap<>();
		for (String file : listFiles("data")) {
			String[] parts = file.split("/", 4); // data, namespace, folder, path
			if (parts.length == 4 && parts[2].equals(folder) && file.endsWith(".json"))
				files.put(ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - ".json".length())), file);
		}
		return files;
	}

	/** The names (e.g. "data/ns/advancement/a.json") of the files under the folder, on every class path root that has it. */
	private static List<String> listFiles(String folder) {
		List<String> names = new ArrayList<>();
		try {
			Enumeration<URL> found = StandInLoader.class.getClassLoader().getResources(folder);
			while (found.hasMoreElements()) {
				String url = found.nextElement().toString();
				names.addAll(files(url.substring(0, url.lastIndexOf(folder)), folder));
			}
		} catch (IOException e) {
			throw new IllegalStateException("listing " + folder + " failed", e);
		}
		return names;
	}

	/** The names of the files under the folder ("" for all) of one class path root (a directory or a jar). */
	private static List<String> files(String root, String folder) {
		List<String> names = new ArrayList<>();
		try {
			if (root.startsWith("jar:")) {
				try (JarFile jar = ((JarURLConnection) URI.create(root).toURL().openConnection()).getJarFile()) {
					for (JarEntry entry : jar.stream().toList())
						if (entry.getName().startsWith(folder) && !entry.isDirectory())
							names.add(entry.getName());
				}
			} else {
				Path base = Path.of(new URI(root));
				try (Stream<Path> walk = Files.walk(base.resolve(folder))) {
					walk.filter(Files::isRegularFile).forEach(p -> names.add(base.relativize(p).toString().replace(File.separatorChar, '/')));
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("listing " + root + folder + " failed", e);
		}
		return names;
	}

	/** Loads every class among the files (a class that fails to load is reported and skipped). */
	private static List<Class<?>> classes(List<String> files, List<String> problems) {
		ClassLoader loader = StandInLoader.class.getClassLoader();
		List<Class<?>> classes = new ArrayList<>();
		for (String name : files) {
			if (!name.endsWith(".class") || name.endsWith("module-info.class"))
				continue;
			String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
			try {
				classes.add(Class.forName(className, false, loader));
			} catch (ClassNotFoundException | LinkageError e) {
				problems.add("class " + className + ": " + e);
			}
		}
		return classes;
	}
}
