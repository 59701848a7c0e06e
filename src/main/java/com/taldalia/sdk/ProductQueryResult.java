package com.taldalia.sdk;

/**
 * One product in a channel product query result.
 */
public class ProductQueryResult {
}
