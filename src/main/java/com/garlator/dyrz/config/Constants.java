/*
 * Holds shared constants for an identity-verification client: string result codes, integer
 * identifiers for verification channels and types, verification outcomes, item statuses, a photo
 * file name, embedded certificates and keys, and third-party credentials and endpoints. Everything
 * is static, so code reads these values directly with no setup or call order. Result codes are
 * Strings, so they must be compared with equals rather than ==.
 */
package com.garlator.dyrz.config;

/**
 * Final and made only of static members, so it serves purely as a namespace.
 */
public final class Constants {
    /**
     * Result codes are grouped by leading digit: 1xxx for auth failures, 2xxx for app, process and
     * input failures, 3xxx for network, system and JSON failures, and 4xxx for permission
     * failures.
     */
    public static final String success = "0";
    public static final String param_err = "2";
    public static final String app_init_err = "1001";
    public static final String auth_mobile_err = "1002";
    public static final String auth_bank_err = "1003";
    public static final String auth_face_err = "1004";
    public static final String auth_token_err = "1005";
    /**
     * Cancellation uses the single digit "1", which keeps it apart from every four-digit failure
     * code. It is also distinct from success "0" and param_err "2".
     */
    public static final String auth_cancel = "1";
    public static final String auth_eid_err = "1006";
    public static final String auth_alipay_err = "1007";
    public static final String auth_wechat_err = "1008";
    public static final String auth_eshimin_err = "1009";
    public static final String auth_face_alipay_err = "1010";
    public static final String auth_wehcat_ezt_err = "1011";
    public static final String auth_user_info_err = "1012";
    public static final String app_init_stop_err = "2005";
    public static final String app_item_not_find_err = "2006";
    /**
     * Kept in their own 4xxx range, so callers can tell permission denials apart from network or
     * verification errors.
     */
    public static final String camera_permission_err = "4000";
    public static final String storage_permission_err = "4001";
    public static final String open_evenlop_err = "2007";
    public static final String user_comparison_err = "2008";
    /**
     * These 2000–2004 codes sit below the 2005–2008 codes declared earlier, so numeric order does
     * not follow declaration order.
     */
    public static final String auth_alipay_uninstall_err = "2000";
    public static final String auth_alipay_auth_err = "2001";
    public static final String verify_sign_err = "2002";
    public static final String process_err = "2003";
    public static final String input_info_err = "2004";
    /**
     * Together with sys_err and json_err below, this forms the 3xxx range for transport and
     * parsing failures.
     */
    public static final String net_err = "3001";
    public static final String sys_err = "3002";
    public static final String json_err = "3003";
    /**
     * Channel ids are neither contiguous nor in declaration order: 34–36 come after 100–103. All
     * fifteen values are distinct, so any of them can serve as a map key or switch case.
     */
    public static final int APP_ID_FACE = 1;        //人脸识别
    public static final int APP_ID_MOBILE = 6;      //手机号
    public static final int APP_ID_UNIONCARD = 7;   //联动优势
    public static final int APP_ID_ALIPAY = 8;      //支付宝身份
    public static final int APP_ID_EID = 9;         //电信身份证
    public static final int APP_ID_IDCARD = 10;
    public static final int APP_ID_WEIXIN = 13;     //微信
    public static final int APP_ID_ESHIMIN = 15;    //E势民
    public static final int APP_ID_INVITE = 100;    //邀请码
    public static final int APP_ID_SMYHDB = 101;    //三码一核对比
    public static final int APP_ID_YZTDB = 102;     //一证通对比
    public static final int APP_ID_OFFLINE = 103;   //线下跳转认证
    public static final int APP_ID_FACE_ALIPAY = 34;//支付宝人脸识别
    public static final int APP_ID_WECHAT_EZT = 35; //微易通
    public static final int APP_ID_USER_INFO = 36;  //个人信息认证
    /**
     * Auth types are a separate numbering from the APP_ID values, for example APP_ID_FACE is 1
     * while auth_type_face is 3, so one must not be used in place of the other.
     */
    public static final int auth_type_dyrz = 0;     //电银认证
    public static final int auth_type_mobile = 1;   //手机认证
    public static final int auth_type_bank = 2;     //银行卡
    public static final int auth_type_face = 3;     //电银人脸识别
    public static final int auth_type_alipay = 4;   //支付宝
    public static final int auth_type_wechat = 5;   //微信
    public static final int auth_type_eid = 6;      //电信//移动
    public static final int auth_type_eshimin = 7;  //E市民
    public static final int auth_type_face_alipay = 8;//支付宝人脸识别
    public static final int auth_type_wechat_ezt = 9; //微易通
    public static final int auth_type_user_info = 10;//个人信息认证
    /**
     * Sits at 100, well above the contiguous range 0–10, so new types can be added below it
     * without a clash.
     */
    public static final int auth_type_other = 100;  //其他
    /**
     * Outcome 1 means success, and 2–10 are specific mismatch or invalid-data cases.
     * VERIFY_AUTH_ERR sits apart at 100, like auth_type_other.
     */
    public static final int VERIFY_OK = 1;
    public static final int VERIFY_MATCH_ERR = 2;
    public static final int VERIFY_NAME_ID_MATCH_ERR = 3;
    public static final int VERIFY_NOT_FINE_DATA = 4;
    public static final int VERIFY_USER_MATCH_NOT_PHOTO = 5;
    public static final int VERIFY_BANK_PHONE_ERR = 6;
    public static final int VERIFY_BANK_INVALID = 7;
    public static final int VERIFY_PHONE_INVALID = 8;
    public static final int VERIFY_FACE_MATCH_ERR = 9;
    public static final int VERIFY_NOT_AUTH = 10;
    public static final int VERIFY_AUTH_ERR = 100;
    /**
     * These three status values, 1–3, are checked against the stop and close error codes declared
     * above.
     */
    public static final int stauts_normal = 1;
    public static final int stauts_stop = 2;
    public static final int stauts_close = 3;
    /**
     * File name used to store the face photo.
     */
    public static final String DY_FACE_PHONE_NAME = "dyfacePhoto.data";

