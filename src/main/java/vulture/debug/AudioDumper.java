/*
 * A process-wide singleton that, while enabled, appends raw audio byte chunks for four separate
 * channels (left, right, mix, mic) to timestamped .pcm files in a dump directory on external
 * storage. init prepares that directory once, creating it or emptying it. Each write method keeps
 * its own stream and start time: it opens a file lazily, appends and flushes every chunk, and once
 * more than two minutes have passed since its start time it writes the current chunk, closes the
 * file and clears the stream so a later call starts a new file. release turns dumping off and
 * closes whatever streams are open.
 */
package vulture.debug;

import android.content.Context;
import android.log.L;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * <p>音频存储工具</p>
 */
public class AudioDumper {

    private static final String TAG = "AudioDump";

    /**
     * Set only by init; a non-null value marks init as done, and release clears it so init can run
     * again.
     */
    private Context context;
    /**
     * Open file for each channel, or null between files; each is owned by its matching write
     * method and closed by that method's rotation or by release.
     */
    private FileOutputStream leftStream;
    private FileOutputStream rightStream;
    private FileOutputStream mixStream;
    private FileOutputStream micStream;
    /**
     * Milliseconds of each channel's last rotation; they start at zero and release does not reset
     * them.
     */
    private long leftStartTime;
    private long rightStartTime;
    private long mixStartTime;
    private long micStartTime;
    /**
     * Defaults to false, so nothing is written until setEnabled(true); every write method returns
     * at once while it is false.
     */
    private boolean enabled; // 是否dump音频

    /**
     * The nested holder class is initialised by the JVM on the first getInstance call, which
     * creates exactly one instance lazily without explicit locking.
     */
    private static class Holder {
        private static final AudioDumper INSTANCE = new AudioDumper();
    }

    private AudioDumper() {

    }

    public static AudioDumper getInstance() {
        return AudioDumper.Holder.INSTANCE;
    }

