/*
 * Declares an empty class with no fields or methods.
 */
package com.driver.apps.customview;

public class MySwitch {
}
