import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Engine player: an instance plays one sprite animation; the statics play sounds (channels over
 * javax.microedition.media) and draw tile layers.
 * Sound item (pack "/3"): u8 index into GLLib.s_pack_MIMEList, then the sound file.
 * Tile layer: header s16 w, s16 h (tiles); map w*h cells of 16 (or 8) bits, 0xFFFF (0xFF) empty;
 * flags w*h u8 (bit0 flip X, bit1 flip Y). Tile t is module t of the layer's sprite.
 */
class GLLibPlayer
{
	// ---------------------------------------------------------------- animation player

	public int posX, posY;
	ASprite m_sprite;
	int m_anim = -1, m_frame = -1, m_time, m_loops, m_loopsLeft, m_transform;
	boolean m_over;

	GLLibPlayer()
	{
	}

	GLLibPlayer(ASprite sprite, int x, int y)
	{
		m_sprite = sprite;
		posX = x;
		posY = y;
	}

	void Reset()
	{
		m_sprite = null;
		m_anim = m_frame = -1;
		m_time = m_loops = m_loopsLeft = m_transform = posX = posY = 0;
		m_over = false;
	}

	void SetSprite(ASprite sprite) { m_sprite = sprite; }
	ASprite GetSprite() { return m_sprite; }
	void SetPos(int x, int y) { posX = x; posY = y; }
	/** Transform as in MIDP: 2 mirrors X, 1 mirrors Y, 3 both. */
	void SetTransform(int t) { m_transform = t; }
	int GetTransform() { return m_transform; }
	int GetAnim() { return m_anim; }
	/** Index of the current aframe in the animation (-1 without animation). */
	int GetFrame() { return m_frame; }

	void SetAnim(int anim) { SetAnim(anim, -1); }

	/** loops: -1 forever, n plays n times. Setting the running, not finished animation again keeps it going. */
	void SetAnim(int anim, int loops)
	{
		if (anim == m_anim && anim >= 0 && !IsAnimOver())
		{
			if (loops != m_loops)
				m_loops = m_loopsLeft = loops;
			return;
		}
		m_anim = anim;
		m_frame = anim < 0 ? -1 : 0;
		m_time = 0;
		m_loops = m_loopsLeft = loops;
		m_over = false;
	}

	/** Number of aframes of the current animation (0 when there is none). */
	int GetNbFrame()
	{
		return (m_sprite == null || m_anim < 0 || m_anim >= m_sprite.GetAnimationCount()) ? 0 : m_sprite.GetAFrames(m_anim);
	}

	/** Sprite frame shown by the current aframe (-1 when none). */
	int GetAnimFrame()
	{
		return GetNbFrame() == 0 ? -1 : m_sprite.GetAnimFrame(m_anim, m_frame);
	}

	void SetFrame(int f)
	{
		int n = GetNbFrame();
		if (n == 0)
			return;
		m_frame = f < 0 ? 0 : f >= n ? n - 1 : f;
		m_time = 0;
		m_over = false;
	}

	/** True once a finite animation has played its last aframe (never for a looping one), or when there is no animation. */
	boolean IsAnimOver()
	{
		return m_over || GetNbFrame() == 0;
	}

	void Update(int dt)
	{
		int n = GetNbFrame();
		if (n == 0 || m_over)
			return;
		int tick = 1000 / GLLibConfig.sprite_animFPS;
		m_time += dt;
		for (;;)
		{
			int d = m_sprite.GetAFrameTime(m_anim, m_frame) * tick;
			if (d <= 0 && GLLibConfig.sprite_animDurationZeroAsInfinite)
			{
				m_time = 0;
				return;
			}
			if (m_time < d)
				return;
			m_time -= d;
			if (m_frame + 1 < n)
				m_frame++;
			else if (m_loops < 0 || --m_loopsLeft > 0)
				m_frame = 0;
			else
			{
				m_over = true;
				m_time = 0;
				return;
			}
			if (GLLibConfig.sprite_noFrameSkip || d <= 0)
			{
				// at most one aframe per update: keep the remainder below the next aframe's time
				d = m_sprite.GetAFrameTime(m_anim, m_frame) * tick;
				if (m_time >= d)
					m_time = d > 0 ? d - 1 : 0;
				return;
			}
		}
	}

