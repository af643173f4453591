/*
 * Application subclass holding one untyped object: any component can store it with setMyData and
 * read it back with getMyData, which returns null until something is set.
 */
package com.elbero.version5.Adata;

import android.app.Application;

public class TrackerHistoryData extends Application {
    private Object data = null;

    @Override
    public void onCreate() {
        super.onCreate();

    }
    public void setMyData(Object data) {
        this.data = data;
    }

    public Object getMyData() {
        return data;
    }
}
