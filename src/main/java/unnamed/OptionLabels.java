/*
 * Holds fixed German label arrays for option choices. The arrays are public and mutable and handed
 * out by reference, so writing into one changes it for every reader.
 */
package unnamed;

/**
 * Labels for option values.
 */

public final class OptionLabels
{
	/*
	 * available option value labels.
	 */
	public static final String[] onOff = new String[] { "Ein", "Aus" };
	public static final String[] autoBluetooth = new String[] { "Automatisch", "Bluetooth" };
	public static final String[] autoBluetoothHge = new String[] { "Automatisch", "Bluetooth", "HGE-100" };
	/**
	 * Six entries: "Aus" first, then 20% steps up to 100%.
	 */
	public static final String[] percentLevels = new String[] { "Aus", "20%","40%","60%","80%", "100%" };
	public static final String[] reloadModes = new String[] { "Nie", "Wenn kein Track", "Immer" };
	public static final String[] thicknessLevels = new String[] { "Normal", "Dick", "Sehr dick" };
	/**
	 * Five entries, ending with "Kompass".
	 */
	public static final String[] sensitivityLevels = new String[] { "Aus", "Sensibel", "Träge", "Sehr träge", "Kompass" };
	/**
	 * Five entries; the two blinking variants follow the plain "Richtung" and "Kompass".
	 */
	public static final String[] directionModes = new String[] { "Aus", "Richtung", "Kompass", "Richtung(blinkend)", "Kompass(blinkend)"};
	public static final String[] directionCount = new String[] { "Aus", "Zwei Richtungen", "Vier Richtungen"};
	public static final String[] blinkModes = new String[] { "Aus", "Ein", "Blinkend" };
	/**
	 * Besides "Aus" and "Nur vom Track", three fixed distances: 10, 20 and 50 km.
	 */
	public static final String[] distanceLimits = new String[] { "Aus", "Nur vom Track", "10km", "20km", "50km" };

	static
	{
		// unused labels
		String[] trackPoints = new String[] { "Aus", "Navi-Punkte", "Immer" };
		String[] distanceSteps = new String[] { "10m", "50m", "100m", "500m", "1km" };
		String[] intervalTimes = new String[] { "Aus", "5s", "10s", "30s", "60s" };
	}
}