    /**
     * Builds the path fresh on each call and never creates it; the write methods do not depend on
     * init having stored a context.
     */
    private File getDumpDirectory() {
        File destDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "acmemeet" +
                File.separator + "dump" + File.separator + "audio" + File.separator);
        return destDir;
    }

    /**
     * The directory is prepared only on the first call; later calls only log until release clears
     * the context.
     */
    public void init(Context context) {
        L.i(TAG, "init");
        if(this.context == null){
            this.context = context.getApplicationContext();
            File root = getDumpDirectory();
            if(!root.exists()){
                boolean mkResult = root.mkdirs();
                L.i(TAG, "mkdirs : " + root.getPath() + ", result : " + mkResult);
            }else{
                // An existing directory is emptied of its direct entries, so files dumped in an
                // earlier run are lost; listFiles returns null when the path cannot be listed, and
                // that case is skipped.
                File[] files = root.listFiles();
                if(null != files) {
                    for(File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    public void writeLeftAudio(byte[] data) {
        if(!enabled) {
            return;
        }
        // The window is 2 * 60 * 1000 = 120000 ms. With a start time of 1000000, calls up to
        // 1120000 append; a call at 1120001 writes its chunk, closes the file and resets the
        // start. On the very first call the start time is still zero, so this branch runs, records
        // the start time and, with no stream open, writes nothing.
        if(System.currentTimeMillis() > leftStartTime + 2 * 60 * 1000) {
            leftStartTime = System.currentTimeMillis();
            // After the close the stream is nulled, so the next call inside the new window takes
            // the open-file path.
            if(leftStream != null) {
                try {
                    leftStream.write(data);
                    leftStream.flush();
                    leftStream.close();
                    leftStream = null;
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeLeftAudio : " + e.getMessage());
                }
            }
        } else {
            // Each chunk is flushed straight away, so whatever is on disk stays current even if
            // the process stops without calling release.
            if(leftStream != null) {
                try {
                    leftStream.write(data);
                    leftStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeLeftAudio : " + e.getMessage());
                }
            } else {
                // Names carry a one-second timestamp plus a channel suffix, so every channel
                // writes to its own file.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");//设置日期格式
                String fileName = df.format(new Date(System.currentTimeMillis()))/*获取当前时间*/ + "_left.pcm";

                try {
                    File file = new File(getDumpDirectory(), fileName);
                    // A file left with the same name is removed first; two files for one channel
                    // opened within the same second would therefore share a name.
                    if(file.exists()){
                        file.delete();
                    }
                    boolean create = file.createNewFile();
                    L.i(TAG, "createNewFile : " + file.getPath() + ", result : " + create);
                    // The new stream is kept in the field and receives this chunk, and later
                    // chunks are appended to it until the next rotation.
                    AudioDumper.this.leftStream = new FileOutputStream(file);
                    AudioDumper.this.leftStream.write(data);
                    AudioDumper.this.leftStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeLeftAudio : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Same flow as writeLeftAudio, using only the right-channel stream, start time and
     * "_right.pcm" suffix.
     */
    public void writeRightAudio(byte[] data) {
        if(!enabled) {
            return;
        }
        if(System.currentTimeMillis() > rightStartTime + 2 * 60 * 1000) {
            rightStartTime = System.currentTimeMillis();
            if(rightStream != null) {
                try {
                    rightStream.write(data);
                    rightStream.flush();
                    rightStream.close();
                    rightStream = null;
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeRightAudio : " + e.getMessage());
                }
            }
        } else {
            if(rightStream != null) {
                try {
                    rightStream.write(data);
                    rightStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeRightAudio : " + e.getMessage());
                }
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");//设置日期格式
                String fileName = df.format(new Date(System.currentTimeMillis()))/*获取当前时间*/ + "_right.pcm";

                try {
                    File file = new File(getDumpDirectory(), fileName);
                    if(file.exists()){
                        file.delete();
                    }
                    boolean create = file.createNewFile();
                    L.i(TAG, "createNewFile : " + file.getPath() + ", result : " + create);
                    AudioDumper.this.rightStream = new FileOutputStream(file);
                    AudioDumper.this.rightStream.write(data);
                    AudioDumper.this.rightStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeRightAudio : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Same flow as writeLeftAudio, using only the mix stream, start time and "_mix.pcm" suffix.
     */
    public void writeMixAudio(byte[] data) {
        if(!enabled) {
            return;
        }
        if(System.currentTimeMillis() > mixStartTime + 2 * 60 * 1000) {
            mixStartTime = System.currentTimeMillis();
            if(mixStream != null) {
                try {
                    mixStream.write(data);
                    mixStream.flush();
                    mixStream.close();
                    mixStream = null;
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeMixAudio : " + e.getMessage());
                }
            }
        } else {
            if(mixStream != null) {
                try {
                    mixStream.write(data);
                    mixStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeMixAudio : " + e.getMessage());
                }
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");//设置日期格式
                String fileName = df.format(new Date(System.currentTimeMillis()))/*获取当前时间*/ + "_mix.pcm";

                try {
                    File file = new File(getDumpDirectory(), fileName);
                    if(file.exists()){
                        file.delete();
                    }
                    boolean create = file.createNewFile();
                    L.i(TAG, "createNewFile : " + file.getPath() + ", result : " + create);
                    AudioDumper.this.mixStream = new FileOutputStream(file);
                    AudioDumper.this.mixStream.write(data);
                    AudioDumper.this.mixStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeMixAudio : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Same flow as writeLeftAudio, using only the mic stream, start time and "_mic.pcm" suffix.
     */
    public void writeMicAudio(byte[] data) {
        if(!enabled) {
            return;
        }
        if(System.currentTimeMillis() > micStartTime + 2 * 60 * 1000) {
            micStartTime = System.currentTimeMillis();
            if(micStream != null) {
                try {
                    micStream.write(data);
                    micStream.flush();
                    micStream.close();
                    micStream = null;
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeMicAudio : " + e.getMessage());
                }
            }
        } else {
            if(micStream != null) {
                try {
                    micStream.write(data);
                    micStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeMicAudio : " + e.getMessage());
                }
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");//设置日期格式
                String fileName = df.format(new Date(System.currentTimeMillis()))/*获取当前时间*/ + "_mic.pcm";

                try {
                    File file = new File(getDumpDirectory(), fileName);
                    if(file.exists()){
                        file.delete();
                    }
                    boolean create = file.createNewFile();
                    L.i(TAG, "createNewFile : " + file.getPath() + ", result : " + create);
                    AudioDumper.this.micStream = new FileOutputStream(file);
                    AudioDumper.this.micStream.write(data);
                    AudioDumper.this.micStream.flush();
                } catch(IOException e) {
                    e.printStackTrace();
                    L.i(TAG, "writeMicAudio : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Only flips the flag; it does not open or close files, so a stream opened earlier stays open
     * while dumping is off.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public boolean isEnabled(){
        return enabled;
    }

    /**
     * Clearing enabled first makes any later write call return immediately; the four streams are
     * then flushed, closed and nulled one by one.
     */
    public void release(){
        L.i(TAG, "release");
        enabled = false;
        if(this.context != null){
            this.context = null;
        }
        if(leftStream != null){
            try {
                leftStream.flush();
                leftStream.close();
                leftStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(rightStream != null){
            try {
                rightStream.flush();
                rightStream.close();
                rightStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(mixStream != null){
            try {
                mixStream.flush();
                mixStream.close();
                mixStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(micStream != null){
            try {
                micStream.flush();
                micStream.close();
                micStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
