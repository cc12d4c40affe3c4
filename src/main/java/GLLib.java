/*
 * Runs the game on a full-screen canvas. Start launches a thread whose loop, on each unpaused
 * pass, latches queued key events, resets the off-screen Graphics g and calls the subclass's
 * Game_update under s_screenLock, then repaints by copying that image, so paint never shows a
 * half-drawn frame. Key events from the platform threads go into a bounded queue that Key_Latch
 * turns into the down, pressed and released bit masks read by the query methods. Most drawing
 * helpers draw on g, which the loop resets before each update. Packs are read whole and cut into
 * items by the little-endian readers, feeding the sine tables, texts and MIME list; the record
 * store keeps its bytes in one record.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * GLLib: the game's canvas and engine core. It runs the frame loop (timing, keys, a back buffer that
 * keeps its pixels, Game_update), and holds the drawing wrappers on the static Graphics g, fixed point
 * math, little-endian memory helpers, packs, texts and the record store.
 * Pack: u16 count N, (N+1) x u32 offsets from the end of that table. Typed array item: u8 type
 * (0 byte, 1 short, 2 int), u32 count, elements. Text chunk: u16 count, per string u16 length + bytes.
 */
abstract class GLLib extends Canvas implements Runnable
{
	/**
	 * Used only by run, which calls notifyDestroyed on it once the loop ends.
	 */
	static MIDlet s_application;
	static Display s_display;

	// ---------------------------------------------------------------- frame loop

	/** The loop runs while this is >= 0; -1 ends it and then destroys the MIDlet. */
	static int s_game_runState;
	/**
	 * Set by Pause (from hideNotify): the loop keeps timing and sleeping but skips key latching,
	 * the update and the repaint.
	 */
	static boolean s_game_paused;
	/**
	 * Consumed by the next unpaused pass, which clears the keys and raises s_game_interruptNotify
	 * for that one update.
	 */
	static boolean s_game_resumed;
	/**
	 * Milliseconds since the previous pass, sleep included; it is added to
	 * s_game_totalExecutionTime only on unpaused passes.
	 */
	static int s_game_frameDT;
	static long s_game_timeWhenFrameStart;
	static int s_game_currentFrameNB;
	static int s_game_totalExecutionTime;
	/**
	 * True only during the first Game_update after a resume, and cleared right after it.
	 */
	static boolean s_game_interruptNotify;

	static Graphics g;
	static Image s_screenImage;
	static Graphics s_screenGraphics;
	/**
	 * Held by the loop for the whole update and by paint while copying, so a copy never catches
	 * the image mid-update.
	 */
	static final Object s_screenLock = new Object();
	static Thread s_gameThread;

	/**
	 * The back buffer is sized from GLLibConfig, not from the canvas's reported size.
	 */
	GLLib(Object midlet, Object display)
	{
		s_application = (MIDlet) midlet;
		s_display = (Display) display;
		setFullScreenMode(true);
		s_screenImage = Image.createImage(GetScreenWidth(), GetScreenHeight());
		g = s_screenGraphics = s_screenImage.getGraphics();
	}

	abstract void Game_update() throws Exception;

	/** One-time start: shows this canvas and starts the frame loop thread. */
	void Start()
	{
		// A second call does nothing, so at most one loop thread exists.
		if (s_gameThread != null)
			return;
		s_display.setCurrent(this);
		s_gameThread = new Thread(this);
		s_gameThread.start();
	}

