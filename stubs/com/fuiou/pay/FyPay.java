// Stand-in for the Fuiou pay SDK's FyPay (a billing service, not served by any registry, not
// rebuilt). pay() takes no money: it answers "not paid" (NOT_PAID) unless a test called
// setNextResult first.
package com.fuiou.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class FyPay {

    /** Fuiou's success code. */
    public static final String PAID = "0000";
    /** What every payment answers here: the user paid nothing. */
    public static final String NOT_PAID = "9999";

    private static String nextCode;
    private static String nextDesc;

    public static void setDev(boolean dev) {
    }

    public static void init(Context context) {
    }

    /** Test-only: the next pay() answers with this code and text instead of NOT_PAID. */
    public static void setNextResult(String rspCode, String rspDesc) {
        nextCode = rspCode;
        nextDesc = rspDesc;
    }

    public static void pay(Context context, Bundle bundle, FyPayCallBack callBack) {
        String code = nextCode == null ? NOT_PAID : nextCode;
        String desc = nextCode == null ? "未支付" : nextDesc;
        nextCode = null;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onPayComplete(code, desc, new Bundle(bundle)));
    }
}
