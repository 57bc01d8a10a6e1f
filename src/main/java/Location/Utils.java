/*
 * Holds the coordinate-type strings used for the Baidu location client option, plus a float table.
 */
package Location;

public class Utils {

	public final static String CoorType_BD09LL = "bd09ll";
	public final static String CoorType_BD09MC = "bd09";
	public final static String CoorType_GCJ02 = "gcj02";

	public static float[] EARTH_WEIGHT = new float[] { 0.1f, 0.2f, 0.4f, 0.6f,
			0.8f };
}
