/*
 * Parses a raw authorization result into status, result code and auth code. The string is split on
 * ';' into key={value} parts, and resultStatus is taken directly. The result part is split again
 * on '&', keeping result_code and auth_code, optionally without surrounding quotes. Fields stay
 * null when the input is empty or a key is absent.
 */
package com.garlator.dyrz.utils;

import android.text.TextUtils;

/**
 * 支付宝授权结果：resultStatus={..};memo={..};result={..}，result中为success、result_code、auth_code等
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(String rawResult, boolean removeBrackets) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String result = null;
        for (String resultParam : rawResult.split(";")) {
            // resultStatus is tested first because "resultStatus" also starts with "result".
            // Swapping the branches would store the status as the result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
        if (result == null) {
            return;
        }
        for (String value : result.split("&")) {
            if (value.startsWith("result_code")) {
                resultCode = removeBrackets(getValue(value, "result_code"), removeBrackets);
            } else if (value.startsWith("auth_code")) {
                authCode = removeBrackets(getValue(value, "auth_code"), removeBrackets);
            }
        }
    }

    private String removeBrackets(String str, boolean remove) {
        // E.g. "\"ab\"" becomes "ab" when remove is true. The length check leaves a lone '"'
        // unchanged.
        if (remove && str.startsWith("\"") && str.endsWith("\"") && str.length() > 1) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    private String getValue(String content, String key) {
        // Skips the key and its '='. E.g. "resultStatus={ab}" gives "{ab}", and the braces are
        // then trimmed to "ab".
        String value = content.substring(key.length() + 1);
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
