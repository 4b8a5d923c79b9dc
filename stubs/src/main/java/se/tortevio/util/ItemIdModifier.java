// Stand-in for the ESL server's item id helper that drops leading zeros ("000123" gives "123").
package se.tortevio.util;

public class ItemIdModifier {

    public static String truncateLeadingZeros(String id) {
        return id == null ? null : id.replaceFirst("^0+(?=.)", "");
    }
}
