/*
 * Manages one Bluetooth RFCOMM link to a bonded device and carries two protocols over it:
 * CR-terminated text lines and a framed, block-by-block file transfer. Connecting runs through
 * start, then ConnectThread, then CustomHandler, which starts a ConnectedThread once the socket is
 * accepted. That reader passes reads beginning with SOH to InterpreteFiletransferbuffer, and
 * queues other bytes as lines for getString. The int status holds bit flags for the running
 * threads, and the blocking stop and reset helpers poll it. File frames are written by short-lived
 * SendBtDelayed threads after a pause in text traffic. Both transfer directions share one
 * RandomAccessFile, so only one transfer runs at a time.
 */
package com.garretro.binocontrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth permission checks are suppressed for the whole class; only getPairedCount checks
 * BLUETOOTH_CONNECT itself, returning 0 when it is not granted.
 */
@SuppressLint({"MissingPermission"})
public class Bluetooth {
    // Lowercase hex digit characters indexed by nibble value; every length and number field in
    // transfer frames is written with it, e.g. 30 becomes '1','e'.
    public static final byte[] hexbyte = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    // File IDs carried in the id byte of each transfer frame; getTransferFilename maps FID_Logo
    // and FID_GDT_PVS2BLO to fixed names and every other id to a cache file.
    public static final byte FID_unknown = 0;
    public static final byte FID_ImageMin = 1;
    public static final byte FID_Nah = 26;
    public static final byte FID_ImageMax = 26;
    public static final byte FID_BackgroundImage2D = 1;
    public static final byte FID_BackgroundImage2D4O = 11;
    public static final byte FID_BackgroundImageLeft = 2;
    public static final byte FID_BackgroundImageLeft4O = 12;
    public static final byte FID_BackgroundImageRight = 3;
    public static final byte FID_BackgroundImageRight4O = 13;
    public static final byte FID_BackgroundImageStereo = 4;
    public static final byte FID_BackgroundImageStereo4O = 14;
    public static final byte FID_BackgroundImageLeftHP = 5;
    public static final byte FID_BackgroundImageLeftHP4O = 15;
    public static final byte FID_BackgroundImageRightHP = 6;
    public static final byte FID_BackgroundImageRightHP4O = 16;
    public static final byte FID_BackgroundImageStereoHP = 7;
    public static final byte FID_BackgroundImageStereoHP4O = 17;
    public static final byte FID_Logo = 21;
    public static final byte FID_Foto = 22;
    public static final byte FID_Foto3D = 23;
    public static final byte FID_Slide = 24;
    public static final byte FID_AR = 25;
    public static final byte FID_APK = 100;
    public static final byte FID_GDT_BLO2PVS = 101;
    public static final byte FID_GDT_PVS2BLO = 102;
    // What codes posted to mainHandler; both COMPLETE messages carry the FID in arg1 and the
    // parameter in arg2.
    public static final int MESSAGE_FILESEND_COMPLETE = 3003;
    public static final int MESSAGE_FILEREC_COMPLETE = 3004;
    public static final int MESSAGE_RECEIVED_STRING = 4003;
    public static final int MESSAGE_STATE_CHANGE = 4004;
    // Values returned by getState. status is also a bit set: 1 is the initialized bit, and
    // BT_THREAD_CONNECT (2), BT_THREAD_CONNECTED (4) and BT_THREAD_OFFON (8) are ORed in while
    // their threads run. So 5 means initialized with the reader running, and 9 means initialized
    // with the off/on thread running.
    public static final int BTSTATE_NOT_INITIALIZED = 0;
    public static final int BTSTATE_INITIALIZED = 1;
    public static final int BTSTATE_CONNECTING = 3;
    public static final int BTSTATE_CONNECTED = 5;
    public static final int BTSTATE_RESETTING = 9;
    // Return codes of start, stop, send and reset.
    public static final int ERR_OK = 0;
    public static final int ERR_PARAMETER = 1;
    public static final int ERR_NO_ADAPTER = 2;
    public static final int ERR_NO_PAIRED_DEVICE = 3;
    public static final int ERR_NO_DEVICE = 4;
    public static final int ERR_NOT_CONNECTED = 5;
    public static final int ERR_ADAPTER_DISABLED = 6;
    // Data bytes per block. With the 12 hex digits of block number and count, a data frame body is
    // at most 236 bytes, and its length field is 236 + 3 = 239, which still fits two hex digits.
    public static final int MAXBLOCKSIZE = 224;
    // States shown by netNotification_show, each with its own icon; any other value gets the
    // unknown icon.
    public static final int NET_STATE_NOT_CONNECTED = 0;
    public static final int NET_STATE_NET_FOUND_BUT_NO_SERVER = 1;
    public static final int NET_STATE_SERVER_OK = 2;
    public static final int NET_STATE_UNKNOWN = -1;
    // Service UUID passed to createRfcommSocketToServiceRecord in ConnectThread.
    private static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Frame start byte: a received buffer whose first byte is SOH is parsed as a file-transfer
    // frame; anything else is treated as text.
    private static final byte SOH = 1;
    // Command bytes at frame position 3. The sender opens with CMD_WantToSend and the receiver
    // answers CMD_OkToSend. Each CMD_DataPack is then answered with CMD_DataPack_OK or
    // CMD_DataPack_ERR. CMD_WantToGet asks the peer to start sending.
    private static final byte CMD_WantToSend = 49;
    private static final byte CMD_OkToSend = 51;
    private static final byte CMD_DataPack = 52;
    private static final byte CMD_DataPack_OK = 53;
    private static final byte CMD_DataPack_ERR = 54;
    private static final byte CMD_CancelTransfer = 55;
    // Error codes written by sendFileErr in the place of a command byte.
    private static final byte ERR_unknown = 85;
    private static final byte CMD_WantToGet = 50;
    private static final byte ERR_Busy = 66;
    private static final byte ERR_Cmd = 67;
    private static final byte ERR_Len = 76;
    // Messages the connection threads post to mBTHandler, handled in CustomHandler.
    private static final int MESSAGE_NO_INSTREAM = 4000;
    private static final int MESSAGE_CONNECTION_ACCEPTED = 4001;
    private static final int MESSAGE_CONNECTION_FAILED = 4002;
    // Bits ORed into status while the matching thread runs.
    private static final int BT_THREAD_CONNECT = 2;
    private static final int BT_THREAD_CONNECTED = 4;
    private static final int BT_THREAD_OFFON = 8;
    // Static, so shared by all instances. The stop helpers set it to tell running threads and
    // CustomHandler not to report or reconnect. It is cleared again at the start of each thread's
    // run and at the end of stop.
    private static boolean bMustStop = false;
    private static ConnectThread connectThread = null;
    private static ConnectedThread connectedThread = null;
    private static OffOnThread offOnThread = null;
    // Enables Log output of received lines, sent bytes and frame events.
    private boolean bLogTraffic = true;
    // When set, the constructor power-cycles the adapter through OffOnThread instead of marking
    // itself initialized at once.
    private boolean bOffOnWhenNew = false;
    // Bit set described at the BTSTATE constants. statusLast is the value last forwarded to
    // mainHandler, so CustomHandler reports only real changes.
    private int status = 0;
    private int statusLast = 0;
    private Handler mainHandler;
    private BluetoothAdapter mAdapter = null;
    private BluetoothDevice mDevice = null;
    private BluetoothSocket mSocket = null;
    private MainActivity myActivity = null;
    // Built with the default Handler constructor during object construction, so its messages run
    // on the thread that creates the Bluetooth object.
    private CustomHandler mBTHandler = new CustomHandler(this);
    private String lastString;
    // Set only for transfers started with a dialog; it shows progress and is closed when the last
    // queued file completes or a transfer is cancelled.
    private ProgressDialog progressDialog = null;
    private int progress = 0;
    // File of the current transfer, opened read-only when sending and read-write when receiving. A
    // non-null value means a transfer is in progress and blocks any new one.
    private RandomAccessFile transferFile = null;
    // Counts CMD_DataPack_ERR replies since the last CMD_OkToSend; the third one cancels the
    // transfer.
    private int fileSendeversuch = 0;
    // Size, bytes sent so far and block count of the current file. Blocks are size / MAXBLOCKSIZE
    // rounded up, e.g. 500 bytes give 3 blocks of 224, 224 and 52 bytes.
    private long fileNumBytesToTransfer;
    private long fileNumBytesTransfered;
    private long fileNumBlocksToTransfer;
    // Three-character file ending from the last extended CMD_WantToSend header received; it is
    // empty for a short header.
    private String filelastEndung;
    // Modification time sent in the header, or applied to the finished file when receiving.
    private long fileLastModified;
    // Time of the last frame written by SendBtDelayed. send pauses briefly within 100 ms of it.
    // sendFile, sendFiles and receiveFile treat an open transfer idle for over 1 s as abandoned
    // and cancel it.
    private long lastTransferTime;
    // Time of the last text traffic; each SendBtDelayed holds its frame until 100 ms have passed
    // since this time.
    private long lastTrafficTime;
    // FID and parameter of the current transfer. CMD_OkToSend, CMD_DataPack and CMD_DataPack_OK
    // frames that carry other values are answered with ERR_Cmd.
    private byte activeID;
    private byte activeParam;
    // Remaining files of a sendFiles batch. sendNextFileblock polls the next FID, parameter and
    // name together when a file completes, so the three queues must stay the same length.
    private Queue<Byte> transferFID;
    private Queue<Byte> transferParam;
    private Queue<String> transferFilename;
    // Batch size and files completed. Both are 0 when no batch runs, and getProgress then uses the
    // single-file formula.
    private int numFiles2Transfer;
    private int numFilesTransferred;
    // One builder serves both notification ids, so an icon, title or text set for one carries into
    // the next build of the other.
    Notification.Builder notificationBuilder = null;
    final int bt_notification_id = 3;
    final int network_notification_id = 20181203;
    // Last state passed to netNotification_show; -1 equals NET_STATE_UNKNOWN.
    public int netNotificationState = -1;

