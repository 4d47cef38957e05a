/*
 * EventBus message from BitmapService to CaptureActivity: status 1 a matched OCR pass, 2 an OCR
 * result (content the image path, content2 the texts), 3 one OCR attempt.
 */
package com.google.zxing.bean;

public class MessageEvent {
    public int status;
    public String content;
    public String[] content2;
}
