package com.ma1001.magic8ball.fortune.teller.ru;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
