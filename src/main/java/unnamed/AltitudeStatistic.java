package unnamed;

public final class AltitudeStatistic extends Statistic
{
	/**
	 * -3000000 marks "no altitude yet". The key replaces it so dependent statistics can find this
	 * one.
	 */
	public static int ALTITUDE_ID = -3000000;

	private Filter calculator = null;
	private int current = -3000000;
	private int previous = -3000000;
	
	public AltitudeStatistic (int key) {
		super (key, "H\u00f6he (m)" , "Dieser Wert zeigt die aktuelle H\u00f6he eines Benutzers an!", "statistic_hohe.png");
		ALTITUDE_ID = key;
		calculator = new MovementFilter();
	}

	public final void update (LocationFix location) {

		if (location == null)
			return;

		current = (int) location.getPosition().getAltitude();
		
		// A fix the filter accepts leaves rawValue unchanged and clears updated. updated is only set
		// from the second fix on.
		if (calculator.acceptLocation(location)) {
            updated = false;
            current = previous;
            return;
		}
		if (previous != -3000000) {
				updated = true;
		}
		previous = current;
		
		if (current != -3000000)
			rawValue = current;
		else
			rawValue = 0;
		
	}
}
