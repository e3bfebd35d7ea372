/*
 * Loads a chosen tour from the search results and shows it on a suitable map. begin marks the
 * owning form busy and shows a status text, execute fetches the track and picks a map, and finish
 * clears the status and either offers a retry after an IOException or calls the form's
 * cancelSearch. The busy flag keeps the result list from starting a second load while one runs.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

final class TourLoadTask extends BackgroundTask {

  private final Track2 tour;
  private final SearchForm2 owner;

  TourLoadTask(SearchForm2 form2, Track2 toLoad) {
    owner = form2;
    tour = toLoad;
  }

  /**
   * busy follows text: a text shows a status and sets the form's busy flag, and null clears both.
   * Devices with flag 512 use a ticker on the given form; others use the global progress display.
   */
  private void showStatus(Displayable form, String text) {
    boolean busy = text != null;
    SearchForm2.setBusyFlag(owner, busy);
    boolean hasTicker = DeviceInfo.getInstance().hasFlag(512);

    if (hasTicker) {
      if (busy) {
        if (text == null) {
          form.setTicker(null);
        } else {
          form.setTicker(new Ticker(text));
        }
      } else {
        form.setTicker(null);
      }
    } else {
      if (busy) {
        if (text == null) {
          GuiMaster.showProgress(false);
        } else {
          GuiMaster.showProgress(true);
          GuiMaster.setProgressText(text);
        }
      } else {
        GuiMaster.showProgress(false);
      }
    }
  }

  public final void begin() {
    showStatus(owner.resultList, "Lade Tour...");
  }

  public final void execute() {
    try {
      // fetch the actual track file
      TrackLoader load = new TrackLoader(tour);
      if (load.load()) {
        TrackPoint point = load.track.getPoint(0);
        boolean foundCached = false;
        MapDescriptorBase appendMap = null;
        load.track.lastIndex = tour.monthIndex;

        // Map lookup and display happen only when getProgressResult() returns false.
        if (GuiMaster.getProgressResult() == false) {
          // try open the best map
          // check if current displayed map can be reused
          MapDescriptor descriptor = TrackSearch.instance.getMapDescriptor();
          // The map already on screen is reused when it contains the track's first point;
          // appendMap then stays null, so no navigation happens below.
          if (descriptor != null && descriptor.containsPoint(point)) {
            foundCached = true;
          }

          // no, didn't work. Try to preload the map
          if (foundCached == false) {

            MapDescriptor2 mapSet = MapPreloader.findMatchingDescriptor(load.track.getStartPoint(), load.track.getEndPoint());
            if (mapSet != null) {
              appendMap = MapPreloader.loadMapSet(mapSet);
              if (appendMap != null) {
                foundCached = true;
              }
            }

            // Last resort: all local maps of type 3 filtered by the first point, taking the first
            // match.
            if (foundCached == false) {
              int mapType = 3;
              StringBuffer contents = null;
              MapDescriptorBase[] localMaps;
              if ((localMaps = MapAtlas.filterByLocation(MapAtlas.loadAll(mapType, contents), point)) != null && //
                  (localMaps.length > 0) && //
                  (appendMap = localMaps[0]) != null) {
                foundCached = true;
              }
            }
          }

          // With no map from any of the three sources, the load ends with this exception.
          if (foundCached == false) {
            throw new Exception("Keine passende Karte gefunden");
          }

          RecordCache.reset();
          if (appendMap != null) {
            ((MapAtlas) appendMap).getStoreName(2);
            App.host.navigateTo(appendMap, point, false);
          }
          try {
            Thread.sleep(50);
          } catch (Exception e) {
            //
          }

          TrackSearch.instance.showTrack(load.track);

          GuiMaster.showProgress(false);
          GuiMaster.instance.currentScreen.repaint();
        }
      }
    } catch (Throwable thrown) {
      // Checked exceptions from the loader leave execute unchanged, without execute having to
      // declare them.
      throw TourLoadTask.<RuntimeException>rethrowUnchecked(thrown);
    }
  }

  public final void finish() {
    showStatus(owner.resultList, null);
    if (error != null) {
      // show some error message
      Log.logException("0162 Entweder ein Fehler mit deiner Netzwerkverbindung, oder nicht genügend Speicherplatz auf der Speicherkarte verfügbar.", error);
      error.printStackTrace();

      if (error instanceof IOException) {
        // The retry listener reruns this same task and cancels the search itself, so the return
        // skips the cancelSearch below.
        Dialogs.showYesNo("Verbindundsfehler", "Neuen Versuch starten?", new RetryListener(this, this));
        return;
      }
    }
    owner.cancelSearch();
  }

  static SearchForm2 getOwner(TourLoadTask task) {
    return task.owner;
  }

  // passes any throwable on without declaring it
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked and does no runtime test, so the original throwable is thrown
    // unchanged; the return type only lets callers write throw.
    throw (T) thrown;
  }
}
