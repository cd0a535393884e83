// Stand-in for the host (NeoForge 1.21.1): the mod loader: constructs the @Mod class, registers its subscribers, fires registration and setup
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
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
 * Loads the one mod of this build: scans its compiled classes (a class that fails to load is reported and skipped),
 * registers every {@link EventBusSubscriber} class on the bus it names (client and server subscribers alike, since
 * both sides run in this process), constructs the {@link Mod} class with a fresh mod bus, then fires the registration
 * events, the setup events and the client registration events on that bus. A listener that throws is reported and the
 * load goes on with the next event.
 */
public final class StandInLoader {
	/** Registries fired first, in this order (blocks and entity types before the items that use them). */
	private static final List<String> REGISTRY_ORDER = List.of("sound_event", "data_component_type", "mob_effect", "block",
			"entity_type", "item", "particle_type", "menu", "creative_mode_tab");

	private StandInLoader() {
	}

	/** What the load did: the mod, its subscriber classes, and every problem met on the way. */
	public record Result(ModContainer container, List<Class<?>> subscribers, List<String> problems) {
	}

	public static Result load(String modPackage) {
		List<String> problems = new ArrayList<>();
		Bootstrap.bootStrap();
		List<Class<?>> classes = scan(modPackage, problems);
		IEventBus modBus = BusBuilder.builder().build();
		List<Class<?>> subscribers = new ArrayList<>();
		Class<?> modClass = null;
		for (Class<?> cls : classes) {
			try {
				if (cls.isAnnotationPresent(Mod.class))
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
			throw new IllegalStateException("no @Mod class under " + modPackage);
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

	/** Loads every class under the package (a directory or a jar on the class path). */
	private static List<Class<?>> scan(String modPackage, List<String> problems) {
		String path = modPackage.replace('.', '/');
		ClassLoader loader = StandInLoader.class.getClassLoader();
		List<String> names = new ArrayList<>();
		try {
			Enumeration<URL> roots = loader.getResources(path);
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if (root.getProtocol().equals("jar")) {
					try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
						for (JarEntry entry : jar.stream().toList())
							if (entry.getName().startsWith(path + "/") && entry.getName().endsWith(".class"))
								names.add(entry.getName());
					}
				} else {
					Path dir = new File(root.toURI()).toPath();
					try (Stream<Path> files = Files.walk(dir)) {
						files.filter(p -> p.toString().endsWith(".class"))
								.forEach(p -> names.add(path + "/" + dir.relativize(p).toString().replace(File.separatorChar, '/')));
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("scanning " + modPackage + " failed", e);
		}
		List<Class<?>> classes = new ArrayList<>();
		for (String name : names) {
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
