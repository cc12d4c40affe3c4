package unnamed;

// Sizes derived from g.base.
interface Metrics {
	static final int half = g.base >> 1;
	/**
	 * For base 100, half is 50 and rest is 40.
	 */
	static final int rest = g.base - half - 10;
}
