// Item stacks and container types for the stand-in console and game server, from plain text:
// "diamond", "diamond*64" or a JSON object {"id", "count", "name", "lore": [..], "data": {..},
// "model", "contents": [items], "attributes": [speed modifiers]}.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.class_1322;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class Items {

    private Items() {}

    static class_1799 parse(String spec) {
        spec = spec.trim();
        return spec.startsWith("{") ? parse(JsonParser.parseString(spec)) : parse(new com.google.gson.JsonPrimitive(spec));
    }

    static class_1799 parse(JsonElement e) {
        if (e.isJsonPrimitive()) {
            String[] p = e.getAsString().split("\\*", 2);
            class_1799 st = new class_1799(class_7923.field_41178.method_63535(class_2960.method_12829(p[0].contains(":") ? p[0] : "minecraft:" + p[0])));
            if (p.length > 1) st.method_7939(Integer.parseInt(p[1]));
            return st;
        }
        JsonObject o = e.getAsJsonObject();
        class_1799 st = parse(new com.google.gson.JsonPrimitive(o.get("id").getAsString()));
        if (st.method_7960()) throw new IllegalArgumentException("Unbekanntes Item: " + o.get("id").getAsString());
        if (o.has("count")) st.method_7939(o.get("count").getAsInt());
        if (o.has("name")) st.method_57379(class_9334.field_49631, (class_2561) class_2561.method_43470(o.get("name").getAsString()));
        if (o.has("lore")) {
            List<class_2561> lore = new ArrayList<>();
            for (JsonElement l : o.getAsJsonArray("lore")) lore.add(class_2561.method_43470(l.getAsString()));
            st.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        if (o.has("data")) {
            class_2487 nbt = new class_2487();
            // Every data value is stored as a string through getAsString, so {"n": 5} stores the
            // string "5", while the game's custom_data keeps number types.
            for (Map.Entry<String, JsonElement> d : o.getAsJsonObject("data").entrySet()) nbt.method_10582(d.getKey(), d.getValue().getAsString());
            st.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        }
        if (o.has("model")) st.method_57379(class_9334.field_54199, class_2960.method_12829(o.get("model").getAsString()));
        if (o.has("contents")) {
            List<class_1799> inner = new ArrayList<>();
            for (JsonElement i : o.getAsJsonArray("contents")) inner.add(parse(i));
            st.method_57379(class_9334.field_49622, class_9288.method_57493(inner));
        }
        if (o.has("attributes")) {
            // as the game's attribute_modifiers component: {"type": "movement_speed", "amount", "operation": "add_multiplied_base", "slot": "head"}
            List<class_9285.class_9287> mods = new ArrayList<>();
            for (JsonElement a : o.getAsJsonArray("attributes")) {
                JsonObject m = a.getAsJsonObject();
                // Only movement_speed is accepted here, while the game's attribute_modifiers
                // component takes any registered attribute.
                if (!m.get("type").getAsString().equals("movement_speed")) throw new IllegalArgumentException("Unbekanntes Attribut: " + m.get("type"));
                String op = m.get("operation").getAsString(), slot = m.has("slot") ? m.get("slot").getAsString() : "any";
                // Any operation other than add_value and add_multiplied_base becomes field_6331,
                // and a slot that no group matches keeps field_49216, while the game's format
                // rejects unknown names.
                class_1322.class_1323 operation = op.equals("add_value") ? class_1322.class_1323.field_6328
                        : op.equals("add_multiplied_base") ? class_1322.class_1323.field_6330 : class_1322.class_1323.field_6331;
                class_9274 group = class_9274.field_49216;
                for (class_9274 g : class_9274.values()) if (g.toString().equalsIgnoreCase(slot)) group = g;
                String id = m.has("id") ? m.get("id").getAsString() : "movement_speed." + slot;
                mods.add(new class_9285.class_9287(class_5134.field_23719, new class_1322(class_2960.method_12829(id), m.get("amount").getAsDouble(), operation), group));
            }
            st.method_57379(class_9334.field_49636, new class_9285(mods));
        }
        return st;
    }

    /** A short description: "64x Name (id)" or "-" for an empty slot. */
    static String describe(class_1799 st) {
        if (st == null || st.method_7960()) return "-";
        return st.method_7947() + "x " + st.method_7964().getString() + " (" + class_7923.field_41178.method_10221(st.method_7909()).method_12832() + ")";
    }

    /** generic_9xN (N = 1..6), generic_3x3, anvil, crafting, merchant, shulker_box, hopper. */
    static class_3917<?> screenType(String type) {
        return switch (type) {
            case "generic_9x1" -> class_3917.field_18664;
            case "generic_9x2" -> class_3917.field_18665;
            case "generic_9x3" -> class_3917.field_17326;
            case "generic_9x4" -> class_3917.field_18666;
            case "generic_9x5" -> class_3917.field_18667;
            case "generic_9x6" -> class_3917.field_17327;
            case "generic_3x3" -> class_3917.field_17328;
            case "anvil" -> class_3917.field_17329;
            case "crafting" -> class_3917.field_17333;
            case "merchant" -> class_3917.field_17340;
            case "shulker_box" -> class_3917.field_17341;
            case "hopper" -> class_3917.field_17337;
            default -> throw new IllegalArgumentException("Unbekannter Fenstertyp: " + type);
        };
    }
}
