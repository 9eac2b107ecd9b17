package de.renvivex.opcore.client;

import de.renvivex.opcore.Opcore;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Laedt Icons ASYNCHRON per HTTPS und packt sie in EINEN dynamischen Atlas {@code opcore:icon/atlas}
 * (2048×2048, 42×42 Zellen à 48×48 px). Jedes Icon ist als {@link Icon}-Verweis (Id + UV) abrufbar.
 * Zeichnen per {@link #draw}.
 */
@Environment(EnvType.CLIENT)
public final class IconCache {
	/** Atlas-Seitenlaenge und Zellgroesse (px). */
	private static final int ATLAS = 2048, CELL = 48, COLS = ATLAS / CELL; // = 42 Zellen

	/** Ein Verweis auf ein Icon im Atlas: Textur-Id + UV-Region + reale Groesse + Atlas-Groesse. */
	@Environment(EnvType.CLIENT)
	public record Icon(class_2960 id, int u, int v, int rw, int rh, int tw, int th) {}

	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8))
		.followRedirects(HttpClient.Redirect.NORMAL).build();

	/**
	 * READY holds only icons whose pixels have already been uploaded; get() serves nothing else,
	 * so a fresh icon stays null until the next throttled upload.
	 */
	private static final Map<String, Icon> READY = new ConcurrentHashMap<>();
	/**
	 * Plain list: it is filled in the task passed to class_310.method_1551().execute and drained
	 * in maybeUpload, so both must run on that same thread.
	 */
	private static final List<Object[]> WAITING = new ArrayList<>(); // {url, Icon} bis zum Upload

	private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();
	private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

	public static String stats() {
		return "Icons=" + READY.size() + " offen=" + PENDING.size() + " fehlgeschlagen=" + FAILED.size();
	}

	private static class_1011 atlasImg;
	private static class_1043 atlasTex;
	private static class_2960 atlasId;
	private static int used = 0;                     // naechste freie Zelle (Index)
	private static boolean dirty = false;
	private static long lastUpload = 0;

	private IconCache() {}

	/** Icon-Verweis (null solange laedt / fehlgeschlagen). Laedt den Atlas ggf. gedrosselt hoch. */
	public static Icon get(String url) {
		if (url == null || url.isEmpty())
			return null;
		maybeUpload();
		Icon hit = READY.get(url);
		if (hit != null) return hit;
		// At most 6 downloads run at once; a URL turned away here is not marked failed and starts
		// on a later call.
		if (FAILED.contains(url) || PENDING.contains(url) || PENDING.size() >= 6) return null;

		// Fehler beim Aufbau der Anfrage (ungueltige URI usw.) markieren die URL als fehlgeschlagen.
		HttpRequest req;
		try {
			// Only https URLs are fetched; any other URL fails permanently and is never retried.
			if (!url.startsWith("https://")) { FAILED.add(url); return null; }
			req = HttpRequest.newBuilder(URI.create(url)).header("User-Agent", "OPCore-Mod/1.0")
				.timeout(Duration.ofSeconds(10)).GET().build();
		} catch (Throwable t) { FAILED.add(url); return null; }
		PENDING.add(url);
		HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((res, err) -> {
			// Errors and non-200 responses fail permanently. PENDING is cleared so the count
			// toward the limit of 6 drops.
			if (err != null || res.statusCode() != 200) { FAILED.add(url); PENDING.remove(url); return; }
			BufferedImage cell = toCell(res.body()); // max. 48×48 ARGB aufbereiten (Seitenverhaeltnis beibehalten)
			// Pixel auf dem Render-Thread in den Atlas schreiben
			class_310.method_1551().execute(() -> {
				try {
					// The atlas holds 42×42 = 1764 cells; once full, every further URL fails.
					if (cell == null || used >= COLS * COLS) { FAILED.add(url); return; }
					ensureAtlas();
					int idx = used++;
					// Cells fill row by row, e.g. idx 43 → column 1, row 1 → ox 48, oy 48.
					int ox = (idx % COLS) * CELL, oy = (idx / COLS) * CELL;
					int w = cell.getWidth(), h = cell.getHeight();
					for (int y = 0; y < h; y++)
						for (int x = 0; x < w; x++)
							atlasImg.method_61941(ox + x, oy + y, cell.getRGB(x, y));
					dirty = true; // Textur wird DROSSELND hochgeladen (siehe maybeUpload)
					WAITING.add(new Object[] {url, new Icon(atlasId, ox, oy, w, h, ATLAS, ATLAS)});
				} catch (Throwable t) { FAILED.add(url);
				} finally { PENDING.remove(url); }
			});
		});
		return null;
	}

	/** Zeichnet ein Icon auf 16×16 px skaliert. */
	public static void draw(class_332 g, Icon ic, int x, int y) {
		g.method_25302(class_10799.field_56883, ic.id(), x, y, ic.u(), ic.v(), 16, 16, ic.rw(), ic.rh(), ic.tw(), ic.th());
	}

	/** Legt den Atlas einmalig an und registriert ihn beim Texturmanager. */
	private static void ensureAtlas() {
		if (atlasTex != null) return;
		atlasImg = new class_1011(ATLAS, ATLAS, true); // komplett transparent
		atlasTex = new class_1043(() -> "opcore_icons", atlasImg);
		atlasId = class_2960.method_60655("opcore", "icon/atlas");
		class_310.method_1551().method_1531().method_4616(atlasId, atlasTex);
	}

	/** Laedt den Atlas DROSSELND (max ~2.5×/s) hoch. Die Icons werden ERST nach dem Upload sichtbar. */
	private static void maybeUpload() {
		if (!dirty || atlasTex == null) return;
		long now = System.nanoTime();
		// Uploading the whole 2048×2048 atlas is costly, so several new icons share one upload.
		if (now - lastUpload < 400_000_000L) return; // ≥400 ms seit letztem Upload
		lastUpload = now;
		// A failed upload is only logged; dirty is still cleared and the waiting icons are
		// published anyway.
		try { atlasTex.method_4524(); } catch (Throwable t) { Opcore.LOGGER.warn("[OPCore] Icon-Atlas: {}", t.toString()); }
		dirty = false;
		for (Object[] w : WAITING)
			READY.put((String) w[0], (Icon) w[1]);
		WAITING.clear();
	}

	/** Bilddaten → hoechstens {@value #CELL}×{@value #CELL} grosse ARGB-Zelle, Seitenverhaeltnis beibehalten
	 *  (stufenweises Halbieren, dann exakt auf die Zielgroesse skaliert). */
	private static BufferedImage toCell(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) return null;
			// f never exceeds 1, so small images keep their size. For 200×100, f = 0.24 → 48×24.
			double f = Math.min(1.0, (double) CELL / Math.max(src.getWidth(), src.getHeight()));
			int nw = Math.max(1, (int) Math.round(src.getWidth() * f)), nh = Math.max(1, (int) Math.round(src.getHeight() * f));
			BufferedImage cur = src;
			// Halving stops near twice the target, e.g. 200×100 → 100×50 → 50×25, then one final
			// scale to 48×24.
			while (cur.getWidth() > nw * 2 || cur.getHeight() > nh * 2) // grosse Bilder stufenweise halbieren
				cur = scaleTo(cur, Math.max(nw, cur.getWidth() / 2), Math.max(nh, cur.getHeight() / 2));
			// The source is reused only if it already has the exact size and ARGB type. Otherwise
			// the final scaleTo also converts it to ARGB.
			return (cur.getWidth() == nw && cur.getHeight() == nh && cur.getType() == BufferedImage.TYPE_INT_ARGB)
				? cur : scaleTo(cur, nw, nh);
		} catch (Throwable t) { return null; } // defekte Bilder ergeben null
	}

	private static BufferedImage scaleTo(BufferedImage src, int w, int h) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return out;
	}
}
