/**
 * Holds one constant, 100 passed through GLLib.Math_IntToFixedPoint, computed once when the
 * interface is initialized.
 */
interface PLAYER
{
	static final int PLAYER_MG_SHOOT_DISTANT 				= GLLib.Math_IntToFixedPoint(100);

}
