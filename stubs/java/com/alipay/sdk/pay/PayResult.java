// Stand-in for the Alipay SDK sample's PayResult, written from this app's calls.
package com.alipay.sdk.pay;

/**
 * Reads resultStatus, memo and result out of an answer of the form
 * resultStatus={..};memo={..};result={..}. A missing part reads as "".
 */
public class PayResult {
    private final String resultStatus;
    private final String memo;
    private final String result;

    public PayResult(String rawResult) {
        String raw = rawResult == null ? "" : rawResult;
        resultStatus = valueOf(raw, "resultStatus={", "};memo={");
        memo = valueOf(raw, "memo={", "};result={");
        result = valueOf(raw, ";result={", null);
    }

    /** The text after start, up to end (or up to the last '}' when end is null). */
    private static String valueOf(String raw, String start, String end) {
        int from = raw.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = end == null ? raw.lastIndexOf('}') : raw.indexOf(end, from);
        return to < from ? "" : raw.substring(from, to);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
