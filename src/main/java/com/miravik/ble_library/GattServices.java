/*
 * Searches discovered GATT services for one characteristic by service UUID and characteristic
 * UUID, then asks BeadsBleService to switch notifications on or off for it. Every method walks
 * every service and every characteristic, without stopping at the first match. The value returned
 * is whatever the last matching service call returned, or false when nothing matches or the list
 * is null. Most methods use fixed UUIDs from SampleGattAttributes, while the Open and Close pair
 * take UUID strings from the caller. Each method calls a different setter on the service given to
 * the constructor.
 */
package com.miravik.ble_library;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class GattServices {
    /**
     * Must be non-null, since every method calls into it once a matching characteristic is found.
     */
    public BeadsBleService bluetoothLeService;

    /**
     * Turns on notifications for the bracelet read characteristic through
     * setCharacteristicNotification1.
     */
    public boolean SetnotifyGattServices_old(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return false;
        // Stays false unless a matching characteristic is found, and takes the result of the last
        // matching call.
        boolean issuccess = false;

        UUID READ_UUID = UUID.fromString(SampleGattAttributes.BRACELETREAD_UUID);
        UUID SERVER_UUID = UUID.fromString(SampleGattAttributes.BRACELETSERVER_UUID);

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().equals(SERVER_UUID)) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().equals(READ_UUID)) {
                        final int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            issuccess = bluetoothLeService.setCharacteristicNotification1(gattCharacteristic, true);
                        }
                    }
                }
            }
        }
        return issuccess;
    }

    /**
     * The same search as SetnotifyGattServices_old, but passes false to turn the notification off.
     */
    public boolean SetnotifyGattServicesfalse_old(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return false;
        boolean issuccess = false;

        UUID READ_UUID = UUID.fromString(SampleGattAttributes.BRACELETREAD_UUID);
        UUID SERVER_UUID = UUID.fromString(SampleGattAttributes.BRACELETSERVER_UUID);

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().equals(SERVER_UUID)) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().equals(READ_UUID)) {
                        final int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            issuccess = bluetoothLeService.setCharacteristicNotification1(gattCharacteristic, false);
                        }
                    }
                }
            }
        }
        return issuccess;
    }

    /**
     * Turns on notifications for the heart read characteristic through
     * setCharacteristicNotification2.
     */
    public boolean SetheartGattServices(List<BluetoothGattService> gattServices) {
        boolean issuccess = false;
        // A null list is logged, not returned early, and the method still returns false.
        if (gattServices != null) {
            UUID READ_UUID = UUID.fromString(SampleGattAttributes.HEARTREAD_UUID);
            UUID SERVER_UUID = UUID.fromString(SampleGattAttributes.HEARTSERVER_UUID);

            // Loops through available GATT Services.
            for (BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().equals(SERVER_UUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().equals(READ_UUID)) {
                            final int charaProp = gattCharacteristic.getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                issuccess = bluetoothLeService.setCharacteristicNotification2(gattCharacteristic, true);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("ly", "gattServices == null");
        }
        return issuccess;
    }

    /**
     * Turns off the heart characteristic's notifications using the same search as
     * SetheartGattServices.
     */
    public boolean SetheartGattServicesfalse(List<BluetoothGattService> gattServices) {
        boolean issuccess = false;
        if (gattServices != null) {
            UUID READ_UUID = UUID.fromString(SampleGattAttributes.HEARTREAD_UUID);
            UUID SERVER_UUID = UUID.fromString(SampleGattAttributes.HEARTSERVER_UUID);

            // Loops through available GATT Services.
            for (BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().equals(SERVER_UUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().equals(READ_UUID)) {
                            final int charaProp = gattCharacteristic.getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                issuccess = bluetoothLeService.setCharacteristicNotification2(gattCharacteristic, false);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("ly", "gattServices == null");
        }
        return issuccess;
    }

    /**
     * Turns on notifications for caller-chosen UUIDs. Both UUID strings are also passed on to the
     * service.
     */
    public boolean OpenAppointCharacteristic(List<BluetoothGattService> gattServices, String ServicesUuid, String NotifyUuid) {
        boolean success = false;
        if (gattServices != null) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, so bad input
            // fails before any search.
            UUID READ_UUID = UUID.fromString(NotifyUuid);
            UUID SERVER_UUID = UUID.fromString(ServicesUuid);

            // Loops through available GATT Services.
            for (BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().equals(SERVER_UUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().equals(READ_UUID)) {
                            final int charaProp = gattCharacteristic.getProperties();
                            // The bitwise AND means notifications are enabled only on a
                            // characteristic that declares the notify property.
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                success = bluetoothLeService.setAppointCharacteristicNotification(gattCharacteristic, ServicesUuid, NotifyUuid, true);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("ly", "SetnotifyGattServices++++++gattServices == null");
        }
        return success;
    }

    /**
     * The disabling counterpart of OpenAppointCharacteristic, which passes false to the same
     * service method.
     */
    public boolean CloseAppointCharacteristic(List<BluetoothGattService> gattServices, String ServicesUuid, String NotifyUuid) {
        boolean success = false;
        if (gattServices != null) {
            UUID READ_UUID = UUID.fromString(NotifyUuid);
            UUID SERVER_UUID = UUID.fromString(ServicesUuid);

            // Loops through available GATT Services.
            for (BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().equals(SERVER_UUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().equals(READ_UUID)) {
                            final int charaProp = gattCharacteristic.getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                success = bluetoothLeService.setAppointCharacteristicNotification(gattCharacteristic, ServicesUuid, NotifyUuid, false);
                            }
                        }
                    }
                }
            }
        } else {
            Log.e("ly", "SetnotifyGattServices++++++gattServices == null");
        }
        return success;
    }


    /**
     * Turns on notifications for the SERVER_UUID and NOTIFY_UUID pair through
     * setCharacteristicNotification_now. A null list returns false without logging.
     */
    public boolean SetnotifyGattServices(List<BluetoothGattService> gattServices) {
        boolean success = false;
        if (gattServices != null) {
            UUID READ_UUID = UUID.fromString(SampleGattAttributes.NOTIFY_UUID);
            UUID SERVER_UUID = UUID.fromString(SampleGattAttributes.SERVER_UUID);

            // Loops through available GATT Services.
            for (BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().equals(SERVER_UUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().equals(READ_UUID)) {
                            final int charaProp = gattCharacteristic.getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                success = bluetoothLeService.setCharacteristicNotification_now(gattCharacteristic, true);
                            }
                        }
                    }
                }
            }

        }
        return success;
    }


    /**
     * Takes the service that all the enable and disable calls are sent to.
     */
    public GattServices(BeadsBleService talkService) {
        this.bluetoothLeService = talkService;
    }
}
