package com.microchip.utils.gac;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class GeneratorHex {
	/**
	 * Packs the batch's assets back to back, sets each asset's address and writes them as one HEX
	 * file; returns false if writing fails.
	 */
	public static boolean generate(String path, Batch b) {
		//Generate the data for the file
		//
		// Go through each asset and add all to the file
		//

		//Get the base address of the batch
		long address = b.location.offset;

		//Generate the data in a byte stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			//Add each asset to this batch
			for (Asset a : b.assets) {
				byte[] data = a.toDataArray();    //Generate the data

				// Addresses run on from the location offset, for example with offset 0x1000,
				// assets of 16 and 8 bytes get 0x1000 and 0x1010.
				a.address = address;            //Set the address
				address += data.length;            //Increment the address counter

				//Append the data to the end of the stream
				baos.write(data);
			}
		} catch (IOException ex) {
			return false;
		}

		String fileName = b.location.file;
		// Without a file name set, the location's name is used instead.
		if (fileName == null || fileName.isEmpty()) {
			fileName = b.location.getName();
		}

		//Write this data to the file
		HEXWriter writer = new HEXWriter(path + "/" + fileName, b.location.offset);
		return writer.write(baos.toByteArray());
	}
}
