package se.tortevio.beans.utils;

/**
 * Placeholder texts shown in the user interface.
 */
public interface Constant {

    //Variables To be shows in the GUI
    public static final String PL_NOT_LINKED  = "PL NOT LINKED"; 
}
