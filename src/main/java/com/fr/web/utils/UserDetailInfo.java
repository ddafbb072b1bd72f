package com.fr.web.utils;

import com.fr.general.FArray;

/**
 * What the user system knows of a user beyond the name: custom roles, departments and posts.
 */
public interface UserDetailInfo {

    FArray getCustomRole(String userName);

    FArray getDepartmentAndPost(String userName);
}
