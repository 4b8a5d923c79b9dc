// Stand-in for the ESL server's alert severities, with their levels.
package se.tortevio.serverapi.enums;

public enum AlertSeverity {
    INFO(1), WARNING(2), ERROR(3);

    private final int level;

    AlertSeverity(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
