/*
 * Declares an empty final class with no members.
 */
package com.dalbedor.data;

public final class Chords {
}
