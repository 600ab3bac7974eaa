// Stand-in for the mobileCore ad SDK (ad services are not rebuilt): the answer of the offer wall.
package com.ironsource.mobilcore;

public interface CallbackResponse {

    enum TYPE { AGREEMENT_AGREE, AGREEMENT_DECLINE, AGREEMENT_BACK }

    void onConfirmation(TYPE res);
}
