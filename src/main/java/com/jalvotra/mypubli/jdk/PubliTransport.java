package com.jalvotra.mypubli.jdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The ad server's answer to getApp: the networks ("banner:id:interstitial:id"), a new package, the
 * recommended version and the app's variables, one key=value a line.
 */
public class PubliTransport {
    /**
     * Each field keeps its default when the answer leaves it out.
     */
    @Expose private String publiNetwork = null;
    /**
     * package is a Java keyword, so the JSON key is mapped by name.
     */
    @Expose @SerializedName("package") private String packageName = null;
    @Expose private int versio = 0;
    @Expose private String variables = null;

    public String getPubliNetwork() {
        return publiNetwork;
    }

    public String getPackage() {
        return packageName;
    }

    public int getVersio() {
        return versio;
    }

    public String getVariables() {
        return variables;
    }
}
