/*
 * Stand-in for the AwesomeValidation library's ValidationStyle, which no registry here serves.
 * Only BASIC is used: the error is set on the failing field itself.
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
