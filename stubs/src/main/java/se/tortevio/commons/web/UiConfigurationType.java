// Stand-in for the ESL server's UI configuration value types.
package se.tortevio.commons.web;

public enum UiConfigurationType {
    STRING, BOOLEAN, INTEGER, LIST, MAP
}
