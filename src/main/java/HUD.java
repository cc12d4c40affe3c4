/**
 * Enemy HP bar sizes are fixed once at interface initialization: the width is half of
 * GLLib.GetScreenWidth(), and x leaves 10 at the right.
 */
interface HUD
{

	static final int ENEMY_HP_BAR_W 		= GLLib.GetScreenWidth()>>1;
	static final int ENEMY_HP_BAR_X 		= GLLib.GetScreenWidth()-ENEMY_HP_BAR_W-10;
}
