// Stand-in for the ESL server's states of a poster screen.
package se.tortevio.basesupport.pojo.poster;

public enum PosterStatus {
    DISCOVERED, CONNECTED, DISCONNECTED, FAILED
}
