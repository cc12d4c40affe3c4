import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * FrameSet: the frames, animations and optional bitmap font of GameCanvas and Sprite, all cut from
 * one PNG sheet. load() reads one archive entry, little-endian:
 *   u32 PNG length, the PNG (the sheet)
 *   u16 frame count; per frame: u16 x, y, w, h (its cell on the sheet), s16 ox, oy (the origin in
 *       the cell), then rect 0 (body) and rect 1 (reach), each s16 left, top, right, bottom from it
 *   u16 anim count; per anim: u16 step count; per step: u16 frame, u8 ticks (0 = held)
 *   u8 font styles S (0 = no font); if S > 0: u8 line height, u8 space width, u8 gap after a glyph,
 *       u16 first char, u16 char count N, then S x N s16 glyph frames (-1 = none, drawn as a space)
 * Drawing by origin mirrors about the origin; drawFrame and glyphs put the cell's top-left at x, y.
 * In text, '{' selects style 1 and '}' style 0; the style stays for later calls.
 */
final class FrameSet {
	/** drawWrapped paging: lines per page (0 = all), first line drawn, line count of the last text. */
	static int wrapWidth, wrapOffset, wrapItems;
	/** drawWrapped breaks lines at this width: the callers' 176-pixel screen less a margin. */
	private static final int WRAP_PX = 168;
	private static final int MIRROR = 2; // javax.microedition.lcdui.game.Sprite.TRANS_MIRROR

	private Image sheet;
	private short[] frames; // 14 per frame: x, y, w, h, ox, oy, rect 0, rect 1
	private short[][] anims; // per anim: frame, ticks, frame, ticks, ...
	private short[] glyphs;
	private int styles, lineHeight, spaceWidth, gap, firstChar, charCount, style, scanStyle;
	private byte[] src;
	private int pos;

	/** flag is the caller's load option (1 or 2); this format needs none. */
	void load(byte[] data, int offset, byte flag) {
		src = data;
		pos = offset;
		int n = u16() | u16() << 16;
		sheet = Image.createImage(data, pos, n);
		pos += n;
		frames = new short[u16() * 14];
		for (int i = 0; i < frames.length; i++) frames[i] = (short) u16();
		anims = new short[u16()][];
		for (int a = 0; a < anims.length; a++) {
			short[] steps = anims[a] = new short[u16() * 2];
			for (int i = 0; i < steps.length; i += 2) {
				steps[i] = (short) u16();
				steps[i + 1] = (short) u8();
			}
		}
		if ((styles = u8()) > 0) {
			lineHeight = u8();
			spaceWidth = u8();
			gap = u8();
			firstChar = u16();
			charCount = u16();
			glyphs = new short[styles * charCount];
			for (int i = 0; i < glyphs.length; i++) glyphs[i] = (short) u16();
		}
		src = null;
	}

	private int u8() {
		return src[pos++] & 255;
	}

	private int u16() {
		return u8() | u8() << 8;
	}

	void dispose() {
		sheet = null;
		frames = null;
		anims = null;
		glyphs = null;
	}

	int frameCount(int anim) {
		return anims[anim].length >> 1;
	}

	int frameDuration(int anim, int frame) {
		return anims[anim][frame * 2 + 1];
	}

