/*
 * Adapts the place-search form to pick a start location for a tour search: leaving the directory
 * returns to the owning search form, and opening a place runs a position-based search from its
 * coordinate.
 */
package unnamed;

final class LocationChoiceDialog extends PlaceSearchForm {

  private final SearchForm2 owner;
  
  LocationChoiceDialog(SearchForm2 form2, int flags, String string) {
    super(flags, string);
    owner = form2;
  }

  public final void onDirectoryChosen() {
    SearchForm2.getSelf(owner).setCommandListener(SearchForm2.getSelf(owner));
    SearchForm2.getSelf(owner).setTicker(null);
    GuiMaster.getDisplayHolder().setScreen(SearchForm2.getSelf(owner));
  }

  public final MapDescriptorBase getTrack() {
    return null;
  }

  public final boolean openTrackAt(MapDescriptorBase track, Coordinate position) {
    GuiMaster.getDisplayHolder().setScreen(SearchForm2.getSelf(owner));
    // Mode 0 is one of the modes that startSearch fills with a formatted coordinate, so the
    // position text fits it.
    TrackSearch2.instance.searchMode = 0;
    TrackSearch2.instance.searchText = position.toFormattedString(3);
    SearchForm2.runSearchTaskFor(owner);
    return true;
  }
}
