// Stand-in for the ESL server's result of trying a login domain's directory server.
package se.tortevio.esl.usermanagement.providers;

public enum ConnectionStatus {
    SUCCESS, AUTHENTICATION_FAILED, CONNECTION_FAILED
}
