// Stand-in for the Fuiou pay SDK's FyPayCallBack (billing SDK, not served by any registry): how
// FyPay.pay reports its outcome.
package com.fuiou.pay;

import android.os.Bundle;

public interface FyPayCallBack {

    void onPayComplete(String rspCode, String rspDesc, Bundle bundle);
}
