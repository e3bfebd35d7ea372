/*
 * Fixed German labels and matching values for a search form, plus activity tables. Each value
 * array lines up by index with its label array, so a selected index reads the value at the same
 * position. The activity tables hold labels in row 0 and icon file names in row 1, and the two
 * getters read one row each by index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SearchOptions {

	public static final String[] ORIGIN_LABELS = { "Aktuelle Karten-Position",
		"Aktuelle GPS-Position",
		"Tourenname",
		"Ortsname" };

	/**
	 * The same labels without the last one, the place-name origin.
	 */
	public static final String[] ORIGIN_OPTIONS = { ORIGIN_LABELS[0],
		ORIGIN_LABELS[1],
		ORIGIN_LABELS[2] };

	public static final String[] DIFFICULTY_LABELS = { "egal", "leicht",
		"mittel", "schwer" };

	/**
	 * Index 0, labelled egal, stands for any difficulty.
	 */
	public static final int[] DIFFICULTY_VALUES = { 0, 1, 2, 3 };

	public static final String[] DISTANCE_LABELS = { "egal", "5 km", "20 km",
		"50 km", "100 km" };

	/**
	 * Kilometre values by index of DISTANCE_LABELS, for example index 2 gives 20 for the 20 km
	 * label.
	 */
	public static final int[] DISTANCE_VALUES = { 0, 5, 20, 50, 100 };

	public static final String[] DURATION_LABELS = { "egal", "bis 1h", "bis 2h",
		"bis 4h", "mehr als 4h" };

	/**
	 * Hours by index; the last label, more than 4h, maps to 1000.
	 */
	public static final int[] DURATION_VALUES = { 0, 1, 2, 4, 1000 };

	public static final String[] SORT_LABELS = { "egal", "Name",
			"Schwierigkeit", "Höhenmeter", "Erlebniswert" };

	/**
	 * getActivityIcon
	 * 
	 * @param i
	 * @return Image
	 */
	public final static Image getActivityIcon (int i)
	{
		// Row 1 holds icon file names, so i selects a file to load; a negative index gives null.
		return i >= 0 ? IconLoader.loadIconNoScale(ALL_ACTIVITIES[1][i]) : (Image) null;
	}

	/**
	 * The basic activitiy info as [0]=Labels, [1]=ImageFile
	 */
	public static final String[][] BASIC_ACTIVITIES = new String[][] {
		new String[] { "Wandern", "Mountainbiken", "Radfahren", "Skitouren" },
		new String[] { "wandern.png", "mtb.png", "rad.png", "ski.png" } };

	/**
	 * All known activities as [0]=Labels, [1]=ImageFile
	 */
	public static final String[][] ALL_ACTIVITIES = new String[][] {
		new String[] { "Wandern", "Mountainbiken", "Radfahren", "Skitouren",
			"Nordic Walking", "Reiten", "Rodeln", "Schneeschuh", "Snowboard",
			"Klettern", "Klettersteig" },
		new String[] { "wandern.png", "mtb.png", "rad.png", "ski.png",
				"walking.png", "reiten.png", "rodeln.png", "sschuh.png",
				"board.png", "klettern.png", "klettersteig.png" } };

	/**
	 * Flags for activities
	 */
	public static final int[] ACTIVITY_FLAGS = new int[] { 0x01, 0x02, 0x04,
		0x08, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x7EC };;

	/**
	 * getActivityName
	 * 
	 * @param i
	 * @return String
	 */
	public final static String getActivityName (int i)
	{
		// Row 0 holds the labels; a negative index gives an empty string.
		return i >= 0 ? ALL_ACTIVITIES[0][i] : "";
	}

}
