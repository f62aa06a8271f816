package com.peldetra.hexalitepa.ui.login;

import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.ui.common.ApiResponse;

import io.reactivex.functions.BiFunction;

import okhttp3.ResponseBody;

/**
 * Combines the truck unassign result with the case list; only the case list is passed on.
 */
public final class LoginZipper implements BiFunction<ResponseBody, ApiResponse<CaseCategory>, ApiResponse<CaseCategory>> {

    /**
     * Stateless shared instance. It drops the unassign body t1 and returns the case list t2
     * unchanged, so zip emits only after both calls succeed.
     */
    public static final LoginZipper INSTANCE;

    private LoginZipper() {
    }

    @Override
    public ApiResponse<CaseCategory> apply(ResponseBody t1, ApiResponse<CaseCategory> t2) throws Exception {
        return t2;
    }

    static {
        LoginZipper loginZipper = new LoginZipper();
        INSTANCE = loginZipper;
    }
}
