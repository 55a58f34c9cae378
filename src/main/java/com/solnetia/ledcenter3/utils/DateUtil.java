package com.solnetia.ledcenter3.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Time-zone offset arithmetic for clock items. Offsets are written "±HH:MM", the form that follows
 * "GMT" in a custom zone ID. An item stores its zone as the offset relative to the device zone,
 * so "+00:00" means device time.
 */
public class DateUtil {

    /**
     * The zone a clock item shows: the device offset plus the item's relative offset. For example,
     * "+08:00" and "-03:00" give "+05:00".
     *
     * @param localOffset device offset, as getLocalOffset gives it
     * @param itemOffset  the item's stored offset
     */
    public static String getAjustTimeZoneValue(char[] localOffset, char[] itemOffset) {
        return formatOffset(parseOffset(localOffset) + parseOffset(itemOffset));
    }

    /**
     * The offset to store for a chosen zone: chosen minus device offset. For example, device
     * "+08:00" and chosen "+05:30" give "-02:30".
     *
     * @param localOffset  device offset, as getLocalOffset gives it
     * @param chosenOffset offset picked from the zone list
     */
    public static String getAjustValue(char[] localOffset, char[] chosenOffset) {
        return formatOffset(parseOffset(chosenOffset) - parseOffset(localOffset));
    }

    /**
     * A zone's standard offset, "±HH:MM", as its short name gives it in the "GMT+08:00" form; a short name such
     * as "PST" or "CST" holds no offset.
     */
    public static String getLocalOffset(TimeZone zone) {
        return formatOffset(zone.getRawOffset() / 60000);
    }

    /**
     * Reads "±H[H][:MM]" as minutes. Empty text is offset 0.
     */
    private static int parseOffset(char[] chars) {
        String text = chars == null ? "" : new String(chars).trim();
        if (text.isEmpty()) {
            return 0;
        }
        int sign = 1;
        char first = text.charAt(0);
        if (first == '+' || first == '-') {
            sign = first == '-' ? -1 : 1;
            text = text.substring(1);
        }
        int colon = text.indexOf(':');
        int hours;
        int minutes = 0;
        try {
            if (colon < 0) {
                hours = Integer.parseInt(text);
            } else {
                hours = Integer.parseInt(text.substring(0, colon));
                minutes = Integer.parseInt(text.substring(colon + 1));
            }
        } catch (NumberFormatException e) {
            // Text that is not an offset counts as 0.
            return 0;
        }
        return sign * (hours * 60 + minutes);
    }

    private static String formatOffset(int minutes) {
        char sign = minutes < 0 ? '-' : '+';
        int abs = Math.abs(minutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, abs / 60, abs % 60);
    }
}
