/*
 * Stores one recording of four float values per tick in a file and reads it back by time. create
 * writes a fresh header and returns an object for writing. begin marks the file started, after
 * which the caller keeps calling setValues and nextTickDelay, which appends one entry per 200 ms
 * tick and flushes each full 32-entry block. stopRecording or finishRecording flush what is left
 * and rewrite the header. openExisting checks the signature, reads the header and opens read-only,
 * and seekTo then loads the block holding a given time. A single 512-byte buffer serves all these
 * paths, with no locking.
 */
package jp.solretia.onboard.camera;

import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import jp.solretia.common.codec.TimeStamp;

/**
 * A recording file: a 512-byte header block, then 16-byte entries of four little-endian floats
 * (latitude, longitude, azimuth, roll), one entry per 200 ms while recording. The header holds the
 * signature in bytes 0 to 31, the status at 32 (0 created, 1 started, 2 stopped, otherwise an error
 * code) and the continued flag at 33. It holds three little-endian longs
 * at 40, 48 and 56 (base clock, clock, elapsed ms), and its last 16 bytes hold the values at the
 * start.
 */
public class RecordFile {

    /**
     * Compared and written as its UTF-8 bytes over the first 32 header bytes; a longer string
     * would be cut at 32 in both create and openExisting.
     */
    protected static final String FILE_SIGNATURE = "jp.solretia.onboard.camera";
    /**
     * INFO_SIZE and BLOCK_SIZE must stay equal and hold 32 entries of 16 bytes: seekTo treats the
     * header as block 0, and nextTickDelay writes blocks at dataSize plus BLOCK_SIZE while the
     * flush paths use INFO_SIZE.
     */
    protected static final int INFO_SIZE = 512;
    protected static final int BLOCK_SIZE = 512;

    protected File file = null;
    /**
     * Set to null by close; the read and write paths use it without a check, so none of them may
     * run after close.
     */
    protected RandomAccessFile accessFile = null;
    /**
     * After create this counts entry bytes written past the header, starting at 0; openExisting
     * sets it to the whole file length, header included, which is what seekTo compares block
     * offsets against.
     */
    protected long dataSize = 0;
    /**
     * One 512-byte buffer does three jobs: header image while the header is rewritten, block of
     * pending entries while recording, and cached block pageIndex while seeking, so these phases
     * must not interleave.
     */
    protected byte[] buffer = null;

    protected int status = 0;
    protected boolean continued = false;
    /**
     * Written to the header in packed form at bytes 40 and 48; clock stays null from create until
     * begin.
     */
    protected TimeStamp baseClock = null;
    protected TimeStamp clock = null;
    /**
     * startTime is the SystemClock.elapsedRealtime value given to begin; elapsedTime is
     * milliseconds since then, and -1 after create and after stopRecording.
     */
    protected long startTime = -1;
    protected long elapsedTime = -1;

    /**
     * Offset in ms of the last tick written, a multiple of 200 while recording.
     */
    protected long lastTick = -1;
    /**
     * Entries filled in buffer but not yet on disk; between calls it stays from 0 to 31, since a
     * full block of 32 is flushed at once.
     */
    protected int pendingCount = 0;
    /**
     * Which 512-byte block of the file buffer holds for seekTo; 0 matches the header that both
     * constructors start with.
     */
    protected int pageIndex = 0;
    /**
     * Current values: written at each tick while recording, and filled by readEntry when reading.
     */
    protected float latitude = 0.0f;
    protected float longitude = 0.0f;
    protected float azimuth = 0.0f;
    protected float roll = 0.0f;
    protected boolean recording = false;

