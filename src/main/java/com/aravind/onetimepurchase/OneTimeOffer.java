package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimeOffer {
    // Restarts the app once the offer has been bought.
    public interface RestartListener {
        void restart(Context context);
    }
}
