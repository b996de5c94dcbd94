/*
 * Runs one manual download under Robolectric, taking the URL and target folder from the url and
 * dir system properties. On success, the saved file's path goes in a Bundle to a Loader that only
 * prints it. A latch holds the test thread until success or failure is reported.
 */
package com.velvelia.vplugin;

import android.os.Bundle;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws InterruptedException {
        String url = System.getProperty("url");
        String dir = System.getProperty("dir");
        String name = url.substring(url.lastIndexOf('/') + 1);
        //插件的载入
        Loader loader = (context, bundle) -> System.out.println("载入：" + bundle.getString("path"));
        CountDownLatch done = new CountDownLatch(1);
        new UpdateService().download(url, dir, name, new UpdateService.UpdateCallback() {
            @Override
            public void onSuccess() {
                System.out.println("下载成功");
                Bundle bundle = new Bundle();
                bundle.putString("path", new File(dir, name).getPath());
                loader.load(RuntimeEnvironment.getApplication(), bundle);
                done.countDown();
            }

            @Override
            public void onFailure() {
                System.out.println("下载失败");
                done.countDown();
            }

            @Override
            public void onProgress(int progress) {
                System.out.println(progress + "%");
            }
        });
        // There is no timeout, so the test ends only after one of the two callbacks counts down.
        done.await();
    }
}
