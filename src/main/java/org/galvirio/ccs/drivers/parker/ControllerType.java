/*
 * AcrComm connects every type to the same port and names the type in its connect message.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * The kinds of ACR controller that the driver talks to.
 */
public enum ControllerType {
    ACR9000, ACR7000, IPA
}
