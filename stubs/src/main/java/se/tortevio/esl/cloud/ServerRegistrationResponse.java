// Stand-in for the ESL server's answer to a cloud registration.
package se.tortevio.esl.cloud;

public enum ServerRegistrationResponse {
    SUCCESS
}
