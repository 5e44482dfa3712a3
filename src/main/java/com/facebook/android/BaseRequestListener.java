/*
 * Gives each request listener the same default for the four failure callbacks: log the exception
 * message under the "Facebook" tag through PALog and print its stack trace. The shown subclasses
 * add onComplete, and FriendsRequestListener overrides the Facebook-error case.
 */
package com.facebook.android;

import com.priterio.pa.PALog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Skeleton base class for RequestListeners, providing default error 
 * handling. Applications should handle these error conditions.
 *
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    public void onFacebookError(FacebookError e, final Object state) {
        PALog.e("Facebook", e.getMessage());
        e.printStackTrace();
    }

    public void onFileNotFoundException(FileNotFoundException e,
                                        final Object state) {
    	PALog.e("Facebook", e.getMessage());
    	e.printStackTrace();
    }

    public void onIOException(IOException e, final Object state) {
    	PALog.e("Facebook", e.getMessage());
        e.printStackTrace();
    }

    public void onMalformedURLException(MalformedURLException e,
                                        final Object state) {
    	PALog.e("Facebook", e.getMessage());
        e.printStackTrace();
    }

}
