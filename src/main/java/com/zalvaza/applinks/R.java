package com.zalvaza.applinks;

public final class R {
    private R(){};
}
