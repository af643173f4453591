/*
 * Keeps one app-wide HTTP context and cookie store in static fields, created at class load;
 * onCreate only runs the default startup.
 */
package com.elbero.version5.Adata;

import android.app.Application;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class FNSApplication extends Application {
    public static BasicHttpContext httpContext = new BasicHttpContext();
    public static BasicCookieStore httpCookie = new BasicCookieStore();

    @Override
    public void onCreate () {
        super.onCreate();
    }

}
