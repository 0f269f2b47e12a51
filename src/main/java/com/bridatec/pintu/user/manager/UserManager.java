/*
 * Stores the oaid and the logged-in user as strings through SpUtil; clearUserData removes the user
 * key by writing null.
 */
package com.bridatec.pintu.user.manager;

import com.bridatec.base.utils.SpUtil;

public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void saveOaid(String oaid) {
        SpUtil.getInstance().putString("oaid", oaid);
    }

    /**
     * 保存登录返回的用户
     */
    public void saveUser(String user) {
        SpUtil.getInstance().putString("sp_user", user);
    }

    public void clearUserData() {
        SpUtil.getInstance().putString("sp_user", null);
    }
}
