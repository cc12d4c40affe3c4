/** Constants that GameCanvas and Sprite read through Animated: enemy health by difficulty. */
interface Animated {
	/** Base health for difficulty 0, 1, 2: type 3 gets twice it, type 2 it less 50, type 9 it. */
	int[] levelHealthPool = { 100, 150, 200 };
	/** Full scale of the health bars, measured by the same rules, so a fresh enemy's bar is full. */
	int[] levelHealth = levelHealthPool;
}
