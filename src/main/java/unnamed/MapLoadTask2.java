/*
 * Runnable scheduled by tryStartPreload. With autoLoad it asks whether to preload all zoom levels;
 * otherwise it starts MapPreloader at once. Either way it clears the started flag.
 */
package unnamed;

final class MapLoadTask2 implements Runnable {
	private final boolean autoLoad;
	private final MapAtlas mapSet;
	private final Track tour;

	MapLoadTask2(boolean autoLoad, MapAtlas mapSet, Track tour) {
		this.autoLoad = autoLoad;
		this.mapSet = mapSet;
		this.tour = tour;
	}

	public final void run() {
		if (this.autoLoad) {
			Dialogs.showYesNo("Laden",
					"Alle Zoomstufen f\u00fcr die ge\u00f6ffnente Tour vorladen?",
					new MapLoadPromptListener(this));
		} else {
			TaskExecutor.execute(new MapPreloader(this.mapSet, this.tour), 124);
		}

		MapPreloader.resetPreloadFlag(false);
	}

	static MapAtlas getMapSet(MapLoadTask2 task) {
		return task.mapSet;
	}

	static Track getTour(MapLoadTask2 task) {
		return task.tour;
	}
}
