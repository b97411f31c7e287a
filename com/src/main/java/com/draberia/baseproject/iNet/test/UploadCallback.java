/*
 * ResultCallback subclass that keeps a reference to the MainActivity that started the upload; it
 * overrides nothing here.
 */
package com.draberia.baseproject.iNet.test;

import com.draberia.baseproject.iNet.callback.ResultCallback;

final class UploadCallback
extends ResultCallback
{

    final MainActivity activity;

    UploadCallback(MainActivity mainActivity)
    {
        super();
        this.activity = mainActivity;
    }
}