	/** Draws frame with its cell's top-left at x, y, mirrored in place when flip & 1. */
	void drawFrame(Graphics g, int frame, int x, int y, int flip) {
		int f = frame * 14;
		if (frames[f + 2] > 0 && frames[f + 3] > 0) {
			g.drawRegion(sheet, frames[f], frames[f + 1], frames[f + 2], frames[f + 3],
				(flip & 1) != 0 ? MIRROR : 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Draws frame with its origin at x - camX, y - camY, mirrored about the origin when flags & 1. */
	void drawPart(Graphics g, int frame, int x, int y, int flags, int camX, int camY) {
		int f = frame * 14, ox = frames[f + 4];
		if ((flags & 1) != 0) ox = frames[f + 2] - ox;
		drawFrame(g, frame, x - camX - ox, y - camY - frames[f + 5], flags);
	}

	/** Draws step frame of anim as drawPart does. */
	void drawRegion(Graphics g, int anim, int frame, int x, int y, int flags, int camX, int camY) {
		drawPart(g, anims[anim][frame * 2], x, y, flags, camX, camY);
	}

	void draw(Graphics g, int anim, int frame, int x, int y, int flags, int camX, int camY) {
		drawRegion(g, anim, frame, x, y, flags, camX, camY);
	}

	/** Draws the first step of anim. */
	void draw(Graphics g, int anim, int x, int y, int flags) {
		drawRegion(g, anim, 0, x, y, flags, 0, 0);
	}

	void draw(Graphics g, int frame, int x, int y, int flags, int camX, int camY) {
		drawPart(g, frame, x, y, flags, camX, camY);
	}

	/** Writes rect (0 body, 1 reach) of step frame of anim, as the frame overload does. */
	void getRect(int[] out, int anim, int frame, int rect, int flags, int ox, int oy) {
		getRect(out, anims[anim][frame * 2], rect, flags, ox, oy);
	}

	/** Writes rect 0 of the first step of anim, unmirrored. */
	void getRect(int[] out, int anim) {
		getRect(out, anim, 0, 0, 0, 0, 0);
	}

	/** Writes left, top, right, bottom of rect of frame, mirrored when flags & 1, moved by ox, oy. */
	void getRect(int[] out, int frame, int rect, int flags, int ox, int oy) {
		int r = frame * 14 + 6 + rect * 4, left = frames[r], right = frames[r + 2];
		if ((flags & 1) != 0) {
			left = -right;
			right = -frames[r];
		}
		out[0] = left + ox;
		out[1] = frames[r + 1] + oy;
		out[2] = right + ox;
		out[3] = frames[r + 3] + oy;
	}

	void setStyle(int s) {
		style = s;
	}

	int getStyle() {
		return style;
	}

	private int glyph(char c, int s) {
		int i = c - firstChar;
		return i < 0 || i >= charCount ? -1 : glyphs[(s < styles ? s : 0) * charCount + i];
	}

	/** Advance of c in scanStyle; markup changes scanStyle and advances 0. */
	private int advance(char c) {
		if (c == '{' || c == '}') {
			scanStyle = c == '{' ? 1 : 0;
			return 0;
		}
		int f = glyph(c, scanStyle);
		return f < 0 ? spaceWidth : frames[f * 14 + 2] + gap;
	}

	private int width(String t, int from, int to) {
		int w = 0;
		while (from < to) w += advance(t.charAt(from++));
		return w;
	}

	/** Draws t[from, to) from x, top y; style ends as the markup leaves it. */
	private void drawLine(Graphics g, String t, int from, int to, int x, int y) {
		for (scanStyle = style; from < to; from++) {
			char c = t.charAt(from);
			int f;
			if (c != '{' && c != '}' && (f = glyph(c, scanStyle)) >= 0) drawFrame(g, f, x, y, 0);
			x += advance(c);
		}
		style = scanStyle;
	}

	private static int left(int x, int w, int anchor) {
		return (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	private static int top(int y, int h, int anchor) {
		return (anchor & Graphics.VCENTER) != 0 ? y - h / 2
			: (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - h : y;
	}

	/** Draws one line of text placed by a Graphics anchor. */
	void drawText(Graphics g, String t, int x, int y, int anchor) {
		scanStyle = style;
		drawLine(g, t, 0, t.length(), left(x, width(t, 0, t.length()), anchor), top(y, lineHeight, anchor));
	}

	/**
	 * Draws t broken at '\n' and at spaces to fit WRAP_PX; each line and the block of drawn lines
	 * are placed by anchor. With wrapWidth > 0 only lines wrapOffset to wrapOffset + wrapWidth - 1
	 * are drawn. Sets wrapItems to the line count and returns the drawn height; a null g only
	 * measures and leaves the style alone.
	 */
	int drawWrapped(Graphics g, String t, int x, int y, int anchor) {
		int len = t.length(), n = 0, i = 0, saved = style;
		int[] cut = new int[len * 2 + 2];
		scanStyle = style;
		do {
			int start = i, space = -1, spaceStyle = 0, w = 0;
			for (; i < len && t.charAt(i) != '\n'; i++) {
				char c = t.charAt(i);
				if (c == ' ') {
					space = i;
					spaceStyle = scanStyle;
				}
				int s = scanStyle, a = advance(c);
				if (w + a > WRAP_PX && i > start) {
					scanStyle = s;
					if (space > start) {
						i = space;
						scanStyle = spaceStyle;
					}
					break;
				}
				w += a;
			}
			cut[n++] = start;
			cut[n++] = i;
			if (i < len && (t.charAt(i) == '\n' || t.charAt(i) == ' ')) i++;
		} while (i < len);
		int lines = n >> 1, first = 0, last = lines;
		wrapItems = lines;
		if (wrapWidth > 0) {
			first = wrapOffset;
			last = Math.min(lines, first + wrapWidth);
		}
		int h = (last > first ? last - first : 0) * lineHeight;
		y = top(y, h, anchor);
		for (int k = 0; k < lines; k++) {
			int from = cut[k * 2], to = cut[k * 2 + 1];
			scanStyle = style;
			if (g != null && k >= first && k < last) {
				drawLine(g, t, from, to, left(x, width(t, from, to), anchor), y);
				y += lineHeight;
			} else {
				width(t, from, to);
				style = scanStyle;
			}
		}
		if (g == null) style = saved;
		return h;
	}
}
