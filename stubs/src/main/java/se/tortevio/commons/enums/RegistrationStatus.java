// Stand-in for the ESL server's answer to an ESL security registration.
package se.tortevio.commons.enums;

public enum RegistrationStatus {
    OK, AUTHENTICATION_ERROR, CONNECTION_FAILED
}
