/*
 * Downloads a URL into a named file under a folder, reporting percentage progress, success or
 * failure to an UpdateCallback. OkHttp runs the callbacks on its background thread, not on the
 * caller's thread.
 */
package com.velvelia.vplugin;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateService {
    private static OkHttpClient okHttpClient;

    public static void loge(String msg) {
        Log.e("velvelia", msg);
    }

    public void download(final String url, final String downPath, final String fileName, final UpdateCallback callback) {
        //创建一个请求
        Request request = new Request.Builder().addHeader("Accept-Encoding", "identity").url(url).build();

        // The client is static, so it is created on the first download and reused by later ones.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();//创建OkHttpClient对象。
        }

        okHttpClient.newCall(request).enqueue(new Callback() {//回调
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();//下载失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx status or missing body ends early, and the unread response is closed.
                if (response.body() == null || !response.isSuccessful()) {
                    response.close();
                    callback.onFailure();//下载失败
                    return;
                }
                //文件夹路径
                File folder = new File(downPath);
                //如果文件夹不存在则创建
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // OkHttp gives -1 here when the length is unknown, so no progress is reported
                // then.
                long totalSize = response.body().contentLength();
                long sum = 0;
                byte[] buf = new byte[1024];
                int len;
                //根据文件名和路径，生成文件
                File file = new File(folder.getCanonicalPath(), fileName);
                // Both streams close even when reading or writing throws, and any such exception
                // becomes onFailure.
                try (InputStream inputStream = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    loge("保存路径：" + file);
                    while ((len = inputStream.read(buf)) != -1) {
                        //写入
                        fos.write(buf, 0, len);
                        //下载进度
                        sum += len;
                        // For example, 512 of 2048 bytes gives 512/2048*100 = 25.
                        if (totalSize > 0) callback.onProgress((int) (sum * 1.0F / totalSize * 100.0F));//下载百分比
                    }
                    fos.flush();
                    // Reached only after the whole body is read and flushed.
                    callback.onSuccess();//下载成功
                } catch (Exception ignore) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * All three methods are called on the network thread, not the caller's.
     */
    public interface UpdateCallback {
        /**
         * 下载成功
         */
        void onSuccess();

        void onFailure();

        /**
         * 下载进度
         *
         * @param progress 下载百分比
         */
        void onProgress(int progress);
    }
}
