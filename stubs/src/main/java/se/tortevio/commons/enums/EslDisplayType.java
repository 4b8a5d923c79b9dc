// Stand-in for the ESL server's kinds of ESL display.
package se.tortevio.commons.enums;

public enum EslDisplayType {
    SEGMENT, DM, POSTER
}
