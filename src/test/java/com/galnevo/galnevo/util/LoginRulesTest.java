/*
 * Checks BankCardUtils' phone, password and ID-card validators, each with an input that passes and
 * one or two that fail.
 */
package com.galnevo.galnevo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks that register and log in rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void phonePasswordAndIdChecks() {
        assertTrue(BankCardUtils.isPhoneNumber("13800138000"));
        // Ten digits fail on length; the next case has eleven digits but fails on its leading 2.
        assertFalse(BankCardUtils.isPhoneNumber("1380013800"));
        assertFalse(BankCardUtils.isPhoneNumber("23800138000"));
        assertTrue(BankCardUtils.isValidPassword("abc12345"));
        // Seven characters fail on length, and a '!' fails even at eight.
        assertFalse(BankCardUtils.isValidPassword("abc1234"));
        assertFalse(BankCardUtils.isValidPassword("abc12345!"));
        assertTrue(BankCardUtils.isIdCard("11010519491231002X"));
        assertFalse(BankCardUtils.isIdCard("1101051949123100"));
    }
}
