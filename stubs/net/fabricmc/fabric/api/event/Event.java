// Stand-in for Fabric API's Event: listeners grouped in phases, called in phase order and, within a phase, in registration order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_2960;

public final class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    /** Phases without an ordering between them run by id: path first, then the whole id. */
    private static final Comparator<class_2960> PHASE_ORDER =
            Comparator.comparing((class_2960 id) -> id.method_12832()).thenComparing(Object::toString);

    /** Phase → its listeners in registration order; phases in the order they were first named. */
    private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
    /** Phase → the phases that must run after it. */
    private final Map<class_2960, Set<class_2960>> later = new HashMap<>();
    /** All listeners in calling order, rebuilt on every change. */
    private volatile List<T> ordered = List.of();
    private final T invoker;

    /**
     * @param invokerFactory builds the invoker from a view of the listeners; each iteration of the
     *                       view sees the listeners registered at that moment, in calling order
     */
    public Event(Function<Iterable<T>, T> invokerFactory) {
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        // An invoker fetched once keeps seeing later registrations, because it iterates the live
        // ordered list. Fabric API's array-backed events instead build a new invoker on each
        // register, so an invoker fetched before a register misses the new listener.
        invoker = invokerFactory.apply(() -> ordered.iterator());
    }

    /** The object that calls every listener; the engine fires the event through it. */
    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(class_2960 phase, T listener) {
        Objects.requireNonNull(phase, "phase");
        Objects.requireNonNull(listener, "listener");
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        sort();
    }

    /** Listeners of firstPhase run before those of secondPhase. */
    public synchronized void addPhaseOrdering(class_2960 firstPhase, class_2960 secondPhase) {
        Objects.requireNonNull(firstPhase, "firstPhase");
        Objects.requireNonNull(secondPhase, "secondPhase");
        if (firstPhase.equals(secondPhase)) throw new IllegalArgumentException("A phase cannot be ordered after itself: " + firstPhase);
        phases.computeIfAbsent(firstPhase, p -> new ArrayList<>());
        phases.computeIfAbsent(secondPhase, p -> new ArrayList<>());
        later.computeIfAbsent(firstPhase, p -> new LinkedHashSet<>()).add(secondPhase);
        sort();
    }

    /**
     * Fabric API does not move phases caught in an ordering cycle to the end. It keeps each cycle
     * at its place in the topological order and orders the cycle's phases among themselves by id.
     */
    private void sort() {
        Map<class_2960, Integer> before = new HashMap<>();
        for (class_2960 phase : phases.keySet()) before.put(phase, 0);
        for (Set<class_2960> next : later.values())
            for (class_2960 phase : next) before.merge(phase, 1, Integer::sum);
        PriorityQueue<class_2960> ready = new PriorityQueue<>(PHASE_ORDER);
        for (Map.Entry<class_2960, Integer> e : before.entrySet())
            if (e.getValue() == 0) ready.add(e.getKey());
        List<T> out = new ArrayList<>();
        Set<class_2960> done = new HashSet<>();
        while (!ready.isEmpty()) {
            class_2960 phase = ready.poll();
            done.add(phase);
            out.addAll(phases.get(phase));
            for (class_2960 next : later.getOrDefault(phase, Set.of()))
                if (before.merge(next, -1, Integer::sum) == 0) ready.add(next);
        }
        // Phases caught in an ordering cycle run last, in the order they were first named.
        for (Map.Entry<class_2960, List<T>> e : phases.entrySet())
            if (!done.contains(e.getKey())) out.addAll(e.getValue());
        ordered = List.copyOf(out);
    }
}
