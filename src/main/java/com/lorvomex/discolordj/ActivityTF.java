/*
 * Walks a file list on a Bluetooth LE device and shows it. A broadcast receiver takes each
 * BleService data payload, picks a branch by its 16-bit reply code and answers with command arrays
 * sent through app.commandsendBytes. Replies 0x8102, 0x8b06 and 0x8103 either repeat 0x0103 or
 * start 0x0203 requests at index 1. Each 0x8203 reply sends one 0x0204 request per reported entry
 * and then 0x0203 for the next foldnumber. Each 0x8204 reply becomes a TfFileInfo row in the
 * adapter that init creates on resume, and tapping a row sends 0x030d for that entry.
 */
package com.lorvomex.discolordj;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvomex.bluetooth.ble.service.BleService;

import java.io.UnsupportedEncodingException;

public class ActivityTF extends ActionBarActivity {
    private static final String TAG = "ActivityTF";
    private static final int GETFILESYSTEM = 0;

    private static final int GETDIRECTORY = 1;

    private static final int GETPREDIRECTORY = 2;

    private static final int GETTINGFOLDERINFO = 3;

    private static final int GETTINGFILEINFO = 4;

    /**
     * Null until the first onResume runs init, so the receiver and the click listener rely on init
     * having run first.
     */
    private FileInfoAdapter tfList;

    public int count, cellRowCount, cellCount, fileCount, backCount, folderNumCount,
            changeCount;                                                                                                                                /*表格行数，每行子单元格数，文件数目/文件夹内文件数目，测试所用变量*/
    private boolean readBle;

    private DiscolorDJ app;
    /**
     * Index carried in byte 5 of each 0x0203 request; it is reset to 1 when a walk starts and
     * raised by one for each 0x8203 reply.
     */
    public byte foldnumber = 1;
    private ListView lv_list;


