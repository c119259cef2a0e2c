package com.lorvomex.bluetooth.ble.sensor;

import java.util.UUID;

/**
 * The device's serial service: frames are written to its data characteristic, and the device's
 * replies come as notifications of it.
 */
public class TiUartSensor extends TiSensor<byte[]> {
	public static final UUID SERVICE_UUID = UUID.fromString("0000a032-0000-1000-8000-00805f9b34fb");
	public static final UUID DATA_UUID = UUID.fromString("0000a040-0000-1000-8000-00805f9b34fb");

	@Override
	public UUID getServiceUUID() {
		return SERVICE_UUID;
	}

	@Override
	public UUID getDataUUID() {
		return DATA_UUID;
	}

	@Override
	protected byte[] toBytes(byte[] data) {
		return data;
	}
}
