/*
 * Produces text made of a header followed by each report's toString, each ending with a newline. A
 * null reports array throws.
 */
package unnamed;

import galveMex.AppStrings;

public final class ReportList extends CellBase {
    public WeatherLocation[] reports;
    
    public final String toString() {
        StringBuffer buff = new StringBuffer(AppStrings.reportHeader);
        for (int i = 0; i < reports.length; i++) {
            buff.append(reports[i].toString());
            buff.append('\n');
        }
        
        return buff.toString();
    }
}