    /**
     * Used by create; buffer already holds the header just written, and dataSize counts entries
     * only.
     */
    protected RecordFile(File paramFile, RandomAccessFile paramAccessFile, byte[] paramBuffer, TimeStamp paramClock) {
        file = paramFile;
        accessFile = paramAccessFile;
        dataSize = 0;
        buffer = paramBuffer;
        status = 0;
        continued = false;
        baseClock = paramClock;
        clock = null;
        startTime = -1;
        elapsedTime = -1;
        lastTick = -1;
        pendingCount = 0;
        pageIndex = 0;
        latitude = 0.0f;
        longitude = 0.0f;
        azimuth = 0.0f;
        roll = 0.0f;
        recording = false;
    }

    /**
     * Used by openExisting with the values just decoded from the header; the packed clocks are
     * turned back into TimeStamps.
     */
    protected RecordFile(File paramFile, RandomAccessFile paramAccessFile, long paramDataSize, byte[] paramBuffer, int paramType, boolean paramFlag, long paramBaseClock, long paramClock, long paramElapsedTime) {
        file = paramFile;
        accessFile = paramAccessFile;
        dataSize = paramDataSize;
        buffer = paramBuffer;
        status = paramType;
        continued = paramFlag;
        baseClock = TimeStamp.forUtc().setFromPacked(paramBaseClock);
        clock = TimeStamp.forUtc().setFromPacked(paramClock);
        startTime = -1;
        elapsedTime = paramElapsedTime;
        lastTick = -1;
        pendingCount = 0;
        pageIndex = 0;
        // The last entry of the header block holds the values at the start.
        readEntry(31);
        recording = false;
    }

    /**
     * Returns null when the file is missing, not a regular file, cannot be opened, is shorter than
     * 512 bytes or lacks the signature; the handle is closed on each failure after opening, and on
     * success it stays open for seekTo.
     */
    protected static RecordFile openExisting(File file) {

        RecordFile recordFile = null;

        if (file == null || file.exists() == false || file.isFile() == false) {
            return null;
        }

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException | SecurityException ex) {
            randomAccessFile = null;
        }

        if (randomAccessFile != null) {

            byte[] buffer = new byte[INFO_SIZE];

            Arrays.fill(buffer, 0, INFO_SIZE, (byte) 0);

            try {
                randomAccessFile.seek(0);
                // A short read, such as from a file under 512 bytes, counts as failure.
                if (randomAccessFile.read(buffer, 0, INFO_SIZE) != INFO_SIZE) {
                    throw new IOException();
                }
            } catch (IOException ex) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
                return null;
            }

            byte[] signatureBuffer = null;

            try {
                signatureBuffer = FILE_SIGNATURE.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                signatureBuffer = null;
            }
            // The signature occupies the first 32 bytes, padded with spaces.
            boolean match = true;
            for (int n = 0; n < 32; ++n) {
                if (n < signatureBuffer.length) {
                    if (buffer[n + 0] != signatureBuffer[n]) {
                        match = false;
                        break;
                    }
                } else {
                    // 32 is the space used as padding.
                    if (buffer[n + 0] != 32) {
                        match = false;
                        break;
                    }
                }
            }