	void Render()
	{
		if (GetNbFrame() == 0 || (m_over && !GLLibConfig.sprite_animStillDrawWhenOver))
			return;
		m_sprite.PaintAFrame(GLLib.g, m_anim, m_frame, posX, posY, ((m_transform & 2) >> 1) | ((m_transform & 1) << 1));
	}

	// ---------------------------------------------------------------- sound

	static int s_snd_masterVolume = 100;
	static byte[][] s_snd_data;
	static String[] s_snd_mime;
	static Player[] s_snd_player;
	static int[] s_snd_chSound, s_snd_chPrio, s_snd_chLoops, s_snd_chVolume;
	static long[] s_snd_chStart;
	static boolean[] s_snd_chPlaying;

	static final PlayerListener s_snd_listener = new PlayerListener()
	{
		public void playerUpdate(Player p, String event, Object data)
		{
			Snd_Event(p, event);
		}
	};

	/** nbSounds sound slots (a sound loaded from item k uses slot k), GLLibConfig.sound_numberOfChannels channels. */
	static void Snd_Init(int nbSounds)
	{
		int c = GLLibConfig.sound_numberOfChannels;
		s_snd_data = new byte[nbSounds][];
		s_snd_mime = new String[nbSounds];
		s_snd_player = new Player[c];
		s_snd_chSound = new int[c];
		s_snd_chPrio = new int[c];
		s_snd_chLoops = new int[c];
		s_snd_chVolume = new int[c];
		s_snd_chStart = new long[c];
		s_snd_chPlaying = new boolean[c];
		for (int i = 0; i < c; i++)
			s_snd_chSound[i] = -1;
	}

	static void Snd_SetMasterVolume(int volume)
	{
		s_snd_masterVolume = volume;
		if (s_snd_player != null)
			for (int i = 0; i < s_snd_player.length; i++)
				Snd_ApplyVolume(i);
	}

	static void Snd_ApplyVolume(int ch)
	{
		try
		{
			VolumeControl vc = (VolumeControl) s_snd_player[ch].getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(s_snd_chVolume[ch] * s_snd_masterVolume / 100);
		}
		catch (Throwable t)
		{
		}
	}

	/** Loads item idx of the sound pack into slot idx; idx -1, an empty item or an unknown MIME index loads nothing. */
	static void Snd_LoadSound(String pack, int idx)
	{
		if (idx < 0 || s_snd_data == null || idx >= s_snd_data.length)
			return;
		byte[] d = null;
		try
		{
			GLLib.Pack_Open(pack);
			d = GLLib.Pack_ReadData(idx);
		}
		catch (Exception e)
		{
		}
		GLLib.Pack_Close();
		if (d == null || d.length < 2 || GLLib.s_pack_MIMEList == null || (d[0] & 0xFF) >= GLLib.s_pack_MIMEList.length)
			return;
		s_snd_data[idx] = d;
		s_snd_mime[idx] = GLLib.s_pack_MIMEList[d[0] & 0xFF];
	}

	static void Snd_UnLoadSound(int idx)
	{
		if (s_snd_data == null || idx < 0 || idx >= s_snd_data.length)
			return;
		for (int i = 0; i < s_snd_player.length; i++)
			if (s_snd_chSound[i] == idx)
				Snd_Stop(i);
		s_snd_data[idx] = null;
		s_snd_mime[idx] = null;
	}

