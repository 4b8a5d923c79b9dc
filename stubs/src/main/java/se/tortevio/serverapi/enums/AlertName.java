// Stand-in for the ESL server's alert names.
package se.tortevio.serverapi.enums;

public enum AlertName {
    Infrastructure, Stickers, Poster, FailESL, Backup, EslLowBattery, License, Security, Statistics, ESLRoamingLevel,
    StoreConfiguration, ScheduledJob
}
