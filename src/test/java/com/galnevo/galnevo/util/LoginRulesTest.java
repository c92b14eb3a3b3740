package com.galnevo.galnevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks that register and log in rest on, and the login kept encrypted in SharedPrefs. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void phonePasswordAndIdChecks() {
        assertTrue(BankCardUtils.isPhoneNumber("13800138000"));
        assertFalse(BankCardUtils.isPhoneNumber("1380013800"));
        assertFalse(BankCardUtils.isPhoneNumber("23800138000"));
        assertTrue(BankCardUtils.isValidPassword("abc12345"));
        assertFalse(BankCardUtils.isValidPassword("abc1234"));
        assertFalse(BankCardUtils.isValidPassword("abc12345!"));
        assertTrue(BankCardUtils.isIdCard("11010519491231002X"));
        assertFalse(BankCardUtils.isIdCard("1101051949123100"));
    }

    @Test
    public void loginFieldsComeBackFromTheEncryptedLogin() {
        SharedPrefs prefs = new SharedPrefs(RuntimeEnvironment.getApplication(), "loginsp");
        String login = "{\"id\":1001,\"session\":\"s-1\",\"mobile\":\"13800138000\"}";
        prefs.putEncryptedString("jsonData", login);
        assertNotEquals(login, prefs.sharedPreferences.getString("jsonData", null));
        assertEquals("1001", prefs.getLoginField(1));
        assertEquals("s-1", prefs.getLoginField(2));
        assertEquals("13800138000", prefs.getLoginField(3));
    }
}
