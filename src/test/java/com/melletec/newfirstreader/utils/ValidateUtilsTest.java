/*
 * Tests the ValidateUtils checks, each of which returns a ResultValue with a status and an error
 * message. err() turns that into "ok" or the message, so each case is a single string comparison.
 * For every field, the empty input gets its own message, separate from the format error.
 */
package com.melletec.newfirstreader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilsTest {

    private static String err(ValidateUtils.ResultValue r) {
        // errMsg is read only when status is false.
        return r.status ? "ok" : r.errMsg;
    }

    @Test
    public void phoneIsElevenDigitsFromOne() {
        assertEquals("ok", err(ValidateUtils.isPhone("13800000000")));
        assertEquals("手机号码不能为空", err(ValidateUtils.isPhone("")));
        // A number of 11 digits that starts with 2 is rejected.
        assertEquals("请输入有效的手机号码", err(ValidateUtils.isPhone("23800000000")));
        // Ten digits is too short, even with a leading 1.
        assertEquals("请输入有效的手机号码", err(ValidateUtils.isPhone("1380000000")));
    }

    @Test
    public void emailNeedsNameAtDomain() {
        assertEquals("ok", err(ValidateUtils.isEmail("reader@example.com")));
        assertEquals("邮箱不能为空", err(ValidateUtils.isEmail("")));
        // A domain without a dot is rejected.
        assertEquals("请输入有效的邮箱", err(ValidateUtils.isEmail("reader@example")));
    }

    @Test
    public void passwordIsSixToTwelveAndRepeatedAlike() {
        assertEquals("ok", err(ValidateUtils.isPassword("123456")));
        // Twelve characters pass and thirteen fail, so both bounds, 6 and 12, are inclusive.
        assertEquals("ok", err(ValidateUtils.isPassword("123456789012")));
        assertEquals("密码不能为空", err(ValidateUtils.isPassword("")));
        assertEquals("密码为6-12位的字符", err(ValidateUtils.isPassword("12345")));
        assertEquals("密码为6-12位的字符", err(ValidateUtils.isPassword("1234567890123")));
        assertEquals("ok", err(ValidateUtils.isRePassword("123456", "123456")));
        // An empty repeat has its own message, separate from a mismatch.
        assertEquals("请再次输入密码", err(ValidateUtils.isRePassword("123456", "")));
        assertEquals("两次输入的密码不一致", err(ValidateUtils.isRePassword("123456", "123457")));
    }

    @Test
    public void smsCodeMustMatchTheOneSent() {
        assertEquals("ok", err(ValidateUtils.isVerifyCode("4711", "4711")));
        // The first argument is the code sent and the second is the code entered; an empty entry
        // is reported before anything else is checked.
        assertEquals("验证码不能为空", err(ValidateUtils.isVerifyCode("4711", "")));
        assertEquals("请先获取验证码", err(ValidateUtils.isVerifyCode("", "4711")));
        assertEquals("验证码错误", err(ValidateUtils.isVerifyCode("4711", "4712")));
        // An entered code with a trailing space still passes.
        assertTrue(ValidateUtils.isVerifyCode("4711", "4711 ").status);
    }
}
