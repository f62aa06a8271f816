package base.app;

import android.app.Application;

/**
 * Base of the app's Application class. HexaliteApplication uses only the Application lifecycle
 * (onCreate, attachBaseContext, onTerminate), so nothing is added here.
 */
public class BaseApplication extends Application {
}
