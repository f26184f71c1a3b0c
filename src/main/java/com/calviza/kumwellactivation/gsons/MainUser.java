package com.calviza.kumwellactivation.gsons;

/**
 * Gson model of the user check answer: {"userinfo":"..."}.
 */
public class MainUser {
    /**
     * Must match the JSON key; it is null when the key is absent.
     */
    private String userinfo;

    public String getUserinfo() {
        return userinfo;
    }
}