            if (match == false) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
                return null;
            }

            long nDataSize = file.length();
            // Masked so the status reads as 0 to 255, the same range writeHeader can store.
            long nType = buffer[32] & 0x000000FF;
            // Left signed; only zero against nonzero matters.
            long nFlag = buffer[33];
            long nBaseClock = 0;
            for (int i = 0; i < 8; ++i) {
                // Little-endian: byte i moves up 8 * i bits, and the cast to long comes before the
                // shift, so shifts of 32 to 56 keep the high bytes.
                nBaseClock = nBaseClock | ((long) (buffer[i + 40] & 0x000000FF) << (i * 8));
            }
            long nClock = 0;
            for (int i = 0; i < 8; ++i) {
                nClock = nClock | ((long) (buffer[i + 48] & 0x000000FF) << (i * 8));
            }
            long nElapsedTime = 0;
            for (int i = 0; i < 8; ++i) {
                nElapsedTime = nElapsedTime | ((long) (buffer[i + 56] & 0x000000FF) << (i * 8));
            }
            // Files not closed properly get their length from the stored entries.
            if (nType != 2) {
                nElapsedTime = 0;
                if (nDataSize > INFO_SIZE) {
                    // Each 16-byte entry is one 200 ms tick: a 1536-byte file holds 64 entries
                    // after the header, giving 12800 ms, and a trailing partial entry is dropped
                    // by the integer division.
                    nElapsedTime = 200L * ((nDataSize - INFO_SIZE) / 16);
                }
            }

            recordFile = new RecordFile(file, randomAccessFile, nDataSize, buffer, (int) nType,
                    nFlag != 0, nBaseClock, nClock, nElapsedTime);
        }
        return recordFile;
    }

    /**
     * Returns null for a null file or clock, when the file cannot be opened, or when writing the
     * header fails, in which case the file is also closed and deleted. Mode "rws" makes every
     * write reach storage, content and metadata, before returning.
     */
    protected static RecordFile create(File file, TimeStamp baseClock) {

        RecordFile recordFile = null;

        if (file == null || baseClock == null) {
            return null;
        }

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rws");
        } catch (FileNotFoundException | SecurityException ex) {
            randomAccessFile = null;
        }

        if (randomAccessFile != null) {

            byte[] buffer = new byte[INFO_SIZE];

            Arrays.fill(buffer, 0, INFO_SIZE, (byte) 0);

            byte[] info = null;
            try {
                info = FILE_SIGNATURE.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                info = null;
            }
            for (int i = 0; i < 32; ++i) {
                if (i < info.length) {
                    buffer[i + 0] = info[i];
                } else {
                    buffer[i + 0] = 32;
                }
            }

            buffer[32] = (byte) 0;
            buffer[33] = (byte) 0;
            // Both header clocks start as the base clock and elapsed time as 0, with status 0 and
            // flag 0.
            long nBaseClock = baseClock.toPacked();
            for (int k = 0; k < 8; ++k) {
                buffer[k + 40] = (byte) (nBaseClock & 0xFF);
                nBaseClock >>>= 8;
            }
            long nClock = baseClock.toPacked();
            for (int k = 0; k < 8; ++k) {
                buffer[k + 48] = (byte) (nClock & 0xFF);
                nClock >>>= 8;
            }
            long nElapsedTime = 0;
            for (int k = 0; k < 8; ++k) {
                buffer[k + 56] = (byte) (nElapsedTime & 0xFF);
                nElapsedTime >>>= 8;
            }

            try {
                // Truncating first drops whatever an earlier file at this path held, so no stale
                // entries remain after the new header.
                randomAccessFile.setLength(0);
                randomAccessFile.seek(0);
                randomAccessFile.write(buffer, 0, INFO_SIZE);
            } catch (IOException ex) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
                try {
                    file.delete();
                } catch (SecurityException ignored) {
                }
                randomAccessFile = null;
            }

            if (randomAccessFile != null) {
                // The buffer handed over already holds the header image, which begin reads back
                // from the file anyway.
                recordFile = new RecordFile(file, randomAccessFile, buffer, baseClock);
            }
        }
        return recordFile;
    }

    /**
     * A second call does nothing, since accessFile is null after the first; close errors are
     * ignored.
     */
    protected void close() {
        if (accessFile != null ) {
            try {
                accessFile.close();
            } catch (IOException ignored) {
            }
            accessFile = null;
        }
    }

    /**
     * Values are only stored here; each tick written by nextTickDelay takes whatever was set last,
     * so ticks that pass between calls all repeat the same values.
     */
    protected void setValues(float paramLatitude,
                             float paramLongitude,
                             float paramAzimuth,
                             float paramRoll) {
        latitude = paramLatitude;
        longitude = paramLongitude;
        azimuth = paramAzimuth;
        roll = paramRoll;
    }

    /**
     * Fills slot i, 0 to 31, at offset i * 16 with four little-endian floats; slot 31 covers bytes
     * 496 to 511, the header's start entry. Raw bits keep NaN values unchanged.
     */
    protected void writeEntry(int i) {
        Arrays.fill(buffer, (i * 16) + 0, (i * 16) + 0 + 16, (byte) 0);
        int nValue = Float.floatToRawIntBits(latitude);
        for (int a = 0; a < 4; ++a) {
            buffer[(i * 16) + 0 + a] = (byte) (nValue & 0xFF);
            nValue >>>= 8;
        }
        nValue = Float.floatToRawIntBits(longitude);
        for (int a = 0; a < 4; ++a) {
            buffer[(i * 16) + 4 + a] = (byte) (nValue & 0xFF);
            nValue >>>= 8;
        }
        nValue = Float.floatToRawIntBits(azimuth);
        for (int a = 0; a < 4; ++a) {
            buffer[(i * 16) + 8 + a] = (byte) (nValue & 0xFF);
            nValue >>>= 8;
        }
        nValue = Float.floatToRawIntBits(roll);
        for (int a = 0; a < 4; ++a) {
            buffer[(i * 16) + 12 + a] = (byte) (nValue & 0xFF);
            nValue >>>= 8;
        }
    }

    /**
     * Does nothing unless recording. It writes only the entries already pending, without calling
     * nextTickDelay, so ticks due since the last call are not added; then it stores the given
     * status and continued flag in the header. Errors are ignored, and unlike stopRecording it
     * leaves clock and the times set.
     */
    protected void finishRecording(int paramType, boolean paramFlag) {
        if (recording) {
            if (pendingCount > 0) {
                try {
                    accessFile.seek(INFO_SIZE + dataSize);
                    accessFile.write(buffer, 0, pendingCount * 16);
                    accessFile.getFD().sync();
                    dataSize += pendingCount * 16;
                } catch (SyncFailedException ignored) {
                } catch (IOException ignored) {
                }
                pendingCount = 0;
            }
            try {
                // The header is read back first because buffer held entries; this keeps the
                // signature and start entry when all 512 bytes are written again.
                accessFile.seek(0);
                if (accessFile.read(buffer, 0, INFO_SIZE) != INFO_SIZE) {
                    throw new IOException();
                }
                writeHeader(paramType, paramFlag);
                accessFile.seek(0);
                accessFile.write(buffer, 0, INFO_SIZE);
            } catch (IOException ignored) {
            }
            recording = false;
        }
    }

    /**
     * Loads the entry for a time in ms into the current values; times above elapsedTime are
     * clamped to it and negative ones count as 0. Example: 1000 ms gives 5 + 31 = 36, so block 1,
     * entry 4, file offset 512 + 64; 0 ms gives block 0, entry 31.
     */
    protected void seekTo(long paramPos) {
        if (paramPos > elapsedTime) {
            paramPos = elapsedTime;
        }
        // One entry per 200 ms; the value at time zero is entry 31 of the header block.
        long nLoops = (paramPos >= 0 ? paramPos : 0) / 200;
        nLoops += 31;
        int blockIndex = (int) (nLoops / 32);
        int nEntry = (int) (nLoops % 32);
        // The file is read only when the block changes; both constructors leave block 0, the
        // header, in buffer.
        if (blockIndex != pageIndex) {
            int size = BLOCK_SIZE;
            // Zeroing first makes entries past the end of the data read as 0.0.
            Arrays.fill(buffer, 0, size, (byte) 0);
            try {
                // The read stops at the data present, so the last block may be partial: with
                // dataSize 1000, block 1 reads 488 bytes.
                long diff = dataSize - ((long) blockIndex * BLOCK_SIZE);
                if (diff > BLOCK_SIZE) {
                    diff = BLOCK_SIZE;
                }
                accessFile.seek((long) blockIndex * BLOCK_SIZE);
                if (accessFile.read(buffer, 0, (int) diff) != (int) diff) {
                    throw new IOException();
                }
            } catch (IOException ignored) {
            }
            pageIndex = blockIndex;
        }
        readEntry(nEntry);
    }

    /**
     * elapsedTick must be on the SystemClock.elapsedRealtime scale, since nextTickDelay subtracts
     * it from that clock. Recording is set before the header is touched; on a failed header read
     * or write it returns false with recording still set.
     */
    protected boolean begin(long clock, long elapsedTick) {
        this.clock = TimeStamp.forUtc().setFromPacked(clock);
        this.startTime = elapsedTick;
        elapsedTime = 0;
        lastTick = 0;
        pendingCount = 0;
        recording = true;

        boolean success = true;
        if (recording) {
            success = false;
            try {
                accessFile.seek(0);
                if (accessFile.read(buffer, 0, INFO_SIZE) != INFO_SIZE) {
                    throw new IOException();
                }
                // Stores status 1, elapsed 0 and the current values as the start entry.
                writeStartHeader();
                accessFile.seek(0);
                accessFile.write(buffer, 0, INFO_SIZE);
                success = true;
            } catch (IOException ignored) {
            }
            if (success == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when no recording is running, writing nothing. Otherwise it writes the ticks
     * due up to now, the pending partial block, then the header with status 2; false means a step
     * failed and the later steps were skipped.
     */
    protected boolean stopRecording() {
        boolean success = true;

        // -1 comes only from a failed block write in nextTickDelay.
        if (nextTickDelay() < 0) {
            success = false;
        }

        if (success) {
            if (recording && pendingCount > 0) {
                success = false;
                try {
                    accessFile.seek(dataSize + INFO_SIZE);
                    accessFile.write(buffer, 0, pendingCount * 16);
                    accessFile.getFD().sync();
                    dataSize += pendingCount * 16;
                    success = true;
                } catch (SyncFailedException ignored) {
                } catch (IOException ignored) {
                }
                pendingCount = 0;
            }
        }

        if (success && recording) {
            success = false;
            try {
                accessFile.seek(0);
                if (accessFile.read(buffer, 0, INFO_SIZE) != INFO_SIZE) {
                    throw new IOException();
                }
                writeEndHeader();
                accessFile.seek(0);
                accessFile.write(buffer, 0, INFO_SIZE);
                success = true;
            } catch (IOException ignored) {
            }
        }

        // State is reset whatever the outcome, so the next begin starts from scratch.
        clock = null;
        startTime = -1;
        elapsedTime = -1;
        lastTick = -1;
        pendingCount = 0;
        recording = false;

        return success;
    }

    /**
     * Returns ms until the next tick while recording, 0 when idle and -1 when a full block could
     * not be written. Example: lastTick 0 and elapsed 450 give delay -250, so entries for 200 and
     * 400 are queued, lastTick becomes 400, and the next pass returns 200 - 50 = 150.
     */
    protected long nextTickDelay() {
        if (recording) {
            for (;;) {
                // Measured again on each pass, so time spent writing counts toward the next delay.
                elapsedTime = SystemClock.elapsedRealtime() - startTime;
                long delay = 200 - (elapsedTime - lastTick);

                if (delay > 0) {
                    return delay;
                }

                while (elapsedTime - lastTick >= 200) {
                    writeEntry(pendingCount);
                    ++pendingCount;
                    lastTick += 200;
                    if (pendingCount >= 32) {
                        boolean success = false;
                        try {
                            // Offset dataSize + BLOCK_SIZE places the block right after the header
                            // and earlier blocks; the sync makes it reach storage before dataSize
                            // grows.
                            accessFile.seek(dataSize + BLOCK_SIZE);
                            accessFile.write(buffer, 0, 512);
                            accessFile.getFD().sync();
                            dataSize += 512;
                            success = true;
                        } catch (SyncFailedException ignored) {
                        } catch (IOException ignored) {
                        }
                        if (success == false) {
                            // The last tick stays due and the block stays whole, so the next
                            // call writes that entry again instead of past the buffer.
                            --pendingCount;
                            lastTick -= 200;
                            return -1;
                        }
                        pendingCount = 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Called from begin with elapsedTime 0; entry 31 stores the current values as start values,
     * which the opening constructor and seekTo(0) read back.
     */
    protected void writeStartHeader() {
        buffer[32] = 1;
        buffer[33] = (byte) 0;
        long nBaseClock = baseClock.toPacked();
        for (int k = 0; k < 8; ++k) {
            buffer[k + 40] = (byte) (nBaseClock & 0xFF);
            nBaseClock >>>= 8;
        }
        long nClock = clock.toPacked();
        for (int k = 0; k < 8; ++k) {
            buffer[k + 48] = (byte) (nClock & 0xFF);
            nClock >>>= 8;
        }
        long nElapsedTime = elapsedTime;
        for (int k = 0; k < 8; ++k) {
            buffer[k + 56] = (byte) (nElapsedTime & 0xFF);
            nElapsedTime >>>= 8;
        }
        writeEntry(31);
    }

    /**
     * Leaves entry 31 as read from the file, so the start values survive the final header write.
     */
    protected void writeEndHeader() {
        buffer[32] = 2;
        buffer[33] = (byte) 0;
        long nBaseClock = baseClock.toPacked();
        for (int k = 0; k < 8; ++k) {
            buffer[k + 40] = (byte) (nBaseClock & 0xFF);
            nBaseClock >>>= 8;
        }
        long nClock = clock.toPacked();
        for (int k = 0; k < 8; ++k) {
            buffer[k + 48] = (byte) (nClock & 0xFF);
            nClock >>>= 8;
        }
        long nElapsedTime = elapsedTime;
        for (int k = 0; k < 8; ++k) {
            buffer[k + 56] = (byte) (nElapsedTime & 0xFF);
            nElapsedTime >>>= 8;
        }
    }

    /**
     * Inverse of writeEntry for slot i, 0 to 31; each byte is masked so sign extension cannot
     * spill into higher bits.
     */
    protected void readEntry(int i) {
        int nValue = 0;
        for (int a = 0; a < 4; ++a) {
            nValue |= (buffer[(i * 16) + 0 + a] & 0x000000FF) << (a * 8);
        }
        latitude = Float.intBitsToFloat(nValue);
        nValue = 0;
        for (int a = 0; a < 4; ++a) {
            nValue |= (buffer[(i * 16) + 4 + a] & 0x000000FF) << (a * 8);
        }
        longitude = Float.intBitsToFloat(nValue);
        nValue = 0;
        for (int a = 0; a < 4; ++a) {
            nValue |= (buffer[(i * 16) + 8 + a] & 0x000000FF) << (a * 8);
        }
        azimuth = Float.intBitsToFloat(nValue);
        nValue = 0;
        for (int a = 0; a < 4; ++a) {
            nValue |= (buffer[(i * 16) + 12 + a] & 0x000000FF) << (a * 8);
        }
        roll = Float.intBitsToFloat(nValue);
    }

    /**
     * The status is cast to a byte, so only its low 8 bits are kept: 258 would read back as 2.
     */
    protected void writeHeader(int paramType, boolean paramFlag) {

        buffer[32] = (byte) paramType;
        buffer[33] = (byte) (paramFlag ? 1 : 0);

        long nBaseClock = baseClock.toPacked();
        for (int k = 0; k < 8; ++k) {
            buffer[k + 40] = (byte) (nBaseClock & 0xFF);
            nBaseClock >>>= 8;
        }

        long nClock = clock.toPacked();
        for (int k = 0; k < 8; ++k) {
            buffer[k + 48] = (byte) (nClock & 0xFF);
            nClock >>>= 8;
        }

        long nElapsedTime = elapsedTime;
        for (int k = 0; k < 8; ++k) {
            buffer[k + 56] = (byte) (nElapsedTime & 0xFF);
            nElapsedTime >>>= 8;
        }
    }
}
