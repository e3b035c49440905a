// Stand-in for the Alipay helper UtilsAlipay (order string and signing), written from this app's
// calls.
package com.alipay.sdk.pay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Builds the order string and "signs" it. No merchant partner id or private key is held here, so
 * the signature is only a SHA-256 digest of the content (Base64), not an RSA signature.
 */
public class UtilsAlipay {

    /** key="value" pairs joined by '&'; a null argument gives an empty value. */
    public static String getOrderInfo(String subject, String body, String price,
            String tradeNo, String notifyUrl) {
        return pair("out_trade_no", tradeNo) + "&" + pair("subject", subject) + "&"
                + pair("body", body) + "&" + pair("total_fee", price) + "&"
                + pair("notify_url", notifyUrl) + "&" + pair("service", "mobile.securitypay.pay")
                + "&" + pair("payment_type", "1") + "&" + pair("_input_charset", "utf-8");
    }

    private static String pair(String key, String value) {
        return key + "=\"" + (value == null ? "" : value) + "\"";
    }

    /** Base64 of the SHA-256 digest of content (UTF-8); no key is used. */
    public static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getSignType() {
        return "sign_type=\"SHA256\"";
    }
}
