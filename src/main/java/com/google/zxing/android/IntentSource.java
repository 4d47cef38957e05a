/*
 * Where the scan screen's launch came from; CaptureActivity only ever sets NONE.
 */
package com.google.zxing.android;

enum IntentSource {

    NONE

}