    // Shows the white Bluetooth notification before anything else. Without an adapter it returns
    // early and status stays 0. Otherwise status becomes BTSTATE_INITIALIZED at once, or only
    // after the off/on cycle when bOffOnWhenNew is set.
    public Bluetooth(MainActivity actMy, Handler mHandler) {
        myActivity = actMy;
        mainHandler = mHandler;
        notificationBuilder = new Notification.Builder(myActivity);
        btNotification_Neutral();
        BluetoothManager bluetoothManager = (BluetoothManager) myActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter();
        if (mAdapter == null) {
            return;
        }
        status = BTSTATE_NOT_INITIALIZED;

        if (bOffOnWhenNew) {
            offOnThread = new OffOnThread();
            offOnThread.start();
        } else {
            status = BTSTATE_INITIALIZED;
        }
    }

    // Copies the bytes so the caller may reuse its array, then hands them to a new SendBtDelayed
    // thread. A true result means only that the thread was started, not that anything was written.
    private boolean sendBtDelayed(byte[] bts) {
        SendBtDelayed obtp = new SendBtDelayed();
        int i;

        if (bts == null) {
            return false;
        }
        int len = bts.length;
        obtp.bytes2Send = new byte[len];
        for (i = 0; i < len; i++) {
            obtp.bytes2Send[i] = bts[i];
        }

        // The thread waits until 100 ms have passed since lastTrafficTime before writing.
        obtp.waitTime = 100;
        obtp.start();
        return true;
    }

    // True from opening the file until the last block, a cancel or a received CMD_CancelTransfer
    // closes it.
    public boolean isFiletransferActive() {
        return transferFile != null;
    }

    // A null text gives an empty body; otherwise the body length comes from the array, and only
    // lengths up to 255 survive the byte cast.
    private boolean sendAsFileblock(byte cmd, byte id, byte param, byte[] text) {
        return sendAsFileblock(cmd, id, param, text, text == null ? (byte) 0 : (byte) text.length);
    }

    // Builds SOH, two hex digits of the body length plus 3 (for command, id and parameter), then
    // command, id, parameter and the body. A negative txtLen is read as unsigned: the 236-byte
    // data body casts to -20, becomes 256 - 20 = 236, and the length field 239 is written as
    // 'e','f'.
    private boolean sendAsFileblock(byte cmd, byte id, byte param, byte[] text, byte txtLen) {
        int len, i;

        len = txtLen < 0 ? 256 + txtLen : txtLen;

        byte[] bts = new byte[6 + len];

        bts[0] = SOH;
        // len + 3 must stay at or below 255 for (len + 3) / 16 to index hexbyte.
        bts[1] = hexbyte[(len + 3) / 16];
        bts[2] = hexbyte[(len + 3) % 16];
        bts[3] = cmd;
        bts[4] = id;
        bts[5] = param;
        for (i = 0; i < len; i++) {
            bts[i + 6] = text[i];
        }

        return sendBtDelayed(bts);
    }

    // Tells the peer to stop the current transfer and closes any dialog; closing the local file is
    // left to cancelTransfer.
    private void sendCancel() {
        sendAsFileblock(CMD_CancelTransfer, activeID, activeParam, null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            numFiles2Transfer = 0;
            numFilesTransferred = 0;
        }
    }

    // Reads two hex characters, high nibble first, e.g. '1','e' give 1 * 16 + 14 = 30.
    private int valFromHexByte(byte bHi, byte bLo) {
        return valFromHexNibble(bHi) * 16 + valFromHexNibble(bLo);
    }

    // Reads anz hex characters from pos, most significant first, e.g. "00012c" gives 300. The
    // result is an int, so values above Integer.MAX_VALUE wrap. lValFromHexBuffer does the same
    // with a long, for the 16-digit timestamp.
    private int valFromHexBuffer(byte[] buffer, int pos, int anz) {
        int i, erg = 0;
        for (i = 0; i < anz; i++) {
            erg = erg * 16 + this.valFromHexNibble(buffer[pos + i]);
        }
        return erg;
    }

    private long lValFromHexBuffer(byte[] buffer, int pos, int anz) {
        int i;
        long erg = 0;
        for (i = 0; i < anz; i++) {
            erg = erg * 16 + this.valFromHexNibble(buffer[pos + i]);
        }
        return erg;
    }

    // Writes value as exactly anz lowercase hex digits, filled from the right; higher digits that
    // do not fit are dropped. For example, 300 with anz 6 gives "00012c". The value must not be
    // negative, or value % 16 cannot index hexbyte.
    private void valToHexBuffer(int value, byte[] buffer, int pos, int anz) {
        int i;
        for (i = anz - 1; i >= 0; i--) {
            buffer[pos + i] = hexbyte[value % 16];
            value /= 16;
        }
    }

