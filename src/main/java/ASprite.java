import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite and bitmap font engine: modules, frames, animations and palettes in the sprite format that
 * Load reads (src/build/ResGen.java writes it from the data's sprite items). Modules are drawn as
 * per-palette images made with createRGBImage on first use (opaque boxes with fillRect); a palette
 * change drops that palette's images.
 * Draw flags: bit0 flip X, bit1 flip Y. Text: '\n' starts a line, '\' plus one char is a zero-width
 * escape (e.g. "\^").
 */
class ASprite
{
	static final int FLIP_X = 1;
	static final int FLIP_Y = 2;
	static final int LINE_SPACING = 2;
	// javax.microedition.lcdui.game.Sprite transforms indexed by our flags: none, MIRROR, MIRROR_ROT180, ROT180
	private static final int[] TRANS = { 0, 2, 1, 3 };

	static int _text_w;
	static int _text_h;

	// modules
	byte[] _modules_kind;
	short[] _modules_w, _modules_h;
	byte[] _modules_color;
	byte[][] _modules_bits;

	// palettes
	int[][] _pal;
	int _palettes;
	int _crtPal;
	Image[][] _img;
	private int[] _buf;

	// frames: fmodules (module, ox, oy, flags), rects (x, y, w, h), markers (x, y), bounds x0,y0,x1,y1
	short[] _frames_nfm, _frames_fm_start, _fm;
	short[] _frames_nrc, _frames_rc_start, _rc;
	short[] _frames_nmk, _frames_mk_start, _mk;
	short[] _frames_bounds;

	// animations: aframes (frame, time, ox, oy, flags)
	short[] _anims_naf, _anims_af_start, _af;

	// font
	short[] _map;
	int _lineH = -1;

	private static int u8(byte[] d, int o) { return d[o] & 0xFF; }
	private static int u16(byte[] d, int o) { return (d[o] & 0xFF) | ((d[o + 1] & 0xFF) << 8); }
	private static int s16(byte[] d, int o) { return (short) u16(d, o); }

	void Load(byte[] d, int o)
	{
		int n = u16(d, o); o += 2;
		_modules_kind = new byte[n];
		_modules_w = new short[n];
		_modules_h = new short[n];
		_modules_color = new byte[n];
		_modules_bits = new byte[n][];
		for (int i = 0; i < n; i++)
		{
			_modules_kind[i] = d[o];
			_modules_w[i] = (short) u16(d, o + 1);
			_modules_h[i] = (short) u16(d, o + 3);
			_modules_color[i] = d[o + 5];
			o += 6;
			if (_modules_kind[i] == 1)
			{
				int len = (_modules_w[i] * _modules_h[i] + 7) >> 3;
				_modules_bits[i] = new byte[len];
				System.arraycopy(d, o, _modules_bits[i], 0, len);
				o += len;
			}
		}
		_palettes = u8(d, o);
		int nc = u8(d, o + 1);
		o += 2;
		_pal = new int[_palettes][nc];
		for (int p = 0; p < _palettes; p++)
			for (int c = 0; c < nc; c++, o += 4)
				_pal[p][c] = u16(d, o) | (u16(d, o + 2) << 16);
		_img = new Image[_palettes][];
		_crtPal = 0;

		n = u16(d, o); o += 2;
		_frames_nfm = new short[n]; _frames_fm_start = new short[n];
		_frames_nrc = new short[n]; _frames_rc_start = new short[n];
		_frames_nmk = new short[n]; _frames_mk_start = new short[n];
		_frames_bounds = new short[n * 4];
		// first pass: counts, to size the flat arrays
		int nfm = 0, nrc = 0, nmk = 0, p0 = o;
		for (int f = 0; f < n; f++)
		{
			int k = u8(d, o); nfm += k; o += 1 + k * 7;
			k = u8(d, o); nrc += k; o += 1 + k * 8;
			k = u8(d, o); nmk += k; o += 1 + k * 4;
		}
		_fm = new short[nfm * 4]; _rc = new short[nrc * 4]; _mk = new short[nmk * 2];
		nfm = nrc = nmk = 0;
		o = p0;
		for (int f = 0; f < n; f++)
		{
			int k = u8(d, o++);
			_frames_nfm[f] = (short) k; _frames_fm_start[f] = (short) nfm;
			int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
			for (int i = 0; i < k; i++, o += 7, nfm++)
			{
				int m = u16(d, o), ox = s16(d, o + 2), oy = s16(d, o + 4);
				_fm[nfm * 4] = (short) m; _fm[nfm * 4 + 1] = (short) ox; _fm[nfm * 4 + 2] = (short) oy; _fm[nfm * 4 + 3] = (short) u8(d, o + 6);
				int ex = ox + _modules_w[m], ey = oy + _modules_h[m];
				if (i == 0) { x0 = ox; y0 = oy; x1 = ex; y1 = ey; }
				else { if (ox < x0) x0 = ox; if (oy < y0) y0 = oy; if (ex > x1) x1 = ex; if (ey > y1) y1 = ey; }
			}
			_frames_bounds[f * 4] = (short) x0; _frames_bounds[f * 4 + 1] = (short) y0;
			_frames_bounds[f * 4 + 2] = (short) x1; _frames_bounds[f * 4 + 3] = (short) y1;
			k = u8(d, o++);
			_frames_nrc[f] = (short) k; _frames_rc_start[f] = (short) nrc;
			for (int i = 0; i < k; i++, o += 8, nrc++)
			{
				_rc[nrc * 4] = (short) s16(d, o); _rc[nrc * 4 + 1] = (short) s16(d, o + 2);
				_rc[nrc * 4 + 2] = (short) u16(d, o + 4); _rc[nrc * 4 + 3] = (short) u16(d, o + 6);
			}
			k = u8(d, o++);
			_frames_nmk[f] = (short) k; _frames_mk_start[f] = (short) nmk;
			for (int i = 0; i < k; i++, o += 4, nmk++)
			{
				_mk[nmk * 2] = (short) s16(d, o); _mk[nmk * 2 + 1] = (short) s16(d, o + 2);
			}
		}

		n = u16(d, o); o += 2;
		_anims_naf = new short[n]; _anims_af_start = new short[n];
		int naf = 0;
		p0 = o;
		for (int a = 0; a < n; a++)
		{
			int k = u16(d, o); naf += k; o += 2 + k * 8;
		}
		_af = new short[naf * 5];
		naf = 0;
		o = p0;
		for (int a = 0; a < n; a++)
		{
			int k = u16(d, o); o += 2;
			_anims_naf[a] = (short) k; _anims_af_start[a] = (short) naf;
			for (int i = 0; i < k; i++, o += 8, naf++)
			{
				_af[naf * 5] = (short) u16(d, o); _af[naf * 5 + 1] = (short) u8(d, o + 2);
				_af[naf * 5 + 2] = (short) s16(d, o + 3); _af[naf * 5 + 3] = (short) s16(d, o + 5);
				_af[naf * 5 + 4] = (short) u8(d, o + 7);
			}
		}
	}

	// ---------------------------------------------------------------- palettes and module images

	int[] GetPalette(int pal)
	{
		// the caller may write into it
		_img[pal] = null;
		return _pal[pal];
	}

	void SetCurrentPalette(int pal) { _crtPal = pal; }
	int GetCurrentPalette() { return _crtPal; }
	int GetNumPalettes() { return _palettes; }

	void AllocateExtraPalette()
	{
		int[][] p = new int[_palettes + 1][];
		Image[][] im = new Image[_palettes + 1][];
		System.arraycopy(_pal, 0, p, 0, _palettes);
		System.arraycopy(_img, 0, im, 0, _palettes);
		p[_palettes] = new int[_pal[0].length];
		System.arraycopy(_pal[0], 0, p[_palettes], 0, _pal[0].length);
		_pal = p;
		_img = im;
		_palettes++;
	}

	/** Gives every visible colour of the palette the RGB of rgb, keeping its alpha. */
	void ModifyPalette(int pal, int rgb)
	{
		int[] p = _pal[pal];
		for (int i = 0; i < p.length; i++)
			if ((p[i] >>> 24) != 0)
				p[i] = (p[i] & 0xFF000000) | (rgb & 0xFFFFFF);
		_img[pal] = null;
	}

	/** Gives every visible colour of the palette the alpha a (0..255). */
	void ModifyPaletteAlpha(int pal, int a)
	{
		int[] p = _pal[pal];
		for (int i = 0; i < p.length; i++)
			if ((p[i] >>> 24) != 0)
				p[i] = (a << 24) | (p[i] & 0xFFFFFF);
		_img[pal] = null;
	}

	/** The last palette is an alpha mask: each visible colour takes as alpha the blue byte of the mask's colour. */
	void ModifyPaletteAlphaUsingLastPalette(int pal)
	{
		int[] p = _pal[pal], m = _pal[_palettes - 1];
		for (int i = 0; i < p.length; i++)
			if ((p[i] >>> 24) != 0)
				p[i] = ((m[i] & 0xFF) << 24) | (p[i] & 0xFFFFFF);
		_img[pal] = null;
	}

	/** Builds the images of modules m1..m2 (-1 = last) in palette pal, or shares those of palette palCopy. */
	void BuildCacheImages(int pal, int m1, int m2, int palCopy)
	{
		if (pal >= _palettes)
			return;
		if (palCopy >= 0)
		{
			_img[pal] = null;
			if (_img[palCopy] != null)
				System.arraycopy(_img[palCopy], 0, _img[pal] = new Image[_modules_kind.length], 0, _modules_kind.length);
			return;
		}
		if (m2 < 0)
			m2 = _modules_kind.length - 1;
		for (int m = m1; m <= m2; m++)
			GetModuleImage(m, pal);
	}

	/** Frees the build buffer (module data stays, so any palette can still be built later). */
	void FreeCacheData() { _buf = null; }

	void FreeModuleImage(int pal, int m)
	{
		if (pal >= _palettes)
			return;
		if (m < 0 || _img[pal] == null)
			_img[pal] = null;
		else
			_img[pal][m] = null;
	}

	/** The colour of module m in palette pal (0 when the index is outside the palette). */
	private int color(int m, int pal)
	{
		int[] p = _pal[pal];
		int c = _modules_color[m] & 0xFF;
		return c < p.length ? p[c] : 0;
	}

	private Image GetModuleImage(int m, int pal)
	{
		if (_img[pal] == null)
			_img[pal] = new Image[_modules_kind.length];
		Image im = _img[pal][m];
		int w = _modules_w[m], h = _modules_h[m], c = color(m, pal);
		if (im != null || w <= 0 || h <= 0 || (c >>> 24) == 0 || (_modules_kind[m] == 0 && (c >>> 24) == 0xFF))
			return im;
		if (_buf == null || _buf.length < w * h)
			_buf = new int[w * h];
		byte[] bits = _modules_bits[m];
		for (int i = 0; i < w * h; i++)
			_buf[i] = (bits == null || (bits[i >> 3] & (0x80 >> (i & 7))) != 0) ? c : 0;
		return _img[pal][m] = Image.createRGBImage(_buf, w, h, true);
	}

	// ---------------------------------------------------------------- drawing

	/** Draws module m with its top-left corner at x, y. */
	void PaintModule(Graphics g, int m, int x, int y, int flags)
	{
		if (m < 0 || m >= _modules_kind.length)
			return;
		int pal = _crtPal < _palettes && _crtPal >= 0 ? _crtPal : 0;
		int c = color(m, pal);
		if ((c >>> 24) == 0)
			return;
		if (_modules_kind[m] == 0 && (c >>> 24) == 0xFF)
		{
			int old = g.getColor();
			g.setColor(c);
			g.fillRect(x, y, _modules_w[m], _modules_h[m]);
			g.setColor(old);
			return;
		}
		Image im = GetModuleImage(m, pal);
		if (im == null)
			return;
		if ((flags & (FLIP_X | FLIP_Y)) == 0)
			g.drawImage(im, x, y, Graphics.TOP | Graphics.LEFT);
		else
			g.drawRegion(im, 0, 0, _modules_w[m], _modules_h[m], TRANS[flags & (FLIP_X | FLIP_Y)], x, y, Graphics.TOP | Graphics.LEFT);
	}

	void PaintFrame(Graphics g, int frame, int x, int y, int flags)
	{
		int n = _frames_nfm[frame];
		for (int i = _frames_fm_start[frame] * 4; n > 0; n--, i += 4)
		{
			int m = _fm[i];
			int px = (flags & FLIP_X) != 0 ? x - _fm[i + 1] - _modules_w[m] : x + _fm[i + 1];
			int py = (flags & FLIP_Y) != 0 ? y - _fm[i + 2] - _modules_h[m] : y + _fm[i + 2];
			PaintModule(g, m, px, py, (_fm[i + 3] ^ flags) & (FLIP_X | FLIP_Y));
		}
	}

	void PaintAFrame(Graphics g, int anim, int aframe, int x, int y, int flags)
	{
		int i = (_anims_af_start[anim] + aframe) * 5;
		PaintFrame(g, _af[i], (flags & FLIP_X) != 0 ? x - _af[i + 2] : x + _af[i + 2],
				(flags & FLIP_Y) != 0 ? y - _af[i + 3] : y + _af[i + 3], (_af[i + 4] ^ flags) & (FLIP_X | FLIP_Y));
	}

	// ---------------------------------------------------------------- queries

	int GetFrameCount() { return _frames_nfm.length; }
	int GetFrames() { return _frames_nfm.length; }
	int GetFrameWidth(int f) { return _frames_bounds[f * 4 + 2] - _frames_bounds[f * 4]; }
	int GetFrameHeight(int f) { return _frames_bounds[f * 4 + 3] - _frames_bounds[f * 4 + 1]; }
	int GetFrameModuleX(int f, int fm) { return _fm[(_frames_fm_start[f] + fm) * 4 + 1]; }
	int GetFrameModuleY(int f, int fm) { return _fm[(_frames_fm_start[f] + fm) * 4 + 2]; }
	int GetFrameModuleWidth(int f, int fm) { return _modules_w[_fm[(_frames_fm_start[f] + fm) * 4]]; }
	int GetFrameModuleHeight(int f, int fm) { return _modules_h[_fm[(_frames_fm_start[f] + fm) * 4]]; }
	int GetFrameRectCount(int f) { return _frames_nrc[f]; }
	int GetAnimationCount() { return _anims_naf.length; }
	int GetAFrames(int anim) { return _anims_naf[anim]; }
	int GetAnimFrame(int anim, int af) { return _af[(_anims_af_start[anim] + af) * 5]; }
	/** Time of an aframe, in frames at GLLibConfig.sprite_animFPS. */
	int GetAFrameTime(int anim, int af) { return _af[(_anims_af_start[anim] + af) * 5 + 1]; }
	int GetAFramesOX(int anim, int af) { return _af[(_anims_af_start[anim] + af) * 5 + 2]; }
	int GetAFramesOY(int anim, int af) { return _af[(_anims_af_start[anim] + af) * 5 + 3]; }
	int GetAFrameFlags(int anim, int af) { return _af[(_anims_af_start[anim] + af) * 5 + 4]; }

	/** The frame's markers as x,y pairs (a new array), or null when it has none. */
	int[] GetFrameMarkers(int f)
	{
		int n = _frames_nmk[f];
		if (n == 0)
			return null;
		int[] r = new int[n * 2];
		for (int i = 0; i < n * 2; i++)
			r[i] = _mk[_frames_mk_start[f] * 2 + i];
		return r;
	}

	/** Bounds of frame f drawn at x, y with flags: rc = x0, y0, x1, y1. */
	void GetFrameRect(int[] rc, int f, int x, int y, int flags)
	{
		int b = f * 4;
		if ((flags & FLIP_X) != 0) { rc[0] = x - _frames_bounds[b + 2]; rc[2] = x - _frames_bounds[b]; }
		else { rc[0] = x + _frames_bounds[b]; rc[2] = x + _frames_bounds[b + 2]; }
		if ((flags & FLIP_Y) != 0) { rc[1] = y - _frames_bounds[b + 3]; rc[3] = y - _frames_bounds[b + 1]; }
		else { rc[1] = y + _frames_bounds[b + 1]; rc[3] = y + _frames_bounds[b + 3]; }
	}

	/** Rect idx of frame f, relative to the frame origin: rc = x, y, w, h (rc untouched when absent). */
	void GetFrameRect(int f, int idx, int[] rc, int flags)
	{
		if (idx < 0 || idx >= _frames_nrc[f])
			return;
		int i = (_frames_rc_start[f] + idx) * 4;
		rc[2] = _rc[i + 2];
		rc[3] = _rc[i + 3];
		rc[0] = (flags & FLIP_X) != 0 ? -_rc[i] - rc[2] : _rc[i];
		rc[1] = (flags & FLIP_Y) != 0 ? -_rc[i + 1] - rc[3] : _rc[i + 1];
	}

	/** Bounds of an aframe drawn at x, y with flags (as PaintAFrame): rc = x0, y0, x1, y1. */
	void GetAFrameRect(int[] rc, int anim, int af, int x, int y, int flags)
	{
		int i = (_anims_af_start[anim] + af) * 5;
		GetFrameRect(rc, _af[i], (flags & FLIP_X) != 0 ? x - _af[i + 2] : x + _af[i + 2],
				(flags & FLIP_Y) != 0 ? y - _af[i + 3] : y + _af[i + 3], (_af[i + 4] ^ flags) & (FLIP_X | FLIP_Y));
	}

	/** Rect idx of the aframe's frame, relative to the frame origin, with flags as given: rc = x, y, w, h. */
	void GetAFrameRect(int anim, int af, int idx, int[] rc, int flags)
	{
		GetFrameRect(GetAnimFrame(anim, af), idx, rc, flags);
	}

	// ---------------------------------------------------------------- bitmap font

	void SetCharMap(short[] map)
	{
		_map = map;
		_lineH = -1;
	}

	int GetLineHeight()
	{
		if (_lineH < 0)
		{
			_lineH = 0;
			for (int f = 0; f < _frames_nfm.length; f++)
				if (GetFrameHeight(f) > _lineH)
					_lineH = GetFrameHeight(f);
		}
		return _lineH;
	}

	int GetLineSpacing() { return LINE_SPACING; }

	static int GetCurrentStringWidth() { return _text_w; }
	static int GetCurrentStringHeight() { return _text_h; }

	private int glyph(char c)
	{
		return (_map != null && c < _map.length && c < 256) ? _map[c] : -1;
	}

	private int advance(char c)
	{
		int f = glyph(c);
		if (f < 0)
			f = glyph(' ');
		return f < 0 ? 0 : GetFrameWidth(f) + 1;
	}

	/** Width of s[a..b) on one line; '\' escapes take no room. */
	private int width(String s, int a, int b, boolean esc)
	{
		int w = 0;
		for (int i = a; i < b; i++)
		{
			char c = s.charAt(i);
			if (esc && c == '\\') i++;
			else w += advance(c);
		}
		return w > 0 ? w - 1 : 0;
	}

	private int blockHeight(int lines)
	{
		return lines <= 0 ? 0 : lines * GetLineHeight() + (lines - 1) * LINE_SPACING;
	}

	void UpdateStringSize(String s)
	{
		int w = 0, n = 1, a = 0;
		for (int i = 0; i <= s.length(); i++)
			if (i == s.length() || s.charAt(i) == '\n')
			{
				int lw = width(s, a, i, true);
				if (lw > w) w = lw;
				if (i < s.length()) n++;
				a = i + 1;
			}
		_text_w = w;
		_text_h = blockHeight(n);
	}

	private void drawLine(Graphics g, String s, int a, int b, int x, int y, int anchor, boolean esc)
	{
		if ((anchor & Graphics.HCENTER) != 0) x -= width(s, a, b, esc) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0) x -= width(s, a, b, esc);
		for (int i = a; i < b; i++)
		{
			char c = s.charAt(i);
			if (esc && c == '\\') { i++; continue; }
			int f = glyph(c);
			if (f >= 0)
				PaintFrame(g, f, x - _frames_bounds[f * 4], y, 0);
			x += advance(c);
		}
	}

	private int top(int y, int lines, int anchor)
	{
		if ((anchor & Graphics.VCENTER) != 0) return y - (blockHeight(lines) >> 1);
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) return y - blockHeight(lines);
		return y;
	}

	/** Draws s ('\n' breaks lines; each line aligned on x by the anchor, the block on y). */
	void DrawString(Graphics g, String s, int x, int y, int anchor, boolean esc)
	{
		int n = 1;
		for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1))
			n++;
		y = top(y, n, anchor);
		int a = 0;
		for (int i = 0; i <= s.length(); i++)
			if (i == s.length() || s.charAt(i) == '\n')
			{
				drawLine(g, s, a, i, x, y, anchor, esc);
				y += GetLineHeight() + LINE_SPACING;
				a = i + 1;
			}
	}

	void DrawString(Graphics g, String s, int x, int y, int anchor)
	{
		DrawString(g, s, x, y, anchor, true);
	}

	/** Draws at most maxChars characters of s. */
	void DrawString(Graphics g, String s, int x, int y, int anchor, int maxChars)
	{
		DrawString(g, maxChars >= 0 && maxChars < s.length() ? s.substring(0, maxChars) : s, x, y, anchor, true);
	}

	void DrawPage(Graphics g, String s, int x, int y, int anchor)
	{
		DrawString(g, s, x, y, anchor, true);
	}

	/** Breaks s into lines no wider than w (at spaces, or inside a word too long for a line); keeps '\n'.
	 *  Returns [0] = line count, then start and end offsets in s of each line. The height h is not a
	 *  limit: callers page through the lines themselves. */
	short[] WraptextB(String s, int w, int h)
	{
		short[] r = new short[9];
		int n = 0, len = s.length(), ls = 0, brk = -1, i = 0;
		while (i <= len)
		{
			int end = -1, next = 0;
			if (i == len || s.charAt(i) == '\n')
			{
				end = i; next = i + 1;
			}
			else
			{
				char c = s.charAt(i);
				if (c == ' ') brk = i;
				int ni = (c == '\\' && i + 1 < len) ? i + 2 : i + 1;
				if (i > ls && width(s, ls, ni, true) > w)
				{
					end = brk > ls ? brk : i;
					next = brk > ls ? brk + 1 : i;
				}
				else
					i = ni;
			}
			if (end >= 0)
			{
				if (1 + 2 * n + 2 > r.length)
				{
					short[] t = new short[r.length * 2];
					System.arraycopy(r, 0, t, 0, r.length);
					r = t;
				}
				r[1 + 2 * n] = (short) ls;
				r[2 + 2 * n] = (short) end;
				n++;
				ls = next;
				brk = -1;
				if (i == len) break;
				if (s.charAt(i) == '\n' && end == i) i++;
			}
		}
		r[0] = (short) n;
		return r;
	}

	/** Draws lines first..first+nLines-1 of a WraptextB result, aligned as a block by the anchor. */
	void DrawPageB(Graphics g, String s, short[] lines, int x, int y, int first, int nLines, int anchor)
	{
		if (first + nLines > lines[0])
			nLines = lines[0] - first;
		y = top(y, nLines, anchor);
		for (int l = first; l < first + nLines; l++, y += GetLineHeight() + LINE_SPACING)
			drawLine(g, s, lines[1 + 2 * l], lines[2 + 2 * l], x, y, anchor, true);
	}

	/** s with '\n' inserted so that no line is wider than w. */
	String TextFitToFixedWidth(String s, int w)
	{
		short[] l = WraptextB(s, w, 0);
		StringBuffer b = new StringBuffer(s.length() + l[0]);
		for (int i = 0; i < l[0]; i++)
		{
			if (i > 0) b.append('\n');
			b.append(s.substring(l[1 + 2 * i], l[2 + 2 * i]));
		}
		return b.toString();
	}
}
