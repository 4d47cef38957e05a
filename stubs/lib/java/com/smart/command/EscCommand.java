// Stand-in for the printer SDK's EscCommand (not served): only the ENABLE switch the label commands take.
package com.smart.command;

public class EscCommand {

    public enum ENABLE {
        ON, OFF
    }
}
