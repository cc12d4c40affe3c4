// Resource generator: builds the resource packs (formats in the engine classes) from the readable
// sources of a data folder.  java src/build/ResGen.java <dataDir> <outDir>
//   N.txt  -> pack "N": one item per keyword line (continuation lines belong to the item above).
//   XX.txt -> text pack "XX" (e.g. EN): "id<TAB>text" lines; [all], [0], [1]... start sections;
//             chunk k = the [all] lines plus the [k] lines.  "\n" in a text is a line break.
//   font.txt -> the pixel font ("=C" or "=code" then rows of '#' and '.'), used by font/charmap/captions.
// Item keywords ("N:" before one checks/pads the item index):
//   raw <tokens>  u8 s8 u16 s16 u32 s32 set the type of the numbers after them (little-endian);
//                 N*V is V written N times (also in arrays)
//   array byte|short|int <numbers>   text <rest of line>   empty   sin   cos   file <name>
//   png W H BG FG SCALE [caption]    wav MIME MS    midi MIME
//   font SCALE ARGB...  (one palette per colour)    charmap
//   sprite, then lines: pal ARGB... | mod NAME box W H C | mod NAME bits C rows('X'/'.', '|' between)
//          | mod NAME text C SCALE caption | frame N NAME X Y [FL], rect X Y W H, mark X Y | anim N F T [X Y [FL]], ...
//   def NAME <tokens with $1, $2...>   a macro for the raw/array items of the same file
//   sprite "frame A-B ..." / "anim A-B ...": the same definition for each index A..B
//   map FILE LAYER hdr|tiles|flags|col   a tile layer of FILE (not a pack source: "key C TILE [COL]"
//          lines map a character to a tile (-1 empty) and a collision value; "layer N" then rows)
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class ResGen {
	static final Set<String> KEYS = new HashSet<>(Arrays.asList("raw", "array", "text", "empty", "sin", "cos",
			"file", "png", "wav", "midi", "font", "charmap", "sprite", "def", "map"));
	static Path dir;
	static Map<String, String[]> macros = new HashMap<>();
	static List<Integer> glyphCode = new ArrayList<>();
	static List<boolean[][]> glyphs = new ArrayList<>();

	public static void main(String[] a) throws Exception {
		dir = Paths.get(a[0]);
		Path out = Paths.get(a[1]);
		Files.createDirectories(out);
		loadFont();
		String[] names = dir.toFile().list();
		Arrays.sort(names);
		for (String n : names) {
			boolean isPack = n.matches("\\d+\\.txt");
			if (!isPack && !n.matches("[A-Z]{2}\\.txt")) continue;
			List<String> lines = Files.readAllLines(dir.resolve(n), StandardCharsets.UTF_8);
			Files.write(out.resolve(n.substring(0, n.length() - 4)), packFile(isPack ? pack(lines, n) : texts(lines)));
		}
	}

	static RuntimeException err(String m) { return new RuntimeException(m); }

	static byte[] packFile(List<byte[]> items) {
		Bytes b = new Bytes();
		b.put(2, items.size());
		int off = 0;
		for (byte[] i : items) { b.put(4, off); off += i.length; }
		b.put(4, off);
		for (byte[] i : items) b.add(i);
		return b.get();
	}

	// ------------------------------------------------------------------ packs

	static List<byte[]> pack(List<String> lines, String file) throws Exception {
		List<byte[]> items = new ArrayList<>();
		List<String> block = null;
		int ln = 0, start = 0;
		macros.clear();
		try {
			for (String raw : lines) {
				ln++;
				String s = raw.trim();
				String[] w = s.split("\\s+", 2);
				boolean isText = w[0].equals("text") || w[0].matches("\\d+:") && w.length > 1 && w[1].startsWith("text");
				if (!isText) s = s.replaceAll("(^|\\s)#.*", "").trim();
				if (s.isEmpty()) continue;
				w = s.split("\\s+", 2);
				String k = w[0].matches("\\d+:") ? s.split("\\s+")[1] : w[0];
				if (!KEYS.contains(k)) {
					if (block == null) throw err("no item before this line");
					block.add(s);
					continue;
				}
				if (block != null) items.add(item(block));
				block = null;
				start = ln;
				if (w[0].matches("\\d+:")) {
					int n = Integer.parseInt(w[0].substring(0, w[0].length() - 1));
					if (n < items.size()) throw err("item " + n + " but already " + items.size());
					while (items.size() < n) items.add(new byte[0]);
					s = w[1];
				}
				if (k.equals("def")) {
					String[] d = s.split("\\s+");
					macros.put(d[1], Arrays.copyOfRange(d, 2, d.length));
				} else {
					block = new ArrayList<>();
					block.add(s);
				}
			}
			if (block != null) items.add(item(block));
		} catch (RuntimeException e) {
			throw err(file + " line " + start + " (item " + items.size() + "): " + e.getMessage());
		}
		return items;
	}

	static byte[] item(List<String> block) throws Exception {
		String head = block.get(0);
		String[] w = head.split("\\s+");
		String rest = head.length() > w[0].length() ? head.substring(w[0].length() + 1) : "";
		List<String> toks = new ArrayList<>(Arrays.asList(w).subList(1, w.length));
		for (String l : block.subList(1, block.size())) toks.addAll(Arrays.asList(l.split("\\s+")));
		switch (w[0]) {
		case "raw": return raw(expand(toks), "u8");
		case "array": {
			String t = toks.remove(0);
			int type = t.equals("byte") ? 0 : t.equals("short") ? 1 : 2;
			Bytes b = new Bytes();
			List<String> v = expand(toks);
			v.removeIf(x -> x.equals("(") || x.equals(")"));
			b.put(1, type);
			b.put(4, repeat(v).size());
			for (String x : repeat(v)) b.put(1 << type, num(x));
			return b.get();
		}
		case "text": return unescape(rest).getBytes(StandardCharsets.UTF_8);
		case "empty": return new byte[0];
		case "sin": case "cos": {
			Bytes b = new Bytes();
			b.put(1, 1);
			b.put(4, 256);
			for (int i = 0; i < 256; i++) {
				double r = i * 2 * Math.PI / 256;
				b.put(2, (int) Math.round((w[0].equals("sin") ? Math.sin(r) : Math.cos(r)) * 256));
			}
			return b.get();
		}
		case "file": return Files.readAllBytes(dir.resolve(w[1]));
		case "png": return png(num(w[1]), num(w[2]), hex(w[3]), hex(w[4]), num(w[5]), words(w, 6));
		case "wav": return wav(num(w[1]), num(w[2]));
		case "midi": return midi(num(w[1]));
		case "font": return font(toks);
		case "charmap": {
			Bytes b = new Bytes();
			b.put(1, 1);
			b.put(4, 256);
			short[] m = new short[256];
			Arrays.fill(m, (short) -1);
			for (int i = 0; i < glyphCode.size(); i++) if (glyphCode.get(i) < m.length) m[glyphCode.get(i)] = (short) i;
			for (short s : m) b.put(2, s);
			return b.get();
		}
		case "sprite": return sprite(block.subList(1, block.size()));
		case "map": return map(w[1], w[2], w[3]);
		}
		throw err("unknown item " + w[0]);
	}

	static String words(String[] w, int from) {
		return from < w.length ? String.join(" ", Arrays.copyOfRange(w, from, w.length)) : "";
	}

	static List<String> expand(List<String> toks) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < toks.size(); i++) {
			String[] m = macros.get(toks.get(i));
			if (m == null) { r.add(toks.get(i)); continue; }
			int n = 0;
			for (String t : m) if (t.matches("\\$\\d+")) n = Math.max(n, Integer.parseInt(t.substring(1)));
			List<String> body = new ArrayList<>();
			for (String t : m) body.add(t.matches("\\$\\d+") ? toks.get(i + Integer.parseInt(t.substring(1))) : t);
			r.add("(");
			r.addAll(expand(body));
			r.add(")");
			i += n;
		}
		return r;
	}

	static byte[] raw(List<String> toks, String type) {
		Bytes b = new Bytes();
		Deque<String> saved = new ArrayDeque<>();
		for (String t : repeat(toks)) {
			if (t.equals("(")) saved.push(type);
			else if (t.equals(")")) type = saved.pop();
			else if (t.matches("[us](8|16|32)")) type = t;
			else b.put(Integer.parseInt(type.substring(1)) / 8, num(t));
		}
		return b.get();
	}

	static List<String> repeat(List<String> toks) {
		List<String> r = new ArrayList<>();
		for (String t : toks) {
			String[] p = t.split("\\*", 2);
			for (int i = p.length > 1 ? Integer.parseInt(p[0]) : 1; i > 0; i--) r.add(p[p.length - 1]);
		}
		return r;
	}

	static int num(String s) {
		if (s.startsWith("0x") || s.startsWith("-0x"))
			return (int) Long.parseLong(s.replace("0x", ""), 16);
		return Integer.parseInt(s);
	}

	static int hex(String s) { return (int) Long.parseLong(s, 16); }

	static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == '\\'))
				b.append(s.charAt(++i) == 'n' ? '\n' : '\\');
			else b.append(c);
		}
		return b.toString();
	}

	// ------------------------------------------------------------------ texts

	static List<byte[]> texts(List<String> lines) {
		Map<String, Map<Integer, String>> sec = new TreeMap<>();
		Map<Integer, String> cur = null;
		for (String l : lines) {
			if (l.trim().isEmpty() || l.startsWith("#")) continue;
			if (l.startsWith("[")) {
				cur = sec.computeIfAbsent(l.substring(1, l.indexOf(']')), k -> new TreeMap<>());
				continue;
			}
			String[] p = l.split("\\s", 2);
			if (cur == null || cur.put(Integer.parseInt(p[0]), unescape(p.length > 1 ? p[1].trim() : "")) != null)
				throw err("text line outside a section or id given twice: " + l);
		}
		Map<Integer, String> all = sec.remove("all");
		List<byte[]> items = new ArrayList<>();
		for (int k = 0; sec.containsKey("" + k); k++) {
			TreeMap<Integer, String> t = new TreeMap<>(all == null ? Map.of() : all);
			t.putAll(sec.get("" + k));
			Bytes b = new Bytes();
			int n = t.isEmpty() ? 0 : t.lastKey() + 1;
			b.put(2, n);
			for (int i = 0; i < n; i++) {
				byte[] s = t.getOrDefault(i, "").getBytes(StandardCharsets.UTF_8);
				b.put(2, s.length);
				b.add(s);
			}
			items.add(b.get());
		}
		return items;
	}

	// ------------------------------------------------------------------ font, images, sounds

	static void loadFont() throws IOException {
		Path f = dir.resolve("font.txt");
		if (!Files.exists(f)) return;
		List<String> rows = null;
		for (String l : Files.readAllLines(f, StandardCharsets.UTF_8)) {
			if (l.startsWith(";") || l.isEmpty()) continue;
			if (l.startsWith("=")) {
				String c = l.substring(1);
				glyphCode.add(c.length() == 1 ? c.charAt(0) : Integer.parseInt(c));
				glyphs.add(null);
				rows = new ArrayList<>();
				continue;
			}
			rows.add(l.trim());
			int w = 0;
			for (String r : rows) w = Math.max(w, r.length());
			boolean[][] g = new boolean[rows.size()][w];
			for (int y = 0; y < rows.size(); y++)
				for (int x = 0; x < rows.get(y).length(); x++) g[y][x] = rows.get(y).charAt(x) == '#';
			glyphs.set(glyphs.size() - 1, g);
		}
	}

	static final int GLYPH_H = 9;

	static boolean[][] glyph(char c) {
		int i = glyphCode.indexOf((int) c);
		if (i >= 0) return glyphs.get(i);
		return new boolean[GLYPH_H][3];
	}

	/** The caption in the pixel font, scaled: [y][x] set pixels. */
	static boolean[][] caption(String s, int scale) {
		int w = 0;
		for (char c : s.toCharArray()) w += glyph(c)[0].length + 1;
		boolean[][] r = new boolean[GLYPH_H * scale][Math.max(1, (w - 1) * scale)];
		int x0 = 0;
		for (char c : s.toCharArray()) {
			boolean[][] g = glyph(c);
			for (int y = 0; y < g.length && y < GLYPH_H; y++)
				for (int x = 0; x < g[y].length; x++)
					if (g[y][x])
						for (int k = 0; k < scale * scale; k++) r[y * scale + k / scale][(x0 + x) * scale + k % scale] = true;
			x0 += g[0].length + 1;
		}
		return r;
	}

	static byte[] png(int w, int h, int bg, int fg, int scale, String text) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, x == 0 || y == 0 || x == w - 1 || y == h - 1 ? fg : bg);
		if (!text.isEmpty()) {
			boolean[][] c = caption(text, scale);
			int ox = (w - c[0].length) / 2, oy = (h - c.length) / 2;
			for (int y = 0; y < c.length; y++)
				for (int x = 0; x < c[0].length; x++)
					if (c[y][x] && ox + x >= 0 && ox + x < w && oy + y >= 0 && oy + y < h) img.setRGB(ox + x, oy + y, fg);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	/** MIME index, then a silent 8 kHz 8-bit mono WAV of ms milliseconds. */
	static byte[] wav(int mime, int ms) {
		int n = ms * 8;
		Bytes b = new Bytes();
		b.put(1, mime);
		b.add("RIFF".getBytes());
		b.put(4, 36 + n);
		b.add("WAVEfmt ".getBytes());
		b.put(4, 16); b.put(2, 1); b.put(2, 1); b.put(4, 8000); b.put(4, 8000); b.put(2, 1); b.put(2, 8);
		b.add("data".getBytes());
		b.put(4, n);
		for (int i = 0; i < n; i++) b.put(1, 0x80);
		return b.get();
	}

	/** MIME index, then a MIDI file (format 0) holding one silent half-second note. */
	static byte[] midi(int mime) {
		int[] trk = { 0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0xC0, 0, 0, 0x90, 60, 0, 0x83, 0x60, 0x80, 60, 0, 0, 0xFF, 0x2F, 0 };
		Bytes b = new Bytes();
		b.put(1, mime);
		b.add("MThd".getBytes());
		for (int v : new int[] { 0, 0, 0, 6, 0, 0, 0, 1, 1, 0xE0 }) b.put(1, v);
		b.add("MTrk".getBytes());
		for (int v : new int[] { 0, 0, 0, trk.length }) b.put(1, v);
		for (int v : trk) b.put(1, v);
		return b.get();
	}

	// ------------------------------------------------------------------ sprites

	static void module(Bytes b, boolean[][] bits, int color) {
		int h = bits.length, w = bits[0].length;
		b.put(1, 1); b.put(2, w); b.put(2, h); b.put(1, color);
		byte[] d = new byte[(w * h + 7) / 8];
		for (int i = 0; i < w * h; i++) if (bits[i / w][i % w]) d[i >> 3] |= 0x80 >> (i & 7);
		b.add(d);
	}

	static void palettes(Bytes b, List<int[]> pals) {
		b.put(1, pals.size());
		b.put(1, pals.isEmpty() ? 0 : pals.get(0).length);
		for (int[] p : pals) for (int c : p) b.put(4, c);
	}

	/** A font sprite: glyph k of font.txt is module k and frame k (scaled), one colour per palette. */
	static byte[] font(List<String> toks) {
		int scale = num(toks.get(0));
		Bytes b = new Bytes();
		b.put(2, glyphs.size());
		for (boolean[][] g : glyphs) {
			boolean[][] s = new boolean[GLYPH_H * scale][g[0].length * scale];
			for (int y = 0; y < s.length; y++)
				for (int x = 0; x < s[0].length; x++) s[y][x] = y / scale < g.length && g[y / scale][x / scale];
			module(b, s, 0);
		}
		List<int[]> pals = new ArrayList<>();
		for (String c : toks.subList(1, toks.size())) pals.add(new int[] { hex(c) });
		palettes(b, pals);
		b.put(2, glyphs.size());
		for (int i = 0; i < glyphs.size(); i++) {
			b.put(1, 1); b.put(2, i); b.put(2, 0); b.put(2, 0); b.put(1, 0);
			b.put(1, 0); b.put(1, 0);
		}
		b.put(2, 0);
		return b.get();
	}

	static byte[] sprite(List<String> lines) {
		Bytes mods = new Bytes();
		Map<String, Integer> names = new HashMap<>();
		List<int[]> pals = new ArrayList<>();
		TreeMap<Integer, String> frames = new TreeMap<>(), anims = new TreeMap<>();
		for (String l : lines) {
			String[] w = l.split("\\s+");
			switch (w[0]) {
			case "pal": {
				int[] p = new int[w.length - 1];
				for (int i = 1; i < w.length; i++) p[i - 1] = hex(w[i]);
				pals.add(p);
				break;
			}
			case "mod":
				names.put(w[1], names.size());
				if (w[2].equals("box")) {
					mods.put(1, 0); mods.put(2, num(w[3])); mods.put(2, num(w[4])); mods.put(1, num(w[5]));
				} else if (w[2].equals("bits")) {
					String[] r = w[4].split("\\|");
					int wd = 0;
					for (String x : r) wd = Math.max(wd, x.length());
					boolean[][] bits = new boolean[r.length][wd];
					for (int y = 0; y < r.length; y++)
						for (int x = 0; x < r[y].length(); x++) bits[y][x] = r[y].charAt(x) == 'X';
					module(mods, bits, num(w[3]));
				} else if (w[2].equals("text")) {
					module(mods, caption(words(w, 5), num(w[4])), num(w[3]));
				} else throw err("module kind " + w[2]);
				break;
			case "frame": case "anim": {
				String[] r = w[1].split("(?<=\\d)-", 2);	// "N" or a range "A-B": the same definition for each
				for (int i = num(r[0]), e = num(r[r.length - 1]); i <= e; i++)
					if ((w[0].equals("frame") ? frames : anims).put(i, words(w, 2)) != null)
						throw err(w[0] + " " + i + " given twice");
				break;
			}
			default: throw err("sprite line: " + l);
			}
		}
		Bytes b = new Bytes();
		b.put(2, names.size());
		b.add(mods.get());
		palettes(b, pals);
		int nf = frames.isEmpty() ? 0 : frames.lastKey() + 1;
		b.put(2, nf);
		for (int f = 0; f < nf; f++) {
			List<int[]> fm = new ArrayList<>(), rc = new ArrayList<>(), mk = new ArrayList<>();
			for (String p : frames.getOrDefault(f, "").split(",")) {
				String[] w = p.trim().split("\\s+");
				if (w[0].isEmpty()) continue;
				if (w[0].equals("rect")) rc.add(new int[] { num(w[1]), num(w[2]), num(w[3]), num(w[4]) });
				else if (w[0].equals("mark")) mk.add(new int[] { num(w[1]), num(w[2]) });
				else {
					Integer m = names.get(w[0]);
					if (m == null) throw err("no module " + w[0]);
					fm.add(new int[] { m, num(w[1]), num(w[2]), w.length > 3 ? num(w[3]) : 0 });
				}
			}
			b.put(1, fm.size());
			for (int[] m : fm) { b.put(2, m[0]); b.put(2, m[1]); b.put(2, m[2]); b.put(1, m[3]); }
			b.put(1, rc.size());
			for (int[] r : rc) for (int v : r) b.put(2, v);
			b.put(1, mk.size());
			for (int[] m : mk) { b.put(2, m[0]); b.put(2, m[1]); }
		}
		int na = anims.isEmpty() ? 0 : anims.lastKey() + 1;
		b.put(2, na);
		for (int a = 0; a < na; a++) {
			List<int[]> af = new ArrayList<>();
			for (String p : anims.getOrDefault(a, "").split(",")) {
				String[] w = p.trim().split("\\s+");
				if (w[0].isEmpty()) continue;
				int[] v = new int[5];
				for (int i = 0; i < w.length; i++) v[i] = num(w[i]);
				af.add(v);
			}
			b.put(2, af.size());
			for (int[] v : af) { b.put(2, v[0]); b.put(1, v[1]); b.put(2, v[2]); b.put(2, v[3]); b.put(1, v[4]); }
		}
		return b.get();
	}

	/** A tile layer of a map file ("key C TILE [COL]" lines, then "layer N" and rows of keys) as
	 *  part hdr (s16 w, h), tiles (u16, -1 = 0xFFFF), flags (u8 0) or col (s8 collision). */
	static byte[] map(String file, String layer, String part) throws IOException {
		Map<Character, int[]> keys = new HashMap<>();
		List<String> rows = new ArrayList<>();
		String cur = null;
		for (String l : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
			String[] w = l.trim().split("\\s+");
			if (l.trim().isEmpty() || l.startsWith("#")) continue;
			if (w[0].equals("key")) keys.put(w[1].charAt(0), new int[] { num(w[2]), w.length > 3 ? num(w[3]) : -1 });
			else if (w[0].equals("layer")) cur = w[1];
			else if (layer.equals(cur)) rows.add(l.trim());
		}
		if (rows.isEmpty()) throw err(file + ": no layer " + layer);
		Bytes b = new Bytes();
		int wd = rows.get(0).length();
		if (part.equals("hdr")) { b.put(2, wd); b.put(2, rows.size()); return b.get(); }
		for (String r : rows) {
			if (r.length() != wd) throw err(file + " layer " + layer + ": rows of unequal width");
			for (char c : r.toCharArray()) {
				int[] k = keys.get(c);
				if (k == null) throw err(file + ": no key " + c);
				if (part.equals("tiles")) b.put(2, k[0]);
				else if (part.equals("flags")) b.put(1, 0);
				else if (part.equals("col")) b.put(1, k[1]);
				else throw err("map part " + part);
			}
		}
		return b.get();
	}

	/** A little-endian byte buffer. */
	static class Bytes {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		void put(int size, int v) { for (int i = 0; i < size; i++) o.write(v >> (8 * i)); }
		void add(byte[] d) { o.write(d, 0, d.length); }
		byte[] get() { return o.toByteArray(); }
	}
}
