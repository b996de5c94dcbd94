package com.velvelia.vplugin;

import android.content.Context;
import android.os.Bundle;

public interface Loader {

    /**
     * 载入
     *
     * @param context 上下文
     * @param bundle  传参
     */
    void load(Context context, Bundle bundle);

}
