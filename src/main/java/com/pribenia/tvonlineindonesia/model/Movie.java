/*
 * Getter-only holder for one entry's three strings, filled by reflective deserialization such as
 * the Gson calls in the tests.
 */
package com.pribenia.tvonlineindonesia.model;

/**
 * One channel or app entry: m1 is the title, m2 the link or package id, m3 the logo or "apk".
 */
public class Movie {
    private String m1;
    private String m2;
    private String m3;

    public String getM1() {
        return m1;
    }

    public String getM2() {
        return m2;
    }

    public String getM3() {
        return m3;
    }
}
