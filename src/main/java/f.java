interface f {
	/**
	 * Shifting right by one halves g.cO, so 240 gives 120.
	 */
	static final int CENTER_X = g.cO >> 1;
	// distance from the center to 10 pixels before the far edge
	static final int CENTER_TO_EDGE = g.cO - f.CENTER_X - 10;
	static final int BOTTOM_Y = g.cP - 20;
}
