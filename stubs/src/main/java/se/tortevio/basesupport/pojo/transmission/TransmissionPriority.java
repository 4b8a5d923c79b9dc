// Stand-in for the ESL server's priorities of transmissions to ESLs.
package se.tortevio.basesupport.pojo.transmission;

public enum TransmissionPriority {
    Update
}
