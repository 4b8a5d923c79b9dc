// Stand-in for the ESL server's kinds of stored ESL images.
package se.tortevio.basesupport.pojo.globalenum;

public enum DmImageType {
    Latest
}
