/** Constants that GameCanvas and Sprite read through Collidable: the player's life pips. */
interface Collidable {
	/** Starting and largest life pips (Sprite.stats[3]) for difficulty 0, 1, 2. */
	byte[] difficultyCaps = { 5, 4, 3 };
	/** Pip slots of the HUD, read at [0]: the largest cap (GameCanvas's pip drawing: "2 of 5"). */
	byte[] hudSlots = difficultyCaps;
}
