package unnamed;

/**
 * Statistic class to calculate the used calories of the user
 * from the elapsed time and the user's age, height, weight, sex and activity.
 */
public final class CaloriesStatistic extends Statistic {
    /**
     * object identifier!
     */
    private static int key = -3000000;

    /**
     * temp value
     */
    private int calories = -3000000;

    /**
     * temp value
     */
    private int basalRate = -3000000;

    /**
     * temp value
     */
    private int elapsedMinutes = -3000000;

    /**
     * activity setting of the user
     */
    private int activityLevel = -3000000;

    /**
     * temp value
     */
    private int metFactor = -3000000;

    /**
     * ms in a minute
     */
    private int msPerMinute = 60000;

    /**
     * reference to StatisticsManager
     */
    private StatisticsService values = null;

    /**
     * movement type storage
     */
    private SpeedTracker timeSource = null;

    /**
     * holds the last seen distance to detect changes
     **/
    private ThresholdCondition calorieRecorder = null;

    /**
     * position of the time value in the vector
     */
    private int timeIndex = -3000000;


    /**
     * Constructor
     */
    public CaloriesStatistic(int pos) {
        super(pos, "Kalorien (kcal)", "Dieser Wert zeigt die verbrannten Kalorien an!", "statistic_cal.png");
        // store object identifier
        key = pos;
        // store dependence
        timeIndex = ElapsedTimeStatistic.key;
        values = StatisticsManager.getInstance();
        calorieRecorder = new ThresholdCondition();

        // validation of dependence
        if (key < timeIndex) {
            Log.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Kalorien (kcal)");
        }
    }


    /**
     * updates the values
     */
    public final void update(LocationFix position) {
        // skip if the distance has not changed or the speed is 0
        boolean skip;
        {
            // calorieRecorder.counter holds the distance seen at the last calculation; a
            // calculation runs only when that distance has changed and the speed is nonzero.
            int x = calorieRecorder.listener.getStatistic(DistanceStatistic.key).getIntValue();
            int y = calorieRecorder.listener.getStatistic(SpeedStatistic.key).getIntValue();

            if (x == calorieRecorder.counter || y == 0) {
                skip = true;
            } else {
                // The counter moves on before the checks below, so a change consumed here is not
                // seen again even if update returns early.
                calorieRecorder.counter = x;
                skip = false;
            }
        }
        if (skip) {
            return;
        }

        // elapsed time in minutes
        elapsedMinutes = (int) (((ElapsedTimeStatistic) values.getStatistic(timeIndex)).getElapsed() / msPerMinute);

        // check for movement type
        if (this.timeSource == null) {
            // The movement type is fetched once and kept; while it is null no value is calculated.
            timeSource = values.getMovementType();
            if (this.timeSource == null) {
                return;
            }
        }

        // check for needed settings
        Settings settings = Settings.getInstance();
        // All three settings must be set; otherwise rawValue keeps its previous value.
        if (settings.ageYears == -3000000 || settings.heightCm == -3000000 || settings.weightKg == -3000000) {
            return;
        }

        // calculate Basic Metabolic Rate
        if (settings.isMale) {// mann
            // Example, male, 70 kg, 180 cm, 30 years: (70000 + 112500 - 15000 + 500) / 1440 = 116
            // after integer division.
            basalRate = (1000 * settings.weightKg + 625 * settings.heightCm - 500 * settings.ageYears + 500) / 1440;
        } else {// frau
            basalRate = (1000 * settings.weightKg + 625 * settings.heightCm - 500 * settings.ageYears - 16100) / 1440;
        }

        // factor for the activity
        activityLevel = settings.activityLevel;
        // Any level other than 0 or 1, negative ones included, uses factor 2.
        if (activityLevel == 0) {
            metFactor = 30;
        } else if (activityLevel == 1) {
            metFactor = 45;
        } else {
            metFactor = 2;
        }

        // Calculate value
        int basalRateBurn = basalRate * elapsedMinutes / 100;
        // Both parts use the whole elapsed time, so the result is a running total. With basalRate
        // 116, 60 minutes, 70 kg and factor 30: 116*60/100 = 69 and 70*30*60/60*100/419 = 501,
        // total 570. Under one elapsed minute the result is 0.
        int activityBurn = settings.weightKg * metFactor * elapsedMinutes / 60 * 100 / 419;
        calories = (basalRateBurn + activityBurn);

        // Set the value
        rawValue = calories;
    }

}
