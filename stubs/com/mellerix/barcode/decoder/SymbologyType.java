// Stand-in for the device's barcode reader API: the symbology a settings class configures.
package com.mellerix.barcode.decoder;

public enum SymbologyType {
	AustralianPostal, Aztec, Chinese2Of5, Codabar, Code11, Code128, Code39, Code93, Composite,
	DataMatrix, DutchPostal, Ean13, Ean8, GS1128, GS1DataBar14, GS1DataBarExpanded, GS1DataBarLimited,
	ISBT128, Industrial2Of5, Interleaved2Of5, JapanPostal, Korean3Of5, Matrix2Of5, MaxiCode, MicroPDF417,
	MicroQR, Msi, PDF417, QRCode, TriopticCode39, UKPostal, USPSPostal, USPostal, UccCoupon, UpcA, UpcE, UpcE1
}