	/**
	 * Plays sound id on a channel (stopping what it played) unless the channel still plays a
	 * sound of higher priority. loops: 0 forever, n times otherwise. A sound the device cannot
	 * play is skipped.
	 */
	static void Snd_Play(int ch, int id, int loops, int volume, int priority)
	{
		if (s_snd_data == null || ch < 0 || ch >= s_snd_player.length || id < 0 || id >= s_snd_data.length || s_snd_data[id] == null)
			return;
		if (Snd_IsPlaying(ch) && s_snd_chPrio[ch] > priority)
			return;
		Snd_Stop(ch);
		byte[] d = s_snd_data[id];
		Player p = null;
		try
		{
			p = Manager.createPlayer(new ByteArrayInputStream(d, 1, d.length - 1), s_snd_mime[id]);
			if (p == null)
				return;
			p.addPlayerListener(s_snd_listener);
			p.realize();
			p.prefetch();
			if (loops != 1)
				p.setLoopCount(loops <= 0 ? -1 : loops);
			s_snd_player[ch] = p;
			s_snd_chSound[ch] = id;
			s_snd_chPrio[ch] = priority;
			s_snd_chLoops[ch] = loops;
			s_snd_chVolume[ch] = volume;
			s_snd_chStart[ch] = System.currentTimeMillis();
			s_snd_chPlaying[ch] = true;
			Snd_ApplyVolume(ch);
			p.start();
		}
		catch (Throwable t)
		{
			if (p != null && s_snd_player[ch] == p)
				Snd_Stop(ch);
			else if (p != null)
				p.close();
		}
	}

	static void Snd_Event(Player p, String event)
	{
		if (s_snd_player == null)
			return;
		for (int ch = 0; ch < s_snd_player.length; ch++)
		{
			if (s_snd_player[ch] != p)
				continue;
			if (PlayerListener.END_OF_MEDIA.equals(event))
			{
				// a looping sound goes on; a sound played n times ends at its n-th end
				if (s_snd_chLoops[ch] > 0 && --s_snd_chLoops[ch] <= 0)
					s_snd_chPlaying[ch] = false;
			}
			else if (PlayerListener.STOPPED.equals(event) || PlayerListener.CLOSED.equals(event)
					|| PlayerListener.ERROR.equals(event) || PlayerListener.DEVICE_UNAVAILABLE.equals(event))
				s_snd_chPlaying[ch] = false;
		}
	}

	static void Snd_Stop(int ch)
	{
		if (s_snd_player == null || ch < 0 || ch >= s_snd_player.length)
			return;
		Player p = s_snd_player[ch];
		s_snd_player[ch] = null;
		s_snd_chSound[ch] = -1;
		s_snd_chPlaying[ch] = false;
		if (p == null)
			return;
		try
		{
			p.stop();
		}
		catch (Throwable t)
		{
		}
		try
		{
			p.close();
		}
		catch (Throwable t)
		{
		}
	}

	static void Snd_StopAllSounds()
	{
		if (s_snd_player != null)
			for (int i = 0; i < s_snd_player.length; i++)
				Snd_Stop(i);
	}

	static boolean Snd_IsPlaying(int ch)
	{
		return s_snd_player != null && ch >= 0 && ch < s_snd_player.length && s_snd_player[ch] != null && s_snd_chPlaying[ch];
	}

	/** The sound playing on a channel, -1 when the channel is idle. */
	static int Snd_GetCurrentSoundIndex(int ch)
	{
		return Snd_IsPlaying(ch) ? s_snd_chSound[ch] : -1;
	}

	/** Once a frame: frees the channels whose sound ended, and those whose player never got going (media time still 0 after 1 s). */
	static void Snd_Update()
	{
		if (s_snd_player == null)
			return;
		for (int ch = 0; ch < s_snd_player.length; ch++)
		{
			Player p = s_snd_player[ch];
			if (p == null)
				continue;
			boolean dead = !s_snd_chPlaying[ch];
			if (!dead && System.currentTimeMillis() - s_snd_chStart[ch] > 1000)
			{
				try
				{
					dead = p.getMediaTime() == 0;
				}
				catch (Throwable t)
				{
					dead = true;
				}
			}
			if (dead)
				Snd_Stop(ch);
		}
	}

	// ---------------------------------------------------------------- tile layers

