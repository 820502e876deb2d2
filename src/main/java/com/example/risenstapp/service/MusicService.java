/*
 * A bound service whose binder returns this same service instance, so clients in the same process
 * can call it directly.
 */
package com.example.risenstapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 首页绑定的服务, 通过 MusicBinder 取得服务实例
 */
public class MusicService extends Service {
    private final IBinder binder = new MusicBinder();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
