package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Ticker;

/**
 * Form that lists the maps of a document together with the elevation data
 * and downloads the tiles of the selected maps for the rectangle given by two points.
 * The download runs in its own thread after the load command is chosen.
 */
public abstract class DownloadForm extends Form implements Runnable, CommandListener, ItemStateListener {

	private static final Command loadCommand = new Command("Laden", Command.SCREEN, 3);
	private static final Command cancelCommand = new Command("Abbrechen", Command.CANCEL, 2);

	private ChoiceGroup[] choiceGroups;
	private Gauge[] gauges;
	private Coordinate[] points;	// The corner points of the download area
	private MapEntry[] entries;
	private int count;			// Maps to be managed
	private boolean cancelled;	// User has cancelled the form


	/**
	 * Called when the form is done.
	 */
	public abstract void finish();


	/**
 	 * Init dialog.
 	 * @param points	The point pair that defines the tile rectangle
	 * @param document	The map document with the maps to download
 	 */
	public DownloadForm(Coordinate[] points, MapAtlas document) {
		super("Karten Download");

		this.setTicker(null);
		
		this.addCommand(loadCommand);
		this.addCommand(cancelCommand);
		
		this.setCommandListener(this);
		this.setItemStateListener(this);

		this.points = points;
		this.entries = document.getMaps();
		// Only documents with flag bit 4 set contribute their maps; otherwise count starts at 0
		// and at most the prepended entry is managed.
		this.count = (document.flags & 4) == 0 ? 0 : this.entries.length;

		// Put the first map of the documents of type 131 in front of the list
		try {
			MapDescriptorBase[] buffer;
			MapEntry[] array0;
			if (((buffer = MapAtlas.loadAll(131, null)) != null) && (buffer.length > 0) && ((array0 = ((MapAtlas) buffer[0]).getMaps()) != null) && (array0.length > 0)) {
				// Prepending shifts every entry up by one, and the count increment keeps the new
				// entries[0] inside the managed range.
				MapEntry[] array1 = new MapEntry[this.entries.length + 1];
				System.arraycopy(this.entries, 0, array1, 1, this.entries.length);
				(this.entries = array1)[0] = array0[0];
				this.count++;
			}
		} catch (Exception ex) {
			// If loading fails, the list stays as built from the document.
			ex.printStackTrace();
		}

		if (this.count > 0) {
			this.choiceGroups = new ChoiceGroup[this.count];
			this.gauges = new Gauge[this.count];

			int i;
			// Rows run in reverse entry order: row i shows entries[count - 1 - i]. With count 3,
			// the rows show entries[2], entries[1], then entries[0] labelled as elevation data
			// instead of by its type.
			for (i = 0; i < this.count - 1; i++) {
				int index = this.count - i - 1;
				choiceGroups[i] = new ChoiceGroup("", Choice.MULTIPLE);
				choiceGroups[i].append(entries[index].type, null);
				gauges[i] = new Gauge("", false, 100, 0);
				this.append(choiceGroups[i]);
				this.append(gauges[i]);
			}

			choiceGroups[i] = new ChoiceGroup("", Choice.MULTIPLE);
			choiceGroups[i].append("Höhendaten", null);
			gauges[i] = new Gauge("", false, 100, 0);
			this.append(choiceGroups[i]);
			this.append(gauges[i]);

			// A delta of 0 selects the default per-tile byte estimate.
			updateSizeLabels(0);	// Download size ChoiceGroups
		}
	}


