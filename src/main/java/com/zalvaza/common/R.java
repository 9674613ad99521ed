package com.zalvaza.common;

public final class R {
    private R(){};
    
    
}
