package otamodel;

import java.util.UUID;

/**
 * Stand-in for the Telink BLE OTA library's OtaRequest (the library is not served by the package
 * registry): which GATT service and characteristic take the image, the image itself and the
 * packet size setting, which the stand-in connection ignores: it always sends 16 data bytes per
 * packet.
 */
public class OtaRequest {
    private UUID serviceUuid;
    private UUID characteristicUuid;
    private byte[] data;

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public void setCharacteristicUuid(UUID characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setPacketSize(int packetSize) {
    }
}
