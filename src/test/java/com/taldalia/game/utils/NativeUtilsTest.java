/*
 * Checks NativeUtils base64 in both directions on the two bytes of 'hi'.
 */
package com.taldalia.game.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

    @Test
    public void base64EncodesWholeInput() {
        Context context = RuntimeEnvironment.getApplication();
        // The encoded text ends with a newline, which the decoding test below does not need in its
        // input.
        assertEquals("aGk=\n", NativeUtils.base64Encode2String(context, "hi".getBytes()));
    }

    @Test
    public void base64DecodesWholeInput() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("hi", NativeUtils.base64Decode2String(context, "aGk=".getBytes()));
    }
}