	static int s_tl_viewW, s_tl_viewH, s_tl_tileW, s_tl_tileH;
	static final int s_tl_layerCount = GLLibConfig.tileset_maxLayerCount;
	static int[] s_tl_w = new int[s_tl_layerCount], s_tl_h = new int[s_tl_layerCount];
	static int[] s_tl_camX = new int[s_tl_layerCount], s_tl_camY = new int[s_tl_layerCount];
	static char[][] s_tl_map = new char[s_tl_layerCount][];
	static byte[][] s_tl_flags = new byte[s_tl_layerCount][];
	static ASprite[] s_tl_sprite = new ASprite[s_tl_layerCount];
	static boolean[] s_tl_wrapX = new boolean[s_tl_layerCount], s_tl_wrapY = new boolean[s_tl_layerCount];
	// a buffered layer is drawn (opaque) into an off-screen image, redrawn when the camera enters another tile or on Tileset_Refresh
	static boolean[] s_tl_buffered = new boolean[s_tl_layerCount], s_tl_bufValid = new boolean[s_tl_layerCount];
	static Image[] s_tl_buf = new Image[s_tl_layerCount];
	static int[] s_tl_bufTX = new int[s_tl_layerCount], s_tl_bufTY = new int[s_tl_layerCount];

	static void Tileset_Init(int viewW, int viewH, int tileW, int tileH)
	{
		for (int i = 0; i < s_tl_layerCount; i++)
		{
			Tileset_Destroy(i, true);
			s_tl_camX[i] = s_tl_camY[i] = 0;
		}
		s_tl_viewW = viewW;
		s_tl_viewH = viewH;
		s_tl_tileW = tileW;
		s_tl_tileH = tileH;
	}

	/**
	 * buffered: draw the layer through an off-screen buffer (opaque: empty cells are black);
	 * cellBits: 16 (u16 LE cells, 0xFFFF empty) or 8 (u8 cells, 0xFF empty); wrapX/Y != 0 repeats the layer.
	 */
	static void Tileset_LoadLayer(int layer, byte[] hdr, byte[] map, byte[] flags, ASprite sprite, boolean buffered, int cellBits, int wrapX, int wrapY)
	{
		int w = GLLib.Mem_GetShort(hdr, 0), h = GLLib.Mem_GetShort(hdr, 2), n = w * h;
		char[] m = new char[n];
		for (int i = 0; i < n; i++)
		{
			int t = 0xFFFF;
			if (cellBits == 8 && i < map.length)
				t = (map[i] & 0xFF) == 0xFF ? 0xFFFF : map[i] & 0xFF;
			else if (cellBits != 8 && 2 * i + 1 < map.length)
				t = GLLib.Mem_GetShort(map, 2 * i) & 0xFFFF;
			m[i] = (char) t;
		}
		s_tl_w[layer] = w;
		s_tl_h[layer] = h;
		s_tl_map[layer] = m;
		s_tl_flags[layer] = flags;
		s_tl_sprite[layer] = sprite;
		s_tl_buffered[layer] = buffered;
		s_tl_bufValid[layer] = false;
		s_tl_wrapX[layer] = wrapX != 0;
		s_tl_wrapY[layer] = wrapY != 0;
	}

	/** freeBuffer: also release the layer's off-screen buffer (kept otherwise for the next load). */
	static void Tileset_Destroy(int layer, boolean freeBuffer)
	{
		s_tl_map[layer] = null;
		s_tl_flags[layer] = null;
		s_tl_sprite[layer] = null;
		s_tl_w[layer] = s_tl_h[layer] = 0;
		s_tl_bufValid[layer] = false;
		if (freeBuffer)
			s_tl_buf[layer] = null;
	}

	static void Tileset_Refresh(int layer) { s_tl_bufValid[layer] = false; }
	static void Tileset_SetCamera(int layer, int x, int y) { s_tl_camX[layer] = x; s_tl_camY[layer] = y; }
	static int Tileset_GetCameraX(int layer) { return s_tl_camX[layer]; }
	static int Tileset_GetCameraY(int layer) { return s_tl_camY[layer]; }
	static int Tileset_GetLayerWidth(int layer) { return s_tl_w[layer] * s_tl_tileW; }
	static int Tileset_GetLayerHeight(int layer) { return s_tl_h[layer] * s_tl_tileH; }
	static int Tileset_GetLayerTileCountWidth(int layer) { return s_tl_w[layer]; }
	static int Tileset_GetLayerTileCountHeight(int layer) { return s_tl_h[layer]; }