    //测试证书
    public static String server_cert_t = "MIICHjCCAYegAwIBAgIOA9eySbEpTch595zZMVgwDQYJKoZIhvcNAQEFBQAwPzELMAkGA1UEBhMCQ04xDTALBgNVBAMMBFJPT1QxETAPBgNVBAgMCHNoYW5naGFpMQ4wDAYDVQQKDAVzaGVjYTAeFw0xNTEyMzExNjAwMDBaFw0yNTEyMzExNjAwMDBaMD8xCzAJBgNVBAYTAkNOMQ0wCwYDVQQDDARST09UMREwDwYDVQQIDAhzaGFuZ2hhaTEOMAwGA1UECgwFc2hlY2EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIeA/zLwb5n2FkGEbr/cQa/F47ioce3pW/bfzwqAk3SwFWqozl1uJV6I3hO0C5wYMHqHeHhZf1yV1w+b0BMF4QFH+FIacomjiDKMVdQXCvnXqepML0/LGTwyk+krATVAlgwtkJ2+S1bKfNRJ+BDn9QYwPT7YpKz7atmL0+ABg6X9AgMBAAGjHTAbMAwGA1UdEwQFMAMBAf8wCwYDVR0PBAQDAgEGMA0GCSqGSIb3DQEBBQUAA4GBAGefHVxkcDe8Eio5nhzRijWzMU19ws88qluVns1ig8UScOnhR+wkEYhlTpIByarg6pZ6OiCBcwaRWhOihPP1+S5iG8MsfblWN06SHoUgc+7eJCWzR9A9tnHEyQEGQ/XJ8KaK2QfO66kNKkii9k2jcvardjfX/8dRm9O+/64+XIEP";
    //生产证书
    public static String server_cert = "MIIFPDCCBCSgAwIBAgIQaXzl2CsvXyUTrcyfip5lEDANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJDTjERMA8GA1UEChMIVW5pVHJ1c3QxFDASBgNVBAMTC1NIRUNBIEFkbWluMB4XDTE1MDMyNTE2MDAwMFoXDTE5MDMyNTE2MDAwMFowSDELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuS4iua1tzEOMAwGA1UECgwFU0hFQ0ExGDAWBgNVBAMMDzEwMS4yMzEuMjA2LjEyMjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAhPTWxx+8X3JNIL59mujgSp9+iIyJmDLZfQ4qruzdIAZNvMl59/OGgPzr+SDT10MDsNQ3p8BMTI60VIanJe2uUyN6K6STgkJ0zWZxz+fo2fqa6D3LQLSkrcCqHIpiIYAQrVHwV8IJ6bfBCgby1Hend8L9DAWJIJ65LROGI6BS5B0CAwEAAaOCArYwggKyMB8GA1UdIwQYMBaAFFHZRlKmvKqR3mTJZWCfOchJCrk1MB0GA1UdDgQWBBTOBWGTmsqo4H9yLLrDdLxcRsUkQDALBgNVHQ8EBAMCBsAwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMEEGA1UdIAQ6MDgwNgYIKoEcAcU4gRUwKjAoBggrBgEFBQcCARYcaHR0cDovL3d3dy5zaGVjYS5jb20vcG9saWN5LzAJBgNVHRMEAjAAMIHmBgNVHR8Egd4wgdswgZ+ggZyggZmGgZZsZGFwOi8vbGRhcDIuc2hlY2EuY29tOjM4OS9jbj1DUkwxNDc1LmNybCxvdT1SQTkwMjAxMDAsb3U9Q0EyMCxvdT1jcmwsbz1VbmlUcnVzdCBBZG1pbj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0P2Jhc2U/b2JqZWN0Q2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwN6A1oDOGMWh0dHA6Ly9sZGFwMi5zaGVjYS5jb20vQ0EyMC9SQTkwMjAxMDAvQ1JMMTQ3NS5jcmwwgYAGCCsGAQUFBwEBBHQwcjA4BggrBgEFBQcwAYYsaHR0cDovL29jc3AzLnNoZWNhLmNvbS9TaGVjYS9zaGVjYWFkbWluLm9jc3AwNgYIKwYBBQUHMAKGKmh0dHA6Ly9sZGFwMi5zaGVjYS5jb20vcm9vdC9zaGVjYWFkbWluLmRlcjCBiQYGKoEcAcU4BH8wfTBJBggqgRwBxTiBEAQ9bGRhcDovL2xkYXAyLnNoZWNhLmNvbS9vdT1zaGVjYSBjZXJ0aWZpY2F0ZSBjaGFpbixvPXNoZWNhLmNvbTARBggqgRwBxTiBEwQFNjYzMTEwHQYIKoEcAcU4gRQEEUpKMDAxMTEwMzgzMTEzMzc0MA0GCSqGSIb3DQEBBQUAA4IBAQCoyjJLgds8b2fAlOgwbxglLUiIYw47xRRTAzsdTR9QuSrVVnkpI6/60EJqv5phd7zfYUxUg5IV4cnOqYuFvrcDdz6yLWPNi1JACdEJ76xQvxblTra0LtOAj2D0AqJJ+aWxzTfszNARlHMLJh6RMrgKwK91FbEloTOAW1i2Pg+06AiRU0raG/pnoXQ4qLJtmyj1nVJQpQXL9Qy2pNzntxJUG7NNtdVoA30Jv6RDZBPeHoPLU6TV0KzWSc7X/Wqj0UxDEBRx8HyFX9xRHTyX87P0B8RW/dPsTP3LvTK9267turJHlLsc06PaozLdNgAFaN11WEMKJ9LKf87CQ0qJXNFd";

