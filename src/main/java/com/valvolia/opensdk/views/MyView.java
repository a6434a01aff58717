/*
 * Declares an empty public class with no fields or methods.
 */
package com.valvolia.opensdk.views;

public class MyView {

}
