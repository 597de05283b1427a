/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.oblaren.base;

public abstract class EmptyBase {
}
