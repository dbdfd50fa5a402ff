// Written by hand in the form Finalizer generates: the asset IDs that
// modules/variax/device/coefeng/data/definitions.xml names, laid out as type<<24 | family<<16 | index.

package cmn.l6java.L6SP;
/**
 * Holds Variax asset IDs as int constants: every body ID has type 0x03 and family 0x10, and every
 * pickup ID has type 0x03 and family 0x11, so 0x03110007 splits into type 3, family 0x11, index 7.
 */
public class L6AssetDefs_const {
	/**
	 * Body indices have gaps (1, 3, 4, 0x0d and so on), so these IDs cannot be walked by counting.
	 */
	public static final int VX_BODY_TELE = 0x03100001;
	public static final int VX_BODY_STRAT = 0x03100003;
	public static final int VX_BODY_LESTER = 0x03100004;
	public static final int VX_BODY_RIC12 = 0x0310000d;
	public static final int VX_BODY_ES335 = 0x0310000e;
	public static final int VX_BODY_MARTIND28 = 0x03100012;
	public static final int VX_BODY_SITAR = 0x03100018;
	public static final int VX_BODY_BANJO = 0x0310001a;
	public static final int VX_PICKUP_TELENECK = 0x03110000;
	public static final int VX_PICKUP_TELEBRIDGE = 0x03110001;
	public static final int VX_PICKUP_STRAT_NECK = 0x03110002;
	public static final int VX_PICKUP_STRAT_MIDDLE = 0x03110003;
	public static final int VX_PICKUP_STRAT_BRIDGE = 0x03110004;
	public static final int VX_PICKUP_BLACKP90 = 0x03110007;
	/**
	 * These two pickups use indices 0x8000 and 0x8001, far above the other pickup indices.
	 */
	public static final int VX_PICKUP_CHROMEPAF_NECK = 0x03118000;
	public static final int VX_PICKUP_CHROMEPAF_BRIDGE = 0x03118001;
}
