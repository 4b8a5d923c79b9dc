// Stand-in for the ESL server's answers to an added licence.
package se.tortevio.license;

public enum LicenseAddResponse {
    SUCCESS, STORE_ID_DOES_NOT_MATCH, CHAIN_ID_DOES_NOT_MATCH, SERVER_ERROR, DECRYPTION_ERROR
}
