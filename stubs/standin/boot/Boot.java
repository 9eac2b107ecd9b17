// Stand-in for the Fabric loader's start: boots Mixin with opcore.mixins.json, applies every
// mixin to its target (reporting each injector that found no target) and hands over to the
// stand-in client in the game class loader.
package standin.boot;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Boot {

    private static GameClassLoader loader;
    private static final List<String> report = new ArrayList<>();

    private Boot() {}

    /** Boots once per JVM and returns the game class loader. */
    public static synchronized ClassLoader boot() throws Exception {
        if (loader != null) return loader;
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

    /**
     * Loads every mixin target now and reports each mixin that did not apply: an injector or
     * accessor of it that reached none of its targets (the mixins use require = 0, so Mixin itself
     * stays silent about a target method or call that is missing).
     */
    private static void applyAll() throws Exception {
        JsonObject config;
        try (Reader r = new InputStreamReader(Boot.class.getClassLoader().getResourceAsStream("opcore.mixins.json"),
                StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(r).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        int applied = 0, total = 0;
        for (JsonElement e : config.getAsJsonArray("client")) {
            total++;
            ClassNode mixin = StandinMixinService.classNode(pkg + "." + e.getAsString());
            List<ClassNode> targets = new ArrayList<>();
            for (String target : targetsOf(mixin)) {
                try {
                    Class.forName(target, false, loader);
                    byte[] bytes = GameClassLoader.transformed.get(target);
                    if (bytes == null) continue;
                    ClassNode node = new ClassNode();
                    new ClassReader(bytes).accept(node, 0);
                    targets.add(node);
                } catch (Throwable t) {
                    report.add(e.getAsString() + ": Ziel " + target + " nicht geladen: " + t);
                }
            }
            List<String> missing = new ArrayList<>();
            for (MethodNode m : mixin.methods) {
                if (handler(m) && targets.stream().noneMatch(t -> reaches(t, m.name))) missing.add(m.name);
            }
            if (missing.isEmpty() && !targets.isEmpty()) applied++;
            else report.add(e.getAsString() + " nicht angewendet, ohne Ziel: " + (targets.isEmpty() ? "alle" : missing));
        }
        report.add(0, "Mixins angewendet: " + applied + "/" + total);
        report.forEach(l -> System.out.println("[boot] " + l));
    }

    /** An injector, or an accessor/interface method that the mixin adds to its target. */
    private static boolean handler(MethodNode m) {
        if (m.name.startsWith("<")) return false;
        List<AnnotationNode> all = annotations(m);
        if (all.isEmpty()) return (m.access & (Opcodes.ACC_STATIC | Opcodes.ACC_ABSTRACT)) == 0;
        return all.stream().noneMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Shadow;"));
    }

    private static List<AnnotationNode> annotations(MethodNode m) {
        List<AnnotationNode> all = new ArrayList<>();
        if (m.visibleAnnotations != null) all.addAll(m.visibleAnnotations);
        if (m.invisibleAnnotations != null) all.addAll(m.invisibleAnnotations);
        return all;
    }

    /** Whether the transformed target calls the handler (injectors) or declares it (accessors, merged methods). */
    private static boolean reaches(ClassNode target, String handler) {
        for (MethodNode m : target.methods) {
            if (m.name.equals(handler) && (m.access & Opcodes.ACC_ABSTRACT) == 0 && m.instructions.size() > 0
                    && !isHandlerCopy(m)) return true;
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof MethodInsnNode call && call.owner.equals(target.name)
                        && (call.name.equals(handler) || call.name.endsWith("$" + handler))) return true;
            }
        }
        return false;
    }

    /** A merged injector body carries the mixin's annotation; its mere presence proves nothing. */
    private static boolean isHandlerCopy(MethodNode m) {
        return annotations(m).stream().anyMatch(a -> a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/"));
    }

    /** The target classes named by a mixin's @Mixin annotation (value and targets). */
    private static List<String> targetsOf(ClassNode node) {
        List<String> out = new ArrayList<>();
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                if (!a.values.get(i).equals("value") && !a.values.get(i).equals("targets")) continue;
                for (Object v : (List<?>) a.values.get(i + 1)) {
                    out.add(v instanceof Type t ? t.getClassName() : v.toString().replace('/', '.'));
                }
            }
        }
        return out;
    }

    public static List<String> report() {
        return report;
    }
}
