/*
 * Handles the commands of the coordinate form that the search form opens when its search field is
 * blank. OK with valid input and a result opens that point through the search form's parent. Back,
 * or OK without a result, returns to that parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class AddPointForm extends CoordinateForm {
    private final PlaceSearchForm owner;

    AddPointForm(PlaceSearchForm owner, String title, Coordinate pt, int mode) {
        super(title, null, 0);
        this.owner = owner;
    }

    public final void commandAction(Command cmd, Displayable d) {
        CoordinateForm f = (CoordinateForm) d;
        if (cmd == BACK_COMMAND) {
            // back to the search form
        } else if (cmd == OK_COMMAND) {
            if (!f.validateInput()) {
                return;
            }
            if (f.result != null) {
                PlaceSearchForm.openPointIn(PlaceSearchForm.getParent(owner), f.result);
                return;
            }
        } else {
            return;
        }
        PlaceSearchForm.getParent(owner).showThisForm();
    }
}
