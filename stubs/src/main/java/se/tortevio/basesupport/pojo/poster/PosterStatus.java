// Stand-in for the ESL server's poster screen states: discovered on its first call, connected once
// accepted, and disconnected or failed as the server sees it.
package se.tortevio.basesupport.pojo.poster;

public enum PosterStatus {
    DISCOVERED, CONNECTED, DISCONNECTED, FAILED
}
