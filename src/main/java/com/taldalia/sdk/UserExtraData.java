package com.taldalia.sdk;

/**
 * Role data the game submits (passed through to the ad plugin).
 */
public class UserExtraData {
}
