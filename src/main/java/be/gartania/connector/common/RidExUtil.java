package be.gartania.connector.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Validate;

public class RidExUtil {

    private static final String CREATION_DATE_CANNOT_BE_NULL = "creationDate cannot be null";
    private static final String RID_CANNOT_BE_NULL = "RidEx cannot be null";
    public static final String BEGINDATE = "BEGINDATE";
    public static final String ENDDATE = "ENDDATE";
    private static final char[] convertionTable = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'K', 'L', 'M', 'N', 'P', 'R', 'S', 'T', 'V', 'W', 'X', 'Y', 'Z' };
    /**
     * This is the reference day for all day counts. It is built in the default time zone when the
     * class loads.
     */
    private static final Calendar startDate;
    static {
        startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, 2011);
        startDate.set(Calendar.MONTH, Calendar.JANUARY);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
    }

    private RidExUtil(){

    }

    public static String getRidEx(String rid, Calendar creationDate) {
        Validate.notNull(rid, RID_CANNOT_BE_NULL);
        Validate.notNull(creationDate, CREATION_DATE_CANNOT_BE_NULL);

        // A 15-character value is taken as already extended and returned unchanged. Any other
        // length gets three characters appended.
        if (rid.length() == 15) {
            return rid;
        }

        // Days elapsed between start date and creation date, on the local clock of the default
        // time zone, so that daylight saving time does not take an hour off the count
        long creation = creationDate.getTime().getTime();
        long start = startDate.getTime().getTime();
        long duration = (creation + startDate.getTimeZone().getOffset(creation))
                - (start + startDate.getTimeZone().getOffset(start));
        // toDays truncates toward zero, so a part-day still counts as the earlier day.
        long diffInDays = TimeUnit.MILLISECONDS.toDays(duration);

        // The 3 extension characters of RidEx (base 31)
        int digit1 = calcDigit1(diffInDays);
        // Splits the day count into three base-31 digits, most significant first. Example: 1000
        // days gives 1000/961 = 1, then (1000-961)/31 = 1, then 39-31 = 8, so the suffix is "118".
        int digit2 = calcDigit2(diffInDays, digit1);
        int digit3 = calcDigit3(diffInDays, digit1, digit2);

        // Calculate RidEx
        StringBuilder sb = new StringBuilder();
        sb.append(rid)
                .append(convert(digit1))
                .append(convert(digit2))
                .append(convert(digit3));

        return sb.toString();
    }

    public static String getRidEx(String rid, Date creationDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(creationDate);
        return RidExUtil.getRidEx(rid,calendar);
    }

    public static String getTable(String ridEx) {
        Validate.notNull(ridEx, RID_CANNOT_BE_NULL);
        Validate.isTrue(ridEx.length() == 15);

        // The last three characters hold the day count in base 31.
        String ex = ridEx.substring(12, ridEx.length());

        String first = ex.substring(0, 1);
        int digit1 = convert(first);

        String second = ex.substring(1, 2);
        int digit2 = convert(second);

        String third = ex.substring(2, 3);
        int digit3 = convert(third);

        // Reverses the encoding. The digits 1, 1, 8 give 961 + 31 + 8 = 1000 days after startDate.
        int total = (digit1 * 31 * 31) + (digit2 * 31) + digit3;

        Calendar day = Calendar.getInstance();
        day.setTime(startDate.getTime());
        day.add(Calendar.DAY_OF_YEAR, total);

        // Only the year and month of the decoded day go into the name, so all ids from one
        // calendar month map to the same table.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM");
        return new StringBuilder("rcp_presc_").append(sdf.format(day.getTime())).toString();
    }

    public static boolean isRidEx(String ridEx) {
        Validate.notNull(ridEx, RID_CANNOT_BE_NULL);
        return ridEx.length() == 15;
    }

    /**
     * Calculate closed begin and end date
     *
     * @param ridEx Prescription Id
     * @return Map with begin and end date
     */
    public static Map<String, Date> getBeginAndEndDate(String ridEx) {
        Validate.notNull(ridEx, RID_CANNOT_BE_NULL);
        Validate.isTrue(ridEx.length() == 15);

        String ex = ridEx.substring(12, ridEx.length());
        // Get RidEx first digit
        String first = ex.substring(0, 1);
        int digit1 = convert(first);
        // Get RidEx second digit
        String second = ex.substring(1, 2);
        int digit2 = convert(second);
        // Get RidEx third digit
        String third = ex.substring(2, 3);
        int digit3 = convert(third);
        // Calculate diff in days between creation date and startdate
        int total = (digit1 * 31 * 31) + (digit2 * 31) + digit3;

        // Begin date
        Calendar begin = Calendar.getInstance();
        begin.setTime(startDate.getTime());
        begin.add(Calendar.DAY_OF_YEAR, total);
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);

        // End date
        Calendar end = Calendar.getInstance();
        end.setTime(begin.getTime());
        end.add(Calendar.MONTH, 1);
        // The end is one month after the begin, minus one day, at the last millisecond. A begin on
        // the 15th ends on the 14th of the next month, not at month end.
        end.add(Calendar.DAY_OF_MONTH, -1);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);

        Map<String, Date> result = new HashMap<>();
        result.put(BEGINDATE, begin.getTime());
        result.put(ENDDATE, end.getTime());
        return result;
    }

    /**
     * Get Rid without RidEx sequence
     *
     * @param ridEx Prescription Id with RidEx sequence
     * @return Rid without RidEx
     */
    public static String getRid(String ridEx) {
        Validate.notNull(ridEx, RID_CANNOT_BE_NULL);

        return ridEx.substring(0, 12);
    }

    private static int calcDigit3(long diffInDays, int digit1, int digit2) {
        return (int) (diffInDays - ((digit1 * 31 * 31) + (digit2 * 31)));
    }

    private static int calcDigit2(long diffInDays, int digit1) {
        return ((int) (diffInDays - ((digit1 * 31 * 31)))) / 31;
    }

    private static int calcDigit1(long diffInDays) {
        // The cast applies before the division. Each unit of this digit is 961 days.
        return (int) diffInDays / (31 * 31);
    }

    /**
     * The index is reduced modulo 31 to pick one of the 31 symbols.
     */
    private static char convert(int index) {
        return convertionTable[index%31];
    }

    private static int convert(String symbol) {
        return new String(convertionTable).indexOf(symbol);
    }

    /**
     * Convert a set of RidEx to Rid-Format
     * @param rids set of RidEx
     * @return Set of Rids without RidEx
     */
    public static Set<String> toRidFormat(Set<String> rids) {
        Set<String> result = new HashSet<>();
        for (String rid : rids) {
            // Ids that differ only in their extension collapse into one entry.
            result.add(rid.substring(0, 12));
        }
        return result;
    }
}
