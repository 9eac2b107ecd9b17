/*
 * Keeps a list of text notes in static memory, edits one at a time in a word-wrapping editor and
 * autosaves them as pretty-printed JSON in the config directory. Notes are loaded once per game
 * session. The selected note's text is copied into the static working string text and edited there
 * at the caret cur. sync() copies it back before switching notes or saving. Each accepted edit
 * sets dirty and stamps dirtyAt, and the per-tick method saves once 800 ms pass without an edit,
 * so typing causes one write per pause. Line layout is rebuilt by wrap() before cursor math or
 * drawing, since lines only matches the text it was built from.
 */
package de.renvivex.opcore.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/** Einfache Notizen-App: Liste links, Editor rechts, mehrere Notizen, Autosave. */
@Environment(EnvType.CLIENT)
public class NotesScreen extends class_437 {

    /**
     * Gson fills title and text from each JSON object; the initial values are what a note created
     * in code starts with.
     */
    @Environment(EnvType.CLIENT) private static final class Note {
        String title = "Neue Notiz";
        String text = "";
    }

    /**
     * Plain-text file holding a single note; it is read only when the JSON file does not exist and
     * is never written.
     */
    private static final Path OLD_FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-notes.txt");
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("opcore-notes.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Statisch: bleibt im Speicher, auch wenn der Screen geschlossen wird.
    private static List<Note> notes = null;
    /**
     * Index into notes of the note being edited; it is -1 only briefly during deletion, so that
     * sync() skips the write-back.
     */
    private static int sel = 0;
    /**
     * Index of the first note row shown in the list; it is clamped against the number of rows that
     * fit.
     */
    private static int listScroll = 0;
    /**
     * Length cap in chars; insert() rejects an insertion whole instead of truncating it, so with
     * 19990 chars a 20-char paste is dropped.
     */
    private static final int MAX = 20000;
    /**
     * Working copy of the selected note's text; notes.get(sel).text lags behind it until sync()
     * runs.
     */
    private static String text = "";
    /**
     * Caret as a char index into text, from 0 to text.length().
     */
    private static int cur = 0;
    /**
     * Whole-text selection set by Ctrl+A; the next typed char, paste, Backspace or Delete first
     * clears all text, and caret moves or clicks drop it.
     */
    private static boolean selAll = false;
    private static boolean dirty = false;
    /**
     * Time of the latest edit in ms; autosave waits until 800 ms have passed since then.
     */
    private static long dirtyAt = 0;
    private static int scroll = 0;
    /**
     * Set when the existing notes file could neither be read nor copied aside; save() then leaves
     * it untouched.
     */
    private static boolean noSave = false;

    private final class_437 parent;
    private int px, py, pw, ph;          // Panel
    private int ax, ay, aw, ah;          // Editor
    /**
     * textW is the wrapping width, 14 px narrower than the editor; visLines is how many full lines
     * fit.
     */
    private int textW, lineH, visLines;
    /**
     * Wrapped lines as {start, end} char ranges into text, with end exclusive and without the
     * newline; valid only for the text wrap() last saw.
     */
    private final List<int[]> lines = new ArrayList<>();
    /**
     * Time of the first click on the delete button; nonzero means deletion is armed.
     */
    private long clearAt = 0;
    private class_4185 clearBtn;

    private class_342 titleBox;
    /**
     * True while code sets the title box itself, so its change listener does not count that as an
     * edit.
     */
    private boolean settingTitle = false;
    private int lx, lw, listTop, listH, rowH = 14;

    /**
     * Later screens reuse the static list, selection and caret. The caret is clamped because the
     * static cur can exceed the length of the note text.
     */
    public NotesScreen(class_437 parent) {
        super(class_2561.method_43470("Notizen"));
        this.parent = parent;
        if (notes == null) load();
        text = notes.get(sel).text;
        cur = Math.min(cur, text.length());
        selAll = false;
    }

    /**
     * A file that can't be read or parsed is copied to opcore-notes.json.bak before the next save
     * replaces it. An empty result gets one default note, so notes is never empty afterwards.
     */
    private static void load() {
        // A missing file or empty JSON leaves the list empty here, and the default note below
        // fills it.
        notes = new ArrayList<>();
        try {
            if (Files.exists(FILE)) {
                // A parse failure throws to the catch block before anything is added, so notes
                // stays empty.
                List<Note> l = GSON.fromJson(
                        Files.readString(FILE, StandardCharsets.UTF_8),
                        new TypeToken<List<Note>>() {}.getType());
                // Null entries are skipped and null fields become empty strings, so later code
                // never meets a null title or text.
                if (l != null) for (Note n : l) if (n != null) {
                    if (n.title == null) n.title = "";
                    if (n.text == null) n.text = "";
                    notes.add(n);
                }
            } else if (Files.exists(OLD_FILE)) { // alte einzelne Notiz uebernehmen
                Note n = new Note();
                n.title = "Notiz 1";
                // Carriage returns are removed because the editor treats only \n as a line break.
                n.text = Files.readString(OLD_FILE, StandardCharsets.UTF_8).replace("\r", "");
                notes.add(n);
            }
        } catch (Exception e) {
            // Unlesbare Datei vor dem naechsten Speichern sichern, sonst nicht ueberschreiben.
            if (Files.exists(FILE)) {
                // If the copy fails, noSave blocks every later save, so the unreadable file stays
                // as it is. If the copy works, the next save replaces the file.
                try { Files.copy(FILE, FILE.resolveSibling("opcore-notes.json.bak"), StandardCopyOption.REPLACE_EXISTING); }
                catch (Exception ignored) { noSave = true; }
            }
        }
        if (notes.isEmpty()) { Note n = new Note(); n.title = "Notiz 1"; notes.add(n); }
        sel = 0;
        // The caret starts at the end of the first note.
        cur = notes.get(0).text.length();
    }

    /**
     * Writes the working text back into the selected note; the bounds check makes this a no-op
     * while sel is -1 during deletion.
     */
    private static void sync() {
        if (notes != null && sel >= 0 && sel < notes.size()) notes.get(sel).text = text;
    }

    private static void save() {
        // Clearing dirty first means a save blocked by noSave is not retried on every tick.
        dirty = false;
        sync();
        if (noSave) return;
        // Serialises every note, with the working text synced in, and hands the JSON to
        // FileUtil.writeAtomicAsync.
        FileUtil.writeAtomicAsync(FILE, GSON.toJson(notes));
    }

    /**
     * Syncs first so edits to the old note are kept, then clamps i into the list, puts the caret
     * at the end of the new text and resets the selection and the editor scroll.
     */
    private void select(int i) {
        sync();
        sel = Math.max(0, Math.min(notes.size() - 1, i));
        text = notes.get(sel).text;
        cur = text.length();
        selAll = false;
        scroll = 0;
        if (titleBox != null) {
            settingTitle = true;
            titleBox.method_1852(notes.get(sel).title);
            settingTitle = false;
        }
        // Rewraps so lines matches the new text before scroll is clamped.
        keepVisible();
    }

    @Override
    protected void method_25426() {
        // The panel is at most 480 by 300 with an 8 px margin each side. The list column is at
        // most 130 px or a third of the panel, and the editor fills the rest. Vertically there are
        // 34 px above the title row, 22 px for the title row and 38 px at the bottom for the
        // buttons.
        pw = Math.min(480, field_22789 - 16);
        ph = Math.min(300, field_22790 - 16);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        lx = px + 10;
        lw = Math.min(130, pw / 3);
        listTop = py + 34 + 22;            // unter dem Titel-Feld
        listH = ph - 34 - 22 - 38;
        ax = lx + lw + 8;
        aw = px + pw - 10 - ax;
        ay = py + 34 + 22;                 // unter dem Titel-Feld
        ah = ph - 34 - 22 - 38;
        textW = aw - 14;
        lineH = field_22793.field_2000 + 2;
        // Example: ah 206 and lineH 11 give (206 - 6) / 11 = 18 lines; it stays at least 1 even in
        // a tiny window.
        visLines = Math.max(1, (ah - 6) / lineH);

        titleBox = new UiEditBox(field_22793, ax, py + 34, aw, 18, class_2561.method_43470("Titel"));
        titleBox.method_1880(40);
        settingTitle = true;
        titleBox.method_1852(notes.get(sel).title);
        settingTitle = false;
        // Only user edits reach the note, because programmatic sets run with settingTitle true.
        titleBox.method_1863(v -> {
            if (!settingTitle) { notes.get(sel).title = v; dirty = true; dirtyAt = System.currentTimeMillis(); }
        });
        method_37063(titleBox);

        method_37063(class_4185.method_46430(class_2561.method_43470("+ Neu"), b -> {
            sync();
            // Example: with 3 notes the new one is titled Notiz 4.
            Note n = new Note(); n.title = "Notiz " + (notes.size() + 1);
            notes.add(n);
            select(notes.size() - 1);
            // Scrolls the list so the new last row shows: with 25 notes and 12 rows fitting,
            // listScroll becomes 13 and rows 13 to 24 are drawn.
            listScroll = Math.max(0, notes.size() - Math.max(1, listH / rowH));
            dirty = true; dirtyAt = System.currentTimeMillis();
        }).method_46434(lx, py + 34, lw, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Schließen"), b -> method_25419())
                .method_46434(px + pw - 10 - 80, py + ph - 28, 80, 20).method_46431());
        // Deleting needs two clicks within 3000 ms. The first click only stamps clearAt; the
        // second removes the selected note.
        clearBtn = class_4185.method_46430(class_2561.method_43470("Notiz löschen"), b -> {
            if (System.currentTimeMillis() - clearAt < 3000) {
                notes.remove(sel);
                if (notes.isEmpty()) { Note n = new Note(); n.title = "Notiz 1"; notes.add(n); }
                // The next selection is the note that moved into the deleted slot, or the new last
                // note when the last one was deleted.
                int next = Math.min(sel, notes.size() - 1);
                sel = -1; // geloeschten Text nicht per sync() in die naechste Notiz schreiben
                select(next);
                clearAt = 0;
                dirty = true; dirtyAt = System.currentTimeMillis();
            } else clearAt = System.currentTimeMillis();
            // clearAt is nonzero only while armed, so the label shows the prompt after a first
            // click and returns to normal after a delete.
            b.method_25355(class_2561.method_43470(clearAt != 0 ? "Sicher? Nochmal" : "Notiz löschen"));
        }).method_46434(px + 10, py + ph - 28, 110, 20).method_46431();
        method_37063(clearBtn);
        // Rewraps with the width and visLines of this layout, which change on resize.
        keepVisible();
    }

    // Zeilenumbruch: speichert Zeilen als [start,end]-Bereiche im text
    private void wrap() {
        // Splits text into paragraphs at each newline, and each paragraph into lines that fit
        // textW px. A paragraph that does not fit yields the longest fitting prefix, at least one
        // char so the loop always advances. That prefix breaks after its last space if there is
        // one. Example: "ab cd" where only "ab c" fits gives e = 4; the space at 2 gives brk = 3,
        // so the lines are "ab " and "cd".
        lines.clear();
        int n = text.length(), idx = 0;
        while (true) {
            int pEnd = text.indexOf('\n', idx);
            if (pEnd < 0) pEnd = n;
            int s = idx;
            while (true) {
                if (field_22793.method_1727(text.substring(s, pEnd)) <= textW) {
                    lines.add(new int[]{s, pEnd});
                    // Text ending in a newline yields a final empty range {n, n}, so a caret after
                    // it still has a line.
                    if (pEnd >= n) return;
                    idx = pEnd + 1;
                    break;
                }
                int e = s + 1;
                while (e < pEnd && field_22793.method_1727(text.substring(s, e + 1)) <= textW) e++;
                int brk = e;
                if (e < pEnd) {
                    int sp = text.lastIndexOf(' ', e - 1);
                    // sp > s stops a leading space from producing an empty line; a word with no
                    // usable space is split at e.
                    if (sp > s) brk = sp + 1;
                }
                lines.add(new int[]{s, brk});
                s = brk;
            }
        }
    }

    private int lineOf(int pos) {
        int r = 0;
        for (int i = 0; i < lines.size(); i++) if (lines.get(i)[0] <= pos) r = i; else break;
        return r;
    }

    /**
     * Pixel width from the line start to pos, with pos clamped into the line.
     */
    private int xInLine(int[] ln, int pos) {
        return field_22793.method_1727(text.substring(ln[0], Math.max(ln[0], Math.min(pos, ln[1]))));
    }

    /**
     * Returns the char boundary nearest to pixel x, passing a char once x reaches its middle.
     * Example: with chars 6 px wide and x 10, the boundaries at 6 and 12 are passed since 3 and 9
     * are at most 10. The next would need 15, so p = start + 2.
     */
    private int posAt(int[] ln, int x) {
        int p = ln[0];
        while (p < ln[1] && field_22793.method_1727(text.substring(ln[0], p + 1)) - field_22793.method_1727(text.substring(p, p + 1)) / 2 <= x) p++;
        return p;
    }

    private void keepVisible() {
        wrap();
        int l = lineOf(cur);
        if (l < scroll) scroll = l;
        if (l >= scroll + visLines) scroll = l - visLines + 1;
        scroll = Math.max(0, Math.min(scroll, Math.max(0, lines.size() - visLines)));
    }

    private void changed() {
        dirty = true; dirtyAt = System.currentTimeMillis();
        keepVisible();
    }

    private void insert(String s) {
        if (selAll) { text = ""; cur = 0; selAll = false; }
        if (text.length() + s.length() > MAX) return;
        text = text.substring(0, cur) + s + text.substring(cur);
        cur += s.length();
        changed();
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // While the title box has focus, typed chars go only to it.
        if (titleBox != null && titleBox.method_25370()) return titleBox.method_25400(input);
        int cp = input.comp_4793();
        // Control chars and DEL are ignored; newlines come from the Enter key instead.
        if (cp < 32 || cp == 127) return false;
        // Character.toChars gives two chars for a code point above U+FFFF, so cur then advances by
        // 2.
        insert(new String(Character.toChars(cp)));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int k = input.comp_4795();
        if (titleBox != null && titleBox.method_25370()) {
            if (k == GLFW.GLFW_KEY_ESCAPE) return super.method_25404(input);
            // Enter and Tab leave the title box and send typing back to the editor.
            if (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER || k == GLFW.GLFW_KEY_TAB) {
                titleBox.method_25365(false);
                return true;
            }
            return titleBox.method_25404(input);
        }
        boolean ctrl = input.method_74240();
        // Ctrl+A selects only when there is text; copy and cut always take the whole text.
        if (ctrl && k == GLFW.GLFW_KEY_A) { selAll = !text.isEmpty(); return true; }
        if (ctrl && k == GLFW.GLFW_KEY_C) { field_22787.field_1774.method_1455(text); return true; }
        if (ctrl && k == GLFW.GLFW_KEY_X) { field_22787.field_1774.method_1455(text); text = ""; cur = 0; selAll = false; changed(); return true; }
        if (ctrl && k == GLFW.GLFW_KEY_V) {
            String clip = field_22787.field_1774.method_1460();
            // Removes every char below 0x20 except the newline, tabs included.
            if (clip != null) insert(clip.replace("\r", "").replaceAll("[\\x00-\\x09\\x0B-\\x1F]", ""));
            return true;
        }
        switch (k) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { insert("\n"); return true; }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (selAll) { text = ""; cur = 0; selAll = false; changed(); }
                else if (cur > 0) { text = text.substring(0, cur - 1) + text.substring(cur); cur--; changed(); }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (selAll) { text = ""; cur = 0; selAll = false; changed(); }
                else if (cur < text.length()) { text = text.substring(0, cur) + text.substring(cur + 1); changed(); }
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> { selAll = false; if (cur < text.length()) cur++; keepVisible(); return true; }
            case GLFW.GLFW_KEY_LEFT -> { selAll = false; if (cur > 0) cur--; keepVisible(); return true; }
            // Vertical moves keep the caret's pixel x, mapped to the nearest boundary in the
            // target line. Page keys move visLines lines, and the target is clamped to the first
            // or last line.
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_KEY_PAGE_UP -> {
                selAll = false;
                wrap();
                int l = lineOf(cur);
                int step = (k == GLFW.GLFW_KEY_PAGE_UP || k == GLFW.GLFW_KEY_PAGE_DOWN) ? visLines : 1;
                int t = (k == GLFW.GLFW_KEY_UP || k == GLFW.GLFW_KEY_PAGE_UP) ? l - step : l + step;
                t = Math.max(0, Math.min(lines.size() - 1, t));
                cur = posAt(lines.get(t), xInLine(lines.get(l), cur));
                keepVisible();
                return true;
            }
            // Home and End use the bounds of the caret's wrapped line, not of its paragraph.
            case GLFW.GLFW_KEY_HOME -> { selAll = false; wrap(); cur = lines.get(lineOf(cur))[0]; keepVisible(); return true; }
            case GLFW.GLFW_KEY_END -> { selAll = false; wrap(); cur = lines.get(lineOf(cur))[1]; keepVisible(); return true; }
            default -> { return super.method_25404(input); }
        }
    }

    @Override
    public boolean method_25402(class_11909 c, boolean dbl) {
        // Widgets such as the buttons and the title box get the click first.
        if (super.method_25402(c, dbl)) return true;
        double mx = c.comp_4798(), my = c.comp_4799();
        if (c.method_74245() == 0 && mx >= lx && mx < lx + lw && my >= listTop && my < listTop + listH) {
            // Rows count from listScroll; a click below the last note selects nothing but is still
            // consumed.
            int i = listScroll + (int) ((my - listTop) / rowH);
            if (i >= 0 && i < notes.size()) select(i);
            return true;
        }
        if (c.method_74245() == 0 && mx >= ax && mx < ax + aw && my >= ay && my < ay + ah) {
            if (titleBox != null) titleBox.method_25365(false);
            selAll = false;
            wrap();
            // Maps y to a line with the same 3 px top and 4 px left padding the drawing uses,
            // clamped to existing lines.
            int l = Math.max(0, Math.min(lines.size() - 1, scroll + (int) ((my - ay - 3) / lineH)));
            cur = posAt(lines.get(l), (int) (mx - ax - 4));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Only the x range decides, so the list scrolls anywhere in its column; it moves one row
        // per event by signum, whatever the wheel magnitude.
        if (mx >= lx && mx < lx + lw) {
            listScroll = Math.max(0, Math.min(Math.max(0, notes.size() - Math.max(1, listH / rowH)),
                    listScroll - (int) Math.signum(sy)));
            return true;
        }
        wrap();
        // The editor scrolls 3 lines per event, clamped like keepVisible.
        scroll = Math.max(0, Math.min(Math.max(0, lines.size() - visLines), scroll - (int) Math.signum(sy) * 3));
        return true;
    }

    @Override
    public void method_25393() {
        // Debounced autosave: each edit restamps dirtyAt, so saving waits for 800 ms without an
        // edit.
        if (dirty && System.currentTimeMillis() - dirtyAt > 800) save();
        // Disarms the delete button 3000 ms after a first click that had no second.
        if (clearAt != 0 && System.currentTimeMillis() - clearAt > 3000 && clearBtn != null) {
            clearAt = 0;
            clearBtn.method_25355(class_2561.method_43470("Notiz löschen"));
        }
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, OpcoreConfig.dimColor(0xC0000000));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        UiPanel.draw(g, px, py, px + pw, py + ph);
        UiPanel.header(g, px, py, px + pw, py + 26);
        g.method_51433(field_22793, "Notizen", px + 10, py + 9, OpcoreTheme.accent(), false);
        String info = notes.size() + " Notizen, " + text.length() + " / " + MAX + " Zeichen, automatisch gespeichert";
        g.method_51433(field_22793, info, px + pw - 10 - field_22793.method_1727(info), py + 9, 0xFFA0A0A8, false);

        // Notizliste (links)
        g.method_25294(lx, listTop, lx + lw, listTop + listH, 0xFF101018);
        Ui.frame(g, lx, listTop, lw, listH, InventoryTheme.uiBorder() | 0xFF000000);
        int rows = Math.max(1, listH / rowH);
        // Clamped again because listH and the note count can change after the last scroll.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, notes.size() - rows)));
        for (int i = listScroll; i < Math.min(notes.size(), listScroll + rows); i++) {
            int y = listTop + (i - listScroll) * rowH;
            boolean on = i == sel;
            boolean hov = mouseX >= lx && mouseX < lx + lw && mouseY >= y && mouseY < y + rowH;
            if (on) g.method_25294(lx + 1, y, lx + lw - 1, y + rowH, 0x803060C0);
            else if (hov) g.method_25294(lx + 1, y, lx + lw - 1, y + rowH, 0x30FFFFFF);
            // The placeholder replaces blank titles only in the list; the stored title stays
            // blank.
            String t = notes.get(i).title.isBlank() ? "(ohne Titel)" : notes.get(i).title;
            g.method_51433(field_22793, field_22793.method_27523(t, lw - 8), lx + 4, y + 3,
                    on ? 0xFFFFFFFF : 0xFFC8C8D0, false);
        }

        // Editor (rechts)
        g.method_25294(ax, ay, ax + aw, ay + ah, 0xFF101018);
        Ui.frame(g, ax, ay, aw, ah, InventoryTheme.uiBorder() | 0xFF000000);
        wrap();
        scroll = Math.max(0, Math.min(scroll, Math.max(0, lines.size() - visLines)));
        g.method_44379(ax + 1, ay + 1, ax + aw - 1, ay + ah - 1);
        // One line beyond visLines is drawn, so a partly visible bottom line still shows.
        for (int i = scroll; i < Math.min(lines.size(), scroll + visLines + 1); i++) {
            int[] ln = lines.get(i);
            int y = ay + 3 + (i - scroll) * lineH;
            String s = text.substring(ln[0], ln[1]);
            if (selAll && !s.isEmpty()) g.method_25294(ax + 3, y - 1, ax + 5 + field_22793.method_1727(s), y + lineH - 1, 0xA03060C0);
            g.method_51433(field_22793, s, ax + 4, y, 0xFFFFFFFF, false);
        }
        if (text.isEmpty()) g.method_51433(field_22793, "Hier Notizen schreiben …", ax + 4, ay + 3, 0xFF707078, false);
        // The caret blinks, shown for 500 ms and hidden for 500 ms, and is not drawn during
        // select-all.
        if (!selAll && (System.currentTimeMillis() / 500) % 2 == 0) {
            int l = lineOf(cur);
            if (l >= scroll && l < scroll + visLines + 1) {
                int cx = ax + 4 + xInLine(lines.get(l), cur);
                int cy = ay + 3 + (l - scroll) * lineH;
                g.method_25294(cx, cy - 1, cx + 1, cy + lineH - 2, 0xFFFFFFFF);
            }
        }
        g.method_44380();
        // The thumb height matches the visible share, at least 10 px, and its offset matches
        // scroll. Example: trackH 202 with 18 of 36 lines visible gives barH 101; scroll 9 of a
        // maximum 18 puts it 50 px down.
        if (lines.size() > visLines) {
            int trackH = ah - 4;
            int barH = Math.max(10, trackH * visLines / lines.size());
            int barY = ay + 2 + (trackH - barH) * scroll / Math.max(1, lines.size() - visLines);
            g.method_25294(ax + aw - 7, ay + 2, ax + aw - 3, ay + 2 + trackH, 0x30FFFFFF);
            g.method_25294(ax + aw - 7, barY, ax + aw - 3, barY + barH, 0xC0FFFFFF);
        }
        super.method_25394(g, mouseX, mouseY, delta);
    }

    @Override
    public void method_25432() {
        // Writes pending edits whose autosave delay has not yet run out.
        if (dirty) save();
    }

    @Override
    public void method_25419() {
        // Saves pending edits before switching back to the parent screen.
        if (dirty) save();
        field_22787.method_1507(parent);
    }
}
