/*
 * Stand-in for JPush's SDK class cn.jpush.android.service.JCommonService (JPush/JCore Android SDK;
 * none is served here): the service JPush keeps its connection in. There is no JPush connection
 * here, so it binds nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
