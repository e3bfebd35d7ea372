/*
 * Handles a command from the location search form or its result list as a background task. Each
 * command goes to one form operation: going back, searching by name or by an entered coordinate,
 * paging, or opening the selected result's details.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class ListEditAction extends BackgroundTask {

	private final LocationSearchForm owner;
	private final Command command;
	private final Displayable displayable;
	
	ListEditAction(LocationSearchForm owner, String string, Command command, Displayable displayable) {
		super(string);
		this.owner = owner;
		this.command = command;
		this.displayable = displayable;
	}

	public final void execute() {
		// Back from the result list returns to the form, and back from anywhere else calls
		// onResultsReady.
		if(command == LocationSearchForm.getBackCommand()) {
			if(displayable == LocationSearchForm.getResultList(owner))
				owner.show();
			else
				owner.onResultsReady();
		} else {
			// Every command other than back is ignored while the form is loading.
			if(LocationSearchForm.isLoading(owner))
				return;
			if(command == LocationSearchForm.getSearchCommand()) {
				// An empty or blank name opens a coordinate dialog instead of a text search. A
				// chosen coordinate opens its details at once and skips clearLoading.
				if(LocationSearchForm.getNameField(owner).getString().trim().equals("")) {
					CoordinateDialog cd = new CoordinateDialog("Punkt hinzufügen", null, 0);
					cd.getResult();
					if(cd.getResult3() != null) {
						LocationSearchForm.openDetails(owner, cd.getResult3());
						return;
					}
				} else
					LocationSearchForm.runSearch(owner, LocationSearchForm.getNameField(owner).getString());
				LocationSearchForm.clearLoading(owner, false);
			} else if(command == LocationSearchForm.getNextPageCommand())
				LocationSearchForm.showResults(owner, false);
			else if(command == LocationSearchForm.getPreviousPageCommand())
				LocationSearchForm.loadNextPage(owner);
			else {
				// A plain select on the result list compares the selected entry with the labels of
				// the two paging commands, so paging entries in the list act like those commands.
				if(displayable == LocationSearchForm.getResultList(owner)) {
					int index = LocationSearchForm.getResultList(owner).getSelectedIndex();
					if(LocationSearchForm.getResultList(owner).getString(index).equals(LocationSearchForm.getNextPageCommand().getLabel()))
						LocationSearchForm.showResults(owner, false);
					else if(LocationSearchForm.getResultList(owner).getString(index).equals(LocationSearchForm.getPreviousPageCommand().getLabel()))
						LocationSearchForm.loadNextPage(owner);
					else if(index-LocationSearchForm.getPageIndex(owner) >= 0) {
						NamedData item = (NamedData) LocationSearchForm.getResultItems(owner).elementAt(index-LocationSearchForm.getPageIndex(owner));
						Coordinate2 position = LocationSearchForm.parseLocation(owner, item.data);
						LocationSearchForm.openDetails(owner, position);
					}
				}
			}
		}
	}
}
