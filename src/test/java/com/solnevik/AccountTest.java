package com.solnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnevik.core.common.bean.UnionUserInfo;
import com.solnevik.core.server.login.LoginResponse;

import org.junit.Test;

public class AccountTest extends SdkTest {
    @Test
    public void loginAnswersTheServersUser() throws Exception {
        UnionUserInfo user = loggedIn("alice");
        assertEquals("alice", user.getUnion_user_account());
        assertNotNull(user.getAccess_token());
        assertTrue(sdk().isInited());
    }
}
