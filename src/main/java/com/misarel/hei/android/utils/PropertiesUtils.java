/*
 * Lazy singleton that loads basic_config.properties from the assets on the first key lookup and
 * serves every later lookup from the cached Properties.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads assets/basic_config.properties once and answers its keys; an absent key is "".
 */
public class PropertiesUtils {
    private static final String TAG = "[PropertiesUtils] ";
    private static final String BASIC_CONFIG = "basic_config.properties";
    private static PropertiesUtils mInstance;
    private Properties basicConfig;

    private PropertiesUtils() {
    }

    public static synchronized PropertiesUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PropertiesUtils();
        }
        return mInstance;
    }

    /**
     * If the file cannot be opened or parsed, the empty Properties object stays cached. The file
     * is then not retried, and every key returns "" for the rest of the process.
     */
    public synchronized String getBasicConfigValueFromAssets(Context context, String key) {
        if (basicConfig == null) {
            basicConfig = new Properties();
            try (InputStream in = context.getAssets().open(BASIC_CONFIG)) {
                basicConfig.load(in);
            } catch (Exception e) {
                HeLog.e(TAG, "cannot read " + BASIC_CONFIG, e);
            }
        }
        // Properties.load keeps trailing spaces after a value, so trim removes them, e.g. "x "
        // becomes "x".
        return basicConfig.getProperty(key, "").trim();
    }
}
