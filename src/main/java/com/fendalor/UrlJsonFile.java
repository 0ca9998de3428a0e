package com.fendalor;

/**
 * Addresses of the shop's server. Every network call resolves its endpoint against URL_Main.
 */
public class UrlJsonFile {
    public static final String URL_Main = "http://localhost:8080/android_apis/";
    public static final String URL_Pay_Online = "pay_online.php";
    public static final String URL_Terms = "terms.php";
}
