/*
 * Server action names, each built as AppConfig.scopePrefix, a dot and the action, so a prefix P
 * gives P.update; createRequest sends updateAction as the req parameter. The strings are fixed
 * when this class first initializes, so a later change to scopePrefix does not reach them.
 */
package galveMex;

import unnamed.AppConfig;

public final class ServiceActions
{
    public static final String registerAction = AppConfig.scopePrefix + "." + "register";
    public static final String getPromotionsAction = AppConfig.scopePrefix + "." + "getPromotions";
    public static final String getBrandAction = AppConfig.scopePrefix + "." + "getBrand";
    public static final String updateAction = AppConfig.scopePrefix + "." + "update";
    public static final String addLocationAction = AppConfig.scopePrefix + "." + "addLocation";
    public static final String deleteLocationAction = AppConfig.scopePrefix + "." + "deleteLocation";
    public static final String renameLocationAction = AppConfig.scopePrefix + "." + "renameLocation";
    public static final String submitPersonalObsAction = AppConfig.scopePrefix + "." + "submitPersonalObs";
    public static final String wxQuizGetQuizAction = AppConfig.scopePrefix + "." + "wxQuizGetQuiz";
    public static final String getHelpMmlAction = AppConfig.scopePrefix + "." + "getHelpMml";
    public static final String wxQuizSubmitScoreAction = AppConfig.scopePrefix + "." + "wxQuizSubmitScore";
    public static final String setDisplayNameAction = AppConfig.scopePrefix + "." + "setDisplayName";
    public static final String alertConfirmationAction = AppConfig.scopePrefix + "." + "alertConfirmation";
    public static final String alertDisableAction = AppConfig.scopePrefix + "." + "alertDisable";
    public static final String alertEnableAction = AppConfig.scopePrefix + "." + "alertEnable";
    public static final String alertRegisterAction = AppConfig.scopePrefix + "." + "alertRegister";
    public static final String alertSnoozeAction = AppConfig.scopePrefix + "." + "alertSnooze";
    public static final String setAlertConfigAction = AppConfig.scopePrefix + "." + "setAlertConfig";
    public static final String getPersonalObsDataAction = AppConfig.scopePrefix + "." + "getPersonalObsData";
    public static final String reportBadPersObsAction = AppConfig.scopePrefix + "." + "reportBadPersObs";
    public static final String getMatchingLocationsAction = AppConfig.scopePrefix + "." + "getMatchingLocations";
    /**
     * These id arrays are public constants; none of the code here reads them.
     */
    public static final int[] shortIds = new int[]{0, 1, 2};
    public static final int[] fullIds = new int[]{0, 1, 2, 3, 4};
    public static final int[] compactIds = new int[]{0, 1, 2};
    
    static {
        // these names and id sets are built but not kept
        qualifyName("hasPaid");
        qualifyName("getRadarImage");
        qualifyName("getRadarImagery");
        qualifyName("getCloudsImagery");
        qualifyName("getPersonalObsMap");
        qualifyName("getWeatherMap");
        qualifyName("getLightningMap");
        int[] cropIds = new int[]{0, 1, 2, 3, 4};
        int[] noCropIds = new int[]{1, 2, 3, 4};
    }
    
    /**
     * Uses the same prefix-dot-action rule as the constants above.
     */
    private static String qualifyName(String action) {
        return AppConfig.scopePrefix + "." + action;
    }
}
