// Stand-in for the ESL server's answer to saved item properties.
package se.tortevio.basesupport.pojo.globalenum;

public enum ItemPropertyResponse {
    UPDATED_SUCCESSFULLY
}
