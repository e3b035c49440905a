// Stand-in for the Alipay SDK's PayTask, written from this app's calls. Alipay is a billing
// service and is not rebuilt: nothing is paid and no payment page is shown.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay answers in the SDK's form resultStatus={..};memo={..};result={..}. The status is "6001"
 * (the user cancelled) unless a test has called setNextResultStatus first.
 */
public class PayTask {
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Test-only hook (nothing in the app calls it): the status that the next pay call answers,
     * e.g. "9000" (paid) or "8000" (being confirmed). It applies to one call only.
     */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return status;
    }

    public String pay(String payInfo) {
        String status = takeResultStatus();
        String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "用户取消" : "支付未完成";
        String result = "9000".equals(status) ? payInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