	public void run()
	{
		// Sets a baseline so the first frameDT measures the first pass, not the time since the
		// epoch.
		s_game_timeWhenFrameStart = System.currentTimeMillis();
		while (s_game_runState >= 0)
		{
			long now = System.currentTimeMillis();
			s_game_frameDT = (int) (now - s_game_timeWhenFrameStart);
			s_game_timeWhenFrameStart = now;
			if (!s_game_paused)
			{
				s_game_currentFrameNB++;
				s_game_totalExecutionTime += s_game_frameDT;
				if (s_game_resumed)
				{
					s_game_resumed = false;
					s_game_interruptNotify = true;
					// Keys held when the canvas was hidden may never report a release, so all key
					// state starts clear; Resume has already emptied the queue.
					ResetKey();
				}
				// Latched before the update, so Game_update sees this frame's changes.
				Key_Latch();
				synchronized (s_screenLock)
				{
					g = GetScreenGraphics();
					// translate is cumulative, so subtracting the current translation brings the
					// origin back to 0, 0 whatever the last update left.
					g.translate(-g.getTranslateX(), -g.getTranslateY());
					g.setClip(0, 0, GetScreenWidth(), GetScreenHeight());
					try
					{
						Game_update();
					}
					catch (Exception e)
					{
						// A failing update is printed and the loop goes on to the next frame; the
						// synchronized block still releases the lock.
						e.printStackTrace();
					}
				}
				s_game_interruptNotify = false;
				repaint();
				// serviceRepaints waits until the pending paint has run, so the copy happens
				// before the next update starts.
				serviceRepaints();
			}
			// The budget is 1000 / FPSLimiter in integer milliseconds less the time spent; with a
			// limit of 25 (40 ms) a pass that took 15 ms sleeps 25 ms, and one over budget still
			// sleeps 1 ms.
			long wait = 1000 / GLLibConfig.FPSLimiter - (System.currentTimeMillis() - now);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
		// Reached only after Quit sets the state below zero and the current pass ends.
		s_application.notifyDestroyed();
	}

	protected void paint(Graphics sg)
	{
		synchronized (s_screenLock)
		{
			sg.drawImage(s_screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void Pause()
	{
		s_game_paused = true;
	}

	public void Resume()
	{
		// Same lock as Key_Queue and Key_Latch; events queued while hidden are dropped.
		synchronized (s_keyQueue)
		{
			s_keyQueueLen = 0;
		}
		s_game_resumed = true;
		s_game_paused = false;
	}

	protected void hideNotify()
	{
		Pause();
	}

	protected void showNotify()
	{
		Resume();
	}

	/**
	 * The loop ends only after finishing its current pass.
	 */
	static void Quit()
	{
		s_game_runState = -1;
	}

	static void Gc()
	{
		if (GLLibConfig.useSystemGc)
			System.gc();
	}

	static void Dbg(String s)
	{
		System.out.println("DBG: " + s);
	}

	static void Warning(String s)
	{
		System.err.println("WARNING: " + s);
	}

	static void Assert(boolean ok, String s)
	{
		if (ok)
			return;
		System.err.println("ASSERT: " + s);
		// A failed check only prints unless exitOnFailedAssert is set, and then the loop stops
		// after the current pass.
		if (GLLibConfig.exitOnFailedAssert)
			Quit();
	}

	// ---------------------------------------------------------------- keys
	// Game keys: 1 up, 2 down, 3 left, 4 right, 5 fire, 6..15 digits 0..9, 16 '*', 17 '#',
	// 18 left soft key, 19 right soft key.

	static int[] s_keyState = new int[20];
	/**
	 * Bit k stands for game key k; s_keyState[k] counts frames held, 1 on the press frame, rising
	 * while held, 0 when up.
	 */
	static int s_keyDown, s_keyPressed, s_keyReleased;
	static int s_keyLastPressed = -1, s_keyLastReleased = -1;
	/**
	 * Each entry holds the game key in the low byte, with 0x100 added for a release; events past
	 * 64 are dropped.
	 */
	static final int[] s_keyQueue = new int[64];
	static int s_keyQueueLen;
	/**
	 * Maps key codes, as boxed Integers, to game keys and is checked before any default mapping.
	 */
	static final Hashtable s_keyBindings = new Hashtable();

	/** Binds the key of a keypad character to a game key (replacing its default), or unbinds it. */
	void Game_KeySetKeyCode(boolean unbind, char c, int key)
	{
		if (unbind)
			s_keyBindings.remove(new Integer(c));
		else
			s_keyBindings.put(new Integer(c), new Integer(key));
	}

	int Key_GetGameKey(int code)
	{
		// A binding wins, then the configured keycodes, then digits, star and pound, then
		// getGameAction; for KEY_NUM5 with no earlier match the result is 6 + 5 = 11.
		Integer bound = (Integer) s_keyBindings.get(new Integer(code));
		if (bound != null)
			return bound.intValue();
		if (code == GLLibConfig.keycodeUp) return 1;
		if (code == GLLibConfig.keycodeDown) return 2;
		if (code == GLLibConfig.keycodeLeft) return 3;
		if (code == GLLibConfig.keycodeRight) return 4;
		if (code == GLLibConfig.keycodeFire) return 5;
		if (code == GLLibConfig.keycodeLeftSoftkey) return 18;
		if (code == GLLibConfig.keycodeRightSoftkey) return 19;
		if (code >= KEY_NUM0 && code <= KEY_NUM9) return 6 + code - KEY_NUM0;
		if (code == KEY_STAR) return 16;
		if (code == KEY_POUND) return 17;
		// getGameAction throws IllegalArgumentException for a code that is not valid; that case
		// falls through to 0.
		try
		{
			switch (getGameAction(code))
			{
				case UP: return 1;
				case DOWN: return 2;
				case LEFT: return 3;
				case RIGHT: return 4;
				case FIRE: return 5;
			}
		}
		catch (IllegalArgumentException e)
		{
		}
		// 0 means no game key, and Key_Queue drops such events.
		return 0;
	}

	void Key_Queue(int code, int released)
	{
		int k = Key_GetGameKey(code);
		if (k <= 0)
			return;
		synchronized (s_keyQueue)
		{
			if (s_keyQueueLen < s_keyQueue.length)
				s_keyQueue[s_keyQueueLen++] = k | released;
		}
	}

	protected void keyPressed(int code)
	{
		Key_Queue(code, 0);
	}

	protected void keyReleased(int code)
	{
		Key_Queue(code, 0x100);
	}

	/** Applies the queued events once per frame; a key changes at most once per frame. */
	static void Key_Latch()
	{
		// Pressed and released describe this frame only, so they start empty.
		s_keyPressed = s_keyReleased = 0;
		s_keyLastPressed = s_keyLastReleased = -1;
		synchronized (s_keyQueue)
		{
			int changed = 0, n = 0;
			for (; n < s_keyQueueLen; n++)
			{
				// Stops at a key's second event this frame: for press 5 then release 5, the press
				// is applied now and the release stays queued for the next frame, so even a very
				// short tap reads as pressed for one frame.
				int k = s_keyQueue[n] & 0xFF, bit = 1 << k;
				if ((changed & bit) != 0)
					break;
				changed |= bit;
				if ((s_keyQueue[n] & 0x100) == 0)
				{
					// A press of a key already down (such as auto-repeat) and a release of a key
					// already up change nothing.
					if ((s_keyDown & bit) == 0)
					{
						s_keyDown |= bit;
						s_keyPressed |= bit;
						s_keyLastPressed = k;
					}
				}
				else if ((s_keyDown & bit) != 0)
				{
					s_keyDown &= ~bit;
					s_keyReleased |= bit;
					s_keyLastReleased = k;
				}
			}
			// Moves the unprocessed events to the front of the queue.
			System.arraycopy(s_keyQueue, n, s_keyQueue, 0, s_keyQueueLen - n);
			s_keyQueueLen -= n;
		}
		for (int k = 0; k < s_keyState.length; k++)
			s_keyState[k] = ((s_keyPressed >> k) & 1) != 0 ? 1 : ((s_keyDown >> k) & 1) != 0 ? s_keyState[k] + 1 : 0;
	}

	static boolean WasKeyPressed(int k)
	{
		// The masks are 32-bit ints, so k must lie in 1..31; key 0 is never set.
		return k > 0 && k < 32 && ((s_keyPressed >> k) & 1) != 0;
	}

	static boolean WasKeyReleased(int k)
	{
		return k > 0 && k < 32 && ((s_keyReleased >> k) & 1) != 0;
	}

	static boolean IsKeyDown(int k)
	{
		return k > 0 && k < 32 && ((s_keyDown >> k) & 1) != 0;
	}

	static int WasAnyKeyPressed()
	{
		// The last key pressed in queue order this frame, or -1 when none.
		return s_keyLastPressed;
	}

	static int WasAnyKeyReleased()
	{
		return s_keyLastReleased;
	}

	static void ResetKey()
	{
		s_keyDown = s_keyPressed = s_keyReleased = 0;
		s_keyLastPressed = s_keyLastReleased = -1;
		for (int k = 0; k < s_keyState.length; k++)
			s_keyState[k] = 0;
	}

	// ---------------------------------------------------------------- drawing on g

	static int GetScreenWidth()
	{
		return GLLibConfig.screenWidth;
	}

	static int GetScreenHeight()
	{
		return GLLibConfig.screenHeight;
	}

	static Graphics GetScreenGraphics()
	{
		return s_screenGraphics;
	}

	/**
	 * Drops the alpha byte so ARGB colours can be passed.
	 */
	static void SetColor(int c)
	{
		g.setColor(c & 0xFFFFFF);
	}

	static void SetClip(int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	static int GetClipX()
	{
		return g.getClipX();
	}

	static int GetClipY()
	{
		return g.getClipY();
	}

	static int GetClipWidth()
	{
		return g.getClipWidth();
	}

	static int GetClipHeight()
	{
		return g.getClipHeight();
	}

	static void FillRect(int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}

	static void DrawRect(int x, int y, int w, int h)
	{
		g.drawRect(x, y, w, h);
	}

	static void DrawLine(int x0, int y0, int x1, int y1)
	{
		g.drawLine(x0, y0, x1, y1);
	}

	static void DrawArc(int x, int y, int w, int h, int start, int arc)
	{
		g.drawArc(x, y, w, h, start, arc);
	}

	static void FillArc(int x, int y, int w, int h, int start, int arc)
	{
		g.fillArc(x, y, w, h, start, arc);
	}

	static void FillTriangle(int x0, int y0, int x1, int y1, int x2, int y2)
	{
		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	static void DrawImage(Image img, int x, int y, int anchor)
	{
		g.drawImage(img, x, y, anchor);
	}

	static void DrawString(String s, int x, int y, int anchor)
	{
		g.drawString(s, x, y, anchor);
	}

	/** Drawn as an RGB image so that clip, translation and alpha blending apply on every host. */
	static void DrawRGB(Graphics gr, int[] data, int off, int scan, int x, int y, int w, int h, boolean alpha)
	{
		if (w <= 0 || h <= 0)
			return;
		int[] px = data;
		// createRGBImage takes no offset or scan, so other layouts are copied row by row into a
		// compact array; with off 10, scan 100, w 20, row r comes from 10 + 100r.
		if (off != 0 || scan != w)
		{
			px = new int[w * h];
			for (int r = 0; r < h; r++)
				System.arraycopy(data, off + r * scan, px, r * w, w);
		}
		gr.drawImage(Image.createRGBImage(px, w, h, alpha), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** A gradient from c1 to c2; c1 is at the edge named by dir (TOP, BOTTOM, LEFT or RIGHT). */
	static void DrawGradientRect(int x, int y, int w, int h, int c1, int c2, int dir)
	{
		// Vertical (line per row) unless LEFT or RIGHT is given; BOTTOM or RIGHT puts c1 at the
		// far end.
		boolean vertical = (dir & (Graphics.LEFT | Graphics.RIGHT)) == 0;
		boolean fromEnd = (dir & (Graphics.BOTTOM | Graphics.RIGHT)) != 0;
		int n = vertical ? h : w;
		int old = g.getColor();
		for (int i = 0; i < n; i++)
		{
			int t = n > 1 ? (fromEnd ? n - 1 - i : i) * 256 / (n - 1) : 0, c = 0;
			for (int s = 0; s < 24; s += 8)
			{
				int a = (c1 >> s) & 0xFF, b = (c2 >> s) & 0xFF;
				c |= (a + (b - a) * t / 256) << s;
			}
			g.setColor(c);
			if (vertical)
				g.drawLine(x, y + i, x + w - 1, y + i);
			else
				g.drawLine(x + i, y, x + i, y + h - 1);
		}
		g.setColor(old);
	}

	static int s_alphaRectColor;
	static Image s_alphaRectImage;
	static int s_alphaRectImageColor;

	static void AlphaRect_SetColor(int argb)
	{
		s_alphaRectColor = argb;
	}

	/** Fills the rectangle with the translucent AlphaRect colour, in strips of alphaRectBufferSize rows. */
	static void AlphaRect_Draw(Graphics gr, int x, int y, int w, int h)
	{
		// A colour with alpha 0 would draw nothing, so it returns early.
		if (w <= 0 || h <= 0 || (s_alphaRectColor >>> 24) == 0)
			return;
		int rows = GLLibConfig.alphaRectBufferSize;
		Image img = s_alphaRectImage;
		// The strip image is cached and rebuilt only when the width or colour changes; its height
		// is always alphaRectBufferSize rows.
		if (img == null || img.getWidth() != w || s_alphaRectImageColor != s_alphaRectColor)
		{
			int[] px = new int[w * rows];
			for (int i = px.length - 1; i >= 0; i--)
				px[i] = s_alphaRectColor;
			s_alphaRectImage = img = Image.createRGBImage(px, w, rows, true);
			s_alphaRectImageColor = s_alphaRectColor;
		}
		int cx = gr.getClipX(), cy = gr.getClipY(), cw = gr.getClipWidth(), ch = gr.getClipHeight();
		// clipRect intersects with the current clip, so the last strip is cut at h: with h 25 and
		// 10-row strips, strips go at 0, 10 and 20, the last showing 5 rows; the old clip is
		// restored after.
		gr.clipRect(x, y, w, h);
		for (int r = 0; r < h; r += rows)
			gr.drawImage(img, x, y + r, Graphics.TOP | Graphics.LEFT);
		gr.setClip(cx, cy, cw, ch);
	}

	static int s_PFX_enabled;

	static void PFX_DisableEffect(int effect)
	{
		s_PFX_enabled &= ~(1 << effect);
	}

	// ---------------------------------------------------------------- math (fixed point, 256 angle units per turn)

	static int Math_Angle360 = 1 << GLLibConfig.math_angleFixedPointBase;
	/**
	 * PI in fixed point, rounded to the nearest unit.
	 */
	static int Math_FixedPoint_PI = (int) (Math.PI * (1 << GLLibConfig.math_fixedPointBase) + 0.5);
	static short[] s_math_sinTable, s_math_cosTable;
	static java.util.Random s_math_random = new java.util.Random();
	static int s_Math_intersectX, s_Math_intersectY;
	static int[][] s_Math_intersectPoints = new int[2][2];
	static int s_math_bezierX, s_math_bezierY;

	/**
	 * Both items must be short arrays (type 1), or the casts throw.
	 */
	static void Math_Init(String pack, int sinItem, int cosItem)
	{
		byte[] p = Pack_Load(pack);
		s_math_sinTable = (short[]) Pack_Array(Pack_Item(p, sinItem));
		s_math_cosTable = (short[]) Pack_Array(Pack_Item(p, cosItem));
	}

	static int Math_Sin(int a)
	{
		// Masking wraps any angle, negatives included, into 0..255, so -1 reads entry 255; the
		// table needs at least 256 entries.
		return s_math_sinTable[a & 255];
	}

	static int Math_Cos(int a)
	{
		return s_math_cosTable[a & 255];
	}

	static int Math_IntToFixedPoint(int i)
	{
		return i << GLLibConfig.math_fixedPointBase;
	}

	static int Math_FixedPointToInt(int f)
	{
		return f >> GLLibConfig.math_fixedPointBase;
	}

	static int Math_FixedPoint_Round(int f)
	{
		int b = GLLibConfig.math_fixedPointBase;
		// Adds half a unit before truncating; with base 8, 384 (1.5) becomes 512 and 383 becomes
		// 256. The result stays in fixed point.
		return ((f + (1 << (b - 1))) >> b) << b;
	}

	static int Math_DegreeToFixedPointAngle(int deg)
	{
		return deg * Math_Angle360 / 360;
	}

	static int Math_Abs(int a)
	{
		return a < 0 ? -a : a;
	}

	static int Math_Min(int a, int b)
	{
		return a < b ? a : b;
	}

	static int Math_Max(int a, int b)
	{
		return a > b ? a : b;
	}

	/** A random int in [min, max). */
	static int Math_Rand(int min, int max)
	{
		// The shift makes nextInt non-negative before the modulo; (3, 7) gives 3..6, and max <=
		// min returns min.
		return max <= min ? min : min + (s_math_random.nextInt() >>> 1) % (max - min);
	}

	/** Rectangles as corners (x0, y0, x1, y1). */
	static boolean Math_RectIntersect(int ax0, int ay0, int ax1, int ay1, int bx0, int by0, int bx1, int by1)
	{
		// Strict comparisons, so rectangles that only share an edge do not intersect.
		return ax0 < bx1 && bx0 < ax1 && ay0 < by1 && by0 < ay1;
	}

	/** 1 when segments A and B cross (point in s_Math_intersectX/Y), 0 when not, 2 when parallel. */
	static int Math_SegmentIntersect(int ax0, int ay0, int ax1, int ay1, int bx0, int by0, int bx1, int by1)
	{
		// Longs keep the cross products from overflowing int.
		long adx = ax1 - ax0, ady = ay1 - ay0, bdx = bx1 - bx0, bdy = by1 - by0;
		long den = adx * bdy - ady * bdx;
		if (den == 0)
			return 2;
		// ta / den and tb / den are the positions along A and B; flipping signs keeps den positive
		// so both compare to 0..den, endpoints included. Collinear segments also give 2.
		long ta = (bx0 - ax0) * bdy - (by0 - ay0) * bdx;
		long tb = (bx0 - ax0) * ady - (by0 - ay0) * adx;
		if (den < 0)
		{
			den = -den;
			ta = -ta;
			tb = -tb;
		}
		if (ta < 0 || ta > den || tb < 0 || tb > den)
			return 0;
		// Integer division truncates the point toward zero.
		s_Math_intersectX = (int) (ax0 + adx * ta / den);
		s_Math_intersectY = (int) (ay0 + ady * ta / den);
		return 1;
	}

	/** Points where the line through (x0,y0)-(x1,y1) meets the border of rectangle (rx,ry,rw,rh); returns 0..2. */
	static int Math_FixedPoint_LineRectangleIntersect(int x0, int y0, int x1, int y1, int rx, int ry, int rw, int rh)
	{
		// Uses the whole line through both points, testing the left, right, top and bottom edges
		// in that order; points go to s_Math_intersectPoints.
		long dx = x1 - x0, dy = y1 - y0;
		int n = 0;
		for (int e = 0; e < 4 && n < 2; e++)
		{
			int px, py;
			if (e < 2)
			{
				if (dx == 0)
					continue;
				px = e == 0 ? rx : rx + rw;
				py = (int) (y0 + (px - x0) * dy / dx);
				if (py < ry || py > ry + rh)
					continue;
			}
			else
			{
				if (dy == 0)
					continue;
				py = e == 2 ? ry : ry + rh;
				px = (int) (x0 + (py - y0) * dx / dy);
				if (px < rx || px > rx + rw)
					continue;
			}
			// A line through a corner meets two edges at the same point, which counts once.
			if (n == 1 && s_Math_intersectPoints[0][0] == px && s_Math_intersectPoints[0][1] == py)
				continue;
			s_Math_intersectPoints[n][0] = px;
			s_Math_intersectPoints[n][1] = py;
			n++;
		}
		return n;
	}

	/** Quadratic Bezier point at fixed point t (0..1) into s_math_bezierX/Y. */
	static void Math_Bezier2D(int x1, int y1, int x2, int y2, int x3, int y3, int t)
	{
		// t is fixed point with one = 1 << base, and the sum is divided by one squared; at t = one
		// / 2 the weights are 1/4, 1/2 and 1/4.
		int one = Math_IntToFixedPoint(1), u = one - t;
		long d = (long) one * one;
		s_math_bezierX = (int) (((long) u * u * x1 + 2L * u * t * x2 + (long) t * t * x3) / d);
		s_math_bezierY = (int) (((long) u * u * y1 + 2L * u * t * y2 + (long) t * t * y3) / d);
	}

	// ---------------------------------------------------------------- memory (little-endian)

	static short Mem_GetShort(byte[] b, int off)
	{
		// The high byte is not masked, so the result is signed; callers mask with 0xFFFF for
		// unsigned counts.
		return (short) ((b[off] & 0xFF) | (b[off + 1] << 8));
	}

	static int Mem_GetInt(byte[] b, int off)
	{
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | (b[off + 3] << 24);
	}

	static void Mem_SetShort(byte[] b, int off, short v)
	{
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	static void Mem_SetInt(byte[] b, int off, int v)
	{
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	static void Mem_ArrayCopy(Object src, int srcOff, Object dst, int dstOff, int len)
	{
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	// ---------------------------------------------------------------- packs

	static byte[] s_pack;
	/** The MIME types of the sound pack, one per line of item 0 of the MIME pack. */
	static String[] s_pack_MIMEList;

	static byte[] Pack_Load(String name)
	{
		try
		{
			InputStream in = GLLib.class.getResourceAsStream(name);
			if (in == null)
				throw new RuntimeException("Pack not found: " + name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException("Pack unreadable: " + name);
		}
	}

	static byte[] Pack_Item(byte[] p, int i)
	{
		// With N = 3 the offset table spans bytes 2..17 and data starts at 18; item 1 runs from
		// the offset at byte 6 to the offset at byte 10. Each call copies the item into a new
		// array.
		int n = Mem_GetShort(p, 0) & 0xFFFF;
		if (i < 0 || i >= n)
			throw new ArrayIndexOutOfBoundsException("Pack item " + i + " of " + n);
		int base = 2 + 4 * (n + 1), from = Mem_GetInt(p, 2 + 4 * i), to = Mem_GetInt(p, 6 + 4 * i);
		byte[] d = new byte[to - from];
		System.arraycopy(p, base + from, d, 0, d.length);
		return d;
	}

	static Object Pack_Array(byte[] d)
	{
		// Any type other than 0 or 1 is read as ints; elements start at byte 5.
		int type = d[0], n = Mem_GetInt(d, 1);
		if (type == 0)
		{
			byte[] a = new byte[n];
			System.arraycopy(d, 5, a, 0, n);
			return a;
		}
		if (type == 1)
		{
			short[] a = new short[n];
			for (int i = 0; i < n; i++)
				a[i] = Mem_GetShort(d, 5 + 2 * i);
			return a;
		}
		int[] a = new int[n];
		for (int i = 0; i < n; i++)
			a[i] = Mem_GetInt(d, 5 + 4 * i);
		return a;
	}

	static void Pack_Open(String name)
	{
		s_pack = Pack_Load(name);
	}

	static void Pack_Close()
	{
		s_pack = null;
	}

	static int GetNBData()
	{
		return Mem_GetShort(s_pack, 0) & 0xFFFF;
	}

	static byte[] Pack_ReadData(int i)
	{
		return Pack_Item(s_pack, i);
	}

	static Object Pack_ReadArray(int i)
	{
		return Pack_Array(Pack_Item(s_pack, i));
	}

	static void Pack_LoadMIME(String name)
	{
		// Lines are trimmed, which also drops a '\r'; a final newline adds no empty entry, but
		// blank lines in between stay as empty strings.
		String s = Text_Decode(Pack_Item(Pack_Load(name), 0), 0, -1, "UTF-8");
		java.util.Vector v = new java.util.Vector();
		for (int a = 0, b; a < s.length(); a = b + 1)
		{
			b = s.indexOf('\n', a);
			if (b < 0)
				b = s.length();
			v.addElement(s.substring(a, b).trim());
		}
		s_pack_MIMEList = new String[v.size()];
		v.copyInto(s_pack_MIMEList);
	}

	// ---------------------------------------------------------------- texts

	static String s_text_encoding = "UTF-8";
	static String[] s_text;
	static final String[] TEXT_LANGUAGES = { "EN" };

	static String Text_Decode(byte[] b, int off, int len, String enc)
	{
		try
		{
			// A negative len means to the end of the array; an unsupported encoding falls back to
			// the platform default.
			return new String(b, off, len < 0 ? b.length - off : len, enc);
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return new String(b, off, len < 0 ? b.length - off : len);
		}
	}

	static void Text_SetEncoding(String enc)
	{
		s_text_encoding = enc;
	}

	static void Text_LoadTextFromPack(String pack, int chunk)
	{
		// Decoded with the current s_text_encoding, so Text_SetEncoding must come first; the new
		// strings replace any loaded ones.
		byte[] d = Pack_Item(Pack_Load(pack), chunk);
		String[] t = new String[Mem_GetShort(d, 0) & 0xFFFF];
		for (int i = 0, p = 2; i < t.length; i++)
		{
			int len = Mem_GetShort(d, p) & 0xFFFF;
			t[i] = Text_Decode(d, p + 2, len, s_text_encoding);
			p += 2 + len;
		}
		s_text = t;
	}

	static void Text_FreeAll()
	{
		s_text = null;
	}

	static String Text_GetString(int id)
	{
		// No texts loaded or an out-of-range id yields an empty string.
		return s_text == null || id < 0 || id >= s_text.length ? "" : s_text[id];
	}

	static String Text_GetLanguageAsString(int lang)
	{
		return TEXT_LANGUAGES[lang >= 0 && lang < TEXT_LANGUAGES.length ? lang : 0];
	}

	// ---------------------------------------------------------------- record store (record 1 holds the bytes)

	static byte[] Rms_Read(String name)
	{
		try
		{
			// Opened without creating, so a missing store throws and yields null, as does any
			// other failure.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try
			{
				return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static void Rms_Write(String name, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try
			{
				// The first write to an empty store adds a record; later writes overwrite record
				// 1.
				if (rs.getNumRecords() == 0)
					rs.addRecord(data, 0, data.length);
				else
					rs.setRecord(1, data, 0, data.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			// A failed write only logs a warning; the caller is not told.
			Warning("Rms_Write " + name + ": " + e);
		}
	}
}
