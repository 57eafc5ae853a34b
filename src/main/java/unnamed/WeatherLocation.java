/*
 * Named location item carrying an id, current temperature, rank and order, plus a notification
 * flag for each category. Each setter recomputes the combined notifyAny flag, and isNotifying
 * recomputes it again before returning, so the value read always matches the five category flags.
 * getLabel exposes name for display.
 */
package unnamed;

/**
 * gis node for weather conditions location
 */
public final class WeatherLocation extends LabeledItem {
    public int id;
    public int currentTemp;
    public String name;
    public int rank;
    public int order;

    /**
     * Derived field, true when any of the five flags below is set; it has no setter of its own.
     */
    private boolean notifyAny;
    private boolean notifyWarning;
    private boolean notifyWatch;
    private boolean notifyStatement;
    private boolean notifyAdvisory;
    private boolean notifyLightning;

    /**
     * Returns null if no name has been assigned.
     */
    public final String getLabel() {
        return name;
    }

    /**
     * notifyAny is printed under the key notifyMe.
     */
    public final String toString() {
        return new StringBuffer().append("Location{").
                append("name='").append(name).append('\'').
                append(", id=").append(id).
                append(", currentTemp=").append(currentTemp).
                append(", notifyMe=").append(notifyAny).
                append(", notifyWarning=").append(notifyWarning).
                append(", notifyWatch=").append(notifyWatch).
                append(", notifyAdvisory=").append(notifyAdvisory).
                append(", notifyStatement=").append(notifyStatement).
                append(", notifyLightning=").append(notifyLightning).
                append('}').
                toString();
    }

    public final boolean isNotifying() {
        updateNotifyAny();
        return notifyAny;
    }

    private void updateNotifyAny() {
        notifyAny = (notifyWarning || notifyWatch || notifyStatement || notifyAdvisory ||
                notifyLightning);
    }


    public final boolean isNotifyWarning() {
        return notifyWarning;
    }

    public final void setNotifyWarning(boolean notifyWarning) {
        this.notifyWarning = notifyWarning;
        updateNotifyAny();
    }


    public final boolean isNotifyWatch() {
        return notifyWatch;
    }

    public final void setNotifyWatch(boolean notifyWatch) {
        this.notifyWatch = notifyWatch;
        updateNotifyAny();
    }

    /**
     * In this class the flag has no getter, so it is visible only through isNotifying and
     * toString.
     */
    public final void setNotifyStatement(boolean notifyStatement) {
        this.notifyStatement = notifyStatement;
        updateNotifyAny();
    }


    public final boolean isNotifyAdvisory() {
        return notifyAdvisory;
    }

    public final void setNotifyAdvisory(boolean notifyAdvisory) {
        this.notifyAdvisory = notifyAdvisory;
        updateNotifyAny();
    }


    public final boolean isNotifyLightning() {
        return notifyLightning;
    }

    public final void setNotifyLightning(boolean notifyLightning) {
        this.notifyLightning = notifyLightning;
        updateNotifyAny();
    }
}