    private TextView title;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                final byte[] data = intent.getByteArrayExtra(BleService.EXTRA_DATA);
                Log.i("info", "ACTION_DATA_AVAILABLE: " + BytesUtils.BytesToString(data));
                // Masking with 0xffff makes the code unsigned so it can match case labels above
                // 0x7fff; 0x8102 read as a short is -32510, and -32510 & 0xffff gives 33026, which
                // is 0x8102.
                int value = BytesUtils.byteToShort(data, 3) & 0xffff;
                byte hi, lo;
                switch (value) {

                    case 0x8102:
                    case 0x8b06:
                        // Byte 5 equal to 3 makes the app ask again with 0x0103; any other value
                        // starts the listing.
                        if (data[5] == 0x03) {
                            hi = (byte) SmartBTCommand.COMMAND_HI(0x0103);
                            lo = (byte) SmartBTCommand.COMMAND_LO(0x0103);
                            byte[] b = { hi, lo };
                            app.commandsendBytes(b);
                        } else {
                            hi = (byte) SmartBTCommand.COMMAND_HI(0x0203);
                            lo = (byte) SmartBTCommand.COMMAND_LO(0x0203);
                            // Bytes 2 to 4 stay zero, and byte 5 holds the index 1, matching the
                            // foldnumber reset so later 0x8203 replies count on from it.
                            byte[] b = new byte[6];
                            b[0] = hi;
                            b[1] = lo;
                            b[5] = 0x01;
                            foldnumber = 1;
                            app.commandsendBytes(b);
                        }
                        break;
                    case 0x8103:
                        if (data[5] == 0x03) {
                            // 0x0103 is sent again one second later, without blocking the thread
                            // that delivers the broadcast.
                            hi = (byte) SmartBTCommand.COMMAND_HI(0x0103);
                            lo = (byte) SmartBTCommand.COMMAND_LO(0x0103);
                            // Declared final so the delayed Runnable can capture it.
                            final byte[] b = { hi, lo };
                            lv_list.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    app.commandsendBytes(b);
                                }
                            }, 1000);
                        } else {
                            hi = (byte) SmartBTCommand.COMMAND_HI(0x0203);
                            lo = (byte) SmartBTCommand.COMMAND_LO(0x0203);
                            byte[] b = new byte[6];
                            b[0] = hi;
                            b[1] = lo;
                            b[5] = 0x01;
                            foldnumber = 1;
                            app.commandsendBytes(b);
                        }
                        break;
                    case 0x8203:
                        // A reply with byte 2 equal to 1 and byte 5 equal to 0x7f sends nothing
                        // more, which ends the chain of requests.
                        if (data[2] == 0x01 && data[5] == 0x7f) {
                            break;
                        }
                        // The count is a signed short read at offset 11; with 3 the loop sends
                        // three 0x0204 arrays with entry numbers 1, 2 and 3, each echoing bytes 5
                        // and 6 of this reply. With zero or a negative count no 0x0204 is sent,
                        // but the next 0x0203 request still goes out.
                        short filesNumInfolder = BytesUtils.byteToShort(data, 11);
                        hi = (byte) SmartBTCommand.COMMAND_HI(0x0204);
                        lo = (byte) SmartBTCommand.COMMAND_LO(0x0204);
                        for (short i = 1; i <= filesNumInfolder; i++) {
                            byte fileNumhi = (byte) SmartBTCommand.COMMAND_HI(i);
                            byte fileNumlo = (byte) SmartBTCommand.COMMAND_LO(i);
                            byte[] b = { hi, lo, data[5], data[6], fileNumhi, fileNumlo };
                            app.commandsendBytes(b);
                        }

                        hi = (byte) SmartBTCommand.COMMAND_HI(0x0203);
                        lo = (byte) SmartBTCommand.COMMAND_LO(0x0203);
                        // foldnumber is a byte, so after 127 the increment wraps it to -128.
                        foldnumber++;
                        byte[] b = new byte[6];
                        b[0] = hi;
                        b[1] = lo;
                        b[5] = foldnumber;

                        app.commandsendBytes(b);

                        break;

                    case 0x8204:
                        if (data[2] == 0x01 && data[5] == 0x7f) {
                            break;
                        }

                        String fileName = null;
                        BytesUtils.byteToShort(data, 7);
                        // When byte 22 is above zero it is taken as a byte length of a UTF-16LE
                        // name starting at offset 23; a length of 10 reads bytes 23 to 32, five
                        // characters. A reply too short for that length is dropped.
                        if (data.length > 22 && data[22] > 0x00) {
                            if (data.length < 23 + data[22]) {
                                break;
                            }

                            try {
                                fileName = new String(data, 23, data[22], "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (data.length < 22) {
                                break;
                            }
                            // Without a length byte, the name is the 11 bytes from offset 11,
                            // decoded with the platform's default charset.
                            fileName = new String(data, 11, 11);

                        }
                        Log.i(TAG, "FIND FILE lenNAME s3: " + fileName);
                        TfFileInfo fileInfo = new TfFileInfo();
                        fileInfo.name = fileName;

                        // Bytes 7 and 8 form an unsigned big-endian number; the masks strip sign
                        // extension, so 0x01 and (byte) 0xF4 give 256 + 244 = 500. Bytes 9 and 10
                        // give folderIndex the same way.
                        fileInfo.numInFolder = (0xff00 & (data[7] << 8)) + (0xff & data[8]);
                        fileInfo.folderIndex = (0xff00 & (data[9] << 8)) + (0xff & data[10]);
                        Log.i("info", "folderIndex : " + fileInfo.folderIndex);
                        // The adapter is told of the change right after the add so the ListView
                        // redraws with the new row.
                        tfList.addFile(fileInfo);
                        tfList.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tf);

        app = (DiscolorDJ) getApplicationContext();
        app.addActivity(this);

        lv_list = (ListView) findViewById(R.id.lv_tf);
        // tfList is still null here. The adapter is created and attached in init(), which onResume
        // calls.
        lv_list.setAdapter(tfList);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TfFileInfo tmpFileInfo = tfList.getFile(position);
                byte hi = (byte) SmartBTCommand.COMMAND_HI(0x030d);
                byte lo = (byte) SmartBTCommand.COMMAND_LO(0x030d);
                byte fHi = (byte) SmartBTCommand.COMMAND_HI(tmpFileInfo.numInFolder);
                byte fLo = (byte) SmartBTCommand.COMMAND_LO(tmpFileInfo.numInFolder);
                byte foldHi = (byte) SmartBTCommand.COMMAND_HI(tmpFileInfo.folderIndex);
                byte foldLo = (byte) SmartBTCommand.COMMAND_LO(tmpFileInfo.folderIndex);
                // Sends folderIndex before numInFolder, both high byte first, after the 0x030d
                // code.
                byte[] b = { hi, lo, foldHi, foldLo, fHi, fLo };
                app.commandsendBytes(b);

            }
        });
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);

        // Registered here and unregistered in onDestroy, so replies are handled for the whole life
        // of the activity, including while it is paused.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        readBle = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        init();

    }

    @SuppressLint("NewApi")
    private void init() {
        // The adapter is created only once, so rows already received stay when the activity
        // resumes.
        if (tfList == null) {
            tfList = new FileInfoAdapter(getBaseContext());
            lv_list.setAdapter(tfList);
        }
        invalidateOptionsMenu();

    }


    private void setStatus(int resId) {
        Toast toast = Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT);
        toast.show();
    }
}
