// Stand-in for the ESL server's states of a print batch.
package se.tortevio.serverapi.enums;

public enum PrintState {
    SAVED, PRINTED
}
