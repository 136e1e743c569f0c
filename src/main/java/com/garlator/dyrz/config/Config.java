/*
 * auth_token is the path AuthCheck.authToken uses to exchange a verification code for an access
 * token.
 */
package com.garlator.dyrz.config;

/**
 * Server paths, appended to the base address and "/v1".
 */
public final class Config {
    public static final String auth_token = "/auth/token";
    public static final String user_info = "/user/info";
}
