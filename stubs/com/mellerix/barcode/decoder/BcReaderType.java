// Stand-in for the device's barcode reader API: the scan engine built into the device.
package com.mellerix.barcode.decoder;

public enum BcReaderType {
	CL_1D_SM1(1), Moto_1D_SE955(2), Moto_1D_SE965(3), Moto_2D_4500(4);

	private final int id;

	BcReaderType(int id) {
		this.id = id;
	}

	/** Numeric id of the engine. */
	public int value() {
		return id;
	}
}