    // Maps by range only: bytes up to '9' as digits, up to 'F' as uppercase letters, and
    // everything above as lowercase letters. The input is assumed to be a hex digit.
    private int valFromHexNibble(byte bValue) {
        if (bValue <= '9') {
            return bValue - '0';
        } else if (bValue <= 'F') {
            return bValue - 'A' + 10;
        } else {
            return bValue - 'a' + 10;
        }
    }

    // Writes SOH, length "01" and the error byte straight to the output stream on the calling
    // thread, without the delay other frames get; connectedThread must be set.
    private void sendFileErr(byte bErr) {
        byte[] b1 = {SOH, '0', '1', bErr};
        try {
            connectedThread.mmOutStream.write(b1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Sends the block at fileNumBytesTransfered. The body holds 6 hex digits of block number, 6 of
    // block count, then up to MAXBLOCKSIZE file bytes. Once the bytes sent reach the size, the
    // file is closed and MESSAGE_FILESEND_COMPLETE is posted. Then the next queued file of a batch
    // starts, or the dialog closes.
    private void sendNextFileblock() {
        int len, id;

        try {
            // Remaining bytes capped at MAXBLOCKSIZE; for a 500-byte file successive calls send
            // 224, 224 and 52 bytes.
            len = (int) ((fileNumBytesToTransfer - fileNumBytesTransfered) > MAXBLOCKSIZE ? MAXBLOCKSIZE : (fileNumBytesToTransfer - fileNumBytesTransfered));
            // The 3 + 9 extra bytes hold the two 6-digit hex numbers; with 224 data bytes the body
            // is 236.
            byte[] bts = new byte[len + 3 + 9];
            // The block number comes from the bytes already sent, so it stays correct after the
            // CMD_DataPack_ERR rewind.
            valToHexBuffer((int) (fileNumBytesTransfered / MAXBLOCKSIZE), bts, 0, 6);
            valToHexBuffer((int) fileNumBlocksToTransfer, bts, 6, 6);
            // Reads at the file's current position, which advances with each block and is moved
            // back by seek on a rewind.
            transferFile.read(bts, 12, len);
            Log.i("bt-Transferfile", String.format(Locale.US, "Block %d / %d", fileNumBytesTransfered / MAXBLOCKSIZE, fileNumBlocksToTransfer));
            sendAsFileblock(CMD_DataPack, activeID, activeParam, bts);
            fileNumBytesTransfered += len;

            // The dialog is updated only when the percent value changes.
            if (progressDialog != null) {
                id = this.getProgress();
                if (progress != id) {
                    progressDialog.setProgress(id);
                    progress = id;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty file has 0 blocks: one frame without data is sent, and the file completes on
        // the first call.
        if (fileNumBytesTransfered >= fileNumBytesToTransfer) {
            Log.i("bt-Transferfile", getTransferFilename(activeID, activeParam) + " fertig.");
            try {
                transferFile.close();
            } catch (IOException ex) {
            }
            transferFile = null;
            Message msg = mainHandler.obtainMessage(MESSAGE_FILESEND_COMPLETE);
            msg.arg1 = activeID;
            msg.arg2 = activeParam;
            msg.sendToTarget();

            // The counter is incremented before comparing, so with 3 queued files the second and
            // third are started here, and the third completion closes the dialog.
            if (++numFilesTransferred < numFiles2Transfer) {
                sendFile(transferFID.poll(), transferParam.poll(), transferFilename.poll(), progressDialog);
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                numFiles2Transfer = 0;
                numFilesTransferred = 0;
            }
        }
    }

    // Validates a received CMD_DataPack and stores its data at blockNum * MAXBLOCKSIZE, so each
    // block lands at its own offset. The data length is the frame length minus 15 (command, id,
    // parameter and the two 6-digit numbers), e.g. 239 gives 224. CMD_DataPack_ERR is sent for a
    // wrong block count, a block number or length out of range, or a frame shorter than it claims.
    private void recNextFileblock(byte[] buffer) {
        int len, blockNum, blockCnt;

        len = valFromHexBuffer(buffer, 1, 2) - 15;
        blockNum = valFromHexBuffer(buffer, 6, 6);
        blockCnt = valFromHexBuffer(buffer, 12, 6);
        if ((blockCnt != fileNumBlocksToTransfer) || (blockNum > blockCnt) || (blockNum < 0)
                || (len < 0) || (len > MAXBLOCKSIZE) || (18 + len > buffer.length)) {
            sendAsFileblock(CMD_DataPack_ERR, activeID, activeParam, null);
            return;
        }
        try {
            transferFile.seek(blockNum * MAXBLOCKSIZE);
            transferFile.write(buffer, 18, len);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            sendAsFileblock(CMD_DataPack_ERR, activeID, activeParam, null);
            return;
        }
        // Receiving the block numbered last closes the file. That block is not answered with
        // CMD_DataPack_OK; the main handler gets MESSAGE_FILEREC_COMPLETE instead.
        if (blockNum + 1 >= fileNumBlocksToTransfer) {
            try {
                transferFile.setLength(fileNumBytesToTransfer); // a longer file received before under this name leaves no tail
                transferFile.close();
            } catch (IOException ex) {
            }
            transferFile = null;
            File f = new File(getTransferFilename(activeID, activeParam));
            // Applies the timestamp from the header, or the arrival time when the header had none.
            f.setLastModified(fileLastModified);
            Message msg = mainHandler.obtainMessage(MESSAGE_FILEREC_COMPLETE);
            msg.arg1 = activeID;
            msg.arg2 = activeParam;
            msg.sendToTarget();


        } else {
            sendAsFileblock(CMD_DataPack_OK, activeID, activeParam, null);
        }
    }

    // Refuses without an output stream. It cancels an open transfer idle for more than 1 s and
    // refuses one still active, then opens the file read-only and sends CMD_WantToSend. Blocks go
    // out only after the peer's CMD_OkToSend arrives in InterpreteFiletransferbuffer. It returns
    // false if the file is missing or cannot be opened.
    public boolean sendFile(byte ActiveID, byte ActiveParam, String filename) {
        if (connectedThread == null) {
            return false;
        }
        if (connectedThread.mmOutStream == null) {
            return false;
        }

        if (transferFile != null) {
            if (System.currentTimeMillis() - lastTransferTime > 1000) {
                cancelTransfer();
            } else {
                return false;
            }
        }

        File f = new File(filename);
        if (!f.exists()) return false;
        fileLastModified = f.lastModified();
        // Last three characters of the name, lowercased; the name must be at least 3 characters
        // long.
        String filelastEndung = filename.substring(filename.length() - 3).toLowerCase();
        fileNumBytesToTransfer = f.length();
        fileNumBlocksToTransfer = fileNumBytesToTransfer / MAXBLOCKSIZE;
        if (fileNumBytesToTransfer % MAXBLOCKSIZE != 0) {
            fileNumBlocksToTransfer++;
        }

        try {
            transferFile = new RandomAccessFile(filename, "r");
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            return false;
        }
        fileNumBytesTransfered = 0;

        activeID = ActiveID;
        activeParam = ActiveParam;
        // Header body of 27 characters: 8 hex digits of size, 16 of modification time and the
        // 3-character ending. The receiver reads time and ending only when the length field
        // exceeds 11, which is command, id, parameter and the 8 size digits.
        String len = String.format(Locale.US, "%08x%016x%s", fileNumBytesToTransfer, fileLastModified, filelastEndung);
        return sendAsFileblock(CMD_WantToSend, ActiveID, ActiveParam, len.getBytes(), (byte) len.length());
    }

    // The dialog must be non-null; it is reset to 0 of 100 and kept for the batch logic in
    // sendNextFileblock.
    public boolean sendFile(byte ActiveID, byte ActiveParam, String filename, ProgressDialog _progressDialog) {
        progressDialog = _progressDialog;
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setSecondaryProgress(0);

        return sendFile(ActiveID, ActiveParam, filename);

    }

    // Starts a batch: the three queues are stored and polled in step, the first entries here and
    // the rest as each file completes. numFiles2Transfer is read before polling, so progress
    // counts every file. The stale-transfer rule of sendFile applies here too.
    public boolean sendFiles(Queue<Byte> FID, Queue<Byte> Param, Queue<String> filename, ProgressDialog _progressDialog) {
        if (connectedThread == null) {
            return false;
        }
        if (connectedThread.mmOutStream == null) {
            return false;
        }

        if (transferFile != null) {
            if (System.currentTimeMillis() - lastTransferTime > 1000) {
                cancelTransfer();
            } else {
                return false;
            }
        }

        transferFilename = filename;
        transferFID = FID;
        transferParam = Param;
        numFiles2Transfer = FID.size();
        numFilesTransferred = 0;
        return sendFile(FID.poll(), Param.poll(), filename.poll(), _progressDialog);
    }

    // Sends CMD_WantToGet and returns true. The data arrives when the peer starts a CMD_WantToSend
    // exchange, which is handled in InterpreteFiletransferbuffer.
    public boolean receiveFile(byte FID, byte Param, String filename) {
        if (connectedThread == null) {
            return false;
        }
        if (connectedThread.mmOutStream == null) {
            return false;
        }

        if (transferFile != null) {
            if (System.currentTimeMillis() - lastTransferTime > 1000) {
                cancelTransfer();
            } else {
                return false;
            }
        }
        sendAsFileblock(CMD_WantToGet, FID, Param, null);

        return true;
    }

    // Works with no transfer open: the cancel frame is still sent, and the remaining steps change
    // nothing.
    public void cancelTransfer() {
        sendCancel();
        if (transferFile != null) {
            try {
                transferFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        transferFile = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        numFiles2Transfer = 0;
        numFilesTransferred = 0;
        progressDialog = null;
    }

    // Percent done, or -1 without an open file. In a batch each file counts 1/n: with 3 files, 1
    // finished and half of the second sent, 100 * (1/3 + 0.5/3) = 50. A single file gives 100 *
    // sent / size, or -1 when the size is 0.
    public int getProgress() {
        if (transferFile == null) {
            return -1;
        }
        // daten kommen u.U. von mehreren sendFile-Aufrufen, also nicht ab Beginn!
        if (numFiles2Transfer > 0) {
            return (int) (100.0 * ((float) numFilesTransferred / numFiles2Transfer + (float) fileNumBytesTransfered / fileNumBytesToTransfer / numFiles2Transfer));
        } else {
            if (fileNumBytesToTransfer == 0) {
                return -1;
            } else {
                return (int) (100 * fileNumBytesTransfered / fileNumBytesToTransfer);
            }
        }
    }

    // Returns the ending from the last received extended header, not the ending of a file being
    // sent.
    public String getLastEnding() {
        return filelastEndung;
    }

    // Path of the PVS2BLO file for Param, with .gdt for 0 and otherwise three digits such as .007,
    // or null if that file does not exist. It creates the folder as a side effect.
    public String getLocalReceivedFileName(byte FID, byte Param) {
        String extDir = myActivity.getFilesDir().getAbsolutePath() + "/gdt_rec/";
        new File(extDir).mkdirs();
        String filename = (extDir + "PVS2BLO.") + (Param == 0 ? "gdt" : String.format("%03d", Param));

        return (new File(filename).exists()) ? filename : null;
    }

    // FID_Logo maps to Logo.jpg in the public Downloads folder and FID_GDT_PVS2BLO to the gdt_rec
    // folder in app storage. Every other FID maps to TransferFile plus two hex digits each of FID
    // and parameter in the cache folder, e.g. FID 22 with parameter 0 gives TransferFile1600.
    public String getTransferFilename(byte FID, byte Param) {
        String extDir;
        String filename;
        int Paramlen, FileNo;
        Paramlen = Param;
        if (FID == FID_Logo) {
            extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            return extDir + "/Logo.jpg";
        } else if (FID == FID_GDT_PVS2BLO) {
            extDir = myActivity.getFilesDir().getAbsolutePath() + "/gdt_rec/";

            File h = new File(extDir);
            h.mkdirs();
            filename = extDir + "PVS2BLO." + (Paramlen == 0 ? "gdt" : String.format("%03d", Paramlen));
            File fh = new File(filename);
            // If the requested name exists, the highest number among the folder's files is used
            // instead, with .gdt counting as 0, so the result names the highest-numbered existing
            // file. Every other entry must end in three digits, or Integer.valueOf throws
            // NumberFormatException.
            if (fh.exists()) {
                // hoechste vorhandene Dateinummer suchen
                String[] sa = h.list();
                Paramlen = 0;
                for (int i = 0; i < sa.length; i++) {
                    if (sa[i].endsWith(".gdt")) {
                        FileNo = 0;
                    } else {
                        FileNo = Integer.valueOf(sa[i].substring(sa[i].length() - 3));
                    }
                    if (FileNo > Paramlen) {
                        Paramlen = FileNo;
                    }
                }
            }

            extDir = extDir + "PVS2BLO.";
            if (Paramlen == 0) {
                extDir = extDir + "gdt";
            } else {
                extDir = extDir + String.format("%03d", Paramlen);
            }
            return extDir;
        }
        extDir = String.format(Locale.US, "%s/TransferFile%02x%02x", myActivity.getCacheDir(), FID, (byte) Paramlen);
        return extDir;
    }

    // Handles one received frame. The two length digits must equal the bytes read minus 3 (SOH and
    // the digits themselves), or ERR_Len is sent, so a frame split across reads or sharing a read
    // fails here. The command byte then selects a sender or receiver step, and most steps check
    // that the frame belongs to the open transfer.
    private void InterpreteFiletransferbuffer(byte[] buffer, int len) {
        int dataLen = valFromHexByte(buffer[1], buffer[2]);
        if (dataLen + 3 != len) {
            sendFileErr(ERR_Len);
            return;
        }
        byte cmd = buffer[3];
        byte id = buffer[4];
        byte param = buffer[5];
        switch (cmd) {
            // Refused with ERR_Busy during a transfer. Otherwise the header supplies size, block
            // count and the optional time and ending, the target file is opened read-write, and
            // CMD_OkToSend is returned.
            case CMD_WantToSend:
                if (transferFile != null) {
                    sendFileErr(ERR_Busy);
                    break;
                }
                activeID = id;
                activeParam = param;
                // Size as 8 hex digits at body offset 6.
                fileNumBytesToTransfer = valFromHexBuffer(buffer, 6, 8);
                fileNumBlocksToTransfer = fileNumBytesToTransfer / MAXBLOCKSIZE;
                if (fileNumBytesToTransfer % MAXBLOCKSIZE != 0) {
                    fileNumBlocksToTransfer++;
                }
                fileNumBytesTransfered = 0;
                // erweiterter Header mit Aenderungszeit und Dateiendung
                if (dataLen > 11) {
                    // Extended header: 16 hex digits of modification time at offset 14, and three
                    // ending characters at offsets 30 to 32.
                    fileLastModified = lValFromHexBuffer(buffer, 14, 16);
                    filelastEndung = String.format(Locale.US, "%c%c%c", buffer[30], buffer[31], buffer[32]);
                } else {
                    fileLastModified = System.currentTimeMillis();
                    filelastEndung = "";
                }
                try {
                    transferFile = new RandomAccessFile(getTransferFilename(activeID, activeParam), "rw");
                } catch (FileNotFoundException fnf) {
                    fnf.printStackTrace();
                    sendFileErr(ERR_unknown);
                    transferFile = null;
                    break;
                }
                sendAsFileblock(CMD_OkToSend, activeID, activeParam, null);
                break;
            // copyFileForSending must succeed before the file named by getTransferFilename is sent
            // back through sendFile, which begins with CMD_WantToSend.
            case CMD_WantToGet:
                if (transferFile != null) {
                    sendFileErr(ERR_Busy);
                    break;
                }
                if (!copyFileForSending(id, param)) {
                    sendFileErr(ERR_unknown);
                    break;
                }
                sendFile(id, param, getTransferFilename(id, param));
                break;
            case CMD_OkToSend:
                // Accepted only before any block has gone out, so a repeated CMD_OkToSend gets
                // ERR_Cmd; it resets the retry count and sends block 0.
                if (transferFile != null && fileNumBytesTransfered == 0 && activeID == id && activeParam == param) {
                    fileSendeversuch = 0;
                    sendNextFileblock();
                    break;
                }
                sendFileErr(ERR_Cmd);
                break;
            case CMD_DataPack:
                if (bLogTraffic) Log.i("Bluetooth Filetransfer", "Datapack received");
                if (transferFile != null && activeID == id && activeParam == param) {
                    recNextFileblock(buffer);
                    break;
                }
                sendFileErr(ERR_Cmd);
                break;
            // Each acknowledgement triggers the next block, so one block is outstanding at a time.
            case CMD_DataPack_OK:
                if (bLogTraffic) Log.i("Bluetooth Filetransfer", "Datapack OK received");
                if (transferFile != null && activeID == id && activeParam == param) {
                    sendNextFileblock();
                    break;
                }
                sendFileErr(ERR_Cmd);
                break;
            // Errors that belong to another transfer are ignored without a reply.
            case CMD_DataPack_ERR:
                if (bLogTraffic) Log.e("Bluetooth Filetransfer", "Datapack ERROR received");
                if (transferFile != null && activeID == id && activeParam == param) {
                    // On the third error since CMD_OkToSend, an error message is posted when a
                    // dialog is shown, and the transfer is cancelled.
                    if (++fileSendeversuch == 3) {
                        if (progressDialog != null) {
                            Message msg = mainHandler.obtainMessage(MainActivity.MSG_SHOW_ERROR);
                            Bundle bundle = new Bundle();
                            bundle.putCharSequence("title", myActivity.getResources().getText(R.string.error));
                            bundle.putCharSequence("message", myActivity.getResources().getText(R.string.transfer_error));
                            msg.setData(bundle);
                            msg.sendToTarget();
                        }
                        cancelTransfer();
                        break;
                    }
                    // letzten Block wiederholen
                    fileNumBytesTransfered = (fileNumBytesTransfered - 1) / MAXBLOCKSIZE * MAXBLOCKSIZE;
                    try {
                        transferFile.seek(fileNumBytesTransfered);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sendNextFileblock();
                }
                break;
            // Closes the local file without checking id or parameter and without posting anything
            // to the main handler.
            case CMD_CancelTransfer:
                if (bLogTraffic) Log.i("Bluetooth Filetransfer", "Cancel received");
                if (transferFile != null) {
                    try {
                        transferFile.close();
                    } catch (IOException ex) {
                    }
                }
                transferFile = null;
                break;
            default:
                break;
        }
    }

    // Shows again a dialog handed to sendFile or sendFiles, while the transfer still holds it.
    public void showHiddenProgressdialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    // Records the state and shows the network notification with that state's icon and the
    // connected device name as title, creating the builder if needed.
    public void netNotification_show(int state) {
        netNotificationState = state;

        int resid;
        if (state == NET_STATE_NOT_CONNECTED) {
            resid = R.drawable.net0;
        } else if (state == NET_STATE_NET_FOUND_BUT_NO_SERVER) {
            resid = R.drawable.net1;
        } else if (state == NET_STATE_SERVER_OK) {
            resid = R.drawable.net2;
        } else {
            resid = R.drawable.netu;
        }
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(myActivity);
        }

        notificationBuilder.setSmallIcon(resid);
        notificationBuilder.setContentTitle(getDeviceName());
        NotificationManager nm = (NotificationManager) myActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(network_notification_id, notificationBuilder.build());
    }

    public void netNotification_hide() {
        NotificationManager nm = (NotificationManager) myActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(network_notification_id);
    }

    // Green icon, device name and "Connected"; called when CustomHandler accepts a connection.
    private void btNotification_OK() {
        notificationBuilder.setSmallIcon(R.drawable.bt_green);
        notificationBuilder.setContentTitle(getDeviceName());
        notificationBuilder.setContentText("Connected");

        NotificationManager nm = (NotificationManager) myActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(bt_notification_id, notificationBuilder.build());
        if (myActivity.mBluetoothModul != null) {
            sendBtDelayed("gs\r\n".getBytes()); // send() drops it while the connected thread is not yet running
        }
    }

    // Red icon and "Not Connected"; also switches the network notification to the unknown state.
    // Called when the reader thread ends without a stop request.
    private void btNotification_NotOK() {
        notificationBuilder.setSmallIcon(R.drawable.bt_red);
        notificationBuilder.setContentText("Not Connected");
        netNotification_show(Bluetooth.NET_STATE_UNKNOWN);

        NotificationManager nm = (NotificationManager) myActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(bt_notification_id, notificationBuilder.build());
    }

    // Sets only the white icon, so any title and text stay as last set.
    private void btNotification_Neutral() {
        notificationBuilder.setSmallIcon(R.drawable.bt_white);
        NotificationManager nm = (NotificationManager) myActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(bt_notification_id, notificationBuilder.build());
    }

    private void btNotification_hide() {
        NotificationManager nm = (NotificationManager) myActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(bt_notification_id);
    }

    // Number of bonded devices, or 0 without BLUETOOTH_CONNECT permission.
    public int getPairedCount() {
        if (ActivityCompat.checkSelfPermission(myActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        BluetoothAdapter mAdapter = this.mAdapter;
        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        return pairedDevices.size();
    }

    // Addresses of bonded devices in ascending string order. It turns the adapter on if needed and
    // polls every 100 ms for up to 5 s, blocking the calling thread. It returns null without an
    // adapter, on timeout or when nothing is bonded.
    public String[] getPairedMACs() {
        String[] asBondedDevices;
        BluetoothAdapter mAdapter = this.mAdapter;
        BluetoothDevice btd;

        if (mAdapter == null) {
            return null;
        }
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
            long maxtime = System.currentTimeMillis() + 5000;
            while (!mAdapter.isEnabled()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (System.currentTimeMillis() > maxtime) {
                    return null;
                }
            }
        }

        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        int unsiz = pairedDevices.size();
        if (unsiz == 0) {
            return null;
        }
        asBondedDevices = new String[unsiz];
        Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
        int asiz = 0;
        while (iterator.hasNext()) {
            btd = iterator.next();
            asBondedDevices[asiz++] = String.format(btd.getAddress());
        }
        String sTemp;
        // Exchange sort: each outer pass moves the smallest remaining string to position asiz.
        for (asiz = 0; asiz < unsiz - 1; asiz++) {
            for (int i = unsiz - 1; i > asiz; i--) {
                if (asBondedDevices[asiz].compareTo(asBondedDevices[i]) > 0) {
                    sTemp = asBondedDevices[asiz];
                    asBondedDevices[asiz] = asBondedDevices[i];
                    asBondedDevices[i] = sTemp;
                }
            }
        }
        return asBondedDevices;
    }

    // Returns the first "name (address)" entry from getPairedDevices that contains MAC, or null.
    String getPairedName(String MAC) {
        String[] sa = this.getPairedDevices();
        if (sa == null) return null;
        for (int i = 0; i < sa.length; i++) {
            if (sa[i].contains(MAC)) return sa[i];
        }
        return null;
    }

    // Name of the device chosen by the last successful start, or null before one.
    public String getDeviceName() {
        if (mDevice == null) {
            return (null);
        } else {
            return (mDevice.getName());
        }
    }

    String getDeviceMAC() {
        if (mDevice == null) {
            return (null);
        } else {
            return (mDevice.getAddress());
        }
    }

    // True if the adapter is already off; otherwise the result of asking it to turn off.
    public boolean setAdapterOff() {
        if (mAdapter == null) return (false);
        if (!mAdapter.isEnabled()) return (true);
        return (mAdapter.disable());
    }

    // Returns the whole bit set, so a caller comparing with BTSTATE_CONNECTED matches only the
    // exact value 5.
    public int getState() {
        return (status);
    }

    // Takes the oldest received line and remembers it for getLastString; returns an empty string
    // when nothing is queued or no reader exists.
    public String getString() {
        if (connectedThread == null) {
            return ("");
        }
        lastString = connectedThread.mRecStr.poll();
        if (lastString == null) {
            return ("");
        } else {
            return (lastString);
        }
    }

    public String getLastString() {
        return (lastString);
    }

    // Discards the reader's partial text and queued lines.
    public void flush() {
        if (connectedThread == null) return;
        connectedThread.flush();
    }

    // Bonded devices as "name (address)" in ascending order; the enabling, timeout and null rules
    // match getPairedMACs.
    public String[] getPairedDevices() {
        String[] asBondedDevices;

        if (mAdapter == null) {
            return null;
        }
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
            long maxtime = System.currentTimeMillis() + 5000;
            while (!mAdapter.isEnabled()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (System.currentTimeMillis() > maxtime) {
                    return null;
                }
            }
        }

        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        int unsiz = pairedDevices.size();
        if (unsiz == 0) {
            return null;
        }
        asBondedDevices = new String[unsiz];
        int asiz = 0;
        for (BluetoothDevice btd : pairedDevices) {
            asBondedDevices[asiz++] = String.format(Locale.US, "%s (%s)", btd.getName(), btd.getAddress());
        }
        String sTemp;
        for (asiz = 0; asiz < unsiz - 1; asiz++) {
            for (int i = unsiz - 1; i > asiz; i--) {
                if (asBondedDevices[asiz].compareTo(asBondedDevices[i]) > 0) {
                    sTemp = asBondedDevices[asiz];
                    asBondedDevices[asiz] = asBondedDevices[i];
                    asBondedDevices[i] = sTemp;
                }
            }
        }
        return asBondedDevices;
    }

    // Connects to the bonded device whose address is contained in MAC, so a bare address and a
    // getPairedDevices entry both work. It waits for an off/on cycle, turns the adapter on within
    // 5 s, stops any current threads, then starts ConnectThread. ERR_OK means only that connecting
    // began; the outcome arrives through CustomHandler.
    public int start(String MAC) {
        if (mAdapter == null) {
            return ERR_NO_ADAPTER;
        }
        if (MAC.isEmpty()) {
            return ERR_PARAMETER;
        }

        // No timeout: it returns only after OffOnThread replaces status.
        while ((status & BT_THREAD_OFFON) != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }


        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
            long maxtime = System.currentTimeMillis() + 5000;
            while (!mAdapter.isEnabled()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (System.currentTimeMillis() > maxtime) {
                    return ERR_ADAPTER_DISABLED;
                }
            }
        }

        if ((status & BT_THREAD_CONNECTED) != 0) {
            this.stop();
        }
        if ((status & BT_THREAD_CONNECT) != 0) {
            this.stop();
        }

        // Cleared after the stops, so the new threads and the handler may report and reconnect.
        bMustStop = false;

        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();

        if (pairedDevices.size() == 0) {
            return ERR_NO_PAIRED_DEVICE;
        }
        /* ein Geraet, dessen Adresse im Parameter enthalten ist, wird akzeptiert */
        mDevice = null;
        for (BluetoothDevice bt : pairedDevices) {
            if (MAC.contains(bt.getAddress())) {
                mDevice = bt;
                break;
            }
        }
        if (mDevice == null) {
            return ERR_NO_DEVICE;
        }
        // Clears text left by an old reader, if one exists.
        this.flush();
        connectThread = new ConnectThread(mDevice);
        connectThread.start();
        return ERR_OK;
    }

    // Hides both notifications and stops the off/on, connect and reader threads; each helper
    // blocks until its thread ends or its timeout passes. The helpers return at once when their
    // field is null, so the second pair acts only on a thread created after the first pair ran.
    // bMustStop is cleared at the end, so later failures are retried again.
    public int stop() {
        if (bLogTraffic) Log.i("Bluetooth", "stop()");
        this.btNotification_hide();
        this.netNotification_hide();

        this.stopOffOn();
        this.stopConnect();
        this.stopConnected();
        this.stopConnect();
        this.stopConnected();
        mBTHandler.obtainMessage(MESSAGE_STATE_CHANGE).sendToTarget();

        if (bLogTraffic) Log.i("Bluetooth", "Disconnected");
        bMustStop = false;
        return (ERR_OK);

    }

    // Writes text through the reader's write method, and returns ERR_NOT_CONNECTED unless status
    // is exactly BTSTATE_CONNECTED. It is synchronized, so concurrent calls to send write one
    // after another.
    public synchronized int send(String str) {
        if (status != BTSTATE_CONNECTED) {
            return (ERR_NOT_CONNECTED);
        }
        // kurz nach einer Dateiuebertragung etwas warten
        if (System.currentTimeMillis() - lastTransferTime < 100) {
            lastTrafficTime = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ie) {
            }
        }
        connectedThread.write(str.getBytes());

        return (ERR_OK);
    }

    // Appends CR LF; the reader here ends a line at CR and ignores LF.
    public int sendLine(String str) {
        return (send(str + "\r\n"));
    }

    // Stops everything, then power-cycles the adapter, blocking until OffOnThread finishes its two
    // adapter waits of up to 3 s each.
    public synchronized int reset() {

        stop();
        // The OffOnThread constructor sets the 8 bit before start, so the wait below cannot pass
        // before the thread has run.
        offOnThread = new OffOnThread();
        offOnThread.start();

        while ((status & BT_THREAD_OFFON) != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
        return (ERR_OK);
    }

    // Sets bMustStop, which cuts both adapter waits in OffOnThread short, then waits without limit
    // for the 8 bit to clear.
    private void stopOffOn() {
        if ((status & BT_THREAD_OFFON) == 0) return;
        if (offOnThread == null) return;
        bMustStop = true;
        while ((status & BT_THREAD_OFFON) != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    // Closes the socket to end a blocking connect and waits up to 1 s for the thread and the 2
    // bit. If either remains, it interrupts and waits up to 1 s more. The bit and the field are
    // cleared even if the thread still runs.
    private void stopConnect() {
        if (connectThread == null) return;
        bMustStop = true;
        connectThread.cancel();

        long maxtime = System.currentTimeMillis() + 1000;
        boolean isAlive = connectThread.isAlive() || ((status & BT_THREAD_CONNECT) != 0);
        while (System.currentTimeMillis() < maxtime && isAlive) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isAlive = connectThread.isAlive() || ((status & BT_THREAD_CONNECT) != 0);
        }
        if (isAlive) {
            Log.e("Bluetooth stop():", "status still BT_THREAD_CONNECT");
            connectThread.interrupt();

            maxtime = System.currentTimeMillis() + 1000;
            isAlive = connectThread.isAlive() || ((status & BT_THREAD_CONNECT) != 0);
            while (System.currentTimeMillis() < maxtime && isAlive) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isAlive = connectThread.isAlive() || ((status & BT_THREAD_CONNECT) != 0);
            }
        }
        status &= ~BT_THREAD_CONNECT;
        connectThread = null;

    }

    // Same pattern as stopConnect with 5 s waits; closing the socket makes the reader's blocking
    // read fail and leave its loop.
    private void stopConnected() {
        if (connectedThread == null) return;
        bMustStop = true;
        connectedThread.cancel();

        long maxtime = System.currentTimeMillis() + 5000;
        boolean isAlive = connectedThread.isAlive() || ((status & BT_THREAD_CONNECTED) != 0);
        while (isAlive && (System.currentTimeMillis() < maxtime)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isAlive = connectedThread.isAlive() || ((status & BT_THREAD_CONNECTED) != 0);
        }
        if (isAlive) {
            Log.e("Bluetooth stop():", "status still BT_THREAD_CONNECTED");
            connectedThread.interrupt();

            maxtime = System.currentTimeMillis() + 5000;
            isAlive = connectedThread.isAlive() || ((status & BT_THREAD_CONNECTED) != 0);
            while (isAlive && (System.currentTimeMillis() < maxtime)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isAlive = connectedThread.isAlive() || ((status & BT_THREAD_CONNECTED) != 0);
            }
        }
        status &= ~BT_THREAD_CONNECTED;
        connectedThread = null;
    }

    // Local adapter name; it requires an adapter.
    public String getName() {
        return mAdapter.getName();
    }

    private boolean copyFileForSending(byte FID, byte Param) {
        return false;
    }

    // Reader for the socket in mSocket at construction time. Each read is treated as one file
    // frame or as text. Text bytes collect in a ring buffer, and each CR turns the bytes since the
    // previous CR into a UTF-8 line. SendBtDelayed and sendFileErr also write to its output stream
    // directly.
    private class ConnectedThread extends Thread {
        byte[] receivedBuffer;
        final int MAX_BUFFER = 16384;
        /**
         * Bytes enter at iRecRingWrite, and a CR drains them from iRecRingRead. A line longer than
         * MAX_BUFFER - 1 bytes wraps the write index onto or past the read index, and the earlier
         * part of that line is lost.
         */
        byte[] recRingBuf = new byte[MAX_BUFFER];
        int iRecRingWrite = 0;
        int iRecRingRead = 0;
        int bytes = 0;
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        public final OutputStream mmOutStream;
        private Queue<String> mRecStr = new LinkedList<String>();

        /**
         * If getting the streams fails, they stay null; sendFile, sendFiles, receiveFile and
         * SendBtDelayed check mmOutStream before use.
         */
        public ConnectedThread() {
            receivedBuffer = new byte[MAX_BUFFER];
            setName("bt-connected");
            mmSocket = mSocket;

            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = mmSocket.getInputStream();
                tmpOut = mmSocket.getOutputStream();
            } catch (IOException e) {
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void flush() {
            iRecRingWrite = iRecRingRead = 0;
            mRecStr.clear();
        }

        public void run() {
            boolean bWaitForInput = false;
            // On hardware reporting this name, available() is polled every 50 ms until data
            // arrives or bMustStop is set, instead of blocking in read.
            if (Build.HARDWARE.equals("mt6517")) {
                bWaitForInput = true;
            }
            // With only the initialized bit also set, status becomes BTSTATE_CONNECTED (5), and
            // send starts working.
            status |= BT_THREAD_CONNECTED;
            mBTHandler.obtainMessage(MESSAGE_STATE_CHANGE).sendToTarget();
            bMustStop = false;
            this.flush();

            boolean fTerminate = false;
            while (!fTerminate) {
                try {
                    bytes = 65535;   // merker fehler in filetransfer

                    if (bWaitForInput) {
                        while ((mmInStream.available() == 0) && !bMustStop) {
                            try {
                                sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    if (!fTerminate) bytes = mmInStream.read(receivedBuffer);
                    if (bytes > receivedBuffer.length) {
                        fTerminate = true;
                    }
                    // A read starting with SOH is passed on whole as one frame, so a file frame
                    // must arrive in a single read to pass the length check.
                    if (!fTerminate)
                        if (receivedBuffer[0] == SOH) {
                            // Datenpacket
                            InterpreteFiletransferbuffer(receivedBuffer, bytes);
                        } else {
                            lastTrafficTime = System.currentTimeMillis();
                            for (int i = 0; i < bytes; i++) {
                                if (receivedBuffer[i] == 10) {
                                    // ignorieren
                                } else if (receivedBuffer[i] == 13) {
                                    // Ende
                                    int iStrLen = iRecRingWrite - iRecRingRead;
                                    // Ring distance from read to write, e.g. read 16380 and write
                                    // 4 give 4 - 16380 + 16384 = 8 bytes.
                                    if (iStrLen < 0) {
                                        iStrLen += MAX_BUFFER;
                                    }
                                    Charset utf8Charset = Charset.forName("UTF-8");
                                    byte[] temp = new byte[iStrLen];
                                    for (int ii = 0; ii < iStrLen; ii++) {
                                        temp[ii] = recRingBuf[iRecRingRead];
                                        iRecRingRead++;
                                        if (iRecRingRead == MAX_BUFFER) {
                                            iRecRingRead = 0;
                                        }
                                    }
                                    String s = new String(temp, utf8Charset);
                                    if (bLogTraffic) Log.i("Bt Rec", String.format("%s%s%s", '\ufffd', s, '\ufffd'));
                                    // A line that is a single dot is answered with a dot line and
                                    // not queued.
                                    if (s.equals(".")) {
                                        send(".\r\n");

                                    } else {
                                        // The line is queued even while stopping; only the handler
                                        // notice is skipped.
                                        mRecStr.add(s);
                                        if (mBTHandler != null) {
                                            if (!bMustStop) {
                                                mBTHandler.obtainMessage(MESSAGE_RECEIVED_STRING).sendToTarget();
                                            }
                                        }
                                    }
                                } else {
                                    // Zeichen speichern
                                    recRingBuf[iRecRingWrite] = receivedBuffer[i];
                                    iRecRingWrite++;
                                    if (iRecRingWrite == MAX_BUFFER) {
                                        iRecRingWrite = 0;
                                    }
                                }
                            }
                        }
                } catch (IOException e) {
                    fTerminate = true;
                }
            }
            // Without a stop request, the handler shows the red notification and starts a new
            // connect attempt.
            if (!bMustStop) mBTHandler.obtainMessage(MESSAGE_NO_INSTREAM).sendToTarget();
            status &= ~BT_THREAD_CONNECTED;
            mBTHandler.obtainMessage(MESSAGE_STATE_CHANGE).sendToTarget();
        }

        /**
         * Logs bytes of value 20 or more as characters and others as dots, then writes them; write
         * errors are only logged. Only non-frame buffers update lastTrafficTime. The buffer must
         * not be empty, because its first byte is read.
         */
        @SuppressWarnings("UseValueOf")
        public void write(byte[] buffer) {
            String hr = "";
            if (bLogTraffic) {
                for (int i = 0; i < buffer.length; i++) {
                    if ((buffer[i] >= 20)) {
                        hr += new Character((char) buffer[i]).toString();
                    } else {
                        hr += ".";
                    }
                }
            }
            try {
                mmOutStream.write(buffer);
                if (bLogTraffic) Log.i("Bluetooth gesendet", hr);
            } catch (IOException e) {
                Log.e("Bluetooth senden", "Fehler");
            }
            if (buffer[0] != SOH) {
                lastTrafficTime = System.currentTimeMillis();
            }
        }

        /**
         * Closing the socket ends a blocked read with an IOException, which ends run.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }
    }

    // One-shot frame writer. It polls every 25 ms until 100 ms have passed since lastTrafficTime,
    // then writes straight to the reader's output stream and stamps lastTransferTime. When no
    // reader or stream exists, the bytes are dropped without any report.
    class SendBtDelayed extends Thread {
        byte[] bytes2Send = null;
        int waitTime = 100;
        boolean bSent = false;

        public void run() {
            setName("SendBtDelayed");
            if (bytes2Send == null) {
                return;
            }
            if (bytes2Send.length == 0) {
                return;
            }
            while (System.currentTimeMillis() - lastTrafficTime < waitTime) {
                try {
                    sleep(25);
                } catch (InterruptedException e) {
                }
            }
            if (connectedThread != null) {
                if (connectedThread.mmOutStream != null) {
                    try {
                        connectedThread.mmOutStream.write(bytes2Send);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    lastTransferTime = System.currentTimeMillis();
                    bSent = true;
                }
            }
        }
    }

    // Runs on the thread that built the Bluetooth object and turns thread events into reconnects,
    // reader starts, notifications and messages for mainHandler.
    private class CustomHandler extends Handler {
        CustomHandler(Bluetooth bt) {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Unless stopping, a fresh ConnectThread is started, so attempts repeat until stop
                // sets bMustStop.
                case MESSAGE_CONNECTION_FAILED:
                    if (bLogTraffic) {
                        Log.i("Bluetooth", "MESSAGE_CONNECTION_FAILED");
                    }
                    if (!bMustStop) {
                        stopConnect();
                        connectThread = new ConnectThread(mDevice);
                        connectThread.start();
                    }
                    break;
                // The reader ended by itself: show the red notification, then reconnect as after a
                // failed connect.
                case MESSAGE_NO_INSTREAM:
                    btNotification_NotOK();
                    if (bLogTraffic) {
                        Log.i("Bluetooth", "MESSAGE_NO_INSTREAM");
                    }
                    if (!bMustStop) {
                        stopConnect();
                        connectThread = new ConnectThread(mDevice);
                        connectThread.start();
                    }
                    break;
                // Replaces any reader with one on the new mSocket; the green notification is shown
                // even when stopping.
                case MESSAGE_CONNECTION_ACCEPTED:
                    if (bLogTraffic) {
                        Log.i("Bluetooth", "MESSAGE_CONNECTION_ACCEPTED");
                    }
                    if (!bMustStop) {
                        stopConnected();
                        connectedThread = new ConnectedThread();
                        connectedThread.start();
                    }
                    btNotification_OK();
                    break;
                case MESSAGE_RECEIVED_STRING:
                    if (mainHandler != null) {
                        mainHandler.obtainMessage(MESSAGE_RECEIVED_STRING).sendToTarget();
                    }
                    break;
                // Forwards only when status differs from the last forwarded value, so repeated
                // posts from the threads collapse into one.
                case MESSAGE_STATE_CHANGE:
                    if (status != statusLast) {
                        if (mainHandler != null) {
                            mainHandler.obtainMessage(MESSAGE_STATE_CHANGE).sendToTarget();
                        }
                        statusLast = status;
                    }
                    break;
            }
        }
    }


    // Creates the RFCOMM socket for the device in its constructor; run blocks in connect and
    // reports through mBTHandler.
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;

        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            setName("bt-connect");
            mmDevice = device;

            try {
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
                if (bLogTraffic) Log.i("ConnectThread", "Socket OK");
            } catch (IOException e) {
                Log.i("ConnectThread", "CreateSocket failed");
            }

            mmSocket = tmp;
        }

        public void run() {
            if (mAdapter == null) {
                return;
            }
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }

            // Bit 2 stays set while the blocking connect runs; stopConnect waits on it.
            status |= BT_THREAD_CONNECT;
            mBTHandler.obtainMessage(MESSAGE_STATE_CHANGE).sendToTarget();
            bMustStop = false;
            try {
                mmSocket.connect();
                if (bLogTraffic) Log.i("ConnectThread", "Connected");
            } catch (IOException connectException) {
                if (bLogTraffic) Log.i("ConnectThread", "Connect Failed");
                if (bMustStop) if (bLogTraffic) Log.i("ConnectThread", "bMustStop=true");
                try {
                    if (mmSocket.isConnected()) mmSocket.close();
                    // A failure is reported only when no stop is pending, and the report makes the
                    // handler retry.
                    if (!bMustStop) mBTHandler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
                } catch (IOException closeException) {
                }
                status &= ~BT_THREAD_CONNECT;
                return;
            }
            // Published for the ConnectedThread that the handler creates next.
            mSocket = mmSocket;
            if (!bMustStop) mBTHandler.obtainMessage(MESSAGE_CONNECTION_ACCEPTED).sendToTarget();
            status &= ~BT_THREAD_CONNECT;
            mBTHandler.obtainMessage(MESSAGE_STATE_CHANGE).sendToTarget();
        }

        /**
         * Closing the socket makes a blocked connect throw, and run then returns without reporting
         * while bMustStop is set.
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
            }
        }
    }

    // Power-cycles the adapter: off with a wait of up to 3 s for STATE_OFF, then on with a wait of
    // up to 3 s for STATE_ON. Each wait polls every 100 ms and ends early when bMustStop is set.
    private class OffOnThread extends Thread {
        public OffOnThread() {
            // Runs on the creating thread, so status carries 9 (the 8 bit plus the 1 bit) before
            // start returns, and before reset, start or stopOffOn test the 8 bit.
            status |= BTSTATE_RESETTING;
        }

        public void run() {
            setName("bt-reset");
            if (mAdapter == null) {
                return;
            }
            long maxtime;

            maxtime = System.currentTimeMillis() + 3000;
            mAdapter.disable();
            while (System.currentTimeMillis() < maxtime && !bMustStop) {
                Log.e("bt-reset", "1");
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                }
                if ((mAdapter.getState() == BluetoothAdapter.STATE_OFF) && !mAdapter.isEnabled()) {
                    break;
                }
            }

            maxtime = System.currentTimeMillis() + 3000;
            mAdapter.enable();
            while (System.currentTimeMillis() < maxtime && !bMustStop) {
                Log.e("bt-reset", "2");
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                }
                if ((mAdapter.getState() == BluetoothAdapter.STATE_ON) && mAdapter.isEnabled()) {
                    break;
                }
            }
            // Setting status to 1 clears the 8 bit, which releases the waits in reset, start and
            // stopOffOn, and also drops any other thread bit.
            status = BTSTATE_INITIALIZED;
        }
    }


}
