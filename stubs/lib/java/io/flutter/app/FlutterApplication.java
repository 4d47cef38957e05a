// Stand-in for the Flutter engine: the Application class a Flutter app extends.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
