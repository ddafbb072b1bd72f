/*
 * Keeps one process-wide `UserDetailInfo` handler that can be replaced at runtime. The default
 * handler returns empty role and department arrays for any user.
 */
package com.fr.web.utils;

import com.fr.general.FArray;

public class UserInfoHandleFactory {
    private static UserDetailInfo userDetailInfo = new UserDetailInfo() {
        @Override
        public FArray getCustomRole(String userName) {
            return new FArray();
        }

        @Override
        public FArray getDepartmentAndPost(String userName) {
            return new FArray ();
        }

    };

    /**
     * A null argument is ignored, so the current handler, the default or an earlier registration,
     * stays in place.
     */
    public static void registerUserInfoHandler(UserDetailInfo userInfo) {
        if (userInfo != null) {
            userDetailInfo = userInfo;
        }
    }

    public static UserDetailInfo getUserDetailInfo(){
        return userDetailInfo;
    }

}