    /**
     * Unlike most members here, this field and the two below are not final, so any code can
     * reassign them at runtime and every later reader sees the new value.
     */
    public static String ALIPAY_APPID = "YOUR_ALIPAY_APPID";
    //支付宝PID
    public static String ALIPAY_PID = "YOUR_ALIPAY_PID";

    //商户私钥
    public static String RSA_PRIVATE2 = "YOUR_RSA_PRIVATE_KEY";

    /**
     * Id and private key for the EZT service, used together with the public key and query endpoint
     * below.
     */
    public static final String EZT_APPID = "YOUR_EZT_APPID";
    public static final String EZT_PRIVATE_KEY = "YOUR_EZT_PRIVATE_KEY";
    /**
     * Base64 text of a public key, passed to key-parsing code as a single unbroken string.
     */
    public static final String EZT_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsQbPh/TYbN/HFTKdY7BE0LCQEGxM97OQ9VBggaseCplot2THmrggAzxK3XpKy6FOPz8itu5GKOYlqA0328iYGC1B0riJgLElMomQe0RsjAxUOK8dkysADatE+qybKfuFMooWdujX8dyRFFTRVu/MrS60BB4TheosKYRoAdsgasnQgGUtLBZ+gF+XHO2rSAZKlzelbNvMY+YhQIVIbNuAQzAIC5DAWhyojL3ubc4Y0aPdJbon9Whz3YycGo7z0Jerq7j+2lCUvufKQah4VylsaIiVXXa59kiesoq+qXLhA6DUTV57SOao9i/BC1KG3b1mnR0iVC3PI1Oe854/j6v/SwIDAQAB";
    /**
     * Query endpoint for the EZT service, reached over HTTPS.
     */
    public static final String EZT_URL = "https://d-open-eid.tencent.com/auth/query.fcgi";

    /**
     * Authorization endpoint for the eshimin OAuth flow. After the user authorizes, the flow
     * returns to the redirect address below.
     */
    public static final String ESHIMEN_Auth_Url="https://eshimin.example/oauth/authorize";
    /**
     * Redirect target on a local server. It must match the address registered with the eshimin
     * service, or the OAuth callback will be rejected.
     */
    public static final String ESHIMEN_Redirect_Url="http://localhost:8080/auth_server/login/eshimin";
    /**
     * Secret that goes with ESHIMIN_APP_KEY below. Note that the prefix changes from ESHIMEN to
     * ESHIMIN, so both spellings must be used as written.
     */
    public static final String ESHIMEN_App_Secret="YOUR_ESHIMIN_APP_SECRET";
    public static final String ESHIMIN_APP_KEY="YOUR_ESHIMIN_APP_KEY";


}
