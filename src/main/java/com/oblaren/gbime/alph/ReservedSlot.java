/*
 * Package-private class that declares no fields, constructors or methods.
 */
package com.oblaren.gbime.alph;

class ReservedSlot {
}
