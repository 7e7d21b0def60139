package jp.solretia.onboard.camera;

/**
 * Values that the sensor samples are stored in.
 */
class OrientationSample {

	/** The sensor timestamp of the sample */
	long timestamp;
	/** Yaw degrees read, normalized to 0..360 */
	double azimuth;
	/** Yaw degrees read from the second remapping, normalized to 0..360 */
	double remappedAzimuth;
	/** Pitch degrees read, normalized to 0..360 */
	double pitch;
	/** Roll degrees read, normalized to 0..360 */
	double roll;

	/** The location thread that owns this sample */
	final LocationThread owner;
	
	/**
	 * Constructor to set our owner.
	 */
	OrientationSample(LocationThread owner) {
		// Samples are created once per LocationThread and overwritten in place. The owner is set
		// here and never changes.
		this.owner = owner;
	}
}
