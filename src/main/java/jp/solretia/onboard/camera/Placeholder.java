/*
 * Declares an empty final class with no members that cannot be extended.
 */
package jp.solretia.onboard.camera;

public final class Placeholder {
}