	private void updateSizeLabels(int delta) {
		for (int i = 0; i < this.count; i++) {
			int index = this.count - i - 1;
			MapDescriptor projection = this.entries[index].projection;

			int[] pixel1 = projection.toXyPoint2(this.points[0]);
			int[] pixel2 = projection.toXyPoint2(this.points[1]);
			float dX = MathUtil.abs(pixel1[0] - pixel2[0]);
			float dY = MathUtil.abs(pixel1[1] - pixel2[1]);

			int tileSize = projection.getMapInfo().tiledWidth; // in pixels
			// Once replaced, the default is kept for the later rows, so it comes from the first
			// row's tile size.
			if (delta <= 0) delta = tileSize * tileSize / 2;

			// Example: dX 1000, dY 600 and tileSize 256 give 600000 / 65536 = 9.16, so 10 tiles;
			// with delta 32768 that is 10 / 1e6 * 32768 = 0.33 MB.
			double tileCount = Math.ceil(dX * dY / (tileSize * tileSize));
			double approxByteCount = tileCount / 1e6 * delta;
			// Below 0.1 the text is "0", which has no dot; indexOf then returns -1 and
			// substring(0, 1) keeps "0". Otherwise one decimal is kept, e.g. "0.32768" becomes
			// "0.3".
			String approxByteCountString = approxByteCount >= 0.1f ? "" + approxByteCount : "0";
			gauges[i].setMaxValue((int) tileCount);

			this.choiceGroups[i].setLabel("Datengrösse ca. " + approxByteCountString.substring(0, approxByteCountString.indexOf(".") + 2) + "MB");
			// Every map row starts selected.
			this.choiceGroups[i].setSelectedIndex(0, true);
		}
	}


	/**
	 * Not used.
	 */
	public void itemStateChanged(Item item) {
		return;
	}


	/**
	 * Download all maps.
	 * Loop over all tiles of the selected maps in the list of maps to be loaded.
	 */
	public void run() {
		Exception ex = null;

		try {
			// Loop over all maps from end to begin
			for (int i = 0; i < this.count; i++) {
				// Same reversed mapping as in the constructor, so row i and its entry match.
				int index = this.count - i - 1;
				MapDescriptor projection = this.entries[index].projection;
				String directory = PathUtil.ensureTrailingSlash(FileTask.getParent(projection.getMapFileName()));

				int[] min = projection.toXyPoint2(this.points[0]);
				int[] max = projection.toXyPoint2(this.points[1]);
				int tileSize = projection.getMapInfo().tiledWidth; // in pixels
				// Corner pixels become tile indices by integer division. The swaps below make both
				// loops ascend whichever corner comes first.
				int xMin = min[0] / tileSize;
				int yMin = min[1] / tileSize;
				int xMax = max[0] / tileSize;
				int yMax = max[1] / tileSize;
				if (xMin > xMax) {int z = xMin; xMin = xMax; xMax = z;}
				if (yMin > yMax) {int z = yMin; yMin = yMax; yMax = z;}

				boolean stop = false;
				int j = 0;
				int loadFailCount = 0;
				for (int x = xMin; x <= xMax; x++) {
					// The checkbox and the cancel flag are checked again before each tile.
					// Unchecking a row stops that map, and the loop moves on to the next one.
					for (int y = yMin; y <= yMax && !(stop = this.choiceGroups[i].isSelected(0) == false || this.cancelled); y++) {

						this.gauges[i].setValue(++j);
						String name = projection.getMapInfo().getTileUrl(x, y);
						String tileUrl = projection.getMapInfo().getTileUrl(directory, x, y);

						// Tiles that already exist are skipped.
						if (FileTask.exists3(tileUrl) == false) {
							try {
								if (name != null) {
									ContentManager.getInstance().loadFileFrom(tileUrl, name, 0, -1);
								} else {
									ContentManager.getInstance().loadFile(tileUrl);
								}
								// The counter is reset after each success, so only the 11th
								// consecutive failure aborts the whole download.
								loadFailCount = 0;
							} catch (Exception exx) {
								if (++loadFailCount > 10) {
									throw exx;
								}
							}
						}
					}

					if (stop) {
						break;
					}
				}

				if (this.cancelled) {
					// Returning here still runs the finally block, so the finisher is posted.
					return;
				}
			}
		} catch (Exception e) {
			ex = e;
		} finally {
			// Clears the ticker and reports a possible error
			GuiMaster.runOnUiThread(new DownloadFinisher(this, this, ex));
		}
	}


	/**
	 * Handles the cancel and ok buttons.
	 */
	public void commandAction(Command command, Displayable d) {
		// A set ticker marks a running download. A second load command then falls through to
		// finish() without starting another thread.
		if (command == loadCommand && this.getTicker() == null) {
			new Thread(this).start();
			this.setTicker(new Ticker("Lade Karten..."));
			return;
		} else if (command == cancelCommand) {
			// The running download reads this flag between tiles.
			this.cancelled = true;
		}

		this.finish();
	}

}
