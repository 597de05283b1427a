/*
 * Declares an empty package-private class with no members.
 */
package com.oblaren.download;

class Placeholder
{
}