	/** Cell index of tile (tx, ty), wrapped on a repeating layer; -1 outside the layer or when the layer is not loaded. */
	static int Tileset_Cell(int layer, int tx, int ty)
	{
		int w = s_tl_w[layer], h = s_tl_h[layer];
		if (s_tl_map[layer] == null || w <= 0 || h <= 0)
			return -1;
		if (s_tl_wrapX[layer])
			tx = ((tx % w) + w) % w;
		if (s_tl_wrapY[layer])
			ty = ((ty % h) + h) % h;
		return (tx < 0 || ty < 0 || tx >= w || ty >= h) ? -1 : ty * w + tx;
	}

	/** Tile index at (tx, ty); 0xFFFF when empty, outside the layer or the layer is not loaded. */
	static int Tileset_GetTile(int layer, int tx, int ty)
	{
		int c = Tileset_Cell(layer, tx, ty);
		return c < 0 ? 0xFFFF : s_tl_map[layer][c];
	}

	static int Tileset_FloorDiv(int a, int b)
	{
		return a >= 0 ? a / b : -((b - 1 - a) / b);
	}

	/** Draws the layer as seen from its camera, the view's top-left corner at (x, y). */
	static void Tileset_Draw(Graphics g, int x, int y, int layer)
	{
		if (s_tl_map[layer] == null || s_tl_tileW <= 0 || s_tl_tileH <= 0)
			return;
		int cx = s_tl_camX[layer], cy = s_tl_camY[layer];
		if (!s_tl_buffered[layer])
		{
			Tileset_Paint(g, layer, cx, cy, x, y, s_tl_viewW, s_tl_viewH);
			return;
		}
		int tx = Tileset_FloorDiv(cx, s_tl_tileW), ty = Tileset_FloorDiv(cy, s_tl_tileH);
		if (s_tl_buf[layer] == null)
			s_tl_buf[layer] = Image.createImage(((s_tl_viewW + s_tl_tileW - 1) / s_tl_tileW + 1) * s_tl_tileW,
					((s_tl_viewH + s_tl_tileH - 1) / s_tl_tileH + 1) * s_tl_tileH);
		Image buf = s_tl_buf[layer];
		if (!s_tl_bufValid[layer] || tx != s_tl_bufTX[layer] || ty != s_tl_bufTY[layer])
		{
			Graphics bg = buf.getGraphics();
			bg.setColor(0);
			bg.fillRect(0, 0, buf.getWidth(), buf.getHeight());
			Tileset_Paint(bg, layer, tx * s_tl_tileW, ty * s_tl_tileH, 0, 0, buf.getWidth(), buf.getHeight());
			s_tl_bufTX[layer] = tx;
			s_tl_bufTY[layer] = ty;
			s_tl_bufValid[layer] = true;
		}
		g.drawImage(buf, x - (cx - tx * s_tl_tileW), y - (cy - ty * s_tl_tileH), Graphics.TOP | Graphics.LEFT);
	}

	/** Paints the tiles of the w x h area whose world top-left is (wx, wy) at screen (sx, sy). */
	static void Tileset_Paint(Graphics g, int layer, int wx, int wy, int sx, int sy, int w, int h)
	{
		int tw = s_tl_tileW, th = s_tl_tileH;
		int tx0 = Tileset_FloorDiv(wx, tw), ty0 = Tileset_FloorDiv(wy, th);
		int ox = sx - (wx - tx0 * tw), oy = sy - (wy - ty0 * th);
		char[] map = s_tl_map[layer];
		byte[] fl = s_tl_flags[layer];
		ASprite spr = s_tl_sprite[layer];
		for (int py = oy, ty = ty0; py < sy + h; py += th, ty++)
			for (int px = ox, tx = tx0; px < sx + w; px += tw, tx++)
			{
				int c = Tileset_Cell(layer, tx, ty);
				if (c >= 0 && map[c] != 0xFFFF)
					spr.PaintModule(g, map[c], px, py, fl != null && c < fl.length ? fl[c] & (ASprite.FLIP_X | ASprite.FLIP_Y) : 0);
			}
	}
}
