/*
 * Declares an empty model type with no fields or methods.
 */
package com.melletec.newfirstreader.network.model;

public class AllinpayResult {
}
