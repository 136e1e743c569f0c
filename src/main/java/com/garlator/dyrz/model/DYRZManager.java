/*
 * Process-wide holder of session settings read by the auth classes and screens. It holds the build
 * flag that selects AuthCheck's certificate and address, the transaction id added to each request,
 * and the liveness action count. It also holds the app's name, logo and trust flag for the consent
 * screen, and the result callback. Values persist until overwritten, so a later session sees what
 * an earlier one set.
 */
package com.garlator.dyrz.model;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZSDK;

public class DYRZManager {

    private static volatile DYRZManager dyrzManager = null;

    /**
     * Defaults to release, so AuthCheck uses the release certificate and address unless setBuild
     * is called.
     */
    private int build = DYRZSDK.BUILD_RELEASE;
    private DYRZResult dyrzResult;
    private String transactionId;
    /**
     * How many prompts FacePictureActivity takes from the start of its action list; 3 shows all
     * three.
     */
    private int actionNumber = 3;
    private String appName;
    private String appLogo;
    private boolean appTrust;

    private DYRZManager() {
    }

    public static DYRZManager getInstance() {
        if (dyrzManager == null) {
            synchronized (DYRZManager.class) {
                if (dyrzManager == null) {
                    dyrzManager = new DYRZManager();
                }
            }
        }
        return dyrzManager;
    }

    public int getBuild() {
        return build;
    }

    /**
     * The boxed argument is unboxed into an int field, so passing null throws
     * NullPointerException; the same holds for setActionNumber.
     */
    public void setBuild(Integer build) {
        this.build = build;
    }

    public DYRZResult getDyrzResult() {
        return dyrzResult;
    }

    public void setDyrzResult(DYRZResult dyrzResult) {
        this.dyrzResult = dyrzResult;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getActionNumber() {
        return actionNumber;
    }

    public void setActionNumber(Integer actionNumber) {
        this.actionNumber = actionNumber;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public boolean getAppTrust() {
        return appTrust;
    }

    public void setAppTrust(boolean appTrust) {
        this.appTrust = appTrust;
    }
}
