package norrotor.src.tartiweb.nuvebluetooth;

import java.util.UUID;

/**
 * GATT services, characteristics and byte commands of the devices. Commands go out on RX and
 * replies arrive as notifications on TX.
 */
class NConstant {
    // Nordic UART service of the TARTI_ adapters (Baskul, BoyOlcer)
    static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID UART_RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID UART_TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    // Client Characteristic Configuration descriptor, 0x2902
    static final UUID DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // TNT scales (Comm, Bond, Measure)
    static final UUID TNT_SERVICE = UUID.fromString("7A1E0001-3C52-4E1D-9B0A-5F2C8D41E6B7");
    static final UUID TNT_RX = UUID.fromString("7A1E0002-3C52-4E1D-9B0A-5F2C8D41E6B7");
    static final UUID TNT_TX = UUID.fromString("7A1E0003-3C52-4E1D-9B0A-5F2C8D41E6B7");

    // Band (MIBand2)
    static final UUID MIBAND2_SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    static final UUID MIBAND2_SERVICE_AUTH = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    static final UUID MIBAND2_SERVICE_HR = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID MIBAND2_BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID MIBAND2_TODAY = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID MIBAND2_NOTIFY_AUTH = UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb");
    static final UUID MIBAND2_CONTROL_HR = UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb");
    static final UUID MIBAND2_NOTIFY_HR = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    // Auth commands: the band answers 0x10, the command byte and a status byte.
    // 0x01 sends the 16-byte key (the zero key that MIBand2.encrypt uses), 0x02 asks for a
    // random number, 0x03 prefixes the encrypted number.
    static final byte[] MIBAND2_AUTH_1 = {0x01, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    static final byte[] MIBAND2_AUTH_2 = {0x02, 0x08};
    static final byte[] MIBAND2_AUTH_3 = {0x03, 0x08};
    // Pairing starts by asking for the random number, which pairPhase answers.
    static final byte[] MIBAND2_PAIR = {0x02, 0x08};

    // Heart rate control point: single reading, continuous reading, keep continuous running.
    static final byte[] MIBAND2_SHR = {0x15, 0x02, 0x01};
    static final byte[] MIBAND2_CHR = {0x15, 0x01, 0x01};
    static final byte[] MIBAND2_CHR_CONTINUE = {0x16};
}
