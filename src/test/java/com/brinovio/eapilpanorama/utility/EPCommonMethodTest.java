/*
 * Checks the account input validators on valid, invalid and null input, with no Android runtime.
 */
package com.brinovio.eapilpanorama.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EPCommonMethodTest {

    @Test
    public void accountInputChecks() {
        assertTrue(EPCommonMethod.checkEmail("alice@example.com"));
        assertFalse(EPCommonMethod.checkEmail("alice@example"));
        // Null input gives false rather than an exception, for both the email and the numeric
        // checks.
        assertFalse(EPCommonMethod.checkEmail(null));

        assertTrue(EPCommonMethod.isNumeric("13800000001"));
        assertFalse(EPCommonMethod.isNumeric("1380000000a"));
        assertFalse(EPCommonMethod.isNumeric(null));

        assertTrue(EPCommonMethod.checkPwdAllNumic("12345678"));
        assertTrue(EPCommonMethod.isLetter("abcdefgh"));
        assertTrue(EPCommonMethod.checkPwdSure("alice1234"));
        // A single space makes an otherwise valid password fail.
        assertFalse(EPCommonMethod.checkPwdSure("alice 1234"));

        assertTrue(EPCommonMethod.checkNickName("Alice_2"));
        assertFalse(EPCommonMethod.checkNickName("Alice!"));
    }
}
