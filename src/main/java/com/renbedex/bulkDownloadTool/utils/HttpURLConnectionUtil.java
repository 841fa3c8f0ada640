package com.renbedex.bulkDownloadTool.utils;

import com.renbedex.bulkDownloadTool.vo.AccountVo;

import java.net.HttpURLConnection;

/**
 * Utilities to HttpURLConnection object to add credentials using Account Vo object.
 */
public class HttpURLConnectionUtil {

    /**
     * Based on credential type (API key, session or API token) adds credentials.
     * 1. For API key: Authorization: Basic CREDENTIAL
     * 2. For session: Cookie: RENBEDEX_SESSION_ID=CREDENTIAL
     * 3. For API token: Authorization: Bearer CREDENTIAL
     *
     * @param conn connection to add the credentials to.
     * @param accountVo account details and credentials.
     * @return Object with credential added.
     */
    public static HttpURLConnection addCredential(HttpURLConnection conn, AccountVo accountVo){
       // Any other credential type adds no headers, and the connection is returned unchanged.
       if(accountVo.getCredentialType() == AccountVo.CredentialType.API_KEY){
           conn.setRequestProperty("Authorization", "Basic "+ accountVo.getCredential());
           conn.setRequestProperty("User-Agent", "OneSpan Sign - Package Export & Download Tool - Rest client");
       }else if(accountVo.getCredentialType() == AccountVo.CredentialType.CREDENTIAL){
           // The CREDENTIAL type sends the value as a session cookie, not as an Authorization
           // header.
           conn.setRequestProperty("Cookie", "RENBEDEX_SESSION_ID="+accountVo.getCredential());
           conn.setRequestProperty("User-Agent", "OneSpan Sign - Package Export & Download Tool - Rest client");
       }else if(accountVo.getCredentialType() == AccountVo.CredentialType.API_TOKEN){
           conn.setRequestProperty("Authorization", "Bearer "+ accountVo.getCredential());
           conn.setRequestProperty("User-Agent", "OneSpan Sign - Package Export & Download Tool - Rest client");
       }
       // This is the same object that was passed in, so callers may ignore the return value.
       return conn;
    }
}
