package com.prisavan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.cloudquestionbank_bankrecruit";
}
