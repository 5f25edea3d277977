/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dradetor.beans;

public class VerifyOtp {
}
