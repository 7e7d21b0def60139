/*
 * List screen class that App returns; it inherits all behaviour unchanged.
 */
package jp.solretia.onboard.camera.release;

public class ListActivity extends jp.solretia.onboard.camera.ListActivity {
}
