/*
 * Interface a view implements to receive an operation's outcome and truck details.
 */
package com.peldetra.hexalitepa.baseui;

import com.peldetra.hexalitepa.vo.TruckInfoVO;

public interface ContentView {

    void showResult(boolean success, BaseFragment fragment, String message);

    void showTruckInfo(TruckInfoVO truckInfoVO);

}
