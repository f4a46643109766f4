/*
 * Runs RidExUtil from the command line. It reads a creation date from the first argument and turns
 * each later argument into an extended rid. For each one it prints everything the helpers derive
 * from it, and finally collapses all collected values back to plain rids.
 */
package be.gartania.connector.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Example: a creation date yyyy-MM-dd, then one or more rids.
 */
public class RidExExample {

    public static void main(String[] args) throws ParseException {
        // args[0] must exist and match yyyy-MM-dd, or the program fails with
        // ArrayIndexOutOfBoundsException or ParseException; the date is read as local midnight in
        // the default time zone.
        Date creationDate = new SimpleDateFormat("yyyy-MM-dd").parse(args[0]);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A set, so arguments that yield the same extended value are printed each time but appear
        // only once in the final line.
        Set<String> ridExs = new HashSet<>();
        for (int i = 1; i < args.length; i++) {
            String ridEx = RidExUtil.getRidEx(args[i], creationDate);
            ridExs.add(ridEx);
            Map<String, Date> dates = RidExUtil.getBeginAndEndDate(ridEx);
            System.out.println("RidEx: " + ridEx);
            System.out.println("isRidEx: " + RidExUtil.isRidEx(ridEx));
            System.out.println("Rid: " + RidExUtil.getRid(ridEx));
            System.out.println("Table: " + RidExUtil.getTable(ridEx));
            // BEGINDATE and ENDDATE are the keys of the returned map; the pattern shows the time
            // so the end of the range is visible, though milliseconds are cut off.
            System.out.println("Begin date: " + sdf.format(dates.get(RidExUtil.BEGINDATE)));
            System.out.println("End date: " + sdf.format(dates.get(RidExUtil.ENDDATE)));
        }
        System.out.println("Rids: " + RidExUtil.toRidFormat(ridExs));
    }
}
