/*
 * The native matcher's answer: code 3 with the matched text, -3 when there was no text to read,
 * and another code with empty text when nothing matched.
 */
package com.welvinex.cstruct;

public class struct_ZrdOCR {
    public int code;
    public String text;
}
