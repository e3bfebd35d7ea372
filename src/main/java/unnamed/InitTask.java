/*
 * Background task that, when run, has the license manager delete all its licenses.
 */
package unnamed;

final class InitTask extends BackgroundTask {
    InitTask(LicenseRemoveAction licenseRemoveAction, String name) {
        super(name);
    }

    @Override
    public final void execute() {
        LicenseManager.getInstance();
        LicenseManager.getInstance().deleteAllLicenses();
    }
}
