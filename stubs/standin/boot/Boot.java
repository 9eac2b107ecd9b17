// Stand-in for the Fabric loader's start: boots Mixin with opcore.mixins.json, applies every
// mixin to its target (reporting each injector that found no target) and hands over to the
// stand-in client in the game class loader.
package standin.boot;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.Config;

public final class Boot {

    private static GameClassLoader loader;
    private static final List<String> report = new ArrayList<>();

    private Boot() {}

    /** Boots once per JVM and returns the game class loader. */
    public static synchronized ClassLoader boot() throws Exception {
        if (loader != null) return loader;
        // A failed injection (a target method or call that is missing) becomes an error.
        System.setProperty("mixin.debug.injectors", "true");
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration("opcore.mixins.json");
        Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        goTo.setAccessible(true);
        goTo.invoke(null, MixinEnvironment.Phase.INIT);
        goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader = new GameClassLoader(Boot.class.getClassLoader(),
                StandinMixinService.transformerFactory.createTransformer());
        StandinMixinService.gameLoader = loader;
        applyAll();
        return loader;
    }

    /** Loads every mixin target now, so that each mixin is applied (or its failure reported) at the start. */
    private static void applyAll() {
        TreeSet<String> applied = new TreeSet<>();
        for (Config config : Mixins.getConfigs()) {
            for (String target : new TreeSet<>(config.getConfig().getTargets())) {
                try {
                    Class.forName(target.replace('/', '.'), false, loader);
                    for (IMixinInfo info : Mixins.getMixinsForClass(target)) applied.add(info.getName());
                } catch (Throwable t) {
                    Throwable root = t;
                    while (root.getCause() != null) root = root.getCause();
                    report.add("Mixin-Fehler an " + target + ": " + root);
                }
            }
        }
        report.add(0, "Mixins angewendet: " + applied.size() + " " + applied);
        report.forEach(l -> System.out.println("[boot] " + l));
    }

    public static List<String> report() {
        return report;
    }
}
