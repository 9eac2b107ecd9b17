// Stand-in for Minecraft's class_269 (Scoreboard): only the members the mod uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Objectives, the scores of each holder, the slots objectives are shown in, and the teams. */
public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<String, Map<class_266, Integer>> scores = new LinkedHashMap<>();
    private final Map<String, class_9015> holders = new LinkedHashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    /** addObjective: a new objective; an existing name is an error. */
    public synchronized class_266 method_1168(String name, class_2561 displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        class_266 objective = new class_266(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    /** removeObjective: also from its slots and from every holder's scores. */
    public synchronized void method_1194(class_266 objective) {
        objectives.remove(objective.method_1113());
        slots.values().removeIf(o -> o == objective);
        for (Map<class_266, Integer> s : scores.values()) s.remove(objective);
        scores.values().removeIf(Map::isEmpty);
        holders.keySet().retainAll(scores.keySet());
    }

    /** setObjectiveSlot: null empties the slot. */
    public synchronized void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) slots.remove(slot);
        else slots.put(slot, objective);
    }

    /** getObjectiveForSlot */
    public synchronized class_266 method_1189(class_8646 slot) {
        return slots.get(slot);
    }

    /** Sets the holder's score in the objective; the holder becomes known. */
    public synchronized void setScore(class_9015 holder, class_266 objective, int score) {
        holders.putIfAbsent(holder.method_5820(), holder);
        scores.computeIfAbsent(holder.method_5820(), h -> new LinkedHashMap<>()).put(objective, score);
    }

    /** The holder's score in the objective, null when it has none. */
    public synchronized Integer getScore(class_9015 holder, class_266 objective) {
        Map<class_266, Integer> s = scores.get(holder.method_5820());
        return s == null ? null : s.get(objective);
    }

    /** removeScores: every score of the holder. */
    public synchronized void method_1155(class_9015 holder) {
        scores.remove(holder.method_5820());
        holders.remove(holder.method_5820());
    }

    /** getKnownScoreHolders: every holder with a score, in the order they first got one. */
    public synchronized Collection<class_9015> method_1178() {
        return new ArrayList<>(holders.values());
    }

    /** addTeam: a new team; an existing name is an error. */
    public synchronized class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    /** addScoreHolderToTeam: leaves its old team first. */
    public synchronized boolean method_1172(String holder, class_268 team) {
        // This stub returns true whenever the team belongs to this scoreboard, including when the
        // holder is already on that team. It only records the holder in the lookup map.
        // Minecraft's version removes the holder from its old team and adds the name to the team's
        // player list. It returns false when the name was already on that list.
        if (!teams.containsValue(team)) return false;
        teamsByHolder.put(holder, team);
        return true;
    }

    /** getScoreHolderTeam */
    public synchronized class_268 method_1164(String holder) {
        return teamsByHolder.get(holder);
    }
}
