/*
 * Runs a tour search in the background and presents the outcome: in mode 1 the current
 * TrackSearch2 searches online, in other modes it loads local tracks. finish then shows the first
 * page of results, a single "Keine Treffer" entry, or an error message fitting the mode.
 */
package unnamed;

final class SearchTask2 extends BackgroundTask {

  private final SearchForm2 search;
  
  SearchTask2(SearchForm2 searchForm2) {
    search = searchForm2;
  }

  public final void execute() {
    if (SearchForm2.getMode(search) == 1) {
      TrackSearch2.instance.search(); 
    } else {
      TrackSearch2.instance.loadLocalTracks();
    }
    
    SearchForm2.showSearchIcon(search);
  }

  public final void finish() {
    search.setCommandListener(SearchForm2.getSelf(search));
    SearchForm2.getSelf(search).setTicker(null);
    if (error == null) {
      if (TrackSearch2.instance.getTrackCount() == 0) {
        SearchForm2.buildResultListFor(search);
        search.resultList.append("Keine Treffer", null);
        GuiMaster.getDisplayHolder().setScreen(search.resultList);
      } else {
        SearchForm2.showResultsFor(SearchForm2.getSelf(search), 3);
      }
    } else {
      // A version mismatch also marks the app and prompts for an update before the usual message
      // is shown.
      if (error instanceof InvalidVersionException) {
        App.versionMismatch = true;
        AppContext.instance.promptUpdate(true);
      }
      
      if (SearchForm2.getMode(search) == 1) {
      Log.logAndShowException("0159 Online Suche nach Touren fehlgeschlagen."
          + " Bitte prüfe deine Netzverwbindung(z.B. kein APN aktiv?).", error);
      } else {
        Log.logAndShowException("0160 Lokale Suche nach Touren fehlgeschlagen."
            + " Eventuell ist deine Speicherkarte nicht verfügbar."
            + " (Handy darf nicht mit PC verbunden sein)", error);
      }
    }
  }
}
