// Stand-in for Xiaomi's game-centre SDK: init callback.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> messages, int resultCode);

    void onMiSplashEnd();
}
