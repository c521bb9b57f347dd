/*
 * Holds the device memory layout as static fields: a region of fixed-size opposition records, a
 * block of rows, then the personal records, each start derived from the sizes before it. applyMode
 * recomputes every derived start from a mode value. detectMemoryLayout then reads pageSize bytes
 * at thirdRegionStart to choose pageOffset, so it depends on applyMode having run first.
 * binaryToBcd turns a byte-sized binary number into packed BCD.
 */
package velmedex.pekatres;

import velmedex.pecs.PecsException;
import velmedex.pecs.PecsProtocol;
import velmedex.serial.StreamException;

public abstract class DeviceSettings {


    protected static int baseAddress = 0;
    protected static int oppositionSize = 6;
    public static int maxOppositions = 255;

    /**
     * 255 oppositions of 6 bytes give 1530, so the second region starts at 1530 + 7*50 = 1880 and the
     * third at 1950.
     */
    private static int firstRegionSize = 0 + (oppositionSize * maxOppositions);
    private static int rowCount = 7;
    private static int rowSize = 50;

    public static int secondRegionStart = firstRegionSize + (rowCount * rowSize);

    protected static int personalSize = 7;
    public static int maxPersonals = 10;
    protected static int thirdRegionStart = secondRegionStart + (personalSize * maxPersonals);

    /**
     * Default page offset; detectMemoryLayout replaces it with 16384 or 32768.
     */
    protected static int pageOffset = 32768;
    protected static int pageSize = 8;



    public static final float voltages[] =
        { 2.17f, 2.23f, 2.36f, 2.44f, 2.60f, 2.79f, 2.89f, 3.12f, 3.39f, 3.55f, 3.71f, 3.90f, 4.11f, 4.33f, 4.59f, 4.85f };


    /**
     * The two branches differ only in rowCount: 6 below mode 0x1b, 7 from it on. The starts must
     * be recomputed here because the static initialisers ran once, with 7 rows. Below 0x1b,
     * secondRegionStart is 1530 + 6*50 = 1830 and thirdRegionStart is 1830 + 7*10 = 1900.
     */
    protected static final void applyMode(int mode) {


        if (mode < 0x1b) {
            baseAddress = 0;
            oppositionSize = 6;
            maxOppositions = 255;
            firstRegionSize = 0 + (oppositionSize * maxOppositions);
            rowCount = 6;
            rowSize = 50;
            secondRegionStart = firstRegionSize + (rowCount * rowSize);

            personalSize = 7;
            maxPersonals = 10;
            thirdRegionStart = secondRegionStart + (personalSize * maxPersonals);

            pageSize = 8;
        }
        else {
            baseAddress = 0;
            oppositionSize = 6;
            maxOppositions = 255;
            firstRegionSize = 0 + (oppositionSize * maxOppositions);
            rowCount = 7;
            rowSize = 50;
            secondRegionStart = firstRegionSize + (rowCount * rowSize);

            personalSize = 7;
            maxPersonals = 10;
            thirdRegionStart = secondRegionStart + (personalSize * maxPersonals);

            pageSize = 8;
        }
    }

    // If the page 16384 bytes further reads identically, memory is mirrored and the offset is 16384
    protected static final void detectMemoryLayout(PecsProtocol pecs) throws PecsException, StreamException {

        byte[] page1 = pecs.readMemory(2, thirdRegionStart, pageSize);
        byte[] page2 = pecs.readMemory(2, thirdRegionStart + 16384, pageSize);
        // Mirroring is assumed first, and the first differing byte between the two reads falls
        // back to 32768.
        pageOffset = 16384;
        for (int i = 0; i < pageSize; i++) {
            if (page1[i] != page2[i]) {
                pageOffset = 32768;
                break;
            }
        }
    }

    // Double dabble: shifts in the 8 low bits one by one, adjusting each BCD digit before the next shift
    protected static byte binaryToBcd(int value) {
        // Only bits 7 down to 0 of value are read. For 12, shifting in 0,0,0,0,1,1,0 gives 6,
        // whose low digit is adjusted to 9; the final shift gives 0x12, and no adjustment follows
        // the last shift.
        int bit = 7;
        byte number = 0;

        while (true) {
            number = (byte) ((byte) (number << 1) | (((value & (1 << bit--)) == 0) ? 0 : 1));
            if (bit < 0)
                return number;
            if (number >= 0x50)
                number += 0x30;
            if ((number & 0xF) >= 0x5)
                number = (byte) ((number & 0xF0) | ((number + 3) & 0xF));
        }
    }
}
