package com.solnevik.core.common.bean;

/**
 * The channel settings that init takes from the server: TtName is the channel name with an
 * optional ",KS", ",UC" or ",BD" suffix, TtAid its app id.
 */
public class SdkInfo {
    private static SdkInfo sInstance;
    private String ttName;
    private String ttAid;

    public static SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public String getTtName() {
        return ttName;
    }

    public void setTtName(String ttName) {
        this.ttName = ttName;
    }

    public String getTtAid() {
        return ttAid;
    }

    public void setTtAid(String ttAid) {
        this.ttAid = ttAid;
    }
}
