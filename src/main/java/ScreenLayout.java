interface ScreenLayout {
	/**
	 * Shifting right by one halves GLLib.GetScreenWidth(), so 240 gives 120.
	 */
	static final int CENTER_X = GLLib.GetScreenWidth() >> 1;
	// distance from the center to 10 pixels before the far edge
	static final int CENTER_TO_EDGE = GLLib.GetScreenWidth() - ScreenLayout.CENTER_X - 10;
	static final int BOTTOM_Y = GLLib.GetScreenHeight() - 20;
}
