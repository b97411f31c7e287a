/*
 * Test activity that shows the upload layout. onTest builds a multipart request with one file from
 * external storage plus two text fields, posts it, and hands the result to an UploadCallback.
 */
package com.draberia.baseproject.iNet.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.draberia.baseproject.iNet.request.FileParam;
import com.draberia.baseproject.iNet.request.MultipartParams;
import com.nci.cpt.R;

import java.io.File;

public class MainActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_test);
    }

    public void onTest(View view)
    {
        MultipartParams params = new MultipartParams();
        // The path is resolved under the external storage root, and the file is not checked for
        // existence before the upload.
        File file = new File(Environment.getExternalStorageDirectory(), "DrabeRia/icon.jpg");
        FileParam fileParam = new FileParam(file);
        params.addField("photoName", file.getName());
        params.addField("Content-Type", "application/octet-stream");
        String what = "QUERY_APPS";
        // the intent's "url" points the upload at another server
        String url = getIntent().getStringExtra("url");
        if (url == null)
            url = "http://172.0.0.1:60000";
        // The what tag, the target address, the file part and the callback are all handed to
        // MultipartParams.post in one call.
        params.post(what, url, fileParam, new UploadCallback(this));
    }
}
