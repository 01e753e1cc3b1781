// Stand-in for Fabric Loader's launcher: a child-first class loader that passes the game's, the stand-ins' and the mods' classes through the real Mixin transformer, and calls the mods' entrypoints once.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class Launcher extends ClassLoader {
    private static final List<String> CHILD_FIRST = List.of("net.minecraft.", "com.fenvitra.", "net.fabricmc.fabric.", "com.terraformersmc.");
    private static Launcher instance;
    private static boolean launched;
    private IMixinTransformer transformer;

    public Launcher(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    public static Launcher instance() { return instance; }

    /** Starts the game through a new launcher, so that no JVM flag is needed. */
    public static void main(String[] args) throws Throwable {
        Launcher launcher = new Launcher(Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(launcher);
        try { launcher.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args); }
        catch (InvocationTargetException exception) { throw exception.getCause(); }
    }

    /** Called by the game as it starts: the main entrypoints, then the client ones (the game is singleplayer). */
    public static synchronized void launch() {
        if (launched) return;
        launched = true;
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (CHILD_FIRST.stream().noneMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            byte[] bytes = transformer().transformClassBytes(name, name, classBytes(name));
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }

    private synchronized IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        MixinBootstrap.init();
        // The side is always the client here; Fabric's launcher sets it from the environment it
        // was started in, client or dedicated server.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        FabricLoader.getInstance().mixinConfigs().forEach(Mixins::addConfiguration);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not start Mixin", exception);
        }
        return transformer = LauncherMixinService.factory.createTransformer();
    }
}
