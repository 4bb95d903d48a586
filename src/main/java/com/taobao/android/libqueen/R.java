package com.taobao.android.libqueen;

public final class R{
    private R(){
    }

}
